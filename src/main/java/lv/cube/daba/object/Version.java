package lv.cube.daba.object;

/**
 * The top of a locationsextended answer, mapped by Gson: the server's time of that answer, which
 * the next request sends back to get only what changed since.
 */
public class Version {
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }
}
