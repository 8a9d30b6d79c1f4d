package DorteTro;

/**
 * Builds the engine's messages and the errors that carry them. A message's {0}, {1}, ... stand for
 * its arguments in order.
 */
class Messages {

  static String format(String message, Object... args) {
    String result = message;
    for (int i = 0; args != null && i < args.length; i++) {
      result = result.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return result;
  }

  static ConfigException exception(String code, String message, Object... args) {
    return new ConfigException(code, format(message, args));
  }
}
