package DorteTro;

/**
 * Null and empty input both give "" and are never passed to escape.
 */
public class StringSafeFunction extends SingleValueFormatter implements Formatter {
    @Override
    public String evaluate(String value, String[] columns) throws ConfigException {
        // Escape the string, if supplied value is empty return ""
        return StringUtils.isNullOrEmpty(value) ? "" : StringUtils.escape(value);
    }
}
