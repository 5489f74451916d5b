/*
 * Runs the in-game character menu as a small state machine kept in the byte state: -1 loading, 99
 * the main list, 0 hero status, 1 equipment, 2 items, 3 skills and 4 the system menu. The
 * constructor calls init, which resets the flags, locks input and sizes the hero picker; update
 * then advances loading over four calls, expires pop-up messages and carries out the saves or
 * loads that handleKey requests. handleKey routes each key by selectingRole, messageShown and
 * state, and paint draws from those same fields, so the two must change together. Heroes are
 * reached through Party.members[selectedIndex] into game.heroes, and list rows through
 * game.inventoryIndexes into inventory.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Coordinates assume the 128 by 160 area that paint clips to, and every list uses rows 20 pixels
 * tall.
 */
public final class CharacterMenu {
    /**
     * Raised by the back key on the main list and after a load finishes; only init clears it
     * again.
     */
    public boolean exitRequested;

    /**
     * While true, handleKey ignores every key. init sets it, update clears it when loading ends,
     * and a save or load keeps it set until update has run saveGame or loadGame.
     */
    public boolean inputLocked;

    /**
     * When true, paint draws only the hero picker and handleKey moves selectedIndex instead of
     * acting on state.
     */
    public boolean selectingRole;

    /**
     * Set when the return-to-title confirmation is accepted; this class only sets it.
     */
    public boolean confirmReturn;

    /**
     * Portrait sheet loaded by update during loading; the status page draws one 40-pixel-wide
     * column of it per party member.
     */
    public Image headImage;

    /**
     * Row of the main list, 0 to 4, wrapping in both directions.
     */
    private byte mainCursor;

    /**
     * Current screen; init replaces the initial 99 with -1, so the menu opens on the loading bar.
     */
    public byte state = 99;

    /**
     * Screen the picker returns to on cancel, and the screen the item list returns to after an
     * item is used.
     */
    public byte prevState;

    /**
     * Screen entered once a hero is confirmed in the picker; the main list sets it to the id of
     * the chosen row.
     */
    public byte nextState;

    /**
     * Maps main list rows to the state each row opens; mainMenuLabels uses the same order.
     */
    private final byte[] mainMenuIds = new byte[] { 0, 1, 2, 3, 4 };

    private String[] mainMenuLabels;

    /**
     * Frame colors: entries 0 to 2 draw the three nested outlines from the outside in, entry 3
     * fills the panel and entry 4 paints the highlighted row.
     */
    public final int[] palette = new int[] { 7621708, 4995140,
            14196852, 14737588, 13208913 };

    /**
     * Counts update calls while state is -1. It also sets the width of the bar fill, loadTicks ×
     * 10 − 2, so 3 ticks fill 28 pixels.
     */
    private byte loadTicks;

    /**
     * Top-left corner of the 50 by 12 loading bar; barY is its top edge.
     */
    private short barX = 39;

    private short barY = 90;

    public Game2 game;

    /**
     * Index into Party.members of the hero shown or acted on. The main list and the item screen
     * reset it to 0 when they open the picker; back from status, equipment or skills reopens the
     * picker on the same hero.
     */
    public byte selectedIndex;

    /**
     * Hero picker frame. init centers panelY on the screen height from panelHeight, which grows by
     * 24 pixels per party member.
     */
    public short panelX = 32;

    public short panelY;

    public short panelWidth = 64;

    public short panelHeight;

    /**
     * Left edge of the picker text, 8 pixels inside panelX; the cursor is drawn 14 pixels left of
     * it.
     */
    public short textX;

    /**
     * Top of the first picker row, 4 pixels below panelY; each further row is 20 pixels lower.
     */
    public short listY;

    /**
     * Equipment step: 0 picks a slot, 1 picks an item for that slot.
     */
    public byte equipPhase = 0;

    /**
     * Equipment slot 0 to 3 in weapon, armor, shoe and accessory order, matching the cases that
     * load candidates and unequip.
     */
    public byte slotIndex;

    /**
     * Row on the equipment item list, from -1 for the unequip entry up to game.inventoryCount − 1.
     */
    public byte itemIndex;

    /**
     * Row within the visible window of at most eight items; the item selected is listCursor +
     * listOffset.
     */
    public byte listCursor;

    /**
     * First item shown when there are more than eight items, from 0 to game.inventoryCount − 8.
     */
    public byte listOffset;

    /**
     * The skill cursor and offset follow the same eight-row window rules as the item list, counted
     * over the hero's skillCount.
     */
    public byte skillCursor;

    public byte skillOffset;

    /**
     * Row of the system list, 0 to 3.
     */
    public byte systemCursor;

    /**
     * System step: 0 the option list, 1 the panel drawn by ImageUtil.drawOptionPanel, 2 the
     * return-to-title confirmation.
     */
    public byte systemMode;

    /**
     * Action code for each system row, read by handleKey: 0 save, 1 load, 3 open the confirmation,
     * 4 help.
     */
    public final byte[] systemOptions = new byte[] { 0, 1, 3,
            4 };

    /**
     * Row texts drawn beside systemOptions, in the same order.
     */
    public final String[] systemLabels = new String[] { "保存进度",
            "读取进度", "返回标题", "游戏帮助" };

