package DorteTro;

/**
 * A column whose expression is a subquery.
 */
public class SubqueryColumn extends Column {
  public SubqueryColumn(String name, SqlNode expression) {
    super(name, expression);
  }
}
