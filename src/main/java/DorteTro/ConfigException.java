package DorteTro;

/**
 * A checked error with a short code naming its cause beside the message.
 */
public class ConfigException extends Exception {

    public ConfigException(String code, String message) {
        super(message);
    }

}
