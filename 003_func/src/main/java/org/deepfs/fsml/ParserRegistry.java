package org.deepfs.fsml;

import java.util.HashMap;
import java.util.Locale;

import org.deepfs.fsml.parsers.IFileParser;

/**
 * The parsers registered for the file suffixes, and a fallback for all others.
 */
public final class ParserRegistry {
  /** Formats with a parser slot: suffix and description. */
  private static final String[][] FORMATS = {
    { "mp3", "MP3 audio" }, { "ogg", "Ogg Vorbis audio" }, { "flac", "FLAC audio" },
    { "wav", "WAVE audio" }, { "jpg", "JPEG image" }, { "png", "PNG image" },
    { "gif", "GIF image" }, { "txt", "Plain text" }
  };
  /** Registered parser classes by suffix. */
  private static final HashMap<String, Class<? extends IFileParser>> PARSERS = new HashMap<>();
  /** Fallback parser class, or null. */
  private static Class<? extends IFileParser> fallback;

  /**
   * Returns the formats with a parser slot, each as {suffix, description}.
   * @return formats
   */
  public String[][] availableParsers() {
    return FORMATS.clone();
  }

  /**
   * Registers a parser for a suffix.
   * @param suffix file suffix without the dot
   * @param parser parser class
   */
  public static synchronized void register(final String suffix,
      final Class<? extends IFileParser> parser) {
    PARSERS.put(suffix.toLowerCase(Locale.ENGLISH), parser);
  }

  /**
   * Registers the parser for all suffixes without a parser of their own.
   * @param parser parser class
   */
  public static synchronized void registerFallback(final Class<? extends IFileParser> parser) {
    fallback = parser;
  }

  /**
   * Returns a new parser for a suffix.
   * @param suffix file suffix in lower case, without the dot
   * @return parser, or null if none is registered
   * @throws ReflectiveOperationException if the parser cannot be created
   */
  public IFileParser getParser(final String suffix) throws ReflectiveOperationException {
    final Class<? extends IFileParser> c;
    synchronized(ParserRegistry.class) {
      final Class<? extends IFileParser> p = PARSERS.get(suffix);
      c = p != null ? p : fallback;
    }
    return c == null ? null : c.getDeclaredConstructor().newInstance();
  }
}
