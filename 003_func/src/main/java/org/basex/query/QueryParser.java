package org.basex.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.basex.query.expr.And;
import org.basex.query.expr.Arith;
import org.basex.query.expr.CElem;
import org.basex.query.expr.Comp;
import org.basex.query.expr.Ctx;
import org.basex.query.expr.Expr;
import org.basex.query.expr.FLWOR;
import org.basex.query.expr.FTContains;
import org.basex.query.expr.Filter;
import org.basex.query.expr.If;
import org.basex.query.expr.List;
import org.basex.query.expr.Path;
import org.basex.query.expr.Step;
import org.basex.query.expr.Update;
import org.basex.query.expr.VarRef;
import org.basex.query.func.FunDef;
import org.basex.query.item.Dbl;
import org.basex.query.item.Itr;
import org.basex.query.item.Seq;
import org.basex.query.item.Str;
import org.basex.query.util.Err;
import org.w3c.dom.Node;

/**
 * Parses a query of the supported subset into an expression.
 */
final class QueryParser {
  /** Pattern of a numeric literal. */
  private static final Pattern NUM = Pattern.compile("-?(\\d+(\\.\\d*)?|\\.\\d+)");
  /** Query. */
  private final String in;
  /** Declared namespaces: prefixes and URIs. */
  private final HashMap<String, String> ns = new HashMap<>();
  /** Variables in scope. */
  private final ArrayList<String> vars = new ArrayList<>();
  /** Current position. */
  private int pos;

  /**
   * Constructor.
   * @param q query
   */
  QueryParser(final String q) {
    in = q;
  }

  /**
   * Parses the query.
   * @return expression
   * @throws QueryException syntax error
   */
  Expr parse() throws QueryException {
    while(kw("declare")) {
      need("namespace");
      final String p = ncname();
      need("=");
      ns.put(p, string(false));
      need(";");
    }
    final Expr e = expr();
    if(more()) throw error("Unexpected " + found());
    return e;
  }

  /**
   * Parses a comma-separated list of expressions.
   * @return expression
   * @throws QueryException syntax error
   */
  private Expr expr() throws QueryException {
    final ArrayList<Expr> list = new ArrayList<>();
    do list.add(single()); while(consume(","));
    return list.size() == 1 ? list.get(0) : new List(list.toArray(new Expr[0]));
  }

  /**
   * Parses a single expression.
   * @return expression
   * @throws QueryException syntax error
   */
  private Expr single() throws QueryException {
    if(kw("for", "$")) return flwor(true);
    if(kw("let", "$")) return flwor(false);
    if(kw("if", "(")) {
      need("(");
      final Expr c = expr();
      need(")");
      need("then");
      final Expr t = single();
      need("else");
      return new If(c, t, single());
    }
    if(kw("insert", "node")) {
      need("node");
      final Expr s = single();
      final int k;
      if(kw("after")) {
        k = Update.AFTER;
      } else {
        need("as");
        need("last");
        need("into");
        k = Update.INTO;
      }
      return new Update(k, single(), s);
    }
    if(kw("delete", "node")) {
      need("node");
      return new Update(Update.DELETE, single(), null);
    }
    if(kw("replace", "value")) {
      need("value");
      need("of");
      need("node");
      final Expr t = single();
      need("with");
      return new Update(Update.REPLACE, t, single());
    }
    Expr e = comparison();
    while(kw("and")) e = new And(e, comparison());
    return e;
  }

  /**
   * Parses the rest of a FLWOR expression.
   * @param f true if it starts with a for clause
   * @return expression
   * @throws QueryException syntax error
   */
  private Expr flwor(final boolean f) throws QueryException {
    final int nv = vars.size();
    final ArrayList<Boolean> fors = new ArrayList<>();
    final ArrayList<String> names = new ArrayList<>(), scores = new ArrayList<>();
    final ArrayList<Expr> exprs = new ArrayList<>(), keys = new ArrayList<>();
    boolean isFor = f;
    do {
      do {
        final String v = var();
        String s = null;
        if(isFor) {
          if(kw("score")) s = var();
          need("in");
        } else {
          need(":=");
        }
        exprs.add(single());
        fors.add(isFor);
        names.add(v);
        scores.add(s);
        vars.add(v);
        if(s != null) vars.add(s);
      } while(consume(","));
      isFor = kw("for", "$");
    } while(isFor || kw("let", "$"));

    final Expr where = kw("where") ? single() : null;
    final ArrayList<Boolean> desc = new ArrayList<>();
    if(kw("order")) {
      need("by");
      do {
        keys.add(single());
        final boolean d = kw("descending");
        if(!d) kw("ascending");
        desc.add(d);
      } while(consume(","));
    }
    need("return");
    final Expr ret = single();
    vars.subList(nv, vars.size()).clear();
    final boolean[] fa = new boolean[fors.size()], da = new boolean[desc.size()];
    for(int i = 0; i < fa.length; i++) fa[i] = fors.get(i);
    for(int i = 0; i < da.length; i++) da[i] = desc.get(i);
    return new FLWOR(fa, names.toArray(new String[0]), scores.toArray(new String[0]),
        exprs.toArray(new Expr[0]), where, keys.toArray(new Expr[0]), da, ret);
  }

