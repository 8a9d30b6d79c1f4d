package DorteTro;

import java.util.List;

/**
 * Hands each child plan of a join to the parent visitor, in the parent's visit context.
 */
public class JoinChildVisitor extends PlanVisitor {
  private final VisitContext context;

  public JoinChildVisitor(PlanVisitor parent, List<Exception> errors, VisitContext context) {
    super(parent, errors);
    this.context = context;
  }

  @Override
  public void visit(PlanNode node, VisitContext ignored) throws Exception {
    parent.visit(node, context);
  }
}
