package unnamed;

import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import Core.Midlet;

/**
 * Starts the MIDlet once under the headless emulator. Each test then drives a game of its own,
 * built as the MIDlet builds it but run by the test's own updates and keys.
 */
public abstract class GameTest {
    static Midlet midlet;
    Game2 game;

    @BeforeClass
    public static void startEmulator() {
        if (midlet == null) {
            Headless.main(new String[]{"--appclassloader", "system", "Core.Midlet"});
            midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
        }
    }

    @Before
    public void buildGame() {
        game = new Game2(midlet);
    }

    void tick(int updates) {
        for (int i = 0; i < updates; i++) {
            game.update();
        }
    }

    void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            game.keyPressed(keys[i]);
        }
    }

    /** Paints a frame, as the phone would between updates. */
    void paint() {
        game.paint(Image.createImage(176, 220).getGraphics());
    }

    /** Paints a frame and returns the text it drew, a line for each string. */
    String paintedText() {
        final StringBuffer text = new StringBuffer();
        game.paint(new Graphics() {
            public void drawString(String line, int x, int y, int anchor) {
                text.append(line).append('\n');
            }

            public Font getFont() {
                return Font.getDefaultFont();
            }
        });
        return text.toString();
    }

    /** A new game as the title's New game starts it, without the opening movie. */
    void newGame() {
        game.initGame();
        GameData.reset();
    }

    /** Opens the map screen on a scene at a place, and runs it until the player may walk. */
    void enterScene(int sceneId, int col, int row, int viewCol, int viewRow) {
        game.scene.sceneId = sceneId;
        MapCursor camera = game.player.camera;
        camera.mapCol = (short) col;
        camera.mapRow = (short) row;
        camera.destX = (short) viewCol;
        camera.destY = (short) viewRow;
        camera.facing = 0;
        game.setCurrent(game.scene);
        untilWalking();
    }

    /** Runs the map screen until it has loaded and the player may walk. */
    void untilWalking() {
        for (int i = 0; i < 100 && (Boolean) get(game.scene, "waiting"); i++) {
            tick(1);
        }
    }

    /** Runs the map screen through a reload it has begun, until the player may walk again. */
    void untilReloaded() {
        for (int i = 0; i < 30 && !(Boolean) get(game.scene, "waiting"); i++) {
            tick(1);
        }
        untilWalking();
    }

    void untilCurrent(Scene2 screen) {
        for (int i = 0; i < 100 && get(game, "current") != screen; i++) {
            tick(1);
        }
        assertSame(screen, get(game, "current"));
    }

    /** Runs the logo, the intro and the title script until the title waits for a key. */
    void untilTitle() {
        for (int i = 0; i < 300 && number(game.menuScreen, "menuState") != 0; i++) {
            tick(1);
        }
    }

    /** Walks one step with a key held for the two updates a tile takes. */
    void step(int key) {
        press(key);
        tick(1);
        game.keyReleased(key);
        tick(1);
    }

    /** Runs the open talk until it waits for a key, or ends. */
    void talk() {
        for (int i = 0; i < 200 && game.dialog != null && !game.dialog.ended
                && (game.dialog.ready || game.dialog.idle); i++) {
            tick(1);
        }
    }

    static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int number(Object owner, String name) {
        return ((Number) get(owner, name)).intValue();
    }
}
