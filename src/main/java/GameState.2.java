import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the game's canvas. All state lives in public fields shared with the helper classes,
 * which receive this instance in their init calls.
 */
public final class GameState extends Canvas implements Runnable {
    public String message;
    public boolean syncDirty = false;
    public int scrollOffset = 0;
    public boolean exiting = false;
    public boolean backgroundDirty = false;
    public boolean magazinePurchased = false;
    public int tick;
    public boolean timeWarpActive = false;
    public Thread gameThread;
    public boolean running = false;
    public int maxCount = 99;
    public int selectedSlot = -1;
    public String pendingText = null;
    public Image backdrop2;
    public boolean textMode = false;

    // paging of pageLines: total lines, pages, lines per page, shown page
    public int lineCount;
    public int pageCount;
    public int linesPerPage;
    public int currentPage;

    public byte[][] menuLines = null;
    public byte[][] pageLines = null;
    public byte[][] tableLines = null;
    public byte[][] extraLines = null;
    public byte[][] infoLines = null;
    public byte phase = 1;
    public byte dialogType;
    public int renderState;
    public int cursorRow;
    public int stage;
    public int dialogStep;
    public boolean[] keysHeld = new boolean[5];
    public boolean bgmFlag;
    public int overlayMode = -1;
    public int cameraW;
    public int cameraH;
    public int cameraXO;
    public int cameraYO;
    public int cameraX;
    public int cameraY;
    public int loadProgress;
    public boolean menuDirty = true;
    public boolean loadPending;
    public boolean refreshRequested;
    public boolean gameStarted;
    public int screenWidth;
    public int screenHeight;
    public int cameraLeft;
    public int cameraTop;
    public int cameraRight;
    public boolean redrawNeeded = false;

    private Image backBufferPlaceholderUnused;
    public Image backBuffer;
    public Graphics backGraphics;

    public Random random = new Random();
    public int saveSlot;
    /**
     * These lengths match the loop bounds in resetGame. Changing one without the other breaks the
     * reset.
     */
    public Turn[] actors = new Turn[92];
    public PlayerState[] players = new PlayerState[10];
    public Card[] bettors = new Card[3];
    public Bullet[] bullets = new Bullet[7];
    public LevelParams[] bars = new LevelParams[4];
    public Slot[] tiles = new Slot[61];
    public Boss[] bosses = new Boss[6];
    public Item[] items = new Item[25];
    public MenuScreen menuScreen;
    public Panel infoPanel;
    public PlayerController playerController;
    public CardDealer cardDealer;
    public ItemBoxManager itemBoxManager;
    public Panel statusPanel;
    public WallRemover wallRemover;
    public Animator animator;
    public GameClock gameClock;
    public Bar manaBar;
    public int[] clickBonus = new int[4];
    public int[] roundTotals = new int[2];
    public int[] roundCounts = new int[2];
    public boolean tutorialShown;
    public boolean eventPending;
    public boolean steamVisible;
    public boolean alertPending;
    public boolean upperRollPending;
    public boolean lowerRollPending;
    public boolean gameOver;
    public boolean sceneDirty = true;
    public int[] slotValues = new int[3];
    public int[] slotTargets = new int[3];
    public int rollCount;
    public int winCount;
    public int lossCount;
    public int jewelTotal;
    public int gameSpeed;
    public byte bonusStage;
    public GameClock clockBackup;
    public int progressBarY;
    public int barLength;
    public Painter painter;
    public int[] menuXs = new int[3];
    public int markerY;
    public int[] itemCosts;
    public byte[] previewOptions;
    public int[] actorLimits2;

