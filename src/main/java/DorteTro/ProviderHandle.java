package DorteTro;

import java.security.MessageDigest;
import java.security.Security;
import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;

/**
 * A named digest algorithm on a named JCA provider. BCFIPS, the provider of bc-fips, is
 * registered with the JCA the first time it is asked for.
 */
public class ProviderHandle {
	private final String algorithm;
	private final String providerName;
	private MessageDigest digest;

	public ProviderHandle(String algorithm, String providerName) {
		this.algorithm = algorithm;
		this.providerName = providerName;
	}

	static synchronized void registerProvider(String providerName) {
		if ("BCFIPS".equals(providerName) && Security.getProvider(providerName) == null) {
			Security.addProvider(new BouncyCastleFipsProvider());
		}
	}

	/** Registers the provider if needed and creates the digest. */
	public void initialize() throws ProviderSetupException {
		registerProvider(providerName);
		try {
			digest = MessageDigest.getInstance(algorithm, providerName);
		} catch (Exception e) {
			throw new ProviderSetupException(e.getMessage());
		}
	}

	public MessageDigest getDigest() {
		return digest;
	}
}
