package DorteTro;

import java.util.ArrayList;
import java.util.List;

/**
 * Computes the columns of one table: generate writes them to schemaTable, directly or through
 * the column definitions that saveSchema writes.
 */
public abstract class AbstractEntityLoader implements RowReader.Handler {
  protected SourceConnection connection;
  protected SourceConnection client;
  protected String tableName;
  protected TableInfo tableProperties;
  protected RequestSettings parameters;
  protected MetaTable schemaTable;
  protected ArrayList<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
  protected String url;
  protected String baseUrl;
  protected boolean includeCustomFields;

  public abstract void generate() throws ConfigException;

  public abstract void loadSettings() throws ConfigException;

  public abstract void processElement(DataRow row) throws ConfigException;

  public void handleRow(DataRow row) throws ConfigException {
    processElement(row);
  }

  /** Computes the column rows of the table. */
  public List<TableInfo> run(SourceConnection connection, String tableName) throws ConfigException {
    this.connection = connection;
    this.client = connection;
    this.tableName = tableName;
    this.parameters = new RequestSettings(connection.getSettings());
    this.schemaTable = new MetaTable(connection, true);
    this.baseUrl = connection.getRestUrl();
    generate();
    return schemaTable.getRows();
  }

  /** Writes each column definition as a row. */
  protected void saveSchema() throws ConfigException {
    for (ColumnDefinition column : columns) {
      schemaTable.setValue("TableName", tableName);
      for (String name : column.getPropertyNames()) {
        schemaTable.setValue(name, column.get(name));
      }
      schemaTable.setValue("IsReadOnly", String.valueOf(column.readOnly));
      schemaTable.setValue("IsRequired", String.valueOf(column.required));
      schemaTable.setValue("IsPseudoColumn", String.valueOf(column.pseudoColumn));
      schemaTable.commitRow();
    }
  }

  /** Whether the entity is one the user lacks the entitlement to. */
  protected boolean isNotEntitled(SourceConnection connection, Entitlement[] entitlements, String entity) {
    for (Entitlement entitlement : entitlements) {
      if (StringUtils.equalsIgnoreCase(entitlement.getEntity(), entity)) {
        return !entitlement.isEntitled();
      }
    }
    return false;
  }

  /** The internal name of a sub-field: address.city. */
  protected String joinFieldPath(String field, String subField) {
    return field + "." + subField;
  }
}
