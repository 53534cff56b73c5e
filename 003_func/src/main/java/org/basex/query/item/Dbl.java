/*
 * Holds a double value and renders it in XQuery-like lexical form.
 */
package org.basex.query.item;

import java.math.BigDecimal;

/**
 * A double item.
 */
public final class Dbl extends Item {
  /** Value. */
  private final double val;

  /**
   * Constructor.
   * @param v value
   */
  public Dbl(final double v) {
    super(Type.DBL);
    val = v;
  }

  @Override
  public boolean bool() {
    // NaN and both zeros are false.
    return val != 0 && !Double.isNaN(val);
  }

  @Override
  public long itr() {
    return (long) val;
  }

  @Override
  public double dbl() {
    return val;
  }

  @Override
  public String s() {
    if(Double.isNaN(val)) return "NaN";
    if(Double.isInfinite(val)) return val > 0 ? "INF" : "-INF";
    final double a = Math.abs(val);
    // Whole numbers below a million print without a point, so 3.0 prints as 3; other values in
    // range lose trailing zeros; anything else, such as 1e7, uses Java's 1.0E7 form.
    if(val == Math.rint(val) && a < 1e6) return Long.toString((long) val);
    if(a >= 1e-6 && a < 1e6) {
      return new BigDecimal(Double.toString(val)).stripTrailingZeros().toPlainString();
    }
    return Double.toString(val);
  }

  @Override
  public Object java() {
    return val;
  }
}
