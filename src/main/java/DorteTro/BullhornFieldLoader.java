/*
 * Builds the column schema for one remote entity table. loadSettings reads the table properties
 * and picks a route: a saved search copies matching columns from its entity, an associated entity
 * gets two Id columns and an optional deleted flag written straight to schemaTable rows, and
 * anything else is marked for loading from its metadata URL. Only that last route does work in
 * generate, which requests field metadata and turns field rows into ColumnDefinitions in columns,
 * then may request search fields to mark columns sortable and add a query column. The shared
 * usedNames list keeps generated column names unique, and columns are sorted before saveSchema
 * runs.
 */
package DorteTro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

public class BullhornFieldLoader extends AbstractEntityLoader {

	private String baseCatalogName;
	private String baseSchemaName;
	/**
	 * Turned on only before the search-field request; while true, processElement marks existing
	 * columns sortable instead of adding new ones.
	 */
	private boolean searchMode = false;
	/**
	 * Set by loadSettings only on the ordinary-entity route; generate does nothing unless it is
	 * true.
	 */
	private boolean useMetaUrl;
	/**
	 * When true, column names and to-one descriptions come from field labels rather than internal
	 * field names, where a label exists.
	 */
	private boolean useDisplayNames;
	/**
	 * Compared with to-one field names to find the mirrored parent field; when non-empty, columns
	 * also get an internal path under the plural entity name.
	 */
	private String parentEntityName;
	private String entityName;
	/**
	 * Holds the column names produced so far and is passed to makeUnique for each new name, so
	 * later duplicates come back altered; nothing here clears it.
	 */
	private ArrayList<String> usedNames = new ArrayList();

	private boolean verifyEntitlements;
	/**
	 * Loaded once in loadSettings when VerifyEntitlements is on, so processElement can check each
	 * field against this array without another lookup.
	 */
	private Entitlement[] entitlements;

	/**
	 * Candidate fields named here, matched ignoring case, still become columns but carry
	 * other:filterableinlucine set to false.
	 */
	private String[] candidateFilterExclusions = new String[]{
		"addressCountry",
		"addresscountryCode",
		"addresscountryName",
		"Allowcandidatetoeditprofile",
		"AuthorizedtoworkintheUS",
		"IsAnonymized",
		"IsDaylightSavings",
		"IsLockedOut",
		"Password",
		"PersonSubtype",
		"secondaryAddressCountry",
		"secondaryAddresscountryCode",
		"secondaryAddresscountryName",
		"TimeZoneOffsetEST",
		"UserDateAdded",
		"NumberofOwners",
		"NumberofCategories"
	};

	/**
	 * Note fields named here get the same not-filterable marking as the candidate list.
	 */
	private String[] noteFilterExclusions = new String[]{
		"AboutId",
		"Action",
		"AuthorId",
		"BhTimeStamp",
		"DateAdded",
		"DateLastModified",
		"PrimaryDepartmentName",
		"TimeSpent(min)",
		"TruestDateAdded"
	};

