/*
 * Parses one SELECT or EXEC statement, entirely inside the constructor, into the package fields
 * procedure, table, items and conditions. tokenize first splits the text into tokens. accept,
 * expect and next then consume those tokens at pos by recursive descent, while name, value, item
 * and arg turn them into names, values and Terms. String literals and quoted names are stored with
 * a leading ' or " marker, so later steps can tell them from keywords and plain words. Each ?
 * takes the next entry of params in the order it appears, and any tokens left over are a syntax
 * error.
 */
package DorteTro;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the statements the driver runs, keywords and names ignoring case, names plain or quoted
 * with [] or "":
 * <pre>
 * SELECT item [, item]... FROM table [WHERE column = value [AND column = value]...]
 * EXEC[UTE] procedure [input = value [, input = value]...]
 * item  := * | column [AS alias] | FUNCTION(arg [, arg]...) [AS alias]
 * arg   := column | 'string' | number | ? | FUNCTION(...)
 * value := 'string' | number | ?
 * </pre>
 * Each ? takes the next parameter value.
 */
class StatementParser {

  /** A select item or an argument: a column, a literal value or a function call. */
  static class Term {
    String column;
    Object value;
    String function;
    final List<Term> args = new ArrayList<Term>();
    String alias;
    String text;
  }

  /**
   * True for EXEC, where table holds the procedure name and conditions holds its inputs.
   */
  boolean procedure;
  String table;
  final List<Term> items = new ArrayList<Term>();
  /**
   * Keeps the order written; a repeated column keeps its first position but takes the last value.
   */
  final Map<String, Object> conditions = new LinkedHashMap<String, Object>();

  private final List<String> tokens = new ArrayList<String>();
  private final Object[] params;
  private int pos;
  private int paramIndex;

  StatementParser(String sql, Object[] params) throws ConfigException {
    // A null array becomes empty, so a ? reports the missing-parameter error instead of failing on
    // params.length.
    this.params = params == null ? new Object[0] : params;
    tokenize(sql);
    if (accept("EXEC") || accept("EXECUTE")) {
      procedure = true;
      table = name();
      // Inputs are optional: "EXEC p" alone ends here, and the loop stops at the first missing
      // comma.
      while (pos < tokens.size()) {
        String input = name();
        expect("=");
        conditions.put(input, value());
        if (!accept(",")) {
          break;
        }
      }
    } else {
      expect("SELECT");
      do {
        items.add(item());
      } while (accept(","));
      expect("FROM");
      table = name();
      if (accept("WHERE")) {
        do {
          String column = name();
          expect("=");
          conditions.put(column, value());
        } while (accept("AND"));
      }
    }
    // Example: "SELECT a FROM t x" leaves "x" unread and fails with Unexpected 'x'.
    if (pos < tokens.size()) {
      throw error("Unexpected '" + tokens.get(pos) + "'.");
    }
  }

