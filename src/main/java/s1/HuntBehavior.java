package s1;

/**
 * Hunt state machine: picks a target, walks into reach, attacks it, and walks
 * back toward the leader when nothing is left to hunt.
 */
public final class HuntBehavior implements AutoBehavior {

    /** Nothing to hunt; keeps scanning. */
    public static final int IDLE = 0;
    /** Choosing a target. */
    public static final int PICKING = 1;
    /** Target chosen, not yet in reach. */
    public static final int ACQUIRING = 2;
    /** One-tick hop back to ACQUIRING after a walk command. */
    public static final int MOVING = 3;
    /** In reach of the focus; attacking. */
    public static final int ATTACKING = 4;
    /** Captcha shown; hunting paused. */
    public static final int WAIT_CAPTCHA = 5;
    /** No targets and the leader is outside {@link #LEASH_PX}; walking back to the leader. */
    public static final int FOLLOWING = 6;

    /** Minimum time between walk commands. */
    public static final long WALK_INTERVAL_MS = 300L;

    /** Wait before lockouts are cleared when every target is locked out. */
    private static final long STALL_RESET_MS = 3000L;

    /** Time allowed to reach one focus before it is locked out. */
    private static final long PURSUIT_TIMEOUT_MS = 6000L;

    /** Time allowed for one walk back to the leader. */
    private static final long LEASH_GIVEUP_MS = 8000L;

    /** Wait after giving up on the leader before following again. */
    private static final long LEASH_RETRY_MS = 15000L;

    /** Leader distance beyond which an idle hunt walks back. */
    public static final int LEASH_PX = 300;

    /** Horizontal step of the spot search. */
    public static final int SCAN_STEP_X = 12;
    /** Vertical step of the spot search. */
    public static final int SCAN_STEP_Y = 24;

    /**
     * Reused scratch objects. probe is overwritten by every scan. rank() is given neighbour so
     * that pick's loop keeps its current probe.
     */
    private final AutoTarget probe = new AutoTarget();
    private final AutoTarget neighbour = new AutoTarget();
    /** Out-parameter for {@link #findSpot}. */
    private final int[] spot = new int[2];

    /** Half-extents of the neighbourhood counted by {@link #rank}. */
    public static final int SPLASH_X = 100;
    public static final int SPLASH_Y = 50;

    @Override
    public void step(AutoWorld w, AutoSession s, long now) {
        // Pruning runs before the captcha check, so it happens every step, paused or not.
        s.pruneMoved(w.myX(), w.myY());
        // While a captcha shows, no other state runs. Afterwards hunting resumes from PICKING,
        // whatever the earlier state was.
        if (w.captcha()) {
            enter(w, s, WAIT_CAPTCHA, now);
            return;
        }
        if (s.state == WAIT_CAPTCHA) {
            enter(w, s, PICKING, now);
        }
        switch (s.state) {
            case IDLE:
                pick(w, s, now);
                break;
            case PICKING:
                pick(w, s, now);
                break;
            case ACQUIRING:
                acquire(w, s, now);
                break;
            // The walk already sent, so this step only hops back; while walking, acquire runs
            // every other step.
            case MOVING:
                enter(w, s, ACQUIRING, now);
                break;
            case ATTACKING:
                attack(w, s, now);
                break;
            case FOLLOWING:
                follow(w, s, now);
                break;
            default:
                enter(w, s, PICKING, now);
                break;
        }
    }

    /**
     * Switches the focus to the leader's target when it is huntable and not
     * already the focus. Returns true when it took over.
     */
    private boolean adoptLeaderTarget(AutoWorld w, AutoSession s, long now, int myX, int myY) {
        // Checked first in pick, acquire and attack, so the leader's target beats priority and
        // normal targets.
        if (!w.leaderFocus(probe)) return false;
        if (!w.targetable(probe) || !w.accepted(probe)
                || s.lockedOut(probe.id, myX, myY, probe.x, probe.y)) return false;
        // Already the focus: returns false so the caller goes on without resetting pursuitSince.
        if (s.hasFocus && s.focus.id == probe.id) return false;
        s.focus.copyFrom(probe);
        s.hasFocus = true;
        s.pursuitSince = now;
        enter(w, s, ACQUIRING, now);
        return true;
    }

