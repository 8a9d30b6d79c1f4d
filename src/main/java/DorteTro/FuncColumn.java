package DorteTro;

/**
 * A column whose expression is a function call.
 */
public class FuncColumn extends Column {
  public FuncColumn(String name, SqlNode expression) {
    super(name, expression);
  }
}
