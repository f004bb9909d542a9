/*
 * Runs one slot's command, config and telemetry loop. The two submit methods wrap each config
 * patch or command in a Pending entry that carries a trace context and its enqueue time. The entry
 * goes onto a lock-free queue, and the shared drain runnable is posted to the session port, which
 * later empties the queue under this object's monitor. Each entry is validated, applied through
 * the port, acknowledged to its listener and recorded as fleet and telemetry events. Every twelfth
 * onTick call reads game telemetry, feeds alert signals, syncs the character config, publishes a
 * snapshot and classifies alerts. Config sync keeps a loaded character key, a revision counter and
 * a fingerprint, so a patch is checked against the revision and in-game edits raise it.
 */
package xyz.torravia.multi.kernel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import xyz.torravia.multi.control.AckStatus;
import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoCommand;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.AutoConfigPatch;
import xyz.torravia.multi.control.AutoConfigState;
import xyz.torravia.multi.control.CommandAck;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.CommandPolicy;
import xyz.torravia.multi.control.ConfigSource;
import xyz.torravia.multi.control.ControlCapabilities;
import xyz.torravia.multi.control.ControlListener;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.InventorySnapshot;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.control.SlotIdentity;
import xyz.torravia.multi.fleet.AlertSignals;
import xyz.torravia.multi.fleet.AutoDailyLoginTrace;
import xyz.torravia.multi.fleet.FleetAlertClassifier;
import xyz.torravia.multi.fleet.FleetEventSink;
import xyz.torravia.multi.telemetry.GameReading;
import xyz.torravia.multi.telemetry.LoginStateTracker;
import xyz.torravia.multi.telemetry.TelemetryEventSink;
import xyz.torravia.multi.telemetry.TraceContext;
import xyz.torravia.multi.telemetry.TraceScope;

/**
 * The per-slot control brain: applies queued commands/patches, publishes a
 * {@link SessionTelemetrySnapshot} on a cadence, and classifies alerts against live signals.
 *
 * <p>Queued work is handed to {@link SessionControlPort#post} and drained under {@code this}.
 */
final class SlotControl {

    /** Ticks between snapshot publications. */
    static final int TELEMETRY_TICKS = 12;
    /**
     * Added to the current clock time when a CHANGE_ZONE or FOLLOW_LEADER_ZONE command runs. For
     * example, a command at 1,000,000 ms tells the signals that a zone change is expected until
     * 1,030,000 ms.
     */
    static final long ZONE_CHANGE_GRACE_MS = 30_000L;

    /**
     * Caps how many sorted keys patchSummary lists. With 9 changed keys, the first 6 are listed,
     * followed by a suffix counting the other 3.
     */
    private static final int MAX_SUMMARY_KEYS = 6;
    /**
     * appendReason keeps only the first 160 characters of a longer reason.
     */
    private static final int MAX_REASON_CHARS = 160;

    /**
     * Stamped on every ack, event, config state and snapshot this instance produces.
     */
    final int slot;

    /**
     * Gives access to the game session: telemetry, config reads and writes, the character key,
     * inventory and command execution.
     */
    private final SessionControlPort port;
    /**
     * Shared alert inputs, fed by feedSignals and by zone-change commands, and read back by the
     * classifier.
     */
    private final AlertSignals signals;
    /**
     * Evaluated on each publish and each reevaluate call; its returned changes become alerts.
     */
    private final FleetAlertClassifier classifier;
    /**
     * Millisecond time for event timestamps and signals. Durations are measured separately with
     * System.nanoTime.
     */
    private final LongSupplier clock;
    private final FleetEventSink events;
    private final TelemetryEventSink telemetry;
    /**
     * Fetched anew each time it is needed and may yield null, in which case listener callbacks are
     * skipped but events are still recorded.
     */
    private final Supplier<ControlListener> unsolicited;

    /**
     * Exactly one of patch or command is set by the two submit methods, and deliver relies on that
     * to choose its path.
     */
    private static final class Pending {
        final AutoConfigPatch patch;
        final AutoCommand command;
        final ControlListener replies;
        final TraceContext traceContext;
        /**
         * Taken from System.nanoTime at submit time; deliver subtracts it from its own start time
         * to get the queue wait.
         */
        final long enqueuedAtNano;

        Pending(AutoConfigPatch patch, AutoCommand command, ControlListener replies,
                TraceContext traceContext, long enqueuedAtNano) {
            this.patch = patch;
            this.command = command;
            this.replies = replies;
            this.traceContext = traceContext;
            this.enqueuedAtNano = enqueuedAtNano;
        }
    }

