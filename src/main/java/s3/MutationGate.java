package s3;

/**
 * Single-item pending gate for silent sell / drop mutations.
 *
 * A submit records a fingerprint (slot, template, lock flag, upgrade) of the
 * item being mutated and sends the request. The server's MSG_ITEM ack is then
 * classified by evaluateAndConsumeAck against that pending fingerprint. If no
 * ack arrives within TIMEOUT_MS, tick() clears the pending op and leaves a
 * tombstone for the slot so a late ack can still be absorbed.
 *
 * Anomalies reported from outside trip a breaker that disarms the gate until
 * resetBreaker() is called.
 */
public final class MutationGate {

    /**
     * Lazily created by getInstance(). With one gate per process, at most one sell or drop is
     * pending at a time.
     */
    private static MutationGate instance;

    /**
     * IDLE accepts submits when armed, and WAIT_ACK holds exactly one pending op. OPEN is left
     * only through resetBreaker() or setArmed(false).
     */
    public static final int STATE_IDLE      = 0;
    public static final int STATE_WAIT_ACK  = 1;
    /** Tripped — will not submit until resetBreaker() called. */
    public static final int STATE_OPEN      = 2;

    public static final int OP_NONE = 0;
    public static final int OP_SELL = 1;
    public static final int OP_DROP = 2;

    private int state = STATE_IDLE;
    /** Explicit on/off switch. Default false — user must opt in. */
    private boolean armed = false;

    // Pending op info — replies are correlated by (op, slot, template,
    // lock flag, upgrade).
    private int     pendingKind       = OP_NONE;
    private int     pendingSlot       = -1;
    private int     pendingTemplateId = -1;
    private boolean pendingIsLock     = false;
    private int     pendingUpgrade    = 0;
    private long    pendingDeadlineMs = 0;

    private static final long TIMEOUT_MS = 2000;

    /**
     * Tombstone for a recently-timed-out op. When a pending times out we
     * clear state and record the slot so that if the server's MSG_ITEM ack
     * eventually lands it can be absorbed as "original op finally went
     * through" rather than treated as unsolicited. One tombstone at a time;
     * overwritten by the next timeout, cleared on first absorbed ack.
     */
    private int     tombstoneSlot       = -1;
    private int     tombstoneTemplateId = -1;
    private int     tombstoneKind       = OP_NONE;

    /** Trip reason for UI status display. */
    private String lastTripReason = "";

    /** Reject streak count — incremented by onReject(), cleared on a matching ack or reset. */
    private int rejectStreak = 0;
    /** Timeout count — cumulative. */
    private int timeoutCount = 0;
    /** Last server-reject message text. */
    private String lastRejectMessage = "";

    private MutationGate() {}

    public static synchronized MutationGate getInstance() {
        if (instance == null) instance = new MutationGate();
        return instance;
    }

    // ── Arm control ──────────────────────────────────────────────────
    public synchronized void setArmed(boolean v) {
        // Disarming also moves STATE_OPEN to IDLE, so a later setArmed(true) allows submits
        // without resetBreaker(). Pending fields and the tombstone are kept.
        armed = v;
        // Turning off mid-flight falls through to IDLE so we don't
        // keep a dangling state with no recovery path.
        if (!v) state = STATE_IDLE;
    }
    public synchronized boolean isArmed() { return armed; }

    public synchronized int getState() { return state; }

    // ── Public accessors for UI ──────────────────────────────────────
    public synchronized boolean isLocked() { return state == STATE_WAIT_ACK; }
    public synchronized String  getLastTripReason() { return lastTripReason; }
    public synchronized int     getRejectStreak() { return rejectStreak; }
    public synchronized int     getTimeoutCount() { return timeoutCount; }
    public synchronized String  getLastRejectMessage() { return lastRejectMessage; }

    /**
     * Records a pending sell for (slot, item) and sends it.
     * Returns true if the gate was armed and IDLE and the request was sent;
     * false if refused (not armed, breaker tripped, already pending, or no
     * item template).
     */
    public synchronized boolean submitSell(int slot, Item item, int quantity) {
        if (!armed || state != STATE_IDLE) return false;
        if (item == null || item.template == null) return false;
        // State and deadline are set before the send, so if the send throws, the op stays pending
        // and tick() times it out after TIMEOUT_MS.
        state               = STATE_WAIT_ACK;
        pendingKind         = OP_SELL;
        pendingSlot         = slot;
        pendingTemplateId   = item.template.id;
        pendingIsLock       = item.isLock;
        pendingUpgrade      = item.upgrade;
        // Example: a submit at 10000 ms gives a deadline of 12000, and tick() treats it as timed
        // out from 12001 on.
        pendingDeadlineMs   = System.currentTimeMillis() + TIMEOUT_MS;
        ItemRequests.saleItemSilent(Session_ME.getInstance(), slot, quantity);
        return true;
    }