    /**
     * Picks the highest-tier target whose tier is in the priority mask, nearest
     * first within a tier. Returns true when a focus was taken.
     */
    private boolean findPriority(AutoWorld w, AutoSession s, long now, int myX, int myY) {
        // Only tiers 1 and 2 have mask bits; other tiers never count as priority.
        int mask = w.huntPriorityMask();
        if (mask == 0) return false;
        int bestId = -1;
        int bestLb = -1;
        int bestDist = Integer.MAX_VALUE;
        int count = w.targetCount();
        for (int i = 0; i < count; ++i) {
            if (!w.target(i, probe)) break;
            if ((mask & maskBitForLevelBoss(probe.levelBoss)) == 0) continue;
            if (!w.targetable(probe) || !w.accepted(probe)
                    || s.lockedOut(probe.id, myX, myY, probe.x, probe.y)) continue;
            int d = dist(myX, myY, probe.x, probe.y);
            // bestLb starts at -1, so the first eligible target always wins at first.
            if (probe.levelBoss > bestLb || (probe.levelBoss == bestLb && d < bestDist)) {
                bestId = probe.id;
                bestLb = probe.levelBoss;
                bestDist = d;
            }
        }
        // probe now holds the last scanned target, so the best one is read again by id. It returns
        // false if it vanished in between.
        if (bestId < 0) return false;
        for (int i = 0; i < count; ++i) {
            if (!w.target(i, probe) || probe.id != bestId) continue;
            s.focus.copyFrom(probe);
            s.hasFocus = true;
            s.pursuitSince = now;
            enter(w, s, ACQUIRING, now);
            return true;
        }
        return false;
    }

    /** Priority mask bit for a levelBoss tier (2 for tier 1, 4 for tier 2). */
    private static int maskBitForLevelBoss(int levelBoss) {
        if (levelBoss == 1) return 2;
        if (levelBoss == 2) return 4;
        return 0;
    }

    private void pick(AutoWorld w, AutoSession s, long now) {
        int myX = w.myX();
        int myY = w.myY();
        if (adoptLeaderTarget(w, s, now, myX, myY)) return;
        if (findPriority(w, s, now, myX, myY)) return;
        // Selection rules:
        //  * boss-only dungeon map: the first boss found.
        //  * dungeon: lowest levelBoss tier, then topmost, then leftmost.
        //  * otherwise: highest rank, nearest breaks ties.
        int best = -1;
        int bestRank = -1, bestDist = Integer.MAX_VALUE;
        boolean dungeon = w.dungeonMode();
        boolean bossOnly = dungeon && w.bossOnlyMap();
        int bestLevel = -1, bestTop = -1, bestLeft = -1;
        int count = w.targetCount();
        for (int i = 0; i < count; ++i) {
            if (!w.target(i, probe)) break;
            if (!w.targetable(probe)) continue;
            if (!w.accepted(probe)) continue;
            if (s.lockedOut(probe.id, myX, myY, probe.x, probe.y)) continue;
            if (bossOnly) {
                // Takes the first boss in list order; distance is ignored.
                if (probe.isBoss) {
                    best = probe.id;
                    break;
                }
                continue;
            }
            if (dungeon) {
                // Dungeon order ignores distance and rank. bestTop == -1 marks that nothing has
                // been taken yet.
                boolean take = bestTop == -1 || probe.levelBoss < bestLevel
                        || (probe.levelBoss == bestLevel && (probe.yFirst < bestTop
                                || (probe.yFirst == bestTop && probe.xFirst < bestLeft)));
                if (take) {
                    best = probe.id;
                    bestLevel = probe.levelBoss;
                    bestTop = probe.yFirst;
                    bestLeft = probe.xFirst;
                }
                continue;
            }
            int rank = rank(w, probe, neighbour);
            int d = dist(myX, myY, probe.x, probe.y);
            if (rank > bestRank || (rank == bestRank && d < bestDist)) {
                bestRank = rank;
                bestDist = d;
                best = probe.id;
            }
        }

        if (best < 0) {
            // Nothing to hunt: walk back to a far leader unless a recent giveup is still cooling down.
            if (w.hasLeader()
                    && dist(myX, myY, w.leaderX(), w.leaderY()) > LEASH_PX
                    && (s.leashGaveUpAt == 0 || now - s.leashGaveUpAt >= LEASH_RETRY_MS)) {
                s.pursuitSince = now;
                enter(w, s, FOLLOWING, now);
                return;
            }
            // Every candidate locked out for a while: clear the lockouts and pick again.
            if (s.lockoutCount() > 0 && now - s.stateSince >= 3000) {
                s.clearLockouts();
                enter(w, s, PICKING, now);
                return;
            }
            enter(w, s, IDLE, now);
            return;
        }
        for (int i = 0; i < count; ++i) {
            if (!w.target(i, probe) || probe.id != best) continue;
            s.focus.copyFrom(probe);
            s.hasFocus = true;
            s.pursuitSince = now;
            enter(w, s, ACQUIRING, now);
            return;
        }
        // The chosen target left the list between the two loops.
        enter(w, s, IDLE, now);
    }

