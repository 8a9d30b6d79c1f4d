package DorteTro;

/**
 * The kinds of literal a query holds.
 */
enum LiteralType {
   DATETIME
}
