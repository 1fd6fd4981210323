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
        unit.goods = 0;
        unit.points = 0;
        unit.penalty = 0;
        unit.streak = 0;
        unit.itemsTaken = 0;
        unit.flashTimer = 0;
        unit.x = game.menuXs[index];
        unit.triggerX = unit.x + REACH;
        unit.room = capacity(unit);
    }

    // The sold goods leave the unit and take their share of the quality points with them.
    public final void buy(int amount, Card unit) {
        if (amount <= 0 || unit.goods <= 0) {
            return;
        }
        // An oversized sale is cut to what the unit holds.
        if (amount > unit.goods) {
            amount = unit.goods;
        }
        // Points leave in proportion, and this runs before goods drops because the share uses the
        // old amount: 1000 points on 10 goods, selling 4, removes 400.
        unit.points -= unit.points * amount / unit.goods;
        unit.goods -= amount;
        if (unit.goods == 0) {
            unit.points = 0;
        }
        unit.room = capacity(unit) - unit.goods;
    }

    public static final int goods(Card unit) {
        return unit.active ? unit.goods : 0;
    }

    // Goods whose points were lost (random event 41 clears points) count as quality 0.
    public static final int quality(Card unit) {
        if (!unit.active || unit.goods <= 0) {
            return 0;
        }
        int quality = unit.points / unit.goods;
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
            unit.goods = 0;
            unit.points = 0;
            unit.penalty = 0;
            unit.streak = 0;
        } else if (unit.level < 7) {
            unit.level++;
        }
        unit.room = capacity(unit) - unit.goods;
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
        // The window runs from x - REACH to triggerX: with x at 100, items at 86 to 114 are taken.
        if (item.x < unit.x - (unit.triggerX - unit.x) || item.x > unit.triggerX) {
            return 0;
        }
        // Room is worked out afresh from level and goods; the room field only records it.
        int room = capacity(unit) - unit.goods;
        if (room <= 0) {
            return 0;
        }
        // At level 2 with a streak of 7: 5 + 4 + 5 = 14.
        int gain = 5 + 2 * unit.level + (unit.streak < 5 ? unit.streak : 5);
        if (gain > room) {
            gain = room;
        }
        // Clamping score to 0..100 keeps points at most goods * 100.
        int quality = score < 0 ? 0 : score > 100 ? 100 : score;
        unit.room = room;
        unit.goods += gain;
        unit.points += gain * quality;
        unit.streak++;
        unit.itemsTaken++;
        return gain;
    }

    // Same length as the bar GameState.drawFactoryProgress draws: 20 pips of capacity / 20.
    private static int capacity(Card unit) {
        // Level 0 gives 200, levels 1 and 2 give 300, and level 7 gives 600.
        return 200 + (unit.level + 1) / 2 * 100;
    }
}
