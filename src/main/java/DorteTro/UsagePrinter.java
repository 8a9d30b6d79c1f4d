package DorteTro;

/**
 * Prints how to call a program and what each of its options does.
 */
public class UsagePrinter {
  public void printUsage(String programName, OptionSet options) {
    StringBuilder usage = new StringBuilder("Usage: ").append(programName).append(" [options]\n\nOptions:\n");
    for (OptionBuilder option : options.options) {
      String names = (option.shortName != null ? "-" + option.shortName + ", " : "    ") + "--" + option.longName
          + (option.hasValue ? (option.optionalValue ? " [<value>]" : " <value>") : "");
      usage.append(String.format("  %-32s %s%n", names, option.description));
    }
    System.out.print(usage);
  }
}
