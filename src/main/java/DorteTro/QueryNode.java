package DorteTro;

/**
 * A query, over the tables of its FROM clause.
 */
public class QueryNode extends JoinNode {
  public QueryNode(NormalizationKind kind, TableList tables) {
    super(kind, tables);
  }
}
