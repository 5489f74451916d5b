/*
 * Runs the game as one thread that, about ten times a second, updates and repaints whatever is
 * showing: a battle, a dialog or the character menu when one is open, else the current screen,
 * with the help screen drawn on top of everything. It also builds and holds the shared tables
 * (characters, item arrays, skills) in initGame, and its list helpers report their filtered
 * results through inventoryCount and inventoryIndexes rather than the returned array. saveGame and
 * loadGame keep all progress in record 1 of one record store, writing and reading the fields in
 * the same fixed order. update, paint and the key handlers are synchronized, so a key press never
 * lands in the middle of a tick.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import Core.Midlet;

/**
 * The game: the canvas and its thread, the current screen, the overlays that open over it (a
 * battle, a map-screen talk, the character menu, the help text), and the state every part shares.
 */
public final class Game2 extends GameCanvas {
    public Midlet midlet;
    /**
     * Midlet.destroyApp clears this, and run then ends after the tick it is in.
     */
    public boolean running = true;
    /**
     * Null until the first setCurrent, so update and paint both check it.
     */
    private Scene2 current;
    public Game loadingScreen;
    public ResourcePackage resources;
    public Player2 player;
    public Music music = new Music();
    public Transition transition = new Transition();
    public DialogController dialog;
    public CharacterMenu characterMenu;
    public BattleScene battle;
    public HelpScreen helpScreen;
    public boolean startRequested;
    public boolean loadRequested;
    public boolean saving;
    /**
     * When set while the character menu is open, closing the menu by its exit request switches to
     * scene and clears the flag.
     */
    public boolean loading;
    public boolean gameOver;
    /**
     * Both saveGame and loadGame open this store, creating it if it is absent.
     */
    public String recordStoreName = "rpgsave";
    public GameData saveData;
    /**
     * loadGame writes into these objects instead of making new ones, so initGame must have built
     * them first.
     */
    public Player[] heroes;
    public Weapon[] weapons;
    public Armor[] armors;
    /**
     * Item type 2, the shoes.
     */
    public Gear[] shoes;
    /**
     * Item type 3, the accessories.
     */
    public Gear[] accessories;
    /**
     * Item type 5, the items that can be used in and out of battle.
     */
    public Charm[] items;
    /**
     * The index of a skill here equals its id, as initGame assigns them.
     */
    public Skill[] skillTable;
    /**
     * The list that the last list helper built: how many entries, and their indexes into the
     * array it returned.
     */
    public byte inventoryCount;
    /**
     * A fresh array as long as the source array; only the first inventoryCount entries mean
     * anything.
     */
    public byte[] inventoryIndexes;

    public Game2(Midlet midlet) {
        this.midlet = midlet;
        player = new Player2(this);
        initScreens(this);
    }

