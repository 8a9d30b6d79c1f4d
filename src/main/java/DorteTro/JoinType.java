package DorteTro;

/**
 * How two table references are joined.
 */
public enum JoinType {
  INNER,
  LEFT,
  RIGHT,
  FULL,
  CROSS,
  NATURAL,
  COMMA
}
