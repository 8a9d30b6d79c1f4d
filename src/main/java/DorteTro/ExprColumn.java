package DorteTro;

/**
 * A column whose expression is a plain expression.
 */
public class ExprColumn extends Column {
  public ExprColumn(String name, SqlNode expression) {
    super(name, expression);
  }
}
