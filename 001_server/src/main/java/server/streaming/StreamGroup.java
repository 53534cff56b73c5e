/*
 * Streams one shared playback session to a group of clients on its own thread. The constructor
 * loads every playlist from MusicStore, reads each song's image, registers the group with
 * StreamManager, starts the thread and then sends the first client its group info. Synchronized
 * commands change the state, the PlaylistIterator and the decoded audio, then broadcast a Message
 * through notifyClients. The run loop reads 4096-byte chunks under the group's lock and writes
 * them under the clients lock, dropping clients whose writes fail. When no clients remain, the
 * loop ends and the group removes itself from the manager and closes its audio.
 */
package server.streaming;

import common.MSSError;
import common.Message;
import common.Playlist;
import common.Song;
import common.StreamGroupInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioInputStream;

import server.data.MusicStore;
import server.data.exceptions.NoDBException;

public class StreamGroup extends Thread {
	/**
	 * Read by the run loop on this thread and set from remove on other threads, so volatile lets
	 * each side see the other's change without a lock.
	 */
	private volatile boolean isDead;
	/**
	 * Shared by every group, so ids are unique per process and start at 0.
	 */
	private static final AtomicInteger ID_GEN = new AtomicInteger();

	/**
	 * Guarded by its own monitor, separate from the group's lock, which guards playback state.
	 */
	private final HashSet<Client> clients = new HashSet<>();
	final Playlist[] playlists;
	public final int id;
	private boolean random, repeat;
	private common.State state = common.State.STOPPED;
	private PlaylistIterator iter;
	private int song;
	private int playlist;
	private AudioInputStream audio;

	/**
	 * playlists[0] is used for the first iterator, so an empty playlist array throws
	 * ArrayIndexOutOfBoundsException before the group is registered or started.
	 */
	public StreamGroup(Client cl) throws NoDBException, RemoteException,
			SocketException {
		this.id = ID_GEN.getAndIncrement();
		clients.add(cl);
		this.playlists = MusicStore.getInstance().getPlaylists();
		for (final Playlist pl : playlists) {
			for (final Song s : pl) {
				s.readImage();
			}
		}
		iter = new PlaylistIterator(playlists[0]);
		// The state is still STOPPED, so once started the thread only sleeps until a client plays
		// something.
		StreamManager.getInstance().addStreamGroup(this, cl.id);
		start();
		cl.changeStreamGroup(new StreamGroupInfo(createMessage(), playlists,
				cl.clientName));
	}

	private Message createMessage() {
		common.Client[] c = new common.Client[0];
		try {
			c = StreamManager.getInstance().getEveryClient();
		} catch (final SocketException e) {
			throw new MSSError("WTF?", e);
		} catch (final RemoteException e) {
			throw new MSSError("WTF?", e);
		}
		// One bit is set per member, indexed by client id; c.length is only the initial size, and
		// the BitSet grows if an id is larger.
		final BitSet syncd = new BitSet(c.length);
		synchronized (clients) {
			for (final Client cl : clients) {
				syncd.set(cl.id);
			}
		}
		return new Message(playlist, song, state, random, repeat, c, syncd);
	}

	public void add(Client cl) {
		// Built before the client is added, so this message's sync bits leave the new client out;
		// the broadcast that follows includes it.
		final StreamGroupInfo sgi = new StreamGroupInfo(createMessage(),
				playlists, cl.clientName);
		final boolean added;
		synchronized (clients) {
			// HashSet.add returns false for a client already in the group, which then gets no
			// message.
			added = clients.add(cl);
			if (added)
				cl.changeStreamGroup(sgi);
		}
		// outside the lock: the message locks the other groups' clients too
		if (added)
			notifyClients();
	}

	/**
	 * Removing the last client sends nothing; it only sets isDead, and the run loop then tears the
	 * group down.
	 */
	public void remove(Client cl) {
		boolean notify = false;
		synchronized (clients) {
			if (clients.remove(cl)) {
				if (clients.isEmpty()) {
					isDead = true;
				} else
					notify = true;
			}
		}
		if (notify)
			notifyClients();
	}

	/**
	 * Out-of-range indices are ignored. Resuming the paused song keeps the current audio position;
	 * any other request builds a fresh iterator. If the song cannot be decoded, next() moves on;
	 * for example, play(0, 2) with song 2 unreadable loads song 3 if the iterator has one, and
	 * stops otherwise.
	 */
	public synchronized void play(int plID, int songNo) {
		// sanity
		if (plID < 0 || plID >= playlists.length || songNo < 0
				|| songNo >= playlists[plID].getLength()) {
			return;
		}
		if (state == common.State.PAUSED && song == songNo
				&& this.playlist == plID) {
			state = common.State.PLAYING;
			notifyClients();
		} else {
			this.playlist = plID;
			this.song = songNo;
			iter = new PlaylistIterator(playlists[plID]);
			iter.setRepeat(repeat);
			iter.setRandom(random);
			iter.setPosition(songNo);
			state = common.State.PLAYING;
			if (this.loadSong(playlists[this.playlist].getSong(this.song))) {
				this.notifyClients();
			} else {
				next();
			}
		}
	}

