package DorteTro;

import java.util.Hashtable;

/**
 * A request for rows: the URL it reads (entity), the repeat path of its rows (fields), values
 * taken from the document for every row (params: name to path) and the HTTP method.
 */
public class EntityRequest {
  String entity;
  String fields;
  final Hashtable<String, String> params = new Hashtable<String, String>();
  String method = "get";

  public void setEntity(String entity) {
    this.entity = entity;
  }

  public void setFields(String fields) {
    this.fields = fields;
  }

  public void addParam(String name, String path) {
    params.put(name, path);
  }

  public void setMethod(String method) {
    this.method = method;
  }
}