    /**
     * Pop-up flag; update hides the message after about ten calls, and any key hides it at once.
     */
    public boolean messageShown;

    /**
     * Chooses the pop-up text in paint. handleKey sets id 0 for a mode-4 item, 2 for an empty
     * record store and 4 for a confirmed skill.
     */
    public byte messageId;

    /**
     * Counts update calls while a message shows; it goes back to 0 whenever the message hides, by
     * timeout or by key, so each message starts from 0.
     */
    public byte messageTimer;

    /**
     * Item or equipment list in use. Rows reach it through game.inventoryIndexes and are counted
     * by game.inventoryCount, except unequipping, which indexes it directly by the hero's slot
     * value.
     */
    public Equipment[] inventory;

    /**
     * Slot names; paint draws only the first four.
     */
    private String[] slotLabels = new String[] { "武器", "铠甲",
            "鞋子", "饰品", "没有" };

    /**
     * game is stored before init runs because init calls game.refreshParty and reads game.heroes.
     */
    public CharacterMenu(Game2 game) {
        mainMenuLabels = new String[] { "角色状态", "武具装备",
                "使用物品", "使用魔法", "系统菜单" };

        this.game = game;
        init();
    }

    /**
     * Draws the current screen, then any pop-up message over it. Any exception is printed, which
     * can leave the frame partly drawn.
     */
    public final void paint(Graphics g) {
        try {
            // Resets the clip to the whole 128 by 160 screen, so a clip left by earlier drawing
            // does not cut this frame.
            g.setClip(0, 0, 128, 160);
            // While the picker is open it replaces every other screen.
            if (selectingRole) {
                drawCharacterList(g);
                Font.getDefaultFont();
                return;
            }
            switch (state) {
                case -1:
                    // loading progress bar
                    g.setColor(0);
                    // Outline of the loading bar; the dark fill and the red progress fill sit one
                    // pixel inside it.
                    g.drawRect(barX, barY, 50, 12);
                    g.setColor(3552822);
                    g.fillRect(barX + 1, barY + 1, 49, 11);
                    g.setColor(16711680);
                    // The fill is 8 pixels wide at tick 1 and 18 at tick 2; at tick 0 the width is
                    // negative, so fillRect draws nothing.
                    g.fillRect(barX + 1, barY + 1, loadTicks * 10 - 2, 11);
                    break;
                // Status page of the hero at Party.members[selectedIndex]: name, job, level,
                // current and maximum HP and MP, experience, party money and the portrait.
                case 0:
                    g.setColor(palette[0]);
                    g.drawRect(0, 0, 128, 160);
                    g.setColor(palette[1]);
                    g.drawRect(1, 1, 126, 158);
                    g.setColor(palette[2]);
                    g.drawRect(2, 2, 124, 156);
                    g.setColor(palette[3]);
                    g.fillRect(3, 3, 123, 155);
                    g.setColor(0);
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT, the anchor used for most text
                    // here.
                    g.drawString(
                            game.heroes[Party.members[selectedIndex]].name, 6,
                            4, 20);
                    g.drawString(
                            game.heroes[Party.members[selectedIndex]].job, 54,
                            22, 20);
                    g.drawString("等级", 54, 42, 20);
                    g.drawString(
                            String.valueOf(game.heroes[Party.members[selectedIndex]].level),
                            102, 42, 20);
                    g.drawString("生命值", 19, 70, 20);
                    g.drawString(
                            String.valueOf(game.heroes[Party.members[selectedIndex]].hp),
                            67, 70, 20);
                    g.drawString(
                            String.valueOf(game.heroes[Party.members[selectedIndex]].maxHp),
                            89, 70, 20);
                    g.drawString("法力值", 19, 84, 20);
                    g.drawString(
                            String.valueOf(game.heroes[Party.members[selectedIndex]].mp),
                            67, 84, 20);
                    g.drawString(
                            String.valueOf(game.heroes[Party.members[selectedIndex]].maxMp),
                            89, 84, 20);
                    g.drawString("经验", 38, 104, 20);
                    g.drawString(
                            String.valueOf(game.heroes[Party.members[selectedIndex]].exp),
                            86, 104, 20);
                    g.drawString("金钱", 6, 128, 20);
                    g.drawString(String.valueOf(Player.money), 54, 128, 20);
                    // The source x offset is the member id × 40, so member 2 takes the column that
                    // starts at x 80 of headImage.
                    ImageUtil.drawRegion(g, 12, 22, 40, 44,
                            Party.members[selectedIndex] * 40, 0, headImage);
                    break;
                case 1:
                    switch (equipPhase) {
                        case 0:
                            g.setColor(palette[0]);
                            g.drawRect(0, 32, 128, 96);
                            g.setColor(palette[1]);
                            g.drawRect(1, 33, 126, 94);
                            g.setColor(palette[2]);
                            g.drawRect(2, 34, 124, 92);
                            g.setColor(palette[3]);
                            g.fillRect(3, 35, 123, 91);
                            g.setColor(palette[4]);
                            // 32 + slotIndex × 20 + 8 lines the bar up with the label rows at 40 +
                            // i × 20; slot 2 puts it at 80.
                            g.fillRect(4,
                                    32 + slotIndex * 20 + 8, 120, 20);
                            g.setColor(0);
                            for (int i = 0; i < slotLabels.length - 1; i++)
                                g.drawString(slotLabels[i], 16, 40 + i * 20, 20);
                            // Each slot shows the name stored on the hero for the item it
                            // currently wears.
                            g.drawString(
                                    game.heroes[Party.members[selectedIndex]].weaponName,
                                    64, 40, 20);
                            g.drawString(
                                    game.heroes[Party.members[selectedIndex]].armorName,
                                    64, 60, 20);
                            g.drawString(
                                    game.heroes[Party.members[selectedIndex]].shoeName,
                                    64, 80, 20);
                            g.drawString(
                                    game.heroes[Party.members[selectedIndex]].accessoryName,
                                    64, 100, 20);
                            ImageUtil.drawCursor(g, 0, 40 + slotIndex * 20, 0);
                            break;
                        // Candidate list for the chosen slot above a description box. Row i sits
                        // at 20 + i × 20, and the unequip entry sits at y 0 as row -1.
                        case 1:
                            g.setColor(palette[0]);
                            g.drawRect(0, 0, 128, 128);
                            g.drawRect(0, 127, 128, 32);
                            g.setColor(palette[1]);
                            g.drawRect(1, 1, 126, 126);
                            g.drawRect(1, 128, 126, 30);
                            g.setColor(palette[2]);
                            g.drawRect(2, 2, 124, 124);
                            g.drawRect(2, 129, 124, 28);
                            g.setColor(palette[3]);
                            g.fillRect(3, 3, 123, 123);
                            g.fillRect(3, 130, 123, 27);
                            g.setColor(palette[4]);
                            // With itemIndex at -1 this bar lands at y 2, behind the unequip
                            // label.
                            g.fillRect(4, 22 + itemIndex * 20, 120, 20);
                            g.setColor(0);
                            // Every candidate is drawn with its label and count, with no scrolling
                            // window.
                            for (int i = 0; i < game.inventoryCount; i++) {
                                g.drawString(inventory[game.inventoryIndexes[i]].label,
                                        20, 20 + i * 20, 20);
                                g.drawString(String.valueOf(inventory[game.inventoryIndexes[i]].count),
                                        96, 20 + i * 20, 20);
                            }
                            // Anchor 17 is TOP | HCENTER, which centers the unequip label on x 64.
                            g.drawString("卸载", 64, 0, 17);
                            // The unequip row has no description.
                            if (itemIndex != -1)
                                g.drawString(inventory[game.inventoryIndexes[itemIndex]].description,
                                        8, 135, 20);
                            ImageUtil.drawCursor(g, 8, 20 + itemIndex * 20, 0);
                            break;
                    }
                    break;
                // Item screen: a window of up to eight rows starting at listOffset, with the
                // description of the selected item in the lower box.
                case 2:
                    g.setColor(palette[0]);
                    g.drawRect(0, 0, 128, 128);
                    g.drawRect(0, 127, 128, 32);
                    g.setColor(palette[1]);
                    g.drawRect(1, 1, 126, 126);
                    g.drawRect(1, 128, 126, 30);
                    g.setColor(palette[2]);
                    g.drawRect(2, 2, 124, 124);
                    g.drawRect(2, 129, 124, 28);
                    g.setColor(palette[3]);
                    g.fillRect(3, 3, 123, 123);
                    g.fillRect(3, 130, 123, 27);
                    g.setColor(palette[4]);
                    g.fillRect(4, 4 + listCursor * 20, 120, 20);
                    g.setColor(0);
                    // With more than eight items only the window is drawn; otherwise every item is
                    // drawn starting from listOffset.
                    if (game.inventoryCount > 8) {
                        for (int i = 0; i < 8; i++) {
                            g.drawString(inventory[game.inventoryIndexes[listOffset + i]].label,
                                    20, 4 + i * 20, 20);
                            g.drawString(String.valueOf(inventory[game.inventoryIndexes[listOffset + i]].count),
                                    96, 4 + i * 20, 20);
                        }
                    } else {
                        for (int i = 0; i < game.inventoryCount; i++) {
                            g.drawString(inventory[game.inventoryIndexes[listOffset + i]].label,
                                    20, 4 + i * 20, 20);
                            g.drawString(String.valueOf(inventory[game.inventoryIndexes[listOffset + i]].count),
                                    96, 4 + i * 20, 20);
                        }
                    }
                    // The description follows the combined index, the same one handleKey uses on
                    // confirm.
                    g.drawString(inventory[game.inventoryIndexes[listCursor + listOffset]].description,
                            8, 135, 20);
                    ImageUtil.drawCursor(g, 8, 4 + listCursor * 20,
                            0);
                    break;
                // Skill screen for the selected hero; each row shows the skill's name and mpCost
                // from game.skillTable.
                case 3:
                    g.setColor(palette[0]);
                    g.drawRect(0, 0, 128, 128);
                    g.drawRect(0, 127, 128, 32);
                    g.setColor(palette[1]);
                    g.drawRect(1, 1, 126, 126);
                    g.drawRect(1, 128, 126, 30);
                    g.setColor(palette[2]);
                    g.drawRect(2, 2, 124, 124);
                    g.drawRect(2, 129, 124, 28);
                    g.setColor(palette[3]);
                    g.fillRect(3, 3, 123, 123);
                    g.fillRect(3, 130, 123, 27);
                    // For a hero with no skills only the frame is drawn.
                    if (game.heroes[Party.members[selectedIndex]].skillCount > 0) {
                        g.setColor(palette[4]);
                        g.fillRect(4,4 + skillCursor * 20, 120, 20);
                        g.setColor(0);
                        if (game.heroes[Party.members[selectedIndex]].skillCount > 8) {
                            for (int i = 0; i < 8; i++) {
                                g.drawString(game.skillTable[game.heroes[Party.members[selectedIndex]].skillIds[skillOffset + i]].name,
                                        20, 4 + i * 20, 20);
                                g.drawString(String.valueOf(game.skillTable[game.heroes[Party.members[selectedIndex]].skillIds[skillOffset + i]].mpCost),
                                        100, 4 + i * 20, 20);
                            }
                        } else {
                            // The short-list branch reads skillIds from 0, because skillOffset
                            // only moves when there are more than eight skills and is reset to 0
                            // on entry.
                            for (int i = 0; i < game.heroes[Party.members[selectedIndex]].skillCount; i++) {
                                g.drawString(game.skillTable[game.heroes[Party.members[selectedIndex]].skillIds[i]].name,
                                        20, 4 + i * 20, 20);
                                g.drawString(String.valueOf(game.skillTable[game.heroes[Party.members[selectedIndex]].skillIds[i]].mpCost),
                                        100, 4 + i * 20, 20);
                            }
                        }
                        g.drawString(game.skillTable[game.heroes[Party.members[selectedIndex]].skillIds[skillOffset + skillCursor]].description,
                                8, 135, 20);
                        ImageUtil.drawCursor(g, 8,
                                4 + skillCursor * 20, 0);
                    }
                    break;
                // System screen, drawn according to systemMode.
                case 4:
                    switch (systemMode) {
                        case 0:
                            g.setColor(palette[0]);
                            g.drawRect(24, 30, 80, 100);
                            g.setColor(palette[1]);
                            g.drawRect(25, 31, 78, 98);
                            g.setColor(palette[2]);
                            g.drawRect(26, 32, 76, 96);
                            g.setColor(palette[3]);
                            g.fillRect(27, 33, 75, 95);
                            g.setColor(palette[4]);
                            // Bar at 38 + row × 20, level with the label rows; row 2 puts it at
                            // 78.
                            g.fillRect(28,38 + systemCursor * 20, 72, 20);
                            g.setColor(0);
                            for (int i = 0; i < systemOptions.length; i++)
                                g.drawString(systemLabels[i], 32, 38 + i * 20,
                                        20);
                            ImageUtil.drawCursor(g, 16,
                                    38 + systemCursor * 20, 0);
                            break;
                        case 1:
                            ImageUtil.drawOptionPanel(g);
                            break;
                        case 2:
                            // Full-screen black confirmation. Anchors 36 and 40 are BOTTOM | LEFT
                            // and BOTTOM | RIGHT, which pin the two soft-key labels to the bottom
                            // corners.
                            g.setColor(0, 0, 0);
                            g.fillRect(0, 0, 128, 160);
                            g.setColor(255, 255, 255);
                            g.drawString("确定返回主菜单?", 64, 80, 17);
                            g.drawString("确定", 6, 158, 36);
                            g.drawString("返回", 122, 158, 40);
                            break;
                    }
                    // Shown in frames between the key press that sets the flag and the update call
                    // that performs the save or load.
                    if (game.saving)
                        ImageUtil.drawMessage(g, "进度保存中", 0, 0);
                    if (game.loading)
                        ImageUtil.drawMessage(g, "进度读取中", 0, 0);
                    break;
                // Main list of five rows; the labels come from mainMenuLabels.
                case 99:
                    g.setColor(palette[0]);
                    g.drawRect(24, 25, 80, 110);
                    g.setColor(palette[1]);
                    g.drawRect(25, 26, 78, 108);
                    g.setColor(palette[2]);
                    g.drawRect(26, 27, 76, 106);
                    g.setColor(palette[3]);
                    g.fillRect(27, 28, 75, 105);
                    g.setColor(palette[4]);
                    // Bar at 29 + row × 20, one pixel above each label at 30 + row × 20; row 3
                    // gives 89.
                    g.fillRect(28,29 + mainCursor * 20, 72, 20);
                    g.setColor(0);
                    for (int i = 0; i < mainMenuIds.length; i++)
                        g.drawString(mainMenuLabels[i], 33, 30 + i * 20, 20);
                    ImageUtil.drawCursor(g, 18,29 + mainCursor * 20, 0);
                    break;
            }
            // Drawn last, so it sits over whichever screen is showing.
            if (messageShown)
                switch (messageId) {
                    case 0:
                        ImageUtil.drawMessage(g, "重要道具，无法使用", 0, 0);
                        break;
                    case 1:
                        ImageUtil.drawMessage(g, "无法记录", 0, 0);
                        break;
                    case 2:
                        ImageUtil.drawMessage(g, "无效存档", 0, 0);
                        break;
                    case 4:
                        ImageUtil.drawMessage(g, "非战斗中无法使用", 0, 0);
                        break;
                }
        } catch (Exception e) {
            System.out.println("绘制角色菜单失败" + e.toString());
        }
    }

