/**
 * Player 0's company shares: rate is the percentage held, limit the most that may be held and
 * price the share price.
 */
public final class Score {

    public int rate;
    /**
     * rate moves by one per share lot traded, as GameTest checks.
     */
    public int limit;
    public int price;
}
