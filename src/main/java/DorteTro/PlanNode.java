package DorteTro;

/**
 * A node of a query plan, with the schema of the rows it gives.
 */
public abstract class PlanNode extends SqlNode {
  private Schema schema;

  protected PlanNode(NormalizationKind kind) {
    super(kind);
  }

  public Schema getSchema() {
    return schema;
  }

  public void setSchema(Schema schema) {
    this.schema = schema;
  }
}
