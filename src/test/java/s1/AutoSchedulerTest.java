/*
 * Tests of the static AutoScheduler's handover between a base job and an overlay, and of its way
 * back to the saved resume point, host holds, standalone preemption and the host stop gate. Before
 * each test the scheduler's account state is reset, only the overlay is registered, and the world
 * is placed at map 1, zone 2, (100, 200). The base is then entered, so it installs itself through
 * setBase. Each tick advances the clock 2.5 s.
 */
package s1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import s1.javax.microedition.rms.RecordStore;

class AutoSchedulerTest {

    @TempDir
    static Path rms;

    /** A job that counts its entries and leaves, installing itself as the base like the real ones. */
    static final class Job implements AutoJob {
        /**
         * Ids 7 and 4 are what currentJobId and baseJobId are checked against.
         */
        final int id;
        final boolean isBase;
        boolean due;
        int entered;
        int left;
        /** Results step returns, in order; 0 after the last. */
        int[] results = {};
        /**
         * Index of the next entry of results.
         */
        int steps;
        /**
         * Runs at the end of enter, so a test can move the world as the job takes over.
         */
        Runnable onEnter = () -> {};

        Job(int id, boolean isBase) {
            this.id = id;
            this.isBase = isBase;
        }

        @Override public int id() { return id; }
        @Override public int priority() { return 100; }
        @Override public boolean due(AutoClock clock, AutoLedger ledger, long now) { return due; }

        @Override
        public void enter(AutoWorld world, long now) {
            // Base jobs install themselves on entry and clear themselves on leave; the base's
            // entered and left counts in the tests depend on this.
            if (isBase) AutoScheduler.setBase(this);
            // Entering clears due, so a finished job is not taken up again at once.
            due = false;
            entered++;
            onEnter.run();
        }

        @Override
        public int step(AutoWorld world, AutoSession session, long now) {
            // Once results run out, every step returns 0.
            return steps < results.length ? results[steps++] : 0;
        }

        @Override
        public void leave() {
            left++;
            if (isBase) AutoScheduler.clearBase();
        }
    }

    private final FakeAutoWorld world = new FakeAutoWorld();
    private final Job base = new Job(7, true);
    private final Job overlay = new Job(4, false);
    private long now = 10_000L;

    @BeforeAll
    static void store() {
        // Points the RecordStore root at the class's temporary directory once, before any test
        // runs.
        RecordStore.configureRoot(rms);
    }

    @BeforeEach
    void start() {
        // Clears the static state left by an earlier test; the base is not registered and becomes
        // the base only by entering.
        AutoScheduler.resetAccountState();
        AutoScheduler.register(overlay);
        world.mapId = 1;
        world.zoneId = 2;
        world.x = 100;
        world.y = 200;
        base.enter(world, now);
    }

    @AfterEach
    void stop() {
        overlay.due = false;
        AutoScheduler.resetAccountState();
    }

    private void tick() {
        now += 2_500L;
        AutoScheduler.tick(world, world, world, now);
    }

    @Test
    void aDueOverlayRunsOverTheBaseThenTheWayBackLeadsToTheBase() {
        overlay.due = true;
        // The overlay returns 0 on its first step and 1 on its second.
        overlay.results = new int[] {0, 1};
        // The overlay takes the character elsewhere.
        overlay.onEnter = () -> {
            world.mapId = 5;
            world.x = 900;
        };
        // The first tick enters the overlay, which moves the world to map 5, x 900. The resume
        // point still holds the place from before the move.
        tick();
        assertEquals(4, AutoScheduler.currentJobId());
        assertEquals(1, base.left, "the base made way");
        assertEquals(7, AutoScheduler.baseJobId(), "and stays the base to go back to");
        ResumePoint rp = AutoScheduler.resumePoint();
        assertTrue(rp.mapId == 1 && rp.zoneId == 2 && rp.x == 100 && rp.y == 200 && rp.baseJobId == 7);

        // Two ticks are the overlay's two steps; after the 1 it leaves and the way back begins.
        tick();
        tick();
        assertEquals(1, overlay.left);
        assertTrue(AutoScheduler.isReturning() && AutoScheduler.isBusy());
        // At most six more ticks, so a return that never ends fails the asserts instead of
        // hanging.
        for (int i = 0; i < 6 && AutoScheduler.isBusy(); i++) tick();

        assertFalse(AutoScheduler.isBusy(), "the way back ended");
        assertTrue(world.mapId == 1 && world.zoneId == 2 && world.x == 100 && world.y == 200, "at the resume point");
        // Two entries: one in setup and one on resuming.
        assertEquals(2, base.entered, "the base was taken up again");
        assertNull(AutoScheduler.resumePoint());
        assertEquals(-1, AutoScheduler.currentJobId());
    }

