package server.streaming;

import static org.junit.Assert.*;

import common.Message;
import common.State;
import common.StreamClientFacade;
import common.StreamGroupInfo;
import common.StreamServerFacade;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.Naming;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

import server.TestData;

/**
 * Clients registering with the server over RMI and receiving their stream group's audio on loopback.
 */
public class StreamingTest {
  /** The server as a client sees it. */
  private static StreamServerFacade server;

  /**
   * Reads the test music into the database and starts the server.
   * @throws Exception on failure
   */
  @BeforeClass
  public static void startServer() throws Exception {
    TestData.readMBO();
    StreamManager.getInstance();
    server = (StreamServerFacade) Naming.lookup("//127.0.0.1/Server");
  }

  /**
   * A client that records what the server sends and drains its stream at about four times real time.
   */
  static final class TestClient implements StreamClientFacade {
    /** Messages in the order received. */
    final LinkedBlockingQueue<Message> msgs = new LinkedBlockingQueue<>();
    /** The client's id. */
    final int id;
    /** The stream socket. */
    final Socket sock;
    /** The name the server gave. */
    final String name;
    /** Number of songs in the first playlist. */
    final int songs;
    /** Set once a non-zero byte arrived. */
    volatile boolean sound;

    /**
     * Registers, connects the stream and waits for the stream group.
     * @param wanted the wanted name
     * @throws Exception on failure
     */
    TestClient(final String wanted) throws Exception {
      id = server.register(wanted, (StreamClientFacade) UnicastRemoteObject.exportObject(this, 0));
      sock = new Socket("127.0.0.1", 6666);
      new DataOutputStream(sock.getOutputStream()).writeInt(id);
      final StreamGroupInfo sgi = (StreamGroupInfo) await(m -> m instanceof StreamGroupInfo);
      name = sgi.clientName;
      songs = sgi.snapshot[0].getLength();
      final Thread drain = new Thread(() -> {
        final byte[] b = new byte[4096];
        try(InputStream in = sock.getInputStream()) {
          for(int r; (r = in.read(b)) != -1; Thread.sleep(5)) {
            for(int i = 0; i < r && !sound; i++) sound = b[i] != 0;
          }
        } catch(final Exception e) { /* socket closed */ }
      });
      drain.setDaemon(true);
      drain.start();
    }

    @Override
    public void changeStreamGroup(final StreamGroupInfo sgi) { msgs.add(sgi); }

    @Override
    public void updateState(final Message msg) { msgs.add(msg); }

    /**
     * Takes messages until one matches.
     * @param p the condition
     * @return the matching message
     * @throws InterruptedException if interrupted
     */
    Message await(final Predicate<Message> p) throws InterruptedException {
      for(Message m; (m = msgs.poll(10, TimeUnit.SECONDS)) != null;) if(p.test(m)) return m;
      throw new AssertionError("no such message");
    }
  }

  /**
   * A taken name gets the next free number; a number in the wanted name is ignored.
   * @throws Exception on failure
   */
  @Test
  public void uniqueNames() throws Exception {
    assertEquals("Anna", new TestClient("Anna").name);
    assertEquals("Anna (2)", new TestClient("Anna").name);
    assertEquals("Anna (3)", new TestClient("Anna (2)").name);
    assertEquals("Client", new TestClient("").name);
  }

  /**
   * After play the stream carries sound; with repeat on, pause, resume, next, previous and stop
   * move the group as its messages say.
   * @throws Exception on failure
   */
  @Test
  public void playAndControl() throws Exception {
    final TestClient c = new TestClient("Player");
    server.repeat(c.id, true);
    c.await(m -> m.repeat);
    server.play(c.id, 0, c.songs - 1);
    for(long end = System.currentTimeMillis() + 10000; !c.sound && System.currentTimeMillis() < end;)
      Thread.sleep(20);
    assertTrue(c.sound);
    server.pause(c.id);
    final int s = c.await(m -> m.state == State.PAUSED).song;
    server.play(c.id, 0, s);
    final Message resumed = c.await(m -> true);
    assertEquals(State.PLAYING, resumed.state);
    assertEquals(s, resumed.song);
    server.pause(c.id);
    final int t = c.await(m -> m.state == State.PAUSED).song;
    server.next(c.id);
    assertEquals((t + 1) % c.songs, c.await(m -> true).song);
    server.previous(c.id);
    final Message prev = c.await(m -> true);
    assertEquals(t, prev.song);
    assertEquals(State.PAUSED, prev.state);
    server.stop(c.id);
    assertEquals(State.STOPPED, c.await(m -> m.state != State.PAUSED).state);
  }

  /**
   * Sync puts two clients into one stream group; unsync parts them again.
   * @throws Exception on failure
   */
  @Test
  public void syncAndUnsync() throws Exception {
    final TestClient a = new TestClient("Ada"), b = new TestClient("Bob");
    server.sync(a.id, b.id, true);
    b.await(m -> m instanceof StreamGroupInfo);
    a.await(m -> m.sync.get(a.id) && m.sync.get(b.id));
    server.sync(a.id, b.id, false);
    a.await(m -> m.sync.get(a.id) && !m.sync.get(b.id));
    b.await(m -> m instanceof StreamGroupInfo && !m.sync.get(a.id));
  }

  /**
   * A client whose socket breaks while its group plays leaves the other clients' list and frees
   * its name.
   * @throws Exception on failure
   */
  @Test
  public void brokenSocketRemovesClient() throws Exception {
    final TestClient watcher = new TestClient("Watcher"), gone = new TestClient("Gone");
    watcher.await(m -> has(m, gone.id));
    server.play(gone.id, 0, 0);
    gone.sock.close();
    watcher.await(m -> !has(m, gone.id));
    assertEquals("Gone", new TestClient("Gone").name);
  }

  /**
   * Each song change closes the file of the song before; the group of the last client to leave
   * closes its file too.
   * @throws Exception on failure
   */
  @Test
  public void songChangesCloseFiles() throws Exception {
    final long before = openMp3s();
    final TestClient c = new TestClient("Files");
    server.repeat(c.id, true);
    server.play(c.id, 0, 0);
    for(int i = 0; i < 4; i++) server.next(c.id);
    assertTrue(openMp3s() <= before + 1);
    server.deregister(c.id);
    for(long end = System.currentTimeMillis() + 10000; openMp3s() > before
        && System.currentTimeMillis() < end;) Thread.sleep(20);
    assertTrue(openMp3s() <= before);
  }

  /**
   * Counts the mp3 files this process holds open.
   * @return the number of open mp3 files
   * @throws IOException if the descriptors can't be listed
   */
  private static long openMp3s() throws IOException {
    try(Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
      return fds.filter(f -> {
        try {
          return Files.readSymbolicLink(f).toString().endsWith(".mp3");
        } catch(final IOException e) {
          return false;
        }
      }).count();
    }
  }

  /**
   * Tells whether a message lists a client.
   * @param m the message
   * @param id the client's id
   * @return true if listed
   */
  private static boolean has(final Message m, final int id) {
    for(final common.Client c : m.clients) if(c.id == id) return true;
    return false;
  }
}
