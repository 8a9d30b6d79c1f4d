/*
 * Runs one SQL command parsed by StatementParser and leaves its result as column names,
 * java.sql.Types codes and Object[] rows. execute picks a path from the parsed statement: a
 * procedure runs a .rsb script once and gives one row of its outputs; a select reads the source
 * rows of a .rsd script table or of a connection entity, then projects each source row through the
 * selected terms. The conditions, sourceColumns and sourceRows are filled by the reading helpers
 * and read by the projection, and they must be filled before it. The result lists only ever grow,
 * so calling execute a second time appends to them.
 */
package DorteTro;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One command of the driver (see StatementParser for what it reads), run against the tables the
 * connection lists and the script tables of the catalog. It leaves the columns and rows of its
 * result.
 */
public class SourceCommand {
  /**
   * Page size for both the entity and the endpoint reads; a page that returns fewer rows than this
   * ends the loop.
   */
  private static final int PAGE = 500;
  /**
   * Keyed ignoring case, so UPPER and upper find the same function.
   */
  private static final Map<String, ScalarFunction> FUNCTIONS = new TreeMap<String, ScalarFunction>(String.CASE_INSENSITIVE_ORDER);

  static {
    for (ScalarFunction f : new ScalarFunction[]{new UpperFunction(), new RightFunction(), new ReverseFunction(),
        new UnicodeFunction(), new ReplicateFunction(), new TruncFunction()}) {
      FUNCTIONS.put(f.getName(), f);
    }
  }

  private final SourceConnection connection;
  private final StatementParser statement;
  /**
   * A copy of the parsed conditions, so that select can take the Table condition out without
   * touching the statement.
   */
  private final Map<String, Object> conditions = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
  private final ColumnSet source = new ColumnSet();
  private final List<ColumnInfo> sourceColumns = source.getColumns();
  /**
   * The rows as read, before projection; newRow makes each one a map keyed by column name,
   * ignoring case.
   */
  private final List<Map<String, Object>> sourceRows = new ArrayList<Map<String, Object>>();
  private final List<String> columnNames = new ArrayList<String>();
  private final List<Integer> columnTypes = new ArrayList<Integer>();
  /**
   * The projected result: one array per source row, with indexes aligned to columnNames and
   * columnTypes.
   */
  private final List<Object[]> rows = new ArrayList<Object[]>();

  public SourceCommand(SourceConnection connection, String sql, Object[] params) throws SQLException {
    this.connection = connection;
    try {
      this.statement = new StatementParser(sql, params);
    } catch (ConfigException e) {
      throw new SQLException(e.getMessage(), e);
    }
    conditions.putAll(statement.conditions);
  }

  public boolean isProcedure() {
    return statement.procedure;
  }

  public List<String> getColumnNames() {
    return columnNames;
  }

  public List<Integer> getColumnTypes() {
    return columnTypes;
  }

  public List<Object[]> getRows() {
    return rows;
  }

  public void execute() throws SQLException {
    try {
      if (statement.procedure) {
        procedure();
      } else {
        select();
      }
    } catch (ConfigException e) {
      throw new SQLException(e.getMessage(), e);
    }
  }

  /**
   * Runs a procedure of the catalog with the inputs given; its result is one row of its outputs.
   */
  private void procedure() throws ConfigException {
    // Procedures are scripts with the .rsb extension; select looks for .rsd instead.
    ScriptDefinition script = ScriptDefinition.load(statement.table + ".rsb");
    if (script == null) {
      throw Messages.exception("noprocedure", "The procedure '{0}' does not exist.", statement.table);
    }
    Map<String, Object> inputs = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    for (Map<String, String> input : script.inputs) {
      String name = input.get("name");
      // A condition supplies the input, even one whose value is null; for example, a null
      // condition on a required input fails here rather than falling back to the default.
      Object value = conditions.containsKey(name) ? conditions.get(name) : input.get("default");
      if (value == null && ScriptDefinition.isRequired(input)) {
        throw missingInput(name);
      }
      inputs.put(name, value);
    }
    // Every condition must name an input; for example, WHERE Foo = 1 on a procedure without a Foo
    // input is rejected.
    for (String name : conditions.keySet()) {
      if (!inputs.containsKey(name)) {
        throw Messages.exception("noinput", "The procedure '{0}' has no input '{1}'.", statement.table, name);
      }
    }
    Map<String, Object> outputs;
    try {
      outputs = new ProcedureOperations(connection, script, inputs).run();
    } catch (ConfigException e) {
      throw e;
    } catch (Exception e) {
      throw Messages.exception("procedure", "{0} failed: {1}", statement.table, StringUtils.describe(e));
    }
    // The single row follows the declared order of the outputs, and each column is reported as
    // VARCHAR; an output that run did not return becomes null.
    Object[] row = new Object[script.outputs.size()];
    for (int i = 0; i < row.length; i++) {
      columnNames.add(script.outputs.get(i).get("name"));
      columnTypes.add(Types.VARCHAR);
      row[i] = outputs.get(columnNames.get(i));
    }
    rows.add(row);
  }

