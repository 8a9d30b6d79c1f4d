package DorteTro;

import java.sql.Types;

public class UnicodeFunction
    extends ScalarFunction {

  public UnicodeFunction() {

    super("UNICODE", Types.INTEGER, 1, 1);
  }

  /**
   * Evaluates this scalar function against the given arguments.
   *
   * @param context The evaluation context.
   * @param args The arguments values.
   */
  @Override
  public Object evaluate(EvaluationContext context, Object[] args)
      throws Exception {
    validateArgs(args);

    if (isNull(args[0])) {
      // Null gives 0, not null.
      return 0;
    }
    else {
      String str = converter.getString(args[0], null);
      // Only the first UTF-16 unit is read; an empty string throws, and a supplementary character
      // yields its high surrogate.
      char ch = str.charAt(0);
      return (int) ch;
    }
  }
}
