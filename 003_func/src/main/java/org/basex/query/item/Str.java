/*
 * Holds a string or an untyped atomic value and converts it to a number on demand. It raises a
 * cast error when the text is no valid integer or double.
 */
package org.basex.query.item;

import org.basex.query.QueryException;
import org.basex.query.QueryText;
import org.basex.query.util.Err;

/**
 * A string or an untyped value.
 */
public final class Str extends Item {
  /** Value. */
  private final String val;

  /**
   * Constructor.
   * @param s value
   * @param t type: {@link Type#STR} or {@link Type#ATM}
   */
  public Str(final String s, final Type t) {
    super(t);
    val = s;
  }

  /**
   * Constructor of a string.
   * @param s value
   */
  public Str(final String s) {
    this(s, Type.STR);
  }

  @Override
  public boolean bool() {
    // Only the empty string is false; whitespace alone still counts as content.
    return !val.isEmpty();
  }

  @Override
  public long itr() throws QueryException {
    try {
      // Surrounding whitespace is trimmed, so " 42 " gives 42; fractions and out-of-range values
      // raise a cast error.
      return Long.parseLong(val.trim());
    } catch(final NumberFormatException ex) {
      throw Err.get(QueryText.CAST, this, Type.ITR);
    }
  }

  @Override
  public double dbl() throws QueryException {
    final String s = val.trim();
    if(s.equals("INF")) return Double.POSITIVE_INFINITY;
    if(s.equals("-INF")) return Double.NEGATIVE_INFINITY;
    try {
      // Only decimal or exponent notation and NaN pass the pattern, so Java forms such as Infinity
      // or hex are rejected; for example, .5e1 gives 5.0.
      if(s.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?|NaN")) return Double.parseDouble(s);
    } catch(final NumberFormatException ex) { }
    throw Err.get(QueryText.CAST, this, Type.DBL);
  }

  @Override
  public String s() {
    return val;
  }

  @Override
  public Object java() {
    return val;
  }

  @Override
  public String toString() {
    return '"' + val + '"';
  }
}
