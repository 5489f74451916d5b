package unnamed;

/**
 * Global progress state shared through static fields.
 */
public final class GameData {
   public static byte[] saveFlags = new byte[]{1, 0, 0, 0};
   public static byte[] unlocks = new byte[]{0, 0, 0};
   public static byte lives = 3;
   public static byte[] itemCounts = new byte[20];
   public static byte[] itemOwned = new byte[20];
   public static byte[] equipSlots = new byte[10];
   public static final byte[] WEAPON_PRICES = new byte[]{30, 15, 10, 10, 0, 0};
   public static final byte[] ARMOR_PRICES = new byte[]{20, 10, 10, 5, 10, 0};
   public static final byte[] SKILL_COSTS = new byte[]{20, 20, 5, 5, 20, 0};
   public static final byte[] ENEMY_FLAGS = new byte[]{0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0};
   /**
    * Twenty ascending thresholds, one per level step.
    */
   public static final int[] EXP_TABLE = new int[]{100, 200, 350, 550, 825, 1550, 2100, 2800, 3800, 4600, 5800, 6800, 8000, 9200, 10400, 16000, 26013, 44020, 66030, 99045};

   /**
    * Replaces the arrays instead of clearing them. After reset, equipSlots holds 20 entries, not
    * the 10 it starts with.
    */
   public static void reset() {
      saveFlags = null;
      saveFlags = new byte[4];
      saveFlags[0] = (byte)1;
      itemCounts = null;
      itemCounts = new byte[20];
      itemOwned = null;
      itemOwned = new byte[20];
      equipSlots = null;
      equipSlots = new byte[20];
      // Item 5 is always owned at start, both here and at class load.
      itemOwned[5] = (byte)1;
      equipSlots[0] = (byte)0;
      itemOwned[5] = (byte)1;
   }

   static {
      equipSlots[0] = (byte)0;
      itemOwned[5] = (byte)1;
   }
}
