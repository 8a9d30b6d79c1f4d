package DorteTro;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * A date and time in UTC, counted in ticks: 100 ns units since 0001-01-01 00:00:00.
 */
public class DateTimeValue {
  /** Ticks from 0001-01-01 to 1970-01-01. */
  static final long EPOCH_TICKS = 621355968000000000L;
  private static final long[] UNIT_TICKS = {864000000000L, 36000000000L, 600000000L, 10000000L, 10000L};

  private LocalDateTime value;

  /** The present time. */
  public DateTimeValue() {
    this.value = LocalDateTime.now(ZoneOffset.UTC);
  }

  /** Months and days outside their range carry over, as in 2024-13-01 being 2025-01-01. */
  public DateTimeValue(int year, int month, int day) {
    this(year, month, day, 0, 0, 0);
  }

  public DateTimeValue(int year, int month, int day, int hour, int minute, int second) {
    this.value = LocalDateTime.of(year, 1, 1, 0, 0).plusMonths(month - 1L).plusDays(day - 1L)
        .plusHours(hour).plusMinutes(minute).plusSeconds(second);
  }

  private DateTimeValue(LocalDateTime value) {
    this.value = value;
  }

  /** The instant that many milliseconds after 1970-01-01 00:00:00 UTC. */
  public static DateTimeValue ofMillis(long millis) {
    return new DateTimeValue(LocalDateTime.ofEpochSecond(Math.floorDiv(millis, 1000L),
        (int) Math.floorMod(millis, 1000L) * 1000000, ZoneOffset.UTC));
  }

  public static DateTimeValue now() {
    return new DateTimeValue();
  }

  /**
   * Reads an ISO date, or date and time with 'T' or a space between them. A text without an offset
   * is taken in the named time zone, or in UTC where none is named.
   */
  public static DateTimeValue parse(String text, String zone) {
    String iso = text.trim().replace(' ', 'T');
    ZoneId zoneId = zone == null || zone.trim().isEmpty() ? ZoneOffset.UTC : ZoneId.of(zone.trim());
    ZonedDateTime zoned;
    if (!iso.contains("T")) {
      zoned = LocalDate.parse(iso).atStartOfDay(zoneId);
    } else if (iso.matches(".*(Z|[+-]\\d\\d:?\\d\\d)$") && iso.lastIndexOf('T') < iso.length() - 1) {
      zoned = OffsetDateTime.parse(iso).toZonedDateTime();
    } else {
      zoned = LocalDateTime.parse(iso).atZone(zoneId);
    }
    return new DateTimeValue(zoned.withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime());
  }

  public long getTicks() {
    return value.toEpochSecond(ZoneOffset.UTC) * 10000000L + value.getNano() / 100 + EPOCH_TICKS;
  }

  public Date toDate() {
    return new Date(Math.floorDiv(getTicks() - EPOCH_TICKS, 10000L));
  }

  /**
   * The whole units from this value to the other: 0 days, 1 hours, 2 minutes, 3 seconds,
   * 4 milliseconds.
   */
  public long diff(DateTimeValue other, int unit) {
    if (unit < 0 || unit >= UNIT_TICKS.length) {
      throw new IllegalArgumentException("Unknown date part: " + unit);
    }
    return (other.getTicks() - getTicks()) / UNIT_TICKS[unit];
  }

  public void addYears(int years) {
    value = value.plusYears(years);
  }

  public void addMonths(int months) {
    value = value.plusMonths(months);
  }

  public int getYear() {
    return value.getYear();
  }

  public int getMonth() {
    return value.getMonthValue();
  }

  public String toDateString() {
    return value.toLocalDate().toString();
  }

  /** yyyy-MM-dd HH:mm:ss */
  @Override
  public String toString() {
    return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(value);
  }
}
