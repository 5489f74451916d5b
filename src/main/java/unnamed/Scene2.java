package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game. Game2 shows one at a time: it calls createResource when the screen
 * starts, update and paint while it runs, and releaseResource when another screen takes over.
 */
public abstract class Scene2 {
    public Game2 game;

    public abstract void paint(Graphics graphics);

    public abstract void createResource();

    public abstract void releaseResource();

    public abstract void update();

    public abstract void keyPressed(int key);

    public void keyReleased(int key) {
    }

    public static int stringWidth(String text) {
        return Font.getDefaultFont().stringWidth(text);
    }
}
