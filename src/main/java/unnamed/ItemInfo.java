package unnamed;

/**
 * Plain stat record; each byte field holds -128 to 127.
 */
public final class ItemInfo {
   public byte attack;
   public byte defense;
   public byte speed;
   public byte luck;
   public byte magic;
   public byte vitality;
   public byte rarity;
   public String name;
}
