/*
 * Equips this armor on a role: the old armor's count goes back up, this piece's count drops, and
 * armorSlot becomes its rank; it returns 0.
 */
package unnamed;

public final class Armor extends Equipment {//armors

    public short defense;
    public short durability;

    public final int apply(Player role) {
        int r = 0;
        try {
            if (role.armorSlot != -1) {
                role.data.armors[role.armorSlot].count++;
            }
            count--;
            role.armorSlot = rank;
        } catch (Exception t) {
            System.out.println("装备防具失败" + t.toString());
            r = 0;
        }
        return r;
    }
}
