/**
 * The three production units. goods is the goods a unit holds, at most its capacity (the 20 pips
 * of its bar), and points their quality points, so the goods' quality is points / goods. Odd
 * levels raise the capacity by 100, even levels the price tier (level / 2).
 */
public final class Controller {

    public GameState game;

    // An item can be taken while it is this close to the unit's x; triggerX is the far end.
    public static final int REACH = 14;

    /**
     * Unit 0 starts built; units 1 and 2 are built by the January/July investment (settle).
     */
    public final void init(GameState game, int index, Card unit) {
        this.game = game;
        unit.active = index == 0;
        unit.level = 0;
        unit.endTurn = 0;
        unit.reward = 0;
        unit.penalty = 0;
        unit.done = 0;
        unit.score = 0;
        unit.flashTimer = 0;
        unit.x = game.menuXs[index];
        unit.triggerX = unit.x + REACH;
        unit.target = capacity(unit);
    }

    // The sold goods leave the unit and take their share of the quality points with them.
    public final void buy(int amount, Card unit) {
        if (amount <= 0 || unit.endTurn <= 0) {
            return;
        }
        if (amount > unit.endTurn) {
            amount = unit.endTurn;
        }
        unit.reward -= unit.reward * amount / unit.endTurn;
        unit.endTurn -= amount;
        if (unit.endTurn == 0) {
            unit.reward = 0;
        }
        unit.target = capacity(unit) - unit.endTurn;
    }

    public static final int label(Card unit) {
        return unit.active ? unit.endTurn : 0;
    }

    // Goods whose points were lost (random event 41 clears points) count as quality 0.
    public static final int level(Card unit) {
        if (!unit.active || unit.endTurn <= 0) {
            return 0;
        }
        int quality = unit.reward / unit.endTurn;
        return quality > 100 ? 100 : quality;
    }

    /**
     * The investment's months are over: an unbuilt unit is built empty at level 0, a built one
     * goes up a level, up to 7.
     */
    public static final void settle(Card unit) {
        if (!unit.active) {
            unit.active = true;
            unit.level = 0;
            unit.endTurn = 0;
            unit.reward = 0;
            unit.penalty = 0;
            unit.done = 0;
        } else if (unit.level < 7) {
            unit.level++;
        }
        unit.target = capacity(unit) - unit.endTurn;
    }

    /**
     * Takes the item when it is over the unit and the unit has room. The gain is 5 + 2 per level,
     * plus 1 per item taken in a row (up to 5; the conveyor zeroes streak when an item passes the
     * unit untaken), cut to the room left. score, the quality of the last shipment, is the
     * goods' quality. room keeps the room there was, so gain >= room shows the full unit.
     */
    public static final int evaluate(Bullet item, int score, Card unit) {
        if (!unit.active || !item.unlocked) {
            return 0;
        }
        if (item.x < unit.x - (unit.triggerX - unit.x) || item.x > unit.triggerX) {
            return 0;
        }
        int room = capacity(unit) - unit.endTurn;
        if (room <= 0) {
            return 0;
        }
        int gain = 5 + 2 * unit.level + (unit.done < 5 ? unit.done : 5);
        if (gain > room) {
            gain = room;
        }
        int quality = score < 0 ? 0 : score > 100 ? 100 : score;
        unit.target = room;
        unit.endTurn += gain;
        unit.reward += gain * quality;
        unit.done++;
        unit.score++;
        return gain;
    }

    // Same length as the bar GameState.drawFactoryProgress draws: 20 pips of capacity / 20.
    private static int capacity(Card unit) {
        return 200 + (unit.level + 1) / 2 * 100;
    }
}
