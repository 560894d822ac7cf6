/*
 * Shows the selected skill's recipe list and the ingredients of the highlighted recipe, with owned
 * and required counts, and sends server requests to switch skill, craft, view or enchant. Skills
 * come from the GameState.gameLoop paths, recipes from its particles and owned stock from its
 * items. The screen itself keeps only indexes, scroll state and cached labels over that shared
 * data. handleKey and onCommand send requests through game.requestServer, and onEvent applies the
 * replies by request code. The constructor must compute the row metrics and load stuffStats before
 * setup, because setup compares the recipe count with visibleRows and reads stuffStats[0].
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * CraftScreen - 制造 / 技能面板
 *
 * 显示技能及其合成配方。
 */
public final class CraftScreen extends Screen {

    /**
     * Array returned by getPath(index). Element [0] decides the menu (4..8) or the ENCHANT action
     * (9) and the font level of each row. [1] grows by GameState.score after a finished craft.
     */
    private short[]         stuffStats;      // 当前技能数据 stuffStats[0]=技能编号, [1]/[2]=当前值/上限

    // ----- 列表状态 -----
    private byte            index;           // 当前选中技能下标
    /**
     * Index of the highlighted recipe passed to getParticle. When count > 0 it stays in
     * 0..count-1, and it is reset to 0 when a skill switch succeeds.
     */
    private byte            cursor;          // 合成配方列表光标
    /**
     * First visible recipe row. The key handler keeps cursor inside
     * scrollOffset..scrollOffset+visibleRows-1 by shifting this by one row at a time.
     */
    private byte            scrollOffset;    // 列表滚动偏移
    /**
     * Number of recipe rows that fit the list area; computed once in the constructor.
     */
    private byte            visibleRows;     // 可见行数
    private byte            rowHeight;       // 每行高度
    /**
     * Recipe count from particleCount(), refreshed by every setup call. Zero switches paint to the
     * "NO SKILL" view.
     */
    private byte            count;           // 配方数量

    // ----- 操作菜单 -----
    private Vector          menuItems;       // 操作菜单（制造 / 查看）

    // ----- 滚动文本 -----
    private ScrollingText   description;     // 配方描述
    /**
     * One label per ingredient slot, indexed like entry.getItem; rebuilt by loadSelected for the
     * highlighted recipe.
     */
    private ScrollingText[] ingredientLabels;// 材料标签

    // ----- 滚动条 -----
    private ProgressBar     capacityBar;
    /**
     * Scroll-bar position that moves by rowHeight*visibleRows/count (integer division) per
     * scrolled row. For example, rowHeight 16, 6 visible rows and 10 recipes give a step of 9.
     */
    private int             scrollPixels;    // 像素级滚动位移

    // ----- 失败回滚 -----
    private byte            lastCursor = GameState.playerState;         // 上次的 playerState（用于失败回滚）
    /**
     * Set only when a 3001 reply succeeds. From then on, pressing fire on skill 9 opens the bag
     * screen directly instead of sending another 3001.
     */
    private boolean         pending;                 // 3001 请求是否已成功

    // ==================== 构造 ====================

    public CraftScreen(GameScreen game) {
        super(game);

        // 定位到 lastInput 对应的技能
        index = GameState.gameLoop.indexOfPath(GameState.lastInput);
        GameState.gameLoop.pathCount();

        // Must run before setup, which reads stuffStats[0] to decide whether to build the
        // MAKE/VIEW menu.
        loadStats();

        // 计算可见行数
        rowHeight = (byte) (FontRegistry.fontForPercent(0).ascent + 4);
        // The list area is 114 pixels minus one title row. For example, an ascent of 12 gives
        // rowHeight 16 and (114-16)/16 = 6 visible rows.
        visibleRows = (byte) ((114 - (FontRegistry.fontWhite.ascent + 4)) / rowHeight);

        // 材料滚动标签数组
        ingredientLabels = new ScrollingText[4];

        // Builds the recipe count, the scroll bar, the labels of recipe 0 and the menu from the
        // metrics and stats prepared above.
        setup();
    }

    // ==================== paint ====================

    public final void paint(Graphics g) {
        // 技能选择条
        game.paintSelector(g, (byte) 2, index);

        int y = 0;

        // ---- 页码栏 ----
        y = ResourceLoader.bgLabel.getHeight() + 10; // 顶部偏移

        // Left arrow at x 60 and a horizontally flipped copy at x 120 frame the page counter; "*"
        // and "#" are drawn beside them.
        g.drawImage(ResourceLoader.arrowLabel, 60, y, 0);
        DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 120, y, DrawUtils.FLIP_HORIZONTAL);

