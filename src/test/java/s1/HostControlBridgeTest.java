package s1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import xyz.torravia.multi.control.AckStatus;
import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AutoActivity;
import xyz.torravia.multi.control.AutoCommand;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.AutoConfigPatch;
import xyz.torravia.multi.control.AutoConfigState;
import xyz.torravia.multi.control.CommandAck;
import xyz.torravia.multi.control.ConfigSource;
import xyz.torravia.multi.control.ControlListener;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.control.SlotIdentity;
import xyz.torravia.multi.kernel.InProcessControlTransport;
import xyz.torravia.multi.telemetry.TelemetryEventSink;

/**
 * The host's control of a running session: its slot control bound to the session's bridge as the
 * kernel binds it, telemetry published from the game loop's ticks, a command and a config patch
 * applied in the game, the reconnect after the game server went away, the logouts that stay
 * logouts (the timed one, the in-game exit), a session logged in again after the host's logout,
 * and the host's logout time with its login time.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HostControlBridgeTest {

    @TempDir
    static Path rms;

    private static GameRig rig;
    /**
     * One transport for the whole class. Every test reads and controls slot 1 through it.
     */
    private static final InProcessControlTransport control = new InProcessControlTransport(
            System::currentTimeMillis, event -> { }, TelemetryEventSink.NONE);
    /**
     * Completes with the first config state only; later ones reach the tests through lastState.
     */
    private static final CompletableFuture<AutoConfigState> loaded = new CompletableFuture<>();
    private static final List<SlotIdentity> identities = new CopyOnWriteArrayList<>();
    /**
     * Volatile because listener callbacks write it while the test thread reads it.
     */
    private static volatile AutoConfigState lastState;

    @BeforeAll
    static void enterTheGame() throws IOException {
        rig = GameRig.start(rms);
        rig.account("bridgetest", "matkhau1");
        control.attach(new ControlListener() {
            @Override
            public void onConfigState(AutoConfigState state) {
                loaded.complete(state);
                lastState = state;
            }

            @Override
            public void onSlotIdentity(SlotIdentity identity) {
                identities.add(identity);
            }
        });
        // Slot 1 is the slot every snapshot, command and patch below addresses.
        control.bind(1, new HostControlBridge(() -> { }, () -> { }));
        // Remembered, so the session keeps a device token to come back with.
        rig.onGame(() -> SelectServerScr.startLogin("bridgetest", "matkhau1", true));
        assertTrue(rig.await(() -> SelectCharScr.gI().name != null), "character list");
        // The name "cauno" is what later tests check after each return to the game.
        rig.onGame(() -> AccountRequests.createChar(Session_ME.getInstance(), "cauno", 1, 0));
        // The list must be non-empty, which means the created character has arrived.
        assertTrue(rig.await(() -> SelectCharScr.gI().name != null && SelectCharScr.gI().name.length > 0));
        rig.onGame(() -> {
            SelectCharScr.gI().indexSelect = 0;
            SelectCharScr.gI().perform(1000, null);
        });
        assertTrue(rig.await(() -> HostControlBridge.inGame()), "in the game");
    }

    @AfterAll
    static void stop() {
        rig.close();
    }

    @Test
    @Order(1)
    void theHostSeesTheSessionAndItsCommandAndConfigPatchTakeEffect() throws Exception {
        assertTrue(rig.await(() -> control.snapshot(1).loginState() == LoginState.IN_GAME), "published from the ticks");
        SessionTelemetrySnapshot seen = control.snapshot(1);
        assertEquals("bridgetest", seen.accountName());
        assertEquals("cauno", seen.characterName());
        assertEquals((int) rig.onGame(() -> TileMap.mapID), seen.mapId());

        // The patch's base revision is the loaded state's, so the patch applies to the current
        // settings.
        AutoConfigState state = loaded.get(GameRig.WAIT_MS, TimeUnit.MILLISECONDS);
        applied(r -> control.submit(new AutoConfigPatch("p1", 1, state.revision(),
                Collections.singletonMap("vital.hp.percent", 42)), r));
        assertEquals(42, (int) rig.onGame(() -> Char.autoHpPercent), "the patch reached the character");

        // The host takes the wheel: the game's scheduler holds, and the host reads it back.
        applied(r -> control.submit(new AutoCommand("c1", 1, AutoCommandType.SET_MANUAL_OVERRIDE,
                Map.of("mode", "FULL_MANUAL")), r));
        // Read on the game thread, where the scheduler keeps its state.
        assertEquals(ManualOverrideMode.FULL_MANUAL, (int) rig.onGame(AutoScheduler::manualOverride));
        assertTrue(rig.await(() -> control.snapshot(1).manualOverride()
                == xyz.torravia.multi.control.ManualOverrideMode.FULL_MANUAL), "the host sees the hold");
        assertEquals(AutoActivity.PAUSED, control.snapshot(1).autoActivity());
    }

    @Test
    @Order(2)
    void aDroppedSessionWaitsForTheHostsAdmissionAndComesBackToItsCharacter() throws IOException {
        AtomicInteger admissions = new AtomicInteger();
        // Counts each time the gate admits a reconnect. Exactly one is expected.
        ReconnectGates.set(admissions::incrementAndGet);
        rig.stopGame();
        assertTrue(rig.await(Reconnector::isPending), "a reconnect is under way");
        assertTrue(rig.await(() -> control.snapshot(1).loginState() == LoginState.RECONNECTING), "the host sees it");
        // Restarted only after the reconnect is seen pending, so the drop is the one being
        // recovered from.
        rig.restartGame();
        // The first attempt comes ReconnectPolicy.delayMs(1) = 20 s after the drop.
        boolean back = false;
        // Several awaits in a row, since one await may end before the delayed first attempt.
        for (int i = 0; i < 5 && !back; i++) {
            back = rig.await(() -> HostControlBridge.inGame());
        }
        assertTrue(back, "back in game");
        assertEquals(1, admissions.get());
        assertEquals("cauno", rig.onGame(() -> Char.getMyChar().cName));
        assertTrue(rig.await(() -> control.snapshot(1).loginState() == LoginState.IN_GAME && !Reconnector.isPending()));
    }

    @Test
    @Order(3)
    void theTimedLogoutStaysOut() throws Exception {
        // With the scheduler held, only the logout timer acts on the session.
        hold();
        // What the auto menu's "Thoát sau N phút" sets, run out at once.
        rig.onGame(() -> NSOT_MOB.logoutRemaining = 1L);
        assertOutForGood();
    }

    @Test
    @Order(4)
    void anInGameLogoutStaysOut() {
        // The previous test left the session logged out. These tests depend on their order.
        enter();
        rig.onGame(() -> ActionRouter.performAction(GameScr.gI(), 1100041, null));
        assertOutForGood();
    }

    @Test
    @Order(5)
    void aSessionLoggedInAgainAfterTheHostsLogoutIsTheHostsAgainAndTakesPatches() throws Exception {
        enter();
        // The first identity must arrive before logging out; otherwise the clear below could miss
        // it and a stale one would pass.
        assertTrue(rig.await(() -> !identities.isEmpty()), "the host knows the slot's account");
        // The host's logout ("Dừng"), then the same account's saved login in the slot ("Mở phiên").
        rig.onGame(ExitActions::doExit);
        assertTrue(rig.await(() -> control.snapshot(1).loginState() == LoginState.OFFLINE), "logged out");
        // Cleared so that the next wait sees only the identity sent after the new login.
        identities.clear();
        enter();
        assertTrue(rig.await(() -> !identities.isEmpty()), "the host learns the slot's account again");
        assertEquals("bridgetest", identities.get(0).accountId());
        assertTrue(identities.get(0).characterKey().endsWith("cauno"));
        // Waits for the reloaded state, so the patch below builds on its revision.
        assertTrue(rig.await(() -> lastState.source() == ConfigSource.LOAD), "and its settings");
        applied(r -> control.submit(new AutoConfigPatch("p3", 1, lastState.revision(),
                Collections.singletonMap("vital.hp.percent", 37)), r));
        assertEquals(37, (int) rig.onGame(() -> Char.autoHpPercent), "the patch reached the character");
    }

    @Test
    @Order(6)
    void theHostsLogoutTimeLogsTheSessionOutAndItsLoginTimeBackIn() throws Exception {
        hold();
        // Logout this minute, login the next: at least 15 s of the minute are left for the logout.
        if (LocalTime.now().getSecond() >= 45) {
            // Sleeps to second 1 of the next minute, e.g. at second 50 it sleeps 61 - 50 = 11 s.
            Thread.sleep((61 - LocalTime.now().getSecond()) * 1000L);
        }
        LocalTime now = LocalTime.now();
        // Captured before submitting, because applied() overwrites lastState.
        long revision = lastState.revision();
        // E.g. at 09:59 logout is "09:59" and login "10:00"; plusMinutes also wraps 23:59 to
        // 00:00.
        applied(r -> control.submit(new AutoConfigPatch("p2", 1, revision, Map.of("session.autoLogin.enabled", true,
                "session.autoLogout.at", String.format("%02d:%02d", now.getHour(), now.getMinute()),
                "session.autoLogin.at", String.format("%02d:%02d", now.plusMinutes(1).getHour(),
                        now.plusMinutes(1).getMinute()))), r));
        assertTrue(rig.await(() -> !HostControlBridge.inGame()
                && control.snapshot(1).loginState() == LoginState.OFFLINE), "logged out at the logout time");
        boolean back = false;
        // Six awaits in a row, to cover the wait until the login minute.
        for (int i = 0; i < 6 && !back; i++) {
            back = rig.await(() -> HostControlBridge.inGame());
        }
        assertTrue(back, "back in game at the login time");
        assertEquals("cauno", rig.onGame(() -> Char.getMyChar().cName));
        assertTrue(rig.await(() -> control.snapshot(1).loginState() == LoginState.IN_GAME), "the host sees it");
        // A scheduled logout must not raise a lost-connection alert.
        assertTrue(control.activeAlerts().stream().noneMatch(a -> a.cause() == AlertCause.DISCONNECTED),
                "no lost connection");
    }

    /** Out of the game, and the host sees a logout: no reconnect and no lost connection. */
    private static void assertOutForGood() {
        assertTrue(rig.await(() -> !HostControlBridge.inGame()
                && control.snapshot(1).loginState() == LoginState.OFFLINE), "logged out");
        assertFalse(rig.onGame(Reconnector::isPending), "no reconnect");
        assertTrue(control.activeAlerts().stream().noneMatch(a -> a.cause() == AlertCause.DISCONNECTED),
                "no lost connection");
    }

    /** Logs the account in again and plays its character. */
    private static void enter() {
        rig.onGame(() -> SelectServerScr.startLogin("bridgetest", "matkhau1", true));
        assertTrue(rig.await(() -> SelectCharScr.gI().name != null && SelectCharScr.gI().name.length > 0));
        rig.onGame(() -> new HostLoginBridge(() -> { }).enterGame());
        assertTrue(rig.await(HostControlBridge::inGame), "in the game");
    }

    /** The host takes the wheel, so the game's upkeep runs only its logout timers and potions. */
    private static void hold() throws Exception {
        // nanoTime gives every call a fresh command id.
        applied(r -> control.submit(new AutoCommand("hold" + System.nanoTime(), 1,
                AutoCommandType.SET_MANUAL_OVERRIDE, Map.of("mode", "FULL_MANUAL")), r));
    }

    /** Submits through {@code submit} and waits for an APPLIED ack; a patch's state becomes the last. */
    private static void applied(Consumer<ControlListener> submit) throws Exception {
        CompletableFuture<CommandAck> ack = new CompletableFuture<>();
        // A listener per submission. A patch's resulting state also becomes lastState here, so the
        // next patch can use its revision.
        submit.accept(new ControlListener() {
            @Override
            public void onAck(CommandAck a) {
                ack.complete(a);
            }

            @Override
            public void onConfigState(AutoConfigState state) {
                lastState = state;
            }
        });
        CommandAck got = ack.get(GameRig.WAIT_MS, TimeUnit.MILLISECONDS);
        // The ack's message is shown if the status is not APPLIED.
        assertEquals(AckStatus.APPLIED, got.status(), got.message());
    }
}
