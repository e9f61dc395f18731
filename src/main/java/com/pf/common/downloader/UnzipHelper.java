/*
 * Extracts a zip archive into a sibling "<target>_temp" directory and renames it onto the target
 * only after every entry is written. On any failure both directories are deleted and the error is
 * rethrown. Entries whose paths resolve outside the directory are rejected. Entries with a known
 * CRC are written through a CrcChecker, and transformFile chains an unzip onto a file future.
 */
package com.pf.common.downloader;

import com.google.common.io.ByteStreams;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.io.CheckedFileOutputStream;
import com.pf.common.io.IO;
import com.torletro.uma.internal.SneakyThrow;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public enum UnzipHelper
{
  /**
   * An enum with no constants is a holder for static methods that cannot be instantiated.
   */
  ;
  
  public static void unzip(File zipFile, File targetDir)
  {
    InputStream in = null;
    try
    {
      in = new FileInputStream(zipFile);
      unzip(in, targetDir);
    }
    catch (Throwable e)
    {
      throw SneakyThrow.propagate(e);
    }
    finally
    {
      IO.closeQuietly(in);
    }
  }
  
  public static void unzip(InputStream in, File targetDir)
  {
    File tempDir = new File(targetDir.getAbsolutePath() + "_temp");
    tempDir.mkdirs();
    // The .nomedia file tells Android's media scanner to skip the folder; failing to create it is
    // only logged.
    createNoMediaFile(tempDir);
    
    BufferedInputStream bs = null;
    ZipInputStream zis = null;
    try
    {
      bs = new BufferedInputStream(in);
      zis = new ZipInputStream(bs);
      extractEntries(zis, tempDir);
      // renameTo reports failure by returning false, so it is turned into an IOException to reach
      // the cleanup below.
      if (!tempDir.renameTo(targetDir)) {
        throw new IOException("Can't rename src=\"" + tempDir + "\" to dst=\"" + targetDir + "\"");
      }
    }
    catch (Throwable t)
    {
      FileUtils.delete(tempDir);
      FileUtils.delete(targetDir);
      
      throw SneakyThrow.propagate(t);
    }
    finally
    {
      IO.closeQuietly(zis, bs, in);
    }
  }
  
  private static void createNoMediaFile(File dir)
  {
    File file = new File(dir, ".nomedia");
    if (!file.exists()) {
      try
      {
        if (!file.createNewFile()) {
          throw new IOException("createNewFile() failed.");
        }
      }
      catch (Throwable t)
      {
        Log.info("UnzipHelper", "Failed to create file " + file.getAbsolutePath(), t);
      }
    }
  }
  
  private static void extractEntries(ZipInputStream zipInputStream, File dir)
    throws IOException
  {
    String dirPath = dir.getCanonicalPath();
    for (;;)
    {
      ZipEntry entry = zipInputStream.getNextEntry();
      if (entry == null) {
        break;
      }
      String entryPath = entry.getName();
      File file = new File(dir, entryPath);
      // Reject entries that would be written outside the target directory.
      String filePath = file.getCanonicalPath();
      // Canonical paths resolve ".." and symbolic links. Appending the separator stops a sibling
      // such as /data/x_temp2/f from passing as inside /data/x_temp.
      if (!filePath.equals(dirPath) && !filePath.startsWith(dirPath + File.separator)) {
        throw new IOException("Entry outside of target directory: " + entryPath);
      }
      if (entry.isDirectory())
      {
        file.mkdirs();
      }
      else
      {
        File parent = file.getParentFile();
        // Parents are created because an archive may list a file before its directory entry, or
        // without one.
        if ((!parent.isDirectory()) && 
          (!parent.mkdirs())) {
          throw new IOException("mkdirs() failed at " + parent);
        }
        extractEntry(zipInputStream, file, entry.getCrc());
      }
    }
  }
  
  private static void extractEntry(ZipInputStream zipInputStream, File file, long crc)
    throws IOException
  {
    CheckedFileOutputStream fos = null;
    try
    {
      fos = new CheckedFileOutputStream(file);
      // ZipEntry.getCrc returns -1 when the CRC is unknown, so no checker is added in that case.
      if (crc != -1L) {
        fos.addChecker(new CrcChecker(crc));
      }
      ByteStreams.copy(zipInputStream, fos);
      fos.finish();
    }
    finally
    {
      IO.closeQuietly(new EntryCloser(zipInputStream));
      if (fos != null) {
        fos.close();
      }
    }
  }
  
  public static ListenableFuture<File> transformFile(ListenableFuture<File> fileSource, File targetDir, Executor e)
  {
    // Futures.transform applies UnzipFunction on executor e after fileSource succeeds; a failure
    // of fileSource passes straight to the returned future.
    return Futures.transform(fileSource, new UnzipFunction(targetDir), e);
  }
}
