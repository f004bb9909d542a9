package s1;

/** Hunt state kept across ticks while a job hunts on one map and zone. */
public final class AutoSession {
    /** At most this many targets are locked out; a new lockout replaces the oldest. */
    private static final int MAX_LOCKOUTS = 16;
    /**
     * A lockout holds while the player stays within this many pixels (per axis) of where it was
     * locked out, and while the target stays within it of where it stood then.
     */
    private static final int MOVED_PX = 72;

    public final int mapId;
    public final int zoneId;
    /** {@link HuntBehavior} state and when it was entered. */
    public int state;
    public long stateSince;
    /** The target being hunted, valid while {@link #hasFocus}. */
    public final AutoTarget focus = new AutoTarget();
    public boolean hasFocus;
    public long pursuitSince;
    public long lastWalk;
    public long leashGaveUpAt;

    // Parallel lists of the locked-out targets: id, player position, target position.
    private final int[] lockIds = new int[MAX_LOCKOUTS];
    private final int[] lockMyX = new int[MAX_LOCKOUTS];
    private final int[] lockMyY = new int[MAX_LOCKOUTS];
    private final int[] lockX = new int[MAX_LOCKOUTS];
    private final int[] lockY = new int[MAX_LOCKOUTS];
    private int lockCount;

    public AutoSession(int mapId, int zoneId, int state) {
        this.mapId = mapId;
        this.zoneId = zoneId;
        this.state = state;
    }

    public void clearFocus() {
        hasFocus = false;
    }

    /** Locks target {@code id}, seen from (myX, myY) at (x, y), out of picking. */
    public void lockout(int id, int myX, int myY, int x, int y) {
        // Locking out an id again updates its positions in place and keeps its age.
        int i = indexOf(id);
        if (i < 0) {
            // With all 16 in use, the oldest entry is dropped to make room.
            if (lockCount == MAX_LOCKOUTS) remove(0);
            i = lockCount++;
        }
        lockIds[i] = id;
        lockMyX[i] = myX;
        lockMyY[i] = myY;
        lockX[i] = x;
        lockY[i] = y;
    }

    public boolean lockedOut(int id, int myX, int myY, int x, int y) {
        int i = indexOf(id);
        if (i < 0) return false;
        // A target that walked away from where it was out of reach may be reachable now.
        if (far(x, y, lockX[i], lockY[i])) {
            // Only the target's own movement is checked here; the player's movement is pruned by
            // pruneMoved.
            remove(i);
            return false;
        }
        return true;
    }

    public int lockoutCount() {
        return lockCount;
    }

    public void clearLockouts() {
        // The arrays are not wiped; entries past lockCount are never read.
        lockCount = 0;
    }

    /** Drops lockouts that no longer hold now that the player stands at (myX, myY). */
    public void pruneMoved(int myX, int myY) {
        // Walks backwards, so the shift in remove cannot skip the entry after a removed one.
        for (int i = lockCount - 1; i >= 0; i--) {
            if (far(myX, myY, lockMyX[i], lockMyY[i])) remove(i);
        }
    }

    private int indexOf(int id) {
        for (int i = 0; i < lockCount; i++) {
            if (lockIds[i] == id) return i;
        }
        return -1;
    }

    private void remove(int i) {
        lockCount--;
        for (int j = i; j < lockCount; j++) {
            lockIds[j] = lockIds[j + 1];
            lockMyX[j] = lockMyX[j + 1];
            lockMyY[j] = lockMyY[j + 1];
            lockX[j] = lockX[j + 1];
            lockY[j] = lockY[j + 1];
        }
    }

    private static boolean far(int ax, int ay, int bx, int by) {
        // Per axis, strictly greater: a move of 72 px still holds the lockout, while 73 px on
        // either axis drops it.
        return Math.abs(ax - bx) > MOVED_PX || Math.abs(ay - by) > MOVED_PX;
    }
}
