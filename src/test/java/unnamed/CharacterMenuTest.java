/*
 * Drives the character menu opened with -6 on the village map, and checks how the menu changes the
 * heroes and the game's stock arrays. openMenu waits four updates for state 99, the main list, and
 * each test moves through pages from there with keys. Equipping moves one piece out of stock onto
 * a hero and raises his stats, taking it off returns it, and using an item spends one from its
 * count. The skill list scrolls with its cursor and resets for the next hero, and going back to
 * the title passes a confirmation first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CharacterMenuTest extends GameTest {

    /** A new game in the village with the character menu open on its main list. */
    private CharacterMenu openMenu() {
        newGame();
        enterScene(0, 4, 9, 0, 4);
        press(-6);
        CharacterMenu menu = game.characterMenu;
        assertNotNull(menu);
        tick(4);
        assertEquals(99, menu.state);
        paint();
        return menu;
    }

    @Test
    public void equippingAWeaponAndUsingAnItemThroughTheKeys() {
        CharacterMenu menu = openMenu();
        Player hero = game.heroes[0];
        // -2, 53, 53 opens the equipment page for hero 0; 53 then lists the weapons he can wear.
        press(-2, 53, 53);
        assertEquals("the equipment page", 1, menu.state);
        press(53);
        assertEquals("the weapons for a swordsman", 1, game.inventoryCount);
        paint();
        // Equipping the wooden sword takes it out of stock and adds its 5 to the base attack of
        // 12.
        press(-2, 53);
        assertEquals(0, hero.weaponSlot);
        assertEquals("木剑", hero.weaponName);
        assertEquals(0, game.weapons[0].count);
        assertEquals(12 + 5, hero.attack);

        // Two presses of -7 go back to the main list, where -2 and 53 open the items.
        press(-7, -7, -2, 53);
        assertEquals("the item list", 2, menu.state);
        hero.hp = 10;
        // The item is made usable with one left, so a single use empties it.
        game.items[1].mode = 2;
        game.items[1].count = 1;
        // 53 picks the item and 53 picks the hero, who gains 50 hp while the list stays open.
        press(53, 53);
        assertEquals(10 + 50, hero.hp);
        assertEquals(2, menu.state);
        press(-2, 53, 53);
        // An item whose count reaches 0 leaves the list, and the cursor is pulled back inside it.
        assertEquals("spent, it leaves the list", 0, game.items[1].count);
        assertEquals("and the cursor stays inside", 0, menu.listCursor);
        // Two -7 presses close the menu, and one update removes it from the game.
        press(-7, -7);
        tick(1);
        assertNull(game.characterMenu);
    }

    @Test
    public void takingOffGivesTheItemBackAndAKeyItemCannotBeUsed() {
        CharacterMenu menu = openMenu();
        Player hero = game.heroes[0];
        game.shoes[0].count = 1;
        // The key path equips the straw shoes from stock; pressing 53 twice on the slot takes them
        // off again.
        press(-2, 53, 53, -2, -2, 53, -2, 53);
        assertEquals(0, hero.shoeSlot);
        assertEquals("草鞋", hero.shoeName);
        assertEquals(0, game.shoes[0].count);
        press(53, 53);
        assertEquals(-1, hero.shoeSlot);
        assertEquals("没有", hero.shoeName);
        assertEquals(1, game.shoes[0].count);

        game.items[2].count = 1;
        // The third item is a key item: choosing it shows message 0, asks for no hero and keeps
        // its count.
        press(-7, -7, -2, 53, -2, 53);
        assertTrue(menu.messageShown);
        assertEquals("重要道具，无法使用", 0, menu.messageId);
        assertFalse(menu.selectingRole);
        assertEquals(1, game.items[2].count);
    }

    @Test
    public void aScrolledSkillListShowsItsWindowAndTheNextHerosStartsAtTheTop() {
        CharacterMenu menu = openMenu();
        game.heroes[0].skillIds = new byte[]{6, 0, 1, 2, 3, 4, 5, 0, 1, 2};
        game.heroes[0].skillCount = 10;
        game.heroes[1].joined = 1;
        game.refreshParty();
        // Three downs and two presses open hero 0's skill list, state 3; eight more downs scroll
        // it.
        press(-2, -2, -2, 53, 53);
        assertEquals("the skill list", 3, menu.state);
        for (int i = 0; i < 8; i++) {
            press(-2);
        }
        String shown = paintedText();
        assertFalse("the rows follow the scroll", shown.contains("毒雾"));
        assertTrue("冰箭 at the cursor", shown.contains("法术攻击25"));
        // -7 leaves hero 0's list, and -2 with 53 opens the next hero's list with both cursor and
        // offset at 0.
        press(-7, -2, 53);
        assertEquals(0, menu.skillCursor);
        assertEquals(0, menu.skillOffset);
        assertTrue("火球, the second hero's first", paintedText().contains("法术攻击20"));
    }

    @Test
    public void returningToTheTitleAsksFirst() {
        CharacterMenu menu = openMenu();
        // -1 and 53 open the system page, and its third entry asks to confirm before going back to
        // the title.
        press(-1, 53, -2, -2, 53);
        assertEquals(2, menu.systemMode);
        // -7 answers no, and the menu returns to system mode 0.
        press(-7);
        assertEquals(0, menu.systemMode);
        // 53 twice confirms, and after one update the title is current.
        press(53, 53);
        tick(1);
        assertNull(game.characterMenu);
        assertSame(game.menuScreen, get(game, "current"));
    }
}
