/*
 * Produces a DATETIME range of whole calendar years: start is January 1 at midnight of the year
 * reached by subtracting amount years, end is January 1 of the year of a fresh DateTimeValue, both
 * formatted by the context's literal formatter.
 */
package DorteTro;

class LastNYearsRange extends RelativeDateRange {
   public LastNYearsRange(QueryContext context) {
      super(context);
   }

   @Override
   public String getKey() {
      return "LAST_N_YEARS";
   }

   @Override
   public LiteralValue getStartRange() {
      DateTimeValue s = new DateTimeValue();
      // Only the year survives, so if that year is Y and amount is 3, the range runs from the
      // start of Y-3 to the start of Y, leaving Y itself out.
      s.addYears(-1 * this.amount);
      DateTimeValue t = new DateTimeValue(s.getYear(), 1, 1, 0, 0, 0);
      return new LiteralValue(LiteralType.DATETIME, this.context.getLiteralFormatter().format(t));
   }

   @Override
   public LiteralValue getEndRange() {
      DateTimeValue t = new DateTimeValue();
      DateTimeValue s = new DateTimeValue(t.getYear(), 1, 1, 0, 0, 0);
      return new LiteralValue(LiteralType.DATETIME, this.context.getLiteralFormatter().format(s));
   }
}
