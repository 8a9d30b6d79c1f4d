package DorteTro;

import java.util.List;

/**
 * A table reference: a named table, a sub-plan or another reference in parentheses, each with an
 * optional alias; or the join of two references.
 */
public class JoinRef {
  private final String alias;
  private final Object source;
  JoinRef left;
  JoinRef right;
  JoinType type;
  boolean natural;
  boolean lateral;
  Object condition;

  public JoinRef(String alias, Object source) {
    this.alias = alias;
    this.source = source;
  }

  public Object getSource() {
    return source;
  }

  public JoinRef getLeft() {
    return left;
  }

  public JoinRef getRight() {
    return right;
  }

  public JoinType getType() {
    return type;
  }

  public boolean isOuterJoined() {
    return type == JoinType.LEFT || type == JoinType.RIGHT || type == JoinType.FULL;
  }

  /** Adds the plans this reference holds, at any depth, to the list. */
  void collectPlans(List<SqlNode> plans) {
    if (source instanceof PlanNode) {
      plans.add((PlanNode) source);
    } else if (source instanceof JoinRef) {
      ((JoinRef) source).collectPlans(plans);
    }
    if (type != null) {
      left.collectPlans(plans);
      right.collectPlans(plans);
    }
  }
}
