package DorteTro;

/**
 * Converts argument values to the types the functions read, falling back to a default.
 */
public class ValueConverter {

  public String getString(Object value, String defaultValue) {
    return value == null ? defaultValue : String.valueOf(value);
  }

  /**
   * Numbers are truncated; a string that is not a whole number, and any other type, gives the
   * default.
   */
  public int getInt(Object value, int defaultValue) {
    if (value instanceof Number) {
      return ((Number) value).intValue();
    }
    if (value instanceof String) {
      try {
        return Integer.parseInt(((String) value).trim());
      } catch (NumberFormatException ex) {
        return defaultValue;
      }
    }
    return defaultValue;
  }
}
