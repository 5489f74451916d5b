/*
 * Saves through the character menu's system page and checks that loading brings the game back.
 * playAndSave walks one step left, sets money, an item count, the party, exp and two flags, then
 * saves and closes the menu. Each test overwrites that progress and loads, either from the menu in
 * the same game or with Continue on a fresh Game2's title. The record store is deleted after every
 * test, so no save reaches the next one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

public class SaveTest extends GameTest {

    @After
    public void dropTheSave() throws Exception {
        RecordStore.deleteRecordStore(game.recordStoreName);
    }

    /** Saves from the system menu of a game in the village with some progress made. */
    private void playAndSave() {
        newGame();
        enterScene(0, 4, 9, 0, 4);
        // One step left puts the player at column 3, facing left, the place the save must restore.
        step(-3);
        Player.money = 77;
        game.items[1].count = 4;
        game.heroes[1].joined = 1;
        game.heroes[0].exp = 55;
        GameData.storyFlags[2] = 1;
        GameData.worldFlags[1] = 1;
        press(-6);
        tick(4);
        // -1 and 53 open the system page, and 53 saves; two presses of -7 close the menu.
        press(-1, 53, 53);
        tick(1);
        press(-7, -7);
        tick(1);
    }

    @Test
    public void loadingBringsBackWhatWasSaved() {
        playAndSave();
        Player.money = 5;
        game.items[1].count = 0;
        game.heroes[1].joined = 0;
        game.heroes[0].exp = 0;
        GameData.storyFlags[2] = 0;
        GameData.worldFlags[1] = 0;
        // Two steps up move the player to row 7, so restoring row 9 shows that the load changed
        // it.
        step(-1);
        step(-1);
        assertEquals(7, game.player.mapRow);

        press(-6);
        tick(4);
        // -1 and 53 open the system page, -2 and 53 load; the map then reloads.
        press(-1, 53, -2, 53);
        untilReloaded();
        assertEquals(77, Player.money);
        assertEquals(4, game.items[1].count);
        assertEquals(2, Party.size);
        assertEquals(55, game.heroes[0].exp);
        assertEquals(1, GameData.storyFlags[2]);
        assertEquals(1, GameData.worldFlags[1]);
        assertEquals(0, game.scene.sceneId);
        assertEquals(3, game.player.mapCol);
        assertEquals(9, game.player.mapRow);
        assertEquals("facing left", 2, game.player.facing);
    }

    @Test
    public void continueOnTheTitleOpensTheSavedGame() {
        playAndSave();
        // A fresh Game2 shares the saved record store, so Continue on its title finds the save.
        game = new Game2(midlet);
        untilTitle();
        press(53, -2, 53);
        tick(2);
        assertSame(game.scene, get(game, "current"));
        untilWalking();
        assertEquals(77, Player.money);
        assertEquals(2, Party.size);
        assertEquals(3, game.player.mapCol);
        assertEquals(9, game.player.mapRow);
    }
}
