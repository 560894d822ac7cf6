/*
 * Asks the player to confirm swapping one equipment entry for another. GameState.nextEntry is
 * shown in the top panel and GameState.currentEntry in the bottom one, separated by a REPLACE WITH
 * label. Up and down choose the focused panel, and star or hash scroll its details. Fire sends
 * request 3049, after a confirmation dialog when nextEntry is set. onEvent applies a successful
 * swap to the gameLoop collections, adjusts coin capacity, refreshes any open bag or equipment
 * screen, clears the shared entries and closes panel3 and panel2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ReplaceEquipmentScreen extends Screen 
{

    
    /**
     * 0 means the top panel and 1 the bottom one. It starts at 0 and decides both the highlight
     * and which panel scrolls.
     */
    private byte focusedPanel;
    /**
     * Panel bounds in screen pixels. Each panel keeps a 10 pixel margin, and the highlight spans
     * those margins.
     */
    private int panelTop;
    private int firstPanelEnd;
    private int secondPanelStart;
    private int secondPanelEnd;
    private ItemDetailView removePanel;
    private ItemDetailView addPanel;

    public ReplaceEquipmentScreen(GameScreen game) {
        super(game);
        
        removePanel = new ItemDetailView();
        addPanel = new ItemDetailView();
        
        panelTop = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 10;
        // The top panel ends 10 pixels above the line over the centred label band. The bottom
        // panel starts 10 pixels below the line beneath it.
        firstPanelEnd = (320 - ResourceLoader.bgLabel.getHeight()) / 2 - ResourceLoader.bgLine.getHeight() - 10;
        secondPanelStart = (320 + ResourceLoader.bgLabel.getHeight()) / 2 + ResourceLoader.bgLine.getHeight() + 10;
        secondPanelEnd = 320 - ResourceLoader.bgButton.getHeight() - 10;
    }

    public final void paint(Graphics g) 
    {
        GameScreen.paintBackground(g, (byte) 0);
        FontRegistry.fontTitle.draw(g, "REPLACE EQUIPMENT", 240 / 2, 11 + (23 - FontRegistry.fontTitle.ascent) / 2, Graphics.HCENTER);
        
        // Focused panel gets the highlight, widened by the 10 pixel margins.
        if (focusedPanel == 0) 
        {
            DrawUtils.fillRect(g, 0x46537E, 0, panelTop - 10, 240, firstPanelEnd - panelTop + 20);
        } else 
        {
            DrawUtils.fillRect(g, 0x46537E, 0, secondPanelStart - 10, 240, secondPanelEnd - secondPanelStart + 20);
        }
        
        g.drawImage(ResourceLoader.bgLine, 0, firstPanelEnd + 10, 0);
        g.drawImage(ResourceLoader.bgLabel, 0, ResourceLoader.bgLine.getHeight() + firstPanelEnd + 10, 0);
        g.drawImage(ResourceLoader.bgLine, 0, secondPanelStart - 10 - ResourceLoader.bgLine.getHeight(), 0);
        // Label is centred in the gap between the two panels.
        FontRegistry.fontDim.drawText(g, "REPLACE WITH", 240 / 2, 
                firstPanelEnd + (secondPanelStart - firstPanelEnd - FontRegistry.fontDim.ascent) / 2, Graphics.HCENTER);
        
        // Each panel and its star and hash scroll hints are drawn only while its entry is set.
        if (GameState.nextEntry != null) 
        {
            removePanel.drawItem(game, g, GameState.nextEntry, 10, panelTop, firstPanelEnd);
            DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 240 - 2 - ResourceLoader.arrowLabel.getHeight(), panelTop, DrawUtils.ROTATE_270);
            DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 240 - 2 - ResourceLoader.arrowLabel.getHeight(), firstPanelEnd - ResourceLoader.arrowLabel.getWidth(), DrawUtils.ROTATE_90);
            FontRegistry.fontWhite.draw(g, "*", 240 - 2 - ResourceLoader.arrowLabel.getHeight() / 2, panelTop + 3,  1);
            FontRegistry.fontWhite.draw(g, "#", 240 - 2 - ResourceLoader.arrowLabel.getHeight() / 2, firstPanelEnd - ResourceLoader.arrowLabel.getWidth() - 2, 1);
        }
        
        if (GameState.currentEntry != null) 
        {
            addPanel.drawItem(game, g, GameState.currentEntry, 10, secondPanelStart, secondPanelEnd);
            DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 240 - 2 - ResourceLoader.arrowLabel.getHeight(), secondPanelStart, DrawUtils.ROTATE_270);
            DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 240 - 2 - ResourceLoader.arrowLabel.getHeight(), secondPanelEnd - ResourceLoader.arrowLabel.getWidth(), DrawUtils.ROTATE_90);
            FontRegistry.fontWhite.draw(g, "*", 240 - 2 - ResourceLoader.arrowLabel.getHeight() / 2, secondPanelStart + 3,  1);
            FontRegistry.fontWhite.draw(g, "#", 240 - 2 - ResourceLoader.arrowLabel.getHeight() / 2, secondPanelEnd - ResourceLoader.arrowLabel.getWidth() - 2, 1);
        }
        
        game.paintSoftKeys(g, "REPLACE", "BACK", false);
    }

    public final void handleKey(int key) 
    {
        
        // Up and down only toggle focus between the two panels.
        if (FontRegistry.isUpKey(key, false)) 
        {
            if (focusedPanel == 1) 
            {
                focusedPanel = 0;
            }
        } 
        else if (FontRegistry.isDownKey(key, false)) 
        {
            if (focusedPanel == 0) 
            {
                focusedPanel = 1;
            }
        } 
        else if (FontRegistry.isStarKey(key)) 
        {
            // Star scrolls the focused panel's details one way and hash the other.
            if (focusedPanel == 0) 
            {
                removePanel.scroll(true);
            } 
            else 
            {
                addPanel.scroll(true);
            }
        } 
        else if (FontRegistry.isHashKey(key)) 
        {
            if (focusedPanel == 0) 
            {
                removePanel.scroll(false);
            } 
            else 
            {
                addPanel.scroll(false);
            }
        } 
        else if (FontRegistry.isFireKey(key, false)) 
        {
            // With no nextEntry the request goes straight out. Otherwise the player confirms
            // first, and onFocusChanged sends the same request.
            if (GameState.nextEntry == null) 
            {
                game.requestServer((byte) 0, true, true, (short) 3049, GameState.pendingText);
            } 
            else 
            {
                game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 33), (byte) 2);
            }
        } 
        else if (FontRegistry.isClearKey(key)) 
        {
             onExit();
        }
        
    }

    public final void handleKeyRelease(int key) {
    }

    public final void onCommand(byte command) 
    {
    }

    /**
     * Closes the topmost of panel3 and panel2, then resets and releases both detail views.
     */
    public final void onExit() 
    {
        
        if (game.panel3 != null) 
        {
            game.panel3 = null;
        } 
        else if (game.panel2 != null) 
        {
            game.panel2 = null;
        }
        
         removePanel.reset();
         addPanel.reset();
         removePanel = null;
         addPanel = null;
    }

    public final void onFocusChanged(boolean confirmed) 
    {
        if (confirmed) 
        {
             game.requestServer((byte) 0, true, true, (short) 3049, GameState.pendingText);
        }
    }

    public final void onEvent(HttpRequestTask httpTask, byte result) 
    {
        if (httpTask == null) 
        {
            return;
        }
        
        switch (httpTask.version) 
        {
            case 3049:
                switch (result) 
                {
                    case 1:
                        // coin capacity change caused by the swap
                        short coinDelta = 0;
                        // The incoming entry leaves the monster collection and joins the enemy
                        // collection under slot GameState.lastKey.
                        if (GameState.currentEntry != null) 
                        {
                             GameState.gameLoop.removeMonster(GameState.currentEntry.slotId, false);
                            
                            GameState.currentEntry.info.slot = GameState.lastKey;
                             GameState.gameLoop.addEnemy(GameState.currentEntry);
                             ItemInfo info;
                            if ((info = GameState.currentEntry.info) != null) 
                            {
                                ItemSlot linkedSlot;
                                // Depending on the incoming item's minValue, a linked entry may
                                // move back the other way. minValue 1 with attackBonus 2 returns
                                // the enemy found by key 5. minValue 2 with maxValue 1 returns the
                                // enemy found by key 6 if its attackBonus is 2. minValue 4 adds
                                // the item's rank to coinDelta.
                                switch (info.minValue) 
                                {
                                    case 1:
                                        if (info.attackBonus == 2 && (linkedSlot = GameState.gameLoop.findEnemyByKey(5)) != null) 
                                        {
                                             GameState.gameLoop.removeEnemyById(linkedSlot.slotId, false);
                                             GameState.gameLoop.addMonster(linkedSlot);
                                        }
                                        break;
                                    case 2:
                                        if (info.maxValue == 1 && (linkedSlot = GameState.gameLoop.findEnemyByKey(6)) != null && linkedSlot.info.attackBonus == 2) 
                                        {
                                             GameState.gameLoop.removeEnemyById(linkedSlot.slotId, false);
                                             GameState.gameLoop.addMonster(linkedSlot);
                                        }
                                        break;
                                    case 4:
                                        coinDelta = (short) GameState.currentEntry.info.rank;
                                    default:
                                        break;
                                }
                            }
                        }
                        
                        // The outgoing entry moves the opposite way, from enemies back to
                        // monsters, and any open bag or equipment screen reloads through onResume.
                        if (GameState.nextEntry != null) 
                        {
                             GameState.gameLoop.removeEnemyById(GameState.nextEntry.slotId, false);
                             GameState.gameLoop.addMonster(GameState.nextEntry);
                            
                            if (game.panel2 != null && (game.panel2 instanceof BagScreen || game.panel2 instanceof EquipmentScreen)) 
                            {
                                 game.panel2.onResume();
                            }
                            
                            if (game.panel != null && (game.panel instanceof BagScreen || game.panel instanceof EquipmentScreen)) 
                            {
                                 game.panel.onResume();
                            }
                            
                            // An outgoing minValue 4 item takes its rank back out. For example, an
                            // incoming rank 8 and an outgoing rank 5 leave a coinDelta of 3.
                            if (GameState.nextEntry.info != null && GameState.nextEntry.info.minValue == 4) 
                            {
                                coinDelta -= GameState.nextEntry.info.rank;
                            }
                        }
                        
                        if (coinDelta != 0) 
                        {
                             // Net change is added to gameLoop.scrollY as a short, and an open
                             // BagScreen is refreshed again to show it.
                             GameState.gameLoop.scrollY = (short) (GameState.gameLoop.scrollY + coinDelta);
                            
                            if (game.panel2 != null && game.panel2 instanceof BagScreen) 
                            {
                                 game.panel2.onResume();
                            } 
                            else if (game.panel != null && game.panel instanceof BagScreen) 
                            {
                                 game.panel.onResume();
                            }
                        }
                        
                         // Shared swap state is cleared, and lastKey goes back to -1.
                         GameState.currentEntry = null;
                         GameState.nextEntry = null;
                         GameState.lastKey = -1;
                        
                        // Both panel3 and panel2 are closed here, whereas onExit closes only one
                        // of them.
                        if (game.panel3 != null) 
                        {
                            game.panel3 = null;
                        }
                        
                        if (game.panel2 != null) 
                        {
                            game.panel2 = null;
                        }
                        
                         // Detail views are reset but, unlike in onExit, not released.
                         removePanel.reset();
                         addPanel.reset();
                        break;
                    case 2:
                        this.game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                        break;
                    // Results 2 to 8 each show their own error message; any other result is
                    // ignored.
                    case 3:
                        this.game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 33), (byte) 0);
                        break;
                    case 4:
                        this.game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 65), (byte) 0);
                        break;
                    case 5:
                        this.game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 66), (byte) 0);
                        break;
                    case 6:
                        this.game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 67), (byte) 0);
                        break;
                    case 7:
                        this.game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 14), (byte) 0);
                        break;
                    case 8:
                        this.game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 69), (byte) 0);
                }
                break;
        }
        
    }
}
