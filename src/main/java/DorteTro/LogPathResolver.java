package DorteTro;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * The path the log is written to under a rotation scheme: 0 the path as given, 1 a file a day
 * (name-yyyy-MM-dd.ext), 2 a file a week (name-yyyy-Www.ext), 3 a file a month (name-yyyy-MM.ext).
 * Without a path there is no log file (null).
 */
public class LogPathResolver {
  private static final String[] PATTERNS = {null, "yyyy-MM-dd", "YYYY-'W'ww", "yyyy-MM"};

  public static String resolve(String path, int scheme) {
    if (StringUtils.isBlank(path) || scheme <= 0 || scheme >= PATTERNS.length) {
      return StringUtils.isBlank(path) ? null : path;
    }
    String stamp = LocalDate.now().format(DateTimeFormatter.ofPattern(PATTERNS[scheme]));
    int dot = path.lastIndexOf('.');
    int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    return dot > slash ? path.substring(0, dot) + "-" + stamp + path.substring(dot) : path + "-" + stamp;
  }
}