    /**
     * Draws the hero picker inside the panel that init sized: one row per party member showing
     * that hero's job, with the bar and cursor on selectedIndex.
     */
    private void drawCharacterList(Graphics g) {
        try {
            g.setColor(palette[0]);
            g.drawRect(panelX, panelY, panelWidth, panelHeight);
            g.setColor(palette[1]);
            g.drawRect(panelX + 1, panelY + 1, panelWidth - 2, panelHeight - 2);
            g.setColor(palette[2]);
            g.drawRect(panelX + 2, panelY + 2, panelWidth - 4, panelHeight - 4);
            g.setColor(palette[3]);
            g.fillRect(panelX + 3, panelY + 3, panelWidth - 5, panelHeight - 5);
            g.setColor(palette[4]);
            // Bar at listY + selectedIndex × 20, one pixel above the text at listY + 1 + i × 20.
            g.fillRect(panelX + 4, listY +
                    selectedIndex * 20, panelWidth - 8, 20);
            g.setColor(0);
            for (int i = 0; i < Party.size; i++)
                g.drawString(game.heroes[Party.members[i]].job, textX + 1, listY + 1 + i * 20, 20);
            ImageUtil.drawCursor(g, textX - 14, listY + selectedIndex * 20, 0);
        } catch (Exception e) {
            System.out.println("绘制选择人物失败" + e.toString());
        }
    }

