package xyz.torravia.multi.kernel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ScreenUtils;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.function.IntFunction;
import java.util.function.LongSupplier;

import xyz.torravia.multi.NsoSession;
import xyz.torravia.multi.SessionContext;
import xyz.torravia.multi.SessionStatus;
import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoCommand;
import xyz.torravia.multi.control.AutoConfigPatch;
import xyz.torravia.multi.control.AutoConfigState;
import xyz.torravia.multi.control.CommandAck;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.ControlListener;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.InventorySnapshot;
import xyz.torravia.multi.control.SessionHostKernel;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.control.SlotIdentity;
import xyz.torravia.multi.fleet.FleetEventSink;
import xyz.torravia.multi.telemetry.DiagFleetEvents;
import xyz.torravia.multi.telemetry.TelemetryEventSink;
import xyz.torravia.multi.telemetry.TraceContext;

/**
 * Chủ các phiên theo slot: vòng đời phiên, sân khấu (StageSet), nhịp vẽ (RenderCadence),
 * nhập liệu và kênh điều khiển.
 */
public final class StagedSessionHostKernel implements SessionHostKernel {

    /** Ngưỡng chờ (trừ nửa chu kỳ khung) để một ô bị ép vẽ trước. */
    static final long STARVATION_FLOOR_NANOS = 100_000_000L;

    /** Chi phí giả định cho một ô chưa có mẫu đo nào. */
    static final long UNSEEN_TILE_COST_NANOS = 4_000_000L;

    /** Khoảng dư cộng thêm vào ước lượng khi xét ô có vừa khung không. */
    static final long VIEW_RESERVE_NANOS = 1_000_000L;

    /** Số mẫu chi phí gần nhất giữ cho mỗi slot — ước lượng lấy cực đại, không lấy trung bình. */
    static final int COST_HISTORY = 8;

    /** Mẫu cũ hơn khoảng này bị bỏ qua khi ước lượng. */
    static final long COST_MAX_AGE_NANOS = 1_000_000_000L;

    /** Ô chưa có buffer chỉ được dựng buffer khi còn trong khoảng này tính từ đầu khung. */
    static final long FIRST_DRAW_LATEST_NANOS = 4_000_000L;

    /** Thời gian tối đa mỗi khung dành cho việc chuẩn bị GL. */
    static final long PREPARE_BUDGET_NANOS = 6_000_000L;

    private long frameStartNanos;

    private final long frameBudgetNanos;

    /** Thời gian open() chờ logout của một slot đang đóng. */
    private long reuseWaitMs = 2_000L;

    /**
     * Slot states: NEVER (0, never opened), OPEN, CLOSED (reusable), and CLOSING (logout
     * requested, not yet finished).
     */
    private static final int NEVER = 0;
    private static final int OPEN  = 1;
    private static final int CLOSED= 2;
    /** Đã gọi logout, chờ xong để chuyển sang CLOSED. */
    private static final int CLOSING  = 3;

    private final int capacity;
    private final IntFunction<NsoSession> factory;
    private final KernelPlatform platform;
    private final LongSupplier clock;

    private final NsoSession[] sessions;
    private final PaintQueue[] queues;
    private final AtomicIntegerArray state;
    private final boolean[] visible;
    private final boolean[] hasBuffer;
    private final boolean[] paced;
    private final long[] drawn;

    private final ArrayDeque<Integer> prewarmQueue = new ArrayDeque<>();
    private final ConcurrentLinkedQueue<Integer> ended = new ConcurrentLinkedQueue<>();
    private final StageSet stage;
    private final RenderCadence cadence;
    private final AllocationBudget budget = new AllocationBudget();

    private final KernelStageFrames frames = new KernelStageFrames(this);

    /** Nhập cho cả fleet: chuyển cho hero, hoặc chọn ô khi không có hero. */
    private final KernelInput input = new KernelInput();

    private volatile boolean transitioning;

    /** Bản sao hero cho các luồng khác đọc. */
    private volatile int heroMirror;

    /** Bản sao sân khấu cho các luồng khác đọc. */
    private volatile int[] stageMirror = new int[0];

    /** Ô đang chọn khi không có hero; 0 là không chọn. */
    private volatile int selectedTile;

    private volatile TileHitTest tileHitTest;

    /** Nhận ký tự văn bản từ host cho slot hero. */
    private volatile HostTextInput hostText = HostTextInput.NONE;

    private volatile ControlPlane controlPlane;

    private volatile TelemetryEventSink stageTelemetry = TelemetryEventSink.NONE;

    private volatile FleetEventSink eventSink;

    private volatile DiagFleetEvents diagFleetEvents;

    public void setEventSink(FleetEventSink sink) {
        this.eventSink = sink;
    }

    public void setDiagFleetEvents(DiagFleetEvents events) {
        this.diagFleetEvents = events;
    }

    private long lastSampleFrameNanos;

    private long sampleFrameNanos;
    private int sampleFrames;

    private long sampleDrawnBase;

    private final CopyOnWriteArrayList<ControlListener> listeners = new CopyOnWriteArrayList<>();

    private final FanOut replies = new FanOut();

    /** Tạo lười khi có sự kiện điều khiển đầu tiên cần phát. */
    private ExecutorService dispatcher;

