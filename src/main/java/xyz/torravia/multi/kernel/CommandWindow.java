/*
 * Remembers the 64 most recent distinct command ids: the deque keeps arrival order for eviction,
 * and the set answers membership quickly.
 */
package xyz.torravia.multi.kernel;

import java.util.ArrayDeque;
import java.util.HashSet;

/** Fixed-capacity replay window for command identifiers. */
final class CommandWindow {
  static final int CAPACITY = 64;

  private final ArrayDeque<String> order = new ArrayDeque<>(CAPACITY + 1);
  private final HashSet<String> ids = new HashSet<>(CAPACITY * 2);

  boolean contains(String commandId) {
    return ids.contains(commandId);
  }

  void add(String commandId) {
    // A duplicate returns here, so it neither refreshes its age nor takes a second deque entry.
    if (!ids.add(commandId)) {
      return;
    }
    order.addLast(commandId);
    if (order.size() > CAPACITY) {
      ids.remove(order.removeFirst());
    }
  }
}
