package DorteTro;

import java.util.EventListener;

/**
 * Marks a receiver of query result events.
 */
public interface ResultListener extends EventListener {
}
