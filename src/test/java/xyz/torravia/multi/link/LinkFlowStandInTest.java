/*
 * Each test first seeds an account through the server's admin routes, drives a link client until
 * the web has confirmed, then uses the result in later calls. The server and a two-thread
 * scheduler are owned by the test instance and stopped after each test. Every wait is bounded, by
 * future timeouts or by polling loops with a deadline.
 */
package xyz.torravia.multi.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.utils.JsonValue;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import s1.javax.microedition.rms.RecordStore;
import s1.xyz.torravia.ui.first.LoginPort;
import s1.xyz.torravia.ui.first.link.DeviceLinkView;
import s1.xyz.torravia.ui.first.link.LinkSettings;
import web.WebStandIn;

/**
 * The device link flow as the host runs it, against the web/API stand-in started in-process: a
 * batch link confirmed on the web, the ack, then the fleet token, fleet status, device-account
 * status and a config save, all over the device key the link bound; and the game client's own
 * single-account link from its first screen.
 */
class LinkFlowStandInTest {

    @TempDir
    Path dir;

    /**
     * JUnit makes a new instance for each test method, so each test gets its own server, started
     * in the constructor.
     */
    private final WebStandIn web;
    /**
     * Shared by the link client and ConfigSync; shut down in stop().
     */
    private final ThreadLinkScheduler scheduler = new ThreadLinkScheduler(2);
    private final UrlConnectionLinkHttp http = new UrlConnectionLinkHttp();

    LinkFlowStandInTest() throws Exception {
        web = WebStandIn.start(0);
    }

    @AfterEach
    void stop() {
        scheduler.shutdown();
        web.stop();
    }

    /**
     * Sends to the server's admin routes without a bearer and fails the test on any non-OK status,
     * showing status and body; returns the parsed object.
     */
    private JsonValue post(String path, String body) throws Exception {
        LinkHttp.Response r = http.send("POST", web.baseUrl() + path, null, body);
        assertTrue(r.ok(), path + " answered " + r.status() + " " + r.body());
        return LinkJson.parseObject(r.body());
    }

    @Test
    void aBatchConfirmedOnTheWebLinksTheDeviceForTokenStatusAccountsAndConfig() throws Exception {
        // playerId is read from the answer, with -1 if it is missing.
        int playerId = (int) LinkJson.number(post("/admin/accounts", "{\"username\":\"kiem01\"}"), "playerId", -1);
        LinkEndpoint endpoint = LinkEndpoint.of(web.baseUrl());
        // The key has no id yet; the link binds one.
        DeviceKey key = DeviceKey.loadOrCreate(dir.resolve("device-key.properties"));

        CompletableFuture<DeviceLinkClient.Code> code = new CompletableFuture<>();
        CompletableFuture<DeviceLinkClient.Confirmation> confirmed = new CompletableFuture<>();
        CompletableFuture<Boolean> acked = new CompletableFuture<>();
        DeviceLinkClient.Session session = new DeviceLinkClient(endpoint, http, key, scheduler, null,
                DeviceLinkClientInfo.desktop("test")).start("test-pc", new DeviceLinkClient.Listener() {
                    @Override public void onCode(DeviceLinkClient.Code c) { code.complete(c); }
                    @Override public void onConfirmed(DeviceLinkClient.Confirmation c) { confirmed.complete(c); }
                    @Override public void onAcked() { acked.complete(true); }
                    // If the session ends, confirmed fails, so the get below throws at once
                    // instead of waiting out its timeout.
                    @Override public void onEnded(DeviceLinkClient.State s, LinkException f) {
                        confirmed.completeExceptionally(new AssertionError("ended " + s, f));
                    }
                });
        DeviceLinkClient.Code shown = code.get(10, TimeUnit.SECONDS);
        assertEquals(web.baseUrl() + "/bat-dau?ma=" + shown.code(), shown.confirmUrl());

        // The user confirms on the web with the verification code the device shows.
        post("/admin/confirm", "{\"code\":\"" + shown.code() + "\",\"verificationCode\":\"" + shown.verificationCode() + "\"}");
        DeviceLinkClient.Confirmation batch = confirmed.get(15, TimeUnit.SECONDS);
        // The batch carries exactly the seeded account.
        assertEquals(1, batch.count());
        assertEquals("kiem01", batch.tickets().get(0).username());
        // The confirmation's key id matches the one now bound to the key.
        assertEquals(key.keyId(), batch.deviceKeyId());
        // ackAll acknowledges every ticket in the batch at once.
        session.ackAll();
        assertTrue(acked.get(10, TimeUnit.SECONDS));

        // The game server logs the ticket in and hands the device its login token.
        String token = web.issueToken(web.redeemTicket(batch.tickets().get(0).ticket()));

        // A new token object, signed with the key the link just bound.
        FleetAccessToken access = new FleetAccessToken(endpoint, http, key, System::currentTimeMillis);
        FleetStatus status = new FleetStatusClient(endpoint, http, access).fetch();
        assertEquals(1, status.accountCount());
        assertEquals(batch.webEmailMasked(), status.emailMasked());

        DeviceAccountsStatus accounts = new DeviceAccountsClient(endpoint, http, access, System::currentTimeMillis)
                .fetch(List.of(new TokenSource.PlayerToken(playerId, token)));
        DeviceAccountStatus account = accounts.account(playerId);
        assertEquals(DeviceAccountStatus.Link.ACTIVE, account.link());
        assertEquals(DeviceAccountStatus.Proof.OK, account.proof());
        assertNotNull(accounts.webUser(account.webUserRef()));

        // Null state file and a no-op apply callback; the push runs later on the real scheduler,
        // so the loop below polls the revision for up to 10 s.
        ConfigSync sync = new ConfigSync(endpoint, http, access, scheduler, null, "test-pc", remote -> { });
        sync.localChanged("{\"pools\":[]}");
        long deadline = System.currentTimeMillis() + 10_000;
        while (sync.current().revision() == 0 && System.currentTimeMillis() < deadline) Thread.sleep(50);
        // The first save on an empty web gives revision 1.
        assertEquals(1, sync.current().revision());
        assertEquals(FleetAccessToken.State.VALID, access.state());
    }

