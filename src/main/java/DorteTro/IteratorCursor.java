/*
 * Adapts an Iterator to Cursor, caching the element from each advance for getCurrent.
 */
package DorteTro;

import java.util.Iterator;

class IteratorCursor implements Cursor {
    private Iterator iterator = null;
    private Object current = null;

    IteratorCursor(Iterator sourceIterator) {
        iterator = sourceIterator;
    }

    @Override
    public boolean advance() {
        // At exhaustion current keeps the last element; before any advance it is null.
        if (!iterator.hasNext())
            return false;

        current = iterator.next();

        return true;
    }

    @Override
    public Object getCurrent() {
        return current;
    }
}