	public synchronized void pause() {
		if (state == common.State.PLAYING) {
			state = common.State.PAUSED;
			notifyClients();
		}
	}

	public synchronized void stopPlayback() {
		if (state != common.State.STOPPED) {
			state = common.State.STOPPED;
			iter.setPosition(0);
			notifyClients();
		}
	}

	/**
	 * Recurses past songs that fail to load until one loads or the iterator runs out, which stops
	 * playback; it does nothing while STOPPED.
	 */
	public synchronized void next() {
		if (state != common.State.STOPPED) {
			if (iter.hasNext()) {
				final Song s = iter.next();
				song = iter.currentIndex();
				if (loadSong(s)) {
					notifyClients();
				} else {
					next();
				}
			} else {
				stopPlayback();
			}
		}
	}

	public synchronized void previous() {
		if (state != common.State.STOPPED) {
			if (iter.hasPrevious()) {
				final Song s = iter.previous();
				song = iter.currentIndex();
				if (loadSong(s)) {
					notifyClients();
				} else {
					previous();
				}
			} else {
				stopPlayback();
			}
			notifyClients();
		}
	}

	/**
	 * The message is built before taking the clients lock, because createMessage goes through
	 * StreamManager and locks every group's client set.
	 */
	protected void notifyClients() {
		final Message msg = createMessage();
		synchronized (clients) {
			for (final Client cl : clients) {
				cl.update(msg);
			}
		}
	}

	public synchronized void repeat(boolean rep) {
		if (repeat != rep) {
			repeat = rep;
			iter.setRepeat(rep);
			notifyClients();
		}
	}

	public synchronized void random(boolean rand) {
		if (random != rand) {
			random = rand;
			iter.setRandom(rand);
			notifyClients();
		}
	}

	/**
	 * The old stream is closed first; a null from MP3Helper means the file could not be decoded,
	 * and the audio field then stays null.
	 */
	private boolean loadSong(Song mp3) {
		closeAudio();
		audio = MP3Helper.audioInputStream(new File(mp3.getPath()));
		if (audio != null) {
			new DBNotifier(mp3).start();
			return true;
		}
		return false;
	}

	public common.Client[] getAllClients() {
		final ArrayList<common.Client> ret = new ArrayList<>();
		synchronized (clients) {
			for (final Client c : clients) {
				ret.add(c.getCommonClient());
			}
		}
		return ret.toArray(new common.Client[ret.size()]);
	}

	@Override
	public void run() {
		final LinkedList<Client> removeMe = new LinkedList<>();
		int read = -1;
		final byte[] buffer = new byte[4096];
		while (!isDead) {
			common.State currState;
			// Reading under the group lock keeps commands from swapping the audio stream mid-read.
			// End of stream or any read error calls next(), which loads the following song or
			// stops, and continue skips the write.
			synchronized (this) {
				currState = state;
				if (currState == common.State.PLAYING) {
					try {
						read = audio.read(buffer);
					} catch (final Exception e) {
						read = -1;
					}
					if (read == -1) {
						this.next();
						continue;
					}
				}
			}
			// While not playing, the thread polls every 10 ms; an interrupt ends the group.
			if (currState != common.State.PLAYING) {
				try {
					sleep(10);
					continue;
				} catch (final InterruptedException e) {
					isDead = true;
					continue;
				}
			}
			synchronized (clients) {
				for (final Client cl : clients) {
					try {
						final OutputStream out = cl.getOutputStream();
						// Only the first read bytes of the buffer are valid data from the last
						// read.
						out.write(buffer, 0, read);
					} catch (final IOException e) {
						removeMe.add(cl);
					}
				}
				// Failed clients are removed after the loop so the set is not changed while it is
				// being iterated.
				while (!removeMe.isEmpty()) {
					final Client c = removeMe.poll();
					clients.remove(c);
					new ClientKiller(c).start();
				}
				if (clients.isEmpty()) {
					isDead = true;
				}
			}
		}
		try {
			// Deregisters the group from the manager once the loop ends.
			StreamManager.getInstance().removeStreamGroup(this);
		} catch (final IOException e) {
			// the manager exists as long as its groups do
		}
		synchronized (this) {
			// Taken under the group lock because loadSong also replaces the audio stream under it.
			closeAudio();
		}
	}

	private void closeAudio() {
		if (audio != null) {
			try {
				audio.close();
			} catch (final IOException e) {
				// the stream is dropped anyway
			}
		}
	}
}
