/*
 * Draws the game's splash, menu, options, help, save-slot, story-text and in-game report screens,
 * and turns key codes into changes of the shared GameState. Draw methods and key handlers
 * communicate only through state fields. The handlers move pageIndex (selected row) and pageCount
 * (column or page), then set phase and usually call enterPhase. Most draw methods return unless
 * canContinue or redrawRequested is set, and clear that flag once they have painted. Text screens
 * first wrap a byte text into state.pageLines through layoutText or inline copies of it, which
 * also set lineTotal, linesPerPage, pageTotal and contentOffset for the draw loops. Images sit in
 * assets.images at fixed slot numbers, are loaded on demand and are released by resetGameState.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Paints the menu and information screens and handles their keys.
 */
public final class MenuScreen {
	/**
	 * Shared game state. Apart from the layout copies below and the three typewriter fields, every
	 * method keeps its screen state in this object's fields, so any other code that reads phase,
	 * pageIndex or pageLines sees the same values.
	 */
	public GameState state;
	/**
	 * Image, glyph-metric and text-wrap holder taken from state.painter. Images are addressed by
	 * fixed slot numbers: 3 and 4 are drawn as the left and right arrows, 9 behind most menus, and
	 * 13 to 20 as button and frame pieces.
	 */
	public BitmapFont assets;
	/**
	 * The layout values from here to boundBottom are int copies made once in the constructor, so
	 * later changes to state's screen fields do not reach this object.
	 */
	public int originX;
	public int originY;
	public int panelWidth;
	public int panelHeight;
	public int centerX;
	public int centerY;
	/**
	 * boundRight and boundBottom come from the clip size. Button rows, frames and text panels are
	 * centred as (boundRight - width) / 2, and the soft-key hint strip is placed 20 px above
	 * boundBottom.
	 */
	public int boundRight;
	public int boundBottom;
	// Line of the current page being typed out
	public int lineIndex;
	// Character of that line being typed out
	public int charIndex;
	// True while the text is still being typed out
	public boolean typing = true;

	/**
	 * Must run after state has its painter and screen metrics set, because the values are copied
	 * here and never read from state again.
	 */
	public MenuScreen(GameState state) {
		this.state = state;
		this.assets = state.painter;
		this.originX = state.clipX;
		this.originY = state.topY;
		this.panelWidth = state.screenWidth;
		this.panelHeight = state.bottomY;
		this.centerX = state.centerX;
		this.centerY = state.centerY;
		this.boundRight = state.clipWidth;
		this.boundBottom = state.clipHeight;
	}

	/**
	 * Loads the logo and the title screen images.
	 */
	public final void loadTitleImages() {
		// The four loads run together only when both slot 0 and slot 2 are still empty. A partly
		// filled set is therefore not reloaded here.
		if (assets.images[0] == null && assets.images[2] == null) {
			state.loadResource("logo", 0);
			state.loadResource("mainmenu_bar", 13);
			state.loadResource("popup", 151);
			state.loadResource("title", 10);
		}
		// Slot 0 is requested on every call, whether or not the block above ran.
		state.loadResource("logo", 0);
	}

	/**
	 * Loads the intro background and arrow images.
	 */
	public final void loadIntroImages() {
		// Each image is loaded only when its slot is still null, so repeated calls do not load the
		// same image twice.
		if (assets.images[9] == null) {
			state.loadResource("intro", 9);
		}
		if (assets.images[3] == null) {
			state.loadResource("arrow", 3);
		}
	}

	/**
	 * Loads the intro images and reads the three save slot entries.
	 */
	public final void initSlots() {
		// Repeats the on-demand loads of loadIntroImages, so the slot menu has its background and
		// arrow even when it is the first screen to need them.
		if (assets.images[9] == null) {
			state.loadResource("intro", 9);
		}
		if (assets.images[3] == null) {
			state.loadResource("arrow", 3);
		}

		// All three entries are created fresh here, so earlier day values are dropped before
		// empty slots are marked.
		for (int i = 0; i < 3; i++) {
			state.saveSlots[i] = new SaveInfo();
		}

		// Slots without a saved game are marked with day 100
		for (int i = 0; i < 3; i++) {
			// hasSave is asked per slot index. Only slots that report a save go on to loadSlot,
			// and a failed load is treated like an empty slot.
			if (!state.hasSave(i)) {
				// Day 100 is the value that drawSlotMenu tests to draw labels[8] instead of a
				// date, and that handleSlotKey tests to refuse moving on from an empty slot.
				state.saveSlots[i].day = 100;
			} else if (!state.loadSlot()) {
				state.saveSlots[i].day = 100;
			}
		}
	}

	/**
	 * Loads the main menu button images.
	 */
	public final void loadMainMenuBar() {
		if (assets.images[13] == null && assets.images[14] == null && assets.images[15] == null) {
			state.loadResource("mainmenu_bar", 13);
		}
	}

	/**
	 * Wraps text number index for the start-menu overlay with font 1 metrics in a 100 by 100 box
	 * and fixes 7 lines per page. handleStartMenuKey calls this when no save exists, and
	 * drawTwoRowMenu then draws the result while playing is set.
	 */
	private void loadTextGroup(int index) {
		// linesPerPage is set before pageCount is asked, so pageTotal is computed for 7-line
		// pages. For example, 16 wrapped lines give three pages: 7, 7 and 2 lines.
		state.linesPerPage = 7;
		state.headerBytes = state.loadBytes(index);
		assets.setMarker(';');
		state.pageLines = assets.wrapText(state.headerBytes, 100, 100, assets.glyphWidths[1], assets.glyphHeights[1], 2);
		state.lineTotal = state.pageLines.length;
		state.pageTotal = assets.pageCount(state.linesPerPage);
	}

	/**
	 * Splash sequence driven by paintCount. Outside a game, counts 0 to 9 show images[0], 11 to 19
	 * show images[1] and 21 to 29 show images[2]. Inside a game the images[1] panel is skipped and
	 * 11 to 19 show images[2].
	 */
	public final void drawScreen(Graphics gfx) {
		if (!state.inGame) {
			if (state.paintCount < 10) {
				drawPanelA(gfx);
				return;
			}
			// paintCount values 10, 20 and exactly 30 draw nothing and return. Above 30 the code
			// falls through and opens screen 3, or screen 5 when in game and loadOption() succeeds.
			if (state.paintCount > 10 && state.paintCount < 20) {
				drawPanelB(gfx);
				return;
			}
			if (state.paintCount > 20 && state.paintCount < 30) {
				drawPanelC(gfx);
				return;
			}
			if (state.paintCount <= 30) {
				return;
			}
			state.redrawRequested = true;
		} else {
			// In-game splash: counts 21 to 30 draw nothing and simply return until the count
			// passes 30.
			if (state.paintCount < 10) {
				drawPanelA(gfx);
				return;
			}
			if (state.paintCount > 10 && state.paintCount < 20) {
				drawPanelC(gfx);
				return;
			}
			if (state.paintCount <= 30) {
				return;
			}
			// When loadOption returns false, control leaves the else block and reaches the phase 3
			// switch below, without redrawRequested having been set on this path.
			if (state.loadOption()) {
				state.redrawRequested = true;
				state.canContinue = true;
				state.phase = 5;
				state.enterPhase(true, 0);
				return;
			}
		}

		// Both paths that arrive here set canContinue first, so the next screen's draw method
		// passes its canContinue guard on its first paint.
		state.canContinue = true;
		state.phase = 3;
		state.enterPhase(true, 0);
	}

	/**
	 * The three splash panels differ only in the image slot they centre. They fill from the live
	 * state.topY rather than the cached originY.
	 */
	private void drawPanelA(Graphics gfx) {
		BitmapFont.fillRectColor(gfx, originX, state.topY, panelWidth, panelHeight, 16777215);
		BitmapFont.drawImageSafe(gfx, assets.images[0], centerX, centerY, 3);
	}

	private void drawPanelB(Graphics gfx) {
		BitmapFont.fillRectColor(gfx, originX, state.topY, panelWidth, panelHeight, 16777215);
		BitmapFont.drawImageSafe(gfx, assets.images[1], centerX, centerY, 3);
	}

	private void drawPanelC(Graphics gfx) {
		BitmapFont.fillRectColor(gfx, originX, state.topY, panelWidth, panelHeight, 16777215);
		BitmapFont.drawImageSafe(gfx, assets.images[2], centerX, centerY, 3);
	}

	/**
	 * Draws the dialog with its label between the left and right arrows.
	 *
	 * @param gfx the graphics to draw on
	 */
	public final void drawDialog(Graphics gfx) {
		// Draws only on a frame where canContinue is set, and clears it at the end, so one request
		// gives one paint.
		if (!state.canContinue) {
			return;
		}

		// The label is assumed to be 8 px per byte. For a 10-byte label, half its width is 40, so
		// the right arrow starts at centerX + 45 and the left arrow ends 5 px before centerX - 40.
		int leftArrowX = centerX - state.labels[5 + state.pageCount].length * 8 / 2 - assets.images[3].getWidth() - 5;
		// With pageCount at 0 or 1, which is the range handleSelect keeps, the label shown between
		// the arrows is labels[5] or labels[6].
		int rightArrowX = centerX + state.labels[5 + state.pageCount].length * 8 / 2 + 5;

		BitmapFont.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
		BitmapFont.drawImageSafe(gfx, assets.images[9], originX, originY, 20);
		// Title bar with 6 middle tiles at the top. The title text is centred vertically on half
		// the height of the middle tile image 17.
		drawFrame9Patch(gfx, centerX, originY + 5 - 1, 6);
		assets.drawBytes(gfx, state.labels[1], centerX - state.labels[1].length * 8 / 2, originY + 5 - 1 + assets.images[17].getHeight() / 2, 6, 1);

		// The option panel is 168 by 72 and its top is centerY - 24. The label and arrows at
		// centerY + 5 therefore sit inside it.
		drawTextPanelFrame(gfx, centerY - 64 + 40, 168, 72);
		assets.drawBytes(gfx, state.labels[5 + state.pageCount], centerX - state.labels[5 + state.pageCount].length * 8 / 2, centerY + 5, 20, 1);
		BitmapFont.drawImageSafe(gfx, assets.images[4], rightArrowX, centerY + 5, 20);
		BitmapFont.drawImageSafe(gfx, assets.images[3], leftArrowX, centerY + 5, 20);

		// The hint strip is blacked out before the hint text is drawn, so text from the previous
		// screen does not show through.
		BitmapFont.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
		drawKeyHint(gfx, 2, -6, 1);
		state.canContinue = false;
	}

	/**
	 * Draws the title screen.
	 *
	 * @param gfx the graphics to draw on
	 */
	public final void drawTitleScreen(Graphics gfx) {
		// Draws only when canContinue is set. The text in the middle is whatever headerBytes last
		// held, and loadTextGroup, loadPagedTextPage and drawStatusPage all overwrite that field.
		if (!state.canContinue) {
			return;
		}

		BitmapFont.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
		BitmapFont.drawImageSafe(gfx, assets.images[9], originX, originX, 20);

		BitmapFont.drawImageSafe(gfx, assets.images[10], centerX, originY + 18, 17);
		BitmapFont.drawImageSafe(gfx, assets.images[11], centerX, panelHeight - 5, 33);
		// headerBytes is drawn as one block centred on the screen, without wrapping into
		// pageLines.
		assets.drawBytes(gfx, state.headerBytes, centerX, centerY, 3, 1);
		state.canContinue = false;
	}

	/**
	 * Draws the main menu rows with the selected row highlighted.
	 *
	 * @param gfx the graphics to draw on
	 */
	public final void drawListMenu(Graphics gfx) {
		// The canContinue guard gates the whole method. The menu body below also needs
		// redrawRequested, which handleMainMenuKey sets on every key.
		if (!state.canContinue) {
			return;
		}

		// Rows and gaps share the space above the 20 px hint strip. With panelHeight 320, a button
		// height of 29 and five rows, this gives (320 - 20 - 30 * 5) / 6 = 25. Row i then has its
		// top at originY + 25 + i * 55.
		int spacing = (panelHeight - 20 - (assets.images[13].getHeight() + 1) * (state.canOpenLink ? 6 : 5)) / (state.canOpenLink ? 7 : 6);

		if (state.redrawRequested) {
			BitmapFont.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
			BitmapFont.drawImageSafe(gfx, assets.images[9], originX, originX, 20);

			// Row 0 uses labels[0] and later rows use labels[i+2]. Without the extra row,
			// row 4 skips ahead to labels[7], so label 6 is shown only when canOpenLink is set.
			for (int i = 0; i < (state.canOpenLink ? 6 : 5); i++) {
				// Both branches draw the same buttons. They differ only in which label row is
				// shown for row 4, matching the row-to-phase mapping in handleMainMenuKey.
				if (state.canOpenLink) {
					drawButtonRow(gfx, originY + spacing + i * (assets.images[13].getHeight() + 1 + spacing), 10);
					if (i < 1) {
						assets.drawBytes(gfx, state.labels[i], centerX - state.labels[i].length * 8 / 2, originY + spacing + i * (assets.images[13].getHeight() + 1 + spacing) + assets.images[13].getHeight() / 2 - 1, 6, 1);
					} else if (i > 0) {
						assets.drawBytes(gfx, state.labels[i + 2], centerX - state.labels[i + 2].length * 8 / 2, originY + spacing + i * (assets.images[13].getHeight() + 1 + spacing) + assets.images[13].getHeight() / 2 - 1, 6, 1);
					}
				} else {
					drawButtonRow(gfx, originY + spacing + i * (assets.images[13].getHeight() + 1 + spacing), 10);
					if (i < 1) {
						assets.drawBytes(gfx, state.labels[i], centerX - state.labels[i].length * 8 / 2, originY + spacing + i * (assets.images[13].getHeight() + 1 + spacing) + assets.images[13].getHeight() / 2 - 1, 6, 1);
					} else if (i > 0 && i != 4) {
						assets.drawBytes(gfx, state.labels[i + 2], centerX - state.labels[i + 2].length * 8 / 2, originY + spacing + i * (assets.images[13].getHeight() + 1 + spacing) + assets.images[13].getHeight() / 2 - 1, 6, 1);
					} else if (i == 4) {
						assets.drawBytes(gfx, state.labels[i + 3], centerX - state.labels[i + 3].length * 8 / 2, originY + spacing + i * (assets.images[13].getHeight() + 1 + spacing) + assets.images[13].getHeight() / 2 - 1, 6, 1);
					}
				}
			}

			BitmapFont.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
			// playing decides the hint: text 3 on the right key while the overlay flag is set,
			// otherwise text 2 on the left key.
			if (state.playing) {
				drawKeyHint(gfx, 3, -7, 1);
			} else {
				drawKeyHint(gfx, 2, -6, 1);
			}

			// Highlight the selected row
			if (state.canOpenLink) {
				// The selected row is drawn again with drawFrame9Patch, whose frame and inner
				// button row paint over the label drawn in the loop. The label is therefore drawn
				// once more on top of the frame.
				drawFrame9Patch(gfx, centerX, originY + spacing + state.pageIndex * (assets.images[13].getHeight() + 1 + spacing) - 1, 10);
				if (state.pageIndex < 1) {
					assets.drawBytes(gfx, state.labels[state.pageIndex], centerX - state.labels[state.pageIndex].length * 8 / 2, originY + spacing + state.pageIndex * (assets.images[13].getHeight() + 1 + spacing) + assets.images[13].getHeight() / 2 - 1, 6, 1);
				} else if (state.pageIndex > 0) {
					assets.drawBytes(gfx, state.labels[state.pageIndex + 2], centerX - state.labels[state.pageIndex + 2].length * 8 / 2, originY + spacing + state.pageIndex * (assets.images[13].getHeight() + 1 + spacing) + assets.images[13].getHeight() / 2 - 1, 6, 1);
				}
			} else {
				drawFrame9Patch(gfx, centerX, originY + spacing + state.pageIndex * (assets.images[13].getHeight() + 1 + spacing) - 1, 10);
				if (state.pageIndex < 1) {
					assets.drawBytes(gfx, state.labels[state.pageIndex], centerX - state.labels[state.pageIndex].length * 8 / 2, originY + spacing + state.pageIndex * (assets.images[13].getHeight() + 1 + spacing) + assets.images[13].getHeight() / 2 - 1, 6, 1);
				} else if (state.pageIndex > 0 && state.pageIndex != 4) {
					assets.drawBytes(gfx, state.labels[state.pageIndex + 2], centerX - state.labels[state.pageIndex + 2].length * 8 / 2, originY + spacing + state.pageIndex * (assets.images[13].getHeight() + 1 + spacing) + assets.images[13].getHeight() / 2 - 1, 6, 1);
				} else if (state.pageIndex == 4) {
					assets.drawBytes(gfx, state.labels[state.pageIndex + 3], centerX - state.labels[state.pageIndex + 3].length * 8 / 2, originY + spacing + state.pageIndex * (assets.images[13].getHeight() + 1 + spacing) + assets.images[13].getHeight() / 2 - 1, 6, 1);
				}
			}
			// Nothing is repainted unless redrawRequested is also set, but canContinue is cleared
			// either way.
			state.redrawRequested = false;
		}
		// canContinue is cleared even on frames where the body did not run, so a later paint needs
		// both flags set again.
		state.canContinue = false;
	}

