/*
 * Declares the callbacks a result consumer receives: binary records, string rows, table
 * information, column flags and a record count.
 */
package DorteTro;

public interface ResultCallback
{
    void onBinaryRecord(byte[] data, String pathName, long size, int rowNo);
    void onStringRow(String [] alias, boolean [] present);
    void onTableInfo(String sourceDataTable, int actualKeyCols, int estimatedKeyCols, String statementErrors, boolean [] hasOwnData);
    void onColumnFlags(int columnCount, boolean [] present);
    void onCount(int recordsCount);
}
