/**
 * One of the seven conveyor items. claimed[i] is set once unit i has taken it.
 */
public final class Bullet {

    public boolean unlocked;
    /**
     * Indexed by unit, so there is one flag for each of the three units.
     */
    public boolean[] claimed = new boolean[3];
    public int type;
    public int value;
    public int goal;
    public int count;
    public int x;
    public int y;
}
