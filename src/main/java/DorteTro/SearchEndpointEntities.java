package DorteTro;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The entities (lowercase names) that the API queries through its search endpoint, with Lucene
 * queries; the others go through the query endpoint.
 */
public class SearchEndpointEntities {
  public static final Set<String> names = new HashSet<String>(Arrays.asList("candidate", "clientcontact",
      "clientcorporation", "joborder", "jobsubmission", "lead", "note", "opportunity", "placement"));
}
