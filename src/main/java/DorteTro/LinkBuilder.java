package DorteTro;

/**
 * Builds the link to a stored object from its name and the parameters that locate it.
 */
public interface LinkBuilder {
	String buildLink(String name, String[] params) throws ConfigException;
}
