/**
 * One of the 25 shop items. Items 4 to 7 are the four unit grades; RequirementChecker keeps those
 * as units of slot 0, so their stock stays 0.
 */
public final class Item {

    public int unitPrice;
    /**
     * For ordinary items this is 0 or 1, or up to 99 for item 11.
     */
    public int stock;
}
