/*
 * Shows a paged help text read from a resource. The constructor skips the first token, takes the
 * next as the title and the third as the line count, then reads that many tokens as lines. paint
 * draws the current page of five lines under a page counter. handleKey turns pages or sets
 * exitRequested, which the caller polls. The shared package is opened from /help.bin only when
 * absent, and is released right after reading.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen {
    public final int[] colors = new int[]{14479103, 4610705, 12176891};
    /**
     * Centres the page label on the 128-pixel screen, sizing it by the width of a five-character
     * string.
     */
    private final short pageLabelX = (short) ((128 - Scene2.stringWidth("12345")) / 2);
    private Tokenizer tokenizer;
    private byte pageCount;
    private String[] lines;
    private byte currentPage;
    public boolean exitRequested;
    private String text;
    public int lineCount;
    private String title;
    public Game2 game;
    private String[] softKeyLabels = new String[]{"<", "/", ">", "取消"};

    public HelpScreen(Game2 game, String path) {
        this.game = game;

        try {
            if(this.game.resources == null) {
                this.game.resources = new ResourcePackage();
                this.game.resources.load("/help.bin");
            }

            byte[] bytes = this.game.resources.readResource(path);
            // Releasing and nulling the package here means the next help screen reopens it.
            this.game.resources.release();
            this.game.resources = null;
            this.text = null;
            this.text = new String(bytes, "UTF-8");
            this.tokenizer = new Tokenizer(this.text, " \t\n\r\f", "");
            this.tokenizer.nextToken();
            this.title = this.tokenizer.nextToken();
            this.lineCount = Integer.parseInt(this.tokenizer.nextToken());
            this.lines = new String[this.lineCount];

            for(int i = 0; i < this.lineCount; ++i) {
                this.lines[i] = this.tokenizer.nextToken();
            }

            // Five lines per page
            this.pageCount = (byte)(this.lineCount / 5);
            // Rounds up, so 12 lines give 2 full pages plus 1, making 3 pages.
            if(this.lineCount % 5 > 0) {
                ++this.pageCount;
            }

            this.currentPage = 1;
            this.exitRequested = false;
        } catch (Exception e) {
            System.out.println("加载帮助失败" + e.toString());
        }

    }

    public final void release() {
        this.tokenizer = null;
        this.softKeyLabels = null;
    }

    public final void paint(Graphics graphics) {
        try {
            graphics.setClip(0, 0, 128, 160);
            graphics.setColor(this.colors[0]);
            graphics.fillRect(0, 0, 128, 160);
            graphics.setColor(this.colors[1]);
            graphics.setColor(0);
            graphics.drawString(this.title, 40, 4, 20);
            // Builds a label such as <2/3> from the first three soft-key strings.
            String pageLabel = new StringBuffer().append(this.softKeyLabels[0]).append(this.currentPage).append(this.softKeyLabels[1]).append(this.pageCount).append(this.softKeyLabels[2]).toString();
            graphics.drawString(pageLabel, this.pageLabelX, 24, 20);

            for(int i = 0; i < 5; ++i) {
                if(i + (this.currentPage - 1) * 5 >= this.lineCount) {
                    return;
                }

                graphics.drawString(this.lines[i + (this.currentPage - 1) * 5], 4, 40 + i * 20, 20);
            }

        } catch (Exception e) {
            System.out.println("绘制帮助错误: " + e.toString());
        }
    }

    public final void handleKey(int key) {
        switch(key) {
        case -7:
            this.exitRequested = true;
            break;
        case -4:
        case -2:
        case 54:
        case 56:
            // Paging forward stops at the last page, and paging back stops at page 1.
            if(this.currentPage < this.pageCount) {
                ++this.currentPage;
            }
            break;
        case -3:
        case -1:
        case 50:
        case 52:
            if(this.currentPage > 1) {
                --this.currentPage;
            }
        default:
        }

    }
}
