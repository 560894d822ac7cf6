/*
 * Shows an update notice from GameState.effects: a title, three labelled lines, and the summary
 * wrapped to textWidth, scrolled by whole lines. The constructor measures the wrapped summary and
 * creates a scrollbar only if the summary plus four header lines exceed the area from topY to
 * bottomY. draw rebuilds textY from scrollY each time, and handleKey reads that textY to decide
 * whether scrolling down is allowed. Fire passes effects.iconPath to platformRequest, and both
 * fire and clear then call notifyDestroyed.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

/**
 * 更新信息
 */
public final class UpdateNoticeForm extends Popup
{

	public UpdateNoticeForm(GameScreen screen)
	{
		super(screen);
		//顶部坐标
		
		topY = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 2;
		//底部坐标
		bottomY = 320 - ResourceLoader.bgButton.getHeight() - 2;
		scrollY = 0;
		//宽度
		textWidth = 233 - ResourceLoader.scrollImage.getWidth();
		contentHeight = 0;
		//每行高度
		lineHeight = FontRegistry.fontGrey.height + FontRegistry.fontGrey.leading;
		// Four fixed lines come before the description: old version, new version, issue time and
		// the description label.
		int baseCal = lineHeight * 4;
		//描述
		if(GameState.effects.summary != null){
			//计算行
			contentHeight = FontRegistry.fontGrey.getWrappedLineIndices(GameState.effects.summary, textWidth).length * lineHeight;
		}
		// When everything fits, noticeList stays null and draw skips the scrollbar.
		if(baseCal + contentHeight > bottomY - topY){
			//更新进度条
			noticeList = new ProgressBar(baseCal + contentHeight, bottomY - topY);
		}
	}
	
	//显示界面
	public final void draw(Graphics g)
	{
		
		//背景
		GameScreen.paintBackground(g, (byte) 0);
		
		FontRegistry.fontTitle.drawString(g, "VERSION MESSAGES", 120, 11 + (23 - FontRegistry.fontTitle.height) / 2, Graphics.HCENTER);
		
		
		if(noticeList != null){
			//更新进度条
			noticeList.draw(g, 238 - ResourceLoader.scrollImage.getWidth(), topY, scrollOffset);
		}
		
		//根据偏移y
		textY = topY + scrollY;
		
		// lineState reads textY only and yOffset is 0, so a line is skipped when it is above topY
		// or past bottomY, while textY still advances.
		if(lineState(0) == 2){
			FontRegistry.fontGrey.drawString(g, "Old Version: ", 5, textY, Graphics.LEFT);
			FontRegistry.fontDim.drawString(g, "V0.3.2", 5 + FontRegistry.fontGrey.stringWidth("Old Version: ".toCharArray()), textY, Graphics.LEFT);
		}
		textY += lineHeight;
		
		if(lineState(0) == 2){
			FontRegistry.fontGrey.drawString(g, "New Version: ", 5, textY, Graphics.LEFT);
			FontRegistry.fontDim.drawText(g, GameState.effects.name, 5 + FontRegistry.fontGrey.measureText("New Version: ".toCharArray()), textY, Graphics.LEFT);
		}
		textY += lineHeight;
		
		if(lineState(0) == 2){
			FontRegistry.fontGrey.drawString(g, "Issue Time: ", 5, textY, Graphics.LEFT);
			FontRegistry.fontDim.drawText(g, GameState.effects.detail, 5 + FontRegistry.fontGrey.measureText("Issue Time: ".toCharArray()), textY, Graphics.LEFT);
		}
		textY += lineHeight;
		
		if(lineState(0) == 2){
			FontRegistry.fontGrey.drawString(g, "Description: ", 5, textY, Graphics.LEFT);
		}
		textY += lineHeight;
		
		// The clip top is the larger of textY and topY, and the clip height is the room below
		// textY capped at the area height; the returned y is kept in textY for handleKey.
		textY = FontRegistry.fontDim.drawParagraphClipped(g, GameState.effects.summary, 5, textY, textY < topY ? topY : textY, textWidth, bottomY - textY > bottomY - topY ? bottomY - topY : bottomY - textY, Graphics.LEFT);

		screen.paintSoftKeys(g, "UPDATE", GameText.mainMenuItems[GameText.mainMenuItems.length - 1], false);

	}
	
	//键盘监听
	public final boolean handleKey(int key)
	{
		if (FontRegistry.isUpKey(key, false)) {
			if (scrollY < 0) {
				//滚动y+1
				scrollY += lineHeight;
				// The thumb step per line is area × lineHeight ÷ (content + 3 lines): with area
				// 200, lineHeight 14 and content 84, that gives 200 × 14 ÷ 126 = 22.
				scrollOffset -= (bottomY - topY) * (lineHeight) / (contentHeight + 3 * lineHeight);
			}
		}
		else if (FontRegistry.isDownKey(key, false)) {
			// This compares contentHeight with the room between bottomY and the textY left by the
			// last draw.
			if (contentHeight > bottomY - textY) {
				//滚动y-1
				scrollY -= lineHeight;
				scrollOffset += (bottomY - topY) * (lineHeight) / (contentHeight + 3 * lineHeight);
			}
		}
		else if (FontRegistry.isFireKey(key, false)) {
			// A failed platformRequest is only printed, and notifyDestroyed runs either way.
			try {
				//跳转
				screen.game.platformRequest(GameState.effects.iconPath);
			} catch (ConnectionNotFoundException e) {
				//信息
				e.printStackTrace();
			}
			//退出
			screen.game.notifyDestroyed();
		}
		else if (FontRegistry.isClearKey(key)) {
			//退出
			screen.game.notifyDestroyed();
		}
		// Every key is reported as handled.
		return true;
	}
	
	public final boolean isBlocking()
	{
		return false;
	}
	
	public final void handleResult(HttpRequestTask event, byte state)
	{}
	
	
	//滚动顶部
	private int topY;
	
	//滚动底部
	private int bottomY;
	
	//滚动y
	private int scrollY;
	
	//滚动坐标
	private int scrollOffset;

	//扫条
	private ProgressBar noticeList;
	
	//内容高度
	private int contentHeight;
	
	//内容宽度
	private int textWidth;

	//单行高度
	private int lineHeight;
	
	private int textY;
	
	//滚动偏移y
	private byte lineState(int yOffset)
    {
        if(textY < topY)
            return 0;
        if(textY + yOffset > bottomY)
            return 1;
        else
            return 2;
    }

}
