/*
 * Runs one procedure call and returns its outputs in a map whose names ignore case. run picks the
 * operation from the first entry of script.ops and, for bullhorncrmadoExecuteOperation, from the
 * script's operationName. The OAuth branches either build the authorization URL or trade a code or
 * refresh token for tokens and then log in to the REST API. The file branches move base64 content
 * through the REST file endpoint, and createSchema writes a table's script text. An operation that
 * is not known ends in a ConfigException.
 */
package DorteTro;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONObject;

/**
 * The operations that the catalog's procedures push: bullhorncrmadoExecuteOperation (told apart
 * by the script's operationName), coreCreateSchema, coreClearMetadataCache and coreInstallLicense.
 * Each takes the procedure's inputs and gives its outputs by name. The OAuth operations use the
 * connection's OAuthClientId, OAuthClientSecret, CallbackUrl and State, the authorization server's
 * URL (OAuthServerUrl, ending in '/') and the REST login URL (LoginUrl).
 */
class ProcedureOperations {
  private final SourceConnection connection;
  private final ScriptDefinition script;
  private final Map<String, Object> inputs;
  private final Map<String, Object> outputs = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

  ProcedureOperations(SourceConnection connection, ScriptDefinition script, Map<String, Object> inputs) {
    this.connection = connection;
    this.script = script;
    this.inputs = inputs;
  }

  Map<String, Object> run() throws Exception {
    // With no ops the name is "", which matches no branch and so reaches the unknown-operation
    // error.
    String op = script.ops.isEmpty() ? "" : script.ops.get(0);
    if (op.equals("coreCreateSchema")) {
      createSchema();
    } else if (op.equals("coreClearMetadataCache")) {
      // CacheType and Name are passed as given and may be null.
      connection.clearMetadata(input("CacheType"), input("Name"));
    } else if (op.equals("coreInstallLicense")) {
      // All inputs go to install, which as shown throws a ConfigException on every call, so this
      // branch never reaches the return.
      LicenseServer.install(inputs);
    } else if (op.equals("bullhorncrmadoExecuteOperation")) {
      // The names above are compared exactly, but operationName is compared ignoring case, so
      // getoauthauthorizationurl also matches.
      String operation = script.sets.get("operationName");
      if (operation.equalsIgnoreCase("GetOAuthAuthorizationUrl")) {
        outputs.put("URL", authorizationUrl());
      } else if (operation.equalsIgnoreCase("GetOAuthAccessToken")) {
        // When AuthMode is WEB (in any case), the caller supplies the code as Verifier; any other
        // or missing mode makes approve fetch the code itself.
        String code = "WEB".equalsIgnoreCase(input("AuthMode")) ? required("Verifier") : approve();
        // redirect_uri is always sent, as an empty value when no CallbackUrl is set.
        exchange("grant_type=authorization_code&code=" + StringUtils.urlEncode(code)
            + "&redirect_uri=" + StringUtils.urlEncode(StringUtils.valueOr(setting("CallbackUrl"), "")));
      } else if (operation.equalsIgnoreCase("RefreshOAuthAccessToken")) {
        exchange("grant_type=refresh_token&refresh_token=" + StringUtils.urlEncode(required("OAuthRefreshToken")));
      } else if (operation.equalsIgnoreCase("DownloadFile")) {
        download();
      } else if (operation.equalsIgnoreCase("UploadFile")) {
        upload();
      } else {
        throw Messages.exception("operation", "The operation '{0}' is not known.", operation);
      }
    } else {
      throw Messages.exception("operation", "The operation '{0}' is not known.", op);
    }
    return outputs;
  }

  private String input(String name) {
    // A missing input stays null; any other object becomes its string form, so an Integer 5 reads
    // as "5".
    Object value = inputs.get(name);
    return value == null ? null : String.valueOf(value);
  }

  private String required(String name) throws ConfigException {
    String value = input(name);
    // Both null and empty are rejected, so an empty string counts as missing.
    if (StringUtils.isNullOrEmpty(value)) {
      throw Messages.exception("noinput", "The input '{0}' is required.", name);
    }
    return value;
  }

  /** An input, or else the connection setting of that name. */
  private String setting(String name) {
    return StringUtils.valueOr(input(name), connection.getSetting(name));
  }

  private String authorizationUrl() {
    // The client id is sent as an empty value when it is not set; with server base S/ and id X the
    // result starts S/authorize?response_type=code&client_id=X.
    String url = StringUtils.valueOr(connection.getSetting("OAuthServerUrl"), "") + "authorize?response_type=code&client_id="
        + StringUtils.urlEncode(StringUtils.valueOr(connection.getSetting("OAuthClientId"), ""));
    // redirect_uri and state are added only when they are non-empty.
    if (!StringUtils.isNullOrEmpty(setting("CallbackUrl"))) {
      url += "&redirect_uri=" + StringUtils.urlEncode(setting("CallbackUrl"));
    }
    if (!StringUtils.isNullOrEmpty(setting("State"))) {
      url += "&state=" + StringUtils.urlEncode(setting("State"));
    }
    return url;
  }

