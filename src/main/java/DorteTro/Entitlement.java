package DorteTro;

import java.util.Set;
import java.util.TreeSet;

/**
 * The entitlements the API user holds on one entity. Without READ the entity is not entitled.
 */
public class Entitlement {
  private final String entity;
  private final Set<String> rights = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

  public Entitlement(String entity, Iterable<String> rights) {
    this.entity = entity;
    for (String right : rights) {
      this.rights.add(right);
    }
  }

  public String getEntity() {
    return entity;
  }

  public boolean isEntitled() {
    return rights.contains("READ");
  }
}