  private void select() throws ConfigException {
    ScriptDefinition script = ScriptDefinition.load(statement.table + ".rsd");
    String tableName = statement.table;
    // A script with no endpoint that pushes the select operation stands for any table: the Table
    // condition names the real table and is removed so it is not used as a filter, and clearing
    // script sends the read down the entity branch.
    if (script != null && script.info.get("other:endpoint") == null && script.ops.contains("bullhorncrmadoSelect")) {
      // Sys_Data: the data of the table named by its input
      Object named = conditions.remove("Table");
      if (named == null) {
        throw missingInput("Table");
      }
      tableName = String.valueOf(named);
      script = null;
    }
    List<String> inputs = new ArrayList<String>();
    if (script != null) {
      // Each attr element becomes a column: all of its attributes are copied, then the name is set
      // and the type is taken from xs:type, with string as the default.
      for (Map<String, String> attr : script.attrs) {
        ColumnInfo column = new ColumnInfo();
        for (Map.Entry<String, String> entry : attr.entrySet()) {
          column.set(entry.getKey(), entry.getValue());
        }
        column.set("ColumnName", attr.get("name"));
        column.set("DataTypeName", attr.getOrDefault("xs:type", "string"));
        sourceColumns.add(column);
      }
      // Input names are collected so that conditions naming them are not checked or filtered as
      // columns.
      for (Map<String, String> input : script.inputs) {
        inputs.add(input.get("name"));
      }
    } else {
      // Entity rows are fetched right away, because entityRows needs the column metadata and all
      // the conditions to build its query.
      TableInfo table = connection.findTable(tableName);
      if (table == null) {
        throw Messages.exception("notable", "The table '{0}' does not exist.", tableName);
      }
      sourceColumns.addAll(connection.getColumns(table.getName()).getColumns());
      entityRows(table);
    }
    // Any condition that is not an input must name a column; column throws the nocolumn error
    // otherwise.
    for (String name : conditions.keySet()) {
      if (!inputs.stream().anyMatch(name::equalsIgnoreCase)) {
        column(name);
      }
    }
    if (script != null) {
      scriptRows(script, inputs);
    }

    List<Column> named = new ArrayList<Column>();
    List<StatementParser.Term> terms = new ArrayList<StatementParser.Term>();
    for (StatementParser.Term item : statement.items) {
      // * expands to every source column in order, each one as a plain column term with the
      // column's own type.
      if ("*".equals(item.column)) {
        for (ColumnInfo column : sourceColumns) {
          StatementParser.Term term = new StatementParser.Term();
          term.column = column.getName();
          terms.add(term);
          named.add(new ExprColumn(column.getName(), new Expression(column.getName())));
          columnTypes.add(column.getDataType());
        }
        continue;
      }
      terms.add(item);
      if (item.column != null) {
        ColumnInfo column = column(item.column);
        named.add(new ExprColumn(item.alias != null ? item.alias : column.getName(), new Expression(item.text)));
        columnTypes.add(column.getDataType());
      } else if (item.function != null) {
        named.add(new FuncColumn(item.alias, new Expression(item.text)));
        columnTypes.add(check(item).getSqlType());
      } else {
        named.add(new ExprColumn(item.alias, new Expression(item.text)));
        // A literal is typed by its Java value: a String gives VARCHAR and anything else gives
        // NUMERIC.
        columnTypes.add(item.value instanceof String ? Types.VARCHAR : Types.NUMERIC);
      }
    }
    try {
      // Names are read only after ColumnNamer has visited the columns in the COLUMNS scope.
      new ColumnNamer().visit(named, Scope.COLUMNS);
      for (Column column : named) {
        columnNames.add(column.getName());
      }
      for (Map<String, Object> source : sourceRows) {
        Object[] row = new Object[terms.size()];
        for (int i = 0; i < row.length; i++) {
          // Terms and named columns were built in step, so index i of each row lines up with
          // column i.
          row[i] = evaluate(terms.get(i), source);
        }
        rows.add(row);
      }
    } catch (ConfigException e) {
      throw e;
    } catch (Exception e) {
      throw Messages.exception("eval", StringUtils.describe(e));
    }
  }

