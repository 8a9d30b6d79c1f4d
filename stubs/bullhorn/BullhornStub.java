/*
 * Stand-in for the Bullhorn CRM REST API, an outside server that cannot be had here. It is not
 * the real service: a small JDK-only HTTP server on 127.0.0.1 that holds the entities, fields,
 * layouts, entitlements, records and saved searches of seed.json (beside this file, read from
 * the working directory's stubs/bullhorn/) and computes every answer from them and the request.
 * Each request must carry a valid access token in the BhRestToken header or query parameter,
 * except the login, which trades an OAuth access token for one. Its OAuth server (/oauth/)
 * approves the registered client at once: authorize redirects with a code, token exchanges a code
 * or a refresh token for new tokens.
 *
 * Run: java stubs/bullhorn/BullhornStub.java PORT   (prints the REST URL and the token)
 */
package bullhorn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BullhornStub {
    public static final String TOKEN = "stub-token";

    private final HttpServer server;
    private final Map<String, Object> data;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    private final Set<String> refreshes = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> issued = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        BullhornStub stub = start(Integer.parseInt(args[0]));
        System.out.println("RestUrl=" + stub.restUrl() + ";OAuthAccessToken=" + TOKEN);
        System.out.println("OAuthServerUrl=" + stub.oauthUrl() + ";LoginUrl=" + stub.restUrl() + "login");
    }

    public static BullhornStub start(int port) throws IOException {
        return new BullhornStub(port);
    }

    @SuppressWarnings("unchecked")
    private BullhornStub(int port) throws IOException {
        data = (Map<String, Object>) new Json(Files.readString(Path.of("stubs/bullhorn/seed.json"))).value();
        tokens.add(TOKEN);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/rest/", this::handle);
        server.createContext("/oauth/", this::oauth);
        server.start();
    }

    public String oauthUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/oauth/";
    }

    public String restUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/rest/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a record to an entity. */
    public synchronized void addRecord(String entity, Map<String, Object> record) {
        records(entity(entity)).add(record);
    }

    /** Adds a saved search over an entity, listing the columns it shows. */
    public synchronized void addSavedSearch(String name, String entity, String query, List<String> columns) {
        List<Object> searches = list(data, "savedSearches");
        Map<String, Object> search = new LinkedHashMap<>();
        search.put("id", (long) searches.size() + 1);
        search.put("name", name);
        search.put("description", "");
        search.put("query", query);
        search.put("indexType", entity);
        search.put("data", Json.write(Map.of("columns", columns)));
        searches.add(search);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String token = exchange.getRequestHeaders().getFirst("BhRestToken");
            String path = exchange.getRequestURI().getPath().substring("/rest/".length());
            if (path.equals("login")) {
                body = login(query.get("access_token"));
                status = body == null ? 401 : 200;
            } else if (!tokens.contains(token == null ? query.getOrDefault("BhRestToken", "") : token)) {
                status = 401;
                body = Map.of("errorMessage", "Bad 'BhRestToken' or timed-out.");
            } else {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (this) {
                    body = route(exchange.getRequestMethod(), path.split("/"), query, text);
                }
                if (body == null) {
                    status = 404;
                    body = Map.of("errorMessage", "No such resource: " + path);
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            body = Map.of("errorMessage", String.valueOf(e.getMessage()));
        }
        respond(exchange, status, body);
    }

    @SuppressWarnings("unchecked")
    private Object route(String method, String[] path, Map<String, String> query, String text) {
        switch (path[0]) {
            case "file": {
                Map<String, Object> record = record(path[1], path[2]);
                if (record == null) {
                    return null;
                }
                if (method.equals("PUT")) {
                    Map<String, Object> upload = (Map<String, Object>) new Json(text).value();
                    Map<String, Object> file = new LinkedHashMap<>();
                    long id = 500;
                    for (Object item : list(data, "entities")) {
                        for (Object each : records((Map<String, Object>) item)) {
                            id += files((Map<String, Object>) each).size();
                        }
                    }
                    String name = String.valueOf(upload.get("name"));
                    file.put("id", id + 1);
                    file.put("name", name);
                    file.put("dateAdded", System.currentTimeMillis());
                    file.put("fileType", upload.get("fileType"));
                    file.put("type", upload.get("type"));
                    file.put("fileExtension", name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
                    file.put("description", upload.get("description"));
                    file.put("isDeleted", false);
                    file.put("isPrivate", false);
                    file.put("isExternal", false);
                    file.put("contentType", upload.get("contentType"));
                    file.put("externalID", upload.get("externalID"));
                    file.put("fileContent", upload.get("fileContent"));
                    files(record).add(file);
                    return Map.of("fileId", id + 1);
                }
                for (Object item : files(record)) {
                    if (String.valueOf(((Map<?, ?>) item).get("id")).equals(path[3])) {
                        return Map.of("File", item);
                    }
                }
                return null;
            }
            case "meta":
                if (path.length == 1) {
                    List<Object> list = new ArrayList<>();
                    for (Object entity : list(data, "entities")) {
                        String name = (String) ((Map<?, ?>) entity).get("entity");
                        list.add(Map.of("entity", name, "metaUrl", restUrl() + "meta/" + name + "?fields=*"));
                    }
                    return list;
                }
                Map<String, Object> described = entity(path[1]);
                return described == null ? null : meta(described, path.length > 3 ? query.get("layout") : null);
            case "ping":
                return Map.of("sessionExpires", System.currentTimeMillis() + 600000);
            case "search": {
                Map<String, Object> entity = entity(path[1]);
                Map<String, Object> result = page(select(entity, query, query.get("query"), ":"), query);
                result.putAll(searchMeta(entity));
                return result;
            }
            case "query":
                return page(select(entity(path[1]), query, query.get("where"), "="), query);
            case "find": {
                List<Object> found = new ArrayList<>();
                for (Object item : list(data, "entities")) {
                    Map<String, Object> entity = (Map<String, Object>) item;
                    for (Object record : records(entity)) {
                        if (Json.write(record).toLowerCase().contains(query.getOrDefault("query", "").toLowerCase())) {
                            Map<String, Object> r = (Map<String, Object>) record;
                            found.add(Map.of("entityId", r.get("id"), "entityType", entity.get("entity"),
                                    "title", String.valueOf(r.get("firstName") != null ? r.get("firstName") + " " + r.get("lastName") : r.get("name")),
                                    "byLine", String.valueOf(r.getOrDefault("status", "")), "location", String.valueOf(r.get("address") instanceof Map ? ((Map<?, ?>) r.get("address")).get("city") : "")));
                        }
                    }
                }
                return Map.of("data", found);
            }
            case "entityFiles": {
                Map<String, Object> record = record(path[1], path[2]);
                if (record == null) {
                    return null;
                }
                List<Object> listed = new ArrayList<>();
                for (Object item : files(record)) {
                    Map<Object, Object> file = new LinkedHashMap<>((Map<?, ?>) item);
                    file.remove("fileContent");
                    listed.add(file);
                }
                return Map.of("EntityFiles", listed);
            }
            case "savedSearch":
                return page(list(data, "savedSearches"), query);
            case "entitlements": {
                List<Object> list = new ArrayList<>();
                for (Object item : list(data, "entities")) {
                    Map<?, ?> e = (Map<?, ?>) item;
                    list.add(Map.of("entity", e.get("entity"), "entitlements", e.get("entitlements")));
                }
                return Map.of("data", list);
            }
            default:
                return null;
        }
    }

    private static void respond(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Trades an access token of the OAuth server for a REST token, or null. */
    private synchronized Map<String, Object> login(String accessToken) {
        if (accessToken == null || !issued.containsKey(accessToken)) {
            return null;
        }
        String token = "bh-" + issued.get(accessToken);
        tokens.add(token);
        return Map.of("BhRestToken", token, "restUrl", restUrl());
    }

    /** The OAuth server: authorize (GET) and token (POST). */
    @SuppressWarnings("unchecked")
    private void oauth(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Map<String, Object> client = null;
        for (Object item : list(data, "clients")) {
            if (((Map<?, ?>) item).get("id").equals(query.get("client_id"))) {
                client = (Map<String, Object>) item;
            }
        }
        String path = exchange.getRequestURI().getPath().substring("/oauth/".length());
        int status = 400;
        Object body = Map.of("error", "invalid_client");
        synchronized (this) {
            if (client != null && path.equals("authorize") && "code".equals(query.get("response_type"))) {
                String code = "code-" + (codes.size() + 1);
                codes.add(code);
                String redirect = query.getOrDefault("redirect_uri", String.valueOf(client.get("redirectUri")));
                exchange.getResponseHeaders().set("Location", redirect + "?code=" + code
                        + (query.containsKey("state") ? "&state=" + query.get("state") : ""));
                status = 302;
                body = Map.of("code", code);
            } else if (client != null && path.equals("token") && client.get("secret").equals(query.get("client_secret"))) {
                boolean byCode = "authorization_code".equals(query.get("grant_type")) && codes.remove(query.get("code"));
                boolean byRefresh = "refresh_token".equals(query.get("grant_type")) && refreshes.remove(query.get("refresh_token"));
                if (byCode || byRefresh) {
                    int n = issued.size() + 1;
                    issued.put("at-" + n, n);
                    refreshes.add("rt-" + n);
                    status = 200;
                    body = Map.of("access_token", "at-" + n, "refresh_token", "rt-" + n, "expires_in", 600, "token_type", "Bearer");
                } else {
                    body = Map.of("error", "invalid_grant");
                }
            }
        }
        respond(exchange, status, body);
    }

    /** The entity's fields (only the layout's, for a layout) and its layouts. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> meta(Map<String, Object> entity, String layout) {
        List<Object> fields = list(entity, "fields");
        if (layout != null) {
            List<Object> names = null;
            for (Object item : list(entity, "layouts")) {
                if (layout.equals(((Map<?, ?>) item).get("name"))) {
                    names = list((Map<String, Object>) item, "fields");
                }
            }
            if (names == null) {
                throw new IllegalArgumentException("No layout " + layout);
            }
            List<Object> chosen = new ArrayList<>();
            for (Object field : fields) {
                if (names.contains(((Map<?, ?>) field).get("name"))) {
                    chosen.add(field);
                }
            }
            fields = chosen;
        }
        List<Object> layouts = new ArrayList<>();
        for (Object item : list(entity, "layouts")) {
            layouts.add(Map.of("name", ((Map<?, ?>) item).get("name"), "enabled", ((Map<?, ?>) item).get("enabled")));
        }
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("entity", entity.get("entity"));
        meta.put("label", entity.get("label"));
        meta.put("fields", fields);
        meta.put("layouts", layouts);
        return meta;
    }

    /** The fields a search can filter on, sortable unless the seed says otherwise. */
    private Map<String, Object> searchMeta(Map<String, Object> entity) {
        List<Object> searchFields = new ArrayList<>();
        for (Object item : list(entity, "fields")) {
            Map<?, ?> field = (Map<?, ?>) item;
            if (!"TO_MANY".equals(field.get("type")) && !"COMPOSITE".equals(field.get("type"))) {
                searchFields.add(Map.of("name", field.get("name"), "isSortable", !Boolean.FALSE.equals(field.get("sortable"))));
            }
        }
        return Map.of("searchFields", searchFields);
    }

    /**
     * The records matching every term of the filter (terms joined by AND, each field, the
     * operator and a value, quoted or not), with only the requested top-level fields.
     */
    private static List<Object> select(Map<String, Object> entity, Map<String, String> query, String filter, String operator) {
        List<String[]> terms = new ArrayList<>();
        // Only terms joined by AND are read, each matched as case-insensitive equality on a dotted
        // path, whereas Bullhorn's search takes full Lucene syntax and its query endpoint accepts
        // other comparison operators.
        for (String term : filter == null || filter.isBlank() ? new String[0] : filter.split("(?i) AND ")) {
            int at = term.indexOf(operator);
            String value = term.substring(at + 1).trim();
            if (value.length() > 1 && (value.startsWith("'") || value.startsWith("\""))) {
                value = value.substring(1, value.length() - 1).replace("''", "'");
            }
            terms.add(new String[]{term.substring(0, at).trim(), value});
        }
        String fields = query.getOrDefault("fields", "*");
        List<Object> selected = new ArrayList<>();
        for (Object item : records(entity)) {
            Map<?, ?> record = (Map<?, ?>) item;
            boolean match = true;
            for (String[] term : terms) {
                Object value = record;
                for (String part : term[0].split("\\.")) {
                    value = value instanceof Map ? ((Map<?, ?>) value).get(part) : null;
                }
                match &= term[1].equalsIgnoreCase(String.valueOf(value));
            }
            if (match) {
                Map<Object, Object> copy = new LinkedHashMap<>();
                for (Map.Entry<?, ?> field : record.entrySet()) {
                    // fields is matched only against top-level keys, so a nested selection such as
                    // address(city) selects nothing here, whereas Bullhorn accepts that nested
                    // syntax.
                    if (fields.equals("*") || List.of(fields.split(",")).contains(field.getKey())) {
                        copy.put(field.getKey(), field.getValue());
                    }
                }
                selected.add(copy);
            }
        }
        return selected;
    }

    private Map<String, Object> record(String entityName, String id) {
        Map<String, Object> entity = entity(entityName);
        for (Object record : entity == null ? List.of() : records(entity)) {
            if (String.valueOf(((Map<?, ?>) record).get("id")).equals(id)) {
                return (Map<String, Object>) record;
            }
        }
        return null;
    }

    private static List<Object> files(Map<String, Object> record) {
        return list(record, "files");
    }

    /** The count/start window of a list, with the total. */
    private static Map<String, Object> page(List<Object> items, Map<String, String> query) {
        int start = Integer.parseInt(query.getOrDefault("start", "0"));
        int count = Integer.parseInt(query.getOrDefault("count", "20"));
        List<Object> window = items.subList(Math.min(start, items.size()), Math.min(start + count, items.size()));
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("total", items.size());
        page.put("start", start);
        page.put("count", window.size());
        page.put("data", new ArrayList<>(window));
        return page;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> entity(String name) {
        for (Object entity : list(data, "entities")) {
            if (name.equalsIgnoreCase((String) ((Map<?, ?>) entity).get("entity"))) {
                return (Map<String, Object>) entity;
            }
        }
        return null;
    }

    private static List<Object> records(Map<String, Object> entity) {
        return list(entity, "records");
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> map, String key) {
        return (List<Object>) map.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** A small JSON reader (objects, arrays, strings, numbers, true, false, null) and writer. */
    static final class Json {
        private final String text;
        private int pos;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skip();
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                skip();
                while (text.charAt(pos) != '}') {
                    String key = (String) value();
                    skip();
                    pos++; // ':'
                    map.put(key, value());
                    skip();
                    if (text.charAt(pos) == ',') {
                        pos++;
                        skip();
                    }
                }
                pos++;
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                skip();
                while (text.charAt(pos) != ']') {
                    list.add(value());
                    skip();
                    if (text.charAt(pos) == ',') {
                        pos++;
                    }
                    skip();
                }
                pos++;
                return list;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (pos++; text.charAt(pos) != '"'; pos++) {
                    char ch = text.charAt(pos);
                    if (ch == '\\') {
                        ch = text.charAt(++pos);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16);
                            pos += 4;
                        } else {
                            ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch;
                        }
                    }
                    sb.append(ch);
                }
                pos++;
                return sb.toString();
            }
            int start = pos;
            while (pos < text.length() && ",}] \n\r\t".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            String word = text.substring(start, pos);
            switch (word) {
                case "true": return Boolean.TRUE;
                case "false": return Boolean.FALSE;
                case "null": return null;
                default: return word.contains(".") ? (Object) Double.parseDouble(word) : (Object) Long.parseLong(word);
            }
        }

        private void skip() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(value, sb);
            return sb.toString();
        }

        private static void write(Object value, StringBuilder sb) {
            if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    sb.append(first ? "" : ",");
                    write(String.valueOf(entry.getKey()), sb);
                    sb.append(':');
                    write(entry.getValue(), sb);
                    first = false;
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                for (int i = 0; i < ((List<?>) value).size(); i++) {
                    sb.append(i == 0 ? "" : ",");
                    write(((List<?>) value).get(i), sb);
                }
                sb.append(']');
            } else if (value instanceof String) {
                sb.append('"');
                for (char ch : ((String) value).toCharArray()) {
                    if (ch == '"' || ch == '\\') {
                        sb.append('\\').append(ch);
                    } else if (ch < 0x20) {
                        sb.append(String.format("\\u%04x", (int) ch));
                    } else {
                        sb.append(ch);
                    }
                }
                sb.append('"');
            } else {
                sb.append(value);
            }
        }
    }
}
