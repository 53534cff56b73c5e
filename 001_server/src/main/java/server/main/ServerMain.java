package server.main;

import server.ui.controller.UIController;

/**
 * Starter class of the MusicStreamingServer.
 * This is the main class. It starts the {@link UIController} to enable user interaction.
 */
public final class ServerMain {
  private ServerMain() {}

  /**
   * Entry-point of the MSS Server.
   * 
   * @param args command-line arguments
   */
  public static void main(final String[] args){
    UIController.getInstance();
  }
}
