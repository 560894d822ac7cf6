/*
 * Lists the server entries in GameState.itemList and lets the player pick one. The constructor
 * preselects the entry whose level equals the profile's serverId, and up and down move the
 * highlight. Fire either shows a prompt or stores the choice and sends request 1005, whose reply
 * onEvent turns into the character select screen or an error. With an empty list only a message is
 * shown, and fire ends the application.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ServerListScreen extends Screen
{
   private byte selectedIndex = 0;
   /**
    * Row height is the grey font's ascent plus 6 pixels of padding.
    */
   private int rowHeight = FontRegistry.fontGrey.ascent + 6;

   public ServerListScreen(GameScreen g) {
      super(g);

      if (GameState.profile != null)
         for (byte i = 0; i < GameState.itemList.size(); i = (byte)(i + 1)) {
            ListEntry server;
            if ((server = (ListEntry)GameState.itemList.elementAt(i)).level != GameState.profile.serverId) continue;
            this.selectedIndex = i;

            break;
         }
   }

   public final void paint(Graphics g)
   {
      GameScreen.paintBackground(g, (byte)0);

      FontRegistry.fontTitle.drawText(g, "SERVERS", 120, 11 + (23 - FontRegistry.fontTitle.ascent) / 2, 1);

      byte margin = 5;
      int y = margin + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight();

      // For an empty or missing list only a message and an OK key are painted, and handleKey
      // treats fire as quitting.
      if ((GameState.itemList == null) || (GameState.itemList.isEmpty())) {
         FontRegistry.fontBlue.drawParagraphTop(g, GameText.confirmPrompt((byte)0), margin, y + 30, 230, 4);
         this.game.paintSoftKeys(g, "OK", null, false);
         return;
      }
      y = FontRegistry.fontGrey.drawParagraphTop(g, GameText.tutorialText((byte)2), margin, y, 230, 4);

      y += 40;

      int[] colorData = { 3089436, 6181442, 5851704, 3089436 };
      // Panel height grows with the entry count: 20 pixels of margin plus one row per entry, so 3
      // entries with rowHeight 16 need 68.
      int panelHeight = 20 + GameState.itemList.size() * this.rowHeight;

      int panelWidth = 150;
      DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, colorData, 4405290, margin + 40, y, panelWidth, panelHeight);
      g.setColor(3813669);

      g.drawLine(margin + 44, y + 4, margin + 185, y + 4);
      g.drawLine(margin + 44, y + 4, margin + 44, y + panelHeight - 5);

      y += 10;
      for (byte j = 0; j < GameState.itemList.size(); j = (byte)(j + 1)) {
         ListEntry server;
         if (this.selectedIndex == j) {
            g.setColor(4345195);

            g.fillRect(margin + 50, y, 130, this.rowHeight);
         }
         server = (ListEntry)GameState.itemList.elementAt(j);

         // The font colour follows each entry's kind, which also chooses the status text shown in
         // brackets.
         FontRegistry.fontForKind(server.kind).drawText(g, new StringBuffer().append(j).append(".").toString(), margin + 55, y + 2, 4);

         FontRegistry.fontForKind(server.kind).drawText(g, new StringBuffer().append(server.title).append("(").append(GameText.guildRecruitStatus(server.kind)).append(")").toString(), margin + 70, y + 2, 4);

         y += this.rowHeight;
      }
      this.game.paintSoftKeys(g, "SELECT", "BACK", false);
   }

   public final void handleKey(int keyCode)
   {
      if ((GameState.itemList == null) || (GameState.itemList.isEmpty())) {
         if (FontRegistry.isFireKey(keyCode, false)) this.game.game.notifyDestroyed();
         return;
      }
      if (FontRegistry.isUpKey(keyCode, false)) {
         // Movement stops at both ends instead of wrapping.
         if (this.selectedIndex > 0)
         {
            this.selectedIndex = (byte)(this.selectedIndex - 1);
         }
      } else if (FontRegistry.isDownKey(keyCode, false)) {
         if (this.selectedIndex < GameState.itemList.size() - 1)
         {
            this.selectedIndex = (byte)(this.selectedIndex + 1);
         }
      } else if (FontRegistry.isFireKey(keyCode, false)) {
         ListEntry server;
         // Kinds 1 and 5 only show a prompt; kinds 2 to 4 record the entry's text and level as the
         // pending server before the request; any other kind does nothing.
         switch ((server = (ListEntry)GameState.itemList.elementAt(this.selectedIndex)).kind)
         {
         case 1:
            this.game.dialog = new PopupDialog(this.game, GameText.confirmPrompt((byte)1), (byte)0);

            break;
         case 2:
         case 3:
         case 4:
            GameState.pendingText = server.text;
            GameState.profile.serverId = server.level;
            this.game.requestServer((byte)0, true, true, (short)1005, GameState.pendingText);

            break;
         case 5:
            this.game.dialog = new PopupDialog(this.game, GameText.confirmPrompt((byte)2), (byte)0);
         }
      }
      else if (FontRegistry.isClearKey(keyCode))
         onExit();
   }

   public final void handleKeyRelease(int keyCode)
   {
   }

   public final void onCommand(byte state)
   {
   }

   public final void onExit()
   {
      this.game.panel = null;
   }

   public final void onFocusChanged(boolean gainedFocus)
   {
   }

   public final void onEvent(HttpRequestTask response, byte result)
   {
      if (response == null) return;
      switch (response.version)
      {
      case 1005:
         // The reply is judged by game.pendingAction: 1 opens character selection, while 2 drops
         // the profile, leaves the list and shows a generic error.
         switch (this.game.pendingAction)
         {
         case 1:
            this.game.panel = null;
            this.game.panel = new CharacterSelectScreen(this.game);

            return;
         case 2:
            GameState.profile = null;
            this.onExit();
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);

            return;
         }

         break;
      }
   }
}
