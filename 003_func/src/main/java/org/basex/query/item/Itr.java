/*
 * Holds a 64-bit integer. It is true unless it is zero, converts to double without a check and
 * prints in decimal.
 */
package org.basex.query.item;

/**
 * An integer item.
 */
public final class Itr extends Item {
  /** Value. */
  private final long val;

  /**
   * Constructor.
   * @param v value
   */
  public Itr(final long v) {
    super(Type.ITR);
    val = v;
  }

  @Override
  public boolean bool() {
    return val != 0;
  }

  @Override
  public long itr() {
    return val;
  }

  @Override
  public double dbl() {
    return val;
  }

  @Override
  public String s() {
    return Long.toString(val);
  }

  @Override
  public Object java() {
    return val;
  }
}