  /** Opens the authorization URL, as a desktop app does, and takes the code it redirects with. */
  private String approve() throws ConfigException {
    HttpResponse<String> response = connection.send("GET", authorizationUrl(), null);
    // A response without Location gives "", which yields no code and ends in the error below
    // carrying the response body.
    String location = response.headers().firstValue("Location").orElse("");
    // Without a '?', indexOf gives -1 and +1 makes it 0, so the whole value is scanned; for
    // cb?code=a%2Fb&state=s the pair code=a%2Fb decodes to a/b.
    for (String pair : location.substring(location.indexOf('?') + 1).split("&")) {
      if (pair.startsWith("code=")) {
        return java.net.URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
      }
    }
    throw Messages.exception("oauth", "The authorization server gave no code: {0}", response.body());
  }

  /** Gets tokens from the authorization server, then logs in to the REST API with them. */
  private void exchange(String grant) throws ConfigException {
    // The POST has no body; grant, client id and secret all travel in the query string. getString
    // throws JSONException if the token answer lacks access_token or refresh_token.
    JSONObject token = new JSONObject(connection.send("POST", connection.getSetting("OAuthServerUrl") + "token?" + grant
        + "&client_id=" + StringUtils.urlEncode(StringUtils.valueOr(connection.getSetting("OAuthClientId"), ""))
        + "&client_secret=" + StringUtils.urlEncode(StringUtils.valueOr(connection.getSetting("OAuthClientSecret"), "")), null).body());
    // The OAuth access token is exchanged at LoginUrl for a REST session, whose answer must hold
    // BhRestToken and restUrl.
    JSONObject login = new JSONObject(connection.fetch(connection.getSetting("LoginUrl") + "?version=*&access_token="
        + StringUtils.urlEncode(token.getString("access_token"))));
    // OAuthAccessToken is given the REST session token, not the OAuth access token, while
    // OAuthRefreshToken keeps the OAuth refresh token for RefreshOAuthAccessToken.
    outputs.put("OAuthAccessToken", login.getString("BhRestToken"));
    outputs.put("OAuthRefreshToken", token.getString("refresh_token"));
    // get with String.valueOf accepts expires_in as either a number or a string.
    outputs.put("ExpiresIn", String.valueOf(token.get("expires_in")));
    outputs.put("RestUrl", login.getString("restUrl"));
  }

  private String fileUrl() throws ConfigException {
    // EntityType and EntityId are both required, so a missing one throws before any request is
    // sent.
    return connection.getRestUrl() + "file/" + StringUtils.urlEncode(required("EntityType")) + "/" + StringUtils.urlEncode(required("EntityId"));
  }

  private void download() throws Exception {
    // The answer must wrap the file in a File object whose fileContent is base64 and whose name is
    // read below.
    JSONObject file = new JSONObject(connection.fetch(fileUrl() + "/" + StringUtils.urlEncode(required("FileId")))).getJSONObject("File");
    byte[] content = Base64.getDecoder().decode(file.getString("fileContent"));
    if (!StringUtils.isNullOrEmpty(input("OutputFolder"))) {
      // Only the last path element of the stored name is kept, so a name a/b.txt is written as
      // b.txt inside OutputFolder.
      Files.write(Path.of(input("OutputFolder"), Path.of(file.getString("name")).getFileName().toString()), content);
    } else if (inputs.get("FileStream") instanceof OutputStream) {
      ((OutputStream) inputs.get("FileStream")).write(content);
    } else {
      // Output goes to the first target present: OutputFolder, then a FileStream that is an
      // OutputStream, else base64 text in FileData.
      outputs.put("FileData", Base64.getEncoder().encodeToString(content));
    }
    outputs.put("Success", "true");
  }

