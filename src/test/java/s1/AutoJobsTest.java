package s1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * The rules the automation jobs decide by: the cave's schedule and token, the quest's points, the
 * anchored hunt's zone hop.
 */
class AutoJobsTest {

    /** A cave gate with settable values; claims are not sent. */
    static final class Gate implements AutoCaveGate {
        /**
         * Defaults make the cave due at 10:00 once an hour is set before it: level 30 (29 is
         * refused below), schedule on, token use off, no runs counted, a token in the bag.
         */
        int level = 30;
        boolean schedule = true;
        int hour = -1;
        boolean token;
        int tokenHour = -1;
        int runs;
        boolean hasToken = true;

        @Override public int mapId() { return 22; }
        @Override public int charLevel() { return level; }
        @Override public boolean scheduleEnabled() { return schedule; }
        @Override public int scheduledHour() { return hour; }
        @Override public int scheduledMinute() { return 0; }
        @Override public boolean tokenEnabled() { return token; }
        @Override public int tokenHour() { return tokenHour; }
        @Override public int tokenMinute() { return 0; }
        @Override public int runCount() { return runs; }
        @Override public int characterId() { return 7; }
        @Override public boolean sendCaveClaimQuery(int characterId) { return false; }
        @Override public boolean sendCaveClaim(int characterId, long generation) { return false; }
        @Override public boolean hasToken() { return hasToken; }
        @Override public void useToken() {}
    }

    /**
     * Always reports the day's state as received, with only the cave flag settable;
     * hangDongRemaining follows that flag, 0 when done and 1 otherwise.
     */
    static final class Daily implements AutoDailyState {
        boolean caveDone;

        @Override public boolean isReceived() { return true; }
        @Override public boolean isDiemDanhDone() { return false; }
        @Override public boolean isTaskHangNgayDone() { return false; }
        @Override public boolean isTaskTaThuDone() { return false; }
        @Override public boolean isHangDongDone() { return caveDone; }
        @Override public int hangDongRemaining() { return caveDone ? 0 : 1; }
    }

    /**
     * Keeps one done day for every job id, so setting doneDay to today's key makes isDoneToday
     * true for any job.
     */
    static final class Ledger implements AutoLedger {
        int doneDay = -1;

        @Override public void recordMapEntry(int dayKey) {}
        @Override public boolean rolloverConfirmed(int dayKey) { return true; }
        @Override public boolean markDoneToday(int jobId, int dayKey) { doneDay = dayKey; return true; }
        @Override public boolean isDoneToday(int jobId, int dayKey) { return doneDay == dayKey; }
    }

    /** 10:00 local time on some day. */
    private static long tenOClock() {
        // Day 20,000 after the epoch is 1,728,000,000,000 ms; adding 10 h (36,000,000 ms) gives
        // 10:00 UTC on that day. Subtracting the default zone's offset moves the instant to 10:00
        // local, so the hour checks do not depend on the machine's zone.
        long local = 20_000L * 86_400_000L + 10 * 3_600_000L;
        return local - TimeZone.getDefault().getOffset(local);
    }

    @Test
    void caveGoesAtItsHourBelowTheDaysRunsAndUsesOneTokenADay() {
        Gate gate = new Gate();
        Daily daily = new Daily();
        Ledger ledger = new Ledger();
        AutoClock clock = new AutoClock();
        CaveJob job = new CaveJob(gate, daily);
        long now = tenOClock();

        // Only the level changes here, so the refusal comes from the level bound alone.
        gate.level = 29;
        assertFalse(job.due(clock, ledger, now), "below level 30");
        gate.level = 30;
        // Hour 11 is still ahead of 10:00, so the cave is not yet due; hour 9 has passed, so it
        // is.
        gate.hour = 11;
        assertFalse(job.due(clock, ledger, now), "before the scheduled hour");
        gate.hour = 9;
        assertTrue(job.due(clock, ledger, now));
        // Today's key, from the same clock, is what the ledger compares against.
        ledger.doneDay = clock.dayKey(now);
        assertFalse(job.due(clock, ledger, now), "done today");
        gate.hour = 11;
        // The manual attempt wins over both the unreached hour 11 and the done-today mark.
        job.requestManualAttempt();
        assertTrue(job.due(clock, ledger, now), "'ahd now' goes at once");

        // The day's runs are used up: only a token opens another one, once a day.
        CaveJob tokens = new CaveJob(gate, daily);
        // A fresh CaveJob with no manual attempt pending. The ledger still marks today done, so
        // the token path below is decided without regard to that mark.
        daily.caveDone = true;
        assertFalse(tokens.due(clock, ledger, now), "token use off");
        gate.token = true;
        assertTrue(tokens.due(clock, ledger, now));
        // One counted run is read as today's token already spent.
        gate.runs = 1;
        assertFalse(tokens.due(clock, ledger, now), "a token was used today");
        gate.runs = 0;
        gate.hasToken = false;
        assertFalse(tokens.due(clock, ledger, now), "no token in the bag");
    }

