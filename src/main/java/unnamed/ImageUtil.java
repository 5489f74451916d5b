package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers shared by every screen, and the map layers of the map screen.
 */
public final class ImageUtil {
    public static int offsetX;
    public static int offsetY;
    public static int visibleCols = 11;
    public static int visibleRows = 9;
    /**
     * The sound option: on or off, and the value to go back to when its panel is cancelled.
     */
    public static boolean optionValue = true;
    public static boolean optionBackup = true;
    private static final Random random = new Random();
    private static int mapWidth;
    private static int mapHeight;

    /**
     * Returns null when the image cannot be loaded.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("加载图片失败" + path + e.toString());
            return null;
        }
    }

    /**
     * Draws the w by h part of img that starts at (srcX, srcY), with its top left at (x, y).
     */
    public static void drawRegion(Graphics g, int x, int y, int w, int h, int srcX, int srcY, Image img) {
        if (img == null) {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * A small arrow in front of a list row: frame 0 points right, frame 1 points left.
     */
    public static void drawCursor(Graphics g, int x, int y, int frame) {
        g.setColor(16711680);
        if (frame == 0) {
            g.fillTriangle(x, y + 3, x + 8, y + 8, x, y + 13);
        } else {
            g.fillTriangle(x + 8, y + 3, x, y + 8, x + 8, y + 13);
        }
    }

    /**
     * A framed line of text, centred on the 128x160 screen and then moved by (dx, dy).
     */
    public static void drawMessage(Graphics g, String text, int dx, int dy) {
        Font font = g.getFont();
        int w = font.stringWidth(text) + 16;
        int h = font.getHeight() + 12;
        int x = (128 - w) / 2 + dx;
        int y = (160 - h) / 2 + dy;
        g.setColor(7621708);
        g.drawRect(x, y, w, h);
        g.setColor(14737588);
        g.fillRect(x + 1, y + 1, w - 1, h - 1);
        g.setColor(0);
        g.drawString(text, x + 8, y + 6, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The sound on/off panel.
     */
    public static void drawOptionPanel(Graphics g) {
        drawMessage(g, optionValue ? "声音  开" : "声音  关", 0, 0);
    }

    /**
     * Draws the first digits entries of values from a strip of eleven equal cells: the digits 0
     * to 9, then a sign, which is drawn in front of the number when signed is true.
     */
    public static void drawNumber(Graphics g, int x, int y, int digits, int[] values, Image img, boolean signed) {
        if (img == null || values == null) {
            return;
        }
        int w = img.getWidth() / 11;
        int h = img.getHeight();
        if (signed) {
            drawRegion(g, x - w, y, w, h, 10 * w, 0, img);
        }
        for (int i = 0; i < digits && i < values.length; i++) {
            drawRegion(g, x + i * w, y, w, h, values[i] * w, 0, img);
        }
    }

    /**
     * The decimal digits of n, most significant first; 0 and below give a single 0.
     */
    public static int[] splitDigits(int n) {
        String text = String.valueOf(n > 0 ? n : 0);
        int[] digits = new int[text.length()];
        for (int i = 0; i < digits.length; i++) {
            digits[i] = text.charAt(i) - '0';
        }
        return digits;
    }

    /**
     * A number from 0 to n - 1.
     */
    public static int random(int n) {
        return random.nextInt(n);
    }

    /**
     * Cuts text into lines of at most n characters.
     */
    public static String[] wrapText(String text, int n) {
        String[] lines = new String[(text.length() + n - 1) / n];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = text.substring(i * n, Math.min(text.length(), (i + 1) * n));
        }
        return lines;
    }

    /**
     * Reads a map layer: its width and height, then one number per cell, row by row, all
     * separated by whitespace. Returns null when the file cannot be read.
     */
    public static byte[][] loadLayer(String path) {
        try {
            Tokenizer tokenizer = new Tokenizer(new String(new ResourcePackage().readResource(path), "UTF-8"), " \t\n\r\f", "");
            mapWidth = Integer.parseInt(tokenizer.nextToken());
            mapHeight = Integer.parseInt(tokenizer.nextToken());
            byte[][] layer = new byte[mapHeight][mapWidth];
            for (int row = 0; row < mapHeight; row++) {
                for (int col = 0; col < mapWidth; col++) {
                    layer[row][col] = Byte.parseByte(tokenizer.nextToken());
                }
            }
            return layer;
        } catch (Exception e) {
            System.out.println("加载地图失败" + path + e.toString());
            return null;
        }
    }

    /**
     * Draws the layer's cells around the view. A cell of value v shows 16x16 tile v - 1 of the
     * tile sheet, counted row by row; 0 leaves the cell empty.
     */
    public static void drawLayer(Graphics g, int viewX, int viewY, int tileCol, int tileRow, byte[][] layer, Image tiles) {
        if (layer == null || tiles == null) {
            return;
        }
        int sheetCols = tiles.getWidth() / 16;
        for (int row = Math.max(0, tileRow - 1); row < layer.length && row <= tileRow + visibleRows + 1; row++) {
            for (int col = Math.max(0, tileCol - 1); col < layer[row].length && col <= tileCol + visibleCols + 1; col++) {
                int tile = layer[row][col] - 1;
                if (tile >= 0) {
                    drawRegion(g, (col << 4) - viewX + offsetX, (row << 4) - viewY + offsetY, 16, 16,
                            (tile % sheetCols) << 4, (tile / sheetCols) << 4, tiles);
                }
            }
        }
    }

    /**
     * Width of the layer loaded last, in cells.
     */
    public static int getMapWidth() {
        return mapWidth;
    }

    public static int getMapHeight() {
        return mapHeight;
    }
}
