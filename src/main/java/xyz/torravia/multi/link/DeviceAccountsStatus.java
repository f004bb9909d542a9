package xyz.torravia.multi.link;

import java.util.List;

/** One answer of the device-account status read: every account asked about and their web users. */
public final class DeviceAccountsStatus {

    private final List<DeviceAccountStatus> accounts;
    private final List<WebUserStatus> webUsers;
    private final long syncedAtMs;

    /** The lists are kept as given, not copied. */
    DeviceAccountsStatus(List<DeviceAccountStatus> accounts, List<WebUserStatus> webUsers,
                         long syncedAtMs) {
        // DeviceAccountsClient passes unmodifiable lists, so the getters do not expose a mutable
        // list from there.
        this.accounts = accounts;
        this.webUsers = webUsers;
        this.syncedAtMs = syncedAtMs;
    }

    public List<DeviceAccountStatus> accounts() { return accounts; }

    /** The status of {@code playerId}, or null when the answer has none. */
    public DeviceAccountStatus account(int playerId) {
        // A linear scan. The client rejects duplicate ids, so the first match is the only one.
        for (DeviceAccountStatus account : accounts) {
            if (account.playerId() == playerId) {
                return account;
            }
        }
        return null;
    }

    public List<WebUserStatus> webUsers() { return webUsers; }

    /** The web user with this ref, or null (also for a null ref). */
    public WebUserStatus webUser(String ref) {
        if (ref == null) {
            return null;
        }
        for (WebUserStatus user : webUsers) {
            // Refs are not deduplicated by the client; with duplicates the first one wins.
            if (ref.equals(user.ref())) {
                return user;
            }
        }
        return null;
    }

    /** Local time at which this answer arrived, epoch millis. */
    public long syncedAtMs() { return syncedAtMs; }
}
