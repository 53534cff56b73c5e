/*
 * Evaluates and compile-time simplifies a group of boolean and cardinality functions, chosen by
 * the inherited func field. eval works on already evaluated arguments and tests only the first
 * one. comp returns a constant, the argument, a rewritten function node, or this.
 */
package org.basex.query.func;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.QueryText;
import org.basex.query.expr.Expr;
import org.basex.query.item.Bln;
import org.basex.query.item.Item;
import org.basex.query.item.Type;
import org.basex.query.util.Err;

/**
 * Simple functions.
 */
public final class FNSimple extends Fun {
  @Override
  public Item eval(final QueryContext ctx, final Item[] arg)
      throws QueryException {

    // For argument-free calls such as TRUE and FALSE this stays null, so every other case relies
    // on an argument being passed.
    final Item it = arg.length != 0 ? arg[0] : null;
    switch(func) {
      case BOOL:
        return Bln.get(it.bool());
      case NOT:
        return Bln.get(!it.bool());
      case FALSE:
        return Bln.FALSE; 
      case TRUE:
        return Bln.TRUE; 
      case EMPTY:
        return Bln.get(it.e());
      case EXISTS:
        return Bln.get(!it.e());
      case UNORDER:
        return it;
      case ZEROONE:
        // A size of 2 fails ZEROONE and EXONE but passes ONEMORE, and each failure goes to Err.or
        // with its own message.
        return it.size() <= 1 ? it : Err.or(QueryText.ZEROONE);
      case EXONE:
        return it.size() == 1 ? it : Err.or(QueryText.EXONE);
      case ONEMORE:
        return it.size() >=1 ? it : Err.or(QueryText.ONEMORE);
      default:
        throw new RuntimeException("Not defined: " + func);
    }
  }

  @Override
  public Expr comp(final QueryContext ctx, final Expr[] arg) {
    switch(func) {
      // boolean() of an expression already typed boolean changes nothing, so the argument replaces
      // the call.
      case BOOL: return arg[0].type == Type.BLN ? arg[0] : this;
      case NOT:
        // not(empty(x)) is rewritten to exists(x)
        if(arg[0] instanceof Fun) {
          final Fun fs = (Fun) arg[0];
          if(fs.func == FunDef.EMPTY) {
            final Fun f = new FNSimple();
            // The new EXISTS node takes over the inner EMPTY call's arguments, which drops both
            // wrapper calls.
            f.expr = fs.expr;
            f.func = FunDef.EXISTS;
            return f;
          }
        }
        return this;
      case FALSE: return Bln.FALSE;
      case TRUE: return Bln.TRUE;
      default:
        return this;
    }
  }
}
