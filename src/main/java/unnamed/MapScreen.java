/*
 * Shows the scrollable map of GameState.mapNodes, with node links, icons, labels and an arrow over
 * the session's selected node. The constructor sizes the scroll range from the node extents and
 * centres the view on the selected node. While a direction key is held, each paint calls
 * updateScroll to move 4 pixels and then draws relative to scrollX and scrollY. Key 1 sends
 * request 2010, which onEvent answers, and leaving the screen empties the shared node list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapScreen extends Screen
{
   /**
    * Height of the map area: the screen height of 320, less the label, two button bars and the
    * line image.
    */
   private int viewportHeight = 0;
   private int scrollX = 0;
   private int scrollY = 0;
   private int maxScrollX = 0;
   private int maxScrollY = 0;
   /**
    * 0 means no scrolling; 1 is up, 2 down, 3 left and 4 right. It is set on key press and cleared
    * on release.
    */
   private byte scrollDirection = 0;

   public MapScreen(GameScreen g)
   {
      super(g);
      this.viewportHeight = 320 - ResourceLoader.bgLabel.getHeight() - 2 * ResourceLoader.bgButton.getHeight() - ResourceLoader.bgLine.getHeight();

      // The view is 240 pixels wide, so the scroll range is how far the rightmost node reaches
      // past it, never below zero.
      this.maxScrollX = maxNodeRight() - 240;
      if (this.maxScrollX < 0) {
         this.maxScrollX = 0;
      }

      this.maxScrollY = maxNodeBottom() - this.viewportHeight;
      if (this.maxScrollY < 0) {
         this.maxScrollY = 0;
      }

      // Centres the selected node horizontally, clamped to the range; a node at x 300 with
      // maxScrollX 200 gives 180, and one at x 50 gives 0.
      this.scrollX = this.game.session.selectedNode.x - 120;
      if (this.scrollX < 0)
         this.scrollX = 0;
      else if (this.scrollX > this.maxScrollX) {
         this.scrollX = this.maxScrollX;
      }
      this.scrollY = this.game.session.selectedNode.y - this.viewportHeight / 2;
      // maxScrollY is never negative, so once scrollY is raised to zero no upper clamp is needed
      // and the constructor can return.
      if (this.scrollY < 0)
      {
         this.scrollY = 0;
         return;
      }
      if (this.scrollY > this.maxScrollY)
         this.scrollY = this.maxScrollY;
   }

   public final void paint(Graphics g)
   {
      this.game.paintSelector(g, (byte)6, (byte)2);
      DrawUtils.fillRect(g, 2366742, 0, 72, 240, 214);

      // Without nodes only the header and background are painted, and the soft keys are not drawn
      // either.
      if ((GameState.mapNodes == null) || (GameState.mapNodes.isEmpty())) return;
      int areaY = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight();

      // Clipping keeps link lines inside the map area; icons and labels below do their own
      // vertical checks after the clip is reset.
      g.setClip(0, areaY, 240, this.viewportHeight);
      int offsetX = 0;
      // Called on each paint, so holding a direction key scrolls 4 pixels per frame.
      updateScroll();
      int paintOffsetX = offsetX - this.scrollX;
      int paintOffsetY = areaY - this.scrollY;

      // each link is drawn as three parallel lines to make it thicker
      for (int i = 0; i < GameState.mapNodes.size(); i++)
      {
         MapNode node;
         if ((node = (MapNode)GameState.mapNodes.elementAt(i)).linkXs == null)
            continue;
         g.setColor(7237230);
         int nodeXOnMap = paintOffsetX + node.x;
         int nodeYOnMap = paintOffsetY + node.y;
         for (int k = 0; k < node.linkXs.length; k++)
         {
            int linkXOnMap = paintOffsetX + node.linkXs[k];
            int linkYOnMap = paintOffsetY + node.linkYs[k];
            // The branch picks where the extra lines go: links that share x are thickened
            // sideways, and links that share y are thickened up and down. Diagonal links have
            // their end points shifted one pixel according to the quadrant of the target. The
            // equal-x and equal-y tests come first, so every link meets exactly one branch.
            if (node.x == node.linkXs[k])
            {
               g.drawLine(nodeXOnMap + 1, nodeYOnMap, linkXOnMap + 1, linkYOnMap);
               g.drawLine(nodeXOnMap, nodeYOnMap, linkXOnMap, linkYOnMap);
               g.drawLine(nodeXOnMap - 1, nodeYOnMap, linkXOnMap - 1, linkYOnMap);
            }
            else if (node.y == node.linkYs[k])
            {
               g.drawLine(nodeXOnMap, nodeYOnMap + 1, linkXOnMap, linkYOnMap + 1);
               g.drawLine(nodeXOnMap, nodeYOnMap, linkXOnMap, linkYOnMap);
               g.drawLine(nodeXOnMap, nodeYOnMap - 1, linkXOnMap, linkYOnMap - 1);
            }
            else if ((node.x < node.linkXs[k]) && (node.y < node.linkYs[k]))
            {
               g.drawLine(nodeXOnMap - 1, nodeYOnMap - 1, linkXOnMap + 1, linkYOnMap + 1);
               g.drawLine(nodeXOnMap, nodeYOnMap, linkXOnMap, linkYOnMap);
               g.drawLine(nodeXOnMap + 1, nodeYOnMap + 1, linkXOnMap - 1, linkYOnMap - 1);
            }
            else if ((node.x < node.linkXs[k]) && (node.y > node.linkYs[k]))
            {
               g.drawLine(nodeXOnMap - 1, nodeYOnMap + 1, linkXOnMap + 1, linkYOnMap - 1);
               g.drawLine(nodeXOnMap, nodeYOnMap, linkXOnMap, linkYOnMap);
               g.drawLine(nodeXOnMap + 1, nodeYOnMap - 1, linkXOnMap - 1, linkYOnMap + 1);
            }
            else if ((node.x > node.linkXs[k]) && (node.y < node.linkYs[k]))
            {
               g.drawLine(nodeXOnMap + 1, nodeYOnMap - 1, linkXOnMap - 1, linkYOnMap + 1);
               g.drawLine(nodeXOnMap, nodeYOnMap, linkXOnMap, linkYOnMap);
               g.drawLine(nodeXOnMap - 1, nodeYOnMap + 1, linkXOnMap + 1, linkYOnMap - 1);
            }
            else if ((node.x > node.linkXs[k]) && (node.y > node.linkYs[k]))
            {
               g.drawLine(nodeXOnMap + 1, nodeYOnMap + 1, linkXOnMap - 1, linkYOnMap - 1);
               g.drawLine(nodeXOnMap, nodeYOnMap, linkXOnMap, linkYOnMap);
               g.drawLine(nodeXOnMap - 1, nodeYOnMap - 1, linkXOnMap + 1, linkYOnMap + 1);
            }
         }
      }
      g.setClip(0, 0, 240, 320);

      for (int j = 0; j < GameState.mapNodes.size(); j++)
      {
         MapNode node;
         // Nodes of kind 3, 4 and 5 get links but no icon, arrow or label.
         if (((node = (MapNode)GameState.mapNodes.elementAt(j)).kind == 3) || (node.kind == 4) || (node.kind == 5)) continue;

         int nodeXOnMap = paintOffsetX + node.x;
         int nodeYOnMap = paintOffsetY + node.y;

         if (node.kind == 1)
         {
            // Icons are anchored at their bottom centre on the node point and drawn only when the
            // whole icon fits between the map top and the bottom button bar; kind 1 uses the city
            // image and other kinds the field image.
            if ((nodeYOnMap - ResourceLoader.mapCity.getHeight() < areaY) || (nodeYOnMap > 320 - ResourceLoader.bgButton.getHeight())) {
            }
            else g.drawImage(ResourceLoader.mapCity, nodeXOnMap - ResourceLoader.mapCity.getWidth() / 2, nodeYOnMap - ResourceLoader.mapCity.getHeight(), 0);
         }
         else
         {
            if ((nodeYOnMap - ResourceLoader.mapField.getHeight() < areaY) || (nodeYOnMap > 320 - ResourceLoader.bgButton.getHeight())) {
            }
            else {
               g.drawImage(ResourceLoader.mapField, nodeXOnMap - ResourceLoader.mapField.getWidth() / 2, nodeYOnMap - ResourceLoader.mapField.getHeight(), 0);
            }
         }

         // The selected node is matched by equal coordinates, not by reference, so any node at the
         // same point also gets the arrow.
         if ((node.x == this.game.session.selectedNode.x) && (node.y == this.game.session.selectedNode.y) && (nodeYOnMap - ResourceLoader.mapArrow.getHeight() >= areaY) && (nodeYOnMap <= 320 - ResourceLoader.bgButton.getHeight())) {
            g.drawImage(ResourceLoader.mapArrow, nodeXOnMap - ResourceLoader.mapArrow.getWidth() / 2, nodeYOnMap - ResourceLoader.mapArrow.getHeight(), 0);
         }
         // The label is drawn 8 pixels above the node point with a width of 90, and only while the
         // node point stays within the visible band.
         if ((nodeYOnMap + 2 >= areaY) && (nodeYOnMap + 2 <= 320 - ResourceLoader.bgButton.getHeight()))
            FontRegistry.fontGreen.drawParagraphTop(g, node.label, nodeXOnMap, nodeYOnMap - 8, 90, 1);
      }
      // Each arrow appears only while scrolling in its direction is still possible.
      if (this.scrollX > 0) {
         DrawUtils.drawImage(g, ResourceLoader.arrowSel, 0, areaY + (this.viewportHeight - ResourceLoader.arrowSel.getHeight()) / 2, DrawUtils.FLIP_HORIZONTAL);
      }
      if (this.scrollX < this.maxScrollX) {
         g.drawImage(ResourceLoader.arrowSel, 240 - ResourceLoader.arrowSel.getWidth(), areaY + (this.viewportHeight - ResourceLoader.arrowSel.getHeight()) / 2, 0);
      }
      if (this.scrollY > 0) {
         DrawUtils.drawImage(g, ResourceLoader.arrowSel, (240 - ResourceLoader.arrowSel.getHeight()) / 2, areaY, DrawUtils.ROTATE_90);
      }
      if (this.scrollY < this.maxScrollY) {
         DrawUtils.drawImage(g, ResourceLoader.arrowSel, (240 - ResourceLoader.arrowSel.getHeight()) / 2, 320 - ResourceLoader.bgButton.getHeight() - ResourceLoader.arrowSel.getWidth(), DrawUtils.ROTATE_270);
      }
      this.game.paintSoftKeys(g, null, "BACK", false);
   }

   /**
    * Key 1 re-sends GameState.pendingText as request 2010, and the reply is handled in onEvent.
    */
   public final void handleKey(int keyCode) {
      if (FontRegistry.isKey1(keyCode)) {
         this.game.requestServer((byte)0, true, true, (short)2010, GameState.pendingText);
      }
      else if (FontRegistry.isLeftKey(keyCode, false))
         this.scrollDirection = 3;
      else if (FontRegistry.isRightKey(keyCode, false))
         this.scrollDirection = 4;
      else if (FontRegistry.isUpKey(keyCode, false))
         this.scrollDirection = 1;
      else if (FontRegistry.isDownKey(keyCode, false))
         this.scrollDirection = 2;
      else if (FontRegistry.isClearKey(keyCode))
         onExit();
   }

   public final void handleKeyRelease(int keyCode)
   {
      this.scrollDirection = 0;
   }

   public final void onCommand(byte state)
   {
   }

   public final void onExit()
   {
      this.game.resetState();
      this.game.panel = null;
      // The node list is shared through GameState, so it is emptied here as the screen is dropped.
      if (GameState.mapNodes != null) GameState.mapNodes.removeAllElements();
   }

   public final void onFocusChanged(boolean gainedFocus)
   {
   }

   public final void onEvent(HttpRequestTask response, byte result)
   {
      if (response == null) return;
      switch (response.version)
      {
      case 2010:
         switch (result)
         {
         // Result 1 empties the node list and replaces the map with the title screen; result 2
         // shows a generic error and keeps the map.
         case 1:
            this.game.panel = null;
            if (GameState.mapNodes != null) GameState.mapNodes.removeAllElements();
            this.game.panel = new TitleScreen(this.game);
            return;
         case 2:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
         }

         return;
      }
   }

   /**
    * The rightmost extent of any node is its x plus half its label's measured width; the result is
    * 0 when there are no nodes.
    */
   private static int maxNodeRight()
   {
      int max = 0; int right = 0;

      if ((GameState.mapNodes == null) || (GameState.mapNodes.isEmpty())) return 0;
      for (int k = 0; k < GameState.mapNodes.size(); k++)
      {
         MapNode node;
         right = (node = (MapNode)GameState.mapNodes.elementAt(k)).x + FontRegistry.fontGreen.measureText(node.label.toCharArray()) / 2;
         System.out.println(max + "--" + right);
         if (max < right)
            max = right;
      }
      return max;
   }

   /**
    * The lowest extent of any node is its y plus the city icon height plus 5, using the city image
    * for every kind; the result is 0 when there are no nodes.
    */
   private static int maxNodeBottom()
   {
      int max = 0; int top = 0;
      MapNode node;
      if ((GameState.mapNodes == null) || (GameState.mapNodes.isEmpty())) return 0;
      for (int k = 0; k < GameState.mapNodes.size(); k++) {
         node = (MapNode)GameState.mapNodes.elementAt(k); top = node.y;
         System.out.println(max + "--" + top);
         if (max < node.y + ResourceLoader.mapCity.getHeight() + 5)
            max = node.y + ResourceLoader.mapCity.getHeight() + 5;
      }
      return max;
   }

   /**
    * Moves 4 pixels per call in scrollDirection and clamps to the range. For example, scrollY 2
    * moving up becomes -2 and is set to 0, and with maxScrollY 10, scrollY 8 moving down becomes
    * 12 and is set to 10.
    */
   private void updateScroll()
   {
      if (this.scrollDirection == 0) return;
      switch (this.scrollDirection) {
      case 1:
         if (this.scrollY > 0) {
            this.scrollY -= 4;
         }
         if (this.scrollY >= 0) break;
         this.scrollY = 0; break;
      case 2:
         if (this.scrollY < this.maxScrollY) {
            this.scrollY += 4;
         }
         if (this.scrollY <= this.maxScrollY) break;
         this.scrollY = this.maxScrollY; break;
      case 3:
         if (this.scrollX > 0) {
            this.scrollX -= 4;
         }
         if (this.scrollX >= 0) break;
         this.scrollX = 0; break;
      case 4:
         if (this.scrollX < this.maxScrollX) {
            this.scrollX += 4;
         }
         if (this.scrollX <= this.maxScrollX) break;
         this.scrollX = this.maxScrollX;
      }
   }
}
