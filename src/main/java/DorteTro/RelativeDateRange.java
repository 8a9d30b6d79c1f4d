package DorteTro;

/**
 * A relative date range such as LAST_N_YEARS:3, known by its key, spanning amount periods back
 * from now.
 */
abstract class RelativeDateRange {
   protected final QueryContext context;
   protected int amount;

   protected RelativeDateRange(QueryContext context) {
      this.context = context;
   }

   public abstract String getKey();

   public abstract LiteralValue getStartRange();

   public abstract LiteralValue getEndRange();
}
