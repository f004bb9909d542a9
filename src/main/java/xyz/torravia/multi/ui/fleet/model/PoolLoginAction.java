/*
 * Lists three actions, LOGIN, LOGOUT and STOP, with no attached data or behaviour.
 */
package xyz.torravia.multi.ui.fleet.model;

public enum PoolLoginAction {
    LOGIN,
    LOGOUT,
    STOP
}
