package s2.xyz.torravia.ui.inventory;

/**
 * The pure, stateless item rules — item class classification, the primary
 * action, and the use/throw gates. Unit-testable without libGDX.
 *
 * <ul>
 *   <li>{@link #primaryAction} — {@code EQUIP} for wearables ({@code 0..15}) and
 *       mount gear ({@code 29..33}); everything else {@code USE}.</li>
 *   <li>{@link #useBlocker} — gender {@code 0=M/1=W/2=common} must match the
 *       character, else {@code GENDER}; then {@code LEVEL} if the required level
 *       exceeds the character's. Gender is checked first. Null when usable.</li>
 *   <li>{@link #throwBlocker} — a locked item can't be thrown.</li>
 * </ul>
 */
public final class ItemRules {

    /** A use-it / throw gate outcome. */
    public enum Blocker {
        GENDER,
        LEVEL,
        LOCKED
    }

    private ItemRules() {}

    /** Whether {@code item}'s class is a wearable equipment class ({@code 0..15}). */
    public static boolean isWearable(BagItem item) {
        // Classes 0..15 inclusive; a negative type is neither wearable nor mount gear.
        return item.type >= 0 && item.type <= 15;
    }

    /** Whether {@code item}'s class is mount gear ({@code 29..33}). */
    public static boolean isMountGear(BagItem item) {
        // Classes 16..28 and anything above 33 fall through to USE.
        return item.type >= 29 && item.type <= 33;
    }

    /**
     * The primary action: {@code EQUIP} for wearables and mount gear, {@code USE}
     * for everything else.
     */
    public static InventoryAction primaryAction(BagItem item) {
        return (isWearable(item) || isMountGear(item))
                ? InventoryAction.EQUIP
                : InventoryAction.USE;
    }

    /**
     * The use-it gate, or {@code null} when usable. Gender 2 matches both;
     * otherwise it must equal the character's gender. Gender is checked
     * before level.
     */
    public static Blocker useBlocker(BagItem item, InventorySnapshot s) {
        // The gender check comes first, so an item wrong on both counts reports GENDER.
        if (item.gender != 2 && item.gender != s.charGender) {
            return Blocker.GENDER;
        }
        // Equal level is allowed; only a required level above the character's blocks use.
        if (item.level > s.charLevel) {
            return Blocker.LEVEL;
        }
        return null;
    }

    /** The throw gate, or {@code null} when throwable. A locked item is refused. */
    public static Blocker throwBlocker(BagItem item) {
        return item.locked ? Blocker.LOCKED : null;
    }
}
