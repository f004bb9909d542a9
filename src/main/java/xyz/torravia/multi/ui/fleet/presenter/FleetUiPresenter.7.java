package xyz.torravia.multi.ui.fleet.presenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;
import xyz.torravia.multi.control.AutoActivity;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.AutoConfigPatch;
import xyz.torravia.multi.control.AutoConfigState;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.fleet.ConfigProfile;
import xyz.torravia.multi.fleet.EffectiveValue;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.OverrideEntry;
import xyz.torravia.multi.fleet.PatchPlan;
import xyz.torravia.multi.fleet.PoolSlot;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.fleet.ValidationIssue;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.ui.fleet.model.AutoScopeTier;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.HandoverMode;
import xyz.torravia.multi.ui.model.MainQuestStartModal;

/**
 * Presenter behind the fleet UI actions. Most user actions are wrapped in enqueue() rather than
 * run on the calling thread, and the main quest modal state lives in activeMainQuestModal until
 * confirmed or cancelled.
 */
public final class FleetUiPresenter implements FleetUiActions, AutoCloseable {

    private final FleetControlPlane control;
    private final StagedSessionHostKernel kernel;
    private final LongSupplier clock;

    // Accounts đã gửi lệnh vào queue đăng nhập nhưng chưa login xong.
    private final Set<String> pendingPoolLoginAccounts = Collections.synchronizedSet(new HashSet<>());

    // Args start quest đang chờ cho các account chưa IN_GAME.
    private final Map<String, Map<String, String>> pendingMainQuestStartArgs = new ConcurrentHashMap<>();

    // slot -> trạng thái handover hiện tại.
    private final Map<Integer, HandoverMode> slotHandover = new ConcurrentHashMap<>();

    private String selectedPoolId;
    /**
     * -1 means no seat is selected, and callers then fall back to seat 0 or to every seat.
     */
    private int selectedPoolSeatIndex = -1;

    // ── Modal thiết lập start main quest
    private MainQuestStartModal activeMainQuestModal;

