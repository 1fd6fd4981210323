/**
 * Player actions. Slot and site ownership live both in the global slot and site arrays and in each
 * player's id lists, and every action here updates both sides. Only player 0's amounts are added
 * to the game totals.
 */
public final class Actions {

    public GameState game;
    public int[] prices = new int[] {
            1000000, 10000000, 8500000, 7500000, 7000000, 6500000, 5000000, 5000000, 5000000, 3000000
    };

    /**
     * Must run after slots and sites are initialised, because the player's lists are rebuilt from
     * their owner fields. Starting money comes from startingMoney, indexed by playerId, so ids are
     * 0 to 9.
     */
    public final void initPlayer(int playerId, GameState game, PlayerState player) {
        player.active = true;
        player.money = this.prices[playerId];
        player.id = playerId;
        this.game = game;

        for (int i = 0; i < 61; i++) {
            player.slotIds[i] = -1;
        }
        for (int j = 0; j < 92; j++) {
            player.siteIds[j] = -1;
        }

        int cardCount = 0;
        for (int m = 0; m < 61; m++) {
            if (this.game.tiles[m].owner == playerId) {
                // Ids are stored as bytes; 60 and 91 both fit without sign trouble.
                player.slotIds[cardCount] = (byte) m;
                cardCount++;
            }
        }
        player.slotCount = cardCount;

        int slotCount = 0;
        for (int n = 0; n < 92; n++) {
            if (this.game.actors[n].owner == playerId) {
                player.siteIds[slotCount] = (byte) n;
                slotCount++;
            }
        }
        player.siteCount = slotCount;
        player.kind = 200;
        player.startWorth = 0;

        // startWorth is the net worth after setup, so it acts as the baseline for later
        // comparison.
        computeValue(player);
        player.startWorth = player.price;
    }

    /**
     * Income from every held slot except slot 0, minus the upkeep of every held site. The result
     * can be negative.
     */
    public final int upkeepCost(PlayerState player) {
        int gemSpend = 0;
        for (int i = 0; i < player.slotCount; i++) {
            if (player.slotIds[i] != 0) {
                gemSpend += this.game.budgetGauge.evaluateSlot(this.game.tiles[player.slotIds[i]]);
            }
        }
        if (player.id == 0) {
            this.game.selectedTile += gemSpend;
        }

        for (int i2 = 0; i2 < player.siteCount; i2++) {
            gemSpend -= this.game.actors[player.siteIds[i2]].upkeep;
            if (player.id == 0) {
                this.game.selectedItem += this.game.actors[player.siteIds[i2]].upkeep;
            }
        }
        return gemSpend;
    }

    /**
     * Appends the slot id to the first free entry, takes the full price and transfers ownership.
     * Nothing happens if the player can't afford it.
     */
    public final void buyCard(int cardIndex, PlayerState player) {
        if (player.money < this.game.tiles[cardIndex].price) {
            return;
        }

        for (int i = 0; i < 61; i++) {
            if (player.slotIds[i] == -1) {
                player.slotIds[i] = (byte) cardIndex;
                player.slotCount++;
                break;
            }
        }
        player.money -= this.game.tiles[cardIndex].price;
        if (player.id == 0) {
            this.game.targetTile += this.game.tiles[cardIndex].price;
        }
        this.game.tiles[cardIndex].owner = player.id;
    }

    public final boolean tryAssign(int slotIndex, int cardIndex) {
        if (this.game.actors[slotIndex].occupied) {
            return false;
        }
        this.game.budgetGauge.assignSlot(slotIndex, this.game.tiles[cardIndex]);
        return true;
    }

    public final void addSlot(int slotIndex, PlayerState player) {
        // Only a site owned by 100 changes owner, but the site id is appended to the player's list
        // whatever its owner.
        if (this.game.actors[slotIndex].owner == 100) {
            this.game.actors[slotIndex].owner = player.id;
        }
        player.siteIds[player.siteCount] = (byte) slotIndex;
        player.siteCount++;
    }

