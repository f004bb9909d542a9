package xyz.torravia.multi;

import java.util.HashMap;
import java.util.Map;

/**
 * Refuses a second concurrent session on the same account.
 *
 * A slot claims the account it logs in with and releases it when the slot
 * stops, so a different account can reclaim the slot right after.
 */
public final class DuplicateAccountGuard {

    /**
     * Guards both maps together; they must stay exact mirrors of each other.
     */
    private static final Object LOCK = new Object();

    /** slot -> account it currently claims. */
    private static final Map<Integer, String> claimedBySlot = new HashMap<>();
    /** account -> slot that holds it. */
    private static final Map<String, Integer> slotByAccount = new HashMap<>();

    private DuplicateAccountGuard() {}

    /**
     * Records that {@code slot} now uses {@code username}. Re-claiming the slot
     * with the same name passes (a retried login); a null name always passes.
     * Returns false when another slot already uses that account — the caller
     * must not log in.
     */
    public static boolean claim(int slot, String username) {
        // A null name records nothing, so any earlier claim of this slot stays in place.
        if (username == null) return true;
        synchronized (LOCK) {
            Integer holder = slotByAccount.get(username);
            if (holder != null && holder.intValue() != slot) return false;

            // Switching this slot to a different name frees the old account for other slots.
            String previous = claimedBySlot.put(slot, username);
            if (previous != null && !previous.equals(username)) {
                slotByAccount.remove(previous);
            }
            slotByAccount.put(username, slot);
            return true;
        }
    }

    /**
     * Drops whatever {@code slot} claims, so the account can come back on a
     * new login.
     */
    public static void release(int slot) {
        synchronized (LOCK) {
            String username = claimedBySlot.remove(slot);
            // Only this slot's own claim is dropped; other slots' accounts are untouched.
            if (username != null) slotByAccount.remove(username);
        }
    }
}
