package DorteTro;

/**
 * The metadata of a column: ColumnName, DataTypeName, IsKey, ... and the other: properties.
 */
public class ColumnInfo extends TableInfo {
  @Override
  public String getName() {
    return get("ColumnName");
  }

  public String getProperty(String name) {
    return get(name);
  }

  /** The java.sql.Types code of its data type. */
  public int getDataType() {
    return DataTypes.toSqlType(get("DataTypeName"));
  }
}
