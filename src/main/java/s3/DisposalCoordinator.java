/*
 * Sells bag items that the custom filter marks for sale, one at a time, driven by repeated calls
 * to tick. When no work is pending, tick rebuilds a queue of bag slot indexes at most every 3000
 * ms. It submits each sell through MutationGate and waits until the gate unlocks. It then judges
 * success by whether the gate's reject streak or timeout count grew since the submit. A failed
 * sell becomes a drop, and a failed drop puts the slot and template on a skip list that later
 * queue builds honour. While a batch runs, the gate is armed and AutomationManager is acquired
 * with 4; finalizeBatch, hardReset and cancelAndReset give both back.
 */
package s3;

public final class DisposalCoordinator {
	private static DisposalCoordinator instance;

	private final AutoCharIdentity identity;
	private final AutoCharSettingsStore charStore;
	/**
	 * Character key whose stored setting is currently held in autoFilterEnabled; a mismatch with
	 * identity.key() triggers a reload and, in tick, a full reset.
	 */
	private String loadedCharKey;
	/**
	 * One-shot request to build a queue even while the auto filter is off; it is consumed at the
	 * next queue build.
	 */
	private boolean sweepRequested;
	/**
	 * True while a batch started by a sweep request runs, which keeps the batch going after
	 * setAutoFilterEnabled(false).
	 */
	private boolean sweepBatch;
	private static final String RECORD_ATFILT = "atfilt";
	/**
	 * Stage flow: NONE to SELL_WAIT; a success goes back to NONE, a failure goes to NEED_DROP,
	 * then DROP_WAIT, then NONE.
	 */
	private static final int STAGE_NONE = 0;
	private static final int STAGE_SELL_WAIT = 1;
	private static final int STAGE_NEED_DROP = 2;
	private static final int STAGE_DROP_WAIT = 3;
	private int stage = STAGE_NONE;
	/**
	 * The stage fields capture the item at submit time, so the drop step can check that the slot
	 * still holds the same template.
	 */
	private int stageSlot = -1;
	private int stageTemplateId = -1;
	private int stageQuantity = 0;
	/**
	 * Gate counters read just before each submit; growth in either one after the gate unlocks
	 * marks the request as failed.
	 */
	private int watchRejectStreakBefore = 0;
	private int watchTimeoutCountBefore = 0;
	private static final long PACE_MS = 400L;
	private long pacingDeadline = 0L;
	private static final int MAX_BATCH = 64;
	/**
	 * Entries from currentIndex up to queueCount - 1 are still pending; lowering queueCount to
	 * currentIndex ends the batch after the current item.
	 */
	private int[] queueSlots = new int[MAX_BATCH];
	private int queueCount = 0;
	private int currentIndex = 0;
	private boolean batchActive = false;
	/**
	 * Records whether NSOT_MOB.autoTask was non-null when the batch began, so finalizeBatch knows
	 * whether to call resumeAt afterwards.
	 */
	private boolean wasAutoTSActive = false;
	private static final long AUTO_CHECK_INTERVAL_MS = 3000L;
	private long lastAutoCheckTime = 0L;
	private static final int MAX_SKIP = 64;
	/**
	 * Parallel skip arrays: only the first skipCount entries are valid, each slot appears at most
	 * once, and new entries are dropped once MAX_SKIP is reached.
	 */
	private int[] skipSlot = new int[MAX_SKIP];
	private int[] skipTemplateId = new int[MAX_SKIP];
	private int skipCount = 0;
	private boolean autoFilterEnabled = false;
	private static final int SKIP_NONE = 0;
	private static final int SKIP_FILTER_EMPTY = 1;
	private static final int SKIP_NOTHING_MATCHED = 2;
	/**
	 * Keeps the empty-queue trace from repeating on every check until the reason changes.
	 */
	private int lastSkipReason = SKIP_NONE;

	private DisposalCoordinator() {
		this(new LiveAutoCharIdentity(), new RmsAutoCharSettingsStore());
	}

	public DisposalCoordinator(AutoCharIdentity identity, AutoCharSettingsStore charStore) {
		this.identity = identity;
		this.charStore = charStore;
	}

	/**
	 * Lazily creates the default instance; setInstanceForTest can replace it, and passing null
	 * makes the next call build a new one.
	 */
	public static synchronized DisposalCoordinator getInstance() {
		if (instance == null)
			instance = new DisposalCoordinator();
		return instance;
	}

	public static synchronized void setInstanceForTest(DisposalCoordinator testInstance) {
		instance = testInstance;
	}

	public boolean isAutoFilterEnabled() {
		ensureAutoFilterLoaded();
		return autoFilterEnabled;
	}

