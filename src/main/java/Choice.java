/**
 * A rival's move this month. action is 0 for none, 1 for a take-over of company target and 2 for
 * buying slot target.
 */
public final class Choice {

    public int action;
    public int target;
    /**
     * The rival's player id, 1 to 9.
     */
    public int playerIndex;
}
