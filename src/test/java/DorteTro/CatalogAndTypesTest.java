/*
 * Checks that ScriptCatalog finds scripts under any letter case but only with their extension,
 * returns the same String instance through both lookups, and gives an empty catalog rather than
 * null for an unknown name. Also checks that UniqueList keeps the first value per case-insensitive
 * key and that IteratorCursor has no current item before advancing and keeps the last one after
 * running out.
 */
package DorteTro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class CatalogAndTypesTest {

    @Test
    void catalogFindsScriptsByAnyCaseWithExtension() throws Exception {
        ScriptCatalog catalog = ScriptCatalog.getBullhornCatalog();
        String script = catalog.getScript("entityfiles.rsd");
        assertTrue(script.contains("title=\"EntityFiles\""));
        assertSame(script, ScriptCatalog.getCatalog("bullhorncrm").getScript("EntityFiles.RSD"));
        assertNull(catalog.getScript("EntityFiles"));
        assertTrue(catalog.hasScript("sys_tables.rsd"));
        assertFalse(catalog.hasScript(""));
        assertTrue(Arrays.asList(catalog.getScriptNames()).contains("GETOAUTHACCESSTOKEN.RSB"));

        // An unknown name still returns a catalog object, yet hasCatalog reports false for it.
        ScriptCatalog unknown = ScriptCatalog.getCatalog("NoSuchCatalog");
        assertFalse(ScriptCatalog.hasCatalog("NoSuchCatalog"));
        assertEquals(0, unknown.getScriptNames().length);
        assertNull(unknown.getScript("ENTITYFILES.RSD"));
    }

    @Test
    void uniqueListKeepsFirstValueInOrder() {
        UniqueList<String> list = new UniqueList<>();
        list.addIfAbsent("Id", "first");
        list.addIfAbsent("Name", "name");
        // "ID" matches "Id" when case is ignored, so "second" is dropped and the order stays as
        // first added.
        list.addIfAbsent("ID", "second");
        assertEquals(List.of("first", "name"), list.getItems());
    }

    @Test
    void iteratorCursorStartsEmptyAndKeepsLast() {
        IteratorCursor cursor = new IteratorCursor(List.of("a", "b").iterator());
        assertNull(cursor.getCurrent());
        assertTrue(cursor.advance());
        assertEquals("a", cursor.getCurrent());
        assertTrue(cursor.advance());
        assertFalse(cursor.advance());
        assertEquals("b", cursor.getCurrent());
    }
}
