/*
 * Keeps an ordered set of up to six distinct ids in the range 1..capacity, plus an optional hero
 * id, which is 0 when there is none. set replaces the whole list, focus stages an id and makes it
 * the hero, and remove deletes one id while keeping the rest in order. A running counter stamps
 * each newly staged id, and when focus meets a full set it evicts the id with the smallest stamp
 * other than the hero. The hero is cleared whenever its id leaves the set.
 */
package xyz.torravia.multi.kernel;

import java.util.Arrays;

public final class StageSet {
    private final int[] slots = new int[6];
    // Arrival order of each staged slot, used to pick the oldest one to evict.
    private final long[] arrival = new long[6];
    private final int capacity;
    private int size;
    private long arrivals;
    private int hero;

    public StageSet(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Keeps the first six acceptable ids in the order given, skipping out-of-range ids and
     * repeats; for example, capacity 4 and wanted {2, 9, 2, 4} yields {2, 4}.
     */
    public void set(int[] wanted) {
        int[] nextSlots = new int[slots.length];
        long[] nextArrivals = new long[arrival.length];
        int next = 0;
        for (int id : wanted) {
            if (next == nextSlots.length) {
                break;
            }
            if (id < 1 || id > capacity || indexIn(nextSlots, next, id) >= 0) {
                continue;
            }
            int old = indexOf(id);
            nextSlots[next] = id;
            // Ids that are already staged keep their old stamp, so listing them again does not
            // make them look newer for eviction.
            nextArrivals[next] = old >= 0 ? arrival[old] : ++arrivals;
            next++;
        }
        System.arraycopy(nextSlots, 0, slots, 0, nextSlots.length);
        System.arraycopy(nextArrivals, 0, arrival, 0, nextArrivals.length);
        size = next;
        if (hero != 0 && indexOf(hero) < 0) {
            hero = 0;
        }
    }

    public void focus(int id) {
        if (id == 0) {
            hero = 0;
            return;
        }
        // Negative or over-capacity ids are ignored and leave the hero unchanged.
        if (id < 0 || id > capacity) {
            return;
        }
        if (indexOf(id) < 0) {
            if (size < slots.length) {
                slots[size] = id;
                arrival[size] = ++arrivals;
                size++;
            } else {
                // Full: replace the oldest slot that is not the current hero.
                int slot = oldestExcluding(hero);
                slots[slot] = id;
                arrival[slot] = ++arrivals;
            }
        }
        hero = id;
    }

    public void remove(int id) {
        int i = indexOf(id);
        if (i < 0) {
            return;
        }
        // Shifts the tail left by one so the remaining ids keep their order and their stamps.
        System.arraycopy(slots, i + 1, slots, i, size - i - 1);
        System.arraycopy(arrival, i + 1, arrival, i, size - i - 1);
        size--;
        if (hero == id) {
            hero = 0;
        }
    }

    public int hero() {
        return hero;
    }

    public boolean contains(int id) {
        return indexOf(id) >= 0;
    }

    public int size() {
        return size;
    }

    public int at(int i) {
        return slots[i];
    }

    public int[] slots() {
        return Arrays.copyOf(slots, size);
    }

    private int oldestExcluding(int excluded) {
        int oldest = -1;
        for (int i = 0; i < size; i++) {
            if (slots[i] == excluded) {
                continue;
            }
            if (oldest < 0 || arrival[i] < arrival[oldest]) {
                oldest = i;
            }
        }
        return oldest < 0 ? 0 : oldest;
    }

    private int indexOf(int id) {
        return indexIn(slots, size, id);
    }

    private static int indexIn(int[] values, int count, int id) {
        for (int i = 0; i < count; i++) {
            if (values[i] == id) {
                return i;
            }
        }
        return -1;
    }
}
