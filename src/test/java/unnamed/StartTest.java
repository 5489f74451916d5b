package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import Core.Midlet;

public class StartTest extends GameTest {

    @Test
    public void theMidletReachesTheTitleAndAKeyOpensTheMenu() throws Exception {
        Game2 started = (Game2) get(midlet, "game");
        MenuScene menu = started.menuScreen;
        for (int i = 0; i < 400 && !(get(started, "current") == menu && number(menu, "menuState") == 0); i++) {
            Thread.sleep(100);
        }
        assertSame(menu, get(started, "current"));
        assertEquals(0, number(menu, "menuState"));
        Thread.sleep(300);
        assertEquals("the title waits for a key", 0, number(menu, "menuState"));

        started.keyPressed(53);
        assertEquals(1, number(menu, "menuState"));
        for (int i = 0; i < 6; i++) {
            started.keyPressed(-2);
        }
        assertEquals("six entries, down wraps", 0, number(menu, "selectedIndex"));
        started.keyPressed(-1);
        assertEquals("up wraps", 5, number(menu, "selectedIndex"));
        started.keyPressed(-1);
        assertEquals(4, number(menu, "selectedIndex"));
    }
}
