package org.basex.query.iter;

import java.util.Arrays;

import org.basex.query.item.Item;
import org.basex.query.item.Seq;

/**
 * An iterator over a buffered sequence of items.
 */
public final class SeqIter extends Iter {
  /** Items. */
  private Item[] items;
  /** Number of items. */
  private int size;
  /** Position of the next item. */
  private int pos;

  /**
   * Constructor.
   * @param it initial items
   */
  public SeqIter(final Item... it) {
    items = it.clone();
    size = it.length;
  }

  /**
   * Returns the items of an iterator as a buffered sequence.
   * @param iter iterator
   * @return buffered iterator
   */
  public static SeqIter get(final Iter iter) {
    if(iter instanceof SeqIter) return (SeqIter) iter;
    final SeqIter si = new SeqIter();
    si.add(iter);
    return si;
  }

  /**
   * Adds an item.
   * @param it item
   */
  public void add(final Item it) {
    if(size == items.length) items = Arrays.copyOf(items, Math.max(8, size << 1));
    items[size++] = it;
  }

  /**
   * Adds the remaining items of an iterator.
   * @param iter iterator
   */
  public void add(final Iter iter) {
    for(Item it; (it = iter.next()) != null;) add(it);
  }

  /**
   * Returns the number of items.
   * @return size
   */
  public int size() {
    return size;
  }

  /**
   * Returns the items as one value.
   * @return value
   */
  public Item value() {
    return Seq.get(Arrays.copyOf(items, size));
  }

  @Override
  public Item next() {
    return pos < size ? items[pos++] : null;
  }

  @Override
  public Item get(final int i) {
    return i >= 0 && i < size ? items[i] : null;
  }

  @Override
  public String toString() {
    if(size == 1) return items[0].toString();
    final StringBuilder sb = new StringBuilder("(");
    for(int i = 0; i < size; i++) sb.append(i == 0 ? "" : ", ").append(items[i]);
    return sb.append(')').toString();
  }
}
