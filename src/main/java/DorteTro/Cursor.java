package DorteTro;

/**
 * Steps through a sequence one element at a time.
 */
interface Cursor {
    boolean advance();

    Object getCurrent();
}
