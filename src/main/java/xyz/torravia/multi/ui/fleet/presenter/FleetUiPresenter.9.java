package xyz.torravia.multi.ui.fleet.presenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;
import xyz.torravia.multi.control.AutoCommand;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.LeaderPosition;
import xyz.torravia.multi.fleet.PartyRole;
import xyz.torravia.multi.fleet.PatchPlan;
import xyz.torravia.multi.fleet.PoolSlot;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.ui.fleet.model.AccountLoginAction;
import xyz.torravia.multi.ui.fleet.model.AddPoolSlot;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.HandoverMode;

public final class FleetUiPresenter implements FleetUiActions, AutoCloseable {
  private final FleetControlPlane control;
  private final StagedSessionHostKernel kernel;
  private final LinkScreens links;
  private final LongSupplier clock;
  private final Set<String> selectedAccounts = new HashSet<>();
  /**
   * Only Boolean TRUE means paused; a missing entry means running.
   */
  private final Map<String, Boolean> poolPaused = new HashMap<>();
  private FleetRoute route = FleetRoute.OVERVIEW;

  // Currently selected pool id.
  private String selectedPoolId;

  // Last-clicked pool-grid seat awaiting a member-swap (bench pick).
  private String memberSwapPoolId = "";
  /**
   * -1 means no seat is picked and always goes with an empty memberSwapPoolId.
   */
  private int memberSwapSeatIndex = -1;

  // Transient view-mode per OPEN slot (OBSERVE = screen-isolation).
  private final Map<Integer, HandoverMode> slotHandover = new ConcurrentHashMap<>();

  // Accounts whose auto is resumed once their pool login reaches the game.
  // Keyed by account so it survives a slot reshuffle.
  private final java.util.Set<String> pendingPoolLoginAccounts =
      java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

  // Per-account start arguments for the main quest; read and removed by
  // applyEffectivePatchAndResumeAuto only in its start branch (level < 20).
  private final java.util.Map<String, java.util.Map<String, String>> pendingMainQuestStartArgs =
      new java.util.concurrent.ConcurrentHashMap<String, java.util.Map<String, String>>();

  // ── pool lifecycle / settings / patch ──────────────────────────────

  /** Set a pool's anchor; a negative map id clears it. */
  private void setPoolAnchorInternal(String poolId, int mapId, int zoneId) {
    // A null or empty pool id falls back to the currently selected pool.
    String pid = (poolId != null && !poolId.isEmpty()) ? poolId : selectedPoolId;
    // SOLO: ids are single seats with no topology pool, so they carry no anchor.
    if (pid == null || pid.startsWith("SOLO:")) return;
    TopologySnapshot t = control.topology().snapshot();
    FleetPool p = t.pool(pid);
    if (p == null) return;
    int resolvedMap = mapId;
    int resolvedZone = zoneId;
    int resolvedX = -1;
    int resolvedY = -1;
    if (mapId == -2) {
      // -2: resolve the anchor to the leader's current map/zone/coordinates.
      // Prefer the live session snapshot; fall back to the leader's
      // blackboard position. Give up when neither is known.
      String leaderAcc = leaderAccountOf(p);
      int leaderSlot = resolveAccountSlot(leaderAcc);
      SessionTelemetrySnapshot snap = (leaderSlot > 0)
          ? control.model().snapshot(leaderSlot) : null;
      if (snap != null && snap.mapId() >= 0) {
        resolvedMap = snap.mapId();
        resolvedZone = Math.max(0, snap.zoneId());
        resolvedX = snap.x();
        resolvedY = snap.y();
      } else {
        LeaderPosition lp =
            control.blackboard().read(p.id());
        // Returns without storing anything, so the pool keeps its previous anchor.
        if (lp == null || lp.mapId() < 0) {
          return;
        }
        resolvedMap = lp.mapId();
        resolvedZone = Math.max(0, lp.zoneId());
        resolvedX = lp.x();
        resolvedY = lp.y();
      }
    }
    // Anchor format is map:zone:x:y with the zone clamped to -1..29, e.g. map 12, zone 35, x 100,
    // y 200 gives "12:29:100:200". A negative map gives null, which clears the anchor; x and y
    // stay -1 unless they were resolved from the leader.
    String anchor = (resolvedMap < 0) ? null
        : resolvedMap + ":" + Math.max(-1, Math.min(29, resolvedZone))
          + ":" + resolvedX + ":" + resolvedY;
    // Only the anchor changes; id, name, seats, profile and schedule are copied from the current
    // pool.
    FleetPool updated = new FleetPool(p.id(), p.name(), p.slots(), p.profileId(), p.schedule(), anchor);
    control.topology().putPool(updated);
    control.refresh();
    reapplyPoolRolePatches(updated);
  }

