package xyz.torravia.multi.ui.fleet.presenter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.LongSupplier;

import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.AutoConfigState;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.fleet.AccountFilter;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.PatchPlan;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.ui.fleet.model.AccountLoginAction;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.FleetUiSnapshot;
import xyz.torravia.multi.ui.fleet.model.HandoverMode;
import xyz.torravia.multi.ui.fleet.model.IncidentRow;
import xyz.torravia.multi.ui.fleet.model.PoolCommand;
import xyz.torravia.multi.ui.fleet.model.QuietRow;
import xyz.torravia.multi.ui.fleet.model.RescueModel;

public final class FleetUiPresenter implements FleetUiActions, AutoCloseable {
    private static final List<String> CHAT_CHANNELS = Collections.unmodifiableList(
            Arrays.asList("Nh\u00f3m", "Khu", "Bang", "Ri\u00eang"));

    private final FleetControlPlane control; private final StagedSessionHostKernel kernel;
    private final LinkScreens links; private final AlertSound alertSound; private final LongSupplier clock;
    private final Executor actions; private final Executor glExecutor;

    private final Set<String> selectedAccounts = new HashSet<>();
    private final Set<String> soundingAlerts = new HashSet<>();
    private final Map<String, Boolean> poolPaused = new HashMap<>();
    private final Set<String> pendingPoolLoginAccounts =
            java.util.Collections.synchronizedSet(new HashSet<>());
    private final Set<String> lootToggledPools = new HashSet<>();
    private final Map<Integer, HandoverMode> slotHandover = new ConcurrentHashMap<>();
    private FleetRoute route = FleetRoute.OVERVIEW;
    private String selectedPoolId; private String selectedGroupId = ""; private String selectedFilterId = "all";
    private int selectedChatChannel; private String activeBulkMenu = "";
    /**
     * Starts at half of Long.MIN_VALUE so that clock minus lastSoundMs cannot overflow before the
     * first sound. For a clock of 1000, the difference is about 4.6e18, which passes the 5000 ms
     * gap. Starting at Long.MIN_VALUE itself would wrap to a negative number and block the first
     * sound.
     */
    private long lastSoundMs = Long.MIN_VALUE / 2;
    private volatile FleetUiSnapshot current;
    private volatile boolean closed;
    private final Set<String> reportedFailures = new HashSet<>();

    private RescueModel rescue() {
        List<IncidentRow> rows = new ArrayList<>(); int blocking = 0;
        for (AlertEvent alert : activeRescueAlerts()) {
            // Only tier 3 and above counts toward the blocking total. The button label also
            // switches on tier exactly 3.
            if (alert.tier() >= 3) {
                blocking++;
            }
            SessionTelemetrySnapshot s = control.model().snapshot(alert.slot());
            FleetPool pool = s == null ? null : control.topology().snapshot().poolOfAccount(s.accountName());
            String scope = (pool == null ? "Hàng chờ" : pool.name()) + " · " + name(s, alert.slot());
            rows.add(new IncidentRow(alert.alertId(), alert.tier(), tone(alert.tier()),
                    scope + " — " + title(alert), alert.detail(), time(alert.raisedAtMs()),
                    alert.tier() == 3 ? "Mở phiên" : "Xử lý", "Bỏ qua"));
        }
        List<QuietRow> quiet = Arrays.asList(
                new QuietRow("Hết thức ăn", "Tự về làng mua thức ăn rồi quay lại bãi", control.quietHandledCount(AlertCause.NO_FOOD) + " lần hôm nay"),
                new QuietRow("Hết bình HP / MP", "Tự mua theo ngưỡng trong Hồ sơ", control.quietHandledCount(AlertCause.NO_POTION) + " lần hôm nay"),
                new QuietRow("Mất kết nối ngắn < 90 giây", "Tự đăng nhập lại", control.quietHandledCount(AlertCause.RECONNECTING) + " lần hôm nay"),
                new QuietRow("Đổi khu theo đội trưởng", "Tự chuyển khu khi đội trưởng sang khu mới", control.quietHandledCount(AlertCause.LEADER_ZONE_MISMATCH) + " lần hôm nay"));
        // Tier 3 and above count as blocking. The max keeps the attention count from going
        // negative.
        String meta = blocking + " sự cố chặn cứng · " + Math.max(0, rows.size() - blocking) + " cần chú ý";
        // The revision key is built from the text of the rows and quiet rows, so it changes
        // whenever any displayed value changes.
        return new RescueModel(nextRevision(current == null ? null : current.rescue,
                "rescue:" + rows.toString() + ":" + quiet.toString()), meta, rows, quiet);
    }

