package xyz.torravia.multi.fleet;

/**
 * The layer that produced an effective config value, in rising precedence: each later layer
 * overrides the ones before it.
 */
public enum ConfigLayer {
    /** The value the game currently holds. */
    IN_GAME,
    /**
     * Declaration order is the precedence order, so moving a constant changes which layer wins.
     */
    GROUP_PROFILE,
    POOL_PROFILE,
    ROLE_PRESET,
    GROUP_SCHEDULE,
    POOL_SCHEDULE,
    /** The pool's navigation anchor ({@code volatile.anchor}). */
    ANCHOR,
    ACCOUNT_OVERRIDE,
    CHARACTER_OVERRIDE,
    /** Jobs switched off because the seat is overridden onto the main quest. */
    MAIN_QUEST
}