    private void drawLoading(Graphics g)
    {
      if (this.redrawNeeded != false)
      {
        Painter.fillRectColor(g, this.cameraXO, this.cameraXO, this.cameraW, this.cameraH, 0);

        this.painter.drawText(g, "LOADING", this.cameraX, this.cameraY - 9 - this.painter.glyphHeights[1] - 5, 17, 1, 0);

        // A white 162x18 box with a black 160x16 box inside leaves a one-pixel frame.
        Painter.fillRectColor(g, this.cameraX - 81, this.cameraY - 9, 162, 18, 16777215);
        Painter.fillRectColor(g, this.cameraX - 81 + 1, this.cameraY - 9 + 1, 160, 16, 0);

        this.redrawNeeded = false;
      }
      if (this.loadProgress < 10)
      {
        // Only the first 10 steps draw a 16 px segment, which fills the 160 px inner bar. Steps 10
        // to 19 leave it full before the switch.
        g.setClip(this.cameraX - 81 + 1 + this.loadProgress * 16, this.cameraY - 9 + 1, 16, this.painter.glyphCache[92].getHeight());

        Painter.drawImageSafe(g, this.backdrop2, this.cameraX - 81 + 1 + this.loadProgress * 16, this.cameraY - 9 + 1, 20);
      }
      this.loadProgress += 1;
      // After 20 calls the counter restarts at 0 and the phase moves to 8. The second argument to
      // requestScreen is the inverse of bgmFlag.
      if (this.loadProgress >= 20)
      {
        this.loadProgress = 0;
        this.phase = 8;
        if (this.bgmFlag)
          requestScreen(4, false);
        else
          requestScreen(4, true);
      }
    }

    public final void drawFrame(Graphics g, int spriteIndex, int x, int y, int clipX, int clipY)
    {
      this.painter.parseRow(spriteIndex, 0);
      byte[] sprite = this.painter.readLine(0);
      this.painter.drawBytes(g, sprite, x, y, clipX, clipY);
    }

    /**
     * Formats a number with dot thousand-separators.
     * e.g. 1234567 → "1.234.567"
     */
    private void drawGroupedNumber(Graphics g, String text, int x, int y, int width, int glyphId)
    {
      String reversed = "";
      int counter = -1;

      for (int i = text.length() - 1; i >= 0; i--)
      {
        reversed = new StringBuffer(String.valueOf(reversed)).append(text.charAt(i)).toString();
        counter++;
        // A dot follows every third digit counted from the right, but never after the leftmost
        // one, so "123456" becomes "123.456" and not ".123.456".
        if (counter % 3 == 2 && i != 0)
          reversed = new StringBuffer(String.valueOf(reversed)).append(".").toString();
      }

      // The string was built back to front, so it is reversed once more before drawing.
      String result = "";
      for (int i = reversed.length() - 1; i >= 0; i--)
        result = new StringBuffer(String.valueOf(result)).append(reversed.charAt(i)).toString();

      this.painter.drawText(g, result, x, y, width, glyphId, 0);
    }

    public final int randomUpTo(int max)
    {
      int r = 0;
      // The unsigned shift drops the sign bit, so the remainder is never negative and the result
      // runs from 0 to max inclusive. max must be at least 0, since -1 divides by zero.
      r = (this.random.nextInt() >>> 1) % (max + 1);
      return r;
    }

