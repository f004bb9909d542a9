/*
 * Receives the slot of each reconnect action fired by ReactiveRuleEngine.
 */
package xyz.torravia.multi.fleet;

public interface ReconnectRequests {
    void onReconnectRequested(int slot);
}
