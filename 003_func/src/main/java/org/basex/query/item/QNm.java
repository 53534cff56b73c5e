package org.basex.query.item;

import org.basex.util.Token;

/**
 * A QName item.
 */
public final class QNm extends Item {
  /** Prefixed name. */
  private final String name;

  /**
   * Constructor.
   * @param n name, with an optional prefix
   */
  public QNm(final String n) {
    super(Type.QNM);
    name = n;
  }

  /**
   * Returns the local name.
   * @return local name
   */
  public byte[] ln() {
    return Token.token(name.substring(name.indexOf(':') + 1));
  }

  @Override
  public String s() {
    return name;
  }

  @Override
  public Object java() {
    return name;
  }
}
