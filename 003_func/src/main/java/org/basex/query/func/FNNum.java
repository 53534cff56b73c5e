/*
 * Evaluates round, random and the minute and second parts of a duration string. Random needs no
 * argument. The other functions return the empty sequence for an empty argument, reject more than
 * one item and atomize the single item before using it.
 */
package org.basex.query.func;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.QueryText;
import org.basex.query.item.Dbl;
import org.basex.query.item.Item;
import org.basex.query.item.Itr;
import org.basex.query.item.Type;
import org.basex.query.util.Err;

/**
 * Numeric functions: round, random and the components of durations.
 */
final class FNNum extends Fun {
  /** Name of the duration type. */
  private static final String DURATION = "xs:duration";
  /** Pattern of an xs:duration. */
  private static final Pattern DUR = Pattern.compile("(-?)P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)D)?"
      + "(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d*)?|\\.\\d+)S)?)?");

  @Override
  public Item eval(final QueryContext ctx, final Item[] arg) throws QueryException {
    if(func == FunDef.RANDOM) return new Dbl(Math.random());
    if(arg[0].e()) return null;
    if(arg[0].size() > 1) Err.or(QueryText.SINGLE, arg[0]);
    final Item it = arg[0].atom();
    if(func == FunDef.ROUND) {
      // Untyped values are cast to double; any other item must already be a number, otherwise
      // check raises a type error naming double.
      final Item n = it.type == Type.ATM ? new Dbl(it.dbl())
          : check(it, it.num() ? it.type : Type.DBL);
      // Integers stay as they are; doubles round half up, so 2.5 gives floor(3.0) = 3 and -2.5
      // gives floor(-2.0) = -2.
      return n.type == Type.ITR ? n : new Dbl(Math.floor(n.dbl() + .5));
    }
    final String s = it.s().trim();
    final Matcher m = DUR.matcher(s);
    if(it.type != Type.STR && it.type != Type.ATM) Err.or(QueryText.TYPE, DURATION, it.type, it);
    // Every part of the pattern is optional, so a bare P or a trailing T also matches and has to
    // be rejected here.
    if(!m.matches() || s.endsWith("P") || s.endsWith("T")) Err.or(QueryText.CAST, it, DURATION);
    BigDecimal sec = BigDecimal.ZERO;
    final int[] mult = { 86400, 3600, 60, 1 };
    // Groups 4 to 7 hold days, hours, minutes and seconds, which are summed into seconds; years
    // and months are ignored. For example, P1DT2M30.5S gives 86400 + 120 + 30.5 = 86550.5.
    for(int g = 4; g <= 7; g++) {
      if(m.group(g) != null) {
        sec = sec.add(new BigDecimal(m.group(g)).multiply(BigDecimal.valueOf(mult[g - 4])));
      }
    }
    final int sign = m.group(1).isEmpty() ? 1 : -1;
    // For 86550.5 seconds, truncating gives 86550, dividing by 60 gives 1442 and taking modulo 60
    // gives 2 minutes; a leading minus negates the result.
    if(func == FunDef.MINS) return new Itr(sign * (sec.longValue() / 60 % 60));
    // Seconds keep their fraction, so 86550.5 modulo 60 gives 30.5.
    return new Dbl(sign * sec.remainder(BigDecimal.valueOf(60)).doubleValue());
  }
}
