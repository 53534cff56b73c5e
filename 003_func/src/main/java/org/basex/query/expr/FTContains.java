package org.basex.query.expr;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.item.Bln;
import org.basex.query.item.Item;
import org.basex.query.item.Type;
import org.basex.query.iter.Iter;

/**
 * A full-text expression: true if a term (of any of the ftor'ed terms) matches words of an item
 * in a row. Words are runs of letters and digits, compared case-insensitively.
 */
public final class FTContains extends Expr {
  /** Searched expression. */
  private Expr expr;
  /** Word patterns of each term. */
  private final Pattern[][] terms;

  /**
   * Constructor.
   * @param e searched expression
   * @param t terms
   * @param wild wildcards flag: {@code .}, {@code .*}, {@code .+} and {@code .?} match letters
   */
  public FTContains(final Expr e, final String[] t, final boolean wild) {
    expr = e;
    type = Type.BLN;
    terms = new Pattern[t.length][];
    for(int i = 0; i < t.length; i++) {
      final String[] words = words(t[i], wild);
      terms[i] = new Pattern[words.length];
      for(int w = 0; w < words.length; w++) {
        final StringBuilder sb = new StringBuilder();
        final String wd = words[w];
        for(int c = 0; c < wd.length(); c++) {
          final char ch = wd.charAt(c);
          if(ch != '.') {
            sb.append(Pattern.quote(String.valueOf(ch)));
          } else {
            sb.append('.');
            if(c + 1 < wd.length() && "*+?".indexOf(wd.charAt(c + 1)) != -1) {
              sb.append(wd.charAt(++c));
            }
          }
        }
        terms[i][w] = Pattern.compile(sb.toString());
      }
    }
  }

  @Override
  public Expr comp(final QueryContext ctx) throws QueryException {
    expr = expr.comp(ctx);
    return this;
  }

  @Override
  public Iter iter(final QueryContext ctx) throws QueryException {
    final ArrayList<String[]> texts = new ArrayList<>();
    final Iter iter = expr.iter(ctx);
    for(Item it; (it = iter.next()) != null;) texts.add(words(it.atom().s(), false));
    int hits = 0;
    for(final Pattern[] term : terms) {
      boolean hit = false;
      for(final String[] text : texts) {
        for(int p = 0; !hit && term.length != 0 && p + term.length <= text.length; p++) {
          int w = 0;
          while(w < term.length && term[w].matcher(text[p + w]).matches()) w++;
          hit = w == term.length;
        }
      }
      if(hit) hits++;
    }
    ctx.score += hits;
    return Bln.get(hits != 0).iter(ctx);
  }

  /**
   * Splits a text into lower-case words.
   * @param text text
   * @param wild wildcards flag: wildcard characters are part of words
   * @return words
   */
  private static String[] words(final String text, final boolean wild) {
    final ArrayList<String> words = new ArrayList<>();
    final StringBuilder sb = new StringBuilder();
    for(int c = 0; c <= text.length(); c++) {
      final char ch = c < text.length() ? text.charAt(c) : ' ';
      if(Character.isLetterOrDigit(ch) || wild && ".*+?".indexOf(ch) >= 0) {
        sb.append(ch);
      } else if(sb.length() != 0) {
        words.add(sb.toString().toLowerCase(Locale.ROOT));
        sb.setLength(0);
      }
    }
    return words.toArray(new String[0]);
  }
}
