package DorteTro;

/**
 * A plan node whose joins may be normalized.
 */
public interface JoinableNode {
}
