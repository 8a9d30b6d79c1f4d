package cdata.jdbc.bullhorncrm;

import DorteTro.pfc;
import DorteTro.yfc;

import java.sql.SQLException;
import java.sql.Statement;

public class BullhornCRMStatement extends yfc implements Statement {

    public BullhornCRMStatement(pfc connection, int rsType, int rsConcurrency, int rsHoldability) throws SQLException {
        // Always passes the fixed value 2; result-set type, concurrency and holdability pass
        // through unchanged.
        super(connection, 2, rsType, rsConcurrency, rsHoldability);
    }

}
