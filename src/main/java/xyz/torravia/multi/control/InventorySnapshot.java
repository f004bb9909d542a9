/*
 * Captures one slot's inventory at a moment: bag and box item entries, plus the yen, xu, luong and
 * luongTradeable counters. Both entry lists are copied into unmodifiable lists, so the snapshot
 * does not change when the caller's lists do. Entry fields are final, so each entry cannot change
 * either.
 */
package xyz.torravia.multi.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class InventorySnapshot {
    private final int slot;
    private final long capturedAtMs;
    private final List<Entry> bag;
    private final List<Entry> box;
    private final long yen;
    private final long xu;
    private final long luong;
    private final long luongTradeable;

    public InventorySnapshot(int slot, long capturedAtMs, List<Entry> bag, List<Entry> box,
                             long yen, long xu, long luong, long luongTradeable) {
        this.slot = slot;
        this.capturedAtMs = capturedAtMs;
        this.bag = copy(bag);
        this.box = copy(box);
        this.yen = yen;
        this.xu = xu;
        this.luong = luong;
        this.luongTradeable = luongTradeable;
    }

    /**
     * Null and empty input both map to the shared empty list, so bag() and box() never return
     * null. Non-empty input is copied before it is wrapped.
     */
    private static List<Entry> copy(List<Entry> entries) {
        return entries == null || entries.isEmpty()
                ? Collections.<Entry>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(entries));
    }

    public int slot() { return slot; }
    public long capturedAtMs() { return capturedAtMs; }
    public List<Entry> bag() { return bag; }
    public List<Entry> box() { return box; }
    public long yen() { return yen; }
    public long xu() { return xu; }
    public long luong() { return luong; }
    public long luongTradeable() { return luongTradeable; }

    /**
     * One item stack, identified by template id, with a quantity, an upgrade value and a lock
     * flag. None of these values are range-checked.
     */
    public static final class Entry {
        private final int templateId;
        private final int quantity;
        private final int upgrade;
        private final boolean locked;

        public Entry(int templateId, int quantity, int upgrade, boolean locked) {
            this.templateId = templateId;
            this.quantity = quantity;
            this.upgrade = upgrade;
            this.locked = locked;
        }

        public int templateId() { return templateId; }
        public int quantity() { return quantity; }
        public int upgrade() { return upgrade; }
        public boolean locked() { return locked; }
    }
}
