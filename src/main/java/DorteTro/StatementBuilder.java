package DorteTro;

/**
 * Builds the statement that the rewriting visitors work on.
 */
public class StatementBuilder {
}