	@Override
	public void generate() throws ConfigException {
		// The base names are read before loadSettings and before any column is built, since every
		// column and schema row copies them.
		this.baseSchemaName = this.connection.getSchemaName();
		this.baseCatalogName = this.connection.getCatalogName();
		// loadSettings chooses the route; the saved-search and associated-entity routes have
		// already written their rows by the time it returns, and leave useMetaUrl false.
		this.loadSettings();
		if (this.useMetaUrl) {
			this.entityName = EntityNames.resolve(this.connection, this.tableProperties);
			this.parentEntityName = this.tableProperties.get("other:parententityname");
			// generate fields...
			this.parameters.set("repeatelementxpath#", "/json/fields");
			this.parameters.set("repeatelementxpath#", "/json/fields/fields");
			this.parameters.set("url", this.url);
			this.parameters.set("requesttype", "get");
			// Fetches the field metadata from url with this loader as the handler for the returned
			// rows, which processElement turns into columns.
			this.schemaTable.request(this.client, this.parameters, this);
			// fetch search fields if needed...
			if (StringUtils.toBoolean(this.tableProperties.get("other:usesearchendpoint"), false)) {
				// Switched on before the second request so the search-field rows only mark columns
				// already built by the first request.
				this.searchMode = true;
				// For example, base X/ and entity Candidate give X/search/Candidate.
				this.url = StringUtils.format("{0}search/{1}",
						new String[]{this.baseUrl, this.entityName});
				this.parameters.set("url", this.url);
				this.parameters.set("repeatelementxpath", "/json/searchFields");
				this.schemaTable.request(this.client, this.parameters, this);
				// add the query column...
				ColumnDefinition luceneQuery = new ColumnDefinition(this.toFieldName("LuceneQuery"));
				luceneQuery.pseudoColumn = true;
				luceneQuery.setSchemaName(this.baseSchemaName);
				luceneQuery.setCatalogName(this.baseCatalogName);
				luceneQuery.setDescription("Enter a Lucene query to send it directly to the BullhornCRM API. Note that other "
						+ "filters won't work if this is specified.");
				this.columns.add(luceneQuery);
			}
			// re-sort fields...
			BullhornFieldLoader.sortList(this.columns, new ColumnDefinition(""));
			// save the columns...
			this.saveSchema();
		}
	}

	@Override
	public void loadSettings() throws ConfigException {
		// Loaded first because every branch below reads these properties.
		this.tableProperties = ValueCodec.loadTableProperties(this.schemaTable, this.tableName, true);
		// Fallbacks passed to toBoolean: custom fields and display names default to true,
		// entitlement checks to false.
		this.includeCustomFields = StringUtils.toBoolean(this.parameters.get("IncludeCustomFields"), true);
		this.useDisplayNames = StringUtils.toBoolean(this.parameters.get("usedisplaynames"), true);
		this.verifyEntitlements = StringUtils.toBoolean(this.connection.getSetting("VerifyEntitlements"), false);
		if (this.verifyEntitlements) {
			this.entitlements = this.connection.getEntitlements(null, null, null, true).toArray();
		}
		// a saved search copies the listed columns of its entity...
		if (StringUtils.isNullOrEmpty(this.tableProperties.get("other:savedsearchid")) == false) {
			String tableName = EntityNames.resolve(this.connection, this.tableProperties);
			// The resolved entity's stored columns are loaded and filtered down to those named in
			// the saved-search column list.
			this.addMatchingColumns(ValueCodec.loadColumns(this.connection, tableName),
					this.tableProperties.get("other:savedsearchcolumns"));
		} else if (StringUtils.isNullOrEmpty(this.tableProperties.get("other:associatedentityname")) == false) {
			String entityName = EntityNames.resolve(this.connection, this.tableProperties);
			String associatedName = this.tableProperties.get("other:associatedentityname");
			// The primary Id row comes first, then the associated Id row, then the optional
			// deleted flag; each call commits its own row.
			this.addAssociatedIdColumn(entityName, true);
			this.addAssociatedIdColumn(associatedName, false);
			this.addDeletedFlagColumn(entityName);
		} else {
			// an ordinary entity?
			this.url = this.tableProperties.get("other:metaurl");
			this.useMetaUrl = true;
		}
	}

	/**
	 * Keeps each non-pseudo column whose internal name or filter name is found in matchList,
	 * ignoring case; for example a list id,firstName keeps a column whose internal name is
	 * firstName.
	 */
	private void addMatchingColumns(ColumnSet columns, String matchList)
			throws ConfigException {
		for (ColumnInfo column: columns.getColumns()) {
			if (StringUtils.toBoolean(column.getProperty("IsPseudoColumn"), false)) {
				// skip pseudo columns...
				continue;
			}
			String internalName = column.getProperty("other:internalname");
			String filterName = column.getProperty("other:filtername");
			if ((StringUtils.contains(matchList, internalName, true) == true)
					|| (StringUtils.contains(matchList, filterName, true) == true)) {
				this.addColumn(column);
			}
		}
	}

