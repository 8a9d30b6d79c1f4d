package DorteTro;

import java.util.ArrayList;
import java.util.List;

/**
 * The options a command line may give, in the order they were added.
 */
public class OptionSet {
  final List<OptionBuilder> options = new ArrayList<OptionBuilder>();

  public void add(OptionBuilder option) {
    options.add(option.build());
  }

  /** The option whose long or short name this is, or null. */
  OptionBuilder find(String name) {
    for (OptionBuilder option : options) {
      if (name.equals(option.longName) || name.equals(option.shortName)) {
        return option;
      }
    }
    return null;
  }
}
