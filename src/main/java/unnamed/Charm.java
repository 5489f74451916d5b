/*
 * Adds the charm's hp and defense bonuses to the player and caps each at its maximum. Mode 4
 * refuses with -1. Modes 0 and 1 return the hp or defense bonus, and any other mode uses up one
 * charge.
 */
package unnamed;

public final class Charm extends Equipment {
   public short hpBonus;
   public short defenseBonus;

   public final int apply(Player player) {
      if(this.mode == 4) {
         return -1;
      } else {
         player.hp += this.hpBonus;
         player.defense += this.defenseBonus;
         if(player.hp > player.maxHp) {
            player.hp = player.maxHp;
         }

         if(player.defense > player.maxDefense) {
            player.defense = player.maxDefense;
         }

         if(this.mode == 0) {
            return this.hpBonus;
         } else if(this.mode == 1) {
            return this.defenseBonus;
         } else {
            --this.count;
            return 0;
         }
      }
   }
}
