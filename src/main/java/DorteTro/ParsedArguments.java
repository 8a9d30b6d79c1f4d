package DorteTro;

import java.util.HashMap;
import java.util.Map;

/**
 * The options given on a command line with their values, found by short or long name.
 */
public class ParsedArguments {
  private final OptionSet options;
  private final Map<OptionBuilder, String> values = new HashMap<OptionBuilder, String>();

  ParsedArguments(OptionSet options) {
    this.options = options;
  }

  void put(OptionBuilder option, String value) {
    values.put(option, value);
  }

  public boolean hasOption(String name) {
    OptionBuilder option = options.find(name);
    return option != null && values.containsKey(option);
  }

  /** The option's value, its default where it was given without one, or null. */
  public String getOption(String name) {
    OptionBuilder option = options.find(name);
    return option == null ? null : values.get(option);
  }
}
