/*
 * Adapts live game state for the cave-run gate. It reads the current map, the character's level
 * and id, and the schedule, token-schedule and run-count settings held by MenuHangDong. It sends
 * cave claim queries and claims through the session singleton, and checks for and uses the item
 * with TOKEN_ITEM_ID.
 */
package s3;

/** Live {@link AutoCaveGate}. */
public final class LiveAutoCaveGate implements AutoCaveGate {

    /** caveTokenItemId. */
    private static final int TOKEN_ITEM_ID = 280;

    /** mapId. */
    @Override
    public int mapId() { return TileMap.mapID; }

    /** charLevel. */
    @Override
    public int charLevel() {
        // A missing character yields -1 rather than a level, so callers can tell "no character"
        // apart from any real level.
        final Char me = Char.peekMyChar();
        return me == null ? -1 : me.clevel;
    }

    /** scheduleEnabled. */
    @Override
    public boolean scheduleEnabled() { return MenuHangDong.autohd(); }
    /** scheduledHour. */
    @Override
    public int scheduledHour() { return MenuHangDong.gioHd(); }
    /** scheduledMinute. */
    @Override
    public int scheduledMinute() { return MenuHangDong.phutHd(); }
    /** tokenEnabled. */
    @Override
    public boolean tokenEnabled() { return MenuHangDong.autohdLbhd(); }
    /** tokenHour. */
    @Override
    public int tokenHour() { return MenuHangDong.gioHdLbhd(); }
    /** tokenMinute. */
    @Override
    public int tokenMinute() { return MenuHangDong.phutHdLbhd(); }
    /** runCount. */
    @Override
    public int runCount() { return MenuHangDong.runCount(); }

    /** characterId. */
    @Override
    public int characterId() {
        // Uses the same -1 convention as charLevel when no character is active.
        final Char me = Char.peekMyChar();
        return me == null ? -1 : me.charID;
    }

    /** sendCaveClaimQuery. */
    @Override
    public boolean sendCaveClaimQuery(int characterId) {
        // The boolean is whatever CaveClaimWire.query reports; nothing is added or retried here.
        return CaveClaimWire.query(Session_ME.getInstance(), characterId);
    }

    /** sendCaveClaim. */
    @Override
    public boolean sendCaveClaim(int characterId, long generation) {
        // The generation value is forwarded unchanged, so the caller owns matching it to its
        // earlier query.
        return CaveClaimWire.sendClaim(Session_ME.getInstance(), characterId, generation);
    }

    /** hasToken. */
    @Override
    public boolean hasToken() {
        return Char.hasItem(TOKEN_ITEM_ID);
    }

    /** useToken. */
    @Override
    public void useToken() {
        final Item item = Char.findItem(TOKEN_ITEM_ID);
        // Without the token item nothing is sent, and the caller gets no signal.
        if (item == null) return;
        // The request names the item by its inventory UI slot (indexUI), not by item id.
        ItemRequests.useItem(Session_ME.getInstance(), item.indexUI);
    }
}
