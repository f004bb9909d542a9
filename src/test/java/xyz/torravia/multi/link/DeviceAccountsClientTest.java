/*
 * Tests how DeviceAccountsClient parses the device-accounts answer. fetch() binds a new key, uses
 * a clock fixed at 1, asks about no player tokens, and goes through a LinkHttp lambda that grants
 * every token request and returns the given body for every other URL. Malformed answers must fail
 * with BAD_RESPONSE, and missing optional parts must read as null or empty.
 */
package xyz.torravia.multi.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeviceAccountsClientTest {

    @TempDir
    Path dir;

    private DeviceAccountsStatus fetch(String answer) throws Exception {
        DeviceKey key = DeviceKey.loadOrCreate(dir.resolve("device.key"));
        key.bindKeyId("dk_1");
        // The address is never contacted, because the lambda answers every request itself.
        LinkEndpoint endpoint = LinkEndpoint.of("http://127.0.0.1:9");
        LinkHttp http = (method, url, bearer, body) -> url.endsWith("/api/fleet/token")
                ? new LinkHttp.Response(200, "{\"accessToken\":\"tok\"}", 0)
                : new LinkHttp.Response(200, answer, 0);
        return new DeviceAccountsClient(endpoint, http, new FleetAccessToken(endpoint, http, key, () -> 1L), () -> 1L)
                .fetch(Collections.<TokenSource.PlayerToken>emptyList());
    }

    @Test
    void malformedAccountEntriesRejectTheAnswer() {
        // Each answer is wrong in one way: no accounts, accounts not an array, a non-object entry,
        // no playerId, playerId 0, an unknown link value, no proof, and a duplicate playerId 3.
        String[] answers = {
            "{}",
            "{\"accounts\":{}}",
            "{\"accounts\":[1]}",
            "{\"accounts\":[{\"link\":\"active\",\"proof\":\"ok\"}]}",
            "{\"accounts\":[{\"playerId\":0,\"link\":\"active\",\"proof\":\"ok\"}]}",
            "{\"accounts\":[{\"playerId\":3,\"link\":\"gone\",\"proof\":\"ok\"}]}",
            "{\"accounts\":[{\"playerId\":3,\"link\":\"active\"}]}",
            "{\"accounts\":[{\"playerId\":3,\"link\":\"none\",\"proof\":\"ok\"},"
                    + "{\"playerId\":3,\"link\":\"active\",\"proof\":\"ok\"}]}",
        };
        for (String answer : answers) {
            LinkException e = assertThrows(LinkException.class, () -> fetch(answer), answer);
            assertEquals(LinkException.Kind.BAD_RESPONSE, e.kind(), answer);
        }
    }

    @Test
    void optionalPartsReadAsAbsent() throws Exception {
        // The account entry has no slot and no webUserRef, and the only web user has no ref, so
        // the webUsers list comes back empty.
        DeviceAccountsStatus status = fetch("{\"accounts\":[{\"playerId\":3,\"link\":\"name_mismatch\","
                + "\"proof\":\"invalid\"}],\"webUsers\":[{\"emailMasked\":\"no ref\"}]}");
        DeviceAccountStatus account = status.account(3);
        assertEquals(DeviceAccountStatus.Link.NAME_MISMATCH, account.link());
        assertEquals(DeviceAccountStatus.Proof.INVALID, account.proof());
        assertNull(account.slot());
        assertNull(account.webUserRef());
        assertNull(status.account(4));
        assertTrue(status.webUsers().isEmpty());
        // A null ref finds no web user.
        assertNull(status.webUser(null));
    }
}