    /**
     * Plays a sound only for rescue alerts of tier 2 or higher that were not active on the
     * previous call, at most once per 5000 ms. The active set is replaced on every call, so an
     * alert skipped by the gap is still recorded as heard and does not sound later.
     */
    private void soundNewAlerts() {
        Set<String> active = new HashSet<>();
        for (AlertEvent alert : control.model().activeAlerts()) {
            active.add(alert.alertId());
            if (alert.cause().isRescueIncident() && alert.tier() >= 2 && !soundingAlerts.contains(alert.alertId())
                    && clock.getAsLong() - lastSoundMs >= 5000) {
                alertSound.play(alert.tier()); lastSoundMs = clock.getAsLong();
            }
        }
        soundingAlerts.clear(); soundingAlerts.addAll(active);
    }

    private Runnable guarded(final Runnable task) {
        return new Runnable() { @Override public void run() { try { task.run(); } catch (Throwable failure) { report(failure); } } };
    }
    private void report(Throwable failure) {
        String key = failure.getClass().getName() + ": " + failure.getMessage();
        boolean first;
        synchronized (reportedFailures) {
            // The && short-circuits, so once 64 distinct class-and-message keys are stored,
            // nothing is added and later new failures are no longer printed.
            first = reportedFailures.size() < 64 && reportedFailures.add(key);
        }
        if (first) {
            System.err.println("[fleet-ui] " + key);
            failure.printStackTrace(System.err);
        }
    }

    private void execute(Executor executor, Runnable task) {
        // If the executor rejects a task after close, the rejection is ignored. Before close, it
        // surfaces as IllegalStateException.
        try { executor.execute(guarded(task)); }
        catch (RuntimeException e) { if (!closed) throw new IllegalStateException("fleet UI executor rejected a task", e); }
    }

    private void enqueue(final Runnable task) {
        // Checked here and again when the task runs, since close may happen while the task waits
        // in the queue.
        if (closed) return;
        execute(actions, new Runnable() { @Override public void run() {
            if (closed) return;
            task.run();
            if (!closed) refresh(true);
        } });
    }

    /**
     * Hops from the actions executor to the GL executor and back. Only the kernel call runs on GL,
     * so completed and refresh stay on the actions executor. Closed is rechecked at every hop
     * because close can land between them.
     */
    private void enqueueGl(final Runnable glOperation, final Runnable completed) {
        if (closed) return;
        execute(actions, new Runnable() { @Override public void run() {
            if (closed) return;
            execute(glExecutor, new Runnable() { @Override public void run() {
                if (closed) return;
                glOperation.run();
                execute(actions, new Runnable() { @Override public void run() {
                    if (closed) return;
                    completed.run();
                    if (!closed) refresh(true);
                } });
            } });
        } });
    }

    @Override public void navigate(final FleetRoute value) { if (value != null) enqueue(new Runnable() { @Override public void run() {
        // Từ màn hình bãi sang Hồ sơ: chọn sẵn nhóm chứa bãi đang mở.
        if (value == FleetRoute.PROFILES && route == FleetRoute.POOL && selectedPoolId != null) {
            TopologySnapshot t = control.topology().snapshot();
            FleetGroup g = t.withOrphanPoolsGrouped().groupOfPool(selectedPoolId);
            if (g != null) { selectedGroupId = g.id(); resetDraft(t, g); }
        }
        route = value;
        if (value == FleetRoute.ACCOUNTS) links.accountsOpened();
    } }); }
    @Override public void openPool(String poolId) { enqueuePoolStage(poolId, 0); }
    @Override public void cyclePool(final int direction) { if (closed) return; execute(actions, new Runnable() { @Override public void run() {
        if (closed) return;
        List<FleetPool> pools = control.topology().snapshot().pools(); if (pools.isEmpty()) return;
        int at = 0; for (int i = 0; i < pools.size(); i++) if (pools.get(i).id().equals(selectedPoolId)) at = i;
        // Going backwards adds size minus 1, which is minus 1 modulo size. With 3 pools and index
        // 0, this gives (0 + 2) % 3 = 2. A direction of 0 counts as forward. An unmatched
        // selection starts from index 0.
        FleetPool next = pools.get((at + (direction < 0 ? pools.size() - 1 : 1)) % pools.size()); stagePoolOnGl(next.id(), 0);
    } }); }
    @Override public void openRescue() { navigate(FleetRoute.RESCUE); }
    /**
     * Pausing everything also drops queued pool logins.
     */
    @Override public void pauseAll() { enqueue(new Runnable() { @Override public void run() { pendingPoolLoginAccounts.clear(); for (int s : control.model().openSlots()) command(s, AutoCommandType.PAUSE_AUTO); } }); }

