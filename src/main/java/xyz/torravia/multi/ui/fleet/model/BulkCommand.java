package xyz.torravia.multi.ui.fleet.model;

/** Bulk-bar command surface beyond in-place profile/role edits. */
public enum BulkCommand {
    /**
     * Profile and role changes go through bulkApplyProfile and bulkChangeRole instead.
     */
    GO_VILLAGE_SELL,
    PAUSE,
    RESUME,
    GATHER_TO_LEADER_ZONE,
    /** Rescue's "Kết nối lại mọi acc lỗi": every pool's failed members reconnect. */
    RECONNECT_ALL_FAILED
}