    /**
     * Resets the menu to its loading state and lays out the picker from the party size; the
     * constructor calls it once.
     */
    private void init() {
        try {
            exitRequested = false;
            // Input stays locked until update finishes loading.
            inputLocked = true;
            selectingRole = false;
            messageShown = false;
            confirmReturn = false;
            state = -1;
            loadTicks = 0;
            mainCursor = 0;
            game.refreshParty();
            // Panel height is 24 pixels per member, centered on the 160-pixel height: two members
            // give height 48 and panelY 56, so listY becomes 60 and textX 40. Party sizes other
            // than 1 to 3 keep the previous values.
            switch (Party.size) {
                case 1:
                    panelHeight = 24;
                    panelY =
                            (short) ((160 - panelHeight) / 2);
                    break;
                case 2:
                    panelHeight = 48;
                    panelY =
                            (short) ((160 - panelHeight) / 2);
                    break;
                case 3:
                    panelHeight = 72;
                    panelY =
                            (short) ((160 - panelHeight) / 2);
                    break;
            }
            textX = (short) (panelX + 8);
            listY = (short) (panelY + 4);
            game.refreshParty();
            // Every hero in game.heroes is refreshed, not only the party members.
            for (int i = 0; i < game.heroes.length; i++)
                game.heroes[i].refresh();
        } catch (Exception e) {
            System.out.println("加载角色菜单资源失败" + e.toString());
        }
    }