  /**
   * Parses a comparison.
   * @return expression
   * @throws QueryException syntax error
   */
  private Expr comparison() throws QueryException {
    final Expr e = ftcontains();
    for(int o = 0; o < Comp.GEN.length; o++) {
      if(consume(Comp.GEN[o])) return new Comp(e, o, true, ftcontains());
      if(kw(Comp.VAL[o])) return new Comp(e, o, false, ftcontains());
    }
    return e;
  }

  /**
   * Parses a full-text expression.
   * @return expression
   * @throws QueryException syntax error
   */
  private Expr ftcontains() throws QueryException {
    Expr e = additive();
    if(kw("contains")) {
      need("text");
      final ArrayList<String> terms = new ArrayList<>();
      ftor(terms);
      boolean wild = false;
      if(kw("using")) {
        need("wildcards");
        wild = true;
      }
      e = new FTContains(e, terms.toArray(new String[0]), wild);
    }
    return e;
  }

  /**
   * Parses full-text terms combined with ftor.
   * @param terms terms
   * @throws QueryException syntax error
   */
  private void ftor(final ArrayList<String> terms) throws QueryException {
    do {
      if(consume("(")) {
        ftor(terms);
        need(")");
      } else {
        terms.add(string(false));
      }
    } while(kw("ftor"));
  }

  /**
   * Parses an addition.
   * @return expression
   * @throws QueryException syntax error
   */
  private Expr additive() throws QueryException {
    Expr e = path();
    while(consume("+")) e = new Arith(e, path());
    return e;
  }

  /**
   * Parses a path.
   * @return expression
   * @throws QueryException syntax error
   */
  private Expr path() throws QueryException {
    final ArrayList<Expr> steps = new ArrayList<>();
    if(consume("//")) {
      steps.add(new Ctx(true));
      steps.add(new Step(Step.DESC, (short) 0, null, null, new Expr[0]));
      steps.add(step());
    } else if(consume("/")) {
      steps.add(new Ctx(true));
      if(more() && (Character.isLetter(cur()) || cur() == '@' || cur() == '.')) steps.add(step());
    } else {
      steps.add(step());
    }
    while(true) {
      if(consume("//")) steps.add(new Step(Step.DESC, (short) 0, null, null, new Expr[0]));
      else if(!consume("/")) break;
      steps.add(step());
    }
    return steps.size() == 1 ? steps.get(0) : new Path(steps.toArray(new Expr[0]));
  }

  /**
   * Parses a step of a path.
   * @return expression
   * @throws QueryException syntax error
   */
  private Expr step() throws QueryException {
    if(consume("@")) {
      final String[] qn = resolve(qname(), pos);
      return new Step(Step.ATTR, Node.ATTRIBUTE_NODE, qn[0], qn[1], preds());
    }
    if(more() && cur() == '.' && !in.startsWith("..", pos) && !digit(pos + 1)) {
      pos++;
      return filter(new Ctx(false));
    }
    if(more() && nameStart(cur())) {
      final int p = pos;
      final String[] qn = qname();
      if(!consume("(")) {
        final String[] rn = resolve(qn, p);
        return new Step(Step.CHILD, Node.ELEMENT_NODE, rn[0], rn[1], preds());
      }
      if(qn[0] == null && qn[1].equals("text")) {
        need(")");
        return new Step(Step.CHILD, Node.TEXT_NODE, null, null, preds());
      }
      pos = p;
    }
    return filter(primary());
  }

  /**
   * Parses the predicates of an expression.
   * @param e expression
   * @return filter, or the expression if it has no predicates
   * @throws QueryException syntax error
   */
  private Expr filter(final Expr e) throws QueryException {
    final Expr[] p = preds();
    return p.length == 0 ? e : new Filter(e, p);
  }

