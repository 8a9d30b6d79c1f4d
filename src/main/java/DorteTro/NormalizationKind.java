package DorteTro;

/**
 * The rewrites a statement's nodes may call for.
 */
public enum NormalizationKind {
  ImplicitCrossJoin,
  ImplicitNaturalJoin,
  ImplicitCommaJoin,
  ImplicitInnerJoin,
  WrapSubExpr
}