    /**
     * Writes one account-tier field for a pool seat as character overrides, validates it first,
     * and pushes the resulting patch to the slot when it is in game. A null or empty key is
     * ignored, and so are SOLO pools.
     */
    private void editAccountFieldInternal(String poolId, int seatIndex, String key, String value) {
        if (key == null || key.isEmpty()) {
            return;
        }

        String pid = poolId != null && !poolId.isEmpty() ? poolId : selectedPoolId;
        if (pid == null || pid.startsWith("SOLO:")) {
            return;
        }

        TopologySnapshot t = control.topology().snapshot();
        FleetPool p = t.pool(pid);
        if (p == null || p.slots().isEmpty()) {
            return;
        }

        // A negative seatIndex means "use the selection". An index past the end of the seat list
        // falls back to seat 0 instead of failing.
        int idx = seatIndex >= 0 ? seatIndex : Math.max(0, selectedPoolSeatIndex);
        if (idx >= p.slots().size()) {
            idx = 0;
        }

        PoolSlot seat = p.slots().get(idx);
        int slot = resolveAccountSlot(seat.accountId());
        // Overrides are keyed by the slot's character key when the seat is logged in, and by the
        // account id otherwise.
        String charKey = slot > 0 && control.characterKeyOfSlot(slot) != null
                ? control.characterKeyOfSlot(slot)
                : seat.accountId();

        // ── CLEAR SEAT: remove all overrides of the seat's account and character ──
        if ("__CLEAR_SEAT__".equals(key)) {
            control.topology().clearAccountOverrides(seat.accountId());
            // When the character key differs from the account id, both keys may carry overrides,
            // so both are cleared.
            if (charKey != null && !charKey.equals(seat.accountId())) {
                control.topology().clearAccountOverrides(charKey);
            }
            reapplyPoolRolePatches(p);
            clearPoolNotice(pid);
            // Refresh comes before effectivePatch so the patch is built without the cleared
            // overrides.
            control.refresh();
            // Send patch to kernel for online slot
            if (slot > 0) {
                SessionTelemetrySnapshot snap = control.model().snapshot(slot);
                if (snap != null && snap.loginState() == LoginState.IN_GAME) {
                    PatchPlan plan = control.settings().effectivePatch(slot,
                            control.model().configState(slot));
                    if (plan.patch() != null && !plan.blocked()) {
                        kernel.submit(plan.patch());
                    }
                }
            }
            return;
        }

        ProfileFieldCatalog.FieldSpec spec = ProfileFieldCatalog.spec(key);
        // Only ACCOUNT_15 fields are editable per seat. vital.food.level is the single exception.
        if (spec == null || (spec.tier != AutoScopeTier.ACCOUNT_15 && !"vital.food.level".equals(key))) {
            return;
        }

        Map<String, EffectiveValue> eff = control.settings()
                .explainAccount(seat.accountId(), charKey, clock.getAsLong());
        Object curVal = eff.get(key) != null ? eff.get(key).value()
                : spec.defaultValue;
        // The current effective value, or the field default, is passed so parseOrStep can step
        // from it when the value is not a literal.
        Object parsed = ProfileFieldCatalog.parseOrStep(key, value, curVal);

        Map<String, Object> candidateOverrides = new LinkedHashMap<>();
        candidateOverrides.put(key, parsed);

        if ("volatile.mainQuest".equals(key)) {
            // Turning main quest on writes nothing here. It only opens the start modal, and the
            // overrides are written later by applyConfirmedMainQuestStart on confirm.
            if (Boolean.TRUE.equals(parsed)) {
                SessionTelemetrySnapshot snap = slot > 0
                        ? control.model().snapshot(slot)
                        : null;
                String charName = snap != null && !snap.characterName().isEmpty()
                        ? snap.characterName()
                        : resolveCharacterName(seat.accountId());
                int classId = snap != null ? snap.classId() : 0;

                MainQuestStartModal.TargetAccount target = new MainQuestStartModal.TargetAccount(
                        slot,
                        seat.accountId(),
                        charName,
                        classId,
                        pid,
                        idx);
                activeMainQuestModal = new MainQuestStartModal(java.util.Collections.singletonList(target));
                return;
            } else if (activeMainQuestModal != null && activeMainQuestModal.isOpen()
                    && seat.accountId().equals(activeMainQuestModal.accountId)) {
                activeMainQuestModal.closeAll();
            }
        }

        FleetGroup g = t.groupOfPool(pid);
        ConfigProfile prof = profile(t, p, g);

        List<ValidationIssue> issues = validatePoolDraft(
                t,
                p,
                prof,
                seat.accountId(),
                charKey,
                candidateOverrides);

        // Any blocking issue aborts the save and leaves the notice up for 8 seconds.
        for (ValidationIssue issue : issues) {
            if (issue.blocksApply()) {
                setPoolNotice(pid, "Chưa lưu: " + issue.message(), 8000L);
                return;
            }
        }

        // Enabling negative PK needs confirmRisk to pass for this character and key. Otherwise a
        // warning stays up for 30 seconds and nothing is saved.
        if ("pvp.autoPkAm".equals(key) && Boolean.TRUE.equals(parsed)
                && !confirmRisk("acc:" + charKey + ":" + key)) {
            setPoolNotice(pid,
                    "Cảnh báo: Bật PK âm có thể mất EXP/đồ. Bấm lần nữa trong 30 giây để xác nhận.",
                    30000L);
            return;
        }

        String warnText = null;
        // Only the first non-blocking issue is shown as a warning. With none, any earlier notice
        // is cleared.
        for (ValidationIssue issue : issues) {
            if (!issue.blocksApply()) {
                warnText = "Lưu ý: " + issue.message();
                break;
            }
        }
        if (warnText != null) {
            setPoolNotice(pid, warnText, 8000L);
        } else {
            clearPoolNotice(pid);
        }

        for (Map.Entry<String, Object> entry : candidateOverrides.entrySet()) {
            control.settings().setCharacterOverride(charKey, entry.getKey(), entry.getValue());
            // The value is mirrored onto the account id so it applies whichever key the seat is
            // resolved by later.
            if (!seat.accountId().equals(charKey)) {
                control.settings().setCharacterOverride(seat.accountId(), entry.getKey(), entry.getValue());
            }
        }

        control.refresh();

        if (slot > 0) {
            SessionTelemetrySnapshot snap = control.model().snapshot(slot);
            if (snap != null && snap.loginState() == LoginState.IN_GAME) {
                PatchPlan plan = control.settings().effectivePatch(slot,
                        control.model().configState(slot));
                if (plan.patch() != null && !plan.blocked()) {
                    kernel.submit(plan.patch());
                } else if ("volatile.mainQuest".equals(key) && Boolean.FALSE.equals(parsed)) {
                    disableMainQuestOnSlot(slot);
                }
            } else if ("volatile.mainQuest".equals(key) && Boolean.FALSE.equals(parsed)) {
                disableMainQuestOnSlot(slot);
            }
        }
    }