    private void acquire(AutoWorld w, AutoSession s, long now) {
        int myX = w.myX();
        int myY = w.myY();
        if (adoptLeaderTarget(w, s, now, myX, myY)) return;
        // Losing the focus picks again in this same step.
        if (!s.hasFocus || !refresh(w, s)) {
            enter(w, s, PICKING, now);
            pick(w, s, now);
            return;
        }
        // A normal focus gives way to a priority target.
        if (s.focus.levelBoss == 0
                && w.huntPriorityMask() != 0 && findPriority(w, s, now, myX, myY)) return;
        if (inReach(w, s.focus, myX, myY)) {
            s.pursuitSince = now;
            enter(w, s, ATTACKING, now);
            return;
        }
        // Pursuit took too long: lock the focus out and pick another.
        if (now - s.pursuitSince >= PURSUIT_TIMEOUT_MS) {
            s.lockout(s.focus.id, myX, myY, s.focus.x, s.focus.y);
            s.clearFocus();
            enter(w, s, PICKING, now);
            return;
        }
        // Throttled: nothing changes, so the focus is checked again next step.
        if (now - s.lastWalk < WALK_INTERVAL_MS) return;
        if (!findSpot(w, s.focus, myX, myY, spot)) {
            // No walkable spot in reach of the focus.
            s.lockout(s.focus.id, myX, myY, s.focus.x, s.focus.y);
            s.clearFocus();
            enter(w, s, PICKING, now);
            return;
        }
        if (!w.walkTo(spot[0], spot[1])) {
            s.lockout(s.focus.id, myX, myY, s.focus.x, s.focus.y);
            s.clearFocus();
            enter(w, s, PICKING, now);
            return;
        }
        s.lastWalk = now;
        enter(w, s, MOVING, now);
    }

    private void attack(AutoWorld w, AutoSession s, long now) {
        int myX = w.myX();
        int myY = w.myY();
        if (adoptLeaderTarget(w, s, now, myX, myY)) return;
        if (!s.hasFocus || !refresh(w, s)) {
            enter(w, s, PICKING, now);
            pick(w, s, now);
            return;
        }
        if (s.focus.levelBoss == 0
                && w.huntPriorityMask() != 0 && findPriority(w, s, now, myX, myY)) return;
        // pursuitSince restarts here, so the timeout counts from when the focus left reach.
        if (!inReach(w, s.focus, myX, myY)) {
            s.pursuitSince = now;
            enter(w, s, ACQUIRING, now);
            return;
        }
        if (w.canAttack(now)) w.attack(s.focus, now);
    }

    /**
     * FOLLOWING: walk toward the leader, throttled to {@link #WALK_INTERVAL_MS}.
     * Returns to PICKING once the leader is within {@link #LEASH_PX}, or after
     * {@link #LEASH_GIVEUP_MS} without getting there.
     */
    private void follow(AutoWorld w, AutoSession s, long now) {
        if (!w.hasLeader()) {
            enter(w, s, PICKING, now);
            return;
        }
        if (now - s.pursuitSince >= LEASH_GIVEUP_MS) {
            // Blocks following again in pick() for LEASH_RETRY_MS.
            s.leashGaveUpAt = now;
            enter(w, s, PICKING, now);
            return;
        }
        if (now - s.lastWalk >= WALK_INTERVAL_MS) {
            // Walk to the ground below the leader's current position.
            int lx = w.leaderX();
            int ly = w.ground(w.leaderY());
            // An unwalkable spot leaves lastWalk as it is, so the walk is tried again next step.
            if (w.walkable(lx, ly)) {
                w.walkTo(lx, ly);
                s.lastWalk = now;
            }
        }
        // Checked every step, whether or not a walk was sent.
        if (dist(w.myX(), w.myY(), w.leaderX(), w.leaderY()) <= LEASH_PX) {
            enter(w, s, PICKING, now);
        }
    }