    @Test
    void aHostHoldIsRefusedWhileAStandaloneModeRuns() {
        // The standalone preemption makes the base leave, and while it lasts an ASSISTED hold is
        // refused.
        AutoScheduler.preemptForStandaloneMode(world, now);
        assertEquals(1, base.left);
        assertFalse(AutoScheduler.hostHold(ManualOverrideMode.ASSISTED, false, world, now));
        assertFalse(AutoScheduler.isHostHeld());
        AutoScheduler.resumeFromStandaloneMode(world, now);
        assertEquals(2, base.entered);

        // A FULL_MANUAL hold is accepted once the standalone mode has ended.
        assertTrue(AutoScheduler.hostHold(ManualOverrideMode.FULL_MANUAL, false, world, now));
        assertEquals(ManualOverrideMode.FULL_MANUAL, AutoScheduler.manualOverride());
        assertEquals(2, base.left, "the hold freezes the base");
        overlay.due = true;
        tick();
        assertEquals(0, overlay.entered, "no overlay starts under a hold");

        // A release with false and no restart takes the base up for the third time.
        assertTrue(AutoScheduler.hostRelease(world, now, false, null));
        assertEquals(ManualOverrideMode.NONE, AutoScheduler.manualOverride());
        assertEquals(3, base.entered, "the release takes the base up again");
    }

    @Test
    void aReleaseAtTheSavedPointRunsTheRestartInPlaceOfTheBaseAfterTheWayBack() {
        Job restart = new Job(0, false);
        AutoScheduler.hostHold(ManualOverrideMode.FULL_MANUAL, false, world, now);
        // Moving to map 3 under the hold gives the way back somewhere to lead, back to map 1.
        world.mapId = 3;
        AutoScheduler.hostRelease(world, now, true, restart);
        assertTrue(AutoScheduler.isReturning());
        for (int i = 0; i < 6 && AutoScheduler.isBusy(); i++) tick();
        assertEquals(1, world.mapId);
        assertEquals(1, restart.entered);
        assertEquals(1, restart.left);
        // The restart was entered and left once, while the base kept its single setup entry.
        assertEquals(1, base.entered, "the restart stands in for the base");
        assertFalse(AutoScheduler.hasBase());
    }

    @Test
    void theHostStopGateKeepsOverlaysFromStartingUntilLifted() {
        // stopAll makes the base leave and sets a gate that a due overlay cannot pass until
        // clearHostStop.
        AutoScheduler.stopAll();
        assertEquals(1, base.left);
        assertFalse(AutoScheduler.hasBase());
        overlay.due = true;
        tick();
        assertEquals(0, overlay.entered);
        AutoScheduler.clearHostStop();
        tick();
        assertEquals(1, overlay.entered);
    }

    @Test
    void aSuspendedBaseThatIsStoppedIsNotTakenUpAgain() {
        overlay.due = true;
        // A single result of 1, so the overlay is done on its first step.
        overlay.results = new int[] {1};
        tick();
        // E.g. STOP of the PvP mode while an overlay runs.
        base.leave();
        // The base's own leave has cleared the base, so the way back has none to take up and the
        // base keeps its single entry.
        for (int i = 0; i < 4 && AutoScheduler.isBusy(); i++) tick();
        assertEquals(1, base.entered);
        assertFalse(AutoScheduler.hasBase());
    }
}
