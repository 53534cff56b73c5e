package org.basex.query.iter;

import org.basex.query.item.Item;

/**
 * An iterator over the items of a query result.
 */
public abstract class Iter {
  /**
   * Returns the next item.
   * @return item, or null if there is none
   */
  public abstract Item next();

  /**
   * Returns the item at the given position.
   * @param i position, starting at 0
   * @return item, or null if there is none
   */
  public abstract Item get(int i);
}
