/*
 * Builds a blob storage link from positional parameters: shared key, account, container, blob
 * name, and an optional content type as the fifth entry.
 */
package DorteTro;

public class BlobLinkBuilder extends BaseLinkBuilder implements
		LinkBuilder {

	@Override
	public String buildLink(String blobName, String[] params) throws ConfigException {
		// Fewer than four entries fail here, so indexes 0 to 3 below are always in range.
		if (params.length < 4) throw new ConfigException("missingparameters", "You must provide at least a shared key, account, container, and blob name in order to retrieve a link.");
		String sharedKey = params[0];
		String account = params[1];
		String container = params[2];
		// The blob name argument is replaced by params[3].
		blobName = params[3];
		StringBuilder link = new StringBuilder().append("mscs://").append(account).append(".blob.core.windows.net/").append(container).append("/").append(blobName).append("?SharedKey=")
				.append(StringUtils.urlEncode(sharedKey));
		if (params.length > 4) {
			link.append("&contentType=").append(StringUtils.urlEncode(params[4]));
		}
		return link.toString();
	}

}
