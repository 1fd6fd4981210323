/**
 * One of the 92 sites a Slot can stand on. owner is a player id 0 to 9, 100 while the site is for
 * sale and 101 while it is still to be found.
 */
public final class CardType {

    public boolean occupied;
    public int upkeep;
    public int incomeRate;
    /**
     * This field is compared with 100 and 101 as well as with player ids, so those two must stay
     * above 9.
     */
    public int owner;
    public int heldTurns;
}
