/*
 * Shows the world map image, scrolled inside a clipped viewport, with an arrow marking the point
 * GameState.frames[0], frames[1] given in map pixels. The view starts centred on that point. A
 * direction key sets scrollDirection and any key release clears it, and each paint calls
 * applyScroll to move 4 pixels that way, so the map keeps moving across repaints while a key is
 * held. Key 3 asks the server (request 2010) to go to the title screen. The clear key closes the
 * view and releases the shared subtitle and frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapViewScreen extends Screen 
{

    private static final byte DIR_NONE =0;
    private static final byte DIR_UP =1;
    private static final byte DIR_DOWN =2;
    private static final byte DIR_LEFT =3;
    private static final byte DIR_RIGHT =4;
    
    private int scrollX;
    private int scrollY;
    private int maxScrollX;
    private int maxScrollY;
    /**
     * Height of the map area between the header strip and the soft keys.
     */
    private int viewportHeight;
    /**
     * Holds one of the DIR constants, so only one direction moves at a time.
     */
    private byte scrollDirection;

    public MapViewScreen(GameScreen game) {
        super(game);
        
        scrollDirection = 0;
        scrollX = 0;
        scrollY = 0;
        maxScrollX = 0;
        maxScrollY = 0;
        viewportHeight = 320 - ResourceLoader.bgLabel.getHeight() - 2 * ResourceLoader.bgButton.getHeight() 
                - 2 * ResourceLoader.bgLine.getHeight() - 14;
        
        // Limits keep the view inside the map. A map smaller than the screen gets a limit of 0 and
        // never scrolls.
        maxScrollX = ResourceLoader.mapWorld.getWidth() - 240;
        
        if (maxScrollX < 0) 
        {
            maxScrollX = 0;
        }
        
        maxScrollY = ResourceLoader.mapWorld.getHeight() - viewportHeight;
        
        if (maxScrollY < 0) 
        {
            maxScrollY = 0;
        }
        
        // center the view on the marked position
        scrollX = GameState.frames[0] - 240 / 2;
        
        // Clamping at the left edge: a mark at x 100 gives 100 - 120 = -20, so the view starts at
        // 0. Near the right edge the value clamps to maxScrollX instead.
        if (scrollX < 0) 
        {
            scrollX = 0;
        } 
        else if (scrollX > maxScrollX) 
        {
            scrollX = maxScrollX;
        }
        
        // Same centring vertically, using the viewport height.
        scrollY = GameState.frames[1] - viewportHeight / 2;
        
        if (scrollY < 0) 
        {
            scrollY = 0;
        } 
        else if (scrollY > maxScrollY) 
        {
            scrollY = maxScrollY;
        }
        
    }

    public final void paint(Graphics g) 
    {
        game.paintSelector(g, (byte) 6, (byte) 0);
        // Scrolling advances once per repaint, before anything is drawn.
        applyScroll();
        
        int yPos = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight();
        
        // A 14 pixel header strip holds the subtitle, followed by a separator line.
        FontRegistry.fontDim.draw(g, GameState.subtitle, 5, yPos + (14 - FontRegistry.fontDim.ascent) / 2, Graphics.LEFT);
        
        g.drawImage(ResourceLoader.bgLine, 0, yPos + 14, 0);
        
        yPos += ResourceLoader.bgLine.getHeight() + 14;
        
        // Clipping keeps the map and marker inside the viewport. The full 240x320 clip is restored
        // afterwards for the arrows and soft keys.
        g.setClip(0, yPos, 240, viewportHeight);
        g.drawImage(ResourceLoader.mapWorld, -scrollX, yPos - scrollY, 0);
        // Marker is centred horizontally on the point, with its bottom edge resting on it.
        g.drawImage(ResourceLoader.mapArrow, GameState.frames[0] - scrollX 
                - ResourceLoader.mapArrow.getWidth() / 2, yPos + GameState.frames[1] - scrollY - ResourceLoader.mapArrow.getHeight(), 0);
        g.setClip(0, 0, 240, 320);
        
        // Each arrow appears only where more map lies beyond the view in that direction.
        if (scrollX > 0) 
        {
            DrawUtils.drawImage(g, ResourceLoader.arrowSel, 0, yPos + (viewportHeight - ResourceLoader.arrowSel.getHeight()) / 2, DrawUtils.FLIP_HORIZONTAL);
        }
        
        if (scrollX < maxScrollX) 
        {
            g.drawImage(ResourceLoader.arrowSel, 240 - ResourceLoader.arrowSel.getWidth(), yPos + (viewportHeight - ResourceLoader.arrowSel.getHeight()) / 2, 0);
        }
        
        if (scrollY > 0) 
        {
            DrawUtils.drawImage(g, ResourceLoader.arrowSel, (240 - ResourceLoader.arrowSel.getHeight()) / 2, yPos, DrawUtils.ROTATE_90);
        }
        
        if (scrollY < maxScrollY) 
        {
            DrawUtils.drawImage(g, ResourceLoader.arrowSel, (240 - ResourceLoader.arrowSel.getHeight()) / 2, 320 
                    - ResourceLoader.bgButton.getHeight() - ResourceLoader.arrowSel.getWidth(), DrawUtils.ROTATE_270);
        }
        
        // Only BACK is offered; the fire key does nothing here.
        game.paintSoftKeys(g, null, "BACK", false);
    }

    public final void handleKey(int key) 
    {
        
        // Key 3 goes to the title screen through the server; the answer arrives in onEvent.
        if (FontRegistry.isKey3(key)) 
        {
            game.requestServer((byte) 0, true, true, (short) 2010, GameState.pendingText);
        } 
        else if (FontRegistry.isClearKey(key)) 
        {
            onExit();
        } 
        else if (FontRegistry.isLeftKey(key, false)) 
        {
            scrollDirection = DIR_LEFT;
        } 
        else if (FontRegistry.isRightKey(key, false)) 
        {
            scrollDirection = DIR_RIGHT;
        } 
        else if (FontRegistry.isUpKey(key, false)) 
        {
            scrollDirection = DIR_UP;
        } 
        else if (FontRegistry.isDownKey(key, false)) 
        {
            scrollDirection = DIR_DOWN;
        }
        
    }

    /**
     * Releasing any key stops scrolling.
     */
    public final void handleKeyRelease(int key) {
        scrollDirection = DIR_NONE;
    }

    public final void onCommand(byte command) 
    {
    }

    /**
     * GameState.frames is cleared here, so it must be set again before a new MapViewScreen is
     * built.
     */
    public final void onExit() 
    {
         game.resetState();
         game.panel = null;
         GameState.subtitle = null;
         GameState.frames = null;
    }

    public final void onFocusChanged(boolean confirmed) 
    {
    }

    public final void onEvent(HttpRequestTask httpTask, byte result) 
    {
        if (httpTask == null) 
        {
            return;
        }
        
        switch (httpTask.version) 
        {
            // Success replaces this view with the title screen. Failure shows the general error
            // and keeps the map open.
            case 2010:
                switch (result) 
                {
                    case 1:
                         game.panel = null;
                         GameState.subtitle = null;
                         game.panel = new TitleScreen(game);
                        return;
                    case 2:
                         game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                    default:
                        break;
                }
                
                return;
        }
        
    }

    /**
     * Moves 4 pixels in the held direction and clamps to 0..max. For example, scrollY 2 moving up
     * becomes -2 and is then clamped to 0.
     */
    private void applyScroll() 
    {
        if (scrollDirection == DIR_NONE) 
        {
            return;
        }
        
        switch (scrollDirection) 
        {
            case DIR_UP:
                if (scrollY > 0) 
                {
                    scrollY -= 4;
                }
                
                if (scrollY < 0) 
                {
                    scrollY = 0;
                }
                break;
            case DIR_DOWN:
                if (scrollY < maxScrollY) 
                {
                    scrollY += 4;
                }
                
                if (scrollY > maxScrollY) 
                {
                    scrollY = maxScrollY;
                }
                break;
            case DIR_LEFT:
                if (scrollX > 0) 
                {
                    scrollX -= 4;
                }
                
                if (scrollX < 0) 
                {
                    scrollX = 0;
                }
                break;
            case DIR_RIGHT:
                if (scrollX < maxScrollX) 
                {
                    scrollX += 4;
                }
                
                if (scrollX > maxScrollX) 
                {
                    scrollX = maxScrollX;
                }
                break;
        }
        
    }
}
