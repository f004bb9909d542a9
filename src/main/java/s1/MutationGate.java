/*
 * Lets only one item sell or drop wait for a server acknowledgement at a time, guarded by an arm
 * switch and a circuit breaker. submitSell and submitDrop snapshot the item's template id, lock
 * flag and upgrade, set a 2000 ms deadline and send the request. evaluateAndConsumeAck or onAck
 * releases the record when the ack arrives, and onReject releases it on a refusal. tick must run
 * regularly: it expires an overdue request and leaves a one-slot tombstone that swallows that
 * request's late ack. onAnomaly opens the breaker and disarms, and every public method locks the
 * singleton.
 */
package s1;

public final class MutationGate {
    /**
     * Created lazily by getInstance under the class lock, so all callers share one gate.
     */
    private static MutationGate instance;

    public static final int STATE_IDLE = 0;
    public static final int STATE_WAIT_ACK = 1;
    public static final int STATE_OPEN = 2;

    public static final int OP_NONE = 0;
    public static final int OP_SELL = 1;
    public static final int OP_DROP = 2;

    /**
     * IDLE accepts a submission, WAIT_ACK means one request is outstanding, and OPEN is set only
     * by tripBreaker and refuses submissions until something returns the state to IDLE.
     */
    private int state = STATE_IDLE;
    private boolean armed = false;

    /**
     * Snapshot of the submitted request that an ack is compared against; cleared to OP_NONE, -1,
     * false and 0 whenever the request ends.
     */
    private int pendingKind = OP_NONE;
    private int pendingSlot = -1;
    private int pendingTemplateId = -1;
    private boolean pendingIsLock = false;
    private int pendingUpgrade = 0;
    /**
     * Absolute wall-clock time after which tick expires the request; zero when nothing is pending.
     */
    private long pendingDeadlineMs = 0;

    private static final long TIMEOUT_MS = 2000;

    /**
     * Record of the last request that timed out; a slot of -1 means none, and a second timeout
     * overwrites the first.
     */
    private int tombstoneSlot = -1;
    private int tombstoneTemplateId = -1;
    private int tombstoneKind = OP_NONE;

    /**
     * rejectStreak counts refusals since the last successful ack or resetBreaker; timeoutCount
     * counts expiries in tick and is not reset by resetBreaker.
     */
    private int rejectStreak = 0;
    private int timeoutCount = 0;
    private String lastTripReason = "";
    private String lastRejectMessage = "";

    /**
     * Results of evaluateAndConsumeAck.
     */
    public static final int ACK_DISPOSITION_APPLY = 1;
    public static final int ACK_DISPOSITION_ABSORB_LATE = 2;
    public static final int ACK_DISPOSITION_MISMATCH_TRIP = 3;
    public static final int ACK_DISPOSITION_UNSOLICITED = 4;

    private MutationGate() {
    }

    public static synchronized MutationGate getInstance() {
        if (instance == null) {
            instance = new MutationGate();
        }
        return instance;
    }

    public synchronized void setArmed(boolean armed) {
        // Disarming returns the state to IDLE even from OPEN, so a later setArmed(true) allows
        // submissions again.
        this.armed = armed;
        if (!armed) {
            state = STATE_IDLE;
        }
    }

