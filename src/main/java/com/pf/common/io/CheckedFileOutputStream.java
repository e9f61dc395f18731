package com.pf.common.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A file output stream that feeds every written byte to its checkers; finish() asks each checker
 * to verify what was written (e.g. a CRC) and throws when one fails.
 */
public class CheckedFileOutputStream extends FileOutputStream {

    /**
     * Verifies the bytes written to a CheckedFileOutputStream.
     */
    public interface Checker {
        void update(byte[] buffer, int offset, int length);

        /**
         * @throws IOException when the written bytes are not what was expected
         */
        void check() throws IOException;
    }

    private final List<Checker> checkers = new ArrayList<>();

    public CheckedFileOutputStream(File file) throws FileNotFoundException {
        super(file);
    }

    public void addChecker(Checker checker) {
        checkers.add(checker);
    }

    @Override
    public void write(int b) throws IOException {
        super.write(b);
        byte[] one = {(byte) b};
        for (Checker checker : checkers) {
            checker.update(one, 0, 1);
        }
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);
        for (Checker checker : checkers) {
            checker.update(b, off, len);
        }
    }

    /**
     * Flushes and runs every checker.
     */
    public void finish() throws IOException {
        flush();
        for (Checker checker : checkers) {
            checker.check();
        }
    }
}
