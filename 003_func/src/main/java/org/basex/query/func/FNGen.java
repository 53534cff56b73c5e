/*
 * Evaluates fn:data, fn:collection and fn:position on argument values that Fun.iter has already
 * computed, and passes any other function to the base class.
 */
package org.basex.query.func;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.QueryText;
import org.basex.query.item.Item;
import org.basex.query.item.Itr;
import org.basex.query.util.Err;

/**
 * General functions: data, collection and position.
 */
final class FNGen extends Fun {
  @Override
  public Item eval(final QueryContext ctx, final Item[] arg) throws QueryException {
    switch(func) {
      case DATA:
        return arg[0].atoms(ctx).value();
      case COLL:
        return ctx.docs().value();
      case POS:
        // Without a context item, NOCTX is raised; otherwise the current context position is
        // returned as an integer.
        return ctx.item == null ? Err.or(QueryText.NOCTX) : new Itr(ctx.pos);
      default:
        return super.eval(ctx, arg);
    }
  }
}
