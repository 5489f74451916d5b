package unnamed;

/**
 * Global progress state shared through static fields.
 */
public final class GameData {
   public static byte[] worldFlags = new byte[]{1, 0, 0, 0};
   public static byte[] unlocks = new byte[]{0, 0, 0};
   public static byte lives = 3;
   public static byte[] chestFlags = new byte[20];
   public static byte[] npcFlags = new byte[20];
   public static byte[] storyFlags = new byte[10];
   /**
    * What a level-up adds to the stats, one table for each character id.
    */
   public static final byte[] HERO_0_GROWTH = new byte[]{30, 15, 10, 10, 0, 0};
   public static final byte[] HERO_1_GROWTH = new byte[]{20, 10, 10, 5, 10, 0};
   public static final byte[] HERO_2_GROWTH = new byte[]{20, 20, 5, 5, 20, 0};
   /**
    * A level whose entry is not 0 teaches the next skill.
    */
   public static final byte[] SKILL_LEVELS = new byte[]{0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0};
   /**
    * Twenty ascending thresholds, one per level step.
    */
   public static final int[] EXP_TABLE = new int[]{100, 200, 350, 550, 825, 1550, 2100, 2800, 3800, 4600, 5800, 6800, 8000, 9200, 10400, 16000, 26013, 44020, 66030, 99045};

   /**
    * Replaces the arrays instead of clearing them. After reset, storyFlags holds 20 entries, not
    * the 10 it starts with.
    */
   public static void reset() {
      worldFlags = null;
      worldFlags = new byte[4];
      worldFlags[0] = 1;
      chestFlags = null;
      chestFlags = new byte[20];
      npcFlags = null;
      npcFlags = new byte[20];
      storyFlags = null;
      storyFlags = new byte[20];
      // NPC flag 5 is always set at start, both here and at class load.
      npcFlags[5] = 1;
      storyFlags[0] = 0;
      npcFlags[5] = 1;
   }

   static {
      storyFlags[0] = 0;
      npcFlags[5] = 1;
   }
}
