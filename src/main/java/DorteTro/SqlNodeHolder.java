package DorteTro;

/**
 * Holds the node that a rewrite works on.
 */
public class SqlNodeHolder {
  private final SqlNode node;

  public SqlNodeHolder(SqlNode node) {
    this.node = node;
  }

  public SqlNode getNode() {
    return node;
  }
}
