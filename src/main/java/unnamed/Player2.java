/*
 * Moves the player one 16-pixel tile at a time on a collision grid and reacts to what lies on the
 * target tile or the tile reached. keyPressed sets a held direction, the facing and state 1. Each
 * update in state 1 then runs a step in phases: phase 0 tests the target tile for a chest, an NPC,
 * a dialog link or a blocking cell, and phases 1 and 2 each move 8 pixels, scrolling the view when
 * needed. On arrival, movie, map and world links and the battle step counter are checked, and the
 * first match hands control elsewhere with state set back to 0. syncWithCamera places the player
 * from the camera fields that a map link fills in.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player2
{
    private boolean moveUp;
    private boolean moveDown;
    private boolean moveLeft;
    private boolean moveRight;
    /**
     * Walking direction and sprite row: keyPressed sets 0 for up, 1 for down, 2 for left and 3 for
     * right, and paint uses it as the row of the sprite sheet.
     */
    public byte facing;
    /**
     * Step phase within state 1: 0 decides the step, 1 moves the first 8 pixels, and 2 moves the
     * last 8 pixels and runs the arrival checks.
     */
    private byte stepPhase;
    /**
     * Index into walkFrames; update only toggles it between 0 and 1 during a step and resets it to
     * 0 on arrival.
     */
    private byte frameIndex;
    /**
     * 0 is idle and makes update do nothing; 1 is walking. Every trigger that opens a chest,
     * dialog, screen change or battle sets it back to 0.
     */
    public byte state = 0;
    private byte tileSize = 16;
    private byte frameHeight = 32;
    public int tileX;
    public int tileY;
    /**
     * Top-left of the sprite in map pixels. pixelY sits one tile above the tile the feet stand on,
     * because the sprite is 32 pixels tall.
     */
    public int pixelX;
    public int pixelY;
    /**
     * Tile under the player's feet: mapCol is pixelX / 16 and mapRow is pixelY / 16 + 1.
     */
    public int mapCol;
    public int mapRow;
    /**
     * Top-left tile of the view, kept equal to scrollX / 16 and scrollY / 16 after each completed
     * step.
     */
    public int tileOffsetX;
    public int tileOffsetY;
    /**
     * View origin in map pixels; paint subtracts it from the player position.
     */
    public int scrollX;
    public int scrollY;
    /**
     * Set in phase 0 when this step should move the view along with the player, and cleared at the
     * end of phase 2.
     */
    public boolean scrolling = false;
    private final byte[] walkFrames = {1, 0, 1, 2};
    public int mapWidth;
    public int mapHeight;
    /**
     * Grid indexed [row][column]. A cell of 0 blocks movement, and other values are compared
     * against the tiles of the various links.
     */
    public byte[][] collisionMap;
    private Image spriteSheet;
    /**
     * Holds a map link's destination until syncWithCamera reads it.
     */
    public MapCursor camera;
    public ItemData worldLink;
    private Game2 game;
    /**
     * Per-phase displacement in pixels, plus or minus 8 on one axis, so the two moving phases add
     * up to one 16-pixel tile.
     */
    public int stepDx;
    public int stepDy;
    
    public Player2(Game2 game2)
    {
        game = game2;
        loadImages();
    }
    
    public final void paint(Graphics g)
    {
        // Source rectangle: column walkFrames[frameIndex] * 16, row facing * 32. For example,
        // facing 1 with frameIndex 1 reads the 16x32 cell at (0, 32).
        ImageUtil.drawRegion(g, pixelX - scrollX + ImageUtil.offsetX, pixelY - scrollY + ImageUtil.offsetY, tileSize, frameHeight, walkFrames[frameIndex] * tileSize, facing * frameHeight, spriteSheet);
    }
    
    public final void update()
    {
        switch(state)
        {
            case 0:
            default:
                break;

            case 1:
                boolean flag = true;
                // Phase 0 runs only at the start of a step. When the step is allowed, control
                // falls through to the phase 1 block below in the same update.
                if(stepPhase == 0)
                {
                    stepDx = 0;
                    stepDy = 0;
                    // Only one direction is taken per step, checked in the order up, down, left,
                    // right. The target is blocked when it lies off the grid or its cell is 0.
                    // stepDx and stepDy are set either way but only applied if the step goes
                    // ahead.
                    if(moveUp)
                    {
                        tileY = mapRow - 1;
                        tileX = mapCol;
                        if(tileY < 0 || collisionMap[tileY][tileX] == 0)
                            flag = false;
                        stepDy = -8;
                    } else
                    if(moveDown)
                    {
                        tileY = mapRow + 1;
                        tileX = mapCol;
                        if(tileY >= mapHeight || collisionMap[tileY][tileX] == 0)
                            flag = false;
                        stepDy = 8;
                    } else
                    if(moveLeft)
                    {
                        tileX = mapCol - 1;
                        tileY = mapRow;
                        if(tileX <= 0 || collisionMap[tileY][tileX] == 0)
                            flag = false;
                        stepDx = -8;
                    } else
                    if(moveRight)
                    {
                        tileY = mapRow;
                        tileX = mapCol + 1;
                        if(tileX >= mapWidth || collisionMap[tileY][tileX] == 0)
                            flag = false;
                        stepDx = 8;
                    }
                    // Chest and NPC positions are in pixels, so the target tile is shifted left by
                    // 4 (times 16) before comparing. A chest on the target tile always stops the
                    // walk, opened or not, and the method returns before stepPhase is set, so no
                    // movement happens.
                    if((game.scene.chests != null))
                    {
                        for(int i = 0; i < game.scene.chests.length; i++)
                            if(tileX << 4 == game.scene.chests[i].x && tileY << 4 == game.scene.chests[i].y)
                            {
                                state = 0;
                                // A chest whose chestFlags entry is 1 only blocks the way.
                                // Otherwise the scene shows the chest and takes its item from the
                                // table chosen by itemType: 0 weapons, 1 armors, 2 shoes, 3
                                // accessories, 5 items.
                                if(GameData.chestFlags[game.scene.chests[i].flagIndex] != 1)
                                {
                                    game.scene.chestIndex = game.scene.chests[i].id;
                                    game.scene.interacting = true;
                                    game.scene.dialogState = 0;
                                    System.out.println(game.scene.chests[i].itemType);
                                    switch(game.scene.chests[i].itemType)
                                    {
                                        default:
                                            break;

                                        case 0:
                                            game.scene.chestItem = game.weapons[game.scene.chests[i].itemIndex];
                                            break;

                                        case 1:
                                            game.scene.chestItem = game.armors[game.scene.chests[i].itemIndex];
                                            break;

                                        case 2:
                                            game.scene.chestItem = game.shoes[game.scene.chests[i].itemIndex];
                                            break;

                                        case 3:
                                            game.scene.chestItem = game.accessories[game.scene.chests[i].itemIndex];
                                            break;

                                        case 5:
                                            game.scene.chestItem = game.items[game.scene.chests[i].itemIndex];
                                            break;
                                    }
                                }
                                return;
                            }

                    }
                    // An NPC's y is one tile above the tile it stands on, like the player's
                    // pixelY, hence the +16. Only NPCs whose npcFlags entry is 0 react.
                    if((game.scene.npcs != null))
                        for(int j = 0; j < game.scene.npcs.length; j++)
                            if(tileX << 4 == game.scene.npcs[j].x && tileY << 4 == game.scene.npcs[j].y + 16 && GameData.npcFlags[game.scene.npcs[j].flagId] == 0)
                            {
                                state = 0;
                                game.scene.npcIndex = (byte)j;
                                // prevFrame keeps the frame the NPC had before turning. The new
                                // frame is the opposite of the player's facing in the same
                                // numbering, so a player facing up (0) gets an NPC frame of 1.
                                game.scene.npcs[j].prevFrame = game.scene.npcs[j].frame;
                                // turn the NPC to face the player
                                switch(facing)
                                {
                                    case 2:
                                        game.scene.npcs[j].frame = 3;
                                        break;

                                    case 0:
                                        game.scene.npcs[j].frame = 1;
                                        break;

                                    case 3:
                                        game.scene.npcs[j].frame = 2;
                                        break;

                                    case 1:
                                        game.scene.npcs[j].frame = 0;
                                        break;
                                }
                                game.dialog = new DialogController(game, game.scene.npcs[j].script);
                                return;
                            }

                    if((game.scene.balkLinks != null))
                    {
                        for(int k = 0; k < game.scene.balkLinks.length; k++)
                        {
                            BalkLink balklink = game.scene.balkLinks[k];
                            // The cell must be open and its value equal the link tile, and the
                            // storyFlags entry must lie in minValue..maxValue inclusive.
                            if(flag && collisionMap[tileY][tileX] == balklink.tile && GameData.storyFlags[balklink.flagIndex] >= balklink.minValue && GameData.storyFlags[balklink.flagIndex] <= balklink.maxValue)
                            {
                                state = 0;
                                game.dialog = new DialogController(game, balklink.script);
                                return;
                            }
                        }

                    }
                    // The step starts only if no check above returned and the target cell is open.
                    if(flag)
                        stepPhase = 1;
                    if(flag)
                    {
                        // The view scrolls when the target lies past the middle of the view in the
                        // walking direction and the view is not yet at the map edge. For example,
                        // with visibleRows 10 and tileOffsetY 6, walking down to row 12 of a
                        // 20-row map gives 12 - 6 = 6 > 5 and 12 < 15, so the view moves too.
                        if(moveUp)
                        {
                            if(tileY - tileOffsetY < ImageUtil.visibleRows / 2 && tileY > ImageUtil.visibleRows / 2 - 1)
                                scrolling = true;
                        } else
                        if(moveDown)
                        {
                            if(tileY - tileOffsetY > ImageUtil.visibleRows / 2 && tileY < mapHeight - ImageUtil.visibleRows / 2)
                                scrolling = true;
                        } else
                        if(moveLeft)
                        {
                            if(tileX - tileOffsetX < ImageUtil.visibleCols / 2 && tileX > ImageUtil.visibleCols / 2)
                                scrolling = true;
                        } else
                        if(moveRight && tileX - tileOffsetX > ImageUtil.visibleCols / 2 && tileX < mapWidth - ImageUtil.visibleCols / 2)
                            scrolling = true;
                    }
                    // A refused step clears the held directions, so a later update does not test
                    // the blocked direction again until its key is pressed anew.
                    if(stepPhase == 0)
                        clearDirections();
                }
                // Phase 1 and phase 2 are joined by else, so phase 1 ends this update and phase 2
                // runs on the next one: one tile takes two updates.
                if(stepPhase == 1)
                {
                    if(frameIndex < 1)
                        frameIndex++;
                    else
                        frameIndex = 0;
                    pixelX += stepDx;
                    pixelY += stepDy;
                    if(scrolling)
                    {
                        scrollX += stepDx;
                        scrollY += stepDy;
                    }
                    stepPhase++;
                } else
                if(stepPhase == 2)
                {
                    frameIndex = 0;
                    stepPhase = 0;
                    pixelY += stepDy;
                    pixelX += stepDx;
                    if(scrolling)
                    {
                        scrollX += stepDx;
                        scrollY += stepDy;
                        scrolling = false;
                    }
                    // The feet tile and view tile are recomputed only now, when the position is a
                    // whole number of tiles again. For example, pixelY 64 gives mapRow 5.
                    mapCol = pixelX / 16;
                    mapRow = pixelY / 16 + 1;
                    tileOffsetX = scrollX / 16;
                    tileOffsetY = scrollY / 16;
                    // While a direction is still held, state stays 1, so the next update starts
                    // another step without a new key press.
                    if(!moveUp && !moveDown && !moveLeft && !moveRight)
                    {
                        state = 0;
                        stepPhase = 0;
                    } else
                    {
                        state = 1;
                    }
                    // Arrival checks run in the order movie, map, world, battle. The first match
                    // returns, so later kinds are skipped on that tile.
                    if((game.scene.movieLinks != null))
                    {
                        for(int l = 0; l < game.scene.movieLinks.length; l++)
                        {
                            if(collisionMap[mapRow][mapCol] != game.scene.movieLinks[l].hotspot || GameData.storyFlags[game.scene.movieLinks[l].statIndex] < game.scene.movieLinks[l].minValue || GameData.storyFlags[game.scene.movieLinks[l].statIndex] > game.scene.movieLinks[l].maxValue)
                                continue;
                            // Each link activates and resets the transition and restarts the scene
                            // wipe. The flag set alongside it tells the kinds apart: returnPending
                            // for a movie, fadeOutDone for a map link and switchPending for a
                            // world link.
                            state = 0;
                            game.transition.setActive(true);
                            game.transition.reset();
                            game.movie.dialogName = game.scene.movieLinks[l].movieName;
                            game.scene.slidingOpen = true;
                            game.scene.returnPending = true;
                            game.scene.resetWipe();
                            return;
                        }

                    }
                    // Map links match on the cell value alone, with no storyFlags range check. The
                    // matched tile is also stored as camera.mapId.
                    if((game.scene.mapLinks != null))
                    {
                        for(int i = 0; i < game.scene.mapLinks.length; i++)
                            if(collisionMap[mapRow][mapCol] == game.scene.mapLinks[i].mapId)
                            {
                                // syncWithCamera reads these fields back: destX and destY become
                                // the view tile, mapCol and mapRow the feet tile, and facing the
                                // sprite row.
                                camera.mapId = game.scene.mapLinks[i].mapId;
                                camera.sceneId = game.scene.mapLinks[i].sceneId;
                                camera.destX = game.scene.mapLinks[i].destX;
                                camera.destY = game.scene.mapLinks[i].destY;
                                camera.mapCol = game.scene.mapLinks[i].mapCol;
                                camera.mapRow = game.scene.mapLinks[i].mapRow;
                                camera.facing = game.scene.mapLinks[i].facing;
                                state = 0;
                                game.transition.setActive(true);
                                game.transition.reset();
                                game.scene.sceneId = camera.sceneId;
                                game.scene.slidingOpen = true;
                                game.scene.fadeOutDone = true;
                                game.scene.resetWipe();
                                return;
                            }

                    }
                    if((game.scene.worldLinks != null))
                    {
                        for(int i = 0; i < game.scene.worldLinks.length; i++)
                            if(collisionMap[mapRow][mapCol] == game.scene.worldLinks[i].tile)
                            {
                                // worldLink keeps the world link's tile, target and spawn
                                // hotspot. The target also becomes the worldScene id.
                                worldLink.tile = game.scene.worldLinks[i].tile;
                                worldLink.worldId = game.scene.worldLinks[i].worldId;
                                worldLink.hotspot = game.scene.worldLinks[i].hotspot;
                                state = 0;
                                game.transition.setActive(true);
                                game.transition.reset();
                                game.worldScreen.worldId = worldLink.worldId;
                                game.scene.slidingOpen = true;
                                game.scene.switchPending = true;
                                game.scene.resetWipe();
                                return;
                            }

                    }
                    if(game.scene.hasFight)
                    {
                        // start a battle once enough steps were taken
                        byte steps = ++game.scene.stepCount;
                        // The step counter lives in scene.stepCount and is reset when it fires. It is
                        // reset before the battle is created, so every 20th plain step starts a
                        // battle.
                        if(steps >= 20)
                        {
                            state = 0;
                            // The held directions are dropped so that no direction stays held once
                            // the battle starts.
                            moveRight = moveLeft = moveDown = moveUp = false;
                            game.scene.stepCount = 0;
                            game.battle = new BattleScene(game, game.scene.enemyCount, game.scene.enemyIds, game.scene.fightScript);
                        }
                    }
                }
                break;
        }
    }
    
    /**
     * Opens the first movie script whose rectangle contains the player and whose storyFlags entry
     * lies in minValue..maxValue inclusive. The rectangle starts at column x and row y and spans
     * width columns and height rows. For example, x 3 and width 2 cover columns 3 and 4.
     */
    public final void checkTriggers()
    {
        // This tests the tile the player already stands on (mapCol, mapRow), not a step target.
        if((game.scene.movieScripts != null))
        {
            for(int i = 0; i < game.scene.movieScripts.length; i++)
            {
                ItemInfo trigger = game.scene.movieScripts[i];
                if(mapCol + 1 > trigger.x && mapRow + 1 > trigger.y && trigger.x + trigger.width > mapCol && trigger.y + trigger.height > mapRow && GameData.storyFlags[trigger.flagIndex] >= trigger.minValue && GameData.storyFlags[trigger.flagIndex] <= trigger.maxValue)
                {
                    state = 0;
                    game.dialog = new DialogController(game, trigger.script);
                    return;
                }
            }
            
        }
    }
    
    /**
     * A failure prints the exception text and the constructor still completes, leaving any field
     * not yet assigned null.
     */
    private void loadImages()
    {
        try
        {
            spriteSheet = ImageUtil.loadImage("/image/player.png");
            // camera and worldLink are created only if the sprite sheet loads without throwing.
            camera = new MapCursor();
            worldLink = new ItemData();
            new MovieLink();
        } catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("\u52A0\u8F7DPlayer\u56FE\u50CF\u5931\u8D25").append(exception.toString()).toString());
        }
    }
    
    /**
     * Direction keys are taken only while idle, so presses during a step are ignored. Continued
     * walking relies on keys that are still held. The codes 50, 52, 54 and 56 are the Canvas
     * KEY_NUM2, KEY_NUM4, KEY_NUM6 and KEY_NUM8 codes.
     */
    public final void keyPressed(int key)
    {
        switch(state)
        {
            case 1:
                break;

            case 0:
                switch(key)
                {
                    case -2:
                    case 56:
                        moveDown = true;
                        facing = 1;
                        state = 1;
                        // Each direction key starts a new step at phase 0, and the next update
                        // tests the target tile.
                        stepPhase = 0;
                        break;

                    case -1:
                    case 50:
                        moveUp = true;
                        facing = 0;
                        state = 1;
                        stepPhase = 0;
                        break;

                    case -3:
                    case 52:
                        moveLeft = true;
                        facing = 2;
                        state = 1;
                        stepPhase = 0;
                        break;

                    case -4:
                    case 54:
                        moveRight = true;
                        facing = 3;
                        state = 1;
                        stepPhase = 0;
                        break;

                    // -6 opens the character menu, and only while idle.
                    case -6:
                        game.characterMenu = new CharacterMenu(game);
                        break;
                }
                break;
        }
    }
    
    /**
     * Releases are taken in both states. Letting go mid-step still completes the current tile, and
     * phase 2 then finds no direction held and sets state 0.
     */
    public final void keyReleased(int key)
    {
        switch(state)
        {
            default:
                break;

            case 0:
            case 1:
                switch(key)
                {
                    case -2:
                    case 56:
                        moveDown = false;
                        break;

                    case -1:
                    case 50:
                        moveUp = false;
                        break;

                    case -3:
                    case 52:
                        moveLeft = false;
                        break;

                    case -4:
                    case 54:
                        moveRight = false;
                        break;
                }
                break;
        }
    }
    
    private void clearDirections()
    {
        moveUp = moveDown = moveLeft = moveRight = false;
    }
    
    /**
     * Places the player and the view from the camera fields that a map link filled in. For
     * example, camera.mapRow 5 gives pixelY 64, and destX 3 gives scrollX 48.
     */
    public final void syncWithCamera()
    {
        tileOffsetX = camera.destX;
        tileOffsetY = camera.destY;
        scrollX = tileOffsetX << 4;
        scrollY = tileOffsetY << 4;
        mapCol = camera.mapCol;
        mapRow = camera.mapRow;
        pixelX = mapCol << 4;
        pixelY = (mapRow << 4) - 16;
        facing = camera.facing;
    }

}
