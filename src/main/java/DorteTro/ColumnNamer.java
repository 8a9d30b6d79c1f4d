package DorteTro;

/**
 * Plan visitor implementation that assigns names to unnamed columns as
 * they are encountered.
 *
 * Prefixed column expressions take their name from the expression;
 * all other unnamed columns get a generated "ColumnN" name.
 */
public class ColumnNamer extends ColumnRenamer {

  /**
   * One counter per instance, shared by all column kinds, giving Column0, Column1, and so on in
   * visit order.
   */
  private int unnamedColumnCount = 0;

  @Override
  protected Column nameColumn(Column column) throws Exception {

    // Only select-list columns are named; other scopes pass through.
    if (this.scope != Scope.COLUMNS) {
      return column;
    }

    if (column instanceof ExprColumn) {
      ExprColumn exprColumn = (ExprColumn) column;

      ColumnChecker checker = new ColumnChecker();
      Object property = null;
      if (null == column.getName()) {
        String columnName;
        if (checker.isPrefixed(column)) {
          // A prefixed expression is named after its value without the first two characters.
          columnName = ((Expression)column.getExpression()).getValue().substring(2);
        }
        else {
          //Not prefixed so assign column number automatically
          columnName = "Column" + this.unnamedColumnCount++;
        }
        // A new column is returned instead of renaming the existing one.
        return new ExprColumn(columnName, exprColumn.getExpression());
      }
    }

    if (column instanceof FuncColumn) {
      FuncColumn funcColumn = (FuncColumn) column;
      // Column has a function expression
      if (null == column.getName()) {
        // No column name
        String columnName = "Column" + this.unnamedColumnCount++;
        return new FuncColumn(columnName, funcColumn.getExpression());
      }
    }

    if (column instanceof SubqueryColumn) {
      SubqueryColumn subqueryColumn = (SubqueryColumn) column;
      // Column has a subquery expression
      if (null == column.getName()) {
        // No column name
        String columnName = "Column" + this.unnamedColumnCount++;
        return new SubqueryColumn(columnName, subqueryColumn.getExpression());
      }
    }

    // Named columns and other column kinds are returned unchanged.
    return column;
  }

}
