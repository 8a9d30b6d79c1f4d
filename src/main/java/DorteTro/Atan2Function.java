package DorteTro;

public class Atan2Function extends MultiValueFormatter
	implements Formatter {

	/**
	 * The first argument is y and the second x, the same order as Math.atan2. The result is in
	 * radians as a string: ("1","1") gives "0.7853981633974483".
	 */
	@Override
	public String evaluate(String[] args)
			throws ConfigException {
		// make sure we've got the correct number of parameters...
		if (args.length != 2) {
			throw Messages.exception("ATN2",
					"Two parameters are required.");
		}
		// prepare to use two doubles...
		double[] dblRef = new double[1];
		double x, y;
		// extract the first parameter as a double...
		if (!NumberArgs.tryParse(args[0], dblRef)) {
			NumberArgs.reportNotNumeric("ATN2", args[0]);
		}
		y = dblRef[0];
		// extract the second parameter as a double...
		if (!NumberArgs.tryParse(args[1], dblRef)) {
			NumberArgs.reportNotNumeric("ATN2", args[1]);
		}
		x = dblRef[0];
		// return the arc tangent of y/x...
		return Math.atan2(y, x) + "";
	}

}
