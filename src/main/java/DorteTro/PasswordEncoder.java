package DorteTro;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * Puts a connection string in the form the daemon keeps: Name=Value; pairs, the values of its
 * secrets (passwords, tokens, client secrets) base64-encoded behind "enc:" so that they are not
 * kept as plain text. ValueCodec.decode reads that form back.
 */
public class PasswordEncoder {
  static final String PREFIX = "enc:";

  static boolean isSecret(String name) {
    return name.toLowerCase().matches(".*(password|token|secret).*");
  }

  public static String encode(String connectionString) {
    StringBuilder kept = new StringBuilder();
    for (Map.Entry<String, String> pair : ValueCodec.pairs(connectionString).entrySet()) {
      String value = pair.getValue();
      if (isSecret(pair.getKey()) && !value.startsWith(PREFIX)) {
        value = PREFIX + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
      }
      kept.append(pair.getKey()).append('=').append(value).append(';');
    }
    return kept.toString();
  }
}
