/*
 * Builds a date string from three text arguments: it checks the count, parses year, month and day
 * in that order with Integer.parseInt, and hands the three ints to DateTimeValue, whose
 * toDateString gives the result.
 */
package DorteTro;

public class DateConstructorFunction extends MultiValueFormatter implements Formatter {
    @Override
    public String evaluate(String[] args) throws ConfigException {
        // Check for arguments
        if (args.length != 3) {
            throw Messages.exception(StringUtils.nameOf(this), "You must set three parameters.");
        }

        // Read year
        int year;
        try {
            year = Integer.parseInt(args[0]);
        } catch (Exception ex) {
            // Any parse failure, including a null or non-numeric argument, is caught and reported
            // as an invalid year; month and day are checked the same way, and the first failing
            // one is reported.
            throw Messages.exception(StringUtils.nameOf(this), "Year is not a valid value.");
        }

        // Read month
        int month;
        try {
            month = Integer.parseInt(args[1]);
        } catch (Exception ex) {
            throw Messages.exception(StringUtils.nameOf(this), "Month is not a valid value.");
        }

        // Read day
        int day;
        try {
            day = Integer.parseInt(args[2]);
        } catch (Exception ex) {
            throw Messages.exception(StringUtils.nameOf(this), "Day is not a valid value.");
        }

        // Return as date
        DateTimeValue d = new DateTimeValue(year, month, day);
        // For args {"10","3","7"} the ints 10, 3 and 7 reach DateTimeValue unchanged.
        return d.toDateString();
    }
}
