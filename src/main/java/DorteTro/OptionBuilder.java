package DorteTro;

/**
 * Builds the definition of a command-line option: its long and short names, whether it takes a
 * value (and whether that value may be left out, with its default), and its description.
 */
public class OptionBuilder {
  String longName;
  String shortName;
  String description;
  boolean hasValue;
  boolean optionalValue;
  String defaultValue;

  public OptionBuilder longName(String name) {
    this.longName = name;
    return this;
  }

  public OptionBuilder shortName(String name) {
    this.shortName = StringUtils.isNullOrEmpty(name) ? null : name;
    return this;
  }

  public OptionBuilder description(String text) {
    this.description = text;
    return this;
  }

  public OptionBuilder withValue() {
    this.hasValue = true;
    return this;
  }

  public OptionBuilder markOptional() {
    this.optionalValue = true;
    return this;
  }

  public OptionBuilder defaultValue(String value) {
    this.defaultValue = value;
    return this;
  }

  /** The finished definition; the builder itself, which an option set takes as well. */
  public OptionBuilder build() {
    return this;
  }
}