	private void addColumn(ColumnInfo column) throws ConfigException {
		// this is used for cloning columns from other entities...
		this.addColumnWithExtras(column, null);
	}

	/**
	 * Writes one schema row: fixed table, schema and catalog values, then each column property
	 * except tablename and those skipped for extraArgs, then the extraArgs values, then commits
	 * it.
	 */
	private void addColumnWithExtras(ColumnInfo column, Hashtable<String, String> extraArgs)
			throws ConfigException {
		this.schemaTable.setValue("TableName", this.tableName);
		this.schemaTable.setValue("BaseSchemaName", this.baseSchemaName);
		this.schemaTable.setValue("BaseCatalogName", this.baseCatalogName);
		this.schemaTable.setValue("ColumnName", column.getName());
		this.schemaTable.setValue("DataTypeName", DataTypes.toTypeName(column.getDataType()));
		for (String arg: column.getPropertyNames()) {
			if (StringUtils.equalsIgnoreCase(arg, "tablename")) {
				continue;
			}
			if (extraArgs != null) {
				// skip any extra args we'll handle later...
				if (extraArgs.containsKey(arg.toLowerCase())) {
					continue;
				}
			}
			String value = column.getProperty(arg);
			this.schemaTable.setValue(arg, value);
		}
		// overwrite any extra args...
		if (extraArgs != null) {
			Enumeration extraKeys = extraArgs.keys();
			while (extraKeys.hasMoreElements()) {
				String extraArg = (String) extraKeys.nextElement();
				// Written last, so for a shared key the extra value is the one set on the row
				// before commit.
				this.schemaTable.setValue(extraArg, extraArgs.get(extraArg));
			}
		}
		this.schemaTable.commitRow();
	}

	/**
	 * Writes an integer key column named after the entity plus Id. With entity Job, the primary
	 * row maps to plain id, sortable and mirrored, giving JobId; the associated row maps to Job.id
	 * with filter name Job[15](id) and internal path Job/data/id, and is not sortable.
	 */
	private void addAssociatedIdColumn(String entityName, boolean isPrimary)
			throws ConfigException {
		this.schemaTable.setValue("ColumnName", entityName + "Id");
		this.schemaTable.setValue("TableName", this.tableName);
		this.schemaTable.setValue("BaseSchemaName", this.baseSchemaName);
		this.schemaTable.setValue("BaseCatalogName", this.baseCatalogName);
		this.schemaTable.setValue("IsKey", "true");
		this.schemaTable.setValue("other:internalname", (isPrimary) ? "id" : entityName + ".id");
		this.schemaTable.setValue("Description", StringUtils.format("The Id of the '{0}' associated entity.", entityName));
		this.schemaTable.setValue("DataTypeName", "integer");
		this.schemaTable.setValue("other:filtername", (isPrimary) ? "id" : entityName + "[" + 15 + "](id)");
		this.schemaTable.setValue("other:sortable", (isPrimary) ? "true" : "false");
		if (isPrimary == false) {
			this.schemaTable.setValue("other:internalpath", entityName + "/data/id");
			this.schemaTable.setValue("other:isAssociatedEntityId", "true");
		} else {
			this.schemaTable.setValue("other:isPrimaryEntityId", "true");
			this.schemaTable.setValue("other:mirror", "true");
		}
		this.schemaTable.commitRow();
	}

