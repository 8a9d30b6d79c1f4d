package DorteTro;

import java.util.List;

/**
 * Walks a node tree and visits each node that the subclass picks, for one normalization kind.
 */
abstract class NodeVisitor {
  protected final NormalizationKind kind;
  protected final StatementBuilder builder;
  protected final List<Exception> errors;

  protected NodeVisitor(NormalizationKind kind, StatementBuilder builder, List<Exception> errors) {
    this.kind = kind;
    this.builder = builder;
    this.errors = errors;
  }

  /** Visits the node, then its children, depth first. */
  public void visit(SqlNode node) {
    if (isJoinNode(node)) {
      visitNode(node);
    }
    for (SqlNode child : node.getChildren()) {
      visit(child);
    }
  }

  protected abstract void visitNode(SqlNode node);

  protected abstract boolean isJoinNode(SqlNode node);

  protected boolean matchesKind(SqlNode node) {
    return node.getKind() == kind;
  }
}
