package s1.xyz.torravia.ui.inventory;

/**
 * Read-only view of one occupied inventory slot. Immutable by construction.
 */
public final class BagItem {
    public final int slot;        // slot index within its container
    public final int templateId;
    public final int iconId;      // icon grid id
    public final String name;
    public final int quantity;
    public final int type;
    /**
     * Any other value has to equal the owner's charGender for useBlocker to pass.
     */
    public final int gender;      // 2 = any gender
    /**
     * Usable only when this is at or below the owner's charLevel.
     */
    public final int level;       // required level
    public final int upgrade;
    /**
     * ItemRules.throwBlocker reports LOCKED for this, and DragDrop will not resolve a trash drop.
     */
    public final boolean locked;  // locked items cannot be thrown
    /**
     * No rule shown here reads this flag.
     */
    public final boolean expired;

    public BagItem(int slot, int templateId, int iconId, String name, int quantity, int type,
                   int gender, int level, int upgrade, boolean locked, boolean expired) {
        this.slot = slot;
        this.templateId = templateId;
        this.iconId = iconId;
        this.name = name;
        this.quantity = quantity;
        this.type = type;
        this.gender = gender;
        this.level = level;
        this.upgrade = upgrade;
        this.locked = locked;
        this.expired = expired;
    }

}
