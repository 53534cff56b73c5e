package org.basex.core;

import org.basex.data.Data;

/**
 * The context of the commands and queries: properties and the opened database.
 */
public final class Context {
  /** Properties. */
  public final Prop prop = new Prop();
  /** Opened database, or null. */
  public Data data;

  /**
   * Opens a database in this context.
   * @param d database
   */
  public void openDB(final Data d) {
    data = d;
  }

  /**
   * Checks if the database of the given name is opened in this context.
   * @param name database name
   * @return result of check
   */
  public boolean pinned(final String name) {
    return data != null && data.name.equals(name);
  }

  /**
   * Releases the given database.
   * @param d database
   */
  public void unpin(final Data d) {
    if(data == d) data = null;
  }
}
