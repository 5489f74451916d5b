/*
 * Plays one skill effect as a three-state cycle advanced by update. State 0 loads the effect strip
 * into the static skillImage, derives the frame size and starts the battle shake. State 1 steps
 * the frames, and state 2 drops the image, stops the shake and returns 1 before going back to
 * state 0. draw shows the current frame only in state 1. The image and the game reference are
 * static, so every Skill shares them and each new Skill replaces game.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Skill {
    public byte type;
    public String name;
    public byte level;
    public short effectX;
    public short effectY;
    public byte frameCount;
    public byte rowCount;
    public String imageName;
    public String description;
    public byte frameIndex;
    public byte rowIndex;
    public byte width;
    public byte height;
    public static Image skillImage;
    public static Game2 game;
    public byte state;
    public byte mpCost;
    public byte targetType;
    public byte id;

    public Skill(Game2 game2) {
        game = game2;
    }

    /**
     * Draws only in state 1, with the current frame centred in the areaWidth by areaHeight area
     * whose top-left is (x, y).
     */
    public final void draw(Graphics graphics, int x, int y, int areaWidth, int areaHeight) {
        try {
            int dx = 0;
            int dy = 0;
            // center the frame inside the given area
            if (this.width > areaWidth) {
                dx = -Math.abs((this.width - areaWidth) / 2);
            } else if (this.width < areaWidth) {
                dx = Math.abs((this.width - areaWidth) / 2);
            }
            if (this.height > areaHeight) {
                dy = -Math.abs((this.height - areaHeight) / 2);
            } else if (this.height < areaHeight) {
                dy = Math.abs((this.height - areaHeight) / 2);
            }
            switch (this.state) {
                case 1: {
                    // The frame is read from the top of the image at x = frameIndex * width;
                    // rowIndex only lengthens the animation and does not affect drawing.
                    ImageUtil.drawRegion(
                        graphics, 
                        x + dx, 
                        y + dy, 
                        this.width, 
                        this.height, 
                        this.frameIndex * this.width, 
                        0, 
                        skillImage
                    );
                    break;
                }
            }
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("绘制技能失败").append(e.toString()).toString());
        }
    }

    public final int update() {
        int result = 0;
        try {
            switch (this.state) {
                case 0: {
                    System.out.println("加载技能图片 ");
                    skillImage = ImageUtil.loadImage(new StringBuffer().append("/image/").append(this.imageName).toString());
                    // Frames are equal slices of the image width, for example 32 for a 128-pixel
                    // image with 4 frames. frameCount 0 throws, which is caught and printed,
                    // leaving state 0, so the next update tries again.
                    this.width = (byte)(skillImage.getWidth() / this.frameCount);
                    this.height = (byte)skillImage.getHeight();
                    this.frameIndex = 0;
                    this.rowIndex = 0;
                    game.battle.shaking = true;
                    game.battle.shakeX = 1;
                    game.battle.shakeY = 1;
                    this.state = 1;
                    break;
                }
                case 1: {
                    // frameIndex runs 0..frameCount - 1 and rowIndex 0..rowCount inclusive.
                    // frameCount 4 and rowCount 1 last 4*(1+1) = 8 ticks.
                    if (this.frameIndex < this.frameCount - 1) {
                        ++this.frameIndex;
                        break;
                    }
                    this.frameIndex = 0;
                    if (this.rowIndex < this.rowCount) {
                        ++this.rowIndex;
                        break;
                    }
                    this.state = 2;
                    break;
                }
                case 2: {
                    skillImage = null;
                    game.battle.shaking = false;
                    game.battle.shakeX = 0;
                    game.battle.shakeY = 0;
                    // 1 is returned only on this finishing tick; every other call returns 0.
                    result = 1;
                    // Back in state 0, a further update reloads the image and replays the effect.
                    this.state = 0;
                    Runtime.getRuntime().gc();
                    break;
                }
            }
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("更新技能失败").append(e.toString()).toString());
        }
        return result;
    }
}
