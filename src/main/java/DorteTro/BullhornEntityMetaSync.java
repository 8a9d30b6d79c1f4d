/*
 * Describes remote entities as table rows. configure must run first, because it sets the schema,
 * catalog, meta URL pattern, flags and optional entitlements. processEntities then runs the base
 * pass, whose records reach processRecord and describeEntity, which commit one row per kept entity
 * and collect its meta URL. When association expansion is on, each collected URL is requested
 * again with processingAssociations set. describeAssociation then emits one row per TO_MANY
 * association.
 */
package DorteTro;

import java.util.ArrayList;
import java.util.HashMap;

public class BullhornEntityMetaSync  extends BaseMetaTask{

  /**
   * Configure the meta task.
   * 
   * @throws ConfigException
   */
@Override
public void configure() throws ConfigException {
    schemaName = dbInfo.getSchemaName();
    catalogName = dbInfo.getCatalogName();
    // The pattern appends "meta" directly, so a baseUrl ending in "/rest/" gives "/rest/meta".
    metaUrlPattern = StringUtils.format("{0}meta", baseUrl);
    pathSeparator = "/";
    this.includeCustomTables = StringUtils.toBoolean(this.config.get("includecustomtables"), false);
    this.expandAssociations = StringUtils.toBoolean(this.config.get("ExpandAssociations"), false);
	if (StringUtils.toBoolean(dbInfo.getSetting("VerifyEntitlements"), false)) {
		this.entitlements = loadEntitlements();
	}
}

  @Override
  public void processEntities() throws ConfigException
  {
	  // The first pass emits entity records and fills metaUrls. The flag then switches
	  // processRecord to association records for one request per collected value.
	  super.processEntities();
	  if(expandAssociations) {
		  for(String metaUrl: metaUrls) {
			  // The flag is never reset, so every record after the first pass is treated as an
			  // association.
			  processingAssociations = true;
			  EntityRequest req = new EntityRequest();
                req.setUrl(metaUrl);
                // Each element under /json/fields becomes one record, and its "entity" value comes
                // from /json/entity.
                req.setRepeatPath("/json/fields");
                req.addParam("entity", "/json/entity");
                req.setMethod("get");
                runRequest(session, config, this, req);
		  }
	  }
  }
  
  
  /**
   * Process a meta record.
   */
  @Override
  public void processRecord(DataRow meta) throws ConfigException
  {
	  if (processingAssociations) {
		  describeAssociation(meta);
	  } else {
		  describeEntity(meta);
	  }
  }

	private void describeEntity(DataRow meta) throws ConfigException {
		String entName = meta.get("entity");
		if (isCustomTable(entName, includeCustomTables)) return;
		// An entity is dropped when the entitlements map holds its name with the first letter
		// lowered, for example "candidate" for "Candidate".
		if (entitlements != null && entitlements.containsKey(StringUtils.lowerFirst(entName))) return;
		String metaurl = meta.get("metaUrl");
		
		String builtMetaUrl = metaurl;
		// The meta parameter is forced to "full" whether or not it was present, and a blank URL is
		// passed through unchanged.
		if (!StringUtils.isBlank(builtMetaUrl)) {
			UrlBuilder url = new UrlBuilder(builtMetaUrl);
			url.setEncoded(false);
			if (!url.hasParam("meta")) {
				url.addParam("meta", "full");
			} else {
				url.replaceParam("meta", "full");
			}
			builtMetaUrl = url.toString();
		}
		output.setValue("TableName", entName);
		output.setValue("BaseSchemaName", schemaName);
		output.setValue("BaseCatalogName", catalogName);
		output.setValue("other:entityname", entName);
		output.setValue("other:metaurl", builtMetaUrl);
		// Stored as the string "true" or "false", matched against the lowercased entity name.
		output.setValue("other:usesearchendpoint", SearchEndpointEntities.names.contains(entName.toLowerCase())+"");
		output.setValue("Description", StringUtils.format("Create, update, delete and query data of '{0}' entity in BullhornCRM system.", entName));
		output.setValue("TableType", "TABLE");
		if (StringUtils.equalsIgnoreCase(entName, "PlacementRateCardLine")) {
			output.setValue("other:parententityname", "PlacementRateCardLineGroup");
			output.setValue("other:subrepeatelement", "json/data/placementRateCardLines/data");
			output.setValue("other:pluralentityname", "placementRateCardLines");
		}
		output.commitRow();
		// The unmodified URL is collected, including a blank one, and duplicates are kept and
		// requested again.
		metaUrls.add(metaurl);
			
	}
	  
	private void describeAssociation(DataRow meta) throws ConfigException {
		String type = meta.get("type");
		if (!StringUtils.equalsIgnoreCase("TO_MANY", type)) return;	// only TO_MANY associations are described
		String entityName = meta.get("entity");
		String assEntity = meta.get("name");
		if (entitlements != null && entitlements.containsKey(StringUtils.lowerFirst(meta.get("associatedEntity.entity")))) return;
		// Example: entity "Candidate" with association "workHistories" gives
		// "CandidateToWorkHistoriesAssociations".
		output.setValue("TableName", entityName + "To" +  StringUtils.upperFirst(assEntity.substring(0,1)) + assEntity.substring(1) + "Associations");
		output.setValue("BaseSchemaName", schemaName);
		output.setValue("BaseCatalogName", catalogName);
		output.setValue("Description", StringUtils.format("Create, delete and query the Id-s of associated records between the {0} and {1} entities in BullhornCRM system.", new String[] {entityName, meta.get("associatedentity.entity")}));
		output.setValue("other:entityname", entityName);
		output.setValue("other:associatedentityname", assEntity);
		output.setValue("other:usesearchendpoint", SearchEndpointEntities.names.contains(entityName.toLowerCase())+"");
		output.setValue("TableType", "TABLE");
		output.setValue("other:subrepeatelement", "json/data/"+assEntity+"/data");
		output.setValue("other:validstatementtypes", "SELECT,INSERT,DELETE");
		// Example: "entity/Candidate/{candidateid}/workHistories/{workHistoriesid}", with the
		// placeholders filled per row on write.
		output.setValue("other:associationswriteurl", StringUtils.format("entity/{0}/{1}/{2}/{3}", new String[] {entityName, "{"+StringUtils.lowerFirst(entityName) +"id}", assEntity, "{"+StringUtils.lowerFirst(assEntity) +"id}"}));
		output.commitRow();
	}

	private String catalogName;
	private String schemaName;
	private HashMap entitlements;
	private boolean processingAssociations = false;
	private boolean includeCustomTables;
	private boolean expandAssociations;
	ArrayList<String> metaUrls  = new ArrayList<String>();
	
	/**
	 * ZipCodeGis always counts as custom. Otherwise, names starting with "Custom" in any case are
	 * custom only while includeCustomTables is false, so "CustomObject1" gives true then and false
	 * when it is true.
	 */
	public static boolean isCustomTable(String entityName, boolean includeCustomTables) {
		if (StringUtils.equalsIgnoreCase("ZipCodeGis", entityName)) {
			return true;
		} else if (!includeCustomTables) {
			return StringUtils.startsWith(entityName, "Custom", true);
		} else {
			return false;
		}
	}
}
