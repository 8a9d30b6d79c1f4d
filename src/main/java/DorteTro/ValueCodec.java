package DorteTro;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The facade through which the metadata classes reach the tables and columns that the connection
 * computes once and keeps.
 */
public class ValueCodec {

  /** The Name=Value; pairs of a connection string, in order, names and values trimmed. */
  static Map<String, String> pairs(String connectionString) {
    Map<String, String> pairs = new LinkedHashMap<String, String>();
    for (String pair : connectionString == null ? new String[0] : connectionString.split(";")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        pairs.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
      }
    }
    return pairs;
  }

  /** The pairs of a connection string kept by the daemon (see PasswordEncoder), secrets decoded. */
  public static Hashtable<String, String> decode(String kept) {
    Hashtable<String, String> pairs = new Hashtable<String, String>();
    for (Map.Entry<String, String> pair : pairs(kept).entrySet()) {
      String value = pair.getValue();
      if (PasswordEncoder.isSecret(pair.getKey()) && value.startsWith(PasswordEncoder.PREFIX)) {
        value = new String(Base64.getDecoder().decode(value.substring(PasswordEncoder.PREFIX.length())), StandardCharsets.UTF_8);
      }
      pairs.put(pair.getKey(), value);
    }
    return pairs;
  }

  public static boolean isReady(MetaContext context) {
    return context != null && context.connection != null;
  }

  /** Makes sure the connection's tables are computed. */
  public static void initialize(SourceConnection connection, String catalog, String schema, String table, boolean views, boolean refresh) throws ConfigException {
    connection.getTables(catalog, schema, table);
  }

  /** The table's properties; a table that does not exist is an error when required. */
  public static TableInfo loadTableProperties(MetaTable schemaTable, String tableName, boolean required) throws ConfigException {
    return found(schemaTable.connection.findTable(tableName), tableName, required);
  }

  private static TableInfo found(TableInfo table, String tableName, boolean required) throws ConfigException {
    if (table == null && required) {
      throw Messages.exception("notable", "The table '{0}' does not exist.", tableName);
    }
    return table;
  }

  /** The entity table of that name, ignoring case; views are not looked at. */
  public static TableInfo findTable(MetaContext context, String tableName, boolean required) throws ConfigException {
    return found(context.connection.findTable(tableName, false), tableName, required);
  }

  public static ColumnSet loadColumns(SourceConnection connection, String tableName) throws ConfigException {
    return connection.getColumns(tableName);
  }

  public static ColumnSet loadSchema(SourceConnection connection, String catalog, String schema, String tableName) throws ConfigException {
    return connection.getColumns(tableName);
  }
}
