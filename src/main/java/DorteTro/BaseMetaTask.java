package DorteTro;

import java.util.HashMap;
import java.util.List;

/**
 * Reads the entity list of the metadata endpoint (metaUrlPattern, set by configure) and hands
 * each entity to processRecord, which writes the table rows to output.
 */
public abstract class BaseMetaTask implements RowReader.Handler {
  protected SourceConnection dbInfo;
  protected SourceConnection session;
  protected RequestSettings config;
  protected MetaTable output;
  protected String baseUrl;
  protected String metaUrlPattern;
  protected String pathSeparator;

  public abstract void configure() throws ConfigException;

  public abstract void processRecord(DataRow record) throws ConfigException;

  public void handleRow(DataRow row) throws ConfigException {
    processRecord(row);
  }

  /** Computes the table rows of the connection. */
  public List<TableInfo> run(SourceConnection connection) throws ConfigException {
    dbInfo = connection;
    session = connection;
    config = new RequestSettings(connection.getSettings());
    output = new MetaTable(connection, false);
    baseUrl = connection.getRestUrl();
    configure();
    processEntities();
    return output.getRows();
  }

  public void processEntities() throws ConfigException {
    EntityRequest request = new EntityRequest();
    request.setUrl(metaUrlPattern);
    request.setRepeatPath("/json");
    runRequest(session, config, this, request);
  }

  protected void runRequest(SourceConnection connection, RequestSettings settings, RowReader.Handler handler, EntityRequest request) throws ConfigException {
    for (DataRow row : RowReader.read(connection, request.url, request.params, List.of(request.repeatPath))) {
      handler.handleRow(row);
    }
  }

  /** The entities the user is not entitled to, by name with the first letter lowered. */
  protected HashMap loadEntitlements() throws ConfigException {
    HashMap<String, Entitlement> missing = new HashMap<String, Entitlement>();
    for (Entitlement entitlement : dbInfo.getEntitlements(null, null, null, true)) {
      if (!entitlement.isEntitled()) {
        missing.put(StringUtils.lowerFirst(entitlement.getEntity()), entitlement);
      }
    }
    return missing;
  }
}
