package xyz.torravia.multi.control;

/**
 * Command vocabulary for a slot's automation service.
 */
public enum AutoCommandType {
    /**
     * CommandPolicy refers to these constants: LOGOUT, SEND_CHAT and SET_MANUAL_OVERRIDE need
     * confirmation from an AGENT, and START_MAIN_QUEST is USER-only.
     */
    START_HUNT,
    STOP_AUTO,
    PAUSE_AUTO,
    RESUME_AUTO,
    GO_VILLAGE,
    CHANGE_ZONE,
    /** Ask the slot to enter the leader's current zone. */
    FOLLOW_LEADER_ZONE,
    SELL_TRASH_NOW,
    SET_MANUAL_OVERRIDE,
    /** Resume the active hunt from the slot's current position. */
    RESUME_AUTO_AT_CURRENT_POS,
    /** Resume hunting from the slot's saved point. */
    RESUME_AUTO_AT_SAVED_POINT,
    SEND_CHAT,
    /** Refresh the slot's inventory observation. */
    REQUEST_INVENTORY,
    /**
     * Ask the slot to leave the game (see
     * {@link xyz.torravia.multi.NsoSession#requestLogout()}).
     */
    LOGOUT,
    /** Refresh the slot's pool-party roster. */
    SYNC_PARTY_ROSTER,
    /** Form a pool party. */
    FORM_POOL_PARTY,
    /** Change the current pool party's leader. */
    CHANGE_PARTY_LEADER,
    /** Leave the pool party. */
    LEAVE_POOL_PARTY,
    /** Start the main quest. */
    START_MAIN_QUEST
}
