package DorteTro;

/**
 * Sets up a named algorithm on a security provider and keeps its handle.
 */
public abstract class SecurityProviderBase {
	protected ProviderHandle provider;

	public abstract void initProvider(String name) throws ProviderSetupException;
}
