package DorteTro;

import java.util.List;

/**
 * Visitor that finds joins in a plan and, where they can be normalized,
 * rebuilds them as a nested chain of joins of the given join type.
 */
public class JoinNormalizer extends PlanVisitor {
  private JoinType joinType;

  /**
   * Constructs a <tt>JoinNormalizer</tt> that uses the given
   * parent, list of error messages, and join type.
   *
   * @param parent the parent plan visitor.
   * @param errors the list of error messages.
   * @param jType the type of join to use for joins
   */
  public JoinNormalizer(PlanVisitor parent, List<Exception> errors, JoinType jType) {
    super(parent, errors);
    this.joinType = jType;
  }

  /**
   * Normalize the joins below the given plan node.
   *
   * @param node the plan node being examined.
   * @param context The visit context.
   *
   * @throws Exception if any errors happen while visiting.
   */
  @Override
  public void visit(PlanNode node, VisitContext context) throws Exception {

    //just return if it isn't a joinable node
    if (!(node instanceof JoinableNode)) {
      return;
    }

    // A union is not rebuilt itself; each side is normalised separately.
    if (node instanceof UnionNode) {

      UnionNode unionNode = (UnionNode) node;
      visit(unionNode.getLeft(), context);
      visit(unionNode.getRight(), context);

      return;
    }

    // Any joinable node other than a union is cast to JoinNode.
    JoinNode joinNode = (JoinNode) node;

    // Children are visited first, so inner joins are already normalised before this level is
    // nested.
    joinNode.accept(new JoinChildVisitor(this, this.errors, context));

    if (!JoinUtils.isNormalizable(joinNode)) {
      return;
    }

    // Nest the joins, starting from the last table ref
    TableList joins = joinNode.getTables();
    // The schema is captured here and set again after the table list is replaced.
    Schema schema = node.getSchema();

    // This folds from the right: tables [A, B, C] become join(A, join(B, C)), all using joinType.
    JoinRef tip = (JoinRef) joins.get(joins.size() - 1);

    for (int i = joins.size() - 1; i >= 1; i--) {
      JoinRef join = (JoinRef)joins.get(i-1);

      boolean makeJoinOuter = joinType == JoinType.LEFT || joinType == JoinType.RIGHT || joinType == JoinType.FULL;
      // Under an outer join type, an already outer-joined tip is wrapped in its own JoinRef before
      // being nested.
      if (tip.isOuterJoined() && makeJoinOuter) {
        tip = new JoinRef(null, tip);
      }
      tip = JoinBuilder.join(join, tip, joinType, false, false, null);
    }

    // The node ends up with a single nested table ref.
    TableList normalized = new TableList<>();
    normalized.add(tip);

    joinNode.setTables(normalized);
    joinNode.setSchema(schema);
  }

  /**
   * Normalizes the joins of a query in a visit context of the builder; failures go to the error
   * list.
   */
  public void normalize(QueryNode node, StatementBuilder builder) {
    try {
      visit(node, new VisitContext(builder));
    } catch (Exception ex) {
      this.errors.add(ex);
    }
  }
}
