/*
 * Tells MusicStore that a song was played, on its own thread; any exception is printed, not
 * thrown.
 */
package server.streaming;

import common.Song;

import server.data.MusicStore;

class DBNotifier extends Thread {
  private final Song song;
  public DBNotifier(final Song s) { super(); song = s; }
  public void run() { try { MusicStore.getInstance().notifyPlayed(song); } catch(Exception e) { e.printStackTrace(); } }
}
