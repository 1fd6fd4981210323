/**
 * One of the six worker posts (see Validator). rank, the worker's grade 0 to 3, picks the quality
 * threshold in Turn; goods is the load he carries back.
 */
public final class Boss {

    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * 0 to 3, used as an index into Validator.qualities.
     */
    public int rank;
    public int state;
    public int visits;
    /**
     * Counts frames down; while out, it also places the walker along the trip.
     */
    public int cooldown;
    public int goods;
    public int targetX;
    public int targetY;
    public int frame;
}
