package DorteTro;

/**
 * An adapter for ResultCallback: every event is accepted and ignored, so a subclass overrides only
 * the events it needs.
 */
class StateAdapter implements ResultCallback {
    public void onBinaryRecord(byte[] data, String pathName, long size, int rowNo) {
    }

    public void onStringRow(String[] alias, boolean[] present) {
    }

    public void onTableInfo(String sourceDataTable, int actualKeyCols, int estimatedKeyCols, String statementErrors, boolean[] hasOwnData) {
    }

    public void onColumnFlags(int columnCount, boolean[] present) {
    }

    public void onCount(int recordsCount) {
    }
}
