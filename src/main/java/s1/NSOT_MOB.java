package s1;

/**
 * The legacy auto-hunt module ("tàn sát"): hunt spots and positions, the target template,
 * the leader and party roster, PK spot, loot settings, tracked buff items, the online window,
 * scheduled logout and keep-level. Its per-character switches persist under the records
 * {@code nstconnect}, {@code nstglv}, {@code nstvacuum}, {@code nstpickrange} and
 * {@code nsttargetmob}.
 */
public final class NSOT_MOB {

    /** A map/zone/position the hunt keeps to. */
    public static final class Spot {
        public int mapId;
        public int zoneId;
        public int x;
        public int y;
    }

    /** The loaded module; null while the hunt module is not loaded. */
    public static NSOT_MOB instance;
    /** The module the disposal batch restarts after it finishes. */
    public static NSOT_MOB mod_nst;
    /** The running hunt task; null when none runs. */
    public static Object activeTask;

    /** The spot the hunt follows. */
    public static Spot huntSpot;
    /** The saved hunt place (moved with the anchor). */
    public static Spot huntPlace;
    /** The area the hunt gathers to (moved by gather-to-leader). */
    public static Spot huntArea;

    /** Hunt radius in pixels around (huntCenterX, huntCenterY); 0 or less is none. */
    public static int huntRadius;
    public static int huntCenterX;
    public static int huntCenterY;

    /** Saved hunt positions, as parallel lists of Integer. */
    public static MyVector positionXs = new MyVector();
    public static MyVector positionYs = new MyVector();
    /** Points shown on the minimap while {@link #showPoints}, as parallel lists of Integer. */
    public static MyVector pointsX = new MyVector();
    public static MyVector pointsY = new MyVector();
    public static boolean showPoints;
    public static int selectedPoint;

    /** Item counts of the trade slots. */
    public static int[] slotCounts = new int[0];

    /** Party leader name; null when none is set. */
    public static String leaderName;

    /** PK spot: map, wait zone, fight zone, position. */
    public static int nst_idMap;
    public static int nst_khuCho;
    public static int nst_khuDanh;
    public static int nst_x;
    public static int nst_y;

    /** Set by the pickup path when the server refused a remote pickup; read-and-cleared. */
    public static boolean remotePickupRejected;

    /** Tick delay of the game loop. */
    public static int tickDelay;
    /** Idle time before an auto-jump. */
    public static long jumpIdleMs;
    /** Next-map speed used for the village change-map delay. */
    public static int villageChangeMapDelay;

    /** Stop everything and close once the level is about to go up. */
    public static boolean keepLevel;
    /** Time left before the scheduled logout; 0 or less is none. */
    public static long logoutRemaining;

    /** Online window: disconnect outside start..end. */
    public static boolean onlineWindowEnabled;
    public static int scheduleStartHour;
    public static int scheduleStartMinute;
    public static int scheduleEndHour;
    public static int scheduleEndMinute;

    /** Restarts the hunt; -1 keeps the current setting. */
    public void restart(int zoneId, int mapId) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static void releaseModule() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static void stopAllAuto() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static void resumeHunt(int templateId, int mapId, int zoneId) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** Template id of the running hunt; -2 when none is saved. */
    public static int huntTemplateId() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static int targetMobTemplateId() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static void setTargetMobTemplateId(int templateId) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static void applyHostPartyRoster(String leader, String[] members, boolean autoInvite) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static int groupMemberCount() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static String groupMemberAt(int index) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static boolean isGroupMember(String name) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static boolean autoInviteEnabled() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static boolean bagChoresEnabled() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** Keep the connection alive while idle. */
    public static boolean nstconnect() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** Automatic switch to negative PK. */
    public static boolean nstglv() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static void setNstglv(boolean value) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** Remote pickup ("hút đồ"). */
    public static boolean isVacuum() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static void setVacuum(boolean value) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static int pickupRange() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static void setPickupRange(int range) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** The item template is in the auto-use list. */
    public static boolean isAutoUse(int templateId) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** Tracked buff items: used again whenever their effect runs out. */
    public static int trackedItemCount() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static int trackedItemIdAt(int index) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static void removeTrackedItemAt(int index) {
        throw new UnsupportedOperationException("[auto-core]");
    }
}
