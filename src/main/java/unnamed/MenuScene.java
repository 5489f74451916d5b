/*
 * Runs the startup logo sequence and then the main menu: update advances it once per tick, paint
 * draws it and keyPressed moves it, all three reading the shared intro, logoStep and menuState
 * fields. createResource reads a menu script out of a resource package and tokenizes it. update
 * then runs that script one command per tick, loading the background, title, menu strip and status
 * images until End opens the title. The start and continue entries hand off through state 3, where
 * update prepares the game and switches the display to the movie or the scene.
 */
package unnamed;

import Core.Midlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Intro logos run first, driven by logoStep 0..4. After that menuState applies: 99 idle, -1
 * script loading, 0 title, 1 menu, 2 options, 3 game start, 4 exit confirm, 5 exit page.
 */
public final class MenuScene
extends Scene2 {
    /**
     * True while the logo sequence runs; paint, update and keyPressed all check it first, and
     * update clears it at the end of logo step 4.
     */
    private boolean intro = true;
    private int logoStep = 0;
    /**
     * Set by update in state 3 once it has handed off to the game, after which paint draws
     * nothing; createResource sets it false only when it creates a new loading screen.
     */
    private boolean loading = false;
    /**
     * True from a successful createResource until the script's End command; update runs script
     * commands only while it is set.
     */
    private boolean menuLoaded = false;
    private String command;
    private String st_tmp;
    /**
     * Holds the menu script; each update in state -1 takes one command token from it, and each
     * Load command takes one more token as the image file name.
     */
    private Tokenizer tokenizer;
    private byte[] menuData;
    private Image background;
    private Image titleImage;
    private Image sideImage;
    private Image statusImage;
    private Image yidongImage;
    /**
     * Top-left of the background, chosen by loadBackground so the image is centred in the 128 by
     * 160 area.
     */
    private int backgroundX;
    private int backgroundY;
    /**
     * Nothing happens in update until createResource succeeds and sets -1.
     */
    private byte menuState = 99;
    /**
     * Row ids of the menu strip in display order. keyPressed picks its action from the id, not
     * from the position, so the six rows map to ids 0, 1, 3, 4, 5 and 6.
     */
    private final byte[] menuItemIds = new byte[]{0, 1, 3, 4, 5, 6};
    /**
     * Index into menuItemIds, kept in 0..5 by the wrapping up and down keys in keyPressed.
     */
    private int selectedIndex = 0;
    /**
     * Set when continue finds no saved record; paint then shows the notice until messageTimer
     * reaches 10 paints, and any key clears it sooner.
     */
    private boolean invalidRecord;
    private byte messageTimer;
    public Image logoFrame0;
    public Image logoFrame1;
    public Image logoFrame2;
    public Image logoFrame3;
    /**
     * Ticks spent in the current logo step, reset to 0 each time a step ends.
     */
    public int frameCounter = 0;
    /**
     * Blink counter for the title screen, cycled 0..20 by advanceAnimation and reset to 0 when a
     * key leaves the title.
     */
    public byte animFrame;

    public final void paint(Graphics graphics) {
        // The intro clears a 240 by 320 area and draws the logo of the current step. Step 1
        // anchors at TOP|HCENTER (17) on (64, 5), and steps 2 to 4 use HCENTER|VCENTER (3), so
        // their frames are centred on (64, 80).
        if (this.intro) {
            switch (this.logoStep) {
                case 0: {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, 240, 320);
                    break;
                }
                case 1: {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.drawImage(logoFrame0, 64, 5, 17);
                    graphics.setColor(255, 255, 255);
                    break;
                }
                case 2: {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.drawImage(logoFrame1, 64, 80, 3);
                    break;
                }
                case 3: {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.drawImage(logoFrame2, 64, 80, 3);
                    break;
                }
                case 4: {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.drawImage(logoFrame3, 64, 80, 3);
                    break;
                }
            }
            return;
        }
        try {
            // Once state 3 has handed off to the game, nothing more is drawn here.
            if (this.loading) {
                return;
            }
            // All menu drawing is clipped to 128 by 160, the area the background and text
            // coordinates are laid out for.
            graphics.setClip(0, 0, 128, 160);
            switch (this.menuState) {
                case -1: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 128, 160);
                    game.loadingScreen.draw(graphics);
                    break;
                }
                case 0: {
                    graphics.drawImage(background, this.backgroundX, this.backgroundY, 20);
                    graphics.drawImage(titleImage, 5, 0, 20);
                    // animFrame 0..9 shows the status image and 10..20 hides it, so it blinks
                    // while update stays on the title.
                    if (this.animFrame < 10) {
                        graphics.drawImage(statusImage, 15, 130, 20);
                    }
                    break;
                }
                case 1: {
                    graphics.drawImage(background, this.backgroundX, this.backgroundY, 20);
                    graphics.drawImage(titleImage, 5, 0, 20);
                    // menu item ids select the rows of the item strip
                    for (int i = 0; i < this.menuItemIds.length; ++i) {
                        // Row i goes to y = 50 + 16 * i and is read from strip y = id * 16; for
                        // example the third row (id 3) lands at y 82 and reads strip rows 48..61.
                        ImageUtil.drawRegion(graphics, 32, 50 + i * 16, 64, 14, 0, this.menuItemIds[i] * 16, sideImage);
                    }
                    // The cursor sits left of the rows at the selected row's y, for example y 82
                    // for selectedIndex 2.
                    ImageUtil.drawCursor(graphics, 14, (short)(50 + this.selectedIndex * 16), 0);
                    break;
                }
                case 2: {
                    graphics.drawImage(background, this.backgroundX, this.backgroundY, 20);
                    graphics.drawImage(titleImage, 5, 0, 20);
                    for (int i = 0; i < this.menuItemIds.length; ++i) {
                        // Here the strip rows are taken by position i, so strip rows 0..5 are
                        // drawn under the option panel.
                        ImageUtil.drawRegion(graphics, 32, 50 + i * 16, 64, 14, 0, i * 16, sideImage);
                    }
                    ImageUtil.drawOptionPanel(graphics);
                    break;
                }
                case 3: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 128, 160);
                    game.loadingScreen.draw(graphics);
                    break;
                }
                case 4: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 128, 160);
                    graphics.setColor(255, 255, 255);
                    // Anchor 17 is TOP|HCENTER, 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, which
                    // puts the two labels in the bottom corners of the 128 by 160 area.
                    graphics.drawString("确认退出?", 64, 80, 17);
                    graphics.drawString("确定", 6, 158, 36);
                    graphics.drawString("返回", 122, 158, 40);
                    break;
                }
                case 5: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 128, 160);
                    graphics.drawImage(yidongImage, 64, 80, 3);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("更多精彩游戏", 64, 55, 17);
                    graphics.drawString("尽在游戏频道", 64, 80, 17);
                    graphics.drawString("wap.games.example", 64, 105, 17);
                    graphics.drawString("进入", 6, 158, 36);
                    graphics.drawString("退出", 122, 158, 40);
                }
            }
            // The invalid record notice is drawn over any state and counts paints, not ticks;
            // after 10 paints it clears itself.
            if (this.invalidRecord) {
                ImageUtil.drawMessage(graphics, "无效记录", 0, 0);
                if (++this.messageTimer >= 10) {
                    this.invalidRecord = false;
                    this.messageTimer = 0;
                }
            }
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("绘制菜单失败").append(e.toString()).toString());
        }
    }

    /**
     * Builds the loading screen if none exists, reads /scene/menu.txt from the /scene.bin package
     * and turns it into the tokenizer used by state -1. menuLoaded and menuState -1 are set only
     * after every step succeeds; any exception is printed and leaves menuState as it was.
     */
    public final void createResource() {
        System.out.println("1");
        try {
            if (game.loadingScreen == null) {
                game.loadingScreen = new Game();
                this.loading = false;
            }
            if (game.resources == null) {
                game.resources = new ResourcePackage();
                game.resources.load("/scene.bin");
            }
            this.menuData = game.resources.readResource("/scene/menu.txt");
            // The package is released and cleared right after this one read, so a later call loads
            // /scene.bin again.
            game.resources.release();
            game.resources = null;
            // The script bytes are decoded as UTF-8, and each buffer is dropped as soon as the
            // next form exists, leaving only the tokenizer alive.
            this.st_tmp = new String(this.menuData, "UTF-8");
            this.menuData = null;
            System.out.println(new StringBuffer().append("st_tmp = ").append(this.st_tmp).toString());
            this.tokenizer = new Tokenizer(this.st_tmp, " \t\n\r\f", "");
            this.st_tmp = null;
            // The first token is read and discarded, so the commands run by update start from the
            // second token.
            this.tokenizer.nextToken();
            this.menuLoaded = true;
            this.menuState = -1;
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("读取菜单文本失败").append(ex.toString()).toString());
        }
    }

    /**
     * Drops the loading screen, the script tokenizer and the four menu images, while the logo
     * frames and the exit page image stay referenced. Menu music, if present, is then set looping
     * and started.
     */
    public final void releaseResource() {
        if (game.loadingScreen != null) {
            game.loadingScreen = null;
        }
        if (this.tokenizer != null) {
            this.tokenizer = null;
        }
        this.background = null;
        this.titleImage = null;
        this.sideImage = null;
        this.statusImage = null;
        if (game.music != null) {
            game.music.setLooping(true);
            game.music.play();
        }
    }

    /**
     * logoStep 0 loads all intro images in one tick. Steps 1..4 each last 25 ticks, so the menu
     * opens 100 ticks after loading.
     */
    public final void update() {
        if (this.intro) {
            switch (this.logoStep) {
                case 0: {
                    this.logoFrame0 = ImageUtil.loadImage("/image/logo_0.png");
                    this.logoFrame1 = ImageUtil.loadImage("/image/logo_1.png");
                    this.logoFrame2 = ImageUtil.loadImage("/image/logo_2.png");
                    this.logoFrame3 = ImageUtil.loadImage("/image/logo_3.png");
                    this.yidongImage = ImageUtil.loadImage("/image/yidong_back.png");
                    // Loading takes this whole tick; counting for step 1 starts on the next one.
                    this.logoStep = 1;
                    return;
                }
                case 1: {
                    ++this.frameCounter;
                    if (this.frameCounter >= 25) {
                        this.frameCounter = 0;
                        this.logoStep = 2;
                    }
                    return;
                }
                case 2: {
                    ++this.frameCounter;
                    if (this.frameCounter >= 25) {
                        this.frameCounter = 0;
                        this.logoStep = 3;
                    }
                    return;
                }
                case 3: {
                    ++this.frameCounter;
                    if (this.frameCounter >= 25) {
                        this.frameCounter = 0;
                        this.logoStep = 4;
                    }
                    return;
                }
                case 4: {
                    ++this.frameCounter;
                    if (this.frameCounter >= 25) {
                        this.frameCounter = 0;
                        // From the next update on, control goes to the menuState switch below.
                        this.intro = false;
                    }
                    return;
                }
            }
            return;
        }
        try {
            switch (this.menuState) {
                case -1: {
                    // run one command of the menu script per frame
                    if (this.menuLoaded) {
                        // Each call takes one token as the command. For a script line such as
                        // LoadBK followed by a file name, loadBackground takes that next token as
                        // the name under /image/. A token that matches no command is skipped but
                        // still uses up the tick.
                        this.command = this.tokenizer.nextToken();
                        System.out.println(new StringBuffer().append(this.command).append("kkkkkkkkkkk").toString());
                        if (this.command.equals("LoadBK")) {
                            this.loadBackground();
                        } else if (this.command.equals("LoadMT")) {
                            this.loadTitleImage();
                        } else if (this.command.equals("LoadMS")) {
                            this.loadSideImage();
                        } else if (this.command.equals("LoadST")) {
                            this.loadStatusImage();
                        } else if (this.command.equals("End")) {
                            this.menuState = 0;
                            this.menuLoaded = false;
                            game.loadingScreen = null;
                            this.tokenizer = null;
                            this.command = null;
                        }
                        // Each command is followed by a 100 ms pause and a garbage collection
                        // request, which spaces out the image loads.
                        Thread.sleep(100L);
                        Runtime.getRuntime().gc();
                    }
                    break;
                }
                case 0: {
                    this.advanceAnimation();
                    break;
                }
                case 1: {
                    break;
                }
                case 3: {
                    // A new game sets only startRequested and runs initGame once. Continue sets
                    // both flags, so initGame runs here and again just before loadGame.
                    if (game.startRequested) {
                        game.initGame();
                    }
                    if (game.loadRequested) {
                        game.initGame();
                        game.loadGame();
                    }
                    // From here on paint draws nothing for this scene.
                    this.loading = true;
                    // Continue goes straight to the scene and clears both flags. A new game
                    // instead resets GameData, switches to the movie and clears startRequested.
                    if (game.startRequested && game.loadRequested) {
                        game.setCurrent(game.scene);
                        game.startRequested = false;
                        game.loadRequested = false;
                        break;
                    }
                    GameData.reset();
                    game.setCurrent(game.movie);
                    game.startRequested = false;
                    return;
                }
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("更新Menu类失败").append(ex.toString()).toString());
        }
    }

    public final void keyPressed(int n) {
        // Keys do nothing while the logos run.
        if (this.intro) {
            return;
        }
        // While the invalid record notice is up, a key only dismisses it.
        if (this.invalidRecord) {
            this.invalidRecord = false;
            this.messageTimer = 0;
            return;
        }
        switch (this.menuState) {
            // On the title any key opens the menu and restarts the blink counter.
            case 0: {
                this.menuState = 1;
                this.animFrame = 0;
                break;
            }
            case 1: {
                switch (n) {
                    // 50, 53 and 56 are the Canvas codes KEY_NUM2, KEY_NUM5 and KEY_NUM8; 53, -5
                    // and -6 activate the selected row.
                    case -6: 
                    case 53: 
                    case -5: {
                        switch (this.menuItemIds[this.selectedIndex]) {
                            case 0: {
                                // New game: the movie is set to open with movie_1.txt, and state 3
                                // shows a fresh loading screen while update starts the game.
                                game.startRequested = true;
                                game.movie.dialogName = "movie_1.txt";
                                this.menuState = 3;
                                game.loadingScreen = new Game();
                                break;
                            }
                            case 1: {
                                // continue only when a save record exists
                                RecordStore store = null;
                                try {
                                    // openRecordStore with true creates the store when it is
                                    // absent, so both a missing store and an empty one end in the
                                    // invalid record notice. Any other failure is swallowed, and
                                    // the menu stays as it is.
                                    store = RecordStore.openRecordStore(game.recordStoreName, true);
                                    if (store.getNumRecords() > 0) {
                                        game.startRequested = true;
                                        game.loadRequested = true;
                                        this.menuState = 3;
                                        game.loadingScreen = new Game();
                                    } else {
                                        this.invalidRecord = true;
                                    }
                                }
                                catch (Exception e) {
                                }
                                finally {
                                    // The store is closed even when the check fails, and a failure
                                    // while closing is ignored.
                                    try {
                                        if (store != null) {
                                            store.closeRecordStore();
                                        }
                                    }
                                    catch (Exception ex) {}
                                }
                                break;
                            }
                            case 2: {
                                ImageUtil.optionBackup = ImageUtil.optionValue;
                                this.menuState = 2;
                                break;
                            }
                            case 3: {
                                // A help screen is opened only when none is open yet; id 3 loads
                                // the help text and id 4 the about text.
                                if (game.helpScreen != null) break;
                                game.helpScreen = new HelpScreen(game, "/help/help.txt");
                                break;
                            }
                            case 4: {
                                if (game.helpScreen != null) break;
                                game.helpScreen = new HelpScreen(game, "/help/about.txt");
                                break;
                            }
                            case 5: {
                                try {
                                    // Exit is called in finally, so the application exits whether
                                    // or not the platform request succeeds.
                                    game.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
                                }
                                catch (ConnectionNotFoundException e) {
                                    e.printStackTrace();
                                }
                                finally {
                                    Midlet.exit();
                                }
                                break;
                            }
                            case 6: {
                                // The last row asks for confirmation in state 4 instead of exiting
                                // at once.
                                this.menuState = 4;
                            }
                        }
                        return;
                    }
                    case -2: 
                    case 56: {
                        // Down wraps: from index 5 the increment gives 6, which fails the bound,
                        // so the index is reset to 0.
                        if (++this.selectedIndex < this.menuItemIds.length) break;
                        this.selectedIndex = 0;
                        break;
                    }
                    case -1: 
                    case 50: {
                        // Up wraps from 0 to the last index, 5.
                        if (--this.selectedIndex >= 0) break;
                        this.selectedIndex = this.menuItemIds.length - 1;
                    }
                }
                break;
            }
            case 2: {
                // In options every key goes to music.handleKey along with the menu music path, and
                // a true result returns to the menu.
                if (game.music.handleKey(n, "/mid/menu.mid")) {
                    this.menuState = 1;
                    return;
                }
                break;
            }
            case 4: {
                switch (n) {
                    // On the confirm page -7 returns to the menu and -6 moves to the exit page;
                    // other keys are ignored.
                    case -7: {
                        this.menuState = 1;
                        return;
                    }
                    case -6: {
                        this.menuState = 5;
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (n) {
                    // On the exit page -7 exits at once, while -6 first asks the platform to open
                    // the portal page and then exits in finally either way.
                    case -7: {
                        Midlet.exit();
                        return;
                    }
                    case -6: {
                        try {
                            game.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
                        }
                        catch (ConnectionNotFoundException e) {
                            e.printStackTrace();
                        }
                        finally {
                            Midlet.exit();
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Loads /image/ plus the script's next token; a failure is printed, and the script goes on
     * with its next command.
     */
    private void loadBackground() {
        try {
            this.background = ImageUtil.loadImage(new StringBuffer().append("/image/").append(this.tokenizer.nextToken()).toString());
            // Centring uses integer division toward zero. A 100 by 120 image gives (14, 20), and a
            // 176-wide image gives x -24, overhanging both sides equally.
            this.backgroundX = (128 - this.background.getWidth()) / 2;
            this.backgroundY = (160 - this.background.getHeight()) / 2;
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("loadBK").append(e.toString()).toString());
        }
    }

    /**
     * Loads the title image by the same pattern as the background; paint draws it at (5, 0) with
     * no centring.
     */
    private void loadTitleImage() {
        try {
            this.titleImage = ImageUtil.loadImage(new StringBuffer().append("/image/").append(this.tokenizer.nextToken()).toString());
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("LoadMT").append(e.toString()).toString());
        }
    }

    /**
     * Loads the menu strip, which paint reads as 64 by 14 rows at 16-pixel steps.
     */
    private void loadSideImage() {
        try {
            this.sideImage = ImageUtil.loadImage(new StringBuffer().append("/image/").append(this.tokenizer.nextToken()).toString());
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("LoadMS").append(e.toString()).toString());
        }
    }

    /**
     * Loads the blinking status image that paint draws at (15, 130) on the title.
     */
    private void loadStatusImage() {
        try {
            this.statusImage = ImageUtil.loadImage(new StringBuffer().append("/image/").append(this.tokenizer.nextToken()).toString());
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("LoadST").append(e.toString()).toString());
        }
    }

    /**
     * Advances the blink counter of the title's status image; a key leaves the title.
     */
    private void advanceAnimation() {
        // Values run 0..20, so one blink cycle lasts 21 ticks.
        if (++this.animFrame > 20) {
            this.animFrame = 0;
        }
    }
}
