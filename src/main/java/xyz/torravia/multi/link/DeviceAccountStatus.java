package xyz.torravia.multi.link;

/** How one game account on this device stands with the web: its link, its proof and its slot. */
public final class DeviceAccountStatus {

    /** Whether the account is linked to a web user. */
    public enum Link {
        /**
         * Matched from the wire by upper-casing the web's value, so renaming a constant stops that
         * value from parsing.
         */
        ACTIVE,
        NONE,
        /** Linked, but under a name the game account no longer carries. */
        NAME_MISMATCH
    }

    /** Whether the login token this device holds for the account is still accepted. */
    public enum Proof {
        OK,
        /** Revoked on the web or unknown; the account cannot log in again without a relink. */
        INVALID
    }

    /** The account's slot on the web. */
    public static final class Slot {
        private final boolean assigned;
        private final long expiresAtMs;

        /**
         * assigned is false unless the web sent a boolean true. expiresAtMs is 0 when absent.
         */
        Slot(boolean assigned, long expiresAtMs) {
            this.assigned = assigned;
            this.expiresAtMs = expiresAtMs;
        }

        public boolean assigned() { return assigned; }

        /** Epoch millis at which the slot lapses; zero or less means it never does. */
        public long expiresAtMs() { return expiresAtMs; }
    }

    private final int playerId;
    private final Link link;
    private final Proof proof;
    private final Slot slot;
    private final String webUserRef;
    private final String deviceLabel;

    /**
     * As built by DeviceAccountsClient: playerId is positive and link and proof are non-null.
     * slot, webUserRef and deviceLabel may be null.
     */
    DeviceAccountStatus(int playerId, Link link, Proof proof, Slot slot, String webUserRef,
                        String deviceLabel) {
        this.playerId = playerId;
        this.link = link;
        this.proof = proof;
        this.slot = slot;
        this.webUserRef = webUserRef;
        this.deviceLabel = deviceLabel;
    }

    public int playerId() { return playerId; }

    public Link link() { return link; }

    public Proof proof() { return proof; }

    /** Null when the web reported no slot for the account. */
    public Slot slot() { return slot; }

    /** The web user that owns the link, matching {@link WebUserStatus#ref()}; null without a link. */
    public String webUserRef() { return webUserRef; }

    /** The label of the device the account is linked to on the web; may be null. */
    public String deviceLabel() { return deviceLabel; }

    @Override
    public String toString() {
        return "DeviceAccountStatus[playerId=" + playerId + ", " + link + ", " + proof + "]";
    }
}