    private void resetGame()
    {
      this.dialogStep = 0;
      this.stage = 0;
      for (int i = 0; i < 5; i++)
        this.keysHeld[i] = false;
      this.gameOver = false;
      this.eventPending = false;
      this.alertPending = false;
      this.sceneDirty = true;

      this.roundTotals[0] = 0;
      this.roundCounts[0] = 0;
      this.roundTotals[1] = 0;
      this.roundCounts[1] = 0;
      // Bosses 0 to 2 are set up with true and bosses 3 to 5 with false.
      for (int i = 0; i < 6; i++)
      {
        if (i < 3)
          this.wallRemover.init(3, this, i, true, this.bosses[i]);
          else {
            this.wallRemover.init(3, this, i, false, this.bosses[i]);
          }
      }
      this.gameClock.year = 2010;
      this.gameClock.month = 1;
      // The chained assignment sets both day and hour to 0.
      this.gameClock.hour = (this.gameClock.day = 0);
      // The first 37 actors start unlocked. itemCosts, previewOptions and actorLimits2 each need
      // at least 92 entries.
      for (int i = 0; i < 92; i++) {
        if (i < 37) {
          this.actors[i].unlocked = true;
        }
        else
          this.actors[i].unlocked = false;
        this.actors[i].cost = this.itemCosts[i];
        this.actors[i].option = this.previewOptions[i];
        this.actors[i].limit = this.actorLimits2[i];
        this.actors[i].count = 0;
      }
      for (int i = 0; i < 61; i++) {
        this.itemBoxManager.initSlot(i, this, this.tiles[i]);
      }
      this.animator.reset(this);
      this.statusPanel.reset(true);
      this.infoPanel.reset(false);
      for (int i = 0; i < 3; i++) {
        this.cardDealer.init(this, i, this.bettors[i]);
      }

      for (int i = 0; i < 7; i++) {
        this.bullets[i].active = false;
        this.bullets[i].x = this.cameraLeft;
        this.bullets[i].y = 26;
      }
      this.jewelTotal = 0;

      initSprites();

      for (int i = 0; i < 10; i++) {
        this.playerController.init(i, this, this.players[i]);
      }
      this.manaBar.maxValue = 100;
      this.manaBar.length = 51;
      // This must follow the player init loop above, since it reads players[0]. Gold is counted in
      // millions, so 2500000 gold gives 2 on the bar.
      this.manaBar.value = this.players[0].availableGold / 1000000;
      this.steamVisible = false;
      this.gameSpeed = 5;
      this.upperRollPending = false;
      this.lowerRollPending = false;
      this.tutorialShown = false;
      for (int i = 0; i < 3; i++) {
        this.slotValues[i] = 0;
        this.slotTargets[i] = -1;
      }
      this.rollCount = 0;
      this.winCount = 0;
      this.lossCount = 0;
      // This runs after the unlock flags above are set.
      updateUnlockedList();

      // There are four thresholds per bar, and row i goes to bars[i]. Bar 0 gets 50, 60, 90, 120
      // and bar 3 gets 6, 10, 14, 18.
      int[] ba = { 
        50, 60, 90, 120, 
        10, 14, 18, 22, 
        8, 12, 16, 20, 
        6, 10, 14, 18 };

      for (int i = 0; i < 4; i++) {
        for (int j = 0; j < 4; j++) {
          this.bars[i].thresholds[j] = ba[(i * 4 + j)];
        }
        this.bars[i].level = 0;
        this.clickBonus[i] = 0;
      }
      this.bonusStage = 0;
      this.clockBackup.year = 0;
      this.clockBackup.month = 0;
      this.clockBackup.day = 0;
      this.clockBackup.hour = 0;
    }

    private void drawPlayfield(Graphics g)
    {
      switch (this.renderState)
      {
      case 0:
        if ((this.lowerRollPending != false) || (this.upperRollPending)) {
          if (this.lowerRollPending != false) {
            // The lower slots roll for the next month from day 25 on, the upper ones from day 10
            // on. Each pending flag is cleared so its roll happens once.
            if (this.gameClock.day >= 25)
              rollLowerSlots(this.gameClock.month + 1);
            else {
              rollLowerSlots(this.gameClock.month);
            }
            this.lowerRollPending = false;
          }
          if (this.upperRollPending) {
            if (this.gameClock.day >= 10)
              rollUpperSlots(this.gameClock.month + 1);
            else {
              rollUpperSlots(this.gameClock.month);
            }
            this.upperRollPending = false;
          }
        }
        this.tableLines = loadByteTable(0);
        // State 0 runs once to roll and load the table. Later frames stay in state 1.
        this.renderState += 1;
        break;
      case 1:
        if (this.syncDirty != false) {
          drawGauge(g, true);

          for (int i = 0; i < 3; i++) {
            drawUnitBars(this.backGraphics, i);
          }
          this.syncDirty = false;
        }
        if (this.overlayMode == 0) {
          // broke: cannot afford the cheapest restock, or in debt
          if (this.players[0].state == 1 && this.tiles[0].count == 0 && this.players[0].cash < this.items[7].price || this.players[0].cash < 0) {
            this.menuScreen.showGameOver();
            // This returns before paintScreen, so the frame draws nothing further.
            return;
          }
          if (this.screenWidth > 176) {
            g.setClip(this.cameraLeft, this.cameraTop, this.cameraW, this.cameraH);
          }
          // The scene is redrawn into the back buffer only when marked dirty. Stats and health
          // bars below are drawn onto it every frame.
          if (this.sceneDirty != false) {
            this.backGraphics = this.backBuffer.getGraphics();

            drawScene(this.backGraphics);

            this.sceneDirty = false;
          }
          if (this.refreshRequested) {
            this.refreshRequested = false;
          }

          drawStats(this.backGraphics);
          drawHealthBars(this.backGraphics);

          g.drawImage(this.backBuffer, 0, 0, 20);

          if (this.steamVisible) {
            Painter.drawPng(g, "steam", this.cameraXO + 10, this.cameraTop + 2, 20);
          }

          drawSprite(g, -1);
          drawHud(g);
          // The playfield blit covers any menu, so the menu is marked to repaint.
          this.menuDirty = true;
        }

        paintScreen(g);
        break;
      default:
        break;
      }
    }