	public void setAutoFilterEnabled(boolean enabled) {
		ensureAutoFilterLoaded();
		autoFilterEnabled = enabled;
		// Turning off cuts the queue as toggleAutoFilter does, so the batch can finish; a sweep
		// batch runs on.
		if (!enabled && !sweepBatch) {
			queueCount = currentIndex;
			if (stage == STAGE_NEED_DROP)
				stage = STAGE_NONE;
		}
		// Saved even when the value has not changed.
		saveAutoFilterRMS();
	}

	public void toggleAutoFilter() {
		ensureAutoFilterLoaded();
		autoFilterEnabled = !autoFilterEnabled;
		saveAutoFilterRMS();
		// Zeroing lastAutoCheckTime lets the next tick build a queue at once, because now - 0
		// exceeds the 3000 ms interval.
		if (autoFilterEnabled) {
			lastAutoCheckTime = 0L;
			lastSkipReason = SKIP_NONE;
			SessionTrace.record("AUTO FILTER ON");
			showPopup("[Lọc Đồ] Đã BẬT Tự động lọc đồ.");
		} else {
			// A pending drop counts as queued work. An in-flight SELL_WAIT or DROP_WAIT is not
			// cut, so it still resolves; unlike setAutoFilterEnabled, this also stops a sweep
			// batch. For example, with currentIndex 2 and queueCount 5, queueCount becomes 2 and
			// the batch finalizes.
			boolean hadQueue = currentIndex < queueCount || stage == STAGE_NEED_DROP;
			queueCount = currentIndex;
			if (stage == STAGE_NEED_DROP)
				stage = STAGE_NONE;
			SessionTrace.record("AUTO FILTER OFF" + (hadQueue ? " huy hang doi" : ""));
			if (hadQueue)
				showPopup("[Lọc Đồ] Đã TẮT Tự động lọc đồ (đã dừng hàng đợi).");
			else
				showPopup("[Lọc Đồ] Đã TẮT Tự động lọc đồ.");
		}
	}

	public void requestSweepNow() {
		// Takes effect only when no queue is pending, since tick reads the flag only at a queue
		// build.
		sweepRequested = true;
		lastAutoCheckTime = 0L;
		SessionTrace.record("AUTO FILTER SWEEP NOW");
	}

	/**
	 * Unlike hardReset, this always disarms the gate and releases 4, and it also empties the skip
	 * list.
	 */
	public void cancelAndReset() {
		stage = STAGE_NONE;
		stageSlot = -1;
		queueCount = 0;
		currentIndex = 0;
		wasAutoTSActive = false;
		batchActive = false;
		sweepRequested = false;
		sweepBatch = false;
		skipCount = 0;
		MutationGate.getInstance().setArmed(false);
		AutomationManager.getInstance().release(4);
	}

	// Reloads the per-character setting whenever the active character changes.
	private void ensureAutoFilterLoaded() {
		String key = identity.key();
		if (key != null && key.equals(loadedCharKey))
			return;
		loadedCharKey = key;
		// Defaults to off first, so a null key, a missing or empty record, or a read error all
		// leave the filter off; only a first byte of 1 turns it on.
		autoFilterEnabled = false;
		if (key == null)
			return;
		try {
			byte[] raw = charStore.read(AutoCharRecordName.forChar(RECORD_ATFILT, key));
			autoFilterEnabled = raw != null && raw.length > 0 && raw[0] == 1;
		} catch (Throwable e) {
		}
	}

	private void saveAutoFilterRMS() {
		String key = identity.key();
		// Nothing is stored without a character key, and write errors are ignored.
		if (key == null)
			return;
		try {
			charStore.write(AutoCharRecordName.forChar(RECORD_ATFILT, key), new byte[] { (byte) (autoFilterEnabled ? 1 : 0) });
		} catch (Throwable e) {
		}
	}

