package DorteTro;

/**
 * The entity a table reads: its other:entityname, or else its table name.
 */
public class EntityNames {
  public static String resolve(SourceConnection connection, TableInfo table) {
    String entity = table.get("other:entityname");
    return StringUtils.isNullOrEmpty(entity) ? table.getName() : entity;
  }
}
