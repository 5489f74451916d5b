/*
 * Draws treasure chests from one 16 by 16 strip that is loaded into the static boxImage when the
 * class initializes. Each chest picks its column from GameData.chestFlags at its flagIndex, so
 * changing that flag changes the drawn frame. The constructor stores the shared game reference.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TreasureBox {
    public byte id;
    public byte flagIndex;
    public byte itemType;
    public byte itemIndex;
    public short x;
    public short y;
    public static Image boxImage;
    public static byte tileWidth = 16;
    public static byte tileHeight = 16;
    public static Game2 game;

    public TreasureBox(Game2 game2) {
        game = game2;
    }

    /**
     * The screen position is the world position minus the view origin plus the ImageUtil offset.
     */
    public final void draw(Graphics graphics, int viewX, int viewY) {
        try {
            // The flag value times 16 gives the strip column, so flag 1 reads x 16..31. A chest at
            // x 200 with viewX 150 is drawn at 50 plus offsetX.
            ImageUtil.drawRegion(
                graphics, 
                this.x - viewX + ImageUtil.offsetX, 
                this.y - viewY + ImageUtil.offsetY, 
                16, 
                16, 
                GameData.chestFlags[this.flagIndex] * 16, 
                0, 
                boxImage
            );
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("绘制宝箱失败").append(ex.toString()).toString());
        }
    }

    static {
        // Runs once when the class initializes; a failure is printed and leaves boxImage null.
        try {
            boxImage = ImageUtil.loadImage("/image/tre.png");
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("加载宝箱图像失败").append(ex.toString()).toString());
        }
    }
}