        // 左端 "*"
        FontRegistry.fontGold.drawText(g, "*", 60 + ResourceLoader.arrowLabel.getWidth() - 2
                - DrawUtils.textWidth(FontRegistry.fontWhite, "*"),
                y + (ResourceLoader.arrowLabel.getHeight() - FontRegistry.fontWhite.ascent) / 2, 4);
        // 右端 "#"
        FontRegistry.fontGold.drawText(g, "#", 122,
                y + (ResourceLoader.arrowLabel.getHeight() - FontRegistry.fontWhite.ascent) / 2, 4);
        // 中间 "state/level" 文字
        FontRegistry.fontDim.drawText(g, GameState.playerState + "/" + GameState.playerLevel,
                95, y + (23 - FontRegistry.fontDim.ascent) / 2, 1);

        // ---- 当前值/上限 ----
        y = FontRegistry.fontGold.ascent + 4
                + ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight();

        // Current and maximum values from stuffStats, drawn one text row above the separator line.
        FontRegistry.fontGold.drawText(g, stuffStats[1] + "/" + stuffStats[2],
                235, y - (FontRegistry.fontDim.ascent + 2), 8);

        // 分隔线
        g.drawImage(ResourceLoader.bgLine, 0, y, 0);

        // 无技能时显示提示
        if (count == 0) {
            // With no recipes, the list, the ingredients and the MENU/ENCHANT keys are all
            // skipped; only BACK is offered.
            FontRegistry.fontTitle.drawText(g, "NO SKILL", 120, 130, 1);
            game.paintSoftKeys(g, null, "BACK", false);
            return;
        }

        // ---- 配方描述 ----
        if (description != null) {
            description.drawScrolling(g, 0, y - (FontRegistry.fontDim.ascent + 2), 180);
        }

        // ---- 制造列表 ----
        y += ResourceLoader.bgLine.getHeight() + 4;

        // 滚动条
        if (capacityBar != null) {
            // capacityBar exists only when setup found more recipes than visible rows, so short
            // lists draw no scroll bar.
            capacityBar.draw(g, 236 - ResourceLoader.scrollImage.getWidth(), y - 2, scrollPixels);
        }

        // Last row index is min(scrollOffset + visibleRows, count). For example, offset 4, 6 rows
        // and 8 recipes draw rows 4..7.
        int listEnd = scrollOffset + visibleRows < count
                ? scrollOffset + visibleRows : count;
        for (int i = scrollOffset; i < listEnd; i++) {
            Menu entry = GameState.gameLoop.getParticle(i);
            // The font for each row is chosen by the skill's stuffStats[0] minus the recipe's
            // kind.
            int level = stuffStats[0] - entry.kind;
            if (i == cursor) {
                // The highlight width stops before the scroll bar image on the right edge.
                int w = 234 - ResourceLoader.scrollImage.getWidth();
                DrawUtils.fillRect(g, 0x3E4C6D, 2, y - 1, w, rowHeight);
            }
            FontRegistry.fontForPercent(level).drawText(g, entry.text, 5, y, 4);
            y += rowHeight;
        }

        // ---- 材料列表 ----
        y = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + 2 * ResourceLoader.bgLine.getHeight() + 125;
        FontRegistry.fontDim.drawText(g, "STUFF", 5, y, 4);

        // Ingredients are always those of the highlighted recipe, not of the first visible row.
        Menu entry = GameState.gameLoop.getParticle(cursor);
        y += FontRegistry.fontDim.ascent + FontRegistry.fontDim.leading;

