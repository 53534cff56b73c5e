package org.basex.query.item;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.QueryText;
import org.basex.query.iter.Iter;
import org.basex.query.iter.SeqIter;
import org.basex.query.util.Err;

/**
 * A sequence of zero or more than one items, as one value.
 */
public final class Seq extends Item {
  /** The empty sequence. */
  public static final Seq EMPTY = new Seq(new Item[0]);
  /** Items. */
  private final Item[] items;

  /**
   * Constructor.
   * @param it items
   */
  private Seq(final Item[] it) {
    super(Type.SEQ);
    items = it;
  }

  /**
   * Returns the value of the given items: the empty sequence, the single item or a sequence.
   * @param it items
   * @return value
   */
  public static Item get(final Item[] it) {
    return it.length == 0 ? EMPTY : it.length == 1 ? it[0] : new Seq(it);
  }

  @Override
  public Iter iter(final QueryContext ctx) {
    return new SeqIter(items);
  }

  @Override
  public boolean bool() throws QueryException {
    if(items.length == 0) return false;
    if(items[0] instanceof Nod) return true;
    throw Err.get(QueryText.BOOL, this);
  }

  @Override
  public boolean e() {
    return items.length == 0;
  }

  @Override
  public int size() {
    return items.length;
  }

  @Override
  public String s() {
    final StringBuilder sb = new StringBuilder();
    for(final Item it : items) sb.append(sb.length() == 0 ? "" : " ").append(it.s());
    return sb.toString();
  }

  @Override
  public Object java() {
    final Object[] o = new Object[items.length];
    for(int i = 0; i < o.length; i++) o[i] = items[i].java();
    return o;
  }

  @Override
  public String toString() {
    return new SeqIter(items).toString();
  }
}
