package DorteTro;

/**
 * Reads the numeric arguments of formula functions and reports the ones that are not valid.
 */
class NumberArgs {

  static boolean tryParse(String text, double[] result) {
    try {
      result[0] = Double.parseDouble(text.trim());
      return true;
    } catch (RuntimeException ex) {
      return false;
    }
  }

  static void reportNotNumeric(String function, String value) throws ConfigException {
    throw Messages.exception(function, "The value '{0}' is not a valid number.", value);
  }
}
