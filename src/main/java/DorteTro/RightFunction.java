/*
 * Implements RIGHT, returning the last n characters of a string, or null when either argument is
 * null.
 */
package DorteTro;

import java.sql.Types;

public class RightFunction extends ScalarFunction {
    public RightFunction() {
        super("RIGHT", Types.VARCHAR, 2, 2);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
        this.validateArgs(args);

        if (isNull(args[0]) || isNull(args[1])) {
            return null;
        } else {
            // Read source string
            String str = converter.getString(args[0], null);

            // Read character length
            int charLeft = converter.getInt(args[1], 0);
            // Zero yields an empty string; for "database" and 3 the start index is 8 - 3 = 5,
            // giving "ase", and a count above the length clamps the start to 0, returning the
            // whole string.
            if (charLeft < 0) {
                throw Messages.exception("Function", Messages.format("You must provide a positive number for the characters to count."));
            }

            // Return the last characters of the string
            return str.substring(Math.max(0, str.length() - charLeft), str.length());
        }
    }
}
