/*
 * Converts loosely typed values into Timestamp, java.sql.Date, Time, UUID, byte[] and String. Each
 * method returns null for null input and passes through values already of the target type; the
 * date and time methods convert DateTimeValue and java.util.Date through epoch milliseconds and
 * fall back to a fixed default for other types.
 */
package DorteTro;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

class JdbcValueConverter {
    public static Timestamp toTimestamp(Object value) throws ConfigException {
        if (value == null) {
            return null;

        } else if (value instanceof DateTimeValue) {
            DateTimeValue dateVal = (DateTimeValue) value;

            // The Timestamp is built from whole milliseconds, then setNanos replaces the entire
            // fractional second with the tick-precise value computed below.
            Timestamp t = new Timestamp(dateVal.toDate().getTime());
            // toSqlTime divides ticks by 10000 to get milliseconds, so ticks % 10,000,000 is the
            // sub-second remainder and times 100 gives nanoseconds: a remainder of 1,234,567
            // becomes 123,456,700, and the int product never exceeds 999,999,900.
            int nanos = (int) (dateVal.getTicks() % 10000000L) * 100;
            // Java's % keeps the sign, so a remainder of -100 ticks gives -10,000 nanos, shifted
            // here to 999,990,000.
            if (nanos < 0) nanos += 1000000000;
            t.setNanos(nanos);

            return t;

        } else if (value instanceof Timestamp) {
            // Return directly
            return (Timestamp) value;

        } else if (value instanceof Date) {
            // Timestamp is a subclass of java.util.Date, so the Timestamp test above must come
            // first or its nanoseconds would be cut to milliseconds.
            return new Timestamp(((Date) value).getTime());

        } else {
            // Default to date value 1901-02-01
            return new Timestamp(1, 1, 1, 0, 0, 0, 0);
        }
    }


    public static java.sql.Date toSqlDate(Object value) throws ConfigException {
        if (value == null) {
            return null;

        } else if (value instanceof DateTimeValue) {
            DateTimeValue dateVal = (DateTimeValue) value;
            return new java.sql.Date(dateVal.toDate().getTime());

        } else if (value instanceof java.sql.Date) {
            // Return directly
            return (java.sql.Date) value;

        } else if (value instanceof Date) {
            return new java.sql.Date(((Date) value).getTime());

        } else {
            // Default to date value 1970-01-01
            return new java.sql.Date(0L);
        }
    }


    public static Time toSqlTime(Object value) throws ConfigException {
        if (value == null) {
            return null;

        } else if (value instanceof DateTimeValue) {
            // Ticks from 1 JAN 0001 to 1 JAN 1970, thus
            long timeFrom1970 = ((DateTimeValue) value).getTicks() - DateTimeValue.EPOCH_TICKS;
            // Time takes milliseconds since 1970: 25,000,000 ticks past EPOCH_TICKS give 2,500 ms.
            return new Time(timeFrom1970 / 10000L);

        } else if (value instanceof TimeValue) {
            return ((TimeValue) value).toTime();

        } else if (value instanceof Time) {
            // Return directly
            return (Time) value;

        } else if (value instanceof Date) {
            return new Time(((Date) value).getTime());

        } else {
            // Default to date value 1970-01-01
            return new Time(0L);
        }
    }


    public static UUID toUuid(Object value) throws ConfigException {
        if (value == null) {
            return null;

        } else if (value instanceof byte[] && ((byte[]) value).length == 16) {
            // Convert 16 bytes into UUID
            byte[] uuidBinary = (byte[]) value;
            // Bytes 0 to 7 form the high half in big-endian order, and bytes 8 to 15 form the low
            // half below; the cast to long sign-extends each byte, so the mask keeps only its own
            // eight bits, e.g. byte -1 shifted left 8 becomes 0xFFFFFFFFFFFFFF00 and the mask
            // leaves 0xFF00.
            long uuidHigh = ((long) uuidBinary[0] << 56) & 0xFF00000000000000L |
                    ((long) uuidBinary[1] << 48) & 0x00FF000000000000L |
                    ((long) uuidBinary[2] << 40) & 0x0000FF0000000000L |
                    ((long) uuidBinary[3] << 32) & 0x000000FF00000000L |
                    ((long) uuidBinary[4] << 24) & 0x00000000FF000000L |
                    ((long) uuidBinary[5] << 16) & 0x0000000000FF0000L |
                    ((long) uuidBinary[6] << 8) & 0x000000000000FF00L |
                    ((long) uuidBinary[7]) & 0x00000000000000FFL;
            long uuidLow = ((long) uuidBinary[8] << 56) & 0xFF00000000000000L |
                    ((long) uuidBinary[9] << 48) & 0x00FF000000000000L |
                    ((long) uuidBinary[10] << 40) & 0x0000FF0000000000L |
                    ((long) uuidBinary[11] << 32) & 0x000000FF00000000L |
                    ((long) uuidBinary[12] << 24) & 0x00000000FF000000L |
                    ((long) uuidBinary[13] << 16) & 0x0000000000FF0000L |
                    ((long) uuidBinary[14] << 8) & 0x000000000000FF00L |
                    ((long) uuidBinary[15]) & 0x00000000000000FFL;

            return new UUID(uuidHigh, uuidLow);

        } else if (value instanceof String) {
            // UUID.fromString throws IllegalArgumentException on malformed text; byte arrays of
            // any length other than 16 fall through to null.
            return UUID.fromString((String) value);

        } else {
            return null;
        }
    }


    public static byte[] toBytes(Object value) throws SQLException {
        // The empty string counts as no value, like null.
        if (value == null || value.equals("")) {
            return null;

        } else if (value instanceof byte[]) {
            return (byte[]) value;

        } else {
            return ByteConverter.fromString(value.toString());
        }
    }


    public static String toStringValue(Object value) throws ConfigException {
        if (value == null) {
            return null;

        } else if (value instanceof String) {
            return ((String) value);

        } else {
            return String.valueOf(value);
        }
    }
}
