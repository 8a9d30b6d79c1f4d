/*
 * Supplies the concrete header, column and index node types and the row, column and index buffers
 * that TableBuilderBase works with, and forwards cell-state and column callbacks to a
 * TableListener. The listener object is passed to the superclass either way, but is kept here only
 * when it implements TableListener; otherwise both callbacks do nothing.
 */
package DorteTro;

import java.util.Vector;

public class ForwardingTableBuilder extends TableBuilderBase<HeaderNode, ColumnNode, IndexNode> {
    private Vector rowBuffer;
    private Vector columnBuffer;
    private Vector indexBuffer;
    private TableListener listener;

    public ForwardingTableBuilder(Object parent, Object listenerObj) {
        super(parent, listenerObj, 0);

        // Initialize buffers and store listener
        this.rowBuffer = new Vector();
        this.columnBuffer = new Vector();
        this.indexBuffer = new Vector();
        this.listener = null;
        if (listenerObj instanceof TableListener) {
            this.listener = (TableListener) listenerObj;
        }
    }

    @Override
    protected HeaderNode newHeaderNode() {
        return new HeaderNode();
    }

    @Override
    protected ColumnNode newColumnNode() {
        return new ColumnNode();
    }

    @Override
    protected IndexNode newIndexNode() {
        return new IndexNode();
    }

    @Override
    protected Vector getRowBuffer() {
        // A getter called while the superclass constructor runs would find this field still null,
        // because the constructor body has not assigned it yet, so the buffer is created on
        // demand; the column and index getters use the same check.
        if (this.rowBuffer == null) {
            this.rowBuffer = new Vector();
        }

        return this.rowBuffer;
    }

    @Override
    protected Vector getColumnBuffer() {
        if (this.columnBuffer == null) {
            this.columnBuffer = new Vector();
        }

        return this.columnBuffer;
    }

    @Override
    protected Vector getIndexBuffer() {
        if (this.indexBuffer == null) {
            this.indexBuffer = new Vector();
        }

        return this.indexBuffer;
    }

    @Override
    public void onCellState(int rowNo, int colNo, boolean[] obsolete) {
        if (this.listener != null) {
            this.listener.onCellState(rowNo, colNo, obsolete);
        }
    }

    @Override
    public void onColumn(int column, String name, String target, long size, String data, String nullData, String identityData) {
        // Forward to listener
        if (this.listener != null) {
            this.listener.onColumn(column, name, target, size, data, nullData, identityData);
        }
    }
}
