/*
 * Tests FleetAccessToken's signed token request and its use by DeviceAccountsClient. The TestWeb
 * token route rebuilds the signed text from deviceKeyId, timestampMs and nonce, checks it against
 * a given key id and public key, and grants "tok-1" only when both match. The accounts route
 * requires that bearer and reports proof ok only for token "pt7". One test expects a grant and a
 * parsed status; the other expects a 401 that marks the key revoked.
 */
package xyz.torravia.multi.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.utils.JsonValue;

import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FleetAccessTokenTest {

    /** The token endpoint as the web runs it: the signature must verify with the linked key. */
    private static TestWeb web(String linkedKeyId, String linkedPublicKey) throws Exception {
        return new TestWeb().on("/api/fleet/token", r -> {
            JsonValue body = r.json();
            // Four lines joined by newlines, starting with a fixed label; any difference between
            // the client's text and this one makes verification fail.
            String signed = "nso-fleet-token\n" + body.getString("deviceKeyId") + "\n"
                    + body.getLong("timestampMs") + "\n" + body.getString("nonce");
            if (!linkedKeyId.equals(body.getString("deviceKeyId"))
                    || !TestWeb.verify(linkedPublicKey, signed, body.getString("signature"))) {
                return new TestWeb.Reply(401, "{\"error\":\"bad signature\"}");
            }
            return new TestWeb.Reply(200, "{\"accessToken\":\"tok-1\",\"expiresInSec\":900,\"scopes\":[\"fleet\"]}");
        }).on(DeviceAccountsClient.PATH, r -> {
            // Any bearer other than the granted token is refused.
            if (!"tok-1".equals(r.bearer)) {
                return new TestWeb.Reply(401, "{}");
            }
            // The reply describes only the first account asked about.
            JsonValue asked = r.json().get("accounts").child;
            return new TestWeb.Reply(200, "{\"accounts\":[{\"playerId\":" + asked.getInt("playerId")
                    + ",\"link\":\"active\",\"proof\":\"" + ("pt7".equals(asked.getString("token")) ? "ok" : "invalid")
                    + "\",\"slot\":{\"assigned\":true,\"expiresAtMs\":0},\"webUserRef\":\"u1\",\"deviceLabel\":\"PC\"}],"
                    + "\"webUsers\":[{\"ref\":\"u1\",\"emailMasked\":\"a***@b.vn\",\"packs\":[{\"slotCount\":5,"
                    + "\"expiresAtMs\":99}],\"slotsUsed\":1,\"slotsTotal\":5,\"freeSwapLeft\":2}]}");
        });
    }

    @Test
    void signedTokenIsGrantedAndCarriesTheDeviceAccountRead(@TempDir Path dir) throws Exception {
        DeviceKey key = DeviceKey.loadOrCreate(dir.resolve("device.key"));
        key.bindKeyId("dk_1");
        try (TestWeb web = web("dk_1", key.publicKey())) {
            FleetAccessToken token = new FleetAccessToken(web.endpoint(), new UrlConnectionLinkHttp(), key,
                    System::currentTimeMillis);
            DeviceAccountsClient client = new DeviceAccountsClient(web.endpoint(), new UrlConnectionLinkHttp(),
                    token, () -> 4242L);

            // Player 7 with token "pt7" gets proof ok.
            DeviceAccountsStatus status = client.fetch(Collections.singletonList(new TokenSource.PlayerToken(7, "pt7")));

            assertEquals(FleetAccessToken.State.VALID, token.state());
            assertEquals(Collections.singletonList("fleet"), token.scopes());
            DeviceAccountStatus account = status.account(7);
            assertEquals(DeviceAccountStatus.Link.ACTIVE, account.link());
            assertEquals(DeviceAccountStatus.Proof.OK, account.proof());
            assertTrue(account.slot().assigned());
            assertEquals("a***@b.vn", status.webUser(account.webUserRef()).emailMasked());
            assertEquals(5, status.webUser("u1").packs().get(0).slotCount());
            // syncedAtMs comes from the client's clock supplier, 4242, not from the server.
            assertEquals(4242L, status.syncedAtMs());
            // Exactly one token request and one accounts request.
            assertEquals(2, web.requests.size());
        }
    }

    @Test
    void signatureOfAnotherKeyIsRefusedAndTheKeyCountsRevoked(@TempDir Path dir) throws Exception {
        // other is bound to the linked id but holds a different key pair, so its signature cannot
        // verify against the linked key.
        DeviceKey linked = DeviceKey.loadOrCreate(dir.resolve("a.key"));
        DeviceKey other = DeviceKey.loadOrCreate(dir.resolve("b.key"));
        other.bindKeyId("dk_1");
        try (TestWeb web = web("dk_1", linked.publicKey())) {
            FleetAccessToken token = new FleetAccessToken(web.endpoint(), new UrlConnectionLinkHttp(), other,
                    System::currentTimeMillis);
            // The 401 surfaces as UNAUTHORIZED, and the token state becomes KEY_REVOKED.
            LinkException failure = assertThrows(LinkException.class, token::accessToken);
            assertEquals(LinkException.Kind.UNAUTHORIZED, failure.kind());
            assertEquals(FleetAccessToken.State.KEY_REVOKED, token.state());
        }
    }
}