    /**
     * Filled from any thread by submit and emptied only inside the synchronized drain.
     */
    private final ConcurrentLinkedQueue<Pending> queue = new ConcurrentLinkedQueue<>();
    /**
     * A single Runnable reused for every post. Several posts can each trigger a drain, and later
     * ones find the queue already empty.
     */
    private final Runnable drain = this::drain;
    /**
     * Starts with an empty snapshot so snapshot() has a value before the first publish. Replaced
     * only by publish.
     */
    private final AtomicReference<SessionTelemetrySnapshot> latest;
    /**
     * Holds ids already answered with any status except REJECTED_NEEDS_CONFIRMATION; used to
     * reject repeats as DUPLICATE.
     */
    private final CommandWindow window = new CommandWindow();
    /**
     * One reading object reused for every read. port.readTelemetry fills it in place, so
     * feedSignals and syncConfig see whatever the last fill left.
     */
    private final GameReading reading = new GameReading();

    private final LoginStateTracker tracker;

    /**
     * Counts onTick calls since the last publish.
     */
    private int ticks;
    /**
     * Reset to 0 on every load or reset, and raised by 1 for each applied patch or detected
     * in-game change. Patches must quote the current value.
     */
    private long revision;
    /**
     * The character key whose config sits in lastConfig; null means no config is loaded.
     */
    private String loadedKey;
    /**
     * identityKey and identityAccount hold the last identity sent, so onSlotIdentity fires only
     * when either changes.
     */
    private String identityKey;
    private String identityAccount;
    /**
     * The port's config fingerprint at the last load, patch or change. syncConfig compares against
     * it to detect in-game edits without re-reading the config.
     */
    private int fingerprint;
    private Map<String, Object> lastConfig;
    /**
     * -1 means there is no baseline yet. The first feedSignals call adopts the current count
     * without recording any deaths.
     */
    private long lastDeathCount = -1;
    /**
     * Lets syncConfig fill the reading itself if a command arrives before the first publish.
     */
    private boolean hasTelemetryReading;
    /**
     * Set when the connection or login drops while a config is loaded. It forces a full reload on
     * the next sync even if the key is unchanged.
     */
    private boolean disconnectedWhileLoaded;
    /**
     * Once set, deliver rejects every entry, including ones drained later from posts already
     * queued on the port.
     */
    private boolean closed;

    SlotControl(int slot, SessionControlPort port, AlertSignals signals, FleetAlertClassifier classifier,
            LongSupplier clock, FleetEventSink events, TelemetryEventSink telemetry,
            Supplier<ControlListener> unsolicited, LoginStateTracker tracker) {
        this.slot = slot;
        this.port = port;
        this.signals = signals;
        this.classifier = classifier;
        this.clock = clock;
        this.events = events;
        this.telemetry = telemetry;
        this.unsolicited = unsolicited;
        this.tracker = tracker;
        // Seeds latest with an empty snapshot for this slot.
        this.latest = new AtomicReference<>(SessionTelemetrySnapshot.empty(slot));
    }

    /** Latest published snapshot — safe from any thread. */
    SessionTelemetrySnapshot snapshot() {
        return latest.get();
    }

    void submit(AutoConfigPatch patch, ControlListener replies) {
        // Derives a child of the current trace, or a new root, tagged with the patch origin and
        // slot, and reopens it later in deliver.
        TraceContext ctx = TraceContext.childOrRoot(
                patch.origin(), slot, null, null);
        enqueue(new Pending(patch, null, replies, ctx, System.nanoTime()));
    }

    void submit(AutoCommand command, ControlListener replies) {
        TraceContext ctx = TraceContext.childOrRoot(
                command.origin(), slot, null, null);
        enqueue(new Pending(null, command, replies, ctx, System.nanoTime()));
    }

    private void enqueue(Pending pending) {
        // The entry is added before the post, so any drain run triggered by this post sees it.
        queue.add(pending);
        port.post(drain);
    }

    /** Marks the slot closed and rejects whatever is still queued. */
    synchronized void close() {
        // The flag is set under the lock before draining, so every entry still queued is
        // acknowledged REJECTED_INVALID right away.
        closed = true;
        drain();
    }

    /** Publishes a snapshot every {@link #TELEMETRY_TICKS} calls. */
    synchronized void onTick() {
        // Calls 1 to 11 only count. The 12th call reaches TELEMETRY_TICKS, resets the counter and
        // publishes.
        if (++ticks < TELEMETRY_TICKS) {
            return;
        }
        ticks = 0;
        publish();
    }

