/*
 * Holds fixed XML script text in tables keyed by upper-case script names, groups those tables into
 * named catalogs, and hands out lookup objects for one catalog at a time. The static initializer
 * runs once, when the class is initialized. It registers a single catalog table under its
 * upper-cased name and then fills it with script definitions whose keys end in .RSD or .RSB.
 * getCatalog wraps the registered table for a name in a new instance, and getScript, hasScript and
 * getScriptNames then read from that table. Catalog names and script names are both upper-cased
 * when stored and when looked up, so matching ignores letter case.
 */
package DorteTro;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Instances have no public constructor and come only from getCatalog or the getter built on it, so
 * every instance either shares a registered table or holds its own empty one.
 */
public class ScriptCatalog {

  /**
   * Registry from upper-cased catalog name to its script table. It is static, and getCatalog
   * assigns the inner table by reference, so every instance returned for the same name reads the
   * same table object.
   */
  private static Hashtable<String, Hashtable<String, String>> catalogs =  new Hashtable<String, Hashtable<String, String>>();

  /**
   * Script text keyed by upper-cased script name. It starts as an empty table from the
   * constructor, and getCatalog replaces it with the registered table when the catalog name is
   * known.
   */
  private Hashtable<String, String> scripts;

  /**
   * Private, so the only instances are the ones getCatalog builds.
   */
  private ScriptCatalog()
  {
    // Because this table starts empty, an unknown catalog name still yields a usable instance:
    // every lookup returns null and its name list is empty.
    this.scripts = new Hashtable<String, String>();
  }

  /**
   * Returns the script text for a name given in any letter case, or null when the name is null,
   * empty or not in this catalog.
   */
  public String getScript(String name)
  {

    // Starts as null so that every rejected or missing name falls through to the same null return.
    String result = null;
    // Checks for null before upper-casing, because calling toUpperCase on null would throw
    // NullPointerException; a null or empty name simply yields null here.
    if (name != null && name.length() > 0)
    {
      // Keys are stored upper-case, so upper-casing the argument makes the lookup ignore case:
      // find.rsd, Find.Rsd and FIND.RSD all reach the same entry. A key stored with any lower-case
      // letter could never be found this way.
      name = name.toUpperCase();
      // A name that is not present leaves result null, and hasScript reads that null as absent.
      if (this.scripts.containsKey(name))
      {
        // For a key that is present, the table's value is returned as stored, with no copy or
        // parsing.
        result = this.scripts.get(name);
      }
    }
    return result;
  }

  /**
   * Returns true exactly when getScript would return a script, so the same rules apply: letter
   * case is ignored, and null and empty names give false.
   */
  public boolean hasScript(String name)
  {
    // Delegating to getScript keeps the existence check and the lookup from ever disagreeing.
    return this.getScript(name) != null;
  }

  /**
   * Lists the stored keys in their upper-case form. The order follows Hashtable enumeration, not
   * the order in which the static block inserted the entries, so callers should not rely on it. An
   * empty catalog yields a zero-length array.
   */
  public String[] getScriptNames()
  {
    // A raw Enumeration over the keys; each element comes back typed as Object.
    Enumeration keys = this.scripts.keys();
    // The array is sized from the current entry count, and the loop below fills exactly that many
    // slots, one per key.
    String[] names = new String[this.scripts.size()];
    // Write position into the array; after the loop it equals the number of keys.
    int index = 0;
    while(keys.hasMoreElements()) {
      // The cast always succeeds, because the table is typed Hashtable<String, String> and only
      // strings are put as keys.
      names[index++] = (String) keys.nextElement();
    }
    // Returns a new array each time, so a caller who changes it does not affect the table.
    return names;
  }

  /**
   * Registers a script table under its upper-cased catalog name and replaces any table already
   * registered under that name. The table is stored by reference, so entries added to it after
   * registration are visible through the registry.
   */
  private static void addScripts(String catalogName, Hashtable<String, String> h) {
    // A call with MyCatalog, for example, stores the table under MYCATALOG, which getCatalog and
    // hasCatalog then also reach through mycatalog or MYCATALOG.
    catalogs.put(catalogName.toUpperCase(), h);
  }