    public void run() {
        // The order of update, then repaint and serviceRepaints, lets the paint show this tick's
        // state before the sleep; an interrupt is printed and the loop goes on.
        while (running) {
            update();
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                System.out.println("游戏线程中断" + e.toString());
            }
        }
    }

    /**
     * Runs the open overlay, or the current screen when none is open, and closes each overlay
     * once it says it is done.
     */
    public synchronized void update() {
        // Battle is tested first, so while a battle is open the dialog, menu and screen all stand
        // still.
        if (battle != null) {
            battle.update();
            if (battle.finished) {
                battle.releaseResources();
                battle = null;
                // A lost battle returns to menuScreen only once the battle has finished, and the
                // flag is cleared so the next battle starts clean.
                if (gameOver) {
                    gameOver = false;
                    setCurrent(menuScreen);
                }
            }
        } else if (dialog != null) {
            dialog.update();
            if (dialog.ended) {
                dialog.release();
                dialog = null;
            }
        } else if (characterMenu != null) {
            characterMenu.update();
            // confirmReturn is tested before exitRequested, so when both are set the menu leads to
            // menuScreen.
            if (characterMenu.confirmReturn) {
                characterMenu = null;
                setCurrent(menuScreen);
            } else if (characterMenu.exitRequested) {
                characterMenu.unloadImage();
                characterMenu = null;
                if (loading) {
                    loading = false;
                    setCurrent(scene);
                }
            }
        } else if (current != null) {
            current.update();
        }
        // Runs after whichever branch above ran; the help screen is never updated here, so its
        // exit flag changes only through handleKey.
        if (helpScreen != null && helpScreen.exitRequested) {
            helpScreen.release();
            helpScreen = null;
        }
    }

    public synchronized void paint(Graphics g) {
        // Clears to black, then draws screen, dialog, menu, battle and help in that order, so each
        // later layer covers the earlier ones.
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (current != null) {
            current.paint(g);
        }
        if (dialog != null) {
            dialog.draw(g);
        }
        if (characterMenu != null) {
            characterMenu.paint(g);
        }
        if (battle != null) {
            battle.paint(g);
        }
        if (helpScreen != null) {
            helpScreen.paint(g);
        }
    }

    /**
     * Keys go to the topmost overlay, else to the current screen; none while a screen fades out
     * to another.
     */
    protected synchronized void keyPressed(int key) {
        // setCurrent clears this flag, so keys come back as soon as the next screen starts.
        if (transition.active) {
            return;
        }
        // This order (help, menu, battle, dialog) differs from update's, so help takes keys while
        // the overlay below it keeps running.
        if (helpScreen != null) {
            helpScreen.handleKey(key);
        } else if (characterMenu != null) {
            characterMenu.handleKey(key);
        } else if (battle != null) {
            battle.handleKey(key);
        } else if (dialog != null) {
            dialog.onKey(key);
        } else if (current != null) {
            current.keyPressed(key);
        }
    }

    protected synchronized void keyReleased(int key) {
        // Releases go only to the current screen, even while an overlay is taking the presses.
        if (current != null) {
            current.keyReleased(key);
        }
    }

    public void addScreen(Scene2 screen) {
        // Only links the screen back to the game; it does not make it current.
        screen.game = this;
    }

    /**
     * Releases the current screen and starts the next one; a fade-out to it ends here.
     */
    public void setCurrent(Scene2 next) {
        // The old screen's resources are freed before the new one creates its own, so both are
        // never held at once; next must not be null.
        if (current != null) {
            current.releaseResource();
        }
        current = next;
        transition.setActive(false);
        next.createResource();
    }

    /**
     * Whether the w by h map rectangle at (x, y) shows in the 128x160 view.
     */
    public boolean isOnScreen(int x, int y, int w, int h) {
        // Example: with scrollX 100, a rectangle at x 90 of width 16 ends at 106 > 100 and starts
        // at 90 < 228, so it shows; with width 10 it ends exactly at 100 and does not.
        return x + w > player.scrollX && x < player.scrollX + 128 && y + h > player.scrollY && y < player.scrollY + 160;
    }

    /**
     * Lists the joined characters in Party, by id.
     */
    public void refreshParty() {
        // Rebuilt from scratch each call; Party.members holds three ids, one for each character
        // initGame makes. Example: with characters 0 and 2 joined, members begins {0, 2} and size
        // is 2.
        Party.size = 0;
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].joined == 1) {
                Party.members[Party.size++] = (byte) i;
            }
        }
    }

    /**
     * The items of a type (0 weapons, 1 armour, 2 shoes, 3 accessories, 5 usable items), or only
     * those in stock.
     */
    public Equipment[] filterItems(int type, boolean ownedOnly) {
        // Type 4 and any other unlisted value fall to the usable items.
        switch (type) {
            case 0:
                return list(weapons, -1, ownedOnly);
            case 1:
                return list(armors, -1, ownedOnly);
            case 2:
                return list(shoes, -1, ownedOnly);
            case 3:
                return list(accessories, -1, ownedOnly);
            default:
                return list(items, -1, ownedOnly);
        }
    }

    /**
     * Only items in stock whose kind matches, such as a character's kind from initGame.
     */
    public Equipment[] weaponsFor(int kind) {
        return list(weapons, kind, true);
    }

    public Equipment[] armorFor(int kind) {
        return list(armors, kind, true);
    }

    public Equipment[] shoesFor(int kind) {
        return list(shoes, kind, true);
    }

    public Equipment[] allAccessories() {
        return list(accessories, -1, true);
    }

    public Equipment[] loadInventory() {
        return list(items, -1, true);
    }

    /**
     * Sets inventoryCount and inventoryIndexes to the entries of all that are in stock (when
     * ownedOnly) and of the kind (unless it is -1); returns all.
     */
    private Equipment[] list(Equipment[] all, int kind, boolean ownedOnly) {
        // Example: counts {1, 0, 3} with ownedOnly and kind -1 give inventoryIndexes starting {0,
        // 2} and inventoryCount 2; the indexes are stored as bytes.
        inventoryCount = 0;
        inventoryIndexes = new byte[all.length];
        for (int i = 0; i < all.length; i++) {
            if ((!ownedOnly || all[i].count > 0) && (kind == -1 || all[i].kind == kind)) {
                inventoryIndexes[inventoryCount++] = (byte) i;
            }
        }
        return all;
    }

    /**
     * A new game: the three characters with only the first in the party, the items with a few in
     * stock, the skills and the money.
     */
    public void initGame() {
        String[] names = {"林风", "雪儿", "石虎"};
        String[] jobs = {"剑客", "术士", "武僧"};
        // maxHp, maxMp, strength, stamina, intellect, agility
        int[][] stats = {{120, 20, 12, 8, 5, 6}, {80, 60, 5, 5, 14, 8}, {150, 10, 14, 10, 3, 4}};
        heroes = new Player[names.length];
        for (int i = 0; i < heroes.length; i++) {
            Player hero = new Player();
            hero.data = this;
            hero.name = names[i];
            hero.job = jobs[i];
            hero.kind = (byte) i;
            // Only the first character starts in the party; refreshParty at the end lists it.
            hero.joined = (byte) (i == 0 ? 1 : 0);
            hero.level = 1;
            hero.nextLevelExp = GameData.EXP_TABLE[hero.level];
            hero.maxHp = stats[i][0];
            hero.maxMp = stats[i][1];
            hero.strength = stats[i][2];
            hero.stamina = stats[i][3];
            hero.intellect = stats[i][4];
            hero.agility = stats[i][5];
            // Every character gets the same six skill ids, but a skillCount of 1 makes only the
            // first count.
            hero.skillIds = new byte[]{0, 1, 2, 3, 4, 5};
            hero.skillCount = 1;
            heroes[i] = hero;
        }
        weapons = new Weapon[4];
        short[] attackPowers = {5, 12, 4, 8};
        for (int i = 0; i < weapons.length; i++) {
            weapons[i] = new Weapon();
            weapons[i].attackPower = attackPowers[i];
        }
        describe(weapons, new String[]{"木剑", "铁剑", "木杖", "铁拳"}, new String[]{"练习用的木剑", "锋利的铁剑", "术士的木杖", "武僧的拳套"},
                new int[]{30, 120, 40, 80}, new int[]{0, 0, 1, 2});
        armors = new Armor[3];
        short[] defenses = {3, 2, 5};
        for (int i = 0; i < armors.length; i++) {
            armors[i] = new Armor();
            armors[i].defense = defenses[i];
        }
        describe(armors, new String[]{"布衣", "法袍", "皮甲"}, new String[]{"普通的布衣", "术士的法袍", "结实的皮甲"},
                new int[]{20, 30, 60}, new int[]{0, 1, 2});
        shoes = gear(3, 2);
        accessories = gear(2, 3);
        describe(shoes, new String[]{"草鞋", "布靴", "皮靴"}, new String[]{"轻便的草鞋", "柔软的布靴", "耐穿的皮靴"},
                new int[]{10, 15, 25}, new int[]{0, 1, 2});
        describe(accessories, new String[]{"玉佩", "护符"}, new String[]{"温润的玉佩", "驱邪的护符"}, new int[]{50, 80}, new int[]{0, 0});
        items = new Charm[3];
        short[] hpBonuses = {50, 150, 0};
        for (int i = 0; i < items.length; i++) {
            items[i] = new Charm();
            items[i].hpBonus = hpBonuses[i];
        }
        describe(items, new String[]{"药草", "灵药", "信物"}, new String[]{"恢复50生命", "恢复150生命", "村长的信物"},
                new int[]{10, 40, 500}, new int[]{0, 0, 0});
        items[2].mode = 4;
        // Starting stock: one of the first weapon and armour and two of the first item; all slots
        // stay -1, so nothing is worn.
        weapons[0].count = 1;
        armors[0].count = 1;
        items[0].count = 2;
        String[] skillNames = {"火球", "冰箭", "雷击", "风刃", "烈焰", "天雷", "毒雾"};
        byte[] skillCosts = {5, 6, 8, 10, 14, 20, 0};
        short[] skillPowers = {20, 25, 35, 45, 60, 90, 10};
        skillTable = new Skill[skillNames.length];
        for (int i = 0; i < skillTable.length; i++) {
            Skill skill = new Skill(this);
            skill.id = (byte) i;
            skill.name = skillNames[i];
            skill.description = "法术攻击" + skillPowers[i];
            skill.mpCost = skillCosts[i];
            // The power goes into effectY and into the description text, so the two always agree.
            skill.effectY = skillPowers[i];
            skill.imageName = "skill.png";
            skill.frameCount = 4;
            skill.rowCount = 1;
            skillTable[i] = skill;
        }
        for (int i = 0; i < heroes.length; i++) {
            // refresh works out the derived stats from the empty slots, and rest then starts each
            // character at full hp and mp.
            heroes[i].refresh();
            heroes[i].rest();
        }
        Player.money = 100;
        refreshParty();
    }

    /**
     * Makes count pieces of gear for an equipment slot: 2 shoes, 3 accessories.
     */
    private static Gear[] gear(int count, int slot) {
        Gear[] list = new Gear[count];
        for (int i = 0; i < count; i++) {
            list[i] = new Gear();
            list[i].slot = (byte) slot;
        }
        return list;
    }

    /**
     * Gives each item of a list its rank (its index), label, description, price and kind.
     */
    private static void describe(Equipment[] list, String[] labels, String[] descriptions, int[] prices, int[] kinds) {
        // Each array passed must be at least as long as list; rank equals the index, which is what
        // the characters' slots and Gear.apply use to find the item again.
        for (int i = 0; i < list.length; i++) {
            list[i].rank = (byte) i;
            list[i].label = labels[i];
            list[i].description = descriptions[i];
            list[i].price = (short) prices[i];
            list[i].kind = (byte) kinds[i];
        }
    }

    /**
     * Writes the game into the one record of the store: the story flags, money, each character,
     * every item stock, the scene and the player's place there.
     */
    public void saveGame() {
        RecordStore store = null;
        try {
            // The current position is copied into the camera first because the record takes the
            // place from the camera fields.
            player.camera.mapCol = (short) player.mapCol;
            player.camera.mapRow = (short) player.mapRow;
            player.camera.destX = (short) player.tileOffsetX;
            player.camera.destY = (short) player.tileOffsetY;
            player.camera.facing = player.facing;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            byte[][] flags = {GameData.worldFlags, GameData.unlocks, GameData.chestFlags, GameData.npcFlags, GameData.storyFlags};
            for (int i = 0; i < flags.length; i++) {
                // Each flag array goes out as a short length and then its bytes, which loadGame
                // uses to size the array it reads into.
                out.writeShort(flags[i].length);
                out.write(flags[i]);
            }
            out.writeByte(GameData.lives);
            out.writeInt(Player.money);
            for (int i = 0; i < heroes.length; i++) {
                Player hero = heroes[i];
                // Seventeen ints per character in a fixed order that loadGame reads back field by
                // field, so a change to one side must be made to the other.
                int[] values = {hero.joined, hero.level, hero.exp, hero.nextLevelExp, hero.hp, hero.maxHp, hero.mp, hero.maxMp,
                        hero.strength, hero.stamina, hero.intellect, hero.agility, hero.skillCount,
                        hero.weaponSlot, hero.armorSlot, hero.shoeSlot, hero.accessorySlot};
                for (int j = 0; j < values.length; j++) {
                    out.writeInt(values[j]);
                }
            }
            Equipment[][] lists = itemLists();
            for (int i = 0; i < lists.length; i++) {
                for (int j = 0; j < lists[i].length; j++) {
                    // Stock counts are stored one byte each, in the order itemLists gives.
                    out.writeByte(lists[i][j].count);
                }
            }
            MapCursor camera = player.camera;
            // The scene id comes before the camera fields, matching the reads at the end of
            // loadGame.
            int[] place = {scene.sceneId, camera.mapId, camera.sceneId, camera.destX, camera.destY, camera.mapCol, camera.mapRow, camera.facing};
            for (int i = 0; i < place.length; i++) {
                out.writeInt(place[i]);
            }
            byte[] record = bytes.toByteArray();
            store = RecordStore.openRecordStore(recordStoreName, true);
            // A store that already holds a record has that save overwritten as record 1; in an
            // empty store addRecord gives the first record id, 1.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
        } catch (Exception e) {
            // Any failure is printed and the save is dropped; the finally block still closes the
            // store.
            System.out.println("保存进度失败" + e.toString());
        } finally {
            close(store);
        }
    }

    /**
     * Reads back what saveGame wrote; the map screen then starts at the saved place.
     */
    public void loadGame() {
        RecordStore store = null;
        try {
            // A store that did not exist is created empty, and getRecord(1) then fails into the
            // catch below.
            store = RecordStore.openRecordStore(recordStoreName, true);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            byte[][] flags = new byte[5][];
            for (int i = 0; i < flags.length; i++) {
                // The stored length prefix sizes each flag array before readFully fills it.
                flags[i] = new byte[in.readShort()];
                in.readFully(flags[i]);
            }
            // Fields are assigned as they are read, so a failure part way leaves the fields read
            // so far in place.
            GameData.worldFlags = flags[0];
            GameData.unlocks = flags[1];
            GameData.chestFlags = flags[2];
            GameData.npcFlags = flags[3];
            GameData.storyFlags = flags[4];
            GameData.lives = in.readByte();
            Player.money = in.readInt();
            for (int i = 0; i < heroes.length; i++) {
                Player hero = heroes[i];
                hero.joined = (byte) in.readInt();
                hero.level = in.readInt();
                hero.exp = in.readInt();
                hero.nextLevelExp = in.readInt();
                hero.hp = in.readInt();
                hero.maxHp = in.readInt();
                hero.mp = in.readInt();
                hero.maxMp = in.readInt();
                hero.strength = in.readInt();
                hero.stamina = in.readInt();
                hero.intellect = in.readInt();
                hero.agility = in.readInt();
                hero.skillCount = (byte) in.readInt();
                hero.weaponSlot = (byte) in.readInt();
                hero.armorSlot = (byte) in.readInt();
                hero.shoeSlot = (byte) in.readInt();
                hero.accessorySlot = (byte) in.readInt();
            }
            Equipment[][] lists = itemLists();
            for (int i = 0; i < lists.length; i++) {
                for (int j = 0; j < lists[i].length; j++) {
                    lists[i][j].count = in.readByte();
                }
            }
            scene.sceneId = in.readInt();
            MapCursor camera = player.camera;
            camera.mapId = (short) in.readInt();
            camera.sceneId = (short) in.readInt();
            camera.destX = (short) in.readInt();
            camera.destY = (short) in.readInt();
            camera.mapCol = (short) in.readInt();
            camera.mapRow = (short) in.readInt();
            camera.facing = (byte) in.readInt();
            for (int i = 0; i < heroes.length; i++) {
                // Recomputes equipment names and derived stats from the loaded slots, and
                // refreshParty then rebuilds the party from the loaded joined flags.
                heroes[i].refresh();
            }
            refreshParty();
        } catch (Exception e) {
            System.out.println("读取进度失败" + e.toString());
        } finally {
            close(store);
        }
    }

    /**
     * Every item array, in the order a save holds their stocks.
     */
    private Equipment[][] itemLists() {
        // A new wrapper on each call, holding the same arrays that saveGame and loadGame walk.
        return new Equipment[][]{weapons, armors, shoes, accessories, items};
    }

    private static void close(RecordStore store) {
        try {
            // A null store, from a failed open, is skipped; a failing close is only printed.
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("关闭记录失败" + e.toString());
        }
    }
}
