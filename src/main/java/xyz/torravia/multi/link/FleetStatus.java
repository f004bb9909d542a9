package xyz.torravia.multi.link;

import java.util.List;

/**
 * The account's fleet standing, as the fleet status endpoint reports it.
 *
 * <p>It adds, on top of the account-level {@link WebUserStatus.Pack} shape, the live fleet view:
 * how many accounts there are, the account limit, the slots used and in total,
 * how many accounts still have no slot, and how many devices are linked.
 */
public final class FleetStatus {
    /** The masked e-mail address the server reports, already limited to printable text. */
    private final String emailMasked;
    /**
     * Counts default to 0 when the server omits them, so 0 also means not reported.
     */
    private final int accountCount;
    private final int accountLimit;
    /**
     * Built by the client as an unmodifiable list.
     */
    private final List<WebUserStatus.Pack> packs;
    private final int slotsUsed;
    private final int slotsTotal;
    private final int unassignedAccounts;
    private final int devices;

    FleetStatus(String emailMasked, int accountCount, int accountLimit,
                List<WebUserStatus.Pack> packs, int slotsUsed, int slotsTotal,
                int unassignedAccounts, int devices) {
        this.emailMasked = emailMasked;
        this.accountCount = accountCount;
        this.accountLimit = accountLimit;
        this.packs = packs;
        this.slotsUsed = slotsUsed;
        this.slotsTotal = slotsTotal;
        this.unassignedAccounts = unassignedAccounts;
        this.devices = devices;
    }

    public String emailMasked() {
        return emailMasked;
    }

    /** Accounts the server counts for this fleet. */
    public int accountCount() {
        return accountCount;
    }

    /** Most accounts currently allowed; 0 when the server did not say. */
    public int accountLimit() {
        return accountLimit;
    }

    /** The entitlement packs the server listed. */
    public List<WebUserStatus.Pack> packs() {
        return packs;
    }

    /** Slots currently in use, as the server counts them. */
    public int slotsUsed() {
        return slotsUsed;
    }

    /**
     * Total slots the server reports; 0 when it did not say.
     */
    public int slotsTotal() {
        return slotsTotal;
    }

    /** Accounts with no slot behind them. */
    public int unassignedAccounts() {
        return unassignedAccounts;
    }

    /**
     * Linked devices the server reports; 0 when it did not say.
     */
    public int devices() {
        return devices;
    }
}
