package org.basex.query.item;

/**
 * Types of the items.
 */
public enum Type {
  /** Boolean. */ BLN("xs:boolean"),
  /** QName. */ QNM("xs:QName"),
  /** String. */ STR("xs:string"),
  /** Untyped value. */ ATM("xs:untypedAtomic"),
  /** Integer. */ ITR("xs:integer"),
  /** Double. */ DBL("xs:double"),
  /** Node. */ NOD("node()"),
  /** Sequence. */ SEQ("item()*");

  /** Name of the type. */
  public final String name;

  /**
   * Constructor.
   * @param n name
   */
  Type(final String n) {
    name = n;
  }

  @Override
  public String toString() {
    return name;
  }
}