    public StagedSessionHostKernel(int capacity,
                                   IntFunction<NsoSession> factory,
                                   KernelPlatform platform) {
        // The default frame budget is 16_600_000 ns, about 16.6 ms per frame.
        this(capacity, factory, platform, ControlPlane.unavailable(),
                System::nanoTime, 16_600_000L);
    }

    public StagedSessionHostKernel(int capacity,
                                   IntFunction<NsoSession> factory,
                                   KernelPlatform platform,
                                   ControlPlane controlPlane,
                                   LongSupplier clock,
                                   long frameBudgetNanos) {
        if (capacity < 1) throw new IllegalArgumentException(
                "capacity must be >= 1, got " + capacity);

        this.capacity = capacity;
        this.factory = factory;
        this.platform = platform;
        this.controlPlane = controlPlane;
        // The reply fan-out is attached before any other field is set, so events the plane sends
        // back go through the same listeners from the start.
        controlPlane.attach(replies);
        this.clock = clock;

        // Arrays are sized capacity + 1 so a slot number indexes them directly; index 0 is never
        // used, and valid slots are 1..capacity.
        this.sessions = new NsoSession[capacity + 1];
        this.queues = new PaintQueue[capacity + 1];
        this.state = new AtomicIntegerArray(capacity + 1);
        this.slotTransitions = new Object[capacity + 1];
        for (int i = 0; i <= capacity; i++) slotTransitions[i] = new Object();
        this.visible = new boolean[capacity + 1];
        this.hasBuffer = new boolean[capacity + 1];
        this.paced = new boolean[capacity + 1];
        this.drawn = new long[capacity + 1];
        this.lastDrawNanos = new long[capacity + 1];
        this.recentCost = new long[capacity + 1][COST_HISTORY];
        this.recentCostAt = new long[capacity + 1][COST_HISTORY];
        this.recentCostNext = new int[capacity + 1];
        // -1 marks a ring entry that has never held a sample; tileCostEstimate skips such entries.
        for (long[] ring : recentCost) Arrays.fill(ring, -1L);
        this.logoutDone = new CountDownLatch[capacity + 1];

        this.stage = new StageSet(capacity);
        this.cadence = new RenderCadence(capacity, frameBudgetNanos);
        this.frameBudgetNanos = frameBudgetNanos;
    }

    /** Chu kỳ màn hình; 0 thì dùng frameBudgetNanos. */
    private volatile long displayPeriodNanos;

    public void setDisplayPeriodNanos(long nanos) {
        // Negative values are clamped to 0, which means fall back to frameBudgetNanos.
        this.displayPeriodNanos = Math.max(0L, nanos);
    }

    /**
     * Negative waits are clamped to 0, so open checks the logout once and does not wait.
     */
    void setReuseWaitMs(long millis) { this.reuseWaitMs = Math.max(0L, millis); }

    /** Ước lượng chi phí vẽ ô: mẫu lớn nhất còn mới, hoặc giá trị mặc định nếu chưa có. */
    private long tileCostEstimate(int slot, long now) {
        long[] costs = recentCost[slot];
        long[] ends = recentCostAt[slot];
        long worst = -1L;
        for (int i = 0; i < COST_HISTORY; i++) {
            if (costs[i] < 0L) continue;
            // Samples older than COST_MAX_AGE_NANOS are ignored. If all are old, the tile is
            // costed like an unseen one again.
            if (now - ends[i] > COST_MAX_AGE_NANOS) continue;
            if (costs[i] > worst) worst = costs[i];
        }
        // The estimate is the largest fresh sample, not an average, so one slow draw within the
        // last second keeps the tile treated as slow.
        return worst < 0L ? UNSEEN_TILE_COST_NANOS : worst;
    }

    private void recordTileCost(int slot, long cost, long end) {
        int next = recentCostNext[slot];
        recentCost[slot][next] = cost;
        recentCostAt[slot][next] = end;
        // The write index wraps at COST_HISTORY, so the ninth sample overwrites the first.
        recentCostNext[slot] = (next + 1) % COST_HISTORY;
    }

    /** Ô có vẽ kịp trong khung hiện tại không. */
    private boolean fitsInFrame(int slot) {
        long now = clock.getAsLong();
        long period = displayPeriodNanos > 0L ? displayPeriodNanos : frameBudgetNanos;
        // The tile fits if elapsed time + estimate + reserve stays within the period. With a 16.6
        // ms period and an unseen tile (4 ms estimate + 1 ms reserve), it fits until about 11.6 ms
        // into the frame. At 12 ms the sum is 17 ms, so the tile is deferred.
        return now - frameStartNanos + tileCostEstimate(slot, now) + VIEW_RESERVE_NANOS <= period;
    }

    @Override public int capacity() { return capacity; }

