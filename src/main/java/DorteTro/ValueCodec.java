package DorteTro;

/**
 * The facade through which the metadata classes reach the tables and columns that the connection
 * computes once and keeps.
 */
public class ValueCodec {

  public static boolean isReady(MetaContext context) {
    return context != null && context.connection != null;
  }

  /** Makes sure the connection's tables are computed. */
  public static void initialize(pfc connection, String catalog, String schema, String table, boolean views, boolean refresh) throws ConfigException {
    connection.getTables(catalog, schema, table);
  }

  /** The table's properties; a table that does not exist is an error when required. */
  public static TableInfo loadTableProperties(MetaTable schemaTable, String tableName, boolean required) throws ConfigException {
    TableInfo table = schemaTable.connection.findTable(tableName);
    if (table == null && required) {
      throw Messages.exception("notable", "The table '{0}' does not exist.", tableName);
    }
    return table;
  }

  /** The entity table of that name, ignoring case; views are not looked at. */
  public static TableInfo findTable(MetaContext context, String tableName, boolean required) throws ConfigException {
    for (TableInfo table : context.connection.getTables(null, null, null)) {
      if (table.getName().equalsIgnoreCase(tableName)) {
        return table;
      }
    }
    if (required) {
      throw Messages.exception("notable", "The table '{0}' does not exist.", tableName);
    }
    return null;
  }

  public static ColumnSet loadColumns(pfc connection, String tableName) throws ConfigException {
    return connection.getColumns(tableName);
  }

  public static ColumnSet loadSchema(pfc connection, String catalog, String schema, String tableName) throws ConfigException {
    return connection.getColumns(tableName);
  }
}
