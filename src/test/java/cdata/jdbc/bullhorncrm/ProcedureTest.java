/*
 * Tests the driver's stored procedures, run as EXEC statements: the OAuth procedures, file
 * download and upload, schema export, clearing the metadata cache, and the refused or malformed
 * calls. Every connection goes through connect, which adds a client id and secret, a callback URL,
 * an OAuth server URL and a login URL that point at the class's BullhornStub. exec checks that a
 * procedure result set came back and moves it to its first row, so callers read values straight
 * away.
 */
package cdata.jdbc.bullhorncrm;

import static org.junit.jupiter.api.Assertions.*;

import DorteTro.ScriptDefinition;
import bullhorn.BullhornStub;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcedureTest {
    static BullhornStub stub;
    static Connection connection;

    @BeforeAll
    static void start() throws Exception {
        stub = BullhornStub.start(0);
        connection = connect("RestUrl=" + stub.restUrl() + ";OAuthAccessToken=" + BullhornStub.TOKEN);
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    static Connection connect(String connectionString) throws SQLException {
        // The login URL is the REST URL plus login, where the server trades an OAuth access token
        // for a REST token.
        return DriverManager.getConnection("jdbc:bullhorncrm:" + connectionString + ";OAuthClientId=stub-client;OAuthClientSecret=stub-secret"
                + ";CallbackUrl=http://localhost:8000/callback;OAuthServerUrl=" + stub.oauthUrl() + ";LoginUrl=" + stub.restUrl() + "login");
    }

    static ResultSet exec(Connection on, String sql) throws SQLException {
        ResultSet rows = on.createStatement().executeQuery(sql);
        // Fails early if EXEC returned an ordinary result set instead of the procedure result set
        // class.
        assertTrue(rows instanceof BullhornCRMSPResultSet);
        assertTrue(rows.next());
        return rows;
    }

    @Test
    void oauthFlow() throws Exception {
        String url = exec(connection, "EXEC GetOAuthAuthorizationURL State = 's1'").getString("URL");
        // The redirect URI is URL-encoded in the query, and the state value passes through
        // unchanged.
        assertEquals(stub.oauthUrl() + "authorize?response_type=code&client_id=stub-client&redirect_uri=http%3A%2F%2Flocalhost%3A8000%2Fcallback&state=s1", url);

        // APP mode returns tokens directly, and its refresh token feeds the refresh call on the
        // next line.
        ResultSet tokens = exec(connection, "EXEC GetOAuthAccessToken AuthMode = 'APP'");
        ResultSet refreshed = exec(connection, "EXEC RefreshOAuthAccessToken OAuthRefreshToken = '" + tokens.getString("OAuthRefreshToken") + "'");
        // Refreshing yields a different access token with ExpiresIn of 600 and a RestUrl, and a
        // new connection built from these two values can query.
        assertNotEquals(tokens.getString("OAuthAccessToken"), refreshed.getString("OAuthAccessToken"));
        assertEquals("600", refreshed.getString("ExpiresIn"));
        Connection renewed = connect("RestUrl=" + refreshed.getString("RestUrl") + ";OAuthAccessToken=" + refreshed.getString("OAuthAccessToken"));
        assertTrue(renewed.createStatement().executeQuery("SELECT * FROM Skill").next());
        // A refresh token the server never issued is rejected with SQLException, and WEB mode also
        // fails with these inputs.
        assertThrows(SQLException.class, () -> exec(connection, "EXEC RefreshOAuthAccessToken OAuthRefreshToken = 'used-or-wrong'"));
        assertThrows(SQLException.class, () -> exec(connection, "EXEC GetOAuthAccessToken AuthMode = 'WEB'"));
    }

    @Test
    void filesDownloadAndUpload(@TempDir Path folder) throws Exception {
        String sql = "EXEC DownloadFile EntityType = 'Candidate', EntityId = '1', FileId = '501'";
        // Without OutputFolder, the file content comes back base64-encoded in FileData.
        assertEquals("Hello, Ann!", new String(Base64.getDecoder().decode(exec(connection, sql).getString("FileData")), StandardCharsets.UTF_8));
        // With OutputFolder, the file is written under its stored name and Success is the string
        // true.
        assertEquals("true", exec(connection, sql + ", OutputFolder = '" + folder + "'").getString("Success"));
        assertEquals("Hello, Ann!", Files.readString(folder.resolve("resume.txt")));

        Path upload = Files.writeString(folder.resolve("notes.txt"), "notes");
        // EntityId and FileLocation are bound as parameters of the EXEC statement; the listing
        // below shows the stored name taken from the local file, notes.txt.
        PreparedStatement statement = connection.prepareStatement("EXEC UploadFile EntityType = 'Candidate', EntityId = ?, FileLocation = ?, ExternalId = 'x1'");
        statement.setString(1, "2");
        statement.setString(2, upload.toString());
        ResultSet uploaded = statement.executeQuery();
        assertTrue(uploaded.next());
        ResultSet listed = connection.createStatement().executeQuery("SELECT Id, Name FROM EntityFiles WHERE EntityType = 'Candidate' AND EntityId = '2'");
        assertTrue(listed.next());
        // The FileId the upload returns is the Id that the EntityFiles listing then shows for that
        // record.
        assertEquals(uploaded.getString("FileId"), listed.getString("Id"));
        assertEquals("notes.txt", listed.getString("Name"));
    }

    @Test
    void createSchemaReadsBack() throws Exception {
        // The schema text comes back base64-encoded; ScriptDefinition parses it so its title,
        // attributes and operation names can be checked.
        String text = new String(Base64.getDecoder().decode(exec(connection, "EXEC CreateSchema TableName = 'Candidate'").getString("FileData")), StandardCharsets.UTF_8);
        ScriptDefinition script = new ScriptDefinition(text);
        assertEquals("Candidate", script.info.get("title"));
        assertEquals("ID", script.attrs.get(0).get("name"));
        assertEquals("owner.id", script.attrs.stream().filter(a -> a.get("name").equals("Ownerid")).findFirst().get().get("other:internalname"));
        // Exactly these five operations, in this order.
        assertEquals(List.of("bullhorncrmadoSelect", "bullhorncrmadoInsert", "bullhorncrmadoUpdate", "bullhorncrmadoDelete", "bullhorncrmadoGetDeleted"), script.ops);
    }

    @Test
    void metadataCacheCleared() throws Exception {
        // A connection of its own, so its metadata cache starts empty and the counts do not depend
        // on what the shared connection has cached.
        Connection own = connect("RestUrl=" + stub.restUrl() + ";OAuthAccessToken=" + BullhornStub.TOKEN);
        String count = "SELECT TableName FROM sys_tables";
        int before = 0;
        for (ResultSet rows = own.createStatement().executeQuery(count); rows.next(); before++) { }
        // The added search stays on the shared server for the rest of the class.
        stub.addSavedSearch("Later", "Skill", "name:SQL", List.of("id"));
        int cached = 0;
        for (ResultSet rows = own.createStatement().executeQuery(count); rows.next(); cached++) { }
        exec(own, "EXEC SYS_CLEARMETADATACACHE CacheType = 'Views'");
        int after = 0;
        for (ResultSet rows = own.createStatement().executeQuery(count); rows.next(); after++) { }
        // before equals cached, so the second count came from the cache; after clearing Views, the
        // third count sees the one added view.
        assertEquals(before, cached);
        assertEquals(before + 1, after);
    }

    @Test
    void refusalsAndMissingInputs() {
        // The license procedures are refused with SQLException, DownloadFile without EntityId
        // names the missing input, and an unknown procedure fails.
        SQLException refused = assertThrows(SQLException.class, () -> exec(connection, "EXEC SYS_ACTIVATELICENSE ProductKey = 'k', FileLocation = 'f'"));
        assertTrue(refused.getMessage().contains("refused"));
        assertThrows(SQLException.class, () -> exec(connection, "EXEC SYS_INSTALLTRIALLICENSE Name = 'n', Email = 'e', FileLocation = 'f'"));
        assertTrue(assertThrows(SQLException.class, () -> exec(connection, "EXEC DownloadFile EntityType = 'Candidate'")).getMessage().contains("EntityId"));
        assertThrows(SQLException.class, () -> exec(connection, "EXEC NoSuchProcedure"));
    }
}
