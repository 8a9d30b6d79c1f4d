package DorteTro;

/**
 * Base of the link builders.
 */
public abstract class BaseLinkBuilder implements LinkBuilder {
}
