/*
 * Fetches the fleet status through FleetApi, which attaches the fleet access token and resends
 * once after a 401, then turns the JSON answer into an immutable FleetStatus. A non-2xx answer
 * becomes a classified LinkException. A body without object-valued "accounts" and "slots" sections
 * is refused as malformed, while absent numbers read as 0.
 */
package xyz.torravia.multi.link;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Reads the account's fleet standing with the fleet access token. */
public final class FleetStatusClient {
    private final FleetApi api;

    /** @param token must be allowed to call {@code GET /api/fleet/status} */
    public FleetStatusClient(LinkEndpoint endpoint, LinkHttp http, FleetAccessToken token) {
        api = new FleetApi(endpoint, http, token);
    }

    public FleetStatus fetch() throws LinkException {
        // A GET carries no body. If FleetAccessToken cannot hand out a token, its LinkException
        // propagates before any status request is sent.
        LinkHttp.Response response = api.send("GET", "/api/fleet/status", null);
        if (!response.ok()) {
            throw LinkException.forStatus(response);
        }
        JsonValue json = LinkJson.parseObject(response.body());
        JsonValue accounts = json.get("accounts");
        JsonValue slots = json.get("slots");
        // Both sections are checked before any field is read, so a partial answer fails as
        // BAD_RESPONSE as a whole.
        if (accounts == null || !accounts.isObject() || slots == null || !slots.isObject()) {
            throw LinkException.bad("status answer is malformed");
        }

        // A missing or non-array "packs" value yields an empty list.
        List<WebUserStatus.Pack> packs = new ArrayList<>();
        JsonValue packList = json.get("packs");
        if (packList != null && packList.isArray()) {
            for (JsonValue entry = packList.child; entry != null; entry = entry.next) {
                // Each array entry becomes a pack whose slotCount or expiresAtMs reads as 0 when
                // absent.
                packs.add(new WebUserStatus.Pack(
                        (int) LinkJson.number(entry, "slotCount", 0L),
                        LinkJson.number(entry, "expiresAtMs", 0L)));
            }
        }
        // The masked e-mail passes through LinkJson.printable with a limit of 100.
        return new FleetStatus(
                LinkJson.printable(LinkJson.text(json, "emailMasked"), 100),
                (int) LinkJson.number(accounts, "count", 0L),
                (int) LinkJson.number(accounts, "limit", 0L),
                Collections.unmodifiableList(packs),
                (int) LinkJson.number(slots, "used", 0L),
                (int) LinkJson.number(slots, "total", 0L),
                (int) LinkJson.number(slots, "unassignedAccounts", 0L),
                (int) LinkJson.number(json, "devices", 0L));
    }
}