  static {
    // Creates the one catalog table that this initializer registers and fills.
    Hashtable<String, String> scriptsBullhornCRM = new Hashtable<String, String>();
    // The table is registered while still empty. This works because the registry holds the same
    // object that every put below adds to.
    addScripts("BullhornCRM", scriptsBullhornCRM);

    // One builder is reused for each script that is assembled piece by piece, and it is cleared
    // with setLength(0) after each toString.
    StringBuilder b = new StringBuilder();
    // Each script in this style opens with three namespace declarations and an info element whose
    // title, endpoint template, repeat element and required inputs describe one table-like
    // resource.
    b.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" xmlns:other=\"http://apiscript.com/ns?v1\">");
    // The required inputs named here, entitytype and entityid, match the filtername values of the
    // two attr entries near the end, which are also marked required, filterable and mirror.
    b.append("  <api:info title=\"EntityFiles\" description=\"List the attached files to an entity.\" other:endpoint=\"{0}entityFiles/{1}/{2}\" other:requiredinputs=\"entitytype,entityid\" other:repeatelement=\"/json/EntityFiles/\">");
    // Id is flagged as the key column but is not required as an input.
    b.append("    <attr name=\"Id\"             xs:type=\"int\"     key=\"true\" isrequired=\"false\" description=\"The unique identifier of the file.\" />");
    b.append("    <attr name=\"Name\"           xs:type=\"string\"                                description=\"The name of the file.\" />");
    b.append("    <attr name=\"DateAdded\"      xs:type=\"datetime\"                              description=\"Datetime the file was added.\" />");
    b.append("    <attr name=\"FileType\"       xs:type=\"string\"                                description=\"The type of the file.\" />");
    // Type and FileType carry the same description text but are declared as two separate string
    // columns.
    b.append("    <attr name=\"Type\"           xs:type=\"string\"                                description=\"The type of the file.\" />");
    b.append("    <attr name=\"FileExtension\"  xs:type=\"string\"                                description=\"The extension of the file.\" />");
    b.append("    <attr name=\"Description\"    xs:type=\"string\"                                description=\"A brief description of the file.\" />");
    b.append("    <attr name=\"IsDeleted\"      xs:type=\"boolean\"                               description=\"Whether or not the file is deleted.\" />");
    b.append("    <attr name=\"IsPrivate\"      xs:type=\"boolean\"                               description=\"Whether or not the file is private.\" />");
    b.append("    <attr name=\"IsExternal\"     xs:type=\"boolean\"                               description=\"Whether or not the file is external.\" />");
    b.append("    <attr name=\"ContentType\"    xs:type=\"string\"                                description=\"The content type of the file.\" />");
    b.append("    <attr name=\"ContentSubType\" xs:type=\"string\"                                description=\"The content sub type of the file.\" />");
    // EntityType limits its values to the six entity names in values, and the description repeats
    // those same six names in prose.
    b.append("     <attr name=\"EntityType\"    xs:type=\"string\" xs:required=\"true\" values=\"Candidate,ClientContact,ClientCorporation,JobOrder,Opportunity,Placement\" other:filtername=\"entitytype\" other:filterable=\"true\" other:mirror=\"true\" description=\"The entity type you want to list the attached files for. The available values are Candidate, ClientContact, ClientCorporation, JobOrder, Opportunity, Placement.\" />");
    // EntityId is typed string here, unlike the int Id columns that serve as keys in these
    // scripts.
    b.append("    <attr name=\"EntityId\"      xs:type=\"string\" xs:required=\"true\"                                                                                   other:filtername=\"entityid\"   other:filterable=\"true\" other:mirror=\"true\" description=\"The unique identifier of the entity you want to list attached files from.\" />");
    b.append("  </api:info>");
    // The GET body passes control to the select operation and pushes its results. The Find and
    // SavedSearches scripts end with the same body.
    b.append("  <api:script method=\"GET\">");
    b.append("    <api:call op=\"bullhorncrmadoSelect\">");
    b.append("      <api:push/>");
    b.append("    </api:call>");
    b.append("  </api:script>");
    // Closing the outer element completes the first script, so the builder now holds the whole
    // EntityFiles text.
    b.append("</api:script>");

    // Stored under an upper-case key so that getScript's upper-cased lookup can find it.
    scriptsBullhornCRM.put("ENTITYFILES.RSD" , b.toString());
    // The builder must be cleared before the next script is appended. Without this step, the
    // SavedSearches text would begin with this entire script.
    b.setLength(0);

