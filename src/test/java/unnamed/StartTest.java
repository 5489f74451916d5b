/*
 * Runs against the game the MIDlet launched on its own thread, so each test first polls until that
 * thread has brought up the title. After that it calls Game2.keyPressed directly. Both tests share
 * that one running game: name order runs the title test first, and the exit test starts from the
 * menu that test left open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game the MIDlet itself started: first its title, then its exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameTest {

    /** The game the MIDlet started, once its own loop has brought it to the title. */
    private Game2 startedGame() throws InterruptedException {
        Game2 started = (Game2) get(midlet, "game");
        MenuScene menu = started.menuScreen;
        // Polls every 100 ms for at most 400 rounds, about 40 seconds, until the menu is current
        // and its state is no longer negative.
        for (int i = 0; i < 400 && !(get(started, "current") == menu && number(menu, "menuState") >= 0); i++) {
            Thread.sleep(100);
        }
        assertSame(menu, get(started, "current"));
        return started;
    }

    @Test
    public void startReachesTheTitleAndAKeyOpensTheMenu() throws Exception {
        Game2 started = startedGame();
        MenuScene menu = started.menuScreen;
        assertEquals("the title", 0, number(menu, "menuState"));
        Thread.sleep(300);
        assertEquals("the title waits for a key", 0, number(menu, "menuState"));
        started.keyPressed(53);
        assertEquals(1, number(menu, "menuState"));
        // Six downs from entry 0 land back on 0, so the menu has six entries, and one up from 0
        // wraps to entry 5.
        for (int i = 0; i < 6; i++) {
            started.keyPressed(-2);
        }
        assertEquals("six entries, down wraps", 0, number(menu, "selectedIndex"));
        started.keyPressed(-1);
        assertEquals("up wraps", 5, number(menu, "selectedIndex"));
    }

    @Test
    public void thenExitAsksFirstAndEndsTheMidlet() throws Exception {
        Game2 started = startedGame();
        MenuScene menu = started.menuScreen;
        assertEquals("the menu", 1, number(menu, "menuState"));
        // Up keys walk the selection to entry 5, the last one, before it is selected.
        while (number(menu, "selectedIndex") != 5) {
            started.keyPressed(-1);
        }
        started.keyPressed(-5);
        assertEquals("the confirm page", 4, number(menu, "menuState"));
        started.keyPressed(-7);
        assertEquals("back to the menu", 1, number(menu, "menuState"));
        started.keyPressed(-5);
        started.keyPressed(-6);
        assertEquals("the exit page", 5, number(menu, "menuState"));
        started.keyPressed(-7);
        assertFalse("the game's thread ends with the MIDlet", started.running);
    }
}
