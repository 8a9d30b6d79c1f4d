package DorteTro;

/**
 * A row header that a table builder creates and buffers.
 */
public class HeaderNode {
}
