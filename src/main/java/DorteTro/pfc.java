package DorteTro;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The driver's connection to the Bullhorn CRM REST API. Its connection string is Name=Value pairs
 * separated by ';', names ignoring case: RestUrl (the REST base URL, ending in '/'),
 * OAuthAccessToken (sent with each request as the BhRestToken header) and the settings the
 * metadata reads. The tables, views and columns are computed once, on first use, and kept.
 */
public class pfc {
  private static final String SCHEMA = "BullhornCRM";
  private static final String CATALOG = "BullhornCRM";

  private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private final HttpClient http = HttpClient.newHttpClient();
  private List<TableInfo> tables;
  private List<TableInfo> views;
  private EntitlementList entitlements;
  private final Map<String, ColumnSet> columns = new TreeMap<String, ColumnSet>(String.CASE_INSENSITIVE_ORDER);

  public pfc(String connectionString) {
    for (String pair : connectionString.split(";")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        settings.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
      }
    }
  }

  public Map<String, String> getSettings() {
    return Collections.unmodifiableMap(settings);
  }

  public String getSetting(String name) {
    return settings.get(name);
  }

  public String getSchemaName() {
    return SCHEMA;
  }

  public String getCatalogName() {
    return CATALOG;
  }

  public String getRestUrl() {
    String url = settings.getOrDefault("RestUrl", "");
    return url.endsWith("/") ? url : url + "/";
  }

  /** Gets a URL of the API with the access token and returns the response text. */
  public String fetch(String url) throws ConfigException {
    try {
      HttpRequest request = HttpRequest.newBuilder(URI.create(url))
          .header("BhRestToken", settings.getOrDefault("OAuthAccessToken", "")).GET().build();
      HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
      if (response.statusCode() / 100 != 2) {
        throw Messages.exception("http", "The request to {0} failed with status {1}: {2}", url, response.statusCode(), response.body());
      }
      return response.body();
    } catch (ConfigException e) {
      throw e;
    } catch (Exception e) {
      throw Messages.exception("http", "The request to {0} failed: {1}", url, StringUtils.describe(e));
    }
  }

  /** The entity tables, and their association tables under ExpandAssociations. */
  public synchronized List<TableInfo> getTables(String catalog, String schema, String tableName) throws ConfigException {
    if (tables == null) {
      tables = new BullhornEntityMetaSync().run(this);
    }
    return tables;
  }

  /** The saved-search views, and the layout views under ListLayouts. */
  public synchronized List<TableInfo> getViews() throws ConfigException {
    if (views == null) {
      views = new ViewMetadataReader().run(this);
    }
    return views;
  }

  /** The table or view of that name, ignoring case, or null. */
  public TableInfo findTable(String name) throws ConfigException {
    List<TableInfo> all = new ArrayList<TableInfo>(getTables(null, null, null));
    all.addAll(getViews());
    for (TableInfo table : all) {
      if (table.getName().equalsIgnoreCase(name)) {
        return table;
      }
    }
    return null;
  }

  public synchronized ColumnSet getColumns(String tableName) throws ConfigException {
    ColumnSet set = columns.get(tableName);
    if (set == null) {
      set = new ColumnSet();
      for (TableInfo row : new BullhornFieldLoader().run(this, tableName)) {
        set.getColumns().add((ColumnInfo) row);
      }
      columns.put(tableName, set);
    }
    return set;
  }

  /** The user's entitlements on each entity, from the entitlements endpoint. */
  public synchronized EntitlementList getEntitlements(String catalog, String schema, String entity, boolean all) throws ConfigException {
    if (entitlements == null) {
      EntitlementList list = new EntitlementList();
      JSONArray data = new JSONObject(fetch(getRestUrl() + "entitlements")).getJSONArray("data");
      for (int i = 0; i < data.length(); i++) {
        JSONObject item = data.getJSONObject(i);
        List<String> rights = new ArrayList<String>();
        for (Object right : item.getJSONArray("entitlements")) {
          rights.add(String.valueOf(right));
        }
        list.add(new Entitlement(item.getString("entity"), rights));
      }
      entitlements = list;
    }
    return entitlements;
  }
}