  /**
   * Parses predicates.
   * @return predicates
   * @throws QueryException syntax error
   */
  private Expr[] preds() throws QueryException {
    final ArrayList<Expr> preds = new ArrayList<>();
    while(consume("[")) {
      preds.add(expr());
      need("]");
    }
    return preds.toArray(new Expr[0]);
  }

  /**
   * Parses a primary expression.
   * @return expression
   * @throws QueryException syntax error
   */
  private Expr primary() throws QueryException {
    if(!more()) throw error("Unexpected end of query");
    final char c = cur();
    if(c == '$') {
      final int p = pos;
      final String v = var();
      if(!vars.contains(v)) {
        pos = p;
        throw Err.get(QueryText.VAR, v, line(), col());
      }
      return new VarRef(v);
    }
    if(c == '"' || c == '\'') return new Str(string(false));
    final Matcher m = NUM.matcher(in).region(pos, in.length());
    if(m.lookingAt()) {
      pos = m.end();
      final String n = m.group();
      return n.indexOf('.') == -1 ? new Itr(Long.parseLong(n)) : new Dbl(Double.parseDouble(n));
    }
    if(c == '(') {
      pos++;
      if(consume(")")) return Seq.EMPTY;
      final Expr e = expr();
      need(")");
      return e;
    }
    if(c == '<' && pos + 1 < in.length() && nameStart(in.charAt(pos + 1))) {
      pos++;
      final String n = ncname();
      final ArrayList<String> atts = new ArrayList<>();
      while(!consume("/>")) {
        if(consume(">")) throw error("Element content is not supported");
        atts.add(ncname());
        need("=");
        atts.add(string(true));
      }
      return new CElem(n, atts.toArray(new String[0]));
    }
    if(nameStart(c)) {
      final int p = pos;
      final String[] qn = qname();
      need("(");
      final ArrayList<Expr> args = new ArrayList<>();
      if(!consume(")")) {
        do args.add(single()); while(consume(","));
        need(")");
      }
      final FunDef f = FunDef.get(qn[0], qn[1], args.size());
      if(f == null) {
        pos = p;
        throw Err.get(QueryText.FUNC, (qn[0] == null ? "" : qn[0] + ':') + qn[1], args.size(),
            line(), col());
      }
      return f.get(args.toArray(new Expr[0]));
    }
    throw error("Unexpected " + found());
  }

  /**
   * Parses a variable name.
   * @return name
   * @throws QueryException syntax error
   */
  private String var() throws QueryException {
    need("$");
    return ncname();
  }

  /**
   * Parses a QName.
   * @return prefix (null if there is none) and local name
   * @throws QueryException syntax error
   */
  private String[] qname() throws QueryException {
    final String n = ncname();
    if(!in.startsWith(":", pos) || pos + 1 >= in.length() || !nameStart(in.charAt(pos + 1))) {
      return new String[] { null, n };
    }
    pos++;
    return new String[] { n, ncname() };
  }

  /**
   * Resolves the prefix of a parsed QName to its declared namespace URI.
   * @param qn prefix and local name
   * @param p position of the QName
   * @return namespace URI (null if there is no prefix) and local name
   * @throws QueryException if the prefix is not declared
   */
  private String[] resolve(final String[] qn, final int p) throws QueryException {
    if(qn[0] == null) return qn;
    if(!ns.containsKey(qn[0])) {
      pos = p;
      throw Err.get(QueryText.PREFIX, qn[0], line(), col());
    }
    return new String[] { ns.get(qn[0]), qn[1] };
  }

  /**
   * Parses an NCName.
   * @return name
   * @throws QueryException syntax error
   */
  private String ncname() throws QueryException {
    ws();
    if(!more() || !nameStart(cur())) throw error("Name expected, found " + found());
    final int p = pos;
    while(more() && (Character.isLetterOrDigit(cur()) || "-_.".indexOf(cur()) >= 0)) pos++;
    return in.substring(p, pos);
  }

