/**
 * One of the four buyers: tab 0 buys from the storage, tabs 1 to 3 from the units. limit is the
 * required quality, demand the amount wanted, factors the price per quality tier.
 */
public final class LevelParams {

    public int limit;
    public int demand;
    public boolean enabled;
    public boolean hidden;
    public boolean cleared;
    public int posX;
    public int posY;
    /**
     * Indexed by price tier 0 to 3.
     */
    public int[] factors = new int[4];
    // Good-deal streak
    public int trend;
}
