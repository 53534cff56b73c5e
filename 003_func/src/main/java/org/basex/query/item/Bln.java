package org.basex.query.item;

/**
 * A boolean item.
 */
public final class Bln extends Item {
  /** True. */
  public static final Bln TRUE = new Bln(true);
  /** False. */
  public static final Bln FALSE = new Bln(false);
  /** Value. */
  private final boolean val;

  /**
   * Constructor.
   * @param b value
   */
  private Bln(final boolean b) {
    super(Type.BLN);
    val = b;
  }

  /**
   * Returns the item of a boolean.
   * @param b value
   * @return item
   */
  public static Bln get(final boolean b) {
    return b ? TRUE : FALSE;
  }

  @Override
  public boolean bool() {
    return val;
  }

  @Override
  public String s() {
    return Boolean.toString(val);
  }

  @Override
  public Object java() {
    return val;
  }
}
