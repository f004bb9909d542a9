/*
 * Pairs an account id with its party role. The constructor rejects a null or empty account id and
 * a null role, so neither getter returns null.
 */
package xyz.torravia.multi.fleet;

public final class PoolSlot {

    private final String accountId;
    private final PartyRole role;

    public PoolSlot(String accountId, PartyRole role) {
        if (accountId == null || accountId.isEmpty()) {
            throw new IllegalArgumentException("accountId must be non-empty");
        }
        if (role == null) {
            throw new IllegalArgumentException("role must not be null");
        }
        this.accountId = accountId;
        this.role = role;
    }

    public String accountId() { return accountId; }
    public PartyRole role() { return role; }
}
