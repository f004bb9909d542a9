/*
 * Assigns account ids to a fixed number of slot indexes: claim returns an account's existing slot,
 * else the first empty slot, else the slot with the smallest last-use stamp. The account displaced
 * by the last claim stays readable through evicted until the next claim or clear.
 */
package xyz.torravia.multi.ui.fleet.avatar;

/** Fixed table of atlas slots; a new account takes a free slot or evicts the least recently used one. */
final class AvatarAtlasSlots {
  private final String[] accounts;
  private final long[] used;
  private long sequence;
  private String evicted;

  AvatarAtlasSlots(int capacity) {
    if (capacity < 1) throw new IllegalArgumentException("atlas phải có ít nhất một ô");
    accounts = new String[capacity];
    used = new long[capacity];
  }

  int claim(String accountId) {
    evicted = null;
    for (int slot = 0; slot < accounts.length; slot++) if (accountId.equals(accounts[slot])) {
      // Stamps come from one counter bumped on every claim, so a smaller stamp means an older use.
      used[slot] = ++sequence;
      return slot;
    }
    int candidate = 0;
    for (int slot = 0; slot < accounts.length; slot++) {
      if (accounts[slot] == null) { candidate = slot; break; }
      if (used[slot] < used[candidate]) candidate = slot;
    }
    evicted = accounts[candidate];
    accounts[candidate] = accountId;
    used[candidate] = ++sequence;
    return candidate;
  }

  String evicted() {
    return evicted;
  }

  void clear() {
    for (int slot = 0; slot < accounts.length; slot++) {
      accounts[slot] = null;
      used[slot] = 0;
    }
    evicted = null;
    sequence = 0;
  }
}
