/*
 * Holds a linked web user's account figures and its packs. Both constructors are package-private,
 * so only code in this package builds them, and no value is checked or derived here.
 */
package xyz.torravia.multi.link;

import java.util.List;

/** Account status of the linked web user. */
public final class WebUserStatus {

    /**
     * One pack is a slot count and an expiry value in milliseconds.
     */
    public static final class Pack {
        private final int slotCount;
        private final long expiresAtMs;
        Pack(int slotCount, long expiresAtMs) {
            this.slotCount = slotCount;
            this.expiresAtMs = expiresAtMs;
        }
        public int slotCount() { return slotCount; }
        public long expiresAtMs() { return expiresAtMs; }
    }

    private final String ref;
    private final String emailMasked;
    private final List<Pack> packs;
    private final int slotsUsed;
    private final int slotsTotal;
    private final int freeSwapLeft;

    WebUserStatus(String ref, String emailMasked, List<Pack> packs,
                  int slotsUsed, int slotsTotal, int freeSwapLeft) {
        this.ref = ref;
        this.emailMasked = emailMasked;
        // The list is kept as passed in, and packs() returns that same reference.
        this.packs = packs;
        this.slotsUsed = slotsUsed;
        this.slotsTotal = slotsTotal;
        this.freeSwapLeft = freeSwapLeft;
    }

    public String ref() { return ref; }
    public String emailMasked() { return emailMasked; }
    public List<Pack> packs() { return packs; }
    public int slotsUsed() { return slotsUsed; }
    public int slotsTotal() { return slotsTotal; }
    public int freeSwapLeft() { return freeSwapLeft; }
}
