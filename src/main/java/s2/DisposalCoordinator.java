package s2;

/**
 * Sells bag items that DisposalPolicy marks for sale, one at a time through MutationGate, and
 * drops an item whose sell fails. The enable flag and skip list follow the current character key.
 */
public final class DisposalCoordinator {
   private static final String RECORD_ATFILT = "atfilt";
   private static DisposalCoordinator instance;
   private final AutoCharIdentity identity;
   private final AutoCharSettingsStore charStore;
   private String loadedCharKey;
   private boolean sweepRequested;
   private boolean sweepBatch;

   /**
    * NONE picks the next queued slot. SELL_WAIT and DROP_WAIT wait for the gate to unlock.
    * NEED_DROP retries the same slot as a drop after a failed sell.
    */
   private static final int STAGE_NONE = 0;
   private static final int STAGE_SELL_WAIT = 1;
   private static final int STAGE_NEED_DROP = 2;
   private static final int STAGE_DROP_WAIT = 3;
   private int stage = STAGE_NONE;
   private int stageSlot = -1;
   private int stageTemplateId = -1;
   private int stageQuantity;
   /**
    * Gate counters are copied just before each submit. A later rise in either counter marks that
    * submit as failed.
    */
   private int watchRejectStreakBefore;
   private int watchTimeoutCountBefore;

   private static final long PACE_MS = 400L;
   private long pacingDeadline;

   /**
    * At most 64 slots are queued per scan. Further sellable slots wait for the rescan after the
    * batch ends.
    */
   private static final int MAX_BATCH = 64;
   private int[] queueSlots = new int[MAX_BATCH];
   private int queueCount;
   private int currentIndex;
   private boolean batchActive;
   private boolean wasAutoTSActive;
   private static final long AUTO_CHECK_INTERVAL_MS = 3000L;
   private long lastAutoCheckTime;

   /**
    * Slot and template pairs whose drop failed, so later scans pass them over. Once 64 entries
    * exist, new failures are not recorded.
    */
   private static final int MAX_SKIP = 64;
   private int[] skipSlot = new int[MAX_SKIP];
   private int[] skipTemplateId = new int[MAX_SKIP];
   private int skipCount;

   private boolean autoFilterEnabled;

   private static final int SKIP_NONE = 0;
   private static final int SKIP_FILTER_EMPTY = 1;
   private static final int SKIP_NOTHING_MATCHED = 2;
   private int lastSkipReason;

   private DisposalCoordinator() {
      this(new LiveAutoCharIdentity(), new RmsAutoCharSettingsStore());
   }

   public DisposalCoordinator(AutoCharIdentity identity, AutoCharSettingsStore charStore) {
      this.autoFilterEnabled = false;
      this.lastSkipReason = 0;
      this.identity = identity;
      this.charStore = charStore;
   }