	/**
	 * Looks up the entity's IsDeleted column; a ConfigException from the lookup is swallowed and
	 * leaves it null, so a failed lookup or a missing column adds nothing.
	 */
	private void addDeletedFlagColumn(String entityName) throws ConfigException {
		// the IsDeleted column may not be available...
		ColumnInfo deletedColumn = null;
		try {
			deletedColumn = ValueCodec.loadSchema(this.connection, this.baseCatalogName,
					this.baseSchemaName, entityName).getColumn("IsDeleted");
		} catch (ConfigException ce) {
		}
		if (deletedColumn != null) {
			// The copied column is renamed IsPrimaryRecordDeleted and given read-only, unsortable
			// pseudo-column settings that are written after the source column's own properties.
			Hashtable extraArgs = new Hashtable();
			extraArgs.put("ColumnName", "IsPrimaryRecordDeleted");
			extraArgs.put(StringUtils.normalize("Description"),
					"Weather or not the record of the '" + entityName
					+ "' entity is deleted.");
			extraArgs.put("other:sortable", "false");
			extraArgs.put("IsPseudoColumn", "true");
			extraArgs.put("IsReadOnly", "true");
			addColumnWithExtras(deletedColumn, extraArgs);
		}
	}

	/**
	 * Handles one field row. In search mode it only marks columns sortable; otherwise it filters
	 * the row and adds at most one column.
	 */
	@Override
	public void processElement(DataRow field) throws ConfigException {
		// skip fields of associated entities that aren't entitled...
		String associatedEntity = field.get("associatedentity.entity");
		// The entitlement check runs in both modes, so an unentitled field is neither added nor
		// marked sortable.
		if (this.verifyEntitlements
				&& this.isNotEntitled(this.connection, this.entitlements, associatedEntity)) {
			return;
		}
		// read some metadata about the field...
		String fieldName = field.get("name");
		if (this.searchMode) {
			// if this is in search mode then just find the field and mark it sortable...
			if (StringUtils.toBoolean(field.get("isSortable"), false)) {
				this.markSortable(fieldName);
			}
		} else {
			// exclude some things...
			if (StringUtils.equalsIgnoreCase(this.tableName, "JobBoardPost")) {
				if (StringUtils.equalsIgnoreCase(fieldName, "Location")) {
					// skip the Location field on JobBoardPost...
					return;
				}
			}
			// Excluded fields still become columns; the flag only marks them not filterable
			// further down.
			boolean excluded = false;
			if (StringUtils.equalsIgnoreCase(this.tableName, "Candidate")) {
				if (StringUtils.inArray(this.candidateFilterExclusions, fieldName, true)) {
					excluded = true;
				}
			}
			if (StringUtils.equalsIgnoreCase(this.tableName, "Note")) {
				if (StringUtils.inArray(this.noteFilterExclusions, fieldName, true)) {
					excluded = true;
				}
			}
			String fieldLabel = field.get("label");
			String type = field.get("type");
			boolean isRequired = StringUtils.toBoolean(field.get("required"), false);
			boolean isReadOnly = StringUtils.toBoolean(field.get("readonly"), false);
			// Falls back to -1 when maxLength cannot be read, and is passed unchanged to
			// setMaxLength.
			int maxlength = StringUtils.toInt(field.get("maxLength"), -1);
			// skip unsupported fields...
			if (StringUtils.equalsIgnoreCase("TO_MANY", type)) {
				return;
			} else if ((this.includeCustomFields == false)
					&& (StringUtils.contains(fieldName, "Custom", true) == true)) {
				return;
			} else if (this.isKnownField(this.entityName, fieldName)) {
				// skip the fields listed for this entity...
				return;
			}
			// Composite rows go to addCompositeField, which builds the column from the nested
			// fields.* values.
			if (StringUtils.equalsIgnoreCase("COMPOSITE", type)) {
				this.addCompositeField(field, fieldName, fieldLabel);
			} else {
				ColumnDefinition column = new ColumnDefinition(this.buildFieldName(
						fieldName, fieldLabel, type));
				column.setSchemaName(this.baseSchemaName);
				column.setCatalogName(this.baseCatalogName);
				if (excluded) {
					column.setProperty("other:filterableinlucine", "false");
				}
				this.schemaTable.setValue("TableName", this.tableName);
				// handle to-one fields...
				if (StringUtils.equalsIgnoreCase("TO_ONE", type)) {
					// A to-one field is stored by its related record's id, so owner maps to
					// owner.id, and toDataType makes it integer.
					column.setInternalName(fieldName + ".id");
					// When the field is the parent entity (case ignored), the column reads, sorts
					// and maps on plain id instead of a nested path.
					if (StringUtils.equalsIgnoreCase(this.parentEntityName, fieldName)) {
						// for mirrored entities, show a special column that will result in the
						// equivalent entity being fetched...
						column.setProperty("other:parentFieldName", "id");
						column.setProperty("other:sortable", "true");
						column.setProperty("other:sortname", "id");
						column.setProperty("other:internalpath", "id");
					} else if (StringUtils.isNullOrEmpty(this.parentEntityName) == false) {
						column.setProperty("other:internalpath", this.tableProperties.get("other:pluralentityname") + "/data/" + fieldName + "/id");
					}
					column.setDescription(StringUtils.format("The Id of the '{0}' associated entity.", (this.useDisplayNames) ? fieldLabel : fieldName));
				} else {
					// Only fields whose type is ID become key columns.
					column.setKey(StringUtils.equalsIgnoreCase("ID", type));
					column.setInternalName(fieldName);
					// add internalpath...
					if (StringUtils.isNullOrEmpty(this.parentEntityName) == false) {
						// For example, plural name Candidates and field email give
						// Candidates/data/email.
						column.setProperty("other:internalpath", this.tableProperties.get("other:pluralentityname") + "/data/" + fieldName);
					}
				}
				// add filtername...
				column.setProperty("other:filtername", fieldName);
				// add typenames...
				column.setDataTypeName(BullhornFieldLoader.toDataType(
						field.get("dataType"), type));
				// add flags...
				column.readOnly = isReadOnly;
				column.required = isRequired;
				// add length limiters...
				column.setMaxLength(maxlength);
				this.columns.add(column);
			}
		}
	}

