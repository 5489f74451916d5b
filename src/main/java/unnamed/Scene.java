/*
 * Loads and runs one map scene. createResource reads the scene's text file from /scene.bin and
 * wraps it in a tokenizer, then update consumes one directive per call (image, map layers, links,
 * chests, NPCs, enemies, fight, weather, music, movie scripts) until "End" moves state from -1 to
 * 1. In state 1, update steps the opening wipe, the chest-opening timer or the player, and paint
 * draws the layers, chests, NPCs ordered around the player, the overlay, weather and the wipe
 * bars. Key events reach the player only after the wipe clears waiting. Transition flags make
 * update hand control to another screen through game.setCurrent, and releaseResource drops the
 * loaded data.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game reference used throughout is not declared here, so it comes from Scene2; it supplies
 * the player, the loading screen, the resource package and screen switching.
 */
public final class Scene extends Scene2 {
    /**
     * -1 while directives are still being parsed, 1 once "End" has run; no code here sets 0, and
     * update and paint do nothing scene-specific for it.
     */
    private byte state = -1;
    private Tokenizer tokenizer;  //用于解析 scene 文本资源文件中的指令
    private byte[] sceneData;  //存储从scene.bin 资源包中读取的原始字节数据   场景文本数据
    private String sceneText;  //byte[] --> String 存储场景指令文本  指令或内容
    /**
     * Holds the directive token read by the latest parsing step, compared by update against the
     * known directive names.
     */
    private String command;
    /**
     * Set by update when stepSlideIn finishes; from then on update does nothing but hand off to
     * the screen picked by the four flags below.
     */
    public boolean transitioning = false;  //设置场景是否处于类似过渡状态
    /**
     * These four flags are tested in this order while transitioning, so if several are true the
     * first one wins. Nothing in this class sets them true, and createResource clears them all.
     */
    public boolean fadeOutDone = false;
    public boolean fadeInDone = false;
    public boolean switchPending = false;
    public boolean returnPending = false;
    /**
     * Gates directive parsing in update: it is true only between a successful createResource and
     * releaseResource.
     */
    private boolean sceneLoaded = false;  //设置场景资源是否已加载完成
    public Image backgroundImage;  //存储加载自 scene 文件 LoadImage 指令指定的背景图片或瓦片图集
    private byte[][] baseLayer; //1 底层地图   存储地图的第一层（背景层），为一个二维 byte 数组。
    private byte[][] overlayLayer;  //2 中层地图  存储地图的第二层（中层），也为二维 byte 数组。在有三层地图的场景中使用。
    private byte[][] collisionLayer;   //3  碰撞地图：存储地图的最后一层，交给主角用于碰撞检测。
    /**
     * createResource resets this to -1 and LoadMap sets it, so paint draws the overlay layer only
     * after a LoadMap whose count was 3.
     */
    private byte layerCount;   //3 表示有三层地图，其他值表示两层地图
    public int mapWidth;  //存储当前加载地图的宽度
    public int mapHeight;   //存储当前加载地图的高度
    private Image weatherImage;  //用于在场景中绘制天气效果的精灵图片，加载自场景文件中的 SetWeather 指令。
    private boolean weatherOn;  //是否已设置天气效果的标志位。true 表示场景中已启用天气效果。
    private byte weatherFrame;  //天气动画帧计数器：用于控制天气精灵图片的动画帧。
    /**
     * Holds 0 or 1, derived from weatherFrame in update; paint passes it times 128 to drawRegion.
     */
    private byte weatherOffset;  //根据 weatherFrame 计算天气精灵图的 x 轴绘制偏移量。这个值会乘以屏幕宽度（128）
    public String musicPath;  //当前场景所使用的背景音乐路径字符串，从场景文件中的 SetSound 指令加载。
    public int sceneId;  //当前场景编号ID  用于加载对应的资源文件（scene_0.txt, scene_1.txt 等）。
    /**
     * Second token of the scene file; it is only printed, and parsing starts with the token after
     * it.
     */
    private String sceneHeader;
    public MapCursor[] mapLinks;  //存储场景中的地图跳转区域信息
    public MovieLink[] movieLinks;  //用于存储特定场景过渡时触发动画或剧情区域（类似“剧情触发器”）的数据
    public ItemData[] worldLinks;  //存储场景中的世界地图连接数据
    public BalkLink[] balkLinks;  //存储场景中的世界事件连接区数据
    /**
     * Set true by createResource and cleared only when stepSlideOut finishes, so keys are ignored
     * while loading and during the opening wipe.
     */
    public boolean waiting;  //标记当前是否处于场景等待状态，为 true 时不处理按键。
    public TreasureBox[] chests;  //表示场景中的宝箱集合，每个 TreasureBox 元素表示一个可打开的宝箱对象
    public byte chestIndex;  //当前操作的宝箱索引，表示玩家当前与哪个 chest 交互（或即将打开）。
    public boolean interacting;  //表示玩家当前是否在打开宝箱
    /**
     * paint shows the chest message only when this is 0; nothing in this class changes it.
     */
    public byte dialogState;
    public byte interactTimer;  //表示打开宝箱过程的计时器
    /**
     * Its label is drawn while a chest is being opened, and recharge is called on it when the
     * opening completes, either by timer or by a key press.
     */
    public Equipment chestItem;
    public Npc[] npcs;   //表示当前场景中的所有 NPC 数组，每个 Npc 元素为一个 NPC 对象。
    public byte npcIndex;
    public ItemInfo[] movieScripts;   //表示当前场景中用于播放剧情或过场动画的脚本数据数组，每个 ItemInfo 对象与某段剧情相关。
    public boolean blackScreen;   //表示当前是否处于黑屏状态
    /**
     * Static, so every Scene instance shares one enemy array; loadEnemies replaces it and
     * releaseResource frees each sprite before clearing it.
     */
    public static Monster[] enemies;   //表示场景中的所有怪物对象数组，Monster 是自定义的怪物类。
    public byte[] enemyIds;   //表示当前场景中的怪物 ID 列表
    /**
     * Cast from the parsed int, so a count above 127 wraps negative here while the arrays still
     * get the full length.
     */
    public byte enemyCount;   //表示当前场景中可用的怪物种类数量。
    public boolean hasFight;   //表示当前场景是否设置了战斗（SetFight 指令）。
    public byte stepCount;
    public String fightScript;  //表示当前场景中战斗使用的标识符，加载自 SetFight 指令。
    public boolean slidingClosed;  //表示当前场景是否正在执行遮罩向两端收起的开场动画。
    public boolean slidingOpen;   //表示当前场景是否正在执行遮罩向中间合拢的转场动画。

