package DorteTro;

/**
 * Tells which joins may be normalized.
 */
public class JoinUtils {
  /** A join of two or more table references can be nested into one. */
  public static boolean isNormalizable(JoinNode node) {
    TableList tables = node.getTables();
    if (tables == null || tables.size() < 2) {
      return false;
    }
    for (Object ref : tables) {
      if (!(ref instanceof JoinRef)) {
        return false;
      }
    }
    return true;
  }
}
