package unnamed;

public final class Weapon
extends Equipment {
    public short attackPower;
    public short durability;
    public short critical;
    public short defense;
    public short speed;
    public short weight;

    /**
     * Always returns 0, even when the swap throws partway and leaves the counts half-updated.
     */
    public final int apply(Player player) {
        try {
            // return the previously equipped weapon to the inventory
            if (player.weaponSlot != -1) {
                player.data.weapons[player.weaponSlot].count++;
            }
            --this.count;
            // rank is used as this weapon's slot in data.weapons, so it must match that index.
            player.weaponSlot = this.rank;
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("装备武器失败").append(e.toString()).toString());
        }
        return 0;
    }
}
