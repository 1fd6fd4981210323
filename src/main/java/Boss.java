/**
 * One of the six map spots. rank 0 to 3 picks the quality threshold in Turn.
 */
public final class Boss {

    public int x;
    public int y;
    public int width;
    public int height;
    public int rank;
    public int state;
    public int visits;
    public int cooldown;
    public int reward;
    public int targetX;
    public int targetY;
    public int frame;
}
