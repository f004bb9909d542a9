/*
 * Connection stages a session slot moves through, from offline to in game.
 */
package xyz.torravia.multi.control;

public enum LoginState {
    OFFLINE,
    CONNECTING,
    SELECTING,
    IN_GAME,
    RECONNECTING
}
