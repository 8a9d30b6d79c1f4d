/*
 * Creates a JoinRef without alias or source whose sides are left and right; a non-null type makes
 * collectPlans walk both sides.
 */
package DorteTro;

/**
 * Builds the join of two table references.
 */
public class JoinBuilder {
  public static JoinRef join(JoinRef left, JoinRef right, JoinType type, boolean natural, boolean lateral, Object condition) {
    JoinRef join = new JoinRef(null, null);
    join.left = left;
    join.right = right;
    join.type = type;
    join.natural = natural;
    join.lateral = lateral;
    join.condition = condition;
    return join;
  }
}
