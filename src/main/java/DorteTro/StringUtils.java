package DorteTro;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * String helpers shared by the engine.
 */
class StringUtils {

  static boolean isNullOrEmpty(String value) {
    return value == null || value.isEmpty();
  }

  static String valueOr(String value, String defaultValue) {
    return isNullOrEmpty(value) ? defaultValue : value;
  }

  static String stringOf(long value) {
    return String.valueOf(value);
  }

  /** The name an object is known by in messages: its class's simple name. */
  static String nameOf(Object value) {
    return value.getClass().getSimpleName();
  }

  static String describe(Exception ex) {
    return ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName();
  }

  /** The date in the text, in the named zone; an empty text gives the default. */
  static DateTimeValue parseDate(String text, DateTimeValue defaultValue, String zone) {
    return isNullOrEmpty(text) ? defaultValue : DateTimeValue.parse(text, zone);
  }

  /** Escapes backslashes, quotes and line breaks so the value can stand inside a quoted string. */
  static String escape(String value) {
    StringBuilder sb = new StringBuilder(value.length());
    for (char ch : value.toCharArray()) {
      switch (ch) {
        case '\\': case '\'': case '"': sb.append('\\').append(ch); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        default: sb.append(ch);
      }
    }
    return sb.toString();
  }

  static String urlEncode(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
  }

  static boolean isBlank(String value) {
    return value == null || value.trim().isEmpty();
  }
}
