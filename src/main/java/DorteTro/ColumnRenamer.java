package DorteTro;

import java.util.List;

/**
 * Walks a column list in one scope and puts back in each place the column that nameColumn gives.
 */
public abstract class ColumnRenamer {
  protected Scope scope;

  public void visit(List<Column> columns, Scope scope) throws Exception {
    this.scope = scope;
    for (int i = 0; i < columns.size(); i++) {
      columns.set(i, nameColumn(columns.get(i)));
    }
  }

  protected abstract Column nameColumn(Column column) throws Exception;
}
