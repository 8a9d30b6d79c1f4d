/*
 * Maps metadata type names to java.sql.Types codes and back by scanning two parallel arrays; an
 * unmatched name or code falls back to string and VARCHAR.
 */
package DorteTro;

import java.sql.Types;

/**
 * The data type names of the metadata and their java.sql.Types codes.
 */
public class DataTypes {
  private static final String[] NAMES = {"string", "integer", "int", "bigint", "long", "double", "float", "decimal", "boolean", "bool", "datetime", "date", "time", "binary"};
  /**
   * TYPES[i] is the code of NAMES[i], so both arrays must keep the same length and order; aliases
   * such as int and integer share one code.
   */
  private static final int[] TYPES = {Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.BIGINT, Types.BIGINT, Types.DOUBLE, Types.DOUBLE, Types.DECIMAL, Types.BOOLEAN, Types.BOOLEAN, Types.TIMESTAMP, Types.DATE, Types.TIME, Types.VARBINARY};

  /** Names not listed are strings. */
  public static int toSqlType(String name) {
    for (int i = 0; name != null && i < NAMES.length; i++) {
      if (NAMES[i].equalsIgnoreCase(name)) {
        return TYPES[i];
      }
    }
    return Types.VARCHAR;
  }

  /**
   * Returns the first name listed for a code, so Types.INTEGER gives integer, never int.
   */
  public static String toTypeName(int sqlType) {
    for (int i = 0; i < TYPES.length; i++) {
      if (TYPES[i] == sqlType) {
        return NAMES[i];
      }
    }
    return "string";
  }
}
