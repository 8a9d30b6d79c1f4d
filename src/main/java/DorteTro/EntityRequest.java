package DorteTro;

import java.util.Hashtable;

/**
 * A request for rows: the URL it reads, the repeat path of its rows, values taken from the
 * document for every row (params: name to path) and the HTTP method.
 */
public class EntityRequest {
  String url;
  String repeatPath;
  final Hashtable<String, String> params = new Hashtable<String, String>();
  String method = "get";

  public void setUrl(String url) {
    this.url = url;
  }

  public void setRepeatPath(String repeatPath) {
    this.repeatPath = repeatPath;
  }

  public void addParam(String name, String path) {
    params.put(name, path);
  }

  public void setMethod(String method) {
    this.method = method;
  }
}