    /**
     * Release is allowed when the site has been held 6 or more turns, which is free, or when money
     * exceeds 3x upkeep, in which case 3x upkeep is paid. For example, with an upkeep of 1000 held
     * for 2 turns, the player needs more than 3000 and pays 3000. Returns false if the player does
     * not own the site.
     */
    public final boolean removeSlot(int slotIndex, PlayerState player) {
        if (this.game.actors[slotIndex].heldTurns >= 6 || player.money > this.game.actors[slotIndex].upkeep * 3) {
            if (this.game.actors[slotIndex].owner == player.id) {
                // 100 is the unowned value that addSite looks for.
                this.game.actors[slotIndex].owner = 100;
                if (this.game.actors[slotIndex].heldTurns < 6) {
                    player.money -= this.game.actors[slotIndex].upkeep * 3;
                    if (player.id == 0) {
                        this.game.selectedItem += this.game.actors[slotIndex].upkeep * 3;
                    }
                }
                this.game.actors[slotIndex].heldTurns = 0;

                if (this.game.actors[slotIndex].occupied) {
                    for (int i = 0; i < 61; i++) {
                        if (this.game.tiles[i].siteIndex == slotIndex) {
                            this.game.tiles[i].siteIndex = -1;
                            break;
                        }
                    }
                    this.game.actors[slotIndex].occupied = false;
                }

                // 255 means no match yet. Entries from the match onwards take their right
                // neighbour's value, closing the gap.
                int removeIdx = 255;
                for (int m = 0; m < player.siteCount - 1; m++) {
                    if (player.siteIds[m] == (byte) slotIndex) {
                        removeIdx = m;
                    }
                    if (m >= removeIdx) {
                        player.siteIds[m] = player.siteIds[m + 1];
                    }
                }
                player.siteIds[player.siteCount - 1] = -1;
                player.siteCount--;
                return true;
            }
            return false;
        }
        return false;
    }

    public final void sellCard(int cardIndex, PlayerState player) {
        // Sells at 80%. A price of 1,000,000 returns 800,000, and 2 upgrade levels at a unit price
        // of 5000 add 2*5000/10*8 = 8000.
        int sellValue = this.game.tiles[cardIndex].price * 8 / 10;
        for (int i = 0; i < 4; i++) {
            sellValue += this.game.tiles[cardIndex].upgrades[i] * this.game.items[4 + i].unitPrice / 10 * 8;
        }

        for (int j = 0; j < 4; j++) {
            this.game.tiles[cardIndex].upgrades[j] = 0;
        }

        player.money += sellValue;
        if (player.id == 0) {
            this.game.selectedTile += sellValue;
        }

        for (int k = 0; k < player.slotCount; k++) {
            if (player.slotIds[k] == cardIndex) {
                this.game.tiles[cardIndex].owner = -1;
                this.game.tiles[cardIndex].level = 0;
                if (this.game.tiles[cardIndex].siteIndex != -1) {
                    this.game.actors[this.game.tiles[cardIndex].siteIndex].occupied = false;
                    this.game.tiles[cardIndex].siteIndex = -1;
                }
                player.slotIds[k] = -1;
                player.slotCount--;
                break;
            }
        }

        // Packs the remaining ids to the front so the first slotCount entries are the live ones.
        int writePos = 0;
        for (int m = 0; m < 61; m++) {
            if (player.slotIds[m] != -1) {
                player.slotIds[writePos] = player.slotIds[m];
                writePos++;
            }
        }
        player.slotIds[player.slotCount] = -1;
    }

    /**
     * Takes over a company, once: it is inactive afterwards. Its netWorth is charged, its ids are
     * appended after the current counts, and its money is then given back. The player's id arrays
     * need room for the added entries.
     */
    public final void activateBonus(int bonusIndex, PlayerState player) {
        if (!this.game.players[bonusIndex].active) {
            return;
        }
        if (player.money < this.game.players[bonusIndex].price) {
            return;
        }

        player.money -= this.game.players[bonusIndex].price;
        if (player.id == 0) {
            this.game.targetTile += this.game.players[bonusIndex].price;
        }

        for (int i = 0; i < this.game.players[bonusIndex].slotCount; i++) {
            player.slotIds[i + player.slotCount] = this.game.players[bonusIndex].slotIds[i];
            byte target = player.slotIds[i + player.slotCount];
            this.game.tiles[target].owner = player.id;
        }
        player.slotCount += this.game.players[bonusIndex].slotCount;

        for (int j = 0; j < this.game.players[bonusIndex].siteCount; j++) {
            player.siteIds[j + player.siteCount] = this.game.players[bonusIndex].siteIds[j];
            byte slotTarget = player.siteIds[j + player.siteCount];
            this.game.actors[slotTarget].owner = player.id;
            this.game.actors[slotTarget].heldTurns = 0;
        }
        player.siteCount += this.game.players[bonusIndex].siteCount;

        player.money += this.game.players[bonusIndex].money;
        if (player.id == 0) {
            this.game.targetTile -= this.game.players[bonusIndex].money;
        }

        this.game.players[bonusIndex].active = false;
    }

    /**
     * Money plus the price and upgrade value of every held slot. An inactive player's netWorth is
     * left untouched.
     */
    public final void computeValue(PlayerState player) {
        if (!player.active) {
            return;
        }

        player.price = player.money;
        for (int i = 0; i < player.slotCount; i++) {
            player.price += this.game.tiles[player.slotIds[i]].price;
            for (int j = 0; j < 4; j++) {
                player.price += this.game.items[4 + j].unitPrice * this.game.tiles[player.slotIds[i]].upgrades[j];
            }
        }

        if (!player.active) {
            player.price = 0;
        }
    }
}
