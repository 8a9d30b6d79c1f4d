package DorteTro;

import java.util.Hashtable;
import java.util.List;

/**
 * Reads view metadata: process runs the request that prepareRequest sets up (requestUrl and
 * repeatElementPath), handing each row to handleRecord, which writes view rows through context.
 */
public abstract class MetadataReaderBase implements RowReader.Handler {
  protected MetaContext context;
  protected SourceConnection connection;
  protected SourceConnection target;
  protected RequestSettings options;
  protected String baseUrl;
  protected String requestUrl;
  protected String repeatElementPath;

  public abstract void prepareRequest() throws ConfigException;

  public abstract void handleRecord(DataRow row) throws ConfigException;

  public void handleRow(DataRow row) throws ConfigException {
    handleRecord(row);
  }

  public void process() throws ConfigException {
    prepareRequest();
    for (DataRow row : RowReader.read(target, requestUrl, new Hashtable<String, String>(), List.of(repeatElementPath))) {
      handleRecord(row);
    }
  }

  /** Computes the view rows of the connection. */
  public List<TableInfo> run(SourceConnection connection) throws ConfigException {
    this.connection = connection;
    this.target = connection;
    this.context = new MetaContext(connection);
    this.options = new RequestSettings(connection.getSettings());
    this.baseUrl = connection.getRestUrl();
    process();
    return context.getTable().getRows();
  }
}
