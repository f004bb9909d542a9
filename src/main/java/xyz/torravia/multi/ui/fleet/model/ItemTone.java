package xyz.torravia.multi.ui.fleet.model;

/** Item quality buckets. */
public enum ItemTone {
    /**
     * Declaration order sets ordinal() and compareTo, so reordering changes any ordering built on
     * them.
     */
    JUNK,
    NORMAL,
    GOOD,
    RARE;
}