    // --- command / patch application -------------------------------------------

    private synchronized void drain() {
        // Polls until the queue is empty, so entries submitted while this drain is running are
        // handled in the same pass.
        Pending pending;
        while ((pending = queue.poll()) != null) {
            deliver(pending);
        }
    }

    private void deliver(Pending pending) {
        long traceStartNano = System.nanoTime();
        // Converts nanoseconds to whole milliseconds, rounding down and clamping at 0. For
        // example, 2,700,000 ns gives 2 ms.
        long queueWaitMs = Math.max(0L, (traceStartNano - pending.enqueuedAtNano) / 1_000_000L);
        // The trace stays open for the whole delivery, so events recorded inside pick it up
        // through TraceContext.current().
        try (TraceScope ignored = TraceContext.open(pending.traceContext)) {
            String id = pending.patch != null ? pending.patch.commandId() : pending.command.commandId();
            CommandAck ack;
            try {
                // A closed slot is checked first; otherwise the non-null field of the entry
                // chooses between patch and command handling.
                ack = closed ? reject(id, AckStatus.REJECTED_INVALID, "Phiên đã đóng")
                        : pending.patch != null
                        ? applyPatch(pending.patch, pending.replies, queueWaitMs, traceStartNano)
                        : runCommand(pending.command, pending.replies, queueWaitMs, traceStartNano);
            } catch (RuntimeException e) {
                // Any runtime failure while applying still yields a FAILED ack carrying the
                // current revision, so the listener always gets an answer.
                ack = new CommandAck(id, slot, AckStatus.FAILED, "Lệnh bị lỗi", revision);
            }
            // Ids held back for confirmation are not remembered, so the same id can be resubmitted
            // once confirmed. Every other outcome, including rejections and failures, marks the id
            // as used.
            if (ack.status() != AckStatus.REJECTED_NEEDS_CONFIRMATION) {
                window.add(id);
            }
            pending.replies.onAck(ack);
        }
    }

    /**
     * Every rejection carries the current revision, so the caller can tell what to re-read before
     * retrying.
     */
    private CommandAck reject(String id, AckStatus status, String message) {
        return new CommandAck(id, slot, status, message, revision);
    }

