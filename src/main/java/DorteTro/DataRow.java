package DorteTro;

import java.util.Map;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of a JSON response: the values of an element, names compared ignoring case, nested
 * objects under dotted names (associatedEntity.entity). A nested object or array is also kept
 * whole, as JSON text, under its own name.
 */
public class DataRow {
  private final Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  public DataRow() {
  }

  public DataRow(DataRow base) {
    values.putAll(base.values);
  }

  public String get(String name) {
    return values.get(name);
  }

  public void put(String name, String value) {
    values.put(name, value);
  }

  /** Adds the value's fields under the prefix. */
  void addAll(String prefix, Object value) {
    if (value instanceof JSONObject) {
      JSONObject object = (JSONObject) value;
      for (String key : object.keySet()) {
        Object field = object.get(key);
        if (field instanceof JSONObject) {
          put(prefix + key, field.toString());
          addAll(prefix + key + ".", field);
        } else if (field != JSONObject.NULL) {
          put(prefix + key, field.toString());
        }
      }
    } else if (value != null && value != JSONObject.NULL && !(value instanceof JSONArray)) {
      put(prefix.isEmpty() ? "value" : prefix.substring(0, prefix.length() - 1), value.toString());
    }
  }
}