        // Width of the name box to the right of half the bag image. For example, a 40-pixel bag
        // gives 115-20-3 = 92.
        int cellW = 115 - ResourceLoader.bgBag.getWidth() / 2 - 3;
        int cols = 2; // 每行格子数
        int slotIndex = 0;
        // The bound rounds itemCount up to an even number and steps by 2, so each pass draws one
        // pair of slots. For example, 3 items give a bound of 4 and two passes.
        for (byte row = 0; row < (entry.itemCount() + cols - 1) / cols * cols; row += 2) {
            // 绘制一行格子
            int x = 5;
            for (int col = 0; col < cols; col++) {
                // Even slots go in the left column at x 5 and odd slots in the right column at x
                // 120.
                x = (slotIndex % 2 == 0) ? 5 : 120;
                ItemSlot item;
                // Slots with no item (such as the fourth slot of a three-item recipe) are left
                // blank, but they still advance slotIndex.
                if ((item = entry.getItem(slotIndex)) != null) {
                    Image icon = findImage(item.cost);
                    // Owned count from the inventory, shown against item.damage, the amount the
                    // recipe requires, as "owned/required".
                    int matCount = countOwned(item.quantity);
                    DrawUtils.drawImageTile(g, ResourceLoader.bgBag, x, y, 2,
                            ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 0);
                    if (icon != null) {
                        g.drawImage(icon,
                                x + (ResourceLoader.bgBag.getWidth() / 2 - icon.getWidth()) / 2,
                                y + (ResourceLoader.bgBag.getHeight() - icon.getHeight()) / 2, 0);
                    }
                    FontRegistry.fontMono.drawText(g, matCount + "/" + item.damage,
                            x + ResourceLoader.bgBag.getWidth() / 2 - 4,
                            y + ResourceLoader.bgBag.getHeight() - 4 - FontRegistry.fontMono.ascent, 8);

                    // 名称框
                    DrawUtils.fillRect(g, 0x2D261F, x + ResourceLoader.bgBag.getWidth() / 2 + 1, y + 1,
                            cellW, ResourceLoader.bgBag.getHeight() - 3);
                    g.setColor(0x3A2F23);
                    g.drawRect(x + ResourceLoader.bgBag.getWidth() / 2 + 1, y + 1, cellW, ResourceLoader.bgBag.getHeight() - 3);

                    // 滚动标签
                    if (ingredientLabels[slotIndex] != null) {
                        ingredientLabels[slotIndex].drawScrolling(g,
                                x + ResourceLoader.bgBag.getWidth() / 2 + 3, y + 2, cellW - 4);
                    }
                }
                slotIndex++;
            }
            y += ResourceLoader.bgBag.getHeight() + 2;
        }