    private void drawPageItems(Graphics g)
    {
      if (this.menuDirty != false) {
        switch (this.dialogType)
        {
        case 24:
          if (this.dialogStep == 0)
          {
            this.menuScreen.drawBox(g, this.cameraY - 58, 128, 116);
            // On the last page only lineCount % linesPerPage rows remain, or a full page when that
            // is zero. With 23 lines at 10 per page, pages 0 and 1 show 10 rows and page 2 shows
            // 3. linesPerPage must be above zero.
            for (int y = 0; y < (this.currentPage != this.pageCount - 1 ? this.linesPerPage : this.lineCount % this.linesPerPage == 0 ? this.linesPerPage : this.lineCount % this.linesPerPage); y++)
            {
              this.painter.drawBytes(g, this.pageLines[(this.currentPage * this.linesPerPage + y)], this.cameraX, this.cameraY - 12 - this.scrollOffset + y * 12, 17, 0);
            }
            this.menuScreen.drawButton(g, true, 21);
          }
          break;
        }
        this.menuDirty = false;
      }
    }

    private void drawHud(Graphics g) {
      Painter.drawImageSafe(g, this.painter.glyphCache[104], this.cameraLeft + 2 + 10, this.progressBarY - 2, 36);

      // bar length rounded down to a multiple of 10
      this.barLength = (this.cameraW - 13 - 4);

      // With cameraW 176 this is 159 minus 9, which gives 150.
      this.barLength -= this.barLength % 10;

      g.setColor(11581344);
      // The outer lines stop one pixel short of the inner ones, where the end cap at 15 +
      // barLength sits.
      g.drawLine(this.cameraLeft + 15, this.progressBarY - 1, this.cameraLeft + 14 + this.barLength, this.progressBarY - 1);
      g.drawLine(this.cameraLeft + 15, this.progressBarY + 6, this.cameraLeft + 14 + this.barLength, this.progressBarY + 6);

      g.setColor(4212560);
      g.drawLine(this.cameraLeft + 15, this.progressBarY, this.cameraLeft + 15 + this.barLength, this.progressBarY);
      g.drawLine(this.cameraLeft + 15, this.progressBarY + 5, this.cameraLeft + 15 + this.barLength, this.progressBarY + 5);

      Painter.fillRectColor(g, this.cameraLeft + 15, this.progressBarY + 1, this.barLength, 4, 7301200);

      Painter.drawImageSafe(g, this.painter.glyphCache[105], this.cameraLeft + 13, this.progressBarY, 20);
      Painter.drawImageSafe(g, this.painter.glyphCache[106], this.cameraLeft + 15 + this.barLength, this.progressBarY, 20);

      drawStatusIcon(g);

      Painter.drawImageSafe(g, this.painter.glyphCache[96], this.cameraLeft + (this.cameraW - 120) / 10, this.bosses[1].y + 15, 36);

      drawProgressBar(g, true, true);
      drawGauge(g, true);
      for (int x = 0; x < 3; x++)
        drawUnitBars(g, x);
    }