  private ConfigException missingInput(String name) {
    return Messages.exception("noinput", "The input '{0}' is required by '{1}'.", name, statement.table);
  }

  private ColumnInfo column(String name) throws ConfigException {
    ColumnInfo column = source.getColumn(name);
    if (column != null) {
      return column;
    }
    throw Messages.exception("nocolumn", "The column '{0}' does not exist in the table '{1}'.", name, statement.table);
  }

  /** The function of a term, its argument counts checked, at any depth. */
  private ScalarFunction check(StatementParser.Term term) throws ConfigException {
    ScalarFunction function = FUNCTIONS.get(term.function);
    if (function == null) {
      throw Messages.exception("nofunction", "The function '{0}' does not exist.", term.function);
    }
    // validateArgs looks only at the length of the array, so an empty array of the right size is
    // enough.
    function.validateArgs(new Object[term.args.size()]);
    // Nested functions are checked recursively and column arguments must exist; literal arguments
    // need no check.
    for (StatementParser.Term arg : term.args) {
      if (arg.function != null) {
        check(arg);
      } else if (arg.column != null) {
        column(arg.column);
      }
    }
    return function;
  }

  private Object evaluate(StatementParser.Term term, Map<String, Object> source) throws Exception {
    if (term.column != null) {
      // The column is resolved first, so the row is read under the column's declared name.
      return source.get(column(term.column).getName());
    }
    if (term.function == null) {
      return term.value;
    }
    Object[] args = new Object[term.args.size()];
    for (int i = 0; i < args.length; i++) {
      args[i] = evaluate(term.args.get(i), source);
    }
    // Arguments are evaluated depth first, and each call gets its own EvaluationContext.
    return FUNCTIONS.get(term.function).evaluate(new EvaluationContext(), args);
  }

  /** The value of a column, typed by its data type name. */
  private static Object typed(String text, ColumnInfo column) {
    if (text == null) {
      return null;
    }
    switch (column.getDataType()) {
      case Types.INTEGER: return Integer.valueOf(text);
      case Types.BIGINT: return Long.valueOf(text);
      case Types.BOOLEAN: return Boolean.valueOf(text);
      case Types.DECIMAL: return new BigDecimal(text);
      case Types.DOUBLE: return Double.valueOf(text);
      case Types.TIMESTAMP: case Types.DATE:
        // Text made only of digits is taken as epoch milliseconds; for example, 1700000000000 goes
        // to ofMillis, while other text goes to parse.
        return text.matches("-?[0-9]+") ? DateTimeValue.ofMillis(Long.parseLong(text)) : DateTimeValue.parse(text, null);
      default: return text;
    }
  }

  /**
   * The row is registered before the caller fills it, which is why the Id values in scriptRows
   * count from 1.
   */
  private Map<String, Object> newRow() {
    Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    sourceRows.add(row);
    return row;
  }