    @Override
    public void open(int slot) {
        requireSlot(slot);
        int current = state.get(slot);
        // Opening an already open slot does nothing.
        if (current == OPEN) return; // idempotent
        if (current == CLOSING) {

            // A slot still logging out is waited on for up to reuseWaitMs, while its queue is
            // flushed. If the logout has not finished by then, open gives up silently.
            if (!awaitLogouts(System.nanoTime()
                            + TimeUnit.MILLISECONDS
                            .toNanos(reuseWaitMs), slot, slot)) {
                return;
            }
            current = state.get(slot);
        }
        if(current == CLOSED) {
            synchronized (slotTransitions[slot]) {
                // The state is re-checked under the lock because another thread may have reopened
                // the slot after the read above.
                if (state.get(slot) != CLOSED) return;
                resetDiagnosticsSession(slot);
                // A reopened slot keeps its existing session and queue; only the state and
                // diagnostics are reset.
                state.set(slot, OPEN);
            }
            syncVisibility();
            emitSessionEvent("kernel.slot.open", slot,
                "Mở lại phiên #" + slot, null, null);
            return;
        }
        // Build the per-slot runtime BEFORE publishing OPEN: onFrame/serve read
        // sessions[slot] and queues[slot] once the state is OPEN.
        NsoSession session = factory.apply(slot);
        PaintQueue queue = new PaintQueue();
        resetDiagnosticsSession(slot);
        // The host-text sink closes over the slot, because the kernel is what decides
        // which slot receives host text.
        SessionContext context = new SessionContext(slot, platform.rmsRoot(slot), queue,
                        () -> sessionEnded(slot))
                .withWindowRaiser(platform.windowRaiser())
                .withHostTextInput(c -> routeHostChar(slot, c));
        DiagFleetEvents fleetEvents = diagFleetEvents;
        if (fleetEvents != null) context = context.withDiagFleetEvents(fleetEvents);
        // The session is booted with its context before it is published. GL is prepared later by
        // advancePreparation.
        session.boot(context); // GL is prepared later
        sessions[slot] = session;
        queues[slot] = queue;
        // Set visibility before create(): a session already on the stage may draw at once.
        boolean onStage = stage.contains(slot);
        session.setVisible(onStage);
        visible[slot] = onStage;
        if (onStage) {
            cadence.reset(slot);
            // Stamping the draw time now keeps a new tile from looking overdue on its very first
            // frame.
            lastDrawNanos[slot] = clock.getAsLong();
        }
        // Publish OPEN only after everything above is set.
        synchronized (slotTransitions[slot]) {
            state.set(slot, OPEN);
        }

        // create and the replayed resize run after OPEN is published.
        session.listener().create();
        // Replay the known window size to the new session.
        if (windowWidth > 0 && windowHeight > 0) {
            session.listener().resize(windowWidth, windowHeight);
        }
        emitSessionEvent("kernel.slot.open", slot,
                "Khởi tạo phiên #" + slot, null, null);
    }

    @Override
    public void close(int slot) {
        requireSlot(slot);
        // Only an OPEN slot starts closing.
        synchronized (slotTransitions[slot]) {
            // The CAS runs under the slot lock so it cannot interleave with sessionEnded or a
            // reopen. Only OPEN moves to CLOSING; any other state makes close a no-op.
            if (!state.compareAndSet(slot, OPEN, CLOSING)) return;
        }

        detach(slot);
        startLogout(slot);
        emitSessionEvent("kernel.slot.close", slot,
                "Đóng phiên #" + slot, null, null);
    }

    private void startLogout(int slot) {
        CountDownLatch latch = new CountDownLatch(1);
        logoutDone[slot] = latch;
        // The slot becomes CLOSED, and so reusable, only when the logout reports done.
        sessions[slot].requestLogout(() -> {
                    synchronized (slotTransitions[slot]) {
                        resetDiagnosticsSession(slot);
                        slotPublicationProbe.run();
                        // The state moves only CLOSING→CLOSED here. A slot already changed by
                        // another path is left as it is.
                        state.compareAndSet(slot, CLOSING, CLOSED);
                    }
                    // The latch is released after the state change, so a waiter that wakes sees
                    // CLOSED.
                    latch.countDown();
                });
    }

    private final CountDownLatch[] logoutDone;

    @Override
    public boolean closeAll(long timeoutMs) {
        long deadline = System.nanoTime()
                + TimeUnit.MILLISECONDS.toNanos(Math.max(0, timeoutMs));

        // CAS-guard every slot OPEN→CLOSING: an already-closing slot has a pending
        // logout whose latch is still open, so we wait on it rather than re-firing.
        long closedHere = 0L;
        for (int slot = 1; slot <= capacity; slot++) {
            boolean closing;
            synchronized (slotTransitions[slot]) {
                closing = state.compareAndSet(slot, OPEN, CLOSING);
            }
            if (closing) {
                    // The bit mask records the slots this call moved to CLOSING; only those are
                    // detached below.
                    closedHere |= (1L << slot); startLogout(slot);
            }
        }
        // The `nanoTime() - deadline < 0` form stays correct if nanoTime wraps. Detaching stops
        // once the deadline passes.
        for (int slot = 1 ; slot <= capacity && System.nanoTime() - deadline < 0; slot++) {
            if((closedHere & (1L << slot)) != 0L) detach(slot);
        }
        return awaitLogouts(deadline, 1, capacity);
    }