	/**
	 * The composite's name or label prefixes the sub-field's, so address with city gives address
	 * followed by city; the filter name stays the composite's own name.
	 */
	private void addCompositeField(DataRow field,
			String fieldName, String fieldLabel) throws ConfigException {
		String compositeFieldName = field.get("fields.name");
		String compositeFieldLabel = field.get("fields.label");
		String compositeDatatype = field.get("fields.dataType");

		ColumnDefinition column = new ColumnDefinition(buildFieldNameFull(
				compositeFieldName,
				compositeFieldLabel,
				null /*type*/,
				fieldName,
				fieldLabel));
		column.setSchemaName(this.baseSchemaName);
		column.setCatalogName(this.baseCatalogName);
		column.setInternalName(joinFieldPath(fieldName, compositeFieldName));
		column.setProperty("other:filtername", fieldName);
		column.setDataTypeName(BullhornFieldLoader.toDataType(
				compositeDatatype, null /*type*/));

		this.columns.add(column);
	}

	/**
	 * Used for the query pseudo column: with no label, type or parent, only space removal,
	 * identifier conversion and uniqueness apply.
	 */
	private String toFieldName(String fieldName) {
		return buildFieldNameFull(fieldName, null, null, null, null);
	}

	private String buildFieldName(String fieldName, String fieldLabel, String type) {
		return buildFieldNameFull(fieldName, fieldLabel, type, null, null);
	}

