/*
 * Abstract Nokia full-screen canvas that builds the game's screens once. initScreens creates the
 * logo, menu, scene, world and movie screens, registers each with the given Game2 in that order
 * and makes the logo screen current, and any failure is only printed. paint draws nothing at this
 * level.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public abstract class GameCanvas extends FullCanvas implements Runnable {

    public MenuScene menuScreen;
    public LogoScreen loadScreen;

    public Scene scene;
    public WorldScene worldScreen;
    public MovieScreen movie;

    public void paint(Graphics graphics) {
    }

    public final void initScreens(Game2 game) {
        try {
            loadScreen = new LogoScreen();
            menuScreen = new MenuScene();

            scene = new Scene();
            worldScreen = new WorldScene();
            movie = new MovieScreen();

            game.addScreen(loadScreen);
            game.addScreen(menuScreen);

            game.addScreen(scene);
            game.addScreen(worldScreen);
            game.addScreen(movie);

            game.setCurrent(loadScreen);
        } catch (Exception x) {
            System.out.println("初始化UI失败" + x.toString());
        }
    }
}