  /**
   * Candidates for adding to a pool: unpooled accounts first, then the
   * members of every other pool (the target pool's own members are excluded).
   */
  private List<AddPoolSlot> buildPartyCandidates(
      TopologySnapshot t, FleetPool targetPool) {
    List<AddPoolSlot> out = new ArrayList<AddPoolSlot>();
    for (String acc : unpooledAccounts(t)) {
      int s = resolveAccountSlot(acc);
      SessionTelemetrySnapshot snap = (s > 0) ? control.model().snapshot(s) : null;
      // Falls back to the account id when there is no snapshot or no character name.
      String charName = (snap != null && !snap.characterName().isEmpty()) ? snap.characterName() : acc;
      String detail = (snap != null && snap.level() > 0) ? "Lv." + snap.level() + " \u00b7 H\u00e0ng ch\u1edd" : "H\u00e0ng ch\u1edd";
      // BENCH marks an unpooled source; move treats the BENCH pool id as leaving a pool.
      out.add(new AddPoolSlot("BENCH", acc, charName, detail));
    }
    for (FleetPool other : t.pools()) {
      if (targetPool != null && other.id().equals(targetPool.id())) continue;
      for (PoolSlot seat : other.slots()) {
        int s = resolveAccountSlot(seat.accountId());
        SessionTelemetrySnapshot snap = (s > 0) ? control.model().snapshot(s) : null;
        String charName = (snap != null && !snap.characterName().isEmpty()) ? snap.characterName() : seat.accountId();
        String detail = roleLabel(seat.role()) + (snap != null && snap.level() > 0 ? " \u00b7 Lv." + snap.level() : "");
        out.add(new AddPoolSlot(other.name(), seat.accountId(), charName, detail));
      }
    }
    return out;
  }

  private void each(String poolId, AutoCommandType type) {
    each(poolId, type, Collections.<String, String>emptyMap());
  }

  /** {@code SOLO:<slot>} targets one seat, else every member of the pool. */
  private void each(String poolId, AutoCommandType type, Map<String, String> args) {
    if (poolId != null && poolId.startsWith("SOLO:")) {
      // A SOLO: id that yields no positive slot sends nothing.
      int s = parseSoloSlot(poolId);
      if (s > 0) command(s, type, args);
      return;
    }
    FleetPool p = control.topology().snapshot().pool(poolId);
    if (p == null) return;
    for (PoolSlot s : p.slots()) {
      int slot = control.slotOfAccount(s.accountId());
      if (slot > 0) command(slot, type, args);
    }
  }

  /** Each member receives GO_VILLAGE then SELL_TRASH_NOW. */
  private void eachVillageSell(String poolId) {
    if (poolId != null && poolId.startsWith("SOLO:")) {
      int s = parseSoloSlot(poolId);
      if (s > 0) {
        // GO_VILLAGE is always submitted before SELL_TRASH_NOW for the same slot.
        command(s, AutoCommandType.GO_VILLAGE);
        command(s, AutoCommandType.SELL_TRASH_NOW);
      }
      return;
    }
    FleetPool pool = control.topology().snapshot().pool(poolId);
    if (pool == null) return;
    for (PoolSlot seat : pool.slots()) {
      int slot = control.slotOfAccount(seat.accountId());
      if (slot > 0) {
        command(slot, AutoCommandType.GO_VILLAGE);
        command(slot, AutoCommandType.SELL_TRASH_NOW);
      }
    }
  }

