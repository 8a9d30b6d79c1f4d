package DorteTro;

class LastNQuartersFunction extends RelativeDateRange {

	/**
	 * Creates the function for the given context.
	 */
	public LastNQuartersFunction(QueryContext context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "LAST_N_QUARTERS";
	}

	@Override
	public LiteralValue getStartRange() {
		// In May, (5 - 1) % 3 = 1 month back reaches April, the start of the quarter; with count
		// 2, six more months reach October of the previous year. The day is reset to 1 after the
		// shift.
		DateTimeValue dt = new DateTimeValue();
		// go to the beginning of the quarter, the given number of quarters back...
		dt.addMonths(-1 * (((dt.getMonth() - 1) % 3)
				+ (3 * this.amount)));
		dt = new DateTimeValue(dt.getYear(), dt.getMonth(), 1, 0, 0, 0);
		return new LiteralValue(LiteralType.DATETIME,
				this.context.getLiteralFormatter().format(dt));
	}

	@Override
	public LiteralValue getEndRange() {
		// The end is midnight on the first day of the current quarter.
		DateTimeValue dt = new DateTimeValue();
		// go to the beginning of the current quarter...
		dt.addMonths(-1 * (((dt.getMonth() - 1) % 3)));
		dt = new DateTimeValue(dt.getYear(), dt.getMonth(), 1, 0, 0, 0);
		return new LiteralValue(LiteralType.DATETIME,
				this.context.getLiteralFormatter().format(dt));
	}
}
