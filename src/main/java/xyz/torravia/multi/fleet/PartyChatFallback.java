/*
 * Source of leader positions that PartyBlackboard.resolve consults when the leader is not in this
 * process.
 */
package xyz.torravia.multi.fleet;

public interface PartyChatFallback {
    LeaderPosition latest(String partyKey);
}
