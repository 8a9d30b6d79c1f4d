/*
 * An ArrayList of table metadata whose no-argument toArray returns a TableInfo array.
 */
package DorteTro;

import java.util.ArrayList;

/**
 * A list of tables.
 */
public class TableInfoList extends ArrayList<TableInfo> {
  @Override
  public TableInfo[] toArray() {
    return toArray(new TableInfo[0]);
  }
}
