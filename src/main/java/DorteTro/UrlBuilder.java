package DorteTro;

import java.util.ArrayList;
import java.util.List;

/**
 * A URL taken apart into its path and its query parameters, and put back together. Values are
 * URL-encoded unless encoding is turned off.
 */
public class UrlBuilder {
  private String path;
  private final List<String[]> params = new ArrayList<String[]>();
  private boolean encoded = true;

  public UrlBuilder(String url) {
    int query = url.indexOf('?');
    this.path = query < 0 ? url : url.substring(0, query);
    if (query >= 0) {
      for (String pair : url.substring(query + 1).split("&")) {
        if (!pair.isEmpty()) {
          int eq = pair.indexOf('=');
          params.add(eq < 0 ? new String[]{pair, ""} : new String[]{pair.substring(0, eq), pair.substring(eq + 1)});
        }
      }
    }
  }

  public void setEncoded(boolean encoded) {
    this.encoded = encoded;
  }

  public boolean hasParam(String name) {
    for (String[] param : params) {
      if (param[0].equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  public void addParam(String name, String value) {
    params.add(new String[]{name, encoded ? StringUtils.urlEncode(value) : value});
  }

  /** Gives every parameter of that name the value. */
  public void replaceParam(String name, String value) {
    for (String[] param : params) {
      if (param[0].equalsIgnoreCase(name)) {
        param[1] = encoded ? StringUtils.urlEncode(value) : value;
      }
    }
  }

  /** Replaces the parameter's value, or adds it. */
  public void setParameter(String name, String value) {
    if (hasParam(name)) {
      replaceParam(name, value);
    } else {
      addParam(name, value);
    }
  }

  public void appendPath(String segment) {
    path = path + (path.endsWith("/") ? "" : "/") + segment;
  }

  @Override
  public String toString() {
    StringBuilder url = new StringBuilder(path);
    for (int i = 0; i < params.size(); i++) {
      url.append(i == 0 ? '?' : '&').append(params.get(i)[0]).append('=').append(params.get(i)[1]);
    }
    return url.toString();
  }
}