  private void upload() throws Exception {
    byte[] content;
    String name;
    // FileLocation wins over Content; FileName is required only with Content, since a file's own
    // name is used otherwise.
    if (!StringUtils.isNullOrEmpty(input("FileLocation"))) {
      content = Files.readAllBytes(Path.of(input("FileLocation")));
      name = Path.of(input("FileLocation")).getFileName().toString();
    } else if (inputs.get("Content") != null) {
      Object value = inputs.get("Content");
      // An InputStream is read to its end; any other value is sent as the UTF-8 bytes of its
      // string form.
      content = value instanceof InputStream ? ((InputStream) value).readAllBytes() : String.valueOf(value).getBytes(StandardCharsets.UTF_8);
      name = required("FileName");
    } else {
      throw Messages.exception("noinput", "Either FileLocation or Content is required.");
    }
    JSONObject body = new JSONObject();
    // ExternalId is checked only after the content has been read, so a missing one fails after the
    // file or stream is consumed.
    body.put("externalID", required("ExternalId"));
    body.put("fileContent", Base64.getEncoder().encodeToString(content));
    // fileType is always SAMPLE; the optional fields below are sent as "" when absent.
    body.put("fileType", "SAMPLE");
    body.put("name", name);
    body.put("contentType", StringUtils.valueOr(input("ContentType"), ""));
    body.put("description", StringUtils.valueOr(input("Description"), ""));
    body.put("type", StringUtils.valueOr(input("Type"), ""));
    // The PUT goes to the entity's file URL without a file id, and the fileId of the answer
    // becomes the output.
    JSONObject result = new JSONObject(connection.send("PUT", fileUrl(), body.toString()).body());
    outputs.put("FileId", String.valueOf(result.get("fileId")));
    outputs.put("Success", "true");
  }

  /**
   * & is replaced first so that the &lt; or &quot; made later are not escaped again; a<"b" becomes
   * a&lt;&quot;b&quot;.
   */
  private static String xml(String value) {
    return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /** The table's script, in the catalog's own format, with an operation for each method. */
  private void createSchema() throws Exception {
    String tableName = required("TableName");
    // An unknown table name is reported by name instead of failing further on.
    TableInfo table = connection.findTable(tableName);
    if (table == null) {
      throw Messages.exception("notable", "The table '{0}' does not exist.", tableName);
    }
    // The root declares the api, xs and other prefixes that the attributes written below use.
    StringBuilder text = new StringBuilder("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" xmlns:other=\"http://apiscript.com/ns?v1\">\n");
    text.append("  <api:info title=\"").append(xml(table.getName())).append('"');
    for (String name : table.getPropertyNames()) {
      // Only other: properties and Description go on the info element, their names lowercased.
      if (name.startsWith("other:") || name.equalsIgnoreCase("Description")) {
        text.append(' ').append(name.toLowerCase()).append("=\"").append(xml(String.valueOf(table.get(name)))).append('"');
      }
    }
    text.append(">\n");
    for (ColumnInfo column : connection.getColumns(table.getName()).getColumns()) {
      // xs:type comes from DataTypes.toTypeName, so Types.BIGINT gives bigint and an unlisted code
      // gives string.
      text.append("    <attr name=\"").append(xml(column.getName())).append("\" xs:type=\"").append(DataTypes.toTypeName(column.getDataType())).append('"');
      for (String name : column.getPropertyNames()) {
        String value = column.get(name);
        // Null values are skipped; other: names keep their case, while the six listed names match
        // ignoring case and are lowercased, as IsKey becomes iskey.
        if (value != null && (name.startsWith("other:") || name.matches("(?i)IsKey|IsReadOnly|IsRequired|ColumnSize|Description|IsPseudoColumn"))) {
          text.append(' ').append(name.startsWith("other:") ? name : name.toLowerCase()).append("=\"").append(xml(value)).append('"');
        }
      }
      text.append(" />\n");
    }
    text.append("  </api:info>\n");
    // Each pair maps a script set to the method it emits, in this order; a method block is written
    // only for sets the script holds.
    String[][] methods = {{"_input.getop", "GET"}, {"_input.postop", "POST"}, {"_input.mergeop", "MERGE"}, {"_input.deleteop", "DELETE"}, {"_input.GetDeletedOp", "GETDELETED"}};
    for (String[] method : methods) {
      if (script.sets.containsKey(method[0])) {
        text.append("  <api:script method=\"").append(method[1]).append("\">\n    <api:call op=\"")
            .append(xml(script.sets.get(method[0]))).append("\">\n      <api:push/>\n    </api:call>\n  </api:script>\n");
      }
    }
    byte[] bytes = text.append("</api:script>\n").toString().getBytes(StandardCharsets.UTF_8);
    // Here FileName is the output path; the order of targets then matches download.
    if (!StringUtils.isNullOrEmpty(input("FileName"))) {
      Files.write(Path.of(input("FileName")), bytes);
    } else if (inputs.get("FileStream") instanceof OutputStream) {
      ((OutputStream) inputs.get("FileStream")).write(bytes);
    } else {
      outputs.put("FileData", Base64.getEncoder().encodeToString(bytes));
    }
    // Result is Success, while the file operations report Success as true.
    outputs.put("Result", "Success");
  }
}
