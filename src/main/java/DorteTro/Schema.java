package DorteTro;

import java.util.ArrayList;
import java.util.List;

/**
 * The column names of the rows a plan node gives.
 */
public class Schema {
  private final List<String> columns = new ArrayList<String>();

  public List<String> getColumns() {
    return columns;
  }
}
