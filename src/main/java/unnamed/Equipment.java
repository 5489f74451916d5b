package unnamed;

/**
 * Base item with a stock of charges, capped at 99 by purchase and recharge.
 */
public class Equipment {
   public String description;
   public byte kind;
   public short price;
   public byte count;
   public byte rank;
   public byte mode;
   public String label;

   /**
    * Returns -1 here; Charm overrides it.
    */
   public int apply(Player player) {
      return -1;
   }

   /**
    * Slots 0 to 3 are weapon, armor, shoes and accessory. Freeing an occupied slot puts one charge
    * back. Returns -1, or 0 if an exception is caught.
    */
   public final int unequip(Player player, int slot) {
      try {
         switch(slot) {
         case 0:
            if(player.weaponSlot != -1) {
               ++this.count;
               player.weaponSlot = -1;
            }
            break;
         case 1:
            if(player.armorSlot != -1) {
               ++this.count;
               player.armorSlot = -1;
            }
            break;
         case 2:
            if(player.shoeSlot != -1) {
               ++this.count;
               player.shoeSlot = -1;
            }
            break;
         case 3:
            if(player.accessorySlot != -1) {
               ++this.count;
               player.accessorySlot = -1;
            }
         }

         return -1;
      } catch (Exception e) {
         System.out.println("卸载装备失败" + e.toString());
         return 0;
      }
   }

   /**
    * Returns 0 when money is short, 1 at or above the 99 cap, and 2 after paying and adding a
    * charge.
    */
   public final int purchase() {
      int result = 0;
      if(Player.money < this.price) {
         result = 0;
      } else if(this.count >= 99) {
         result = 1;
      } else {
         result = 2;
         Player.money -= this.price;
         ++this.count;
      }
      return result;
   }

   /**
    * Returns 0 when none are left, otherwise -1. The refund is half the price, rounded down, so 15
    * gives 7.
    */
   public final int sell() {
      int result = -1;
      if(this.count <= 0) {
         result = 0;
      } else {
         --this.count;
         Player.money += this.price / 2;
      }

      return result;
   }

   public final int recharge() {
      int result;
      if(this.count >= 99) {
         result = 1;
      } else {
         result = 2;
         ++this.count;
      }
      return result;
   }
}