    // Built by string concatenation rather than with the builder, so the builder is left untouched
    // and is still empty for the next script. Its endpoint template uses the query input and a
    // fixed per-entity count.
    scriptsBullhornCRM.put("FIND.RSD" , "<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" xmlns:other=\"http://apiscript.com/ns?v1\">" +
                                              "  <api:info title=\"Find\" description=\"Execute a raw text search against the entities, ClientContact, JobOrder, Candidate, ClientCorporation, Lead, Opportunity.\" other:endpoint=\"{0}find?query={1}&countPerEntity=100000\" other:repeatelement=\"/json/data/\" other:requiredinputs=\"query\">" +
                                              "    <attr name=\"EntityId\"   xs:type=\"int\"    key=\"true\" isrequired=\"false\" description=\"The unique identifier of an entity.\" />" +
                                              "    <attr name=\"EntityType\" xs:type=\"string\"                               description=\"The type of the entity.\" />" +
                                              "    <attr name=\"ByLine\"     xs:type=\"string\"                               description=\"The results by line.\" />" +
                                              "    <attr name=\"Location\"   xs:type=\"string\"                               description=\"Location of the entity.\" />" +
                                              "    <attr name=\"Title\"      xs:type=\"string\"                               description=\"The title of the result.\" />" +
                                              "    <attr name=\"Query\"      xs:type=\"string\" xs:required=\"true\"            other:filtername=\"query\" other:filterable=\"true\" other:mirror=\"true\"    description=\"A raw text you want to search for.\" />" +
                                              "  </api:info>" +
                                              "  <api:script method=\"GET\">" +
                                              "    <api:call op=\"bullhorncrmadoSelect\">" +
                                              "      <api:push/>" +
                                              "    </api:call>" +
                                              "  </api:script>" +
                                              "</api:script>");

