package DorteTro;

/**
 * A column that a table builder creates and buffers.
 */
public class ColumnNode {
}
