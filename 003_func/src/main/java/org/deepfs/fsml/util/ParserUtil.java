package org.deepfs.fsml.util;

/**
 * Conversions of metadata values into XML Schema texts.
 */
public final class ParserUtil {
  /** Hidden constructor. */
  private ParserUtil() { }

  /**
   * Converts milliseconds to an xs:duration text, e.g. 205400 to PT3M25.4S.
   * @param ms milliseconds
   * @return duration
   */
  public static String convertMsDuration(final int ms) {
    final int h = ms / 3600000, m = ms / 60000 % 60, s = ms / 1000 % 60, f = ms % 1000;
    final StringBuilder sb = new StringBuilder("PT");
    if(h > 0) sb.append(h).append('H');
    if(m > 0) sb.append(m).append('M');
    if(s > 0 || f > 0 || ms == 0) {
      sb.append(s);
      if(f > 0) sb.append('.').append(String.format("%03d", f).replaceAll("0+$", ""));
      sb.append('S');
    }
    return sb.toString();
  }

  /**
   * Converts a year to an xs:gYear text, e.g. 987 to 0987.
   * @param year year
   * @return year text
   */
  public static String convertYear(final int year) {
    return String.format("%04d", year);
  }
}
