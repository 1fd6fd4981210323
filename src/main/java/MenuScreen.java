import javax.microedition.lcdui.Graphics;

/**
 * 菜单界面控制系统
 */
public final class MenuScreen {
	public GameState state;
	public Assets assets;
	public int originX;
	public int originY;
	public int panelWidth;
	public int panelHeight;
	public int centerX;
	public int centerY;
	public int boundRight;
	public int boundBottom;
	// 逐字显示时当前的行
	public int itemIndex;
	// 逐字显示时当前的字符
	public int charIndex;
	// 为 true 时文本仍在逐字显示
	public boolean waiting = true;

	public MenuScreen(GameState state) {
		this.state = state;
		this.assets = state.assets;
		this.originX = state.originX;
		this.originY = state.originY;
		this.panelWidth = state.panelWidth;
		this.panelHeight = state.panelHeight;
		this.centerX = state.centerX;
		this.centerY = state.centerY;
		this.boundRight = state.boundRight;
		this.boundBottom = state.boundBottom;
	}

	/**
	 * 加载标题图片资源
	 * 加载标题屏幕所需的所有图片资源
	 */
	public final void loadTitleImages() {
		// The whole title set is loaded only when both slot 0 and slot 2 are empty. The logo is
		// reloaded in every case after that.
		if (assets.glyphCache[0] == null && assets.glyphCache[2] == null) {
			state.loadSet("logo", 0);
			state.loadSet("mainmenu_bar", 13);
			state.loadSet("popup", 151);
			state.loadSet("title", 10);
		}
		state.loadSet("logo", 0);
	}

	/**
	 * 加载片头图片
	 * 加载片头动画相关的图片资源
	 */
	public final void loadIntroImages() {
		if (assets.glyphCache[9] == null) {
			state.loadSet("intro", 9);
		}
		if (assets.glyphCache[3] == null) {
			state.loadSet("arrow", 3);
		}
	}

	/**
	 * 初始化存档槽位
	 * 初始化3个存档槽位
	 */
	public final void initSlots() {
		if (assets.glyphCache[9] == null) {
			state.loadSet("intro", 9);
		}
		if (assets.glyphCache[3] == null) {
			state.loadSet("arrow", 3);
		}

		// All three entries are created fresh here, so earlier stock values are dropped before
		// empty slots are marked.
		for (int i = 0; i < 3; i++) {
			state.shopEntries[i] = new ShopEntry();
		}

		// 没有存档的槽位标记为 100
		for (int i = 0; i < 3; i++) {
			if (!state.slotFilled(i)) {
				state.shopEntries[i].stock = 100;
			} else if (!state.anySlotFilled()) {
				state.shopEntries[i].stock = 100;
			}
		}
	}

	/**
	 * 加载主菜单栏图片
	 * 加载主菜单界面的按钮栏图片资源
	 */
	public final void loadMainMenuBar() {
		if (assets.glyphCache[13] == null && assets.glyphCache[14] == null && assets.glyphCache[15] == null) {
			state.loadSet("mainmenu_bar", 13);
		}
	}

	private void loadTextGroup(int index) {
		state.perPage = 7;
		state.caption = state.loadText(index);
		assets.setMarker(';');
		state.lines = assets.wrapText(state.caption, 100, 100, assets.glyphWidths[1], assets.glyphHeights[1], 2);
		state.itemTotal = state.lines.length;
		state.pageTotal = assets.pageCount(state.perPage);
	}

	public final void drawScreen(Graphics gfx) {
		if (!state.inGame) {
			if (state.phase < 10) {
				drawPanelA(gfx);
				return;
			}
			// Phases 10, 20 and exactly 30 draw nothing and return. Above 30 the code falls
			// through and opens screen 3, or screen 5 when in game and canEnd is true.
			if (state.phase > 10 && state.phase < 20) {
				drawPanelB(gfx);
				return;
			}
			if (state.phase > 20 && state.phase < 30) {
				drawPanelC(gfx);
				return;
			}
			if (state.phase <= 30) {
				return;
			}
			state.redraw = true;
		} else {
			if (state.phase < 10) {
				drawPanelA(gfx);
				return;
			}
			if (state.phase > 10 && state.phase < 20) {
				drawPanelC(gfx);
				return;
			}
			if (state.phase <= 30) {
				return;
			}
			if (state.canEnd()) {
				state.redraw = true;
				state.drawPending = true;
				state.screenId = 5;
				state.openPanel(true, 0);
				return;
			}
		}

		state.drawPending = true;
		state.screenId = 3;
		state.openPanel(true, 0);
	}

	private void drawPanelA(Graphics gfx) {
		Assets.fillRectColor(gfx, originX, state.originY, panelWidth, panelHeight, 16777215);
		Assets.drawImageSafe(gfx, assets.glyphCache[0], centerX, centerY, 3);
	}

	private void drawPanelB(Graphics gfx) {
		Assets.fillRectColor(gfx, originX, state.originY, panelWidth, panelHeight, 16777215);
		Assets.drawImageSafe(gfx, assets.glyphCache[1], centerX, centerY, 3);
	}

	private void drawPanelC(Graphics gfx) {
		Assets.fillRectColor(gfx, originX, state.originY, panelWidth, panelHeight, 16777215);
		Assets.drawImageSafe(gfx, assets.glyphCache[2], centerX, centerY, 3);
	}

	/**
	 * 绘制对话框界面
	 * 绘制对话框和左右箭头
	 *
	 * @param gfx Graphics对象 用于渲染对话框
	 */
	public final void drawDialog(Graphics gfx) {
		if (!state.drawPending) {
			return;
		}

		// The arrow images sit 5 px outside the centered label. Labels are measured at 8 px per
		// byte, so a 6-byte label spans 48 px and the arrows are placed 24+5 px from the center.
		int confirmX = centerX - state.labels[7 + state.colIndex].length * 8 / 2 - assets.glyphCache[3].getWidth() - 5;
		int cancelX = centerX + state.labels[7 + state.colIndex].length * 8 / 2 + 5;

		Assets.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
		Assets.drawImageSafe(gfx, assets.glyphCache[9], originX, originY, 20);
		drawFrame9Patch(gfx, centerX, originY + 5 - 1, 6);
		assets.drawBytes(gfx, state.labels[1], centerX - state.labels[1].length * 8 / 2, originY + 5 - 1 + assets.glyphCache[17].getHeight() / 2, 6, 1);

		drawTextPanelFrame(gfx, centerY - 64 + 40, 168, 72);
		assets.drawBytes(gfx, state.labels[5 + state.colIndex], centerX - state.labels[5 + state.colIndex].length * 8 / 2, centerY + 5, 20, 1);
		Assets.drawImageSafe(gfx, assets.glyphCache[4], cancelX, centerY + 5, 20);
		Assets.drawImageSafe(gfx, assets.glyphCache[3], confirmX, centerY + 5, 20);

		Assets.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
		drawKeyHint(gfx, 2, -6, 1);
		state.drawPending = false;
	}

	/**
	 * 绘制确认界面
	 * 绘制确认提示界面
	 *
	 * @param gfx Graphics对象 用于渲染确认界面
	 */
	public final void drawConfirm(Graphics gfx) {
		if (!state.drawPending) {
			return;
		}

		Assets.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
		Assets.drawImageSafe(gfx, assets.glyphCache[9], originX, originX, 20);

		Assets.drawImageSafe(gfx, assets.glyphCache[10], centerX, originY + 18, 17);
		Assets.drawImageSafe(gfx, assets.glyphCache[11], centerX, panelHeight - 5, 33);
		assets.drawBytes(gfx, state.caption, centerX, centerY, 3, 1);
		state.drawPending = false;
	}

	/**
	 * 绘制列表菜单
	 * 绘制带框的列表菜单
	 *
	 * @param gfx Graphics对象 用于渲染列表菜单
	 */
	public final void drawListMenu(Graphics gfx) {
		if (!state.drawPending) {
			return;
		}

		// Vertical gap shared equally above, between and below the rows. With an extra row there
		// are six buttons and seven gaps, otherwise five and six. The 20 px reserved at the bottom
		// is the soft-key strip.
		int spacing = (panelHeight - 20 - (assets.glyphCache[13].getHeight() + 1) * (state.hasExtraRow ? 6 : 5)) / (state.hasExtraRow ? 7 : 6);

		if (state.redraw) {
			Assets.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
			Assets.drawImageSafe(gfx, assets.glyphCache[9], originX, originX, 20);

			// Row 0 uses labels[0] and later rows use labels[i+2]. Without the extra row, row 4
			// skips ahead to labels[7], so label 6 is shown only when hasExtraRow is set.
			for (int i = 0; i < (state.hasExtraRow ? 6 : 5); i++) {
				if (state.hasExtraRow) {
					drawButtonRow(gfx, originY + spacing + i * (assets.glyphCache[13].getHeight() + 1 + spacing), 10);
					if (i < 1) {
						assets.drawBytes(gfx, state.labels[i], centerX - state.labels[i].length * 8 / 2, originY + spacing + i * (assets.glyphCache[13].getHeight() + 1 + spacing) + assets.glyphCache[13].getHeight() / 2 - 1, 6, 1);
					} else if (i > 0) {
						assets.drawBytes(gfx, state.labels[i + 2], centerX - state.labels[i + 2].length * 8 / 2, originY + spacing + i * (assets.glyphCache[13].getHeight() + 1 + spacing) + assets.glyphCache[13].getHeight() / 2 - 1, 6, 1);
					}
				} else {
					drawButtonRow(gfx, originY + spacing + i * (assets.glyphCache[13].getHeight() + 1 + spacing), 10);
					if (i < 1) {
						assets.drawBytes(gfx, state.labels[i], centerX - state.labels[i].length * 8 / 2, originY + spacing + i * (assets.glyphCache[13].getHeight() + 1 + spacing) + assets.glyphCache[13].getHeight() / 2 - 1, 6, 1);
					} else if (i > 0 && i != 4) {
						assets.drawBytes(gfx, state.labels[i + 2], centerX - state.labels[i + 2].length * 8 / 2, originY + spacing + i * (assets.glyphCache[13].getHeight() + 1 + spacing) + assets.glyphCache[13].getHeight() / 2 - 1, 6, 1);
					} else if (i == 4) {
						assets.drawBytes(gfx, state.labels[i + 3], centerX - state.labels[i + 3].length * 8 / 2, originY + spacing + i * (assets.glyphCache[13].getHeight() + 1 + spacing) + assets.glyphCache[13].getHeight() / 2 - 1, 6, 1);
					}
				}
			}

			Assets.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
			if (state.subOpen) {
				drawKeyHint(gfx, 3, -7, 1);
			} else {
				drawKeyHint(gfx, 2, -6, 1);
			}

			// 高亮当前选中项
			if (state.hasExtraRow) {
				drawFrame9Patch(gfx, centerX, originY + spacing + state.rowIndex * (assets.glyphCache[13].getHeight() + 1 + spacing) - 1, 10);
				if (state.rowIndex < 1) {
					assets.drawBytes(gfx, state.labels[state.rowIndex], centerX - state.labels[state.rowIndex].length * 8 / 2, originY + spacing + state.rowIndex * (assets.glyphCache[13].getHeight() + 1 + spacing) + assets.glyphCache[13].getHeight() / 2 - 1, 6, 1);
				} else if (state.rowIndex > 0) {
					assets.drawBytes(gfx, state.labels[state.rowIndex + 2], centerX - state.labels[state.rowIndex + 2].length * 8 / 2, originY + spacing + state.rowIndex * (assets.glyphCache[13].getHeight() + 1 + spacing) + assets.glyphCache[13].getHeight() / 2 - 1, 6, 1);
				}
			} else {
				drawFrame9Patch(gfx, centerX, originY + spacing + state.rowIndex * (assets.glyphCache[13].getHeight() + 1 + spacing) - 1, 10);
				if (state.rowIndex < 1) {
					assets.drawBytes(gfx, state.labels[state.rowIndex], centerX - state.labels[state.rowIndex].length * 8 / 2, originY + spacing + state.rowIndex * (assets.glyphCache[13].getHeight() + 1 + spacing) + assets.glyphCache[13].getHeight() / 2 - 1, 6, 1);
				} else if (state.rowIndex > 0 && state.rowIndex != 4) {
					assets.drawBytes(gfx, state.labels[state.rowIndex + 2], centerX - state.labels[state.rowIndex + 2].length * 8 / 2, originY + spacing + state.rowIndex * (assets.glyphCache[13].getHeight() + 1 + spacing) + assets.glyphCache[13].getHeight() / 2 - 1, 6, 1);
				} else if (state.rowIndex == 4) {
					assets.drawBytes(gfx, state.labels[state.rowIndex + 3], centerX - state.labels[state.rowIndex + 3].length * 8 / 2, originY + spacing + state.rowIndex * (assets.glyphCache[13].getHeight() + 1 + spacing) + assets.glyphCache[13].getHeight() / 2 - 1, 6, 1);
				}
			}
			// Nothing is repainted unless redraw is also set, but drawPending is cleared either
			// way.
			state.redraw = false;
		}
		state.drawPending = false;
	}

	/**
	 * 绘制双行菜单
	 * 绘制双行选项菜单
	 *
	 * @param gfx Graphics对象 用于渲染双行菜单
	 */
	public final void drawTwoRowMenu(Graphics gfx) {
		if (!state.drawPending) {
			return;
		}

		Assets.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
		Assets.drawImageSafe(gfx, assets.glyphCache[9], originX, originX, 20);

		for (int i = 0; i < 2; i++) {
			drawButtonRow(gfx, centerY - 40 + i * 43, 10);
			assets.drawBytes(gfx, state.labels[i + 1], centerX - state.labels[i + 1].length * 8 / 2, centerY - 33 + i * 43 - 2, 20, 1);
		}

		Assets.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
		drawKeyHint(gfx, 2, -6, 1);
		drawKeyHint(gfx, 3, -7, 1);

		drawFrame9Patch(gfx, centerX, centerY - 40 + state.rowIndex * 43 - 1, 10);
		assets.drawBytes(gfx, state.labels[state.rowIndex + 1], centerX - state.labels[state.rowIndex + 1].length * 8 / 2, centerY - 33 + state.rowIndex * 43 - 2, 20, 1);

		if (state.subOpen) {
			drawTextPanelFrame(gfx, centerY - 71, 142, 142);
			Assets.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
			drawKeyHint(gfx, 3, -7, 1);

			int lastCount;
			// The last page holds the remainder, or a full page when the count divides evenly. For
			// example, 16 lines at 7 per page gives 2 on the last page and 7 on the others. The
			// same value centers the block vertically.
			if (state.itemTotal % state.perPage > 0) {
				lastCount = state.itemTotal % state.perPage;
			} else {
				lastCount = state.perPage;
			}

			// Rows drawn are perPage on every page but the last, which uses the remainder rule
			// above. pageIndex*perPage+i must stay below lines.length, so pageIndex must be less
			// than pageTotal.
			for (int i = 0; i < (state.pageIndex != state.pageTotal - 1 ? state.perPage : (state.itemTotal % state.perPage == 0 ? state.perPage : state.itemTotal % state.perPage)); i++) {
				assets.drawBytes(gfx, state.lines[state.pageIndex * state.perPage + i], centerX, centerY - lastCount * 14 / 2 + i * 14, 3, 1);
			}
		}
		state.drawPending = false;
	}