  /**
   * Parses a string literal; doubled quotes and character and entity references are resolved.
   * @param att attribute value of a constructor: curly braces must be escaped
   * @return string
   * @throws QueryException syntax error
   */
  private String string(final boolean att) throws QueryException {
    ws();
    if(!more() || cur() != '"' && cur() != '\'') throw error("String expected, found " + found());
    final char q = in.charAt(pos++);
    final StringBuilder sb = new StringBuilder();
    while(true) {
      if(!more()) throw error("Unterminated string");
      final char c = in.charAt(pos++);
      if(c == q) {
        if(!more() || cur() != q) return sb.toString();
        pos++;
        sb.append(q);
      } else if(c == '&') {
        final int e = in.indexOf(';', pos);
        final String r = e == -1 ? "" : in.substring(pos, e);
        final int i = Arrays.asList("lt", "gt", "amp", "quot", "apos").indexOf(r);
        if(r.matches("#[0-9]{1,7}|#x[0-9a-fA-F]{1,6}") && Character.isValidCodePoint(cp(r))) {
          sb.appendCodePoint(cp(r));
        } else if(i != -1) {
          sb.append("<>&\"'".charAt(i));
        } else {
          pos--;
          throw error("Invalid reference");
        }
        pos = e + 1;
      } else if(att && (c == '{' || c == '}')) {
        pos--;
        throw error("Unescaped '" + c + "'");
      } else {
        sb.append(c);
      }
    }
  }

  /**
   * Returns the code point of a character reference.
   * @param r reference without ampersand and semicolon
   * @return code point
   */
  private static int cp(final String r) {
    return r.charAt(1) == 'x' ? Integer.parseInt(r.substring(2), 16)
        : Integer.parseInt(r.substring(1));
  }

  /**
   * Consumes a keyword if it comes next and is followed by the given text.
   * @param w keyword
   * @param next text that must follow
   * @return true if the keyword was consumed
   */
  private boolean kw(final String w, final String next) {
    final int p = pos;
    if(kw(w)) {
      ws();
      if(in.startsWith(next, pos)) return true;
    }
    pos = p;
    return false;
  }

  /**
   * Consumes a keyword if it comes next.
   * @param w keyword
   * @return true if the keyword was consumed
   */
  private boolean kw(final String w) {
    ws();
    final int e = pos + w.length();
    if(!in.startsWith(w, pos) || e < in.length() && (Character.isLetterOrDigit(in.charAt(e))
        || "-_.".indexOf(in.charAt(e)) >= 0)) return false;
    pos = e;
    return true;
  }

  /**
   * Consumes a text if it comes next.
   * @param s text
   * @return true if the text was consumed
   */
  private boolean consume(final String s) {
    ws();
    if(!in.startsWith(s, pos)) return false;
    pos += s.length();
    return true;
  }

  /**
   * Consumes a text or keyword that must come next.
   * @param s text or keyword
   * @throws QueryException if it does not come next
   */
  private void need(final String s) throws QueryException {
    if(!(Character.isLetter(s.charAt(0)) ? kw(s) : consume(s))) {
      throw error("Expected '" + s + "', found " + found());
    }
  }

  /**
   * Skips whitespace.
   * @return true if the query has more characters
   */
  private boolean ws() {
    while(more() && Character.isWhitespace(cur())) pos++;
    return more();
  }

  /**
   * Checks if the query has more characters after whitespace.
   * @return result of check
   */
  private boolean more() {
    return pos < in.length();
  }

  /**
   * Returns the current character.
   * @return character
   */
  private char cur() {
    return in.charAt(pos);
  }

  /**
   * Checks if a digit is at the given position.
   * @param p position
   * @return result of check
   */
  private boolean digit(final int p) {
    return p < in.length() && Character.isDigit(in.charAt(p));
  }

  /**
   * Checks if a character can start a name.
   * @param c character
   * @return result of check
   */
  private static boolean nameStart(final char c) {
    return Character.isLetter(c) || c == '_';
  }

  /**
   * Describes the text at the current position.
   * @return description
   */
  private String found() {
    ws();
    return more() ? "'" + in.substring(pos, Math.min(in.length(), pos + 15)) + "'" : "end of query";
  }

  /**
   * Returns a syntax error at the current position.
   * @param msg message
   * @return exception
   */
  private QueryException error(final String msg) {
    return Err.get(QueryText.PARSE, msg, line(), col());
  }

  /**
   * Returns the line of the current position.
   * @return line
   */
  private int line() {
    return (int) in.substring(0, pos).chars().filter(c -> c == '\n').count() + 1;
  }

  /**
   * Returns the column of the current position.
   * @return column
   */
  private int col() {
    return pos - in.lastIndexOf('\n', pos - 1);
  }
}
