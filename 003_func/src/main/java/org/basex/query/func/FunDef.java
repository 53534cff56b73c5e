package org.basex.query.func;

import java.util.function.Supplier;

import org.basex.query.expr.Expr;
import org.basex.query.item.Type;

/**
 * The functions: name, number of arguments, static type and implementing class.
 */
public enum FunDef {
  /** fn:boolean. */ BOOL("boolean", 1, 1, Type.BLN, FNSimple::new),
  /** fn:not. */ NOT("not", 1, 1, Type.BLN, FNSimple::new),
  /** fn:true. */ TRUE("true", 0, 0, Type.BLN, FNSimple::new),
  /** fn:false. */ FALSE("false", 0, 0, Type.BLN, FNSimple::new),
  /** fn:empty. */ EMPTY("empty", 1, 1, Type.BLN, FNSimple::new),
  /** fn:exists. */ EXISTS("exists", 1, 1, Type.BLN, FNSimple::new),
  /** fn:unordered. */ UNORDER("unordered", 1, 1, null, FNSimple::new),
  /** fn:zero-or-one. */ ZEROONE("zero-or-one", 1, 1, null, FNSimple::new),
  /** fn:exactly-one. */ EXONE("exactly-one", 1, 1, null, FNSimple::new),
  /** fn:one-or-more. */ ONEMORE("one-or-more", 1, 1, null, FNSimple::new),
  /** fn:error. */ ERROR("error", 0, 3, null, FNOut::new),
  /** fn:trace. */ TRACE("trace", 2, 2, null, FNOut::new),
  /** fn:data. */ DATA("data", 1, 1, null, FNGen::new),
  /** fn:collection. */ COLL("collection", 0, 0, null, FNGen::new),
  /** fn:position. */ POS("position", 0, 0, Type.ITR, FNGen::new),
  /** fn:round. */ ROUND("round", 1, 1, null, FNNum::new),
  /** basex:random. */ RANDOM("basex", "random", 0, 0, Type.DBL, FNNum::new),
  /** fn:minutes-from-duration. */ MINS("minutes-from-duration", 1, 1, Type.ITR, FNNum::new),
  /** fn:seconds-from-duration. */ SECS("seconds-from-duration", 1, 1, Type.DBL, FNNum::new);

  /** Prefix of the function name. */
  public final String pref;
  /** Local name. */
  public final String name;
  /** Minimum and maximum number of arguments. */
  private final int min, max;
  /** Static type of the result, or null. */
  final Type ret;
  /** Creates the implementing class. */
  private final Supplier<Fun> fun;

  /**
   * Constructor of a function with the fn prefix.
   * @param n name
   * @param mn minimum number of arguments
   * @param mx maximum number of arguments
   * @param t static type of the result
   * @param f creates the implementing class
   */
  FunDef(final String n, final int mn, final int mx, final Type t, final Supplier<Fun> f) {
    this("fn", n, mn, mx, t, f);
  }

  /**
   * Constructor.
   * @param p prefix
   * @param n name
   * @param mn minimum number of arguments
   * @param mx maximum number of arguments
   * @param t static type of the result
   * @param f creates the implementing class
   */
  FunDef(final String p, final String n, final int mn, final int mx, final Type t,
      final Supplier<Fun> f) {
    pref = p;
    name = n;
    min = mn;
    max = mx;
    ret = t;
    fun = f;
  }

  /**
   * Creates a call of this function.
   * @param args argument expressions
   * @return call
   */
  public Fun get(final Expr... args) {
    final Fun f = fun.get();
    f.func = this;
    f.expr = args;
    f.type = ret;
    return f;
  }

  /**
   * Finds a function.
   * @param p prefix, or null for fn
   * @param n local name
   * @param args number of arguments
   * @return function, or null if there is none
   */
  public static FunDef get(final String p, final String n, final int args) {
    for(final FunDef f : values()) {
      if(f.pref.equals(p == null ? "fn" : p) && f.name.equals(n) && args >= f.min
          && args <= f.max) return f;
    }
    return null;
  }

  @Override
  public String toString() {
    return pref.equals("fn") ? name : pref + ':' + name;
  }
}
