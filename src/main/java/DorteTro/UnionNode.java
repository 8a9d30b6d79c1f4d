/*
 * Holds the two plans of a union: each side is kept in its own field and also added, left before
 * right, to children.
 */
package DorteTro;

/**
 * The union of two plans.
 */
public class UnionNode extends PlanNode implements JoinableNode {
  private final PlanNode left;
  private final PlanNode right;

  public UnionNode(PlanNode left, PlanNode right) {
    super(null);
    this.left = left;
    this.right = right;
    children.add(left);
    children.add(right);
  }

  public PlanNode getLeft() {
    return left;
  }

  public PlanNode getRight() {
    return right;
  }
}
