/**
 * Manages one player's money, slot list and site list against the shared game tables. initPlayer
 * rebuilds the lists from owner fields; buySlot, sellSlot, addSite, removeSite and takeOver change
 * ownership on both sides; netIncome and computeValue derive figures from them. Each player keeps
 * ids in slotIds and siteIds: the first slotCount or siteCount entries are in use, and setup fills
 * the rest with -1. Whenever the acting player has id 0, the game-wide incomeTotal, upkeepTotal
 * and spendingTotal are updated as well. This class sets the game field only in initPlayer, so
 * that must run before the other methods use it.
 */
public final class Actions {

    public GameState game;
    /**
     * Ten entries, one per player id 0 to 9, read once by initPlayer.
     */
    public int[] startingMoney = new int[] {
            1000000, 10000000, 8500000, 7500000, 7000000, 6500000, 5000000, 5000000, 5000000, 3000000
    };

    /**
     * Must run after slots and sites are initialised, because the player's lists are rebuilt from
     * their owner fields. Starting money comes from startingMoney, indexed by playerId, so ids are
     * 0 to 9.
     */
    public final void initPlayer(int playerId, GameState game, PlayerState player) {
        player.active = true;
        player.money = this.startingMoney[playerId];
        player.id = playerId;
        this.game = game;

        // Both lists are reset to -1 first, so every entry past the rebuilt counts reads as empty.
        for (int i = 0; i < 61; i++) {
            player.slotIds[i] = -1;
        }
        for (int j = 0; j < 92; j++) {
            player.siteIds[j] = -1;
        }

        int slotCount = 0;
        // Scanning in index order leaves the rebuilt list sorted ascending. The byte cast keeps
        // the value because slot indices stay below 61 and site indices below 92.
        for (int m = 0; m < 61; m++) {
            if (this.game.tiles[m].owner == playerId) {
                player.slotIds[slotCount] = (byte) m;
                slotCount++;
            }
        }
        player.slotCount = slotCount;

        int siteCount = 0;
        for (int n = 0; n < 92; n++) {
            if (this.game.sites[n].owner == playerId) {
                player.siteIds[siteCount] = (byte) n;
                siteCount++;
            }
        }
        player.siteCount = siteCount;
        // startWorth is zeroed before computeValue and then set to the freshly computed netWorth,
        // so it holds the worth computed at setup.
        player.rating = 200;
        player.startWorth = 0;

        computeValue(player);
        player.startWorth = player.netWorth;
    }

    public final int netIncome(PlayerState player) {
        int net = 0;
        for (int i = 0; i < player.slotCount; i++) {
            // Slot id 0 is skipped, so slot 0 never adds income here. For player 0 the gross sum
            // goes into incomeTotal before upkeep is subtracted, and each call adds again, so two
            // calls in one turn count it twice.
            if (player.slotIds[i] != 0) {
                net += this.game.economy.evaluateSlot(this.game.tiles[player.slotIds[i]]);
            }
        }
        if (player.id == 0) {
            this.game.incomeTotal += net;
        }

        // Upkeep of every held site is subtracted, so the result can be negative. For example, one
        // slot earning 500,000 with sites costing 800,000 in upkeep returns -300,000.
        for (int i2 = 0; i2 < player.siteCount; i2++) {
            net -= this.game.sites[player.siteIds[i2]].upkeep;
            if (player.id == 0) {
                this.game.upkeepTotal += this.game.sites[player.siteIds[i2]].upkeep;
            }
        }
        return net;
    }

    public final void buySlot(int slotIndex, PlayerState player) {
        // A player short of the price is left unchanged. Otherwise the id goes into the first -1
        // entry, which after sellSlot's compaction is the entry at slotCount.
        if (player.money < this.game.tiles[slotIndex].price) {
            return;
        }

        for (int i = 0; i < 61; i++) {
            if (player.slotIds[i] == -1) {
                player.slotIds[i] = (byte) slotIndex;
                player.slotCount++;
                break;
            }
        }
        player.money -= this.game.tiles[slotIndex].price;
        if (player.id == 0) {
            this.game.spendingTotal += this.game.tiles[slotIndex].price;
        }
        this.game.tiles[slotIndex].owner = player.id;
    }

    public final boolean tryAssign(int siteIndex, int slotIndex) {
        // An occupied site refuses the move. Otherwise Economy.assignSlot frees the slot's current
        // site, if it has one, and marks the new site occupied.
        if (this.game.sites[siteIndex].occupied) {
            return false;
        }
        this.game.economy.assignSlot(siteIndex, this.game.tiles[slotIndex]);
        return true;
    }

    public final void addSite(int siteIndex, PlayerState player) {
        // Only a site marked 100 takes this player as owner. The id is appended at index siteCount
        // either way, so siteIds needs a free entry there.
        if (this.game.sites[siteIndex].owner == 100) {
            this.game.sites[siteIndex].owner = player.id;
        }
        player.siteIds[player.siteCount] = (byte) siteIndex;
        player.siteCount++;
    }

