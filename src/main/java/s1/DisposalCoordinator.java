/*
 * Runs the auto filter as a per-tick state machine. When the filter is enabled or a sweep is
 * requested, it scans the bag at most every three seconds into a queue of sellable slots. It then
 * submits one sell at a time through MutationGate and waits for the gate to unlock. It judges each
 * result by comparing the gate's reject and timeout counters with their values from before the
 * submit. A failed sale turns into a drop of the same slot, and a failed drop puts the slot and
 * template into a skip list that later scans pass over. The enabled flag is stored per character
 * and reloaded whenever the identity key changes.
 */
package s1;

// Auto filter: sells bag items matched by the custom filter (not locked, not upgraded) one at a time
// through MutationGate. A failed sale falls back to a drop; a failed drop is skipped on later sweeps.
public final class DisposalCoordinator {
    /**
     * The record name is built from this prefix plus the character key, so each character keeps
     * its own on/off flag.
     */
    private static final String RECORD_ATFILT = "atfilt"; private static DisposalCoordinator instance;
    private final AutoCharIdentity identity; private final AutoCharSettingsStore charStore;
    /**
     * sweepRequested lives until the next scan. sweepBatch stays true while a batch that came from
     * such a request runs, which lets that batch finish even with the filter disabled.
     */
    private String loadedCharKey; private boolean sweepRequested; private boolean sweepBatch;

    /**
     * In the two WAIT stages the coordinator does nothing until the gate unlocks. NEED_DROP means
     * a sale failed and a drop of stageSlot is due on the next paced tick.
     */
    private static final int STAGE_NONE = 0; private static final int STAGE_SELL_WAIT = 1; private static final int STAGE_NEED_DROP = 2; private static final int STAGE_DROP_WAIT = 3;
    /**
     * stageTemplateId is checked again before a drop, so the drop is abandoned if the slot now
     * holds a different item.
     */
    private int stage = STAGE_NONE; private int stageSlot = -1; private int stageTemplateId = -1; private int stageQuantity = 0;
    /**
     * Snapshots of the gate counters are taken just before each submit. For example, a reject
     * streak of 2 before the submit and 3 after it means the submit was rejected.
     */
    private int watchRejectStreakBefore = 0; private int watchTimeoutCountBefore = 0;

    /**
     * After each resolved sell or drop, the next submission waits this long.
     */
    private static final long PACE_MS = 400L; private long pacingDeadline = 0L;
    /**
     * The queue holds bag slot indices and is used up once currentIndex reaches queueCount.
     * Matching items beyond the first 64 are picked up by a later scan.
     */
    private static final int MAX_BATCH = 64; private int[] queueSlots = new int[MAX_BATCH]; private int queueCount = 0; private int currentIndex = 0;
    /**
     * wasAutoTSActive records whether NSOT_MOB.activeTask was set when the batch started, so that
     * finalizeBatch can restart it.
     */
    private boolean batchActive = false; private boolean wasAutoTSActive = false;
    /**
     * Setting lastAutoCheckTime to 0 makes the next eligible tick scan the bag at once.
     */
    private static final long AUTO_CHECK_INTERVAL_MS = 3000L; private long lastAutoCheckTime = 0L;

    /**
     * The skip list holds parallel slot and template id arrays for failed drops. Once 64 entries
     * exist, further failures are not recorded.
     */
    private static final int MAX_SKIP = 64; private int[] skipSlot = new int[MAX_SKIP]; private int[] skipTemplateId = new int[MAX_SKIP]; private int skipCount = 0;
    
    private boolean autoFilterEnabled = false;

    private static final int SKIP_NONE = 0; private static final int SKIP_FILTER_EMPTY = 1; private static final int SKIP_NOTHING_MATCHED = 2;
    /**
     * The trace line for an empty scan is written only when the reason differs from the last one,
     * which keeps repeated scans from flooding the trace.
     */
    private int lastSkipReason = SKIP_NONE;

    private DisposalCoordinator() {
        this(new LiveAutoCharIdentity(), new RmsAutoCharSettingsStore());
    }

    public DisposalCoordinator(AutoCharIdentity identity, AutoCharSettingsStore charStore) {
        this.identity = identity;
        this.charStore = charStore;
    }

    public static synchronized DisposalCoordinator getInstance() {
        if (instance == null) instance = new DisposalCoordinator(); return instance;
    }

    public static synchronized void setInstanceForTest(DisposalCoordinator testInstance) {
        instance = testInstance;
    }