   public static synchronized DisposalCoordinator getInstance() {
      if (instance == null) {
         instance = new DisposalCoordinator();
      }

      return instance;
   }
   /**
    * Passing null makes the next getInstance build a fresh default instance.
    */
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
         if (stage == STAGE_NEED_DROP) {
            stage = STAGE_NONE;
         }
      }
      saveAutoFilterRMS();
   }

   public void toggleAutoFilter() {
      ensureAutoFilterLoaded();
      autoFilterEnabled = !autoFilterEnabled;
      saveAutoFilterRMS();
      if (autoFilterEnabled) {
         // Zeroing the timer lets the next tick scan at once instead of waiting up to 3000 ms.
         lastAutoCheckTime = 0;
         lastSkipReason = 0;
         SessionTrace.record("AUTO FILTER ON");
         showPopup("[Lọc Đồ] Đã BẬT Tự động lọc đồ.");
      } else {
         // Turning off cuts the queue at the current position so no new item starts. A pending
         // SELL_WAIT or DROP_WAIT still resolves; only a waiting NEED_DROP is abandoned.
         boolean hadQueue = currentIndex < queueCount || stage == STAGE_NEED_DROP;
         queueCount = currentIndex;
         if (stage == STAGE_NEED_DROP) {
            stage = STAGE_NONE;
         }
         SessionTrace.record("AUTO FILTER OFF" + (hadQueue ? " huy hang doi" : ""));
         if (hadQueue) {
            showPopup("[Lọc Đồ] Đã TẮT Tự động lọc đồ (đã dừng hàng đợi).");
         } else {
            showPopup("[Lọc Đồ] Đã TẮT Tự động lọc đồ.");
         }
      }
   }

   /**
    * A one-off sweep that runs even with auto filter off. If its scan finds items, sweepBatch lets
    * failed sells go on to drops.
    */
   public void requestSweepNow() {
      sweepRequested = true;
      lastAutoCheckTime = 0;
      SessionTrace.record("AUTO FILTER SWEEP NOW");
   }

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

   /**
    * Reloads only when the character key changes. A null key, a missing record or a read error all
    * leave the flag false.
    */
   private void ensureAutoFilterLoaded() {
      String key = this.identity.key();
      if (key != null && key.equals(this.loadedCharKey)) {
         return;
      }
      this.loadedCharKey = key;
      this.autoFilterEnabled = false;
      if (key == null) {
         return;
      }
      try {
         byte[] raw = this.charStore.read(AutoCharRecordName.forChar(RECORD_ATFILT, key));
         // Only a first byte of exactly 1 means enabled.
         this.autoFilterEnabled = raw != null && raw.length > 0 && raw[0] == 1;
      } catch (Throwable e) {
      }
   }

   /**
    * With no character key nothing is stored, though the in-memory flag has already changed. Write
    * errors are ignored.
    */
   private void saveAutoFilterRMS() {
      String key = this.identity.key();
      if (key == null) {
         return;
      }
      try {
         this.charStore.write(AutoCharRecordName.forChar(RECORD_ATFILT, key),
            new byte[] { (byte) (this.autoFilterEnabled ? 1 : 0) });
      } catch (Throwable e) {
      }
   }

   public void tick() {
      // While AutoTaskMain runs, any batch is cancelled and nothing is scanned.
      if (AutoTaskMain.getInstance().isActive()) {
         if (batchActive) {
            wasAutoTSActive = false;
            cancelAndReset();
         }
         return;
      }

      String currentKey = this.identity.key();
      // A character switch discards the queue and skip list of the previous character.
      if (currentKey == null ? loadedCharKey != null : !currentKey.equals(loadedCharKey)) {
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

      if (batchActive && gate.getState() == 2) {
         SessionTrace.record("AUTO FILTER STOPPED gate=OPEN");
         hardReset();
         return;
      }

      // While a submit is pending nothing else runs. It resolves before the pacing check, so the
      // 400 ms pause counts from the result.
      if (stage == STAGE_SELL_WAIT || stage == STAGE_DROP_WAIT) {
         if (gate.isLocked()) {
            return;
         }
         resolveStage(gate, now);
         return;
      }

      // Finishing comes before the enable check, so a batch that ends after the filter was turned
      // off still releases the gate and automation slot.
      if (currentIndex >= queueCount && batchActive) {
         finalizeBatch();
      }

      if (!isAutoFilterEnabled() && !sweepRequested && !sweepBatch) {
         return;
      }

      if (now < pacingDeadline) {
         return;
      }

      if (stage == STAGE_NEED_DROP) {
         trySubmitDrop(myChar.inv.arrItemBag, gate, now);
         return;
      }

      // With the queue used up, rescans happen at most once per 3000 ms. The timer moves even when
      // a scan finds nothing.
      if (currentIndex >= queueCount) {
         if (now - lastAutoCheckTime < AUTO_CHECK_INTERVAL_MS) {
            return;
         }
         lastAutoCheckTime = now;
         buildQueue(myChar.inv.arrItemBag);
         currentIndex = 0;
         // The first scan consumes a sweep request. If it finds nothing, no sweep batch starts.
         if (sweepRequested) {
            sweepRequested = false;
            sweepBatch = queueCount > 0;
         }
         if (queueCount == 0) {
            return;
         }
         batchActive = true;
         // Remembered so finalizeBatch can resume that task afterwards.
         wasAutoTSActive = NSOT_MOB.activeTask != null;
         // Paired with release(4) in finalizeBatch, hardReset and cancelAndReset.
         AutomationManager.getInstance().acquire(4);
         gate.setArmed(true);
      }

      trySubmitSell(myChar.inv.arrItemBag, gate, now);
   }

   /**
    * Rebuilds the queue from scratch. A skip reason is traced only when it changes, so an idle bag
    * does not repeat the trace every 3 s.
    */
   private void buildQueue(Item[] bag) {
      queueCount = 0;
      for (int i = 0; i < bag.length && queueCount < queueSlots.length; i++) {
         Item it = bag[i];
         if (it == null || it.template == null) {
            continue;
         }
         int outcome = DisposalPolicy.classify(it);
         if (!DisposalPolicy.isActionableSell(outcome)) {
            continue;
         }
         // isSkipped also removes a stale entry when the slot now holds a different template.
         if (isSkipped(i, it.template.id)) {
            continue;
         }
         queueSlots[queueCount++] = i;
      }
      if (queueCount > 0) {
         lastSkipReason = SKIP_NONE;
         SessionTrace.record("AUTO FILTER BATCH count=" + queueCount);
      } else {
         int reason = CustomFilterStore.getCount() == 0 ? SKIP_FILTER_EMPTY : SKIP_NOTHING_MATCHED;
         if (reason != lastSkipReason) {
            lastSkipReason = reason;
            if (reason == SKIP_FILTER_EMPTY) {
               SessionTrace.record("AUTO FILTER SKIP chua co mon nao trong bo loc");
            } else {
               SessionTrace.record("AUTO FILTER SKIP tui khong co mon khop bo loc");
            }
         }
      }
   }

   /**
    * The item is checked again at submit time because the bag may have changed since the scan. An
    * item that vanished or is no longer sellable is passed over.
    */
   private void trySubmitSell(Item[] bag, MutationGate gate, long now) {
      int slot = queueSlots[currentIndex];
      Item it = (slot >= 0 && slot < bag.length) ? bag[slot] : null;
      if (it == null || it.template == null) {
         currentIndex++;
         return;
      }
      int outcome = DisposalPolicy.classify(it);
      if (!DisposalPolicy.isActionableSell(outcome)) {
         currentIndex++;
         return;
      }

      stageSlot = slot;
      stageTemplateId = it.template.id;
      // A quantity of 0 or less is sent as 1.
      stageQuantity = it.quantity > 0 ? it.quantity : 1;
      watchRejectStreakBefore = gate.getRejectStreak();
      watchTimeoutCountBefore = gate.getTimeoutCount();

      if (gate.submitSell(slot, it, stageQuantity)) {
         stage = STAGE_SELL_WAIT;
      } else {
         currentIndex++;
      }
   }

   private void trySubmitDrop(Item[] bag, MutationGate gate, long now) {
      Item it = (stageSlot >= 0 && stageSlot < bag.length) ? bag[stageSlot] : null;
      // A drop goes ahead only if the slot still holds the same template and is unlocked.
      // Otherwise the item is passed over without a skip entry.
      if (it == null || it.template == null || it.template.id != stageTemplateId || it.isLock) {
         stage = STAGE_NONE;
         currentIndex++;
         return;
      }
      watchRejectStreakBefore = gate.getRejectStreak();
      watchTimeoutCountBefore = gate.getTimeoutCount();
      if (gate.submitDrop(stageSlot, it)) {
         stage = STAGE_DROP_WAIT;
      } else {
         stage = STAGE_NONE;
         currentIndex++;
      }
   }

   /**
    * Success means neither gate counter rose past its snapshot. A failed sell turns into a drop
    * only with auto filter on or in a sweep batch. A failed drop is added to the skip list.
    */
   private void resolveStage(MutationGate gate, long now) {
      boolean rejected = gate.getRejectStreak() > watchRejectStreakBefore;
      boolean timedOut = gate.getTimeoutCount() > watchTimeoutCountBefore;
      boolean failed = rejected || timedOut;

      if (stage == STAGE_SELL_WAIT) {
         if (!failed) {
            SessionTrace.record("AUTO FILTER SELL id=" + stageTemplateId + " n=" + stageQuantity);
            clearSkip(stageSlot);
            stage = STAGE_NONE;
            currentIndex++;
         } else {
            boolean canDrop = isAutoFilterEnabled() || sweepBatch;
            if (canDrop) {
               stage = STAGE_NEED_DROP;
            } else {
               stage = STAGE_NONE;
               currentIndex++;
            }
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
      pacingDeadline = now + PACE_MS;
   }

   /**
    * Zeroing the timer makes the next tick rescan at once, which picks up items left out by the
    * 64-slot cap.
    */
   private void finalizeBatch() {
      MutationGate.getInstance().setArmed(false);
      AutomationManager.getInstance().release(4);
      if (wasAutoTSActive) {
         try {
            if (NSOT_MOB.mod_nst != null) {
               NSOT_MOB.mod_nst.resume(-1, TileMap.mapID);
            }
         } catch (Throwable e) {
         }
         wasAutoTSActive = false;
      }
      batchActive = false;
      sweepBatch = false;
      lastAutoCheckTime = 0;
   }

   /**
    * Unlike cancelAndReset, this keeps the skip list and releases gate and automation only if a
    * batch held them.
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

   /**
    * A matching slot with a different template means the item changed. The entry is then
    * swap-removed and the slot becomes eligible again.
    */
   private boolean isSkipped(int slot, int templateId) {
      for (int i = 0; i < skipCount; i++) {
         if (skipSlot[i] == slot) {
            if (skipTemplateId[i] == templateId) {
               return true;
            }
            skipSlot[i] = skipSlot[skipCount - 1];
            skipTemplateId[i] = skipTemplateId[skipCount - 1];
            skipCount--;
            return false;
         }
      }
      return false;
   }

   /**
    * One entry per slot; a repeat failure overwrites the stored template.
    */
   private void recordSkip(int slot, int templateId) {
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
    * Swap-remove with the last entry, so entry order is not kept.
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