    /**
     * Waits until the logouts of slots {@code from..to} finish or the deadline passes,
     * flushing their paint queues meanwhile.
     *
     * @return {@code true} when no logout in the range is still pending.
     */
    private boolean awaitLogouts(long deadline, int from, int to) {
        try {
            while (true) {
                CountDownLatch waiting = null;
                for (int slot = from; slot <= to; slot++) {
                    CountDownLatch latch = logoutDone[slot];
                    if (latch == null || latch.getCount() == 0) continue;
                    // Queues are flushed only before the deadline. Latches are checked even after
                    // it.
                    if(System.nanoTime() - deadline < 0) flush(slot);
                    if (latch.getCount() > 0 && waiting == null) waiting = latch;
                }
                // True once every latch in the range has reached zero or was never created.
                if (waiting == null) return true;
                long left = deadline - System.nanoTime();
                if (left <= 0) return false;
                // Wait at most 5 ms so pending queues keep being flushed.
                waiting.await(Math.min(5_000_000L, left), TimeUnit.NANOSECONDS);
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the final check.
            Thread.currentThread().interrupt();
            // Interrupted: report success only if nothing is still pending.
            for (int slot = from; slot <= to; slot++) {
                CountDownLatch latch = logoutDone[slot];
                if (latch != null && latch.getCount() > 0) return false;
            }
            return true;
        }
    }

    @Override public boolean isOpen(int slot) {
        return slot >= 1 && slot <= capacity && state.get(slot) == OPEN;
    }

    public int openCount() {
        int n = 0;
        for (int i = 1; i <= capacity; i++) {
            if (state.get(i) == OPEN) {
                n++;
            }
        }
        return n;
    }

    /** Phiên của slot, hoặc null nếu chưa mở. */
    public NsoSession session(int slot) {
        return slot >= 1 && slot <= capacity ? sessions[slot] : null;
    }

    public SessionStatus statusOf(int slot) {
        NsoSession session = session(slot);
        SessionStatus status = session != null ? session.status() : null;
        // A slot that was never opened, or whose session has published none yet, reports an
        // empty, all-false status instead of null.
        return status != null ? status : new SessionStatus(false, false, "", "", "", 0);
    }

    /** Xóa trạng thái chẩn đoán của slot, nếu có. */
    private void resetDiagnosticsSession(int slot) {
        DiagFleetEvents events = diagFleetEvents;
        if (events != null) events.reset(slot);
    }

    private void sessionEnded(int slot) {
        boolean closed = false;
        synchronized (slotTransitions[slot]) {
            if (state.get(slot) == OPEN) {
                resetDiagnosticsSession(slot);
                slotPublicationProbe.run();
                // A session that ends by itself goes straight from OPEN to CLOSED without a
                // logout, so no latch is created.
                state.set(slot, CLOSED);
                closed = true;
            }
        }
        // Only the slot number is queued here. onFrame detaches it later, on the frame thread.
        if (closed) ended.add(slot);
        // Tell the platform that the session ended on its own.
        platform.sessionEnded(slot);
    }

    /**
     * -1 means no tile was deferred in the last frame.
     */
    private int resumeAt = -1;

    /** Thời điểm vẽ gần nhất của mỗi slot. */
    private final long[] lastDrawNanos;

    /** Vòng mẫu chi phí vẽ và thời điểm đo, theo slot. */
    private final long[][] recentCost;
    private final long[][] recentCostAt;
    private final int[] recentCostNext;

    /** Khóa cho các chuyển trạng thái của từng slot. */
    private final Object[] slotTransitions;

    /** Chạy ngay trước khi slot được đánh dấu CLOSED, trong khóa của slot. */
    volatile Runnable slotPublicationProbe = () -> {};

    @Override
    public void setStage(int[] slots) {
        int previousHero = stage.hero();
        // A null stage is treated as an empty one.
        int[] safe = slots == null ? new int[0] : slots;
        stage.set(safe);
        afterStageChange(previousHero);
        emitSessionEvent("kernel.stage.set", -1, "Đặt sân khấu (" + safe.length + " ô)",
                "stageSlotsCount", safe.length);
    }

    @Override
    public int[] stageSlots() {
        // A copy is returned, so callers cannot change the mirror that other threads read.
        return stageMirror.clone();
    }

    @Override
    public void focus(int slot) {
        // Slot 0 passes without the open check; any other slot must be open to be focused.
        if (slot != 0 && !isOpen(slot)) return;
        int previousHero = stage.hero();
        stage.focus(slot);
        afterStageChange(previousHero);
        // A focus on 0 is reported with no target slot.
        emitSessionEvent("kernel.stage.focus", slot > 0 ? slot : -1, "Tiêu điểm ô #" + slot,
                "focusedSlot", slot);
    }

    private void emitSessionEvent(String name, int targetSlot, String summary,
                                  String extraKey, Object extraVal) {
        FleetEventSink sink = eventSink;
        if (sink == null) return;
        TraceContext ctx = TraceContext.current();
        CommandOrigin origin = ctx != null ? ctx.origin() : CommandOrigin.SYSTEM;
        FleetEvent.Builder b = FleetEvent.builder()
                .atMs(System.currentTimeMillis())
                .slot(-1)
                .kind(FleetEvent.Kind.SESSION)
                .name(name)
                .level("INFO")
                .outcome("OK")
                .origin(origin)
                .summary(summary);
        if (targetSlot > 0) b.attr("targetSlot", targetSlot);
        if (extraKey != null && extraVal != null) b.attr(extraKey, extraVal);
        sink.record(b.build());
    }

    @Override public int focusedSlot() {
        return heroMirror;
    }

    private void detach(int slot) {
        int previousHero = stage.hero();
        stage.remove(slot);
        afterStageChange(previousHero);
    }

    /**
     * Re-derive visibility, selection and the mirrors after the membership/hero changed.
     * A slot leaving the stage also flushes its queue and releases its frame.
     */
    private void afterStageChange(int previousHero) {
        int hero = stage.hero();
        // A hero losing the spotlight must not keep its keys held.
        if (previousHero != 0 && previousHero != hero && sessions[previousHero] != null) {
            // The previous hero's held keys are released before visibility changes, so a key still
            // down cannot keep acting after the hero moves.
            sessions[previousHero].releaseHeldKeys();
        }
        syncVisibility();
        // Losing the stage while selected withdraws the selection.
        if (selectedTile != 0 && !stage.contains(selectedTile)) {
            selectedTile = 0;
        }
        // The spotlight owns input: the selection is cleared whenever a hero exists.
        if (hero != 0) {
            // Whenever a hero exists, any tile selection is dropped.
            selectedTile = 0;
        }
        heroMirror = hero;
        // The mirrors are written last, so other threads see hero and stage only after visibility
        // is settled.
        stageMirror = stage.slots();
    }

    private void syncVisibility() {
        for (int slot = 1; slot <= capacity; slot++) {
            NsoSession session = sessions[slot];
            if (session == null) continue;
            boolean want = state.get(slot) == OPEN && stage.contains(slot);
            boolean wantPaced = want && slot == stage.hero();
            // Pacing is updated before the visibility check, since a slot can become or stop being
            // hero without its visibility changing.
            if (wantPaced != paced[slot]) {
                paced[slot] = wantPaced;
                session.setPaced(wantPaced);
            }
            if (want == visible[slot]) continue;
            visible[slot] = want;
            if (want) {
                cadence.reset(slot);
                lastDrawNanos[slot] = clock.getAsLong();
                session.setVisible(true);
            } else {
                session.setVisible(false);
                flush(slot);
                // A session off the stage gives up its frame buffer.
                session.releaseFrame();
                hasBuffer[slot] = false;
            }
        }
    }

    public void setStageTelemetry(TelemetryEventSink sink) {
        stageTelemetry = sink == null ? TelemetryEventSink.NONE : sink;
    }

    /** Gửi thống kê sân khấu sau mỗi STAGE_SAMPLE_FRAMES khung. */
    private void sampleStageTelemetry() {
        TelemetryEventSink sink = stageTelemetry;
        // With no sink installed, no timing is collected at all.
        if (sink == TelemetryEventSink.NONE) return;
        long previous = lastSampleFrameNanos;
        lastSampleFrameNanos = frameStartNanos;
        // Khoảng cách giữa hai khung quá 250 ms không được tính vào trung bình.
        if (previous != 0 && frameStartNanos - previous <= 250_000_000L) {
            sampleFrameNanos += frameStartNanos - previous;
            sampleFrames++;
        }
        if (sampleFrames < STAGE_SAMPLE_FRAMES) return;
        long drawnTotal = 0;
        for (int slot = 1; slot <= capacity; slot++) drawnTotal += drawn[slot];
        sink.stageFrame(stage.hero(), stage.size(), cadence.level(),
                sampleFrameNanos / sampleFrames / 1_000L, drawnTotal - sampleDrawnBase);
        sampleDrawnBase = drawnTotal;
        sampleFrames = 0;
        sampleFrameNanos = 0;
    }

    /** Số khung giữa hai lần gửi thống kê. */
    static final int STAGE_SAMPLE_FRAMES = 120;

    /** Chạy một khung: dọn slot đã kết thúc, phục vụ hero, rồi các ô còn lại trên sân khấu. */
    public void onFrame() {
        frameStartNanos = clock.getAsLong();
        cadence.beginFrame(frameStartNanos);
        sampleStageTelemetry();
        budget.beginFrame();

        Integer gone;
        // Ended slots are taken off the stage on the frame thread before any serving, so a
        // finished session is never served.
        while ((gone = ended.poll()) != null) {
            detach(gone);
        }

        for (int slot = 1; slot <= capacity; slot++) {
            NsoSession session = sessions[slot];
            if (session != null) {
                // Every created session is drained, including closed ones.
                session.drainReaper();
            }
        }

        // The hero is served first.
        int hero = stage.hero();
        if (hero != 0 && state.get(hero) == OPEN) {
            // The hero is served even while transitioning; only non-hero tiles are suppressed.
            serve(hero, true, false);
        }
        int size = stage.size();
        // The most overdue tile is picked before the regular scan and served first.
        int forced = mostOverdueTile(hero);
        // The scan resumes at the first tile deferred last frame, so the same leading tiles cannot
        // keep using up the budget. An index out of range after a stage shrink falls back to 0.
        int first = resumeAt >= 0 && resumeAt < size ? resumeAt : 0;
        resumeAt = -1;
        // If the forced tile is due but does not fit, its index is kept so next frame's scan
        // starts there.
        if (forced >= 0 && serve(stage.at(forced), false, true)) resumeAt = forced;
        for (int k = 0; k < size; k++) {
            int i = (first + k) % size;
            int slot = stage.at(i);
            // The forced index is skipped so that tile is not served twice in one frame. The hero
            // was already served above.
            if (i == forced || slot == hero || state.get(slot) != OPEN) {
                continue;
            }
            // Only the first deferred tile is recorded as the resume point.
            if (serve(slot, false, false) && resumeAt < 0) {
                resumeAt = i;
            }
        }
        // The cadence is told that at least one due tile was held back this frame.
        if (resumeAt >= 0) {
            cadence.noteHeldBack();
        }

        advancePreparation();
    }

    /**
     * Stage index of the non-hero tile, due and ready to draw, that has waited longest
     * beyond {@link #STARVATION_FLOOR_NANOS} minus half a frame period, or -1 if none.
     */
    private int mostOverdueTile(int hero) {
        if (transitioning) return -1;
        long now = clock.getAsLong();
        long period = displayPeriodNanos > 0L ? displayPeriodNanos : frameBudgetNanos;
        // A tile counts as overdue only after waiting longer than the floor minus half a period.
        // With a 16.6 ms period, that is 100 - 8.3 = 91.7 ms since its last draw.
        long worst = STARVATION_FLOOR_NANOS - period / 2;
        int pick = -1;
        for (int i = 0; i < stage.size(); i++) {
            int slot = stage.at(i);
            if (slot == hero || state.get(slot) != OPEN || queues[slot].isEmpty()
                    || !sessions[slot].glReady() || !cadence.isDue(slot)) {
                continue;
            }
            long overdue = now - lastDrawNanos[slot];
            // A strict greater-than keeps the earliest stage index when two tiles have waited
            // equally long.
            if (overdue > worst) { worst = overdue; pick = i; }
        }
        return pick;
    }

    /**
     * Render one session slot from this frame's hero/fit decision.
     *
     * @return true when the tile was due but did not fit in this frame
     */
    private boolean serve(int slot, boolean hero, boolean forced) {
        PaintQueue queue = queues[slot];
        // An empty queue means nothing to run. It returns false, so an idle tile never becomes a
        // resume point.
        if (queue.isEmpty()) return false;
        NsoSession session = sessions[slot];

        boolean deferred = false;
        boolean draw;
        if (!session.glReady()) {
            // Without GL the queue still runs, but nothing is drawn.
            draw = false;
        } else if (hero) {
            // The hero draws when it has a buffer; building the first one is allowed
            // only early in the frame.
            draw = hasBuffer[slot] || sinceFrameStart() < FIRST_DRAW_LATEST_NANOS;
            if (draw && !hasBuffer[slot]) budget.tryAcquire();
        } else {
            boolean due = !transitioning && cadence.isDue(slot);
            boolean fits = due && fitsInFrame(slot);
            deferred = due && !fits;
            // A tile without a buffer builds one only early in the frame (or when forced)
            // and only with an allocation token.
            draw = fits && (hasBuffer[slot] || ((forced || sinceFrameStart() < FIRST_DRAW_LATEST_NANOS)
                    && budget.tryAcquire()));
        }

        // Only tile draws are timed. The hero's start time is unused, so it is left at 0.
        long drawStart = hero ? 0L : clock.getAsLong();
        session.setDrawEnabled(draw);
        int ran = queue.runPending();
        if (hero) session.pulse();
        if (draw && ran > 0) {
            drawn[slot]++;
            // The buffer flag turns true only once the session actually exposes a frame region.
            if (!hasBuffer[slot]) hasBuffer[slot] = session.frameRegion() != null;
            if (!hero) {
                // Draw cost is measured for tiles only.
                long end = clock.getAsLong();
                // The cost is clamped at 0 so a clock that steps backwards cannot record a
                // negative sample. A negative value would read as an empty ring entry.
                recordTileCost(slot, Math.max(0L, end - drawStart), end);
                lastDrawNanos[slot] = end;
                cadence.markDrawn(slot, stage.hero() != 0);
            } else {
                // The hero's last draw time is the frame start, not the end of its draw.
                lastDrawNanos[slot] = frameStartNanos;
            }
        }
        return deferred;
    }

    /** Prepare GL within the per-frame budget: hero first, then stage tiles, then prewarm hints. */
    private void advancePreparation() {
        long deadline = frameStartNanos + PREPARE_BUDGET_NANOS;
        int hero = stage.hero();
        // Preparation order is hero, then stage tiles, then prewarm hints. Once the deadline
        // passes, the rest waits for the next frame.
        if (hero != 0 && !prepareSlot(hero, deadline)) return;
        for (int i = 0; i < stage.size(); i++) {
            if (!prepareSlot(stage.at(i), deadline)) {
                return;
            }
        }
        // Prewarm hints are dropped once their slot is ready, closed or gone.
        while (!prewarmQueue.isEmpty()) {
            int slot = prewarmQueue.peek();
            if (sessions[slot] == null || state.get(slot) != OPEN
                    || sessions[slot].glReady()) {
                prewarmQueue.poll();
                continue;
            }
            if (!prepareSlot(slot, deadline)) return;
        }
    }

    private long sinceFrameStart() {
        return clock.getAsLong() - frameStartNanos;
    }

    /** Prepare one slot's GL until the deadline; false once the deadline has passed. */
    private boolean prepareSlot(int slot, long deadline) {
        NsoSession session = sessions[slot];
        if (session == null || state.get(slot) != OPEN || session.glReady()) return true;
        long left = deadline - clock.getAsLong();
        if (left <= 0) return false;
        session.prepareGl(left);
        // Past the deadline, all further preparation stops for this frame.
        return clock.getAsLong() < deadline;
    }

    /** Queue open slots whose GL should be prepared ahead of time. */
    public void prewarm(int[] slots) {
        if (slots == null) return;
        for (int slot : slots) {
            if (slot < 1 || slot > capacity || state.get(slot) != OPEN
                    || sessions[slot] == null || sessions[slot].glReady()) {
                continue;
            }
            // Each slot is queued at most once.
            if (!prewarmQueue.contains(slot)) {
                prewarmQueue.add(slot);
            }
        }
    }

    /** Run the slot's pending work without drawing. */
    private void flush(int slot) {
        PaintQueue queue = queues[slot];
        if (queue == null || queue.isEmpty()) return;
        // Drawing is disabled first, so the pending work runs without painting.
        sessions[slot].setDrawEnabled(false);
        queue.runPending();
    }

    /** Flush every slot. */
    private void flushAllQueues() {
        for (int slot = 1; slot <= capacity; slot++) flush(slot);
    }

    /** Paint the stage hero into the default framebuffer (after {@link #onFrame}). */
    public void presentHero() {
        int hero = stage.hero();
        if (hero == 0 || state.get(hero) != OPEN) return;
        NsoSession session = sessions[hero];
        if (session.glReady()) {
            session.listener().render();
        } else if (Gdx.gl != null) {
            // Without a ready GL session, the screen is only cleared. With no GL context at all,
            // nothing is done.
            ScreenUtils.clear(0.03f, 0.03f, 0.04f, 1f);
        }
    }

    /** Window metrics, replayed to a session opened later (see {@link #open}). */
    private int windowWidth, windowHeight;

    public void resize(int width, int height) {
        windowWidth = width;
        windowHeight = height;
        for (int slot = 1; slot <= capacity; slot++) {
            if (sessions[slot] != null) {
                sessions[slot].listener().resize(width, height);
            }
        }
    }

    public void pause() {
        for (int slot = 1; slot <= capacity; slot++) {
            if (sessions[slot] != null) {
                sessions[slot].listener().pause();
            }
        }
    }

    public void resume() {
        for (int slot = 1; slot <= capacity; slot++) {
            if (sessions[slot] != null) {
                sessions[slot].listener().resume();
            }
        }
    }

    /** Forward window focus to the hero; losing focus also releases its held keys. */
    public void windowFocusChanged(boolean focused) {
        int hero = stage.hero();
        if (hero != 0 && sessions[hero] != null) {
            if (!focused) sessions[hero].releaseHeldKeys();
            sessions[hero].windowFocusChanged(focused);
        }
    }

    public void dispose() {
        for (int slot = 1; slot <= capacity; slot++) {
            if (sessions[slot] != null) {
                sessions[slot].listener().dispose();
            }
        }
        synchronized (this) {
            if (dispatcher != null) {
                dispatcher.shutdown();
            }
        }
    }

    public int cadenceLevel() {
        return cadence.level();
    }

    public long framesDrawn(int slot) {
        return slot >= 1 && slot <= capacity ? drawn[slot] : 0L;
    }

    public KernelStageFrames stageFrames() {
        return frames;
    }

    /** The slot's frame, or {@code null} when the slot is not open or not on the stage. */
    TextureRegion frameOf(int slot) {
        // Off-stage or non-open slots yield null, since their frame may already be released.
        if (slot < 1 || slot > capacity || state.get(slot) != OPEN || !stage.contains(slot)) return null;
        return sessions[slot].frameRegion();
    }

    /** While set, stage tiles are not drawn and no tile is forced. */
    void setTransitioning(boolean value) {
        transitioning = value;
    }

    // ────────────────────────────────── input ──────────────────────────────────

    /** Maps a pointer to a slot; used when no hero holds input. */
    public interface TileHitTest {
        /** Slot under the pointer, or 0 for the background. */
        int slotAt(int screenX, int screenY);
    }

    public InputProcessor input() {
        return input;
    }

    public void setTileHitTest(TileHitTest hitTest) {
        this.tileHitTest = hitTest;
    }

    /**
     * Select a tile while no hero is set.
     *
     * @return false when the slot is not open, not on stage, or a hero is set
     */
    public boolean selectTile(int slot) {
        if (stage.hero() != 0 || !isOpen(slot) || !stage.contains(slot)) return false;
        selectedTile = slot;
        return true;
    }

    public int selectedTile() {
        return selectedTile;
    }

    public void setHostTextInput(HostTextInput sink) {
        this.hostText = sink == null ? HostTextInput.NONE : sink;
    }

    /** Host text goes only to the hero's slot; chars from other slots are dropped. */
    private void routeHostChar(int slot, char c) {
        // Host text from a slot that is not the current hero is dropped. The check runs on each
        // char, so it follows hero changes.
        if (slot != stage.hero()) return;
        hostText.onChar(c);
    }

    /** Sends input to the hero; with no hero, a primary press selects the tile under it. */
    private final class KernelInput implements InputProcessor {

        private InputProcessor hero() {
            int hero = stage.hero();
            if (hero == 0 || sessions[hero] == null) return null;
            return sessions[hero].input();
        }

        @Override public boolean keyDown(int keycode) {
            InputProcessor h = hero();
            return h != null && h.keyDown(keycode);
        }

        @Override public boolean keyUp(int keycode) {
            InputProcessor h = hero();
            return h != null && h.keyUp(keycode);
        }

        @Override public boolean keyTyped(char character) {
            InputProcessor h = hero();
            return h != null && h.keyTyped(character);
        }

        @Override public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            InputProcessor h = hero();
            if (h != null) return h.touchDown(screenX, screenY, pointer, button);
            // Grid mode: a press on a tile selects it.
            TileHitTest hitTest = tileHitTest;
            // Only pointer 0 selects a tile. The press is consumed even when nothing is hit.
            if (hitTest != null && pointer == 0) {
                int slot = hitTest.slotAt(screenX, screenY);
                if (slot != 0) selectTile(slot);
            }
            // In grid mode touches are always reported as handled, so they never reach other
            // processors.
            return true;
        }

        @Override public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            InputProcessor h = hero();
            return h != null ? h.touchUp(screenX, screenY, pointer, button) : true;
        }

