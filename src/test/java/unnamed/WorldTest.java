/*
 * Opens a new game on the world map and waits for its input phase. It then steers the hotspot
 * cursor with key codes and follows the fade into the chosen scene or movie.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldTest extends GameTest {

    /** A new game on the world map, with the cursor on hotspot 0 and input open. */
    private WorldScene openWorld() {
        newGame();
        WorldScene world = game.worldScreen;
        game.setCurrent(world);
        for (int i = 0; i < 100 && number(world, "phase") != 1; i++) {
            tick(1);
        }
        assertEquals(0, number(world, "selected"));
        return world;
    }

    @Test
    public void selectingTheVillageEntersItsSceneAtTheHotspotsPlace() {
        openWorld();
        press(-5);
        // Select starts the fade at once, and the scene becomes current only after the fade ends,
        // so the test advances with untilCurrent.
        assertTrue("keys wait while the map fades out", game.transition.active);
        untilCurrent(game.scene);
        assertEquals(0, game.scene.sceneId);
        untilWalking();
        assertEquals(4, game.player.mapCol);
        assertEquals(11, game.player.mapRow);
        assertEquals(4 * 16, game.player.scrollY);
    }

    @Test
    public void aLockedHotspotSaysSoAndAMovieLinkPlaysItsMovie() {
        WorldScene world = openWorld();
        // Right moves to hotspot 1, which is locked, so select shows the message and the cursor
        // stays on 1.
        press(-4, -5);
        assertTrue((Boolean) get(world, "showMessage"));
        tick(11);
        assertFalse("the message goes after ten updates", (Boolean) get(world, "showMessage"));
        assertEquals(1, number(world, "selected"));

        press(54, -4);
        assertEquals("the right end wraps", 0, number(world, "selected"));
        press(-3);
        // Flag 2 is set just before the select key, and that selection then loads movie_3.txt into
        // game.movie.
        GameData.worldFlags[2] = 1;
        press(53);
        assertEquals("movie_3.txt", game.movie.dialogName);
        untilCurrent(game.movie);
    }
}
