package xyz.torravia.multi.ui.fleet.model;

/** Catalog editor opened from a picker field. */
public enum CatalogPickerKind {
    /**
     * Passed to FleetUiActions.openCatalogPicker together with a targetKey to open this editor.
     */
    LOOT_ITEMS,
    SELL_DROP_ITEMS,
    DROP_TRASH_ITEMS,
    TARGET_MOB,
    ANCHOR_MAP
}
