package s3.xyz.torravia.ui.inventory;

/** One occupied inventory slot. Pure data; sprite/name resolution stays in the consuming ui screen. */
public final class BagItem {
    public final int slot;
    public final int templateId;
    public final int iconId;        //icon sheet entry
    public final String name;
    public final int quantity;
    /**
     * DragDrop and activate equip only through ItemRules.primaryAction, which reads these ranges.
     */
    public final int type;          //item type code (0..15 wearable, 29..33 mount gear)
    /**
     * ItemRules.useBlocker treats 2 as matching every charGender.
     */
    public final int gender;        //2 = any
    public final int level;         //level gate
    public final int upgrade;       //upgrade tier
    public final boolean locked;
    public final boolean expired;

    public BagItem(int slot, int templateId, int iconId, String name, int quantity,
                   int type, int gender, int level, int upgrade, boolean locked, boolean expired) {
        this.slot = slot; this.templateId = templateId; this.iconId = iconId; this.name = name;
        this.quantity = quantity; this.type = type; this.gender = gender; this.level = level;
        this.upgrade = upgrade; this.locked = locked; this.expired = expired;
    }
}
