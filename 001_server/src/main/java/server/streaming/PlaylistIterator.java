package server.streaming;

import common.Playlist;
import common.Song;

import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Random;

/**
 * An Iterator that let's you iterator over player permutations of a given playlist.
 * He let's you do that either randomly by calling {@link #setRandom(boolean)} or deterministic.
 * By calling {@link #setRepeat(boolean)} you can subscribe to allow the iterator
 * to repeatedly step around the playlist (over front and end caps).
 * 
 * You can always step forward or backward.
 * At any time, you can tell the iterator to start again at an arbitrary position.
 *
 * He doesn't support {@code add()}, {@code remove()} and {@code set()}
 * because playlists are immutable.
 */
public class PlaylistIterator implements ListIterator<Song> {
  private static final Random RNG = new Random();
  private final Playlist playlist;
  private final int[] permutation;
  
  private boolean repeat;
  private boolean random;
  private int pos;
  
  public PlaylistIterator(final Playlist pl) {
    playlist = pl;
    permutation = new int[pl.getLength()];
    initPerm();
  }
  
  // resets the permutation to the identity
  private void initPerm() {
    for(int i=0; i<permutation.length; ++i) permutation[i] = i;
  }
  
  /** sets the Iterator to be random (Fisher-Yates shuffle),
   * returns true only if the random flag has been changed */
  public boolean setRandom(final boolean update) {
    if(update != random) {
      if(update) for(int i=permutation.length-1; i>0; --i) {
        final int j = RNG.nextInt(i+1);
        final int temp = permutation[j];
        permutation[j] = permutation[i];
        permutation[i] = temp;
      } else initPerm();
      random = update;
      return true;
    }
    return false;
  }
  
  /** changes the repeat flag,
   * returns true only if the given value differs from the current state */
  public boolean setRepeat(final boolean update) {
    if(repeat != update) {
      repeat = update;
      return true;
    }
    return false;
  }
  
  private int nxt() {
    return (pos+1) % permutation.length;
  }
  
  private int prv() {
    return (pos+permutation.length-1) % permutation.length;
  }
  
  @Override public boolean hasNext() {
    if(!repeat && pos >= permutation.length-1) return false;
    return true;
  }
  
  @Override public int nextIndex() {
    if(!hasNext()) return permutation.length;
    return permutation[nxt()];
  }
  
  public int currentIndex() { return permutation[pos]; }
  
  @Override public Song next() {
    if(hasNext()) { pos = nxt(); return playlist.getSong(permutation[pos]); }
    throw new NoSuchElementException("this is the last song in this playlist");
  }
  
  @Override public boolean hasPrevious() {
    if(!repeat && pos <= 0) return false;
    return true;
  }
  
  @Override public int previousIndex() {
    if(!hasPrevious()) return -1;
    return permutation[prv()];
  }
  
  @Override public Song previous() {
    if(hasPrevious()) { pos = prv(); return playlist.getSong(permutation[pos]); }
    throw new NoSuchElementException("this is the first song in this playlist");
  }
  
  /** sets this iterator's position INSIDE the permutation */
  public void setPosition(final int newPos) {
    if(newPos < 0 || newPos >= playlist.getLength())
      throw new IndexOutOfBoundsException(newPos+" out of range");
    pos = newPos;
  }
  
  /** gets this iterator's position INSIDE the permutation */
  public int getPosition() { return pos; }

  // --- playlist like, immutable behavior ---
  @Override public void add(final Song e) {
	throw new UnsupportedOperationException("Playlists are immutable");
  }
  
  @Override public void remove() {
    throw new UnsupportedOperationException("Playlists are immutable");
  }

  @Override public void set(final Song e) {
    throw new UnsupportedOperationException("Playlists are immutable");
  }
}
