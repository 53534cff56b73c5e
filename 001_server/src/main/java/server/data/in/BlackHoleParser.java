package server.data.in;

import org.deepfs.fsml.DeepFile;
import org.deepfs.fsml.parsers.IFileParser;

/**
 * <p>A Dummy FileParser that rejects all files.
 */
public class BlackHoleParser implements IFileParser {

  // consumes no file
  @Override public boolean check(final DeepFile deepFile) { return false; }

  // this action should never happen
  @Override public void extract(final DeepFile deepFile) { /* does not need to be implemented */ }

  // this action should never happen
  @Override public void propagate(final DeepFile deepFile) { /* does not need to be implemented */ }
}