    public boolean isAutoFilterEnabled() {
        ensureAutoFilterLoaded();
        return this.autoFilterEnabled;
    }

    public void setAutoFilterEnabled(boolean enabled) {
        ensureAutoFilterLoaded();
        this.autoFilterEnabled = enabled;
        // Turning the filter off outside a sweep batch cuts the queue at currentIndex and cancels
        // a pending drop. A sell or drop that is already waiting still resolves normally.
        if (!enabled && !sweepBatch) { queueCount = currentIndex; if (stage == STAGE_NEED_DROP) stage = STAGE_NONE; }
        saveAutoFilterRMS();
    }

    public void toggleAutoFilter() {
        ensureAutoFilterLoaded();
        this.autoFilterEnabled = !this.autoFilterEnabled;
        saveAutoFilterRMS();
        if (this.autoFilterEnabled) {
            // Zeroing these makes the next tick scan at once and lets the skip reason be traced
            // again.
            lastAutoCheckTime = 0L; lastSkipReason = SKIP_NONE;
            SessionTrace.record("AUTO FILTER ON");
            showPopup("[Lọc Đồ] Đã BẬT Tự động lọc đồ.");
        } else {
            // Unlike setAutoFilterEnabled, this cuts the queue even during a sweep batch. hadQueue
            // only decides which popup text is shown.
            boolean hadQueue = (currentIndex < queueCount) || (stage == STAGE_NEED_DROP);
            queueCount = currentIndex;
            if (stage == STAGE_NEED_DROP) stage = STAGE_NONE;
            SessionTrace.record("AUTO FILTER OFF" + (hadQueue ? " huy hang doi" : ""));
            if (hadQueue) showPopup("[Lọc Đồ] Đã TẮT Tự động lọc đồ (đã dừng hàng đợi).");
            else showPopup("[Lọc Đồ] Đã TẮT Tự động lọc đồ.");
        }
    }

    public void requestSweepNow() {
        sweepRequested = true; lastAutoCheckTime = 0L; SessionTrace.record("AUTO FILTER SWEEP NOW");
    }

    public void cancelAndReset() {
        // Unlike hardReset, this also empties the skip list. It disarms the gate and calls
        // release(4) even when no batch is active.
        stage = STAGE_NONE; stageSlot = -1; queueCount = 0; currentIndex = 0; wasAutoTSActive = false; batchActive = false; sweepRequested = false; sweepBatch = false; skipCount = 0;
        MutationGate.getInstance().setArmed(false); AutomationManager.getInstance().release(4);
    }

    private void ensureAutoFilterLoaded() {
        String key = identity.key();
        // Loading happens only when the key changes. A null key leaves the filter off and reads
        // nothing.
        if (key != null && key.equals(loadedCharKey)) return;
        loadedCharKey = key; autoFilterEnabled = false;
        if (loadedCharKey == null) return;
        try {
            byte[] raw = charStore.read(AutoCharRecordName.forChar(RECORD_ATFILT, loadedCharKey));
            // Only a first byte of 1 counts as enabled. A missing record, an empty record or a
            // read error all leave the filter off.
            autoFilterEnabled = (raw != null && raw.length > 0 && raw[0] == 1);
        } catch (Throwable ignored) {}
    }

    private void saveAutoFilterRMS() {
        // With no character key nothing is written, so the current setting is kept in memory only.
        String key = identity.key(); if (key == null) return;
        try {
            charStore.write(AutoCharRecordName.forChar(RECORD_ATFILT, key), new byte[] { (byte) (autoFilterEnabled ? 1 : 0) });
        } catch (Throwable ignored) {}
    }

