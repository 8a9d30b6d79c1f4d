package DorteTro;

/**
 * A literal of a query, as its type and its text.
 */
class LiteralValue {
   final LiteralType type;
   final String value;

   LiteralValue(LiteralType type, String value) {
      this.type = type;
      this.value = value;
   }
}
