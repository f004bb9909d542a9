package xyz.torravia.multi.ui.fleet.model;

/** Commands from Pool tab. */
public enum PoolCommand {
    /**
     * Actions that the Pool tab can send.
     */
    GATHER_TO_LEADER_ZONE,
    CHANGE_ZONE,
    GO_VILLAGE_SELL,
    RECONNECT_FAILED,
    INVITE_POOL_PARTY
}