    /**
     * Pausing a pool also removes its pending logins. Resuming leaves them untouched.
     */
    @Override public void setPoolPaused(final String poolId, final boolean paused) { enqueue(new Runnable() { @Override public void run() { poolPaused.put(poolId, paused); if (paused) clearPendingPoolLogin(poolId); each(poolId, paused ? AutoCommandType.PAUSE_AUTO : AutoCommandType.RESUME_AUTO); } }); }

    @Override public void setGroupPaused(final String groupId, final boolean paused) { enqueue(new Runnable() { @Override public void run() {
        FleetGroup g = control.topology().snapshot().group(groupId); if (g == null) return;
        for (String p : g.poolIds()) { poolPaused.put(p, paused); if (paused) clearPendingPoolLogin(p); each(p, paused ? AutoCommandType.PAUSE_AUTO : AutoCommandType.RESUME_AUTO); }
    } }); }

    @Override
    public void changeActivity(final String poolId) {
        if (poolId == null) return;
        // Reselecting the open pool toggles its loot mark. remove returns false when absent, in
        // which case the pool is added. Any other pool is opened instead.
        if (route == FleetRoute.POOL && poolId.equals(selectedPoolId)) { enqueue(new Runnable() { @Override public void run() { if (!lootToggledPools.remove(poolId)) lootToggledPools.add(poolId); } }); }
        else openPool(poolId);
    }

    @Override public void poolCommand(final String poolId, final PoolCommand command) { enqueue(new Runnable() { @Override public void run() { if (command == null) return; switch (command) {
        case GATHER_TO_LEADER_ZONE: gatherToLeader(poolId); break;
        case CHANGE_ZONE: changeZone(poolId); break;
        case GO_VILLAGE_SELL: eachVillageSell(poolId); break;
        case RECONNECT_FAILED: reconnectFailed(poolId); break;
        case INVITE_POOL_PARTY: syncPoolPartyRoster(poolId, true); break;
        default: break;
    } } }); }

    @Override public void focusTile(final int slot) {
        // Slot 0 means the grid view, as used by backToGrid, so only positive slots are focused.
        if (slot <= 0) return;
        enqueueGl(new Runnable() { @Override public void run() { kernel.focus(slot); } },
                new Runnable() { @Override public void run() {
                     SessionTelemetrySnapshot snap = control.model().snapshot(slot);
                     if (snap != null && snap.loginState() == LoginState.OFFLINE) {
                         String acc = snap.accountName();
                         // Falls back to the slot assignment when telemetry has no account name.
                         // Nothing is queued when neither source has a name.
                         if (acc == null || acc.isEmpty()) acc = control.slotAssignments().accountOf(slot);
                         if (acc != null && !acc.isEmpty()) {
                             pendingPoolLoginAccounts.add(acc);
                             links.accountLogin(acc, AccountLoginAction.LOGIN);
                         }
                     }
                     // Mở ô thì mặc định chuyển sang chế độ hỗ trợ vào tay.
                     slotHandover.put(slot, HandoverMode.ASSISTED);
                     // Ô đang trong game thì gửi ngay chế độ vào tay xuống client.
                     if (snap != null && snap.loginState() == LoginState.IN_GAME) {
                         // The override is sent only to a slot that is in game. In other states,
                         // only the local handover map changes. ASSISTED goes out as NONE.
                         sendManualOverride(slot, HandoverMode.ASSISTED);
                     } } }); }

    @Override public void backToGrid() {
        enqueueGl(new Runnable() { @Override public void run() { kernel.focus(0); } },
                new Runnable() { @Override public void run() {
                     // Ô lẻ (SOLO:) không có bãi riêng để quay về: trở lại danh sách nhân vật.
                     if (selectedPoolId != null && selectedPoolId.startsWith("SOLO:")) {
                         // Clearing the pool id keeps a SOLO: entry from being reopened as a pool.
                         selectedPoolId = null;
                         route = FleetRoute.ROSTER;
                     }
                } }); }

    @Override
    public void setHandover(final HandoverMode mode) {
        enqueue(new Runnable() { @Override public void run() {
            final int slot = kernel.focusedSlot();
            if (slot <= 0 || mode == null) return;
            slotHandover.put(slot, mode);
            sendManualOverride(slot, mode);
        } });
    }