	/**
	 * 绘制选项菜单
	 *
	 * @param gfx Graphics对象 用于渲染选项菜单
	 */
	public final void drawOptionsMenu(Graphics gfx) {
		if (!state.drawPending) {
			return;
		}

		int boxHeight = state.inBattleOptions ? 162 : 138;
		int textTop = boxHeight / 2 - (state.inBattleOptions ? 21 : 33);

		Assets.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
		Assets.drawImageSafe(gfx, assets.glyphCache[9], originX, originY, 20);
		drawFrame9Patch(gfx, centerX, originY + 5 - 1, 10);
		assets.drawBytes(gfx, state.labels[3], centerX - state.labels[3].length * 8 / 2, originY + 5 - 1 + assets.glyphCache[17].getHeight() / 2, 6, 1);
		drawTextPanelFrame(gfx, centerY - boxHeight / 2, 140, boxHeight);

		for (int i = 0; i < (state.inBattleOptions ? 3 : 2); i++) {
			if (state.inBattleOptions) {
				assets.drawBytes(gfx, state.lines[i + 1], centerX - state.lines[i + 1].length * 8 / 2, centerY - textTop + i * 36, 20, 1);
			} else if (i < 1) {
				assets.drawBytes(gfx, state.lines[i + 1], centerX - state.lines[i + 1].length * 8 / 2, centerY - textTop + i * 36, 20, 1);
			} else if (i > 0) {
				assets.drawBytes(gfx, state.lines[i + 2], centerX - state.lines[i + 2].length * 8 / 2, centerY - textTop + i * 43, 20, 1);
			}
		}

		assets.drawBytes(gfx, state.lines[5 + state.savedCol], centerX - state.lines[5 + state.savedCol].length * 8 / 2, centerY - (textTop - 16), 20, 1);
		assets.drawText(gfx, new StringBuffer().append(1 + state.savedCol2).toString(), centerX - 4, centerY - (textTop - (state.inBattleOptions ? 88 : 52)) + 7, 20, 1, 0);
		Assets.drawImageSafe(gfx, assets.glyphCache[3], centerX - 16 - assets.glyphCache[3].getWidth(), centerY - (textTop - 16 - state.rowIndex * 43), 20);
		Assets.drawImageSafe(gfx, assets.glyphCache[4], centerX + 16, centerY - (textTop - 16 - state.rowIndex * 43), 20);

		Assets.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
		drawKeyHint(gfx, 2, -6, 1);
		state.drawPending = false;
	}

	/**
	 * 绘制设置菜单
	 *
	 * @param gfx Graphics对象 用于渲染设置菜单
	 */
	public final void drawSettingsMenu(Graphics gfx) {
		if (!state.drawPending) {
			return;
		}

		Assets.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
		Assets.drawImageSafe(gfx, assets.glyphCache[9], originX, originX, 20);

		for (int i = 0; i < 2; i++) {
			drawButtonRow(gfx, centerY - 34 + i * 34, 10);
		}
		drawFrame9Patch(gfx, centerX, centerY - 34 + state.rowIndex * 34 - 1, 10);
		for (int i = 0; i < 2; i++) {
			assets.drawBytes(gfx, state.labels[1 + i], centerX - state.labels[1 + i].length * 8 / 2, centerY - 29 + i * 34 - 1, 20, 1);
		}

		Assets.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
		drawKeyHint(gfx, 3, -6, 1);
		if (state.hasPending) {
			drawKeyHint(gfx, 7, -7, 1);
		} else {
			drawKeyHint(gfx, 4, -7, 1);
		}
		state.drawPending = false;
	}

	/**
	 * 绘制5行菜单
	 * 绘制5行选项菜单
	 *
	 * @param gfx Graphics对象 用于渲染5行菜单
	 */
	public final void drawFiveRowMenu(Graphics gfx) {
		if (!state.drawPending) {
			return;
		}

		int spacing = (panelHeight - 20 - (assets.glyphCache[13].getHeight() + 1) * 5) / 6;

		Assets.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
		Assets.drawImageSafe(gfx, assets.glyphCache[9], originX, originY, 20);

		for (int i = 0; i < 5; i++) {
			drawButtonRow(gfx, originY + spacing + i * (assets.glyphCache[13].getHeight() + 1 + spacing), 10);
		}

		drawFrame9Patch(gfx, centerX, originY + spacing + state.rowIndex * (assets.glyphCache[13].getHeight() + 1 + spacing) - 1, 10);

		for (int i = 0; i < 5; i++) {
			assets.drawBytes(gfx, state.labels[i + 3], centerX - state.labels[i + 3].length * 8 / 2, originY + spacing + i * (assets.glyphCache[13].getHeight() + 1 + spacing) + assets.glyphCache[13].getHeight() / 2 - 1, 6, 1);
		}

		Assets.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
		drawKeyHint(gfx, 3, -6, 1);
		drawKeyHint(gfx, 4, -7, 1);
		state.drawPending = false;
	}

	/**
	 * 绘制分页列表
	 * 绘制带分页的列表界面
	 *
	 * @param gfx Graphics对象 用于渲染分页列表
	 * @param labelIndex 标题文字索引
	 */
	public final void drawPagedList(Graphics gfx, int labelIndex) {
		if (!state.drawPending) {
			return;
		}

		int textY = centerY - 60 + 22;
		drawPanelFrame(gfx, 176, 120, labelIndex);

		if (state.pageTotal > 1) {
			for (int i = 0; i < (state.pageIndex != state.pageTotal - 1 ? state.perPage : (state.itemTotal % state.perPage == 0 ? state.perPage : state.itemTotal % state.perPage)); i++) {
				assets.drawBytes(gfx, state.lines[state.pageIndex * state.perPage + i], originX + 19, textY + i * (assets.glyphHeights[1] + 2) + 5, 20, 1);
			}

			// 页码
			assets.drawText(gfx, String.valueOf(new StringBuffer().append(state.pageIndex + 1).append("/").append(state.pageTotal)), centerX, centerY + 40, 3, 1, 0);

			if (state.colIndex < state.pageTotal - 1) {
				Assets.drawImageSafe(gfx, assets.glyphCache[4], centerX + 25, centerY + 40, 3);
			}
			if (state.colIndex > 0) {
				Assets.drawImageSafe(gfx, assets.glyphCache[3], centerX - 25, centerY + 40, 3);
			}
		} else {
			int lastCount;
			if (state.itemTotal % state.perPage > 0) {
				lastCount = state.itemTotal % state.perPage;
			} else {
				lastCount = state.perPage;
			}
			for (int i = 0; i < (state.pageIndex != state.pageTotal - 1 ? state.perPage : (state.itemTotal % state.perPage == 0 ? state.perPage : state.itemTotal % state.perPage)); i++) {
				assets.drawBytes(gfx, state.lines[state.pageIndex * state.perPage + i], originX + 19, centerY - lastCount * 14 / 2 + i * 14, 20, 1);
			}
		}

		Assets.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
		drawKeyHint(gfx, 4, -7, 1);
		state.drawPending = false;
	}

	/**
	 * 绘制物品列表
	 * 绘制物品列表界面
	 *
	 * @param gfx Graphics对象 用于渲染物品列表
	 */
	public final void drawItemList(Graphics gfx) {
		if (!state.drawPending) {
			return;
		}

		int textY = centerY - 60 + 22;

		Assets.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
		Assets.drawImageSafe(gfx, assets.glyphCache[9], originX, originY, 20);

		drawFrame9Patch(gfx, centerX, originY + 5 - 1, 9);
		drawTextPanelFrame(gfx, centerY - 60, 176, 120);
		assets.drawBytes(gfx, state.label, centerX - state.label.length * 8 / 2, originY + 5 - 1 + assets.glyphCache[17].getHeight() / 2, 6, 1);

		if (state.pageTotal > 1) {
			for (int i = 0; i < (state.pageIndex != state.pageTotal - 1 ? state.perPage : (state.itemTotal % state.perPage == 0 ? state.perPage : state.itemTotal % state.perPage)); i++) {
				assets.drawBytes(gfx, state.lines[state.pageIndex * state.perPage + i], centerX, textY + i * (assets.glyphHeights[1] + 2) + 5, 17, 1);
			}

			assets.drawText(gfx, String.valueOf(new StringBuffer().append(state.pageIndex + 1).append("/").append(state.pageTotal)), centerX, centerY + 40, 3, 1, 0);

			if (state.colIndex < state.pageTotal - 1) {
				Assets.drawImageSafe(gfx, assets.glyphCache[4], centerX + 25, centerY + 40, 3);
			}
			if (state.colIndex > 0) {
				Assets.drawImageSafe(gfx, assets.glyphCache[3], centerX - 25, centerY + 40, 3);
			}
		} else {
			int lastCount;
			if (state.itemTotal % state.perPage > 0) {
				lastCount = state.itemTotal % state.perPage;
			} else {
				lastCount = state.perPage;
			}
			for (int i = 0; i < (state.pageIndex != state.pageTotal - 1 ? state.perPage : (state.itemTotal % state.perPage == 0 ? state.perPage : state.itemTotal % state.perPage)); i++) {
				assets.drawBytes(gfx, state.lines[state.pageIndex * state.perPage + i], centerX, centerY - lastCount * 14 / 2 + i * 14, 3, 1);
			}
		}

		Assets.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
		drawKeyHint(gfx, 2, -7, 1);
		state.drawPending = false;
	}

	/**
	 * 绘制存档槽位面板
	 *
	 * @param gfx Graphics对象 用于渲染面板
	 * @param titleIndex 标题文字索引
	 */
	public final void drawTextPanel(Graphics gfx, int titleIndex) {
		if (!state.drawPending) {
			return;
		}

		Assets.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
		Assets.drawImageSafe(gfx, assets.glyphCache[9], originX, originY, 20);

		drawFrame9Patch(gfx, centerX, originY + 5 - 1, 7);
		assets.drawBytes(gfx, state.labels[titleIndex], centerX - state.labels[titleIndex].length * 8 / 2, originY + 5 - 1 + assets.glyphCache[17].getHeight() / 2, 6, 1);

		drawTextPanelFrame(gfx, centerY - 64, 128, 128);

		Assets.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
		drawKeyHint(gfx, 3, -7, 1);
		// The left soft-key hint is shown only when at least one save slot holds data.
		if (state.slotFilled(0) || state.slotFilled(1) || state.slotFilled(2)) {
			drawKeyHint(gfx, 2, -6, 1);
		}

		// The highlight bar is 22 px per row, the same step as the slot texts below.
		Assets.fillRectColor(gfx, centerX - 53, centerY - 29 + state.rowIndex * 22, 106, 15, 3539199);
		for (int i = 0; i < 3; i++) {
			if (state.shopEntries[i].stock != 100) {
				assets.drawText(gfx, String.valueOf(new StringBuffer().append(state.shopEntries[i].major).append(".").append(state.shopEntries[i].minor)), centerX, centerY - 22 + i * 22, 3, 1, 0);
			} else {
				assets.drawBytes(gfx, state.labels[8], centerX - state.labels[8].length * 8 / 2, centerY - 22 + i * 22, 6, 1);
			}
		}
		state.drawPending = false;
	}

	/**
	 * 绘制滚动文本
	 * 绘制逐字显示的文本内容界面
	 *
	 * @param gfx Graphics对象 用于渲染滚动文本
	 */
	public final void drawScrollingText(Graphics gfx) {
		int offsetY = 0;

		if (state.screenId == 25 || (state.screenId == 61 && state.endingSeen)) {
			if (state.screenId == 25) {
				offsetY = assets.glyphCache[12].getHeight() + assets.glyphCache[151].getHeight() + 5;
			} else {
				offsetY = assets.glyphCache[155].getHeight() + assets.glyphCache[151].getHeight() + 5;
			}
		}

		if (state.redraw) {
			Assets.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);

			if (state.screenId == 25) {
				Assets.drawImageSafe(gfx, assets.glyphCache[12], originX, originY, 20);
				drawTextPanelFrame(gfx, assets.glyphCache[12].getHeight() - 20, panelWidth, panelHeight - assets.glyphCache[12].getHeight());
			}
			if (state.screenId == 61 && state.endingSeen) {
				Assets.drawImageSafe(gfx, assets.glyphCache[155], originX, originY, 20);
				drawTextPanelFrame(gfx, assets.glyphCache[155].getHeight() - 20, panelWidth, panelHeight - assets.glyphCache[155].getHeight());
			} else if (state.screenId == 61 && !state.endingSeen) {
				Assets.drawImageSafe(gfx, assets.glyphCache[156], originX, originY, 20);
				drawKeyHint(gfx, 2, -6, 1);
			}
			state.redraw = false;
		}