        // ---- 软键 ----
        if (game.panel2 == null) {
            if (menuItems == null || menuItems.isEmpty()) {
                if (stuffStats[0] == 9) {
                    game.paintSoftKeys(g, "ENCHANT", "BACK", false);
                } else {
                    game.paintSoftKeys(g, null, "BACK", false);
                }
            } else {
                game.paintSoftKeys(g, "MENU", "BACK", false);
            }
        }
    }

    // ==================== 交互 ====================

    public final void handleKey(int key) {
        // 切换技能；stuffStats 在 3015 成功后重新加载
        if (FontRegistry.isKey1(key)) {
            // Key 1 moves to the previous skill. It resets playerState to 1, stores the new skill
            // id in lastInput and asks the server (3015); stuffStats stays the same until that
            // reply succeeds.
            if (index > 0) {
                index--;
                GameState.playerState = 1;
                short[] stats = GameState.gameLoop.getPath(index);
                GameState.lastInput = (byte) stats[0];
                game.requestServer((byte) 0, true, true, (short) 3015, GameState.pendingText);
                return;
            }
        } else if (FontRegistry.isKey3(key)) {
            // Key 3 is the mirror of key 1 and is bounded by the last path index.
            if (index < GameState.gameLoop.pathCount() - 1) {
                index++;
                GameState.playerState = 1;
                short[] stats = GameState.gameLoop.getPath(index);
                GameState.lastInput = (byte) stats[0];
                game.requestServer((byte) 0, true, true, (short) 3015, GameState.pendingText);
                return;
            }
        } else if (FontRegistry.isUpKey(key, false)) {
            // 上：选择配方
            if (cursor > 0) {
                cursor--;
                // Scrolls up only when the cursor leaves the top of the window, and moves
                // scrollPixels by the same step used when scrolling down.
                if (cursor < scrollOffset) {
                    scrollOffset--;
                    scrollPixels -= rowHeight * visibleRows / count;
                }
                // Rebuilds the description and ingredient labels for the new cursor.
                loadSelected();
                return;
            }
        } else if (FontRegistry.isDownKey(key, false)) {
            // 下：选择配方
            if (cursor < count - 1) {
                cursor++;
                // Scrolls down once the cursor passes the last visible row.
                if (cursor >= scrollOffset + visibleRows) {
                    scrollOffset++;
                    scrollPixels += rowHeight * visibleRows / count;
                }
                loadSelected();
                return;
            }
        } else if (FontRegistry.isFireKey(key, false)) {
            // 确定：显示操作菜单
            GameState.currentDetail = GameState.gameLoop.getParticle(cursor);
            if (GameState.currentDetail == null) {
                return;
            }
            if (menuItems != null && !menuItems.isEmpty()) {
                // The menu choice comes back through onCommand with the index of the chosen item
                // in menuItems.
                game.menu = new ChoiceMenu(game, FontRegistry.fontWhite, null, menuItems, true, true);
                return;
            }
            // 如果没有菜单项，执行默认操作
            if (stuffStats[0] == 9) {
                if (canCraft()) {
                    if (pending) {
                        game.panel2 = new BagScreen(game, (byte) 9);
                        return;
                    }
                    game.requestServer((byte) 0, true, true, (short) 3001, GameState.pendingText);
                } else {
                    // Error message 22 is shown whenever the required materials are not all owned.
                    game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 22), (byte) 0);
                }
            }
        } else if (FontRegistry.isClearKey(key)) {
            onExit();
        }
    }

    public final void handleKeyRelease(int key) {}

    public final void onCommand(byte menuIndex) {
        // Nothing is done unless handleKey has stored a recipe in currentDetail first.
        if (GameState.currentDetail == null) {
            return;
        }
        // An index outside menuItems clears currentDetail instead of running a command.
        if (menuItems != null && menuIndex < menuItems.size()) {
            MenuItem mi = (MenuItem) menuItems.elementAt(menuIndex);
            switch (mi.command) {
                case -123: // VIEW
                    // VIEW passes the recipe's count through GameState.progress before sending
                    // request 2014.
                    GameState.progress = GameState.currentDetail.count;
                    game.requestServer((byte) 0, true, true, (short) 2014, GameState.pendingText);
                    break;
                case -121: // MAKE
                    // MAKE checks the materials on the client before sending request 3016.
                    if (canCraft()) {
                        game.requestServer((byte) 0, true, true, (short) 3016, GameState.pendingText);
                        return;
                    }
                    game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 22), (byte) 0);
                    break;
            }
        } else {
            GameState.currentDetail = null;
        }
    }

    // ==================== setup ====================

    /**
     * 技能/合成初始化：建立材料列表、滚动条、操作菜单。
     */
    private void setup() {
        // Re-read on every setup call, so a successful skill switch refreshes the count.
        count = (byte) GameState.gameLoop.particleCount();
        capacityBar = null;
        // 如果配方多于一页，需要滚动条
        if (count > visibleRows) {
            int totalHeight = count * rowHeight;
            // Scroll bar sized by the visible height (the same 114 minus one title row used for
            // visibleRows) and by the full list height count*rowHeight.
            capacityBar = new ProgressBar(114 - (FontRegistry.fontWhite.ascent + 4), totalHeight);
        }
        loadSelected();

        menuItems = null;
        // 技能编号在 4..8 之间时，构建操作菜单
        if (stuffStats[0] >= 4 && stuffStats[0] <= 8 && GameState.gameLoop.particleCount() > 0) {
            menuItems = new Vector();
            menuItems.addElement(new MenuItem("MAKE", (byte) -121, true));
            menuItems.addElement(new MenuItem("VIEW", (byte) -123, true));
        }
    }

    /**
     * 加载当前选中配方的详细信息。
     */
    private void loadSelected() {
        Menu entry;
        // When getParticle returns null, the previous description and labels are kept.
        if ((entry = GameState.gameLoop.getParticle(cursor)) != null) {
            // 描述
            description = new ScrollingText(FontRegistry.fontDim, entry.title,
                    240, 320);

            int cellW = 115 - ResourceLoader.bgBag.getWidth() / 2 - 3;
            // Only slots below itemCount get new labels; paint skips the other slots through its
            // getItem null check.
            for (byte i = 0; i < entry.itemCount(); i++) {
                ItemSlot item = entry.getItem(i);
                // The label width is six pixels narrower than the name box, and its font comes
                // from the ingredient's stage.
                ingredientLabels[i] = new ScrollingText(FontRegistry.fontForLevel(item.stage), item.title, cellW - 6, 320);
            }
        }
    }

    private void clearLabels() {
        for (int i = 0; i < ingredientLabels.length; i++) {
            ingredientLabels[i] = null;
        }
    }

    // ==================== 生命周期 ====================

    public final void onExit() {
        // Leaving the screen resets the shared skill and page state, empties the entry list,
        // recipes and inventory in gameLoop, and drops this screen's cached objects.
        GameState.playerState = 1;
        GameState.playerLevel = 1;
        if (GameState.entryList != null) {
            GameState.entryList.removeAllElements();
        }
        GameState.entryList = null;
        GameState.gameLoop.clearParticles();
        GameState.gameLoop.clearItems();
        game.resetState();
        game.panel = null;
        if (menuItems != null) {
            menuItems.removeAllElements();
        }
        menuItems = null;
        capacityBar = null;
        stuffStats = null;
        description = null;
        clearLabels();
    }

    public final void onFocusChanged(boolean visible) {}

    public final void onEvent(HttpRequestTask event, byte type) {
        if (event == null) return;

        // Replies are matched by their request code; within each code, type 1 is treated as
        // success and the other types select an error message.
        switch (event.version) {

        // ---- 制造（MAKE） ----
        case 3016:
            switch (type) {
                case 1:
                    // On a finished craft, the score is added to stuffStats[1]: for example, 10
                    // plus a score of 3 gives 13.
                    if (GameState.finished) {
                        stuffStats[1] += GameState.score;
                        GameState.lastInput = (byte) stuffStats[0];
                    }
                    // Materials are deducted locally, so the owned counts drop without fetching
                    // the inventory again.
                    consumeMaterials();
                    game.panel2 = new ItemActionScreen(game, (byte) 3);
                    return;
                case 2:
                    game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                    return;
                // Type 3 shows the same message 22 as the client-side material check; types 4 and
                // 5 show messages 10 and 23.
                case 3:
                    game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 22), (byte) 0);
                    return;
                case 4:
                    game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 10), (byte) 0);
                    return;
                case 5:
                    game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 23), (byte) 0);
                    break;
            }
            break;

        // ---- 查看（VIEW） ----
        case 2014:
            switch (type) {
                case 1:
                    // A successful VIEW opens ItemActionScreen in mode 2, while a successful MAKE
                    // uses mode 3.
                    game.panel2 = new ItemActionScreen(game, (byte) 2);
                    break;
                case 2:
                    game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                    break;
            }
            break;

        // ---- 附魔（ENCHANT） ----
        case 3001:
            switch (type) {
                case 1:
                    // Remembers the successful enchant request so later fire presses skip the
                    // request.
                    pending = true;
                    game.panel2 = new BagScreen(game, (byte) 9);
                    break;
                case 2:
                    game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                    break;
            }
            break;

        // ---- 切换技能 ----
        case 3015:
            switch (type) {
                case 1:
                    // A new skill starts at the top of its list, and its playerState becomes the
                    // new rollback point before the stats and recipes are rebuilt.
                    cursor = 0;
                    scrollOffset = 0;
                    scrollPixels = 0;
                    lastCursor = GameState.playerState;
                    loadStats();
                    setup();
                    break;
                case 2:
                    // On failure, only playerState is restored from lastCursor before the error is
                    // shown.
                    GameState.playerState = lastCursor;
                    game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                    break;
            }
            break;
        }
    }

    // ==================== 工具 ====================

    private void loadStats() {
        stuffStats = GameState.gameLoop.getPath(index);
    }

    /**
     * 根据物品代码（cost）查找图标（在 entryList 中搜索）。
     */
    private static Image findImage(int cost) {
        // Returns the icon of the first entry whose cost matches, or null when there is no list or
        // no match; paint then draws no icon.
        if (GameState.entryList == null) return null;
        for (int i = 0; i < GameState.entryList.size(); i++) {
            ItemSlot item;
            if ((item = (ItemSlot) GameState.entryList.elementAt(i)).cost == cost) {
                return item.icon;
            }
        }
        return null;
    }

    /**
     * 根据配方项的 quantity 字段查找背包中拥有的该物品数量。
     */
    private static int countOwned(int quantity) {
        // Returns the power of the first inventory item whose itemId equals the given value, or 0
        // when none matches.
        for (int i = 0; i < GameState.gameLoop.itemCount(); i++) {
            ItemInfo2 item;
            if ((item = GameState.gameLoop.getItem(i)).itemId == quantity) {
                return item.power;
            }
        }
        return 0;
    }

    /**
     * 检查当前配方的材料是否足够。
     */
    private boolean canCraft() {
        // Every ingredient must have owned >= damage. For example, needing 3 while owning 2 fails,
        // and a recipe with no ingredients always passes.
        for (int i = 0; i < GameState.currentDetail.itemCount(); i++) {
            ItemSlot item;
            int owned = countOwned((item = GameState.currentDetail.getItem(i)).quantity);
            if (item.damage > owned) {
                return false;
            }
        }
        return true;
    }

    /**
     * 制造成功后扣除材料。
     */
    private static void consumeMaterials() {
        // Subtracts the required amount from every inventory item with a matching id, whereas
        // countOwned reads only the first match. For example, power 5 and damage 3 leave 2.
        for (int i = 0; i < GameState.currentDetail.itemCount(); i++) {
            ItemSlot needed = GameState.currentDetail.getItem(i);
            for (int j = 0; j < GameState.gameLoop.itemCount(); j++) {
                ItemInfo2 item = GameState.gameLoop.getItem(j);
                if (needed.quantity == item.itemId) {
                    item.power -= needed.damage;
                }
            }
        }
    }
}
