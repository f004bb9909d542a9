/*
 * Holds the latest leader position for each party key and decides where a follower should read it
 * from. publish keeps the position with the newest publishedAtMs for each key, and does so with an
 * atomic accumulate so a stale publish cannot replace a newer stored position. resolve reads the
 * blackboard when the leader runs in this process and asks the chat fallback otherwise. Either way
 * it returns NONE when the position is missing or older than maxAgeMs.
 */
package xyz.torravia.multi.fleet;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

public final class PartyBlackboard {

    public enum Source { BLACKBOARD, CHAT, NONE }

    /**
     * Result of resolve: where the position came from, paired with that position; the position is
     * null when the source is NONE.
     */
    public static final class Resolved {
        /**
         * Shared result for every miss, so a failed resolve allocates nothing.
         */
        private static final Resolved NONE = new Resolved(Source.NONE, null);

        private final Source source;
        private final LeaderPosition position;

        Resolved(Source source, LeaderPosition position) {
            this.source = source;
            this.position = position;
        }

        public Source source() { return source; }
        public LeaderPosition position() { return position; }
    }

    /**
     * One AtomicReference per party key; entries are added by publish and removed only by clear.
     */
    private final ConcurrentMap<String, AtomicReference<LeaderPosition>> positions = new ConcurrentHashMap<>();
    /**
     * May be null, in which case every out-of-process resolve is a miss.
     */
    private final PartyChatFallback chat;
    private final long maxAgeMs;

    public PartyBlackboard(PartyChatFallback chat, long maxAgeMs) {
        if (maxAgeMs <= 0) throw new IllegalArgumentException("maxAgeMs must be positive");
        this.chat = chat;
        this.maxAgeMs = maxAgeMs;
    }

    /** Store {@code position} unless the stored one has a newer {@code publishedAtMs}. */
    public void publish(String partyKey, LeaderPosition position) {
        if (partyKey == null || partyKey.isEmpty() || position == null) {
            throw new IllegalArgumentException("partyKey and position are required");
        }
        // get runs first so the common case of an existing key avoids allocating a reference.
        AtomicReference<LeaderPosition> ref = positions.get(partyKey);
        if (ref == null) {
            AtomicReference<LeaderPosition> created = new AtomicReference<>();
            // If another thread inserted first, putIfAbsent returns its reference and ours is
            // dropped, so both publishers update the same cell.
            ref = positions.putIfAbsent(partyKey, created);
            if (ref == null) ref = created;
        }
        // Ties go to the incoming position; the old one is kept only when strictly newer. A stored
        // 1000 against an incoming 1000 is replaced, while a stored 1200 against an incoming 1000
        // is kept.
        ref.accumulateAndGet(position,
                (old, next) -> old != null && old.publishedAtMs() > next.publishedAtMs() ? old : next);
    }

    /** The latest published position, fresh or not, or {@code null}. */
    public LeaderPosition read(String partyKey) {
        AtomicReference<LeaderPosition> ref = positions.get(partyKey);
        return ref == null ? null : ref.get();
    }

    /** Forget a party. */
    public void clear(String partyKey) {
        positions.remove(partyKey);
    }

    /**
     * leaderInProcess picks exactly one source; a blackboard miss does not fall through to chat.
     */
    public Resolved resolve(String partyKey, boolean leaderInProcess, long nowMs) {
        if (leaderInProcess) {
            LeaderPosition p = read(partyKey);
            return fresh(p, nowMs) ? new Resolved(Source.BLACKBOARD, p) : Resolved.NONE;
        }
        LeaderPosition p = chat == null ? null : chat.latest(partyKey);
        return fresh(p, nowMs) ? new Resolved(Source.CHAT, p) : Resolved.NONE;
    }

    private boolean fresh(LeaderPosition p, long nowMs) {
        // The age limit is inclusive. With maxAgeMs 5000 and a publish at 10000, the position is
        // fresh through nowMs 15000 and stale at 15001. A publishedAtMs later than nowMs gives a
        // negative age and counts as fresh.
        return p != null && (nowMs - p.publishedAtMs()) <= maxAgeMs;
    }
}
