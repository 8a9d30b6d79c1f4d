package DorteTro;

import java.security.KeyPair;
import java.util.Map;
import java.util.TreeMap;

/**
 * The key pairs a crypto engine uses, by name (ignoring case).
 */
public class KeyConfig {
    private final Map<String, KeyPair> keys = new TreeMap<String, KeyPair>(String.CASE_INSENSITIVE_ORDER);

    public void setKeyPair(String name, KeyPair pair) {
        keys.put(name, pair);
    }

    public KeyPair getKeyPair(String name) {
        return keys.get(name);
    }
}