    /**
     * Drop counterpart to submitSell.
     */
    public synchronized boolean submitDrop(int slot, Item item) {
        // Same refusal rules and fingerprint as submitSell; only the op kind and the request sent
        // differ.
        if (!armed || state != STATE_IDLE) return false;
        if (item == null || item.template == null) return false;
        state               = STATE_WAIT_ACK;
        pendingKind         = OP_DROP;
        pendingSlot         = slot;
        pendingTemplateId   = item.template.id;
        pendingIsLock       = item.isLock;
        pendingUpgrade      = item.upgrade;
        pendingDeadlineMs   = System.currentTimeMillis() + TIMEOUT_MS;
        ItemRequests.throwItem(Session_ME.getInstance(), slot);
        return true;
    }

    /** Does the given slot item match the pending sell? */
    public synchronized boolean matchesPending(int slot, Item item) {
        // Only sell ops are matched here; a pending drop always yields false.
        if (state != STATE_WAIT_ACK || pendingKind != OP_SELL) return false;
        if (pendingSlot != slot) return false;
        if (item == null || item.template == null) return false;
        return item.template.id == pendingTemplateId
            && item.isLock      == pendingIsLock
            && item.upgrade     == pendingUpgrade;
    }

    /**
     * Single-ack classification. Returns one of ACK_*:
     *   APPLY           — pending matched; state cleared, reject streak reset.
     *   ABSORB_LATE     — tombstone consumed; a timed-out op finally confirmed.
     *   MISMATCH_TRIP   — pending slot matched but the item didn't; pending cleared.
     *   UNSOLICITED     — no matching pending, no tombstone.
     */
    public static final int ACK_DISPOSITION_APPLY        = 1;
    public static final int ACK_DISPOSITION_ABSORB_LATE  = 2;
    public static final int ACK_DISPOSITION_MISMATCH_TRIP = 3;
    public static final int ACK_DISPOSITION_UNSOLICITED  = 4;

    /**
     * Single decision point for MSG_ITEM acks. Atomically evaluates
     * tombstone + pending and consumes whichever matched.
     */
    public synchronized int evaluateAndConsumeAck(int opKind, int slot, Item item) {
        // Tombstone check first.
        if (slot == tombstoneSlot && tombstoneSlot >= 0) {
            // The first ack on the slot consumes the tombstone; item and tombstoneTemplateId are
            // not compared. Only an ack of the timed-out op's kind is absorbed; one of another
            // kind is not its late ack and goes to the pending check.
            tombstoneSlot       = -1;
            tombstoneTemplateId = -1;
            if (opKind == tombstoneKind) return ACK_DISPOSITION_ABSORB_LATE;
        }
        // Pending op check
        if (state == STATE_WAIT_ACK && pendingKind == opKind && pendingSlot == slot) {
            // A null item or null template counts as a fingerprint mismatch.
            boolean expectedFp = false;
            if (item != null && item.template != null) {
                expectedFp = item.template.id == pendingTemplateId
                          && item.isLock      == pendingIsLock
                          && item.upgrade     == pendingUpgrade;
            }
            if (expectedFp) {
                state = STATE_IDLE;
                pendingKind = OP_NONE; pendingSlot = -1; pendingTemplateId = -1;
                pendingIsLock = false; pendingUpgrade = 0; pendingDeadlineMs = 0;
                rejectStreak = 0;
                return ACK_DISPOSITION_APPLY;
            }
            // Slot and kind matched but the item did not, so pending is cleared and the gate
            // returns to IDLE. The breaker is not tripped here and rejectStreak is kept.
            state = STATE_IDLE;
            pendingKind = OP_NONE; pendingSlot = -1; pendingTemplateId = -1;
            pendingIsLock = false; pendingUpgrade = 0; pendingDeadlineMs = 0;
            return ACK_DISPOSITION_MISMATCH_TRIP;
        }
        // Also returned when the slot matches but the op kind differs from the pending one.
        return ACK_DISPOSITION_UNSOLICITED;
    }

