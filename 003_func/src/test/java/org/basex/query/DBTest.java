package org.basex.query;

import java.io.File;
import java.nio.file.Files;

import org.basex.core.Context;
import org.basex.core.proc.CreateDB;
import org.basex.core.proc.DropDB;
import org.basex.query.iter.SeqIter;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Creates test databases from XML strings and runs queries on them.
 */
public abstract class DBTest {
  /** Music library: one playlist-less root with files in folders and at the top. */
  static final String MUSIC = "<fsml><deepfs backingstore='/music'>"
      + "<dir name='a'><file name='b.mp3' suffix='mp3' id='1' counter='0'>"
      + "<title>Wonderwall</title><artist>The Beatles</artist><duration>PT3M25.4S</duration></file>"
      + "<file name='c.jpg' suffix='jpg' id='2' counter='0'/></dir>"
      + "<dir name='d'><dir name='e'><file name='f.txt' suffix='txt' id='3' counter='0'/>"
      + "</dir></dir>"
      + "<file name='x.mp3' suffix='mp3' id='4' counter='0'>"
      + "<title>Wonder Abba</title><artist>Abba</artist><duration>PT2M5S</duration></file>"
      + "<file name='y.mp3' suffix='mp3' id='5' counter='0'>"
      + "<title>Waterloo</title><artist>Abba</artist><duration>PT3M9S</duration></file>"
      + "</deepfs></fsml>";
  /** Temporary folder. */
  @Rule
  public final TemporaryFolder tmp = new TemporaryFolder();
  /** Database context. */
  protected final Context ctx = new Context();

  /**
   * Creates the database "test" from XML documents.
   * @param docs documents
   * @throws Exception exception
   */
  protected void create(final String... docs) throws Exception {
    final File dir = tmp.newFolder();
    for(int d = 0; d < docs.length; d++) {
      Files.writeString(new File(dir, d + ".xml").toPath(), docs[d]);
    }
    new CreateDB(dir.getPath(), "test").execute(ctx);
  }

  /**
   * Runs a query.
   * @param query query
   * @return result
   * @throws QueryException query exception
   */
  protected SeqIter query(final String query) throws QueryException {
    return (SeqIter) new QueryProcessor(query, ctx).query();
  }

  /**
   * Drops the test database.
   * @throws Exception exception
   */
  @After
  public void drop() throws Exception {
    if(ctx.data != null) new DropDB("test").execute(ctx);
  }
}
