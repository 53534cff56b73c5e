package org.basex.util;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between strings and UTF-8 tokens.
 */
public final class Token {
  /** Token of the digit zero. */
  public static final byte[] ZERO = token("0");

  /** Hidden constructor. */
  private Token() { }

  /**
   * Returns the UTF-8 token of a string.
   * @param str string
   * @return token
   */
  public static byte[] token(final String str) {
    return str.getBytes(StandardCharsets.UTF_8);
  }

  /**
   * Returns the token of an integer.
   * @param i integer
   * @return token
   */
  public static byte[] token(final int i) {
    return token(Integer.toString(i));
  }

  /**
   * Returns the string of a UTF-8 token.
   * @param tok token
   * @return string
   */
  public static String string(final byte[] tok) {
    return new String(tok, StandardCharsets.UTF_8);
  }
}
