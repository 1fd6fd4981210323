import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Canvas that holds the game state and, on each phase change, loads the tables and builds the
 * byte text the panels draw. Text pieces are joined into textBytes in a fixed order, and each
 * arraycopy offset is the sum of the lengths before it.
 */
public final class GameState extends Canvas implements Runnable
{
  public int baseScore;
  public int bonusTotal;
  public int bottomY;
  public boolean paused = false;
  public boolean advancedMode = false;
  public int gameMode;
  public byte phase = (byte)1;
  public boolean canContinue = true;
  public int level;
  public int remarkIndex;
  public int languageIndex;
  /**
   * Stays -1 until phase 5 sets it to 0.
   */
  public int activeLane = -1;
  public boolean redrawRequested = false;
  public int screenWidth;
  public Graphics bufferGraphics = null;
  /**
   * Per-card countdowns read by resolveCards. Negative values are idle, and reaching 0 settles the
   * matching bettor.
   */
  public int[] cardTimers = new int[3];
  public Card[] bettors = new Card[3];
  public int itemCount2;
  public String caption = null;
  public byte[] headerBytes = null;
  public byte[] firstPart = null;
  public byte[] diceText = null;
  public byte[] firstPart2 = null;
  public byte[] balanceBytes = null;
  public byte[] textBytes = null;
  public byte[] endMark = null;
  public byte[] dialogData = null;
  public byte[] scoreData = null;
  public byte[] labelB = null;
  public byte[] amountBytes = null;
  public byte[] clockBytes = null;
  public byte[] eventData = null;
  public byte[] colBytes = null;
  public byte[] creditData = null;
  public Choice choice;
  public String balanceText = null;
  public int pageCount;
  public int pageSize;
  public int pageIndex;
  public boolean dirty = false;
  public int centerY;
  /**
   * Only players[0] is changed by the phase logic shown here.
   */
  public PlayerState[] players = new PlayerState[10];
  public MenuScreen textPanel;
  public Validator board;
  public int scrollOffset = 0;
  public byte[][] bossFrames = null;
  public byte[][] enemyFrames = null;
  public byte[][] cardNames = null;
  public byte[][] cardTextsAlt = null;
  public byte[][] digitImages = null;
  public byte[][] bgFrames = null;
  public byte[][] countSuffixes = null;
  public byte[][] helpLines = null;
  public byte[][] rankSuffixes = null;
  public byte[][] confirmButtons = null;
  public byte[][] choiceTexts = null;
  public Actions cursorScreen;
  public LevelParams[] bars = new LevelParams[4];
  public int frameIndex = 0;
  public Slot[] tiles = new Slot[61];
  public int timeLimit = 99;
  public EnemyTable date;
  public String label;
  public Boss[] bosses = new Boss[6];
  public String message = null;
  public int netChange;
  public Image backgroundImage;
  public boolean canPause = false;
  public boolean bgmPlaying = false;
  public Painter painter;
  public byte[] headerBytes2 = null;

