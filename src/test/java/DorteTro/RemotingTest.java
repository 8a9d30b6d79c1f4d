/*
 * Tests how RemotingOptions merges an ini-style config file with command-line flags into a
 * RemotingSession, and how bad starts fail. ini writes the file into the per-test temp folder
 * after replacing the GOOD marker with a working connection string. run parses the arguments,
 * starts the server and shuts it down at once, so tests inspect the session's settings without
 * serving any client. All runs use one BullhornStub started for the class.
 */
package DorteTro;

import static org.junit.jupiter.api.Assertions.*;

import bullhorn.BullhornStub;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RemotingTest {
    static BullhornStub stub;
    static String good;
    @TempDir
    Path folder;

    @BeforeAll
    static void start() throws Exception {
        stub = BullhornStub.start(0);
        good = "RestUrl=" + stub.restUrl() + ";OAuthAccessToken=" + BullhornStub.TOKEN;
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    /**
     * Returns the path as a string because it goes straight to the -f flag.
     */
    private String ini(String text) throws Exception {
        return Files.writeString(folder.resolve("daemon.ini"), text.replace("GOOD", good)).toString();
    }

    private RemotingSession run(String... args) throws Exception {
        RemotingSession session = new RemotingSession();
        RemotingOptions.startRemotingServer(session, RemotingOptions.parseArguments(args), "Test");
        session.shutdown();
        return session;
    }

    @Test
    void commandLineOverridesConfigFile() throws Exception {
        String config = ini("[mysqld]\nport=3310\nmax-connections=7\n[tdsd]\nport=0\n[users]\nann=pw1\nbob=pw2\n"
                + "[databases]\nmain=GOOD\nspare=GOOD;Extra=1\n[acl]\nmain=ann\n[config]\nTdsSetting=x\n");
        // -P 0 overrides the file's port 3310, while max-connections (as backlog), users,
        // databases and acl still come from the file in file order.
        RemotingSession session = run("-f", config, "-P", "0", "-v", "2", "-g", folder.resolve("log.txt").toString(), "-F", "0");
        assertEquals(0, session.getPort());
        assertEquals(7, session.getBacklog());
        assertEquals(List.of("ann", "bob"), session.getUsers());
        assertEquals(List.of("main", "spare"), List.copyOf(session.getDatabases().keySet()));
        assertEquals(Map.of("main", List.of("ann")), session.getAcl());
        // The CONNECTION property resolves to the server's REST URL, and the stored database
        // string no longer contains the token.
        assertEquals(stub.restUrl(), session.getProperty(RemotingSession.CONNECTION));
        assertFalse(session.getDatabases().get("main").contains(BullhornStub.TOKEN));
        String log = Files.readString(folder.resolve("log.txt"));
        assertTrue(log.contains("Test remoting server is starting.") && log.contains("Connection test successful.") && log.contains("running on port 0."));
        // In the log written through -g at verbosity 2, the token appears only as asterisks.
        assertTrue(log.contains("OAuthAccessToken=********"));

        // No -P here, so port 0 comes from [tdsd] rather than [mysqld]'s 3310, and the [config]
        // keys become session properties.
        RemotingSession tds = run("-f", config, "-t", "TDS");
        assertEquals(0, tds.getPort());
        assertEquals("x", tds.getProperty("TdsSetting"));
    }

    @Test
    void usersDatabasesAndTestDatabase() throws Exception {
        String config = ini("[mysqld]\nport=0\n[users]\nann=pw1\nbob=pw2\n[databases]\nmain=GOOD\nspare=RestUrl=http://127.0.0.1:1/;OAuthAccessToken=x\n");
        // -u together with -p replaces the file's users with the one given.
        RemotingSession both = run("-f", config, "-u", "carl", "-p", "secret");
        assertEquals(List.of("carl"), both.getUsers());
        assertEquals("secret", both.getPasswords().get("carl"));
        // -u without -p matches a file user case-insensitively and takes that user's spelling and
        // password from the file.
        RemotingSession matched = run("-f", config, "-u", "BOB");
        assertEquals(List.of("bob"), matched.getUsers());
        assertEquals("pw2", matched.getPasswords().get("bob"));
        RemotingSession paired = run("-f", config, "-d", "main");
        // With no [acl] section, every database lists every user; -d selects the test database,
        // compared after ValueCodec.decode on both sides.
        assertEquals(Map.of("main", List.of("ann", "bob"), "spare", List.of("ann", "bob")), paired.getAcl());
        assertEquals(ValueCodec.decode(paired.getTestDatabase()), ValueCodec.decode(good));
        // --test selects the test database the same way -d does.
        RemotingSession tested = run("-f", config, "--test", "main");
        assertEquals(ValueCodec.decode(good), ValueCodec.decode(tested.getTestDatabase()));
    }

    @Test
    void badStartsStopWithUsage() throws Exception {
        // System.out is swapped so the usage text can be captured, and it is restored in finally
        // so later tests print normally even when an assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // Four failing starts: a non-numeric port, a config file that does not exist, a
            // rejected token, and -d naming a database the file lacks.
            for (String[] args : new String[][]{{"-c", good, "-P", "abc"}, {"-P", "0", "-f", "none.ini"}, {"-c", "RestUrl=" + stub.restUrl() + ";OAuthAccessToken=bad", "-P", "0"},
                    {"-f", ini("[databases]\nmain=GOOD\n"), "-d", "Nowhere", "-P", "0"}}) {
                RemotingSession session = new RemotingSession();
                ConfigException error = assertThrows(ConfigException.class,
                        () -> RemotingOptions.startRemotingServer(session, RemotingOptions.parseArguments(args), "Test"));
                // Every failure carries the same message; the details go to standard output
                // together with the usage text, which is counted below.
                assertEquals("The remoting daemon cannot be started.", error.getMessage());
                // A failed start must leave nothing listening.
                assertFalse(session.isListening());
            }
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        // Two of the four starts report an empty connection string, and each of the four prints
        // the usage once, under the program name passed to startRemotingServer.
        assertEquals(2, text.split("The connection string cannot be empty.").length - 1);
        assertTrue(text.contains("The connection test failed"));
        assertEquals(4, text.split("usage: Test").length - 1);
    }

    @Test
    void unwritableLogFileStillStarts() throws Exception {
        RemotingSession session = new RemotingSession();
        // The log's parent folder does not exist, yet the server must still start and listen.
        RemotingOptions.startRemotingServer(session, RemotingOptions.parseArguments(new String[]{"-c", good, "-P", "0", "-v", "2", "-g", folder.resolve("missing/log.txt").toString()}), "Test");
        assertTrue(session.isListening());
        session.shutdown();
    }
}
