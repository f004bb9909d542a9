/*
 * Answers the cave automation's questions from live client state: map id, and character level and
 * id from the local character (-1 when none is loaded), plus schedule, token and run-count
 * settings from the menu. Claim queries and claims go out through the shared session, and the
 * token is found in and used from the bag by its item id.
 */
package s2;

public final class LiveAutoCaveGate implements AutoCaveGate {

    // Item id of the cave token looked up in the bag.
    private static final int TOKEN_ITEM_ID = 280;

    public LiveAutoCaveGate() {
    }

    @Override
    public int mapId() {
        return TileMap.mapID;
    }

    @Override
    public int charLevel() {
        Char me = Char.peekMyChar();
        // Returns -1 rather than a level when no character is loaded, so callers must treat
        // negative values as unknown.
        return me == null ? -1 : me.clevel;
    }

    @Override
    public boolean scheduleEnabled() {
        return MenuHangDong.autohd();
    }

    @Override
    public int scheduledHour() {
        return MenuHangDong.gioHd();
    }

    @Override
    public int scheduledMinute() {
        return MenuHangDong.phutHd();
    }

    @Override
    public boolean tokenEnabled() {
        return MenuHangDong.autohdLbhd();
    }

    @Override
    public int tokenHour() {
        return MenuHangDong.gioHdLbhd();
    }

    @Override
    public int tokenMinute() {
        return MenuHangDong.phutHdLbhd();
    }

    @Override
    public int runCount() {
        return MenuHangDong.runCount();
    }

    @Override
    public int characterId() {
        Char me = Char.peekMyChar();
        return me == null ? -1 : me.charID;
    }

    @Override
    public boolean sendCaveClaimQuery(int characterId) {
        return CaveClaimWire.query(Session_ME.getInstance(), characterId);
    }

    @Override
    public boolean sendCaveClaim(int characterId, long generation) {
        // The generation value is passed to the wire helper unchanged, and its boolean result is
        // returned as is.
        return CaveClaimWire.sendClaim(Session_ME.getInstance(), characterId, generation);
    }

    @Override
    public boolean hasToken() {
        return Char.hasItem(TOKEN_ITEM_ID);
    }

    @Override
    public void useToken() {
        // Uses the token from its bag slot, if the character carries one.
        Item item = Char.findItem(TOKEN_ITEM_ID);
        // Does nothing when the bag holds no token. This lookup is separate from hasToken, so the
        // item can be gone by the time it runs.
        if (item == null) return;
        ItemRequests.useItem(Session_ME.getInstance(), item.indexUI);
    }
}
