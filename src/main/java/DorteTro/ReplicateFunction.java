package DorteTro;

import java.sql.Types;

public class ReplicateFunction extends ScalarFunction {

	public ReplicateFunction() {
		// REPLICATE takes exactly two arguments: the text and the count.
		super("REPLICATE", Types.VARCHAR, 2, 2);
	}

	@Override
	public Object evaluate(EvaluationContext c, Object[] args)
			throws Exception {
		// get args to variables...
		validateArgs(args);

		// return a blank value if the first one is null...
		if (isNull(args[0])) {
			return "";
		}

		// Get count...
		int cnt = converter.getInt(args[1], 0);
		// A count below one, or one that does not convert (it becomes 0), gives null. A null text
		// gives an empty string instead.
		if (cnt < 1) {
			// Cannot replicate less than one
			return null;
		}

		// Put the chars into a StringBuffer
		StringBuffer result = new StringBuffer();
		String item = converter.getString(args[0], null);
		while (cnt > 0) {
			result.append(item);
			--cnt;
		}

		return result.toString();
	}
}
