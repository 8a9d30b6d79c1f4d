package DorteTro;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * An ini file: [section] lines, then key=value lines (a key alone has an empty value); lines that
 * start with ';' or '#' are comments. Sections and keys are found ignoring case; a section lists
 * its keys in file order.
 */
public class ConfigFile {
  private final Map<String, Map<String, String>> sections = new TreeMap<String, Map<String, String>>(String.CASE_INSENSITIVE_ORDER);

  public static ConfigFile load(String path) throws ConfigException {
    ConfigFile config = new ConfigFile();
    Map<String, String> section = null;
    try {
      for (String line : Files.readAllLines(Path.of(path))) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
          continue;
        }
        if (line.startsWith("[") && line.endsWith("]")) {
          section = config.sections.computeIfAbsent(line.substring(1, line.length() - 1).trim(), k -> new LinkedHashMap<String, String>());
        } else if (section != null) {
          int eq = line.indexOf('=');
          section.put(eq < 0 ? line : line.substring(0, eq).trim(), eq < 0 ? "" : line.substring(eq + 1).trim());
        }
      }
    } catch (IOException e) {
      throw Messages.exception("config", "The config file '{0}' cannot be read: {1}", path, StringUtils.describe(e));
    }
    return config;
  }

  public boolean hasSection(String name) {
    return sections.containsKey(name);
  }

  /** The value of the key in the section, ignoring case, or null. */
  public String getValue(String section, String key) {
    Map<String, String> values = sections.get(section);
    if (values != null) {
      for (Map.Entry<String, String> entry : values.entrySet()) {
        if (entry.getKey().equalsIgnoreCase(key)) {
          return entry.getValue();
        }
      }
    }
    return null;
  }

  public Vector getList(String section) {
    Map<String, String> values = sections.get(section);
    return values == null ? null : new Vector<String>(values.keySet());
  }
}
