package s2.xyz.torravia.ui.inventory;

/**
 * An immutable snapshot of one inventory cell (no mutation → thread-safe,
 * usable off-thread).
 */
public final class BagItem {

    public final int slot;        // index within its container
    public final int templateId;  // item template id
    public final int iconId;
    public final String name;
    public final int quantity;
    public final int type;        // item class
    /**
     * Read by ItemRules.useBlocker: 2 fits either character gender, while 0 or 1 must match.
     */
    public final int gender;      // 0 M, 1 W, 2 common
    public final int level;       // required level
    public final int upgrade;
    /**
     * A locked item cannot be thrown, either by drag to trash or through ItemRules.throwBlocker.
     */
    public final boolean locked;
    public final boolean expired;

    public BagItem(int slot, int templateId, int iconId, String name, int quantity,
                   int type, int gender, int level, int upgrade, boolean locked, boolean expired) {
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
