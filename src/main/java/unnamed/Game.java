package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The loading screen that a screen draws while its script loads: a caption and a bar that fills
 * a step each time it is drawn and starts again when full.
 */
public final class Game {
    private byte step;

    public final void draw(Graphics g) {
        g.setColor(16777215);
        g.drawString("加载中……", 64, 66, Graphics.TOP | Graphics.HCENTER);
        g.drawRect(39, 90, 50, 12);
        g.setColor(3552822);
        g.fillRect(40, 91, 49, 11);
        g.setColor(16711680);
        g.fillRect(40, 91, step * 49 / 10, 11);
        if (++step > 10) {
            step = 0;
        }
    }
}
