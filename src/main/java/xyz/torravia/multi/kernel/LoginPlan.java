/*
 * Validates a batch of per-slot logins and packs it into a plan, built either from device-link
 * tickets or from saved tokens. Each factory checks that the arrays are present, non-empty and of
 * equal length, rejects repeated slots (and, for tickets, repeated player ids), validates each
 * entry in order, then passes the request list to the private constructor. The constructor adopts
 * the caller's current trace context or starts a new system-origin root, so the whole batch shares
 * one trace. Ticket plans carry player ids and an acknowledgement callback; saved-token plans
 * carry neither.
 */
package xyz.torravia.multi.kernel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.link.DeviceLinkClient;
import xyz.torravia.multi.telemetry.TraceContext;

/** Validated login plan for a batch of slots, with one trace root. */
public final class LoginPlan {
  /**
   * Callback handed the player ids of a ticket batch; saved-token plans have no acknowledgement.
   */
  public interface BatchAcknowledgement {
    void acknowledge(int[] playerIds);
  }

  /**
   * One slot's login: ticket requests carry player id, username and ticket, while saved-token
   * requests use player id 0, null username and ticket, and savedToken true.
   */
  static final class Request { final int slot; final boolean leader;
    final int playerId; final String username, ticket; final boolean savedToken;
    Request(int slot, boolean leader, int playerId, String username,
        String ticket, boolean savedToken) { this.slot = slot; this.leader = leader;
      this.playerId = playerId; this.username = username; this.ticket = ticket;
      this.savedToken = savedToken; } }

  private final List<Request> requests; private final int[] playerIds;
  private final BatchAcknowledgement acknowledgement;
  private final TraceContext traceContext;

  private LoginPlan(List<Request> requests, int[] playerIds,
      BatchAcknowledgement acknowledgement) { this.requests = requests;
    this.playerIds = playerIds; this.acknowledgement = acknowledgement;
    // Reusing the active trace keeps this batch under the caller's trace; only when none is active
    // is a fresh root started.
    TraceContext current = TraceContext.current();
    this.traceContext = current == null ? TraceContext.startRoot(
        CommandOrigin.SYSTEM, -1, null, null) : current; }

  public static LoginPlan tickets(List<DeviceLinkClient.Ticket> tickets,
      int[] slots, boolean[] leaders, BatchAcknowledgement acknowledgement) {
    // Any null argument, mismatched length or empty list fails the whole batch with the same
    // message, which does not say which check failed.
    if (tickets == null || slots == null || leaders == null
        || acknowledgement == null
        || tickets.size() != slots.length || tickets.size() != leaders.length
        || tickets.isEmpty()) {
      throw new IllegalArgumentException("ticket batch is invalid");
    }
    List<Request> requests = new ArrayList<>(tickets.size());
    int[] playerIds = new int[tickets.size()]; Set<Integer> seenPlayers = new HashSet<>(),
        seenSlots = new HashSet<>();
    for (int i = 0; i < tickets.size(); i++) {
      DeviceLinkClient.Ticket ticket = tickets.get(i);
      // Set.add returns false on a repeat, so slots {1, 2, 1} fail at index 2 even when all player
      // ids differ, and nothing is built from the earlier entries.
      if (ticket == null || !seenPlayers.add(ticket.playerId())
          || !seenSlots.add(slots[i])) {
        throw new IllegalArgumentException("ticket batch is invalid");
      }
      validateTicket(slots[i], ticket.username(), ticket.ticket());
      requests.add(new Request(slots[i], leaders[i], ticket.playerId(),
          ticket.username(), ticket.ticket(), false));
      playerIds[i] = ticket.playerId();
    }
    return new LoginPlan(requests, playerIds, acknowledgement);
  }

  public static LoginPlan savedTokens(int[] slots, boolean[] leaders) {
    // Leaders must match slots one to one; an empty plan is rejected like a mismatch.
    if (slots == null || leaders == null || slots.length != leaders.length
        || slots.length == 0) {
      throw new IllegalArgumentException("saved-token plan is invalid");
    }
    List<Request> requests = new ArrayList<>(slots.length);
    Set<Integer> seenSlots = new HashSet<>();
    for (int i = 0; i < slots.length; i++) {
      // Saved tokens skip validateTicket, so the slot lower bound is checked here; slot 0 or a
      // repeated slot fails.
      if (slots[i] < 1 || !seenSlots.add(slots[i])) {
        throw new IllegalArgumentException("saved-token plan is invalid");
      }
      requests.add(new Request(slots[i], leaders[i], 0, null, null, true));
    }
    return new LoginPlan(requests, null, null);
  }

  /**
   * Same checks as the ticket factory but from parallel arrays; playerIds is cloned so later
   * changes to the caller's array do not reach the plan.
   */
  static LoginPlan ticketBatchForTest(int[] slots, boolean[] leaders,
      int[] playerIds, String[] usernames, String[] tickets,
      BatchAcknowledgement acknowledgement) {
    if (slots == null || leaders == null || playerIds == null || usernames == null
        || tickets == null || acknowledgement == null || slots.length == 0
        || slots.length != leaders.length || slots.length != playerIds.length
        || slots.length != usernames.length || slots.length != tickets.length) {
      throw new IllegalArgumentException("ticket batch is invalid");
    }
    List<Request> ordered = new ArrayList<>(slots.length);
    Set<Integer> seenPlayers = new HashSet<>(), seenSlots = new HashSet<>();
    for (int i = 0; i < slots.length; i++) {
      if (!seenPlayers.add(playerIds[i]) || !seenSlots.add(slots[i])) {
        throw new IllegalArgumentException("ticket batch is invalid");
      }
      validateTicket(slots[i], usernames[i], tickets[i]);
      ordered.add(new Request(slots[i], leaders[i], playerIds[i],
          usernames[i], tickets[i], false));
    }
    return new LoginPlan(ordered, playerIds.clone(), acknowledgement);
  }

  List<Request> requests() { return requests; }
  /**
   * Hands out a copy so callers cannot change the plan's ids; null for saved-token plans.
   */
  int[] playerIds() { return playerIds == null ? null : playerIds.clone(); }
  BatchAcknowledgement acknowledgement() { return acknowledgement; }
  TraceContext traceContext() { return traceContext; }

  /**
   * Slots start at 1; an empty username or ticket is rejected just like a null one.
   */
  private static void validateTicket(int slot, String username, String ticket) {
    if (slot < 1 || username == null || username.isEmpty()
        || ticket == null || ticket.isEmpty())
      throw new IllegalArgumentException("ticket batch is invalid");
  }
}
