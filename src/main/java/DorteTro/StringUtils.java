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

  /** Puts the arguments in place of {0}, {1}, ... */
  static String format(String pattern, Object... args) {
    return Messages.format(pattern, args);
  }

  /** "true", "yes", "on" and "1" (any case) are true, "false", "no", "off" and "0" false. */
  static boolean toBoolean(String value, boolean defaultValue) {
    if (value == null) {
      return defaultValue;
    }
    String v = value.trim().toLowerCase();
    if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) {
      return true;
    }
    if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) {
      return false;
    }
    return defaultValue;
  }

  static int toInt(String value, int defaultValue) {
    try {
      return Integer.parseInt(value.trim());
    } catch (RuntimeException ex) {
      return defaultValue;
    }
  }

  static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  static boolean startsWith(String value, String prefix, boolean ignoreCase) {
    return value != null && value.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  static boolean endsWith(String value, String suffix, boolean ignoreCase) {
    return value != null && value.length() >= suffix.length()
        && value.regionMatches(ignoreCase, value.length() - suffix.length(), suffix, 0, suffix.length());
  }

  /** Whether part stands in value; a null on either side is not found. */
  static boolean contains(String value, String part, boolean ignoreCase) {
    if (value == null || part == null) {
      return false;
    }
    return ignoreCase ? value.toLowerCase().contains(part.toLowerCase()) : value.contains(part);
  }

  static boolean inArray(String[] values, String value, boolean ignoreCase) {
    for (String candidate : values) {
      if (ignoreCase ? candidate.equalsIgnoreCase(value) : candidate.equals(value)) {
        return true;
      }
    }
    return false;
  }

  static String lowerFirst(String value) {
    return isNullOrEmpty(value) ? value : Character.toLowerCase(value.charAt(0)) + value.substring(1);
  }

  static String upperFirst(String value) {
    return isNullOrEmpty(value) ? value : Character.toUpperCase(value.charAt(0)) + value.substring(1);
  }

  static String replace(String value, String target, String replacement) {
    return value == null ? null : value.replace(target, replacement);
  }

  /** The value's lowercase form, which names are compared and stored in. */
  static String normalize(String value) {
    return value == null ? null : value.toLowerCase();
  }

  static String[] split(String value, String separator) {
    String[] parts = value.split(java.util.regex.Pattern.quote(separator));
    for (int i = 0; i < parts.length; i++) {
      parts[i] = parts[i].trim();
    }
    return parts;
  }

  /** Every character other than a letter, a digit or '_' becomes '_'. */
  static String toIdentifier(String value) {
    return value == null ? null : value.replaceAll("[^A-Za-z0-9_]", "_");
  }

  /** Runs of '_' become one, and '_' at the end is dropped. */
  static String normalizeIdentifier(String value) {
    return value.replaceAll("_+", "_").replaceAll("_$", "");
  }

  /** The name, or the name with the first free number after it, recorded in the used names. */
  static String makeUnique(java.util.List<String> used, String name, boolean ignoreCase) {
    String result = name;
    for (int n = 1; inArray(used.toArray(new String[0]), result, ignoreCase); n++) {
      result = name + n;
    }
    used.add(result);
    return result;
  }

  static boolean fileExists(String path) {
    return new java.io.File(path).isFile();
  }

  /** The extension of a file name with its dot (".pfx"), or "". */
  static String fileExtension(String path) {
    String name = new java.io.File(path).getName();
    return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
  }

  /** Appends a time-stamped line to the log file, or prints it where there is no log file. */
  static void writeLog(String message, String path) throws ConfigException {
    String line = java.time.LocalDateTime.now().withNano(0) + " " + message + System.lineSeparator();
    if (path == null) {
      System.out.print(line);
      return;
    }
    try {
      java.nio.file.Files.writeString(java.nio.file.Path.of(path), line, java.nio.charset.StandardCharsets.UTF_8,
          java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    } catch (java.io.IOException e) {
      throw Messages.exception("log", describe(e));
    }
  }

  /** The connection string with the values of its secrets replaced by stars. */
  static String maskConnectionString(String connectionString) {
    StringBuilder masked = new StringBuilder();
    for (java.util.Map.Entry<String, String> pair : ValueCodec.pairs(connectionString).entrySet()) {
      masked.append(pair.getKey()).append('=').append(PasswordEncoder.isSecret(pair.getKey()) ? "********" : pair.getValue()).append(';');
    }
    return masked.toString();
  }
}
