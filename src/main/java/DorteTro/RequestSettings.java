package DorteTro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The settings of a request, by name ignoring case. Setting a name that ends in '#' adds a value
 * to that name's list; setting a plain name replaces the list.
 */
public class RequestSettings {
  private final Map<String, List<String>> values = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);

  public RequestSettings(Map<String, String> initial) {
    for (Map.Entry<String, String> entry : initial.entrySet()) {
      set(entry.getKey(), entry.getValue());
    }
  }

  /** The first value of the name, or null. */
  public String get(String name) {
    List<String> list = values.get(name);
    return list == null || list.isEmpty() ? null : list.get(0);
  }

  public List<String> getAll(String name) {
    List<String> list = values.get(name);
    return list == null ? Collections.<String>emptyList() : list;
  }

  public void set(String name, String value) {
    if (name.endsWith("#")) {
      values.computeIfAbsent(name.substring(0, name.length() - 1), k -> new ArrayList<String>()).add(value);
    } else {
      List<String> list = new ArrayList<String>();
      list.add(value);
      values.put(name, list);
    }
  }
}