    /**
     * Clears the pending op if (kind, slot) matches it; otherwise clears a
     * tombstone on the same slot.
     */
    public synchronized void onAck(int kind, int slot) {
        // Unlike evaluateAndConsumeAck, the pending op is cleared on (kind, slot) alone with no
        // item check. The tombstone is touched only when the pending op does not match.
        if (state == STATE_WAIT_ACK && pendingKind == kind && pendingSlot == slot) {
            state = STATE_IDLE;
            pendingKind = OP_NONE; pendingSlot = -1; pendingTemplateId = -1;
            pendingIsLock = false; pendingUpgrade = 0; pendingDeadlineMs = 0;
            rejectStreak = 0;
        } else if (slot == tombstoneSlot) {
            tombstoneSlot = -1; tombstoneTemplateId = -1;
        }
    }

    /**
     * External (out-of-band) anomaly trip — any pending gets dropped too.
     * Further submits are refused until the user explicitly resets.
     */
    public synchronized void onAnomaly(int slot, String reason) {
        // A null reason shows up as the text null through string concatenation.
        tripBreaker("Phát hiện bất thường ô " + slot + ": " + reason);
    }

    /** Server rejected our mutation. We drop the pending state so the next
     *  submit isn't blocked, and bump a reject counter the UI can surface. */
    public synchronized void onReject(String message) {
        lastRejectMessage = message != null ? message : "";
        if (state == STATE_WAIT_ACK) {
            state = STATE_IDLE;
            pendingKind = OP_NONE; pendingSlot = -1; pendingTemplateId = -1;
            pendingIsLock = false; pendingUpgrade = 0; pendingDeadlineMs = 0;
        }
        // Counts every reject, pending or not. It grows without bound until a matching ack or
        // resetBreaker().
        rejectStreak++;
    }

    /**
     * Called periodically. On pending timeout we do not redispatch: the slot
     * is tombstoned so a late server ack can still be reconciled, and the
     * pending state is cleared.
     */
    public synchronized void tick() {
        if (state == STATE_WAIT_ACK) {
            long now = System.currentTimeMillis();
            // Must be strictly later than the deadline. How soon a timeout is seen depends on how
            // often tick() is called.
            if (now > pendingDeadlineMs) {
                timeoutCount++;
                // tombstone captures missed-ack slot so a late
                // confirmation can be absorbed.
                tombstoneSlot       = pendingSlot;
                tombstoneTemplateId = pendingTemplateId;
                tombstoneKind       = pendingKind;
                state = STATE_IDLE;
                pendingKind = OP_NONE; pendingSlot = -1; pendingTemplateId = -1;
                pendingIsLock = false; pendingUpgrade = 0; pendingDeadlineMs = 0;
            }
        }
    }

    /**
     * The caller must hold the gate's lock, which holds since this is only called from
     * synchronized onAnomaly. Tombstone, rejectStreak and timeoutCount are left as they are.
     */
    private void tripBreaker(String reason) {
        state = STATE_OPEN;
        armed = false;
        pendingKind = OP_NONE; pendingSlot = -1; pendingTemplateId = -1;
        pendingIsLock = false; pendingUpgrade = 0; pendingDeadlineMs = 0;
        lastTripReason = reason;
        notifyUser("[Bất Thường] " + reason);
    }

    /** User-initiated reset. Full clear — state, pending op, tombstone,
     *  reject streak; leaves the gate disarmed. */
    public synchronized void resetBreaker() {
        // timeoutCount, lastTripReason and lastRejectMessage survive the reset.
        state = STATE_IDLE;
        armed = false;
        rejectStreak = 0;
        pendingKind = OP_NONE; pendingSlot = -1; pendingTemplateId = -1;
        pendingIsLock = false; pendingUpgrade = 0; pendingDeadlineMs = 0;
        tombstoneSlot = -1; tombstoneTemplateId = -1;
    }

    private void notifyUser(String msg) {
        try {
            // Any failure of the chat popup falls back to stdout, so tripping never throws from
            // here.
            ChatActions.addChatPopup(msg);
        } catch (Throwable t) {
            System.out.println("[MutationGate] " + msg);
        }
    }
}
