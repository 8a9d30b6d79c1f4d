package DorteTro;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a parsed statement, with the normalization kind it calls for (or null) and its
 * child nodes.
 */
public class SqlNode {
  private final NormalizationKind kind;
  protected final List<SqlNode> children = new ArrayList<SqlNode>();

  public SqlNode(NormalizationKind kind) {
    this.kind = kind;
  }

  public NormalizationKind getKind() {
    return kind;
  }

  public List<SqlNode> getChildren() {
    return children;
  }
}
