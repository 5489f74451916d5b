/*
 * Runs the opening movie and a test script through DialogController. untilKey ticks the game until
 * the movie's script waits for a key, read as state 1 while neither idle nor ready. It then
 * returns the script, whose current text is joined from its lines. The first test follows
 * movie_1.txt through its backdrop, frame moves, a choice that sets a story flag and the switch to
 * movie_2.txt. The second runs branches.txt alone to check IF comparisons and block skipping.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MovieTest extends GameTest {

    private DialogController script() {
        // The movie keeps its running script in a private field, read by reflection.
        return (DialogController) get(game.movie, "movie");
    }

    /** Runs the movie until its script waits for a key. */
    private DialogController untilKey() {
        for (int i = 0; i < 300; i++) {
            tick(1);
            DialogController script = script();
            if (script != null && script.state == 1 && !script.idle && !script.ready) {
                return script;
            }
        }
        throw new AssertionError("the movie did not stop for a key");
    }

    private String shown(DialogController script) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < script.lines.length; i++) {
            text.append(script.lines[i]);
        }
        return text.toString();
    }

    @Test
    public void newGamePlaysTheOpeningChoiceBranchAndRoute() {
        untilTitle();
        // 53 opens the menu and -5 takes New game; two updates make the movie current.
        press(53, -5);
        tick(2);
        assertSame(game.movie, get(game, "current"));
        assertEquals("movie_1.txt", game.movie.dialogName);

        DialogController script = untilKey();
        assertEquals("很久以前，山间的小村庄一直平静安宁。", shown(script));
        assertTrue(game.movie.showBackground);
        assertEquals(16, game.movie.frameX);
        press(53);
        script = untilKey();
        // After one key the frame has moved from x 16 to 72.
        assertEquals(112 - 40, game.movie.frameX);
        press(53);
        script = untilKey();
        assertTrue((Boolean) get(script, "choosing"));
        assertEquals(1, GameData.worldFlags[2]);
        // Moving down twice and up once selects row 1 of the choice; the script stores that choice
        // as story flag 0 with the value 2.
        press(-2, -2, -1, -5);
        assertEquals(2, GameData.storyFlags[0]);
        script = untilKey();
        assertEquals("先想想从前的事吧……", shown(script));
        press(53);
        // The last key ends movie_1; waiting until the script object changes catches the start of
        // the next movie.
        for (int i = 0; i < 100 && script() == script; i++) {
            tick(1);
        }
        assertSame(game.movie, get(game, "current"));
        assertEquals("movie_2.txt", game.movie.dialogName);
        assertEquals("小时候，雪儿常说古塔里住着守护神。", shown(untilKey()));
    }

    @Test
    public void branchesCompareTheChosenSlotAndSkipFalseBlocks() {
        newGame();
        DialogController script = new DialogController(game, "branches.txt");
        // The script is updated directly, not through the game, until it ends or after 100
        // updates.
        for (int i = 0; i < 100 && !script.ended; i++) {
            script.update();
        }
        assertEquals("5 < 6 runs, 5 < 5 skips", 1, GameData.storyFlags[12]);
        assertEquals("5 = 5 runs, 5 = 4 skips", 1, GameData.storyFlags[13]);
        assertEquals("5 > 4 runs, 5 > 5 skips", 1, GameData.storyFlags[14]);
        assertEquals("a false IF skips its whole block, braces inside too", 0, GameData.storyFlags[15]);
        assertEquals("the script goes on after the block", 1, GameData.storyFlags[16]);
    }
}
