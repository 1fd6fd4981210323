/**
 * Player 0's company shares: rate is the percentage held, successes the most that may be held and
 * attempts the share price.
 */
public final class Score {

    public int rate;
    public int successes;
    public int attempts;
}
