/*
 * Logo scene that paints a black screen. createResource stores a timer value and loads one logo
 * image. The scene hands control to the menu screen on its first update, and a key press also sets
 * finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen extends Scene2 {
   public boolean finished = false;
   public static final short[] LOGO_SIZES = new short[]{15, 15};
   public int[] timers = new int[1];
   private byte loadedCount = 0;
   private Image[] logoImages;

   public final void paint(Graphics graphics) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, 240, 320);
   }

   public final void createResource() {
      try {
         for(int i = 0; i < 1; ++i) {
            // With LOGO_SIZES[0] at 15 this stores 12 * 15 / 10 = 18.
            this.timers[0] = 12 * LOGO_SIZES[0] / 10;
         }

         this.loadedCount = 0;
         this.logoImages = new Image[1];

         for(int i = 0; i < 1; ++i) {
            this.logoImages[0] = ImageUtil.loadImage("/image/logo2.png");
            if(this.logoImages[0] != null) {
               // Counts only images that actually loaded, so loadedCount stays 0 if the file is
               // missing.
               ++this.loadedCount;
            }
         }

         this.finished = false;
      } catch (Exception e) {
         System.out.println("Logo加载错误" + e.toString());
      }

   }

   public final void releaseResource() {
      this.logoImages = null;
   }

   public final void update() {
      this.finished = true;
      if(this.finished) {
         game.setCurrent(game.menuScreen);
      }

   }

   public final void keyPressed(int key) {
      this.finished = true;
   }
}