    @Test
    void theGameClientsOwnLinkConfirmedOnTheWebLogsInWithItsTicket() throws Exception {
        int playerId = (int) LinkJson.number(post("/admin/accounts", "{\"username\":\"kiem02\"}"), "playerId", -1);
        // Points RecordStore storage at the temp dir before the game client is built.
        RecordStore.configureRoot(dir);
        CompletableFuture<String> opened = new CompletableFuture<>();
        CompletableFuture<String> ticketSent = new CompletableFuture<>();
        // Only startTicketLogin does work: it captures the ticket and reports it sent, and
        // loginState reports success once that has happened.
        LoginPort game = new LoginPort() {
            @Override public void startTicketLogin(String ticket, String username, boolean remember,
                    BooleanSupplier wanted, Consumer<Boolean> sent) {
                ticketSent.complete(ticket);
                sent.accept(true);
            }
            @Override public void continueSaved(Consumer<Boolean> started) { }
            @Override public void startPasswordLogin(String u, String p, boolean r, Consumer<Boolean> started) { }
            @Override public void dismissDialog() { }
            @Override public void backToHome() { }
            @Override public void retryInstall() { }
            @Override public void selectServer(int index) { }
            @Override public void exitApp() { }
            @Override public void raiseWindow() { }
            @Override public int loginState() { return ticketSent.isDone() ? STATE_SUCCESS : STATE_IDLE; }
            @Override public int lastResult() { return RESULT_NONE; }
            @Override public boolean canLogin() { return true; }
        };
        // Fully qualified because this package has its own DeviceLinkClient.
        s1.xyz.torravia.ui.first.link.DeviceLinkClient client = new s1.xyz.torravia.ui.first.link.DeviceLinkClient(
                LinkSettings.withBase(web.baseUrl()), game, "linux", "1.0.0", opened::complete, System::currentTimeMillis);
        client.start();
        String page = opened.get(10, TimeUnit.SECONDS);
        assertEquals(web.baseUrl() + "/bat-dau?ma=" + client.view().code, page);

        // Confirms with explicit playerIds and no verification code.
        post("/admin/confirm", "{\"code\":\"" + client.view().code + "\",\"playerIds\":[" + playerId + "]}");
        long deadline = System.currentTimeMillis() + 15_000;
        while (client.view().phase != DeviceLinkView.Phase.DONE && System.currentTimeMillis() < deadline) Thread.sleep(50);
        assertEquals(DeviceLinkView.Phase.DONE, client.view().phase);
        assertEquals("kiem02", client.view().username);
        // redeemTicket gives back the username, which proves that the ticket handed to LoginPort
        // is the one the web issued for kiem02.
        assertEquals("kiem02", web.redeemTicket(ticketSent.get()));
        // Fetching the confirm page again after the login must show the text checked here.
        assertTrue(http.send("GET", page, null, null).body().contains("được dùng để đăng nhập"));
    }
}
