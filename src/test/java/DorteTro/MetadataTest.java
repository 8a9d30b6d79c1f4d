/*
 * Drives SourceConnection's metadata calls against a BullhornStub started once for the class on
 * port 0, which lets the system pick a free port. It checks table lists, views and column
 * attributes under different connection-string settings. Every connection comes from connect,
 * which adds the server's REST URL and an accepted token, so each test passes only the settings it
 * varies. All tests share that server except the view test, which starts its own so that its 500
 * extra saved searches stay out of the other tests.
 */
package DorteTro;

import static org.junit.jupiter.api.Assertions.*;

import bullhorn.BullhornStub;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MetadataTest {
    static BullhornStub stub;

    @BeforeAll
    static void start() throws Exception {
        stub = BullhornStub.start(0);
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    /**
     * The caller's settings follow a trailing semicolon, so an empty string gives a connection
     * with default settings only.
     */
    static SourceConnection connect(String settings) {
        return new SourceConnection("RestUrl=" + stub.restUrl() + ";OAuthAccessToken=" + BullhornStub.TOKEN + ";" + settings);
    }

    static List<String> names(List<? extends TableInfo> rows) {
        return rows.stream().map(TableInfo::getName).collect(Collectors.toList());
    }

    static Map<String, ColumnInfo> columns(SourceConnection connection, String table) throws Exception {
        // Keyed by column name; Collectors.toMap throws on a duplicate key, so a table that lists
        // one name twice fails here before any assertion runs.
        return connection.getColumns(table).getColumns().stream().collect(Collectors.toMap(ColumnInfo::getName, c -> c));
    }

    @Test
    void tableListFollowsSettings() throws Exception {
        // With default settings the list is exactly these four entities, in this order.
        assertEquals(List.of("Candidate", "Skill", "CorporateUser", "Placement"), names(connect("").getTables(null, null, null)));
        assertTrue(names(connect("IncludeCustomTables=true").getTables(null, null, null)).contains("CustomObject1Instance"));
        // Including custom tables adds the custom object table but still leaves ZipCodeGis out.
        assertFalse(names(connect("IncludeCustomTables=true").getTables(null, null, null)).contains("ZipCodeGis"));

        // With both settings, Placement is absent and the candidate-to-skills association comes
        // last, where the index 3 below expects it.
        List<TableInfo> tables = connect("ExpandAssociations=true;VerifyEntitlements=true").getTables(null, null, null);
        assertEquals(List.of("Candidate", "Skill", "CorporateUser", "CandidateToSkillsAssociations"), names(tables));
        TableInfo association = tables.get(3);
        assertEquals("entity/Candidate/{candidateid}/skills/{skillsid}", association.get("other:associationswriteurl"));
        assertEquals("true", association.get("other:usesearchendpoint"));
        assertTrue(tables.get(0).get("other:metaurl").endsWith("/meta/Candidate?fields=*&meta=full"));
        // A token the server rejects must surface as ConfigException by the time tables are
        // listed; the lambda covers both the constructor and getTables.
        assertThrows(ConfigException.class, () -> new SourceConnection("RestUrl=" + stub.restUrl() + ";OAuthAccessToken=wrong").getTables(null, null, null));
    }

    @Test
    void viewsFromSavedSearchesAndLayouts() throws Exception {
        // The server sends 20 entries per page unless the client asks for more, so 501 searches
        // take 26 pages and the views must be read past the first page.
        BullhornStub paged = BullhornStub.start(0);
        try {
            for (int i = 0; i < 500; i++) {
                paged.addSavedSearch("Search " + i, "Skill", "name:x", List.of("id"));
            }
            SourceConnection connection = new SourceConnection("RestUrl=" + paged.restUrl() + ";OAuthAccessToken=" + BullhornStub.TOKEN + ";ListLayouts=Candidate");
            List<TableInfo> views = connection.getViews();
            // The 500 added searches plus the seeded active-candidates search give 501
            // saved-search views, and the Candidate layout named by ListLayouts adds one more, at
            // index 501.
            assertEquals(501 + 1, views.size());
            assertEquals("SavedSearch_Active_candidates", views.get(0).getName());
            assertEquals("Candidate", views.get(0).get("other:entityname"));
            assertEquals("VIEW", views.get(0).get("TableType"));
            TableInfo layout = views.get(501);
            assertEquals("CandidateQuickViewLayout", layout.getName());
            // A layout's meta URL targets the field meta of its entity, not the entity's plain
            // meta URL.
            assertTrue(layout.get("other:metaurl").contains("/meta/Candidate/fields/meta?"));
            // The layout's columns are its fields, followed by the LuceneQuery pseudo column.
            assertEquals(List.of("ID", "FirstName", "LastName", "LuceneQuery"),
                    names(connection.getColumns("CandidateQuickViewLayout").getColumns()));
        } finally {
            paged.stop();
        }
    }

    @Test
    void entityColumns() throws Exception {
        Map<String, ColumnInfo> labelled = columns(connect(""), "Candidate");
        // Display names are the default, so fields get label-style names: the owner reference
        // becomes Ownerid, with internal name owner.id and type integer, and the address part
        // becomes AddressCity.
        assertEquals("true", labelled.get("ID").get("IsKey"));
        assertEquals("50", labelled.get("FirstName").get("ColumnSize"));
        assertEquals("owner.id", labelled.get("Ownerid").get("other:internalname"));
        assertEquals("integer", labelled.get("Ownerid").get("DataTypeName"));
        assertEquals("address.city", labelled.get("AddressCity").get("other:internalname"));
        assertEquals("datetime", labelled.get("DateAdded").get("DataTypeName"));
        // ID carries no filterableinlucine attribute at all, while IsAnonymized carries false, so
        // callers must treat null and false as separate cases.
        assertEquals("true", labelled.get("LuceneQuery").get("IsPseudoColumn"));
        assertEquals("true", labelled.get("FirstName").get("other:sortable"));
        assertEquals("false", labelled.get("IsAnonymized").get("other:filterableinlucine"));
        assertNull(labelled.get("ID").get("other:filterableinlucine"));
        // No column is named Skills or Attachments.
        assertNull(labelled.get("Skills"));
        assertNull(labelled.get("Attachments"));
        // The order is checked on a fresh connection: the key column comes first and the
        // LuceneQuery pseudo column comes last.
        List<String> order = connect("").getColumns("Candidate").getColumns().stream().map(ColumnInfo::getName).toList();
        assertEquals("ID", order.get(0));
        assertEquals("LuceneQuery", order.get(order.size() - 1));

        // Without display names the raw field names come through: firstName keeps its case and
        // address.city becomes addresscity. Without custom fields, customText1 is dropped.
        Map<String, ColumnInfo> named = columns(connect("UseDisplayNames=false;IncludeCustomFields=false"), "Candidate");
        assertTrue(named.containsKey("firstName"));
        assertTrue(named.containsKey("addresscity"));
        assertFalse(named.containsKey("customText1"));
        // Skill gets no LuceneQuery column, so the pseudo column is not added to every entity.
        assertFalse(columns(connect(""), "Skill").containsKey("LuceneQuery"));
    }

    @Test
    void viewAndAssociationColumns() throws Exception {
        SourceConnection connection = connect("ExpandAssociations=true");
        // A saved-search view exposes exactly these three columns, in this order.
        assertEquals(List.of("ID", "FirstName", "Status"), names(connection.getColumns("SavedSearch_Active_candidates").getColumns()));

        Map<String, ColumnInfo> association = columns(connection, "CandidateToSkillsAssociations");
        // Association columns are the owner's key, the associated key in the field's own case, and
        // a read-only deleted flag; skillsId maps to the response path skills/data/id.
        assertEquals(List.of("CandidateId", "skillsId", "IsPrimaryRecordDeleted"),
                names(connection.getColumns("CandidateToSkillsAssociations").getColumns()));
        assertEquals("skills/data/id", association.get("skillsId").get("other:internalpath"));
        assertEquals("true", association.get("IsPrimaryRecordDeleted").get("IsReadOnly"));
        assertEquals("BullhornCRM", association.get("CandidateId").get("BaseSchemaName"));
        assertEquals("BullhornCRM", association.get("skillsId").get("BaseCatalogName"));
    }
}
