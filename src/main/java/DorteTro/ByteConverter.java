package DorteTro;

import java.nio.charset.StandardCharsets;

/**
 * Turns text values into bytes.
 */
class ByteConverter {
  static byte[] fromString(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }
}
