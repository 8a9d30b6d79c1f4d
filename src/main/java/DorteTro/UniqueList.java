package DorteTro;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps values in the order they were added, only one for each
 * key, with keys compared case-insensitively.
 */
public class UniqueList<T> {
	private static final Object PRESENT = new Object();
	private Map<String,Object> seenKeys = new TreeMap<String,Object>(String.CASE_INSENSITIVE_ORDER);
	private List<T> items = new ArrayList<T>();
	
	/**
	 * Later values for a key already seen are dropped: adding "ID" after "Id" keeps the first
	 * value.
	 */
	public void addIfAbsent (String key, T value) {
		if (! seenKeys.containsKey(key)) {
			seenKeys.put(key, PRESENT);
			items.add(value);
		}
	}
	
	
	public List<T> getItems () {
		// Returns the live list; changes made through it bypass the key check.
		return items;
	}
}
