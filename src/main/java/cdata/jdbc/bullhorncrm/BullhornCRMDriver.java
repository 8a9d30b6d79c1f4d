/*
 * Implements the JDBC driver, which registers itself with DriverManager when the class loads.
 * connect takes a URL starting with PREFIX in any case, appends the given properties to the rest
 * of the URL and opens a SourceConnection on the result. main parses command-line options and
 * reads driver.properties. Depending on the option, it then prints the version, the build or a
 * node id, collects licence details from the console, or starts the remoting server.
 */
package cdata.jdbc.bullhorncrm;

import DorteTro.LicenseServer;
import DorteTro.RemotingOptions;
import DorteTro.RemotingSession;
import DorteTro.SourceConnection;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import org.apache.commons.cli.CommandLine;

/**
 * The JDBC driver: jdbc:bullhorncrm: followed by the connection string (Name=Value;...), to which
 * the properties given to connect are added. Its main starts the remoting daemon.
 */
public class BullhornCRMDriver implements Driver {
    static final String PREFIX = "jdbc:bullhorncrm:";

    static {
        // Loading the class is enough for DriverManager to find this one shared instance.
        try {
            DriverManager.registerDriver(new BullhornCRMDriver());
        } catch (SQLException e) {
            // A registration failure makes the class fail to initialize.
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        // Following the JDBC contract, a URL meant for another driver gives null so DriverManager
        // can try the next one.
        if (!acceptsURL(url)) {
            return null;
        }
        // Example: PREFIX + "User=a" with info {Password=b} gives "User=a;Password=b"; the order
        // of the properties from info is not fixed.
        StringBuilder connectionString = new StringBuilder(url.substring(PREFIX.length()));
        if (info != null) {
            for (String name : info.stringPropertyNames()) {
                connectionString.append(';').append(name).append('=').append(info.getProperty(name));
            }
        }
        return new SourceConnection(connectionString.toString());
    }

    public boolean acceptsURL(String url) {
        // The prefix is compared ignoring case, and a null URL gives false.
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

    /**
     * The remoting daemon's start: --version and -b print the version and the build number, -n this
     * machine's node id, -l asks for the licence details and hands them to the licence server;
     * anything else starts the daemon, which runs while it listens.
     */
    public static void main(String[] args) throws Exception {
        CommandLine parsed;
        try {
            parsed = RemotingOptions.parseArguments(args);
        } catch (Exception e) {
            System.err.println(e.getMessage());
            // Status 2 marks bad arguments, apart from status 1 for later failures; the return
            // only lets parsed count as definitely assigned.
            System.exit(2);
            return;
        }
        Properties driver = new Properties();
        try (InputStream in = BullhornCRMDriver.class.getResourceAsStream("driver.properties")) {
            driver.load(in);
        }
        // Options are tested in this order and only the first one present acts, so --version with
        // -n prints only the version.
        if (parsed.hasOption(RemotingOptions.versionOption)) {
            System.out.println("BullhornCRM JDBC driver " + driver.getProperty("version"));
        } else if (parsed.hasOption(RemotingOptions.buildAlias)) {
            System.out.println("Build " + driver.getProperty("build"));
        } else if (parsed.hasOption(RemotingOptions.nodeIdAlias)) {
            System.out.println(nodeId());
        } else if (parsed.hasOption(RemotingOptions.licenseAlias)) {
            BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            // The TreeMap hands the details over sorted by field name.
            Map<String, String> details = new TreeMap<String, String>();
            System.out.print("Licence type (TRIAL or FULL): ");
            // String.valueOf turns the null that readLine gives at end of input into "null"
            // instead of failing.
            details.put("Type", String.valueOf(console.readLine()).trim());
            // A trial licence, in any case, asks for Name and Email; any other type, typos
            // included, asks for ProductKey.
            for (String field : "TRIAL".equalsIgnoreCase(details.get("Type")) ? new String[]{"Name", "Email"} : new String[]{"ProductKey"}) {
                System.out.print(field + ": ");
                details.put(field, String.valueOf(console.readLine()).trim());
            }
            try {
                LicenseServer.install(details);
            } catch (Exception e) {
                System.err.println(e.getMessage());
                System.exit(1);
            }
        } else {
            try {
                // Runs the daemon until the server stops; a start failure exits with status 1.
                RemotingOptions.startRemotingServer(new RemotingSession(), parsed, "BullhornCRM");
            } catch (Exception e) {
                System.err.println(e.getMessage());
                System.exit(1);
            }
        }
    }

    /** A digest of this machine's host name and network hardware addresses. */
    static String nodeId() throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // The host name goes in first, then each interface's hardware address in enumeration
        // order; interfaces without one are skipped, so changing the name or the adapters changes
        // the id.
        digest.update(InetAddress.getLocalHost().getHostName().getBytes(StandardCharsets.UTF_8));
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (nic.getHardwareAddress() != null) {
                digest.update(nic.getHardwareAddress());
            }
        }
        // Only the first 8 bytes of the 32-byte digest are used, giving 16 uppercase hex
        // characters.
        return HexFormat.of().withUpperCase().formatHex(digest.digest(), 0, 8);
    }
}
