package DorteTro;

import java.util.List;

/**
 * The parent visitor of a join normalizer whose joins take a join condition.
 */
public class JoinCondition extends PlanVisitor {
  public JoinCondition(PlanVisitor parent, List<Exception> errors) {
    super(parent, errors);
  }

  @Override
  public void visit(PlanNode node, VisitContext context) {
  }
}
