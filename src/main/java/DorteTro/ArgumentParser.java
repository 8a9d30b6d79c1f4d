package DorteTro;

/**
 * Reads a command line: -s or --long options; a value follows as the next argument, after '=' or,
 * for a short name, attached (-P3306). An option whose value is optional takes the next argument
 * only when it is not an option, else its default.
 */
public class ArgumentParser {
  public ParsedArguments parse(OptionSet options, String[] args) throws ConfigException {
    ParsedArguments parsed = new ParsedArguments(options);
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      if (!arg.startsWith("-") || arg.equals("-") || arg.equals("--")) {
        throw Messages.exception("arguments", "Unexpected argument '{0}'.", arg);
      }
      boolean isLong = arg.startsWith("--");
      String name = arg.substring(isLong ? 2 : 1);
      String value = null;
      int eq = name.indexOf('=');
      if (eq >= 0) {
        value = name.substring(eq + 1);
        name = name.substring(0, eq);
      }
      OptionBuilder option = options.find(name);
      if (option != null && !name.equals(isLong ? option.longName : option.shortName)) {
        option = null;
      }
      if (option == null && !isLong && name.length() > 1 && value == null) {
        option = options.find(name.substring(0, 1));
        if (option != null && option.hasValue && name.substring(0, 1).equals(option.shortName)) {
          value = name.substring(1);
        } else {
          option = null;
        }
      }
      if (option == null) {
        throw Messages.exception("arguments", "Unknown option '{0}'.", arg);
      }
      if (option.hasValue && value == null) {
        if (i + 1 < args.length && !(option.optionalValue && args[i + 1].startsWith("-"))) {
          value = args[++i];
        } else if (option.optionalValue) {
          value = option.defaultValue;
        } else {
          throw Messages.exception("arguments", "The option '{0}' needs a value.", arg);
        }
      }
      parsed.put(option, value);
    }
    return parsed;
  }
}
