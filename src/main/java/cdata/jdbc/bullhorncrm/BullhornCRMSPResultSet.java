/*
 * Gives procedure output its own result-set type, a thin package-private subclass of
 * SourceResultSet.
 */
package cdata.jdbc.bullhorncrm;

import DorteTro.SourceCommand;
import DorteTro.SourceConnection;
import DorteTro.SourceResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;

public class BullhornCRMSPResultSet extends SourceResultSet implements ResultSet {

    /**
     * Package-private, so code outside this package, such as BullhornCRMStatement, builds one and
     * callers never do.
     */
    BullhornCRMSPResultSet(SourceCommand cmd, SourceConnection conn) throws SQLException {
        super(cmd, conn);
    }

}
