package cdata.jdbc.bullhorncrm;

import DorteTro.dib;
import DorteTro.pfc;
import DorteTro.yfc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class BullhornCRMStatement extends yfc implements Statement {

    public BullhornCRMStatement(pfc connection, int rsType, int rsConcurrency, int rsHoldability) throws SQLException {
        // Always passes the fixed value 2; result-set type, concurrency and holdability pass
        // through unchanged.
        super(connection, 2, rsType, rsConcurrency, rsHoldability);
    }

    /**
     * A procedure's output comes back as a BullhornCRMSPResultSet, which only this package can
     * create.
     */
    @Override
    protected ResultSet newResultSet(dib cmd) throws SQLException {
        return cmd.isProcedure() ? new BullhornCRMSPResultSet(cmd, this.connection) : super.newResultSet(cmd);
    }
}