	/**
	 * Chooses label or name for field and parent, strips spaces, converts each to an identifier,
	 * prefixes the parent, then appends id to to-one names not already ending in Id (case
	 * ignored). For example a to-one label Client Contact becomes ClientContact, then
	 * ClientContactid.
	 */
	private String buildFieldNameFull(
		String fieldName, String fieldLabel, String type,
		String parentFieldName, String parentFieldLabel) {
		// construct the column name...
		String columnName = (StringUtils.isNullOrEmpty(fieldLabel) || !useDisplayNames) ? fieldName : fieldLabel;
		String parentColumnName = (
			(StringUtils.isNullOrEmpty(parentFieldLabel)) ||
			(!useDisplayNames) ? parentFieldName : parentFieldLabel);
		columnName = StringUtils.toIdentifier(StringUtils.replace(columnName, " ", ""));
		if (!StringUtils.isNullOrEmpty(parentColumnName)) {
			parentColumnName = StringUtils.toIdentifier(StringUtils.replace(parentColumnName, " ", ""));
			columnName = parentColumnName + columnName;
		}
		// add an id to every to-one field...
		if ((StringUtils.equalsIgnoreCase("TO_ONE", type))
			&& (!StringUtils.endsWith(columnName, "Id", true))
		) {
			columnName = columnName + "id";
		}
		// prevent duplicates...
		return StringUtils.makeUnique(this.usedNames, columnName, true);
	}

	/**
	 * Compares sortName with each column's internal name, or its column name when none is set,
	 * ignoring case; on Note, noteID is mapped onto the id column, which also takes noteID as its
	 * sort and internal name.
	 */
	private void markSortable(String sortName) {
		// loop through the columns, and mark the internal-named ones sortable...
		for (ColumnDefinition col: this.columns) {
			String internalName = StringUtils.isNullOrEmpty(col.getInternalName())
					? col.getColumnName() : col.getInternalName();
			if (StringUtils.equalsIgnoreCase(sortName, internalName) == true) {
				col.setProperty("other:sortable", "true");
			} else if (StringUtils.equalsIgnoreCase("Note", this.tableName) &&
					StringUtils.equalsIgnoreCase("noteID", sortName) &&
					StringUtils.equalsIgnoreCase("id", internalName)) {
				// a special case for Note.noteID sorting...
				col.setProperty("other:sortable", "true");
				col.setProperty("other:sortname", "noteID");
				col.setProperty("other:internalname", "noteID");
			}
		}
	}

	/**
	 * Sorts a copy and writes it back by index, so the caller's list object holds the new order;
	 * null or empty lists are left as they are.
	 */
	public static void sortList(ArrayList<ColumnDefinition> list, Comparator comp) {
		if ((list == null) || (list.size() == 0)) {
			return;
		}
		ArrayList<ColumnDefinition> tempList = new ArrayList();
		tempList.addAll(list);
		Collections.sort(tempList, comp);
		for (int i = 0; i < tempList.size(); i++) {
			list.set(i, tempList.get(i));
		}
	}

	/**
	 * The entity name is normalized before lookup; field names are compared ignoring case. An
	 * empty or unlisted entity returns false.
	 */
	public static boolean isKnownField(String entityName, String fieldName) {
		entityName = StringUtils.normalize(entityName);
		if ((StringUtils.isNullOrEmpty(entityName) == false)
				&& (EntityFieldLists.fieldsByEntity.containsKey(entityName))) {
			for (String checker : EntityFieldLists.fieldsByEntity.get(entityName)) {
				if (StringUtils.equalsIgnoreCase(checker, fieldName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * To-one fields and Integer give integer, a missing dataType gives string, timestamp becomes
	 * datetime and BigDecimal becomes decimal; any other name is returned unchanged, so Boolean
	 * stays Boolean.
	 */
	private static String toDataType(String bullhornDatatype, String fieldType) {
		if (((fieldType != null) && StringUtils.equalsIgnoreCase(fieldType, "TO_ONE"))
				|| StringUtils.equalsIgnoreCase(bullhornDatatype, "Integer")) {
			return "integer";
		}
		if (bullhornDatatype == null) {
			return "string";
		}
		if (StringUtils.equalsIgnoreCase(bullhornDatatype, "timestamp")) {
			bullhornDatatype = "datetime";
		} else if (StringUtils.equalsIgnoreCase(bullhornDatatype, "BigDecimal")) {
			bullhornDatatype = "decimal";
		}
		return bullhornDatatype;
	}

}
