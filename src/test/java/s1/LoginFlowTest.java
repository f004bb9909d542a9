package s1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import s1.xyz.torravia.gdx.SafePoint;
import s1.xyz.torravia.ui.first.FirstScreenFlow;
import s1.xyz.torravia.ui.first.LinkCopy;
import s1.xyz.torravia.ui.first.LoginPort;
import s1.xyz.torravia.ui.first.link.DeviceLinkClient;
import s1.xyz.torravia.ui.first.link.LinkSettings;
import s1.xyz.torravia.ui.first.link.LinkControl;

import xyz.torravia.multi.PlatformRequests;

/**
 * The login jobs against the web and game stand-ins, from the first screen's own flow and port:
 * password form, refusal, device link (ticket), the web account screen and the server choice.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoginFlowTest {

    /**
     * The rig is started on this directory once for the class, so whatever it writes there lasts
     * from one ordered test to the next.
     */
    @TempDir
    static Path rms;

    private static GameRig rig;
    private static DeviceLinkClient link;
    /**
     * One bridge serves both the device-link client and the flow's Env, so a ticket from the link
     * and a password from the form reach the game through the same port; its two callbacks do
     * nothing here.
     */
    private static FirstScreenBridge port;
    private static FirstScreenFlow.Env env;
    private FirstScreenFlow flow;

    @BeforeAll
    static void start() throws IOException {
        rig = GameRig.start(rms);
        // The account the password form and the refusal test log in with.
        rig.account("dangnhap", "matkhau1");
        // The probe's snapshot is what tickUntil passes to the flow and what the setup and the
        // server test read to see the screen's state.
        SafePoint.install(new FirstScreenGateProbe());
        port = new FirstScreenBridge(() -> { }, () -> { });
        link = new DeviceLinkClient(LinkSettings.withBase(rig.webStandIn.baseUrl()), port, "linux", "1.0.0",
                url -> true, System::currentTimeMillis);
        // openUrl does nothing, so no browser is opened when the flow asks for one.
        env = new FirstScreenFlow.Env() {
            @Override public LoginPort port() { return port; }
            @Override public LinkControl link() { return link; }
            @Override public void openUrl(String url) { }
        };
    }

    @AfterAll
    static void stop() {
        rig.close();
    }

    /** Each job starts logged out, on the first screen, with a new flow as the stage makes one. */
    @BeforeEach
    void onTheFirstScreen() {
        // Runs on the game thread and exits only when a screen other than the first one is
        // showing, so a test that ends logged in does not leak into the next.
        rig.onGame(() -> {
            if (GameCanvas.currentScreen != GameCanvas.afselectsvScr) ExitActions.doExit();
        });
        flow = new FirstScreenFlow(env, null);
        // No job submits anything until the probe reports that the screen can log in and no dialog
        // is pending.
        assertTrue(tickUntil(() -> FirstScreenGateProbe.snapshot.canLogin() && !FirstScreenGateProbe.snapshot.dialogWaiting));
    }

    /** Ticks the first screen's flow as its stage does, until {@code done} holds. */
    private boolean tickUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + GameRig.WAIT_MS;
        while (System.currentTimeMillis() < deadline) {
            // The condition is read before the tick, so even a true result still lets the flow
            // tick once more before returning.
            boolean reached = rig.onGame(done::getAsBoolean);
            flow.tick(FirstScreenGateProbe.snapshot, System.currentTimeMillis());
            if (reached) return true;
            try {
                // Rounds are 20 ms apart; once GameRig.WAIT_MS has passed the loop gives up and
                // returns false, which every caller asserts.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as not reached.
                return false;
            }
        }
        return false;
    }

    @Test
    @Order(3)
    void thePasswordFormReachesTheCharactersAndANewCharacterEntersTheWorldThenLogsOut() {
        flow.openLogin();
        flow.submitLogin("dangnhap", "matkhau1", true);
        // The remember flag was true, so the wait covers the list, a choice that is not forget,
        // and a saved device token together.
        assertTrue(tickUntil(() -> GameCanvas.currentScreen == SelectCharScr.gI() && !CredentialLogin.savedChoiceIsForget()
                && CredentialLogin.savedTokenFor("dangnhap") != null), "the list, and the device remembered");

        SelectCharScr select = SelectCharScr.gI();
        rig.onGame(() -> {
            // These perform codes run in this order on the game thread, with the new name typed
            // into the input dialog between the first and the second.
            select.perform(1001, null);
            GameCanvas.inputDlg.tfInput.setText("ninjamoi");
            select.perform(1002, null);
            select.perform(1003, 1);
        });
        // Waits for the list the server sends back, which must now hold the typed name.
        assertTrue(rig.await(() -> select.name != null && Arrays.asList(select.name).contains("ninjamoi")),
                "the server's new list holds the character");
        rig.onGame(() -> {
            // The new character is picked by its index in that list before the next perform call,
            // after which the world is awaited.
            select.indexSelect = Arrays.asList(select.name).indexOf("ninjamoi");
            select.perform(1000, null);
        });
        assertTrue(rig.await(() -> GameCanvas.currentScreen instanceof GameScr && GameCanvas.worldReady
                && GameCanvas.currentDialog == null), "in the world");

        rig.onGame(ExitActions::doExit);
        assertTrue(rig.await(() -> GameCanvas.currentScreen == GameCanvas.afselectsvScr), "back on the first screen");
        assertEquals("dangnhap", SelectServerScr.uname, "the saved account is offered again");
        // After logging out, the flow ticked again must report the user as returning.
        assertTrue(tickUntil(() -> flow.returning()));
    }

    @Test
    @Order(1)
    void aWrongPasswordShowsTheServersRefusal() {
        flow.openLogin();
        flow.submitLogin("dangnhap", "saimatkhau", false);
        // The refusal arrives asynchronously, so the flow is ticked until it has recorded an
        // error, and only then is the error compared with the fixed copy.
        assertTrue(tickUntil(() -> flow.loginError() != null));
        assertEquals(LinkCopy.WRONG_CREDENTIALS, flow.loginError());
        assertSame(GameCanvas.afselectsvScr, GameCanvas.currentScreen);
        assertNull(CredentialLogin.savedAccount(), "a refused login saves nothing");
    }

    @Test
    @Order(2)
    void aDeviceLinkConfirmedOnTheWebLogsInByTicket() throws IOException {
        int player = account("lienket", "matkhau2");
        flow.createAccount();
        // createAccount starts the device link, and ticking waits until the client shows a code.
        assertTrue(tickUntil(() -> !link.view().code.isEmpty()), "a code to confirm");
        post("/admin/confirm", "{\"code\":\"" + link.view().code + "\",\"playerIds\":[" + player + "]}");

        assertTrue(tickUntil(() -> GameCanvas.currentScreen == SelectCharScr.gI()
                && CredentialLogin.state() == CredentialLogin.STATE_SUCCESS), "the ticket logs in");
        assertEquals("lienket", CredentialLogin.savedAccount());
        // The token is saved after the login succeeds, so it is awaited on its own.
        assertTrue(rig.await(() -> CredentialLogin.savedTokenFor("lienket") != null), "the device token is saved");
    }

    @Test
    @Order(5)
    void theWebAccountScreenOpensTheStandInsPageAndLeadsToTheForm() {
        AtomicReference<String> opened = new AtomicReference<>();
        // compareAndSet keeps only the first URL opened, so a later open cannot replace the one
        // asserted.
        PlatformRequests.setUrlOpener(url -> opened.compareAndSet(null, url));
        // The rig runs the canvas without its MIDlet, through which the screen opens the browser.
        GameMidlet.instance = new GameMidlet();
        try {
            rig.onGame(() -> WebAccountScr.open(GameCanvas.afselectsvScr));
            assertEquals(rig.webStandIn.baseUrl() + "/bat-dau", opened.get());
            // The screen's action for being done on the web must lead to the login form.
            rig.onGame(() -> ((WebAccountScr) GameCanvas.currentScreen).perform(7001, null));
            assertSame(GameCanvas.loginScr, GameCanvas.currentScreen, "done on the web: the login form");
        } finally {
            // The opener is cleared even when an assertion fails.
            PlatformRequests.setUrlOpener(null);
        }
    }

    @Test
    @Order(6)
    void aChosenServerIsUsedAndComesBackOnTheFirstScreen() {
        // The original server tables are kept so the finally block can put them back.
        String[] hosts = GameMidlet.nameServer;
        int[] ports = GameMidlet.portList;
        String[] names = ServerList.list;
        rig.onGame(() -> {
            // A two-server list: the first entry as before, and a second on another loopback
            // address and port.
            GameMidlet.nameServer = new String[] {hosts[0], "127.0.0.2"};
            GameMidlet.portList = new int[] {ports[0], 15999};
            GameMidlet.serverLoginList = new int[] {0, 1};
            GameMidlet.language = new int[] {0, 0};
            ServerList.list = new String[] {"1", "2"};
        });
        try {
            // Choosing index 1 must switch the live port, which the wait checks before the screens
            // are reset.
            port.selectServer(1);
            assertTrue(rig.await(() -> GameMidlet.port == 15999));
            rig.onGame(() -> {
                // Host and port are set back and the screens rebuilt, so the first screen has to
                // restore the saved choice by itself.
                GameMidlet.host = hosts[0];
                GameMidlet.port = ports[0];
                GameCanvas.instance().resetScreens();
                GameCanvas.afselectsvScr.switchToMe();
            });
            assertTrue(rig.await(() -> "127.0.0.2".equals(GameMidlet.host) && GameMidlet.port == 15999
                    && FirstScreenGateProbe.snapshot.serverIndex == 1), "the saved choice is back");
        } finally {
            port.selectServer(0);
            assertTrue(rig.await(() -> GameMidlet.port == ports[0]));
            rig.onGame(() -> {
                GameMidlet.nameServer = hosts;
                GameMidlet.portList = ports;
                // The login and language tables are set to single entries instead of saved copies,
                // since only the host, port and name arrays were kept.
                GameMidlet.serverLoginList = new int[] {0};
                GameMidlet.language = new int[] {0};
                ServerList.list = names;
            });
        }
    }

    private static int account(String username, String password) throws IOException {
        String answer = post("/admin/accounts", "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}");
        return Integer.parseInt(answer.replaceAll(".*\"playerId\":(\\d+).*", "$1"));
    }

    private static String post(String path, String json) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(rig.webStandIn.baseUrl() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(http.getResponseCode() < 300, path + ": " + http.getResponseCode());
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
