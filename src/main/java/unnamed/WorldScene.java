/*
 * Runs the world map where the player picks a destination. createResource loads a world script,
 * and update then runs it one command per call in phase -1 to build the hotspots, labels, images
 * and movie links. End moves to phase 0, a fade-in, and then to phase 1, where keys move and
 * confirm the selection. Confirming either starts a story movie, when a movie link's story flag is
 * in range, or copies the hotspot's destination into the player camera. Phase 2 then fades out and
 * sets sceneReady, after which update switches to the scene or movie screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WorldScene extends Scene2 {

    public boolean sceneReady;//加载场景准备完毕
    public boolean pendingScene;//进入场景
    public boolean pendingMovie;
    private MapCursor[] hotspots;//现在指代场景选择热区
    private Image indexImage;//索引
    private Image backgroundImage;//背景图
    /**
     * -1 loads the script, 0 fades in, 1 is selection and 2 fades out.
     */
    private byte phase;
    private String worldText;
    /**
     * The script bytes and their tokenizer live only from createResource until the End command.
     */
    private byte[] worldBytes;
    private Tokenizer tokenizer;
    private String command;

    public int worldId;//场景Id

    private String[] sceneNames;//场景名称
    private String[] sceneLabels;//场景选项文字（大部分指城市区域等信息）
    /**
     * Blocks keyPressed until the fade-in ends.
     */
    private boolean loading;

    private int selected;//选择热区索引
    private byte frame;//帧
    private byte frameTick;
    /**
     * Background offset set by LoadImage; the hotspot and cursor positions are drawn relative to
     * it.
     */
    private int scrollX, scrollY;

    /**
     * Height in pixels, from 0 to 16, of each black band drawn in phases 0 and 2.
     */
    private byte fadeAlpha;//局部渐显渐弱
    private short labelX;
    private boolean showMessage;
    private byte messageTimer;
    /**
     * Movie links from SetWorldMovie, null when the script has none.
     */
    private MovieLink[] links;

    public final void paint(Graphics graphics) {
        try {
            // Clips to the full 128 by 160 screen.
            graphics.setClip(0, 0, 128, 160);
            switch (phase) {
                // While the script loads, the loading screen is drawn on black, and nothing is
                // drawn if it is absent.
                case -1:
                    if (game.loadingScreen == null) {
                        return;
                    }
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 128, 160);
                    game.loadingScreen.draw(graphics);
                    break;
                case 0:
                    graphics.drawImage(backgroundImage, scrollX, scrollY, Graphics.TOP
                            | Graphics.LEFT);
                    // The cursor sprite from indexImage is 16 pixels wide per frame and is drawn
                    // at the selected hotspot, shifted with the background.
                    ImageUtil.drawRegion(graphics,
                            hotspots[selected].pixelX + scrollX,
                            hotspots[selected].pixelY + scrollY,
                            16, 32, frame * 16, 0, indexImage);
                    graphics.setColor(0);
                    // Eleven bands 16 pixels apart cover rows 0 to 176: at fadeAlpha 16 the screen
                    // is black, at 8 half of each 16-pixel row shows, and at 0 nothing is covered.
                    for (int i = 0; i < 10 + 1; i++) {
                        graphics.fillRect(
                                0,
                                0 + i * 16,
                                128,
                                fadeAlpha);
                    }
                    break;
                case 1:
                    graphics.drawImage(backgroundImage, scrollX, scrollY, Graphics.TOP
                            | Graphics.LEFT);
                    ImageUtil.drawRegion(graphics,
                            hotspots[selected].pixelX + scrollX,
                            hotspots[selected].pixelY + scrollY,
                            16, 32, frame * 16, 0, indexImage);
                    // Phase 1 adds the area name, a black strip along the bottom with the
                    // scrolling label, and the locked message while it is shown.
                    ImageUtil.drawMessage(graphics, sceneNames[selected], 40, -60);
                    graphics.setColor(0);
                    graphics.fillRect(0, 144, 128, 16);
                    graphics.setColor(0xffffff);
                    graphics.drawString(sceneLabels[selected], labelX, 144,
                            Graphics.TOP | Graphics.LEFT);
                    if (showMessage) {
                        ImageUtil.drawMessage(graphics, "场景未开放", 0, 0);
                    }
                    break;
                case 2:
                    graphics.drawImage(backgroundImage, scrollX, scrollY, Graphics.TOP
                            | Graphics.LEFT);
                    ImageUtil.drawRegion(graphics,
                            hotspots[selected].pixelX + scrollX,
                            hotspots[selected].pixelY + scrollY,
                            16, 32, frame * 16, 0, indexImage);
                    graphics.setColor(0);
                    for (int i = 0; i < 10 + 1; i++) {
                        graphics.fillRect(
                                0,
                                0 + i * 16,
                                128,
                                fadeAlpha);
                    }
                    break;
            }
        } catch (Exception x) {
            System.out.println("绘制世界失败" + x.toString());
        }
    }

    /**
     * Prepares the script for loading; the world script id is fixed at 1.
     */
    public final void createResource() {
        try {
            if (game.loadingScreen == null) {
                game.loadingScreen = new Game();
            }
            game.resources = new ResourcePackage();
            // The script is read from the package, which is released right away so that only its
            // bytes remain.
            game.resources.load("/scene.bin");
            worldId = 1;
            worldText = "/scene/world_" + worldId + ".txt";
            worldBytes = game.resources.readResource(worldText);
            game.resources.release();
            game.resources = null;
            worldText = null;
            worldText = new String(worldBytes, "UTF-8");
            // Tokens split on whitespace, so names and labels in the script cannot contain spaces.
            tokenizer = new Tokenizer(worldText, " \t\n\r\f", "");
            worldText = null;
            // The first two tokens are skipped before the command loop.
            tokenizer.nextToken();
            tokenizer.nextToken();
            phase = -1;
            loading = true;
            showMessage = false;
            // selected stays -1 until End sets it from the player's world link.
            selected = -1;
            labelX = 112;
            System.gc();
        } catch (Exception x) {
            System.out.println("创建世界资源失败" + x.toString());
        }
    }

    /**
     * Drops all loaded images, tables and links and resets the three screen-switch flags to false.
     */
    public final void releaseResource() {
        indexImage = null;
        backgroundImage = null;
        sceneNames = null;//所有选择热区的名字和对于的提示信息
        sceneLabels = null;
        for (int i = 0; i < hotspots.length; ++i) {
            hotspots[i] = null;
        }
        hotspots = null;
        for (int i = 0; links != null && i < links.length; i++) {
            links[i] = null;
        }
        links = null;
        sceneReady = false;
        pendingScene = false;
        pendingMovie = false;
    }

    public final void update() {
        try {
            // Once the fade-out has set sceneReady, this switches to whichever target keyPressed
            // chose.
            if (sceneReady) {
                if (pendingScene) {
                    game.setCurrent(game.scene);
                }
                if (pendingMovie) {
                    game.setCurrent(game.movie);
                }
            }
            switch (phase) {
                case -1:
                    // Runs one script command per update; an unrecognised token is consumed with
                    // no effect, and the 100 ms sleep spaces out the loading steps.
                    command = tokenizer.nextToken();
                    if (command.equals("LoadImage")) {
                        loadImage();
                    } else if (command.equals("SetWorld")) {
                        setWorld();
                    } else if (command.equals("LoadIndex")) {
                        loadIndex();
                    } else if (command.equals("SetSound")) {
                        setSound();
                    } else if (command.equals("End")) {
                        endScene();
                    } else if (command.equals("SetWorldMovie")) {
                        setMovieLinks();
                    }
                    Thread.sleep(100L);
                    System.gc();
                    break;
                case 0:
                    // Fade-in: from 16 in steps of 4 the bands vanish in four updates, and the
                    // fifth update enters phase 1 and lets keys through.
                    if (this.fadeAlpha > 0) {
                        this.fadeAlpha -= 4;
                    } else {
                        fadeAlpha = 0;
                        phase = 1;
                        loading = false;//加载完毕
                    }
                    break;
                case 1:
                    // frameTick cycles from 0 to 3, giving cursor frame 0 for two updates and
                    // frame 1 for two.
                    if (++frameTick >= 4) {
                        frameTick = 0;
                    }
                    if (frameTick < 2) {
                        frame = 0;
                    } else {
                        frame = 1;
                    }
                    // The label scrolls 4 pixels per update, and changing the selection resets it
                    // to 112, as does its end passing the left edge.
                    labelX -= 4;
                    // For example, a label 60 pixels wide resets once labelX drops below -60.
                    if (labelX < -stringWidth(sceneLabels[selected])) {
                        labelX = 112;
                    }
                    // The locked message stays for messageTimer updates and then hides.
                    if (showMessage) {
                        if (messageTimer > 0) {
                            messageTimer--;
                        } else {
                            showMessage = false;
                        }
                    }
                    break;
                case 2:
                    // Fade-out: from 0 to 16 in four updates, and then sceneReady lets the top of
                    // update switch screens.
                    if (fadeAlpha < 16) {
                        fadeAlpha += 4;
                    } else {
                        fadeAlpha = 16;
                        sceneReady = true;
                    }
                    break;
            }
        } catch (Exception t) {
            System.out.println("更新世界失败" + t.toString());
        }
    }

    /**
     * Acts only in phase 1; keys are ignored while loading, and a shown message takes one key
     * press to dismiss.
     */
    public final void keyPressed(int key) {
        System.out.println("当前流程ID： " + GameData.storyFlags[0]);
        if (loading) {
            return;
        }
        if (showMessage) {
            showMessage = false;
            return;
        }
        switch (phase) {
            case 1:
                switch (key) {
                    // 52 and 54 are the MIDP codes for keypad 4 and 6; with -3 and -4 they move
                    // the selection, wrapping at both ends, and restart the label scroll.
                    case -3:
                    case 52:
                        if (--selected < 0) {
                            selected = hotspots.length - 1;
                        }
                        labelX = 112;
                        return;
                    case -4:
                    case 54:
                        if (++selected >= hotspots.length) {
                            selected = 0;
                        }
                        labelX = 112;
                        return;
                    // These are the confirm keys, including keypad 5 (53).
                    case -6:
                    case -5:
                    case 53:
                        // worldFlags is indexed by hotspot. A flag of 0 shows the locked message
                        // for 10 updates.
                        if (GameData.worldFlags[selected] == 0) {//0代表关闭，1开启
                            showMessage = true;
                            messageTimer = 10;
                            return;
                        }

                        // The first link on this hotspot whose story flag lies within minValue to
                        // maxValue, inclusive, plays its movie instead of entering the scene.
                        if (links != null) {
                            for (int i = 0; i < links.length; i++) {
                                if (links[i].hotspot == selected) {
                                    if ((GameData.storyFlags[links[i].statIndex] >= links[i].minValue) && (GameData.storyFlags[links[i].statIndex] <= links[i].maxValue)) {
                                        game.transition.setActive(true);
                                        game.transition.reset();
                                        game.movie.dialogName = links[i].movieName;
                                        phase = 2;
                                        pendingMovie = true;
                                        return;
                                    }
                                }
                            }
                        }
                        // Otherwise the hotspot's destination becomes the camera target and the
                        // scene id for game.scene, and the fade-out starts.
                        game.player.camera.mapId = hotspots[selected].mapId;
                        game.player.camera.sceneId = hotspots[selected].sceneId;
                        game.player.camera.destX = hotspots[selected].destX;
                        game.player.camera.destY = hotspots[selected].destY;
                        game.player.camera.mapCol = hotspots[selected].mapCol;
                        game.player.camera.mapRow = hotspots[selected].mapRow;
                        game.player.camera.facing = hotspots[selected].facing;
                        game.transition.setActive(true);
                        game.transition.reset();
                        game.scene.sceneId = game.player.camera.sceneId;
                        phase = 2;
                        pendingScene = true;
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void loadImage() {
        try {
            System.out.println("LoadImage");
            backgroundImage = ImageUtil.loadImage("/image/" + tokenizer.nextToken());
            // The offset is a quarter of the size difference; for example, a 256-pixel-wide image
            // gives (128 - 256) >> 2 = -32.
            this.scrollX = (128 - backgroundImage.getWidth()) >> 2;
            this.scrollY = (160 - backgroundImage.getHeight()) >> 2;
        } catch (Exception x) {
            System.out.println("加载图像资源失败" + this.getClass().getName() + x.toString());
        }
    }

    /**
     * SetWorld reads a count, then eleven tokens per hotspot: a printed token, the name, x and y
     * in 16-pixel tiles, scene id, destX, destY, mapCol, mapRow, facing and the label.
     */
    private void setWorld() {
        try {
            System.out.println("SetWorld");
            int length = Integer.parseInt(tokenizer.nextToken());
            hotspots = new MapCursor[length];
            sceneNames = new String[length];
            sceneLabels = new String[length];
            for (int i = 0; i < length; i++) {
                System.out.println(tokenizer.nextToken());
                hotspots[i] = new MapCursor();
                sceneNames[i] = tokenizer.nextToken();//区域名称
                // Converts tiles to pixels; for example, 3 becomes 48.
                hotspots[i].pixelX = (short) (Short.parseShort(tokenizer.nextToken()) * 16);
                hotspots[i].pixelY = (short) (Short.parseShort(tokenizer.nextToken()) * 16);
                hotspots[i].sceneId = Short.parseShort(tokenizer.nextToken());
                hotspots[i].destX = Short.parseShort(tokenizer.nextToken());
                hotspots[i].destY = Short.parseShort(tokenizer.nextToken());
                hotspots[i].mapCol = Short.parseShort(tokenizer.nextToken());
                hotspots[i].mapRow = Short.parseShort(tokenizer.nextToken());
                hotspots[i].facing = Byte.parseByte(tokenizer.nextToken());
                sceneLabels[i] = tokenizer.nextToken();
                System.out.println(sceneLabels[i]);
            }
        } catch (Exception x) {
            System.out.println("创建世界失败" + x.toString());
        }
    }

    /**
     * SetWorldMovie reads a count, then per link a printed token, the hotspot, story flag index,
     * min, max and movie name; the numbers are parsed as bytes.
     */
    private void setMovieLinks() {
        try {
            System.out.println("SetMovieLink");
            int length = Integer.parseInt(tokenizer.nextToken());
            links = new MovieLink[length];
            for (int i = 0; i < length; ++i) {
                links[i] = new MovieLink();
                System.out.println(tokenizer.nextToken());

                links[i].hotspot = Byte.parseByte(tokenizer.nextToken());
                links[i].statIndex = Byte.parseByte(tokenizer.nextToken());
                links[i].minValue = Byte.parseByte(tokenizer.nextToken());
                links[i].maxValue = Byte.parseByte(tokenizer.nextToken());
                links[i].movieName = tokenizer.nextToken();
                System.out.println(links[i].movieName);
            }
        } catch (Exception x) {
            System.out.println("设置剧情连接区失败" + x.toString());
        }
    }

    /**
     * Ends the script: the cursor starts on the player's last world hotspot, the script data is
     * dropped, and phase 0 begins fully black.
     */
    private void endScene() {
        System.out.println("SetEnd");
        selected = game.player.worldLink.hotspot;
        game.loadingScreen = null;
        tokenizer = null;
        worldBytes = null;
        worldText = null;//清除
        System.gc();
        phase = 0;
        resetFade();//阶段改变时都应该重新对渐显属性赋值设定
    }

    private void loadIndex() {
        try {
            System.out.println("LoadIndex");
            indexImage = ImageUtil.loadImage("/image/" + tokenizer.nextToken());
        } catch (Exception x) {
            System.out.println("加载选择指针失败" + x.toString());
        }
    }

    /**
     * Reads the sound file name and skips it.
     */
    private void setSound() {
        System.out.println("读取音乐文件");
        tokenizer.nextToken();
    }

    /**
     * Sets the starting band height for the phase just entered: 16 for the fade-in and 0 for the
     * fade-out.
     */
    private void resetFade() {
        switch (phase) {
            case 0:
                fadeAlpha = 16;//渐显直至覆盖全屏，屏幕全黑
                break;
            case 2:
                fadeAlpha = 0;
                break;
        }
    }
}
