package DorteTro;

/**
 * A column of a statement: its name (null when unnamed) and the expression it stands for.
 */
public abstract class Column {
  private final String name;
  private final SqlNode expression;

  protected Column(String name, SqlNode expression) {
    this.name = name;
    this.expression = expression;
  }

  public String getName() {
    return name;
  }

  public SqlNode getExpression() {
    return expression;
  }
}
