public final class ParamCalculator {
    /**
     * Fills params for one market: limit rises by year band, demand grows with year plus a random
     * roll, and the position depends on the screen size and market.
     */
    public final void computeParams(GameState gs, int market, int year, int month, boolean gate, LevelParams params) {
        if (year < 2021) {
            if (year == 2010) {
                params.limit = 50;
            } else if (year < 2012) {
                params.limit = 65;
            } else if (year < 2014) {
                params.limit = 75;
            } else {
                params.limit = 85;
            }
        } else {
            params.limit = 95;
        }

        if (market == 0) {
            if (year == 2010) {
                // For month 7 this gives (2 - 0) * 2 + 3 = 7; a month divisible by 3 drops one step.
                params.demand = ((month / 3) - (month % 3 == 0 ? 1 : 0)) * 2 + 3;
            } else if (year < 2015) {
                params.demand = 7 + 3 * (year - 2010);
            } else if (year < 2019) {
                params.demand = 20 + 2 * (year - 2015);
            } else {
                params.demand = 27 + (year - 2019);
            }
            params.demand += gs.randomUpTo(2);
        } else {
            if (year == 2010) {
                params.demand = month / 3 + (month % 3 == 0 ? 2 : 3);
            } else if (year < 2021) {
                params.demand = 6 + 2 * (year - 2010);
            } else {
                params.demand = 26 + (year - 2020);
            }
            params.demand += gs.randomUpTo(1);
        }

        if (market != 0) {
            // Demands for every market other than 0 are kept ten times larger.
            params.demand *= 10;
        }

        params.enabled = gate;
        // Market 0, years from 2012 on, or a cleared previous market always enable the market;
        // otherwise gate decides.
        if (market <= 0 || gs.currentSave.year >= 2012 || gs.bars[market - 1].cleared) {
            params.enabled = true;
        }

        params.hidden = false;
        params.posX = gs.screenWidth + gs.leftEdge;
        if (gs.bottomY < 180) {
            params.posY = gs.centerY;
        } else if (gs.bottomY < 195) {
            params.posY = gs.centerY - 2;
        } else {
            params.posY = gs.centerY - 10;
        }

        // Markets lie on a two-column grid: odd markets go right by 155, and markets 0 and 1 go up
        // by 35.
        if (market % 2 == 1) {
            params.posX += 155;
        }
        if (market / 2 == 0) {
            params.posY -= 35;
        }
    }
}
