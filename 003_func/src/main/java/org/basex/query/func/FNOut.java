/*
 * Implements error and trace: error takes a code, error object and message from its optional
 * arguments and passes them to Err.or, attaching the third argument's iterator to any thrown
 * exception; trace reports its labelled first argument through the context and returns it.
 */
package org.basex.query.func;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.item.Item;
import org.basex.query.item.QNm;
import org.basex.query.item.Type;
import org.basex.query.iter.Iter;
import org.basex.query.iter.SeqIter;
import org.basex.query.util.Err;
import org.basex.util.Token;

/**
 * Functions that produce an output.
 */
final class FNOut extends Fun {
  @Override
  public Iter iter(final QueryContext ctx) throws QueryException {
    switch(func) {
      case ERROR:
        int argc = expr.length;
        String code = "FOER";
        // Stays 0 for the default code, and becomes null once a QName argument supplies the code.
        Object err = 0;
        String msg = "Halted on error().";
        if(argc != 0) {

          final Item it = expr[0].atomic(ctx);
          if(it == null) {
            // An empty first argument with no message goes to Err.empty.
            if(argc == 1) Err.empty(this);
          } else {
            code = Token.string(((QNm) check(it, Type.QNM)).ln());
            err = null;
          }
          if(argc > 1) msg = Token.string(checkStr(expr[1], ctx));
        }
        try {
          Err.or(new Object[]{ code, err, msg });
        } catch(QueryException ex) {
          if(argc > 2) ex.iter = expr[2].iter(ctx);
          throw ex;
        }
        return null;
      case TRACE:
        // Wrapped once so the same sequence can be both rendered into the trace text and returned.
        final Iter seq = SeqIter.get(expr[0].iter(ctx));
        final String str = Token.string(checkStr(expr[1], ctx)) + " " + seq;
        ctx.evalInfo(str);
        return seq;
      default:
        return super.iter(ctx);
    }
  }

  @Override
  public boolean v() {
    // Only error() reports true here.
    return func == FunDef.ERROR;
  }
}
