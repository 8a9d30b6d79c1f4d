package DorteTro;

/**
 * A formula function whose inputs are all in its argument list.
 */
public abstract class MultiValueFormatter {
  public abstract String evaluate(String[] args) throws ConfigException;
}