    @Test
    void questPointsWaitForTheirLevelAndTheStepThatAsksForThem() {
        // A skill point of level 12 at level 10: grind to 12; without a free point, to the next level.
        assertEquals(12, StepPreconditionResolver.resolveSkillUpgradeTargetLevel(10, 1, 1, 2, 12));
        // With the second argument at 0 and level 12 already reached, the target moves on to the
        // next level, 13.
        assertEquals(13, StepPreconditionResolver.resolveSkillUpgradeTargetLevel(12, 0, 1, 2, 12));
        // A result of zero or less means the step need not grind at all.
        assertTrue(StepPreconditionResolver.resolveSkillUpgradeTargetLevel(12, 1, 1, 2, 12) <= 0);
        // Potential points are kept for task 9's step 1, which spends them itself.
        assertEquals(0, StepPreconditionResolver.spendablePotentialPoints(5, 9, 1, false));
        // The same 5 points become spendable once the last flag is true, and at task 10 step 0
        // they are spendable regardless.
        assertEquals(5, StepPreconditionResolver.spendablePotentialPoints(5, 9, 1, true));
        assertEquals(5, StepPreconditionResolver.spendablePotentialPoints(5, 10, 0, false));
    }

    @Test
    void anAnchoredHuntThatHopsAwayFromAPkPlayerStaysInTheNewZone() {
        // The fake world serves as four of the job's five collaborators, so moves and zone changes
        // land in one place.
        FakeAutoWorld world = new FakeAutoWorld();
        // One PK-flagged player next to the hunter; zone hopping on threat is on.
        AutoPvp pvp = (AutoPvp) Proxy.newProxyInstance(AutoPvp.class.getClassLoader(),
                new Class<?>[] {AutoPvp.class}, (proxy, method, args) -> {
                    // The proxy answers by method name: avoidance and hopping on, one character, a
                    // filled PvpTarget that is present only at index 0, and no target mob
                    // template.
                    switch (method.getName()) {
                        case "pkAvoidEnabled":
                        case "autoZoneHopOnThreat":
                            return true;
                        case "charCount":
                            return 1;
                        case "charAt":
                            ((PvpTarget) args[1]).set(9, 20, 0, 100, 3);
                            return (Integer) args[0] == 0;
                        case "targetMobTemplateId":
                            return -1;
                        default:
                            Class<?> r = method.getReturnType();
                            if (r == boolean.class) return false;
                            if (r == int.class) return 0;
                            // Other methods get defaults of their own return type; a long method
                            // needs a boxed Long, because a proxy's Integer cannot be unboxed to
                            // long.
                            return r == long.class ? (Object) 0L : null;
                    }
                });
        AnchorHuntJob job = new AnchorHuntJob(world, world, world, pvp, world);
        // Started at time 0, the job is first ticked at 10,000 ms; the second tick, 100 ms later,
        // checks that the hop is not undone.
        job.start(world, 0);
        try {
            job.tick(10_000);
            assertEquals(1, world.zoneId, "hopped to the next zone");
            job.tick(10_100);
            assertEquals(1, world.zoneId, "not back into the threat");
        } finally {
            // Leaving in finally releases the job even when an assertion fails.
            job.leave();
        }
    }
}
