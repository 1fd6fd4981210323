/**
 * One of the 61 businesses; slot 0 is the HQ. level is the number of units present, the sum of
 * upgrades, and capacity the most it can hold. siteIndex is -1 without a site and 254 for the HQ.
 */
public final class Slot {

    public int owner;
    public int siteIndex;
    public int price;
    public int capacity;
    /**
     * Kept equal to the sum of upgrades, so change both together as RequirementChecker.add does.
     */
    public int level;
    public int[] upgrades = new int[4];
    public int marker;
    public int variant;
    public int income;
    public int population;
}