    /**
     * Drops the portrait sheet and asks for a garbage collection; the status page needs headImage
     * again before it can draw the portrait.
     */
    public final void unloadImage() {
        headImage = null;
        System.gc();
    }

    /**
     * Called once per frame: finishes loading, times out messages and runs the saves or loads that
     * handleKey requests.
     */
    public final void update() {
        try {
            switch (state) {
                case -1:
                    // Order matters: the check for 3 runs before the increment. Calls 1 and 2 only
                    // count, call 3 loads the portrait at tick 2, and call 4 opens the main list
                    // and unlocks input.
                    if (3 == loadTicks) {
                        state = 99;
                        inputLocked = false;
                    }
                    // The whole condition holds only when loadTicks is 2.
                    if (0 != loadTicks && 1 != loadTicks &&
                            2 == loadTicks)
                        headImage = ImageUtil.loadImage("/image/head.png");
                    loadTicks++;
                    break;
            }
            // Starting from 0, the timer reaches 10 after ten calls, and the eleventh call hides
            // the message.
            if (messageShown)
                if (messageTimer < 10) {
                    messageTimer++;
                } else {
                    messageTimer = 0;
                    messageShown = false;
                }
            // saveGame runs here rather than in handleKey, so paint can show the saving message
            // first; the flag and the input lock clear afterward.
            if (game.saving) {
                game.saveGame();
                game.saving = false;
                inputLocked = false;
            }
            // After loadGame, input is unlocked and exitRequested is raised, as the back key on
            // the main list does.
            if (game.loading) {
                game.loadGame();
                inputLocked = false;
                exitRequested = true;
            }
        } catch (Exception e) {
            System.out.println("更新角色菜单失败" + e.toString());
        }
    }

