package DorteTro;

/**
 * Receives the events of a table being built.
 */
public interface TableListener {
    void onCellState(int rowNo, int colNo, boolean[] obsolete);

    void onColumn(int column, String name, String target, long size, String data, String nullData, String identityData);
}
