/*
 * Battle monster driven by a small state machine. step advances the current state by one tick and
 * returns 1 when an attack slide, a hit or a skill finishes. paint draws the sprite with a looping
 * bounce row, the rising damage number and any active skill effect. State 5 picks a random living
 * hero and moves to state 6, which chooses a plain attack (state 1) or a skill (state 3). State 2
 * plays the hit and applies the damage, and rewards go into the shared battle object when hp
 * reaches zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Monster {
    public int[] damageDigits;
    public Game2 game;
    public boolean alive;
    public byte dropId;
    public byte spawnable;

    public byte slotIndex;
    public short hp;
    public short attack;
    public short defense;
    public String displayName;
    public short skillId;
    public short moneyGain;
    public short expGain;
    public Image sprite;
    public byte frameWidth;
    public byte frameHeight;


    public static final short[] SLOT_X = new short[]{86, 78, 86};
    public static final short[] SLOT_Y = new short[]{10, 38, 66};
    private byte offsetX;
    private byte offsetY;
    public byte frameIndex;
    public byte prevState;

    public byte state;
    public byte resultFlag;
    /**
     * paint advances bounceIndex every frame, so the sprite row drawn alternates every two frames.
     */
    public static final byte[] BOUNCE_FRAMES = new byte[]{0, 0, 1, 1};
    public byte bounceIndex;
    public byte areaIndex;
    public int damage;
    public byte effectLevel;
    public short x;
    public short y;
    public short displayY;
    public short displayX;
    public boolean showingDamage;
    public boolean showEffect;
    public byte timer;
    /**
     * State 1 reads one entry per tick, starting at index 0 because state 5 leaves frameIndex at
     * -1.
     */
    public static final byte[] SLIDE_OFFSETS = new byte[]{-16, -13, -16, -13, -13, -13};

    public Monster(Game2 game) {
        this.game = game;
        this.timer = 0;
        this.state = 0;
    }

    public final void paint(Graphics graphics) {
        try {
            if(!this.alive) {
                return;
            }

            // The source y picks the sprite row from the bounce table, while offsetX and offsetY
            // shift the sprite for slides and hits.
            ImageUtil.drawRegion(graphics, this.x + this.offsetX, this.y + this.offsetY, this.frameWidth, this.frameHeight, 0, this.frameHeight * BOUNCE_FRAMES[this.bounceIndex], this.sprite);
            switch(this.state) {
            case 2:
                if(this.showingDamage) {
                    ImageUtil.drawNumber(graphics, this.displayX, this.displayY, this.effectLevel, this.damageDigits, BattleScene.numberImageOne, true);
                }
                break;
            }

            if(this.showEffect) {
                BattleScene.skillEffect.draw(graphics, this.x, this.y, this.frameWidth, this.frameHeight);
            }

            this.advanceBounce();
        } catch (Exception e) {
            System.out.println("绘制怪物失败" + e.toString());
        }

    }

    public final int step() {
        int result = 0;

        try {
            switch(this.state) {
                case 1:
                    this.bounceIndex = 0;
                    // After the last offset, frameIndex and the offset reset and step returns 1 so
                    // the battle can go on.
                    if(this.frameIndex < SLIDE_OFFSETS.length - 1) {
                        ++this.frameIndex;
                        this.offsetX = SLIDE_OFFSETS[this.frameIndex];
                    } else {
                        this.frameIndex = 0;
                        this.offsetX = 0;
                        this.prevState = 1;
                        this.state = 0;
                        return 1;
                    }
                    break;
                case 2:
                    this.bounceIndex = 0;
                    // A hit has two phases. First the sprite shakes until the timer passes 10,
                    // then the number rises to the monster's y, and only then is the damage
                    // applied.
                    if(!this.showingDamage) {
                        ++this.timer;
                        if(this.timer > 10) {
                            this.timer = 0;
                            this.showingDamage = true;
                            this.damageDigits = null;
                            // Digit count and horizontal position of the damage number
                            if(this.damage >= 10000) {
                                this.effectLevel = 5;
                                this.displayX = (short) (this.x - 16);
                            } else if(this.damage >= 1000) {
                                this.effectLevel = 4;
                                this.displayX = (short) (this.x - 10);
                            } else if(this.damage >= 100) {
                                this.effectLevel = 3;
                                this.displayX = (short) (this.x + 7);
                            } else if(this.damage >= 10) {
                                this.effectLevel = 2;
                                this.displayX = (short) (this.x + 10);
                            } else if(this.damage >= 1) {
                                this.effectLevel = 1;
                                this.displayX = (short) (this.x + 14);
                            }

                            this.damageDigits = ImageUtil.splitDigits(this.damage);
                            // The number starts 10 pixels above the sprite's bottom edge. With a
                            // frame height of 30 it starts at y + 20 and needs five 4-pixel rises
                            // to reach y.
                            this.displayY = (short) (this.y + this.frameHeight - 10);
                        }

                        // Even ticks shift the sprite 3 pixels right and odd ticks move it back,
                        // which makes the shake.
                        if(this.timer % 2 == 0) {
                            this.offsetX = 3;
                        } else {
                            this.offsetX = 0;
                        }
                        break;
                    }

                    if(this.displayY > this.y) {
                        this.displayY -= 4;
                    } else {
                        this.showingDamage = false;
                        this.hp -= this.damage;
                        if(this.hp <= 0) {
                            this.alive = false;
                            // A dead monster stays in state 2 and adds its experience, money and
                            // drop id to the battle totals, with the drop stored under its
                            // slotIndex.
                            this.game.battle.expGain += this.expGain;
                            this.game.battle.goldGain += this.moneyGain;
                            this.game.battle.rewardIds[this.slotIndex] = this.dropId;
                        } else {
                            this.state = 0;
                        }

                        return 1;
                    }
                    break;
                case 3:
                    this.bounceIndex = 0;
                    this.offsetX = -16;
                    // The target hero's visible flag marks the skill as running. The first tick
                    // loads the effect from skillTable and sets the flag, and later ticks run the
                    // effect until update returns 1.
                    if(!this.game.battle.heroes[this.areaIndex].visible) {
                        BattleScene.skillEffect = null;
                        BattleScene.skillEffect = this.game.skillTable[this.skillId];
                        this.game.battle.heroes[this.areaIndex].visible = true;
                    } else if(1 == BattleScene.skillEffect.update()) {
                        result = 1;
                        this.game.battle.heroes[this.areaIndex].visible = false;
                        this.offsetX = 0;
                        this.prevState = this.state;
                        this.resultFlag = 0;
                        // Clears resultFlag and uses it to put the monster back in state 0.
                        this.state = this.resultFlag;
                        return result;
                    }
                    break;
                case 5:
                    this.game.battle.gatherLivingHeroes();
                    // gatherLivingHeroes must fill liveHeroIndexes first, and the random index is
                    // taken from the count it reports.
                    this.areaIndex = this.game.battle.liveHeroIndexes[ImageUtil.random(this.game.battle.liveHeroCount)];
                    this.frameIndex = -1;
                    // Falls through to default, so the choice of action happens on the next step.
                    this.state = 6;
                default:
                    break;
                case 6:
                    // Without a skill the monster attacks; otherwise a random roll picks the skill
                    if(this.skillId == -1) {
                        this.state = 1;
                    } else {
                        // A roll above 3 picks the plain attack, and any other roll picks the
                        // skill.
                        if(ImageUtil.random(10) > 3) {
                            this.state = 1;
                        } else {
                            this.state = 3;
                        }
                    }
            }
        } catch (Exception e) {
            System.out.println("更新怪物失败" + e.toString());
        }

        return result;
    }

    private void advanceBounce() {
        if(!this.alive) {
            return;
        }

        // Cycles the index through 0, 1, 2, 3 and back to 0, while a dead monster keeps its index.
        if(this.bounceIndex < BOUNCE_FRAMES.length - 1) {
            ++this.bounceIndex;
        } else {
            this.bounceIndex = 0;
        }

    }

    public final void releaseSprite() {
        this.sprite = null;
    }
}
