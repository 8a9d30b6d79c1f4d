/*
 * Connects the driver's SQL layer to the Bullhorn CRM REST API. The constructor fills a
 * case-insensitive settings map from the connection string, and the HTTP calls in this file go
 * through send, which adds the access token taken from that map. Table, view, column and
 * entitlement metadata are loaded by helper readers on first request and kept in fields until
 * clearMetadata drops them. Those getters are synchronized on the connection, so two threads never
 * load or clear the caches at once. On the JDBC side it creates BullhornCRM statements while the
 * closed flag is unset, and it accepts only auto-commit, read-only, no-transaction settings.
 */
package DorteTro;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Properties;
import java.util.concurrent.Executor;
import cdata.jdbc.bullhorncrm.BullhornCRMPreparedStatement;
import cdata.jdbc.bullhorncrm.BullhornCRMStatement;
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
 * metadata reads. The tables, views and columns are computed once, on first use, and kept. As a
 * JDBC connection it reads only, each statement on its own (auto-commit, no transactions).
 */
public class SourceConnection implements Connection {
  /**
   * Fixed names reported by getSchemaName, getCatalogName, getSchema and getCatalog; setSchema and
   * setCatalog leave them as they are.
   */
  private static final String SCHEMA = "BullhornCRM";
  private static final String CATALOG = "BullhornCRM";

  /**
   * Keys compare ignoring case, so RestUrl, resturl and RESTURL all read the same entry.
   */
  private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  /**
   * One client per connection, reused for every request that send makes.
   */
  private final HttpClient http = HttpClient.newHttpClient();
  /**
   * Caches filled on first use; null means either not loaded yet or dropped by clearMetadata.
   */
  private List<TableInfo> tables;
  private List<TableInfo> views;
  private EntitlementList entitlements;
  /**
   * Column sets keyed by table name, matched ignoring case, and filled one table at a time by
   * getColumns.
   */
  private final Map<String, ColumnSet> columns = new TreeMap<String, ColumnSet>(String.CASE_INSENSITIVE_ORDER);

  public SourceConnection(String connectionString) {
    settings.putAll(ValueCodec.pairs(connectionString));
  }

  public Map<String, String> getSettings() {
    // A read-only view over the live map: callers see later changes but cannot make any.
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
    // A missing RestUrl becomes an empty string and so "/". A slash is added only when absent, so
    // "api/rest" and "api/rest/" both yield "api/rest/". Callers can then append an endpoint such
    // as "entitlements" or "ping" directly.
    String url = settings.getOrDefault("RestUrl", "");
    return url.endsWith("/") ? url : url + "/";
  }

  /** Gets a URL of the API with the access token and returns the response text. */
  public String fetch(String url) throws ConfigException {
    return send("GET", url, null).body();
  }

