/*
 * Drives the map screen: loading the village, walking and its limits, the view scrolling, chests,
 * gate talks, map links to other scenes or screens, and NPCs turning to talk. Each test places the
 * player with enterScene, then steps with keys held for two updates. The assertions are made on
 * the player's map column and row, the scroll offset in pixels and the persistent flags in
 * GameData.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SceneTest extends GameTest {

    @Test
    public void theVillageLoadsAndThePlayerWalksATileUntilAWall() {
        newGame();
        enterScene(0, 7, 12, 0, 4);
        // The village map is 12 tiles wide and has 5 NPCs.
        assertEquals(12, ImageUtil.getMapWidth());
        assertEquals(5, game.scene.npcs.length);
        paint();
        step(-4);
        assertEquals(8, game.player.mapCol);
        // From column 8, a step with 54 meets a wall and the column stays 8.
        step(54);
        assertEquals("the wall keeps the player", 8, game.player.mapCol);
        tick(1);
        enterScene(0, 4, 0, 0, 0);
        // At row 0 an up key with one player update keeps the row at 0.
        press(-1);
        game.player.update();
        assertEquals("the top edge keeps the player", 0, game.player.mapRow);
    }

    @Test
    public void theViewFollowsThePlayerPastTheMiddle() {
        newGame();
        enterScene(0, 4, 11, 0, 4);
        step(-1);
        step(-1);
        assertEquals(9, game.player.mapRow);
        // At row 9 the view still sits 4 tiles, 64 pixels, down from the top.
        assertEquals("not past the middle yet", 4 * 16, game.player.scrollY);
        for (int i = 0; i < 3; i++) {
            step(50);
        }
        assertEquals(6, game.player.mapRow);
        // Three steps up to row 6 scroll the view to 2 tiles, 32 pixels, so it follows the player.
        assertEquals(2 * 16, game.player.scrollY);
    }

    @Test
    public void aChestGivesItsItemOnceAndStaysOpen() {
        newGame();
        enterScene(0, 2, 4, 0, 0);
        // One step left reaches the chest and starts its 11-update opening.
        step(-3);
        assertTrue(game.scene.interacting);
        assertSame(game.weapons[1], game.scene.chestItem);
        paint();
        tick(11);
        assertFalse(game.scene.interacting);
        assertEquals(1, game.weapons[1].count);
        assertEquals(1, GameData.chestFlags[0]);
        // A second try on the chest sets nothing and leaves the player at column 2.
        step(-3);
        assertFalse("an open chest gives nothing", game.scene.interacting);
        assertEquals(2, game.player.mapCol);

        // The chest flag outlives a reload of the scene, so the item is not given twice.
        enterScene(0, 2, 4, 0, 0);
        step(-3);
        assertFalse("still open after coming back", game.scene.interacting);
        assertEquals(1, game.weapons[1].count);
    }

    @Test
    public void theGateTalksUntilItsStoryThenTheMapLinkLoadsTheField() {
        newGame();
        enterScene(0, 4, 3, 0, 0);
        // Before story flag 2 is set, the gate opens a talk and keeps the player at row 3.
        step(-1);
        assertNotNull("the gate's balk talk", game.dialog);
        assertEquals(3, game.player.mapRow);
        talk();
        press(53);
        talk();
        assertNull(game.dialog);

        // With the flag set, the player passes the gate, and the next step up hits the link that
        // loads scene 1.
        GameData.storyFlags[2] = 1;
        step(-1);
        assertEquals(2, game.player.mapRow);
        step(-1);
        untilReloaded();
        assertEquals(1, game.scene.sceneId);
        assertEquals(8, game.player.mapRow);
        assertEquals("arriving in the trigger rectangle opens its talk", "field_intro.txt", game.dialog.dialogName);
    }

    @Test
    public void worldAndMovieLinksLeaveTheScene() {
        newGame();
        enterScene(0, 4, 11, 0, 4);
        // The link below the village opens the world screen, which the test runs until its phase
        // is 1.
        step(-2);
        untilCurrent(game.worldScreen);
        for (int i = 0; i < 100 && number(game.worldScreen, "phase") != 1; i++) {
            tick(1);
        }

        // The tile above column 7, row 5 links to the second movie.
        enterScene(0, 7, 5, 0, 0);
        step(-1);
        untilCurrent(game.movie);
        assertEquals("movie_2.txt", game.movie.dialogName);
    }

    @Test
    public void anNpcTurnsToTalkAndTurnsBackAfter() {
        newGame();
        enterScene(0, 3, 6, 0, 0);
        Npc elder = game.scene.npcs[0];
        // The elder starts on frame 1 and turns to frame 3 to face the player, then turns back
        // after the talk.
        assertEquals(1, elder.frame);
        step(-3);
        assertEquals("faces the player on its left", 3, elder.frame);
        assertNotNull(game.dialog);
        paint();
        for (int i = 0; i < 20 && game.dialog != null; i++) {
            talk();
            press(53);
        }
        assertNull(game.dialog);
        assertEquals(1, elder.frame);

        // With its NPC flag set, the elder no longer opens a talk.
        GameData.npcFlags[0] = 1;
        step(-3);
        assertNull("a flagged NPC no longer talks", game.dialog);
    }
}
