/*
 * Drives the grocer's item shop. Each test opens it through openGrocer, sends key codes with
 * press, and reads ShopScreen's private state by name. Money sits in Player.money and stock in
 * game.items, so the checks after each key cover both the screen and those counts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest extends GameTest {

    /** Talks to the grocer until the item shop (type 5) opens. */
    private ShopScreen openGrocer() {
        newGame();
        enterScene(0, 8, 10, 1, 4);
        step(-1);
        talk();
        press(53);
        talk();
        ShopScreen shop = game.dialog.shop;
        assertNotNull(shop);
        assertEquals(5, shop.shopType);
        paint();
        return shop;
    }

    /**
     * Buying the first item costs 10 and raises its count from 2 to 3. Selling it back pays 5 and
     * lowers the count to 2.
     */
    @Test
    public void buyingAndSellingMoveMoneyAndStock() {
        ShopScreen shop = openGrocer();
        press(53);
        assertEquals("the buy list", 1, number(shop, "screenState"));
        assertEquals(3, number(shop, "itemCount"));
        press(53);
        assertEquals(100 - 10, Player.money);
        assertEquals(3, game.items[0].count);
        // Backs out of the buy list, moves down one entry and opens the sell list.
        press(-7, -2, -5);
        assertEquals("the sell list", 2, number(shop, "screenState"));
        assertEquals("only what is owned", 1, number(shop, "itemCount"));
        paint();
        press(53);
        assertEquals(90 + 5, Player.money);
        assertEquals(2, game.items[0].count);
        // From the sell list the same keys reach the entry that sets exitRequested, and one tick
        // then closes the dialog.
        press(-7, -2, -5);
        assertTrue(shop.exitRequested);
        tick(1);
        assertNull("the talk goes on to its end", game.dialog);
    }

    @Test
    public void shortMoneyAndAFullStockRefuseAndASoldOutItemLeavesTheList() {
        ShopScreen shop = openGrocer();
        // With 5 in hand, the first item at 10 is refused: money stays, resultCode is 0, and
        // suppressInput holds the message until the next key.
        Player.money = 5;
        press(53, 53);
        assertTrue((Boolean) get(shop, "suppressInput"));
        assertEquals("金钱不足", 0, number(shop, "resultCode"));
        assertEquals(5, Player.money);
        press(-2);
        assertFalse("a key dismisses the message", (Boolean) get(shop, "suppressInput"));
        assertEquals("and does nothing else", 0, number(shop, "itemIndex"));

        Player.money = 100;
        // A count of 99 already gives the full-stock code 1, so the cap refuses a purchase at 99.
        game.items[0].count = 99;
        press(53);
        assertEquals("数目已满", 1, number(shop, "resultCode"));
        assertEquals(100, Player.money);
        game.items[0].count = 100;
        press(-5, 53);
        assertEquals("past the cap still refused", 100, game.items[0].count);
        assertEquals(100, Player.money);

        game.items[1].count = 1;
        // The first key clears the message left by the last refusal and the second leaves the buy
        // list. Down and select then open the sell list, which now holds both owned items.
        press(-7, -7, -2, 53);
        assertEquals(2, number(shop, "itemCount"));
        press(-2, 53);
        assertEquals(100 + 20, Player.money);
        assertEquals(1, number(shop, "itemCount"));
        assertEquals("the cursor stays in the shorter list", 0, number(shop, "itemIndex"));
    }

    /**
     * The numbers fit itemIndex being the row inside a four-row window. After five downs, offset 2
     * plus row 3 is entry 5. Each sale from the end keeps row 3 while the offset drops, ending on
     * entry 3.
     */
    @Test
    public void sellingOutAtTheEndOfAScrolledListKeepsTheWindowInside() {
        ShopScreen shop = openGrocer();
        Charm[] stock = new Charm[6];
        for (int i = 0; i < stock.length; i++) {
            stock[i] = new Charm();
            stock[i].rank = (byte) i;
            stock[i].label = "货" + i;
            stock[i].description = "";
            stock[i].count = 1;
        }
        game.items = stock;
        press(-2, 53, -2, -2, -2, -2, -2);
        assertEquals(2, number(shop, "scrollOffset"));
        press(53);
        assertEquals(5, number(shop, "itemCount"));
        assertEquals("the window moves back", 1, number(shop, "scrollOffset"));
        assertEquals("onto the new last entry", 3, number(shop, "itemIndex"));
        press(53);
        assertEquals(4, number(shop, "itemCount"));
        assertEquals(0, number(shop, "scrollOffset"));
        assertEquals(3, number(shop, "itemIndex"));
        press(53);
        assertEquals("the highlighted row is the one sold", 0, stock[3].count);
    }
}
