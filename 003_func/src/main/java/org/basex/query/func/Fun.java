package org.basex.query.func;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.QueryText;
import org.basex.query.expr.Expr;
import org.basex.query.item.Item;
import org.basex.query.item.Type;
import org.basex.query.iter.Iter;
import org.basex.query.iter.SeqIter;
import org.basex.query.util.Err;
import org.basex.util.Token;

/**
 * A function call.
 */
public abstract class Fun extends Expr {
  /** Function definition. */
  public FunDef func;
  /** Arguments. */
  public Expr[] expr;

  @Override
  public Expr comp(final QueryContext ctx) throws QueryException {
    compile(ctx, expr);
    final Expr e = comp(ctx, expr);
    if(e.type == null && e instanceof Fun) e.type = ((Fun) e).func.ret;
    return e;
  }

  /**
   * Compiles the call once its arguments are compiled.
   * @param ctx query context
   * @param arg compiled arguments
   * @return this call or the expression that replaces it
   * @throws QueryException query exception
   */
  public Expr comp(final QueryContext ctx, final Expr[] arg) throws QueryException {
    return this;
  }

  @Override
  public Iter iter(final QueryContext ctx) throws QueryException {
    final Item[] arg = new Item[expr.length];
    for(int a = 0; a < arg.length; a++) arg[a] = expr[a].value(ctx);
    final Item it = eval(ctx, arg);
    return it == null ? new SeqIter() : it.iter(ctx);
  }

  /**
   * Evaluates the function on the values of its arguments.
   * @param ctx query context
   * @param arg argument values
   * @return result, or null for the empty sequence
   * @throws QueryException query exception
   */
  public Item eval(final QueryContext ctx, final Item[] arg) throws QueryException {
    throw new RuntimeException("Not defined: " + func);
  }

  /**
   * Checks the type of an item.
   * @param it item
   * @param t expected type
   * @return the item
   * @throws QueryException if the type differs
   */
  public final Item check(final Item it, final Type t) throws QueryException {
    return it.type == t ? it : Err.or(QueryText.TYPE, t, it.type, it);
  }

  /**
   * Evaluates an expression to a string, the empty string for the empty sequence.
   * @param e expression
   * @param ctx query context
   * @return string token
   * @throws QueryException if the value is no string
   */
  public final byte[] checkStr(final Expr e, final QueryContext ctx) throws QueryException {
    final Item it = e.atomic(ctx);
    if(it == null) return new byte[0];
    if(it.type != Type.STR && it.type != Type.ATM) Err.or(QueryText.TYPE, Type.STR, it.type, it);
    return Token.token(it.s());
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder(func.toString()).append('(');
    for(int a = 0; a < expr.length; a++) sb.append(a == 0 ? "" : ", ").append(expr[a]);
    return sb.append(')').toString();
  }
}