    public final boolean removeSite(int siteIndex, PlayerState player) {
        // Removal is allowed once the site has been held 6 turns, or earlier when money exceeds
        // three times the upkeep, which is then charged. With upkeep 200,000 and 3 turns held, the
        // player needs more than 600,000 and pays 600,000.
        if (this.game.sites[siteIndex].heldTurns >= 6 || player.money > this.game.sites[siteIndex].upkeep * 3) {
            if (this.game.sites[siteIndex].owner == player.id) {
                // 100 is the unowned value that addSite looks for.
                this.game.sites[siteIndex].owner = 100;
                if (this.game.sites[siteIndex].heldTurns < 6) {
                    player.money -= this.game.sites[siteIndex].upkeep * 3;
                    if (player.id == 0) {
                        this.game.upkeepTotal += this.game.sites[siteIndex].upkeep * 3;
                    }
                }
                this.game.sites[siteIndex].heldTurns = 0;

                // The first tile pointing at this site is detached, so the tile and the site stop
                // referring to each other.
                if (this.game.sites[siteIndex].occupied) {
                    for (int i = 0; i < 61; i++) {
                        if (this.game.tiles[i].siteIndex == siteIndex) {
                            this.game.tiles[i].siteIndex = -1;
                            break;
                        }
                    }
                    this.game.sites[siteIndex].occupied = false;
                }

                // 255 is larger than any list position, so nothing shifts until the match is
                // found; from there each entry moves down one. For example, [4, 7, 9] with 7
                // removed becomes [4, 9, 9], and clearing the last entry below gives [4, 9]. When
                // the id is the last entry, the loop never reaches it and only that clearing
                // removes it.
                int removeIdx = 255;
                for (int m = 0; m < player.siteCount - 1; m++) {
                    if (player.siteIds[m] == (byte) siteIndex) {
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

    public final void sellSlot(int slotIndex, PlayerState player) {
        // Resale is 80% of the price plus 80% of each upgrade's unit price times its count,
        // rounded down at the divide by 10. Price 1,500,000 with 3 upgrades at 5,000 gives
        // 1,200,000 + 12,000 = 1,212,000.
        int sellValue = this.game.tiles[slotIndex].price * 8 / 10;
        for (int i = 0; i < 4; i++) {
            sellValue += this.game.tiles[slotIndex].upgrades[i] * this.game.items[4 + i].unitPrice / 10 * 8;
        }

        // Upgrades are cleared and the money is paid before the ownership lookup below.
        for (int j = 0; j < 4; j++) {
            this.game.tiles[slotIndex].upgrades[j] = 0;
        }

        player.money += sellValue;
        if (player.id == 0) {
            this.game.incomeTotal += sellValue;
        }

        // Clearing the matched entry leaves a -1 hole in the list, which the compaction below
        // closes.
        for (int k = 0; k < player.slotCount; k++) {
            if (player.slotIds[k] == slotIndex) {
                this.game.tiles[slotIndex].owner = -1;
                this.game.tiles[slotIndex].level = 0;
                if (this.game.tiles[slotIndex].siteIndex != -1) {
                    this.game.sites[this.game.tiles[slotIndex].siteIndex].occupied = false;
                    this.game.tiles[slotIndex].siteIndex = -1;
                }
                player.slotIds[k] = -1;
                player.slotCount--;
                break;
            }
        }

        // Non-empty entries are moved to the front in order, which leaves a stale copy at the
        // position just past the new count; that position is then reset to -1. For example, [3, 5,
        // 8] with 5 sold goes [3, -1, 8], then [3, 8, 8], then [3, 8, -1].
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
    public final void takeOver(int companyIndex, PlayerState player) {
        if (!this.game.players[companyIndex].active) {
            return;
        }
        if (player.money < this.game.players[companyIndex].netWorth) {
            return;
        }

        // The net cost is netWorth minus the company's money, since that money is credited back
        // below. With netWorth 9,000,000 and 3,000,000 cash, the player needs 9,000,000 on hand,
        // ends 6,000,000 down, and spendingTotal for player 0 rises by 6,000,000.
        player.money -= this.game.players[companyIndex].netWorth;
        if (player.id == 0) {
            this.game.spendingTotal += this.game.players[companyIndex].netWorth;
        }

        // Each id is read back from the player's own array after the copy, and that tile is then
        // given the new owner.
        for (int i = 0; i < this.game.players[companyIndex].slotCount; i++) {
            player.slotIds[i + player.slotCount] = this.game.players[companyIndex].slotIds[i];
            byte slotId = player.slotIds[i + player.slotCount];
            this.game.tiles[slotId].owner = player.id;
        }
        player.slotCount += this.game.players[companyIndex].slotCount;

        for (int j = 0; j < this.game.players[companyIndex].siteCount; j++) {
            player.siteIds[j + player.siteCount] = this.game.players[companyIndex].siteIds[j];
            byte siteId = player.siteIds[j + player.siteCount];
            this.game.sites[siteId].owner = player.id;
            // heldTurns restarts at 0, so removeSite treats taken-over sites as newly held.
            this.game.sites[siteId].heldTurns = 0;
        }
        player.siteCount += this.game.players[companyIndex].siteCount;

        player.money += this.game.players[companyIndex].money;
        if (player.id == 0) {
            this.game.spendingTotal -= this.game.players[companyIndex].money;
        }

        // Only the active flag changes on the company; its lists, counts and money stay as they
        // were. The active check at the top blocks a second takeover.
        this.game.players[companyIndex].active = false;
    }

    public final void computeValue(PlayerState player) {
        if (!player.active) {
            return;
        }

        // Worth is cash, plus each held slot's price, plus each upgrade count times the unit price
        // of items 4 to 7, the same items sellSlot uses. Inactive players return early and keep
        // their last netWorth.
        player.netWorth = player.money;
        for (int i = 0; i < player.slotCount; i++) {
            player.netWorth += this.game.tiles[player.slotIds[i]].price;
            for (int j = 0; j < 4; j++) {
                player.netWorth += this.game.items[4 + j].unitPrice * this.game.tiles[player.slotIds[i]].upgrades[j];
            }
        }

        if (!player.active) {
            player.netWorth = 0;
        }
    }
}