    private CommandAck applyPatch(AutoConfigPatch patch, ControlListener replies, long queueWaitMs, long startApplyNano) {
        String id = patch.commandId();
        if (window.contains(id)) {
            return reject(id, AckStatus.DUPLICATE, "Cấu hình này đã được áp dụng");
        }
        // Confirmation is checked before login and revision, so a patch that needs confirmation is
        // held back even when no character is logged in.
        if (CommandPolicy.needsConfirmation(patch)) {
            long applyDurationMs = Math.max(0L, (System.nanoTime() - startApplyNano) / 1_000_000L);
            boolean reasonMissing = patch.reason() == null || patch.reason().trim().isEmpty();
            events.record(FleetEvent.builder()
                    .fromTrace(TraceContext.current())
                    .atMs(clock.getAsLong()).slot(slot).kind(FleetEvent.Kind.PATCH)
                    .name("agent.patch.needs_confirmation").level("WARN")
                    .outcome(AckStatus.REJECTED_NEEDS_CONFIRMATION.name())
                    .durationMs(queueWaitMs + applyDurationMs)
                    .origin(patch.origin()).reason(patch.reason()).commandId(id)
                    .summary(confirmationSummary(patchSummary(patch)))
                    .attr("expectedRevision", patch.expectedRevision())
                    .attr("changedKeyCount", patch.changes().size())
                    .attr("confirmRequired", true)
                    .attr("reasonMissing", reasonMissing)
                    .attr("queueWaitMs", queueWaitMs)
                    .attr("applyDurationMs", applyDurationMs)
                    .attr("ackStatus", AckStatus.REJECTED_NEEDS_CONFIRMATION.name())
                    .build());
            return reject(id, AckStatus.REJECTED_NEEDS_CONFIRMATION,
                    "Cần người dùng xác nhận trước khi đổi cấu hình");
        }
        if (port.characterKey() == null) {
            return reject(id, AckStatus.REJECTED_INVALID, "Chưa có nhân vật đăng nhập");
        }
        // Syncing first updates loadedKey and revision. An in-game edit picked up here raises the
        // revision and makes an older patch fail as stale.
        syncConfig(clock.getAsLong());
        if (loadedKey == null) {
            return reject(id, AckStatus.REJECTED_INVALID, "Chưa đọc được cấu hình nhân vật");
        }
        // Optimistic concurrency: if the revision is 3, a patch expecting 2 is rejected as stale.
        if (patch.expectedRevision() != revision) {
            return reject(id, AckStatus.REJECTED_STALE_REVISION,
                    "Cấu hình đã thay đổi, hãy đọc lại rồi thử lại");
        }
        if (patch.changes().isEmpty()) {
            return reject(id, AckStatus.REJECTED_INVALID, "Không có thay đổi nào để áp dụng");
        }
        // The port returns null on success, or the refusal text that is passed back to the caller.
        String refusal = port.applyPatch(patch.changes());
        if (refusal != null) {
            return reject(id, AckStatus.REJECTED_INVALID, refusal);
        }
        Map<String, Object> after = port.readConfig();
        // When both the old and new configs are known, the changed set comes from diffing them.
        // Otherwise it falls back to the keys the patch named.
        Set<String> changed = after == null || lastConfig == null
                ? patch.changes().keySet() : changedKeys(lastConfig, after);
        if (after != null) {
            lastConfig = after;
        }
        // Refreshing the fingerprint keeps the next syncConfig from mistaking this patch for an
        // in-game edit.
        fingerprint = port.configFingerprint();
        revision += 1;
        if (lastConfig != null) {
            // The new state goes only to the submitter's listener, and only when a config is held.
            replies.onConfigState(new AutoConfigState(slot, revision, ConfigSource.PATCH, lastConfig, changed));
        }
        long applyDurationMs = Math.max(0L, (System.nanoTime() - startApplyNano) / 1_000_000L);
        events.record(FleetEvent.builder()
                .fromTrace(TraceContext.current())
                .atMs(clock.getAsLong()).slot(slot).kind(FleetEvent.Kind.PATCH)
                .name("kernel.patch.apply").level("INFO")
                .outcome(AckStatus.APPLIED.name()).durationMs(queueWaitMs + applyDurationMs)
                .origin(patch.origin()).reason(patch.reason()).commandId(id)
                .summary(patchSummary(patch))
                .attr("expectedRevision", patch.expectedRevision())
                .attr("appliedRevision", revision)
                .attr("changedKeyCount", changed.size())
                .attr("queueWaitMs", queueWaitMs)
                .attr("applyDurationMs", applyDurationMs)
                .attr("ackStatus", AckStatus.APPLIED.name())
                .build());
        telemetry.commandApplied(slot, "PATCH", "AUTO_CONFIG_PATCH",
                patch.origin(), id, revision);
        // A patch touching job.dailyQuest also records a dedicated daily-login trace event with
        // the new value.
        Object dailyQuest = patch.changes().get("job.dailyQuest");
        if (dailyQuest != null) {
            events.record(AutoDailyLoginTrace.patchEvent(clock.getAsLong(), slot, id, dailyQuest,
                    patch.origin(), patch.reason()));
        }
        return new CommandAck(id, slot, AckStatus.APPLIED, "Đã áp dụng cấu hình", revision);
    }

