package org.basex.query;

/**
 * Error descriptors of the queries: code, number and message.
 */
public interface QueryText {
  /** Error: zero-or-one(). */
  Object[] ZEROONE = { "FORG", 3, "zero-or-one(): sequence has more than one item." };
  /** Error: exactly-one(). */
  Object[] EXONE = { "FORG", 5, "exactly-one(): sequence does not have exactly one item." };
  /** Error: one-or-more(). */
  Object[] ONEMORE = { "FORG", 4, "one-or-more(): sequence is empty." };
  /** Error: empty sequence. */
  Object[] EMPTY = { "XPTY", 4, "Empty sequence not allowed in %s." };
  /** Error: wrong type. */
  Object[] TYPE = { "XPTY", 4, "%s expected, %s found: %s." };
  /** Error: more than one item. */
  Object[] SINGLE = { "XPTY", 4, "Single item expected, found: %s." };
  /** Error: no boolean value. */
  Object[] BOOL = { "FORG", 6, "No boolean value: %s." };
  /** Error: failed cast. */
  Object[] CAST = { "FORG", 1, "Cannot cast %s to %s." };
  /** Error: syntax. */
  Object[] PARSE = { "XPST", 3, "%s (line %s, column %s)." };
  /** Error: unknown function. */
  Object[] FUNC = { "XPST", 17, "Unknown function %s() with %s argument(s) (line %s, column %s)." };
  /** Error: undeclared variable. */
  Object[] VAR = { "XPST", 8, "Undeclared variable $%s (line %s, column %s)." };
  /** Error: unknown prefix. */
  Object[] PREFIX = { "XPST", 81, "Unknown namespace prefix '%s' (line %s, column %s)." };
  /** Error: no context item. */
  Object[] NOCTX = { "XPDY", 2, "No context item set." };
  /** Error: no node. */
  Object[] NONODE = { "XPTY", 19, "Node expected, found: %s." };
  /** Error: nodes mixed with atomic values. */
  Object[] MIXED = { "XPTY", 18, "Path yields both nodes and atomic values." };
  /** Error: no database. */
  Object[] NODB = { "FODC", 2, "No database opened." };
  /** Error: update target. */
  Object[] TARGET = { "XUTY", 8, "Single node expected as update target, found: %s." };
  /** Error: failed update or write. */
  Object[] UPDATE = { "FOUP", 2, "Update failed: %s." };
}