    private void drawMenuPage(Graphics g) {
      if (this.menuDirty != false)
      {
        // The saved back buffer is laid under the menu only once the game has started or the
        // background is marked dirty.
        if (this.backgroundDirty || this.gameStarted) {
          Painter.drawImageSafe(g, this.backBuffer, this.cameraXO, this.cameraYO, 20);
          this.backgroundDirty = false;
        }

        this.menuScreen.drawBox(g, this.cameraY - 64, 160, 128);

        Painter.fillRectColor(g, this.cameraXO, this.screenHeight - 20, this.screenWidth, this.screenHeight, 0);

        if (!this.textMode)
        {
          this.menuScreen.drawIcon(g, 2, -6, 1);

          // Highlight rows are 18 px apart like the text rows and start 2 px above them. menuLines
          // needs at least 7 entries, because index 2 is skipped.
          Painter.fillRectColor(g, this.cameraX - 55, this.cameraY - 54 + this.cursorRow * 18, 110, 16, 3342591);

          // the third menu line is skipped
          for (int y = 0; y < 6; y++)
            if (y < 2)
              this.painter.drawBytes(g, this.menuLines[y], this.cameraX, this.cameraY - 52 + y * 18, 17, 1);
            else
              this.painter.drawBytes(g, this.menuLines[(y + 1)], this.cameraX, this.cameraY - 52 + y * 18, 17, 1);
        }
        else
        {
          this.menuScreen.drawIcon(g, 2, -6, 1);
          this.menuScreen.drawIcon(g, 3, -7, 1);
          for (int y = 0; y < (this.currentPage != this.pageCount - 1 ? this.linesPerPage : this.lineCount % this.linesPerPage == 0 ? this.linesPerPage : this.lineCount % this.linesPerPage); y++)
          {
            this.painter.drawBytes(g, this.pageLines[(this.currentPage * this.linesPerPage + y)], this.cameraX, this.cameraY - this.scrollOffset + y * (this.painter.glyphHeights[1] + 2), 17, 1);
          }

        }

        this.menuDirty = false;
      }
    }

    private void drawListMenu(Graphics g) {
      if (this.menuDirty != false)
      {
        Painter.drawImageSafe(g, this.backBuffer, this.cameraXO, this.cameraYO, 20);

        this.menuScreen.drawBox(g, this.cameraY - 64, 160, 128);

        Painter.fillRectColor(g, this.cameraXO, this.screenHeight - 20, this.screenWidth, this.screenHeight, 0);

        this.menuScreen.drawIcon(g, 2, -6, 1);

        // A cursorRow from 0 to 4 lines up with the five entries, which are 20 px apart.
        Painter.fillRectColor(g, this.cameraX - 55, this.cameraY - 50 + this.cursorRow * 20, 110, 16, 3342591);

        for (int y = 0; y < 5; y++) {
          this.painter.drawBytes(g, this.menuLines[y], this.cameraX, this.cameraY - 48 + y * 20, 17, 1);
        }
        this.menuDirty = false;
      }
    }

    private void drawOptionMenu(Graphics g) {
      if (this.menuDirty != false)
      {
        if (this.textMode)
        {
          this.menuScreen.drawBox(g, this.cameraY - 64, 128, 128);

          Painter.fillRectColor(g, this.cameraXO, this.screenHeight - 20, this.screenWidth, this.screenHeight, 0);

          this.menuScreen.drawIcon(g, 2, -6, 1);
          this.menuScreen.drawIcon(g, 3, -7, 1);

          for (int y = 0; y < (this.currentPage != this.pageCount - 1 ? this.linesPerPage : this.lineCount % this.linesPerPage == 0 ? this.linesPerPage : this.lineCount % this.linesPerPage); y++)
          {
            this.painter.drawBytes(g, this.pageLines[(this.currentPage * this.linesPerPage + y)], this.cameraX, this.cameraY - this.scrollOffset + y * (this.painter.glyphHeights[1] + 2), 17, 1);
          }
        }
        else
        {
          int hasData;
          if (isSlotUsed(this.saveSlot))
            hasData = 1;
          else {
            hasData = 0;
          }

          this.menuScreen.drawBox(g, this.cameraY - 64, 128, 128);

          Painter.fillRectColor(g, this.cameraXO, this.screenHeight - 20, this.screenWidth, this.screenHeight, 0);

          this.menuScreen.drawIcon(g, 2, -6, 1);

          // Without save data in the slot, the box is left without text.
          if (hasData != 0)
          {
            for (int y = 0; y < (this.currentPage != this.pageCount - 1 ? this.linesPerPage : this.lineCount % this.linesPerPage == 0 ? this.linesPerPage : this.lineCount % this.linesPerPage); y++)
            {
              this.painter.drawBytes(g, this.pageLines[(this.currentPage * this.linesPerPage + y)], this.cameraX, this.cameraY - this.scrollOffset + y * (this.painter.glyphHeights[1] + 2), 17, 1);
            }
          }
        }

        this.menuDirty = false;
      }
    }

