package xyz.torravia.multi.control;

/**
 * Who is logged in on a slot: sent once the slot's account and character become known, and again
 * whenever either changes.
 */
public final class SlotIdentity {

    private final int slot;
    private final String accountId;
    private final String characterKey;

    /**
     * Values are kept as given; nothing here checks the slot range or rejects a null account or
     * character key.
     */
    public SlotIdentity(int slot, String accountId, String characterKey) {
        this.slot = slot;
        this.accountId = accountId;
        this.characterKey = characterKey;
    }

    public int slot() {
        return slot;
    }

    public String accountId() {
        return accountId;
    }

    public String characterKey() {
        return characterKey;
    }
}