    // ── Per-pool Main Quest toggle ────────────────────────────────────────────

    @Override
    public void toggleMainQuestAuto(String poolId, boolean enable) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                // A null or empty poolId uses the current pool selection.
                String pid = poolId != null && !poolId.isEmpty() ? poolId : selectedPoolId;
                if (!enable) {
                    if (activeMainQuestModal != null)
                        activeMainQuestModal.closeAll();
                    disableMainQuestForPool(pid);
                    return;
                }
                List<MainQuestStartModal.TargetAccount> entries = buildMainQuestTargets(pid);
                activeMainQuestModal = new MainQuestStartModal(entries);
            }
        });
    }

    @Override
    public void selectMainQuestClass(int classId) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (activeMainQuestModal != null && activeMainQuestModal.isOpen())
                    activeMainQuestModal.selectClass(classId);
            }
        });
    }

    @Override
    public void selectMainQuestModalClass(byte classId) {
        // Widens the byte to int and goes through the same queued path.
        selectMainQuestClass(classId);
    }

    @Override
    public void proceedMainQuestModal() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (activeMainQuestModal != null && activeMainQuestModal.isOpen())
                    activeMainQuestModal.proceedNext();
            }
        });
    }

    @Override
    public void backMainQuestModal() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (activeMainQuestModal != null && activeMainQuestModal.isOpen())
                    activeMainQuestModal.backPrevious();
            }
        });
    }

    @Override
    public void selectMainQuestAllocMode(int allocMode) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (activeMainQuestModal != null && activeMainQuestModal.isOpen())
                    activeMainQuestModal.selectAllocMode(allocMode);
            }
        });
    }

    @Override
    public void adjustMainQuestCustomPct(int statIndex, int delta) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (activeMainQuestModal != null && activeMainQuestModal.isOpen())
                    activeMainQuestModal.adjustCustomPct(statIndex, delta);
            }
        });
    }

    @Override
    public void toggleMainQuestBooster(int boosterIndex) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (activeMainQuestModal != null && activeMainQuestModal.isOpen())
                    activeMainQuestModal.toggleBooster(boosterIndex);
            }
        });
    }

    @Override
    public void confirmMainQuestModal() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (activeMainQuestModal == null || !activeMainQuestModal.isOpen())
                    return;
                MainQuestStartModal.ConfirmedCommand confirmed = activeMainQuestModal.confirmCurrent();
                if (confirmed == null)
                    return;
                applyConfirmedMainQuestStart(confirmed);
            }
        });
    }

    @Override
    public void cancelMainQuestModal() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (activeMainQuestModal == null || !activeMainQuestModal.isOpen())
                    return;
                activeMainQuestModal.skipOrCancelCurrent();
            }
        });
    }

    /**
     * Saves main quest as on and turns off daily quest, cave, TaThu and TaThu follow for the
     * confirmed account. It then starts the quest now if the slot is in game, or stashes the start
     * args until login.
     */
    private void applyConfirmedMainQuestStart(MainQuestStartModal.ConfirmedCommand confirmed) {
        if (confirmed == null)
            return;

        String accId = confirmed.accountId;
        // A slot of 0 or less in the command means it is looked up from the account instead.
        int slot = confirmed.slot > 0 ? confirmed.slot : resolveAccountSlot(accId);
        if (accId != null && !accId.isEmpty()) {
            String charKey = slot > 0 && control.characterKeyOfSlot(slot) != null
                    ? control.characterKeyOfSlot(slot)
                    : accId;

            Map<String, EffectiveValue> eff = control.settings().explainAccount(accId, charKey, clock.getAsLong());
            Map<String, Object> overrides = new LinkedHashMap<>();
            overrides.put("volatile.mainQuest", Boolean.TRUE);
            overrides.put("job.dailyQuest", Boolean.FALSE);
            overrides.put("cave.enabled", Boolean.FALSE);
            overrides.put("job.taThu", Boolean.FALSE);
            overrides.put("volatile.taThuFollow", Boolean.FALSE);

            SessionTelemetrySnapshot snap = slot > 0 ? control.model().snapshot(slot) : null;
            int charLv = snap != null ? snap.level() : 0;
            // With no effective food level, or a non-numeric one, 50 is assumed.
            Object curFood = eff.get("vital.food.level") != null ? eff.get("vital.food.level").value() : Integer.valueOf(50);
            int foodLv = curFood instanceof Number ? ((Number) curFood).intValue() : 50;
            // Food above the character level is lowered to the best bracket, e.g. level 47 with
            // food 60 becomes 40. An unknown level (0) leaves food as is.
            if (charLv > 0 && foodLv > charLv) {
                overrides.put("vital.food.level", bestFoodLevelFor(charLv));
            }

            for (Map.Entry<String, Object> entry : overrides.entrySet()) {
                control.settings().setCharacterOverride(charKey, entry.getKey(), entry.getValue());
                if (!accId.equals(charKey)) {
                    control.settings().setCharacterOverride(accId, entry.getKey(), entry.getValue());
                }
            }

            if (confirmed.poolId != null && !confirmed.poolId.isEmpty()) {
                clearPoolNotice(confirmed.poolId);
            }

            control.refresh();

            // Uses the snapshot taken before the overrides were written to decide whether the slot
            // is in game.
            if (slot > 0 && snap != null && snap.loginState() == LoginState.IN_GAME) {
                PatchPlan plan = control.settings().effectivePatch(slot, control.model().configState(slot));
                if (plan.patch() != null && !plan.blocked()) {
                    kernel.submit(plan.patch());
                }
            }
        }

        Map<String, String> startArgs = confirmed.toCommandArgs();
        if (slot > 0) {
            // The slot is put in OBSERVE handover whether the quest starts now or after login.
            slotHandover.put(slot, HandoverMode.OBSERVE);

            SessionTelemetrySnapshot s = control.model().snapshot(slot);
            // Not in game: args wait in pendingMainQuestStartArgs and the account is marked as a
            // pending login. A missing snapshot takes the send-now branch.
            if (s != null && s.loginState() != LoginState.IN_GAME) {
                if (accId != null && !accId.isEmpty()) {
                    pendingMainQuestStartArgs.put(accId, startArgs);
                    pendingPoolLoginAccounts.add(accId);
                }
            } else {
                if (accId != null && !accId.isEmpty()) {
                    // Drops any args stashed earlier so the quest is not started a second time
                    // after the command below.
                    pendingMainQuestStartArgs.remove(accId);
                }
                command(slot, AutoCommandType.START_MAIN_QUEST, startArgs);
            }
        } else if (accId != null && !accId.isEmpty()) {
            pendingMainQuestStartArgs.put(accId, startArgs);
            pendingPoolLoginAccounts.add(accId);
        }
    }

    /**
     * Target order: the SOLO slot, then the selected seat, then the seat on the focused slot, then
     * every seat. Failing all of those, the focused slot alone, or a placeholder with slot 0.
     */
    private List<MainQuestStartModal.TargetAccount> buildMainQuestTargets(String poolId) {
        List<MainQuestStartModal.TargetAccount> entries = new java.util.ArrayList<>();

        // SOLO pool: target the slot encoded in the pool id
        if (poolId != null && poolId.startsWith("SOLO:")) {
            int slot = parseSoloSlot(poolId);
            entries.add(buildMainQuestTargetForSlot(slot, "slot-" + slot, poolId, 0));
            return entries;
        }

        TopologySnapshot t = control.topology().snapshot();
        FleetPool p = poolId == null ? null : t.pool(poolId);
        if (p != null) {
            if (selectedPoolSeatIndex >= 0 && selectedPoolSeatIndex < p.slots().size()) {
                PoolSlot seat = p.slots().get(selectedPoolSeatIndex);
                entries.add(buildMainQuestTargetForAccount(seat.accountId(), p.id(), selectedPoolSeatIndex));
                return entries;
            }

            int focused = kernel.focusedSlot();
            if (focused > 0) {
                for (int i = 0; i < p.slots().size(); i++) {
                    PoolSlot seat = p.slots().get(i);
                    if (resolveAccountSlot(seat.accountId()) == focused) {
                        entries.add(buildMainQuestTargetForAccount(seat.accountId(), p.id(), i));
                        return entries;
                    }
                }
            }

            for (int i = 0; i < p.slots().size(); i++) {
                PoolSlot seat = p.slots().get(i);
                entries.add(buildMainQuestTargetForAccount(seat.accountId(), p.id(), i));
            }
        }

        if (entries.isEmpty()) {
            int focused = kernel.focusedSlot();
            if (focused > 0) {
                entries.add(buildMainQuestTargetForSlot(focused, "slot-" + focused, "", 0));
            } else {
                entries.add(new MainQuestStartModal.TargetAccount(0, "", "Nhân vật", 0));
            }
        }

        return entries;
    }

    private MainQuestStartModal.TargetAccount buildMainQuestTargetForAccount(
            String accountId, String poolId, int seatIndex) {
        int slot = resolveAccountSlot(accountId);
        return buildMainQuestTargetForSlot(slot, accountId, poolId, seatIndex);
    }

    private MainQuestStartModal.TargetAccount buildMainQuestTargetForSlot(
            int slot, String fallbackAccountId, String poolId, int seatIndex) {
        SessionTelemetrySnapshot snap = slot > 0 ? control.model().snapshot(slot) : null;
        // Telemetry names win over the fallback when they are non-empty.
        String accId = snap != null && !snap.accountName().isEmpty() ? snap.accountName() : fallbackAccountId;
        String charName = snap != null && !snap.characterName().isEmpty()
                ? snap.characterName()
                : resolveCharacterName(accId != null && !accId.isEmpty() ? accId : "Slot " + slot);
        int classId = snap != null ? snap.classId() : 0;
        return new MainQuestStartModal.TargetAccount(slot, accId, charName, classId, poolId, seatIndex);
    }

    /**
     * Null or empty poolId only patches the focused slot, and SOLO pools only patch their slot.
     * Neither writes overrides. Real pools write false overrides for every seat and refresh once
     * at the end.
     */
    private void disableMainQuestForPool(String poolId) {
        if (poolId == null || poolId.isEmpty()) {
            int focused = kernel.focusedSlot();
            if (focused > 0)
                disableMainQuestOnSlot(focused);
            return;
        }
        if (poolId.startsWith("SOLO:")) {
            disableMainQuestOnSlot(parseSoloSlot(poolId));
            return;
        }
        FleetPool p = control.topology().snapshot().pool(poolId);
        if (p == null)
            return;
        for (PoolSlot seat : p.slots()) {
            int slot = resolveAccountSlot(seat.accountId());
            String charKey = slot > 0 && control.characterKeyOfSlot(slot) != null ? control.characterKeyOfSlot(slot)
                    : seat.accountId();
            control.settings().setCharacterOverride(charKey, "volatile.mainQuest", Boolean.FALSE);
            if (!seat.accountId().equals(charKey)) {
                control.settings().setCharacterOverride(seat.accountId(), "volatile.mainQuest", Boolean.FALSE);
            }
            // Seats that are not logged in resolve to slot 0 or less, which disableMainQuestOnSlot
            // ignores.
            disableMainQuestOnSlot(slot);
        }
        control.refresh();
    }

    private void disableMainQuestOnSlot(int slot) {
        if (slot <= 0)
            return;
        AutoConfigState cfg = control.model().configState(slot);
        // The patch carries the slot's current config revision, or 0 when no config state is
        // known, and a fresh random id.
        long rev = cfg != null ? cfg.revision() : 0L;
        Map<String, Object> patchValues = Collections.singletonMap("volatile.mainQuest", Boolean.FALSE);
        kernel.submit(new AutoConfigPatch(
                UUID.randomUUID().toString(), slot, rev, patchValues, CommandOrigin.USER, null));
    }

    /**
     * Live slot state wins. After it, a character override decides even when it is false, and only
     * then is the account override used.
     */
    private boolean isSeatMainQuestActive(PoolSlot seat) {
        if (seat == null)
            return false;
        int s = resolveAccountSlot(seat.accountId());
        if (s > 0 && isSlotMainQuestActive(s))
            return true;
        TopologySnapshot t = control.topology().snapshot();
        String charKey = s > 0 ? control.characterKeyOfSlot(s) : null;
        if (charKey != null && !charKey.equals(seat.accountId())) {
            xyz.torravia.multi.fleet.OverrideEntry charOv = t.overridesOf(charKey).get("volatile.mainQuest");
            if (charOv != null)
                return Boolean.TRUE.equals(charOv.value());
        }
        xyz.torravia.multi.fleet.OverrideEntry accOv = t.overridesOf(seat.accountId()).get("volatile.mainQuest");
        return accOv != null && Boolean.TRUE.equals(accOv.value());
    }

    private boolean isPoolOrSelectedSeatMainQuestActive(FleetPool p) {
        if (p == null || p.slots().isEmpty())
            return false;
        // A valid selected seat is checked alone. Otherwise any active seat makes the pool count
        // as active.
        if (selectedPoolSeatIndex >= 0 && selectedPoolSeatIndex < p.slots().size()) {
            return isSeatMainQuestActive(p.slots().get(selectedPoolSeatIndex));
        }
        for (PoolSlot seat : p.slots()) {
            if (isSeatMainQuestActive(seat))
                return true;
        }
        return false;
    }

    private boolean isSlotMainQuestActive(int slot) {
        if (slot <= 0)
            return false;
        SessionTelemetrySnapshot snap = control.model().snapshot(slot);
        // Counts as active when telemetry shows the activity or the config value is true, even if
        // only one of them has caught up.
        if (snap != null && snap.autoActivity() == AutoActivity.MAIN_QUEST)
            return true;
        AutoConfigState cfg = control.model().configState(slot);
        return cfg != null && Boolean.TRUE.equals(cfg.values().get("volatile.mainQuest"));
    }

    /**
     * Highest bracket not above the level, e.g. 47 gives 40 and 70 or more gives 70. Levels below
     * 1 give 1.
     */
    private static int bestFoodLevelFor(int charLevel) {
        int[] brackets = { 70, 60, 50, 40, 30, 20, 10, 1 };
        for (int b : brackets)
            if (charLevel >= b)
                return b;
        return 1;
    }

}
