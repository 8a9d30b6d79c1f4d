package DorteTro;

/**
 * Puts the sub-expressions of a node in parentheses: each operand that has operands of its own.
 */
public class SubExpressionWrapper {
  public void apply(SqlNodeHolder holder) throws ConfigException {
    for (SqlNode child : holder.getNode().getChildren()) {
      if (child instanceof Expression && !child.getChildren().isEmpty()) {
        Expression expression = (Expression) child;
        if (expression.getValue() == null) {
          throw Messages.exception("WrapSubExpr", "A sub-expression without text cannot be wrapped.");
        }
        expression.setValue("(" + expression.getValue() + ")");
      }
    }
  }
}
