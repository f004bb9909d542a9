package s1;

/** Hunt state kept across ticks while a job hunts on one map and zone. */
public final class AutoSession {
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

    public AutoSession(int mapId, int zoneId, int state) {
        this.mapId = mapId;
        this.zoneId = zoneId;
        this.state = state;
    }

    public void clearFocus() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** Locks target {@code id}, seen from (myX, myY) at (x, y), out of picking. */
    public void lockout(int id, int myX, int myY, int x, int y) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public boolean lockedOut(int id, int myX, int myY, int x, int y) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public int lockoutCount() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public void clearLockouts() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** Drops lockouts that no longer hold now that the player stands at (myX, myY). */
    public void pruneMoved(int myX, int myY) {
        throw new UnsupportedOperationException("[auto-core]");
    }
}
