package s1;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The automation jobs on the game stand-in, switched on as a player (chat commands) or the host
 * (config patches and commands) does, and run by the game loop's Auto.tick and its scheduler.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AutoJobsStandInTest {
    private static final String NAME = "thuviec";

    @TempDir
    static Path rms;

    private static GameRig rig;

    @BeforeAll
    static void enterTheGame() throws IOException {
        rig = GameRig.start(rms);
        rig.enterWithNewCharacter("jobtest", NAME);
        assertTrue(rig.await(() -> GameCanvas.currentScreen instanceof GameScr && GameScr.taskGotoNpc != null),
                "in the village with the main task");
    }

    @AfterAll
    static void stop() {
        // Tests run in @Order and share state: order 2 needs the points from order 1's quest
        // levels.
        rig.close();
    }

    /** Waits up to {@code seconds} for {@code condition}, read on the game thread. */
    private static boolean within(int seconds, BooleanSupplier condition) throws InterruptedException {
        // seconds * 1000L is long arithmetic, so the deadline cannot overflow int.
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < deadline) {
            // The condition runs on the game thread, polled every 200 ms; the caller's thread
            // sleeps in between.
            if (rig.onGame(condition::getAsBoolean)) return true;
            Thread.sleep(200);
        }
        return false;
    }

    private static Hashtable<String, Object> args(Object... kv) {
        Hashtable<String, Object> h = new Hashtable<>();
        // Arguments are key/value pairs with String keys. An odd count throws on the missing
        // value.
        for (int i = 0; i < kv.length; i += 2) h.put((String) kv[i], kv[i + 1]);
        return h;
    }

    /**
     * Back at the village's spawn (dead, then home), then the pace seen on a loaded machine: 4 px
     * a frame at about 14 frames a second, against which the jobs' 30 s walks are laid out.
     */
    private static void fromTheSpawnAtTheSlowPace() throws InterruptedException {
        // Dying, then returning home, puts the character at the village spawn.
        rig.onGame(() -> ResourceRequests.suicide(Session_ME.getInstance()));
        assertTrue(within(10, () -> Char.getMyChar().cHp <= 0), "dead");
        rig.onGame(() -> ResourceRequests.returnTownFromDead(Session_ME.getInstance()));
        assertTrue(within(10, () -> TileMap.isVillageMap(TileMap.mapID) && Char.getMyChar().cHp > 0), "home");
        // At 70 ms a frame (about 14 fps) and 4 px a frame, it walks about 57 px/s, so a 30 s walk
        // covers about 1700 px. Callers put 40 ms back in finally.
        MotherCanvas.setFrameMs(70);
    }

    /** As every slot after login: hunting the village's rabbits, at the slow pace; at the one farthest from its gate. */
    private static void atTheVillageRabbitsAtTheSlowPace() throws InterruptedException {
        fromTheSpawnAtTheSlowPace();
        rig.onGame(() -> AutoMenu.run("ts"));
        assertTrue(within(90, () -> {
            Mob focus = Char.getMyChar().mobFocus;
            // The focused mob must have no mob with a smaller x, and be within 80 px of the
            // character.
            for (int i = 0; focus != null && i < GameScr.vMobAttack.size(); i++) {
                if (((Mob) GameScr.vMobAttack.elementAt(i)).x < focus.x) return false;
            }
            return focus != null && Math.abs(focus.x - Char.getMyChar().cx) < 80;
        }), "at the rabbits");
    }

    @Test
    @Order(1)
    void theMainQuestTakesAndHandsInItsFirstTasks() throws InterruptedException {
        // A null answer from the host hooks is taken as accepted.
        assertNull(rig.onGame(() -> HostControlHooks.execute("START_MAIN_QUEST", args("allocMode", "0", "classId", "1"))));
        assertTrue(rig.onGame(() -> AutoTaskMain.getInstance().isActive()));
        // Task 0: talk to the herald, then the seller, hand in; task 1: the keeper and the smith.
        assertTrue(within(120, () -> Char.getMyChar().ctaskId >= 2), "tasks 0 and 1 done");
        // Stopped so the quest does not drive the later tests.
        rig.onGame(() -> AutoTaskMain.getInstance().stop());
    }

    @Test
    @Order(2)
    void growthSpendsThePotentialPointsOfTheLevelsGained() throws InterruptedException {
        assertTrue(rig.onGame(() -> Char.getMyChar().pPoint > 0), "points from the quest's levels");
        assertNull(rig.onGame(() -> HostControlHooks.applyPatch(args("growth.potential", Boolean.TRUE))));
        // The upkeep's chores run beside a hunt.
        rig.onGame(() -> AutoMenu.run("ts"));
        assertTrue(within(20, () -> Char.getMyChar().pPoint == 0), "all added");
        // The hunt is stopped so the next test starts idle.
        rig.onGame(NSOT_MOB::stopAllAuto);
    }

    @Test
    @Order(3)
    void attendanceFromTheChatCommand() throws InterruptedException {
        assertTrue(rig.onGame(() -> UtilityChatGuard.getInstance().intercept("dd")));
        assertTrue(within(60, () -> LiveAutoDailyState.getInstance().isDiemDanhDone()), "counted by the server");
        assertTrue(within(5, () -> new LiveAutoLedger().isDoneToday(1, new AutoClock().dayKey(System.currentTimeMillis()))),
                "the scheduler marked it done for today");
    }

    @Test
    @Order(4)
    void caveClaimAndOneTokenRunFromTheHostFlags() throws InterruptedException {
        // The level is raised only for the cave and put back to 1 in finally, whatever the
        // outcome.
        rig.gameServer.setLevel(NAME, CaveJob.MIN_LEVEL);
        try {
            assertNull(rig.onGame(() -> HostControlHooks.applyPatch(args("cave.enabled", Boolean.TRUE))));
            assertTrue(within(20, () -> LiveAutoDailyState.getInstance().isHangDongDone()), "the day's run claimed");
            rig.gameServer.give(NAME, 280, 1);
            assertNull(rig.onGame(() -> HostControlHooks.applyPatch(args("cave.useToken.enabled", Boolean.TRUE))));
            // A count of 2 means the day's claimed run plus one more.
            assertTrue(within(20, () -> LiveAutoDailyState.getInstance().caveCount() == 2), "a token opened a second run");
        } finally {
            rig.gameServer.setLevel(NAME, 1);
        }
    }

    @Test
    @Order(5)
    void dailyQuestFromTheHostFlagClaimsAndHuntsFromTheSpawnAtTheSlowPace() throws InterruptedException {
        fromTheSpawnAtTheSlowPace();
        try {
            assertNull(rig.onGame(() -> HostControlHooks.applyPatch(args("job.dailyQuest", Boolean.TRUE))));
            assertTrue(within(60, () -> Char.findTaskOrder(DailyQuestJob.TASK_ID) != null), "a task claimed at Rikudou");
            assertTrue(within(120, () -> Char.findTaskOrder(DailyQuestJob.TASK_ID).count > 0), "its monsters hunted");
        } finally {
            // The pace goes back to 40 ms a frame (25 fps) even on failure. The flag is cleared
            // below only on success.
            MotherCanvas.setFrameMs(40);
        }
        assertNull(rig.onGame(() -> HostControlHooks.applyPatch(args("job.dailyQuest", Boolean.FALSE))));
    }

    @Test
    @Order(6)
    void taThuFromTheChatCommandClaimsATaskAndWalksToItsMapAtTheSlowPace() throws InterruptedException {
        // At level 5 the Tà Thú is Bãi đá's, one map past Rikudou's.
        rig.gameServer.setLevel(NAME, 5);
        fromTheSpawnAtTheSlowPace();
        try {
            assertTrue(rig.onGame(() -> UtilityChatGuard.getInstance().intercept("att")));
            assertTrue(within(60, () -> Char.findTaskOrder(TaThuJob.TASK_ID) != null), "a Tà Thú claimed at Rikudou");
            assertTrue(within(60, () -> TileMap.mapID == Char.findTaskOrder(TaThuJob.TASK_ID).mapId
                    && TileMap.mapID != 1 && HuntSpec.active != null && HuntSpec.active.bossMask == 8), "hunting it on its map");
            // The same command again, after the hunt was seen.
            assertTrue(rig.onGame(() -> UtilityChatGuard.getInstance().intercept("att")));
        } finally {
            MotherCanvas.setFrameMs(40);
            rig.gameServer.setLevel(NAME, 1);
        }
    }

    private static int bagQuantity() {
        int n = 0;
        for (Item it : Char.getMyChar().inv.arrItemBag) if (it != null) n += it.quantity;
        return n;
    }

    @Test
    @Order(8)
    void luckyFlipTurnsACardPerTicketAndStops() throws InterruptedException {
        int before = rig.onGame(AutoJobsStandInTest::bagQuantity);
        assertTrue(rig.onGame(() -> UtilityChatGuard.getInstance().intercept("alh")));
        // The flip runs as a standalone mode and must end by itself. It must also leave that mode
        // and stand at the school's map.
        assertTrue(rig.onGame(AutoScheduler::isStandalone), "a standalone mode");
        assertTrue(within(90, () -> !LuckySpinController.getInstance().isActive()), "stopped by itself");
        assertTrue(rig.onGame(() -> TileMap.mapID == NavigationRouter.MAP_OOKAZA_SCHOOL && !AutoScheduler.isStandalone()));
        // The day's three tickets, each a card of at least one item.
        assertTrue(rig.onGame(AutoJobsStandInTest::bagQuantity) >= before + 3, "the cards' rewards");
    }

    @Test
    @Order(9)
    void onAFarmMapTheProfilesFoodAsksNoTripAndTheHostsTripReachesTheVillage() throws InterruptedException {
        // What the host's built-in profiles send: food eaten and bought, no food level, map speed 10.
        assertNull(rig.onGame(() -> HostControlHooks.applyPatch(
                args("vital.food.enabled", Boolean.TRUE, "upkeep.buyFood", Boolean.TRUE, "hunt.nextMapSpeed", 10))));
        assertTrue(within(120, () -> {
            // Travel is asked again on each poll until the character stands on map 2.
            TileMap.travelTo(2);
            return TileMap.mapID == 2;
        }), "on field map 2");
        rig.onGame(() -> {
            // A leftover dialog would make the next check fail at once.
            GameCanvas.currentDialog = null; // the lucky flip's last words
            AutoMenu.run("ts");
        });
        // Must hold for the whole 10 s: no dialog opened and still on map 2.
        assertFalse(within(10, () -> GameCanvas.currentDialog != null || TileMap.mapID != 2), "hunting, no trip asked");
        rig.onGame(NSOT_MOB::stopAllAuto);
        assertNull(rig.onGame(() -> HostControlHooks.execute("GO_VILLAGE", args())));
        assertTrue(within(10, () -> TileMap.isVillageMap(TileMap.mapID)), "the host's trip reached the village");
    }

    private static Char partyLeader() {
        // The first party entry is taken as the leader.
        return GameScr.vParty.size() == 0 ? null : ((Party) GameScr.vParty.firstElement()).character;
    }

    @Test
    @Order(10)
    void aFanNinjasFarReviveRaisesItsDeadPartyLeader() throws Exception {
        // A Quạt: enrolled at the school of Rikudou's map 27 at level 10.
        rig.gameServer.setLevel(NAME, 10);
        rig.gameServer.setTask(NAME, 9);
        assertTrue(within(120, () -> {
            TileMap.travelTo(27);
            return TileMap.mapID == 27;
        }), "at the school");
        rig.onGame(() -> new LiveAutoTaskNpc().sendMenu(QuestClassChoice.schoolNpc(6), QuestClassChoice.parentIndex(6),
                QuestClassChoice.childIndex(6)));
        assertTrue(within(10, () -> Char.getMyChar().nClass != null && Char.getMyChar().nClass.classId == 6), "a Quạt");
        // The peer is closed by try-with-resources, even if an assertion fails.
        try (GameRig.Peer leader = rig.peer("doitruong")) {
            // A party of its own in the village, which the Quạt asks to join from map 27.
            SocialRequests.createParty(leader);
            // The sleeps give the server time between creating the party, asking to join and
            // accepting.
            Thread.sleep(1000);
            rig.onGame(() -> SocialRequests.pleaseInputParty(Session_ME.getInstance(), "doitruong"));
            Thread.sleep(1000);
            SocialRequests.acceptPartyJoin(leader, NAME);
            assertTrue(within(10, () -> GameScr.vParty.size() == 2), "in its party");
            // Switched off again in finally, so later tests run without it.
            assertNull(rig.onGame(() -> HostControlHooks.applyPatch(args("volatile.hsxa", Boolean.TRUE))));
            // The leader comes through the village's door to map 27, and dies there.
            WorldRequests.charMove(leader, 192, 144);
            QuestRequests.requestChangeMap(leader);
            assertTrue(within(10, () -> partyLeader() != null && partyLeader().cName.equals("doitruong")), "the leader came");
            // The leader has no buff of its own: the Quạt's comes to it; the Quạt goes back to its post.
            assertTrue(within(30, () -> partyLeader().vEff.size() > 0), "buffed by the Quạt");
            // A pause after the buff, before the leader dies.
            Thread.sleep(2000);
            ResourceRequests.suicide(leader);
            assertTrue(within(30, () -> leader.got.contains(Controller.ME_REVIVE)), "the dead leader revived by the Quạt");
            // Its own hunt's return to town, sent on its first dead tick, comes after the revive.
            ResourceRequests.returnTownFromDead(leader);
            Thread.sleep(1000);
            assertTrue(rig.onGame(() -> {
                for (int i = 0; i < GameScr.vCharInMap.size(); i++) {
                    if ("doitruong".equals(((Char) GameScr.vCharInMap.elementAt(i)).cName)) return true;
                }
                return false;
            }), "the revived leader stays on its map");
        } finally {
            rig.onGame(() -> HostControlHooks.applyPatch(args("volatile.hsxa", Boolean.FALSE)));
            rig.gameServer.setLevel(NAME, 1);
        }
    }

    @Test
    @Order(11)
    void taThuFromTheHostReachesRikudouAndItsMapFromTheVillageRabbitsAtTheSlowPace() throws InterruptedException {
        rig.gameServer.setLevel(NAME, 30);
        atTheVillageRabbitsAtTheSlowPace();
        try {
            assertNull(rig.onGame(() -> HostControlHooks.applyPatch(args("job.taThu", Boolean.TRUE))));
            assertTrue(within(90, () -> TileMap.mapID == 2 && HuntSpec.active != null && HuntSpec.active.bossMask == 8),
                    "past Rikudou, hunting the Tà Thú on its map");
        } finally {
            rig.onGame(() -> HostControlHooks.applyPatch(args("job.taThu", Boolean.FALSE)));
            rig.onGame(NSOT_MOB::stopAllAuto);
            MotherCanvas.setFrameMs(40);
            rig.gameServer.setLevel(NAME, 1);
        }
    }

    @Test
    @Order(12)
    void aMemberAtTheVillageRabbitsReachesTheLeadersTaThuWhileItBeacons() throws InterruptedException {
        atTheVillageRabbitsAtTheSlowPace();
        try {
            assertTrue(rig.onGame(() -> UtilityChatGuard.getInstance().intercept("attn")));
            // The leader's beacons for Bãi đá's Tà Thú while it lasts (every 10 s; it falls in about 12 s).
            rig.onGame(() -> AutoInbox.push(-20, 1, "2 0 2"));
            Thread.sleep(10_000);
            rig.onGame(() -> AutoInbox.push(-20, 1, "2 0 2"));
            assertTrue(within(20, () -> TileMap.mapID == 2 && HuntSpec.active != null && HuntSpec.active.bossMask == 8),
                    "on the Tà Thú's map before the last beacon went stale");
        } finally {
            rig.onGame(() -> UtilityChatGuard.getInstance().intercept("attn"));
            rig.onGame(NSOT_MOB::stopAllAuto);
            MotherCanvas.setFrameMs(40);
        }
        // Checked after the finally, so it is the second "attn" there that switches the job off.
        assertTrue(within(5, () -> AutoScheduler.currentJobId() != 5), "switched off");
    }
}
