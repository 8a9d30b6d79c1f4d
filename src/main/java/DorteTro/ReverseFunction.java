package DorteTro;

import java.sql.Types;

public class ReverseFunction extends ScalarFunction {

  public ReverseFunction() {
    super("REVERSE", Types.VARCHAR, 1, 1);
  }

  /**
   * Evaluates this scalar function against the given arguments.
   *
   * @param context The evaluation context.
   * @param args    The arguments values.
   */
  @Override
  public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
    
    validateArgs(args);

    // Check for a null value.
    if (isNull(args[0])) {
      // A null input stays null rather than becoming an empty string.
      return null;
    }
    else {
      String val = converter.getString(args[0], null);
      // StringBuffer.reverse keeps surrogate pairs in order, so supplementary characters survive.
      return new StringBuffer(val).reverse().toString();
    }
  }

}