    private void advance()
    {
      // With a game already running, the slot is loaded here and the phase set to 8. Otherwise
      // loadLevel does the load and marks the game started.
      if (this.gameStarted != false) {
        resetGame();
        if (loadGameSlot(this.saveSlot) != false) {
          // A bossIndex above 0 puts the animator beside that boss. Otherwise it takes a spot set
          // from the camera and boss 3.
          if (this.animator.bossIndex > 0) {
            this.animator.x = (this.bosses[this.animator.bossIndex].x - 15);
            this.animator.y = (this.bosses[this.animator.bossIndex].y + 1);
          }
          else {
            this.animator.x = (this.cameraLeft + 10 + (this.cameraW - 120) / 10);
            this.animator.y = (this.bosses[3].y - 3);
          }
          updateUnlockedList();
        }

        this.phase = 8;
      } else {
        loadLevel(true, this.saveSlot);
      }
    }

    private void loadLevel(boolean isLoad, int paramInt) {
      resetGame();

      if (isLoad != false) {
        if (loadGameSlot(paramInt) != false) {
          if (this.animator.bossIndex > 0) {
            this.animator.x = (this.bosses[this.animator.bossIndex].x - 15);
            this.animator.y = (this.bosses[this.animator.bossIndex].y + 1);
          }
          else {
            this.animator.x = (this.bosses[0].x - 21);
            this.animator.y = (this.bosses[0].y + 1);
          }
          updateUnlockedList();
        } else {
          // A failed load resets again, so play starts from the fresh state.
          resetGame();
        }

        this.playerController.activate(this.players[0]);
        this.gameStarted = true;
      } else {
        // Without isLoad, paramInt is not used.
        this.playerController.activate(this.players[0]);
      }

      this.loadPending = false;
      // This asks the VM to collect what loading left behind.
      System.gc();
    }