  /**
   * Sends a request with the access token and a JSON body (or none); a status other than 2xx or
   * 3xx is an error.
   */
  public HttpResponse<String> send(String method, String url, String body) throws ConfigException {
    try {
      // The token goes in the BhRestToken header, and it is empty when OAuthAccessToken is unset.
      // A null body sends no content; otherwise the string is sent as the JSON body.
      HttpRequest request = HttpRequest.newBuilder(URI.create(url))
          .header("BhRestToken", settings.getOrDefault("OAuthAccessToken", "")).header("Content-Type", "application/json")
          .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)).build();
      HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
      // Integer division groups statuses by their hundreds digit. For example, 204 and 302 give 2
      // and 3 and pass, while 404 gives 4 and 500 gives 5 and raise an error carrying the URL, the
      // status and the response body.
      if (response.statusCode() / 100 != 2 && response.statusCode() / 100 != 3) {
        throw Messages.exception("http", "The request to {0} failed with status {1}: {2}", url, response.statusCode(), response.body());
      }
      return response;
    } catch (ConfigException e) {
      // The status error raised above is rethrown as it is, so the catch-all below doesn't wrap it
      // a second time. That catch turns a malformed URI, an I/O failure or an interrupt into an
      // http error describing the cause.
      throw e;
    } catch (Exception e) {
      throw Messages.exception("http", "The request to {0} failed: {1}", url, StringUtils.describe(e));
    }
  }

  /**
   * Drops the kept metadata so it is read again: all of it, or the tables, the views, or the
   * columns (of one table when a name is given).
   */
  public synchronized void clearMetadata(String cacheType, String name) {
    String type = cacheType == null ? "All" : cacheType;
    // Entitlements are dropped together with the tables, so the next getEntitlements call fetches
    // them again.
    if (type.equalsIgnoreCase("All") || type.equalsIgnoreCase("Tables")) {
      tables = null;
      entitlements = null;
    }
    if (type.equalsIgnoreCase("All") || type.equalsIgnoreCase("Views")) {
      views = null;
    }
    if (type.equalsIgnoreCase("All") || type.equalsIgnoreCase("TableColumns")) {
      // Under All the name is ignored and every column set goes. Under TableColumns, a null name
      // clears them all, and a given name removes only that table's set, matched ignoring case.
      if (name == null || type.equalsIgnoreCase("All")) {
        columns.clear();
      } else {
        columns.remove(name);
      }
    }
  }

  /** The entity tables, and their association tables under ExpandAssociations. */
  public synchronized List<TableInfo> getTables(String catalog, String schema, String tableName) throws ConfigException {
    // The first call runs BullhornEntityMetaSync, and later calls return the cached list itself,
    // not a copy, until clearMetadata sets it back to null.
    if (tables == null) {
      tables = new BullhornEntityMetaSync().run(this);
    }
    return tables;
  }

  /** The saved-search views, and the layout views under ListLayouts. */
  public synchronized List<TableInfo> getViews() throws ConfigException {
    // Loaded by ViewMetadataReader on the first call and kept the same way as the tables.
    if (views == null) {
      views = new ViewMetadataReader().run(this);
    }
    return views;
  }

  /** The table or view of that name, ignoring case, or null. */
  public TableInfo findTable(String name) throws ConfigException {
    return findTable(name, true);
  }

  /** The table of that name, ignoring case, among the tables and, if asked, the views; or null. */
  public TableInfo findTable(String name, boolean withViews) throws ConfigException {
    // Copying the table list keeps the views added next out of the cached tables. Tables are
    // searched before views, so if a table and a view share a name, the table wins, and the first
    // match is returned.
    List<TableInfo> all = new ArrayList<TableInfo>(getTables(null, null, null));
    if (withViews) {
      all.addAll(getViews());
    }
    for (TableInfo table : all) {
      if (table.getName().equalsIgnoreCase(name)) {
        return table;
      }
    }
    return null;
  }

  public synchronized ColumnSet getColumns(String tableName) throws ConfigException {
    // A name never loaded, or removed by clearMetadata, triggers BullhornFieldLoader. The set is
    // stored only after every row is added, so a failed load caches nothing and the next call
    // tries again.
    ColumnSet set = columns.get(tableName);
    if (set == null) {
      set = new ColumnSet();
      for (TableInfo row : new BullhornFieldLoader().run(this, tableName)) {
        // The loader returns TableInfo rows, and each one is cast to ColumnInfo here; a row of
        // another type raises ClassCastException.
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
      // The response must be an object with a data array whose items each have an entity string
      // and an entitlements array; otherwise org.json throws a JSONException. Each right becomes
      // text through String.valueOf, so a number such as 5 is kept as "5".
      JSONArray data = new JSONObject(fetch(getRestUrl() + "entitlements")).getJSONArray("data");
      for (int i = 0; i < data.length(); i++) {
        JSONObject item = data.getJSONObject(i);
        List<String> rights = new ArrayList<String>();
        for (Object right : item.getJSONArray("entitlements")) {
          rights.add(String.valueOf(right));
        }
        list.add(new Entitlement(item.getString("entity"), rights));
      }
      // The cache is assigned only after the whole array is parsed, so a failed fetch or parse
      // leaves it null for the next call.
      entitlements = list;
    }
    return entitlements;
  }

  /**
   * Set by close and abort and never cleared. It is checked before statements are created and read
   * by isClosed and isValid.
   */
  private boolean closed;

  private void checkOpen() throws SQLException {
    if (closed) {
      throw new SQLException("The connection is closed.");
    }
  }

  public Statement createStatement() throws SQLException {
    // The defaults are forward-only, read-only cursors held over commit, which is the only
    // holdability setHoldability accepts.
    return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
  }
  public Statement createStatement(int type, int concurrency) throws SQLException {
    return createStatement(type, concurrency, ResultSet.HOLD_CURSORS_OVER_COMMIT);
  }
  public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
    // Statements cannot be created once the connection is closed. The shorter overloads delegate
    // here, so this check covers them too.
    checkOpen();
    return new BullhornCRMStatement(this, type, concurrency, holdability);
  }
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
  }
  public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException {
    return prepareStatement(sql, type, concurrency, ResultSet.HOLD_CURSORS_OVER_COMMIT);
  }
  public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException {
    checkOpen();
    // The SQL text reaches the prepared statement unchanged, just as nativeSQL returns it as
    // given.
    return new BullhornCRMPreparedStatement(this, sql, type, concurrency, holdability);
  }
  public PreparedStatement prepareStatement(String sql, int keys) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public PreparedStatement prepareStatement(String sql, int[] columns) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public PreparedStatement prepareStatement(String sql, String[] columns) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public CallableStatement prepareCall(String sql) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public String nativeSQL(String sql) { return sql; }
  public void setAutoCommit(boolean autoCommit) throws SQLException {
    // Turning auto-commit on does nothing, since the connection is always in auto-commit; turning
    // it off fails.
    if (!autoCommit) {
      throw new SQLFeatureNotSupportedException("Transactions are not supported.");
    }
  }
  public boolean getAutoCommit() { return true; }
  public void commit() throws SQLException { throw new SQLFeatureNotSupportedException("Transactions are not supported."); }
  public void rollback() throws SQLException { throw new SQLFeatureNotSupportedException("Transactions are not supported."); }
  /**
   * Goes through rollback, so it fails the same way whatever savepoint is passed.
   */
  public void rollback(Savepoint savepoint) throws SQLException { rollback(); }
  public Savepoint setSavepoint() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public Savepoint setSavepoint(String name) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void close() { closed = true; }
  public boolean isClosed() { return closed; }
  public DatabaseMetaData getMetaData() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setReadOnly(boolean readOnly) throws SQLException {
    // Asking for read-only succeeds as a no-op; asking for writes fails.
    if (!readOnly) {
      throw new SQLFeatureNotSupportedException("The connection reads only.");
    }
  }
  public boolean isReadOnly() { return true; }
  public void setCatalog(String catalog) { }
  public String getCatalog() { return CATALOG; }
  public void setSchema(String schema) { }
  public String getSchema() { return SCHEMA; }
  public void setTransactionIsolation(int level) throws SQLException {
    // Only TRANSACTION_NONE is accepted, which matches what getTransactionIsolation reports.
    if (level != TRANSACTION_NONE) {
      throw new SQLFeatureNotSupportedException("Transactions are not supported.");
    }
  }
  public int getTransactionIsolation() { return TRANSACTION_NONE; }
  public SQLWarning getWarnings() { return null; }
  public void clearWarnings() { }
  public Map<String, Class<?>> getTypeMap() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setHoldability(int holdability) throws SQLException {
    if (holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT) {
      throw new SQLFeatureNotSupportedException();
    }
  }
  public int getHoldability() { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
  public Clob createClob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public Blob createBlob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public NClob createNClob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public SQLXML createSQLXML() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public Array createArrayOf(String type, Object[] elements) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public Struct createStruct(String type, Object[] attributes) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  /** Valid while open and the API accepts the token. */
  public boolean isValid(int timeout) {
    try {
      // The ping request is sent even after close, but the closed flag then makes the answer
      // false. A request error, such as a status outside 2xx and 3xx when the token is rejected,
      // also gives false instead of an exception.
      fetch(getRestUrl() + "ping");
      return !closed;
    } catch (ConfigException e) {
      return false;
    }
  }
  public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException(); }
  public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException(); }
  public String getClientInfo(String name) { return null; }
  public Properties getClientInfo() { return new Properties(); }
  /**
   * Marks the connection closed at once, without using the executor.
   */
  public void abort(Executor executor) { closed = true; }
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public int getNetworkTimeout() { return 0; }
  public <T> T unwrap(Class<T> type) throws SQLException {
    // Only this connection itself can be unwrapped. Any class or interface it is an instance of,
    // such as Connection, returns it; anything else raises SQLException.
    if (type.isInstance(this)) {
      return type.cast(this);
    }
    throw new SQLException("Not a wrapper for " + type.getName());
  }
  public boolean isWrapperFor(Class<?> type) { return type.isInstance(this); }
}
