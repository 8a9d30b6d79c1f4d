package DorteTro;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The metadata of a table: its properties by name, ignoring case (TableName, TableType,
 * Description, other:metaurl, ...), in the order they were first set.
 */
public class TableInfo {
  private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private final List<String> names = new ArrayList<String>();

  public String get(String name) {
    return properties.get(name);
  }

  public void set(String name, String value) {
    if (!properties.containsKey(name)) {
      names.add(name);
    }
    properties.put(name, value);
  }

  public String getName() {
    return get("TableName");
  }

  public List<String> getPropertyNames() {
    return names;
  }
}
