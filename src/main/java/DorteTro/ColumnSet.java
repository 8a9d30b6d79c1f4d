package DorteTro;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of one table, in order.
 */
public class ColumnSet {
  private final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

  public List<ColumnInfo> getColumns() {
    return columns;
  }

  /** The column of that name, ignoring case, or null. */
  public ColumnInfo getColumn(String name) {
    for (ColumnInfo column : columns) {
      if (column.getName().equalsIgnoreCase(name)) {
        return column;
      }
    }
    return null;
  }
}
