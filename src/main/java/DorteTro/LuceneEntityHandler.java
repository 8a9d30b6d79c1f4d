/*
 * Declares callbacks, beyond ResultListener's, for entries, actions and errors reported while
 * reading results.
 */
package DorteTro;

public interface LuceneEntityHandler
		extends ResultListener {

	public void onEntry(String aboutObjectId, String entityName,
			String action, int score, String author,
			long dateAdded, String header);

	public void onAction(String aboutObjectId, String entityName,
			String action, int score);

	public void onError(int errorCode, int recordIndex,
			boolean[] flags);
}
