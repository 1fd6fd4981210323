/**
 * One of the three production units. level runs 0 to 7; level / 2 is its price tier.
 */
public final class Card {

    public boolean active;
    public int level;
    public int goods;
    /**
     * This is the room before the last take, or after the last sale or level change.
     */
    public int room;
    public int streak;
    public int points;
    public int penalty;
    public int x;
    public int triggerX;
    public int flashTimer;
    public int itemsTaken;
}