		if (state.screenId == 25 || (state.screenId == 61 && state.endingSeen)) {
			drawKeyHint(gfx, 5, -6, 1);
			state.drawIcon(gfx, 2, centerX, boundBottom - 4, 33, 1);

			// When waiting is false the whole current page is drawn at once. A confirm key press
			// in handlePageKey sets this to skip the typewriter effect.
			if (!waiting) {
				for (int i = 0; i < (state.pageIndex != state.pageTotal - 1 ? state.perPage : (state.itemTotal % state.perPage == 0 ? state.perPage : state.itemTotal % state.perPage)); i++) {
					assets.drawBytes(gfx, state.lines[state.pageIndex * state.perPage + i], originX + assets.glyphCache[151].getWidth() + 5, offsetY + i * 14 - 20, 20, 1);
				}
				return;
			}

			// 每帧多画一个字符
			state.pageLine = state.lines[state.pageIndex * state.perPage + itemIndex];
			// One character is drawn per frame at charIndex. charIndex is passed on so drawByte
			// can place the glyph along the row.
			assets.drawByte(gfx, state.pageLine[charIndex], originX + assets.glyphCache[151].getWidth() + 5, offsetY + itemIndex * (assets.glyphHeights[1] + 2) - 20, 20, 1, charIndex);

			// charIndex may reach pageLine.length + 1, since the test allows one step beyond the
			// last character. The end and line-advance checks below use >= so either value ends
			// the line.
			if (charIndex <= state.pageLine.length) {
				charIndex++;
			}

			// 本页最后一行显示完毕
			if (itemIndex >= (state.pageIndex != state.pageTotal - 1 ? state.perPage - 1 : (state.itemTotal % state.perPage == 0 ? state.perPage - 1 : state.itemTotal % state.perPage - 1)) && charIndex >= state.pageLine.length) {
				itemIndex = 0;
				charIndex = 0;
				state.redraw = true;
				waiting = false;
			}
			// 换到下一行
			if (itemIndex < (state.pageIndex != state.pageTotal - 1 ? state.perPage - 1 : (state.itemTotal % state.perPage == 0 ? state.perPage - 1 : state.itemTotal % state.perPage)) && charIndex >= state.pageLine.length) {
				itemIndex++;
				charIndex = 0;
			}
		}
	}

	/**
	 * 加载分页文本页面
	 * 加载并排版分页文本内容
	 *
	 * @param perPage 每页显示数量
	 * @param textId 文本ID
	 * @param width 宽度
	 * @param height 高度
	 */
	public final void loadPagedTextPage(int perPage, int textId, int width, int height) {
		state.caption = state.loadText(textId);

		assets.setMarker(';');
		state.lines = assets.wrapText(state.caption, width, height, assets.glyphWidths[1], assets.glyphHeights[1], 2);
		state.itemTotal = state.lines.length;
		state.pageTotal = assets.pageCount(perPage);
	}

	private void drawPanelFrame(Graphics gfx, int width, int height, int labelIndex) {
		Assets.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
		Assets.drawImageSafe(gfx, assets.glyphCache[9], originX, originY, 20);

		drawFrame9Patch(gfx, centerX, originY + 5 - 1, 9);
		assets.drawBytes(gfx, state.labels[labelIndex], centerX - state.labels[labelIndex].length * 8 / 2, originY + 5 - 1 + assets.glyphCache[17].getHeight() / 2, 6, 1);

		drawTextPanelFrame(gfx, centerY - height / 2, width, height);
	}

	/**
	 * 在左下或右下软键位置绘制提示文字
	 *
	 * @param gfx Graphics对象
	 * @param textId 文字行号
	 * @param keyCode -6 为左软键, -7 为右软键
	 * @param font 字体
	 */
	public final void drawKeyHint(Graphics gfx, int textId, int keyCode, int font) {
		assets.parseRow(textId, 0);
		byte[] temp = assets.readLine(0);

		// Only -6 (left, anchored at the left edge) and -7 (right, anchored at the right edge)
		// draw anything. Other codes read the text but draw nothing.
		if (keyCode == -6) {
			assets.drawBytes(gfx, temp, 2, boundBottom - 4, 36, font);
		} else if (keyCode == -7) {
			assets.drawBytes(gfx, temp, boundRight - 2, boundBottom - 4, 40, font);
		}
	}

	/**
	 * 绘制按钮行
	 * 在屏幕水平居中绘制按钮背景
	 *
	 * @param gfx Graphics对象 用于渲染按钮行
	 * @param y Y坐标
	 * @param size 中段图片数量
	 */
	private void drawButtonRow(Graphics gfx, int y, int size) {
		// The button row is centered in boundRight: left cap, size middle tiles, and right cap.
		// The middle tiles and right cap sit 2 px lower than the left cap.
		int x = (boundRight - (assets.glyphCache[13].getWidth() + assets.glyphCache[15].getWidth() + size * assets.glyphCache[14].getWidth())) / 2;
		int x2 = x + assets.glyphCache[13].getWidth() + size * assets.glyphCache[14].getWidth();
		int midX = x + assets.glyphCache[13].getWidth();
		int y2 = y + 2;

		Assets.drawImageSafe(gfx, assets.glyphCache[13], x, y, 20);
		for (int i = 0; i < size; i++) {
			Assets.drawImageSafe(gfx, assets.glyphCache[14], midX + i * assets.glyphCache[14].getWidth(), y2, 20);
		}
		Assets.drawImageSafe(gfx, assets.glyphCache[15], x2, y2, 20);
	}

	/**
	 * 绘制选中框
	 * 在屏幕水平居中绘制高亮框及其中的按钮行
	 *
	 * @param gfx Graphics对象
	 * @param barCenterX 调用方传入的中心X坐标, 未使用
	 * @param top Y坐标
	 * @param size 中段图片数量
	 */
	private void drawFrame9Patch(Graphics gfx, int barCenterX, int top, int size) {
		// barCenterX is not read. The frame is always centered on boundRight, and a button row is
		// drawn inside it 1 px down.
		int x = (boundRight - (assets.glyphCache[16].getWidth() + assets.glyphCache[18].getWidth() + size * assets.glyphCache[17].getWidth())) / 2;
		int y = top;
		int x2 = x + assets.glyphCache[16].getWidth() + size * assets.glyphCache[17].getWidth();
		int y2 = y + 2;

		Assets.drawImageSafe(gfx, assets.glyphCache[16], x, y, 20);

		for (int i = 0; i < size; i++) {
			Assets.drawImageSafe(gfx, assets.glyphCache[17], x + assets.glyphCache[16].getWidth() + (i * assets.glyphCache[17].getWidth()), y2, 20);
		}

		Assets.drawImageSafe(gfx, assets.glyphCache[18], x2, y2, 20);

		drawButtonRow(gfx, y + 1, size);

		Assets.drawImageSafe(gfx, assets.glyphCache[19], x, y, 17);
		Assets.drawImageSafe(gfx, assets.glyphCache[20], x2 + assets.glyphCache[18].getWidth(), y2, 17);
	}

	/**
	 * 绘制文本面板框架
	 * 在屏幕水平居中绘制文本面板的框架和白色背景
	 *
	 * @param gfx Graphics对象 用于渲染面板框架
	 * @param top 面板Y坐标
	 * @param width 面板宽度
	 * @param height 面板高度
	 */
	public final void drawTextPanelFrame(Graphics gfx, int top, int width, int height) {
		// The panel is centered horizontally. Nine nested 1 px lines form each edge, so the white
		// fill starts 9 px in and is 18 px smaller in each dimension.
		int x1 = (boundRight - width) / 2;
		int y1 = top;
		int x2 = x1 + width - assets.glyphCache[152].getWidth();
		int sideY = y1 + assets.glyphCache[152].getHeight();
		int y2 = y1 + height - assets.glyphCache[153].getHeight();
		Assets.drawImageSafe(gfx, assets.glyphCache[151], x1, y1, 20);
		Assets.drawImageSafe(gfx, assets.glyphCache[152], x2, y1, 20);
		Assets.drawImageSafe(gfx, assets.glyphCache[153], x1, y2, 20);
		Assets.drawImageSafe(gfx, assets.glyphCache[154], x2, y2, 20);

		// 上下边框
		for (int i = 0; i < 2; i++) {
			Assets.drawLine(gfx, x1 + assets.glyphCache[152].getWidth(), y1 + i * (height - 1), x1 + (width - assets.glyphCache[152].getWidth()), y1 + i * (height - 1), 3808531);
			Assets.drawLine(gfx, x1 + assets.glyphCache[152].getWidth(), y1 + 1 + i * (height - 3), x1 + (width - assets.glyphCache[152].getWidth()), y1 + 1 + i * (height - 3), 9851195);
			Assets.drawLine(gfx, x1 + assets.glyphCache[152].getWidth(), y1 + 2 + i * (height - 5), x1 + (width - assets.glyphCache[152].getWidth()), y1 + 2 + i * (height - 5), 8931373);
			Assets.drawLine(gfx, x1 + assets.glyphCache[152].getWidth(), y1 + 3 + i * (height - 7), x1 + (width - assets.glyphCache[152].getWidth()), y1 + 3 + i * (height - 7), 7682599);
			Assets.drawLine(gfx, x1 + assets.glyphCache[152].getWidth(), y1 + 4 + i * (height - 9), x1 + (width - assets.glyphCache[152].getWidth()), y1 + 4 + i * (height - 9), 8931373);
			Assets.drawLine(gfx, x1 + assets.glyphCache[152].getWidth(), y1 + 5 + i * (height - 11), x1 + (width - assets.glyphCache[152].getWidth()), y1 + 5 + i * (height - 11), 7682599);
			Assets.drawLine(gfx, x1 + assets.glyphCache[152].getWidth(), y1 + 6 + i * (height - 13), x1 + (width - assets.glyphCache[152].getWidth()), y1 + 6 + i * (height - 13), 8931373);
			Assets.drawLine(gfx, x1 + assets.glyphCache[152].getWidth(), y1 + 7 + i * (height - 15), x1 + (width - assets.glyphCache[152].getWidth()), y1 + 7 + i * (height - 15), 7682599);
			Assets.drawLine(gfx, x1 + assets.glyphCache[152].getWidth(), y1 + 8 + i * (height - 17), x1 + (width - assets.glyphCache[152].getWidth()), y1 + 8 + i * (height - 17), 3808531);
		}

		// 左右边框
		for (int i = 0; i < 2; i++) {
			Assets.drawLine(gfx, x1 + i * (width - 1), sideY, x1 + i * (width - 1), sideY + (height - assets.glyphCache[152].getHeight() * 2), 3808531);
			Assets.drawLine(gfx, x1 + 1 + i * (width - 3), sideY, x1 + 1 + i * (width - 3), sideY + (height - assets.glyphCache[152].getHeight() * 2), 9851195);
			Assets.drawLine(gfx, x1 + 2 + i * (width - 5), sideY, x1 + 2 + i * (width - 5), sideY + (height - assets.glyphCache[152].getHeight() * 2), 8931373);
			Assets.drawLine(gfx, x1 + 3 + i * (width - 7), sideY, x1 + 3 + i * (width - 7), sideY + (height - assets.glyphCache[152].getHeight() * 2), 7682599);
			Assets.drawLine(gfx, x1 + 4 + i * (width - 9), sideY, x1 + 4 + i * (width - 9), sideY + (height - assets.glyphCache[152].getHeight() * 2), 8931373);
			Assets.drawLine(gfx, x1 + 5 + i * (width - 11), sideY, x1 + 5 + i * (width - 11), sideY + (height - assets.glyphCache[152].getHeight() * 2), 7682599);
			Assets.drawLine(gfx, x1 + 6 + i * (width - 13), sideY, x1 + 6 + i * (width - 13), sideY + (height - assets.glyphCache[152].getHeight() * 2), 8931373);
			Assets.drawLine(gfx, x1 + 7 + i * (width - 15), sideY, x1 + 7 + i * (width - 15), sideY + (height - assets.glyphCache[152].getHeight() * 2), 7682599);
			Assets.drawLine(gfx, x1 + 8 + i * (width - 17), sideY, x1 + 8 + i * (width - 17), sideY + (height - assets.glyphCache[152].getHeight() * 2), 3808531);
		}

		Assets.fillRectColor(gfx, x1 + 9, y1 + 9, width - 18, height - 18, 16777215);
	}

	public final void handleSelect(int keyCode) {
		decrementPage(keyCode, 1, true);
		incrementPage(keyCode, 1, true);
		switch (keyCode) {
			case -6:
			case -5:
			case 53:
				state.savedCol = state.colIndex;
				state.colIndex = 0;
				state.screenId = 5;
				state.drawPending = true;
				assets.fillLayout(panelWidth, panelHeight, 1, -1000);
				assets.playTone(0, 8000, 1);
				state.loadTextAt(state.textBank, "MENU_ABOUT", 0);
				state.redraw = true;
				state.openPanel(true, 0);
				state.resetOptions();
				state.playMusic(0, true);
				break;
			default:
				break;
		}
	}

	public final void handleSelectMain(int keyCode) {
		switch (keyCode) {
			case 53:
				state.rowIndex = 0;
				state.screenId = 6;
				state.openPanel(true, 0);
				assets.clearImages(10, 2);
				state.drawPending = true;
				state.refreshPrices();
				break;
			default:
				break;
		}
	}

	public final void handleNavUp(int keyCode) {
		if (state.hasExtraRow) {
			// Both helpers run for every key, but each acts only on its own key codes, so at most
			// one of them changes rowIndex.
			decrementIndex(keyCode, 5, false);
			incrementIndex(keyCode, 5, false);
			state.redraw = true;
		} else {
			decrementIndex(keyCode, 4, false);
			incrementIndex(keyCode, 4, false);
			state.redraw = true;
		}

		switch (keyCode) {
			case -8:
			case -7:
				if (state.subOpen) {
					state.redraw = true;
					state.subOpen = false;
				}
				break;
			case -6:
			case -5:
			case 53:
				switch (state.rowIndex) {
					case 0:
						// If no save slot is filled, the next screen opens on row 0. Otherwise it
						// opens on row 1.
						if (!state.slotFilled(0) && !state.slotFilled(1) && !state.slotFilled(2)) {
							state.rowIndex = 0;
						} else {
							state.rowIndex = 1;
						}
						state.redraw = true;
						state.screenId = 7;
						break;
					case 1:
						state.rowIndex = 0;
						state.screenId = 37;
						state.redraw = true;
						state.openPanel(true, 0);
						break;
					case 2:
						state.rowIndex = 0;
						state.screenId = 28;
						state.redraw = true;
						state.openPanel(true, 0);
						break;
					case 3:
						state.screenId = 38;
						state.openPanel(true, 0);
						break;
					case 4:
					{
						state.rowIndex = 0;
						if (state.hasExtraRow) {
							state.screenId = 39;
						} else {
							state.screenId = 62;
							state.redraw = true;
							state.openPanel(true, 0);
						}
						break;
					}
					case 5:
						state.screenId = 62;
						state.redraw = true;
						state.openPanel(true, 0);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	public final void handleNavDown(int keyCode) {
		decrementIndex(keyCode, 1, false);
		incrementIndex(keyCode, 1, false);

		switch (keyCode) {
			case -8:
			case -7:
				if (!state.subOpen) {
					state.redraw = true;
					state.screenId = 6;
					state.rowIndex = 0;
				} else {
					state.redraw = true;
					state.subOpen = false;
				}
				break;
			case -6:
			case -5:
			case 53:
				switch (state.rowIndex) {
					case 0:
						if (assets.glyphCache[12] == null) {
							state.loadSet("opening", 12);
						}
						state.screenId = 25;
						state.openPanel(true, 7);
						state.rowIndex = 0;
						state.confirmed = false;
						state.redraw = true;
						state.hasPending = true;
						break;
					case 1:
						if (!state.subOpen) {
							// With no saves, the info text opens in a sub-panel instead of going
							// to screen 57. A second press closes it.
							if (!state.slotFilled(0) && !state.slotFilled(1) && !state.slotFilled(2)) {
								state.subOpen = true;
								state.redraw = true;
								loadTextGroup(12);
								break;
							}
							state.redraw = true;
							state.confirmed = true;
							state.screenId = 57;
							state.openPanel(true, 0);
							state.rowIndex = 0;
						} else {
							state.subOpen = false;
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

	public final void handlePageKey(int keyCode) {
		switch (keyCode) {
			case -6:
				waiting = true;
				state.redraw = true;
				state.rowIndex = 0;
				state.colIndex = 0;
				if (state.screenId == 25) {
					if (state.hasPending) {
						state.screenId = 28;
						state.rowIndex = 0;
						state.colIndex = 0;
						state.redraw = true;
						state.openPanel(true, 0);
					}
				} else {
					state.drawPending = true;
					state.redraw = true;
					waiting = true;
					itemIndex = 0;
					charIndex = 0;
					state.screenId = 6;
					state.openPanel(true, 0);
					state.rowIndex = 0;
					state.colIndex = 0;
					// The two ending images are only freed together, and only if they were loaded.
					// Screen 61 loads them again through startEnding.
					if (assets.glyphCache[155] != null) {
						assets.glyphCache[155] = null;
						assets.glyphCache[156] = null;
					}
				}
				state.refreshPrices();
				break;

			case -5:
			case 53:
				// The first confirm press while text is still being typed only reveals the rest of
				// the page. Only a later press turns the page or leaves.
				if (waiting) {
					waiting = false;
					return;
				}
				// On the last page, pageIndex goes back to 0 and the screen is left. For screen 25
				// the jump to 28 happens only when hasPending is set.
				if (state.pageIndex == state.pageTotal - 1) {
					state.pageIndex = 0;
					waiting = true;
					state.redraw = true;
					if (state.screenId == 25) {
						if (state.hasPending) {
							state.screenId = 28;
							state.rowIndex = 0;
							state.colIndex = 0;
							state.redraw = true;
							state.openPanel(true, 0);
						}
						state.rowIndex = 0;
						state.colIndex = 0;
					} else {
						state.drawPending = true;
						state.redraw = true;
						waiting = true;
						itemIndex = 0;
						charIndex = 0;
						state.screenId = 6;
						state.openPanel(true, 0);
						state.rowIndex = 0;
						state.colIndex = 0;
						if (assets.glyphCache[155] != null) {
							assets.glyphCache[155] = null;
							assets.glyphCache[156] = null;
						}
					}
					state.refreshPrices();
				} else {
					state.redraw = true;
					waiting = true;
					state.pageIndex++;
				}
				// The typewriter position is reset on every page turn, so the next page starts
				// from its first character.
				itemIndex = 0;
				charIndex = 0;
				break;
			default:
				break;
		}
	}

	public final void handleOptionKey(int keyCode) {
		decrementIndex(keyCode, 1, false);
		incrementIndex(keyCode, 1, false);

		if (!state.inBattleOptions) {
			if (state.rowIndex == 0) {
				// The two option rows keep separate column values. colIndex is loaded from the
				// saved value, moved with wrap, and written back: row 0 has 2 choices (max 1) and
				// the other row has 3 (max 2).
				state.colIndex = state.savedCol;

				decrementPage(keyCode, 1, true);
				incrementPage(keyCode, 1, true);

				state.savedCol = state.colIndex;
			} else {
				state.colIndex = state.savedCol2;

				decrementPage(keyCode, 2, true);
				incrementPage(keyCode, 2, true);

				state.savedCol2 = state.colIndex;
			}
		}

		switch (keyCode) {
			case -6:
			case -5:
			case 53:
				if (!state.fromGame) {
					state.resetOptions();
					state.screenId = 6;
					state.rowIndex = 1;
					state.colIndex = 0;
					assets.fillLayout(panelWidth, panelHeight, 1, -1000);
					assets.playTone(0, 8000, 1);
					state.loadTextAt(state.textBank, "MENU_ABOUT", 0);
					state.redraw = true;
				} else {
					state.redraw = true;
					state.screenId = 9;
					state.rowIndex = 3;
					assets.fillLayout(panelWidth, panelHeight, 1, -1000);
					assets.playTone(0, 8000, 1);
					state.loadTextAt(state.textBank, "GAME_TEXT", 0);
					state.openPanel(true, 0);
				}
				break;
			default:
				break;
		}
	}

	public final void handleSettingKey(int keyCode) {
		decrementIndex(keyCode, 1, false);
		incrementIndex(keyCode, 1, false);

		switch (keyCode) {
			case -8:
			case -7:
				if (!state.fromGame) {
					if (state.hasPending) {
						state.screenId = 4;
						state.hasPending = false;
					} else {
						state.screenId = 6;
					}
					state.redraw = true;
					state.rowIndex = 2;
					assets.fillLayout(panelWidth, panelHeight, 1, -1000);
					assets.playTone(0, 8000, 1);
					state.loadTextAt(state.textBank, "MENU_ABOUT", 0);
					state.openPanel(true, 0);
				} else {
					state.redraw = true;
					state.screenId = 9;
					state.rowIndex = 2;
					assets.fillLayout(panelWidth, panelHeight, 1, -1000);
					assets.playTone(0, 8000, 1);
					state.loadTextAt(state.textBank, "GAME_TEXT", 0);
					state.openPanel(true, 0);
				}
				break;
			case -6:
			case -5:
			case 53:
				switch (state.rowIndex) {
					case 0:
						state.screenId = 30;
						state.rowIndex = 0;
						state.colIndex = 0;
						state.redraw = true;
						break;
					case 1:
						state.screenId = 31;
						state.openPanel(true, 13);
						state.rowIndex = 0;
						state.colIndex = 0;
						state.redraw = true;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	public final void handleBackKey(int keyCode) {
		// Left and right move colIndex, clamped to 0..pageTotal-1, and pageIndex follows it.
		decrementPage(keyCode, state.pageTotal - 1, false);
		incrementPage(keyCode, state.pageTotal - 1, false);
		state.pageIndex = state.colIndex;

		switch (keyCode) {
			case -8:
			case -7:
				state.screenId = 28;
				state.rowIndex = 1;
				state.redraw = true;
				break;
			default:
				break;
		}
	}

	public final void handleShopKey(int keyCode) {
		decrementIndex(keyCode, 4, false);
		incrementIndex(keyCode, 4, false);

		switch (keyCode) {
			case -8:
			case -7:
				state.screenId = 28;
				state.redraw = true;
				state.rowIndex = 0;
				break;
			case -6:
			case -5:
			case 53:
				switch (state.rowIndex) {
					case 0:
						state.screenId = 32;
						state.colIndex = 0;
						state.openPanel(true, 8);
						state.redraw = true;
						break;
					case 1:
						state.screenId = 33;
						state.colIndex = 0;
						state.openPanel(true, 9);
						state.redraw = true;
						break;
					case 2:
						state.screenId = 34;
						state.colIndex = 0;
						state.openPanel(true, 10);
						state.redraw = true;
						break;
					case 3:
						state.screenId = 35;
						state.colIndex = 0;
						state.openPanel(true, 11);
						state.redraw = true;
						break;
					case 4:
						state.screenId = 36;
						state.colIndex = 0;
						state.openPanel(true, 12);
						state.redraw = true;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	public final void handleListKey(int keyCode) {
		decrementPage(keyCode, state.pageTotal - 1, false);
		incrementPage(keyCode, state.pageTotal - 1, false);
		state.pageIndex = state.colIndex;

		switch (keyCode) {
			case -8:
			case -7:
				state.screenId = 30;
				state.redraw = true;
				break;
			default:
				break;
		}
	}

	public final void handleInfoKey(int keyCode) {
		decrementPage(keyCode, state.pageTotal - 1, false);
		incrementPage(keyCode, state.pageTotal - 1, false);
		state.pageIndex = state.colIndex;

		switch (keyCode) {
			case -8:
			case -7:
				assets.fillLayout(panelWidth, panelHeight, 1, -1000);
				assets.playTone(0, 8000, 1);
				state.loadTextAt(state.textBank, "MENU_ABOUT", 0);
				state.screenId = 6;
				state.openPanel(true, 0);
				state.redraw = true;
				break;
			default:
				break;
		}
	}

	public final void handleItemKey(int keyCode) {
		decrementIndex(keyCode, 2, false);
		incrementIndex(keyCode, 2, false);

		switch (keyCode) {
			case -8:
			case -7:
				if (!state.fromGame) {
					state.screenId = 7;
					state.redraw = true;
					state.rowIndex = 1;
				} else {
					state.screenId = 9;
				}
				break;
			case -6:
			case -5:
			case 53:
				// On screen 56, choosing a filled slot opens the sub-panel on row 1. Elsewhere,
				// only filled entries (stock not 100) go on to screen 4.
				if (state.screenId == 56) {
					state.screenId = 54;
					state.chosen = state.rowIndex;
					if (state.slotFilled(state.chosen)) {
						state.rowIndex = 1;
						state.subOpen = true;
					}
					state.openPanel(true, 0);
					break;
				}
				if (state.shopEntries[state.rowIndex].stock != 100) {
					state.screenId = 4;
				}
				break;
			default:
				break;
		}
	}

	public final void handleCancelKey(int keyCode) {
		switch (keyCode) {
			case -8:
			case -7:
				state.screenId = 6;
				state.redraw = true;
				state.openPanel(true, 0);
				break;
			case -6:
			case -5:
			case 53:
				state.navigator.back();
				return;
			default:
				break;
		}
	}

	/**
	 * 减少索引值
	 * 向上键时减少菜单选项索引值
	 *
	 * @param keyCode 按键码
	 * @param max 最大索引
	 * @param wrap 为 true 时越界后回到最大索引, 否则停在 0
	 */
	public final void decrementIndex(int keyCode, int max, boolean wrap) {
		switch (keyCode) {
			case -1:
			case 50:
				state.rowIndex--;
				if (wrap) {
					if (state.rowIndex < 0) {
						// With wrap on, going below 0 jumps to max. Without wrap, the index stays
						// at 0.
						state.rowIndex = max;
						break;
					}
				} else {
					if (state.rowIndex < 0) {
						state.rowIndex = 0;
					}
					break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 增加索引值
	 * 向下键时增加菜单选项索引值
	 *
	 * @param keyCode 按键码
	 * @param max 最大索引
	 * @param wrap 为 true 时越界后回到 0, 否则停在最大索引
	 */
	public final void incrementIndex(int keyCode, int max, boolean wrap) {
		switch (keyCode) {
			case -2:
			case 56:
				state.rowIndex++;
				if (wrap) {
					// With wrap on, going past max returns to 0. Without wrap, the index is held
					// at max.
					if (state.rowIndex > max) {
						state.rowIndex = 0;
						break;
					}
				} else {
					if (state.rowIndex > max) {
						state.rowIndex = max;
					}
					break;
				}
				break;
			default:
				break;
		}
	}

	private void decrementPage(int keyCode, int max, boolean wrap) {
		switch (keyCode) {
			case -3:
			case 52:
				state.colIndex--;
				if (wrap) {
					if (state.colIndex < 0) {
						state.colIndex = max;
						break;
					}
				} else {
					if (state.colIndex < 0) {
						state.colIndex = 0;
					}
					break;
				}
				break;
			default:
				break;
		}
	}

	private void incrementPage(int keyCode, int max, boolean wrap) {
		switch (keyCode) {
			case -4:
			case 54:
				state.colIndex++;
				if (wrap) {
					if (state.colIndex > max) {
						state.colIndex = 0;
						break;
					}
				} else {
					if (state.colIndex > max) {
						state.colIndex = max;
					}
					break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 绘制排名列表
	 * 绘制排名列表界面
	 *
	 * @param gfx Graphics对象 用于渲染排名列表
	 */
	public final void drawRankedList(Graphics gfx) {
		state.valueLabels = state.loadSheet(80);
		state.unitLabels = state.loadSheet(81);

		switch (state.menuMode) {
			case 0: {
				int itemValueSum = 0;
				for (int i = 0; i < state.playerStates[0].itemCount; i++) {
					itemValueSum += state.itemDefs[state.playerStates[0].itemIds[i]].price;
				}

				state.caption = state.labels[1];
				state.part1 = (new StringBuffer(String.valueOf(state.playerStates[0].gold))).append(";").toString().getBytes();
				state.part2 = state.labels[2];
				if (state.playerStates[0].power == 0) {
					state.valueText = "0;";
				} else {
					state.valueText = (new StringBuffer(String.valueOf(state.playerStates[0].power))).append(";").toString();
				}
				state.part3 = state.valueText.getBytes();
				state.part4 = state.labels[3];
				if (state.markup.rate == 0) {
					state.rateText = "0;";
				} else {
					state.rateText = (new StringBuffer(String.valueOf(state.markup.rate))).append("%;").toString();
				}
				state.part5 = state.rateText.getBytes();
				state.part6 = state.labels[4];
				state.part7 = (new StringBuffer(String.valueOf(state.playerStates[0].level))).toString().getBytes();
				state.part8 = "".getBytes();
				state.separator = ";";
				state.part9 = state.separator.getBytes();
				state.part10 = state.labels[7];
				state.part11 = (new StringBuffer(String.valueOf(state.playerStates[0].itemCount))).append(";").toString().getBytes();
				state.part12 = state.labels[6];
				state.part13 = (new StringBuffer()).append(itemValueSum).append(";").toString().getBytes();
				state.label = state.labels[8];
				state.part14 = (new StringBuffer()).append(state.skillDefs[11].amount).append(";").toString().getBytes();

				// The buffer length is the sum of all sixteen parts, and each arraycopy offset is
				// the running sum of the lengths before it, so reordering parts needs both the
				// size and every later offset changed together.
				state.line = new byte[state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length + state.part8.length + state.part9.length + state.part10.length + state.part11.length + state.part12.length + state.part13.length + state.label.length + state.part14.length];

				System.arraycopy(state.caption, 0, state.line, 0, state.caption.length);
				System.arraycopy(state.part1, 0, state.line, state.caption.length, state.part1.length);
				System.arraycopy(state.part2, 0, state.line, state.caption.length + state.part1.length, state.part2.length);
				System.arraycopy(state.part3, 0, state.line, state.caption.length + state.part1.length + state.part2.length, state.part3.length);
				System.arraycopy(state.part4, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length, state.part4.length);
				System.arraycopy(state.part5, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length, state.part5.length);
				System.arraycopy(state.part6, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length, state.part6.length);
				System.arraycopy(state.part7, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length, state.part7.length);
				System.arraycopy(state.part8, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length, state.part8.length);
				System.arraycopy(state.part9, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length + state.part8.length, state.part9.length);
				System.arraycopy(state.part10, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length + state.part8.length + state.part9.length, state.part10.length);
				System.arraycopy(state.part11, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length + state.part8.length + state.part9.length + state.part10.length, state.part11.length);
				System.arraycopy(state.part12, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length + state.part8.length + state.part9.length + state.part10.length + state.part11.length, state.part12.length);
				System.arraycopy(state.part13, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length + state.part8.length + state.part9.length + state.part10.length + state.part11.length + state.part12.length, state.part13.length);
				System.arraycopy(state.label, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length + state.part8.length + state.part9.length + state.part10.length + state.part11.length + state.part12.length + state.part13.length, state.label.length);
				System.arraycopy(state.part14, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length + state.part8.length + state.part9.length + state.part10.length + state.part11.length + state.part12.length + state.part13.length + state.label.length, state.part14.length);

				drawTextFrame(false, 228, 114, 0);

				state.contentOffset = (state.perPage * 12) / 2;

				for (int i = 0; i < (state.pageIndex != state.pageTotal - 1 ? state.perPage : (state.itemTotal % state.perPage == 0 ? state.perPage : state.itemTotal % state.perPage)); i++) {
					assets.drawBytes(gfx, state.lines[state.pageIndex * state.perPage + i], originX + 11, panelHeight - state.layout[3] + 30 + i * 12, 20, 0);
				}

				state.setLineSource(true);
				state.drawIcon(gfx, 3, panelWidth - 8, panelHeight - 4, 40, 1);
				return;
			}

			case 1: {
				int gradeIndex = 0;
				if (state.selectedIndex != 0) {
					// For selections 1..3 an empty slot draws nothing and returns early.
					// gradeIndex is half the slot level, rounded down.
					if (!state.slots[state.selectedIndex - 1].filled) {
						return;
					}
					gradeIndex = state.slots[state.selectedIndex - 1].level / 2;
				}

				switch (state.selectedIndex) {
					case 0:
						state.caption = state.labels[30];
						state.part13 = ": ".getBytes();
						state.part1 = state.emptyLabels[0];
						break;
					case 1:
						state.caption = state.labels[30];
						state.part13 = ": ".getBytes();
						state.part1 = state.valueLabels[gradeIndex];
						break;
					case 2:
						state.caption = state.labels[30];
						state.part13 = ": ".getBytes();
						state.part1 = state.valueLabels[gradeIndex];
						break;
					case 3:
						state.caption = state.labels[30];
						state.part13 = ": ".getBytes();
						state.part1 = state.valueLabels[gradeIndex];
						break;
					default:
						break;
				}

				if (state.selectedIndex != 0) {
					state.label = ";;".getBytes();
					state.part2 = state.unitLabels[0];
					state.part3 = (new StringBuffer(": ")).append(SlotStats.label(state.slots[state.selectedIndex - 1])).append(" ").toString().getBytes();
					state.part4 = state.unitLabels[3];
					state.valueText = ";;";
					state.part5 = state.valueText.getBytes();
					state.part6 = state.unitLabels[4];
					state.part14 = "".getBytes();
					state.part7 = ": ".getBytes();
					state.part8 = state.tierLabels[GameState.tierIndex(SlotStats.level(state.slots[state.selectedIndex - 1]))];

					state.line = new byte[state.caption.length + state.part13.length + state.part1.length + state.label.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part14.length + state.part7.length + state.part8.length];
				} else {
					state.label = ";;".getBytes();
					state.part2 = state.unitLabels[0];
					state.part3 = (new StringBuffer(":")).append(state.costInfo.name()).append(" ").toString().getBytes();
					state.part4 = state.unitLabels[1];
					state.part5 = ";;".getBytes();
					state.part6 = state.unitLabels[4];
					state.part14 = ": ".getBytes();
					state.part7 = state.tierLabels[GameState.tierIndex(state.costInfo.percent())];
					state.part8 = (new StringBuffer(" (")).append(state.costInfo.percent()).append("%);;").toString().getBytes();
					state.part9 = state.unitLabels[2];
					state.part10 = (new StringBuffer(": ")).append(state.costInfo.rawCost / 90).append(" ").toString().getBytes();
					state.part11 = state.unitLabels[1];

					state.line = new byte[state.caption.length + state.part13.length + state.part1.length + state.label.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part14.length + state.part7.length + state.part8.length + state.part9.length + state.part10.length + state.part11.length];
				}

				// Both branches above size the buffer for their own part list; the copies below
				// stay in step only because part9 to part11 are copied when selectedIndex is 0,
				// matching the larger size from that branch.
				System.arraycopy(state.caption, 0, state.line, 0, state.caption.length);
				System.arraycopy(state.part13, 0, state.line, state.caption.length, state.part13.length);
				System.arraycopy(state.part1, 0, state.line, state.caption.length + state.part13.length, state.part1.length);
				System.arraycopy(state.label, 0, state.line, state.caption.length + state.part13.length + state.part1.length, state.label.length);
				System.arraycopy(state.part2, 0, state.line, state.caption.length + state.part13.length + state.part1.length + state.label.length, state.part2.length);
				System.arraycopy(state.part3, 0, state.line, state.caption.length + state.part13.length + state.part1.length + state.label.length + state.part2.length, state.part3.length);
				System.arraycopy(state.part4, 0, state.line, state.caption.length + state.part13.length + state.part1.length + state.label.length + state.part2.length + state.part3.length, state.part4.length);
				System.arraycopy(state.part5, 0, state.line, state.caption.length + state.part13.length + state.part1.length + state.label.length + state.part2.length + state.part3.length + state.part4.length, state.part5.length);
				System.arraycopy(state.part6, 0, state.line, state.caption.length + state.part13.length + state.part1.length + state.label.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length, state.part6.length);
				System.arraycopy(state.part14, 0, state.line, state.caption.length + state.part13.length + state.part1.length + state.label.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length, state.part14.length);
				System.arraycopy(state.part7, 0, state.line, state.caption.length + state.part13.length + state.part1.length + state.label.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part14.length, state.part7.length);
				System.arraycopy(state.part8, 0, state.line, state.caption.length + state.part13.length + state.part1.length + state.label.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part14.length + state.part7.length, state.part8.length);
				if (state.selectedIndex == 0) {
					System.arraycopy(state.part9, 0, state.line, state.caption.length + state.part13.length + state.part1.length + state.label.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part14.length + state.part7.length + state.part8.length, state.part9.length);
					System.arraycopy(state.part10, 0, state.line, state.caption.length + state.part13.length + state.part1.length + state.label.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part14.length + state.part7.length + state.part8.length + state.part9.length, state.part10.length);
					System.arraycopy(state.part11, 0, state.line, state.caption.length + state.part13.length + state.part1.length + state.label.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part14.length + state.part7.length + state.part8.length + state.part9.length + state.part10.length, state.part11.length);
				}

				drawTextFrame(false, 103, 24, 0);

				state.contentOffset = (state.perPage * 12) / 2;

				for (int i = 0; i < (state.pageIndex != state.pageTotal - 1 ? state.perPage : (state.itemTotal % state.perPage == 0 ? state.perPage : state.itemTotal % state.perPage)); i++) {
					assets.drawBytes(gfx, state.lines[state.pageIndex * state.perPage + i], originX + 65, panelHeight - state.layout[3] + 30 + i * 12, 20, 0);
				}

				state.setLineSource(true);
				state.drawIcon(gfx, 3, panelWidth - 8, panelHeight - 4, 40, 1);
				return;
			}

			case 2: {
				int lastIndex = (state.playerStates[0].itemCount - 1);
				// The page is derived from the selected index with 5 rows per page. An empty list
				// gives lastIndex -1, and maxPage is clamped to 0.
				int maxPage = lastIndex / 5;
				if (maxPage < 0) {
					maxPage = 0;
				}

				int currentPage = state.selectedIndex / 5;

				assets.drawBytes(gfx, state.labels[13], originX + 11, panelHeight - state.layout[3] + 30, 20, 0);
				assets.drawBytes(gfx, state.labels[14], panelWidth - 11, panelHeight - state.layout[3] + 30, 24, 0);

				for (int i = 0; i < 5; i++) {
					int j = i + 5 * currentPage;

					// Rows past the last owned item stop the loop early, so the last page may show
					// fewer than five rows.
					if (j > lastIndex) {
						break;
					}

					if (j == state.selectedIndex) {
						Assets.fillRectColor(gfx, state.layout[0] + 3, panelHeight - state.layout[3] + 30 + 20 + 16 * i, panelWidth - 6, 14, 6974080);
					}

					assets.drawBytes(gfx, state.itemLabels[state.playerStates[0].itemIds[j]], state.layout[0] + 5, panelHeight - state.layout[3] + 30 + 20 + 16 * i, 20, 0);
					assets.drawText(gfx, String.valueOf(state.pricer.cost(state.itemDefs[state.playerStates[0].itemIds[j]])), panelWidth - 8, panelHeight - state.layout[3] + 30 + 20 + 16 * i, 24, 0, 0);
				}

				state.drawIcon(gfx, 2, centerX, panelHeight - 4, 33, 1);
				state.drawIcon(gfx, 3, panelWidth - 8, panelHeight - 4, 40, 1);

				if (currentPage < maxPage) {
					Assets.drawImageSafe(gfx, assets.glyphCache[5], originX + 8, panelHeight - 4, 40);
					return;
				}
				if (currentPage > maxPage) {
					Assets.drawImageSafe(gfx, assets.glyphCache[35], originX + 8, panelHeight - 4, 36);
					return;
				}
				break;
			}

			case 20: {
				byte itemId = state.playerStates[0].itemIds[state.selectedIndex];

				state.caption = state.labels[13];
				state.part1 = state.itemLabels[itemId];
				state.part2 = ";".getBytes();
				state.part3 = state.labels[6];
				state.part4 = (new StringBuffer(String.valueOf(state.itemDefs[itemId].price))).append(";").toString().getBytes();

				// Item 0 and items whose typeId is -1 get fixed texts instead of a lookup into
				// itemDescs and unitDefs, which avoids indexing with -1.
				if (itemId != 0) {
					if (state.itemDefs[itemId].typeId == -1) {
						state.part5 = state.labels[15];
						state.part6 = "---".getBytes();
					} else {
						state.part5 = state.labels[15];
						state.part6 = state.itemDescs[state.itemDefs[itemId].typeId];
					}
				} else {
					state.part5 = state.labels[15];
					state.part6 = state.itemDescs[92];
				}

				state.part7 = ";".getBytes();

				if (itemId != 0) {
					if (state.itemDefs[itemId].typeId == -1) {
						state.part8 = state.labels[16];
						state.part9 = "0;".getBytes();
					} else {
						state.part8 = state.labels[16];
						state.part9 = (new StringBuffer(String.valueOf(state.unitDefs[state.itemDefs[itemId].typeId].value))).append(";").toString().getBytes();
					}
				} else {
					state.part8 = state.labels[16];
					state.part9 = "1000;".getBytes();
				}

				if (itemId != 0 && state.itemDefs[itemId].typeId == -1) {
					state.part10 = state.unitLabels[5];
					state.part11 = "0;".getBytes();
				} else if (itemId == 0) {
					state.part10 = state.unitLabels[0];
					state.part11 = "??;".getBytes();
				} else {
					state.part10 = state.unitLabels[5];
					state.part11 = "??;".getBytes();
				}

				state.part12 = state.labels[17];
				state.part13 = (new StringBuffer(String.valueOf(state.pricer.cost(state.itemDefs[itemId])))).toString().getBytes();

				state.line = new byte[state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length + state.part8.length + state.part9.length + state.part10.length + state.part11.length + state.part12.length + state.part13.length];

				System.arraycopy(state.caption, 0, state.line, 0, state.caption.length);
				System.arraycopy(state.part1, 0, state.line, state.caption.length, state.part1.length);
				System.arraycopy(state.part2, 0, state.line, state.caption.length + state.part1.length, state.part2.length);
				System.arraycopy(state.part3, 0, state.line, state.caption.length + state.part1.length + state.part2.length, state.part3.length);
				System.arraycopy(state.part4, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length, state.part4.length);
				System.arraycopy(state.part5, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length, state.part5.length);
				System.arraycopy(state.part6, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length, state.part6.length);
				System.arraycopy(state.part7, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length, state.part7.length);
				System.arraycopy(state.part8, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length, state.part8.length);
				System.arraycopy(state.part9, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length + state.part8.length, state.part9.length);
				System.arraycopy(state.part10, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length + state.part8.length + state.part9.length, state.part10.length);
				System.arraycopy(state.part11, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length + state.part8.length + state.part9.length + state.part10.length, state.part11.length);
				System.arraycopy(state.part12, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length + state.part8.length + state.part9.length + state.part10.length + state.part11.length, state.part12.length);
				System.arraycopy(state.part13, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length + state.part8.length + state.part9.length + state.part10.length + state.part11.length + state.part12.length, state.part13.length);

				drawTextFrame(false, 228, 104, 0);

				state.contentOffset = (state.perPage * 16) / 2;

				for (int i = 0; i < (state.pageIndex != state.pageTotal - 1 ? state.perPage : (state.itemTotal % state.perPage == 0 ? state.perPage : state.itemTotal % state.perPage)); i++) {
					assets.drawBytes(gfx, state.lines[state.pageIndex * state.perPage + i], originX + 11, panelHeight - state.layout[3] + 30 + i * 12, 20, 0);
				}

				state.setLineSource(true);
				state.drawIcon(gfx, 3, panelWidth - 8, panelHeight - 4, 40, 1);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * 绘制排名列表覆盖层
	 * 绘制排名列表的覆盖层
	 *
	 * @param gfx Graphics对象 用于渲染覆盖层
	 */
	public final void drawRankedListOverlay(Graphics gfx) {
		if (!state.drawPending) {
			return;
		}

		int validCount = 0;

		int[] validPlayerIndices = new int[10];
		for (int i = 0; i < 10; i++) {
			validPlayerIndices[i] = -1;
		}

		int maxPower = 0;
		// Every player is sorted before its power is read, so maxPower and the bars come from the
		// sorted state.
		for (int i = 0; i < 10; i++) {
			state.sorter.sort(state.playerStates[i]);
			if (maxPower < state.playerStates[i].power) {
				maxPower = state.playerStates[i].power;
			}
			if (state.playerStates[i].active) {
				validPlayerIndices[validCount] = i;
				validCount++;
			}
		}

		// 选中项循环
		if (state.selectedIndex < 0) {
			state.selectedIndex = validCount - 1;
		} else if (state.selectedIndex >= validCount) {
			state.selectedIndex = 0;
		}

		drawTextPanelFrame(gfx, centerY - 84, 168, 168);

		switch (state.menuMode) {
			case 0: {
				int currentPage = state.selectedIndex / 5;
				assets.drawBytes(gfx, state.labels[13], centerX - 65, centerY - 65, 20, 0);
				assets.drawBytes(gfx, state.labels[2], centerX + 65, centerY - 65, 24, 0);
				for (int i = currentPage * 5; i < (currentPage + 1) * 5; i++) {
					int j = i - currentPage * 5;
					if (i >= validCount) {
						break;
					}
					if (i == state.selectedIndex) {
						Assets.fillRectColor(gfx, centerX - 75, centerY - 55 + j * 23, 75, 16, 9342630);
					}
					assets.drawBytes(gfx, state.barLabels[validPlayerIndices[i]], centerX - 70, centerY - 52 + j * 23, 20, 0);
					// 按最大值缩放的条形图
					int width = state.playerStates[validPlayerIndices[i]].power * 40 / maxPower;
					gfx.setColor(state.barColors[validPlayerIndices[i]]);
					gfx.fillRect(centerX + 10, centerY - 52 + j * 23, width, 12);
				}

				state.drawIcon(gfx, 2, centerX, centerY + 75, 33, 1);
				state.drawIcon(gfx, 3, centerX + 73, centerY + 75, 40, 1);
				break;
			}
			case 1: {
				int playerIndex = validPlayerIndices[state.selectedIndex];

				state.caption = state.barLabels[playerIndex];
				state.part1 = ";".getBytes();
				state.part2 = state.labels[2];
				state.part3 = (new StringBuffer(" ").append(state.playerStates[playerIndex].power).append(";")).toString().getBytes();
				state.part4 = state.labels[7];
				state.part5 = (new StringBuffer(" ").append(state.playerStates[playerIndex].itemCount).append(";")).toString().getBytes();

				int itemValueSum = 0;
				int refundSum = 0;

				for (int i = 0; i < state.playerStates[playerIndex].itemCount; i++) {
					byte itemId = state.playerStates[playerIndex].itemIds[i];
					itemValueSum += state.itemDefs[itemId].price;
					if (playerIndex != 0) {
						refundSum += state.pricer.refund(state.itemDefs[itemId]);
					}
				}

				state.part6 = state.labels[6];
				state.part7 = (new StringBuffer(" ").append(itemValueSum).append(";")).toString().getBytes();
				state.part8 = state.labels[4];
				state.part9 = (new StringBuffer(" ").append(state.playerStates[playerIndex].level).append(";")).toString().getBytes();

				if (playerIndex != 0) {
					state.part10 = state.labels[21];
					// A non-zero refund is shown with a literal "0" appended, so a sum of 5 is
					// displayed as 50. The raw sum is never scaled.
					if (refundSum == 0) {
						state.valueText = (new StringBuffer(" ").append(refundSum)).toString();
					} else {
						state.valueText = (new StringBuffer(" ").append(refundSum).append("0")).toString();
					}
					state.part11 = state.valueText.getBytes();
				} else {
					state.part10 = "".getBytes();
					state.part11 = "".getBytes();
				}

				state.line = new byte[state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length + state.part8.length + state.part9.length + state.part10.length + state.part11.length];

				System.arraycopy(state.caption, 0, state.line, 0, state.caption.length);
				System.arraycopy(state.part1, 0, state.line, state.caption.length, state.part1.length);
				System.arraycopy(state.part2, 0, state.line, state.caption.length + state.part1.length, state.part2.length);
				System.arraycopy(state.part3, 0, state.line, state.caption.length + state.part1.length + state.part2.length, state.part3.length);
				System.arraycopy(state.part4, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length, state.part4.length);
				System.arraycopy(state.part5, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length, state.part5.length);
				System.arraycopy(state.part6, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length, state.part6.length);
				System.arraycopy(state.part7, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length, state.part7.length);
				System.arraycopy(state.part8, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length, state.part8.length);
				System.arraycopy(state.part9, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length + state.part8.length, state.part9.length);
				System.arraycopy(state.part10, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length + state.part8.length + state.part9.length, state.part10.length);
				System.arraycopy(state.part11, 0, state.line, state.caption.length + state.part1.length + state.part2.length + state.part3.length + state.part4.length + state.part5.length + state.part6.length + state.part7.length + state.part8.length + state.part9.length + state.part10.length, state.part11.length);

				drawTextFrame(false, 130, 130, 0);

				state.contentOffset = (state.perPage * 21) / 2;

				for (int i = 0; i < (state.pageIndex != state.pageTotal - 1 ? state.perPage : (state.itemTotal % state.perPage == 0 ? state.perPage : state.itemTotal % state.perPage)); i++) {
					assets.drawBytes(gfx, state.lines[state.pageIndex * state.perPage + i], centerX - 65, centerY - 65 + i * 21, 20, 0);
				}

				state.setLineSource(true);
				state.drawIcon(gfx, 3, centerX + 73, centerY + 75, 40, 1);
				break;
			}
			default:
				break;
		}
		state.drawPending = false;
	}

	/**
	 * 绘制总结界面
	 * 绘制总结和结果界面
	 *
	 * @param gfx Graphics对象 用于渲染总结界面
	 */
	public final void drawSummary(Graphics gfx) {
		if (state.drawPending && state.redraw) {
			state.labels = state.loadSheet(46);
			state.sheetA = state.loadSheet(52);

			switch (state.menuMode) {
				case 0: {
					drawWindowFrame(gfx, 0);

					if (state.screenId == 53) {
						if (state.progress.stage < 7) {
							assets.drawBytes(gfx, state.labels[22], centerX, centerY - 69, 17, 0);
						} else {
							assets.drawBytes(gfx, state.labels[23], centerX, centerY - 69, 17, 0);
						}
					} else {
						if (state.progress.stage == 7) {
							assets.drawBytes(gfx, state.labels[24], centerX, centerY - 69, 17, 0);
						} else {
							assets.drawBytes(gfx, state.labels[25], centerX, centerY - 69, 17, 0);
						}
					}

					int totalCounts = 0;
					for (int i = 0; i < 3; i++) {
						totalCounts += state.counts[i];
					}

					for (int i = 0; i < 5; i++) {
						if (i == 0) {
							assets.drawBytes(gfx, state.labels[i + 18], centerX - 57 - 5, centerY - 43 + 19 * i, 20, 0);
						} else {
							assets.drawBytes(gfx, state.labels[i + 25], centerX - 57 - 5, centerY - 43 + 19 * i, 20, 0);
						}
					}

					assets.drawText(gfx, String.valueOf(totalCounts) + "", centerX + 57 + 5, centerY - 43, 24, 0, 0);
					assets.drawText(gfx, String.valueOf(state.bonusA) + "", centerX + 57 + 5, centerY - 24, 24, 0, 0);
					assets.drawText(gfx, String.valueOf(state.totalFunds) + "", centerX + 57 + 5, centerY - 5, 24, 0, 0);
					assets.drawText(gfx, String.valueOf(state.bonusB) + "", centerX + 57 + 5, centerY + 14, 24, 0, 0);

					// The remaining amount is the total minus both bonuses and the summed counts.
					// It may be negative, and it is drawn as is.
					int currentFunds = state.totalFunds - (state.bonusA + totalCounts + state.bonusB);
					assets.drawText(gfx, String.valueOf(currentFunds) + "", centerX + 57 + 5, centerY + 33, 24, 0, 0);

					state.drawIcon(gfx, 2, centerX, centerY + 63, 33, 1);
					break;
				}
				case 1: {
					int itemCostSum = 0;

					drawWindowFrame(gfx, 0);

					assets.drawBytes(gfx, state.sheetA[0], centerX, centerY - 69, 17, 0);
					assets.drawBytes(gfx, state.sheetA[4], centerX - 57, centerY - 43, 20, 0);
					assets.drawText(gfx, (new StringBuffer(String.valueOf(state.markup.rate))).append((state.markup.rate != 0 ? "0000(" : "(")).append(state.markup.rate).append("%)").toString(), centerX - 57, centerY - 43 + 18, 20, 0, 0);

					// The counts are summed and then zeroed in the same pass. This screen
					// therefore consumes them: redrawing it shows a different total.
					for (int i = 0; i < 3; i++) {
						itemCostSum += state.counts[i];
						state.counts[i] = 0;
					}

					int currentFunds1 = state.totalFunds - (state.bonusA + itemCostSum + state.bonusB);
					int totalRefund = (currentFunds1 * (100 - state.markup.rate)) / 100;

					// A negative balance gives no refund. Otherwise the refund keeps (100-rate)%
					// of it, for example 200 at rate 25 gives 150.
					if (currentFunds1 < 0) {
						totalRefund = 0;
					}

					assets.drawBytes(gfx, state.sheetA[5], centerX - 57, centerY - 7, 20, 0);
					assets.drawText(gfx, String.valueOf(currentFunds1) + "", centerX + 57 + 5, centerY - 7, 24, 0, 0);

					assets.drawBytes(gfx, state.sheetA[6], centerX - 57, centerY + 11, 20, 0);
					assets.drawText(gfx, String.valueOf(totalRefund) + "", centerX + 57 + 5, centerY + 11, 24, 0, 0);

					assets.drawBytes(gfx, state.sheetA[5], centerX - 57, centerY + 29, 20, 0);
					assets.drawText(gfx, " * " + (100 - state.markup.rate) + "%", centerX - 57 + (state.sheetA[5].length * 6), centerY + 29, 20, 0, 0);

					// Cash is reduced each time this branch draws, so the drawPending/redraw guard
					// is what keeps the charge from repeating.
					state.playerStates[0].cash -= totalRefund;

					state.drawIcon(gfx, 2, centerX, centerY + 67, 33, 1);
					break;
				}
				case 2:
					drawWindowFrame(gfx, 1);

					if (state.progress.stage == 7) {
						assets.drawBytes(gfx, state.sheetA[2], centerX, centerY - 69, 17, 0);
					} else {
						assets.drawBytes(gfx, state.sheetA[1], centerX, centerY - 69, 17, 0);
					}

					Assets.fillRectColor(gfx, centerX - 57 - 8, centerY - 53 + state.selectedIndex * 25, 130, 12, 9211020);

					for (int i = 0; i < 3; i++) {
						assets.drawBytes(gfx, state.sheetA[i + 7], centerX, centerY - 52 + 24 * i, 17, 0);
						if (state.slots[i].level != 7) {
							assets.drawText(gfx, String.valueOf(state.counts[i]) + ((state.counts[i] != 0) ? "0" : ""), centerX + 24, centerY - 40 + i * 24, 24, 0, 0);
						}
						if (state.slots[i].level != 7) {
							Assets.drawImageSafe(gfx, assets.glyphCache[3], centerX - 36, centerY - 40 + i * 24, 20);
							Assets.drawImageSafe(gfx, assets.glyphCache[4], centerX + 36, centerY - 40 + i * 24, 24);
						}
					}

					if (state.slots[state.selectedIndex].level == 7) {
						switch (state.selectedIndex) {
							case 0:
								state.caption = state.loadText(89);
								assets.setMarker(';');
								state.lines = assets.wrapText(state.caption, 142, 36, assets.glyphWidths[0], assets.glyphHeights[0], 2);
								state.itemTotal = state.lines.length;
								state.perPage = state.itemTotal;
								state.contentOffset = (state.perPage * 12) / 2;
								state.pageTotal = assets.pageCount(state.perPage);
								for (int i = 0; i < (state.pageIndex != state.pageTotal - 1 ? state.perPage : (state.itemTotal % state.perPage == 0 ? state.perPage : state.itemTotal % state.perPage)); i++) {
									assets.drawBytes(gfx, state.lines[state.pageIndex * state.perPage + i], centerX, centerY + 39 - state.contentOffset + i * 12, 17, 0);
								}
								state.drawIcon(gfx, 2, centerX, centerY + 67, 33, 1);
								break;
							case 1:
								assets.setMarker(';');
								state.lines = assets.wrapText(state.caption, 142, 36, assets.glyphWidths[0], assets.glyphHeights[0], 2);
								state.itemTotal = state.lines.length;
								state.perPage = state.itemTotal;
								state.contentOffset = (state.perPage * 12) / 2;
								state.pageTotal = assets.pageCount(state.perPage);
								for (int i = 0; i < (state.pageIndex != state.pageTotal - 1 ? state.perPage : (state.itemTotal % state.perPage == 0 ? state.perPage : state.itemTotal % state.perPage)); i++) {
									assets.drawBytes(gfx, state.lines[state.pageIndex * state.perPage + i], centerX, centerY + 39 - state.contentOffset + i * 12, 17, 0);
								}
								state.drawIcon(gfx, 2, centerX, centerY + 67, 33, 1);
								break;
							case 2:
								assets.setMarker(';');
								state.lines = assets.wrapText(state.caption, 142, 36, assets.glyphWidths[0], assets.glyphHeights[0], 2);
								state.itemTotal = state.lines.length;
								state.perPage = state.itemTotal;
								state.contentOffset = (state.perPage * 12) / 2;
								state.pageTotal = assets.pageCount(state.perPage);
								for (int i = 0; i < (state.pageIndex != state.pageTotal - 1 ? state.perPage : (state.itemTotal % state.perPage == 0 ? state.perPage : state.itemTotal % state.perPage)); i++) {
									assets.drawBytes(gfx, state.lines[state.pageIndex * state.perPage + i], centerX, centerY + 39 - state.contentOffset + i * 12, 17, 0);
								}
								state.drawIcon(gfx, 2, centerX, centerY + 67, 33, 1);
								break;
							default:
								break;
						}
						// Slots at level 7 have their count cleared after the text is shown.
						state.counts[state.selectedIndex] = 0;
					} else {
						switch (state.selectedIndex) {
							case 0:
								if (state.counts[state.selectedIndex] == 0) {
									if (state.slots[state.selectedIndex].level % 2 == 0) {
										state.caption = state.loadText(53);
									} else {
										state.caption = state.loadText(54);
									}
									assets.setMarker(';');
									state.lines = assets.wrapText(state.caption, 142, 36, assets.glyphWidths[0], assets.glyphHeights[0], 2);
									state.itemTotal = state.lines.length;
									state.perPage = state.itemTotal;
									state.contentOffset = (state.perPage * 12) / 2;
									state.pageTotal = assets.pageCount(state.perPage);
									for (int i = 0; i < (state.pageIndex != state.pageTotal - 1 ? state.perPage : (state.itemTotal % state.perPage == 0 ? state.perPage : state.itemTotal % state.perPage)); i++) {
										assets.drawBytes(gfx, state.lines[state.pageIndex * state.perPage + i], centerX, centerY + 39 - state.contentOffset + i * 12, 17, 0);
									}
								}
								state.drawIcon(gfx, 2, centerX, centerY + 67, 33, 1);
								break;
							case 1:
								if (state.counts[state.selectedIndex] == 0) {
									if (state.slots[state.selectedIndex].level % 2 == 0) {
										state.caption = state.loadText(53);
									} else {
										state.caption = state.loadText(54);
									}
									assets.setMarker(';');
									state.lines = assets.wrapText(state.caption, 142, 36, assets.glyphWidths[0], assets.glyphHeights[0], 2);
									state.itemTotal = state.lines.length;
									state.perPage = state.itemTotal;
									state.contentOffset = (state.perPage * 12) / 2;
									state.pageTotal = assets.pageCount(state.perPage);
									for (int i = 0; i < (state.pageIndex != state.pageTotal - 1 ? state.perPage : (state.itemTotal % state.perPage == 0 ? state.perPage : state.itemTotal % state.perPage)); i++) {
										assets.drawBytes(gfx, state.lines[state.pageIndex * state.perPage + i], centerX, centerY + 39 - state.contentOffset + i * 12, 17, 0);
									}
								}
								state.drawIcon(gfx, 2, centerX, centerY + 67, 33, 1);
								break;
							case 2:
								if (state.counts[state.selectedIndex] == 0) {
									if (state.slots[state.selectedIndex].level % 2 == 0) {
										state.caption = state.loadText(53);
									} else {
										state.caption = state.loadText(54);
									}
									assets.setMarker(';');
									state.lines = assets.wrapText(state.caption, 142, 36, assets.glyphWidths[0], assets.glyphHeights[0], 2);
									state.itemTotal = state.lines.length;
									state.perPage = state.itemTotal;
									state.contentOffset = (state.perPage * 12) / 2;
									state.pageTotal = assets.pageCount(state.perPage);
									for (int i = 0; i < (state.pageIndex != state.pageTotal - 1 ? state.perPage : (state.itemTotal % state.perPage == 0 ? state.perPage : state.itemTotal % state.perPage)); i++) {
										assets.drawBytes(gfx, state.lines[state.pageIndex * state.perPage + i], centerX, centerY + 39 - state.contentOffset + i * 12, 17, 0);
									}
								}
								state.drawIcon(gfx, 2, centerX, centerY + 67, 33, 1);
								break;
							default:
								break;
						}
					}
					if (state.counts[state.selectedIndex] != 0) {
						int officialCount = 0;

						if (state.slots[state.selectedIndex].filled) {
							officialCount = state.slots[state.selectedIndex].level + 1;
						}

						int index1 = 0;

						// 数量超出时逐步扣减后重画
						switch (state.selectedIndex) {
							case 0:
								// While the count exceeds its cost tier by more than five
								// quarter-steps, one quarter of the tier cost is taken off and the
								// whole summary is redrawn recursively. For example, with a tier
								// cost of 40 and a count of 70: (70-40)/10 = 3, so there is no
								// recursion and matchCount is 3.
								if ((index1 = (state.counts[state.selectedIndex] - state.costsA[officialCount]) / (state.costsA[officialCount] / 4)) > 5) {
									state.counts[state.selectedIndex] -= state.costsA[officialCount] / 4;
									// Each recursive call lowers the count by one quarter-step, so
									// recursion depth grows with the excess. The step must not be
									// zero: a tier cost below 4 makes the divisor 0 and the
									// division throws.
									drawSummary(gfx);
									return;
								}
								break;
							case 1:
								if ((index1 = (state.counts[state.selectedIndex] - state.costsB[officialCount]) / (state.costsB[officialCount] / 4)) > 5) {
									state.counts[state.selectedIndex] -= state.costsB[officialCount] / 4;
									drawSummary(gfx);
									return;
								}
								break;
							case 2:
								if ((index1 = (state.counts[state.selectedIndex] - state.costsC[officialCount]) / (state.costsC[officialCount] / 4)) > 5) {
									state.counts[state.selectedIndex] -= state.costsC[officialCount] / 4;
									drawSummary(gfx);
									return;
								}
								break;
							default:
								break;
						}
						// index1 stays 0 when selectedIndex is outside 0..2, so matchCount then
						// becomes 6.
						int matchCount = 6 - index1;

						state.labels = state.loadSheet(52);
						state.sheetA = state.loadSheet(9);

						state.caption = state.labels[10];
						state.part1 = (new StringBuffer(" ").append(matchCount).append(" ")).toString().getBytes();
						state.part2 = state.sheetA[2];

						state.line = new byte[state.caption.length + state.part1.length + state.part2.length];

						System.arraycopy(state.caption, 0, state.line, 0, state.caption.length);
						System.arraycopy(state.part1, 0, state.line, state.caption.length, state.part1.length);
						System.arraycopy(state.part2, 0, state.line, state.caption.length + state.part1.length, state.part2.length);

						assets.setMarker(';');
						state.lines = assets.wrapText(state.line, 142, 36, assets.glyphWidths[0], assets.glyphHeights[0], 2);
						state.itemTotal = state.lines.length;
						state.perPage = state.itemTotal;
						state.contentOffset = (state.perPage * 12) / 2;
						state.pageTotal = assets.pageCount(state.perPage);

						// Unlike the other page loops, this one draws itemTotal % perPage + 1
						// lines on a partial last page. Since perPage was set to itemTotal just
						// above, the modulo is 0 on a single page and the full count is used.
						for (int i = 0; i < (state.pageIndex != state.pageTotal - 1 ? state.perPage : (state.itemTotal % state.perPage == 0 ? state.perPage : state.itemTotal % state.perPage + 1)); i++) {
							assets.drawBytes(gfx, state.lines[state.pageIndex * state.perPage + i], centerX, centerY + 39 - state.contentOffset + i * 12, 17, 0);
						}

						// bonusHold records the match count for the selected slot, or -1 when its
						// count is 0.
						state.bonusHold[state.selectedIndex] = matchCount;
						state.setLineSource(true);
						state.sheetA = null;

						state.drawIcon(gfx, 2, centerX, centerY + 67, 33, 1);
					} else {
						state.bonusHold[state.selectedIndex] = -1;
					}
					break;
				case 3: {
					drawWindowFrame(gfx, 0);

					state.sheetC = state.labels = state.loadSheet(82);

					assets.drawBytes(gfx, state.sheetA[3], centerX, centerY - 69, 17, 0);

					state.caption = state.loadText(55);
					assets.setMarker(';');
					state.lines = assets.wrapText(state.caption, 142, 32, assets.glyphWidths[0], assets.glyphHeights[0], 2);
					state.itemTotal = state.lines.length;
					state.perPage = state.itemTotal;
					state.contentOffset = (state.perPage * 12) / 2;
					state.pageTotal = assets.pageCount(state.perPage);
					for (int i = 0; i < (state.pageIndex != state.pageTotal - 1 ? state.perPage : (state.itemTotal % state.perPage == 0 ? state.perPage : state.itemTotal % state.perPage)); i++) {
						assets.drawBytes(gfx, state.lines[state.pageIndex * state.perPage + i], centerX, centerY - 38 - state.contentOffset + i * 12, 17, 0);
					}

					for (int i = 0; i < 3; i++) {
						assets.drawBytes(gfx, state.sheetA[i + 7], centerX, centerY - 22 + 24 * i, 17, 0);
						assets.drawText(gfx, String.valueOf(state.counts[i]) + ((state.counts[i] != 0) ? "0" : ""), centerX + 40, centerY - 10 + i * 24, 24, 0, 0);
					}

					assets.drawBytes(gfx, state.sheetC[0], centerX - 69, centerY + 68, 36, 1);
					assets.drawBytes(gfx, state.sheetC[1], centerX + 69, centerY + 68, 40, 1);
					state.refreshAll();
					state.setLineSource(true);
					state.sheetA = null;
					break;
				}
				default:
					break;
			}
			// Both flags are cleared only after the chosen branch finishes. Early returns in the
			// recursive path rely on the innermost call to clear them.
			state.redraw = false;
			state.drawPending = false;
		}
	}

	private void drawWindowFrame(Graphics gfx, int mode) {
		if (state.menuMode == 0) {
			gfx.setColor(0xFFFFFF);
			gfx.drawRect(centerX - 60 - 15, centerY - 57 - 15, 149, 143);
			gfx.drawRect(centerX - 58 - 15, centerY - 55 - 15, 145, 15);
			gfx.setColor(0x000000);
			gfx.drawRect(centerX - 59 - 15, centerY - 56 - 15, 147, 141);
			gfx.drawLine(centerX - 58 - 15, centerY - 39 - 15, centerX + 58 + 15, centerY - 39 - 15);
		}
		Assets.fillRectColor(gfx, centerX - 57 - 15, centerY - 54 - 15, 144, 14, 0xe9e9e9);
		Assets.fillRectColor(gfx, centerX - 57 - 15, centerY - 37 - 15, 144, 121, 0xe9e9e9);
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
	 * 绘制页码
	 * 绘制页码和分页箭头
	 *
	 * @param gfx Graphics对象 用于渲染页码
	 * @param showIcon 为 true 时绘制提示图标, 否则绘制左右软键文字
	 * @param iconId 提示图标编号
	 */
	public final void drawPageNav(Graphics gfx, boolean showIcon, int iconId) {
		if (state.pageTotal > 1) {
			assets.drawText(gfx, String.valueOf(new StringBuffer().append(state.pageIndex + 1).append("/").append(state.pageTotal)), centerX, centerY + 34, 33, 0, 0);
		}

		if (state.pageIndex + 1 < state.pageTotal) {
			Assets.drawImageSafe(gfx, assets.glyphCache[4], centerX + 17, centerY + 35, 36);
		} else if (state.pageIndex > 0) {
			Assets.drawImageSafe(gfx, assets.glyphCache[3], centerX - 17, centerY + 35, 40);
		}

		if (showIcon) {
			state.drawIcon(gfx, iconId, centerX, centerY + 45, 33, 1);
		} else {
			assets.drawBytes(gfx, state.labels[0], centerX - 53, centerY + 45, 36, 1);
			assets.drawBytes(gfx, state.labels[1], centerX + 53, centerY + 45, 40, 1);
		}
	}

	/**
	 * 在指定位置绘制页码
	 *
	 * @param gfx Graphics对象 用于渲染页码
	 * @param showIcon 为 true 时绘制提示图标, 否则绘制左右软键文字
	 * @param iconId 提示图标编号
	 * @param x 中心X坐标
	 * @param y 基础Y坐标
	 * @param width 软键文字之间的宽度
	 */
	public final void drawPageNavAt(Graphics gfx, boolean showIcon, int iconId, int x, int y, int width) {
		if (state.pageTotal > 1) {
			assets.drawText(gfx, String.valueOf(new StringBuffer().append(state.pageIndex + 1).append("/").append(state.pageTotal)), x, y + 7, 33, 0, 0);
		}

		if (state.pageIndex + 1 < state.pageTotal) {
			Assets.drawImageSafe(gfx, assets.glyphCache[4], x + 20, y + 1 + 7, 36);
		}
		if (state.pageIndex > 0) {
			Assets.drawImageSafe(gfx, assets.glyphCache[3], x - 20, y + 1 + 7, 40);
		}

		if (showIcon) {
			state.drawIcon(gfx, iconId, x, y + 21, 33, 1);
		} else {
			assets.drawBytes(gfx, state.labels[0], x - width / 2 + 2, y + 21, 36, 1);
			assets.drawBytes(gfx, state.labels[1], x + width / 2 - 2, y + 21, 40, 1);
		}
	}

	/**
	 * 绘制带框面板
	 * 绘制带边框的面板界面
	 *
	 * @param gfx Graphics对象 用于渲染面板
	 */
	public final void drawFramedPanel(Graphics gfx) {
		if (!state.redraw) {
			return;
		}

		Assets.fillRectColor(gfx, originX, originY, panelWidth, panelHeight, 0);
		Assets.drawImageSafe(gfx, assets.glyphCache[9], originX, originX, 20);

		drawTextPanelFrame(gfx, centerY - 64, 128, 128);

		Assets.fillRectColor(gfx, originX, boundBottom - 20, boundRight, boundBottom, 0);
		drawKeyHint(gfx, 2, -6, 1);
		drawKeyHint(gfx, 3, -7, 1);

		for (int i = 0; i < (state.pageIndex != state.pageTotal - 1 ? state.perPage : (state.itemTotal % state.perPage == 0 ? state.perPage : state.itemTotal % state.perPage)); i++) {
			assets.drawBytes(gfx, state.lines[state.pageIndex * state.perPage + i], centerX, centerY - state.contentOffset + i * (assets.glyphHeights[1] + 2), 17, 1);
		}

		state.redraw = false;
	}

	/**
	 * 绘制背景
	 * 绘制游戏主背景界面
	 *
	 * @param gfx Graphics对象 用于渲染背景
	 */
	public final void drawBackground(Graphics gfx) {
		if (!state.redraw) {
			return;
		}

		Assets.fillRectColor(gfx, 0, 0, panelWidth, panelHeight, 16774889);

		// The loop bound steps by a fifth of the width while the images are placed a quarter
		// apart, so some copies land beyond panelWidth.
		for (int i = 0; i * (panelWidth / 5) < panelWidth; i++) {
			Assets.drawImageSafe(gfx, assets.glyphCache[135], originX + i * (panelWidth / 4), originY, 24);
		}

		Assets.drawImageSafe(gfx, assets.glyphCache[136], centerX - 25, centerY - 65, 20);
		Assets.drawImageSafe(gfx, assets.glyphCache[136], centerX - 25 - assets.glyphCache[136].getWidth() + 4, centerY - 25, 20);
		Assets.drawImageSafe(gfx, assets.glyphCache[137], centerX - 20, centerY - 65, 36);
		Assets.drawImageSafe(gfx, assets.glyphCache[138], centerX - 25 + assets.glyphCache[136].getWidth() - 5, centerY - 65, 40);
		Assets.drawImageSafe(gfx, assets.glyphCache[139], centerX - 25 - assets.glyphCache[136].getWidth() + 4 + 5, centerY - 25, 36);
		Assets.drawImageSafe(gfx, assets.glyphCache[140], centerX - 25 - assets.glyphCache[136].getWidth() + 4 + assets.glyphCache[136].getWidth() - 5, centerY - 25, 40);
		Assets.drawImageSafe(gfx, assets.glyphCache[141], centerX + 50, centerY - (assets.glyphCache[141].getHeight() - 4), 20);

		for (int i = 0; i * 29 < panelWidth; i++) {
			Assets.drawImageSafe(gfx, assets.glyphCache[133], originX + i * 29, centerY - 5, 20);
		}

		Assets.drawImageSafe(gfx, assets.glyphCache[143], centerX + 30, centerY + 28, 36);

		for (int i = 0; i * 20 < panelWidth; i++) {
			Assets.drawImageSafe(gfx, assets.glyphCache[134], originX + i * 20, centerY + 23, 20);
		}

		Assets.drawImageSafe(gfx, assets.glyphCache[142], centerX + 28, centerY + 25, 20);

		state.redraw = false;
	}

	public final void drawPanelFrameBevel(Graphics gfx, int x, int y, int width, int height) {
		Assets.drawRectOutline(gfx, x + 2, y + 2, width, height, 9125909);
		Assets.drawRectOutline(gfx, x + 3, y + 3, width - 2, height - 2, 14850663);
		Assets.fillRectColor(gfx, x + 4, y + 4, width - 4, height - 4, 13946012);
	}

	public final void loadSceneData() {
		switch (state.pageKind) {
			case 0:
				state.line = state.loadText(6);
				drawTextFrame(true, 100, 36, 0);
				return;

			case 1:
			case 11:
				state.labels = state.loadSheet(20);
				if (state.pageKind == 1 && state.adventureStage < 5) {
					state.pageIndex = 0;
					state.line = state.loadText(1 + state.adventureStage);
					drawTextFrame(false, 124, 48, 3);
					return;
				}
				break;

			case 2: {
				int text = state.randomUpTo(12);
				state.line = state.loadText(7 + text);
				drawTextFrame(false, 124, 48, 3);
				return;
			}

			case 10:
			case 13:
				state.labels = state.loadSheet(20);
				return;

			case 12:
				state.labels = state.loadSheet(20);
				return;

			case 100:
			case 101:
				state.labels = state.loadSheet(20);
				state.sheetA = state.loadSheet(23);

				if (state.pageKind == 100) {
					// The scan ends early at the first -1 entry, but both paths return, so the
					// loop has no effect on state.
					for (int i = 0; i < 25; i++) {
						if (state.skillIds[i] == -1) {
							return;
						}
					}
					return;
				}
				for (int i = 0; i < 24; i++) {
					if (state.altSkillIds[i] == -1) {
						return;
					}
				}
				return;

			case 110:
			case 111:
			case 112:
			case 12200: {
				int unitCount;
				if (state.pageKind == 110) {
					unitCount = state.limitA;
				} else if (state.pageKind == 111) {
					unitCount = state.playerStates[0].level;
				} else {
					unitCount = 92;
				}

				// focusIndex is pulled back by only one step, which is enough only when it was at
				// most one past the end.
				if (state.focusIndex >= unitCount) {
					state.focusIndex--;
				}

				// rollCount is zeroed just before it is tested, so pageKind 112 always takes the
				// text-61 path.
				state.rollCount = 0;
				state.labels = state.loadSheet(55);

				if (state.pageKind == 111 && state.playerStates[0].level == 0) {
					state.line = state.loadText(57);
					drawTextFrame(false, 164, 112, 0);
					return;
				}

				if (state.pageKind == 112 && state.rollCount == 0) {
					state.line = state.loadText(61);
					drawTextFrame(false, 164, 112, 0);
					return;
				}

				if (state.pageKind == 12200) {
					state.line = state.loadText(98);
					drawTextFrame(false, 164, 112, 0);
					return;
				}
				break;
			}

			case 113:
				state.labels = state.loadSheet(65);
				state.sheetA = state.loadSheet(70);
				state.sheetC = state.loadSheet(81);

				if (state.altLayout) {
					state.line = state.loadText(69);
					drawTextFrame(false, 124, 24, 0);
					return;
				}
				state.line = state.loadText(66);
				drawTextFrame(false, 124, 24, 0);

				state.label = state.loadText(67);
				assets.setMarker(';');
				state.sheetD = assets.wrapText(state.label, 124, 30, assets.glyphWidths[0], assets.glyphHeights[0], 2);
				// itemTotal comes from lines, not from the sheetD just wrapped, so it reflects the
				// text wrapped by the drawTextFrame call above.
				state.itemTotal = state.lines.length;
				state.perPage = state.itemTotal;
				state.contentOffset = ((state.perPage) - (state.pageTotal > 1 ? 0 : 1)) * 12 / 2;
				return;

			case 114:
				state.line = state.loadText(97);
				return;

			case 120:
			case 121:
				state.labels = state.loadSheet(99);
				return;

			case 122:
				state.labels = state.loadSheet(76);
				return;

			case 130:
			case 131:
				state.labels = state.loadSheet(20);
				state.sheetA = state.loadSheet(80);
				return;

			case 1120:
				state.line = state.loadText(60);
				drawTextFrame(true, 124, 20, 0);
				return;

			case 1200:
			case 1210:
			case 1220:
				state.labels = state.loadSheet(72);
				state.sheetA = state.loadSheet(80);
				state.sheetC = state.loadSheet(82);
				state.sheetD = state.loadSheet(99);
				state.line = state.loadText(74);
				drawTextFrame(false, 124, 12, 0);
				return;

			case 12201:
				state.labels = state.loadSheet(78);
				state.sheetA = state.loadSheet(95);
				state.sheetC = state.loadSheet(95);
				state.line = state.loadText(77);

				for (int i = 0; i < 4; i++) {
					byte itemId = state.playerStates[0].itemIds[state.slotIndex];
					state.statTotals[i] = state.itemDefs[itemId].stats[i];
				}

				drawTextFrame(true, 124, 20, 0);
				break;
			default:
				break;
		}
	}

	public final void loadBuyItem() {
		state.labels = state.loadSheet(55);
		state.sheetC = state.loadSheet(81);
		state.sheetD = state.loadSheet(55);

		int skillId = state.skillIds[state.focusIndex];

		if (!state.skillRules.canUse(1, state.skillDefs[skillId])) {
			if (state.playerStates[0].cash < state.skillDefs[skillId].cost) {
				state.line = state.loadText(97);
				drawTextFrame(false, 164, 36, 0);
			} else {
				state.line = state.loadText(52);
				drawTextFrame(false, 164, 36, 0);
			}
			state.canBuy = false;
			return;
		}

		// Skills 4-7 and 11 show text 51 and return without setting canBuy.
		if ((skillId >= 4 && skillId <= 7) || skillId == 11) {
			state.line = state.loadText(51);
			drawTextFrame(false, 164, 36, 0);
			return;
		}

		state.line = state.loadText(50);
		drawTextFrame(false, 164, 36, 0);
		state.canBuy = true;
	}

	public final void loadSellInfo() {
		state.labels = state.loadSheet(55);
		state.sheetC = state.loadSheet(81);

		if ((state.lastSkill >= 4 && state.lastSkill <= 7) || state.lastSkill == 11) {
			state.line = state.loadText(51);
			drawTextFrame(false, 124, 65, 0);
			return;
		}

		state.line = state.loadText(53);
		drawTextFrame(false, 124, 65, 0);
	}

	public final void loadInfoText() {
		state.sheetC = state.loadSheet(81);
		state.line = state.loadText(56);
		drawTextFrame(false, 124, 69, 0);
	}

	public final void loadCostInfo() {
		state.labels = state.loadSheet(55);
		state.sheetC = state.loadSheet(81);
		state.sheetD = state.loadSheet(99);

		if (state.unitDefs[state.playerStates[0].slotIds[state.focusIndex]].count < 6) {
			state.line = state.loadText(58);
			drawTextFrame(false, 124, 36, 0);
		}
	}

	public final void loadMessageText() {
		state.line = state.loadText(97);
		state.labels = state.loadSheet(81);
	}

	public final void loadShopPrompt() {
		state.labels = state.loadSheet(72);
		state.sheetA = state.loadSheet(81);

		switch (state.shopMode) {
			case 0: {
				int ownerId = state.itemDefs[state.focusIndex].owner;

				if (state.screenId == 50) {
					if (ownerId == -1 && state.playerStates[0].cash >= state.itemDefs[state.focusIndex].cost) {
						state.line = state.loadText(59);
						drawTextFrame(false, 124, 36, 0);
						return;
					} else if (ownerId != -1 && state.playerStates[0].cash >= state.playerStates[ownerId].power) {
						state.line = state.loadText(73);
						drawTextFrame(false, 124, 36, 0);
						return;
					} else {
						state.line = state.loadText(97);
						drawTextFrame(false, 124, 36, 0);
						return;
					}
				}

				state.line = state.loadText(75);
				drawTextFrame(false, 124, 36, 0);
				return;
			}

			case 1:
				if (state.canBuy && state.screenId == 50) {
					if (state.itemDefs[state.focusIndex].owner == -1) {
						int text = state.randomUpTo(2);
						state.line = state.loadText(92 + text);
						drawTextFrame(false, 124, 104, 0);
						return;
					}

					// Owner ids start at 1 here, so owner n picks text 82+n.
					state.line = state.loadText(83 + state.itemDefs[state.focusIndex].owner - 1);
					drawTextFrame(false, 124, 104, 0);
				}
				break;
			default:
				break;
		}
	}

	public final void loadUpgradePrompt() {
		int itemType = state.itemDefs[state.playerStates[0].itemIds[state.focusIndex]].typeId;

		int texIndex;
		// Text 36 is chosen for focus 0 or typeless items, and 55 otherwise. The text 62 frame
		// laid out first is replaced by the branch below.
		if (state.focusIndex == 0 || itemType == -1) {
			texIndex = 36;
		} else {
			texIndex = 55;
		}

		state.labels = state.loadSheet(81);
		state.sheetC = state.loadSheet(55);

		state.line = state.loadText(62);
		drawTextFrame(false, 124, 124, 0);

		if (state.focusIndex == 0) {
			state.line = state.loadText(62);
			drawTextFrame(false, 124, 124, 0);
		} else if (texIndex == 36) {
			state.line = state.loadText(63);
			drawTextFrame(false, 124, 124, 0);
		} else {
			state.label = state.loadText(71);
			assets.setMarker(';');
			state.sheetB = assets.wrapText(state.label, panelWidth, panelHeight, assets.glyphWidths[0], assets.glyphHeights[0], 2);
			state.itemTotal = state.lines.length;
			state.perPage = state.itemTotal;
			state.contentOffset = ((state.perPage) - (state.pageTotal > 1 ? 0 : 1)) * 12 / 2;

			state.line = state.loadText(64);
			drawTextFrame(false, 124, 20, 0);
		}
	}

	public final void loadPriceLabel() {
		switch (state.pageKind) {
			case 100:
			case 101:
				state.labels = state.loadSheet(55);
				state.sheetC = state.loadSheet(81);
				state.sheetD = state.loadSheet(23);
				state.sheetE = state.loadSheet(72);

				if (state.pageKind == 100 && state.skillIds[state.focusIndex] == 0) {
					state.line = state.loadText(49);
					drawTextFrame(false, 164, 40, 0);
					return;
				}
				break;
			case 113:
				state.labels = state.loadSheet(55);
				state.sheetC = state.loadSheet(81);
				state.sheetD = state.loadSheet(23);
				state.sheetE = state.loadSheet(80);
				state.line = state.loadText(68);
				drawTextFrame(false, 124, 40, 0);
				return;
			case 130:
			case 131:
				state.labels = state.loadSheet(80);
				break;
			default:
				break;
		}
	}

	/**
	 * 把 line 中的文本按宽高排版为多行并计算分页
	 *
	 * @param largeFont 为 true 时使用大号字体
	 * @param width 宽度
	 * @param height 高度
	 * @param linesPerPage 每页行数, 0 表示全部在一页
	 */
	public final void drawTextFrame(boolean largeFont, int width, int height, int linesPerPage) {
		if (largeFont) {
			assets.setMarker(';');
			state.lines = assets.wrapText(state.line, width, height, assets.glyphWidths[1], assets.glyphHeights[1], 2);
			state.itemTotal = state.lines.length;
			// linesPerPage 0 puts all wrapped lines on one page. contentOffset is half the block
			// height used to center it: 14 px rows for the large font, 12 px for the small one,
			// one row fewer when there is a single page.
			if (linesPerPage == 0) {
				state.perPage = state.itemTotal;
			} else {
				state.perPage = linesPerPage;
			}
			state.pageTotal = assets.pageCount(state.perPage);
			state.contentOffset = ((state.perPage) - (state.pageTotal > 1 ? 0 : 1)) * 14 / 2;
		} else {
			assets.setMarker(';');
			state.lines = assets.wrapText(state.line, width, height, assets.glyphWidths[0], assets.glyphHeights[0], 2);
			state.itemTotal = state.lines.length;
			if (linesPerPage == 0) {
				state.perPage = state.itemTotal;
			} else {
				state.perPage = linesPerPage;
			}
			state.pageTotal = assets.pageCount(state.perPage);
			// A single small-font line gets no offset.
			if (state.itemTotal == 1) {
				state.contentOffset = 0;
			} else {
				state.contentOffset = ((state.perPage) - (state.pageTotal > 1 ? 0 : 1)) * 12 / 2;
			}
		}
	}

	public final void startEnding() {
		state.fromGame = false;
		state.drawPending = true;
		state.redraw = true;
		waiting = true;
		itemIndex = 0;
		charIndex = 0;
		state.screenId = 61;

		assets.fillLayout(panelWidth, panelHeight, 1, -1000);
		assets.playTone(0, 8000, 1);
		state.loadTextAt(state.textBank, "MENU_ABOUT", 0);
		// Game data is released before the ending images are loaded, which frees memory for them.
		// The music loops only when the ending has already been seen.
		resetGameState();
		state.refreshAll();
		if (assets.glyphCache[155] == null) {
			state.loadSet("ending", 155);
		}
		if (state.endingSeen) {
			state.openPanel(true, 0);
			state.playMusic(3, true);
			return;
		}
		state.playMusic(2, false);
	}

	/**
	 * 释放游戏中加载的数据和图片
	 */
	public final void resetGameState() {
		// Cached image ranges and tables are nulled, and later access needs a fresh load. Title
		// images are cleared only if present.
		assets.clearImages(92, 16);

		state.extraText = null;

		for (int i = 0; i < 6; i++) {
			state.bonusDefs[i] = null;
		}
		for (int i = 0; i < 92; i++) {
			state.unitDefs[i] = null;
		}
		for (int i = 0; i < 10; i++) {
			state.playerStates[i] = null;
		}
		for (int i = 0; i < 3; i++) {
			state.slots[i] = null;
		}
		for (int i = 0; i < 7; i++) {
			state.saleItems[i] = null;
		}
		for (int i = 0; i < 4; i++) {
			state.rewards[i] = null;
		}
		for (int i = 0; i < 25; i++) {
			state.skillDefs[i] = null;
		}
		for (int i = 0; i < 61; i++) {
			state.itemDefs[i] = null;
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

		state.barLabels = null;
		state.itemDescs = null;
		state.itemLabels = null;
		state.loadedSheet = null;

		if (assets.glyphCache[0] != null) {
			assets.clearImages(0, 3);
		}
		if (assets.glyphCache[10] != null) {
			assets.clearImages(10, 2);
		}
		System.gc();
	}

	public final void enterShop() {
		state.shopMode = 0;
		state.resetShopState();
		state.sorter.sort(state.playerStates[0]);
		state.pageKind = 0;
		state.prepareScene();

		// Stage 0 opens the intro screen 59, stages 1-4 reuse the loaded text, and any other stage
		// reloads the shop text.
		if (state.adventureStage == 0) {
			state.screenId = 59;
			state.introStep = 24;
			assets.fillLayout(panelWidth, panelHeight, 1, -1000);
			assets.playTone(0, 8000, 1);
			state.loadTextAt(state.textBank, "GAME_SHOP_TEXT", 0);
			state.openPanel(true, 0);
			state.redraw = true;
			state.focusIndex = 0;
			return;
		} else if (state.adventureStage > 0 && state.adventureStage < 5) {
			state.screenId = 24;
			state.openPanel(true, 0);
			state.redraw = true;
			return;
		}

		state.screenId = 24;
		assets.fillLayout(panelWidth, panelHeight, 1, -1000);
		assets.playTone(0, 8000, 1);
		state.loadTextAt(state.textBank, "GAME_SHOP_TEXT", 0);
		state.openPanel(true, 0);
		state.redraw = true;
	}

	public final void openMainMenu() {
		state.selectedIndex = 0;
		state.menuMode = 0;
		state.screenId = 53;
		state.openPanel(true, 0);
		state.redraw = true;
	}

	public final void openSettings() {
		state.selectedIndex = 0;
		state.menuMode = 0;
		state.screenId = 42;
		state.openPanel(true, 0);
		state.redraw = true;
	}

	public final void enterGame() {
		state.drawPending = true;
		state.menuMode = 0;
		state.sorter.sort(state.playerStates[0]);
		state.contentOffset2 = 0;
		state.screenId = 23;
		state.redraw = true;
		state.openPanel(true, 0);
	}
}