    private CommandAck runCommand(AutoCommand command, ControlListener replies, long queueWaitMs, long startApplyNano) {
        // Checks run in order: duplicate id, allowed origin, confirmation, AGENT reason,
        // arguments, then character presence for every type except LOGOUT.
        String id = command.commandId();
        AutoCommandType type = command.type();
        if (window.contains(id)) {
            return reject(id, AckStatus.DUPLICATE, "Lệnh này đã chạy rồi");
        }
        if (!CommandPolicy.isAllowedOrigin(command)) {
            return reject(id, AckStatus.REJECTED_INVALID,
                    "Lệnh " + type.name() + " chỉ chấp nhận từ thao tác người dùng (USER)");
        }
        if (CommandPolicy.needsConfirmation(command)) {
            long applyDurationMs = Math.max(0L, (System.nanoTime() - startApplyNano) / 1_000_000L);
            boolean reasonMissing = command.reason() == null || command.reason().trim().isEmpty();
            events.record(FleetEvent.builder()
                    .fromTrace(TraceContext.current())
                    .atMs(clock.getAsLong()).slot(slot).kind(FleetEvent.Kind.COMMAND)
                    .name("agent.command.needs_confirmation").level("WARN")
                    .outcome(AckStatus.REJECTED_NEEDS_CONFIRMATION.name())
                    .durationMs(queueWaitMs + applyDurationMs)
                    .origin(command.origin()).reason(command.reason()).commandId(id)
                    .summary(confirmationSummary(commandSummary(command)))
                    .attr("commandType", type.name())
                    .attr("confirmRequired", true)
                    .attr("reasonMissing", reasonMissing)
                    .attr("queueWaitMs", queueWaitMs)
                    .attr("applyDurationMs", applyDurationMs)
                    .attr("ackStatus", AckStatus.REJECTED_NEEDS_CONFIRMATION.name())
                    .build());
            return reject(id, AckStatus.REJECTED_NEEDS_CONFIRMATION, "Cần người dùng xác nhận lệnh này");
        }
        // AGENT commands need a non-blank reason. The event is filed under slot -1, with the real
        // slot in the targetSlot attribute.
        if (command.origin() == CommandOrigin.AGENT
                && (command.reason() == null || command.reason().trim().isEmpty())) {
            long applyDurationMs = Math.max(0L, (System.nanoTime() - startApplyNano) / 1_000_000L);
            events.record(FleetEvent.builder()
                    .fromTrace(TraceContext.current())
                    .atMs(clock.getAsLong()).slot(-1).kind(FleetEvent.Kind.AGENT)
                    .name("agent.command.rejected_missing_reason").level("WARN")
                    .outcome(AckStatus.REJECTED_INVALID.name())
                    .durationMs(queueWaitMs + applyDurationMs)
                    .origin(CommandOrigin.AGENT).commandId(id)
                    .summary("Từ chối lệnh AGENT thiếu lý do: " + type.name())
                    .attr("targetSlot", slot)
                    .attr("commandType", type.name())
                    .attr("confirmRequired", false)
                    .attr("reasonMissing", true)
                    .attr("queueWaitMs", queueWaitMs)
                    .attr("applyDurationMs", applyDurationMs)
                    .attr("ackStatus", AckStatus.REJECTED_INVALID.name())
                    .build());
            return reject(id, AckStatus.REJECTED_INVALID, "Lệnh từ trợ lý AI bắt buộc phải có lý do (reason)");
        }
        String invalid = checkArguments(command);
        if (invalid != null) {
            return reject(id, AckStatus.REJECTED_INVALID, invalid);
        }
        long now = clock.getAsLong();
        String failure = null;
        // LOGOUT goes straight to the port without requiring a logged-in character.
        if (type == AutoCommandType.LOGOUT) {
            port.requestLogout();
        } else {
            if (port.characterKey() == null) {
                return reject(id, AckStatus.REJECTED_INVALID, "Chưa có nhân vật đăng nhập");
            }
            if (type == AutoCommandType.REQUEST_INVENTORY) {
                // Inventory is returned through onInventory rather than port.execute; a null read
                // is rejected.
                InventorySnapshot inventory = port.readInventory(slot, now);
                if (inventory == null) {
                    return reject(id, AckStatus.REJECTED_INVALID, "Chưa đọc được kho đồ");
                }
                replies.onInventory(inventory);
            } else {
                if (type == AutoCommandType.CHANGE_ZONE || type == AutoCommandType.FOLLOW_LEADER_ZONE) {
                    // The grace window is set before execution, so alerts evaluated during the
                    // move can treat the zone change as expected.
                    signals.zoneChangeExpectedUntil(now + ZONE_CHANGE_GRACE_MS);
                }
                failure = port.execute(type, command.args());
                if (failure == null && type == AutoCommandType.START_MAIN_QUEST) {
                    // Re-read the character config right after starting the main quest.
                    syncConfig(now);
                }
            }
        }
        // A port failure becomes a FAILED ack with the port's message, and no apply event or
        // telemetry is recorded for it.
        if (failure != null) {
            return reject(id, AckStatus.FAILED, failure);
        }
        long applyDurationMs = Math.max(0L, (System.nanoTime() - startApplyNano) / 1_000_000L);
        events.record(FleetEvent.builder()
                .fromTrace(TraceContext.current())
                .atMs(now).slot(slot).kind(FleetEvent.Kind.COMMAND)
                .name("kernel.command.apply").level("INFO")
                .outcome(AckStatus.APPLIED.name()).durationMs(queueWaitMs + applyDurationMs)
                .origin(command.origin()).reason(command.reason()).commandId(id)
                .summary(commandSummary(command))
                .attr("commandType", type.name())
                .attr("appliedRevision", revision)
                .attr("confirmRequired", false)
                .attr("queueWaitMs", queueWaitMs)
                .attr("applyDurationMs", applyDurationMs)
                .attr("ackStatus", AckStatus.APPLIED.name())
                .build());
        telemetry.commandApplied(slot, "COMMAND", type.name(), command.origin(), id, revision);
        return new CommandAck(id, slot, AckStatus.APPLIED, appliedMessage(type), revision);
    }