    //可视化
    public short wipeX1;   //表示第一个遮罩矩形的左上角 X 坐标。
    /**
     * Two black bars drawn by paint while sliding; resetWipe sets their start values and
     * stepSlideOut/stepSlideIn move them 10 pixels per update.
     */
    public short wipeY1;
    public short wipeW1;  //表示第一个遮罩矩形的宽度。
    public short wipeH1;   //第一个遮罩矩形的高度。
    public short wipeX2;
    public short wipeY2;
    public short wipeW2;
    public short wipeH2;

    /**
     * Draws only for state -1 (loading screen) and 1 (the scene); any exception is caught and
     * printed, so a failing frame leaves the rest of it undrawn.
     */
    public final void paint(Graphics graphics) {
        try {
            // Fixes drawing to the full 128x160 screen, since the layer and region helpers may
            // change the clip.
            graphics.setClip(0, 0, 128, 160);
            switch (state) {
                case -1:
                    // endScene clears the loading screen, so between End and the next
                    // createResource this state draws nothing.
                    if (game.loadingScreen == null) {
                        return;
                    }
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 128, 160);
                    game.loadingScreen.draw(graphics);
                    break;
                case 1:
                    // Returns before the chest message as well, so a black screen hides everything
                    // drawn by this method.
                    if (blackScreen) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 128, 160);
                        return;
                    }
                    //按主角视口左上角坐标绘制底层地图
                    ImageUtil.drawLayer(graphics, game.player.scrollX, game.player.scrollY, game.player.tileOffsetX, game.player.tileOffsetY, baseLayer, backgroundImage);
                    if (chests != null) {
                        for (int index = 0; index < chests.length; index++) {
                            // Only chests inside the view are drawn, tested with the shared
                            // TreasureBox tile size and drawn relative to the player's scroll
                            // offset.
                            if (game.isOnScreen(chests[index].x, chests[index].y, TreasureBox.tileWidth, TreasureBox.tileHeight)) {
                                chests[index].draw(graphics, game.player.scrollX, game.player.scrollY);
                            }
                        }
                    }
                    //位于主角上方的 NPC 先于主角绘制
                    if (npcs != null) {
                        for (int index = 0; index < npcs.length; index++) {
                            // NPCs above the player's pixelY go first and the rest are drawn after
                            // the player, so the sprite lower on screen overlaps; an NPC at
                            // exactly the player's y is drawn on top of the player. Each NPC is
                            // tested as a 16x32 box.
                            if (game.isOnScreen(npcs[index].x, npcs[index].y, 16, 32) && npcs[index].y < game.player.pixelY) {
                                npcs[index].draw(graphics, game.player.scrollX, game.player.scrollY);
                            }
                        }
                    }
                    game.player.paint(graphics);  //绘制主角
                    if (npcs != null) {
                        for (int index = 0; index < npcs.length; index++) {
                            if (game.isOnScreen(npcs[index].x, npcs[index].y, 16, 32) && npcs[index].y >= game.player.pixelY) {
                                npcs[index].draw(graphics, game.player.scrollX, game.player.scrollY);
                            }
                        }
                    }
                    // The overlay is drawn after the player and NPCs so it can cover them;
                    // two-layer maps have none.
                    if (layerCount == 3) {
                        ImageUtil.drawLayer(graphics, game.player.scrollX, game.player.scrollY, game.player.tileOffsetX, game.player.tileOffsetY, overlayLayer, backgroundImage);
                    }
                    if (weatherOn) {
                        // With weatherOffset 0 or 1 the fifth-from-last argument is 0 or 128,
                        // switching between two 128-pixel-wide parts of the weather image.
                        ImageUtil.drawRegion(graphics, 0, 0, 128, 160, 128 * weatherOffset, 0, weatherImage);
                    }

