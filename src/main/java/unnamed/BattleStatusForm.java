/*
 * Draws the hero's status screen: a portrait panel with name, race, class and level; bars for hit
 * points, a second resource that depends on class, and experience; seven fixed base stats; then a
 * scrollable list of derived stats whose length depends on gameLoop.difficulty. handleKey and
 * drawStatRows share the scroll state. Keys move scrollOffset by rowHeight and move the scrollbar
 * position scrollY. Each paint uses rowState to decide which rows are visible, and clears
 * canScrollUp once the last row is on screen. Key 3 sends request 3010, and onEvent turns its
 * result into an equipment screen or an error popup.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleStatusForm extends Screen
{

	//名称
	private ScrollingText nameLabel;

	//扫条
	private ProgressBar statusList;
	
	//顶部
	private int headerHeight;
	
	//底部
	private int bottomY;
	
	//偏移
	private int scrollOffset;
	
	//滚动坐标
	private int scrollY;
	
	//是否还能向下滚动
	private boolean canScrollUp;
	
	//显示界面
	public BattleStatusForm(GameScreen gameScreen)
	{
		// The sizes computed below read images from ResourceLoader and fonts from FontRegistry, so
		// both must be loaded before this screen is built.
		super(gameScreen);
		
		nameLabel = null;
		statusList = null;
		
		// rowHeight is the pitch for every stat row and for each scroll step, which keeps drawing
		// and scrolling in step.
		rowHeight = FontRegistry.fontGold.height + FontRegistry.fontGold.leading;
		// headerHeight is the y where the scrolling list starts; drawStatRows begins there before
		// adding scrollOffset.
		headerHeight = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() * 2 + 125;
		
		canScrollUp = true;
		// bottomY is the lowest y at which a row may start; rowState returns 1 below it, which
		// ends drawing.
		bottomY = 320 - ResourceLoader.bgButton.getHeight() - 5;

		// Difficulties 2, 4, 5 and 6 show 14 rows in drawStatRows (six shared plus eight), and the
		// rest show 8 (six plus two), so the scrollbar is sized to the same counts.
		switch (GameState.gameLoop.difficulty)
        {
            case 2: // '\002'
            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
                statusList = new ProgressBar(bottomY - headerHeight, rowHeight * 14); //进度条
                break;

            default:
                statusList = new ProgressBar(bottomY - headerHeight, rowHeight * 8); //进度条

                break;
        }
        // Names wider than 64 px get a scrolling label drawn into a 64 px window; shorter names
        // are drawn centred in drawHeaderPanel.
        if(FontRegistry.fontGold.measureText(GameState.gameLoop.playerName.toCharArray()) > 64){ //名称宽度判定

            this.nameLabel = new ScrollingText(FontRegistry.fontGold, GameState.gameLoop.playerName, 240, 320); //名称滚动

        }

	}
	
	
	//显示页面
	@Override
	public final void paint(Graphics graphics)
	{
		game.paintSelector(graphics, (byte) 0, (byte) 0);

		//状态面板
		int height = this.drawHeaderPanel(graphics,

				70,

				ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 3,

				GameState.gameLoop.hero);


		// Base stats start at the y returned by drawHeaderPanel, just below the experience bar,
		// and they do not scroll.
		this.drawBaseStats(graphics, 70, height, GameState.gameLoop.hero);
	
		// Derived stats start at headerHeight and move with scrollOffset; this call also updates
		// canScrollUp for the next down key.
		this.drawStatRows(graphics, headerHeight, GameState.gameLoop.hero);
		
		if (statusList != null)
		{
			// The scrollbar sits at the right edge, with scrollY as its current position.
			statusList.draw(graphics, 238 - ResourceLoader.scrollImage.getWidth(), headerHeight + 3, scrollY);
		}
		
		game.paintSoftKeys(graphics, null, "BACK", false);
	}

	//状态面板
	private int drawHeaderPanel(Graphics graphics, int x, int y, PlayerStats stats) {
		int[] colors = new int[] {
				0x2F241C, 0x5E5242, 0x594A38, 0x2F241C };

		// The portrait frame spans x 5 to 65, so x 35 is its centre; the portrait and every text
		// line below it are centred there.
		DrawUtils.drawPanel(graphics, ResourceLoader.cornerMenu, colors, 0x31271D, 5, y, 60, 65);

		// 头像（居中）
		graphics.drawImage(
				GameState.gameLoop.background,
				35 - GameState.gameLoop.background.getWidth() / 2,
				y + (60 - GameState.gameLoop.background.getHeight()) / 2,
				0);

		// 名称
		int textY = y + 70;
		if (nameLabel != null) {
			nameLabel.drawScrolling(graphics, 2, textY, 64);
		} else {
		FontRegistry.fontGold.drawText(graphics, GameState.gameLoop.playerName, 35, textY, Graphics.HCENTER);
		}
		// Race and class text come from arrays indexed by phase - 1 and difficulty - 1, so both
		// fields are treated as 1-based, and a 0 would index out of range.
		textY += FontRegistry.fontGold.height + 2;

		// 种族信息
		FontRegistry.fontMono.drawText(graphics, GameText.raceNames[GameState.gameLoop.phase - 1], 35, textY, Graphics.HCENTER);
		textY += FontRegistry.fontMono.height + 2;

		// 职业信息
		FontRegistry.fontMono.drawText(graphics, GameText.className[GameState.gameLoop.difficulty - 1], 35, textY, Graphics.HCENTER);
		textY += FontRegistry.fontMono.height + 2;

		// 等级信息
		FontRegistry.fontMono.drawText(graphics, "BATTLE LV " + GameState.gameLoop.turnCounter, 35, textY, Graphics.HCENTER);

		// These are the colours for the open bar frames, and the same set is reused for all three
		// bars.
		int[] colors2 = new int[] { 0x3333, 0x7A6B4C, 0x3333 };
		String LifeName = GameText.attributeName((byte) 11);
		// The HP row is drawn at the y passed in, the top of the portrait frame, so the bars sit
		// beside the portrait starting at x.
		FontRegistry.fontDim.drawString(graphics, LifeName, x, y, Graphics.LEFT);
		// The bar frame starts 2 px after the label, with the label width measured in fontGold.
		int fillStartX = x + DrawUtils.textWidth(FontRegistry.fontGold, LifeName) + 2;

		// 右边 HP 边框
		DrawUtils.drawOpenPanel(graphics, ResourceLoader.cornerBar, colors2, 0x3333, fillStartX, y, 74, ResourceLoader.cornerBar.getHeight());

		// 血条填充
		int innerX = fillStartX + (ResourceLoader.cornerBar.getWidth() - 1);
		// The guard leaves the bar empty when maxHitPoints is 0 instead of dividing by zero.
		int hpWidth = 0;
		if (stats.maxHitPoints > 0) {
			// The inner width is 76 minus two corner widths; with 4 px corners that is 68, so 50
			// of 100 hit points fill 34 px.
			hpWidth = stats.hitPoints * (76 - ResourceLoader.cornerBar.getWidth() * 2) / stats.maxHitPoints;
		}
		// Three 1 px lines in different reds make up the 3 px fill at y + 3 to y + 5.
		DrawUtils.fillRect(graphics, 0xD8AB8C, innerX, y + 3, hpWidth, 1);
		DrawUtils.fillRect(graphics, 0xFF3300, innerX, y + 4, hpWidth, 1);
		DrawUtils.fillRect(graphics, 0xCC0033, innerX, y + 5, hpWidth, 1);

		// HP 数字
		FontRegistry.fontGold.drawText(graphics, stats.hitPoints + "/" + stats.maxHitPoints, 240 - ResourceLoader.iconHp.getWidth() - 2, y - 3, Graphics.RIGHT);

		// 右侧 HP 图标
		graphics.drawImage(
				ResourceLoader.iconHp,
				240 - ResourceLoader.iconHp.getWidth(),
				y + (ResourceLoader.cornerBar.getHeight() - ResourceLoader.iconHp.getHeight()) / 2,
				0);

		// 下一行（在血条框的下方）
		y += ResourceLoader.cornerBar.getHeight() + 2;

		// 第二行：根据职业画第二条
		switch (GameState.gameLoop.difficulty) {
			// The second row depends on difficulty. Difficulty 1 shows an empty frame and 0 over
			// maxMagicPoints. Difficulty 3 shows a full bar and max over max. Any other value
			// shows a magicPoints bar with the MP icon.
			case 1: {
				String arrowName = GameText.attributeName((byte) 13);
				FontRegistry.fontDim.drawString(graphics, arrowName, 70, y, Graphics.LEFT);
				x = 70 + DrawUtils.textWidth(FontRegistry.fontGold, arrowName) + 2;

				DrawUtils.drawOpenPanel(graphics, ResourceLoader.cornerBar, colors2, 0x3333, x, y, 74, ResourceLoader.cornerBar.getHeight());
				int textY_ = y - 3;
				// The text is right-aligned 2 px left of the icon, which is a quarter-width tile
				// of questClass placed against the right edge at 240.
				FontRegistry.fontGold.drawText(graphics, "0/" + stats.maxMagicPoints, 240 - ResourceLoader.questClass.getWidth() / 4 - 2, textY_, Graphics.RIGHT);
				DrawUtils.drawImageTile(
						graphics, ResourceLoader.questClass,
						240 - ResourceLoader.questClass.getWidth() / 4,
						y + (ResourceLoader.cornerBar.getHeight() - ResourceLoader.questClass.getHeight()) / 2,
						4, ResourceLoader.questClass.getWidth() / 4, ResourceLoader.questClass.getHeight(), 2);

				y += ResourceLoader.cornerBar.getHeight() + 2;
				break;
			}
			case 3: {
				String bottleName = GameText.attributeName((byte) 14);
				FontRegistry.fontDim.drawString(graphics, bottleName, 70, y, Graphics.LEFT);
				x = 70 + DrawUtils.textWidth(FontRegistry.fontGold, bottleName) + 2;

				DrawUtils.drawOpenPanel(graphics, ResourceLoader.cornerBar, colors2, 0x3333, x, y, 74, ResourceLoader.cornerBar.getHeight());
				// 用蓝色填满整条
				int innerX2 = x + (ResourceLoader.cornerBar.getWidth() - 1);
				// The fill takes the full inner width regardless of magicPoints.
				int mpWidth = (76 - ResourceLoader.cornerBar.getWidth() * 2);
				DrawUtils.fillRect(graphics, 0x8AB5DA, innerX2, y + 3, mpWidth, 1);
				DrawUtils.fillRect(graphics, 0x3D84C1, innerX2, y + 4, mpWidth, 1);
				DrawUtils.fillRect(graphics, 0x316A9B, innerX2, y + 5, mpWidth, 1);

				int textY3 = y - 3;
				FontRegistry.fontGold.drawText(graphics, stats.maxMagicPoints + "/" + stats.maxMagicPoints, 240 - ResourceLoader.questClass.getWidth() / 4 - 2, textY3, Graphics.RIGHT);
				DrawUtils.drawImageTile(
						graphics, ResourceLoader.questClass,
						240 - ResourceLoader.questClass.getWidth() / 4,
						y + (ResourceLoader.cornerBar.getHeight() - ResourceLoader.questClass.getHeight()) / 2,
						4, ResourceLoader.questClass.getWidth() / 4, ResourceLoader.questClass.getHeight(), 2);

				y += ResourceLoader.cornerBar.getHeight() + 2;
				break;
			}
			default: {
				String chaName = GameText.attributeName((byte) 12);
				FontRegistry.fontDim.drawString(graphics, chaName, 70, y, Graphics.LEFT);
				x = 70 + DrawUtils.textWidth(FontRegistry.fontGold, chaName) + 2;

				DrawUtils.drawOpenPanel(graphics, ResourceLoader.cornerBar, colors2, 0x3333, x, y, 74, ResourceLoader.cornerBar.getHeight());

				int innerX2 = x + (ResourceLoader.cornerBar.getWidth() - 1);
				int mpWidth = 0;
				// This uses the same zero guard and proportion as the HP bar.
				if (stats.maxMagicPoints > 0) {
					mpWidth = stats.magicPoints * (76 - ResourceLoader.cornerBar.getWidth() * 2) / stats.maxMagicPoints;
				}
				DrawUtils.fillRect(graphics, 0x8AB5DA, innerX2, y + 3, mpWidth, 1);
				DrawUtils.fillRect(graphics, 0x3D84C1, innerX2, y + 4, mpWidth, 1);
				DrawUtils.fillRect(graphics, 0x316A9B, innerX2, y + 5, mpWidth, 1);

				int textY2 = y - 3;
				FontRegistry.fontGold.drawText(graphics, stats.magicPoints + "/" + stats.maxMagicPoints, 240 - ResourceLoader.iconMp.getWidth() - 2, textY2, Graphics.RIGHT);

				graphics.drawImage(
						ResourceLoader.iconMp,
						240 - ResourceLoader.iconMp.getWidth(),
						y + (ResourceLoader.cornerBar.getHeight() - ResourceLoader.iconMp.getHeight()) / 2,
						0);

				y += ResourceLoader.cornerBar.getHeight() + 2;
				break;
			}
		}

		// 第三行：EXP
		FontRegistry.fontDim.drawString(graphics, "EX", 70, y, Graphics.LEFT);
		// The experience frame is 54 wide instead of 74, so its inner width is 56 minus two
		// corners.
		x = 70 + DrawUtils.textWidth(FontRegistry.fontGold, "EX") + 2;

		DrawUtils.drawOpenPanel(graphics, ResourceLoader.cornerBar, colors2, 0x3333, x, y, 54, ResourceLoader.cornerBar.getHeight());

		int innerX3 = x + (ResourceLoader.cornerBar.getWidth() - 1);
		// nextExperience must be non-zero, since 0 throws ArithmeticException; with 4 px corners
		// the span is 48, so 30 of 120 fills 12 px.
		int expWidth = stats.experience * (56 - ResourceLoader.cornerBar.getWidth() * 2) / stats.nextExperience;
		DrawUtils.fillRect(graphics, 0xB3D98B, innerX3, y + 3, expWidth, 1);
		DrawUtils.fillRect(graphics, 0x81C03E, innerX3, y + 4, expWidth, 1);
		DrawUtils.fillRect(graphics, 0x689A32, innerX3, y + 5, expWidth, 1);

		int textY4 = y - 3;
		FontRegistry.fontGold.drawText(graphics, stats.experience + "/" + stats.nextExperience, 240 - ResourceLoader.questClass.getWidth() / 4 - 2, textY4, Graphics.RIGHT);
		// This draws the same quarter-width questClass tile as the second row, with 1 instead of 2
		// as the last argument.
		DrawUtils.drawImageTile(
				graphics, ResourceLoader.questClass,
				240 - ResourceLoader.questClass.getWidth() / 4,
				y + (ResourceLoader.cornerBar.getHeight() - ResourceLoader.questClass.getHeight()) / 2,
				4, ResourceLoader.questClass.getWidth() / 4, ResourceLoader.questClass.getHeight(), 1);

		// The returned y, below the experience row, is where paint starts drawBaseStats.
		y += ResourceLoader.cornerBar.getHeight() + 2;

		// 返回下一区域起始 Y
		return y;
	}



	//渲染数据
	private void drawStatRows(Graphics graphics, int y, PlayerStats stats)
	{
		// scrollOffset is 0 or a negative multiple of rowHeight, so scrolling down moves every row
		// up by whole rows.
		y += scrollOffset;
		// A rowState of 0 means the row is above the top cutoff: nothing is drawn, but y still
		// advances. A 1 means it is below bottomY, and the method returns at once with canScrollUp
		// unchanged. A 2 means the label and value are drawn.
		if(rowState(y) == 2){

			FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 27), 10, y, Graphics.LEFT);
			FontRegistry.fontDim.drawText(graphics, stats.attackMin + "-" + stats.attackMax, 220, y, Graphics.RIGHT);

		}
		else if(rowState(y) == 1){
			// Returning here skips the canScrollUp reset at the end, so scrolling down stays
			// possible while rows remain below the area.
			return;
		}

		y += rowHeight;
		if(rowState(y) == 2){
			FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 29), 10, y, Graphics.LEFT);
			FontRegistry.fontDim.drawText(graphics, StringUtil.formatPercent(stats.accuracy, (byte) 2, false), 220, y, Graphics.RIGHT);
		}
		else if(rowState(y) == 1){
			return;
		}

		y += rowHeight;
		if(rowState(y) == 2){
			FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 31), 10, y, Graphics.LEFT);
			FontRegistry.fontDim.drawText(graphics, StringUtil.formatPercent(stats.evasion, (byte) 2, false), 220, y, Graphics.RIGHT);
		}
		else if(rowState(y) == 1){
			return;
		}

		y += rowHeight;
		if(rowState(y) == 2){
			FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 30), 10, y, Graphics.LEFT);
			FontRegistry.fontDim.drawText(graphics, StringUtil.formatPercent(stats.critical, (byte) 2, false), 220, y, Graphics.RIGHT);
		}
		else if(rowState(y) == 1){
			return;
		}

		y += rowHeight;
		if(rowState(y) == 2){
			FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 32), 10, y, Graphics.LEFT);
			FontRegistry.fontDim.drawString(graphics, StringUtil.formatPercent(stats.blockChance, (byte) 2, false), 220, y, Graphics.RIGHT);
		}
		else if(rowState(y) == 1){
			return;
		}

		y += rowHeight;
		if(rowState(y) == 2){
			FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 37), 10, y, Graphics.LEFT);
			FontRegistry.fontDim.drawString(graphics, StringUtil.formatPercent(stats.resistChance, (byte) 0, false), 220, y, Graphics.RIGHT);
		}
		else if(rowState(y) == 1){
			return;
		}
		
		y += rowHeight;
		
		// This is the same difficulty split as the constructor's scrollbar sizing, and the row
		// counts here must stay equal to those multipliers.
		switch (GameState.gameLoop.difficulty)
        {
            case 2: // '\002'
            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
                if(rowState(y) == 2){
					FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 33), 10, y, Graphics.LEFT);
					FontRegistry.fontDim.drawString(graphics, String.valueOf(stats.skillPoints), 220, y, Graphics.RIGHT);
				}
				else if(rowState(y) == 1){
					return;
				}

				y += rowHeight;
				if(rowState(y) == 2){
					FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 34), 10, y, Graphics.LEFT);
					FontRegistry.fontDim.drawString(graphics, String.valueOf(stats.statPoints), 220, y, Graphics.RIGHT);
				}
				else if(rowState(y) == 1){
					return;
				}

				y += rowHeight;
				if(rowState(y) == 2){
					FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 35), 10, y, Graphics.LEFT);
					FontRegistry.fontDim.drawString(graphics, StringUtil.formatPercent(stats.counterChance, (byte) 2, false), 220, y, Graphics.RIGHT);
				}
				else if(rowState(y) == 1){
					return;
				}

				y += rowHeight;
				if(rowState(y) == 2){
					FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 36), 10, y, Graphics.LEFT);
					FontRegistry.fontDim.drawString(graphics, StringUtil.formatPercent(stats.parryChance, (byte) 2, false), 220, y, Graphics.RIGHT);
				}
				else if(rowState(y) == 1){
					return;
				}

				y += rowHeight;
				if(rowState(y) == 2){
					FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 19), 10, y, Graphics.LEFT);
					FontRegistry.fontDim.drawString(graphics, String.valueOf(stats.gold), 220, y, Graphics.RIGHT);
				}
				else if(rowState(y) == 1){
					return;
				}

				y += rowHeight;
				if(rowState(y) == 2){
					FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 20), 10, y, Graphics.LEFT);
					FontRegistry.fontDim.drawString(graphics, String.valueOf(stats.speed), 220, y, Graphics.RIGHT);
				}
				else if(rowState(y) == 1){
					return;
				}

				y += rowHeight;
				if(rowState(y) == 2){
					FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 23), 10, y, Graphics.LEFT);
					FontRegistry.fontDim.drawString(graphics, String.valueOf(stats.gold), 220, y, Graphics.RIGHT);
				}
				else if(rowState(y) == 1){
					return;
				}

				y += rowHeight;
				if(rowState(y) == 2){
					FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 24), 10, y, Graphics.LEFT);
					FontRegistry.fontDim.drawString(graphics, String.valueOf(stats.luck), 220, y, Graphics.RIGHT);
				}
				else if(rowState(y) == 1){
					return;
				}
                break;

            default:
                if(rowState(y) == 2){
					FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 19), 10, y, Graphics.LEFT);
					FontRegistry.fontDim.drawString(graphics, String.valueOf(stats.gold), 220, y, Graphics.RIGHT);
				}
				else if(rowState(y) == 1){
					return;
				}

				y += rowHeight;
				if(rowState(y) == 2){
					FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 23), 10, y, Graphics.LEFT);
					FontRegistry.fontDim.drawString(graphics, String.valueOf(stats.gold), 220, y, Graphics.RIGHT);
				}
				else if(rowState(y) == 1){
					return;
				}
                break;
        }
		// This is reached only when no row lay below bottomY, meaning the last row is visible;
		// handleKey then ignores down until an up key sets the flag again.
		canScrollUp = false;
	}
	
	//渲染数据基础
	private void drawBaseStats(Graphics graphics, int x, int y, PlayerStats stats)
	{
		// These are seven fixed rows, with labels at x and values right-aligned at 220, each
		// rowHeight apart; none of them react to scrolling.
		FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 6), x, y, Graphics.LEFT);
		FontRegistry.fontDim.drawString(graphics, String.valueOf(stats.strength), 220, y, Graphics.RIGHT);
		y += rowHeight;

		FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 7), x, y, Graphics.LEFT);
		FontRegistry.fontDim.drawString(graphics, String.valueOf(stats.agility), 220, y, Graphics.RIGHT);
		y += rowHeight;

		FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 8), x, y, Graphics.LEFT);
		FontRegistry.fontDim.drawText(graphics, String.valueOf(stats.wisdom), 220, y, Graphics.RIGHT);
		y += rowHeight;

		FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 9), x, y, Graphics.LEFT);
		FontRegistry.fontDim.drawString(graphics, String.valueOf(stats.vitality), 220, y, Graphics.RIGHT);
		y += rowHeight;

		FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 10), x, y, Graphics.LEFT);
		FontRegistry.fontDim.drawString(graphics, String.valueOf(stats.spirit), 220, y, Graphics.RIGHT);
		y += rowHeight;

		FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 25), x, y, Graphics.LEFT);
		FontRegistry.fontDim.drawText(graphics, String.valueOf(stats.attackPower), 220, y, Graphics.RIGHT);
		y += rowHeight;

		FontRegistry.fontGold.drawString(graphics, GameText.attributeName((byte) 26), x, y, Graphics.LEFT);
		FontRegistry.fontDim.drawText(graphics, String.valueOf(stats.defensePower), 220, y, Graphics.RIGHT);
	}
	
	//键盘监听
	@Override
	public final void handleKey(int key) {
		// Key 3 sends request 3010 with GameState.pendingText, and the reply is handled in onEvent
		// under the same code.
		if (FontRegistry.isKey3(key)) {
			game.requestServer((byte) 0, true, true, (short) 3010, GameState.pendingText);
			return;
		}

		// 已经到顶了就别再往上滚了
		if (FontRegistry.isUpKey(key, false)) {
			// At scrollOffset 0 the list is at its top, and up does nothing.
			if (scrollOffset < 0) {
				canScrollUp = true;
				scrollOffset += rowHeight;
				// The scrollbar moves a fourteenth of the list height per row; with a 140 px list
				// that is 10 px. The divisor is 14 for both row counts.
				scrollY -= (bottomY - headerHeight) / 14;
			}
		}
		// 还没到底才继续往下滚
		else if (FontRegistry.isDownKey(key, false)) {
			// canScrollUp reflects the last paint: once drawStatRows has seen the final row on
			// screen, down is ignored.
			if (canScrollUp) {
				scrollOffset -= rowHeight;
				scrollY += (bottomY - headerHeight) / 14;
			}
		}
		else if (FontRegistry.isClearKey(key)) {
			onExit();
		}
	}

	@Override
	public final void handleKeyRelease(int key) {
		// 这个界面什么都不用干
	}
	
	public final void onCommand(byte b){}
	
	public final void onExit()
	{
		// Exiting clears game.panel and then calls resetState; no request is sent.
		game.panel = null;
		game.resetState();
	}
	
	@Override
	public final void onFocusChanged(boolean b){}
	
	public final void onEvent(HttpRequestTask event, byte command)
	{
		if (event == null) return;

		switch (event.version) {
			// Only replies to request 3010 are handled. Command 1 replaces this panel with an
			// EquipmentScreen built with byte 1, and command 2 shows a popup with error message
			// -1. Any other command or request code is ignored.
			case 3010:
				switch (command) {
					case 1:
						game.panel = null;
						game.panel = new EquipmentScreen(game, (byte) 1);
						break;

					case 2:
						game.dialog = new PopupDialog(
								game,
								GameText.errorMessage((byte) -1),
								(byte) 0);
						break;
				}
				break;
		}
	}
	
	
	//滚动点
	private byte rowState(int y)
	{
		// The top cutoff is fixed at 65 + 60 + 63 + 9 = 197 and does not follow headerHeight; rows
		// starting above 197 are hidden, and rows starting past bottomY end the list.
		if (y < 65 + 60 + 63 + 9)
			return 0;
		else if (y > bottomY)
			return 1;
		else
			return 2;
	}

	//间隔
	private int rowHeight;
}
