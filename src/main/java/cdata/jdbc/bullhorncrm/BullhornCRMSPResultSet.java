package cdata.jdbc.bullhorncrm;

import DorteTro.dib;
import DorteTro.pfc;
import DorteTro.xfc;

import java.sql.ResultSet;
import java.sql.SQLException;

public class BullhornCRMSPResultSet extends xfc implements ResultSet {

    /**
     * Package-private, so only classes in this package create these result sets.
     */
    BullhornCRMSPResultSet(dib cmd, pfc conn) throws SQLException {
        super(cmd, conn);
    }

}
