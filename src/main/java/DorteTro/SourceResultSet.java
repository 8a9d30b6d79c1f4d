/*
 * Copies an executed SourceCommand's column names, types and rows into an H2 in-memory result set.
 * The typed getters then route raw values through JdbcValueConverter, so values are converted when
 * read, not when stored.
 */
package DorteTro;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import org.h2.tools.SimpleResultSet;

/**
 * The result set of an executed command, with its metadata, over H2's SimpleResultSet. The
 * timestamp, date, time, bytes and string getters go through JdbcValueConverter.
 */
public class SourceResultSet extends SimpleResultSet {
  private final SourceConnection connection;

  public SourceResultSet(SourceCommand cmd, SourceConnection conn) throws SQLException {
    this.connection = conn;
    // Names and types are read by the same index, so the type list must be at least as long as the
    // name list; precision and scale are left at 0.
    for (int i = 0; i < cmd.getColumnNames().size(); i++) {
      addColumn(cmd.getColumnNames().get(i), cmd.getColumnTypes().get(i), 0, 0);
    }
    for (Object[] row : cmd.getRows()) {
      addRow(row);
    }
  }

  /**
   * The stored value as SimpleResultSet holds it, bypassing the conversions below.
   */
  private Object raw(int columnIndex) throws SQLException {
    return super.getObject(columnIndex);
  }

  /**
   * Keeps the converter's message and attaches the original exception as the cause.
   */
  private static SQLException wrap(ConfigException e) {
    return new SQLException(e.getMessage(), e);
  }

  /** A date and time comes back as a Timestamp. */
  @Override
  public Object getObject(int columnIndex) throws SQLException {
    Object value = raw(columnIndex);
    // Other values come back as stored, so only date-time values change type through getObject.
    return value instanceof DateTimeValue ? getTimestamp(columnIndex) : value;
  }

  @Override
  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    try {
      return JdbcValueConverter.toTimestamp(raw(columnIndex));
    } catch (ConfigException e) {
      throw wrap(e);
    }
  }

  @Override
  public Date getDate(int columnIndex) throws SQLException {
    try {
      return JdbcValueConverter.toSqlDate(raw(columnIndex));
    } catch (ConfigException e) {
      throw wrap(e);
    }
  }

  @Override
  public Time getTime(int columnIndex) throws SQLException {
    try {
      return JdbcValueConverter.toSqlTime(raw(columnIndex));
    } catch (ConfigException e) {
      throw wrap(e);
    }
  }

  @Override
  public byte[] getBytes(int columnIndex) throws SQLException {
    return JdbcValueConverter.toBytes(raw(columnIndex));
  }

  @Override
  public String getString(int columnIndex) throws SQLException {
    try {
      return JdbcValueConverter.toStringValue(raw(columnIndex));
    } catch (ConfigException e) {
      throw wrap(e);
    }
  }
}