  public final void enterPhase(boolean reset, int index)
  {
    // With reset false the call does nothing. With reset true the page returns to 0 and caches are
    // cleared before the phase's data is loaded.
    if (reset) {
      this.pageIndex = 0;
      clearCaches();
      switch (this.phase) {
      case 1:
        break;
      case 35:
        // pageSize matches the row count passed to showList.
        this.pageSize = 4;
        this.bossFrames = loadByteTable(0);
        this.textPanel.showList(4, index, 138, 78);
        break;
      case 2:
      case 3:
        this.bossFrames = loadByteTable(1);
        break;
      case 5:
        this.activeLane = 0;
        this.headerBytes = loadBytes(6);
        break;
      case 4:
        break;
      case 6:
        this.bossFrames = loadByteTable(0);
        break;
      case 7:
        this.bossFrames = loadByteTable(0);
        break;
      case 8:
        break;
      case 9:
        this.bossFrames = loadByteTable(5);
        if (this.advancedMode) {
          if (this.level == 4)
            this.headerBytes = loadBytes(84);
          else {
            this.headerBytes = loadBytes(85);
          }
          this.pageSize = 4;
          this.painter.setSeparator(';');

          this.enemyFrames = this.painter.wrapText(this.headerBytes, 96, 96, this.painter.fonts[1], this.painter.fontColors[1], 2);

          this.itemCount2 = this.enemyFrames.length;
          if (this.itemCount2 <= this.pageSize) {
            // The offset is applied only when all lines fit on one page. With pageSize 4 it is 24.
            this.scrollOffset = (12 * this.pageSize / 2);
          }
          this.pageCount = this.painter.countPages(this.pageSize);
        }
        break;

      case 11:
        break;
      case 31:
        this.pageSize = 4;
        this.bossFrames = loadByteTable(0);
        this.textPanel.showList(4, index, 138, 78);
        break;
      case 32:
      case 33:
      case 34:
      case 36:
        this.bossFrames = loadByteTable(0);

        this.pageSize = 4;
        this.textPanel.showList(4, index, 138, 78);

        break;
      case 13:

        buildMessage();
        break;
      case 14:

        this.pageSize = 3;
        this.headerBytes = loadBytes(index);
        this.painter.setSeparator(';');

        this.enemyFrames = this.painter.wrapText(this.headerBytes, 102, 50, this.painter.fonts[0], this.painter.fontColors[0], 2);

        this.itemCount2 = this.enemyFrames.length;
        // With pageSize 3 the offset is always 18.
        this.scrollOffset = (12 * this.pageSize / 2);
        this.pageCount = this.painter.countPages(this.pageSize);
        break;
      case 15:
        this.bossFrames = loadByteTable(82);
        break;
      case 10:
        break;
      case 29:
        break;
      case 30:
        break;
      case 12:
        // k is the number of bosses to activate, capped by tiles[0].limit. The loop stops after k
        // activations or after all 6 slots, so fewer may activate.
        int i = 0; int j = this.date.month / 2; int k = randomUpTo(2) + 1;
        if (this.tiles[0].limit < k)
          k = this.tiles[0].limit;
        for (int m = 0; (m < 6) && (i != k); m++) {
          if (Validator.isAvailable(this.bosses[m])) {
            this.board.activate(this.bosses[m]);

            i++;
          }
        }
        // Month 12 gives j = 6, which is capped to 5, so the text index stays within 33 to 38.
        if (j >= 5)
          j = 5;
        this.confirmButtons = loadByteTable(31);
        // The text reads header, ';', button text, " k", and button text.
        this.headerBytes = loadBytes(33 + j);
        this.firstPart = ";".getBytes();
        this.diceText = this.confirmButtons[0];
        this.firstPart2 = new StringBuffer().append(" ").append(k).toString().getBytes();
        this.balanceBytes = this.confirmButtons[1];
        this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length];
        System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
        System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
        System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
        System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);
        System.arraycopy(this.balanceBytes, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length, this.balanceBytes.length);

        this.textPanel.showText(false, 106, 78, 5);
        break;

      case 18:
        // month rolls over into the next year after 12
        if (++this.date.month > 12) {
          this.date.month = 1;
          this.date.year += 1;
          // On year rollover the player is refreshed and stamina is restored to full, once per
          // year.
          this.cursorScreen.updatePlayer(this.players[0]);
          this.players[0].stamina = this.players[0].maxStamina;
        }
        this.bossFrames = loadByteTable(9);
        // For example, month 3 gives "3/" followed by the year digits. The empty pieces add zero
        // bytes.
        this.caption = new StringBuffer().append(this.date.month).append("/").toString();
        this.headerBytes = this.caption.getBytes();
        this.firstPart = "".getBytes();
        this.diceText = "".getBytes();
        this.balanceText = new StringBuffer().append(this.date.year).toString();
        this.firstPart2 = this.balanceText.getBytes();
        this.balanceBytes = "".getBytes();
        this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length];
        System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
        System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
        System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
        System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);
        System.arraycopy(this.balanceBytes, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length, this.balanceBytes.length);

        this.textPanel.showText(false, 106, 78, 0);
        this.bgFrames = loadByteTable(78);
        break;
      case 38:
        this.painter.configureView(this.screenWidth, this.bottomY, 1, -1000);
        this.painter.configureScroll(0, 8000, 1);
        loadText(this.languageIndex, "MENU_ABOUT", 1);

        this.headerBytes2 = loadBytes(0);
        this.headerBytes = loadBytes(3);
        this.firstPart = ";".getBytes();
        this.diceText = loadBytes(4);
        this.firstPart2 = " ".getBytes();
        this.balanceBytes = this.label.getBytes();
        this.endMark = ";".getBytes();
        this.dialogData = loadBytes(5);
        // headerBytes2 is loaded above but is not part of this text.
        this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length + this.endMark.length + this.dialogData.length];
        System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
        System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
        System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
        System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);
        System.arraycopy(this.balanceBytes, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length, this.balanceBytes.length);
        System.arraycopy(this.endMark, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length, this.endMark.length);
        System.arraycopy(this.dialogData, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length + this.endMark.length, this.dialogData.length);

        this.textPanel.showText(true, 134, 78, 4);
        break;
      case 60:
        this.bossFrames = loadByteTable(90);
        break;
      case 40:
        // bonus depends on how many bars reached 12
        int n = 0; int i1 = 0; int i2 = 0;
        this.frameIndex = 3;
        // frameIndex ends at 3 plus the number of bars at 12 or more. A bar at 18 or more loses 6
        // after it has already been counted, so 20 becomes 14 and still counts once.
        for (int i3 = 0; i3 < 4; i3++) {
          if (this.bars[i3].progress >= 12) {
            if (this.bars[i3].progress >= 18) {
              LevelParams localLevelParams = this.bars[i3]; localLevelParams.progress -= 6;
            }
            this.frameIndex += 1;
          }
        }
        // frameIndex 4 means exactly one bar reached 12. It pays 25000 money and 10 rating, and
        // the text shows i2 * 2, which is 10.
        if (this.frameIndex == 4) {
          for (int i3 = 0; i3 < 4; i3++) {
            this.bars[i3].progress = 0;
          }
          n = 25000; i1 = 10; i2 = 5;
          this.confirmButtons = loadByteTable(9);
          this.choiceTexts = loadByteTable(46);
          this.headerBytes = loadBytes(27);
          this.firstPart = ";".getBytes();
          this.diceText = this.choiceTexts[1];
          this.firstPart2 = new StringBuffer().append(" ").append(i2 * 2).append(";").toString().getBytes();
          this.balanceBytes = this.confirmButtons[0];
          this.endMark = new StringBuffer().append(" ").append(n).append(";").toString().getBytes();
          this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length + this.endMark.length];
          System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
          System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
          System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
          System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);
          System.arraycopy(this.balanceBytes, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length, this.balanceBytes.length);
          System.arraycopy(this.endMark, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length, this.endMark.length);

          this.textPanel.showText(false, 106, 78, 0);
        } else if (this.frameIndex == 3) {
          for (int i3 = 0; i3 < 4; i3++) {
            this.bars[i3].progress = 0;
          }
          n = 15000; i1 = 5; i2 = 5;
          this.confirmButtons = loadByteTable(9);
          this.choiceTexts = loadByteTable(46);
          this.headerBytes = loadBytes(28);
          this.firstPart = ";".getBytes();
          this.diceText = this.choiceTexts[1];
          this.firstPart2 = new StringBuffer().append(" ").append(i2).append(";").toString().getBytes();
          this.balanceBytes = this.confirmButtons[0];
          this.endMark = new StringBuffer().append(" ").append(n).append(";").toString().getBytes();
          this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length + this.endMark.length];
          System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
          System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
          System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
          System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);
          System.arraycopy(this.balanceBytes, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length, this.balanceBytes.length);
          System.arraycopy(this.endMark, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length, this.endMark.length);

          this.textPanel.showText(false, 106, 78, 5);
        } else {
          // Reached only when two or more bars hit 12. It pays only if all four bars are nonzero
          // multiples of 6, e.g. 12, 12, 6, 6. The bars are not reset here.
          if ((this.bars[0].progress % 6 == 0) && (this.bars[0].progress != 0) && (this.bars[1].progress % 6 == 0) && (this.bars[1].progress != 0) && (this.bars[2].progress % 6 == 0) && (this.bars[2].progress != 0) && (this.bars[3].progress % 6 == 0) && (this.bars[3].progress != 0))
          {
            n = 5000; i1 = 2; i2 = 2;

            this.textPanel.drawFrame(this.bufferGraphics, this.centerY - 50, 160, 116);
            this.confirmButtons = loadByteTable(9);
            this.choiceTexts = loadByteTable(46);
            this.headerBytes = loadBytes(29);
            this.firstPart = ";".getBytes();
            this.diceText = this.choiceTexts[1];
            this.firstPart2 = new StringBuffer().append(" ").append(i2).append(";").toString().getBytes();
            this.balanceBytes = this.confirmButtons[0];
            this.endMark = new StringBuffer().append(" ").append(n).append(";").toString().getBytes();
            this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length + this.endMark.length];
            System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
            System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
            System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
            System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);
            System.arraycopy(this.balanceBytes, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length, this.balanceBytes.length);
            System.arraycopy(this.endMark, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length, this.endMark.length);

            this.textPanel.showText(false, 106, 78, 5);
          }
        }

        // When no branch pays, n and i1 stay 0, so money, rating and bonusTotal do not change.
        PlayerState localPlayerState = this.players[0]; localPlayerState.money += n;
        PlayerState[] arrayOfPlayerState = this.players; arrayOfPlayerState[0].rating += i1;
        // Rating is capped at 2000 from above only. There is no lower bound here.
        if (this.players[0].rating > 2000) {
          this.players[0].rating = 2000;
        }
        this.bonusTotal += n;
        break;
      case 41:
        int i4 = 0;
        int i5 = 0;

        for (int i8 = 0; i8 < 3; i8++)
          if (this.bettors[i8].active) {
            i5++;
          }
        // This expects at least one active bettor. The random value is an ordinal among the active
        // bettors, not a slot index.
        if (i5 == 1)
          i4 = 0;
        else {
          i4 = randomUpTo(i5 - 1);
        }
        // turn the random ordinal into the index of that active bettor
        int i6 = 0;
        // For example, with bettors 0 and 2 active, ordinal 1 maps to index 2.
        for (int i7 = 0; i7 < 3; i7++) {
          if (this.bettors[i7].active) {
            if (i6 == i4) {
              i4 = i7;
              break;
            }
            i6++;
          }
        }
        this.bettors[i4].bet = 0;
        this.bettors[i4].payout = 0;

        // Two months share each text: month 1 gives index 39 and month 12 gives 44.
        int i9 = (this.date.month - 1) / 2;
        this.confirmButtons = loadByteTable(78);
        this.choiceTexts = loadByteTable(31);

        this.headerBytes = loadBytes(39 + i9);
        this.firstPart = this.choiceTexts[0];
        this.diceText = " ".getBytes();
        // Entries in this table are offset by one from the bettor index, so entry 0 is never
        // picked here.
        this.firstPart2 = this.confirmButtons[(i4 + 1)];
        this.headerBytes2 = loadBytes(32);

        this.textBytes = null;
        this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.headerBytes2.length];
        System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
        System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
        System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
        System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);
        System.arraycopy(this.headerBytes2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length, this.headerBytes2.length);

        this.textPanel.showText(false, 106, 78, 5);

        break;
      case 45:
        this.textPanel.prepareSellMenu();
        break;
      case 46:
        this.textPanel.prepareItemList();
        break;
      case 47:
        this.textPanel.prepareStatusView();
        break;
      case 48:
        this.textPanel.prepareRecordView();
        break;
      case 49:
        this.textBytes = loadBytes(79);
        this.textPanel.showText(false, 124, 124, 3);
        break;
      case 50:
      case 51:
        this.textPanel.prepareSaveMenu();
        break;
      case 52:
        this.textPanel.prepareOptionsMenu();
        break;
      case 43:
        this.textPanel.prepareShopMenu();
        break;
      case 44:
        this.textPanel.prepareBuyMenu();
        break;
      case 42:
        this.bossFrames = loadByteTable(46);
        break;
      case 19:
        this.bgFrames = loadByteTable(78);
        this.digitImages = loadByteTable(80);
        this.countSuffixes = loadByteTable(81);
        this.helpLines = loadByteTable(66);
        this.rankSuffixes = loadByteTable(83);
        break;
      case 37: this.bossFrames = loadByteTable(0);
        this.enemyFrames = loadByteTable(1);
        break;
      case 20:
        handleChoice();
        break;
      case 21:
        settleScore();
        break;
      case 25:
        this.pageIndex = 0;
        // Rows that fit under image 12 with a 42 px margin, at 14 px per row, plus one. For
        // example, bottomY 320 with a 40 px image gives 238 / 14 + 1 = 18.
        this.pageSize = ((this.bottomY - this.painter.images[12].getHeight() - 42) / 14 + 1);
        this.headerBytes = loadBytes(index);
        this.painter.setSeparator(';');

        this.enemyFrames = this.painter.wrapText(this.headerBytes, this.screenWidth - 32, this.bottomY - this.painter.images[12].getHeight(), this.painter.fonts[1], this.painter.fontColors[1], 2);

        this.itemCount2 = this.enemyFrames.length;
        this.pageCount = this.painter.countPages(this.pageSize);
        break;
      case 28:
        this.pageSize = 11;
        this.painter.configureView(this.screenWidth, this.bottomY, 1, -1000);
        this.painter.configureScroll(0, 8000, 1);
        loadText(this.languageIndex, "HELP_TEXT", 0);
        this.bossFrames = loadByteTable(0);
        break;
      case 23:
        this.bgFrames = loadByteTable(78);
        this.rankSuffixes = loadByteTable(83);
        break;
      case 24:
        this.textPanel.prepareResults();
        break;
      case 16:
        int i10 = 0;
        // Remarks are chosen only in mode 4. Other modes reuse the previous remarkIndex. A win at
        // rating 650 or more picks a low remark, a loss under 350 picks from 3 upward, and a
        // rating of 0 or less gives 6.
        if (this.gameMode == 4) {
          this.remarkIndex = 0;
          if ((this.netChange > 0) && (this.players[0].rating >= 650))
            this.remarkIndex = randomUpTo(2);
          else if ((this.netChange < 0) && (this.players[0].rating < 350)) {
            if (this.players[0].rating > 0)
            {
              this.remarkIndex = randomUpTo(2);
              this.remarkIndex += 3;
            }
            else this.remarkIndex = 6;
          }
        }
        this.headerBytes = loadBytes(67 + this.remarkIndex);
        this.enemyFrames = this.painter.wrapText(this.headerBytes, 106, 78, this.painter.fonts[0], this.painter.fontColors[0], 2);

        this.itemCount2 = this.enemyFrames.length;
        this.pageSize = 5;
        this.pageCount = this.painter.countPages(this.pageSize);
        // Multi-page text keeps all 5 rows in the offset (30). Single-page text uses 4 rows (24).
        i10 = this.pageCount > 1 ? 0 : 1;
        this.scrollOffset = (12 * (this.pageSize - i10) / 2);
        break;
      case 17:
        break;
      case 22:
        resolveCards();
        break;
      case 59:
        prepareIntro();
        break;
      case 55:
        break;
      case 61:
        this.pageIndex = 0;
        this.pageSize = 6;
        this.headerBytes = loadBytes(9);
        this.painter.setSeparator(';');

        // The wrap height leaves room for image 155 plus 52 px.
        this.enemyFrames = this.painter.wrapText(this.headerBytes, this.screenWidth - 32, this.bottomY - this.painter.images[155].getHeight() - 52, this.painter.fonts[1], this.painter.fontColors[1], 2);
        this.itemCount2 = this.enemyFrames.length;
        this.pageCount = this.painter.countPages(this.pageSize);
        break;
      case 62:
        this.textBytes = loadBytes(13);
        this.textPanel.showText(true, 96, 96, 0);
        break;
      case 53:
        break;
      case 54:
        if (!this.advancedMode) {
          this.pageSize = 2;
          this.headerBytes = loadBytes(6);
          this.painter.setSeparator(';');

          this.enemyFrames = this.painter.wrapText(this.headerBytes, 96, 96, this.painter.fonts[1], this.painter.fontColors[1], 2);

          this.itemCount2 = this.enemyFrames.length;
          // When fewer than 2 lines are wrapped, one row per page is used and the offset becomes
          // 6.
          if (this.itemCount2 < 2) {
            this.pageSize = 1;
            this.scrollOffset = (12 * this.pageSize / 2);
          }
          this.pageCount = this.painter.countPages(this.pageSize);
        } else {
          this.pageSize = 3;
          this.headerBytes = loadBytes(86);
          this.painter.setSeparator(';');

          this.enemyFrames = this.painter.wrapText(this.headerBytes, 96, 96, this.painter.fonts[1], this.painter.fontColors[1], 2);

          this.itemCount2 = this.enemyFrames.length;
          if (this.itemCount2 < 2) {
            this.pageSize = 1;
          }
          // Here the offset is always set: 18 for 3 rows, or 6 when a single line falls back to
          // one row.
          this.scrollOffset = (12 * this.pageSize / 2);
          this.pageCount = this.painter.countPages(this.pageSize);
        }
        break;
      case 56:
      case 57:
        // Phase 57 loads table 0, and phase 56 loads table 5.
        this.bossFrames = loadByteTable(this.phase == 57 ? 0 : 5);
        break;
      }
    }
  }

  private void resolveCards()
  {
    boolean anyFinished = false;
    for (int i = 0; i < 3; i++)
    {
      // Decrement first, then test. A timer at 1 settles on this call, a timer at 0 drops to -1,
      // and a negative timer stays put, so each card settles exactly once and negative means idle.
      if (this.cardTimers[i] >= 0) {
        this.cardTimers[i] -= 1;
      }
      if (this.cardTimers[i] == 0) {
        BetRules.settle(this.bettors[i]);
        anyFinished = true;
      }
    }
    // When no timer reached 0 on this call, play resumes at phase 8 with a redraw.
    if (!anyFinished) {
      this.canContinue = true;
      this.redrawRequested = true;
      this.paused = true;
      this.phase = 8;
    } else {
      this.bossFrames = loadByteTable(52);

      // Each finished card adds its label from bossFrames 7, 8 or 9, a space, and the text for an
      // odd (57) or even (56) type. An unfinished card adds only empty arrays, so it contributes
      // zero length.
      if (this.cardTimers[0] == 0) {
        if (this.bettors[0].type % 2 != 0) {
          this.headerBytes = loadBytes(57);
          this.firstPart2 = this.bossFrames[7];
        } else {
          this.headerBytes = loadBytes(56);
          this.firstPart2 = this.bossFrames[7];
        }
        this.balanceBytes = " ".getBytes();
        // This shares the array with headerBytes rather than copying it. The same holds at 603 and
        // 623.
        this.endMark = this.headerBytes;

        // The ';' after the first and second card is added even when the later cards did not
        // finish.
        this.dialogData = ";".getBytes();
      } else {
        this.firstPart2 = "".getBytes();
        this.balanceBytes = "".getBytes();
        this.endMark = "".getBytes();

        this.dialogData = "".getBytes();
      }

      if (this.cardTimers[1] == 0) {
        if (this.bettors[1].type % 2 != 0) {
          // firstPart and diceText are reused here as holders for the second and third card text.
          this.firstPart = loadBytes(57);
          this.scoreData = this.bossFrames[8];
        } else {
          this.firstPart = loadBytes(56);
          this.scoreData = this.bossFrames[8];
        }
        this.labelB = " ".getBytes();
        this.amountBytes = this.firstPart;

        this.clockBytes = ";".getBytes();
      } else {
        this.scoreData = "".getBytes();
        this.labelB = "".getBytes();
        this.amountBytes = "".getBytes();

        this.clockBytes = "".getBytes();
      }

      if (this.cardTimers[2] == 0) {
        if (this.bettors[2].type % 2 != 0) {
          this.diceText = loadBytes(57);
          this.eventData = this.bossFrames[9];
        } else {
          this.diceText = loadBytes(56);
          this.eventData = this.bossFrames[9];
        }
        this.colBytes = " ".getBytes();
        this.creditData = this.diceText;
      } else {
        this.eventData = "".getBytes();
        this.colBytes = "".getBytes();
        this.creditData = "".getBytes();
      }

      this.textBytes = new byte[this.firstPart2.length + this.balanceBytes.length + this.endMark.length + this.dialogData.length + this.scoreData.length + this.labelB.length + this.amountBytes.length + this.clockBytes.length + this.eventData.length + this.colBytes.length + this.creditData.length];
      System.arraycopy(this.firstPart2, 0, this.textBytes, 0, this.firstPart2.length);
      System.arraycopy(this.balanceBytes, 0, this.textBytes, this.firstPart2.length, this.balanceBytes.length);
      System.arraycopy(this.endMark, 0, this.textBytes, this.firstPart2.length + this.balanceBytes.length, this.endMark.length);
      System.arraycopy(this.dialogData, 0, this.textBytes, this.firstPart2.length + this.balanceBytes.length + this.endMark.length, this.dialogData.length);
      System.arraycopy(this.scoreData, 0, this.textBytes, this.firstPart2.length + this.balanceBytes.length + this.endMark.length + this.dialogData.length, this.scoreData.length);
      System.arraycopy(this.labelB, 0, this.textBytes, this.firstPart2.length + this.balanceBytes.length + this.endMark.length + this.dialogData.length + this.scoreData.length, this.labelB.length);
      System.arraycopy(this.amountBytes, 0, this.textBytes, this.firstPart2.length + this.balanceBytes.length + this.endMark.length + this.dialogData.length + this.scoreData.length + this.labelB.length, this.amountBytes.length);
      System.arraycopy(this.clockBytes, 0, this.textBytes, this.firstPart2.length + this.balanceBytes.length + this.endMark.length + this.dialogData.length + this.scoreData.length + this.labelB.length + this.amountBytes.length, this.clockBytes.length);
      System.arraycopy(this.eventData, 0, this.textBytes, this.firstPart2.length + this.balanceBytes.length + this.endMark.length + this.dialogData.length + this.scoreData.length + this.labelB.length + this.amountBytes.length + this.clockBytes.length, this.eventData.length);
      System.arraycopy(this.colBytes, 0, this.textBytes, this.firstPart2.length + this.balanceBytes.length + this.endMark.length + this.dialogData.length + this.scoreData.length + this.labelB.length + this.amountBytes.length + this.clockBytes.length + this.eventData.length, this.colBytes.length);
      System.arraycopy(this.creditData, 0, this.textBytes, this.firstPart2.length + this.balanceBytes.length + this.endMark.length + this.dialogData.length + this.scoreData.length + this.labelB.length + this.amountBytes.length + this.clockBytes.length + this.eventData.length + this.colBytes.length, this.creditData.length);

      this.textPanel.showText(false, 106, 78, 5);
    }
  }

  private void handleChoice() {
    this.choice = buildChoice();
    // Outcome 0 has nothing to show and moves straight to phase 21, which is settleScore. Outcomes
    // other than 0, 1 and 2 leave the state as it is.
    switch (this.choice.outcome) {
    case 0:
      this.canContinue = true;
      this.redrawRequested = true;

      this.phase = 21;
      enterPhase(true, 0);

      break;
    case 2:
      // Outcome 2 takes the source from cardTextsAlt and uses texts 10 and 11. Outcome 1 takes it
      // from cardNames and uses 12 and 13.
      this.headerBytes = this.cardTextsAlt[this.choice.sourceIndex];
      this.firstPart = loadBytes(10);
      this.diceText = loadBytes(11);
      this.firstPart2 = this.cardNames[this.choice.targetIndex];

      this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length];
      System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
      System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
      System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
      System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);

      this.pageIndex = 0;
      this.textPanel.showText(false, 106, 78, 0);

      break;
    case 1:
      this.headerBytes = this.cardNames[this.choice.sourceIndex];
      this.firstPart = loadBytes(12);
      this.diceText = loadBytes(13);
      this.firstPart2 = this.cardNames[this.choice.targetIndex];

      this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length];
      System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
      System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
      System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
      System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);
      this.pageIndex = 0;
      this.textPanel.showText(false, 106, 78, 0);

      // With pageSize 4 this is 47 / 2 = 23.
      this.scrollOffset = (12 * this.pageSize - 1) / 2;
    }
  }

  private void settleScore()
  {
    // delta starts as minus the old baseScore, so adding baseScore back after updatePlayer leaves
    // only the change. For example, 1000 before and 1200 after gives a delta of 200.
    int delta = -this.baseScore;

    int gained;
    // The gain is credited to money before updatePlayer runs, so updatePlayer sees the new
    // balance.
    this.players[0].money += (gained = this.cursorScreen.computeGain(this.players[0]));
    this.cursorScreen.updatePlayer(this.players[0]);
    delta += this.baseScore;
    // For example, a gain of 300 with a delta of 200 shows a total of 500, then the delta of 200.
    int total = gained + delta;
    // Both zero also means gained was zero. With nothing to report, this chains straight into
    // phase 22 and resolveCards through a nested enterPhase call.
    if ((total == 0) && (delta == 0)) {
      this.canContinue = true;
      this.redrawRequested = true;

      this.phase = 22;
      refreshView(true);
      enterPhase(true, 0);
    } else {
      this.headerBytes = loadBytes(7);
      this.bossFrames = loadByteTable(8);
      this.firstPart = ";".getBytes();
      this.diceText = this.bossFrames[0];
      this.firstPart2 = new StringBuffer().append(" ").append(total).append(";").toString().getBytes();
      this.balanceBytes = this.bossFrames[1];
      this.endMark = new StringBuffer().append(" ").append(delta).toString().getBytes();
      this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length + this.endMark.length];
      System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
      System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
      System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
      System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);
      System.arraycopy(this.balanceBytes, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length, this.balanceBytes.length);
      System.arraycopy(this.endMark, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length, this.endMark.length);

      this.textPanel.showText(false, 106, 78, 5);
    }
  }
}
