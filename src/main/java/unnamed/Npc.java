package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A person on the map screen: a 16x32 figure cut from its sheet /image/npc_IMAGEID.png, which
 * holds four figures side by side, one per frame (0 up, 1 down, 2 left, 3 right). Sheets are
 * shared by every NPC that uses them.
 */
public final class Npc {
    private static Image[] sheets = new Image[128];
    public Game2 game;
    public byte imageId;
    public byte frame;
    public byte prevFrame;
    public byte flagId;
    public short x;
    public short y;
    public String script;

    public Npc(Game2 game) {
        this.game = game;
    }

    public final void draw(Graphics graphics, int viewX, int viewY) {
        if (sheets[imageId] == null) {
            sheets[imageId] = ImageUtil.loadImage("/image/npc_" + imageId + ".png");
        }
        ImageUtil.drawRegion(graphics, x - viewX + ImageUtil.offsetX, y - viewY + ImageUtil.offsetY, 16, 32, frame * 16, 0, sheets[imageId]);
    }

    public static void releaseShared() {
        sheets = new Image[128];
    }
}
