package DorteTro;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields of an entity (keyed by its lowercase name) that get no column: the file attachments,
 * which the EntityFiles table and the file procedures serve instead.
 */
public class EntityFieldLists {
  public static final Map<String, String[]> fieldsByEntity = new HashMap<String, String[]>();

  static {
    for (String entity : new String[]{"candidate", "clientcontact", "clientcorporation", "joborder", "opportunity", "placement"}) {
      fieldsByEntity.put(entity, new String[]{"fileAttachments"});
    }
  }
}