  private void tokenize(String sql) throws ConfigException {
    int i = 0;
    while (i < sql.length()) {
      char c = sql.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
      } else if (c == '\'') {
        // The opening quote stays as a marker and the closing one is dropped; a doubled quote
        // gives one, so 'it''s' becomes the token 'it's.
        StringBuilder text = new StringBuilder("'");
        for (i++; ; i++) {
          if (i >= sql.length()) {
            throw error("A string is not closed.");
          }
          if (sql.charAt(i) == '\'') {
            if (i + 1 < sql.length() && sql.charAt(i + 1) == '\'') {
              // Skips the first quote of a pair so that only the second is appended below.
              i++;
            } else {
              break;
            }
          }
          text.append(sql.charAt(i));
        }
        tokens.add(text.toString());
        // Steps past the closing quote.
        i++;
      } else if (c == '[' || c == '"') {
        int end = sql.indexOf(c == '[' ? ']' : '"', i + 1);
        if (end < 0) {
          throw error("A quoted name is not closed.");
        }
        // The closing character is the first ] or " found, with no escaping; the " marker lets
        // name() accept any characters inside.
        tokens.add("\"" + sql.substring(i + 1, end));
        i = end + 1;
      } else if (Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '@' || c == '-' && i + 1 < sql.length() && Character.isDigit(sql.charAt(i + 1))) {
        int start = i++;
        while (i < sql.length() && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_' || sql.charAt(i) == '.' || sql.charAt(i) == '@')) {
          i++;
        }
        tokens.add(sql.substring(start, i));
      } else {
        // Every other character, such as ( ) , = * ?, is a token on its own.
        tokens.add(String.valueOf(c));
        i++;
      }
    }
  }

  private ConfigException error(String message) {
    return Messages.exception("syntax", "Syntax error: {0}", message);
  }

  private boolean accept(String word) {
    // Keywords match in any case, but a quoted name or literal never does, because its marker
    // character is part of the token.
    if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word)) {
      pos++;
      return true;
    }
    return false;
  }

  private void expect(String word) throws ConfigException {
    if (!accept(word)) {
      throw error("Expected " + word + (pos < tokens.size() ? " at '" + tokens.get(pos) + "'." : " at the end."));
    }
  }

  private String next() throws ConfigException {
    if (pos >= tokens.size()) {
      throw error("The statement ends too early.");
    }
    return tokens.get(pos++);
  }

  private String name() throws ConfigException {
    String token = next();
    if (token.startsWith("\"")) {
      return token.substring(1);
    }
    // An unquoted name must start with a letter, '_' or '@', so 12 in a name position is an error.
    if (!Character.isLetter(token.charAt(0)) && token.charAt(0) != '_' && token.charAt(0) != '@') {
      throw error("Expected a name at '" + token + "'.");
    }
    return token;
  }

  private Object value() throws ConfigException {
    String token = next();
    if (token.startsWith("'")) {
      return token.substring(1);
    }
    if (token.equals("?")) {
      if (paramIndex >= params.length) {
        throw error("No value was given for parameter " + (paramIndex + 1) + ".");
      }
      // Parameters are taken across the whole statement in order, select items before WHERE
      // values.
      return params[paramIndex++];
    }
    try {
      BigDecimal number = new BigDecimal(token);
      // Example: "42" has scale 0 and becomes Long 42, and "1E3" has scale -3 and becomes Long
      // 1000; "1.5", and magnitudes of Long.MAX_VALUE or more, stay BigDecimal.
      return number.scale() <= 0 && number.abs().compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) < 0 ? (Object) number.longValueExact() : number;
    } catch (NumberFormatException e) {
      throw error("Expected a value at '" + token + "'.");
    }
  }

  private Term item() throws ConfigException {
    Term term;
    // A * is accepted only as a whole item, never as a function argument.
    if (accept("*")) {
      term = new Term();
      term.column = "*";
    } else {
      term = arg();
    }
    if (accept("AS")) {
      term.alias = name();
    }
    return term;
  }

  private Term arg() throws ConfigException {
    Term term = new Term();
    int start = pos;
    // Looks at the token without consuming it; at the end, "" sends control to name(), which
    // reports the early end.
    String token = pos < tokens.size() ? tokens.get(pos) : "";
    // A token starting with a digit or '.', optionally after '-', is read as a literal; anything
    // else is read as a name.
    if (token.startsWith("'") || token.equals("?") || token.matches("-?[0-9.].*")) {
      term.value = value();
    } else {
      String name = name();
      // A name followed by ( is a function call whose arguments may nest; F() has none.
      if (accept("(")) {
        term.function = name;
        if (!accept(")")) {
          do {
            term.args.add(arg());
          } while (accept(","));
          expect(")");
        }
      } else {
        term.column = name;
      }
    }
    // Example: LEFT(name, 2) gives "LEFT ( name , 2 )"; a literal keeps its marker and loses its
    // closing quote, so 'x' appears as 'x.
    term.text = String.join(" ", tokens.subList(start, pos));
    return term;
  }
}
