/*
 * End-to-end tests of the JDBC driver: DriverManager selects it by the jdbc:bullhorncrm: prefix,
 * and SQL runs against a BullhornStub started once for the class. One shared connection serves
 * most tests; a test that needs other server data or a bad token opens its own connection. The
 * tests cover system tables, entity and view rows, tables that need input conditions, functions
 * with generated column names, value getters and error messages.
 */
package cdata.jdbc.bullhorncrm;

import static org.junit.jupiter.api.Assertions.*;

import bullhorn.BullhornStub;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DriverTest {
    static BullhornStub stub;
    static Connection connection;

    @BeforeAll
    static void start() throws Exception {
        stub = BullhornStub.start(0);
        // The text after the prefix is the connection string, with the same RestUrl and
        // OAuthAccessToken settings that SourceConnection takes.
        connection = DriverManager.getConnection("jdbc:bullhorncrm:RestUrl=" + stub.restUrl() + ";OAuthAccessToken=" + BullhornStub.TOKEN);
    }

    @AfterAll
    static void stop() throws Exception {
        connection.close();
        stub.stop();
    }

    /**
     * Drains the rows, so a second call on the same result set returns an empty list.
     */
    static List<String> column(ResultSet rows, String name) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rows.next()) {
            values.add(rows.getString(name));
        }
        return values;
    }

    static ResultSet query(String sql) throws SQLException {
        return connection.createStatement().executeQuery(sql);
    }

    @Test
    void systemTables() throws Exception {
        List<String> tables = column(query("SELECT * FROM sys_tables"), "TableName");
        // The saved-search view comes ahead of the entity tables, and Placement is listed as in
        // the default table list.
        assertEquals(List.of("SavedSearch_Active_candidates", "Candidate", "Skill", "CorporateUser", "Placement"), tables);
        assertEquals(List.of("ID", "Name"), column(query("SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'Skill'"), "ColumnName"));
        assertEquals(List.of("ID"), column(query("SELECT * FROM sys_indexes WHERE TableName = 'Skill'"), "ColumnName"));
        // sys_connect returns no rows for this connection.
        assertFalse(query("SELECT * FROM sys_connect").next());
    }

    @Test
    void entityRowsWithConditions() throws Exception {
        // The bound value filters Status to Inactive, which only Bob's record has; getInt reads
        // Ownerid as the number 11.
        PreparedStatement statement = connection.prepareStatement("SELECT FirstName, Ownerid, AddressCity FROM Candidate WHERE Status = ?");
        statement.setString(1, "Inactive");
        ResultSet rows = statement.executeQuery();
        assertTrue(rows.next());
        assertEquals("Bob", rows.getString(1));
        assertEquals(11, rows.getInt("Ownerid"));
        assertEquals("Denver", rows.getString(3));
        assertFalse(rows.next());

        // A condition on the LuceneQuery pseudo column is taken as the search text itself, here
        // filtering on address.city.
        assertEquals(List.of("Ann"), column(query("SELECT FirstName FROM Candidate WHERE LuceneQuery = 'address.city:Boston'"), "FirstName"));
        // Bracketed and double-quoted identifiers resolve to the plain table and column names.
        assertEquals(List.of("SQL"), column(query("SELECT [Name] FROM \"Skill\" WHERE ID = 101"), "Name"));
        assertEquals(List.of("1"), column(query("SELECT * FROM SavedSearch_Active_candidates"), "ID"));
    }

    @Test
    void scriptTableInputs() throws Exception {
        // EntityFiles needs both EntityType and EntityId in the WHERE clause; without EntityId the
        // query fails with a message naming entityid in lower case.
        assertEquals(List.of("resume.txt"), column(query("SELECT Name FROM EntityFiles WHERE EntityType = 'Candidate' AND EntityId = '1'"), "Name"));
        SQLException missing = assertThrows(SQLException.class, () -> query("SELECT * FROM EntityFiles WHERE EntityType = 'Candidate'"));
        assertTrue(missing.getMessage().contains("entityid"));
        assertEquals(List.of("Active candidates"), column(query("SELECT * FROM SavedSearches"), "Name"));
    }

    @Test
    void scriptTableConditions() throws Exception {
        // The TableName condition matches case-insensitively, and the returned row keeps the
        // declared spelling Skill.
        assertEquals(List.of("Skill"), column(query("SELECT TableName FROM sys_tables WHERE TableName = 'skill'"), "TableName"));
        assertEquals(List.of("Status"), column(query("SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'Candidate' AND ColumnName = 'Status'"), "ColumnName"));
        // sys_data, given Table and ID conditions, returns the same Name values as querying Skill
        // directly; without Table it fails.
        assertEquals(column(query("SELECT * FROM Skill WHERE ID = 101"), "Name"), column(query("SELECT * FROM sys_data WHERE Table = 'Skill' AND ID = 101"), "Name"));
        assertTrue(assertThrows(SQLException.class, () -> query("SELECT * FROM sys_data")).getMessage().contains("'Table' is required"));
        // A second server gets 24 extra searches, 25 in all. That is more than the 20 entries per
        // page it sends unless asked, so SavedSearches must read past the first page.
        BullhornStub other = BullhornStub.start(0);
        for (int i = 0; i < 24; i++) {
            other.addSavedSearch("Search " + i, "Candidate", "status:Active", List.of("id"));
        }
        try (Connection many = DriverManager.getConnection("jdbc:bullhorncrm:RestUrl=" + other.restUrl() + ";OAuthAccessToken=" + BullhornStub.TOKEN)) {
            assertEquals(25, column(many.createStatement().executeQuery("SELECT * FROM SavedSearches"), "Name").size());
        } finally {
            other.stop();
        }
    }

    @Test
    void functionsAndGetters() throws Exception {
        ResultSet rows = query("SELECT UPPER(FirstName), RIGHT(LastName, 2) AS Tail, RIGHT(FirstName, 1), DateAdded FROM Candidate WHERE ID = 1");
        // Unnamed select items get Column0 and Column1 in order, while the aliased item keeps Tail
        // and uses no number.
        assertEquals("Column0", rows.getMetaData().getColumnName(1));
        assertEquals("Tail", rows.getMetaData().getColumnName(2));
        assertEquals("Column1", rows.getMetaData().getColumnName(3));
        assertTrue(rows.next());
        assertEquals("ANN", rows.getString("Column0"));
        // RIGHT(LastName, 2) returns the last two characters of the last name.
        assertEquals("ee", rows.getString(2));
        // DateAdded keeps its milliseconds: 1704067200123 ms is 123 ms past the second, so
        // getNanos gives 123 × 1,000,000 = 123000000, while getString drops the fraction.
        assertEquals(1704067200123L, rows.getTimestamp("DateAdded").getTime());
        assertEquals(123000000, rows.getTimestamp(4).getNanos());
        assertEquals("2024-01-01 00:00:00", rows.getString(4));
        ResultSet names = query("SELECT FirstName FROM Candidate WHERE ID = 1");
        assertTrue(names.next());
        // String.getBytes uses the platform default charset, which gives the same bytes for ASCII
        // text such as Ann.
        assertArrayEquals("Ann".getBytes(), names.getBytes(1));
    }

    @Test
    void errors() throws Exception {
        Statement statement = connection.createStatement();
        // Unknown tables and columns are named in the message, a call to UPPER with two arguments
        // names the function, and a select with no items fails too.
        assertTrue(assertThrows(SQLException.class, () -> statement.executeQuery("SELECT * FROM Nope")).getMessage().contains("'Nope' does not exist"));
        assertTrue(assertThrows(SQLException.class, () -> statement.executeQuery("SELECT Nope FROM Skill")).getMessage().contains("'Nope'"));
        assertTrue(assertThrows(SQLException.class, () -> statement.executeQuery("SELECT UPPER(Name, Name) FROM Skill")).getMessage().contains("UPPER"));
        assertThrows(SQLException.class, () -> statement.executeQuery("SELECT FROM Skill"));
        // The bad-token connection may fail either when it is opened or on its first query; the
        // lambda covers both.
        assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:bullhorncrm:RestUrl=" + stub.restUrl() + ";OAuthAccessToken=bad")
                .createStatement().executeQuery("SELECT * FROM Skill"));
    }
}