	/**
	 * Draws the two-row start menu.
	 *
	 * @param gfx the graphics to draw on
	 */
	public final void drawTwoRowMenu(Graphics gfx) {
		// Draws the two-row start menu on each canContinue request. When playing is set, it also
		// draws the wrapped text from loadTextGroup in a panel over the menu.
		if (!state.canContinue) {
			return;
		}

		BitmapFont.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
		BitmapFont.drawImageSafe(gfx, assets.images[9], originX, originX, 20);

		for (int i = 0; i < 2; i++) {
			// Row tops are at centerY - 40 and centerY + 3, 43 px apart. The highlight frame below
			// uses the same 43 px step with pageIndex 0 or 1.
			drawButtonRow(gfx, centerY - 40 + i * 43, 10);
			assets.drawBytes(gfx, state.labels[i + 1], centerX - state.labels[i + 1].length * 8 / 2, centerY - 33 + i * 43 - 2, 20, 1);
		}

		BitmapFont.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
		drawKeyHint(gfx, 2, -6, 1);
		// Both soft-key hints are shown while no overlay is open: text 2 on the left key and text
		// 3 on the right key.
		drawKeyHint(gfx, 3, -7, 1);

		drawFrame9Patch(gfx, centerX, centerY - 40 + state.pageIndex * 43 - 1, 10);
		assets.drawBytes(gfx, state.labels[state.pageIndex + 1], centerX - state.labels[state.pageIndex + 1].length * 8 / 2, centerY - 33 + state.pageIndex * 43 - 2, 20, 1);

		// The overlay panel is 142 by 142, with its top 71 px above centerY, so it is centred on
		// the screen over the rows just drawn.
		if (state.playing) {
			drawTextPanelFrame(gfx, centerY - 71, 142, 142);
			// The hint strip is cleared again and only hint 3 on the right key is redrawn. This
			// replaces the two hints drawn above while the overlay is up.
			BitmapFont.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
			drawKeyHint(gfx, 3, -7, 1);

			int lastCount;
			// lastCount is the line count of a partial last page, or a full page when lineTotal
			// divides evenly. For example, 16 lines at 7 per page give 2, and 14 lines give 7.
			if (state.lineTotal % state.linesPerPage > 0) {
				lastCount = state.lineTotal % state.linesPerPage;
			} else {
				lastCount = state.linesPerPage;
			}

			// Rows drawn are linesPerPage on every page but the last, which uses the remainder rule
			// above. shownPage*linesPerPage+i must stay below pageLines.length, so shownPage must be
			// less than pageTotal.
			for (int i = 0; i < (state.shownPage != state.pageTotal - 1 ? state.linesPerPage : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage : state.lineTotal % state.linesPerPage)); i++) {
				// Lines are 14 px apart and centred on lastCount. With lastCount 2, the first line
				// is at centerY - 14 and the second at centerY.
				assets.drawBytes(gfx, state.pageLines[state.shownPage * state.linesPerPage + i], centerX, centerY - lastCount * 14 / 2 + i * 14, 3, 1);
			}
		}
		state.canContinue = false;
	}

	/**
	 * Draws the options menu.
	 *
	 * @param gfx the graphics to draw on
	 */
	public final void drawOptionsMenu(Graphics gfx) {
		// Draws only when canContinue is set. The layout depends on inBattleOptions: two option
		// rows outside battle, three inside.
		if (!state.canContinue) {
			return;
		}

		// Outside battle the box is 138 high and textTop is 69 - 33 = 36, so row 0 is at centerY -
		// 36. In battle the box is 162 high and textTop is 81 - 21 = 60.
		int boxHeight = state.inBattleOptions ? 162 : 138;
		int textTop = boxHeight / 2 - (state.inBattleOptions ? 21 : 33);

		BitmapFont.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
		BitmapFont.drawImageSafe(gfx, assets.images[9], originX, originY, 20);
		drawFrame9Patch(gfx, centerX, originY + 5 - 1, 10);
		assets.drawBytes(gfx, state.labels[3], centerX - state.labels[3].length * 8 / 2, originY + 5 - 1 + assets.images[17].getHeight() / 2, 6, 1);
		drawTextPanelFrame(gfx, centerY - boxHeight / 2, 140, boxHeight);

		for (int i = 0; i < (state.inBattleOptions ? 3 : 2); i++) {
			if (state.inBattleOptions) {
				// In battle, rows use pageLines[1] to pageLines[3], spaced 36 px apart.
				assets.drawBytes(gfx, state.pageLines[i + 1], centerX - state.pageLines[i + 1].length * 8 / 2, centerY - textTop + i * 36, 20, 1);
			} else if (i < 1) {
				assets.drawBytes(gfx, state.pageLines[i + 1], centerX - state.pageLines[i + 1].length * 8 / 2, centerY - textTop + i * 36, 20, 1);
			} else if (i > 0) {
				// Outside battle, the second row skips pageLines[2], uses pageLines[3], and sits
				// 43 px below the first row. The arrow rows below use the same 43 px step.
				assets.drawBytes(gfx, state.pageLines[i + 2], centerX - state.pageLines[i + 2].length * 8 / 2, centerY - textTop + i * 43, 20, 1);
			}
		}

		// The current choice of row 0 is the text at pageLines[5 + soundOption]. Outside battle it
		// is drawn at centerY - (36 - 16) = centerY - 20.
		assets.drawBytes(gfx, state.pageLines[5 + state.soundOption], centerX - state.pageLines[5 + state.soundOption].length * 8 / 2, centerY - (textTop - 16), 20, 1);
		// maxFps is shown one higher than stored, so the stored range 0 to 2 appears as 1 to 3.
		// Outside battle its y is centerY - (36 - 52) + 7 = centerY + 23.
		assets.drawText(gfx, String.valueOf(1 + state.maxFps), centerX - 4, centerY - (textTop - (state.inBattleOptions ? 88 : 52)) + 7, 20, 1, 0);
		// Arrow y follows pageIndex. Outside battle, pageIndex 1 gives centerY - (36 - 16 - 43) =
		// centerY + 23, the same row as the value text.
		BitmapFont.drawImageSafe(gfx, assets.images[3], centerX - 16 - assets.images[3].getWidth(), centerY - (textTop - 16 - state.pageIndex * 43), 20);
		BitmapFont.drawImageSafe(gfx, assets.images[4], centerX + 16, centerY - (textTop - 16 - state.pageIndex * 43), 20);

		BitmapFont.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
		drawKeyHint(gfx, 2, -6, 1);
		state.canContinue = false;
	}

	/**
	 * Draws the help menu.
	 *
	 * @param gfx the graphics to draw on
	 */
	public final void drawHelpMenu(Graphics gfx) {
		// Draws only when canContinue is set. It shows the two help entries with their selection,
		// and a right-key hint that depends on hasPending.
		if (!state.canContinue) {
			return;
		}

		BitmapFont.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
		BitmapFont.drawImageSafe(gfx, assets.images[9], originX, originX, 20);

		for (int i = 0; i < 2; i++) {
			// Unlike drawListMenu, all buttons and the highlight frame are drawn first and the
			// labels afterwards. Every label therefore ends up on top without a second pass.
			drawButtonRow(gfx, centerY - 34 + i * 34, 10);
		}
		drawFrame9Patch(gfx, centerX, centerY - 34 + state.pageIndex * 34 - 1, 10);
		for (int i = 0; i < 2; i++) {
			assets.drawBytes(gfx, state.labels[1 + i], centerX - state.labels[1 + i].length * 8 / 2, centerY - 29 + i * 34 - 1, 20, 1);
		}

		BitmapFont.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
		drawKeyHint(gfx, 3, -6, 1);
		// hasPending is set when handleStartMenuKey starts a new game's opening text, and cleared
		// when handleHelpMenuKey leaves to screen 4. Hint 7 appears only while help was reached on
		// that path.
		if (state.hasPending) {
			drawKeyHint(gfx, 7, -7, 1);
		} else {
			drawKeyHint(gfx, 4, -7, 1);
		}
		state.canContinue = false;
	}

	/**
	 * Draws the five-row help topic menu.
	 *
	 * @param gfx the graphics to draw on
	 */
	public final void drawFiveRowMenu(Graphics gfx) {
		if (!state.canContinue) {
			return;
		}

		// Same spacing rule as drawListMenu with five rows fixed. handleHelpTopicKey keeps
		// pageIndex in 0 to 4 to match.
		int spacing = (panelHeight - 20 - (assets.images[13].getHeight() + 1) * 5) / 6;

		BitmapFont.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
		BitmapFont.drawImageSafe(gfx, assets.images[9], originX, originY, 20);

		for (int i = 0; i < 5; i++) {
			drawButtonRow(gfx, originY + spacing + i * (assets.images[13].getHeight() + 1 + spacing), 10);
		}

		drawFrame9Patch(gfx, centerX, originY + spacing + state.pageIndex * (assets.images[13].getHeight() + 1 + spacing) - 1, 10);

		for (int i = 0; i < 5; i++) {
			// Row i shows labels[i + 3], so the five topics are labels[3] to labels[7].
			assets.drawBytes(gfx, state.labels[i + 3], centerX - state.labels[i + 3].length * 8 / 2, originY + spacing + i * (assets.images[13].getHeight() + 1 + spacing) + assets.images[13].getHeight() / 2 - 1, 6, 1);
		}

		BitmapFont.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
		drawKeyHint(gfx, 3, -6, 1);
		drawKeyHint(gfx, 4, -7, 1);
		state.canContinue = false;
	}

	/**
	 * Draws a page of wrapped text under a title, with the page number and arrows.
	 *
	 * @param gfx the graphics to draw on
	 * @param labelIndex row of the title in labels
	 */
	public final void drawPagedList(Graphics gfx, int labelIndex) {
		// Draws only when canContinue is set. labelIndex picks the title row of labels, and the
		// body lines come from pageLines as laid out before entry.
		if (!state.canContinue) {
			return;
		}

		// textY is the top of the 120-high panel (centerY - 60) plus 22. Multi-page lines start 5
		// px below that and step by the font 1 glyph height plus 2.
		int textY = centerY - 60 + 22;
		drawPanelFrame(gfx, 176, 120, labelIndex);

		if (state.pageTotal > 1) {
			// Page shownPage is drawn. It shows linesPerPage lines on every page except the last,
			// which shows the remainder. For example, 16 lines at 7 per page give pages of 7, 7
			// and 2.
			for (int i = 0; i < (state.shownPage != state.pageTotal - 1 ? state.linesPerPage : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage : state.lineTotal % state.linesPerPage)); i++) {
				assets.drawBytes(gfx, state.pageLines[state.shownPage * state.linesPerPage + i], originX + 19, textY + i * (assets.glyphHeights[1] + 2) + 5, 20, 1);
			}

			// Page number
			assets.drawText(gfx, String.valueOf(new StringBuffer().append(state.shownPage + 1).append("/").append(state.pageTotal)), centerX, centerY + 40, 3, 1, 0);

			// The arrows test pageCount while the lines use shownPage. The list handlers copy
			// pageCount into shownPage after every key, so the two agree.
			if (state.pageCount < state.pageTotal - 1) {
				BitmapFont.drawImageSafe(gfx, assets.images[4], centerX + 25, centerY + 40, 3);
			}
			if (state.pageCount > 0) {
				BitmapFont.drawImageSafe(gfx, assets.images[3], centerX - 25, centerY + 40, 3);
			}
		} else {
			// Single page: the lines are centred on centerY in 14 px steps instead of starting
			// from textY.
			int lastCount;
			if (state.lineTotal % state.linesPerPage > 0) {
				lastCount = state.lineTotal % state.linesPerPage;
			} else {
				lastCount = state.linesPerPage;
			}
			for (int i = 0; i < (state.shownPage != state.pageTotal - 1 ? state.linesPerPage : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage : state.lineTotal % state.linesPerPage)); i++) {
				assets.drawBytes(gfx, state.pageLines[state.shownPage * state.linesPerPage + i], originX + 19, centerY - lastCount * 14 / 2 + i * 14, 20, 1);
			}
		}

		BitmapFont.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
		drawKeyHint(gfx, 4, -7, 1);
		state.canContinue = false;
	}

	/**
	 * Draws the About text under its title, with the page number and arrows.
	 *
	 * @param gfx the graphics to draw on
	 */
	public final void drawAboutPage(Graphics gfx) {
		if (!state.canContinue) {
			return;
		}

		// Same page layout as drawPagedList, except the lines are centred on centerX, the title
		// comes from headerBytes2 instead of a labels row, and the hint is text 2 on the right
		// key.
		int textY = centerY - 60 + 22;

		BitmapFont.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
		BitmapFont.drawImageSafe(gfx, assets.images[9], originX, originY, 20);

		// Title bar with 9 middle tiles, the same width drawPanelFrame uses.
		drawFrame9Patch(gfx, centerX, originY + 5 - 1, 9);
		drawTextPanelFrame(gfx, centerY - 60, 176, 120);
		assets.drawBytes(gfx, state.headerBytes2, centerX - state.headerBytes2.length * 8 / 2, originY + 5 - 1 + assets.images[17].getHeight() / 2, 6, 1);

		if (state.pageTotal > 1) {
			for (int i = 0; i < (state.shownPage != state.pageTotal - 1 ? state.linesPerPage : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage : state.lineTotal % state.linesPerPage)); i++) {
				assets.drawBytes(gfx, state.pageLines[state.shownPage * state.linesPerPage + i], centerX, textY + i * (assets.glyphHeights[1] + 2) + 5, 17, 1);
			}

			assets.drawText(gfx, String.valueOf(new StringBuffer().append(state.shownPage + 1).append("/").append(state.pageTotal)), centerX, centerY + 40, 3, 1, 0);

			if (state.pageCount < state.pageTotal - 1) {
				BitmapFont.drawImageSafe(gfx, assets.images[4], centerX + 25, centerY + 40, 3);
			}
			if (state.pageCount > 0) {
				BitmapFont.drawImageSafe(gfx, assets.images[3], centerX - 25, centerY + 40, 3);
			}
		} else {
			int lastCount;
			if (state.lineTotal % state.linesPerPage > 0) {
				lastCount = state.lineTotal % state.linesPerPage;
			} else {
				lastCount = state.linesPerPage;
			}
			for (int i = 0; i < (state.shownPage != state.pageTotal - 1 ? state.linesPerPage : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage : state.lineTotal % state.linesPerPage)); i++) {
				assets.drawBytes(gfx, state.pageLines[state.shownPage * state.linesPerPage + i], centerX, centerY - lastCount * 14 / 2 + i * 14, 3, 1);
			}
		}

		BitmapFont.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
		drawKeyHint(gfx, 2, -7, 1);
		state.canContinue = false;
	}

	/**
	 * Draws the save slot menu.
	 *
	 * @param gfx the graphics to draw on
	 * @param titleIndex row of the title in labels
	 */
	public final void drawSlotMenu(Graphics gfx, int titleIndex) {
		// Draws only when canContinue is set. It shows three save entries from state.saveSlots,
		// which initSlots fills, with pageIndex selecting one of them.
		if (!state.canContinue) {
			return;
		}

		BitmapFont.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
		BitmapFont.drawImageSafe(gfx, assets.images[9], originX, originY, 20);

		drawFrame9Patch(gfx, centerX, originY + 5 - 1, 7);
		assets.drawBytes(gfx, state.labels[titleIndex], centerX - state.labels[titleIndex].length * 8 / 2, originY + 5 - 1 + assets.images[17].getHeight() / 2, 6, 1);

		drawTextPanelFrame(gfx, centerY - 64, 128, 128);

		BitmapFont.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
		drawKeyHint(gfx, 3, -7, 1);
		// The left-key hint is offered only when at least one of the three slots reports a save.
		if (state.hasSave(0) || state.hasSave(1) || state.hasSave(2)) {
			drawKeyHint(gfx, 2, -6, 1);
		}

		// The selection bar is filled before the entries so the text stays on top. Its top moves
		// 22 px per slot, the same step as the entry rows.
		BitmapFont.fillRectColor(gfx, centerX - 53, centerY - 29 + state.pageIndex * 22, 106, 15, 3539199);
		for (int i = 0; i < 3; i++) {
			if (state.saveSlots[i].day != 100) {
				// A filled slot shows year and month joined by a dot. For example, year 3 and
				// month 7 give "3.7".
				assets.drawText(gfx, String.valueOf(new StringBuffer().append(state.saveSlots[i].year).append(".").append(state.saveSlots[i].month)), centerX, centerY - 22 + i * 22, 3, 1, 0);
			} else {
				assets.drawBytes(gfx, state.labels[8], centerX - state.labels[8].length * 8 / 2, centerY - 22 + i * 22, 6, 1);
			}
		}
		state.canContinue = false;
	}

	/**
	 * Draws the story or ending text, typed out one character per frame.
	 *
	 * @param gfx the graphics to draw on
	 */
	public final void drawScrollingText(Graphics gfx) {
		// offsetY is the height of the scene picture plus the height of the panel corner image and
		// 5 px. The text rows are placed relative to it, 20 px higher.
		int offsetY = 0;

		if (state.phase == 25 || (state.phase == 61 && state.completed)) {
			if (state.phase == 25) {
				offsetY = assets.images[12].getHeight() + assets.images[151].getHeight() + 5;
			} else {
				offsetY = assets.images[155].getHeight() + assets.images[151].getHeight() + 5;
			}
		}

		// The black fill, picture and panel are painted only on a redraw request. Between
		// requests, each call adds to what is already on screen.
		if (state.redrawRequested) {
			BitmapFont.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);

			if (state.phase == 25) {
				BitmapFont.drawImageSafe(gfx, assets.images[12], originX, originY, 20);
				drawTextPanelFrame(gfx, assets.images[12].getHeight() - 20, panelWidth, panelHeight - assets.images[12].getHeight());
			}
			if (state.phase == 61 && state.completed) {
				BitmapFont.drawImageSafe(gfx, assets.images[155], originX, originY, 20);
				drawTextPanelFrame(gfx, assets.images[155].getHeight() - 20, panelWidth, panelHeight - assets.images[155].getHeight());
			} else if (state.phase == 61 && !state.completed) {
				BitmapFont.drawImageSafe(gfx, assets.images[156], originX, originY, 20);
				drawKeyHint(gfx, 2, -6, 1);
			}
			state.redrawRequested = false;
		}

		// The typewriter and full-page drawing run only for phase 25, or for phase 61 with
		// completed set.
		if (state.phase == 25 || (state.phase == 61 && state.completed)) {
			drawKeyHint(gfx, 5, -6, 1);
			state.drawFrame(gfx, 2, centerX, boundBottom - 4, 33, 1);

			// When typing is false the whole current page is drawn at once. A confirm key press
			// in handlePageKey sets this to skip the typewriter effect.
			if (!typing) {
				for (int i = 0; i < (state.shownPage != state.pageTotal - 1 ? state.linesPerPage : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage : state.lineTotal % state.linesPerPage)); i++) {
					assets.drawBytes(gfx, state.pageLines[state.shownPage * state.linesPerPage + i], originX + assets.images[151].getWidth() + 5, offsetY + i * 14 - 20, 20, 1);
				}
				return;
			}

			// Only the newest character is drawn on each call. Earlier characters of the page stay
			// visible because nothing clears the panel until redrawRequested is set again at the
			// end of the page.
			state.cacheBytes = state.pageLines[state.shownPage * state.linesPerPage + lineIndex];
			// charIndex is passed as the last argument together with the line's start x, so
			// drawByte receives the character's position in the line.
			assets.drawByte(gfx, state.cacheBytes[charIndex], originX + assets.images[151].getWidth() + 5, offsetY + lineIndex * (assets.glyphHeights[1] + 2) - 20, 20, 1, charIndex);

			// charIndex may reach cacheBytes.length + 1, since the test allows one step beyond the
			// last character. The end and line-advance checks below use >= so either value ends
			// the line.
			if (charIndex <= state.cacheBytes.length) {
				charIndex++;
			}

			// The last line of the page is done
			if (lineIndex >= (state.shownPage != state.pageTotal - 1 ? state.linesPerPage - 1 : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage - 1 : state.lineTotal % state.linesPerPage - 1)) && charIndex >= state.cacheBytes.length) {
				// End of page. Clearing charIndex here also stops the line-advance test below from
				// firing on the same call. Setting redrawRequested makes the next call clear the
				// panel and draw the whole page through the branch where typing is false.
				lineIndex = 0;
				charIndex = 0;
				state.redrawRequested = true;
				typing = false;
			}
			// Move on to the next line
			if (lineIndex < (state.shownPage != state.pageTotal - 1 ? state.linesPerPage - 1 : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage - 1 : state.lineTotal % state.linesPerPage)) && charIndex >= state.cacheBytes.length) {
				lineIndex++;
				charIndex = 0;
			}
		}
	}

	/**
	 * Loads text textId and wraps it into pages.
	 *
	 * @param perPage lines per page
	 * @param textId text to load
	 * @param width wrap width
	 * @param height wrap height
	 */
	public final void loadPagedTextPage(int perPage, int textId, int width, int height) {
		// Same wrapping as loadTextGroup, with the box size chosen by the caller and font 1
		// metrics.
		state.headerBytes = state.loadBytes(textId);

		assets.setMarker(';');
		state.pageLines = assets.wrapText(state.headerBytes, width, height, assets.glyphWidths[1], assets.glyphHeights[1], 2);
		state.lineTotal = state.pageLines.length;
		// perPage is passed only to pageCount. state.linesPerPage is left as it was, so the caller
		// must set it to the same value for the draw loops to split pages the same way.
		state.pageTotal = assets.pageCount(perPage);
	}

	private void drawPanelFrame(Graphics gfx, int width, int height, int labelIndex) {
		// Common backdrop for drawPagedList: black fill, background image, a 9-tile title bar
		// holding labels[labelIndex], and a text panel of the given size centred on centerY.
		BitmapFont.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
		BitmapFont.drawImageSafe(gfx, assets.images[9], originX, originY, 20);

		drawFrame9Patch(gfx, centerX, originY + 5 - 1, 9);
		assets.drawBytes(gfx, state.labels[labelIndex], centerX - state.labels[labelIndex].length * 8 / 2, originY + 5 - 1 + assets.images[17].getHeight() / 2, 6, 1);

		drawTextPanelFrame(gfx, centerY - height / 2, width, height);
	}

	/**
	 * Draws a hint text at the left or right soft key.
	 *
	 * @param gfx the graphics to draw on
	 * @param textId row of the hint text
	 * @param keyCode -6 for the left soft key, -7 for the right one
	 * @param font font index
	 */
	public final void drawKeyHint(Graphics gfx, int textId, int keyCode, int font) {
		assets.parseRow(textId, 0);
		byte[] hint = assets.readLine(0);

		// Only -6 (drawn from x = 2) and -7 (drawn from boundRight - 2) place the hint. Any other
		// key code draws nothing.
		if (keyCode == -6) {
			assets.drawBytes(gfx, hint, 2, boundBottom - 4, 36, font);
		} else if (keyCode == -7) {
			assets.drawBytes(gfx, hint, boundRight - 2, boundBottom - 4, 40, font);
		}
	}

	/**
	 * Draws a button row centered on the screen.
	 *
	 * @param gfx the graphics to draw on
	 * @param y top of the row
	 * @param size number of middle tiles
	 */
	private void drawButtonRow(Graphics gfx, int y, int size) {
		// The row is centred on boundRight. For example, with caps 10 px wide, a middle tile 8 px
		// wide, size 10 and boundRight 240, the row is 100 px wide, so x = 70, midX = 80 and x2 =
		// 180.
		int x = (boundRight - (assets.images[13].getWidth() + assets.images[15].getWidth() + size * assets.images[14].getWidth())) / 2;
		int x2 = x + assets.images[13].getWidth() + size * assets.images[14].getWidth();
		int midX = x + assets.images[13].getWidth();
		// The middle tiles and right cap are drawn 2 px lower than the left cap.
		int y2 = y + 2;

		BitmapFont.drawImageSafe(gfx, assets.images[13], x, y, 20);
		for (int i = 0; i < size; i++) {
			BitmapFont.drawImageSafe(gfx, assets.images[14], midX + i * assets.images[14].getWidth(), y2, 20);
		}
		BitmapFont.drawImageSafe(gfx, assets.images[15], x2, y2, 20);
	}

	/**
	 * Draws the highlight frame, with a button row inside, centered on the screen.
	 *
	 * @param gfx the graphics to draw on
	 * @param barCenterX center x passed by the caller, not read
	 * @param top top of the frame
	 * @param size number of middle tiles
	 */
	private void drawFrame9Patch(Graphics gfx, int barCenterX, int top, int size) {
		// The frame uses the same centring rule as drawButtonRow with pieces 16, 17 and 18.
		// barCenterX does not enter the calculation.
		int x = (boundRight - (assets.images[16].getWidth() + assets.images[18].getWidth() + size * assets.images[17].getWidth())) / 2;
		int y = top;
		int x2 = x + assets.images[16].getWidth() + size * assets.images[17].getWidth();
		int y2 = y + 2;

		BitmapFont.drawImageSafe(gfx, assets.images[16], x, y, 20);

		for (int i = 0; i < size; i++) {
			BitmapFont.drawImageSafe(gfx, assets.images[17], x + assets.images[16].getWidth() + (i * assets.images[17].getWidth()), y2, 20);
		}

		BitmapFont.drawImageSafe(gfx, assets.images[18], x2, y2, 20);

		// The button row is drawn inside the frame 1 px lower, after the frame edges. Images 19
		// and 20 are then drawn last so they sit on top of both.
		drawButtonRow(gfx, y + 1, size);

		BitmapFont.drawImageSafe(gfx, assets.images[19], x, y, 17);
		BitmapFont.drawImageSafe(gfx, assets.images[20], x2 + assets.images[18].getWidth(), y2, 17);
	}

	/**
	 * Draws a text panel frame with a white fill, centered on the screen.
	 *
	 * @param gfx the graphics to draw on
	 * @param top top of the panel
	 * @param width panel width
	 * @param height panel height
	 */
	public final void drawTextPanelFrame(Graphics gfx, int top, int width, int height) {
		// The panel is centred horizontally on boundRight. Its four corners are images 151 to 154,
		// with the right and bottom edges placed by the sizes of images 152 and 153.
		int x1 = (boundRight - width) / 2;
		int y1 = top;
		int x2 = x1 + width - assets.images[152].getWidth();
		int sideY = y1 + assets.images[152].getHeight();
		int y2 = y1 + height - assets.images[153].getHeight();
		BitmapFont.drawImageSafe(gfx, assets.images[151], x1, y1, 20);
		BitmapFont.drawImageSafe(gfx, assets.images[152], x2, y1, 20);
		BitmapFont.drawImageSafe(gfx, assets.images[153], x1, y2, 20);
		BitmapFont.drawImageSafe(gfx, assets.images[154], x2, y2, 20);

		// Top and bottom edges
		for (int i = 0; i < 2; i++) {
			// Each of the nine lines is one pixel further inward. Pass i = 0 draws the top band at
			// y1 + k, and pass i = 1 draws the bottom band at y1 + height - 1 - k.
			BitmapFont.drawLine(gfx, x1 + assets.images[152].getWidth(), y1 + i * (height - 1), x1 + (width - assets.images[152].getWidth()), y1 + i * (height - 1), 3808531);
			BitmapFont.drawLine(gfx, x1 + assets.images[152].getWidth(), y1 + 1 + i * (height - 3), x1 + (width - assets.images[152].getWidth()), y1 + 1 + i * (height - 3), 9851195);
			BitmapFont.drawLine(gfx, x1 + assets.images[152].getWidth(), y1 + 2 + i * (height - 5), x1 + (width - assets.images[152].getWidth()), y1 + 2 + i * (height - 5), 8931373);
			BitmapFont.drawLine(gfx, x1 + assets.images[152].getWidth(), y1 + 3 + i * (height - 7), x1 + (width - assets.images[152].getWidth()), y1 + 3 + i * (height - 7), 7682599);
			BitmapFont.drawLine(gfx, x1 + assets.images[152].getWidth(), y1 + 4 + i * (height - 9), x1 + (width - assets.images[152].getWidth()), y1 + 4 + i * (height - 9), 8931373);
			BitmapFont.drawLine(gfx, x1 + assets.images[152].getWidth(), y1 + 5 + i * (height - 11), x1 + (width - assets.images[152].getWidth()), y1 + 5 + i * (height - 11), 7682599);
			BitmapFont.drawLine(gfx, x1 + assets.images[152].getWidth(), y1 + 6 + i * (height - 13), x1 + (width - assets.images[152].getWidth()), y1 + 6 + i * (height - 13), 8931373);
			BitmapFont.drawLine(gfx, x1 + assets.images[152].getWidth(), y1 + 7 + i * (height - 15), x1 + (width - assets.images[152].getWidth()), y1 + 7 + i * (height - 15), 7682599);
			BitmapFont.drawLine(gfx, x1 + assets.images[152].getWidth(), y1 + 8 + i * (height - 17), x1 + (width - assets.images[152].getWidth()), y1 + 8 + i * (height - 17), 3808531);
		}

		// Left and right edges
		for (int i = 0; i < 2; i++) {
			// Same nine-line band for the left and right edges, running down from below the top
			// corner over height minus two corner heights.
			BitmapFont.drawLine(gfx, x1 + i * (width - 1), sideY, x1 + i * (width - 1), sideY + (height - assets.images[152].getHeight() * 2), 3808531);
			BitmapFont.drawLine(gfx, x1 + 1 + i * (width - 3), sideY, x1 + 1 + i * (width - 3), sideY + (height - assets.images[152].getHeight() * 2), 9851195);
			BitmapFont.drawLine(gfx, x1 + 2 + i * (width - 5), sideY, x1 + 2 + i * (width - 5), sideY + (height - assets.images[152].getHeight() * 2), 8931373);
			BitmapFont.drawLine(gfx, x1 + 3 + i * (width - 7), sideY, x1 + 3 + i * (width - 7), sideY + (height - assets.images[152].getHeight() * 2), 7682599);
			BitmapFont.drawLine(gfx, x1 + 4 + i * (width - 9), sideY, x1 + 4 + i * (width - 9), sideY + (height - assets.images[152].getHeight() * 2), 8931373);
			BitmapFont.drawLine(gfx, x1 + 5 + i * (width - 11), sideY, x1 + 5 + i * (width - 11), sideY + (height - assets.images[152].getHeight() * 2), 7682599);
			BitmapFont.drawLine(gfx, x1 + 6 + i * (width - 13), sideY, x1 + 6 + i * (width - 13), sideY + (height - assets.images[152].getHeight() * 2), 8931373);
			BitmapFont.drawLine(gfx, x1 + 7 + i * (width - 15), sideY, x1 + 7 + i * (width - 15), sideY + (height - assets.images[152].getHeight() * 2), 7682599);
			BitmapFont.drawLine(gfx, x1 + 8 + i * (width - 17), sideY, x1 + 8 + i * (width - 17), sideY + (height - assets.images[152].getHeight() * 2), 3808531);
		}

		// The fill is inset 9 px on every side, just inside the nine border lines. For a 128-wide
		// panel it is 110 px wide, starting at x1 + 9.
		BitmapFont.fillRectColor(gfx, x1 + 9, y1 + 9, width - 18, height - 18, 16777215);
	}

	/**
	 * Key handler for the two-choice prompt. Left or right keys flip pageCount between 0 and 1
	 * with wrap, and a confirm key applies the choice.
	 */
	public final void handleSelect(int keyCode) {
		decrementPage(keyCode, 1, true);
		incrementPage(keyCode, 1, true);
		switch (keyCode) {
			case -6:
			case -5:
			case 53:
				// The chosen value is stored before saveOption below, so the save holds the new
				// choice. pageCount is then reset for the next screen.
				state.soundOption = state.pageCount;
				state.pageCount = 0;
				state.phase = 5;
				state.canContinue = true;
				assets.initRows(panelWidth, panelHeight, 1, -1000);
				assets.allocRow(0, 8000, 1);
				// initRows, allocRow and loadText reload the MENU_ABOUT text set before the menu
				// screens are entered again. The same three calls precede other switches back to
				// the menus.
				state.loadText(state.languageIndex, "MENU_ABOUT", 0);
				state.redrawRequested = true;
				state.enterPhase(true, 0);
				state.saveOption();
				// requestSound is called after the option has been stored and saved.
				state.requestSound(0, true);
				break;
			default:
				break;
		}
	}

	/**
	 * Only key code 53 (the 5 key) acts. It goes to screen 6 with row 0 selected, calls
	 * clearImages(10, 2) and stops the sound.
	 */
	public final void handleSelectMain(int keyCode) {
		switch (keyCode) {
			case 53:
				state.pageIndex = 0;
				state.phase = 6;
				state.enterPhase(true, 0);
				assets.clearImages(10, 2);
				state.canContinue = true;
				state.stopSound();
				break;
			default:
				break;
		}
	}

	/**
	 * Row limits follow the row count drawn by drawListMenu: highest index 5 with the extra row, 4
	 * without.
	 */
	public final void handleMainMenuKey(int keyCode) {
		if (state.canOpenLink) {
			// Both helpers run for every key, but each acts only on its own key codes, so at most
			// one of them changes pageIndex.
			decrementIndex(keyCode, 5, false);
			incrementIndex(keyCode, 5, false);
			state.redrawRequested = true;
		} else {
			decrementIndex(keyCode, 4, false);
			incrementIndex(keyCode, 4, false);
			state.redrawRequested = true;
		}

		switch (keyCode) {
			case -8:
			// The back keys only close the text overlay flag. With playing already false they do
			// nothing.
			case -7:
				if (state.playing) {
					state.redrawRequested = true;
					state.playing = false;
				}
				break;
			case -6:
			case -5:
			case 53:
				switch (state.pageIndex) {
					case 0:
						// Row 0 opens screen 7 with row 1 preselected when any slot reports a
						// save, and row 0 otherwise.
						if (!state.hasSave(0) && !state.hasSave(1) && !state.hasSave(2)) {
							state.pageIndex = 0;
						} else {
							state.pageIndex = 1;
						}
						state.redrawRequested = true;
						state.phase = 7;
						break;
					case 1:
						state.pageIndex = 0;
						state.phase = 37;
						state.redrawRequested = true;
						state.enterPhase(true, 0);
						break;
					// Row 2 leads to screen 28. handleHelpMenuKey later returns to screen 6 with
					// pageIndex 2, so the same row is selected again.
					case 2:
						state.pageIndex = 0;
						state.phase = 28;
						state.redrawRequested = true;
						state.enterPhase(true, 0);
						break;
					case 3:
						state.phase = 38;
						state.enterPhase(true, 0);
						break;
					// Without the extra row, row 4 shows labels[7] and goes straight to screen 62,
					// which is the target of row 5 when the extra row exists.
					case 4:
					{
						state.pageIndex = 0;
						if (state.canOpenLink) {
							state.phase = 39;
						} else {
							state.phase = 62;
							state.redrawRequested = true;
							state.enterPhase(true, 0);
						}
						break;
					}
					case 5:
						state.phase = 62;
						state.redrawRequested = true;
						state.enterPhase(true, 0);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Rows 0 and 1 are stopped at the ends, without wrap.
	 */
	public final void handleStartMenuKey(int keyCode) {
		decrementIndex(keyCode, 1, false);
		incrementIndex(keyCode, 1, false);

		switch (keyCode) {
			case -8:
			case -7:
				// Without the overlay, the back keys return to screen 6 with row 0. With the
				// overlay open, they only close it.
				if (!state.playing) {
					state.redrawRequested = true;
					state.phase = 6;
					state.pageIndex = 0;
				} else {
					state.redrawRequested = true;
					state.playing = false;
				}
				break;
			case -6:
			case -5:
			case 53:
				switch (state.pageIndex) {
					case 0:
						// The opening picture goes into slot 12 only if the slot is empty.
						// drawScrollingText reads images[12] for phase 25.
						if (assets.images[12] == null) {
							state.loadResource("opening", 12);
						}
						state.phase = 25;
						state.enterPhase(true, 7);
						state.pageIndex = 0;
						state.confirmed = false;
						state.redrawRequested = true;
						// hasPending marks that help was entered from the opening text.
						// handlePageKey and handleHelpMenuKey read it to choose where to go next.
						state.hasPending = true;
						break;
					case 1:
						if (!state.playing) {
							// With no save in any slot, row 1 opens the text overlay from text
							// group 12 instead of changing screens.
							if (!state.hasSave(0) && !state.hasSave(1) && !state.hasSave(2)) {
								state.playing = true;
								state.redrawRequested = true;
								loadTextGroup(12);
								// This break leaves only the pageIndex switch, so the screen-57
								// code below does not run when the overlay was opened.
								break;
							}
							state.redrawRequested = true;
							state.confirmed = true;
							state.phase = 57;
							state.enterPhase(true, 0);
							state.pageIndex = 0;
						} else {
							state.playing = false;
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Key handler for the typed story and ending pages. It works with the typing, lineIndex and
	 * charIndex fields used by drawScrollingText.
	 */
	public final void handlePageKey(int keyCode) {
		switch (keyCode) {
			// The left soft key skips the text. On phase 25 it goes to screen 28 only when
			// hasPending is set. Otherwise the phase stays 25, with typing restarted and the page
			// counters cleared.
			case -6:
				typing = true;
				state.redrawRequested = true;
				state.pageIndex = 0;
				state.pageCount = 0;
				if (state.phase == 25) {
					if (state.hasPending) {
						state.phase = 28;
						state.pageIndex = 0;
						state.pageCount = 0;
						state.redrawRequested = true;
						state.enterPhase(true, 0);
					}
				} else {
					// Leaving phase 61 resets the typewriter and returns to screen 6.
					state.canContinue = true;
					state.redrawRequested = true;
					typing = true;
					lineIndex = 0;
					charIndex = 0;
					state.phase = 6;
					state.enterPhase(true, 0);
					state.pageIndex = 0;
					state.pageCount = 0;
					// The ending pictures in slots 155 and 156 are dropped when leaving, and
					// startEnding loads slot 155 again if it is null.
					if (assets.images[155] != null) {
						assets.images[155] = null;
						assets.images[156] = null;
					}
				}
				state.stopSound();
				break;

			case -5:
			case 53:
				if (typing) {
					typing = false;
					return;
				}
				// On the last page, a confirm press acts like the skip key but also sets shownPage
				// back to 0. On other pages it moves to the next page and restarts typing.
				if (state.shownPage == state.pageTotal - 1) {
					state.shownPage = 0;
					typing = true;
					state.redrawRequested = true;
					if (state.phase == 25) {
						if (state.hasPending) {
							state.phase = 28;
							state.pageIndex = 0;
							state.pageCount = 0;
							state.redrawRequested = true;
							state.enterPhase(true, 0);
						}
						state.pageIndex = 0;
						state.pageCount = 0;
					} else {
						state.canContinue = true;
						state.redrawRequested = true;
						typing = true;
						lineIndex = 0;
						charIndex = 0;
						state.phase = 6;
						state.enterPhase(true, 0);
						state.pageIndex = 0;
						state.pageCount = 0;
						if (assets.images[155] != null) {
							assets.images[155] = null;
							assets.images[156] = null;
						}
					}
					state.stopSound();
				} else {
					state.redrawRequested = true;
					typing = true;
					state.shownPage++;
				}
				// Both paths restart the typewriter at the first character of the first line of
				// whatever page is shown next.
				lineIndex = 0;
				charIndex = 0;
				break;
			default:
				break;
		}
	}

	/**
	 * Rows 0 and 1 stop at the ends. The left and right keys change the value of the selected row
	 * only outside battle.
	 */
	public final void handleOptionKey(int keyCode) {
		decrementIndex(keyCode, 1, false);
		incrementIndex(keyCode, 1, false);

		if (!state.inBattleOptions) {
			if (state.pageIndex == 0) {
				// The two option rows keep separate column values. pageCount is loaded from the
				// saved value, moved with wrap, and written back: row 0 has 2 choices (max 1) and
				// the other row has 3 (max 2).
				state.pageCount = state.soundOption;

				decrementPage(keyCode, 1, true);
				incrementPage(keyCode, 1, true);

				state.soundOption = state.pageCount;
			} else {
				state.pageCount = state.maxFps;

				decrementPage(keyCode, 2, true);
				incrementPage(keyCode, 2, true);

				state.maxFps = state.pageCount;
			}
		}

		// Every confirm key leaves the options screen, after the left and right handling above has
		// already applied any change.
		switch (keyCode) {
			case -6:
			case -5:
			case 53:
				// Outside busy2, the options are saved and screen 6 reopens with row 1 selected,
				// the row that leads to this screen. No enterPhase call is made on this path.
				if (!state.busy2) {
					state.saveOption();
					state.phase = 6;
					state.pageIndex = 1;
					state.pageCount = 0;
					assets.initRows(panelWidth, panelHeight, 1, -1000);
					assets.allocRow(0, 8000, 1);
					state.loadText(state.languageIndex, "MENU_ABOUT", 0);
					state.redrawRequested = true;
				} else {
					// With busy2 set, the handler returns to screen 9 with the game text set
					// loaded instead of the menu texts.
					state.redrawRequested = true;
					state.phase = 9;
					state.pageIndex = 3;
					assets.initRows(panelWidth, panelHeight, 1, -1000);
					assets.allocRow(0, 8000, 1);
					state.loadText(state.languageIndex, "GAME_TEXT", 0);
					state.enterPhase(true, 0);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Rows 0 and 1 stop at the ends. The back keys leave and the confirm keys open one of two help
	 * pages.
	 */
	public final void handleHelpMenuKey(int keyCode) {
		decrementIndex(keyCode, 1, false);
		incrementIndex(keyCode, 1, false);

		switch (keyCode) {
			case -8:
			case -7:
				// Outside busy2, the handler goes back to screen 4 when hasPending is set, which
				// also clears the flag, or to screen 6 otherwise. pageIndex 2 reselects the help
				// row there.
				if (!state.busy2) {
					if (state.hasPending) {
						state.phase = 4;
						state.hasPending = false;
					} else {
						state.phase = 6;
					}
					state.redrawRequested = true;
					state.pageIndex = 2;
					assets.initRows(panelWidth, panelHeight, 1, -1000);
					assets.allocRow(0, 8000, 1);
					state.loadText(state.languageIndex, "MENU_ABOUT", 0);
					state.enterPhase(true, 0);
				} else {
					state.redrawRequested = true;
					state.phase = 9;
					state.pageIndex = 2;
					assets.initRows(panelWidth, panelHeight, 1, -1000);
					assets.allocRow(0, 8000, 1);
					state.loadText(state.languageIndex, "GAME_TEXT", 0);
					state.enterPhase(true, 0);
				}
				break;
			case -6:
			case -5:
			case 53:
				switch (state.pageIndex) {
					// Row 0 opens screen 30, the five-topic menu that handleHelpTopicKey and
					// handleListKey work with.
					case 0:
						state.phase = 30;
						state.pageIndex = 0;
						state.pageCount = 0;
						state.redrawRequested = true;
						break;
					// Row 1 opens screen 31 with enterPhase argument 13. handleBackKey returns
					// from it to screen 28 with row 1 selected.
					case 1:
						state.phase = 31;
						state.enterPhase(true, 13);
						state.pageIndex = 0;
						state.pageCount = 0;
						state.redrawRequested = true;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Paging handler for screen 31. The back keys return to the help menu with row 1 selected.
	 */
	public final void handleBackKey(int keyCode) {
		// Left and right move pageCount, clamped to 0..pageTotal-1, and shownPage follows it.
		decrementPage(keyCode, state.pageTotal - 1, false);
		incrementPage(keyCode, state.pageTotal - 1, false);
		state.shownPage = state.pageCount;

		switch (keyCode) {
			case -8:
			case -7:
				state.phase = 28;
				state.pageIndex = 1;
				state.redrawRequested = true;
				break;
			default:
				break;
		}
	}

	/**
	 * Topics 0 to 4 map to screens 32 to 36 and enterPhase arguments 8 to 12. pageCount is cleared
	 * so each topic opens on its first page.
	 */
	public final void handleHelpTopicKey(int keyCode) {
		decrementIndex(keyCode, 4, false);
		incrementIndex(keyCode, 4, false);

		switch (keyCode) {
			case -8:
			case -7:
				state.phase = 28;
				state.redrawRequested = true;
				state.pageIndex = 0;
				break;
			case -6:
			case -5:
			case 53:
				switch (state.pageIndex) {
					case 0:
						state.phase = 32;
						state.pageCount = 0;
						state.enterPhase(true, 8);
						state.redrawRequested = true;
						break;
					case 1:
						state.phase = 33;
						state.pageCount = 0;
						state.enterPhase(true, 9);
						state.redrawRequested = true;
						break;
					case 2:
						state.phase = 34;
						state.pageCount = 0;
						state.enterPhase(true, 10);
						state.redrawRequested = true;
						break;
					case 3:
						state.phase = 35;
						state.pageCount = 0;
						state.enterPhase(true, 11);
						state.redrawRequested = true;
						break;
					case 4:
						state.phase = 36;
						state.pageCount = 0;
						state.enterPhase(true, 12);
						state.redrawRequested = true;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Paging handler for the topic pages. The back keys return to the topic menu on screen 30,
	 * keeping pageIndex on the topic just read.
	 */
	public final void handleListKey(int keyCode) {
		decrementPage(keyCode, state.pageTotal - 1, false);
		incrementPage(keyCode, state.pageTotal - 1, false);
		state.shownPage = state.pageCount;

		switch (keyCode) {
			case -8:
			case -7:
				state.phase = 30;
				state.redrawRequested = true;
				break;
			default:
				break;
		}
	}

	/**
	 * Paging handler for an information page. The back keys reload the MENU_ABOUT texts before
	 * returning to screen 6.
	 */
	public final void handleInfoKey(int keyCode) {
		decrementPage(keyCode, state.pageTotal - 1, false);
		incrementPage(keyCode, state.pageTotal - 1, false);
		state.shownPage = state.pageCount;

		switch (keyCode) {
			case -8:
			case -7:
				assets.initRows(panelWidth, panelHeight, 1, -1000);
				assets.allocRow(0, 8000, 1);
				state.loadText(state.languageIndex, "MENU_ABOUT", 0);
				state.phase = 6;
				state.enterPhase(true, 0);
				state.redrawRequested = true;
				break;
			default:
				break;
		}
	}

	/**
	 * Slot rows 0 to 2 stop at the ends.
	 */
	public final void handleSlotKey(int keyCode) {
		decrementIndex(keyCode, 2, false);
		incrementIndex(keyCode, 2, false);

		switch (keyCode) {
			case -8:
			case -7:
				// Back returns to the start menu (screen 7) with row 1 selected. With busy2 set,
				// it goes to screen 9 instead.
				if (!state.busy2) {
					state.phase = 7;
					state.redrawRequested = true;
					state.pageIndex = 1;
				} else {
					state.phase = 9;
				}
				break;
			case -6:
			case -5:
			case 53:
				// On screen 56, choosing a filled slot opens the sub-panel on row 1. Elsewhere,
				// only filled entries (day not 100) go on to screen 4.
				if (state.phase == 56) {
					state.phase = 54;
					// The chosen slot number is stored in state.amount before hasSave is asked
					// about it.
					state.amount = state.pageIndex;
					if (state.hasSave(state.amount)) {
						state.pageIndex = 1;
						state.playing = true;
					}
					state.enterPhase(true, 0);
					break;
				}
				if (state.saveSlots[state.pageIndex].day != 100) {
					state.phase = 4;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The back keys return to screen 6. The confirm keys hand control to state.midlet.back() and
	 * leave the method at once.
	 */
	public final void handleCancelKey(int keyCode) {
		switch (keyCode) {
			case -8:
			case -7:
				state.phase = 6;
				state.redrawRequested = true;
				state.enterPhase(true, 0);
				break;
			case -6:
			case -5:
			case 53:
				state.midlet.back();
				return;
			default:
				break;
		}
	}

	/**
	 * Moves the selected row (pageIndex) up on UP or 2.
	 *
	 * @param keyCode the key pressed
	 * @param max highest row index
	 * @param wrap true to wrap to max below 0, otherwise stop at 0
	 */
	public final void decrementIndex(int keyCode, int max, boolean wrap) {
		// For example, pageIndex 0 with max 4 becomes -1 on UP: with wrap it jumps to 4, without
		// wrap it stays at 0. Key codes other than -1 and 50 leave pageIndex alone.
		switch (keyCode) {
			case -1:
			case 50:
				state.pageIndex--;
				if (wrap) {
					if (state.pageIndex < 0) {
						state.pageIndex = max;
						break;
					}
				} else {
					if (state.pageIndex < 0) {
						state.pageIndex = 0;
					}
					break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Moves the selected row (pageIndex) down on DOWN or 8.
	 *
	 * @param keyCode the key pressed
	 * @param max highest row index
	 * @param wrap true to wrap to 0 above max, otherwise stop at max
	 */
	public final void incrementIndex(int keyCode, int max, boolean wrap) {
		// For example, pageIndex 4 with max 4 becomes 5 on DOWN: with wrap it jumps to 0, without
		// wrap it stays at 4. Only -2 and 56 act.
		switch (keyCode) {
			case -2:
			case 56:
				state.pageIndex++;
				if (wrap) {
					if (state.pageIndex > max) {
						state.pageIndex = 0;
						break;
					}
				} else {
					if (state.pageIndex > max) {
						state.pageIndex = max;
					}
					break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Same rule as decrementIndex applied to pageCount on -3 or 52 (the 4 key). For example, with
	 * wrap and max 1, 0 becomes 1.
	 */
	private void decrementPage(int keyCode, int max, boolean wrap) {
		switch (keyCode) {
			case -3:
			case 52:
				state.pageCount--;
				if (wrap) {
					if (state.pageCount < 0) {
						state.pageCount = max;
						break;
					}
				} else {
					if (state.pageCount < 0) {
						state.pageCount = 0;
					}
					break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Same rule as incrementIndex applied to pageCount on -4 or 54 (the 6 key). With wrap and max
	 * 2, the values cycle 0, 1, 2, 0.
	 */
	private void incrementPage(int keyCode, int max, boolean wrap) {
		switch (keyCode) {
			case -4:
			case 54:
				state.pageCount++;
				if (wrap) {
					if (state.pageCount > max) {
						state.pageCount = 0;
						break;
					}
				} else {
					if (state.pageCount > max) {
						state.pageCount = max;
					}
					break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Draws the company status page chosen by drawIndex.
	 *
	 * @param gfx the graphics to draw on
	 */
	public final void drawStatusPage(Graphics gfx) {
		// No canContinue test: each call reloads tables 80 and 81 and rebuilds and rewraps the
		// chosen page. state.players, tiles, units and storage must all be populated when it runs.
		state.digitImages = state.loadByteTable(80);
		state.countSuffixes = state.loadByteTable(81);

		switch (state.drawIndex) {
			case 0: {
				int itemValueSum = 0;
				// Sums the price of each tile held in the player's first slotCount slots. For
				// example, tiles priced 300 and 500 give 800.
				for (int i = 0; i < state.players[0].slotCount; i++) {
					itemValueSum += state.tiles[state.players[0].slotIds[i]].price;
				}

				state.headerBytes = state.labels[1];
				// Each value ends with ';', the marker that layoutText registers through setMarker
				// before wrapping, so it closes its segment of the combined text.
				state.firstPart = (new StringBuffer(String.valueOf(state.players[0].money))).append(";").toString().getBytes();
				state.diceText = state.labels[2];
				if (state.players[0].netWorth == 0) {
					state.amountText = "0;";
				} else {
					state.amountText = (new StringBuffer(String.valueOf(state.players[0].netWorth))).append(";").toString();
				}
				state.firstPart2 = state.amountText.getBytes();
				state.balanceBytes = state.labels[3];
				if (state.shares.rate == 0) {
					state.balanceText = "0;";
				} else {
					// For example, a rate of 12 gives "12%;".
					state.balanceText = (new StringBuffer(String.valueOf(state.shares.rate))).append("%;").toString();
				}
				state.endMark = state.balanceText.getBytes();
				state.dialogData = state.labels[4];
				state.scoreData = String.valueOf(state.players[0].siteCount).getBytes();
				state.labelB = "".getBytes();
				state.infoText = ";";
				state.amountBytes = state.infoText.getBytes();
				state.clockBytes = state.labels[7];
				state.eventData = (new StringBuffer(String.valueOf(state.players[0].slotCount))).append(";").toString().getBytes();
				state.colBytes = state.labels[6];
				state.creditData = (new StringBuffer()).append(itemValueSum).append(";").toString().getBytes();
				state.headerBytes2 = state.labels[8];
				state.hintData = (new StringBuffer()).append(state.items[11].stock).append(";").toString().getBytes();

				// The buffer is the sum of all sixteen part lengths. The copies below must list
				// the same parts in the same order, each at the running total of the earlier
				// lengths. For example, a 6-byte header and a 5-byte money part put diceText at
				// offset 11.
				state.textBytes = new byte[state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length + state.labelB.length + state.amountBytes.length + state.clockBytes.length + state.eventData.length + state.colBytes.length + state.creditData.length + state.headerBytes2.length + state.hintData.length];

				System.arraycopy(state.headerBytes, 0, state.textBytes, 0, state.headerBytes.length);
				System.arraycopy(state.firstPart, 0, state.textBytes, state.headerBytes.length, state.firstPart.length);
				System.arraycopy(state.diceText, 0, state.textBytes, state.headerBytes.length + state.firstPart.length, state.diceText.length);
				System.arraycopy(state.firstPart2, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length, state.firstPart2.length);
				System.arraycopy(state.balanceBytes, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length, state.balanceBytes.length);
				System.arraycopy(state.endMark, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length, state.endMark.length);
				System.arraycopy(state.dialogData, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length, state.dialogData.length);
				System.arraycopy(state.scoreData, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length, state.scoreData.length);
				System.arraycopy(state.labelB, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length, state.labelB.length);
				System.arraycopy(state.amountBytes, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length + state.labelB.length, state.amountBytes.length);
				System.arraycopy(state.clockBytes, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length + state.labelB.length + state.amountBytes.length, state.clockBytes.length);
				System.arraycopy(state.eventData, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length + state.labelB.length + state.amountBytes.length + state.clockBytes.length, state.eventData.length);
				System.arraycopy(state.colBytes, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length + state.labelB.length + state.amountBytes.length + state.clockBytes.length + state.eventData.length, state.colBytes.length);
				System.arraycopy(state.creditData, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length + state.labelB.length + state.amountBytes.length + state.clockBytes.length + state.eventData.length + state.colBytes.length, state.creditData.length);
				System.arraycopy(state.headerBytes2, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length + state.labelB.length + state.amountBytes.length + state.clockBytes.length + state.eventData.length + state.colBytes.length + state.creditData.length, state.headerBytes2.length);
				System.arraycopy(state.hintData, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length + state.labelB.length + state.amountBytes.length + state.clockBytes.length + state.eventData.length + state.colBytes.length + state.creditData.length + state.headerBytes2.length, state.hintData.length);

				// Small font in a 228 by 114 box, with 0 meaning all wrapped lines form one page.
				layoutText(false, 228, 114, 0);

				// Replaces the contentOffset set by layoutText with half the block height in 12 px
				// rows. For example, 8 lines give 48.
				state.contentOffset = (state.linesPerPage * 12) / 2;

				for (int i = 0; i < (state.shownPage != state.pageTotal - 1 ? state.linesPerPage : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage : state.lineTotal % state.linesPerPage)); i++) {
					// Rows start 30 px below panelHeight - boxRect[3], so the text follows the
					// height stored in boxRect[3]. They are 12 px apart.
					assets.drawBytes(gfx, state.pageLines[state.shownPage * state.linesPerPage + i], originX + 11, panelHeight - state.boxRect[3] + 30 + i * 12, 20, 0);
				}

				// The text parts are dropped right after drawing. The next call builds them again
				// from the current figures.
				state.clearTextBuffers(true);
				state.drawFrame(gfx, 3, panelWidth - 8, panelHeight - 4, 40, 1);
				return;
			}

			case 1: {
				int gradeIndex = 0;
				// columnIndex 0 shows the storage summary, and 1 to 3 show the unit at columnIndex
				// - 1. An inactive unit makes the method return with nothing drawn.
				if (state.columnIndex != 0) {
					if (!state.units[state.columnIndex - 1].active) {
						return;
					}
					// Two levels share one grade row. For example, level 5 gives index 2 and level
					// 7 gives index 3 in the table 80 rows.
					gradeIndex = state.units[state.columnIndex - 1].level / 2;
				}

				switch (state.columnIndex) {
					case 0:
						state.headerBytes = state.labels[30];
						state.creditData = ": ".getBytes();
						state.firstPart = state.bgFrames[0];
						break;
					case 1:
						state.headerBytes = state.labels[30];
						state.creditData = ": ".getBytes();
						state.firstPart = state.digitImages[gradeIndex];
						break;
					case 2:
						state.headerBytes = state.labels[30];
						state.creditData = ": ".getBytes();
						state.firstPart = state.digitImages[gradeIndex];
						break;
					case 3:
						state.headerBytes = state.labels[30];
						state.creditData = ": ".getBytes();
						state.firstPart = state.digitImages[gradeIndex];
						break;
					default:
						break;
				}

				if (state.columnIndex != 0) {
					state.headerBytes2 = ";;".getBytes();
					state.diceText = state.countSuffixes[0];
					// Controller.goods is given the selected unit, and its result is placed
					// between ": " and a space.
					state.firstPart2 = (new StringBuffer(": ")).append(Controller.goods(state.units[state.columnIndex - 1])).append(" ").toString().getBytes();
					state.balanceBytes = state.countSuffixes[3];
					state.amountText = ";;";
					state.endMark = state.amountText.getBytes();
					state.dialogData = state.countSuffixes[4];
					state.hintData = "".getBytes();
					state.scoreData = ": ".getBytes();
					state.labelB = state.rankSuffixes[GameState.scoreToRank(Controller.quality(state.units[state.columnIndex - 1]))];

					state.textBytes = new byte[state.headerBytes.length + state.creditData.length + state.firstPart.length + state.headerBytes2.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.hintData.length + state.scoreData.length + state.labelB.length];
				} else {
					state.headerBytes2 = ";;".getBytes();
					state.diceText = state.countSuffixes[0];
					state.firstPart2 = (new StringBuffer(":")).append(state.storage.boxCount()).append(" ").toString().getBytes();
					state.balanceBytes = state.countSuffixes[1];
					state.endMark = ";;".getBytes();
					state.dialogData = state.countSuffixes[4];
					state.hintData = ": ".getBytes();
					state.scoreData = state.rankSuffixes[GameState.scoreToRank(state.storage.percent())];
					// For example, a storage percent of 40 gives " (40%);;".
					state.labelB = (new StringBuffer(" (")).append(state.storage.percent()).append("%);;").toString().getBytes();
					state.amountBytes = state.countSuffixes[2];
					// Integer division by 90. For example, 450 gives 5 and 89 gives 0.
					state.clockBytes = (new StringBuffer(": ")).append(state.storage.available / 90).append(" ").toString().getBytes();
					state.eventData = state.countSuffixes[1];

					state.textBytes = new byte[state.headerBytes.length + state.creditData.length + state.firstPart.length + state.headerBytes2.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.hintData.length + state.scoreData.length + state.labelB.length + state.amountBytes.length + state.clockBytes.length + state.eventData.length];
				}

				// Both branches above size the buffer for their own part list; the copies below
				// stay in step only because amountBytes, clockBytes and eventData are copied when
				// columnIndex is 0, matching the larger size from that branch.
				System.arraycopy(state.headerBytes, 0, state.textBytes, 0, state.headerBytes.length);
				System.arraycopy(state.creditData, 0, state.textBytes, state.headerBytes.length, state.creditData.length);
				System.arraycopy(state.firstPart, 0, state.textBytes, state.headerBytes.length + state.creditData.length, state.firstPart.length);
				System.arraycopy(state.headerBytes2, 0, state.textBytes, state.headerBytes.length + state.creditData.length + state.firstPart.length, state.headerBytes2.length);
				System.arraycopy(state.diceText, 0, state.textBytes, state.headerBytes.length + state.creditData.length + state.firstPart.length + state.headerBytes2.length, state.diceText.length);
				System.arraycopy(state.firstPart2, 0, state.textBytes, state.headerBytes.length + state.creditData.length + state.firstPart.length + state.headerBytes2.length + state.diceText.length, state.firstPart2.length);
				System.arraycopy(state.balanceBytes, 0, state.textBytes, state.headerBytes.length + state.creditData.length + state.firstPart.length + state.headerBytes2.length + state.diceText.length + state.firstPart2.length, state.balanceBytes.length);
				System.arraycopy(state.endMark, 0, state.textBytes, state.headerBytes.length + state.creditData.length + state.firstPart.length + state.headerBytes2.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length, state.endMark.length);
				System.arraycopy(state.dialogData, 0, state.textBytes, state.headerBytes.length + state.creditData.length + state.firstPart.length + state.headerBytes2.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length, state.dialogData.length);
				System.arraycopy(state.hintData, 0, state.textBytes, state.headerBytes.length + state.creditData.length + state.firstPart.length + state.headerBytes2.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length, state.hintData.length);
				System.arraycopy(state.scoreData, 0, state.textBytes, state.headerBytes.length + state.creditData.length + state.firstPart.length + state.headerBytes2.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.hintData.length, state.scoreData.length);
				System.arraycopy(state.labelB, 0, state.textBytes, state.headerBytes.length + state.creditData.length + state.firstPart.length + state.headerBytes2.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.hintData.length + state.scoreData.length, state.labelB.length);
				if (state.columnIndex == 0) {
					System.arraycopy(state.amountBytes, 0, state.textBytes, state.headerBytes.length + state.creditData.length + state.firstPart.length + state.headerBytes2.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.hintData.length + state.scoreData.length + state.labelB.length, state.amountBytes.length);
					System.arraycopy(state.clockBytes, 0, state.textBytes, state.headerBytes.length + state.creditData.length + state.firstPart.length + state.headerBytes2.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.hintData.length + state.scoreData.length + state.labelB.length + state.amountBytes.length, state.clockBytes.length);
					System.arraycopy(state.eventData, 0, state.textBytes, state.headerBytes.length + state.creditData.length + state.firstPart.length + state.headerBytes2.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.hintData.length + state.scoreData.length + state.labelB.length + state.amountBytes.length + state.clockBytes.length, state.eventData.length);
				}

				layoutText(false, 103, 24, 0);

				state.contentOffset = (state.linesPerPage * 12) / 2;

				for (int i = 0; i < (state.shownPage != state.pageTotal - 1 ? state.linesPerPage : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage : state.lineTotal % state.linesPerPage)); i++) {
					assets.drawBytes(gfx, state.pageLines[state.shownPage * state.linesPerPage + i], originX + 65, panelHeight - state.boxRect[3] + 30 + i * 12, 20, 0);
				}

				state.clearTextBuffers(true);
				state.drawFrame(gfx, 3, panelWidth - 8, panelHeight - 4, 40, 1);
				return;
			}

			case 2: {
				// Lists the player's slots five per page. For example, slotCount 12 gives
				// lastIndex 11 and maxPage 2, and columnIndex 7 shows page 1 with rows 5 to 9 and
				// row i = 2 highlighted.
				int lastIndex = (state.players[0].slotCount - 1);
				int maxPage = lastIndex / 5;
				if (maxPage < 0) {
					maxPage = 0;
				}

				int currentPage = state.columnIndex / 5;

				assets.drawBytes(gfx, state.labels[13], originX + 11, panelHeight - state.boxRect[3] + 30, 20, 0);
				assets.drawBytes(gfx, state.labels[14], panelWidth - 11, panelHeight - state.boxRect[3] + 30, 24, 0);

				for (int i = 0; i < 5; i++) {
					int j = i + 5 * currentPage;

					// On the last page the loop stops at the final slot. For example, page 2 of 12
					// slots draws only slots 10 and 11.
					if (j > lastIndex) {
						break;
					}

					if (j == state.columnIndex) {
						// Each row is 16 px high, starting 20 px below the header line. The
						// highlight bar spans the panel width less 6.
						BitmapFont.fillRectColor(gfx, state.boxRect[0] + 3, panelHeight - state.boxRect[3] + 30 + 20 + 16 * i, panelWidth - 6, 14, 6974080);
					}

					assets.drawBytes(gfx, state.tileNames[state.players[0].slotIds[j]], state.boxRect[0] + 5, panelHeight - state.boxRect[3] + 30 + 20 + 16 * i, 20, 0);
					assets.drawText(gfx, String.valueOf(state.economy.totalPower(state.tiles[state.players[0].slotIds[j]])), panelWidth - 8, panelHeight - state.boxRect[3] + 30 + 20 + 16 * i, 24, 0, 0);
				}

				state.drawFrame(gfx, 2, centerX, panelHeight - 4, 33, 1);
				state.drawFrame(gfx, 3, panelWidth - 8, panelHeight - 4, 40, 1);

				// Images 5 and 35 share the same point with different anchors. When both apply,
				// the early return comes after the earlier-page icon, past the break.
				if (currentPage < maxPage) {
					BitmapFont.drawImageSafe(gfx, assets.images[5], originX + 8, panelHeight - 4, 40);
				}
				if (currentPage > 0) {
					BitmapFont.drawImageSafe(gfx, assets.images[35], originX + 8, panelHeight - 4, 36);
					return;
				}
				break;
			}

			case 20: {
				// columnIndex doubles as the slot index chosen on the list page above.
				byte itemId = state.players[0].slotIds[state.columnIndex];

				state.headerBytes = state.labels[13];
				state.firstPart = state.tileNames[itemId];
				state.diceText = ";".getBytes();
				state.firstPart2 = state.labels[6];
				// For example, a price of 1200 gives "1200;".
				state.balanceBytes = (new StringBuffer(String.valueOf(state.tiles[itemId].price))).append(";").toString().getBytes();

				// Item 0 and items whose siteIndex is -1 get fixed texts instead of a lookup into
				// siteNames and sites, which avoids indexing with -1.
				if (itemId != 0) {
					// A siteIndex of -1 gets a placeholder text instead of a siteNames lookup.
					// Item 0 instead reads siteNames[92], so that table must hold at least 93
					// rows.
					if (state.tiles[itemId].siteIndex == -1) {
						state.endMark = state.labels[15];
						state.dialogData = "---".getBytes();
					} else {
						state.endMark = state.labels[15];
						state.dialogData = state.siteNames[state.tiles[itemId].siteIndex];
					}
				} else {
					state.endMark = state.labels[15];
					state.dialogData = state.siteNames[92];
				}

				state.scoreData = ";".getBytes();

				if (itemId != 0) {
					if (state.tiles[itemId].siteIndex == -1) {
						state.labelB = state.labels[16];
						state.amountBytes = "0;".getBytes();
					} else {
						state.labelB = state.labels[16];
						state.amountBytes = (new StringBuffer(String.valueOf(state.sites[state.tiles[itemId].siteIndex].upkeep))).append(";").toString().getBytes();
					}
				} else {
					state.labelB = state.labels[16];
					state.amountBytes = "1000;".getBytes();
				}

				// Typeless items show "0;" with suffix row 5. Item 0 shows "??;" with suffix row
				// 0, and other items show "??;" with suffix row 5.
				if (itemId != 0 && state.tiles[itemId].siteIndex == -1) {
					state.clockBytes = state.countSuffixes[5];
					state.eventData = "0;".getBytes();
				} else if (itemId == 0) {
					state.clockBytes = state.countSuffixes[0];
					state.eventData = "??;".getBytes();
				} else {
					state.clockBytes = state.countSuffixes[5];
					state.eventData = "??;".getBytes();
				}

				state.colBytes = state.labels[17];
				// The last part carries no ';', so the total power ends the text.
				state.creditData = String.valueOf(state.economy.totalPower(state.tiles[itemId])).getBytes();

				state.textBytes = new byte[state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length + state.labelB.length + state.amountBytes.length + state.clockBytes.length + state.eventData.length + state.colBytes.length + state.creditData.length];

				System.arraycopy(state.headerBytes, 0, state.textBytes, 0, state.headerBytes.length);
				System.arraycopy(state.firstPart, 0, state.textBytes, state.headerBytes.length, state.firstPart.length);
				System.arraycopy(state.diceText, 0, state.textBytes, state.headerBytes.length + state.firstPart.length, state.diceText.length);
				System.arraycopy(state.firstPart2, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length, state.firstPart2.length);
				System.arraycopy(state.balanceBytes, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length, state.balanceBytes.length);
				System.arraycopy(state.endMark, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length, state.endMark.length);
				System.arraycopy(state.dialogData, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length, state.dialogData.length);
				System.arraycopy(state.scoreData, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length, state.scoreData.length);
				System.arraycopy(state.labelB, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length, state.labelB.length);
				System.arraycopy(state.amountBytes, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length + state.labelB.length, state.amountBytes.length);
				System.arraycopy(state.clockBytes, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length + state.labelB.length + state.amountBytes.length, state.clockBytes.length);
				System.arraycopy(state.eventData, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length + state.labelB.length + state.amountBytes.length + state.clockBytes.length, state.eventData.length);
				System.arraycopy(state.colBytes, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length + state.labelB.length + state.amountBytes.length + state.clockBytes.length + state.eventData.length, state.colBytes.length);
				System.arraycopy(state.creditData, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length + state.labelB.length + state.amountBytes.length + state.clockBytes.length + state.eventData.length + state.colBytes.length, state.creditData.length);

				// Small font in a 228 by 104 box, all lines on one page.
				layoutText(false, 228, 104, 0);

				state.contentOffset = (state.linesPerPage * 16) / 2;

				for (int i = 0; i < (state.shownPage != state.pageTotal - 1 ? state.linesPerPage : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage : state.lineTotal % state.linesPerPage)); i++) {
					assets.drawBytes(gfx, state.pageLines[state.shownPage * state.linesPerPage + i], originX + 11, panelHeight - state.boxRect[3] + 30 + i * 12, 20, 0);
				}

				state.clearTextBuffers(true);
				state.drawFrame(gfx, 3, panelWidth - 8, panelHeight - 4, 40, 1);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Draws the rivals ranking: value bars, or the details of the selected player.
	 *
	 * @param gfx the graphics to draw on
	 */
	public final void drawRankedListOverlay(Graphics gfx) {
		// Draws only when canContinue is set. It ranks the active players among ten with a value
		// bar each, or lists details of the selected one.
		if (!state.canContinue) {
			return;
		}

		int validCount = 0;

		// validPlayerIndices maps a displayed row to a player. For example, with players 0, 2 and
		// 5 active it holds 0, 2, 5 and then -1, and validCount is 3.
		int[] validPlayerIndices = new int[10];
		for (int i = 0; i < 10; i++) {
			validPlayerIndices[i] = -1;
		}

		// maxPower starts at 1, so the bars stay empty when no player has any power.
		int maxPower = 1;
		// Every player's value is computed before it is read, so maxPower and the bars use the
		// fresh values.
		for (int i = 0; i < 10; i++) {
			// computeValue runs for all ten players, active or not, so every players entry must be
			// non-null. resetGameState sets them all to null.
			state.actions.computeValue(state.players[i]);
			if (maxPower < state.players[i].netWorth) {
				maxPower = state.players[i].netWorth;
			}
			if (state.players[i].active) {
				validPlayerIndices[validCount] = i;
				validCount++;
			}
		}

		// Wrap the selection around
		if (state.columnIndex < 0) {
			// For example, with 3 valid rows, columnIndex -1 becomes 2 and 3 becomes 0. Only a
			// step of one past either end is caught.
			state.columnIndex = validCount - 1;
		} else if (state.columnIndex >= validCount) {
			state.columnIndex = 0;
		}

		drawTextPanelFrame(gfx, centerY - 84, 168, 168);

		switch (state.drawIndex) {
			case 0: {
				int currentPage = state.columnIndex / 5;
				assets.drawBytes(gfx, state.labels[13], centerX - 65, centerY - 65, 20, 0);
				assets.drawBytes(gfx, state.labels[2], centerX + 65, centerY - 65, 24, 0);
				// Five rows per page. For example, columnIndex 7 gives page 1, showing valid rows
				// 5 to 9 at j positions 0 to 4, 23 px apart.
				for (int i = currentPage * 5; i < (currentPage + 1) * 5; i++) {
					int j = i - currentPage * 5;
					if (i >= validCount) {
						break;
					}
					if (i == state.columnIndex) {
						BitmapFont.fillRectColor(gfx, centerX - 75, centerY - 55 + j * 23, 75, 16, 9342630);
					}
					assets.drawBytes(gfx, state.companyNames[validPlayerIndices[i]], centerX - 70, centerY - 52 + j * 23, 20, 0);
					// Bar scaled to the largest value
					int width = state.players[validPlayerIndices[i]].netWorth * 40 / maxPower;
					// For example, netWorth 300 with maxPower 1200 gives 300 * 40 / 1200 = 10 px.
					// The largest value fills 40 px.
					gfx.setColor(state.playerColors[validPlayerIndices[i]]);
					gfx.fillRect(centerX + 10, centerY - 52 + j * 23, width, 12);
				}

				state.drawFrame(gfx, 2, centerX, centerY + 75, 33, 1);
				state.drawFrame(gfx, 3, centerX + 73, centerY + 75, 40, 1);
				break;
			}
			case 1: {
				// The selected row is turned back into a player index before any per-player
				// lookup.
				int playerIndex = validPlayerIndices[state.columnIndex];

				state.headerBytes = state.companyNames[playerIndex];
				state.firstPart = ";".getBytes();
				state.diceText = state.labels[2];
				state.firstPart2 = (new StringBuffer(" ").append(state.players[playerIndex].netWorth).append(";")).toString().getBytes();
				state.balanceBytes = state.labels[7];
				state.endMark = (new StringBuffer(" ").append(state.players[playerIndex].slotCount).append(";")).toString().getBytes();

				int itemValueSum = 0;
				int refundSum = 0;

				for (int i = 0; i < state.players[playerIndex].slotCount; i++) {
					byte itemId = state.players[playerIndex].slotIds[i];
					itemValueSum += state.tiles[itemId].price;
					// refundSum is collected only for players other than 0. For player 0 the clock
					// and event parts stay empty below.
					if (playerIndex != 0) {
						refundSum += state.economy.evaluateSlot(state.tiles[itemId]);
					}
				}

				state.dialogData = state.labels[6];
				state.scoreData = (new StringBuffer(" ").append(itemValueSum).append(";")).toString().getBytes();
				state.labelB = state.labels[4];
				state.amountBytes = (new StringBuffer(" ").append(state.players[playerIndex].siteCount).append(";")).toString().getBytes();

				if (playerIndex != 0) {
					state.clockBytes = state.labels[21];
					// A non-zero sum is shown with a 0 appended. For example, 45 reads " 450",
					// while 0 reads " 0".
					if (refundSum == 0) {
						state.amountText = (new StringBuffer(" ").append(refundSum)).toString();
					} else {
						state.amountText = (new StringBuffer(" ").append(refundSum).append("0")).toString();
					}
					state.eventData = state.amountText.getBytes();
				} else {
					state.clockBytes = "".getBytes();
					state.eventData = "".getBytes();
				}

				state.textBytes = new byte[state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length + state.labelB.length + state.amountBytes.length + state.clockBytes.length + state.eventData.length];

				System.arraycopy(state.headerBytes, 0, state.textBytes, 0, state.headerBytes.length);
				System.arraycopy(state.firstPart, 0, state.textBytes, state.headerBytes.length, state.firstPart.length);
				System.arraycopy(state.diceText, 0, state.textBytes, state.headerBytes.length + state.firstPart.length, state.diceText.length);
				System.arraycopy(state.firstPart2, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length, state.firstPart2.length);
				System.arraycopy(state.balanceBytes, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length, state.balanceBytes.length);
				System.arraycopy(state.endMark, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length, state.endMark.length);
				System.arraycopy(state.dialogData, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length, state.dialogData.length);
				System.arraycopy(state.scoreData, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length, state.scoreData.length);
				System.arraycopy(state.labelB, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length, state.labelB.length);
				System.arraycopy(state.amountBytes, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length + state.labelB.length, state.amountBytes.length);
				System.arraycopy(state.clockBytes, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length + state.labelB.length + state.amountBytes.length, state.clockBytes.length);
				System.arraycopy(state.eventData, 0, state.textBytes, state.headerBytes.length + state.firstPart.length + state.diceText.length + state.firstPart2.length + state.balanceBytes.length + state.endMark.length + state.dialogData.length + state.scoreData.length + state.labelB.length + state.amountBytes.length + state.clockBytes.length, state.eventData.length);

				// Small font in a 130 by 130 box, all lines on one page. The rows below are 21 px
				// apart, starting 65 px above centerY.
				layoutText(false, 130, 130, 0);

				state.contentOffset = (state.linesPerPage * 21) / 2;

				for (int i = 0; i < (state.shownPage != state.pageTotal - 1 ? state.linesPerPage : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage : state.lineTotal % state.linesPerPage)); i++) {
					assets.drawBytes(gfx, state.pageLines[state.shownPage * state.linesPerPage + i], centerX - 65, centerY - 65 + i * 21, 20, 0);
				}

				state.clearTextBuffers(true);
				state.drawFrame(gfx, 3, centerX + 73, centerY + 75, 40, 1);
				break;
			}
			default:
				break;
		}
		state.canContinue = false;
	}

	/**
	 * Draws the report and settlement page chosen by drawIndex.
	 *
	 * @param gfx the graphics to draw on
	 */
	public final void drawSummary(Graphics gfx) {
		// Needs both flags set. Because they are cleared only at the end, each report step is
		// painted, and its side effects run, once per request.
		if (state.canContinue && state.redrawRequested) {
			// state.labels is replaced with table 46 here, so screens that read labels afterwards
			// see these rows until something reloads them.
			state.labels = state.loadByteTable(46);
			state.confirmButtons = state.loadByteTable(52);

			switch (state.drawIndex) {
				case 0: {
					drawWindowFrame(gfx, 0);

					// Phase 53, which openReport sets, picks labels[22] before month 7 and
					// labels[23] from month 7 on. Other phases pick labels[24] only for month 7.
					if (state.phase == 53) {
						if (state.currentSave.month < 7) {
							assets.drawBytes(gfx, state.labels[22], centerX, centerY - 69, 17, 0);
						} else {
							assets.drawBytes(gfx, state.labels[23], centerX, centerY - 69, 17, 0);
						}
					} else {
						if (state.currentSave.month == 7) {
							assets.drawBytes(gfx, state.labels[24], centerX, centerY - 69, 17, 0);
						} else {
							assets.drawBytes(gfx, state.labels[25], centerX, centerY - 69, 17, 0);
						}
					}

					int totalCounts = 0;
					for (int i = 0; i < 3; i++) {
						totalCounts += state.investAmounts[i];
					}

					// The first row uses labels[18] and the other four use labels[26] to
					// labels[29]. They sit 19 px apart, matching the five values drawn below.
					for (int i = 0; i < 5; i++) {
						if (i == 0) {
							assets.drawBytes(gfx, state.labels[i + 18], centerX - 57 - 5, centerY - 43 + 19 * i, 20, 0);
						} else {
							assets.drawBytes(gfx, state.labels[i + 25], centerX - 57 - 5, centerY - 43 + 19 * i, 20, 0);
						}
					}

					assets.drawText(gfx, String.valueOf(totalCounts), centerX + 57 + 5, centerY - 43, 24, 0, 0);
					assets.drawText(gfx, String.valueOf(state.upkeepTotal), centerX + 57 + 5, centerY - 24, 24, 0, 0);
					assets.drawText(gfx, String.valueOf(state.incomeTotal), centerX + 57 + 5, centerY - 5, 24, 0, 0);
					assets.drawText(gfx, String.valueOf(state.spendingTotal), centerX + 57 + 5, centerY + 14, 24, 0, 0);

					// For example, income 5000 with upkeep 1200, investments 800 and spending 500
					// gives 5000 - 2500 = 2500.
					int currentFunds = state.incomeTotal - (state.upkeepTotal + totalCounts + state.spendingTotal);
					assets.drawText(gfx, String.valueOf(currentFunds), centerX + 57 + 5, centerY + 33, 24, 0, 0);

					state.drawFrame(gfx, 2, centerX, centerY + 63, 33, 1);
					break;
				}
				case 1: {
					int itemCostSum = 0;

					drawWindowFrame(gfx, 0);

					assets.drawBytes(gfx, state.confirmButtons[0], centerX, centerY - 69, 17, 0);
					assets.drawBytes(gfx, state.confirmButtons[4], centerX - 57, centerY - 43, 20, 0);
					// The rate is shown with "0000" appended when it is non-zero. For example, 12
					// gives "120000(12%)" and 0 gives "0(0%)".
					assets.drawText(gfx, (new StringBuffer(String.valueOf(state.shares.rate))).append((state.shares.rate != 0 ? "0000(" : "(")).append(state.shares.rate).append("%)").toString(), centerX - 57, centerY - 43 + 18, 20, 0, 0);

					// The investment amounts are zeroed while they are summed, so running this
					// branch again would count no investment.
					for (int i = 0; i < 3; i++) {
						itemCostSum += state.investAmounts[i];
						state.investAmounts[i] = 0;
					}

					int currentFunds = state.incomeTotal - (state.upkeepTotal + itemCostSum + state.spendingTotal);
					// For example, funds 2500 with a rate of 20 give 2500 * 80 / 100 = 2000.
					// Negative funds make the amount 0.
					int totalRefund = (currentFunds * (100 - state.shares.rate)) / 100;

					if (currentFunds < 0) {
						totalRefund = 0;
					}

					assets.drawBytes(gfx, state.confirmButtons[5], centerX - 57, centerY - 7, 20, 0);
					assets.drawText(gfx, String.valueOf(currentFunds), centerX + 57 + 5, centerY - 7, 24, 0, 0);

					assets.drawBytes(gfx, state.confirmButtons[6], centerX - 57, centerY + 11, 20, 0);
					assets.drawText(gfx, String.valueOf(totalRefund), centerX + 57 + 5, centerY + 11, 24, 0, 0);

					assets.drawBytes(gfx, state.confirmButtons[5], centerX - 57, centerY + 29, 20, 0);
					// The percentage follows the label drawn at the same x, assuming 6 px per
					// label byte.
					assets.drawText(gfx, " * " + (100 - state.shares.rate) + "%", centerX - 57 + (state.confirmButtons[5].length * 6), centerY + 29, 20, 0, 0);

					// Cash is reduced each time this branch draws, so the canContinue/redrawRequested
					// guard is what keeps the charge from repeating.
					state.players[0].money -= totalRefund;

					state.drawFrame(gfx, 2, centerX, centerY + 67, 33, 1);
					break;
				}
				case 2:
					drawWindowFrame(gfx, 1);

					if (state.currentSave.month == 7) {
						assets.drawBytes(gfx, state.confirmButtons[2], centerX, centerY - 69, 17, 0);
					} else {
						assets.drawBytes(gfx, state.confirmButtons[1], centerX, centerY - 69, 17, 0);
					}

					// Highlight behind the selected unit row, 25 px per row.
					BitmapFont.fillRectColor(gfx, centerX - 57 - 8, centerY - 53 + state.columnIndex * 25, 130, 12, 9211020);

					for (int i = 0; i < 3; i++) {
						assets.drawBytes(gfx, state.confirmButtons[i + 7], centerX, centerY - 52 + 24 * i, 17, 0);
						// A unit at level 7 gets neither an amount nor arrows, so its row shows
						// only its name.
						if (state.units[i].level != 7) {
							assets.drawText(gfx, String.valueOf(state.investAmounts[i]) + ((state.investAmounts[i] != 0) ? "0" : ""), centerX + 24, centerY - 40 + i * 24, 24, 0, 0);
						}
						if (state.units[i].level != 7) {
							BitmapFont.drawImageSafe(gfx, assets.images[3], centerX - 36, centerY - 40 + i * 24, 20);
							BitmapFont.drawImageSafe(gfx, assets.images[4], centerX + 36, centerY - 40 + i * 24, 24);
						}
					}

					// For a level-7 unit, text 89 is shown and its investment is forced to 0, so
					// the test below takes the -1 path.
					if (state.units[state.columnIndex].level == 7) {
						switch (state.columnIndex) {
							case 0:
								state.headerBytes = state.loadBytes(89);
								assets.setMarker(';');
								state.pageLines = assets.wrapText(state.headerBytes, 142, 36, assets.glyphWidths[0], assets.glyphHeights[0], 2);
								state.lineTotal = state.pageLines.length;
								state.linesPerPage = state.lineTotal;
								state.contentOffset = (state.linesPerPage * 12) / 2;
								state.pageTotal = assets.pageCount(state.linesPerPage);
								for (int i = 0; i < (state.shownPage != state.pageTotal - 1 ? state.linesPerPage : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage : state.lineTotal % state.linesPerPage)); i++) {
									assets.drawBytes(gfx, state.pageLines[state.shownPage * state.linesPerPage + i], centerX, centerY + 39 - state.contentOffset + i * 12, 17, 0);
								}
								state.drawFrame(gfx, 2, centerX, centerY + 67, 33, 1);
								break;
							case 1:
								state.headerBytes = state.loadBytes(89);
								assets.setMarker(';');
								state.pageLines = assets.wrapText(state.headerBytes, 142, 36, assets.glyphWidths[0], assets.glyphHeights[0], 2);
								state.lineTotal = state.pageLines.length;
								state.linesPerPage = state.lineTotal;
								state.contentOffset = (state.linesPerPage * 12) / 2;
								state.pageTotal = assets.pageCount(state.linesPerPage);
								for (int i = 0; i < (state.shownPage != state.pageTotal - 1 ? state.linesPerPage : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage : state.lineTotal % state.linesPerPage)); i++) {
									assets.drawBytes(gfx, state.pageLines[state.shownPage * state.linesPerPage + i], centerX, centerY + 39 - state.contentOffset + i * 12, 17, 0);
								}
								state.drawFrame(gfx, 2, centerX, centerY + 67, 33, 1);
								break;
							case 2:
								state.headerBytes = state.loadBytes(89);
								assets.setMarker(';');
								state.pageLines = assets.wrapText(state.headerBytes, 142, 36, assets.glyphWidths[0], assets.glyphHeights[0], 2);
								state.lineTotal = state.pageLines.length;
								state.linesPerPage = state.lineTotal;
								state.contentOffset = (state.linesPerPage * 12) / 2;
								state.pageTotal = assets.pageCount(state.linesPerPage);
								for (int i = 0; i < (state.shownPage != state.pageTotal - 1 ? state.linesPerPage : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage : state.lineTotal % state.linesPerPage)); i++) {
									assets.drawBytes(gfx, state.pageLines[state.shownPage * state.linesPerPage + i], centerX, centerY + 39 - state.contentOffset + i * 12, 17, 0);
								}
								state.drawFrame(gfx, 2, centerX, centerY + 67, 33, 1);
								break;
							default:
								break;
						}
						state.investAmounts[state.columnIndex] = 0;
					} else {
						switch (state.columnIndex) {
							case 0:
								// Text 53 or 54 is shown only while nothing is invested in the
								// selected unit, chosen by level parity. For example, level 4
								// gives 53 and level 3 gives 54.
								if (state.investAmounts[state.columnIndex] == 0) {
									if (state.units[state.columnIndex].level % 2 == 0) {
										state.headerBytes = state.loadBytes(53);
									} else {
										state.headerBytes = state.loadBytes(54);
									}
									assets.setMarker(';');
									state.pageLines = assets.wrapText(state.headerBytes, 142, 36, assets.glyphWidths[0], assets.glyphHeights[0], 2);
									state.lineTotal = state.pageLines.length;
									state.linesPerPage = state.lineTotal;
									state.contentOffset = (state.linesPerPage * 12) / 2;
									state.pageTotal = assets.pageCount(state.linesPerPage);
									for (int i = 0; i < (state.shownPage != state.pageTotal - 1 ? state.linesPerPage : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage : state.lineTotal % state.linesPerPage)); i++) {
										assets.drawBytes(gfx, state.pageLines[state.shownPage * state.linesPerPage + i], centerX, centerY + 39 - state.contentOffset + i * 12, 17, 0);
									}
								}
								state.drawFrame(gfx, 2, centerX, centerY + 67, 33, 1);
								break;
							case 1:
								if (state.investAmounts[state.columnIndex] == 0) {
									if (state.units[state.columnIndex].level % 2 == 0) {
										state.headerBytes = state.loadBytes(53);
									} else {
										state.headerBytes = state.loadBytes(54);
									}
									assets.setMarker(';');
									state.pageLines = assets.wrapText(state.headerBytes, 142, 36, assets.glyphWidths[0], assets.glyphHeights[0], 2);
									state.lineTotal = state.pageLines.length;
									state.linesPerPage = state.lineTotal;
									state.contentOffset = (state.linesPerPage * 12) / 2;
									state.pageTotal = assets.pageCount(state.linesPerPage);
									for (int i = 0; i < (state.shownPage != state.pageTotal - 1 ? state.linesPerPage : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage : state.lineTotal % state.linesPerPage)); i++) {
										assets.drawBytes(gfx, state.pageLines[state.shownPage * state.linesPerPage + i], centerX, centerY + 39 - state.contentOffset + i * 12, 17, 0);
									}
								}
								state.drawFrame(gfx, 2, centerX, centerY + 67, 33, 1);
								break;
							case 2:
								if (state.investAmounts[state.columnIndex] == 0) {
									if (state.units[state.columnIndex].level % 2 == 0) {
										state.headerBytes = state.loadBytes(53);
									} else {
										state.headerBytes = state.loadBytes(54);
									}
									assets.setMarker(';');
									state.pageLines = assets.wrapText(state.headerBytes, 142, 36, assets.glyphWidths[0], assets.glyphHeights[0], 2);
									state.lineTotal = state.pageLines.length;
									state.linesPerPage = state.lineTotal;
									state.contentOffset = (state.linesPerPage * 12) / 2;
									state.pageTotal = assets.pageCount(state.linesPerPage);
									for (int i = 0; i < (state.shownPage != state.pageTotal - 1 ? state.linesPerPage : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage : state.lineTotal % state.linesPerPage)); i++) {
										assets.drawBytes(gfx, state.pageLines[state.shownPage * state.linesPerPage + i], centerX, centerY + 39 - state.contentOffset + i * 12, 17, 0);
									}
								}
								state.drawFrame(gfx, 2, centerX, centerY + 67, 33, 1);
								break;
							default:
								break;
						}
					}
					// The step table for the column and tier sets a cap. For example, with a step
					// of 400 (quarter 100), an amount of 1100 gives 7 quarters and is lowered to
					// 1000, then 900, where 5 quarters stop the loop and matchCount is 1. An
					// amount of 300 gives -1 and matchCount 7.
					if (state.investAmounts[state.columnIndex] != 0) {
						int tier = 0;

						// An inactive unit uses the tier 0 entry of the step table. An active one
						// uses its level plus one.
						if (state.units[state.columnIndex].active) {
							tier = state.units[state.columnIndex].level + 1;
						}

						int quarterSteps = 0;

						switch (state.columnIndex) {
							case 0:
								if ((quarterSteps = (state.investAmounts[state.columnIndex] - state.investStepsA[tier]) / (state.investStepsA[tier] / 4)) > 5) {
									state.investAmounts[state.columnIndex] -= state.investStepsA[tier] / 4;
									// The recursive call repaints the whole step with the lowered
									// amount. It works because both flags are still set until the
									// nested call clears them, after which the outer call returns
									// without reaching the clear itself.
									drawSummary(gfx);
									return;
								}
								break;
							case 1:
								if ((quarterSteps = (state.investAmounts[state.columnIndex] - state.investStepsB[tier]) / (state.investStepsB[tier] / 4)) > 5) {
									state.investAmounts[state.columnIndex] -= state.investStepsB[tier] / 4;
									drawSummary(gfx);
									return;
								}
								break;
							case 2:
								if ((quarterSteps = (state.investAmounts[state.columnIndex] - state.investStepsC[tier]) / (state.investStepsC[tier] / 4)) > 5) {
									state.investAmounts[state.columnIndex] -= state.investStepsC[tier] / 4;
									drawSummary(gfx);
									return;
								}
								break;
							default:
								break;
						}
						// quarterSteps stays 0 when columnIndex is outside 0..2, so matchCount then
						// becomes 6.
						int matchCount = 6 - quarterSteps;

						// Tables 52 and 9 replace labels and confirmButtons only to build the
						// message text. confirmButtons is set to null after drawing, and the next
						// run reloads table 46 at the top.
						state.labels = state.loadByteTable(52);
						state.confirmButtons = state.loadByteTable(9);

						state.headerBytes = state.labels[10];
						state.firstPart = (new StringBuffer(" ").append(matchCount).append(" ")).toString().getBytes();
						state.diceText = state.confirmButtons[2];

						state.textBytes = new byte[state.headerBytes.length + state.firstPart.length + state.diceText.length];

						System.arraycopy(state.headerBytes, 0, state.textBytes, 0, state.headerBytes.length);
						System.arraycopy(state.firstPart, 0, state.textBytes, state.headerBytes.length, state.firstPart.length);
						System.arraycopy(state.diceText, 0, state.textBytes, state.headerBytes.length + state.firstPart.length, state.diceText.length);

						assets.setMarker(';');
						state.pageLines = assets.wrapText(state.textBytes, 142, 36, assets.glyphWidths[0], assets.glyphHeights[0], 2);
						state.lineTotal = state.pageLines.length;
						state.linesPerPage = state.lineTotal;
						state.contentOffset = (state.linesPerPage * 12) / 2;
						state.pageTotal = assets.pageCount(state.linesPerPage);

						// Unlike the other page loops, this one draws lineTotal % linesPerPage + 1
						// lines on a partial last page. Since linesPerPage was set to lineTotal just
						// above, the modulo is 0 on a single page and the full count is used.
						for (int i = 0; i < (state.shownPage != state.pageTotal - 1 ? state.linesPerPage : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage : state.lineTotal % state.linesPerPage + 1)); i++) {
							assets.drawBytes(gfx, state.pageLines[state.shownPage * state.linesPerPage + i], centerX, centerY + 39 - state.contentOffset + i * 12, 17, 0);
						}

						// investMonths records the match count for the selected slot, or -1 when its
						// count is 0.
						state.investMonths[state.columnIndex] = matchCount;
						state.clearTextBuffers(true);
						state.confirmButtons = null;

						state.drawFrame(gfx, 2, centerX, centerY + 67, 33, 1);
					} else {
						state.investMonths[state.columnIndex] = -1;
					}
					break;
				case 3: {
					drawWindowFrame(gfx, 0);

					// labels and stageFrames both refer to table 82. The soft-key texts at the
					// bottom come from its rows 0 and 1.
					state.stageFrames = state.labels = state.loadByteTable(82);

					// confirmButtons still holds table 52 from the top of this method when this
					// heading is read.
					assets.drawBytes(gfx, state.confirmButtons[3], centerX, centerY - 69, 17, 0);

					state.headerBytes = state.loadBytes(55);
					assets.setMarker(';');
					state.pageLines = assets.wrapText(state.headerBytes, 142, 32, assets.glyphWidths[0], assets.glyphHeights[0], 2);
					state.lineTotal = state.pageLines.length;
					state.linesPerPage = state.lineTotal;
					state.contentOffset = (state.linesPerPage * 12) / 2;
					state.pageTotal = assets.pageCount(state.linesPerPage);
					for (int i = 0; i < (state.shownPage != state.pageTotal - 1 ? state.linesPerPage : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage : state.lineTotal % state.linesPerPage)); i++) {
						assets.drawBytes(gfx, state.pageLines[state.shownPage * state.linesPerPage + i], centerX, centerY - 38 - state.contentOffset + i * 12, 17, 0);
					}

					for (int i = 0; i < 3; i++) {
						assets.drawBytes(gfx, state.confirmButtons[i + 7], centerX, centerY - 22 + 24 * i, 17, 0);
						// Amounts are shown with a 0 appended when non-zero, as on the allocation
						// step.
						assets.drawText(gfx, String.valueOf(state.investAmounts[i]) + ((state.investAmounts[i] != 0) ? "0" : ""), centerX + 40, centerY - 10 + i * 24, 24, 0, 0);
					}

					assets.drawBytes(gfx, state.stageFrames[0], centerX - 69, centerY + 68, 36, 1);
					assets.drawBytes(gfx, state.stageFrames[1], centerX + 69, centerY + 68, 40, 1);
					// The caches and text parts are released after the last summary step, and
					// confirmButtons is cleared.
					state.clearCaches();
					state.clearTextBuffers(true);
					state.confirmButtons = null;
					break;
				}
				default:
					break;
			}
			state.redrawRequested = false;
			state.canContinue = false;
		}
	}

	private void drawWindowFrame(Graphics gfx, int mode) {
		// The outer outline and the header divider line are drawn only for summary step 0. The
		// grey fill and blue frames are drawn for every step.
		if (state.drawIndex == 0) {
			gfx.setColor(0xFFFFFF);
			gfx.drawRect(centerX - 60 - 15, centerY - 57 - 15, 149, 143);
			gfx.drawRect(centerX - 58 - 15, centerY - 55 - 15, 145, 15);
			gfx.setColor(0x000000);
			gfx.drawRect(centerX - 59 - 15, centerY - 56 - 15, 147, 141);
			gfx.drawLine(centerX - 58 - 15, centerY - 39 - 15, centerX + 58 + 15, centerY - 39 - 15);
		}
		BitmapFont.fillRectColor(gfx, centerX - 57 - 15, centerY - 54 - 15, 144, 14, 0xe9e9e9);
		BitmapFont.fillRectColor(gfx, centerX - 57 - 15, centerY - 37 - 15, 144, 121, 0xe9e9e9);
		// Mode 0 frames one area 122 high under the header. Any other mode frames a 73-high upper
		// area and a 48-high lower one starting at centerY + 21.
		if (mode == 0) {
			gfx.setColor(4812287);
			gfx.drawRect(centerX - 58 - 15, centerY - 38 - 15, 145, 122);
		} else {
			gfx.setColor(4812287);
			gfx.drawRect(centerX - 58 - 15, centerY - 38 - 15, 145, 73);
			gfx.setColor(4812287);
			gfx.drawRect(centerX - 58 - 15, centerY + 11 + 10, 145, 48);
		}
	}

	/**
	 * Draws the page number and page arrows, then an icon or the two soft key texts.
	 *
	 * @param gfx the graphics to draw on
	 * @param showIcon true to draw the icon, false to draw the soft key texts
	 * @param iconId icon to draw
	 */
	public final void drawPageNav(Graphics gfx, boolean showIcon, int iconId) {
		// The page number shows only when there are several pages. For example, pageTotal 3 with
		// shownPage 0 shows "1/3" with only the next-page arrow.
		if (state.pageTotal > 1) {
			assets.drawText(gfx, String.valueOf(new StringBuffer().append(state.shownPage + 1).append("/").append(state.pageTotal)), centerX, centerY + 34, 33, 0, 0);
		}

		// Each arrow depends only on shownPage. The first page gets no back arrow and the last
		// page no next arrow.
		if (state.shownPage + 1 < state.pageTotal) {
			BitmapFont.drawImageSafe(gfx, assets.images[4], centerX + 17, centerY + 35, 36);
		}
		if (state.shownPage > 0) {
			BitmapFont.drawImageSafe(gfx, assets.images[3], centerX - 17, centerY + 35, 40);
		}

		if (showIcon) {
			state.drawFrame(gfx, iconId, centerX, centerY + 45, 33, 1);
		} else {
			// Without the icon, the two soft-key texts are labels[0] and labels[1], 53 px either
			// side of centerX.
			assets.drawBytes(gfx, state.labels[0], centerX - 53, centerY + 45, 36, 1);
			assets.drawBytes(gfx, state.labels[1], centerX + 53, centerY + 45, 40, 1);
		}
	}

	/**
	 * Draws the page number, page arrows and icon or soft key texts at the given place.
	 *
	 * @param gfx the graphics to draw on
	 * @param showIcon true to draw the icon, false to draw the soft key texts
	 * @param iconId icon to draw
	 * @param x center x
	 * @param y base y
	 * @param width distance between the soft key texts
	 */
	public final void drawPageNavAt(Graphics gfx, boolean showIcon, int iconId, int x, int y, int width) {
		// Same rules as drawPageNav, measured from x and y. The soft-key texts sit 2 px inside
		// half of width on each side.
		if (state.pageTotal > 1) {
			assets.drawText(gfx, String.valueOf(new StringBuffer().append(state.shownPage + 1).append("/").append(state.pageTotal)), x, y + 7, 33, 0, 0);
		}

		if (state.shownPage + 1 < state.pageTotal) {
			BitmapFont.drawImageSafe(gfx, assets.images[4], x + 20, y + 1 + 7, 36);
		}
		if (state.shownPage > 0) {
			BitmapFont.drawImageSafe(gfx, assets.images[3], x - 20, y + 1 + 7, 40);
		}

		if (showIcon) {
			state.drawFrame(gfx, iconId, x, y + 21, 33, 1);
		} else {
			assets.drawBytes(gfx, state.labels[0], x - width / 2 + 2, y + 21, 36, 1);
			assets.drawBytes(gfx, state.labels[1], x + width / 2 - 2, y + 21, 40, 1);
		}
	}

	/**
	 * Draws the quit prompt text in a framed panel.
	 *
	 * @param gfx the graphics to draw on
	 */
	public final void drawFramedPanel(Graphics gfx) {
		// Runs only on a redraw request and clears it at the end. The lines are placed using the
		// contentOffset left by the last layoutText.
		if (!state.redrawRequested) {
			return;
		}

		BitmapFont.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
		BitmapFont.drawImageSafe(gfx, assets.images[9], originX, originX, 20);

		drawTextPanelFrame(gfx, centerY - 64, 128, 128);

		BitmapFont.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
		drawKeyHint(gfx, 2, -6, 1);
		drawKeyHint(gfx, 3, -7, 1);

		for (int i = 0; i < (state.shownPage != state.pageTotal - 1 ? state.linesPerPage : (state.lineTotal % state.linesPerPage == 0 ? state.linesPerPage : state.lineTotal % state.linesPerPage)); i++) {
			// Lines step by the font 1 glyph height plus 2, starting contentOffset above centerY.
			assets.drawBytes(gfx, state.pageLines[state.shownPage * state.linesPerPage + i], centerX, centerY - state.contentOffset + i * (assets.glyphHeights[1] + 2), 17, 1);
		}

		state.redrawRequested = false;
	}

	/**
	 * Draws the in-game background scene.
	 *
	 * @param gfx the graphics to draw on
	 */
	public final void drawBackground(Graphics gfx) {
		// Paints the whole scene on a redraw request only, then clears the request.
		if (!state.redrawRequested) {
			return;
		}

		BitmapFont.fillRectColor(gfx, 0, 0, panelWidth, panelHeight, 16774889);

		// The repeat count comes from panelWidth / 5 while the spacing uses panelWidth / 4. For
		// example, a width of 240 draws five images, at 0, 60, 120, 180 and 240.
		for (int i = 0; i * (panelWidth / 5) < panelWidth; i++) {
			BitmapFont.drawImageSafe(gfx, assets.images[135], originX + i * (panelWidth / 4), originY, 24);
		}

		BitmapFont.drawImageSafe(gfx, assets.images[136], centerX - 25, centerY - 65, 20);
		BitmapFont.drawImageSafe(gfx, assets.images[136], centerX - 25 - assets.images[136].getWidth() + 4, centerY - 25, 20);
		BitmapFont.drawImageSafe(gfx, assets.images[137], centerX - 20, centerY - 65, 36);
		BitmapFont.drawImageSafe(gfx, assets.images[138], centerX - 25 + assets.images[136].getWidth() - 5, centerY - 65, 40);
		BitmapFont.drawImageSafe(gfx, assets.images[139], centerX - 25 - assets.images[136].getWidth() + 4 + 5, centerY - 25, 36);
		BitmapFont.drawImageSafe(gfx, assets.images[140], centerX - 25 - assets.images[136].getWidth() + 4 + assets.images[136].getWidth() - 5, centerY - 25, 40);
		BitmapFont.drawImageSafe(gfx, assets.images[141], centerX + 50, centerY - (assets.images[141].getHeight() - 4), 20);

		// Repeats image 133 every 29 px until it passes panelWidth. For example, a width of 240
		// draws 9 copies. Image 134 below repeats every 20 px, giving 12 copies.
		for (int i = 0; i * 29 < panelWidth; i++) {
			BitmapFont.drawImageSafe(gfx, assets.images[133], originX + i * 29, centerY - 5, 20);
		}

		BitmapFont.drawImageSafe(gfx, assets.images[143], centerX + 30, centerY + 28, 36);

		for (int i = 0; i * 20 < panelWidth; i++) {
			BitmapFont.drawImageSafe(gfx, assets.images[134], originX + i * 20, centerY + 23, 20);
		}

		BitmapFont.drawImageSafe(gfx, assets.images[142], centerX + 28, centerY + 25, 20);

		state.redrawRequested = false;
	}

	public final void drawPanelFrameBevel(Graphics gfx, int x, int y, int width, int height) {
		// Two outlines and a fill, inset by 2, 3 and 4 px. For example, (10, 10, 100, 50) gives
		// outlines at (12, 12, 100, 50) and (13, 13, 98, 48) and a fill at (14, 14, 96, 46).
		BitmapFont.drawRectOutline(gfx, x + 2, y + 2, width, height, 9125909);
		BitmapFont.drawRectOutline(gfx, x + 3, y + 3, width - 2, height - 2, 14850663);
		BitmapFont.fillRectColor(gfx, x + 4, y + 4, width - 4, height - 4, 13946012);
	}

	public final void loadSceneData() {
		// state.mode picks which tables and text are loaded and how they are wrapped. Unlisted
		// modes change nothing.
		switch (state.mode) {
			case 0:
				// Mode 0 uses the large font in a 100 by 36 box, with all lines on one page.
				state.textBytes = state.loadBytes(6);
				layoutText(true, 100, 36, 0);
				return;

			case 1:
			case 11:
				state.labels = state.loadByteTable(20);
				// Mode 11, and mode 1 from stage 5 on, load only the labels. Before stage 5, mode
				// 1 shows text 1 + stage, for example text 3 at stage 2, three lines per page from
				// the first page.
				if (state.mode == 1 && state.stage < 5) {
					state.shownPage = 0;
					state.textBytes = state.loadBytes(1 + state.stage);
					layoutText(false, 124, 48, 3);
					return;
				}
				break;

			case 2: {
				// A random one of the texts starting at number 7, three lines per page.
				int text = state.randomUpTo(12);
				state.textBytes = state.loadBytes(7 + text);
				layoutText(false, 124, 48, 3);
				return;
			}

			case 10:
			case 13:
				state.labels = state.loadByteTable(20);
				return;

			case 12:
				state.labels = state.loadByteTable(20);
				return;

			case 100:
			case 101:
				state.labels = state.loadByteTable(20);
				state.confirmButtons = state.loadByteTable(23);

				if (state.mode == 100) {
					for (int i = 0; i < 25; i++) {
						if (state.shopItems[i] == -1) {
							return;
						}
					}
					return;
				}
				for (int i = 0; i < 24; i++) {
					if (state.ownedItems[i] == -1) {
						return;
					}
				}
				return;

			case 110:
			case 111:
			case 112:
			case 12200: {
				int unitCount;
				// Mode 110 counts the sites for sale, mode 111 the player's own sites, and the
				// others all 92 sites.
				if (state.mode == 110) {
					unitCount = state.saleSiteCount;
				} else if (state.mode == 111) {
					unitCount = state.players[0].siteCount;
				} else {
					unitCount = 92;
				}

				// card is pulled back by only one step, which is enough only when it was at most
				// one past the end.
				if (state.card >= unitCount) {
					state.card--;
				}

				// fee is zeroed just before it is tested, so mode 112 always takes the text-61
				// path.
				state.fee = 0;
				state.labels = state.loadByteTable(55);

				if (state.mode == 111 && state.players[0].siteCount == 0) {
					state.textBytes = state.loadBytes(57);
					layoutText(false, 164, 112, 0);
					return;
				}

				if (state.mode == 112 && state.fee == 0) {
					state.textBytes = state.loadBytes(61);
					layoutText(false, 164, 112, 0);
					return;
				}

				if (state.mode == 12200) {
					state.textBytes = state.loadBytes(98);
					layoutText(false, 164, 112, 0);
					return;
				}
				break;
			}

			case 113:
				state.labels = state.loadByteTable(65);
				state.confirmButtons = state.loadByteTable(70);
				state.stageFrames = state.loadByteTable(81);

				// When exploring is set, only text 69 is wrapped and costImages is not rebuilt.
				if (state.exploring) {
					state.textBytes = state.loadBytes(69);
					layoutText(false, 124, 24, 0);
					return;
				}
				state.textBytes = state.loadBytes(66);
				layoutText(false, 124, 24, 0);

				// Text 67 is wrapped into costImages separately, so pageLines still holds text 66.
				state.headerBytes2 = state.loadBytes(67);
				assets.setMarker(';');
				state.costImages = assets.wrapText(state.headerBytes2, 124, 30, assets.glyphWidths[0], assets.glyphHeights[0], 2);
				// lineTotal comes from pageLines, not from the costImages just wrapped, so it reflects
				// the text wrapped by the layoutText call above.
				state.lineTotal = state.pageLines.length;
				state.linesPerPage = state.lineTotal;
				state.contentOffset = ((state.linesPerPage) - (state.pageTotal > 1 ? 0 : 1)) * 12 / 2;
				return;

			case 114:
				state.textBytes = state.loadBytes(97);
				return;

			case 120:
			case 121:
				state.labels = state.loadByteTable(99);
				return;

			case 122:
				state.labels = state.loadByteTable(76);
				return;

			case 130:
			case 131:
				state.labels = state.loadByteTable(20);
				state.confirmButtons = state.loadByteTable(80);
				return;

			case 1120:
				state.textBytes = state.loadBytes(60);
				layoutText(true, 124, 20, 0);
				return;

			case 1200:
			case 1210:
			case 1220:
				state.labels = state.loadByteTable(72);
				state.confirmButtons = state.loadByteTable(80);
				state.stageFrames = state.loadByteTable(82);
				state.costImages = state.loadByteTable(99);
				state.textBytes = state.loadBytes(74);
				layoutText(false, 124, 12, 0);
				return;

			case 12201:
				state.labels = state.loadByteTable(78);
				state.confirmButtons = state.loadByteTable(95);
				state.stageFrames = state.loadByteTable(95);
				state.textBytes = state.loadBytes(77);

				for (int i = 0; i < 4; i++) {
					// bet selects the player's slot. The loop copies that tile's four upgrade
					// counts into levelCounts.
					byte itemId = state.players[0].slotIds[state.bet];
					state.levelCounts[i] = state.tiles[itemId].upgrades[i];
				}

				layoutText(true, 124, 20, 0);
				break;
			default:
				break;
		}
	}

	public final void loadBuyItem() {
		state.labels = state.loadByteTable(55);
		state.stageFrames = state.loadByteTable(81);
		state.costImages = state.loadByteTable(55);

		// card indexes the shop list, and the item id found there selects the entry in
		// state.items.
		int itemId = state.shopItems[state.card];

		// When the dealer refuses, text 97 is shown if the player's money is below the unit price
		// and text 52 otherwise. In both cases buttonsShown is cleared.
		if (!state.dealer.canBuy(1, state.items[itemId])) {
			if (state.players[0].money < state.items[itemId].unitPrice) {
				state.textBytes = state.loadBytes(97);
				layoutText(false, 164, 36, 0);
			} else {
				state.textBytes = state.loadBytes(52);
				layoutText(false, 164, 36, 0);
			}
			state.buttonsShown = false;
			return;
		}

		// Items 4-7 and 11 show text 51 and return without setting buttonsShown.
		if ((itemId >= 4 && itemId <= 7) || itemId == 11) {
			state.textBytes = state.loadBytes(51);
			layoutText(false, 164, 36, 0);
			return;
		}

		// Only a buyable item outside the 4 to 7 and 11 group sets buttonsShown, which
		// loadShopPrompt reads.
		state.textBytes = state.loadBytes(50);
		layoutText(false, 164, 36, 0);
		state.buttonsShown = true;
	}

	public final void loadSellInfo() {
		state.labels = state.loadByteTable(55);
		state.stageFrames = state.loadByteTable(81);

		// Items 4 to 7 and 11 share text 51 with loadBuyItem. All other items get text 53, both in
		// a 124 by 65 box.
		if ((state.sellItem >= 4 && state.sellItem <= 7) || state.sellItem == 11) {
			state.textBytes = state.loadBytes(51);
			layoutText(false, 124, 65, 0);
			return;
		}

		state.textBytes = state.loadBytes(53);
		layoutText(false, 124, 65, 0);
	}

	public final void loadInfoText() {
		state.stageFrames = state.loadByteTable(81);
		state.textBytes = state.loadBytes(56);
		layoutText(false, 124, 69, 0);
	}

	public final void loadCostInfo() {
		state.labels = state.loadByteTable(55);
		state.stageFrames = state.loadByteTable(81);
		state.costImages = state.loadByteTable(99);

		// Text 58 is loaded only when the site has been held under 6 turns. Otherwise textBytes
		// and pageLines keep their earlier contents.
		if (state.sites[state.players[0].siteIds[state.card]].heldTurns < 6) {
			state.textBytes = state.loadBytes(58);
			layoutText(false, 124, 36, 0);
		}
	}

	public final void loadMessageText() {
		// Only loads the text and table. pageLines is not rebuilt here.
		state.textBytes = state.loadBytes(97);
		state.labels = state.loadByteTable(81);
	}

	public final void loadShopPrompt() {
		state.labels = state.loadByteTable(72);
		state.confirmButtons = state.loadByteTable(81);

		switch (state.menuPhase) {
			case 0: {
				// ownerId -1 means no owner. Any other value is used as an index into
				// state.players.
				int ownerId = state.tiles[state.card].owner;

				// On phase 50, text 59 is shown for an unowned tile the player can pay for, text
				// 73 for an owned tile when money reaches the owner's netWorth, and text 97
				// otherwise. Other phases show text 75.
				if (state.phase == 50) {
					if (ownerId == -1 && state.players[0].money >= state.tiles[state.card].price) {
						state.textBytes = state.loadBytes(59);
						layoutText(false, 124, 36, 0);
						return;
					} else if (ownerId != -1 && state.players[0].money >= state.players[ownerId].netWorth) {
						state.textBytes = state.loadBytes(73);
						layoutText(false, 124, 36, 0);
						return;
					} else {
						state.textBytes = state.loadBytes(97);
						layoutText(false, 124, 36, 0);
						return;
					}
				}

				state.textBytes = state.loadBytes(75);
				layoutText(false, 124, 36, 0);
				return;
			}

			case 1:
				if (state.buttonsShown && state.phase == 50) {
					if (state.tiles[state.card].owner == -1) {
						// An unowned tile shows one of the texts starting at 92, chosen by
						// randomUpTo(2).
						int text = state.randomUpTo(2);
						state.textBytes = state.loadBytes(92 + text);
						layoutText(false, 124, 104, 0);
						return;
					}

					// Owner number n picks text 82 + n. For example, owner 3 gives text 85.
					state.textBytes = state.loadBytes(83 + state.tiles[state.card].owner - 1);
					layoutText(false, 124, 104, 0);
				}
				break;
			default:
				break;
		}
	}

	public final void loadUpgradePrompt() {
		// siteIndex of the tile in the player's card-th slot. -1 marks an item without a type.
		int itemType = state.tiles[state.players[0].slotIds[state.card]].siteIndex;

		int textIndex;
		// textIndex is 36 for card 0 or typeless items, and 55 otherwise. The text 62 frame
		// laid out first is replaced by the branch below.
		if (state.card == 0 || itemType == -1) {
			textIndex = 36;
		} else {
			textIndex = 55;
		}

		state.labels = state.loadByteTable(81);
		state.stageFrames = state.loadByteTable(55);

		state.textBytes = state.loadBytes(62);
		layoutText(false, 124, 124, 0);

		if (state.card == 0) {
			state.textBytes = state.loadBytes(62);
			layoutText(false, 124, 124, 0);
		} else if (textIndex == 36) {
			state.textBytes = state.loadBytes(63);
			layoutText(false, 124, 124, 0);
		} else {
			// Text 71 is wrapped at full panel size into endingFrames. The lineTotal, linesPerPage
			// and contentOffset set from pageLines below are replaced when text 64 is laid out.
			state.headerBytes2 = state.loadBytes(71);
			assets.setMarker(';');
			state.endingFrames = assets.wrapText(state.headerBytes2, panelWidth, panelHeight, assets.glyphWidths[0], assets.glyphHeights[0], 2);
			state.lineTotal = state.pageLines.length;
			state.linesPerPage = state.lineTotal;
			state.contentOffset = ((state.linesPerPage) - (state.pageTotal > 1 ? 0 : 1)) * 12 / 2;

			state.textBytes = state.loadBytes(64);
			layoutText(false, 124, 20, 0);
		}
	}

	public final void loadPriceLabel() {
		// Mode 100 with shop item 0 shows text 49. Other mode 100 and 101 cases only load the
		// tables.
		switch (state.mode) {
			case 100:
			case 101:
				state.labels = state.loadByteTable(55);
				state.stageFrames = state.loadByteTable(81);
				state.costImages = state.loadByteTable(23);
				state.helpFrames = state.loadByteTable(72);

				if (state.mode == 100 && state.shopItems[state.card] == 0) {
					state.textBytes = state.loadBytes(49);
					layoutText(false, 164, 40, 0);
					return;
				}
				break;
			case 113:
				state.labels = state.loadByteTable(55);
				state.stageFrames = state.loadByteTable(81);
				state.costImages = state.loadByteTable(23);
				state.helpFrames = state.loadByteTable(80);
				state.textBytes = state.loadBytes(68);
				layoutText(false, 124, 40, 0);
				return;
			case 130:
			case 131:
				state.labels = state.loadByteTable(80);
				break;
			default:
				break;
		}
	}

	/**
	 * Wraps state.textBytes into lines for a box of the given size and works out the pages.
	 *
	 * @param largeFont true to use the large font
	 * @param width wrap width
	 * @param height wrap height
	 * @param linesPerPage lines per page, 0 for all lines on one page
	 */
	public final void layoutText(boolean largeFont, int width, int height, int linesPerPage) {
		// Both branches wrap with ';' as the marker. They differ in font metrics, row step and the
		// single-line rule.
		if (largeFont) {
			assets.setMarker(';');
			state.pageLines = assets.wrapText(state.textBytes, width, height, assets.glyphWidths[1], assets.glyphHeights[1], 2);
			state.lineTotal = state.pageLines.length;
			if (linesPerPage == 0) {
				state.linesPerPage = state.lineTotal;
			} else {
				state.linesPerPage = linesPerPage;
			}
			state.pageTotal = assets.pageCount(state.linesPerPage);
			// contentOffset is half the block height, so lines drawn from centre - contentOffset
			// are centred. For example, 5 lines on one page in 14 px rows give (5 - 1) * 14 / 2 =
			// 28.
			state.contentOffset = ((state.linesPerPage) - (state.pageTotal > 1 ? 0 : 1)) * 14 / 2;
		} else {
			assets.setMarker(';');
			state.pageLines = assets.wrapText(state.textBytes, width, height, assets.glyphWidths[0], assets.glyphHeights[0], 2);
			state.lineTotal = state.pageLines.length;
			if (linesPerPage == 0) {
				state.linesPerPage = state.lineTotal;
			} else {
				state.linesPerPage = linesPerPage;
			}
			state.pageTotal = assets.pageCount(state.linesPerPage);
			// A single wrapped line gets offset 0. Without this rule, one line with 3 lines per
			// page on a single page would be offset (3 - 1) * 12 / 2 = 12.
			if (state.lineTotal == 1) {
				state.contentOffset = 0;
			} else {
				state.contentOffset = ((state.linesPerPage) - (state.pageTotal > 1 ? 0 : 1)) * 12 / 2;
			}
		}
	}

	public final void startEnding() {
		// Prepares phase 61 and restarts the typewriter fields that drawScrollingText reads.
		state.busy2 = false;
		state.canContinue = true;
		state.redrawRequested = true;
		typing = true;
		lineIndex = 0;
		charIndex = 0;
		state.phase = 61;

		assets.initRows(panelWidth, panelHeight, 1, -1000);
		assets.allocRow(0, 8000, 1);
		state.loadText(state.languageIndex, "MENU_ABOUT", 0);
		// Game data and images are released before the ending picture is loaded into slot 155.
		resetGameState();
		state.clearCaches();
		if (assets.images[155] == null) {
			state.loadResource("ending", 155);
		}
		// A completed game enters the phase with sound 3. Otherwise only sound 2 is requested and
		// enterPhase is not called here.
		if (state.completed) {
			state.enterPhase(true, 0);
			state.requestSound(3, true);
			return;
		}
		state.requestSound(2, false);
	}

	/**
	 * Frees the data and images loaded for a game.
	 */
	public final void resetGameState() {
		// After this call every players, tiles, sites, units and items entry is null.
		// drawStatusPage, drawRankedListOverlay and enterShop must not run until they are rebuilt.
		assets.clearImages(92, 16);

		state.backgroundImage = null;

		for (int i = 0; i < 6; i++) {
			state.spots[i] = null;
		}
		for (int i = 0; i < 92; i++) {
			state.sites[i] = null;
		}
		for (int i = 0; i < 10; i++) {
			state.players[i] = null;
		}
		for (int i = 0; i < 3; i++) {
			state.units[i] = null;
		}
		for (int i = 0; i < 7; i++) {
			state.conveyorItems[i] = null;
		}
		for (int i = 0; i < 4; i++) {
			state.bars[i] = null;
		}
		for (int i = 0; i < 25; i++) {
			state.items[i] = null;
		}
		for (int i = 0; i < 61; i++) {
			state.tiles[i] = null;
		}

		assets.clearImages(123, 1);
		assets.clearImages(132, 12);
		assets.clearImages(108, 5);
		assets.clearImages(113, 6);
		assets.clearImages(21, 2);
		assets.clearImages(23, 61);
		assets.clearImages(84, 8);
		assets.clearImages(144, 7);
		assets.clearImages(119, 4);

		state.companyNames = null;
		state.siteNames = null;
		state.tileNames = null;
		state.extraLines = null;

		// The title and splash images are released only when their first slot is still filled.
		if (assets.images[0] != null) {
			assets.clearImages(0, 3);
		}
		if (assets.images[10] != null) {
			assets.clearImages(10, 2);
		}
		// System.gc() asks the virtual machine to collect the objects that were just released.
		System.gc();
	}

	public final void enterShop() {
		// Rebuilds the item lists, refreshes player 0's value and resets mode before picking the
		// shop entry screen.
		state.menuPhase = 0;
		state.buildItemLists();
		state.actions.computeValue(state.players[0]);
		state.mode = 0;
		state.updateUnlockedList();

		// Stage 0 first shows screen 59 with the shop texts loaded and nextPhase 24, starting from
		// card 0.
		if (state.stage == 0) {
			state.phase = 59;
			state.nextPhase = 24;
			assets.initRows(panelWidth, panelHeight, 1, -1000);
			assets.allocRow(0, 8000, 1);
			state.loadText(state.languageIndex, "GAME_SHOP_TEXT", 0);
			state.enterPhase(true, 0);
			state.redrawRequested = true;
			state.card = 0;
			return;
		} else if (state.stage > 0 && state.stage < 5) {
			state.phase = 24;
			state.enterPhase(true, 0);
			state.redrawRequested = true;
			return;
		}

		// Any other stage reloads the shop texts and enters screen 24.
		state.phase = 24;
		assets.initRows(panelWidth, panelHeight, 1, -1000);
		assets.allocRow(0, 8000, 1);
		state.loadText(state.languageIndex, "GAME_SHOP_TEXT", 0);
		state.enterPhase(true, 0);
		state.redrawRequested = true;
	}

	public final void openReport() {
		// Column and step are reset so the report opens on summary step 0 with the phase 53
		// heading.
		state.columnIndex = 0;
		state.drawIndex = 0;
		state.phase = 53;
		state.enterPhase(true, 0);
		state.redrawRequested = true;
	}

	public final void openRanking() {
		// Opens screen 42 on ranking view 0 with the first row selected.
		state.columnIndex = 0;
		state.drawIndex = 0;
		state.phase = 42;
		state.enterPhase(true, 0);
		state.redrawRequested = true;
	}

	public final void openStatus() {
		// Sets canContinue and refreshes player 0's value before entering screen 23 on status view
		// 0.
		state.canContinue = true;
		state.drawIndex = 0;
		state.actions.computeValue(state.players[0]);
		state.animFrame = 0;
		state.phase = 23;
		state.redrawRequested = true;
		state.enterPhase(true, 0);
	}
}
