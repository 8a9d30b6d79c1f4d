package DorteTro;

/**
 * A formula function: it computes a string from string arguments.
 */
public interface Formatter {
}
