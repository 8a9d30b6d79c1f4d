package DorteTro;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The state of the remoting daemon: every setting it is given (server, protocol, users,
 * databases, ACLs, SSL, timeouts, properties), its log at the verbosity set (1 errors only, 2
 * informational) to the log file or the console, the connection test, and the listening port.
 *
 * The listener is a plain stand-in: speaking the MySQL or TDS wire protocol would outgrow all its
 * callers, so it binds the port with the backlog set and closes each connection it accepts.
 */
public class RemotingSession {
  public static final String VERBOSITY = "verbosity";
  public static final String LOGFILE = "logfile";
  public static final String LOGFORMAT = "logformat";
  public static final String CONNECTION = "RestUrl";

  private String serverName;
  private String protocol;
  private final Map<String, Object> properties = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
  private final Map<String, String> passwords = new LinkedHashMap<String, String>();
  private final List<String> users = new ArrayList<String>();
  private final Map<String, String> databases = new LinkedHashMap<String, String>();
  private final Map<String, List<String>> acl = new LinkedHashMap<String, List<String>>();
  private final Map<String, Object> ssl = new LinkedHashMap<String, Object>();
  private int verbosity = 1;
  private String logPath;
  private String testDatabase;
  private int port;
  private int maxConnections;
  private int backlog;
  private int sessionTimeout;
  private int idleTimeout;
  private ServerSocket listener;

  public void setServerName(String name) { serverName = name; }
  public String getServerName() { return serverName; }
  public void setProtocol(String protocol) { this.protocol = protocol; }
  public String getProtocol() { return protocol; }
  public void setProperty(String name, Object value) { properties.put(name, value); }
  public Object getProperty(String name) { return properties.get(name); }
  public void setUserPassword(String user, String password) { passwords.put(user, password); }
  public Map<String, String> getPasswords() { return passwords; }
  public void addUser(String user) { users.add(user); }
  public List<String> getUsers() { return users; }
  public void addDatabase(String name, String connectionString) { databases.put(name, connectionString); }
  public Map<String, String> getDatabases() { return databases; }
  public void addAcl(String database, String user) { acl.computeIfAbsent(database, k -> new ArrayList<String>()).add(user); }
  public Map<String, List<String>> getAcl() { return acl; }
  public String getTestDatabase() { return testDatabase; }
  public void setPort(int port) { this.port = port; }
  public int getPort() { return port; }
  public void setMaxConnections(int max) { maxConnections = max; }
  public void setBacklog(int backlog) { this.backlog = backlog; }
  public int getBacklog() { return backlog; }
  public void setSessionTimeout(int seconds) { sessionTimeout = seconds; }
  public void setIdleTimeout(int seconds) { idleTimeout = seconds; }

  /** Forgets the users, databases, ACLs and properties set so far. */
  public void clearState() {
    properties.clear();
    passwords.clear();
    users.clear();
    databases.clear();
    acl.clear();
  }

  /** Takes up the logging settings: verbosity, log file and its rotation scheme. */
  public void applySettings() {
    Object level = properties.get(VERBOSITY);
    verbosity = level instanceof Integer ? (Integer) level : 1;
    Object format = properties.get(LOGFORMAT);
    logPath = LogPathResolver.resolve((String) properties.get(LOGFILE), format instanceof Integer ? (Integer) format : 2);
  }

  public void configureSsl(int storeType, String certificate, String password, String subject) {
    ssl.put("storeType", storeType);
    ssl.put("certificate", certificate);
    ssl.put("password", password);
    ssl.put("subject", subject);
  }

  public void logInfo(String message) throws ConfigException {
    if (verbosity >= 2) {
      logError(message);
    }
  }

  /** Writes to the log file, or to the console when the file cannot be written. */
  public void logError(String message) throws ConfigException {
    try {
      StringUtils.writeLog(message, logPath);
    } catch (ConfigException e) {
      StringUtils.writeLog(message, null);
    }
  }

  /**
   * Opens a driver connection with the connection string (in the form the daemon keeps) and runs
   * the connection test on it; a failure is an error.
   */
  public void setTestDatabase(String connectionString) throws ConfigException {
    StringBuilder plain = new StringBuilder();
    for (Map.Entry<String, String> pair : ValueCodec.decode(connectionString).entrySet()) {
      plain.append(pair.getKey()).append('=').append(pair.getValue()).append(';');
    }
    try (SourceConnection connection = new SourceConnection(plain.toString())) {
      connection.createStatement().executeQuery("SELECT * FROM sys_connect");
    } catch (Exception e) {
      throw Messages.exception("connection", "The connection test failed: {0}", e.getMessage());
    }
    testDatabase = connectionString;
  }

  /** Binds the port with the backlog and closes each connection accepted, until shutdown. */
  public void startListening() throws IOException {
    listener = new ServerSocket(port, backlog);
    Thread acceptor = new Thread(() -> {
      while (!listener.isClosed()) {
        try (Socket client = listener.accept()) {
          client.shutdownOutput();
        } catch (IOException e) {
          // the listener was closed, or the client went away
        }
      }
    }, "remoting-listener");
    acceptor.start();
  }

  public boolean isListening() {
    return listener != null && !listener.isClosed();
  }

  /** Releases the port. */
  public void shutdown() throws IOException {
    if (listener != null) {
      listener.close();
    }
  }
}
