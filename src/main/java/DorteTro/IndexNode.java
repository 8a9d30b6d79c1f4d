package DorteTro;

/**
 * An index that a table builder creates and buffers.
 */
public class IndexNode {
}
