/**
 * Shop rules for player 0. Items 4 to 7 are the four unit grades: they are bought into and sold
 * out of slot 0 (the HQ), so they count against its capacity. Item 11 stacks up to 99, every other
 * item is held once. Purchases go to the spending total and sales, at 80%, to the income total,
 * as Actions does for slots.
 */
public final class RequirementChecker {

    private GameState game;

    public final void setup(int index, int price, GameState game, Item item) {
        this.game = game;
        item.unitPrice = price;
        item.stock = 0;
    }

    public final boolean canBuy(int qty, Item item) {
        if (qty < 1 || this.game.players[0].money < qty * item.unitPrice) {
            return false;
        }
        int index = indexOf(item);
        if (index >= 4 && index <= 7) {
            // Unit grades need room in the HQ, so its level plus qty must stay within capacity;
            // stock is not checked for them.
            return this.game.tiles[0].level + qty <= this.game.tiles[0].capacity;
        }
        return item.stock + qty <= (index == 11 ? 99 : 1);
    }

    public final boolean canSell(int qty, Item item) {
        return qty >= 1 && held(item) >= qty;
    }

    public final void buy(int qty, Item item) {
        if (qty < 1) {
            return;
        }
        int cost = qty * item.unitPrice;
        // buy checks neither money nor room itself; canBuy does that.
        this.game.players[0].money -= cost;
        this.game.spendingTotal += cost;
        add(qty, item);
    }

    public final void sell(int qty, Item item) {
        if (qty < 1) {
            return;
        }
        // Division first, as every 80% price in the game is shown: 3 at 25 gives 75 / 10 * 8 = 56.
        int value = qty * item.unitPrice / 10 * 8;
        this.game.players[0].money += value;
        this.game.incomeTotal += value;
        add(-qty, item);
    }

    private int indexOf(Item item) {
        // This is an identity search over the 25 items; an item outside game.items gives -1 and is
        // handled as an ordinary item.
        for (int i = 0; i < 25; i++) {
            if (this.game.items[i] == item) {
                return i;
            }
        }
        return -1;
    }

    private int held(Item item) {
        int index = indexOf(item);
        if (index >= 4 && index <= 7) {
            return this.game.tiles[0].upgrades[index - 4];
        }
        return item.stock;
    }

    private void add(int qty, Item item) {
        int index = indexOf(item);
        if (index >= 4 && index <= 7) {
            // Both move together so that level stays the sum of upgrades, which Validator.staff
            // reads.
            this.game.tiles[0].upgrades[index - 4] += qty;
            this.game.tiles[0].level += qty;
        } else {
            item.stock += qty;
        }
    }
}
