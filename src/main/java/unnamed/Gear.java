package unnamed;

/**
 * Shoes (slot 2, kept in Game2.shoes) or an accessory (slot 3, kept in Game2.accessories).
 * Equipping puts the worn one back into stock, uses one of this and records its rank.
 */
public final class Gear extends Equipment {
    public byte slot;

    public final int apply(Player role) {
        try {
            if (slot == 2) {
                if (role.shoeSlot != -1) {
                    role.data.shoes[role.shoeSlot].count++;
                }
                role.shoeSlot = rank;
            } else {
                if (role.accessorySlot != -1) {
                    role.data.accessories[role.accessorySlot].count++;
                }
                role.accessorySlot = rank;
            }
            count--;
        } catch (Exception t) {
            System.out.println("装备饰品失败" + t.toString());
        }
        return 0;
    }
}
