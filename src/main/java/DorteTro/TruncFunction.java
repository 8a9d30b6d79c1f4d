package DorteTro;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;

public class TruncFunction extends ScalarFunction {

	public TruncFunction() {
		// TRUNC takes one or two arguments: the number and an optional precision.
		super("TRUNC", Types.DECIMAL, 1, 2);
	}

	@Override
	public Object evaluate(EvaluationContext c, Object[] args)
			throws Exception {
		// get args to variables...
		this.validateArgs(args);
		// null if passed parameter is null...
		if (this.isNull(args[0])) {
			return null;
		}

		// Get the precision or the default value...
		int precision = 0;
		// Precision defaults to 0 when absent or not convertible.
		if (args.length > 1) {
			precision = converter.getInt(args[1], 0);
		}

		// Get the value of the number passed in as a BigDecimal
		BigDecimal bd;
		if (args[0] instanceof BigDecimal) {
			bd = (BigDecimal) args[0];
		} else if (args[0] instanceof String) {
			// A non-numeric string throws NumberFormatException here.
			bd = new BigDecimal((String) args[0]);
		} else if (args[0] instanceof Double) {
			// Converted from the double's shortest decimal form, so TRUNC(2.3, 1) gives 2.3.
			bd = BigDecimal.valueOf(((Double) args[0]).doubleValue());
		} else if (args[0] instanceof Float) {
			bd = new BigDecimal(((Float) args[0]).toString());
		} else if (args[0] instanceof Long) {
			bd = new BigDecimal(((Long) args[0]).longValue());
		} else if (args[0] instanceof Integer) {
			bd = new BigDecimal(((Integer) args[0]).intValue());
		} else if (args[0] instanceof Short) {
			bd = new BigDecimal(((Short) args[0]).shortValue());
		} else {
			throw Messages.exception(
					"Function",
					Messages.format("The parameter is not a numeric."));
		}

		// Truncate
		return bd.setScale(precision, RoundingMode.DOWN);
	}
}