                    // Drawn last among the scene parts so the bars cover the map, sprites and
                    // weather alike.
                    if(slidingClosed || slidingOpen){
                        System.out.println("绘制主类闪屏");
                        graphics.setColor(0);
                        graphics.fillRect(wipeX1,wipeY1,wipeW1,wipeH1);
                        graphics.fillRect(wipeX2,wipeY2,wipeW2,wipeH2);
                    }
                    break;
            }
            // Runs for any state that did not return earlier, including state 0.
            if (!interacting) {
                return;
            }
            switch (dialogState) {
                case 0:
                    if (chestItem == null) {
                        break;
                    }
                    ImageUtil.drawMessage(graphics, chestItem.label, 0, 0);  //宝箱提示
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            System.out.println("Scene--Paint    " + e.toString());
        }
    }

    /**
     * Must run before update can parse: it resets every flow flag, ensures a loading screen
     * exists, reads the scene text into the tokenizer and puts the scene back into state -1 with
     * waiting set. On any exception the error is printed and sceneLoaded stays false, so update
     * never starts parsing.
     */
    public final void createResource() {
        System.out.println("2");
        try {
            this.transitioning = false;
            this.fadeOutDone = false;
            this.fadeInDone = false;
            this.returnPending = false;
            this.sceneLoaded = false;
            this.switchPending = false;
            this.interacting = false;
            this.blackScreen = false;
            if (game.loadingScreen == null) {
                game.loadingScreen = new Game();
            }
            // The package is opened only when absent, but it is released and cleared right after
            // the read below, so each createResource reopens /scene.bin.
            if (game.resources == null) {
                game.resources = new ResourcePackage();
                game.resources.load("/scene.bin");
            }
            // For sceneId 3 this reads the entry "/scene/scene_3.txt" from the package.
            this.sceneText = "/scene/scene_" + this.sceneId + ".txt";
            this.sceneData = game.resources.readResource(this.sceneText);
            game.resources.release();
            game.resources = null;
            this.sceneText = null;
            // The raw bytes are decoded as UTF-8 and then dropped from sceneText once the
            // tokenizer holds the text; sceneData is kept until endScene.
            this.sceneText = new String(this.sceneData, "UTF-8");
            System.out.println(this.sceneText);
            this.tokenizer = new Tokenizer(this.sceneText, " \t\n\r\f", "");
            this.sceneText = null;
            // The first token is discarded unread, and the second becomes the header; directives
            // start with the third token.
            this.tokenizer.nextToken();
            this.sceneHeader = this.tokenizer.nextToken();
            System.out.println(this.sceneHeader + "---76767676");
            // layerCount and musicPath are cleared here so values from the previous scene cannot
            // leak into this one before LoadMap or SetSound runs.
            this.layerCount = -1;
            this.musicPath = null;
            this.state = -1;
            this.sceneLoaded = true;
            this.slidingClosed = false;
            this.slidingOpen = false;
            // Keeps player input blocked until the opening wipe after End has finished.
            this.waiting = true;

            System.gc();
        } catch (Exception e) {
            //创建场景资源失败
            System.out.println("创建场景资源失败" + e.toString());
        }
    }

    /**
     * Drops every scene resource so it can be collected. state, layerCount and musicPath are reset
     * by createResource, not here, and the wipe fields are left as they are.
     */
    public final void releaseResource() {
        this.backgroundImage = null;
        this.baseLayer = null;
        this.overlayLayer = null;
        this.collisionLayer = null;
        this.weatherImage = null;
        int index;
        if (this.chests != null) {
            for (index = 0; index < this.chests.length; ++index) {
                this.chests[index] = null;
            }
            this.chests = null;
        }

        if (this.mapLinks != null) {
            for (index = 0; index < this.mapLinks.length; ++index) {
                this.mapLinks[index] = null;
            }
            this.mapLinks = null;
        }

        if (this.worldLinks != null) {
            for (index = 0; index < this.worldLinks.length; ++index) {
                this.worldLinks[index] = null;
            }
            this.worldLinks = null;
        }

        if (this.npcs != null) {
            for (index = 0; index < this.npcs.length; ++index) {
                // Called once per NPC slot, not once per scene, so a scene with three NPCs calls
                // it three times.
                Npc.releaseShared();
                this.npcs[index] = null;
            }
            this.npcs = null;
        }

        if (this.balkLinks != null) {
            for (index = 0; index < this.balkLinks.length; ++index) {
                this.balkLinks[index] = null;
            }
            this.balkLinks = null;
        }

        if (this.movieLinks != null) {
            for (index = 0; index < this.movieLinks.length; ++index) {
                this.movieLinks[index] = null;
            }
            this.movieLinks = null;
        }

        if (this.movieScripts != null) {
            for (index = 0; index < this.movieScripts.length; ++index) {
                this.movieScripts[index] = null;
            }
            this.movieScripts = null;
        }

        // The static enemies array is also cleared here, which affects every Scene instance
        // sharing it.
        if (enemies != null) {
            for (index = 0; index < enemies.length; ++index) {
                enemies[index].releaseSprite();
                enemies[index] = null;
            }
            enemies = null;
        }

        this.hasFight = false;
        this.fightScript = null;
        this.enemyIds = null;
        this.sceneData = null;
        this.sceneText = null;
        this.tokenizer = null;
        this.transitioning = false;
        this.sceneLoaded = false;
        this.weatherOn = false;
        System.gc();
    }

    //用于控制场景状态切换与更新逻辑
    public final void update() {
        // Exceptions from any step, including directive loaders without their own catch, are
        // printed here, and the next call carries on with the next token.
        try {
            // transitioning stays true until createResource or releaseResource clears it, so
            // setCurrent is called again on each update in the meantime.
            if (transitioning) {  //过渡动画结束后切换至另一个状态
                if (fadeOutDone) {
                    game.setCurrent(game.scene);
                } else if (fadeInDone) {
                    game.setCurrent(game.menuScreen);
                } else if (switchPending) {
                    game.setCurrent(game.worldScreen);
                } else if (returnPending) {
                    game.setCurrent(game.movie);
                }

            } else {
                switch (this.state) {
                    // Only one directive is handled per update call, so a scene file with 12
                    // directives takes at least 12 updates plus 12 sleeps of 100 ms before End.
                    case -1:  //逐条解析场景指令
                        if (this.sceneLoaded) {  //场景资源加载

                            // Keeps the closing wipe off while loading, so the End step sets up
                            // only the opening wipe.
                            this.slidingOpen = false;
                            this.command = this.tokenizer.nextToken();
                            if (this.command.equals("LoadImage")) {
                                this.loadImage();
                            } else if (this.command.equals("LoadMap")) {
                                this.loadMap();
                            } else if (this.command.equals("MapLink")) {
                                this.loadMapLinks();
                            } else if (this.command.equals("SetSound")) {
                                this.setMusic();
                            } else if (this.command.equals("WorldLink")) {
                                this.loadWorldLinks();
                            } else if (this.command.equals("MovieLink")) {
                                this.loadMovieLinks();
                            } else if (this.command.equals("SetTre")) {
                                this.loadChests();
                            } else if (this.command.equals("SetNpc")) {
                                this.loadNpcs();
                            } else if (this.command.equals("SetEnemy")) {
                                this.loadEnemies();
                            } else if (this.command.equals("SetFight")) {
                                this.loadFight();
                            } else if (this.command.equals("SetBalk")) {
                                this.loadBalkLinks();
                            } else if (this.command.equals("SetWeather")) {
                                this.loadWeather();
                            } else if (this.command.equals("SetMovieScript")) {
                                this.loadMovieScript();
                            } else if (this.command.equals("End")) {
                                this.endScene();
                                System.gc();
                            }
                            // The sleep and collection run after every directive, known or not,
                            // spreading the loading work across frames.
                            Thread.sleep(100L);
                            System.gc();
                        }
                        break;
                    case 0:
                        break;
                    case 1:
                        // The opening wipe runs first and blocks both chest handling and player
                        // updates until it ends, then releases input and lets the player check the
                        // trigger areas at the starting spot.
                        if (this.slidingClosed) {
                            if (this.stepSlideOut()) {
                                this.waiting = false;
                                game.player.checkTriggers();
                            }
                        } else if (this.slidingOpen) {
                            // When the closing wipe ends, transitioning is set and the next update
                            // hands control to another screen.
                            if(this.stepSlideIn()){  //动画结束 切换
                                this.transitioning = true;
                            }

                        } else if(this.interacting){
                            // The pre-increment and the extra increment advance the timer by two
                            // per update: from 0 it reads 2, 4, ..., 20, then 21 fails the test,
                            // so completion runs on the eleventh update.
                            if (++this.interactTimer < 20) {
                                this.interactTimer++;
                            } else {
                                this.interactTimer = 0;
                                // Completion sets the chest's frameIndex slot in
                                // GameData.chestFlags to 1. keyPressed repeats these same four
                                // steps, so both paths must change together.
                                GameData.chestFlags[chests[this.chestIndex].flagIndex] = 1;
                                this.chestItem.recharge();
                                this.interacting = false;
                            }
                        } else {
                            game.player.update();
                        }

                        // weatherFrame cycles 0..6, so over seven updates the offset is 0 for
                        // three frames (0-2) and 1 for four (3-6).
                        if (this.weatherOn) {
                            ++this.weatherFrame;
                            if (weatherFrame > 6) {
                                weatherFrame = 0;
                            }
                            if (weatherFrame < 3) {
                                weatherOffset = 0;
                            } else {
                                weatherOffset = 1;
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            System.out.println("更新场景类失败" + e.toString());
        }
    }

    /**
     * weatherOn is set before the image loads, so it stays true even when the load throws.
     */
    private void loadWeather() {
        try {
            System.out.println("SetWeather");
            weatherOn = true;
            weatherImage = Image.createImage("/image/" + tokenizer.nextToken());
        } catch (Exception e) {
            System.out.println("设置天气失败" + e.toString());
        }
    }

    /**
     * Each script takes nine tokens: one discarded byte, then x, y, width, height, flagIndex,
     * minValue, maxValue and the script name. The count comes first.
     */
    private void loadMovieScript() {
        try {
            System.out.println("SetMovieScript");
            int movieCount = Integer.parseInt(tokenizer.nextToken());
            this.movieScripts = new ItemInfo[movieCount];

            for (int movieIndex = 0; movieIndex < movieCount; ++movieIndex) {
                this.movieScripts[movieIndex] = new ItemInfo();
                // The skipped value is still parsed, so it must be a valid byte or the rest of the
                // directive is abandoned with later slots left null.
                Byte.parseByte(this.tokenizer.nextToken());
                this.movieScripts[movieIndex].x = Byte.parseByte(this.tokenizer.nextToken());
                this.movieScripts[movieIndex].y = Byte.parseByte(this.tokenizer.nextToken());
                this.movieScripts[movieIndex].width = Byte.parseByte(this.tokenizer.nextToken());
                this.movieScripts[movieIndex].height = Byte.parseByte(this.tokenizer.nextToken());
                this.movieScripts[movieIndex].flagIndex = Byte.parseByte(this.tokenizer.nextToken());
                this.movieScripts[movieIndex].minValue = Byte.parseByte(this.tokenizer.nextToken());
                this.movieScripts[movieIndex].maxValue = Byte.parseByte(this.tokenizer.nextToken());
                this.movieScripts[movieIndex].script = this.tokenizer.nextToken();
                System.out.println(this.movieScripts[movieIndex].script);
            }
        } catch (Exception e) {
            System.out.println("SetMovieScript" + e.toString());
        }
    }

    /**
     * A key press during chest opening finishes it at once, running the same four steps as
     * update's timer path and not passing the key on.
     */
    public final void keyPressed(int keyCode) {
        if (this.interacting) {
            this.interactTimer = 0;
            GameData.chestFlags[chests[this.chestIndex].flagIndex] = 1;
            this.chestItem.recharge();
            this.interacting = false;
            return;
        }
        switch (this.state) {
            case 1:
                // Keys are dropped while waiting, so input given during loading or the opening
                // wipe is lost rather than queued.
                if (waiting) {
                    return;
                }
                game.player.keyPressed(keyCode);
                break;
        }
    }

    /**
     * Unlike keyPressed this has no chest check, so a release during chest opening is simply
     * dropped by waiting or passed to the player.
     */
    public final void keyReleased(int keyCode) {
        switch (this.state) {
            case 1:
                if (waiting) {
                    return;
                }
                game.player.keyReleased(keyCode);
                break;
        }
    }

    private void loadImage() {
        try {
            System.out.println("加载场景图素");
            // The token is a file name resolved under /image/; this single image serves as the
            // tile set for every map layer.
            this.backgroundImage = ImageUtil.loadImage("/image/" + this.tokenizer.nextToken());
        } catch (Exception e) {
            System.out.println("LoadImage" + e.toString());
        }

    }

    /**
     * Reads the layer count, then two or three map files under /map/, copies the size to the
     * player and shares the collision layer with it. It also sets ImageUtil's visible tile window.
     */
    private void loadMap() {
        try {
            System.out.println("加载场景图层数组");
            this.layerCount = Byte.parseByte(this.tokenizer.nextToken());  //获取该地图地上n层
            String filePath = null;
            // With 3 the order is base, overlay, collision; any other count reads only base and
            // collision, and overlayLayer keeps whatever it held before.
            if (layerCount == 3) {  //地上3层
                filePath = "/map/" + this.tokenizer.nextToken();
                this.baseLayer = ImageUtil.loadLayer(filePath);  //获取第一层地图
                filePath = "/map/" + this.tokenizer.nextToken();
                this.overlayLayer = ImageUtil.loadLayer(filePath);  //获取第二层地图
                filePath = "/map/" + this.tokenizer.nextToken();
                this.collisionLayer = ImageUtil.loadLayer(filePath);  //获取第三层地图
            } else {
                filePath = "/map/" + this.tokenizer.nextToken();
                this.baseLayer = ImageUtil.loadLayer(filePath);  //获取第一层底层地图
                filePath = "/map/" + this.tokenizer.nextToken();
                this.collisionLayer = ImageUtil.loadLayer(filePath);  //获取碰撞层地图
            }

            // 设置mapWidth & mapHeight & 主类世界地图宽高
            this.mapWidth = ImageUtil.getMapWidth();
            this.mapHeight = ImageUtil.getMapHeight();
            game.player.mapWidth = this.mapWidth;
            game.player.mapHeight = this.mapHeight;
            // The player gets the same array object, so changes made through
            // game.player.collisionMap are seen by this scene too.
            game.player.collisionMap = null;
            game.player.collisionMap = this.collisionLayer;  //碰撞层
            // A 12-column map shows 10 columns, any other width 11; 9 rows are shown in both
            // cases.
            if (this.mapWidth == 12) {
                ImageUtil.visibleCols = 10;
                ImageUtil.visibleRows = 9;
                ImageUtil.offsetX = 0;
                ImageUtil.offsetY = 0;
            } else {
                ImageUtil.visibleCols = 11;
                ImageUtil.visibleRows = 9;
                ImageUtil.offsetX = 0;
                ImageUtil.offsetY = 0;
            }

        } catch (Exception e) {
            System.out.println("LoadMap" + e.toString());
        }
    }

    //设置当前场景中所有与地图相关的跳转连接点
    private void loadMapLinks() {
        // Each link takes eight tokens: a name that is printed and discarded, then mapId, sceneId,
        // destX, destY, mapCol, mapRow as shorts and facing as a byte.
        try {
            System.out.println("setMapLink");
            int linkCount = Integer.parseInt(this.tokenizer.nextToken());
            this.mapLinks = new MapCursor[linkCount];

            for (int linkIndex = 0; linkIndex < linkCount; ++linkIndex) {
                this.mapLinks[linkIndex] = new MapCursor();
                System.out.println(this.tokenizer.nextToken());
                this.mapLinks[linkIndex].mapId = Short.parseShort(this.tokenizer.nextToken());
                this.mapLinks[linkIndex].sceneId = Short.parseShort(this.tokenizer.nextToken());
                this.mapLinks[linkIndex].destX = Short.parseShort(this.tokenizer.nextToken());
                this.mapLinks[linkIndex].destY = Short.parseShort(this.tokenizer.nextToken());
                this.mapLinks[linkIndex].mapCol = Short.parseShort(this.tokenizer.nextToken());
                this.mapLinks[linkIndex].mapRow = Short.parseShort(this.tokenizer.nextToken());
                this.mapLinks[linkIndex].facing = Byte.parseByte(this.tokenizer.nextToken());
            }
        } catch (Exception e) {
            System.out.println("设置地图连接区失败" + e.toString());
        }

    }

    /**
     * Each link takes six tokens: a printed, discarded name, hotspot, statIndex, minValue,
     * maxValue and the movie name.
     */
    private void loadMovieLinks() {
        try {
            System.out.println("setMovieLink");
            int linkCount = Integer.parseInt(this.tokenizer.nextToken());
            this.movieLinks = new MovieLink[linkCount];

            for (int linkIndex = 0; linkIndex < linkCount; ++linkIndex) {
                this.movieLinks[linkIndex] = new MovieLink();
                System.out.println(this.tokenizer.nextToken());
                this.movieLinks[linkIndex].hotspot = Byte.parseByte(this.tokenizer.nextToken());
                this.movieLinks[linkIndex].statIndex = Byte.parseByte(this.tokenizer.nextToken());
                this.movieLinks[linkIndex].minValue = Byte.parseByte(this.tokenizer.nextToken());
                this.movieLinks[linkIndex].maxValue = Byte.parseByte(this.tokenizer.nextToken());
                this.movieLinks[linkIndex].movieName = this.tokenizer.nextToken();
                System.out.println(this.movieLinks[linkIndex].movieName);
            }
        } catch (Exception e) {
            System.out.println("设置剧情连接区失败" + e.toString());
        }

    }

    /**
     * No catch here, so a bad number ends this directive in update's catch with the remaining
     * slots null. Each link takes four tokens: a printed, discarded name, tile, worldId and
     * hotspot.
     */
    private void loadWorldLinks() {
        System.out.println("setWorldLink");
        int linkCount = Integer.parseInt(this.tokenizer.nextToken());
        this.worldLinks = new ItemData[linkCount];

        for (int linkIndex = 0; linkIndex < linkCount; ++linkIndex) {
            this.worldLinks[linkIndex] = new ItemData();
            System.out.println(this.tokenizer.nextToken());
            this.worldLinks[linkIndex].tile = Byte.parseByte(this.tokenizer.nextToken());
            this.worldLinks[linkIndex].worldId = Byte.parseByte(this.tokenizer.nextToken());
            this.worldLinks[linkIndex].hotspot = Byte.parseByte(this.tokenizer.nextToken());
            System.out.println(this.worldLinks[linkIndex].tile);
        }
    }

    /**
     * Each chest takes six tokens: id, flagIndex, itemType, itemIndex, then x and y in tiles.
     */
    private void loadChests() {
        try {
            System.out.println("SetTre");
            int chestCount = Integer.parseInt(this.tokenizer.nextToken());
            this.chests = new TreasureBox[chestCount];

            for (int chestIndex = 0; chestIndex < chestCount; ++chestIndex) {
                this.chests[chestIndex] = new TreasureBox(game);
                this.chests[chestIndex].id = Byte.parseByte(this.tokenizer.nextToken());
                this.chests[chestIndex].flagIndex = Byte.parseByte(this.tokenizer.nextToken());
                this.chests[chestIndex].itemType = Byte.parseByte(this.tokenizer.nextToken());
                this.chests[chestIndex].itemIndex = Byte.parseByte(this.tokenizer.nextToken());
                // Shifting by 4 turns tiles into 16-pixel units, so tile 5 becomes pixel 80; tiles
                // above 2047 overflow the short cast and wrap negative.
                this.chests[chestIndex].x = (short) (Short.parseShort(this.tokenizer.nextToken()) << 4);
                this.chests[chestIndex].y = (short) (Short.parseShort(this.tokenizer.nextToken()) << 4);
            }
        } catch (Exception e) {
            System.out.println("设置宝箱失败" + e.toString());
        }
    }

    /**
     * Each NPC takes eight tokens: a discarded byte, imageId, frame, x and y in tiles (stored as
     * pixels by the shift), flagId, another discarded byte and the script name.
     */
    private void loadNpcs() {
        try {
            System.out.println("SetNpc");
            int npcCount = Integer.parseInt(this.tokenizer.nextToken());
            this.npcs = new Npc[npcCount];

            for (int npcIndex = 0; npcIndex < npcCount; ++npcIndex) {
                this.npcs[npcIndex] = new Npc(game);
                Byte.parseByte(this.tokenizer.nextToken());
                this.npcs[npcIndex].imageId = Byte.parseByte(this.tokenizer.nextToken());
                this.npcs[npcIndex].frame = Byte.parseByte(this.tokenizer.nextToken());
                this.npcs[npcIndex].x = (short) (Short.parseShort(this.tokenizer.nextToken()) << 4);
                this.npcs[npcIndex].y = (short) (Short.parseShort(this.tokenizer.nextToken()) << 4);
                this.npcs[npcIndex].flagId = Byte.parseByte(this.tokenizer.nextToken());
                // Like the first skipped field, this one must still parse as a byte, or the
                // directive stops here.
                Byte.parseByte(this.tokenizer.nextToken());
                this.npcs[npcIndex].script = this.tokenizer.nextToken();
                System.out.println(this.npcs[npcIndex].script);
            }
        } catch (Exception e) {
            System.out.println("设置NPC失败" + e.toString());
        }
    }

    /**
     * Each entry takes six tokens: a discarded byte, tile, flagIndex, minValue, maxValue and the
     * script name.
     */
    private void loadBalkLinks() {
        try {
            System.out.println("SetBalk");
            int linkCount = Integer.parseInt(this.tokenizer.nextToken());
            this.balkLinks = new BalkLink[linkCount];

            for (int linkIndex = 0; linkIndex < linkCount; ++linkIndex) {
                this.balkLinks[linkIndex] = new BalkLink();
                Byte.parseByte(this.tokenizer.nextToken());
                this.balkLinks[linkIndex].tile = Byte.parseByte(this.tokenizer.nextToken());
                this.balkLinks[linkIndex].flagIndex = Byte.parseByte(this.tokenizer.nextToken());
                this.balkLinks[linkIndex].minValue = Byte.parseByte(this.tokenizer.nextToken());
                this.balkLinks[linkIndex].maxValue = Byte.parseByte(this.tokenizer.nextToken());
                this.balkLinks[linkIndex].script = this.tokenizer.nextToken();
                System.out.println(this.balkLinks[linkIndex].script);
            }
        } catch (Exception e) {
            System.out.println("加载世界事件连接区失败" + e.toString());
        }

    }

    /**
     * Only records that this scene has a fight and its script name; nothing here starts a fight.
     */
    private void loadFight() {
        try {
            System.out.println("SetFight");
            this.hasFight = true;
            this.fightScript = this.tokenizer.nextToken();
            System.out.println(this.fightScript);
        } catch (Exception e) {
            System.out.println("设置战斗失败" + e.toString());
        }

    }

    /**
     * Each enemy takes eleven tokens: slotIndex, name, spawnable, hp, attack, defense, skillId,
     * moneyGain, expGain, dropId and an image file under /image/.
     */
    private void loadEnemies() {
        try {
            System.out.println("SetEnemy");
            int enemyCount = Integer.parseInt(this.tokenizer.nextToken());
            // Replaces the shared static array, so an earlier scene's sprites still referenced
            // there are dropped without releaseSprite.
            enemies = new Monster[enemyCount];
            this.enemyIds = new byte[enemyCount];
            this.enemyCount = (byte) enemyCount;

            for (int enemyIndex = 0; enemyIndex < enemyCount; ++enemyIndex) {
                enemies[enemyIndex] = new Monster(game);
                enemies[enemyIndex].slotIndex = Byte.parseByte(this.tokenizer.nextToken());
                enemies[enemyIndex].displayName = this.tokenizer.nextToken();
                enemies[enemyIndex].spawnable = Byte.parseByte(this.tokenizer.nextToken());
                enemies[enemyIndex].hp = Short.parseShort(this.tokenizer.nextToken());
                enemies[enemyIndex].attack = Short.parseShort(this.tokenizer.nextToken());
                enemies[enemyIndex].defense = Short.parseShort(this.tokenizer.nextToken());
                enemies[enemyIndex].skillId = Short.parseShort(this.tokenizer.nextToken());
                enemies[enemyIndex].moneyGain = Short.parseShort(this.tokenizer.nextToken());
                enemies[enemyIndex].expGain = Short.parseShort(this.tokenizer.nextToken());
                enemies[enemyIndex].dropId = Byte.parseByte(this.tokenizer.nextToken());
                String path = "/image/" + this.tokenizer.nextToken();
                enemies[enemyIndex].sprite = ImageUtil.loadImage(path);
                // The frame is the full image width and half its height: a 32x64 image gives
                // 32x32. Both values are cast to byte, so sizes above 127 wrap.
                enemies[enemyIndex].frameWidth = (byte) enemies[enemyIndex].sprite.getWidth();
                enemies[enemyIndex].frameHeight = (byte) (enemies[enemyIndex].sprite.getHeight() / 2);
                System.out.println(path);
                this.enemyIds[enemyIndex] = enemies[enemyIndex].slotIndex;
            }
        } catch (Exception e) {
            System.out.println("设置敌人失败" + e.toString());
        }

    }

    /**
     * Runs on the End directive: switches to the running state, sets up the opening wipe and drops
     * the parsing data.
     */
    private void endScene() {
        // With the loading screen cleared, paint draws nothing in state -1 until createResource creates
        // a new one.
        game.loadingScreen = null;

        this.state = 1;
        slidingClosed = true;
        slidingOpen = false;
        // Must follow the flag changes, since resetWipe picks its rectangle layout from
        // slidingClosed and slidingOpen.
        this.resetWipe();
        this.tokenizer = null;
        this.sceneText = null;
        this.sceneData = null;
        // Called once the map and player data are in place, before the first state-1 paint.
        game.player.syncWithCamera();
    }

    /**
     * No catch here, so a missing token ends in update's catch and musicPath stays null.
     */
    private void setMusic() {
        this.musicPath = "/mid/" + this.tokenizer.nextToken();
    }

    /**
     * Starting from resetWipe's layout, the top bar shrinks 80 to 0 and the bottom bar slides from
     * y 80 to 160, taking eight calls; it clears slidingClosed itself on the last one.
     */
    private boolean stepSlideOut() {
        boolean finished = false;

        if (this.wipeH1 > 0) {
            this.wipeH1 -= 10;
        }
        if (this.wipeH2 > 0) {
            this.wipeH2 -= 10;
            this.wipeY2 += 10;
        }
        // wipeH2 only falls from 160 to 80, so the bottom bar is judged by its top edge reaching
        // the screen bottom rather than by its height.
        if (this.wipeH1 <= 0 && this.wipeY2 >= 160) {
            finished = true;
            this.slidingClosed = false;
        }

        return finished;
    }

    /**
     * From the slidingOpen layout both bars grow 0 to 80 while the bottom bar moves up from 160 to
     * 80, closing in eight calls. slidingOpen is not cleared here; the next parsing step clears
     * it.
     */
    private boolean stepSlideIn() {
        boolean finished = false;
        if (this.wipeH1 < 80) {
            this.wipeH1 += 10;
        }
        if (this.wipeH2 < 80) {
            this.wipeH2 += 10;
            this.wipeY2 -= 10;
        }
        if (this.wipeH1 >= 80 && this.wipeH2 >= 80) {
            finished = true;
        }
        return finished;
    }

    /**
     * Sets the bar rectangles for whichever wipe flag is true; with both false it changes nothing.
     */
    public final void resetWipe() {
        // Screen fully covered: top bar 0-80, bottom bar from 80 with height 160, extending past
        // the 160-pixel clip.
        if (this.slidingClosed) {
            this.wipeX1 = 0;
            this.wipeY1 = 0;
            this.wipeW1 = 128;
            this.wipeH1 = 80;
            this.wipeX2 = 0;
            this.wipeY2 = 80;
            this.wipeW2 = 128;
            this.wipeH2 = 0xa0;
        }

        // Screen uncovered: both bars have zero height, the bottom one starting at the screen
        // bottom.
        if (this.slidingOpen) {
            this.wipeX1 = 0;
            this.wipeY1 = 0;
            this.wipeW1 = 128;
            this.wipeH1 = 0;
            this.wipeX2 = 0;
            this.wipeY2 = 0xa0;
            this.wipeW2 = 128;
            this.wipeH2 = 0;
        }
    }

}