    /**
     * Group rank: levelBoss in the high bits, the number of huntable targets
     * near {@code t} (itself included, capped at maxTargets) in the low four bits.
     */
    static int rank(AutoWorld w, AutoTarget t, AutoTarget scratch) {
        // Example: tier 1 with 3 neighbours gives (1<<4)|4 = 20. A higher tier outranks any group
        // while the group stays below 16.
        int cap = w.maxTargets();
        if (cap < 1) cap = 1;
        // Start at 1: the target itself counts.
        int group = 1;
        // Stops counting once the group reaches cap.
        for (int i = 0, n = w.targetCount(); i < n && group < cap; ++i) {
            if (!w.target(i, scratch)) break;
            if (scratch.id == t.id) continue;
            if (!w.targetable(scratch) || !w.accepted(scratch)) continue;
            if (abs(scratch.x - t.x) <= SPLASH_X && abs(scratch.y - t.y) <= SPLASH_Y) {
                ++group;
            }
        }
        return (t.levelBoss << 4) | (group & 0xF);
    }

    /**
     * Manhattan distance.
     */
    static int dist(int ax, int ay, int bx, int by) {
        return abs(ax - bx) + abs(ay - by);
    }

    /**
     * Box test on each axis separately, not dist().
     */
    private static boolean inReach(AutoWorld w, AutoTarget t, int myX, int myY) {
        return abs(myX - t.x) <= w.reachX() && abs(myY - t.y) <= w.reachY();
    }

    /**
     * Finds the walkable, non-transition ground spot within reach of the target
     * that is nearest to me. Returns false when there is none.
     */
    static boolean findSpot(AutoWorld w, AutoTarget t, int myX, int myY, int[] out) {
        int reachX = w.reachX();
        int reachY = w.reachY();
        int mapW = w.mapWidth();
        int mapH = w.mapHeight();
        boolean found = false;
        int bestDist = Integer.MAX_VALUE;
        for (int dy = -reachY; dy <= reachY; dy += SCAN_STEP_Y) {
            for (int dx = -reachX; dx <= reachX; dx += SCAN_STEP_X) {
                int px = t.x + dx;
                // Each y is snapped to ground, which can move it. Line 705 therefore checks reach
                // again.
                int py = w.ground(t.y + dy);
                // Map edges (0, width, height) are excluded.
                if (px <= 0 || px >= mapW || py <= 0 || py >= mapH) continue;
                if (abs(px - t.x) > reachX || abs(py - t.y) > reachY) continue;
                if (!w.walkable(px, py) || w.isTransition(px, py)) continue;
                int d = dist(myX, myY, px, py);
                // Strict < keeps the first spot found on ties, in top-to-bottom, left-to-right
                // scan order.
                if (d < bestDist) {
                    bestDist = d;
                    out[0] = px;
                    out[1] = py;
                    found = true;
                }
            }
        }
        return found;
    }

    /** Re-read the focus from the live list; dropped when gone or no longer huntable. */
    private boolean refresh(AutoWorld w, AutoSession s) {
        // A focus still listed but no longer huntable is cleared, the same as a missing one.
        for (int i = 0, n = w.targetCount(); i < n; ++i) {
            if (!w.target(i, probe)) break;
            if (probe.id != s.focus.id) continue;
            if (w.targetable(probe) && w.accepted(probe)) {
                s.focus.copyFrom(probe);
                return true;
            }
            s.clearFocus();
            return false;
        }
        s.clearFocus();
        return false;
    }

    private static final String[] TRACE =
        {"AUTO HUNT IDLE", "AUTO HUNT PICKING", "AUTO HUNT ACQUIRING",
         "AUTO HUNT MOVING", "AUTO HUNT ATTACKING", "AUTO HUNT WAIT_CAPTCHA",
         "AUTO HUNT FOLLOWING"};

    private static void enter(AutoWorld w, AutoSession s, int state, long now) {
        // Re-entering the same state keeps stateSince and emits no trace.
        if (s.state == state) return;
        s.state = state;
        s.stateSince = now;
        // TRACE must list labels in the same order as the state constants.
        w.trace(state >= 0 && state < TRACE.length ? TRACE[state] : ("AUTO HUNT ?" + state));
    }

    /** State label. */
    static String name(int state) {
        switch (state) {
            case IDLE:
                return "IDLE";
            case PICKING:
                return "PICKING";
            case ACQUIRING:
                return "ACQUIRING";
            case MOVING:
                return "MOVING";
            case ATTACKING:
                return "ATTACKING";
            case WAIT_CAPTCHA:
                return "WAIT_CAPTCHA";
            case FOLLOWING:
                return "FOLLOWING";
            default:
                return "?" + state;
        }
    }

    private static int abs(int v) {
        return v < 0 ? -v : v;
    }
}
