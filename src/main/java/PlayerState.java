/**
 * One company: player 0 is the human, 1 to 9 the rivals. The first slotCount entries of slotIds
 * and the first siteCount entries of siteIds are the held ids; free entries are -1 once
 * Actions.initPlayer has run.
 */
public final class PlayerState {

    public boolean active;
    public int money;
    // Net worth, also the take-over price
    public int netWorth;
    public int startWorth;
    public int id;
    // Rating, 0 to 2000
    public int rating;
    public int slotCount;
    /**
     * Sized for all 61 slots and 92 sites, so one company can hold every one of them.
     */
    public byte[] slotIds = new byte[61];
    public int siteCount;
    public byte[] siteIds = new byte[92];
}
