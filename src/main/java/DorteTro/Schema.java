package DorteTro;

/**
 * The shape of the rows a plan node gives, kept with the node.
 */
public class Schema {
}
