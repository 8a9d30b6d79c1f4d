package DorteTro;

import java.util.Comparator;

/**
 * A column being defined by a loader. As a comparator it puts key columns first and pseudo
 * columns last, keeping the order of the others.
 */
public class ColumnDefinition extends ColumnInfo implements Comparator<ColumnDefinition> {
  public boolean pseudoColumn;
  public boolean readOnly;
  public boolean required;

  public ColumnDefinition(String name) {
    set("ColumnName", name);
  }

  public String getColumnName() {
    return getName();
  }

  public void setSchemaName(String name) {
    set("BaseSchemaName", name);
  }

  public void setCatalogName(String name) {
    set("BaseCatalogName", name);
  }

  public void setDescription(String description) {
    set("Description", description);
  }

  public String getInternalName() {
    return get("other:internalname");
  }

  public void setInternalName(String name) {
    set("other:internalname", name);
  }

  public void setProperty(String name, String value) {
    set(name, value);
  }

  public void setKey(boolean key) {
    set("IsKey", String.valueOf(key));
  }

  public void setDataTypeName(String name) {
    set("DataTypeName", name);
  }

  /** A negative length is no limit and is not recorded. */
  public void setMaxLength(int length) {
    if (length >= 0) {
      set("ColumnSize", String.valueOf(length));
    }
  }

  private static int rank(ColumnDefinition column) {
    return column.pseudoColumn ? 2 : StringUtils.toBoolean(column.get("IsKey"), false) ? 0 : 1;
  }

  @Override
  public int compare(ColumnDefinition a, ColumnDefinition b) {
    return Integer.compare(rank(a), rank(b));
  }
}
