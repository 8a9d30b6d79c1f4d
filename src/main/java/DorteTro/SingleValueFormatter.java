package DorteTro;

/**
 * A formula function applied to one value, with further arguments.
 */
public abstract class SingleValueFormatter {
  public abstract String evaluate(String value, String[] args) throws ConfigException;
}
