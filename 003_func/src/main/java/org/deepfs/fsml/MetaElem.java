package org.deepfs.fsml;

/**
 * The metadata elements, each with the element name it is stored under and its type.
 */
public enum MetaElem {
  /** Title. */ TITLE("title", Type.TEXT),
  /** Artist. */ ARTIST("artist", Type.TEXT),
  /** Album. */ ALBUM("album", Type.TEXT),
  /** Track number. */ TRACK("track", Type.INTEGER),
  /** Number of the disc in a set. */ SET("set", Type.INTEGER),
  /** Genre. */ GENRE("genre", Type.TEXT),
  /** Comment. */ COMMENT("comment", Type.TEXT),
  /** Year (xs:gYear). */ YEAR("year", Type.YEAR),
  /** Duration (xs:duration). */ DURATION("duration", Type.DURATION),
  /** Bit rate in kbit/s. */ BITRATE_KBIT("bitrate", Type.INTEGER),
  /** Sample rate in Hz. */ SAMPLE_RATE("samplerate", Type.INTEGER),
  /** Encoder. */ ENCODER("encoder", Type.TEXT),
  /** iTunes compilation flag. */ ITUNES_COMPILATION("compilation", Type.TEXT);

  /** Types of the metadata values. */
  public enum Type {
    /** Text. */ TEXT(false),
    /** Integer. */ INTEGER(true),
    /** Year. */ YEAR(false),
    /** Duration. */ DURATION(false);

    /** Whether the values are numbers. */
    public final boolean num;

    /**
     * Constructor.
     * @param n whether the values are numbers
     */
    Type(final boolean n) {
      num = n;
    }
  }

  /** Element name. */
  private final String name;
  /** Type. */
  private final Type type;

  /**
   * Constructor.
   * @param n element name
   * @param t type
   */
  MetaElem(final String n, final Type t) {
    name = n;
    type = t;
  }

  /**
   * Returns the element name.
   * @return name
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the type.
   * @return type
   */
  public Type getType() {
    return type;
  }
}