    /** Validates required args are present and that no unknown args were supplied. */
    private static String checkArguments(AutoCommand command) {
        // The first capability spec whose type matches decides the result. If none matches, the
        // command is reported as unsupported.
        for (ControlCapabilities.CommandSpec spec : ControlCapabilities.commands()) {
            if (spec.type() != command.type()) {
                continue;
            }
            for (String name : spec.requiredArgs()) {
                String value = command.arg(name);
                // An empty value counts as missing, the same as an absent argument.
                if (value == null || value.isEmpty()) {
                    return "Thiếu tham số " + name;
                }
            }
            for (String name : command.args().keySet()) {
                // Any supplied name outside both the required and optional lists fails, even when
                // all required arguments are present.
                if (!spec.requiredArgs().contains(name) && !spec.optionalArgs().contains(name)) {
                    return "Tham số không hợp lệ: " + name;
                }
            }
            return null;
        }
        return "Lệnh không được hỗ trợ";
    }

    // --- snapshot publication ---------------------------------------------------

    private void publish() {
        // Order matters: the telemetry read feeds the tracker and signals, and the config sync
        // runs before the build so the snapshot's configRevision reflects any change found this
        // tick.
        long now = clock.getAsLong();
        port.readTelemetry(reading);
        hasTelemetryReading = true;
        tracker.update(now, reading);
        signals.failedReconnects(tracker.failedReconnects());
        feedSignals(now);
        syncConfig(now);
        SessionTelemetrySnapshot snapshot = SessionTelemetrySnapshot.builder(slot)
                .publishedAtMs(now)
                .loginState(tracker.state())
                .accountName(reading.accountName).characterName(reading.characterName)
                .classId(reading.classId).level(reading.level)
                .hp(reading.hp, reading.maxHp).mp(reading.mp, reading.maxMp)
                .position(reading.mapId, reading.zoneId, reading.x, reading.y)
                .mapName(reading.mapName)
                .bag(reading.bagFreeSlots, reading.bagCapacity)
                .hasActiveFoodBuff(reading.hasActiveFoodBuff)
                .autoActivity(reading.autoActivity)
                .dailyQuest(reading.dailyQuestDone, reading.dailyQuestMax)
                .taThuRemaining(reading.taThuRemaining)
                .cave(reading.caveDone, reading.caveMax)
                .attendanceDone(reading.attendanceDone)
                .manualOverride(reading.manualOverride)
                .openDialogWaitSeconds(reading.openDialogWaitSeconds)
                .partyLeaderName(reading.partyLeaderName)
                .earnedThisHour(reading.yenEarnedThisHour, reading.expEarnedThisHour)
                .tickP99Ms(reading.tickP99Ms)
                .fps(reading.fps)
                .configRevision(revision)
                .build();
        // The snapshot is stored before classification, so reevaluate and snapshot() see it.
        latest.set(snapshot);
        telemetry.sessionTelemetry(snapshot);
        raiseAndClear(classifier.evaluate(slot, snapshot, signals));
    }

    private void feedSignals(long now) {
        // Example: with a baseline of 5 and a reading of 7, two deaths are recorded at now. If the
        // count drops, nothing is recorded until it climbs back past the old value.
        if (lastDeathCount < 0) {
            lastDeathCount = reading.deathCount;
        }
        while (lastDeathCount < reading.deathCount) {
            signals.recordDeath(now);
            lastDeathCount++;
        }
        signals.captcha(reading.captcha);
        signals.stock(reading.hpPotions, reading.mpPotions, reading.foodItems);
        signals.wanted(reading.hpPotionsWanted, reading.mpPotionsWanted, reading.foodWanted);
        signals.leaderZoneId(reading.leaderZoneId);
    }

    /** Re-classifies alerts against the latest snapshot outside a telemetry tick. */
    synchronized void reevaluate() {
        // Uses the stored snapshot and the current signals without taking a new game reading.
        raiseAndClear(classifier.evaluate(slot, latest.get(), signals));
    }