    @Override public void resumeAuto(final boolean atSavedPoint) {
        // Trả ô đang mở về chế độ quan sát rồi cho auto chạy lại.
        enqueue(new Runnable() { @Override public void run() {
            final int slot = kernel.focusedSlot();
            if (slot <= 0) return;
            // The slot is set back to OBSERVE locally before auto resumes, so resolveHandover
            // reports OBSERVE from now on.
            slotHandover.put(slot, HandoverMode.OBSERVE);
            command(slot, atSavedPoint ? AutoCommandType.RESUME_AUTO_AT_SAVED_POINT
                    : AutoCommandType.RESUME_AUTO_AT_CURRENT_POS);
        } });
    }

    private void sendManualOverride(int slot, HandoverMode mode) {
        java.util.Map<String, String> a = new java.util.HashMap<>();
        // Chỉ chế độ vào tay hoàn toàn được gửi đi; mọi chế độ khác gửi NONE.
        a.put("mode", mode == HandoverMode.FULL_MANUAL
                ? HandoverMode.FULL_MANUAL.name() : "NONE");
        command(slot, AutoCommandType.SET_MANUAL_OVERRIDE, a);
    }

    /**
     * A local choice in slotHandover takes priority over telemetry. No telemetry means ASSISTED,
     * and a slot of 0 or less means OBSERVE.
     */
    private HandoverMode resolveHandover(int slot, SessionTelemetrySnapshot s) {
        if (slot <= 0) return HandoverMode.OBSERVE;
        HandoverMode override = slotHandover.get(slot);
        if (override != null) return override;
        return s == null ? HandoverMode.ASSISTED : handover(s.manualOverride());
    }

    @Override
    public void clearAccountOverride(final int slot) {
        enqueue(new Runnable() { @Override public void run() {
            if (slot <= 0) {
                // Không chọn ô: xoá khoá riêng của mọi nhân vật, giữ nguyên
                // cấu hình nhóm và gửi lại bản vá của nhóm đang chọn.
                TopologySnapshot t = control.topology().snapshot();
                FleetGroup g = selectedGroup(t);
                // Iterates over a copy because clearing an override may change the live overridden
                // set.
                for (String ch : new ArrayList<>(t.overriddenCharacters())) {
                    control.topology().clearAccountOverrides(ch);
                }
                if (g != null) submitGroupPatches(g);
                return;
            }
            String character = control.characterKeyOfSlot(slot);
            SessionTelemetrySnapshot s = control.model().snapshot(slot);
            String acc = s != null ? s.accountName() : null;
            // The non-short-circuit | is needed so that both the character key and the account key
            // are cleared, even when the first call already returned true.
            boolean cleared = (character != null && control.topology()
                    .clearAccountOverrides(character))
                    | (acc != null && control.topology().clearAccountOverrides(acc));
            // Nothing was cleared, so the current config is kept and no patch is resent.
            if (!cleared) return;
            AutoConfigState state = control.model().configState(slot);
            PatchPlan plan = control.settings().effectivePatch(slot, state);
            // A patch is submitted only when an override was actually cleared and the effective
            // plan is not blocked.
            if (plan.patch() != null && !plan.blocked()) kernel.submit(plan.patch());
        } });
    }

    @Override public void sendChat(final int channel, final String text) { enqueue(new Runnable() { @Override public void run() {
        // Channels outside 0 to 3, blank text and an unfocused client are ignored. The text is
        // trimmed before sending.
        int slot = kernel.focusedSlot(); if (slot <= 0 || text == null || text.trim().isEmpty() || channel < 0 || channel >= CHAT_CHANNELS.size()) return;
        selectedChatChannel = channel; Map<String, String> a = new HashMap<>(); a.put("channel", channelName(channel)); a.put("text", text.trim());
        if (channel == 3) return; command(slot, AutoCommandType.SEND_CHAT, a);
    } }); }

    @Override public void selectFilter(final String filterId) { enqueue(new Runnable() { @Override public void run() { selectedFilterId = filterId == null ? "all" : filterId; links.selectAccountsFilter(selectedFilterId); } }); }
    /**
     * Saves a filter with a fresh random id and an empty criteria map. Blank names are ignored.
     */
    @Override public void saveCurrentFilter(final String name) { enqueue(new Runnable() { @Override public void run() { if (name != null && !name.trim().isEmpty()) control.topology().putFilter(new AccountFilter(UUID.randomUUID().toString(), name.trim(), Collections.emptyMap())); } }); }
    /**
     * Toggles the account: add returns false when it is already selected, in which case it is
     * removed.
     */
    @Override public void toggleAccountSelected(final String accountId) { enqueue(new Runnable() { @Override public void run() { if (accountId == null) return; if (!selectedAccounts.add(accountId)) selectedAccounts.remove(accountId); } }); }
    @Override public void clearSelection() { enqueue(new Runnable() { @Override public void run() { selectedAccounts.clear(); activeBulkMenu = ""; } }); }

}
