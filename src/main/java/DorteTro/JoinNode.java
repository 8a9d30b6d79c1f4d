package DorteTro;

/**
 * A plan node over a list of table references, joined.
 */
public class JoinNode extends PlanNode implements JoinableNode {
  private TableList tables;

  public JoinNode(NormalizationKind kind, TableList tables) {
    super(kind);
    setTables(tables);
  }

  public TableList getTables() {
    return tables;
  }

  /** Replacing the tables drops the schema, which described the old ones. */
  public void setTables(TableList tables) {
    this.tables = tables;
    setSchema(null);
    children.clear();
    for (Object ref : tables) {
      ((JoinRef) ref).collectPlans(children);
    }
  }

  /** Visits the plans nested in the table references. */
  public void accept(PlanVisitor visitor) throws Exception {
    for (SqlNode child : getChildren()) {
      visitor.visit((PlanNode) child, null);
    }
  }
}