	public void tick() {
		// While AutoTaskMain is active, a running batch is abandoned and nothing else runs.
		if (AutoTaskMain.getInstance().isActive()) {
			if (batchActive) {
				wasAutoTSActive = false;
				cancelAndReset();
			}
			return;
		}
		// A character switch drops every queue, stage and skip entry; the new character's setting
		// is loaded by isAutoFilterEnabled further down.
		if (identity.key() == null ? loadedCharKey != null : !identity.key().equals(loadedCharKey)) {
			cancelAndReset();
		}
		MutationGate gate = MutationGate.getInstance();
		gate.tick();
		long now = System.currentTimeMillis();
		Char myChar = Char.getMyChar();
		if (myChar == null || myChar.inv.arrItemBag == null) {
			hardReset();
			return;
		}
		// A gate state of 2 (traced as OPEN) ends the running batch.
		if (batchActive && gate.getState() == 2) {
			SessionTrace.record("AUTO FILTER STOPPED gate=OPEN");
			hardReset();
			return;
		}
		// While a request is outstanding, nothing else runs until the gate unlocks, and then
		// resolveStage decides the next stage.
		if (stage == STAGE_SELL_WAIT || stage == STAGE_DROP_WAIT) {
			if (gate.isLocked())
				return;
			resolveStage(gate, now);
			return;
		}
		// Finalizing comes before the enabled check, so a batch whose filter was turned off still
		// releases its hold and disarms the gate.
		if (currentIndex >= queueCount && batchActive)
			finalizeBatch();
		if (!isAutoFilterEnabled() && !sweepRequested && !sweepBatch)
			return;
		if (now < pacingDeadline)
			return;
		// A drop left pending by a failed sell is retried before the queue moves on.
		if (stage == STAGE_NEED_DROP) {
			trySubmitDrop(myChar.inv.arrItemBag, gate, now);
			return;
		}
		if (currentIndex >= queueCount) {
			// For example, with lastAutoCheckTime at 10000 and now at 12500, only 2500 ms have
			// passed, so no rebuild happens yet.
			if (now - lastAutoCheckTime < AUTO_CHECK_INTERVAL_MS)
				return;
			lastAutoCheckTime = now;
			buildQueue(myChar.inv.arrItemBag);
			currentIndex = 0;
			if (sweepRequested) {
				sweepRequested = false;
				// The sweep request is consumed even when nothing matched; it becomes a sweep
				// batch only when the queue is non-empty.
				sweepBatch = queueCount > 0;
			}
			if (queueCount == 0)
				return;
			batchActive = true;
			wasAutoTSActive = NSOT_MOB.autoTask != null;
			AutomationManager.getInstance().acquire(4);
			gate.setArmed(true);
		}
		// Runs on the same tick as a fresh queue build, so the first sell goes out without
		// waiting.
		trySubmitSell(myChar.inv.arrItemBag, gate, now);
	}

	private void buildQueue(Item[] bag) {
		queueCount = 0;
		// Scans the bag in slot order and stops after 64 queued slots. isSkipped also prunes stale
		// skip entries along the way.
		for (int i = 0; i < bag.length && queueCount < queueSlots.length; i++) {
			Item it = bag[i];
			if (it == null || it.template == null)
				continue;
			int outcome = DisposalPolicy.classify(it);
			if (!DisposalPolicy.isActionableSell(outcome))
				continue;
			if (isSkipped(i, it.template.id))
				continue;
			queueSlots[queueCount++] = i;
		}
		if (queueCount > 0) {
			lastSkipReason = SKIP_NONE;
			SessionTrace.record("AUTO FILTER BATCH count=" + queueCount);
		} else {
			// An empty filter and a filter with no bag matches are traced differently, and each
			// only once per change of reason.
			int reason = CustomFilterStore.getCount() == 0 ? SKIP_FILTER_EMPTY : SKIP_NOTHING_MATCHED;
			if (reason != lastSkipReason) {
				lastSkipReason = reason;
				if (reason == SKIP_FILTER_EMPTY)
					SessionTrace.record("AUTO FILTER SKIP chua co mon nao trong bo loc");
				else
					SessionTrace.record("AUTO FILTER SKIP tui khong co mon khop bo loc");
			}
		}
	}

	private void trySubmitSell(Item[] bag, MutationGate gate, long now) {
		int slot = queueSlots[currentIndex];
		// The bag may have changed since the queue was built, so the slot is checked again and an
		// item that no longer qualifies is passed over.
		Item it = (slot >= 0 && slot < bag.length) ? bag[slot] : null;
		if (it == null || it.template == null || !DisposalPolicy.isActionableSell(DisposalPolicy.classify(it))) {
			currentIndex++;
			return;
		}
		stageSlot = slot;
		stageTemplateId = it.template.id;
		// Quantity is at least 1, so a stack reporting 0 is still sold as one item.
		stageQuantity = it.quantity > 0 ? it.quantity : 1;
		watchRejectStreakBefore = gate.getRejectStreak();
		watchTimeoutCountBefore = gate.getTimeoutCount();
		// If the gate refuses the submit, the item is passed over without waiting.
		if (gate.submitSell(slot, it, stageQuantity))
			stage = STAGE_SELL_WAIT;
		else
			currentIndex++;
	}

