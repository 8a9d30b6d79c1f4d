package DorteTro;

import java.util.ArrayList;

/**
 * The table references of a join, in order.
 */
public class TableList<T> extends ArrayList<T> {
}
