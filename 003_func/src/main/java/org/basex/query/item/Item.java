package org.basex.query.item;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.QueryText;
import org.basex.query.expr.Expr;
import org.basex.query.iter.Iter;
import org.basex.query.iter.SeqIter;
import org.basex.query.util.Err;

/**
 * An item, or a sequence of items: the values of the queries.
 */
public abstract class Item extends Expr {
  /**
   * Constructor.
   * @param t type
   */
  protected Item(final Type t) {
    type = t;
  }

  @Override
  public Iter iter(final QueryContext ctx) throws QueryException {
    return new SeqIter(this);
  }

  @Override
  public Item value(final QueryContext ctx) {
    return this;
  }

  /**
   * Returns the effective boolean value.
   * @return boolean value
   * @throws QueryException if the item has none
   */
  public boolean bool() throws QueryException {
    throw Err.get(QueryText.BOOL, this);
  }

  /**
   * Checks if this is the empty sequence.
   * @return result of check
   */
  public boolean e() {
    return false;
  }

  /**
   * Returns the number of items.
   * @return size
   */
  public int size() {
    return 1;
  }

  /**
   * Checks if this is a number.
   * @return result of check
   */
  public boolean num() {
    return type == Type.ITR || type == Type.DBL;
  }

  /**
   * Returns the atomized item.
   * @return atomic item
   */
  public Item atom() {
    return this;
  }

  /**
   * Returns the value as an integer.
   * @return integer
   * @throws QueryException if the value is no integer
   */
  public long itr() throws QueryException {
    throw Err.get(QueryText.CAST, this, Type.ITR);
  }

  /**
   * Returns the value as a double.
   * @return double
   * @throws QueryException if the value is no number
   */
  public double dbl() throws QueryException {
    throw Err.get(QueryText.CAST, this, Type.DBL);
  }

  /**
   * Returns the string value.
   * @return string
   */
  public abstract String s();

  /**
   * Returns the value as a Java object.
   * @return Java object
   */
  public abstract Object java();

  @Override
  public String toString() {
    return s();
  }
}
