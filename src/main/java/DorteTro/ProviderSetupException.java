package DorteTro;

/**
 * A security provider or one of its algorithms could not be set up.
 */
public class ProviderSetupException extends Exception {
	public ProviderSetupException(String message) {
		super(message);
	}
}
