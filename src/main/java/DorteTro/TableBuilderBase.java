package DorteTro;

import java.util.Vector;

/**
 * Builds a table of rows (header nodes), columns and indexes. The subclass creates the nodes and
 * provides the buffers that hold them, and receives the events raised as the table is built.
 */
public abstract class TableBuilderBase<H, C, I> implements TableListener {
    protected final Object parent;
    protected final Object listener;
    protected final int flags;

    protected TableBuilderBase(Object parent, Object listener, int flags) {
        this.parent = parent;
        this.listener = listener;
        this.flags = flags;
    }

    protected abstract H newHeaderNode();

    protected abstract C newColumnNode();

    protected abstract I newIndexNode();

    protected abstract Vector getRowBuffer();

    protected abstract Vector getColumnBuffer();

    protected abstract Vector getIndexBuffer();

    public H addRow() {
        H row = newHeaderNode();
        getRowBuffer().add(row);
        return row;
    }

    /** Adds a column and raises its column event with its number. */
    public C addColumn(String name, String target, long size, String data, String nullData, String identityData) {
        C column = newColumnNode();
        getColumnBuffer().add(column);
        onColumn(getColumnBuffer().size() - 1, name, target, size, data, nullData, identityData);
        return column;
    }

    public I addIndex() {
        I index = newIndexNode();
        getIndexBuffer().add(index);
        return index;
    }

    /** Raises the cell-state event of a cell. */
    public void setCellState(int rowNo, int colNo, boolean[] obsolete) {
        onCellState(rowNo, colNo, obsolete);
    }
}
