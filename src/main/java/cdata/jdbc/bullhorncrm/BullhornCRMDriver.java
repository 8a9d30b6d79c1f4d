package cdata.jdbc.bullhorncrm;

import DorteTro.pfc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver: jdbc:bullhorncrm: followed by the connection string (Name=Value;...), to which
 * the properties given to connect are added.
 */
public class BullhornCRMDriver implements Driver {
    static final String PREFIX = "jdbc:bullhorncrm:";

    static {
        try {
            DriverManager.registerDriver(new BullhornCRMDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        StringBuilder connectionString = new StringBuilder(url.substring(PREFIX.length()));
        if (info != null) {
            for (String name : info.stringPropertyNames()) {
                connectionString.append(';').append(name).append('=').append(info.getProperty(name));
            }
        }
        return new pfc(connectionString.toString());
    }

    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
