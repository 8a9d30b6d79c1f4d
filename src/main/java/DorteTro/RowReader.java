package DorteTro;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads the rows of a JSON document: each element found at a repeat path (such as /json/fields,
 * where /json is the document itself) is a row, each element of an array there too. Where a
 * deeper repeat path finds elements inside one, each of those is a row instead, carrying its
 * ancestor's values with its own under the extra path (fields.name for /json/fields/fields).
 * Extra parameters add to every row the value found at their path from the document root.
 */
public class RowReader {
  public static final int DEFAULT_MODE = 0;

  /** Receives the rows of a request. */
  public interface Handler {
    void handleRow(DataRow row) throws ConfigException;
  }

  private final Object context;
  private int mode = DEFAULT_MODE;
  private Map<String, String> params = new Hashtable<String, String>();
  private final List<List<String>> paths = new ArrayList<List<String>>();
  private final ArrayList<DataRow> rows = new ArrayList<DataRow>();

  public RowReader(Object context) {
    this.context = context;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  /** Takes the extra parameters (name to path) and a repeat path. */
  public void configure(Map params, String repeatPath, boolean flatten) {
    this.params = params;
    this.paths.clear();
    addRepeatPath(repeatPath);
  }

  public void addRepeatPath(String path) {
    paths.add(segments(path));
  }

  /** The names along a path, less the leading /json that stands for the document. */
  private static List<String> segments(String path) {
    List<String> segments = new ArrayList<String>();
    for (String segment : path.split("/")) {
      if (!segment.isEmpty()) {
        segments.add(segment);
      }
    }
    if (!segments.isEmpty() && segments.get(0).equals("json")) {
      segments.remove(0);
    }
    return segments;
  }

  public ArrayList<DataRow> getRows() {
    return rows;
  }

  public void parse(String json) throws ConfigException {
    Object root;
    try {
      root = new JSONTokener(json == null ? "" : json).nextValue();
    } catch (RuntimeException e) {
      throw new ConfigException("json", "The response is not valid JSON: " + e.getMessage());
    }
    DataRow base = new DataRow();
    for (Map.Entry<String, String> param : params.entrySet()) {
      Object value = root;
      for (String segment : segments(param.getValue())) {
        value = value instanceof JSONObject ? ((JSONObject) value).opt(segment) : null;
      }
      if (value != null && value != JSONObject.NULL) {
        base.put(param.getKey(), value.toString());
      }
    }
    for (List<String> path : paths) {
      if (parent(path) == null) {
        emit(root, path, 0, base, path.size());
      }
    }
  }

  /** The longest other repeat path that this one extends, or null. */
  private List<String> parent(List<String> path) {
    List<String> best = null;
    for (List<String> other : paths) {
      if (other.size() < path.size() && path.subList(0, other.size()).equals(other)
          && (best == null || other.size() > best.size())) {
        best = other;
      }
    }
    return best;
  }

  private void emit(Object value, List<String> path, int index, DataRow base, int prefixFrom) {
    if (value instanceof JSONArray) {
      for (Object item : (JSONArray) value) {
        emit(item, path, index, base, prefixFrom);
      }
      return;
    }
    if (index < path.size()) {
      if (value instanceof JSONObject && ((JSONObject) value).has(path.get(index))) {
        emit(((JSONObject) value).get(path.get(index)), path, index + 1, base, prefixFrom);
      }
      return;
    }
    DataRow row = new DataRow(base);
    String prefix = String.join(".", path.subList(prefixFrom, path.size()));
    row.addAll(prefix.isEmpty() ? "" : prefix + ".", value);
    int before = rows.size();
    for (List<String> deeper : paths) {
      if (path.equals(parent(deeper))) {
        emit(value, deeper, path.size(), row, path.size());
      }
    }
    if (rows.size() == before) {
      rows.add(row);
    }
  }

  /**
   * Fetches the url through the connection and reads its rows at the repeat paths, with the
   * extra parameters.
   */
  public static List<DataRow> read(SourceConnection connection, String url, Map<String, String> params, List<String> repeatPaths) throws ConfigException {
    RowReader reader = new RowReader(connection);
    reader.params = params;
    for (String path : repeatPaths) {
      reader.addRepeatPath(path);
    }
    reader.parse(connection.fetch(url));
    return reader.getRows();
  }

  /**
   * Runs the request that the settings describe (url, repeatelementxpath, one or more) and hands
   * each row to the handler.
   */
  public static void run(SourceConnection connection, RequestSettings settings, Handler handler) throws ConfigException {
    for (DataRow row : read(connection, settings.get("url"), new Hashtable<String, String>(), settings.getAll("repeatelementxpath"))) {
      handler.handleRow(row);
    }
  }
}