    public void tick() {
        if (AutoTaskMain.getInstance().isActive()) {
            // The filter yields to AutoTaskMain. wasAutoTSActive is cleared first, so cancelling
            // here never restarts the old task.
            if (batchActive) { wasAutoTSActive = false; cancelAndReset(); }
            return;
        }
        // Any change of character, including to or from no character, drops the current batch.
        if (identity.key() == null ? loadedCharKey != null : !identity.key().equals(loadedCharKey)) cancelAndReset();
        MutationGate gate = MutationGate.getInstance(); gate.tick();
        long now = System.currentTimeMillis();

        // Without a character or bag there is nothing to act on, so queue and sweep state are
        // cleared.
        Char myChar = Char.getMyChar(); if (myChar == null || myChar.inv.arrItemBag == null) { hardReset(); return; }
        // While a batch runs, a gate state of 2, which the trace labels OPEN, stops the batch.
        if (batchActive && gate.getState() == 2) { SessionTrace.record("AUTO FILTER STOPPED gate=OPEN"); hardReset(); return; }
        // While a sell or drop is in flight, nothing else runs until the gate unlocks and the
        // result can be read.
        if (stage == STAGE_SELL_WAIT || stage == STAGE_DROP_WAIT) { if (!gate.isLocked()) resolveStage(gate, now); return; }
        if (currentIndex >= queueCount && batchActive) finalizeBatch();

        if (!isAutoFilterEnabled() && !sweepRequested && !sweepBatch) return;
        if (now < pacingDeadline) return;

        Item[] bag = myChar.inv.arrItemBag;
        // A pending drop is served before the queue advances, so the sell-fail-drop chain for one
        // slot finishes first.
        if (stage == STAGE_NEED_DROP) { trySubmitDrop(bag, gate, now); return; }
        if (currentIndex >= queueCount) {
            if (now - lastAutoCheckTime < AUTO_CHECK_INTERVAL_MS) return;
            lastAutoCheckTime = now; buildQueue(bag); currentIndex = 0;
            // One scan consumes a sweep request. It becomes a sweep batch only if that scan found
            // items.
            if (sweepRequested) { sweepRequested = false; sweepBatch = queueCount > 0; }
            if (queueCount == 0) return;
            batchActive = true; wasAutoTSActive = (NSOT_MOB.activeTask != null);
            // Starting a batch calls acquire(4) and arms the gate. finalizeBatch, hardReset or
            // cancelAndReset undo both.
            AutomationManager.getInstance().acquire(4); gate.setArmed(true);
        }
        trySubmitSell(bag, gate, now);
    }

    private void buildQueue(Item[] bag) {
        queueCount = 0;
        for (int i = 0; i < bag.length && queueCount < queueSlots.length; i++) {
            Item it = bag[i]; if (it == null || it.template == null) continue;
            int outcome = DisposalPolicy.classify(it);
            // A slot is left out if its item is not sellable under DisposalPolicy, or if it is
            // skip-listed with the same template id.
            if (!DisposalPolicy.isActionableSell(outcome) || isSkipped(i, it.template.id)) continue;
            queueSlots[queueCount++] = i;
        }
        if (queueCount > 0) { lastSkipReason = SKIP_NONE; SessionTrace.record("AUTO FILTER BATCH count=" + queueCount); }
        else {
            // An empty custom filter and a filter that matches nothing are traced as different
            // reasons.
            int reason = CustomFilterStore.getCount() == 0 ? SKIP_FILTER_EMPTY : SKIP_NOTHING_MATCHED;
            if (reason != lastSkipReason) {
                lastSkipReason = reason;
                if (reason == SKIP_FILTER_EMPTY) SessionTrace.record("AUTO FILTER SKIP chua co mon nao trong bo loc");
                else SessionTrace.record("AUTO FILTER SKIP tui khong co mon khop bo loc");
            }
        }
    }

    private void trySubmitSell(Item[] bag, MutationGate gate, long now) {
        // The slot is read and classified again because the bag may have changed since the scan. A
        // slot that is no longer sellable is simply passed.
        int slot = queueSlots[currentIndex]; Item it = (slot >= 0 && slot < bag.length) ? bag[slot] : null;
        if (it == null || it.template == null || !DisposalPolicy.isActionableSell(DisposalPolicy.classify(it))) { currentIndex++; return; }
        // A quantity of zero or less is sent as 1.
        stageSlot = slot; stageTemplateId = it.template.id; stageQuantity = it.quantity > 0 ? it.quantity : 1;
        watchRejectStreakBefore = gate.getRejectStreak(); watchTimeoutCountBefore = gate.getTimeoutCount();
        // If the gate refuses the submit, the coordinator moves to the next slot without trying a
        // drop.
        if (gate.submitSell(slot, it, stageQuantity)) stage = STAGE_SELL_WAIT;
        else currentIndex++;
    }

    private void trySubmitDrop(Item[] bag, MutationGate gate, long now) {
        Item it = (stageSlot >= 0 && stageSlot < bag.length) ? bag[stageSlot] : null;
        // The drop goes ahead only if the slot still holds the same template and is not locked.
        // Otherwise the slot is abandoned.
        if (it == null || it.template == null || it.template.id != stageTemplateId || it.isLock) { stage = STAGE_NONE; currentIndex++; return; }
        watchRejectStreakBefore = gate.getRejectStreak(); watchTimeoutCountBefore = gate.getTimeoutCount();
        if (gate.submitDrop(stageSlot, it)) stage = STAGE_DROP_WAIT;
        else { stage = STAGE_NONE; currentIndex++; }
    }

