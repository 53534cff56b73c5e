package server.broadcast;

import static org.junit.Assert.*;

import client.broadcast.ServerIPFinder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketException;

import org.junit.Test;

import server.streaming.StreamManager;

/**
 * The server's answer to a searching client, and a second server failing to bind.
 */
public class IPResponderTest {
  /**
   * A searching client finds the running server; a second responder fails with a SocketException
   * and leaves the first answering.
   * @throws Exception on failure
   */
  @Test
  public void answersAndSecondFails() throws Exception {
    StreamManager.getInstance();
    assertEquals("127.0.0.1", new ServerIPFinder().getServerIP());
    final Constructor<IPResponder> c = IPResponder.class.getDeclaredConstructor();
    c.setAccessible(true);
    try {
      c.newInstance();
      fail("second responder bound the port");
    } catch(final InvocationTargetException e) {
      assertTrue(e.getCause() instanceof SocketException);
    }
    assertEquals("127.0.0.1", new ServerIPFinder().getServerIP());
  }
}
