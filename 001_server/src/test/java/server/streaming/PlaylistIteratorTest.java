package server.streaming;

import static org.junit.Assert.*;

import common.Playlist;
import common.Song;

import java.util.Collections;
import java.util.HashSet;
import java.util.NoSuchElementException;

import org.junit.Test;

/**
 * The order in which a stream group walks a playlist.
 */
public class PlaylistIteratorTest {
  /** Number of songs. */
  private static final int N = 5;

  /**
   * Creates an iterator over N songs.
   * @return the iterator
   * @throws Exception on failure
   */
  private static PlaylistIterator iter() throws Exception {
    final Song[] s = new Song[N];
    for(int i = 0; i < N; i++) s[i] = new Song("pom.xml", Collections.singletonMap("title", "" + i));
    return new PlaylistIterator(new Playlist("p", s));
  }

  /**
   * Without repeat the walk ends at both caps; with repeat it wraps around them.
   * @throws Exception on failure
   */
  @Test
  public void repeat() throws Exception {
    final PlaylistIterator it = iter();
    assertFalse(it.hasPrevious());
    for(int i = 1; i < N; i++) assertEquals("" + i, it.next().getTag(Song.Tag.TITLE));
    assertFalse(it.hasNext());
    try {
      it.next();
      fail();
    } catch(final NoSuchElementException e) { /* expected */ }
    it.setRepeat(true);
    assertEquals("0", it.next().getTag(Song.Tag.TITLE));
    assertEquals("" + (N - 1), it.previous().getTag(Song.Tag.TITLE));
    assertEquals(N - 1, it.currentIndex());
  }

  /**
   * Random order plays every song once per round; switching it off restores the playlist order.
   * @throws Exception on failure
   */
  @Test
  public void random() throws Exception {
    final PlaylistIterator it = iter();
    assertTrue(it.setRandom(true));
    assertFalse(it.setRandom(true));
    it.setRepeat(true);
    final HashSet<Integer> seen = new HashSet<>();
    for(int i = 0; i < N; i++, it.next()) seen.add(it.currentIndex());
    assertEquals(N, seen.size());
    assertEquals(0, it.getPosition());
    it.setRandom(false);
    for(int i = 0; i < N; i++, it.next()) assertEquals(it.getPosition(), it.currentIndex());
  }
}
