package Core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game2;

/**
 * The MIDlet: builds the game on the first start, shows it and starts its thread.
 */
public class Midlet extends MIDlet {
    private static Midlet instance;
    private Game2 game;

    protected void startApp() {
        instance = this;
        if (game == null) {
            game = new Game2(this);
            new Thread(game).start();
        }
        Display.getDisplay(this).setCurrent(game);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (game != null) {
            game.running = false;
        }
    }

    /**
     * Ends the MIDlet: the game thread stops and the phone takes the application down.
     */
    public static void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
