package unnamed;

/**
 * One party member: stats, level, learned skills and the four equipment slots. Each slot holds
 * the rank of the worn item in its array of the game (weapons, armors, shoes, accessories), or -1
 * when empty.
 */
public final class Player {
    public static int money;
    public Game2 data;
    public String name;
    public String job;
    public byte kind;
    public byte joined;
    public int level;
    public int exp;
    public int nextLevelExp;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int strength;
    public int stamina;
    public int intellect;
    public int agility;
    public int attack;
    public int defense;
    public int maxDefense;
    public int magicAttack;
    public int magicDefense;
    public byte skillCount;
    public byte[] skillIds;
    public byte weaponSlot = -1;
    public byte armorSlot = -1;
    public byte shoeSlot = -1;
    public byte accessorySlot = -1;
    public String weaponName;
    public String armorName;
    public String shoeName;
    public String accessoryName;

    /**
     * Names the worn equipment and works out the stats that follow from it.
     */
    public final void refresh() {
        weaponName = weaponSlot == -1 ? "没有" : data.weapons[weaponSlot].label;
        armorName = armorSlot == -1 ? "没有" : data.armors[armorSlot].label;
        shoeName = shoeSlot == -1 ? "没有" : data.shoes[shoeSlot].label;
        accessoryName = accessorySlot == -1 ? "没有" : data.accessories[accessorySlot].label;
        recalcStats();
        recalcLimits();
    }

    /**
     * Attack comes from strength and the weapon, defence from stamina and the armour, magic attack
     * from intellect and magic defence from agility.
     */
    public final void recalcStats() {
        attack = strength + (weaponSlot == -1 ? 0 : data.weapons[weaponSlot].attackPower);
        defense = stamina + (armorSlot == -1 ? 0 : data.armors[armorSlot].defense);
        magicAttack = intellect;
        magicDefense = agility;
    }

    /**
     * Keeps hp and mp within their maxima; an item may raise defence up to twice its worked-out
     * value.
     */
    public final void recalcLimits() {
        maxDefense = defense * 2;
        if (hp > maxHp) {
            hp = maxHp;
        }
        if (mp > maxMp) {
            mp = maxMp;
        }
    }

    public final void rest() {
        hp = maxHp;
        mp = maxMp;
    }
}
