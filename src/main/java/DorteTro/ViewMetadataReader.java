/*
 * Commits one VIEW table row per record, in two phases. First it pages through saved searches with
 * count=500 per request, rerunning the base process while a page filled up; then, when the
 * listlayouts option names entities, it requests each entity's layouts and builds a view per
 * enabled layout. handleRecord picks the builder from inLayoutPhase, and the fields carry paging
 * counters and the current layout between calls, so the saved-search loop must finish before the
 * layout loop starts.
 */
package DorteTro;

import java.util.ArrayList;
import java.util.Hashtable;

public class ViewMetadataReader extends MetadataReaderBase {
    /**
     * Set by buildSavedSearchView when a page filled up, telling process to run another request.
     */
    private boolean needsRepeat = false;
    private boolean inLayoutPhase = false;
    /**
     * Offset added to processedCount to form the start paging parameter.
     */
    private int baseStart = 0;
    /**
     * Counts saved-search rows across all pages; zero also marks the first request in
     * prepareRequest.
     */
    private int processedCount = 0;
    private TableInfo currentLayout = null;
    private UrlBuilder queryParams = null;
    private String catalogName;
    private String schemaName;

    @Override
    public void process() throws ConfigException {
        if (!ValueCodec.isReady(super.context))
            return;

        // Get schema context
        schemaName = super.connection.getSchemaName();
        catalogName = super.connection.getCatalogName();

        try {
            ValueCodec.initialize(super.connection, null, null, null, false, false);
        } catch (ConfigException ex) {
            // Failure here is ignored
        }

        // Process saved searches
        do {
            // Cleared before each pass so only a full page in this pass triggers the next: if
            // pages return 500 and then 230 rows, 730 % 500 is not 0 and the loop stops, while a
            // total of exactly 1000 costs one more request that returns no rows.
            needsRepeat = false;

            super.process();

        } while (needsRepeat);

        // Process layouts next
        inLayoutPhase = true;
        // inLayoutPhase is already set, so handleRecord routes these records to buildLayoutView.
        TableInfo[] layouts = this.loadLayouts();
        for (int i = 0; i < layouts.length; i++) {
            // currentLayout must be set before execute, since buildLayoutView reads it for each
            // returned record.
            currentLayout = layouts[i];

            // Prepare metadata reader
            options.set("url", currentLayout.get("other:metaurl"));
            options.set("repeatelementxpath", "/json/layouts");
            options.set("requesttype", "get");

            // Process request
            context.execute(target, options, this);
        }
    }

    @Override
    public void prepareRequest() throws ConfigException {
        // Check if requesting for the first time, if yes then
        if (processedCount == 0) {
            // Set-up query parameters
            queryParams = new UrlBuilder(StringUtils.format("{0}savedSearch", baseUrl));

            // Set-up navigations
            repeatElementPath = "/json/data";
        }

        // Set-up paging parameters
        queryParams.setParameter("count", "500");
        // baseStart + processedCount is added as ints before the concatenation with "", so with
        // baseStart 0 and 500 rows the start is "500", not "0500".
        queryParams.setParameter("start", baseStart + processedCount + "");

        // Build request string
        requestUrl = queryParams.toString();
    }

    @Override
    public void handleRecord(DataRow r) throws ConfigException {
        if (inLayoutPhase) {
            buildLayoutView(r);
        } else {
            buildSavedSearchView(r);
        }
    }