    public synchronized boolean isArmed() {
        return armed;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized boolean isLocked() {
        // Only an outstanding request counts as locked; an open breaker does not.
        return state == STATE_WAIT_ACK;
    }

    public synchronized String getLastTripReason() {
        return lastTripReason;
    }

    public synchronized int getRejectStreak() {
        return rejectStreak;
    }

    public synchronized int getTimeoutCount() {
        return timeoutCount;
    }

    public synchronized String getLastRejectMessage() {
        return lastRejectMessage;
    }

    public synchronized boolean submitSell(int slot, Item item, int quantity) {
        // Refuses without side effects when disarmed, busy or given an item without a template;
        // the record and deadline are written before the request goes out, so the ack check can
        // find them.
        if (!armed) {
            return false;
        }
        if (state != STATE_IDLE) {
            return false;
        }
        if (item == null || item.template == null) {
            return false;
        }
        state = STATE_WAIT_ACK;
        pendingKind = OP_SELL;
        pendingSlot = slot;
        pendingTemplateId = item.template.id;
        pendingIsLock = item.isLock;
        pendingUpgrade = item.upgrade;
        // Example: a submit at 10 000 ms sets the deadline to 12 000, and the first tick after 12
        // 000 expires it.
        pendingDeadlineMs = System.currentTimeMillis() + TIMEOUT_MS;
        ItemRequests.saleItemSilent(Session_ME.getInstance(), slot, quantity);
        return true;
    }

    public synchronized boolean submitDrop(int slot, Item item) {
        // Same flow as submitSell, but records OP_DROP and sends a throw request with no quantity.
        if (!armed) {
            return false;
        }
        if (state != STATE_IDLE) {
            return false;
        }
        if (item == null || item.template == null) {
            return false;
        }
        state = STATE_WAIT_ACK;
        pendingKind = OP_DROP;
        pendingSlot = slot;
        pendingTemplateId = item.template.id;
        pendingIsLock = item.isLock;
        pendingUpgrade = item.upgrade;
        pendingDeadlineMs = System.currentTimeMillis() + TIMEOUT_MS;
        ItemRequests.throwItem(Session_ME.getInstance(), slot);
        return true;
    }

    public synchronized boolean matchesPending(int slot, Item item) {
        // Read-only check that succeeds only for a pending sell on this slot whose item still has
        // the same template id, lock flag and upgrade.
        if (state != STATE_WAIT_ACK) {
            return false;
        }
        if (pendingKind != OP_SELL) {
            return false;
        }
        if (pendingSlot != slot) {
            return false;
        }
        if (item == null || item.template == null) {
            return false;
        }
        return item.template.id == pendingTemplateId
                && item.isLock == pendingIsLock
                && item.upgrade == pendingUpgrade;
    }

    /**
     * Matches an ack against the pending operation. An ack of the kind that
     * timed out on its slot is absorbed. An ack for the pending slot and kind releases the
     * pending record and returns APPLY when the item matches, MISMATCH_TRIP
     * otherwise. Anything else is reported as unsolicited.
     */
    public synchronized int evaluateAndConsumeAck(int opKind, int slot, Item item) {
        // A late ack for a timed-out slot is absorbed here before any pending check, so it can
        // never be mistaken for the ack of a newer request on the same slot. An ack of another
        // kind than the timed-out request is not its late ack; it goes on to the pending check.
        if (slot == tombstoneSlot && tombstoneSlot >= 0) {
            // Any ack on the tombstone slot clears it, whatever its kind, so it absorbs at most
            // one ack. Example: a sell on slot 3 times out; a later sell ack on slot 3 returns
            // ABSORB_LATE, but a drop ack on slot 3 clears the tombstone and goes on to the
            // pending check.
            tombstoneSlot = -1;
            tombstoneTemplateId = -1;
            if (opKind == tombstoneKind) {
                return ACK_DISPOSITION_ABSORB_LATE;
            }
        }
        // A stray ack leaves the pending record untouched, so the real ack can still arrive.
        if (state != STATE_WAIT_ACK
                || pendingKind != opKind
                || pendingSlot != slot) {
            return ACK_DISPOSITION_UNSOLICITED;
        }

        // A null item or template counts as a mismatch.
        boolean match = item != null
                && item.template != null
                && item.template.id == pendingTemplateId
                && item.isLock == pendingIsLock
                && item.upgrade == pendingUpgrade;

        // The record is cleared before the result is chosen, so APPLY and MISMATCH_TRIP both leave
        // the gate IDLE; this method never opens the breaker itself.
        state = STATE_IDLE;
        pendingKind = OP_NONE;
        pendingSlot = -1;
        pendingTemplateId = -1;
        pendingIsLock = false;
        pendingUpgrade = 0;
        pendingDeadlineMs = 0;

        if (!match) {
            return ACK_DISPOSITION_MISMATCH_TRIP;
        }
        rejectStreak = 0;
        return ACK_DISPOSITION_APPLY;
    }

    public synchronized void onAck(int kind, int slot) {
        // Releases the pending record the same way as evaluateAndConsumeAck but without comparing
        // the item; otherwise an ack on the tombstone slot clears the tombstone whatever its kind.
        if (state == STATE_WAIT_ACK && pendingKind == kind && pendingSlot == slot) {
            state = STATE_IDLE;
            pendingKind = OP_NONE;
            pendingSlot = -1;
            pendingTemplateId = -1;
            pendingIsLock = false;
            pendingUpgrade = 0;
            pendingDeadlineMs = 0;
            rejectStreak = 0;
        } else if (slot == tombstoneSlot) {
            tombstoneSlot = -1;
            tombstoneTemplateId = -1;
        }
    }

    public synchronized void onAnomaly(int slot, String reason) {
        // Trips the breaker from any state, including while a request is pending.
        tripBreaker("Phát hiện bất thường ô " + slot + ": " + reason);
    }

    public synchronized void onReject(String message) {
        // A null message is stored as an empty string, and the streak grows even when nothing was
        // pending.
        this.lastRejectMessage = message != null ? message : "";
        if (state == STATE_WAIT_ACK) {
            state = STATE_IDLE;
            pendingKind = OP_NONE;
            pendingSlot = -1;
            pendingTemplateId = -1;
            pendingIsLock = false;
            pendingUpgrade = 0;
            pendingDeadlineMs = 0;
        }
        rejectStreak++;
    }

    public synchronized void tick() {
        // Without regular calls here a lost ack would leave the gate in WAIT_ACK and refuse every
        // later submission.
        if (state != STATE_WAIT_ACK) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now > pendingDeadlineMs) {
            timeoutCount++;
            // The tombstone is copied from the record before the record is cleared.
            tombstoneSlot = pendingSlot;
            tombstoneTemplateId = pendingTemplateId;
            tombstoneKind = pendingKind;
            state = STATE_IDLE;
            pendingKind = OP_NONE;
            pendingSlot = -1;
            pendingTemplateId = -1;
            pendingIsLock = false;
            pendingUpgrade = 0;
            pendingDeadlineMs = 0;
        }
    }

