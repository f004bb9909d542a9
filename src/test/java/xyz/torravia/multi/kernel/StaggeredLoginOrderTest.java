/*
 * Tests StaggeredLoginCoordinator against a virtual clock and sessions that succeed the moment
 * they start. The first test submits five saved-token logins and checks three things: leaders
 * start first, then the rest in slot order; each start comes 500 ms plus jitter after the last;
 * and there is one result per slot and one trace with one span per slot. The second checks that a
 * plan touching a slot already pending is rejected whole, so the earlier plan runs alone.
 */
package xyz.torravia.multi.kernel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;

import org.junit.jupiter.api.Test;

import xyz.torravia.multi.control.FleetEvent;

class StaggeredLoginOrderTest {

    /** Virtual clock: tasks run in due order when the test drains the queue. */
    private static final class VirtualScheduler implements LoginScheduler {
        /**
         * Entries are {dueMs, taskIndex}; ties on due time break by index, so tasks due together
         * run in scheduling order.
         */
        private final PriorityQueue<long[]> due = new PriorityQueue<>(
                (a, b) -> a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(a[1], b[1]));
        private final List<Runnable> tasks = new ArrayList<>();
        /**
         * The virtual clock starts at 10 000 ms, not zero.
         */
        private long now = 10_000L;

        @Override public long nowMs() { return now; }

        @Override public Handle schedule(long delayMs, Runnable task) {
            // tasks only grows, so the index in an entry stays valid; cancelling removes only the
            // queue entry.
            long[] entry = {now + delayMs, tasks.size()};
            tasks.add(task);
            due.add(entry);
            return () -> due.remove(entry);
        }

        /**
         * Each step jumps the clock to the entry's due time before running it. Tasks scheduled
         * while draining join the queue and run in the same loop.
         */
        void drain() {
            long[] next;
            while ((next = due.poll()) != null) {
                now = next[0];
                tasks.get((int) next[1]).run();
            }
        }
    }

    /** A session that logs in at once and records when its login started. */
    private static final class InstantPort implements SessionLoginPort {
        private final int slot;
        private final List<Integer> started;
        private final List<Long> startedAt;
        private final VirtualScheduler clock;
        private int state = STATE_IDLE;

        InstantPort(int slot, List<Integer> started, List<Long> startedAt, VirtualScheduler clock) {
            this.slot = slot;
            this.started = started;
            this.startedAt = startedAt;
            this.clock = clock;
        }

        @Override public int state() { return state; }
        @Override public int lastResult() { return 0; }
        /**
         * Posted work runs inline.
         */
        @Override public void post(Runnable work) { work.run(); }
        /**
         * Ticket logins take the same instant path as token logins.
         */
        @Override public boolean startTicketLogin(String account, String password, boolean keep) {
            return startTokenLogin();
        }
        @Override public boolean startTokenLogin() {
            started.add(slot);
            startedAt.add(clock.nowMs());
            state = STATE_SUCCESS;
            return true;
        }
    }

    @Test
    void leadersFirstThenBySlot() {
        VirtualScheduler scheduler = new VirtualScheduler();
        List<Integer> started = new ArrayList<>();
        List<Long> startedAt = new ArrayList<>();
        List<FleetEvent> events = new ArrayList<>();
        List<StaggeredLoginCoordinator.LoginResult> results = new ArrayList<>();
        // Jitter is always 40 ms; events and results are collected into lists.
        StaggeredLoginCoordinator logins = new StaggeredLoginCoordinator(
                slot -> new InstantPort(slot, started, startedAt, scheduler), scheduler, () -> 40,
                events::add, new StaggeredLoginCoordinator.Listener() {
                    @Override public void onLoginResult(StaggeredLoginCoordinator.LoginResult r) {
                        results.add(r);
                    }
                });

        // Slots 5, 2, 7, 1, 4 with leaders 7 and 4. The leaders start first in slot order (4, 7),
        // then the rest by slot (1, 2, 5).
        logins.submit(LoginPlan.savedTokens(new int[] {5, 2, 7, 1, 4},
                new boolean[] {false, false, true, false, true}));
        // Pending is already true right after submit, before anything has run.
        assertTrue(logins.pending(5));
        scheduler.drain();

        assertEquals(Arrays.asList(4, 7, 1, 2, 5), started);
        // Each start waits 500 ms + the jitter after the previous one.
        for (int i = 1; i < startedAt.size(); i++) {
            // 500 ms plus 40 ms of jitter gives exactly 540 ms between consecutive starts.
            assertEquals(540L, startedAt.get(i) - startedAt.get(i - 1));
        }
        assertEquals(5, results.size());
        results.forEach(r -> assertEquals(StaggeredLoginCoordinator.Outcome.SUCCESS, r.outcome()));
        assertFalse(logins.pending(5));
        // One trace for the plan, one step per slot.
        assertEquals(5, events.size());
        assertEquals(1, events.stream().map(FleetEvent::traceId).distinct().count());
        assertEquals(5, events.stream().map(FleetEvent::spanId).distinct().count());
        // The first event is slot 4, a leader; the third is slot 1, not a leader.
        assertEquals(true, events.get(0).attrs().get("leader"));
        assertEquals(false, events.get(2).attrs().get("leader"));
    }

    @Test
    void aSlotAlreadyPendingRejectsTheWholePlan() {
        VirtualScheduler scheduler = new VirtualScheduler();
        List<Integer> started = new ArrayList<>();
        // No event sink, no listener and zero jitter.
        StaggeredLoginCoordinator logins = new StaggeredLoginCoordinator(
                slot -> new InstantPort(slot, started, new ArrayList<>(), scheduler), scheduler,
                () -> 0, null, null);
        logins.submit(LoginPlan.savedTokens(new int[] {2}, new boolean[] {false}));

        // Slot 2 is still pending from the first plan, so the new plan is refused.
        assertThrows(IllegalStateException.class, () -> logins.submit(
                LoginPlan.savedTokens(new int[] {3, 2}, new boolean[] {true, false})));
        // Slot 3 was not queued either, so no part of the refused plan was kept.
        assertFalse(logins.pending(3));
        scheduler.drain();
        // Only the first plan's slot ever started.
        assertEquals(Arrays.asList(2), started);
    }
}