    private void resolveStage(MutationGate gate, long now) {
        boolean rejected = gate.getRejectStreak() > watchRejectStreakBefore;
        boolean timedOut = gate.getTimeoutCount() > watchTimeoutCountBefore;
        boolean failed = rejected || timedOut;

        // A failed sale leads to a drop, unless the filter was turned off outside a sweep batch,
        // in which case the slot is abandoned. A successful sale clears any skip entry for the
        // slot.
        if (stage == STAGE_SELL_WAIT) {
            if (!failed) { SessionTrace.record("AUTO FILTER SELL id=" + stageTemplateId + " n=" + stageQuantity); clearSkip(stageSlot); stage = STAGE_NONE; currentIndex++; }
            else if (!isAutoFilterEnabled() && !sweepBatch) { stage = STAGE_NONE; currentIndex++; }
            else stage = STAGE_NEED_DROP;
        } else {
            // Only a failed drop adds to the skip list. The trace gives the gate's last reject
            // message, or "timeout" when the timeout count rose without a rejection.
            if (!failed) { SessionTrace.record("AUTO FILTER DROP id=" + stageTemplateId); clearSkip(stageSlot); }
            else { recordSkip(stageSlot, stageTemplateId); String reason = rejected ? gate.getLastRejectMessage() : "timeout"; SessionTrace.record("AUTO FILTER REFUSED id=" + stageTemplateId + " reason=" + reason); }
            stage = STAGE_NONE; currentIndex++;
        }
        // The pacing starts from the moment the result is resolved, not from the submit.
        pacingDeadline = now + PACE_MS;
    }

    private void finalizeBatch() {
        MutationGate.getInstance().setArmed(false); AutomationManager.getInstance().release(4);
        // Restarting the earlier NSOT_MOB module is best-effort, and any failure is ignored.
        if (wasAutoTSActive) { try { if (NSOT_MOB.mod_nst != null) NSOT_MOB.mod_nst.restart(-1, TileMap.mapID); } catch (Throwable ignored) {} wasAutoTSActive = false; }
        // Zeroing lastAutoCheckTime allows a new scan right after a batch, so items beyond the
        // 64-slot cap are picked up promptly.
        batchActive = false; sweepBatch = false; lastAutoCheckTime = 0L;
    }

    private void hardReset() {
        // The skip list survives this reset. The gate is disarmed and release(4) is called only
        // when a batch was active.
        stage = STAGE_NONE; sweepRequested = false; sweepBatch = false; queueCount = 0; currentIndex = 0;
        if (batchActive) { MutationGate.getInstance().setArmed(false); AutomationManager.getInstance().release(4); wasAutoTSActive = false; batchActive = false; }
    }

    /**
     * A slot entry with a different template id means the slot now holds another item, so the
     * stale entry is swap-removed. For example, with [(3,7),(5,9)], isSkipped(3,8) leaves [(5,9)]
     * and returns false.
     */
    private boolean isSkipped(int slot, int templateId) {
        for (int i = 0; i < skipCount; i++) {
            if (skipSlot[i] == slot) {
                if (skipTemplateId[i] == templateId) return true;
                skipSlot[i] = skipSlot[skipCount - 1]; skipTemplateId[i] = skipTemplateId[skipCount - 1]; skipCount--; return false;
            }
        } return false;
    }

    private void recordSkip(int slot, int templateId) {
        // A slot that is already listed gets its template id updated instead of a duplicate entry.
        for (int i = 0; i < skipCount; i++) { if (skipSlot[i] == slot) { skipTemplateId[i] = templateId; return; } }
        if (skipCount < MAX_SKIP) { skipSlot[skipCount] = slot; skipTemplateId[skipCount] = templateId; skipCount++; }
    }

    private void clearSkip(int slot) {
        // This is a swap-removal with the last entry, so the order of entries is not kept.
        for (int i = 0; i < skipCount; i++) {
            if (skipSlot[i] == slot) { skipSlot[i] = skipSlot[skipCount - 1]; skipTemplateId[i] = skipTemplateId[skipCount - 1]; skipCount--; return; }
        }
    }

    private void showPopup(String msg) { try { ChatActions.addChatPopup(msg); } catch (Throwable ignored) {} }
}
