package DorteTro;

/**
 * Sets up the provider using BCFIPS.
 */
public class BcfipsDigestInitializer extends SecurityProviderBase {

	@Override
	public void initProvider(String name) throws ProviderSetupException {
		// get an instance of BCFIPS...
		this.provider = new ProviderHandle(name, "BCFIPS");
		// The handle is initialized at once, so the provider is usable when initProvider returns.
		this.provider.initialize();
	}

}
