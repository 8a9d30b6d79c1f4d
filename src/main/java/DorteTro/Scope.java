package DorteTro;

/**
 * The clause of a statement that a column stands in.
 */
public enum Scope {
  COLUMNS,
  WHERE,
  ORDER_BY
}
