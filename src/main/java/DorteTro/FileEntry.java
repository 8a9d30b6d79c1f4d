package DorteTro;

/**
 * Plain data holder; its public fields are set and read without checks.
 */
public class FileEntry
{

    /** File name */
    public String name;

    /** Local data path */
    public String path;

    /** Start time */
    public long startTime;

    /** End time */
    public long endTime;

    /** Type */
    public String type;

    /** Description */
    public String description;
}
