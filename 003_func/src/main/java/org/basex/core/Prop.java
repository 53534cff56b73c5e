package org.basex.core;

import java.io.File;
import java.util.HashMap;

/**
 * Database properties of a context.
 */
public final class Prop {
  /** Full-text index flag. */
  public static final String FTINDEX = "FTINDEX";
  /** Full-text wildcards flag. */
  public static final String WILDCARDS = "WILDCARDS";
  /** Full-text diacritics flag. */
  public static final String DIACRITICS = "DIACRITICS";

  /** Property values. */
  private final HashMap<String, Boolean> props = new HashMap<>();

  /**
   * Sets a flag.
   * @param key property key
   * @param val value
   */
  public void set(final String key, final boolean val) {
    props.put(key, val);
  }

  /**
   * Returns the folder that holds the databases, under the user's home.
   * @return database folder
   */
  public static File dbpath() {
    return new File(System.getProperty("user.home"), "BaseXData");
  }
}
