/*
 * Checks each function family on ordinary, null and bad input: scalar functions called with an
 * argument array, formula functions that take strings, last-N-years and last-N-quarters ranges
 * against today's UTC date, blob link building, and JdbcValueConverter conversions. Bad input is
 * expected to raise ConfigException.
 */
package DorteTro;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class EvaluationTest {
    /**
     * A fresh EvaluationContext for each call keeps the checks independent.
     */
    private static Object eval(ScalarFunction f, Object... args) throws Exception {
        return f.evaluate(new EvaluationContext(), args);
    }

    @Test
    void scalarFunctions() throws Exception {
        assertEquals("ABC", eval(new UpperFunction(), "abc"));
        assertNull(eval(new UpperFunction(), (Object) null));
        assertEquals("bc", eval(new RightFunction(), "abc", 2));
        // A count beyond the length returns the whole string, a null count gives null, and a
        // negative count throws.
        assertEquals("abc", eval(new RightFunction(), "abc", 5));
        assertNull(eval(new RightFunction(), "abc", null));
        assertThrows(ConfigException.class, () -> eval(new RightFunction(), "abc", -1));
        assertEquals("cba", eval(new ReverseFunction(), "abc"));
        assertNull(eval(new ReverseFunction(), (Object) null));
        // UNICODE gives the code of the first character only, and 0 rather than null for null.
        assertEquals(65, eval(new UnicodeFunction(), "AB"));
        assertEquals(0, eval(new UnicodeFunction(), (Object) null));
        // The count may arrive as the string "3"; a zero count gives null, while null text gives
        // an empty string.
        assertEquals("ababab", eval(new ReplicateFunction(), "ab", "3"));
        assertNull(eval(new ReplicateFunction(), "ab", 0));
        assertEquals("", eval(new ReplicateFunction(), null, 2));
        // TRUNC cuts toward zero without rounding: 2.675 to two places is 2.67, and -12.9 with no
        // places is -12.
        assertEquals(new BigDecimal("2.67"), eval(new TruncFunction(), 2.675, 2));
        assertEquals(new BigDecimal("2.3"), eval(new TruncFunction(), 2.3, 1));
        assertEquals(new BigDecimal("-12"), eval(new TruncFunction(), "-12.9"));
        assertNull(eval(new TruncFunction(), (Object) null));
        assertThrows(ConfigException.class, () -> eval(new TruncFunction(), new Object()));
        ConfigException e = assertThrows(ConfigException.class, () -> eval(new UpperFunction(), "a", "b"));
        // A wrong argument count names the function in the message.
        assertTrue(e.getMessage().contains("UPPER"));
    }

    @Test
    void formulaFunctions() throws Exception {
        assertEquals(String.valueOf(Math.atan2(1, 1)), new Atan2Function().evaluate(new String[]{"1", "1"}));
        assertEquals(String.valueOf(Math.atan2(-1, -1)), new Atan2Function().evaluate(new String[]{"-1", "-1"}));
        assertThrows(ConfigException.class, () -> new Atan2Function().evaluate(new String[]{"x", "1"}));
        assertThrows(ConfigException.class, () -> new Atan2Function().evaluate(new String[]{"1"}));

        DateDiffFunction diff = new DateDiffFunction();
        assertEquals("2", diff.evaluate("2024-01-01", new String[]{"day", "2024-01-03"}));
        // The unit ignores case, and both space and T separators parse; from 2024-01-01 00:00 to
        // 2024-01-03 01:30 is 49.5 hours, reported as 49.
        assertEquals("49", diff.evaluate("2024-01-01 00:00:00", new String[]{"HOUR", "2024-01-03T01:30:00"}));
        assertThrows(ConfigException.class, () -> diff.evaluate("not a date", new String[]{"day", "2024-01-03"}));

        assertEquals("2024-02-29", new DateConstructorFunction().evaluate(new String[]{"2024", "2", "29"}));
        ConfigException e = assertThrows(ConfigException.class,
                () -> new DateConstructorFunction().evaluate(new String[]{"2024", "2"}));
        assertEquals("You must set three parameters.", e.getMessage());

        // Single and double quotes each gain a backslash.
        assertEquals("it\\'s \\\"x\\\"", new StringSafeFunction().evaluate("it's \"x\"", null));
        assertEquals("", new StringSafeFunction().evaluate("", null));
    }

    @Test
    void relativeDateRanges() {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        LastNYearsRange years = new LastNYearsRange(new QueryContext());
        // Three years ends at January 1 of this year and starts three years earlier, with the end
        // typed DATETIME.
        years.amount = 3;
        assertEquals((today.getYear() - 3) + "-01-01 00:00:00", years.getStartRange().value);
        assertEquals(today.getYear() + "-01-01 00:00:00", years.getEndRange().value);
        assertEquals(LiteralType.DATETIME, years.getEndRange().type);

        LastNQuartersFunction quarters = new LastNQuartersFunction(new QueryContext());
        quarters.amount = 2;
        // Start of the current quarter: month 8 gives (7/3)*3+1 = 7, so July 1; two quarters back
        // is six months earlier.
        LocalDate quarterStart = today.withMonth((today.getMonthValue() - 1) / 3 * 3 + 1).withDayOfMonth(1);
        assertEquals(quarterStart + " 00:00:00", quarters.getEndRange().value);
        assertEquals(quarterStart.minusMonths(6) + " 00:00:00", quarters.getStartRange().value);
    }

    @Test
    void blobLinks() throws Exception {
        BlobLinkBuilder builder = new BlobLinkBuilder();
        // The array holds the key, account, container and blob name, with an optional content type
        // fifth. The key is URL-encoded, the first argument is not used, and fewer than four
        // entries throw.
        assertEquals("mscs://acct.blob.core.windows.net/box/a.txt?SharedKey=k%2By%3D",
                builder.buildLink("ignored", new String[]{"k+y=", "acct", "box", "a.txt"}));
        assertTrue(builder.buildLink(null, new String[]{"k", "a", "c", "b", "text/plain"})
                .endsWith("&contentType=text%2Fplain"));
        assertThrows(ConfigException.class, () -> builder.buildLink("b", new String[]{"k", "a", "c"}));
    }

    @Test
    void jdbcConversions() throws Exception {
        DateTimeValue value = DateTimeValue.parse("2024-03-04T05:06:07.1234567", null);
        Timestamp ts = JdbcValueConverter.toTimestamp(value);
        // All seven fractional digits survive as nanos, while toSqlTime keeps only milliseconds:
        // 1709528767123 is that instant read as UTC, ending in .123.
        assertEquals(123456700, ts.getNanos());
        assertEquals(value.toDate().getTime() / 1000, ts.getTime() / 1000);
        assertEquals(1709528767123L, JdbcValueConverter.toSqlTime(value).getTime());

        byte[] bytes = new byte[16];
        bytes[0] = (byte) 0xFF;
        bytes[15] = 1;
        // The first eight bytes form the high long and the last eight the low long; a 3-byte array
        // gives null.
        assertEquals(new UUID(0xFF00000000000000L, 1L), JdbcValueConverter.toUuid(bytes));
        assertNull(JdbcValueConverter.toUuid(new byte[3]));

        assertEquals(0L, JdbcValueConverter.toSqlDate(42).getTime());
        // Input that is not a date falls back to epoch 0 for a date and, for a timestamp, to the
        // deprecated constructor's 1901-02-01, since its year counts from 1900 and its month from
        // 0.
        assertEquals(new Timestamp(1, 1, 1, 0, 0, 0, 0), JdbcValueConverter.toTimestamp(42));
        assertArrayEquals("ab".getBytes(), JdbcValueConverter.toBytes("ab"));
        // An empty string converts to null rather than to an empty array.
        assertNull(JdbcValueConverter.toBytes(""));
    }
}