  /** Reads an entity's rows a page at a time, with the conditions as its query. */
  private void entityRows(TableInfo table) throws ConfigException {
    // The table's flag selects the search endpoint with Lucene syntax; otherwise the query
    // endpoint is used with a where clause.
    boolean search = StringUtils.toBoolean(table.get("other:usesearchendpoint"), false);
    List<String> terms = new ArrayList<String>();
    // A saved search query is joined by AND to the terms built from the conditions.
    if (!StringUtils.isNullOrEmpty(table.get("other:savedsearchquery"))) {
      terms.add(table.get("other:savedsearchquery"));
    }
    String lucene = null;
    String luceneColumn = null;
    for (Map.Entry<String, Object> condition : conditions.entrySet()) {
      ColumnInfo column = column(condition.getKey());
      // A condition on a pseudo column replaces the whole filter with its raw value, which is also
      // copied into every row; if there are several, the last one in key order wins.
      if (StringUtils.toBoolean(column.get("IsPseudoColumn"), false)) {
        lucene = String.valueOf(condition.getValue());
        luceneColumn = column.getName();
        continue;
      }
      String field = column.get("other:filtername") != null ? column.get("other:filtername") : column.getName();
      String value = String.valueOf(condition.getValue());
      // For example, City = 'New York' gives city:"New York" on the search endpoint, and Name =
      // 'O'Brien' gives name='O''Brien' on the query endpoint.
      terms.add(search ? field + ":" + (value.contains(" ") ? "\"" + value + "\"" : value)
          : field + "=" + (condition.getValue() instanceof String ? "'" + value.replace("'", "''") + "'" : value));
    }
    String filter = lucene != null ? lucene : String.join(" AND ", terms);
    List<String> fields = new ArrayList<String>();
    // Only the top-level segment of each path is requested, once; for example, owner.firstName and
    // owner.lastName both ask for owner.
    for (ColumnInfo column : sourceColumns) {
      String path = path(column);
      if (path != null && !fields.contains(path.split("\\.")[0])) {
        fields.add(path.split("\\.")[0]);
      }
    }
    String entity = EntityNames.resolve(connection, table);
    // start runs 0, 500, 1000 and so on.
    for (int start = 0; ; start += PAGE) {
      String url = connection.getRestUrl() + (search ? "search/" : "query/") + entity + "?fields="
          + StringUtils.urlEncode(String.join(",", fields)) + "&count=" + PAGE + "&start=" + start
          + (filter.isEmpty() ? "" : (search ? "&query=" : "&where=") + StringUtils.urlEncode(filter));
      Hashtable<String, String> params = new Hashtable<String, String>();
      // @count copies the response's root count into every row.
      params.put("@count", "/json/count");
      List<String> paths = new ArrayList<String>(List.of("/json/data"));
      if (table.get("other:subrepeatelement") != null) {
        paths.add(table.get("other:subrepeatelement"));
      }
      int count = 0;
      for (DataRow data : RowReader.read(connection, url, params, paths)) {
        // The count comes from the response, not from the rows seen; a page with no rows leaves it
        // at 0, which also ends the loop.
        count = StringUtils.toInt(data.get("@count"), 0);
        Map<String, Object> row = newRow();
        for (ColumnInfo column : sourceColumns) {
          String path = path(column);
          row.put(column.getName(), path == null ? null : typed(data.get(path), column));
        }
        if (luceneColumn != null) {
          row.put(luceneColumn, lucene);
        }
      }
      // For example, a reported count of 500 fetches the next page, and a count of 320 stops.
      if (count < PAGE) {
        return;
      }
    }
  }

  /** Where a column's value stands in a row: its internal path, or its internal name. */
  private static String path(ColumnInfo column) {
    String path = column.get("other:internalpath");
    // Slashes become dots, so address/city matches the dotted key address.city.
    return path != null ? path.replace('/', '.') : column.get("other:internalname");
  }

