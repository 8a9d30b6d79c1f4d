package DorteTro;

/**
 * An expression node, by its text; its operands are its children.
 */
public class Expression extends SqlNode {
  private String value;

  public Expression(String value, Expression... operands) {
    super(null);
    this.value = value;
    for (Expression operand : operands) {
      children.add(operand);
    }
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