    /**
     * Reached only from synchronized onAnomaly, so the lock is already held; it leaves the
     * tombstone and rejectStreak as they are.
     */
    private void tripBreaker(String reason) {
        state = STATE_OPEN;
        armed = false;
        pendingKind = OP_NONE;
        pendingSlot = -1;
        pendingTemplateId = -1;
        pendingIsLock = false;
        pendingUpgrade = 0;
        pendingDeadlineMs = 0;
        lastTripReason = reason;
        notifyUser("[Bất Thường] " + reason);
    }

    public synchronized void resetBreaker() {
        // Leaves the gate IDLE but disarmed, so setArmed(true) is needed before submitting;
        // timeoutCount and the last trip and reject messages are kept.
        state = STATE_IDLE;
        armed = false;
        rejectStreak = 0;
        pendingKind = OP_NONE;
        pendingSlot = -1;
        pendingTemplateId = -1;
        pendingIsLock = false;
        pendingUpgrade = 0;
        pendingDeadlineMs = 0;
        tombstoneSlot = -1;
        tombstoneTemplateId = -1;
    }

    private void notifyUser(String msg) {
        // If the chat popup throws anything, the message is printed to standard output instead.
        try {
            ChatActions.addChatPopup(msg);
        } catch (Throwable t) {
            System.out.println("[MutationGate] " + msg);
        }
    }
}