  /** Drop the pending pool-login entries of every member of the pool. */
  private void clearPendingPoolLogin(String poolId) {
    if (poolId == null) return;
    FleetPool pool = control.topology().snapshot().pool(poolId);
    if (pool == null) return;
    for (PoolSlot seat : pool.slots()) {
      // Removal is keyed by account, so it works after slot reshuffles; null account ids are
      // skipped.
      if (seat.accountId() != null) pendingPoolLoginAccounts.remove(seat.accountId());
    }
  }

  /** Push the effective patch for the slot, then start the main quest or resume auto. */
  private void applyEffectivePatchAndResumeAuto(int slot) {
    if (slot <= 0) return;
    // A null, empty or blocked plan skips the patch, but the quest start or resume below still
    // happens.
    PatchPlan plan = control.settings().effectivePatch(slot, control.model().configState(slot));
    if (plan != null && plan.patch() != null && !plan.blocked()) {
      kernel.submit(plan.patch());
    }
    Map<String, Object> effective =
        control.settings().effectiveValues(slot, clock.getAsLong());
    // Only a Boolean TRUE starts the quest path; a missing or other value goes straight to
    // RESUME_AUTO.
    if (Boolean.TRUE.equals(effective.get("volatile.mainQuest"))) {
      SessionTelemetrySnapshot snap = control.model().snapshot(slot);
      // The account comes from the snapshot, falling back to the slot assignment when the name is
      // empty.
      String acc = (snap != null && !snap.accountName().isEmpty())
          ? snap.accountName() : control.slotAssignments().accountOf(slot);
      String charKey = control.characterKeyOfSlot(slot);
      // A missing snapshot is treated as below level 20, so the main quest is started.
      if (snap == null || snap.level() < 20) {
        // Take and remove the staged start arguments; if absent, build a
        // minimal set from the live snapshot.
        Map<String, String> startArgs = (acc != null) ? pendingMainQuestStartArgs.remove(acc) : null;
        if (startArgs == null) {
          startArgs = new LinkedHashMap<String, String>();
          startArgs.put("allocMode", "1");
          startArgs.put("resumeSaved", "1");
          // classId is passed only for values 1 to 6; otherwise the argument is omitted.
          if (snap != null && snap.classId() >= 1 && snap.classId() <= 6) {
            startArgs.put("classId", String.valueOf(snap.classId()));
          }
        }
        // OBSERVE is set before START_MAIN_QUEST is sent; this branch returns without RESUME_AUTO.
        slotHandover.put(slot, HandoverMode.OBSERVE);
        command(slot, AutoCommandType.START_MAIN_QUEST, startArgs);
        return;
      }
      // Level 20 or above: clear the main-quest flag so it does not fire again.
      if (charKey != null) {
        control.settings().setCharacterOverride(charKey, "volatile.mainQuest", Boolean.FALSE);
      }
      if (acc != null && !acc.isEmpty() && !acc.equals(charKey)) {
        control.settings().setCharacterOverride(acc, "volatile.mainQuest", Boolean.FALSE);
      }
    }
    command(slot, AutoCommandType.RESUME_AUTO);
  }

  /** Resume auto for pending pool-login accounts whose session is in game with a
   *  known config and character. The pending entry is removed before the work;
   *  accounts of paused pools are dropped without resuming. */
  private void reconcilePoolLoginsLocked(TopologySnapshot topology) {
    // Skips the scan over open slots when nothing is pending.
    if (pendingPoolLoginAccounts.isEmpty()) return;
    for (int slot : control.model().openSlots()) {
      SessionTelemetrySnapshot snap = control.model().snapshot(slot);
      if (snap == null) continue;
      if (snap.loginState() != LoginState.IN_GAME) continue;
      if (control.model().configState(slot) == null) continue;
      if (control.characterKeyOfSlot(slot) == null) continue;
      String account = snap.accountName();
      if (account == null || account.isEmpty()) {
        account = control.slotAssignments().accountOf(slot);
      }
      if (account == null || account.isEmpty()) continue;
      // The entry is removed before the paused check, so accounts of paused pools or of no pool
      // are dropped and never retried.
      if (!pendingPoolLoginAccounts.remove(account)) continue;
      FleetPool pool = topology.poolOfAccount(account);
      if (pool == null) continue;
      // A paused pool does not resume auto on relog.
      if (Boolean.TRUE.equals(poolPaused.get(pool.id()))) {
        continue;
      }
      applyEffectivePatchAndResumeAuto(slot);
    }
  }

