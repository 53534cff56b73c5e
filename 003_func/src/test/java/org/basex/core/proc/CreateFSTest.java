package org.basex.core.proc;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.basex.core.BaseXException;
import org.basex.core.Context;
import org.basex.query.QueryProcessor;
import org.basex.query.item.Item;
import org.basex.query.iter.Iter;
import org.basex.util.Token;
import org.deepfs.fsml.DeepFile;
import org.deepfs.fsml.MetaElem;
import org.deepfs.fsml.ParserRegistry;
import org.deepfs.fsml.parsers.IFileParser;
import org.deepfs.fsml.util.ParserUtil;
import org.deepfs.util.FSImporter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests the import of a folder.
 */
public final class CreateFSTest {
  /** Released when the blocking parser may go on. */
  static CountDownLatch release;
  /** Temporary folder. */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /** Context. */
  private final Context ctx = new Context();

  /** Parser of files starting with "DAT ", adding the rest as title. */
  public static final class DatParser implements IFileParser {
    @Override
    public boolean check(final DeepFile df) throws java.io.IOException {
      return read(df).startsWith("DAT ");
    }

    @Override
    public void extract(final DeepFile df) throws java.io.IOException {
      df.addMeta(MetaElem.TITLE, read(df).substring(4));
      df.addMeta(MetaElem.TRACK, 7);
      df.addMeta(MetaElem.DURATION, ParserUtil.convertMsDuration(205400));
      df.finishMetaExtraction();
      df.getFSAtts().add(Token.token("id"), Token.token(42));
    }

    @Override
    public void propagate(final DeepFile df) { }

    /**
     * Reads the file.
     * @param df file
     * @return content
     * @throws java.io.IOException I/O exception
     */
    private static String read(final DeepFile df) throws java.io.IOException {
      return Files.readString(new File(df.getBufferedFileChannel().getFileName()).toPath());
    }
  }

  /** Parser that rejects every file. */
  public static final class NoParser implements IFileParser {
    @Override
    public boolean check(final DeepFile df) {
      return false;
    }

    @Override
    public void extract(final DeepFile df) { }

    @Override
    public void propagate(final DeepFile df) { }
  }

  /** Parser that waits for the test before it rejects a file. */
  public static final class WaitParser implements IFileParser {
    @Override
    public boolean check(final DeepFile df) {
      try {
        release.await();
      } catch(final InterruptedException ex) {
        Thread.currentThread().interrupt();
      }
      return false;
    }

    @Override
    public void extract(final DeepFile df) { }

    @Override
    public void propagate(final DeepFile df) { }
  }

  /**
   * Writes a file.
   * @param path path below the temporary folder
   * @param content content
   * @throws Exception exception
   */
  private void write(final String path, final String content) throws Exception {
    final File f = new File(tmp.getRoot(), path);
    f.getParentFile().mkdirs();
    Files.writeString(f.toPath(), content);
  }

  /**
   * Evaluates a query on the opened database.
   * @param query query
   * @return items, separated by spaces
   * @throws Exception exception
   */
  private String q(final String query) throws Exception {
    final Iter it = new QueryProcessor(query, ctx).query();
    final StringBuilder sb = new StringBuilder();
    for(Item i; (i = it.next()) != null;) sb.append(' ').append(i.s());
    return sb.toString().trim();
  }

  /**
   * Imports folders, files and their metadata.
   * @throws Exception exception
   */
  @Test
  public void importFS() throws Exception {
    ParserRegistry.register("dat", DatParser.class);
    ParserRegistry.registerFallback(NoParser.class);
    write("sub/deep/Song.DAT", "DAT Hello");
    write("sub/plain.dat", "other");
    write("it's & {x}.bin", "x");
    new File(tmp.getRoot(), "empty").mkdir();
    new CreateFS(tmp.getRoot().getPath(), "fs").execute(ctx);

    assertEquals(tmp.getRoot().getCanonicalPath(), q("data(//deepfs/@backingstore)"));
    assertEquals("empty sub", q("data(//deepfs/dir/@name)"));
    final String song =
        "//deepfs/dir[@name = 'sub']/dir[@name = 'deep']/file[@name = 'Song.DAT']";
    assertEquals("dat 9 42",
        q("data((" + song + "/@suffix, " + song + "/@size, " + song + "/@id))"));
    assertEquals("Hello 7 PT3M25.4S", q("data(" + song + "//text())"));
    assertEquals("Song.DAT", q("data(//file[minutes-from-duration(duration) = 3 and "
        + "round(seconds-from-duration(duration)) = 25]/@name)"));
    final String plain = "//file[@name = 'plain.dat']";
    assertEquals("false", q("exists((" + plain + "/@id, " + plain + "//text()))"));
    final String odd = FSImporter.escape("it's & {x}.bin");
    assertEquals("bin", q("data(//file[@name = '" + odd + "']/@suffix)"));
  }

  /**
   * Stops the import of many files.
   * @throws Exception exception
   */
  @Test
  public void stop() throws Exception {
    ParserRegistry.register("wait", WaitParser.class);
    for(int i = 0; i < 50; i++) write(i + ".wait", "");
    release = new CountDownLatch(1);
    final CreateFS cfs = new CreateFS(tmp.getRoot().getPath(), "fs");
    final Thread t = new Thread(() -> {
      while(cfs.detail() == null) Thread.onSpinWait();
      cfs.stop();
      release.countDown();
    });
    t.start();
    try {
      cfs.execute(ctx);
      fail("Import was not stopped.");
    } catch(final BaseXException ex) {
      assertTrue(cfs.progress() < 1);
      assertNull(ctx.data);
    }
    t.join();
  }
}
