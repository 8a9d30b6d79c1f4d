package DorteTro;

/**
 * What the relative date ranges of a query are computed in: it formats their dates as datetime
 * literals (yyyy-MM-dd HH:mm:ss).
 */
class QueryContext {

   /** Formats a date as a datetime literal. */
   interface LiteralFormatter {
      String format(DateTimeValue value);
   }

   LiteralFormatter getLiteralFormatter() {
      return DateTimeValue::toString;
   }
}
