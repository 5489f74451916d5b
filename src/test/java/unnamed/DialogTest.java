/*
 * Runs scripted talks through the game's update loop and checks what their commands leave behind:
 * item counts, party size, world, story and NPC flags, the inn's dark view and a jump to another
 * scene. Each test places the player, steps toward a speaker and then answers the talk.
 * talkThrough answers every line with 53 and every choice list with -5 after moving the cursor
 * down. It stops within 30 rounds and asserts that the talk has ended.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DialogTest extends GameTest {

    /** Goes on through the talk's lines, taking the choice at row `choice` (0 first) of each list. */
    private void talkThrough(int choice) {
        for (int i = 0; i < 30 && game.dialog != null; i++) {
            talk();
            // The choosing field is read by reflection; a choice list needs -5, not 53, to answer.
            if (game.dialog != null && (Boolean) get(game.dialog, "choosing")) {
                for (int j = 0; j < choice; j++) {
                    press(-2);
                }
                press(-5);
            } else {
                press(53);
            }
        }
        assertNull(game.dialog);
    }

    @Test
    public void theEldersTalkEndsAndGivesItems() {
        newGame();
        enterScene(0, 3, 6, 0, 0);
        step(-3);
        talkThrough(0);
        assertEquals(1, game.weapons[2].count);
        assertEquals(1, game.armors[1].count);
        assertEquals(1, game.shoes[0].count);
        assertEquals(1, game.accessories[0].count);
        // A new game holds 2 of this item, and the elder gives 3.
        assertEquals(2 + 3, game.items[0].count);
        assertEquals(1, game.items[2].count);
        assertEquals("SetPlayer: 雪儿 joins", 2, Party.size);
        assertEquals("SetWorld opens the mountain road", 1, GameData.worldFlags[1]);
        assertEquals(1, GameData.storyFlags[2]);
        // After the talk, one step with -4 moves the player from column 3 to 4, so walking works
        // again.
        step(-4);
        assertEquals("walking resumes", 4, game.player.mapCol);
    }

    @Test
    public void delItemTakesNoMoreThanThereIsAndSetNpcSilencesTheTrader() {
        newGame();
        // Two in stock, so the script's removal of 5 must stop at 0.
        game.items[1].count = 2;
        enterScene(0, 5, 5, 0, 0);
        step(-1);
        talkThrough(0);
        assertEquals(0, game.weapons[0].count);
        assertEquals(0, game.armors[0].count);
        assertEquals("none to take stays none", 0, game.shoes[0].count);
        assertEquals("2 less 5 stops at 0", 0, game.items[1].count);
        assertEquals(1, game.accessories[1].count);
        assertEquals(1, GameData.npcFlags[3]);
        // With its NPC flag set, the trader opens no talk on the next step.
        step(-1);
        assertNull(game.dialog);
    }

    @Test
    public void setPlayerRebuildsTheParty() {
        newGame();
        // A talk set straight on the game runs by updates alone and is gone within 10.
        game.dialog = new DialogController(game, "party.txt");
        tick(10);
        assertNull(game.dialog);
        assertEquals(1, Party.size);
        assertEquals(1, Party.members[0]);
    }

    @Test
    public void theInnDarkensTheViewAndRestsEveryone() {
        newGame();
        game.heroes[0].hp = 1;
        game.heroes[1].mp = 0;
        enterScene(0, 3, 10, 0, 4);
        step(-3);
        talk();
        press(53);
        talk();
        // The inn's choice: -5 accepts, and the next pause shows the dark view with everyone fully
        // healed.
        press(-5);
        talk();
        assertTrue(game.scene.blackScreen);
        assertEquals(game.heroes[0].maxHp, game.heroes[0].hp);
        assertEquals(game.heroes[1].maxMp, game.heroes[1].mp);
        // The next line brings the view back.
        press(53);
        talk();
        assertFalse(game.scene.blackScreen);
    }

    @Test
    public void theCarterSkipsToTheVillage() {
        newGame();
        enterScene(1, 3, 3, 0, 0);
        step(-3);
        talk();
        press(53);
        talk();
        // Accepting the carter's offer ends the talk within three updates and starts a reload into
        // scene 0 at row 11.
        press(-5);
        tick(3);
        assertNull("SkipScene ends the talk", game.dialog);
        untilReloaded();
        assertEquals(0, game.scene.sceneId);
        assertEquals(11, game.player.mapRow);
    }
}