        @Override public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
            InputProcessor h = hero();
            return h != null ? h.touchCancelled(screenX, screenY, pointer, button) : true;
        }

        @Override public boolean touchDragged(int screenX, int screenY, int pointer) {
            InputProcessor h = hero();
            return h != null ? h.touchDragged(screenX, screenY, pointer) : true;
        }

        @Override public boolean mouseMoved(int screenX, int screenY) {
            InputProcessor h = hero();
            return h != null && h.mouseMoved(screenX, screenY);
        }

        @Override public boolean scrolled(float amountX, float amountY) {
            InputProcessor h = hero();
            return h != null && h.scrolled(amountX, amountY);
        }
    }

    // ═════════════════════════════════ Control ══════════════════════════════

    /** Install a control plane; {@code null} installs the unavailable one. */
    public void setControlPlane(ControlPlane plane) {
        ControlPlane installed = plane == null ? ControlPlane.unavailable() : plane;
        // The new plane is attached before it is published, so replies already route through the
        // fan-out.
        installed.attach(replies);
        this.controlPlane = installed;
    }

    @Override
    public SessionTelemetrySnapshot snapshot(int slot) {
        return controlPlane.snapshot(slot);
    }

    @Override
    public void submit(AutoConfigPatch patch) {
        controlPlane.submit(patch, replies);
    }

    @Override
    public void submit(AutoCommand command) {
        controlPlane.submit(command, replies);
    }

    @Override
    public void addListener(ControlListener listener) {
        // Null listeners are ignored, and a listener already present is not added twice.
        if (listener != null) listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(ControlListener listener) {
        listeners.remove(listener);
    }

    /** Forwards control events to the listeners on the single dispatch thread, in order. */
    private final class FanOut implements ControlListener {

        @Override public void onConfigState(AutoConfigState event) {
            dispatch(l -> l.onConfigState(event));
        }

        @Override public void onSlotIdentity(SlotIdentity identity) {
            dispatch(l -> l.onSlotIdentity(identity));
        }

        @Override public void onSlotCleared(int slot) {
            dispatch(l -> l.onSlotCleared(slot));
        }

        @Override public void onAck(CommandAck event) {
            dispatch(l -> l.onAck(event));
        }

        @Override public void onAlert(AlertEvent event) {
            dispatch(l -> l.onAlert(event));
        }

        @Override public void onInventory(InventorySnapshot event) {
            dispatch(l -> l.onInventory(event));
        }
    }

    private interface Delivery { void to(ControlListener listener); }

    private void dispatch(Delivery delivery) {
        ExecutorService executor = dispatcher();
        try {
            executor.execute(TraceContext.wrap(() -> {
                // All listeners run on the one dispatch thread, so events arrive in submission
                // order.
                for (ControlListener listener : listeners) {
                    try {
                        delivery.to(listener);
                    } catch (RuntimeException e) {
                        // One broken listener must not starve the next one.
                        System.err.println("control listener failed: " + e);
                    }
                }
            }));
        } catch (RejectedExecutionException shutdownRace) {
            // The dispatcher is shut down; the event is dropped.
        }
    }

    /**
     * This is synchronized on the kernel itself, the same monitor dispose uses, so an executor
     * cannot be created while it is being shut down.
     */
    private synchronized ExecutorService dispatcher() {
        if (dispatcher == null) {
            // A daemon thread, so it never keeps the JVM alive.
            dispatcher = Executors.newSingleThreadExecutor(task -> {
                Thread thread = new Thread(task, "nso-kernel-dispatch");
                thread.setDaemon(true);
                return thread;
            });
        }
        return dispatcher;
    }

    private void requireSlot(int slot) {
        if (slot < 1 || slot > capacity) {
            throw new IllegalArgumentException(
                    "slot must be 1.." + capacity + ", got " + slot);
        }
    }
}
