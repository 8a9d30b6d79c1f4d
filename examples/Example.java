/*
 * Opens a JDBC connection whose URL is the driver prefix plus the first argument. It queries the
 * candidates whose status is the second argument, or "Active" when there is none, and prints three
 * values from each row.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Queries the candidates with a given status and prints them. */
public class Example {
    public static void main(String[] args) throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:bullhorncrm:" + args[0]);
             PreparedStatement statement = connection.prepareStatement("SELECT ID, FirstName, UPPER(LastName) FROM Candidate WHERE Status = ?")) {
            statement.setString(1, args.length > 1 ? args[1] : "Active");
            // The result set is not in the try list; closing the statement also closes its current
            // result set.
            ResultSet rows = statement.executeQuery();
            while (rows.next()) {
                System.out.println(rows.getInt(1) + " " + rows.getString("FirstName") + " " + rows.getString("Column0"));
            }
        }
    }
}
