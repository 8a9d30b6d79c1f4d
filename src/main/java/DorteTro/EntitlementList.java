/*
 * An ArrayList of Entitlement whose toArray returns Entitlement[] rather than Object[].
 */
package DorteTro;

import java.util.ArrayList;

/**
 * A list of entitlements.
 */
public class EntitlementList extends ArrayList<Entitlement> {
  @Override
  public Entitlement[] toArray() {
    return toArray(new Entitlement[0]);
  }
}
