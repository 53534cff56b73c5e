package org.deepfs.fsml;

import java.io.File;

/**
 * The file that a parser reads.
 */
public final class BufferedFileChannel {
  /** The file. */
  private final File file;

  /**
   * Constructor.
   * @param f file
   */
  public BufferedFileChannel(final File f) {
    file = f.getAbsoluteFile();
  }

  /**
   * Returns the absolute path of the file.
   * @return path
   */
  public String getFileName() {
    return file.getPath();
  }
}