    // Keys: -1/50 up, -2/56 down, 53/-5/-6 select, -7 back.
    public final void handleKey(int key) {
        // Locked during loading and while a save or load waits for update.
        if (inputLocked)
            return;
        // While the picker is open it handles every key itself, whatever state holds.
        if (selectingRole) {
            switch (key) {
                case -1:
                case 50:
                    // Up and down wrap over the party: with three members, up from 0 goes to 2 and
                    // down from 2 goes to 0.
                    selectedIndex--;
                    if (selectedIndex < 0)
                        selectedIndex = (byte) (Party.size - 1);
                    return;
                case -2:

                case 56:
                    selectedIndex++;
                    if (selectedIndex >= Party.size)
                        selectedIndex = 0;
                    return;
                case 53:
                case -5:
                case -6:
                    selectingRole = false;
                    // Confirming a hero enters the state chosen on the main menu. Equipment starts
                    // on the first slot with item row 0, the skill list on its first row.
                    state = nextState;
                    switch (state) {
                        case 1:
                            slotIndex = 0;
                            itemIndex = 0;
                            return;
                        case 3:
                            skillCursor = 0;
                            skillOffset = 0;
                            return;
                        case 2:
                            // The item is applied to the chosen hero, then the list is rebuilt so
                            // that counts and used-up items are current.
                            inventory[game.inventoryIndexes[listCursor + listOffset]].apply(game.heroes[Party.members[selectedIndex]]);
                            // With 9 items, offset 1 and cursor 7, using the last item leaves 8,
                            // so offset drops to 0 and cursor 7 now shows the new last item. With
                            // 3 items and cursor 2, it leaves 2 and the cursor falls to 1.
                            inventory = game.loadInventory();
                            // An item used up leaves the list: the window and cursor move back to
                            // stay inside it.
                            if (listOffset > 0 && listOffset + 8 > game.inventoryCount)
                                listOffset--;
                            else if (listCursor > 0 && listCursor + listOffset >= game.inventoryCount)
                                listCursor--;
                            selectingRole = false;
                            // prevState is 2 here, so the item screen stays open for another use.
                            state = prevState;
                            return;
                    }
                    return;
                // Cancel returns to prevState: 99 when the picker came from status, equipment or
                // skills, 2 when it came from the item screen.
                case -7:
                    selectingRole = false;
                    state = prevState;
                    return;
            }
            return;
        }
        // A key that dismisses a message does nothing else.
        if (messageShown) {
            messageShown = false;
            messageTimer = 0;
            return;
        }
        switch (state) {
            // The status page only reacts to back, which reopens the picker so another hero can be
            // viewed.
            case 0:
                switch (key) {
                    case -7:
                        selectingRole = true;
                        return;
                }
                return;
            case 1:
                switch (equipPhase) {
                    case 0:
                        switch (key) {
                            case -1:
                            case 50:
                                // The four slots wrap: up from 0 goes to 3.
                                slotIndex--;
                                if (slotIndex < 0)
                                    slotIndex = 3;
                                return;
                            case -2:
                            case 56:
                                slotIndex++;
                                if (slotIndex > 3)
                                    slotIndex = 0;
                                return;
                            case 53:
                            case -5:
                            case -6:
                                // Each slot loads its own candidate list; weapons, armor and shoes
                                // are chosen by the hero's kind, accessories are not.
                                inventory = null;
                                switch (slotIndex) {
                                    case 0:
                                        inventory = game.weaponsFor(game.heroes[Party.members[selectedIndex]].kind);
                                        break;
                                    case 1:
                                        inventory = game.armorFor(game.heroes[Party.members[selectedIndex]].kind);
                                        break;
                                    case 2:
                                        inventory = game.shoesFor(game.heroes[Party.members[selectedIndex]].kind);
                                        break;
                                    case 3:
                                        inventory = game.allAccessories();
                                        break;
                                }
                                equipPhase = 1;
                                // The candidate list opens on the unequip entry.
                                itemIndex = -1;
                                return;
                            case -7:
                                selectingRole = true;
                                return;
                        }
                        return;
                    case 1:
                        switch (key) {
                            case -1:
                            case 50:
                                // Rows run from -1 to count − 1 and wrap: with 3 items, up from -1
                                // goes to 2 and down from 2 goes back to -1.
                                itemIndex--;
                                if (itemIndex < -1) {
                                    itemIndex = (byte) (game.inventoryCount - 1);
                                    return;
                                }
                                return;
                            case -2:
                            case 56:
                                itemIndex++;
                                if (itemIndex >= game.inventoryCount) {
                                    itemIndex = -1;
                                    return;
                                }
                                return;
                            case 53:
                            case -5:
                            case -6:
                                // index -1 is the "unequip" entry
                                if (itemIndex == -1) {
                                    // Unequip calls unequip on the item the hero's slot value
                                    // points at and passes the slot number; a slot value of -1
                                    // means there is nothing to remove.
                                    switch (slotIndex) {
                                        case 0:
                                            if (game.heroes[Party.members[selectedIndex]].weaponSlot != -1)
                                                inventory[game.heroes[Party.members[selectedIndex]].weaponSlot].unequip(game.heroes[Party.members[selectedIndex]],
                                                        0);
                                            break;
                                        case 1:
                                            if (game.heroes[Party.members[selectedIndex]].armorSlot != -1)
                                                inventory[game.heroes[Party.members[selectedIndex]].armorSlot].unequip(game.heroes[Party.members[selectedIndex]],
                                                        1);
                                            break;
                                        case 2:
                                            if (game.heroes[Party.members[selectedIndex]].shoeSlot != -1)
                                                inventory[game.heroes[Party.members[selectedIndex]].shoeSlot].unequip(game.heroes[Party.members[selectedIndex]],
                                                        2);
                                            break;
                                        case 3:
                                            if (game.heroes[Party.members[selectedIndex]].accessorySlot != -1)
                                                inventory[game.heroes[Party.members[selectedIndex]].accessorySlot].unequip(game.heroes[Party.members[selectedIndex]],
                                                        3);
                                            break;
                                    }
                                    game.heroes[Party.members[selectedIndex]].refresh();
                                    equipPhase = 0;
                                    return;
                                }
                                System.out.println("装备处理" + itemIndex);
                                // All four slots make the same apply call on the chosen item.
                                switch (slotIndex) {
                                    case 0:
                                        inventory[game.inventoryIndexes[itemIndex]].apply(game.heroes[Party.members[selectedIndex]]);
                                        break;
                                    case 1:
                                        inventory[game.inventoryIndexes[itemIndex]].apply(game.heroes[Party.members[selectedIndex]]);
                                        break;
                                    case 2:
                                        inventory[game.inventoryIndexes[itemIndex]].apply(game.heroes[Party.members[selectedIndex]]);
                                        break;
                                    case 3:
                                        inventory[game.inventoryIndexes[itemIndex]].apply(game.heroes[Party.members[selectedIndex]]);
                                        break;
                                }
                                // The hero is refreshed after any change, then the slot list shows
                                // again.
                                game.heroes[Party.members[selectedIndex]].refresh();
                                equipPhase = 0;
                                return;
                            case -7:
                                // Back leaves the candidate list without changing anything.
                                equipPhase = 0;
                                return;
                        }
                        return;
                }
                return;
            // Item screen; the scrolling rules for up are described below, and down mirrors them.
            case 2:
                switch (key) {
                    case -1:
                    case 50:
                        if (game.inventoryCount > 8) {
                            if (listCursor > 0) {
                                listCursor--;
                                return;
                            }
                            // At the top of a scrolled window, up scrolls back by one. From cursor
                            // 0 at offset 0 it wraps to the last item: 12 items give offset 4 and
                            // cursor 7, showing items 4 to 11.
                            if (listOffset > 0) {
                                listOffset--;
                                return;
                            }
                            listCursor = 7;
                            listOffset = (byte) (game.inventoryCount - 8);
                            return;
                        }
                        // With eight or fewer items only the cursor moves, wrapping from 0 to the
                        // last item.
                        listCursor--;
                        if (listCursor < 0) {
                            listCursor = (byte) (game.inventoryCount - 1);
                            return;
                        }
                        return;
                    case -2:
                    case 56:
                        // With 12 items the cursor first moves down to row 7, then the window
                        // scrolls until the offset reaches 4 and shows the last item, and one more
                        // press returns to the top.
                        if (game.inventoryCount > 8) {
                            if (listCursor < 7) {
                                listCursor++;
                                return;
                            }
                            if (listOffset < game.inventoryCount - 8) {
                                listOffset++;
                                return;
                            }
                            listCursor = 0;
                            listOffset = 0;
                            return;
                        }
                        listCursor++;
                        if (listCursor > game.inventoryCount - 1) {
                            listCursor = 0;
                            return;
                        }
                        return;
                    case 53:
                    case -5:
                    case -6:
                        // Nothing happens on an empty list.
                        if (game.inventoryCount <= 0)
                            return;
                        // Items with mode 4 cannot be used; they raise message 0 instead.
                        if (inventory[game.inventoryIndexes[listCursor + listOffset]].mode == 4) {
                            messageShown = true;
                            messageId = 0;
                            messageTimer = 0;
                            return;
                        }
                        // The picker opens with prevState 2 so that it returns here after use or
                        // cancel; nextState already holds 2 from the main list.
                        prevState = state;
                        selectingRole = true;
                        selectedIndex = 0;
                        return;
                    case -7:
                        // Back returns straight to the main list.
                        state = 99;
                        return;
                }
                return;
            case 3:
                switch (key) {
                    case -1:
                    case 50:
                        // Same window rules as the item list, counted over the selected hero's
                        // skillCount.
                        if (game.heroes[Party.members[selectedIndex]].skillCount > 8) {
                            if (skillCursor > 0) {
                                skillCursor--;
                                return;
                            }
                            if (skillOffset > 0) {
                                skillOffset--;
                                return;
                            }
                            skillCursor = 7;
                            skillOffset = (byte) (game.heroes[Party.members[selectedIndex]].skillCount - 8);
                            return;
                        }
                        skillCursor--;
                        if (skillCursor < 0) {
                            skillCursor = (byte) (game.heroes[Party.members[selectedIndex]].skillCount - 1);
                            return;
                        }
                        return;
                    case -2:
                    case 56:
                        if (game.heroes[Party.members[selectedIndex]].skillCount > 8) {
                            if (skillCursor < 7) {
                                skillCursor++;
                                return;
                            }
                            if (skillOffset < game.heroes[Party.members[selectedIndex]].skillCount - 8) {
                                skillOffset++;
                                return;
                            }
                            skillCursor = 0;
                            skillOffset = 0;
                            return;
                        }
                        skillCursor++;
                        if (skillCursor > game.heroes[Party.members[selectedIndex]].skillCount - 1) {
                            skillCursor = 0;
                            return;
                        }
                        return;
                    case 53:
                    case -5:
                    case -6:
                        // Confirming a skill only shows message 4; no skill is cast from this
                        // menu.
                        if (game.heroes[Party.members[selectedIndex]].skillCount <= 0)
                            return;
                        messageShown = true;
                        messageId = 4;
                        return;
                    case -7:
                        selectingRole = true;
                        return;
                }
                return;
            case 4:
                // System screen; only the two breaks below reach the reset to the option list.
                switch (systemMode) {
                    case 0:
                        switch (key) {
                            case -1:
                            case 50:
                                // Four rows wrap: up from 0 goes to 3.
                                systemCursor--;
                                if (systemCursor < 0) {
                                    systemCursor = (byte) (systemOptions.length - 1);
                                    return;
                                }
                                return;
                            case -2:
                            case 56:
                                systemCursor++;
                                if (systemCursor >= systemOptions.length) {
                                    systemCursor = 0;
                                    return;
                                }
                                return;
                            case 53:
                            case -5:
                            case -6:
                                // The row's action code, not the row number, picks the action.
                                switch (systemOptions[systemCursor]) {
                                    case 0:
                                        // The save itself is left to update, so the saving message
                                        // can be drawn first.
                                        game.saving = true;
                                        inputLocked = true;
                                        return;
                                    case 1:
                                        // Opens the store named by game.recordStoreName, creating
                                        // it if absent because the flag is true. A store with
                                        // records starts a load through update; an empty one shows
                                        // message 2.
                                        RecordStore recordStore = null;
                                        try {
                                            recordStore = RecordStore.openRecordStore(game.recordStoreName, true);
                                            if (recordStore.getNumRecords() > 0) {
                                                game.loading = true;
                                                inputLocked = true;
                                                game.saveData = new GameData();
                                            } else {
                                                messageShown = true;
                                                messageId = 2;
                                            }
                                        } catch (Exception exception) {
                                        } finally {
                                            // Any failure while opening or counting is dropped,
                                            // and finally closes whatever store was opened.
                                            try {
                                                if (
                                                        recordStore != null)
                                                    recordStore.closeRecordStore();
                                            } catch (Exception exception) {
                                            }
                                        }
                                        return;
                                    case 2:
                                        systemMode = 1;
                                        return;
                                    case 3:
                                        systemMode = 2;
                                        return;
                                    case 4:
                                        // The help screen is created once and kept on game; this
                                        // path then returns with systemMode still 0.
                                        if (game.helpScreen == null)
                                            game.helpScreen = new HelpScreen(game, "/help/help.txt");
                                        break;
                                }
                                return;
                            case -7:
                                state = 99;
                                return;
                        }
                        return;
                    case 1:
                        // The option panel stays open until game.music.handleKey returns true,
                        // which leads to the reset below.
                        if (game.music.handleKey(key, game.scene.musicPath))
                            break;
                        return;
                    case 2:
                        // Confirm raises confirmReturn, back leaves for the system list, and other
                        // keys are ignored.
                        switch (key) {
                            case 53:
                            case -5:
                            case -6:
                                confirmReturn = true;
                                return;
                            case -7:
                                break;
                            default:
                                return;
                        }
                        break;
                    default:
                        return;
                }
                // Reached only by a finished option panel or by back from the confirmation.
                systemMode = 0;
                return;
            case 99:
                // Main list; up and down wrap over the five rows.
                switch (key) {
                    case -1:
                    case 50:
                        mainCursor--;
                        if (mainCursor < 0) {
                            mainCursor = (byte) (mainMenuIds.length - 1);
                            return;
                        }
                        return;
                    case -2:
                    case 56:
                        mainCursor++;
                        if (mainCursor >= mainMenuIds.length) {
                            mainCursor = 0;
                            return;
                        }
                        return;
                    case 53:
                    case -5:
                    case -6:
                        // Rows 0, 1 and 3 open the picker first; rows 2 and 4 switch state at
                        // once.
                        switch (mainMenuIds[mainCursor]) {
                            case 0:
                                selectingRole = true;
                                break;
                            case 1:
                                // The equipment row refreshes the party's heroes before one is
                                // chosen.
                                for (int i = 0; i < Party.size; i++)
                                    game.heroes[Party.members[i]].refresh();
                                selectingRole = true;
                                break;
                            case 2:
                                nextState = 2;
                                prevState = 99;
                                inventory = game.loadInventory();
                                listCursor = 0;
                                listOffset = 0;
                                state = nextState;
                                break;
                            case 3:
                                nextState = 3;
                                prevState = 99;
                                skillCursor = 0;
                                selectingRole = true;
                                break;
                            case 4:
                                prevState = state;
                                state = 4;
                                systemCursor = 0;
                                break;
                        }
                        // These assignments run for every row and decide the outcome: nextState
                        // becomes the row's id, and prevState takes state, which is still 99 for
                        // rows that open the picker but already 2 or 4 for rows that switched,
                        // replacing the value set in those cases.
                        selectedIndex = 0;
                        nextState = mainMenuIds[mainCursor];
                        prevState = state;
                        return;
                    case -7:
                        // Back on the main list asks to leave the menu.
                        exitRequested = true;
                        return;
                }
                return;
        }
    }
}
