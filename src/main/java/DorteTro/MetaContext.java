/*
 * Lets a metadata reader fill table rows (not column rows) of one MetaTable: setValue writes the
 * current row, and commit stores it and starts a new one, while execute only runs RowReader.run.
 */
package DorteTro;

/**
 * What a metadata reader writes its rows through, on a connection.
 */
public class MetaContext {
  final SourceConnection connection;
  private final MetaTable table;

  public MetaContext(SourceConnection connection) {
    this.connection = connection;
    this.table = new MetaTable(connection, false);
  }

  public MetaTable getTable() {
    return table;
  }

  public void setValue(String name, String value) {
    table.setValue(name, value);
  }

  public void commit() {
    table.commitRow();
  }

  public void execute(SourceConnection target, RequestSettings options, RowReader.Handler handler) throws ConfigException {
    RowReader.run(target, options, handler);
  }
}
