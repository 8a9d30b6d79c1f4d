package DorteTro;

public class DateDiffFunction extends SingleValueFormatter
	implements Formatter {

	@Override
	public String evaluate(String leftExpr, String[] rightExprs)
			throws ConfigException {
		try {
			// set input variables to defaults...
			String qualifier = "Minute";
			String zoneExpr = null;
			// the default to compare against is the present time...
			DateTimeValue now = DateTimeValue.now();
			// try and evaluate the expressions...
			if (rightExprs != null) {
				// evaluate the qualifier parameter...
				if (rightExprs.length > 0) {
					qualifier = StringUtils.valueOr(rightExprs[0], qualifier);
				}
				// check for a time zone expression...
				if (rightExprs.length > 2) {
					zoneExpr = rightExprs[2];
				}
				// only attempt to evaluate the 'to' expression if we have the second one...
				if (rightExprs.length > 1) {
					// evaluate the 'to' part of the expression by parsing it into a date...
					now = DateTimeValue.parse(rightExprs[1], zoneExpr);
				}
			}
			// build the qualifier...
			int type = -1;
			String lower = qualifier.toLowerCase();
			// Unit names ignore case. An unknown unit is passed to diff as -1.
			if (lower.equals("day")) {
				type = 0;
			} else if (lower.equals("hour")) {
				type = 1;
			} else if (lower.equals("minute")) {
				type = 2;
			} else if (lower.equals("second")) {
				type = 3;
			} else if (lower.equals("millisecond")) {
				type = 4;
			}
			// evaluate the first expression...
			DateTimeValue toUtc =
					StringUtils.parseDate(leftExpr, DateTimeValue.now(), zoneExpr);
			// take the difference in the requested unit...
			long rval = toUtc.diff(now, type);
			// return the result...
			return StringUtils.stringOf(rval);
		} catch (Exception ex) {
			// Any failure, including a date that fails to parse, is rethrown as ConfigException.
			throw new ConfigException(StringUtils.nameOf(this),
					StringUtils.describe(ex));
		}
	}
}