    private void raiseAndClear(List<AlertEvent> changes) {
        if (changes.isEmpty()) {
            return;
        }
        // The listener is fetched once per batch. Each alert still gets its own SYSTEM trace,
        // event and telemetry call even when the listener is null.
        ControlListener listener = unsolicited.get();
        for (AlertEvent alert : changes) {
            TraceContext alertCtx = TraceContext.childOrRoot(
                    CommandOrigin.SYSTEM, slot, null, null);
            try (TraceScope ignored = TraceContext.open(alertCtx)) {
                if (listener != null) {
                    listener.onAlert(alert);
                }
                events.record(FleetEvent.builder().fromTrace(alertCtx)
                        .atMs(clock.getAsLong()).slot(slot).kind(FleetEvent.Kind.ALERT)
                        .name(alert.active() ? "alert.raised" : "alert.cleared")
                        .level(alert.active() ? "WARN" : "INFO")
                        .outcome("OK").origin(CommandOrigin.SYSTEM)
                        .summary(alertSummary(alert))
                        .attr("alertId", alert.alertId())
                        .attr("alertCause", alert.cause().name())
                        .attr("alertTier", alert.tier())
                        .attr("alertActive", alert.active())
                        .build());
                telemetry.alert(alert);
            }
        }
    }

    // --- config sync ------------------------------------------------------------

    private void syncConfig(long now) {
        // Lets a command arriving before the first publish still see real connection and login
        // flags.
        if (!hasTelemetryReading) {
            port.readTelemetry(reading);
            hasTelemetryReading = true;
        }
        // A requested logout clears the disconnect marker and lets sync go on even if the session
        // already looks offline.
        if (reading.logoutRequested) {
            disconnectedWhileLoaded = false;
        }
        // While offline with no logout requested, all config state is kept. The disconnect is only
        // remembered, so the next online sync reloads the config.
        if (!(reading.connected && reading.loggedIn) && !reading.logoutRequested) {
            if (loadedKey != null) {
                disconnectedWhileLoaded = true;
            }
            return;
        }
        String key = port.characterKey();
        // No character: all config state resets, and onSlotCleared fires only if something had
        // been loaded.
        if (key == null) {
            if (loadedKey != null) {
                ControlListener listener = unsolicited.get();
                if (listener != null) {
                    listener.onSlotCleared(slot);
                }
            }
            loadedKey = null;
            identityKey = null;
            identityAccount = null;
            lastConfig = null;
            revision = 0;
            fingerprint = 0;
            disconnectedWhileLoaded = false;
            return;
        }
        ControlListener listener = unsolicited.get();
        // On a new character or after a disconnect, the config is loaded fresh at revision 0 and
        // announced as LOAD. A null read keeps the old state and retries on the next sync.
        if (!key.equals(loadedKey) || disconnectedWhileLoaded) {
            Map<String, Object> config = port.readConfig();
            if (config == null) {
                return;
            }
            disconnectedWhileLoaded = false;
            loadedKey = key;
            lastConfig = config;
            revision = 0;
            fingerprint = port.configFingerprint();
            if (listener != null) {
                publishIdentity(listener, key);
                listener.onConfigState(new AutoConfigState(slot, 0, ConfigSource.LOAD, config, null));
            }
            return;
        }
        if (listener != null) {
            // Identity is offered on every sync; publishIdentity suppresses repeats.
            publishIdentity(listener, key);
        }
        int current = port.configFingerprint();
        // A fingerprint of 0 is treated as unknown and never triggers a re-read.
        if (current == fingerprint || current == 0) {
            return;
        }
        Map<String, Object> config = port.readConfig();
        if (config == null) {
            return;
        }
        // The fingerprint is stored even when the diff is empty, so identical content is not read
        // again.
        fingerprint = current;
        Set<String> changed = changedKeys(lastConfig, config);
        if (changed.isEmpty()) {
            return;
        }
        lastConfig = config;
        revision += 1;
        if (listener != null) {
            listener.onConfigState(new AutoConfigState(slot, revision, ConfigSource.IN_GAME, config, changed));
        }
    }

    private void publishIdentity(ControlListener listener, String key) {
        String account = port.accountId();
        // A null or empty account sends nothing and leaves the remembered identity unchanged.
        if (account == null || account.isEmpty()) {
            return;
        }
        if (key.equals(identityKey) && account.equals(identityAccount)) {
            return;
        }
        listener.onSlotIdentity(new SlotIdentity(slot, account, key));
        identityKey = key;
        identityAccount = account;
    }

