/*
 * Runs SQL against the Bullhorn connection one command at a time. run builds a SourceCommand,
 * executes it, trims its rows to maxRows and wraps them through newResultSet, which subclasses can
 * override. The latest result set is kept for getResultSet and is closed by getMoreResults or
 * close. Updates, batches and several optional settings throw SQLFeatureNotSupportedException, and
 * the result set type, concurrency and holdability given at construction are reported back as
 * given.
 */
package DorteTro;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * A statement on the driver's connection: each execute runs one command (SourceCommand) and keeps
 * its result set. The driver reads; updates and batches are not supported.
 */
public class SourceStatement implements Statement {
  protected final SourceConnection connection;
  protected final int statementKind;
  private final int resultSetType;
  private final int resultSetConcurrency;
  private final int resultSetHoldability;
  /**
   * The result of the latest execute; each run replaces it, and getMoreResults sets it to null.
   */
  private ResultSet resultSet;
  private boolean closed;
  /**
   * 0 means no limit, as in JDBC; setMaxRows rejects negative values.
   */
  private int maxRows;
  private int fetchSize;
  private int queryTimeout;

  public SourceStatement(SourceConnection connection, int statementKind, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    this.connection = connection;
    this.statementKind = statementKind;
    this.resultSetType = resultSetType;
    this.resultSetConcurrency = resultSetConcurrency;
    this.resultSetHoldability = resultSetHoldability;
  }

  protected void checkOpen() throws SQLException {
    if (closed) {
      throw new SQLException("The statement is closed.");
    }
  }

  /** Runs the command with the parameter values and keeps its result set. */
  protected ResultSet run(String sql, Object[] params) throws SQLException {
    // params is null for the plain executeQuery and execute calls.
    checkOpen();
    SourceCommand cmd = new SourceCommand(connection, sql, params);
    cmd.execute();
    // Rows past the limit are removed from the command's own list before the result set copies
    // them. For example, with maxRows 10 and 25 rows, subList(10, 25) is cleared and rows 0 to 9
    // remain.
    if (maxRows > 0 && cmd.getRows().size() > maxRows) {
      cmd.getRows().subList(maxRows, cmd.getRows().size()).clear();
    }
    // Stored so that getResultSet can hand it out after execute, which reports only true.
    resultSet = newResultSet(cmd);
    return resultSet;
  }

  /** The result set of an executed command. */
  protected ResultSet newResultSet(SourceCommand cmd) throws SQLException {
    return new SourceResultSet(cmd, connection);
  }

  public ResultSet executeQuery(String sql) throws SQLException { return run(sql, null); }
  /**
   * Always true, since every command that runs yields a result set, even an empty one.
   */
  public boolean execute(String sql) throws SQLException { run(sql, null); return true; }
  public int executeUpdate(String sql) throws SQLException { throw new SQLFeatureNotSupportedException("Updates are not supported."); }
  public ResultSet getResultSet() throws SQLException { checkOpen(); return resultSet; }
  /**
   * -1 is the JDBC marker saying the current result is a result set, not an update count.
   */
  public int getUpdateCount() throws SQLException { checkOpen(); return -1; }
  public boolean getMoreResults() throws SQLException { return getMoreResults(CLOSE_CURRENT_RESULT); }
  public boolean getMoreResults(int current) throws SQLException {
    checkOpen();
    // With KEEP_CURRENT_RESULT the old result set stays open but is still forgotten here, while
    // any other flag closes it. There is never a second result, so the answer is always false.
    if (resultSet != null && current != KEEP_CURRENT_RESULT) {
      resultSet.close();
    }
    resultSet = null;
    return false;
  }
  public void close() throws SQLException {
    // Closing the statement also closes its latest result set before the statement is marked
    // closed.
    if (resultSet != null) {
      resultSet.close();
    }
    closed = true;
  }
  public boolean isClosed() { return closed; }
  public Connection getConnection() throws SQLException { checkOpen(); return connection; }
  public int getMaxRows() { return maxRows; }
  public void setMaxRows(int max) throws SQLException {
    if (max < 0) {
      throw new SQLException("The maximum row count cannot be negative.");
    }
    maxRows = max;
  }
  public int getFetchSize() { return fetchSize; }
  public void setFetchSize(int rows) { fetchSize = rows; }
  public int getQueryTimeout() { return queryTimeout; }
  public void setQueryTimeout(int seconds) { queryTimeout = seconds; }
  public int getFetchDirection() { return ResultSet.FETCH_FORWARD; }
  /**
   * Forward fetching is accepted as a no-op; any other direction fails.
   */
  public void setFetchDirection(int direction) throws SQLException {
    if (direction != ResultSet.FETCH_FORWARD) {
      throw new SQLFeatureNotSupportedException("Only forward fetching is supported.");
    }
  }
  public int getResultSetType() { return resultSetType; }
  public int getResultSetConcurrency() { return resultSetConcurrency; }
  public int getResultSetHoldability() { return resultSetHoldability; }
  public SQLWarning getWarnings() { return null; }
  public void clearWarnings() { }
  public int getMaxFieldSize() { return 0; }
  public void setMaxFieldSize(int max) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setEscapeProcessing(boolean enable) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void cancel() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setCursorName(String name) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void addBatch(String sql) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void clearBatch() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public int[] executeBatch() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public ResultSet getGeneratedKeys() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  /**
   * These overloads drop the key request and fall through to executeUpdate, so they fail the same
   * way.
   */
  public int executeUpdate(String sql, int keys) throws SQLException { return executeUpdate(sql); }
  public int executeUpdate(String sql, int[] columns) throws SQLException { return executeUpdate(sql); }
  public int executeUpdate(String sql, String[] columns) throws SQLException { return executeUpdate(sql); }
  public boolean execute(String sql, int keys) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public boolean execute(String sql, int[] columns) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public boolean execute(String sql, String[] columns) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public void setPoolable(boolean poolable) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public boolean isPoolable() { return false; }
  public void closeOnCompletion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public boolean isCloseOnCompletion() { return false; }
  /**
   * Unwraps only to a type this statement already is, and then returns the statement itself.
   */
  public <T> T unwrap(Class<T> type) throws SQLException {
    if (type.isInstance(this)) {
      return type.cast(this);
    }
    throw new SQLException("Not a wrapper for " + type.getName());
  }
  public boolean isWrapperFor(Class<?> type) { return type.isInstance(this); }
}
