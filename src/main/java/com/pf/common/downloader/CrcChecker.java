/*
 * Keeps a running CRC-32 over each chunk the output stream reports, then compares it once writing
 * ends.
 */
package com.pf.common.downloader;

import com.pf.common.io.CheckedFileOutputStream;

import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Checks that the bytes written for a zip entry have the CRC-32 the zip declares.
 */
final class CrcChecker implements CheckedFileOutputStream.Checker {

    private final long expected;
    private final CRC32 crc = new CRC32();

    CrcChecker(long expected) {
        this.expected = expected;
    }

    @Override
    public void update(byte[] buffer, int offset, int length) {
        crc.update(buffer, offset, length);
    }

    @Override
    public void check() throws IOException {
        // update must have seen every written byte, in order, before check runs; a mismatch
        // becomes an IOException that shows both values in hex.
        if (crc.getValue() != expected) {
            throw new IOException("CRC mismatch: expected " + Long.toHexString(expected)
                    + ", got " + Long.toHexString(crc.getValue()));
        }
    }
}
