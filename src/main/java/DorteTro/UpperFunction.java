/*
 * Implements UPPER: null stays null, any other value is converted to a string and upper-cased
 * using the default locale.
 */
package DorteTro;

import java.sql.Types;

public class UpperFunction extends ScalarFunction {
    public UpperFunction() {
        super("UPPER", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
        this.validateArgs(args);
        return isNull(args[0]) ? null : converter.getString(args[0], "").toUpperCase();
    }
}
