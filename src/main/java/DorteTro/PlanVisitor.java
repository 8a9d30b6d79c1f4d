package DorteTro;

import java.util.List;

/**
 * Visits the nodes of a query plan, under a parent visitor, collecting errors in a shared list.
 */
public abstract class PlanVisitor {
  protected final PlanVisitor parent;
  protected final List<Exception> errors;

  protected PlanVisitor(PlanVisitor parent, List<Exception> errors) {
    this.parent = parent;
    this.errors = errors;
  }

  public abstract void visit(PlanNode node, VisitContext context) throws Exception;
}
