/*
 * Draws and advances one party member in battle. The battle loop calls step to advance the current
 * state's animation and paint to draw the matching sprite, then the hero's name, hp and mp. step
 * returns 1 on the tick that ends an attack, hit, magic, item or flee action, and it writes into
 * shared state on game.battle, game.items and the hero's Player data. The sheet fight.png is
 * static and shared by all heroes: each 48-pixel row is one slot and each 48-pixel column one
 * frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero {

    /**
     * Base sprite position for each battle position index 0 to 2, from which text and effect
     * positions are derived; for example, index 1 draws at (8, 22).
     */
    private static final byte[] baseX = {
        0, 8, 0
    };
    private static final byte[] baseY = {
        -6, 22, 50
    };
    public byte offsetX;//动画偏移
    public byte offsetY;
    /**
     * textX holds one column per position index, while textY holds the rows for name, hp and mp,
     * so every hero's stats share rows 112, 128 and 144.
     */
    private static final short[] textX = {
        50, 76, 102
    };
    private static final short[] textY = {
        112, 128, 144
    };
    /**
     * Idle cycle in which each sprite column is shown for two paints, so the entries give columns
     * 0, 0, 1, 1 and then repeat.
     */
    private static final byte[] frameSequence = {
        0, 0, 1, 1
    };
    public byte frameIndex;
    /**
     * Attack animation with one entry per step call; after six calls the attack ends and the hero
     * returns to state 0.
     */
    private static final byte[] attackFrames = {
        0, 0, 2, 2, 3, 3
    };
    /**
     * Column used while being hit; it equals frameSequence[0], which is 0.
     */
    private static final byte attackFrame = frameSequence[0];
    private byte attackStep;
    /**
     * Delay counter that counts the hit delay in state 2 and cycles from 0 to 2 in state 1.
     */
    private byte tickCounter;
    public byte lastState;
    public byte action;
    public byte state;
    public byte nextPhase;
    public byte returnPhase;
    public byte target;
    public byte roleIndex;
    public byte itemIndex;
    public byte skillIndex;
    private Game2 game;
    public byte slot;
    public byte index;
    public Player data;
    public int damage;
    /**
     * Digits from ImageUtil.splitDigits, drawn with hitLevel as the digit count at (digitX,
     * digitY).
     */
    public int[] damageDigits;
    public byte hitLevel;
    public short digitY;
    public short digitX;
    public boolean showingDamage;
    public boolean visible;
    public static Image fightImage;

    public Hero(Game2 game) {
        try {
            this.game = game;
            // The sheet is static, so only the first hero created at startup, or after release,
            // loads it.
            if (fightImage == null) {
                fightImage = ImageUtil.loadImage("/image/fight.png");
            }
            state = 0;
        } catch (Exception x) {
            System.out.println("创建战斗角色失败   " + x.toString());
        }
    }

    public final void paint(Graphics g) {
        try {
            // A hero whose slot has not joined the party draws nothing, not even its stats.
            if (game.heroes[slot].joined == 0) {
                return;
            }
            switch (state) {
                // Idle and state 5 animate through frameSequence, advancing frameIndex once per
                // paint.
                case 0:
                case 5:
                    ImageUtil.drawRegion(g, baseX[index], baseY[index], 48, 48, frameSequence[frameIndex]
                            * 48, slot * 48, fightImage);
                    if (++frameIndex >= frameSequence.length) {
                        frameIndex = 0;
                    }
                    break;
                // Attack is drawn 16 pixels right of base, using the attackFrames entry at
                // attackStep, which only step advances.
                case 1:
                    ImageUtil.drawRegion(g, baseX[index] + 16, baseY[index], 48, 48, attackFrames[attackStep]
                            * 48, slot * 48, fightImage);
                    break;
                // Hit uses offsetX, set by step, to shake the sprite, and it draws the damage
                // number once step has prepared it.
                case 2:
                    ImageUtil.drawRegion(
                            g, baseX[index] + offsetX, baseY[index] + offsetY, 48, 48, attackFrame * 48, slot * 48, fightImage);
                    if (showingDamage) {
                        ImageUtil.drawNumber(
                                g, digitX, digitY, hitLevel, damageDigits, BattleScene.numberImageOne, true);
                    }
                    break;
                // Casting magic shows the attack pose at column 0, shifted 16 pixels right.
                case 3:
                    ImageUtil.drawRegion(g, baseX[index] + 16, baseY[index], 48, 48, attackFrames[0]
                            * 48, slot * 48, fightImage);
                    break;
                // Using an item shows the same pose at the base position.
                case 4:
                    ImageUtil.drawRegion(g, baseX[index], baseY[index], 48, 48, attackFrames[0]
                            * 48, slot * 48, fightImage);
                    break;
                // Down state: column 192 is the fifth 48-pixel frame.
                case 6:
                    ImageUtil.drawRegion(g, baseX[index], baseY[index], 48, 48, 192, slot * 48, fightImage);
                    break;
                // Selected state shows the idle animation plus a cursor to the right, at half the
                // sprite's height.
                case 7:
                    ImageUtil.drawRegion(g, baseX[index], baseY[index], 48, 48, frameSequence[frameIndex]
                            * 48, slot * 48, fightImage);
                    ImageUtil.drawCursor(
                            g, baseX[index] + 48, baseY[index] + 48 / 2, 1);
                    if (++frameIndex >= frameSequence.length) {
                        frameIndex = 0;
                    }
                    break;
                case 10:
                    ImageUtil.drawRegion(g, baseX[index], baseY[index], 48, 48, frameSequence[frameIndex]
                            * 48, slot * 48, fightImage);
                    if (++frameIndex >= frameSequence.length) {
                        frameIndex = 0;
                    }
                    break;
            }
            // visible draws the shared BattleScene.skillEffect over this hero.
            if (visible) {
                BattleScene.skillEffect.draw(g, baseX[index], baseY[index], 48, 32);
            }
            g.setColor(0);
            g.drawString(data.name, textX[index], textY[0], Graphics.TOP | Graphics.LEFT);
            g.drawString(String.valueOf(data.hp), textX[index], textY[1], Graphics.TOP | Graphics.LEFT);
            g.drawString(String.valueOf(data.mp), textX[index], textY[2], Graphics.TOP | Graphics.LEFT);
        } catch (Exception x) {
            System.out.println("绘制战斗角色失败：  " + x.toString());
        }
    }

    /**
     * Advances the current state by one tick and returns 1 on the tick that ends the action,
     * otherwise 0; on an exception it prints it and returns r as it stood. States 0, 5, 6 and 7 do
     * nothing here.
     */
    public final int step() {
        int r = 0;
        try {
            switch (state) {
                //主要负责战斗流程和状态控制
                case 1:
                    if (tickCounter < 2) {
                        tickCounter++;
                    } else {
                        tickCounter = 0;
                    }
                    // Ends after six calls: attackStep wraps to 0, lastState keeps 1, and state
                    // and action drop to 0.
                    if (++attackStep > (attackFrames.length - 1)) {
                        attackStep = 0;
                        r = 1;
                        lastState = state;
                        action = 0;
                        state = action;
                    }
                    break;
                case 2://播放动画使用了一个 延迟
                    // The first part of a hit is a delay of four calls (tickCounter goes 1 to 3,
                    // then 4 resets it), during which offsetX is 3 on even counts and 0 on odd
                    // ones; then the damage number is set up.
                    if (!showingDamage) {
                        if (++tickCounter > 3) {
                            tickCounter = 0;
                            showingDamage = true;
                            damageDigits = null;
                            // hitLevel is the digit count, and digitX moves left for longer
                            // numbers; for example, damage 250 gives hitLevel 3 and digitX = baseX
                            // + 7, while damage below 1 keeps the previous hitLevel and digitX.
                            if (damage >= 10000) {
                                hitLevel = 5;
                                digitX = (short) (baseX[index] - 16);
                            } else if (damage >= 1000) {
                                hitLevel = 4;
                                digitX = (short) (baseX[index] - 10);
                            } else if (damage >= 100) {
                                hitLevel = 3;
                                digitX = (short) (baseX[index] + 7);
                            } else if (damage >= 10) {
                                hitLevel = 2;
                                digitX = (short) (baseX[index] + 10);
                            } else if (damage >= 1) {
                                hitLevel = 1;
                                digitX = (short) (baseX[index] + 14);
                            }
                            damageDigits = ImageUtil.splitDigits(damage);
                            // The number starts 38 pixels below the sprite's top.
                            digitY = (short) (baseY[index] + 48 - 10);
                        }
                        if (tickCounter % 2 == 0) {
                            offsetX = 3;
                        } else {
                            offsetX = 0;
                        }
                        break;
                    }
                    // The second part raises the number 4 pixels per call; from +38 it takes ten
                    // calls to pass the base row, and only then is the damage subtracted.
                    if (digitY > baseY[index]) {
                        digitY -= 4;
                        break;
                    }
                    showingDamage = false;
                    // hp is clamped at 0, and a hero at 0 goes to state 6, otherwise back to idle;
                    // either way the action ends with r = 1.
                    data.hp -= damage;
                    if (data.hp <= 0) {
                        data.hp = 0;
                        state = 6;
                    } else {
                        state = 0;
                    }
                    r = 1;
                    break;
                case 3:
                    // The enemy's showEffect flag marks the first call, which picks the magic and
                    // charges its MP once. Later calls run the magic until it returns 1, then
                    // clear the flag.
                    if (!game.battle.enemies[target].showEffect) {
                        BattleScene.skillEffect = game.skillTable[skillIndex];
                        game.battle.enemies[target].showEffect = true;
                        data.mp -= BattleScene.skillEffect.mpCost;
                        break;
                    }
                    if (1 == BattleScene.skillEffect.update()) {
                        r = 1;
                        game.battle.enemies[target].showEffect = false;
                        lastState = state;
                        action = 0;
                        state = action;
                    }
                    break;
                case 4:
                    // Item use runs in two steps shared through game.battle: at itemStep 0 the
                    // item effect shows for a few calls, and at itemStep 1 the number rises and
                    // the item is applied.
                    switch (game.battle.itemStep) {
                        case 0:
                            if (!game.battle.showEffect) {
                                // An item that gives no hp shows its defense bonus instead.
                                if (game.items[itemIndex].hpBonus > 0) {
                                    game.battle.itemValue = game.items[itemIndex].hpBonus;
                                } else {
                                    game.battle.itemValue = game.items[itemIndex].defenseBonus;
                                }
                                game.battle.showEffect = true;
                                // The effect is placed on the target hero at roleIndex, not on
                                // this hero.
                                game.battle.effectX = (short) (baseX[roleIndex] + 8);
                                game.battle.effectY = (short) (baseY[roleIndex] + 8);
                                // property.png is loaded only if it is absent, and it is dropped
                                // when the effect ends.
                                if (game.battle.effectImage == null) {
                                    game.battle.effectImage = ImageUtil.loadImage("/image/property.png");
                                }
                                break;
                            }
                            // After the starting call, three more calls play the effect before the
                            // number is prepared, using the same digit-count and x-offset table as
                            // damage.
                            if (++game.battle.effectFrame >= 3) {
                                game.battle.effectFrame = 0;
                                game.battle.itemDigits = null;
                                game.battle.effectImage = null;
                                System.gc();
                                if (game.battle.itemValue >= 10000) {
                                    game.battle.itemDigitCount = 5;
                                    game.battle.effectX = (short) (baseX[roleIndex] - 16);
                                } else if (game.battle.itemValue >= 1000) {
                                    game.battle.itemDigitCount = 4;
                                    game.battle.effectX = (short) (baseX[roleIndex] - 10);
                                } else if (game.battle.itemValue >= 100) {
                                    game.battle.itemDigitCount = 3;
                                    game.battle.effectX = (short) (baseX[roleIndex] + 7);
                                } else if (game.battle.itemValue >= 10) {
                                    game.battle.itemDigitCount = 2;
                                    game.battle.effectX = (short) (baseX[roleIndex] + 10);
                                } else if (game.battle.itemValue >= 1) {
                                    game.battle.itemDigitCount = 1;
                                    game.battle.effectX = (short) (baseX[roleIndex] + 14);
                                }
                                game.battle.itemDigits = ImageUtil.splitDigits(game.battle.itemValue);
                                // The number starts 32 pixels below the target's top and rises 4
                                // per update until it reaches itemNumberTop.
                                game.battle.effectY = (short) (baseY[roleIndex] + 48 - 16);
                                game.battle.itemNumberTop = baseY[roleIndex];
                                game.battle.showEffect = false;
                                game.battle.showOverlay = true;
                                game.battle.itemStep = 1;
                            }
                            break;
                        case 1:
                            // The number rises 4 per call; from 32 below the top it takes eight
                            // calls, and then the item is applied.
                            if (game.battle.effectY > game.battle.itemNumberTop) {
                                game.battle.effectY -= 4;
                                break;//向上
                            }
                            // apply changes the target's Player data directly.
                            game.items[itemIndex].apply(game.battle.heroes[roleIndex].data);
                            game.battle.showOverlay = false;
                            game.battle.itemStep = 0;
                            // Revival is decided after apply: a downed target that now has hp
                            // above 0 goes back to idle.
                            if ((game.battle.heroes[roleIndex].state == 6) && (game.battle.heroes[roleIndex].data.hp > 0)) {
                                game.battle.heroes[roleIndex].state = 0;
                            }
                            lastState = state;
                            action = 0;
                            state = action;
                            r = 1;
                            break;
                    }
                    break;
                case 10:
                    // Flee takes two calls: the first picks fleeResult and sets fleeing, and the
                    // next returns 1 so the battle can act on the result.
                    if (game.battle.fleeing) {
                        r = 1;
                        break;
                    }
                    int i = ImageUtil.random(2);
                    // singleEnemyMode forces result 1 whatever the random pick.
                    if (game.battle.singleEnemyMode) {
                        i = 1;
                    }
                    if (i == 0) {
                        game.battle.fleeResult = 0;
                    } else {
                        game.battle.fleeResult = 1;
                    }
                    game.battle.fleeing = true;
                    break;
            }
        } catch (Exception x) {
            System.out.println("更新战斗角色失败：  " + x.toString());
        }
        return r;
    }

    /**
     * Clears the static sheet for all heroes, so a later constructor loads it again.
     */
    public final void release() {
        fightImage = null;
        data = null;
    }
}
