package org.deepfs.fsml.parsers;

import java.io.IOException;

import org.deepfs.fsml.DeepFile;

/**
 * A parser that reads the metadata of one kind of file.
 */
public interface IFileParser {
  /**
   * Checks if the parser can read the given file.
   * @param deepFile file to check
   * @return result of check
   * @throws IOException I/O exception
   */
  boolean check(DeepFile deepFile) throws IOException;

  /**
   * Reads the metadata of the file into it.
   * @param deepFile file to read
   * @throws IOException I/O exception
   */
  void extract(DeepFile deepFile) throws IOException;

  /**
   * Writes the metadata of the file back to it.
   * @param deepFile file to write
   * @throws IOException I/O exception
   */
  void propagate(DeepFile deepFile) throws IOException;
}