  /** Reconnect every pool member whose open session is OFFLINE/RECONNECTING, and
   *  log in members without an open session. Unless the pool is paused, these
   *  accounts are queued for auto-resume after login. */
  private void reconnectFailed(String poolId) {
    if (poolId != null && poolId.startsWith("SOLO:")) {
      int s = parseSoloSlot(poolId);
      if (s > 0) {
        SessionTelemetrySnapshot snapshot = control.model().snapshot(s);
        if (snapshot != null
            && (snapshot.loginState() == LoginState.OFFLINE
                || snapshot.loginState() == LoginState.RECONNECTING)) {
          control.requestReconnect(s);
        }
      }
      return;
    }
    FleetPool pool = control.topology().snapshot().pool(poolId);
    if (pool == null) return;
    boolean paused = Boolean.TRUE.equals(poolPaused.get(poolId));
    for (PoolSlot seat : pool.slots()) {
      String acc = seat.accountId();
      int slot = control.slotOfAccount(acc);
      if (slot > 0) {
        SessionTelemetrySnapshot snapshot = control.model().snapshot(slot);
        // An open slot without a snapshot is skipped entirely, with neither a reconnect nor a
        // fresh login.
        if (snapshot == null) continue;
        if (snapshot.loginState() == LoginState.OFFLINE
            || snapshot.loginState() == LoginState.RECONNECTING) {
          // The account is queued before the reconnect request, so the entry already exists when
          // reconcilePoolLoginsLocked sees the session in game.
          if (!paused && acc != null && !acc.isEmpty()) {
            pendingPoolLoginAccounts.add(acc);
          }
          control.requestReconnect(slot); // dead socket → relog in place
        }
        // Sessions in any other login state are left alone.
        continue;
      }
      // No open session: log the account in.
      if (acc == null || acc.isEmpty()) continue;
      if (!paused) pendingPoolLoginAccounts.add(acc);
      links.accountLogin(acc, AccountLoginAction.LOGIN);
    }
    // The pool is restaged only while the pool screen shows this very pool.
    if (route == FleetRoute.POOL && poolId.equals(selectedPoolId)) {
      stagePoolOnGl(poolId, kernel.focusedSlot());
    }
  }

  /** Moves every member to the zone after the leader's current one, wrapping
   *  after zone 9. */
  private void changeZone(String poolId) {
    if (poolId != null && poolId.startsWith("SOLO:")) {
      int s = parseSoloSlot(poolId);
      if (s > 0) {
        SessionTelemetrySnapshot snap = control.model().snapshot(s);
        int curZone = snap == null ? 0 : snap.zoneId();
        // A null snapshot or a negative zone counts as zone 0, so the target becomes 1.
        int nextZone = (Math.max(0, curZone) + 1) % 10;
        Map<String, String> args = new HashMap<String, String>();
        args.put("zoneId", String.valueOf(nextZone));
        command(s, AutoCommandType.CHANGE_ZONE, args);
      }
      return;
    }
    FleetPool pool = control.topology().snapshot().pool(poolId);
    if (pool == null) return;
    Integer curZone = null;
    for (PoolSlot seat : pool.slots()) {
      int slot = control.slotOfAccount(seat.accountId());
      if (slot <= 0) continue;
      // The leader's zone wins; if no leader has an open slot, the first member with one is used.
      // E.g. a member in zone 3 listed first and the leader in zone 5 give next zone 6.
      if (seat.role() == PartyRole.LEADER || curZone == null) {
        curZone = control.model().snapshot(slot).zoneId();
      }
    }
    // With no member in an open slot the target is zone 1; zone 9 wraps to 0.
    int nextZone = (curZone == null) ? 1 : (Math.max(0, curZone) + 1) % 10;
    Map<String, String> args = new HashMap<String, String>();
    args.put("zoneId", String.valueOf(nextZone));
    each(poolId, AutoCommandType.CHANGE_ZONE, args);
  }

