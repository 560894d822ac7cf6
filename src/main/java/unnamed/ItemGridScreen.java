/*
 * Shows the loaded entries as a grid six cells wide with three rows visible. Above the grid is a
 * coin balance, beside it a scroll bar when there are more than eighteen entries, and below it a
 * detail panel for the selected entry. The constructor computes the row count and the detail
 * panel's vertical bounds, and paint reads GameState entries on every frame. handleKey either
 * moves selectedIndex and scrolls firstRow, or changes GameState.direction and asks the server for
 * request 2020 again. onEvent handles that request's outcome, and onExit empties the shared entry
 * list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemGridScreen extends Screen
{

    public ItemGridScreen(GameScreen gameScreen) {
        super(gameScreen);
        itemPanel = new ItemDetailView();
        selectedIndex = 0;
        updateRows();
        // The detail panel runs from just below the lower separator, at 220 plus its height, down
        // to above the soft-key button and one line of dim text, on a 320-pixel-tall screen.
        panelTop = (220 + ResourceLoader.bgLine.getHeight());
        
        panelBottom = 320 - ResourceLoader.bgButton.getHeight()  - 2 - (FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent);
        buildMenu();
    }

    public final void paint(Graphics graphics)
    {
        game.paintSelector(graphics, (byte)8, GameState.direction);
        
        //Playfield backdrop
         DrawUtils.fillRect(graphics, 3221277, 0, 72, 240, 136);
  
        // The separators at y 94 and y 208 frame the grid, which starts at y 100.
        graphics.drawImage(ResourceLoader.bgLine, 0, 94, 0);
        
        graphics.drawImage(ResourceLoader.bgLine, 0, 208, 0);
        
        String  moneyTitle = "LEMON COIN: ";
        // The text's ascent is centred within the coin icon's height around y 83. For a 20-pixel
        // icon and ascent 10, the text starts at 83 - 10 + (20 - 10) / 2 = 78.
        FontRegistry.fontWhite.drawText(graphics,moneyTitle, 5, (83 - ResourceLoader.realMoneyIcon.getHeight()/2)+ ((ResourceLoader.realMoneyIcon.getHeight()-  FontRegistry.fontDim.ascent)/2), Graphics.LEFT);
        
        // The balance starts right after the title, offset by the title's width as measured in the
        // white font.
        FontRegistry.fontDim.drawText(graphics,String.valueOf(GameState.gameLoop.hero.bankGold), 5 +  FontRegistry.fontWhite.measureText(moneyTitle.toCharArray()), (83 - ResourceLoader.realMoneyIcon.getHeight()/2)+ ((ResourceLoader.realMoneyIcon.getHeight()-  FontRegistry.fontDim.ascent)/2), Graphics.LEFT);
        
        byte numOfVisibleRows =  3;
        // Rows are drawn from firstRow to three rows later, capped at rowCount. A cell's entry
        // index is row * 6 + column, and the inner test stops the last partial row at entryCount.
        for(int i = firstRow; i < ((firstRow + numOfVisibleRows < rowCount )? (firstRow + numOfVisibleRows ): rowCount); i++)
            for(byte j = 0; j < 6 && i * 6 + j < GameState.entryCount(); j++)
            {
                // Cells are spaced half of bgBag's width apart. The final argument is 1 for the
                // selected cell and 0 for the others.
                if(i * 6 + j ==  selectedIndex)
                    DrawUtils.drawImageTile(graphics, ResourceLoader.bgBag, x + j * (ResourceLoader.bgBag.getWidth()/2), y + (i - firstRow) * ResourceLoader.bgBag.getHeight(), 2, ResourceLoader.bgBag.getWidth()/2, ResourceLoader.bgBag.getHeight(), 1);
                else
                    DrawUtils.drawImageTile(graphics, ResourceLoader.bgBag, x + j * (ResourceLoader.bgBag.getWidth()/2), y + (i - firstRow) * ResourceLoader.bgBag.getHeight(), 2, ResourceLoader.bgBag.getWidth()/2, ResourceLoader.bgBag.getHeight(), 0);
               
                	ItemSlot itemSlot ;
               	
                // The icon is centred in its cell both ways. An entry without an icon shows only
                // the cell background.
                if(i * 6 + j < GameState.entryCount() 
                        && (itemSlot =   GameState.getEntry(i * 6 + j)).icon != null)
                    graphics.drawImage(itemSlot.icon, (x + j * (ResourceLoader.bgBag.getWidth()/2) + (ResourceLoader.bgBag.getWidth()/2 - itemSlot.icon.getWidth())/2) , (y + (i - firstRow) * ResourceLoader.bgBag.getHeight() + (ResourceLoader.bgBag.getHeight() - itemSlot.icon.getHeight())/2), 0);
               
            }

        // scrollBar is non-null only when updateRows saw more than 18 entries.
        if(scrollBar != null) 
            scrollBar.draw(graphics, (254 - ResourceLoader.scrollImage.getWidth() - 16), y, scrollOffset);
        
       int y1 = 220 +   ResourceLoader.bgLine.getHeight();
       
       ItemSlot item1;
       
        // The arrows and the * and # hints are drawn only while the selected index maps to an
        // entry, matching the star and hash keys that scroll the detail panel.
        if((item1 = GameState.getEntry(selectedIndex)) != null)
        {
        	DrawUtils.drawImage(graphics,ResourceLoader.arrowLabel, (238 - ResourceLoader.arrowLabel.getHeight()), y1, DrawUtils.ROTATE_270);
        	DrawUtils.drawImage(graphics,ResourceLoader.arrowLabel, (238 - ResourceLoader.arrowLabel.getHeight()), (320  - ResourceLoader.bgButton.getHeight() - ResourceLoader.arrowLabel.getWidth()), DrawUtils.ROTATE_90);
        	  FontRegistry.fontWhite.drawText(graphics,"*", (238 - ResourceLoader.arrowLabel.getHeight()/2), y1 + 3, Graphics.HCENTER);
        	   FontRegistry.fontWhite.drawText(graphics,"#", (238 - ResourceLoader.arrowLabel.getHeight()/2), (320  - ResourceLoader.bgButton.getHeight() - ResourceLoader.arrowLabel.getWidth() - 2), Graphics.HCENTER);
        	
        	itemPanel.drawItem(game,graphics, item1, 10, panelTop, panelBottom);
        }
        
        
        // Soft keys are not drawn while an ItemActionScreen occupies panel2. MENU is offered only
        // when at least one row exists.
        if(game.panel2 == null || !(game.panel2 instanceof ItemActionScreen))
        	if(rowCount > 0)
        		game.paintSoftKeys(graphics, "MENU", "BACK", false);
        	else game.paintSoftKeys(graphics, null, "BACK", false);
    }

   
    /**
     * Keys 1 and 3 step GameState.direction within 0 to bagCategoryNames.length - 1 and re-request
     * the list. The arrow keys move selectedIndex by 1 or by 6 while keeping it within the loaded
     * entries. Each move resets the detail panel first, then refreshes it after the move.
     */
    public final void handleKey(int key)
    {
        if(FontRegistry.isKey1(key)){
            if(GameState.direction > 0)
            {
            	GameState.direction -= 1;
                game.requestServer((byte)0, true,true, (short)2020, GameState.pendingText);
            }
        } else
        if(FontRegistry.isKey3(key))
        {
            if(GameState.direction < GameText.bagCategoryNames.length - 1)
            {
                GameState.direction += 1;
                game.requestServer((byte)0, true,true, (short)2020, GameState.pendingText);
            }
        } else
            if (FontRegistry.isLeftKey(key,false)) {
            	if (selectedIndex > 0) {
            		itemPanel.reset();
            		selectedIndex -= 1;
            		if (selectedIndex < firstRow * 6) {
            			firstRow--;
            			// The scroll offset moves by the visible height divided by rowCount, using
            			// integer division. With 60-pixel cells and 10 rows that is 180 / 10 = 18
            			// pixels per row step.
            			scrollOffset -= ((3 * ResourceLoader.bgBag.getHeight()) / (rowCount));
            		}

            		showItemDetail();
            	}
            } else if (FontRegistry.isRightKey(key,false)) {
            	if (selectedIndex < GameState.entryCount() - 1) {
            		itemPanel.reset();
            		selectedIndex += 1;
            		// Passing the last visible row scrolls down by one row. For example, with
            		// firstRow 0, moving to index 18 makes firstRow 1.
            		if (selectedIndex >= (firstRow + 3) * 6) {
            			firstRow++;
            			
            			scrollOffset += ((3 * ResourceLoader.bgBag.getHeight()) / (rowCount));
            		}

            		showItemDetail();
            	}
            } else if (FontRegistry.isUpKey(key,false)) {
            	if (selectedIndex - 6 >= 0) {
            		itemPanel.reset();
            		selectedIndex -= 6;
            		if (selectedIndex < firstRow * 6) {
            			firstRow--;
            			scrollOffset -= ((3 * ResourceLoader.bgBag.getHeight()) / (rowCount));
            		}

            		showItemDetail();
            	}
            } else if (FontRegistry.isDownKey(key,false)) {
            	// Moving down is refused when no entry exists six places ahead, so a partial last
            	// row cannot be entered from a column past its end.
            	if (selectedIndex + 6 < GameState.entryCount()) {
            		itemPanel.reset();
            		selectedIndex += 6;
            		if (selectedIndex >= (firstRow + 3) * 6) {
            			firstRow++;
            			scrollOffset += ((3 * ResourceLoader.bgBag.getHeight()) / (rowCount));
            		}

            		showItemDetail();
            	}
            } else if (FontRegistry.isFireKey(key,false)) {
        
            	// Fire stores the selected entry in GameState.currentEntry, sets its armor field
            	// to 1, and opens the action screen with code 9. Nothing happens when no entry
            	// exists at the index.
            	if ((GameState.currentEntry = GameState.getEntry(selectedIndex)) != null) { 
            		GameState.currentEntry.armor = 1;
            		game.panel2 = new ItemActionScreen(game, (byte)9);
            	} 
            } else  if(FontRegistry.isClearKey(key))
            	onExit();
            else  if(FontRegistry.isStarKey(key))
            	itemPanel.scroll(true);
            else  if(FontRegistry.isHashKey(key))
            	itemPanel.scroll(false);

    }

    public final void handleKeyRelease(int key) {
    }

    public final void onCommand(byte value) {
    }

    public final void onResume() {
        // The entry list may have changed while another screen was shown, so rows and the scroll
        // bar are recomputed on return.
        this.updateRows();
    }

    /**
     * rowCount is the ceiling of entryCount / 6, so 13 entries give 3 rows and 12 give 2.
     */
    public final void updateRows()
    {
        int i = GameState.entryCount();
        rowCount = (byte)(i % 6 != 0?i / 6 + 1: i / 6);
        
        if(i > 18 ) // more items than fit in the three visible rows
        {
            int k = rowCount * ResourceLoader.bgBag.getHeight();
            // The bar is built from the visible height of three cells and the full content height
            // of rowCount cells.
            scrollBar = new ProgressBar((3 * ResourceLoader.bgBag.getHeight()), k);
        } else
            scrollBar = null;
        
         
       if(itemPanel != null){
           itemPanel.reset();
       }
    }

    /**
     * The shared list is emptied before resetState, so reopening the grid shows nothing until the
     * next load completes.
     */
    public final void onExit()
    {
        game.panel = null;
        if(GameState.entryList != null)
        GameState.entryList.removeAllElements();
        scrollBar = null;
        game.resetState();
    }

    public final void onFocusChanged(boolean flag)
    {
    }

    /**
     * Only request version 2020 is handled. Null tasks and other versions return without effect.
     */
    public final void onEvent(HttpRequestTask task, byte status)
    {
        if(task == null)
            return;
        switch( task.version)
        {
          case 2020: //Loading items
            switch(status)
            {

            case 1:
                // A new list may be shorter than the old one, so the selection and scroll return
                // to the top before the rows and the scroll bar are rebuilt.
                selectedIndex = 0;
                firstRow = 0;
                scrollOffset = 0;     
                updateRows();                
                showItemDetail();
                break;

            case 2:
                game.dialog = new PopupDialog(game, GameText.errorMessage((byte)-1), (byte)0);
                break;
            }
            break;
        }
    }

    /**
     * Fills the menu with VIEW (id 31) and BUY (id 124), reusing the Vector if one already exists.
     */
    private void buildMenu()
    {
        if(menuItems == null)
            menuItems = new Vector();
        else
            menuItems.removeAllElements();
        
           menuItems.addElement(new MenuItem( "VIEW", (byte)31, true));
         
            menuItems.addElement(new MenuItem( "BUY", (byte)124, true));  
         
    }

    /**
     * Builds a ScrollingText for the selected entry's title, in the font chosen by its stage, with
     * a 240 by 320 area. Nothing is created when the index has no entry.
     */
    private void showItemDetail()
    {
    	ItemSlot item;
    	
       if((item = GameState.getEntry(selectedIndex)) != null)
           	new ScrollingText  (FontRegistry.fontForLevel(item.stage), item.title, 240, 320);
    }

    private ItemDetailView itemPanel = null;
  
    /**
     * x and y give the grid's top-left corner in pixels.
     */
    private static final byte x = 2;
    private static final byte y = 100;
    private byte selectedIndex = 0;
    private byte rowCount = 3;
    /**
     * firstRow is the top visible row, so the visible rows run from firstRow to firstRow + 2.
     */
    private byte firstRow = 0;
    private Vector menuItems;
    /**
     * scrollOffset is the pixel position handed to the scroll bar and is changed one row step at a
     * time by handleKey.
     */
    private int scrollOffset;
    private ProgressBar scrollBar;
    private  int panelTop;
    private  int panelBottom;
    
}
