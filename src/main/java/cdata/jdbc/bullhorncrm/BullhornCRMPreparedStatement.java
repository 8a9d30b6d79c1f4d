/*
 * Keeps the SQL text given at construction and a list of parameter values filled by 1-based index.
 * executeQuery and execute hand that text and an array of the values to the inherited run method.
 * Every supported setter goes through set, which checks that the statement is open, pads the list
 * with nulls and stores the value unconverted; the type hints, lengths and scales some setters
 * take are ignored. Updates, batches, metadata, Calendar-adjusted dates and many value kinds
 * (ASCII and national-character streams, LOBs, arrays, URLs and more) throw
 * SQLFeatureNotSupportedException, and the execute overloads that take SQL are refused.
 */
package cdata.jdbc.bullhorncrm;

import DorteTro.SourceConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A statement prepared once, whose ? markers take the values set by index before each run.
 */
public class BullhornCRMPreparedStatement extends BullhornCRMStatement implements PreparedStatement {
    /**
     * Fixed at construction and sent unchanged by executeQuery and execute; it is not parsed here,
     * and nothing here compares the number of markers with the number of values.
     */
    private final String sql;
    /**
     * Slot i-1 holds the value for index i; the list grows only through set, so it can be shorter
     * than the number of markers, and slots skipped over stay null.
     */
    private final List<Object> params = new ArrayList<Object>();

    public BullhornCRMPreparedStatement(SourceConnection connection, String sql, int rsType, int rsConcurrency, int rsHoldability) throws SQLException {
        super(connection, rsType, rsConcurrency, rsHoldability);
        this.sql = sql;
    }

    /**
     * An index of 0 or below is rejected before anything changes. Example: on an empty list,
     * setting index 3 adds three nulls and then replaces slot 2, so indexes 1 and 2 run as null
     * unless they are set later.
     */
    private void set(int index, Object value) throws SQLException {
        checkOpen();
        if (index < 1) {
            throw new SQLException("Parameter indexes start at 1.");
        }
        // Padding is needed because List.set throws when the slot does not exist yet; an index
        // already present skips the loop and is overwritten.
        while (params.size() < index) {
            params.add(null);
        }
        params.set(index - 1, value);
    }

    /**
     * toArray builds a new array, so later setter calls cannot alter the array already handed to
     * run.
     */
    public ResultSet executeQuery() throws SQLException { return run(sql, params.toArray()); }
    /**
     * Reports true, the JDBC signal that the outcome is a result set, whenever run returns without
     * throwing.
     */
    public boolean execute() throws SQLException { run(sql, params.toArray()); return true; }
    public int executeUpdate() throws SQLException { throw new SQLFeatureNotSupportedException("Updates are not supported."); }
    /**
     * These String overloads come from the Statement contract; a prepared statement only runs the
     * text it was built with.
     */
    public ResultSet executeQuery(String sql) throws SQLException { throw new SQLException("A prepared statement runs its own SQL."); }
    public boolean execute(String sql) throws SQLException { throw new SQLException("A prepared statement runs its own SQL."); }
    /**
     * Empties the list without an open check, so the next run sends an empty array unless values
     * are set again.
     */
    public void clearParameters() { params.clear(); }
    /**
     * The SQL type is ignored; the slot simply becomes null.
     */
    public void setNull(int index, int sqlType) throws SQLException { set(index, null); }
    public void setNull(int index, int sqlType, String typeName) throws SQLException { set(index, null); }
    public void setBoolean(int index, boolean x) throws SQLException { set(index, x); }
    public void setByte(int index, byte x) throws SQLException { set(index, x); }
    public void setShort(int index, short x) throws SQLException { set(index, x); }
    public void setInt(int index, int x) throws SQLException { set(index, x); }
    public void setLong(int index, long x) throws SQLException { set(index, x); }
    public void setFloat(int index, float x) throws SQLException { set(index, x); }
    public void setDouble(int index, double x) throws SQLException { set(index, x); }
    public void setBigDecimal(int index, BigDecimal x) throws SQLException { set(index, x); }
    public void setString(int index, String x) throws SQLException { set(index, x); }
    public void setNString(int index, String x) throws SQLException { set(index, x); }
    public void setBytes(int index, byte[] x) throws SQLException { set(index, x); }
    public void setDate(int index, Date x) throws SQLException { set(index, x); }
    public void setTime(int index, Time x) throws SQLException { set(index, x); }
    public void setTimestamp(int index, Timestamp x) throws SQLException { set(index, x); }
    public void setObject(int index, Object x) throws SQLException { set(index, x); }
    /**
     * The target SQL type and scale are ignored, and the object is stored exactly as passed.
     */
    public void setObject(int index, Object x, int sqlType) throws SQLException { set(index, x); }
    public void setObject(int index, Object x, int sqlType, int scale) throws SQLException { set(index, x); }
    /**
     * The stream object itself is stored and not read here; the length forms ignore their length.
     */
    public void setBinaryStream(int index, InputStream x) throws SQLException { set(index, x); }
    public void setBinaryStream(int index, InputStream x, int length) throws SQLException { set(index, x); }
    public void setBinaryStream(int index, InputStream x, long length) throws SQLException { set(index, x); }
    /**
     * Unlike a binary stream, the reader is drained here into one String in 4096-char chunks,
     * stopping at the first read that returns zero or less; the reader is not closed. An
     * IOException becomes an SQLException with the same message and cause. The open check in set
     * runs only after reading, so on a closed statement the reader is consumed before the call
     * fails.
     */
    public void setCharacterStream(int index, Reader x) throws SQLException {
        StringBuilder text = new StringBuilder();
        try {
            char[] buffer = new char[4096];
            for (int n; (n = x.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        }
        set(index, text.toString());
    }
    /**
     * Both length forms read the whole reader whatever the length says.
     */
    public void setCharacterStream(int index, Reader x, int length) throws SQLException { setCharacterStream(index, x); }
    public void setCharacterStream(int index, Reader x, long length) throws SQLException { setCharacterStream(index, x); }
    /**
     * Only the Calendar forms are refused; the plain date, time and timestamp setters above store
     * their value as is.
     */
    public void setDate(int index, Date x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setTime(int index, Time x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setTimestamp(int index, Timestamp x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setAsciiStream(int index, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setAsciiStream(int index, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setAsciiStream(int index, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Deprecated
    public void setUnicodeStream(int index, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNCharacterStream(int index, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNCharacterStream(int index, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setRef(int index, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBlob(int index, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBlob(int index, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBlob(int index, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setClob(int index, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setClob(int index, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setClob(int index, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNClob(int index, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNClob(int index, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNClob(int index, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setArray(int index, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setURL(int index, URL x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setRowId(int index, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setSQLXML(int index, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * No batching and no statement or parameter metadata: each of these three throws.
     */
    public void addBatch() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSetMetaData getMetaData() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ParameterMetaData getParameterMetaData() throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
