package DorteTro;

import java.util.ArrayList;
import java.util.List;

/**
 * Metadata rows being built for a connection: values are set on the current row, which a commit
 * adds to the rows. Rows are columns or tables.
 */
public class MetaTable {
  final SourceConnection connection;
  private final boolean columnRows;
  private final List<TableInfo> rows = new ArrayList<TableInfo>();
  private TableInfo current;

  public MetaTable(SourceConnection connection, boolean columnRows) {
    this.connection = connection;
    this.columnRows = columnRows;
    reset(null);
  }

  /** Starts the current row again, from nothing. */
  public void reset(Object unused) {
    current = columnRows ? new ColumnInfo() : new TableInfo();
  }

  public void setValue(String name, String value) {
    current.set(name, value);
  }

  public void commitRow() {
    rows.add(current);
    reset(null);
  }

  public List<TableInfo> getRows() {
    return rows;
  }

  /** Runs the request that the settings describe, handing its rows to the handler. */
  public void request(SourceConnection client, RequestSettings settings, RowReader.Handler handler) throws ConfigException {
    RowReader.run(client, settings, handler);
  }
}
