/*
 * Unit tests of the hunt's building blocks: the kill quota, loot, chasing a focus, lockouts, the
 * online window, record names, caption matching, the inbox and the jump latch. Each is driven by
 * explicit timestamps, most of them against a FakeAutoWorld held per test instance.
 * HuntSpec.active and AutoInbox are static, so these tests check or clear them themselves.
 */
package s1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AutoPartsTest {

    private final FakeAutoWorld world = new FakeAutoWorld();

    @Test
    void theKillQuotaHuntsUntilTheOrderCountsTheQuotaAndStallsWithoutCredit() {
        // A one-cell array lets the counter lambda read a count the test raises between steps.
        int[] count = {0};
        KillQuotaStep kill = new KillQuotaStep();
        AutoSession session = new AutoSession(1, 0, 0);
        HuntSpec spec = new HuntSpec(10, 1, false, false);
        world.mob(5, 40, 0, 100);
        // The quota is met once the counter reads 2, as the steps below show.
        kill.begin(spec, kind -> count[0], 0, 2, 0L);
        assertTrue(HuntSpec.active == spec, "the spec is published");
        // Twenty steps, 100 ms apart, from 0 to 1,900 ms, with the mob at x 40 within reach.
        for (long t = 0; t < 2_000; t += 100) kill.step(world, session, t);
        assertTrue(world.attacked.contains(5), "the target in reach is attacked");
        assertEquals(0, kill.status());
        count[0] = 1;
        // A rise from 0 to 1 in the counter is reported as the focus losing hp in this step.
        kill.step(world, session, 2_100);
        assertTrue(kill.focusHpDroppedThisStep(), "a credited kill counts as damage");
        count[0] = 2;
        kill.step(world, session, 2_200);
        // Once met, the status is neither 0 (still hunting) nor 2 (the stall result seen below).
        assertTrue(kill.status() != 0 && kill.status() != 2, "quota met");
        assertTrue(HuntSpec.active == null, "its spec is withdrawn");

        // A new quota of 5 starting at 10,000 ms, with the counter stuck at 2. One step STALL_MS
        // later, with no credit, gives status 2.
        kill.begin(spec, kind -> count[0], 0, 5, 10_000);
        kill.step(world, session, 10_000 + KillQuotaStep.STALL_MS);
        assertEquals(2, kill.status());
    }

    @Test
    void lootWalksToTheNearestEligibleItemPicksItAndSkipsOneItCannotReach() {
        LootBehavior loot = new LootBehavior();
        // Item 1 is nearest at x 30 but not eligible, so item 3 at 200 is taken before item 2 at
        // 400.
        world.item(1, 30, 0, false);
        world.item(2, 400, 0, true);
        world.item(3, 200, 0, true);
        assertTrue(loot.step(world, world, 10_000));
        assertEquals(200, world.x, "walked to the nearest eligible item");
        // 400 ms later item 3 is picked up, and only it.
        assertTrue(loot.step(world, world, 10_400));
        assertEquals(java.util.List.of(3), world.pickedUp);

        // Item 2 never comes within reach: it is given up and the hunt gets the ticks back.
        FakeAutoWorld stuck = new FakeAutoWorld();
        // The walk never arrives, so the item stays out of reach.
        stuck.walkArrives = false;
        stuck.item(2, 400, 0, true);
        LootBehavior l2 = new LootBehavior();
        assertTrue(l2.step(stuck, stuck, 10_000));
        assertTrue(l2.step(stuck, stuck, 14_000));
        // The loot still claims the tick at 4,000 ms after its start and gives it back at 5,000
        // ms.
        assertFalse(l2.step(stuck, stuck, 15_000));
        assertTrue(stuck.pickedUp.isEmpty());

        // Remote pickup takes items where they lie.
        FakeAutoWorld remote = new FakeAutoWorld();
        // With remote pickup the item at x 900 is taken without a single walk.
        remote.vacuum = true;
        remote.item(9, 900, 0, true);
        assertTrue(new LootBehavior().step(remote, remote, 10_000));
        assertEquals(java.util.List.of(9), remote.pickedUp);
        assertEquals(0, remote.walks);
    }

    @Test
    void aFocusThatStepsOutOfReachAfterALongFightIsChasedNotLockedOut() {
        HuntBehavior hunt = new HuntBehavior();
        AutoSession session = new AutoSession(1, 0, 0);
        AutoTarget mob = world.mob(5, 40, 0, 100);
        // Seventy-one steps over 7 s of fighting the mob in reach at x 40.
        for (long t = 0; t <= 7_000; t += 100) hunt.step(world, session, t);
        int hits = world.attacked.size();
        assertTrue(hits > 0, "fought in reach");
        // The mob now stands at 400. The next second of steps must follow and hit it again, with
        // no lockout recorded.
        mob.x = 400;
        for (long t = 7_100; t <= 8_000; t += 100) hunt.step(world, session, t);
        assertEquals(0, session.lockoutCount(), "not locked out");
        assertTrue(world.attacked.size() > hits, "followed and hit again");
    }

    @Test
    void anOnlineWindowAcrossMidnightHoldsThroughTheNight() {
        // 22:30 to 06:15.
        assertTrue(UpkeepPolicies.shouldDisconnectForSchedule(22, 30, 22, 30, 6, 15));
        // The start is inclusive (22:30 is true) and the end exclusive (06:15 is false); 03:00
        // after midnight still falls inside the window.
        assertTrue(UpkeepPolicies.shouldDisconnectForSchedule(23, 0, 22, 30, 6, 15));
        assertTrue(UpkeepPolicies.shouldDisconnectForSchedule(3, 0, 22, 30, 6, 15));
        assertFalse(UpkeepPolicies.shouldDisconnectForSchedule(6, 15, 22, 30, 6, 15));
        assertFalse(UpkeepPolicies.shouldDisconnectForSchedule(12, 0, 22, 30, 6, 15));
    }

    @Test
    void lockoutsHoldUntilThePlayerOrTheTargetMoves() {
        // A lockout on id 7 records two positions, given as two pairs of coordinates.
        AutoSession s = new AutoSession(1, 0, 0);
        s.lockout(7, 0, 0, 300, 0);
        assertTrue(s.lockedOut(7, 10, 0, 300, 0));
        // Moving the second pair from 300 to 400 ends the lockout, while a shift of 10 in the
        // first pair does not.
        assertFalse(s.lockedOut(7, 10, 0, 400, 0), "the target walked off");
        s.lockout(7, 0, 0, 300, 0);
        // A move of 50 keeps the lockout and a move of 100 prunes it, so the limit lies between
        // them.
        s.pruneMoved(50, 0);
        assertEquals(1, s.lockoutCount());
        s.pruneMoved(100, 0);
        assertEquals(0, s.lockoutCount(), "the player moved on");
    }

    @Test
    void characterRecordNamesEndInEightLowercaseHexDigits() {
        // "a" hashes to 0x61, "zzzzzzz" to a negative int.
        assertEquals("nstglv00000061", AutoCharRecordName.forChar("nstglv", "a"));
        // A negative hash still comes out as exactly eight lowercase hex digits after the prefix.
        assertTrue(AutoCharRecordName.forChar("autoatt", "zzzzzzz").matches("autoatt[0-9a-f]{8}"));
    }

    @Test
    void aCaptionMatchesOnlyWhenItIsTheOnlyOneAfterNormalising() {
        AutoMenuCaptions c = new AutoMenuCaptions();
        // Case, runs of spaces and the trailing newline are normalised away, so caption 1 matches.
        c.captions[0] = "Nói chuyện";
        c.captions[1] = "  ĐIỂM   danh\n";
        c.count = 2;
        assertEquals(1, c.indexOfUniqueMatch("Điểm danh"));
        // A second caption equal after normalising makes the match ambiguous, and -1 is returned.
        // Raising count is what brings it into the search.
        c.captions[2] = "điểm danh";
        c.count = 3;
        assertEquals(-1, c.indexOfUniqueMatch("Điểm danh"));
    }

    @Test
    void theInboxHandsOutInOrderAndDropsTheOldestWhenFull() {
        // The inbox is static, so it is emptied first.
        AutoInbox.clear();
        // Forty pushes into a queue that keeps 32: the oldest eight, t0 to t7, are dropped.
        for (int i = 0; i < 40; i++) AutoInbox.push(38, 25, "t" + i);
        AutoInboxEntry e = new AutoInboxEntry();
        assertTrue(AutoInbox.poll(e));
        assertEquals("t8", e.text);
        // n starts at 1 to count the poll above. The failing last poll leaves e holding t39.
        int n = 1;
        while (AutoInbox.poll(e)) n++;
        assertEquals(32, n);
        assertEquals("t39", e.text);
    }

    @Test
    void theJumpKeyIsReleasedAfterItsPressOrAtOnceUnderAHostHold() {
        // presses[0] counts presses and presses[1] counts releases.
        int[] presses = new int[2];
        JumpKeySink sink = new JumpKeySink() {
            @Override public void press() { presses[0]++; }
            @Override public void release() { presses[1]++; }
        };
        JumpKeyLatch latch = new JumpKeyLatch();
        latch.press(sink, 1_000);
        // Fifty milliseconds after the press the key is still down; at 200 ms it has been
        // released.
        latch.service(sink, false, 1_050);
        assertTrue(latch.isDown());
        latch.service(sink, false, 1_200);
        assertFalse(latch.isDown());
        latch.press(sink, 2_000);
        // With the host hold set, the key is released on the next service, 1 ms after the press.
        latch.service(sink, true, 2_001);
        assertFalse(latch.isDown());
        assertEquals(2, presses[1]);
    }
}
