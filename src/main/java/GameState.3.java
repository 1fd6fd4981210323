import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends Canvas
  implements Runnable
{
  public String caption;
  public boolean paused = false;
  public int scrollOffset = 0;
  public boolean started = false;
  public int frameCount;
  public Thread thread;
  public boolean loaded = false;
  public int menuCursor = 99;
  public int pendingAction = -1;
  public String message = null;
  public int lineCount;
  public int pageCount;
  public int linesPerPage;
  public int pageIndex;
  public String numberText = null;
  public byte[] prefixBytes = null;
  public byte[] composedBytes = null;
  public byte[] suffixBytes = null;
  public byte[][] pageLines = null;
  public byte[][] labels = null;
  public byte[][] sourceNames = null;
  public byte[][] unitNames = null;
  public byte[][] statLabels = null;
  public byte[][] rankNames = null;
  public byte[] valueBytes = null;
  public byte[] unitBytes = null;
  public byte state = 1;
  public byte nextState;
  public int introPhase;
  public int tutorialStep;
  public boolean soundOn;
  public int transitionTimer = -1;
  public int viewWidth;
  public int viewHeight;
  public int panelTop;
  public int centerX;
  public int centerY;
  public boolean needsRepaint = true;
  public boolean[] factoryFlashing = new boolean[3];
  public int screenWidth;
  public int screenHeight;
  public int viewLeft;
  public int viewRight;
  public Image background;
  public int selectedSource;
  public int selectedTier;
  public int tradeAmount;
  public Player[] players = new Player[10];
  public Factory[] factories = new Factory[3];
  public ConveyorItem[] conveyorItems = new ConveyorItem[7];
  public Card[] cards = new Card[4];
  public Actor[] actors = new Actor[6];
  public Item[] items = new Item[25];
  public TextBox textBox;
  public Calc calc;
  public Economy economy;
  public Progress progress;
  public int[] priceBonus = new int[4];
  public int availableAmount;
  public int[] factoryState = new int[3];
  public int[] factoryTimer = new int[3];
  public int[] factoryOutput = new int[3];
  public int conveyorTick;
  public int[] factoryX = new int[3];
  public int frameOffset;
  public Painter painter;
  public int[] barX = new int[3];
  public int factoryTop;
  public int conveyorY;
  public int[] columnX;
  public int conveyorShift;
  public boolean outputReady;
  public boolean outputShown;
  public boolean factoriesDirty;

  private void drawFactoryAnimation(int paramInt, Graphics paramGraphics)
  {
    if ((this.factoryState[paramInt] != 0) && (this.factoryTimer[paramInt] > 0))
    {
      int phase = this.progress.ticks / 4 % 2;
      int frame = 0;
      if (phase == 0)
        frame = 1;
      int parity;
      if ((parity = this.factories[paramInt].level % 2) == 1)
      {
        drawHeader(paramGraphics, this.factoryX[paramInt], this.viewHeight - this.painter.images[107].getHeight() - 2 - this.painter.images[(90 + frame)].getHeight(), 16, this.painter.images[(90 + frame)].getHeight());
        Painter.drawImageSafe(paramGraphics, this.painter.images[(90 + frame)], this.factoryX[paramInt], this.viewHeight - this.painter.images[107].getHeight() - 2, 36);
        return;
      }
      drawHeader(paramGraphics, this.factoryX[paramInt] - 5, this.viewHeight - this.painter.images[107].getHeight() - 2 - this.painter.images[(88 + frame)].getHeight(), 26, this.painter.images[(88 + frame)].getHeight());
      Painter.drawImageSafe(paramGraphics, this.painter.images[(88 + frame)], this.factoryX[paramInt] + (frame == 1 ? -5 : -1), this.viewHeight - this.painter.images[107].getHeight() - 2, 36);
    }
  }

  private void drawFactoryProgress(Graphics paramGraphics, int paramInt)
  {
    if (!this.factories[paramInt].active)
      return;
    int drawn = 0;
    int cycleLength;
    int step = (cycleLength = 200 + (this.factories[paramInt].level + 1) / 2 * 100) / 20;
    int barCount;
    for (int row = barCount = (this.factories[paramInt].progress + 5) / step; row > 0; row--)
      Painter.drawImageSafe(paramGraphics, this.painter.images[97], this.barX[paramInt] - 2, this.factoryTop - 3 - row, 20);
  }

  private void drawConveyor(Graphics paramGraphics)
  {
    int column = 0;
    int lastLevel = 0;
    this.conveyorShift = (this.conveyorTick % 2 * -2);
    int moving = 1;
    for (int i = 0; i < this.viewWidth / this.painter.images[99].getWidth() + 1; i++)
      Painter.drawImageSafe(paramGraphics, this.painter.images[99], this.conveyorShift + this.viewLeft + i * this.painter.images[99].getWidth(), this.conveyorY - 1, 20);
    for (int i = 0; i < 4; i++)
    {
      Painter.drawImageSafe(paramGraphics, this.painter.images[98], this.viewWidth / 5 + i * (this.viewWidth / 5), this.conveyorY - 1 + this.painter.images[99].getHeight(), 20);
      if ((i == 1) || (i == 2))
        Painter.drawImageSafe(paramGraphics, this.painter.images[98], this.viewWidth / 5 + (i * (this.viewWidth / 5) + (this.painter.images[98].getWidth() + 2)), this.conveyorY - 1 + this.painter.images[99].getHeight(), 20);
    }
    if ((this.screenWidth > 176) && (this.conveyorShift == -2))
      Painter.fillRectColor(paramGraphics, this.viewLeft - 2, this.conveyorY - 1, 2, 8, 16777215);
    for (int i = 0; i < 3; i++)
    {
      this.factoryFlashing[i] = false;
      if (this.factories[i].flashTimer > 0)
      {
        this.factories[i].flashTimer++;
        if (this.factories[i].flashTimer < 4)
        {
          moving = 0;
          this.factoryFlashing[i] = true;
        }
        else if (this.factories[i].flashTimer == 7)
        {
          this.factories[i].flashTimer = 0;
        }
      }
      lastLevel = this.factories[i].level;
    }
    int speed;
    if (lastLevel < 15)
      speed = 2;
    else
      speed = 3;
    for (int i = 0; i < 3; i++)
    {
      if ((this.factoryFlashing[i]) && (this.factoryOutput[i] >= this.factories[i].requiredOutput))
        Painter.drawImageSafe(paramGraphics, this.painter.images[94], this.factories[i].x, this.conveyorY + 5, 3);
      else
        Painter.drawImageSafe(paramGraphics, this.painter.images[92], this.factories[i].x, this.conveyorY + 5, 3);
      if (this.factories[i].flashTimer > 0)
      {
        if (this.factories[i].flashTimer < 6)
        {
          Painter.drawImageSafe(paramGraphics, this.painter.images[95], this.factories[i].x, this.conveyorY - 7, 33);
          if (this.factoryOutput[i] >= 10)
          {
            this.painter.drawText(paramGraphics, new StringBuffer(String.valueOf(this.factoryOutput[i])).toString(), this.factories[i].x, this.conveyorY - 7 - this.painter.images[95].getHeight() / 2, 3, 0, 0);
            this.factoriesDirty = true;
          }
          else
          {
            this.painter.drawText(paramGraphics, new StringBuffer(String.valueOf(this.factoryOutput[i])).toString(), this.factories[i].x, this.conveyorY - 7 - this.painter.images[95].getHeight() / 2, 3, 0, 0);
            this.factoriesDirty = true;
          }
        }
        else
        {
          this.factoriesDirty = true;
          this.outputReady = true;
          this.outputShown = true;
          this.transitionTimer = -1;
        }
      }
    }
    for (int i = 6; i >= 0; i--)
    {
      if (!this.conveyorItems[i].active)
        continue;
      if ((this.state == 8) && (moving != 0))
        this.conveyorItems[i].x += speed;
      if (this.conveyorItems[i].x < this.viewLeft + this.viewWidth)
      {
        for (int copy = 0; copy < 10; copy++)
          Painter.drawImageSafe(paramGraphics, this.painter.images[93], this.conveyorItems[i].x, this.conveyorY + 5, 3);
        if (this.screenWidth > 176)
          Painter.fillRectColor(paramGraphics, this.viewRight, this.conveyorY - 1, 10, 9, 16777215);
        if (this.tutorialStep == 3)
        {
          if (this.conveyorItems[0].x > this.factories[0].triggerX)
          {
            if (!this.conveyorItems[0].delivered[0])
            {
              this.nextState = 8;
              return;
            }
            this.tutorialStep++;
          }
          continue;
        }
        if ((this.tutorialStep == 4) && (this.conveyorItems[0].x > this.factories[2].triggerX + 7))
        {
          this.nextState = 8;
          return;
        }
        continue;
      }
      this.conveyorItems[i].x = this.viewLeft;
      for (int f = 0; f < 3; f++)
        if (!this.conveyorItems[i].delivered[f])
          this.factories[f].load = 0;
      this.conveyorItems[i].active = false;
    }
    this.conveyorTick++;
  }

  private void drawFactoryLabels(Graphics paramGraphics)
  {
    for (int i = 0; i < 3; i++)
      if (this.factories[i].active)
        this.painter.drawResourcePage(paramGraphics, new StringBuffer("Factory").append(i).toString(), this.factories[i].level, this.factoryX[i], this.factoryTop, 33);
  }

  private void drawProgressPanel(Graphics paramGraphics)
  {
    this.prefixBytes = loadText(0);
    Painter.fillRectColor(paramGraphics, this.viewWidth - 120, this.panelTop, 120, 16, 16777215);
    Painter.fillRectColor(paramGraphics, this.viewWidth - 119, this.panelTop + 1, 118, 14, 4144959);
    this.painter.drawBytes(paramGraphics, this.labels[6], this.viewWidth - 118, this.panelTop + 2, 20, 1);
    this.painter.drawText(paramGraphics, new StringBuffer(String.valueOf(this.progress.current)).append("/").append(this.progress.total).toString(), this.viewWidth - 3, this.panelTop + 2, 24, 1, 0);
  }

  private void drawItemBadge(Graphics paramGraphics)
  {
    int badge = 0;
    if (this.items[8].count != 0)
      badge = 3;
    else if (this.items[9].count != 0)
      badge = 2;
    else if (this.items[10].count != 0)
      badge = 1;
    Painter.drawImageSafe(paramGraphics, this.painter.images[(100 + badge)], this.viewLeft + 10 + (this.viewWidth - 120) / 10, this.actors[1].targetY + 15, 36);
  }

  private void drawBalancePanel(Graphics paramGraphics)
  {
    if (this.state == 24)
    {
      Painter.fillRectColor(paramGraphics, this.viewWidth - 160, this.panelTop, 160, 16, 16777215);
      Painter.fillRectColor(paramGraphics, this.viewWidth - 160 + 1, this.panelTop + 1, 158, 14, 4144959);
      drawFrame(paramGraphics, 96, this.viewWidth - 160 + 2, this.panelTop + 2, 20, 1);
      if (this.players[0].balance <= 0)
      {
        this.painter.drawText(paramGraphics, new StringBuffer(String.valueOf(this.players[0].balance)).toString(), this.viewWidth - 2, this.panelTop + 2, 24, 1, 0);
        return;
      }
      drawGroupedNumber(paramGraphics, new StringBuffer(String.valueOf(this.players[0].balance)).toString(), this.viewWidth - 2, this.panelTop + 2, 24, 1);
      return;
    }
    Painter.fillRectColor(paramGraphics, this.viewWidth - 160, this.panelTop + 17, 160, 16, 16777215);
    Painter.fillRectColor(paramGraphics, this.viewWidth - 160 + 1, this.panelTop + 18, 158, 14, 4144959);
    drawFrame(paramGraphics, 87, this.viewWidth - 160 + 2, this.panelTop + 19, 20, 1);
    if (this.players[0].balance <= 0)
    {
      this.painter.drawText(paramGraphics, new StringBuffer(String.valueOf(this.players[0].balance)).toString(), this.viewWidth - 2, this.panelTop + 19, 24, 1, 0);
      return;
    }
    drawGroupedNumber(paramGraphics, new StringBuffer(String.valueOf(this.players[0].balance)).toString(), this.viewWidth - 2, this.panelTop + 19, 24, 1);
  }

  private void drawActor(Graphics paramGraphics, int paramInt)
  {
    if (paramInt < 0)
    {
      for (int i = 0; i < 6; i++)
        drawActor(paramGraphics, i);
      return;
    }
    drawHeader(paramGraphics, this.actors[paramInt].x - this.actors[paramInt].width / 2, this.actors[paramInt].y - this.actors[paramInt].height, this.actors[paramInt].width, this.actors[paramInt].height);
    int variant = this.actors[paramInt].variant;
    int width;
    int height;
    if (this.actors[paramInt].kind == 1)
    {
      width = 30;
      height = 24;
      this.frameOffset = 0;
    }
    else
    {
      if (this.actors[paramInt].kind != 2)
        return;
      variant = 4;
      if (this.actors[paramInt].frame > 12)
      {
        width = 15;
        height = 19;
        this.frameOffset = -9;
      }
      else
      {
        int frame;
        if ((frame = this.actors[paramInt].frame) > 3)
          this.frameOffset = -2;
        else
          this.frameOffset = 0;
        width = 19;
        height = 22;
      }
    }
    this.actors[paramInt].x = this.actors[paramInt].targetX;
    this.actors[paramInt].y = this.actors[paramInt].targetY;
    this.actors[paramInt].width = width;
    this.actors[paramInt].height = height;
    Painter.drawImageSafe(paramGraphics, this.painter.images[(23 + variant * 13 + this.actors[paramInt].frame + this.frameOffset)], this.actors[paramInt].x, this.actors[paramInt].y, 33);
  }

  private void drawTradeIntro(Graphics paramGraphics)
  {
    switch (this.introPhase)
    {
    case 0:
      if (this.transitionTimer <= 0)
      {
        for (int i = 0; i < 4; i++)
          this.calc.computeParams(this, i, this.progress.total, this.progress.current, false, this.cards[i]);
      }
      if (this.viewWidth >= 142)
      {
        this.textBox.drawFrame9Patch(paramGraphics, this.centerY - 50, 140, 100);
        for (int i = 0; i < (this.pageIndex != this.pageCount - 1 ? this.linesPerPage : this.lineCount % this.linesPerPage == 0 ? this.linesPerPage : this.lineCount % this.linesPerPage); i++)
          this.painter.drawBytes(paramGraphics, this.pageLines[(this.pageIndex * this.linesPerPage + i)], this.centerX, this.centerY - 18 - this.scrollOffset + i * 12, 17, 0);
        this.painter.drawText(paramGraphics, new StringBuffer(String.valueOf(this.pageIndex + 1)).append("/").append(this.pageCount).toString(), this.centerX, this.centerY + 26, 33, 1, 0);
        if ((this.pageIndex >= this.pageCount - 1) && (this.pageIndex > 0))
          Painter.drawImageSafe(paramGraphics, this.painter.images[3], this.centerX - 17, this.centerY + 26, 40);
        if ((this.pageIndex <= 0) && (this.pageIndex < this.pageCount - 1))
          Painter.drawImageSafe(paramGraphics, this.painter.images[4], this.centerX + 17, this.centerY + 26, 36);
        drawFrame(paramGraphics, 2, this.centerX + 70 - 14, this.centerY + 40, 40, 1);
        return;
      }
      break;
    case 1:
      {
        // width and height of each card's clip box, two frames per card
        byte[][] clipSizes = { { 42, 21 }, { 42, 21 }, { 46, 20 }, { 35, 28 }, { 46, 21 }, { 46, 26 }, { 46, 21 }, { 40, 28 } };
        if (this.transitionTimer == 0)
        {
          if (this.background != null)
            Painter.drawImageSafe(paramGraphics, this.background, 0, 0, 20);
          drawScreen(paramGraphics);
          drawBalancePanel(paramGraphics);
          if (this.soundOn)
            requestScreen(8, false);
        }
        else
        {
          drawHeader(paramGraphics, this.viewLeft, this.cards[0].y - 30 + 10, this.viewWidth, 67);
        }
        for (int i = 0; i < 4; i++)
        {
          int column = i % 2;
          int frame = 0;
          if (column == 0)
          {
            if (this.cards[i].x > 48 + this.viewLeft)
            {
              this.cards[i].x -= 6;
              if ((i == 0) && (this.cards[i].x == 48 + this.viewLeft) && (this.soundOn))
                requestScreen(9, false);
            }
            else if (this.cards[i].x > 36 + this.viewLeft)
            {
              this.cards[i].x--;
              frame = 1;
            }
            else if (this.cards[i].x > 33 + this.viewLeft)
            {
              this.cards[i].x--;
            }
          }
          else if (this.cards[i].x > 111 + this.viewLeft)
          {
            this.cards[i].x -= 6;
            if (((this.cards[1].visible) || (this.cards[3].visible)) && (i == 1) && (this.cards[i].x == 107 + this.viewLeft) && (this.soundOn))
              requestScreen(9, false);
          }
          else if (this.cards[i].x > 99 + this.viewLeft)
          {
            this.cards[i].x--;
            frame = 1;
          }
          else if (this.cards[i].x > 96 + this.viewLeft)
          {
            this.cards[i].x--;
          }
          if (this.cards[i].visible)
          {
            paramGraphics.setClip(this.cards[i].x - (byte)(clipSizes[(i * 2 + frame)][0] / 2), this.cards[i].y - clipSizes[(i * 2 + frame)][1] + 10, clipSizes[(i * 2 + frame)][0], clipSizes[(i * 2 + frame)][1]);
            Painter.drawImageSafe(paramGraphics, this.painter.images[(108 + (i <= 1 ? 0 : 2) + (frame == 0 ? 0 : 1))], this.cards[i].x - (byte)(clipSizes[(i * 2 + frame)][0] / 2) - (i % 2 == 1 ? clipSizes[(i * 2 + frame - 2)][0] : (byte)0), this.cards[i].y + 10, 36);
            paramGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            if (this.cards[i].x > this.viewLeft + 26 + 8 + (i % 2 == 1 ? 20 : 0) + 35 * column)
              Painter.drawImageSafe(paramGraphics, this.painter.images[112], this.cards[i].x + 13, this.cards[i].y + 1, 36);
          }
        }
        if (this.cards[1].x <= 96 + this.viewLeft)
        {
          this.selectedSource = 0;
          this.selectedTier = 0;
          this.tradeAmount = this.cards[this.selectedSource].amount;
          if (this.economy.getAmount() < this.tradeAmount)
            this.tradeAmount = this.economy.getAmount();
          this.needsRepaint = true;
          this.state = 19;
          enterState(true, 80);
          return;
        }
        if (this.screenWidth > 176)
          Painter.fillRectColor(paramGraphics, this.viewRight, this.cards[0].y - 20, this.screenWidth - this.viewRight, 41, 16777215);
        break;
      }
    default:
      break;
    }
  }

  public static char scoreToRank(int paramInt)
  {
    if (paramInt >= 95)
      return '\0';
    if (paramInt >= 85)
      return '\u0001';
    if (paramInt >= 75)
      return '\u0002';
    if (paramInt >= 65)
      return '\u0003';
    return '\u0004';
  }

  private void drawTradeDetails(Graphics paramGraphics, boolean paramBoolean)
  {
    int rowHeight = (this.viewHeight - 18) / 10;
    if (paramBoolean)
      paintSeats(paramGraphics, this.selectedSource, this.selectedTier);
    int shownAmount = 0;
    int tier;
    if (this.selectedSource == 0)
    {
      this.availableAmount = this.economy.getAmount();
      tier = 0;
    }
    else
    {
      this.availableAmount = FactoryMath.outputOf(this.factories[(this.selectedSource - 1)]);
      tier = this.factories[(this.selectedSource - 1)].level / 2;
    }
    if (tier != this.selectedTier)
    {
      this.availableAmount = 0;
    }
    else
    {
      if (this.tradeAmount > this.availableAmount)
        this.tradeAmount = this.availableAmount;
      if (this.tradeAmount < 0)
        this.tradeAmount = 0;
      shownAmount = this.tradeAmount;
    }
    if (tier != this.selectedTier)
    {
      this.availableAmount = 0;
    }
    else
    {
      if (this.tradeAmount > this.availableAmount)
        this.tradeAmount = this.availableAmount;
      if (this.tradeAmount < 0)
        this.tradeAmount = 0;
      shownAmount = this.tradeAmount;
      if ((this.tradeAmount == this.availableAmount) && (this.availableAmount != 0))
        Painter.drawImageSafe(paramGraphics, this.painter.images[5], this.centerX + 30, this.panelTop + this.painter.images[119].getHeight() + rowHeight * 6, 17);
      if ((this.tradeAmount == 0) && (this.availableAmount != 0))
        Painter.drawImageSafe(paramGraphics, this.painter.images[6], this.centerX + 30, this.panelTop + this.painter.images[119].getHeight() + rowHeight * 6, 17);
      if ((this.tradeAmount > 0) && (this.tradeAmount < this.availableAmount))
      {
        Painter.drawImageSafe(paramGraphics, this.painter.images[6], this.centerX + 30, this.panelTop + this.painter.images[119].getHeight() + rowHeight * 6, 24);
        Painter.drawImageSafe(paramGraphics, this.painter.images[5], this.centerX + 32, this.panelTop + this.painter.images[119].getHeight() + rowHeight * 6, 20);
      }
    }
    this.painter.drawBytes(paramGraphics, this.sourceNames[this.selectedSource], this.columnX[0] + 5, this.panelTop + this.painter.images[119].getHeight() + rowHeight * 2 / 2, 6, 1);
    this.prefixBytes = this.statLabels[0];
    this.numberText = new StringBuffer().append(this.cards[this.selectedSource].amount).append(" ").toString();
    this.valueBytes = this.numberText.getBytes();
    this.unitBytes = this.unitNames[(this.selectedSource == 0 ? 1 : 3)];
    this.composedBytes = new byte[this.prefixBytes.length + this.valueBytes.length + this.unitBytes.length];
    System.arraycopy(this.prefixBytes, 0, this.composedBytes, 0, this.prefixBytes.length);
    System.arraycopy(this.valueBytes, 0, this.composedBytes, this.prefixBytes.length, this.valueBytes.length);
    System.arraycopy(this.unitBytes, 0, this.composedBytes, this.prefixBytes.length + this.valueBytes.length, this.unitBytes.length);
    this.pageIndex = 0;
    this.textBox.setPageItems(false, 160, 10, 0);
    this.painter.drawBytes(paramGraphics, this.pageLines[0], this.columnX[0] + 5, this.panelTop + this.painter.images[119].getHeight() + rowHeight * 2, 20, 0);
    resetBuffers(true);
    this.prefixBytes = this.statLabels[5];
    this.numberText = " ";
    this.valueBytes = this.numberText.getBytes();
    this.unitBytes = this.rankNames[scoreToRank(this.cards[this.selectedSource].quality)];
    this.composedBytes = new byte[this.prefixBytes.length + this.valueBytes.length + this.unitBytes.length];
    System.arraycopy(this.prefixBytes, 0, this.composedBytes, 0, this.prefixBytes.length);
    System.arraycopy(this.valueBytes, 0, this.composedBytes, this.prefixBytes.length, this.valueBytes.length);
    System.arraycopy(this.unitBytes, 0, this.composedBytes, this.prefixBytes.length + this.valueBytes.length, this.unitBytes.length);
    this.pageIndex = 0;
    this.textBox.setPageItems(false, 160, 10, 0);
    this.painter.drawBytes(paramGraphics, this.pageLines[0], this.columnX[0] + 5, this.panelTop + this.painter.images[119].getHeight() + rowHeight * 3, 20, 0);
    resetBuffers(true);
    int quality;
    if (this.selectedSource == 0)
    {
      if (this.availableAmount == 0)
        quality = 0;
      else
        quality = this.economy.getQuality();
    }
    else if (this.availableAmount == 0)
      quality = 0;
    else
      quality = FactoryMath.qualityOf(this.factories[(this.selectedSource - 1)]);
    this.prefixBytes = this.statLabels[1];
    this.numberText = new StringBuffer().append(this.availableAmount).append(" ").toString();
    this.valueBytes = this.numberText.getBytes();
    this.unitBytes = this.unitNames[(this.selectedSource == 0 ? 1 : 3)];
    this.composedBytes = new byte[this.prefixBytes.length + this.valueBytes.length + this.unitBytes.length];
    System.arraycopy(this.prefixBytes, 0, this.composedBytes, 0, this.prefixBytes.length);
    System.arraycopy(this.valueBytes, 0, this.composedBytes, this.prefixBytes.length, this.valueBytes.length);
    System.arraycopy(this.unitBytes, 0, this.composedBytes, this.prefixBytes.length + this.valueBytes.length, this.unitBytes.length);
    this.pageIndex = 0;
    this.textBox.setPageItems(false, 160, 10, 0);
    this.painter.drawBytes(paramGraphics, this.pageLines[0], this.columnX[0] + 5, this.panelTop + this.painter.images[119].getHeight() + rowHeight * 4, 20, 0);
    resetBuffers(true);
    this.prefixBytes = this.statLabels[5];
    this.numberText = " ";
    this.valueBytes = this.numberText.getBytes();
    this.unitBytes = this.rankNames[scoreToRank(quality)];
    this.composedBytes = new byte[this.prefixBytes.length + this.valueBytes.length + this.unitBytes.length];
    System.arraycopy(this.prefixBytes, 0, this.composedBytes, 0, this.prefixBytes.length);
    System.arraycopy(this.valueBytes, 0, this.composedBytes, this.prefixBytes.length, this.valueBytes.length);
    System.arraycopy(this.unitBytes, 0, this.composedBytes, this.prefixBytes.length + this.valueBytes.length, this.unitBytes.length);
    this.pageIndex = 0;
    this.textBox.setPageItems(false, 160, 10, 0);
    this.painter.drawBytes(paramGraphics, this.pageLines[0], this.columnX[0] + 5, this.panelTop + this.painter.images[119].getHeight() + rowHeight * 5, 20, 0);
    resetBuffers(true);
    this.prefixBytes = this.statLabels[2];
    this.numberText = new StringBuffer().append(shownAmount).append(" ").toString();
    this.valueBytes = this.numberText.getBytes();
    this.unitBytes = this.unitNames[(this.selectedSource == 0 ? 1 : 3)];
    this.suffixBytes = "".getBytes();
    this.composedBytes = new byte[this.prefixBytes.length + this.valueBytes.length + this.unitBytes.length + this.suffixBytes.length];
    System.arraycopy(this.prefixBytes, 0, this.composedBytes, 0, this.prefixBytes.length);
    System.arraycopy(this.valueBytes, 0, this.composedBytes, this.prefixBytes.length, this.valueBytes.length);
    System.arraycopy(this.unitBytes, 0, this.composedBytes, this.prefixBytes.length + this.valueBytes.length, this.unitBytes.length);
    System.arraycopy(this.suffixBytes, 0, this.composedBytes, this.prefixBytes.length + this.valueBytes.length + this.unitBytes.length, this.suffixBytes.length);
    this.pageIndex = 0;
    this.textBox.setPageItems(false, 160, 10, 0);
    this.painter.drawBytes(paramGraphics, this.pageLines[0], this.columnX[0] + 5, this.panelTop + this.painter.images[119].getHeight() + rowHeight * 6, 20, 0);
    this.painter.drawBytes(paramGraphics, this.statLabels[6], this.columnX[0] + 5, this.panelTop + this.painter.images[119].getHeight() + rowHeight * 7, 20, 0);
    resetBuffers(true);
    int unitPrice = this.cards[this.selectedSource].prices[this.selectedTier] * (100 + this.priceBonus[this.selectedSource]) / 100;
    this.prefixBytes = this.statLabels[3];
    this.numberText = new StringBuffer().append(unitPrice).append("0").toString();
    this.valueBytes = this.numberText.getBytes();
    this.painter.seekChar(87, 0);
    this.suffixBytes = this.painter.readLine(0);
    this.composedBytes = new byte[this.prefixBytes.length + this.valueBytes.length + this.suffixBytes.length];
    System.arraycopy(this.prefixBytes, 0, this.composedBytes, 0, this.prefixBytes.length);
    System.arraycopy(this.valueBytes, 0, this.composedBytes, this.prefixBytes.length, this.valueBytes.length);
    System.arraycopy(this.suffixBytes, 0, this.composedBytes, this.prefixBytes.length + this.valueBytes.length, this.suffixBytes.length);
    this.pageIndex = 0;
    this.textBox.setPageItems(false, 160, 10, 0);
    this.painter.drawBytes(paramGraphics, this.pageLines[0], this.columnX[0] + 5, this.panelTop + this.painter.images[119].getHeight() + rowHeight * 8, 20, 0);
    resetBuffers(true);
    this.prefixBytes = this.statLabels[4];
    if (shownAmount * unitPrice == 0)
      this.numberText = new StringBuffer().append(shownAmount * unitPrice).toString();
    else
      this.numberText = new StringBuffer().append(shownAmount * unitPrice).append("0").toString();
    this.valueBytes = this.numberText.getBytes();
    this.painter.seekChar(87, 0);
    this.suffixBytes = this.painter.readLine(0);
    this.composedBytes = new byte[this.prefixBytes.length + this.valueBytes.length + this.suffixBytes.length];
    System.arraycopy(this.prefixBytes, 0, this.composedBytes, 0, this.prefixBytes.length);
    System.arraycopy(this.valueBytes, 0, this.composedBytes, this.prefixBytes.length, this.valueBytes.length);
    System.arraycopy(this.suffixBytes, 0, this.composedBytes, this.prefixBytes.length + this.valueBytes.length, this.suffixBytes.length);
    this.pageIndex = 0;
    this.textBox.setPageItems(false, 160, 10, 0);
    this.painter.drawBytes(paramGraphics, this.pageLines[0], this.columnX[0] + 5, this.panelTop + this.painter.images[119].getHeight() + rowHeight * 9, 20, 0);
    resetBuffers(true);
  }
}