    private void buildLayoutView(DataRow r) throws ConfigException {
        // Skip not-enabled
        if (!StringUtils.toBoolean(r.get("enabled"), false))
            return;

        // Determine table name
        String layoutName = r.get("name");
        // Spaces are removed from the layout name, so layout "Quick View" on table Candidate
        // yields CandidateQuickViewLayout before toIdentifier.
        String tableName = currentLayout.getName() + StringUtils.replace(layoutName, " ", "") + "Layout";

        // Initialize view table
        context.getTable().reset(null);

        // Fill columns
        context.setValue("TableName", StringUtils.toIdentifier(tableName));
        context.setValue("BaseSchemaName", schemaName);
        context.setValue("BaseCatalogName", catalogName);
        context.setValue("TableType", "VIEW");
        for (String name : currentLayout.getPropertyNames()) {
            // Every layout-table property is carried over except the table name, with the metadata
            // URL and description rebuilt for this layout.
            if (StringUtils.equalsIgnoreCase(name, "tablename")) {
                // Do nothing, we have assigned our own

            } else if (StringUtils.equalsIgnoreCase(name, "other:metaurl")) {
                // Build ready-to-use metadata url
                UrlBuilder url = new UrlBuilder(currentLayout.get(name));
                // The metadata URL gains the fields and meta path segments and a layout parameter
                // naming this layout.
                url.appendPath("fields");
                url.appendPath("meta");
                url.setParameter("layout", layoutName);
                context.setValue(name, url.toString());

            } else if (StringUtils.equalsIgnoreCase(name, "Description")) {
                // Build descriptions
                context.setValue(name, StringUtils.format("Read data of the '{0}' layout of the '{1}' entity in BullhornCRM system.", new String[]{layoutName, currentLayout.get("other:entityname")}));

            } else {
                // Just copy the rest of the properties from layout view
                context.setValue(name, currentLayout.get(name));
            }
        }

        // Commit
        context.commit();
    }

    /**
     * The counter is bumped first so that the 500th row of a page sets needsRepeat.
     */
    private void buildSavedSearchView(DataRow r) throws ConfigException {
        // Increment row count
        processedCount++;

        // Check if we need to repeat
        if (processedCount % 500 == 0)
            needsRepeat = true;

        // Determine values
        String savedSearchName = r.get("name");
        String savedSearchId = r.get("id");
        String savedSearchDescription = r.get("description");
        String savedSearchQuery = r.get("query");
        String entityType = r.get("indexType");
        String columns = extractColumns(r.get("data"));
        // The name is prefixed with SavedSearch_, turned into an identifier and then normalized.
        String tableName = StringUtils.normalizeIdentifier(StringUtils.toIdentifier("SavedSearch_" + savedSearchName));

        // Initialize view table
        context.getTable().reset(null);

        // Fill columns
        context.setValue("TableName", tableName);
        context.setValue("BaseSchemaName", schemaName);
        context.setValue("BaseCatalogName", catalogName);
        context.setValue("other:savedsearchid", savedSearchId);
        context.setValue("other:savedsearchquery", savedSearchQuery);
        context.setValue("other:usesearchendpoint", "true");
        context.setValue("other:entityname", entityType);
        context.setValue("other:savedsearchcolumns", columns);
        context.setValue("TableType", "VIEW");
        // An empty or missing description is replaced by one naming the search and its entity
        // type.
        if (StringUtils.isNullOrEmpty(savedSearchDescription)) {
            context.setValue("Description", StringUtils.format("Query records of the '{0}' saved search on '{1}' entity.", new String[]{savedSearchName, entityType}));
        } else {
            context.setValue("Description", savedSearchDescription);
        }

        // Commit
        context.commit();
    }

    /**
     * Parses the saved search's data JSON from the root path and returns the columns value of its
     * first row, or an empty string when no row results.
     */
    private String extractColumns(String json) throws ConfigException {
        // Prepare metadata reader
        RowReader reader = new RowReader(context);
        reader.setMode(RowReader.DEFAULT_MODE);
        reader.configure(new Hashtable(), "/", true);
        reader.parse(json);

        // Process and take 1st row
        ArrayList<DataRow> rows = reader.getRows();
        if (rows.size() > 0) {
            // Return columns of the data
            return rows.get(0).get("columns");
        } else {
            // Empty result
            return "";
        }
    }

    /**
     * Turns the listlayouts option into layout tables: absent gives an empty array and no layout
     * requests, "all" in any case or "*" takes every table from the connection, and anything else
     * is split on commas with each name looked up through ValueCodec.findTable.
     */
    private TableInfo[] loadLayouts() throws ConfigException {
        TableInfoList layouts = new TableInfoList();

        // List layouts from option
        String optListLayouts = options.get("listlayouts");
        if (optListLayouts == null) {
            // Default returns nothing

        } else if (StringUtils.equalsIgnoreCase("all", optListLayouts) || optListLayouts.equals("*")) {
            // All entities
            layouts.addAll(connection.getTables(null, null, null));

        } else {
            // List specific entities by name
            String[] list = StringUtils.split(optListLayouts, ",");
            for (String entityName : list) {
                // Read layout
                layouts.add(ValueCodec.findTable(context, entityName, false));
            }
        }

        // Return converted value
        return layouts.toArray();
    }
}
