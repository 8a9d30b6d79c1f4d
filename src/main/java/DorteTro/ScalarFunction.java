package DorteTro;

/**
 * A SQL scalar function, known by its name, returning a value of one java.sql.Types type and
 * taking between minArgs and maxArgs arguments.
 */
public abstract class ScalarFunction {
  protected static final ValueConverter converter = new ValueConverter();

  private final String name;
  private final int sqlType;
  private final int minArgs;
  private final int maxArgs;

  protected ScalarFunction(String name, int sqlType, int minArgs, int maxArgs) {
    this.name = name;
    this.sqlType = sqlType;
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
  }

  public String getName() {
    return name;
  }

  /** The java.sql.Types type of the result. */
  public int getSqlType() {
    return sqlType;
  }

  public abstract Object evaluate(EvaluationContext context, Object[] args) throws Exception;

  protected void validateArgs(Object[] args) throws ConfigException {
    int count = args == null ? 0 : args.length;
    if (count < minArgs || count > maxArgs) {
      throw Messages.exception("Function", "The function {0} takes from {1} to {2} arguments, but {3} were given.",
          name, minArgs, maxArgs, count);
    }
  }

  protected boolean isNull(Object value) {
    return value == null;
  }
}