    private static Set<String> changedKeys(Map<String, Object> before, Map<String, Object> after) {
        // Collects keys in after's order whose values differ, then keys only in before. Example:
        // {a=1,b=2,d=5} to {a=1,b=3,c=4} gives [b, c, d].
        Set<String> changed = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : after.entrySet()) {
            if (!sameValue(before.get(e.getKey()), e.getValue())) {
                changed.add(e.getKey());
            }
        }
        for (String key : before.keySet()) {
            if (!after.containsKey(key)) {
                changed.add(key);
            }
        }
        return changed;
    }

    private static boolean sameValue(Object a, Object b) {
        // int arrays are compared by content, because their own equals compares identity.
        if (a instanceof int[] && b instanceof int[]) {
            return Arrays.equals((int[]) a, (int[]) b);
        }
        return a == null ? b == null : a.equals(b);
    }

    private void recordEvent(FleetEvent.Kind kind, CommandOrigin origin, String commandId, String summary) {
        events.record(new FleetEvent(UUID.randomUUID().toString(), clock.getAsLong(),
                slot, kind, origin, commandId, summary));
    }

    // --- vietnamese summaries ---------------------------------------------------

    static String commandSummary(AutoCommand command) {
        // Builds the label, then the enum name in parentheses, then the reason if appendReason
        // accepts it.
        StringBuilder text = new StringBuilder(label(command.type())).append(" (").append(command.type().name()).append(')');
        appendReason(text, command.reason());
        return text.toString();
    }

    static String patchSummary(AutoConfigPatch patch) {
        // Keys are sorted so the listing does not depend on map order.
        List<String> keys = new ArrayList<>(patch.changes().keySet());
        Collections.sort(keys);
        StringBuilder text = new StringBuilder("Áp cấu hình Auto: ");
        for (int i = 0; i < keys.size() && i < MAX_SUMMARY_KEYS; i++) {
            text.append(i == 0 ? "" : ", ").append(keys.get(i));
        }
        if (keys.size() > MAX_SUMMARY_KEYS) {
            text.append(" và ").append(keys.size() - MAX_SUMMARY_KEYS).append(" mục khác");
        }
        appendReason(text, patch.reason());
        return text.toString();
    }

    private static void appendReason(StringBuilder text, String reason) {
        // A reason containing any of the listed words is dropped entirely; otherwise it is cut to
        // MAX_REASON_CHARS.
        if (reason != null && !reason.isEmpty() && !containsSecret(reason)) {
            text.append(". ").append(reason.length() > MAX_REASON_CHARS ? reason.substring(0, MAX_REASON_CHARS) : reason);
        }
    }

    private static String confirmationSummary(String summary) {
        return "Chờ xác nhận: " + summary;
    }

    private static boolean containsSecret(String text) {
        // Case-insensitive substring match, so a word such as "keyboard" also matches "key".
        String lower = text.toLowerCase(Locale.ROOT);
        return lower.contains("password") || lower.contains("token") || lower.contains("secret")
                || lower.contains("key") || lower.contains("credential");
    }

    static String alertSummary(AlertEvent alert) {
        // An active alert shows its tier before the detail; a cleared alert gets a fixed prefix.
        return (alert.active() ? "Cảnh báo mức " + alert.tier() + ": " : "Hết cảnh báo: ") + alert.detail();
    }

    private static String appliedMessage(AutoCommandType type) {
        // Only LOGOUT, REQUEST_INVENTORY and START_MAIN_QUEST have their own message; every other
        // type gets the generic one.
        switch (type) {
            case LOGOUT:
                return "Đang thoát phiên";
            case REQUEST_INVENTORY:
                return "Đã đọc kho đồ";
            case START_MAIN_QUEST:
                return "Đã bắt đầu nhiệm vụ chính 1–20";
            default:
                return "Đã chạy lệnh";
        }
    }

    private static String label(AutoCommandType type) {
        // Display label used by commandSummary; any type not listed falls back to a generic label.
        switch (type) {
            case LOGOUT:
                return "Thoát phiên";
            case REQUEST_INVENTORY:
                return "Xem kho đồ";
            case START_MAIN_QUEST:
                return "Bắt đầu nhiệm vụ chính 1–20";
            case START_HUNT:
                return "Bắt đầu săn";
            case STOP_AUTO:
                return "Dừng Auto";
            case PAUSE_AUTO:
                return "Tạm dừng Auto";
            case RESUME_AUTO:
                return "Tiếp tục Auto";
            case GO_VILLAGE:
                return "Về làng";
            case CHANGE_ZONE:
                return "Đổi khu";
            case FOLLOW_LEADER_ZONE:
                return "Theo khu của trưởng nhóm";
            case SELL_TRASH_NOW:
                return "Bán đồ rác ngay";
            case SET_MANUAL_OVERRIDE:
                return "Đổi chế độ cầm lái";
            case RESUME_AUTO_AT_CURRENT_POS:
                return "Tiếp tục Auto tại chỗ";
            case RESUME_AUTO_AT_SAVED_POINT:
                return "Quay về điểm đã lưu";
            case SEND_CHAT:
                return "Gửi tin nhắn";
            default:
                return "Lệnh";
        }
    }
}