  private void scriptRows(ScriptDefinition script, List<String> inputs) throws ConfigException {
    // A TableName condition limits the column and index listings to that one table.
    String tableName = (String) conditions.get("TableName");
    if (script.ops.contains("bullhorncrmadoSysTables")) {
      List<TableInfo> all = new ArrayList<TableInfo>(connection.getViews());
      all.addAll(connection.getTables(null, null, null));
      for (TableInfo table : all) {
        Map<String, Object> row = newRow();
        // Each row has already been added, so the Id is its 1-based position.
        row.put("Id", String.valueOf(sourceRows.size()));
        row.put("SchemaName", connection.getSchemaName());
        row.put("CatalogName", connection.getCatalogName());
        row.put("TableType", table.get("TableType"));
        row.put("TableName", table.getName());
      }
    } else if (script.ops.contains("bullhorncrmadoSysTableColumns") || script.ops.contains("coreListIndexes")) {
      List<String> tables = new ArrayList<String>();
      if (tableName != null) {
        tables.add(tableName);
      } else {
        for (TableInfo table : connection.getTables(null, null, null)) {
          tables.add(table.getName());
        }
      }
      for (String table : tables) {
        for (ColumnInfo column : connection.getColumns(table).getColumns()) {
          boolean key = StringUtils.toBoolean(column.get("IsKey"), false);
          // The index listing keeps only key columns, and each one is reported as a unique primary
          // index named PK_ followed by the table name.
          if (script.ops.contains("coreListIndexes") && !key) {
            continue;
          }
          Map<String, Object> row = newRow();
          for (String name : column.getPropertyNames()) {
            row.put(name, column.get(name));
          }
          row.put("SystemDataType", column.get("DataTypeName"));
          row.put("IndexName", "PK_" + table);
          row.put("CatalogName", connection.getCatalogName());
          row.put("SchemaName", connection.getSchemaName());
          row.put("TableName", table);
          row.put("IsUnique", "true");
          row.put("IsPrimary", "true");
          row.put("Type", column.get("DataTypeName"));
          row.put("SortOrder", "A");
        }
      }
    } else if (script.ops.contains("bullhorncrmadoTestConnection")) {
      // The connection test produces no rows; a failed fetch raises its error.
      connection.fetch(connection.getRestUrl() + "ping");
    } else if (script.ops.contains("bullhorncrmadoSelect")) {
      endpointRows(script);
    }
    // Only the rows that match, ignoring case, each condition on a column that is not an input
    sourceRows.removeIf(row -> conditions.entrySet().stream().anyMatch(condition -> inputs.stream().noneMatch(condition.getKey()::equalsIgnoreCase)
        && !String.valueOf(condition.getValue()).equalsIgnoreCase(String.valueOf(row.get(condition.getKey())))));
    // Values that are still text are typed only after filtering, because the filter compares
    // string forms.
    for (Map<String, Object> row : sourceRows) {
      for (ColumnInfo column : sourceColumns) {
        Object value = row.get(column.getName());
        row.put(column.getName(), value instanceof String ? typed((String) value, column) : value);
      }
    }
  }

  /** Reads the script's endpoint, its required inputs taken from the conditions. */
  private void endpointRows(ScriptDefinition script) throws ConfigException {
    List<Object> args = new ArrayList<Object>();
    // The REST URL fills the first format argument, and the required inputs follow in the order
    // they are listed.
    args.add(connection.getRestUrl());
    String required = script.info.getOrDefault("other:requiredinputs", "");
    for (String input : required.isEmpty() ? new String[0] : required.split(",")) {
      Object value = null;
      for (ColumnInfo column : sourceColumns) {
        // An input matches a column by its filter name or by its name; if several columns match,
        // the last one wins.
        if (input.trim().equalsIgnoreCase(column.get("other:filtername")) || input.trim().equalsIgnoreCase(column.getName())) {
          value = conditions.get(column.getName());
        }
      }
      if (value == null) {
        throw missingInput(input.trim());
      }
      args.add(StringUtils.urlEncode(String.valueOf(value)));
    }
    String url = StringUtils.format(script.info.get("other:endpoint"), args.toArray());
    // An endpoint that takes no inputs lists all of its kind: it is read a page at a time, until a short page
    boolean paged = required.isEmpty();
    for (int start = 0; ; start += PAGE) {
      String pageUrl = paged ? url + (url.contains("?") ? "&" : "?") + "count=" + PAGE + "&start=" + start : url;
      int count = 0;
      for (DataRow data : RowReader.read(connection, pageUrl, new Hashtable<String, String>(), List.of(script.info.get("other:repeatelement")))) {
        // Unlike entityRows, the rows are counted here, since the endpoint reports no count.
        count++;
        Map<String, Object> row = newRow();
        for (ColumnInfo column : sourceColumns) {
          // A mirror column echoes its condition value, since the response does not carry it; the
          // other columns read their internal name or column name, and every value is stored as
          // text for later typing.
          Object value = StringUtils.toBoolean(column.get("other:mirror"), false) ? conditions.get(column.getName())
              : data.get(column.get("other:internalname") != null ? column.get("other:internalname") : column.getName());
          row.put(column.getName(), value == null ? null : String.valueOf(value));
        }
      }
      if (!paged || count < PAGE) {
        return;
      }
    }
  }
}
