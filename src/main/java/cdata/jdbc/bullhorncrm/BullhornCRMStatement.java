/*
 * Wraps SourceStatement for this driver and picks the result-set type for each executed command:
 * procedures get BullhornCRMSPResultSet, and every other command gets the parent's default.
 */
package cdata.jdbc.bullhorncrm;

import DorteTro.SourceCommand;
import DorteTro.SourceConnection;
import DorteTro.SourceStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class BullhornCRMStatement extends SourceStatement implements Statement {

    public BullhornCRMStatement(SourceConnection connection, int rsType, int rsConcurrency, int rsHoldability) throws SQLException {
        // The caller's three JDBC result-set settings pass through unchanged, alongside a fixed
        // value of 2.
        super(connection, 2, rsType, rsConcurrency, rsHoldability);
    }

    /**
     * A procedure's output comes back as a BullhornCRMSPResultSet, which only this package can
     * create.
     */
    @Override
    protected ResultSet newResultSet(SourceCommand cmd) throws SQLException {
        return cmd.isProcedure() ? new BullhornCRMSPResultSet(cmd, this.connection) : super.newResultSet(cmd);
    }
}
