package unnamed;

/**
 * A movie script trigger: the talk script opens when the player stands in the width by height
 * tiles from (x, y) while GameData.storyFlags[flagIndex] lies in minValue..maxValue.
 */
public final class ItemInfo {
   public byte x;
   public byte y;
   public byte width;
   public byte height;
   public byte minValue;
   public byte maxValue;
   public byte flagIndex;
   public String script;
}
