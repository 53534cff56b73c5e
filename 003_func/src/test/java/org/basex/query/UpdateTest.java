package org.basex.query;

import static org.junit.Assert.*;

import org.basex.core.proc.Close;
import org.basex.core.proc.Open;
import org.basex.query.iter.SeqIter;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Tests updates and full text, with the queries of the music store.
 */
public final class UpdateTest extends DBTest {
  /**
   * Creates the music library.
   * @throws Exception exception
   */
  @Before
  public void init() throws Exception {
    create(MUSIC);
  }

  /**
   * Tests creating, filling, finding and deleting a playlist.
   * @throws Exception exception
   */
  @Test
  public void playlists() throws Exception {
    for(int i = 0; i < 2; i++) {
      query("let $pl := //playlists where empty($pl) "
          + "return insert node <playlists/> after //deepfs");
    }
    assertEquals(1, query("//playlists").size());
    query("insert node <playlist name='a&#39;&amp;b'/> as last into //playlists");
    for(final int id : new int[] { 5, 1 }) {
      query("insert node <song id=\"" + id + "\"/> as last into //playlist[@name='a&#39;&amp;b']");
    }
    assertTrue(query("exists(//playlist[@name eq 'a&#39;&amp;b'])").get(0).bool());
    final SeqIter songs = query("for $id in //playlist[@name = 'a&#39;&amp;b']/song/@id "
        + "return //file[@id = $id]");
    assertEquals("y.mp3", ((Element) songs.get(0).java()).getAttribute("name"));
    assertEquals("b.mp3", ((Element) songs.get(1).java()).getAttribute("name"));
    query("delete node //playlist[@name='a&#39;&amp;b']");
    assertFalse(query("exists(//playlist[@name eq 'a&#39;&amp;b'])").get(0).bool());
  }

  /**
   * Tests that a raised counter is written back and read after the database is reopened.
   * @throws Exception exception
   */
  @Test
  public void counter() throws Exception {
    final String q = "let $file := //deepfs/file[@name = 'x.mp3'] return if ($file) "
        + "then replace value of node $file/@counter with ($file/@counter + 1) else ()";
    query(q);
    query(q.replace("x.mp3", "none.mp3"));
    new Close().execute(ctx);
    new Open("test").execute(ctx);
    assertEquals("1", query("data(//file[@name = 'x.mp3']/@counter)").get(0).java());
    assertEquals("0", query("data(//file[@name = 'y.mp3']/@counter)").get(0).java());
  }

  /**
   * Tests the removal of files that are no mp3s, then of folders without files.
   * @throws Exception exception
   */
  @Test
  public void cleanup() throws Exception {
    query("delete node //file[@suffix != 'mp3']");
    query("delete node //dir[empty(.//file)]");
    assertEquals("b.mp3 x.mp3 y.mp3", query("data(//file/@name)").value().s());
    assertEquals("a", query("data(//dir/@name)").value().s());
  }

  /**
   * Tests searches by word prefixes, tag terms and durations, best hits first.
   * @throws Exception exception
   */
  @Test
  public void search() throws Exception {
    assertEquals("1 4", search("[.//text() contains text ('wond.*') using wildcards]"));
    assertEquals("4 1 5", search("[.//text() contains text ('abb.*' ftor 'wonder.*') "
        + "using wildcards]"));
    assertEquals("1", search("[artist contains text 'the be.*' using wildcards]"));
    assertEquals("", search("[artist contains text 'the ab.*' using wildcards]"));
    assertEquals("1 5", search("[minutes-from-duration(duration) = 3]"));
    assertEquals("1", search("[minutes-from-duration(duration) = 3 and "
        + "round(seconds-from-duration(duration)) = 25]"));
    assertEquals("", search("[.//text() contains text ('zzz.*') using wildcards]"));
  }

  /**
   * Runs a search in the form of the music store.
   * @param preds predicates
   * @return ids of the found files
   * @throws QueryException query exception
   */
  private String search(final String preds) throws QueryException {
    return query("for $f score $s in //file" + preds + " order by $s descending return $f/@id")
        .value().s();
  }
}