    private void drawScene(Graphics g) {
      tileFloor(g, this.cameraLeft, this.cameraTop + 35, this.cameraW, 191);

      switch (getMonthCategory())
      {
      case 0:
        // Each 15 px strip is clipped so only that part of image 150 shows. The <= test adds one
        // more strip to cover any remainder. Anchor 36 is BOTTOM|LEFT, 20 is TOP|LEFT and 24 is
        // TOP|RIGHT.
        for (int i = 0; i * 15 <= this.cameraW; i++) {
          g.setClip(this.cameraLeft + i * 15, this.cameraTop, 15, 35);
          Painter.drawImageSafe(g, this.painter.glyphCache[150], this.cameraLeft + i * 15, this.cameraTop + 35, 36);
        }

        // The clip is reset because the drawing calls below honour the current clip.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        Painter.drawImageSafe(g, this.painter.glyphCache[149], this.cameraXO, this.cameraYO + 35, 36);
        Painter.drawImageSafe(g, this.painter.glyphCache[149], this.cameraLeft + 139, this.cameraYO + 35, 36);

        switch (this.tiles[0].variant)
        {
        case 0:
          Painter.drawPng(g, "s0", this.cameraRight, this.cameraTop + 35, 24);
          Painter.drawPng(g, "s1", this.cameraRight, this.cameraTop + 35 + 10, 24);
          break;
        case 1:
          Painter.drawPng(g, "s2", this.cameraRight, this.cameraTop + 35, 24);
          break;
        case 2:
          drawWallStrip(g, this.cameraLeft, this.cameraTop + 35, this.cameraW);
          break;
        default:
          break;
        }

        // One more image is drawn than fits whole, so a partial width at the end is covered.
        for (int i = 0; i < this.cameraW / this.painter.glyphCache[145].getWidth() + 1; i++) {
          Painter.drawImageSafe(g, this.painter.glyphCache[145], this.cameraLeft + i * this.painter.glyphCache[145].getWidth(), this.cameraTop + 35, 36);
        }

        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        break;
      case 1:
        for (int i = 0; i * 15 <= this.cameraW; i++) {
          g.setClip(this.cameraLeft + i * 15, this.cameraTop, 15, 35);
          Painter.drawImageSafe(g, this.painter.glyphCache[150], this.cameraLeft + i * 15, this.cameraTop + 35, 36);
        }

        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        Painter.drawImageSafe(g, this.painter.glyphCache[149], this.cameraXO, this.cameraYO + 35, 36);
        Painter.drawImageSafe(g, this.painter.glyphCache[149], this.cameraLeft + 139, this.cameraYO + 35, 36);
        Painter.drawImageSafe(g, this.painter.glyphCache[146], this.cameraLeft, this.cameraTop + 35, 36);

        switch (this.tiles[0].variant)
        {
        case 0:
          Painter.drawPng(g, "su1", this.cameraRight, this.cameraTop + 35, 24);
          Painter.drawPng(g, "su2", this.cameraRight, this.cameraTop + 75 + 24, 24);
          break;
        case 1:
          Painter.drawPng(g, "su0", this.cameraRight, this.cameraTop + 35, 24);
          break;
        case 2:
          drawWallStrip(g, this.cameraLeft, this.cameraTop + 35, this.cameraW);
          break;
        default:
          break;
        }

        break;
      case 2:
        for (int i = 0; i * 15 <= this.cameraW; i++) {
          g.setClip(this.cameraLeft + i * 15, this.cameraTop, 15, 35);
          // Shifting left by 15 shows the second 15 px frame of image 150 in this season.
          Painter.drawImageSafe(g, this.painter.glyphCache[150], this.cameraLeft - 15 + i * 15, this.cameraTop + 35, 36);
        }

        switch (this.tiles[0].variant)
        {
        case 0:
          Painter.drawPng(g, "f1", this.cameraW, this.cameraTop + 35, 24);
          break;
        case 1:
          Painter.drawPng(g, "f0", this.cameraW, this.cameraTop + 35, 24);
          break;
        case 2:
          drawWallStrip(g, this.cameraLeft, this.cameraTop + 35, this.cameraW);
          break;
        default:
          break;
        }

        for (int i = 0; i * 57 <= this.cameraW; i++) {
          g.setClip(this.cameraLeft + i * 57, this.cameraTop, 57, 35);
          Painter.drawImageSafe(g, this.painter.glyphCache[147], this.cameraLeft + i * 57, this.cameraTop + 35, 36);
        }

        // With cameraW 176 this clips 14 px from cameraLeft + 22, and the next clip takes 29 px
        // from cameraLeft + 131.
        g.setClip(this.cameraLeft + this.cameraW / 3 / 2 - 7, this.cameraTop, 14, 35);
        Painter.drawImageSafe(g, this.painter.glyphCache[147], this.cameraLeft + this.cameraW / 3 / 2 - 7 - 57, this.cameraTop + 35, 36);

        g.setClip(this.cameraLeft + this.cameraW / 3 / 2 * 5 - 14, this.cameraTop, 29, 35);
        Painter.drawImageSafe(g, this.painter.glyphCache[147], this.cameraLeft + this.cameraW / 3 / 2 * 5 - 14 - 71, this.cameraTop + 35, 36);

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        break;
      default:
        for (int i = 0; i * 38 <= this.cameraW; i++) {
          g.setClip(this.cameraLeft + i * 38, this.cameraTop, 38, 35);
          Painter.drawImageSafe(g, this.painter.glyphCache[148], this.cameraLeft + i * 38, this.cameraTop, 20);
        }

        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        switch (this.tiles[0].variant)
        {
        case 0:
          drawWallStrip(g, 0, this.cameraTop + 35, this.cameraW);

          Painter.fillRectColor(g, this.cameraLeft + 81, this.cameraTop + 35 + 41, this.cameraW - 101, 110, 16777215);

          Painter.fillRectColor(g, this.cameraLeft, this.cameraTop + 160 + 35, this.cameraW, this.cameraH - 262, 16777215);

          Painter.drawPng(g, "w0", this.cameraLeft, this.cameraTop + 35, 20);
          Painter.drawPng(g, "w1", this.cameraLeft, this.cameraTop + 35 + 41, 20);
          break;
        case 1:
          drawWallStrip(g, 0, this.cameraTop + 35, this.cameraW);

          Painter.drawPng(g, "w2", this.cameraLeft, this.cameraTop + 35, 20);
          Painter.drawPng(g, "w3", this.cameraLeft, this.cameraTop + 35 + 41, 20);
          break;
        case 2:
          drawWallStrip(g, 0, this.cameraTop + 35, this.cameraW);

          Painter.drawPng(g, "w4", this.cameraLeft, this.cameraTop + 35, 20);
          // Anchor 6 is VCENTER|LEFT and 10 below is VCENTER|RIGHT.
          Painter.drawPng(g, "w5", this.cameraLeft, this.cameraY, 6);
          Painter.drawPng(g, "w6", this.cameraRight, this.cameraH - this.painter.glyphCache[107].getHeight(), 10);
          break;
        case 255:
          Painter.fillRectColor(g, this.cameraLeft + 81, this.cameraTop + 35 + 41, this.cameraW, this.cameraH - 109, 16777215);

          Painter.drawPng(g, "w0", this.cameraLeft, this.cameraTop + 35, 20);
          Painter.drawPng(g, "w1", this.cameraLeft, this.cameraTop + 35 + 41, 20);
          break;
        default:
          break;
        }

        g.setClip(this.cameraRight - 56, this.cameraTop, 20, 35);
        // Anchor 40 is BOTTOM|RIGHT.
        Painter.drawImageSafe(g, this.painter.glyphCache[148], this.cameraRight - 16, this.cameraTop + 35, 40);

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        break;
      }

      drawFactoryLabels(g);
      drawResourceBar(g);

      for (int i = 0; i < 3; i++) {
        Painter.drawImageSafe(g, this.painter.glyphCache[96], this.menuXs[i], this.markerY, 33);
      }

      drawStats(g);
    }