    // Starts the next builder-assembled script on the builder that was cleared above.
    b.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" xmlns:other=\"http://apiscript.com/ns?v1\">");
    // Declares no required inputs, so none of its columns is marked as a required filter.
    b.append("  <api:info title=\"SavedSearches\" description=\"List the available saved searches.\" other:endpoint=\"{0}savedSearch\" other:repeatelement=\"/json/data/\">");
    // Id is again the key column and is not required as an input.
    b.append("    <attr name=\"Id\"               xs:type=\"int\"     key=\"true\" isrequired=\"false\"               description=\"The unique identifier of the saved search.\" />");
    b.append("    <attr name=\"Name\"             xs:type=\"string\"                                              description=\"The name of the saved search.\" />");
    // IndexType records the entity type the saved search ran against, as a plain string column.
    b.append("    <attr name=\"IndexType\"        xs:type=\"string\"                                              description=\"The entity type the saved search was ran against.\" />");
    b.append("    <attr name=\"Description\"      xs:type=\"string\"                                              description=\"A brief description of the saved search.\" />");
    b.append("    <attr name=\"Query\"            xs:type=\"string\"                                              description=\"The query of the saved search.\" />");
    // OwnerId and the two owner-name columns each carry an other:internalname with a dotted path
    // under owner, which pairs each flat column name with that path.
    b.append("    <attr name=\"OwnerId\"          xs:type=\"int\"     other:internalname=\"owner.id\"               description=\"The unique identifier of the owner.\" />");
    b.append("    <attr name=\"OwnerFirstName\"   xs:type=\"string\"  other:internalname=\"owner.firstName\"        description=\"The unique identifier of the owner.\" />");
    b.append("    <attr name=\"OwnerLastName\"    xs:type=\"string\"  other:internalname=\"owner.lastName\"         description=\"The unique identifier of the owner.\" />");
    // DateAdded is typed date here, whereas EntityFiles types its DateAdded column as datetime.
    b.append("    <attr name=\"DateAdded\"        xs:type=\"date\"                                                description=\"The date this saves search was added.\" />");
    b.append("    <attr name=\"Favorite\"         xs:type=\"boolean\"                                             description=\"Whether or not this saved search is favorite.\" />");
    b.append("  </api:info>");
    b.append("  <api:script method=\"GET\">");
    b.append("    <api:call op=\"bullhorncrmadoSelect\">");
    b.append("      <api:push/>");
    b.append("    </api:call>");
    b.append("  </api:script>");
    // Closing the outer element completes the SavedSearches text in the builder.
    b.append("</api:script>");

    // Same store-then-clear pattern as for EntityFiles.
    scriptsBullhornCRM.put("SAVEDSEARCHES.RSD" , b.toString());
    // Last use of the builder; every later entry is a literal concatenation.
    b.setLength(0);

    // From here on the system entries use a different namespace prefix: an info element followed
    // directly by push operations, rather than the api-prefixed layout above. This entry pushes a
    // single connection-test operation and declares no columns.
    scriptsBullhornCRM.put("SYS_CONNECT.RSD" , "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"+
                                                       "  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\">"+
                                                       "  </rsb:info>"+
                                                       "  <rsb:push op=\"bullhorncrmadoTestConnection\" />"+
                                                       "</rsb:script>");
    // Binds each method name to its own operation, all fed the same _input: GET to select, POST to
    // insert, MERGE to update, DELETE to delete and GETDELETED to get-deleted. The wildcard input
    // accepts any input name alongside the required Table.
    scriptsBullhornCRM.put("SYS_DATA.RSD" , "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"+
                                                    "  <rsb:info title=\"Sys_Data\" description=\"This is a system table that provides data from the specified BullhornCRM List. Normally you do not use this table directly. It is used when you access data from custom lists.\">"+
                                                    "    <input name=\"*\" desc=\"Input varies depending on the table.\" />"+
                                                    "    <input name=\"Table\" desc=\"The name of the table.\" required=\"true\" />"+
                                                    "  </rsb:info>"+
                                                    "  <rsb:script method=\"GET\">"+
                                                    "    <rsb:push op=\"bullhorncrmadoSelect\" input=\"_input\"/>"+
                                                    "  </rsb:script>"+
                                                    "  <rsb:script method=\"POST\">"+
                                                    "    <rsb:push op=\"bullhorncrmadoInsert\" input=\"_input\"/>"+
                                                    "  </rsb:script>"+
                                                    "  <rsb:script method=\"MERGE\">"+
                                                    "    <rsb:push op=\"bullhorncrmadoUpdate\" input=\"_input\"/>"+
                                                    "  </rsb:script>"+
                                                    "  <rsb:script method=\"DELETE\">"+
                                                    "    <rsb:push op=\"bullhorncrmadoDelete\" input=\"_input\"/>"+
                                                    "  </rsb:script>"+
                                                    "  <rsb:script method=\"GETDELETED\">"+
                                                    "    <rsb:push op=\"bullhorncrmadoGetDeleted\" input=\"_input\"/>"+
                                                    "  </rsb:script>"+
                                                    "</rsb:script>");
    // Lists index metadata through a core operation rather than one of the catalog-specific ones.
    // TableName is declared as an input without a required flag, and IsUnique and IsPrimary are
    // the only boolean columns.
    scriptsBullhornCRM.put("SYS_INDEXES.RSD" , "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"+
                                                       "  <rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\">"+
                                                       "    <attr name=\"IndexName\"                    desc=\"The name of the index.\" />"+
                                                       "    <attr name=\"ColumnName\"                   desc=\"The name of the column.\" />"+
                                                       "    <attr name=\"CatalogName\"                  desc=\"The name of the catalog.\" />"+
                                                       "    <attr name=\"SchemaName\"                   desc=\"The name of the schema.\" />"+
                                                       "    <attr name=\"TableName\"                    desc=\"The name of the table.\" />"+
                                                       "    <attr name=\"IsUnique\"   xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\"/>"+
                                                       "    <attr name=\"IsPrimary\"  xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\"  />"+
                                                       "    <attr name=\"Type\"                         desc=\"The type of the column.\" />"+
                                                       "    <attr name=\"SortOrder\"                    desc=\"The order used in the collation of the index.\" />    "+
                                                       "    <input name=\"TableName\" desc=\"The name of the table to list indexes for.\" />"+
                                                       "  </rsb:info>"+
                                                       "  <rsb:push op=\"coreListIndexes\" />"+
                                                       "</rsb:script>");
    // Column metadata entry whose attr elements name the fields of each result row, with IsKey and
    // IsReadOnly typed as booleans. TableName is the input naming the table to describe.
    scriptsBullhornCRM.put("SYS_TABLECOLUMNS.RSD" , "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"+
                                                             "  <rsb:info title=\"sys_tablecolumns\" description=\"This is a system table that lists the metadata of the table columns.\">"+
                                                             "    <attr name=\"ColumnName\" desc=\"The name of the column.\" />"+
                                                             "    <attr name=\"IsKey\" desc=\"Whether or not the column is a key.\" xs:type=\"boolean\" />"+
                                                             "    <attr name=\"SystemDataType\" desc=\"The data type of the column.\" />"+
                                                             "    <attr name=\"IsReadOnly\" desc=\"Whether or not the column is read-only.\" xs:type=\"boolean\" />"+
                                                             "    <attr name=\"Description\" desc=\"The description of the column.\" />"+
                                                             "    <input name=\"TableName\" desc=\"The name of the table to describe.\" />"+
                                                             "  </rsb:info>"+
                                                             "  <rsb:push op=\"bullhorncrmadoSysTableColumns\" />"+
                                                             "</rsb:script>");
    // Pushes the views operation and then the tables operation, in that order, so rows from both
    // come out of this one entry. The TableType attr name ends in a hash sign as written.
    scriptsBullhornCRM.put("SYS_TABLES.RSD" , "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"+
                                                       "  <rsb:info title=\"sys_tables\" description=\"This lists the available tables.\">"+
                                                       "    <attr name=\"Id\" />"+
                                                       "    <attr name=\"SchemaName\" />"+
                                                       "    <attr name=\"CatalogName\" />"+
                                                       "    <attr name=\"TableType#\"/> "+
                                                       "    <attr name=\"TableName\" desc=\"The name of the table.\" />"+
                                                       "  </rsb:info>"+
                                                       "  <rsb:push op=\"bullhorncrmadoSysViews\" />"+
                                                       "  <rsb:push op=\"bullhorncrmadoSysTables\" />"+
                                                       "</rsb:script>");
    // RSB entries describe procedures with input and output elements instead of result columns.
    // This one sets five operation names on _input before calling the core schema operation, and
    // they are the same names SYS_DATA binds to GET, POST, MERGE, DELETE and GETDELETED. In the
    // FileName description, each quadruple-backslash Java escape becomes two backslash characters
    // in the stored text.
    scriptsBullhornCRM.put("CREATESCHEMA.RSB" , "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                        "   <rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the specified table or view.\">" +
                                                        "     <input   name=\"TableName\"    desc=\"The name of the table or view.\"                                                                                       required=\"True\"                             />" +
                                                        "     <input   name=\"FileName\"     desc=\"The full file path and name of the schema to generate. Ex : 'C:\\\\Users\\\\User\\\\Desktop\\\\BullhornCRM\\\\Candidate.rsd'\"   required=\"False\"                            />" +
                                                        "     <input   name=\"FileStream\"   desc=\"An instance of an output stream where file data is written to. Only used if FileName is not set.\"                                           streamoutput=\"true\"   />" +
                                                        "     <output  name=\"Result\"       desc=\"Returns Success or Failure.\"                                                                                                                                      />" +
                                                        "     <output  name=\"FileData\"     desc=\"File data that will be outputted encoded in Base64 if the FileName and FileStream inputs are not set.\"                                                            />" +
                                                        "   </rsb:info>" +
                                                        "   <rsb:set attr=\"_input.getop\" value=\"bullhorncrmadoSelect\" />" +
                                                        "   <rsb:set attr=\"_input.postop\" value=\"bullhorncrmadoInsert\" />" +
                                                        "   <rsb:set attr=\"_input.mergeop\" value=\"bullhorncrmadoUpdate\" />" +
                                                        "   <rsb:set attr=\"_input.deleteop\" value=\"bullhorncrmadoDelete\" />" +
                                                        "   <rsb:set attr=\"_input.GetDeletedOp\" value=\"bullhorncrmadoGetDeleted\" />" +
                                                        "   <rsb:call op=\"coreCreateSchema\">" +
                                                        "     <rsb:push />" +
                                                        "   </rsb:call>" +
                                                        " </rsb:script>");

    // Sets operationName to DownloadFile and then pushes the shared execute-operation op.
    // DownloadFile, UploadFile and the three OAuth entries all push that same op, and they differ
    // only in the operationName they set and in their declared inputs and outputs.
    scriptsBullhornCRM.put("DOWNLOADFILE.RSB" , "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                        "   <rsb:info title=\"DownloadFile\" description=\"Download a file attached to a specified entity.\">" +
                                                        "     <input   name=\"EntityType\"     description=\"The type of the entity to get the file from. This must be one of: Candidate, ClientContact, ClientCorporation, JobOrder, Opportunity, Placement.\"   xs:required=\"true\"   values=\"Candidate,ClientContact,ClientCorporation,JobOrder,Opportunity,Placement\"                            />" +
                                                        "     <input   name=\"EntityId\"       description=\"The identifier of the entity. You can query the respective table to list all entities.\"                                                             xs:required=\"true\"                                                                                                                />" +
                                                        "     <input   name=\"FileId\"         description=\"The identifier of the file. You can query the EntityFiles view to list all file Ids.\"                                                               xs:required=\"true\"                                                                                                                />" +
                                                        "     <input   name=\"OutputFolder\"   description=\"The location of the folder you want to save the file in.\"                                                                                                                                                                                                                             />" +
                                                        "     <input   name=\"FileStream\"     description=\"An instance of an output stream where file data is written to. Only used if OutputFolder is not set.\"                                                                                                                                                           streamoutput=\"true\"   />" +
                                                        "     <output  name=\"FileData\"       description=\"If the OutputFolder input is empty, file data will be output encoded in base64.\"                                                                                                                                                                                                      />" +
                                                        "     <output  name=\"Success\"        description=\"Indicates whether or not the operation was successful.\"                                                                                                                                                                                                                               />" +
                                                        "   </rsb:info>" +
                                                        "   <rsb:set attr=\"operationName\" value=\"DownloadFile\" />" +
                                                        "   <rsb:push op=\"bullhorncrmadoExecuteOperation\" /> </rsb:script>");

    // AuthMode accepts APP or WEB and defaults to APP. Some output descriptions here are quoted
    // with single quotes, which XML treats the same as double quotes.
    scriptsBullhornCRM.put("GETOAUTHACCESSTOKEN.RSB" , "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                               "  <rsb:info title=\"GetOAuthAccessToken\" description=\"Gets an authentication token from BullhornCRM.\">" +
                                                               "    <input   name=\"AuthMode\"           description=\"The type of authentication mode to use. Select App for getting authentication tokens via a desktop app. Select Web for getting authentication tokens via a Web app.\"       values=\"APP,WEB\"       default=\"APP\"/>" +
                                                               "    <input   name=\"CallbackUrl\"        description=\"The URL the user will be redirected to after authorizing your application. This value must match the Redirect URL you have specified in the BullhornCRM app settings. Only needed when the Authmode parameter is Web.\"/>" +
                                                               "    <input   name=\"Verifier\"           description=\"The verifier returned from BullhornCRM after the user has authorized your app to have access to their data. This value will be returned as a parameter to the callback URL.\"/>" +
                                                               "    <input   name=\"State\"              description=\"Indicates any state which may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to the BullhornCRM authorization server and back. Uses include redirecting the user to the correct resource in your site, nonces, and cross-site-request-forgery mitigations.\" />" +
                                                               "    <output name=\"OAuthAccessToken\"     description=\"The access token used for communication with BullhornCRM.\"/>" +
                                                               "    <output name=\"OAuthRefreshToken\"     description=\"The OAuth refresh token. This is the same as the access token in the case of BullhornCRM.\" />" +
                                                               "    <output name=\"ExpiresIn\"            description='The remaining lifetime on the access token. A -1 denotes that it will not expire.'/>" +
                                                               "    <output name=\"RestUrl\"                description='The rest URL used to communicate with the REST API. You can specify this value in the connection string after retrieving it from this stored procedure.'/>" +
                                                               "  </rsb:info>" +
                                                               "  <rsb:set attr=\"operationName\"           value=\"GetOAuthAccessToken\" />" +
                                                               "  <rsb:push op=\"bullhorncrmadoExecuteOperation\" />" +
                                                               "</rsb:script>");

    // Its single output uses desc where its inputs use description, and the text is stored as
    // written. The operationName value ends in Url with mixed case, while the entry key is all
    // upper-case.
    scriptsBullhornCRM.put("GETOAUTHAUTHORIZATIONURL.RSB" , "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                                     "  <rsb:info title=\"GetOAuthAuthorizationURL\" description=\"Gets the authorization URL that must be opened separately by the user to grant access to your application. Only needed when developing Web apps. You will request the OAuthAccessToken from this URL.\">" +
                                                                     "    <input name=\"CallbackUrl\"    description=\"The URL the user will be redirected to after authorizing your application. This value must match the Redirect URL in the BullhornCRM app settings.\"/>" +
                                                                     "    <input name=\"State\"          description=\"Indicates any state which may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to the BullhornCRM authorization server and back. Uses include redirecting the user to the correct resource in your site, nonces, and cross-site-request-forgery mitigations.\" />" +
                                                                     "    <output name=\"URL\"           desc=\"The authorization URL, entered into a Web browser to obtain the verifier token and authorize your app.\"/>" +
                                                                     "  </rsb:info>" +
                                                                     "  <rsb:set attr=\"operationName\"           value=\"GetOAuthAuthorizationUrl\" />" +
                                                                     "  <rsb:push op=\"bullhorncrmadoExecuteOperation\" />" +
                                                                     "</rsb:script>");

    // OAuthRefreshToken appears both as a required input and as an output. Like the other OAuth
    // entries, it sets operationName and then pushes the shared execute-operation op.
    scriptsBullhornCRM.put("REFRESHOAUTHACCESSTOKEN.RSB" , "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                                   "  <rsb:info title=\"RefreshOAuthAccessToken\" description=\"Use this procedure to refresh the access token.\">" +
                                                                   "    <input  name=\"OAuthRefreshToken\"    xs:required=\"true\" desc=\"Set this to the refresh token you got during the authentication flow.\"  />" +
                                                                   "    <output name=\"OAuthAccessToken\"                        desc='The authentication token returned from BullhornCRM. This can be used in subsequent calls to other operations for this particular service.'/>" +
                                                                   "    <output  name=\"OAuthRefreshToken\"                      desc=\"The OAuth refresh token. This is the same as the access token in the case of BullhornCRM.\" />" +
                                                                   "    <output name=\"ExpiresIn\"                               desc='The remaining lifetime on the access token.'/>" +
                                                                   "    <output name=\"RestUrl\"                                  desc='The rest URL used to communicate with the REST API. You can specify this value in the connection string after retrieving it from this stored procedure.'/>" +
                                                                   "  </rsb:info>" +
                                                                   "  <rsb:set attr=\"operationName\"           value=\"RefreshOAuthAccessToken\" />" +
                                                                   "  <rsb:push op=\"bullhorncrmadoExecuteOperation\" />" +
                                                                   "</rsb:script>");

    // The file comes either from FileLocation or from the streamed Content input. FileName is
    // marked not required in the markup, though its description ties it to Content, and EntityType
    // repeats the same six allowed values as DownloadFile.
    scriptsBullhornCRM.put("UPLOADFILE.RSB" , "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                      "   <rsb:info title=\"UploadFile\" description=\"Upload a file to a specified entity.\">" +
                                                      "     <input   name=\"EntityType\"     description=\"The type of the entity to get the file from. This must be one of: Candidate, ClientContact, ClientCorporation, JobOrder, Opportunity, Placement.\"   xs:required=\"true\"                           values=\"Candidate,ClientContact,ClientCorporation,JobOrder,Opportunity,Placement\"                                         />" +
                                                      "     <input   name=\"EntityId\"       description=\"The identifier of the entity. You can query the respective table to list all entities.\"                                                             xs:required=\"true\"                                                                                                                                                     />" +
                                                      "     <input   name=\"FileLocation\"   description=\"Full path of the file you want to attach.\"                                                                                                                                                                                                                                                                                 />" +
                                                      "     <input   name=\"ExternalId\"     description=\"External identifier for the file.\"                                                                                                                  xs:required=\"true\"                                                                                                                                                     />" +
                                                      "     <input   name=\"ContentType\"    description=\"Type/subtype of the file content.\"                                                                                                                                                                                                                                                                                         />" +
                                                      "     <input   name=\"Description\"    description=\"Comment that describes the file.\"                                                                                                                                                                                                                                                                                          />" +
                                                      "     <input   name=\"Type\"           description=\"Type of file that is attached. For example, resume, cover etc...\"                                                                                                                                                                                                                                                          />" +
                                                      "     <input   name=\"Content\"        description=\"The content as InputStream to be uploaded when FileLocation is not specified.\"                                                                                              streaminput=\"true\"                                                                                                                             />" +
                                                      "     <input   name=\"FileName\"       description=\"FileName is required when Content is specified.\"                                                                                                                                                                                                                                     xs:type=\"string\"   required=\"false\"   />" +
                                                      "     <output  name=\"Success\"        description=\"Indicates whether or not the operation was successful.\"                                                                                                                                                                                                                                                                    />" +
                                                      "     <output  name=\"FileId\"         description=\"The identifier of the attached file.\"                                                                                                                                                                                                                                                                                      />" +
                                                      "   </rsb:info>" +
                                                      "   <rsb:set attr=\"operationName\" value=\"UploadFile\" />" +
                                                      "   <rsb:push op=\"bullhorncrmadoExecuteOperation\" /> </rsb:script>");
    //Support Procedures
    scriptsBullhornCRM.put("SYS_ACTIVATELICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
            "  <rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\">" +
            "    <input name=\"ProductKey\"   required =\"true\"     desc=\"The product key to be activated.\"/>" +
            "    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>" +
            "  </rsb:info>" +
            "  <rsb:push op=\"coreInstallLicense\"/>" +
            "</rsb:script>");
    // Hidden support entries, including the license-activation entry just before this one, carry
    // an empty description and set other:ishidden to true. Here CacheType limits its values to
    // All, Tables, Views, TableColumns, Procedures and ProcedureParameters, and Name is optional.
    scriptsBullhornCRM.put("SYS_CLEARMETADATACACHE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
            "  <rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">" +
            "    <input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" />" +
            "    <input name=\"Name\" desc=\"The table or procedure name.\"/>" +
            "  </rsb:info>" +
            "  <rsb:push op=\"coreClearMetadataCache\"/>" +
            "</rsb:script>");
    // This entry and the activation entry above push the same core install operation and differ
    // only in their required inputs. The extension-columns entry after it is marked internal,
    // defines a single NextPageToken string column with a size of 255, and has no script body.
    scriptsBullhornCRM.put("SYS_INSTALLTRIALLICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
            "  <rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">" +
            "    <input name=\"Name\"         required =\"true\"     desc=\"The user name.\"/>" +
            "    <input name=\"Email\"        required =\"true\"     desc=\"The user email address.\"/>" +
            "    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>" +
            "  </rsb:info>" +
            "  <rsb:push op=\"coreInstallLicense\"/>" +
            "</rsb:script>");
    //extension views
    scriptsBullhornCRM.put("SYS_EXTENSIONCOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
            "  <rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\">" +
            "    <attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" />" +
            "  </rsb:info>" +
            "</rsb:script>");
  }

  /**
   * Convenience getter for the one catalog that the static block registers. The name it passes is
   * matched without regard to case, like any other catalog name.
   */
  public static ScriptCatalog getBullhornCatalog() throws ConfigException {
    return getCatalog("BullhornCRM");
  }

  /**
   * Reports whether a catalog was registered under this name in any letter case. A null name
   * throws NullPointerException from toUpperCase instead of returning false.
   */
  public static boolean hasCatalog(String name)
  {
    name = name.toUpperCase();
    // Only names passed to addScripts are present, and they are stored upper-case, so this check
    // matches the upper-cased argument.
    return catalogs.containsKey(name);
  }

  /**
   * Always returns a new instance and never null. For a registered name the instance reads the
   * shared registered table; for any other name it keeps the constructor's empty table, so a
   * caller that needs to tell the two apart should check hasCatalog first. A null name throws
   * NullPointerException.
   */
  public static ScriptCatalog getCatalog(String name) throws ConfigException {
    // Upper-cased to match the form in which addScripts stored the catalog name.
    name = name.toUpperCase();
    ScriptCatalog catalog = new ScriptCatalog();
    if (catalogs.containsKey(name)) {
      // The table is assigned by reference, so two instances obtained for the same name see
      // exactly the same entries.
      catalog.scripts = catalogs.get(name);
    }
    // An unknown name still returns an instance, so callers never need a null check here.
    return catalog;
  }
}
