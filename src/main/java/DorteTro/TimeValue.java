package DorteTro;

import java.sql.Time;
import java.time.LocalTime;

/**
 * A time of day without a date.
 */
public class TimeValue {
  private final LocalTime value;

  public TimeValue(int hour, int minute, int second) {
    this.value = LocalTime.of(hour, minute, second);
  }

  public Time toTime() {
    return Time.valueOf(value);
  }
}
