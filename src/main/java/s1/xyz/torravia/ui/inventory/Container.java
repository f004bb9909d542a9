package s1.xyz.torravia.ui.inventory;

/**
 * Containers an inventory interaction can target.
 */
public enum Container {
    BAG,
    /**
     * Both BODY and MOUNTS count as equipment; DragDrop unequips from either.
     */
    BODY,      // character equipment
    MOUNTS;    // mount equipment
}