    private void tileFloor(Graphics g, int  x, int  y, int width, int height)
    {
      // Tiles are 32 px, and the last row and column may run past the area. A height of 191 gives
      // 6 rows, covering 192 px.
      for (int i = 0; i * 32 < height; i++)
        for (int j = 0; j * 32 < width; j++)
          Painter.drawImageSafe(g, this.painter.glyphCache[21], x + j * 32, y + i * 32, 20);
    }

    /** Draws a 16px-wide wall strip; the image frame is picked by the season. */
    private void drawWallStrip(Graphics g, int x, int y, int width)
    {
      for (int i = 0; i * 16 < width; i++)
      {
        switch (getMonthCategory())
        {
        case 0:
          g.setClip(x + i * 16, y, 16, 191);

          Painter.drawImageSafe(g, this.painter.glyphCache[144], x + i * 16, y, 20);
          break;
        case 1:
          g.setClip(x + i * 16, y, 16, 191);

          // Offsets 0, -16 and -32 pick the first, second or third 16 px frame. Category 3 and
          // above reuse the third.
          Painter.drawImageSafe(g, this.painter.glyphCache[144], x + i * 16 - 16, y, 20); break;
        case 2:
          g.setClip(x + i * 16, y, 16, 191);

          Painter.drawImageSafe(g, this.painter.glyphCache[144], x + i * 16 - 32, y, 20); break;
        default:
          g.setClip(x + i * 16, y, 16, 191);

          Painter.drawImageSafe(g, this.painter.glyphCache[144], x + i * 16 - 32, y, 20);
          break;
        }

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
      }
    }

}