	private void trySubmitDrop(Item[] bag, MutationGate gate, long now) {
		Item it = (stageSlot >= 0 && stageSlot < bag.length) ? bag[stageSlot] : null;
		// The drop is abandoned if the slot now holds another template or a locked item; no skip
		// entry is recorded in that case.
		if (it == null || it.template == null || it.template.id != stageTemplateId || it.isLock) {
			stage = STAGE_NONE;
			currentIndex++;
			return;
		}
		watchRejectStreakBefore = gate.getRejectStreak();
		watchTimeoutCountBefore = gate.getTimeoutCount();
		if (gate.submitDrop(stageSlot, it))
			stage = STAGE_DROP_WAIT;
		else {
			stage = STAGE_NONE;
			currentIndex++;
		}
	}

	// A failed sell falls back to dropping the item; a failed drop marks the slot as skipped.
	private void resolveStage(MutationGate gate, long now) {
		// Any rise in either counter counts as a failure; for example, a reject streak of 2 before
		// and 3 after means rejected.
		boolean rejected = gate.getRejectStreak() > watchRejectStreakBefore;
		boolean timedOut = gate.getTimeoutCount() > watchTimeoutCountBefore;
		boolean failed = rejected || timedOut;
		if (stage == STAGE_SELL_WAIT) {
			if (!failed) {
				SessionTrace.record("AUTO FILTER SELL id=" + stageTemplateId + " n=" + stageQuantity);
				clearSkip(stageSlot);
				stage = STAGE_NONE;
				currentIndex++;
			} else if (!isAutoFilterEnabled() && !sweepBatch) {
				stage = STAGE_NONE;
				currentIndex++;
			} else {
				stage = STAGE_NEED_DROP;
			}
		} else {
			if (!failed) {
				SessionTrace.record("AUTO FILTER DROP id=" + stageTemplateId);
				clearSkip(stageSlot);
			} else {
				recordSkip(stageSlot, stageTemplateId);
				String reason = rejected ? gate.getLastRejectMessage() : "timeout";
				SessionTrace.record("AUTO FILTER REFUSED id=" + stageTemplateId + " reason=" + reason);
			}
			stage = STAGE_NONE;
			currentIndex++;
		}
		// Every resolution, whether success or failure, delays the next submit by PACE_MS.
		pacingDeadline = now + PACE_MS;
	}

	private void finalizeBatch() {
		MutationGate.getInstance().setArmed(false);
		AutomationManager.getInstance().release(4);
		// Resumes NSOT_MOB.mod_nst at -1 and the current map only if autoTask existed when the
		// batch started.
		if (wasAutoTSActive) {
			try {
				if (NSOT_MOB.mod_nst != null)
					NSOT_MOB.mod_nst.resumeAt(-1, TileMap.mapID);
			} catch (Throwable e) {
			}
			wasAutoTSActive = false;
		}
		batchActive = false;
		sweepBatch = false;
		// Clearing the check time lets the next tick look for more items at once.
		lastAutoCheckTime = 0L;
	}

	/**
	 * Keeps the skip list, and releases the gate and automation hold only when a batch was active,
	 * so nothing is released twice.
	 */
	private void hardReset() {
		stage = STAGE_NONE;
		sweepRequested = false;
		sweepBatch = false;
		queueCount = 0;
		currentIndex = 0;
		if (batchActive) {
			MutationGate.getInstance().setArmed(false);
			AutomationManager.getInstance().release(4);
			wasAutoTSActive = false;
			batchActive = false;
		}
	}

	// A slot now holding a different item drops its stale skip entry.
	private boolean isSkipped(int slot, int templateId) {
		for (int i = 0; i < skipCount; i++) {
			if (skipSlot[i] == slot) {
				if (skipTemplateId[i] == templateId)
					return true;
				// Removal moves the last entry into the freed place, so entry order is not kept.
				skipSlot[i] = skipSlot[skipCount - 1];
				skipTemplateId[i] = skipTemplateId[skipCount - 1];
				skipCount--;
				return false;
			}
		}
		return false;
	}

	private void recordSkip(int slot, int templateId) {
		// A slot already on the list gets its template replaced instead of a second entry.
		for (int i = 0; i < skipCount; i++) {
			if (skipSlot[i] == slot) {
				skipTemplateId[i] = templateId;
				return;
			}
		}
		if (skipCount < MAX_SKIP) {
			skipSlot[skipCount] = slot;
			skipTemplateId[skipCount] = templateId;
			skipCount++;
		}
	}

	/**
	 * A successful sell or drop clears the slot's skip entry.
	 */
	private void clearSkip(int slot) {
		for (int i = 0; i < skipCount; i++) {
			if (skipSlot[i] == slot) {
				skipSlot[i] = skipSlot[skipCount - 1];
				skipTemplateId[i] = skipTemplateId[skipCount - 1];
				skipCount--;
				return;
			}
		}
	}

	private void showPopup(String msg) {
		try {
			ChatActions.addChatPopup(msg);
		} catch (Throwable e) {
		}
	}
}
