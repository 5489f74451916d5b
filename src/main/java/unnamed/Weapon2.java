/*
 * Equips this weapon on a role: the old weapon's count goes back up, this one's count drops, and
 * weaponSlot becomes its rank; it returns 0.
 */
package unnamed;

public final class Weapon2 extends Equipment {//weapons

    public short attack;

    public final int apply(Player role) {
        int r = 0;
        try {
            if (role.weaponSlot != -1) {
                role.data.weapons[role.weaponSlot].count++;
            }
            count--;
            role.weaponSlot = rank;
        } catch (Exception t) {
            System.out.println("装备武器失败" + t.toString());
            r = 0;
        }
        return r;
    }
}