  // ── command fan-out + selection ────────────────────────────────────

  private void command(int slot, AutoCommandType type) {
    command(slot, type, Collections.<String, String>emptyMap());
  }

  /** Submits a user command for the slot. */
  private void command(int slot, AutoCommandType type, Map<String, String> args) {
    // Every command gets a fresh random id and USER origin.
    kernel.submit(new AutoCommand(UUID.randomUUID().toString(),
        slot, type, args, CommandOrigin.USER, null));
  }

  /**
   * Pushes each selected account's effective patch without resuming auto.
   */
  private void applySelected() {
    for (String accountId : selectedAccounts) {
      int s = control.slotOfAccount(accountId);
      PatchPlan plan = control.settings().effectivePatch(s, control.model().configState(s));
      if (plan.patch() != null && !plan.blocked()) {
        kernel.submit(plan.patch());
      }
    }
  }

  // ── move / dissolve ────────────────────────────────────────────────

  private void move(String account, String poolId, int index) {
    TopologySnapshot t = control.topology().snapshot();
    // DISSOLVE:<id> removes that pool; the id is trimmed and a blank id does nothing.
    if (poolId != null && poolId.startsWith("DISSOLVE:")) {
      String targetId = poolId.substring("DISSOLVE:".length()).trim();
      if (!targetId.isEmpty()) {
        FleetPool dissolving = t.pool(targetId);
        if (dissolving != null) {
          // Leave-party goes to every member before the pool is removed, while its seats can still
          // be read.
          for (PoolSlot s : dissolving.slots()) sendLeaveParty(null, s.accountId());
        }
        control.topology().removePool(targetId);
        // Selection and swap state that point at the removed pool are cleared so nothing refers to
        // it.
        if (targetId.equals(selectedPoolId)) { selectedPoolId = null; route = FleetRoute.ROSTER; }
        if (targetId.equals(memberSwapPoolId)) { memberSwapPoolId = ""; memberSwapSeatIndex = -1; }
      }
      return;
    }
    // Without an account, only a negative index with a pool id dissolves that
    // pool; anything else is ignored.
    if ((account == null || account.isEmpty())
        && (index >= 0 || poolId == null || poolId.isEmpty())) {
      return;
    }
    if (account != null && !account.isEmpty()) {
      FleetPool old = t.poolOfAccount(account);
      if (poolId != null && !poolId.isEmpty() && !"BENCH".equals(poolId)) {
        FleetPool p = t.pool(poolId);
        if (p == null) return;
        // A move within the same pool reorders it: index 0 promotes, a positive index repositions,
        // and a negative index only clears the swap state.
        if (old != null && old.id().equals(p.id())) {
          if (index == 0) {
            promoteLeaderInternal(p.id(), account);
          } else if (index > 0) {
            List<PoolSlot> reordered = new ArrayList<PoolSlot>(p.slots());
            PoolSlot self = null;
            // Walks backwards so removing entries does not shift the indexes still to visit; every
            // copy of the account is dropped, and self ends up as the lowest-index copy.
            for (int i = reordered.size() - 1; i >= 0; i--) {
              if (reordered.get(i).accountId().equals(account)) self = reordered.remove(i);
            }
            if (self != null) {
              // The index is clamped after the removal, e.g. 3 seats minus the mover leaves 2, so
              // index 5 appends at position 2.
              reordered.add(Math.max(0, Math.min(index, reordered.size())), self);
              FleetPool updated = new FleetPool(p.id(), p.name(), ensureLeader(reordered),
                  p.profileId(), p.schedule(), p.anchor());
              control.topology().putPool(updated);
              control.refresh();
              reapplyPoolRolePatches(updated);
              syncPoolPartyRoster(updated.id(), false);
              if (p.id().equals(selectedPoolId)) stagePoolOnGl(p.id(), kernel.focusedSlot());
            }
          }
          // Cancel any stale member-swap source on reorder/promote.
          memberSwapPoolId = "";
          memberSwapSeatIndex = -1;
          return;
        }
        List<PoolSlot> targetSeats = new ArrayList<PoolSlot>(p.slots());
        int effectiveIndex = index;
        // A negative index into a full pool (6 seats) falls back to the seat last clicked for a
        // member swap, but only if that click was on this same pool and the seat still exists.
        if (effectiveIndex < 0 && targetSeats.size() >= 6
            && p.id().equals(memberSwapPoolId)
            && memberSwapSeatIndex >= 0 && memberSwapSeatIndex < targetSeats.size()) {
          effectiveIndex = memberSwapSeatIndex;
        }
        // Cross-pool swap: the two accounts exchange seats, and each takes the role of the seat it
        // lands in.
        if (old != null && effectiveIndex >= 0 && effectiveIndex < targetSeats.size()) {
          List<PoolSlot> oldSeats = new ArrayList<PoolSlot>(old.slots());
          int oldIdx = -1;
          for (int i = 0; i < oldSeats.size(); i++) {
            if (oldSeats.get(i).accountId().equals(account)) { oldIdx = i; break; }
          }
          if (oldIdx >= 0) {
            PoolSlot oldSlot = oldSeats.get(oldIdx);
            PoolSlot displaced = targetSeats.get(effectiveIndex);
            // Both accounts get leave-party before the topology changes, while the old pools still
            // hold them.
            sendLeaveParty(old, account);
            sendLeaveParty(p, displaced.accountId());
            oldSeats.set(oldIdx, new PoolSlot(displaced.accountId(), oldSlot.role()));
            targetSeats.set(effectiveIndex, new PoolSlot(account, displaced.role()));
            // An account swapped into a leader seat (index 0) is kept as leader;
            // other swaps have no preferred leader.
            FleetPool updatedOld = new FleetPool(old.id(), old.name(),
                ensureLeader(oldSeats, oldIdx == 0 ? displaced.accountId() : null),
                old.profileId(), old.schedule(), old.anchor());
            FleetPool updatedTarget = new FleetPool(p.id(), p.name(),
                ensureLeader(targetSeats, effectiveIndex == 0 ? account : null),
                p.profileId(), p.schedule(), p.anchor());
            control.topology().putPool(updatedOld);
            control.topology().putPool(updatedTarget);
            control.refresh();
            reapplyPoolRolePatches(updatedOld);
            reapplyPoolRolePatches(updatedTarget);
            syncPoolPartyRoster(updatedOld.id(), false);
            syncPoolPartyRoster(updatedTarget.id(), false);
            memberSwapPoolId = "";
            memberSwapSeatIndex = -1;
            if (p.id().equals(selectedPoolId) || old.id().equals(selectedPoolId))
              stagePoolOnGl(selectedPoolId, kernel.focusedSlot());
            return;
          }
        }
        // An unpooled account placed on an occupied seat replaces the occupant, who is left
        // without a pool.
        if (old == null && effectiveIndex >= 0 && effectiveIndex < targetSeats.size()) {
          PoolSlot displaced = targetSeats.get(effectiveIndex);
          sendLeaveParty(p, displaced.accountId());
          targetSeats.set(effectiveIndex, new PoolSlot(account, displaced.role()));
          FleetPool updatedTarget = new FleetPool(p.id(), p.name(),
              ensureLeader(targetSeats, effectiveIndex == 0 ? account : null),
              p.profileId(), p.schedule(), p.anchor());
          control.topology().putPool(updatedTarget);
          control.refresh();
          reapplyPoolRolePatches(updatedTarget);
          syncPoolPartyRoster(updatedTarget.id(), false);
          memberSwapPoolId = "";
          memberSwapSeatIndex = -1;
          if (p.id().equals(selectedPoolId)) stagePoolOnGl(p.id(), kernel.focusedSlot());
          return;
        }
        // Appending stops at 6 seats; a full pool with no usable seat index is left unchanged, and
        // the swap state is kept.
        if (targetSeats.size() >= 6) return; // GROWTH cap
        // Role for an appended seat: LEADER when the pool is empty, QUAT when the account was QUAT
        // in its old pool or is a QUAT candidate, else MEMBER.
        PartyRole role = targetSeats.isEmpty() ? PartyRole.LEADER
            : (old != null && old.roleOf(account) == PartyRole.QUAT) ? PartyRole.QUAT
            : (isQuatCandidate(account) ? PartyRole.QUAT : PartyRole.MEMBER);
        if (old != null) {
          sendLeaveParty(old, account);
          List<PoolSlot> oldRemaining = new ArrayList<PoolSlot>();
          for (PoolSlot s : old.slots()) if (!s.accountId().equals(account)) oldRemaining.add(s);
          // Taking the last member out of the old pool deletes that pool rather than storing an
          // empty one.
          if (oldRemaining.isEmpty()) control.topology().removePool(old.id());
          else {
            // No refresh here; the single refresh after the target pool is stored covers both
            // pools.
            FleetPool updatedOld = new FleetPool(old.id(), old.name(),
                ensureLeader(oldRemaining), old.profileId(), old.schedule(), old.anchor());
            control.topology().putPool(updatedOld);
            reapplyPoolRolePatches(updatedOld);
            syncPoolPartyRoster(updatedOld.id(), false);
          }
        }
        targetSeats.add(new PoolSlot(account, role));
        FleetPool updatedTarget = new FleetPool(p.id(), p.name(),
            ensureLeader(targetSeats), p.profileId(), p.schedule(), p.anchor());
        control.topology().putPool(updatedTarget);
        control.refresh();
        reapplyPoolRolePatches(updatedTarget);
        syncPoolPartyRoster(updatedTarget.id(), false);
        memberSwapPoolId = "";
        memberSwapSeatIndex = -1;
        if (p.id().equals(selectedPoolId)) stagePoolOnGl(p.id(), kernel.focusedSlot());
        return;
      } else {
        // Benching an account that is in no pool does nothing.
        if (old == null) return;
        sendLeaveParty(old, account);
        List<PoolSlot> remaining = new ArrayList<PoolSlot>();
        for (PoolSlot s : old.slots()) if (!s.accountId().equals(account)) remaining.add(s);
        if (remaining.isEmpty()) {
          control.topology().removePool(old.id());
          if (old.id().equals(selectedPoolId)) { selectedPoolId = null; route = FleetRoute.ROSTER; }
        } else {
          FleetPool updatedOld = new FleetPool(old.id(), old.name(), ensureLeader(remaining),
              old.profileId(), old.schedule(), old.anchor());
          control.topology().putPool(updatedOld);
          control.refresh();
          reapplyPoolRolePatches(updatedOld);
          syncPoolPartyRoster(updatedOld.id(), false);
          if (old.id().equals(selectedPoolId)) stagePoolOnGl(old.id(), kernel.focusedSlot());
        }
        memberSwapPoolId = "";
        memberSwapSeatIndex = -1;
        return;
      }
    }
    // Reached only with no account, a negative index and a non-empty pool id. removePool runs even
    // when the id names no pool.
    FleetPool dissolving = t.pool(poolId);
    if (dissolving != null) {
      for (PoolSlot s : dissolving.slots()) sendLeaveParty(null, s.accountId());
    }
    control.topology().removePool(poolId);
    if (poolId.equals(selectedPoolId)) { selectedPoolId = null; route = FleetRoute.ROSTER; }
    if (poolId.equals(memberSwapPoolId)) { memberSwapPoolId = ""; memberSwapSeatIndex = -1; }
  }

}
