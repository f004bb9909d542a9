package s2.xyz.torravia.ui.inventory;

/** A character-relative inventory source. */
public enum Container {
    /** The backpack grid. */
    BAG,
    /** Equipped gear worn on the body. */
    BODY,
    /** Equipped mount gear. */
    MOUNTS
}
