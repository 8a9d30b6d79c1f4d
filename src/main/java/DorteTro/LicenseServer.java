package DorteTro;

import java.util.Map;

/**
 * Stand-in for the licence server, which cannot be had here. It is not the real server: it
 * takes the licence details it is handed and refuses every request, so no licence is ever
 * installed or activated.
 */
public class LicenseServer {
  public static void install(Map<String, ?> details) throws ConfigException {
    throw Messages.exception("license", "The licence server refused the request: no licence can be installed or activated.");
  }
}
