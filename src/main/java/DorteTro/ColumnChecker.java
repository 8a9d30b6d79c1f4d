package DorteTro;

/**
 * Tells apart the columns that need their own naming rules.
 */
public class ColumnChecker {
  /** A prefixed expression, such as @@IDENTITY, starts with a two-character prefix. */
  public boolean isPrefixed(Column column) {
    SqlNode expression = column.getExpression();
    return expression instanceof Expression && ((Expression) expression).getValue() != null
        && ((Expression) expression).getValue().startsWith("@@");
  }
}
