/*
 * Plays a scripted dialog scene. createResource builds a DialogController from dialogName and
 * shows a loading screen until startRequested is set. update then shrinks the black bands, marks
 * the movie ready, runs it until it ends and releases it. When a fade-in completes, finished is
 * set, and the next update switches to the menu, stage, world or movie scene, whichever go flag is
 * set first in that order. releaseResource drops the images and the controller and clears every
 * flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MovieScreen extends Scene2 {
    private DialogController movie;
    public Image background;
    public Image[] frames;
    public short frameX;
    public short frameY;
    public boolean showBackground;
    public boolean showFrames;
    private byte phase;
    private boolean finished;
    public boolean exitToMenu;
    public boolean goToStage;
    public boolean goToMovie;
    public boolean goToWorld;
    /**
     * Right-aligns the loading text against the 128-pixel screen edge.
     */
    private final int loadingTextX = 128 - Scene2.stringWidth("加载中……");
    public byte frameIndex;
    public byte fadeAmount;
    public boolean fadingOut;
    public boolean fadingIn;
    public String dialogName;
    public boolean startRequested;

    public short frameWidth;
    public short frameHeight;

    public final void paint(Graphics graphics) {
        try {
            graphics.setClip(0, 0, 128, 160);
            // Phase 0 draws the loading screen, and phase 1 draws the movie.
            switch(this.phase) {
                case 0:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 128, 160);
                    graphics.setColor(16777215);
                    graphics.drawString("加载中……", this.loadingTextX, 130, 20);
                    break;
                case 1:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 128, 160);
                    if(this.showBackground) {
                        graphics.drawImage(this.background, 0, 0, 20);
                    }

                    // A frameIndex of -1 keeps paint from drawing any frame image.
                    if(this.showFrames && this.frameIndex != -1) {
                        graphics.drawImage(this.frames[this.frameIndex], this.frameX, this.frameY, 20);
                    }

                    if(this.movie != null) {
                        this.movie.draw(graphics);
                    }

                    // Horizontal bands that cover the screen while fading
                    if(this.fadingOut || this.fadingIn) {
                        graphics.setColor(0);

                        // Each of the 14 bands starts 16 pixels below the last and is fadeAmount
                        // tall. At 16 they cover the screen, and at 0 they draw nothing.
                        for(int i = 0; i < 14; ++i) {
                            graphics.fillRect(0, 0 + i * 16, 128, this.fadeAmount);
                        }
                    }
            }

        } catch (Exception e) {
            System.out.println("  Movie－－Paint:  " + e.toString());
        }
    }

    public final void update() {
        try {
            // Checking finished before the phase logic means the scene switch happens one update
            // after the fade-in ends.
            if(this.finished) {
                if(this.exitToMenu) {
                    game.setCurrent(game.menuScreen);
                } else if(this.goToStage) {
                    // The stage and world scenes take their ids from the player before they become
                    // current.
                    game.scene.sceneId = game.player.camera.sceneId;
                    game.setCurrent(game.scene);
                } else if(this.goToWorld) {
                    game.worldScreen.worldId = game.player.worldLink.worldId;
                    game.setCurrent(game.worldScreen);
                } else if(this.goToMovie) {
                    game.setCurrent(game.movie);
                }
            }

            switch(this.phase) {
                case 0:
                    if(this.startRequested) {
                        this.phase = 1;
                        this.startRequested = false;
                        this.fadingOut = true;
                        // With fadingOut set, startTransition starts the bands at full height and
                        // holds the dialog by clearing ready.
                        this.startTransition();
                    }
                    break;
                case 1:
                    if(this.fadingOut) {
                        if(this.fadeAmount > 0) {
                            // From 16 this takes four steps of 4 to reach 0, and only then is the
                            // movie marked ready.
                            this.fadeAmount = (byte)(this.fadeAmount - 4);
                        } else {
                            this.fadingOut = false;
                            this.movie.ready = true;
                        }
                    }

                    if(this.fadingIn) {
                        // The reverse fade grows from 0 to 16 in steps of 4, then sets finished.
                        if(this.fadeAmount < 16) {
                            this.fadeAmount = (byte)(this.fadeAmount + 4);
                        } else {
                            this.finished = true;
                        }
                    }
            }

            // After the movie has ended and been released, only the fades and the scene switch
            // keep running.
            if(this.movie == null) {
                return;
            }

            if(!this.movie.ended) {
                this.movie.update();
            } else {
                // The controller is released on the tick after it reports ended, and the field is
                // nulled so later calls skip it.
                this.movie.release();
                this.movie = null;
                System.gc();
            }

        } catch (Exception e) {
            System.out.println("  Movie－－Update:  " + e.toString());
        }
    }

    public final void keyPressed(int key) {
        try {
            switch(this.phase) {
                case 1:
                    if(this.movie != null) {
                        // Keys reach the dialog only in phase 1, so the loading screen ignores
                        // them.
                        this.movie.onKey(key);
                    }
                default:
            }
        } catch (Exception e) {
            System.out.println("  Movie－－keyPressed:  " + e.toString());
        }

    }

    public final void startTransition() {
        if(this.fadingOut) {
            this.fadeAmount = 16;
        } else if(this.fadingIn) {
            this.fadeAmount = 0;
        }

        // Requires a movie to exist. Clearing ready holds the dialog still until the fade-out
        // ends.
        this.movie.ready = false;
    }

    public final void createResource() {
        try {
            this.movie = new DialogController(game, this.dialogName);
            this.movie.ready = false;
            this.frameIndex = -1;
            this.phase = 0;
            System.gc();
        } catch (Exception e) {
            System.out.println("  Movie－－CreateResource:  " + e.toString());
        }

    }

    public final void releaseResource() {
        try {
            this.background = null;
            if(this.frames != null) {
                for(int i = 0; i < this.frames.length; ++i) {
                    this.frames[i] = null;
                }

                this.frames = null;
            }

            // Resetting these flags keeps an old finished or go flag from switching scenes the
            // next time the screen is used.
            this.finished = false;
            this.goToStage = false;
            this.exitToMenu = false;
            this.goToMovie = false;
            this.goToWorld = false;
            this.showBackground = false;
            this.showFrames = false;
            this.fadingOut = false;
            this.fadingIn = false;
            if(this.movie != null) {
                this.movie.release();
            }

            this.movie = null;
            System.gc();
        } catch (Exception e) {
            System.out.println("  Movie－－ReleaseResource:  " + e.toString());
        }

    }
}
