/*
 * Drives the title menu from the MIDlet's start. openMenu runs the logo, the intro and the title
 * script until menuState is 0, and a 53 moves it to 1, the menu list. The help test checks that
 * while help is open its page keys stay there and leave the menu's selection alone. The continue
 * test deletes the save first, so the menu can only show its invalid-record message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

public class MenuTest extends GameTest {

    /** Runs the logo, the intro and the title script, then opens the menu. */
    private MenuScene openMenu() {
        MenuScene menu = game.menuScreen;
        untilTitle();
        press(53);
        assertEquals(1, number(menu, "menuState"));
        return menu;
    }

    @Test
    public void helpOpensFromTheMenuTurnsItsPagesAndCloses() {
        MenuScene menu = openMenu();
        // Two downs and -5 open the third entry, the help screen.
        press(-2, -2, -5);
        HelpScreen help = game.helpScreen;
        assertNotNull(help);
        paint();
        // -4 turns to page 2, the last, where 54 does nothing more.
        press(-4);
        assertEquals(2, number(help, "currentPage"));
        press(54);
        assertEquals("the last page stops", 2, number(help, "currentPage"));
        // -1 and 52 go back to page 1; neither key moves the menu's selection, still on entry 2.
        press(-1, 52);
        assertEquals("the first page stops", 1, number(help, "currentPage"));
        assertEquals("the keys went to the help", 2, number(menu, "selectedIndex"));
        // -7 closes help after one update, and the next entry opens the about page.
        press(-7);
        tick(1);
        assertNull(game.helpScreen);
        press(-2, -5);
        assertEquals("about", "关于", get(game.helpScreen, "title"));
    }

    @Test
    public void continueWithoutASaveShowsInvalidRecordUntilAKey() throws Exception {
        // With no record store, continue has nothing to load.
        try {
            RecordStore.deleteRecordStore(game.recordStoreName);
        } catch (RecordStoreNotFoundException none) {
        }
        MenuScene menu = openMenu();
        press(-2, 53);
        assertTrue((Boolean) get(menu, "invalidRecord"));
        assertEquals(1, number(menu, "menuState"));
        // The first key only dismisses the message, and the selection stays on entry 1.
        press(-2);
        assertFalse((Boolean) get(menu, "invalidRecord"));
        assertEquals("the dismissing key does nothing else", 1, number(menu, "selectedIndex"));
    }
}
