package xyz.torravia.multi.control;

/**
 * Where a config snapshot came from: LOAD = read from the saved store,
 * PATCH = an accepted patch, IN_GAME = changed in the game.
 */
public enum ConfigSource {
    /**
     * Recorded on each AutoConfigState, whose constructor rejects a null source.
     */
    LOAD, PATCH, IN_GAME
}
