package s1;

/**
 * Live {@link AutoCaveGate}: exposes the cave schedule settings, the character level and the
 * map id straight from the engine globals. It only reads the engine — never writes it — and
 * every value is re-read live on each call, so it is stateless (and carries no per-character
 * cache to go stale across a character switch).
 *
 * <p>{@link #characterId()} reads the live myChar and returns −1 while there is none. The
 * cave-claim packets are sent through {@link CaveClaimWire}; the token item is used through
 * {@link ItemRequests}.
 */
public final class LiveAutoCaveGate implements AutoCaveGate {

    @Override
    public int mapId() { return TileMap.mapID; }

    @Override
    public int charLevel() {
        // With no character present the level reads -1, so callers must treat a negative level as
        // unknown rather than as a real level.
        Char me = Char.peekMyChar();
        return me == null ? -1 : me.clevel;
    }

    @Override
    public boolean scheduleEnabled()  { return MenuHangDong.autohd(); }
    @Override
    public int     scheduledHour()    { return MenuHangDong.gioHd(); }
    @Override
    public int     scheduledMinute()  { return MenuHangDong.phutHd(); }
    @Override
    public boolean tokenEnabled()      { return MenuHangDong.autohdLbhd(); }
    @Override
    public int     tokenHour()         { return MenuHangDong.gioHdLbhd(); }
    @Override
    public int     tokenMinute()       { return MenuHangDong.phutHdLbhd(); }
    @Override
    public int     runCount()          { return MenuHangDong.runCount(); }

    @Override
    public int  characterId() {
        Char me = Char.peekMyChar();
        return me == null ? -1 : me.charID;
    }

    @Override
    public boolean sendCaveClaimQuery(int characterId) {
        // The session is fetched on every call; the result is whatever CaveClaimWire reports for
        // the send.
        return CaveClaimWire.query(Session_ME.getInstance(), characterId);
    }

    @Override
    public boolean sendCaveClaim(int characterId, long generation) {
        // The generation is passed through unchanged to the claim packet.
        return CaveClaimWire.sendClaim(Session_ME.getInstance(), characterId, generation);
    }

    @Override
    public boolean hasToken() { return Char.hasItem(280); }

    @Override
    public void useToken() {
        // The item is looked up again rather than relying on an earlier hasToken, so a token gone
        // between check and use makes this a no-op.
        Item it = Char.findItem(280);
        if (it == null) return;
        ItemRequests.useItem(Session_ME.getInstance(), it.indexUI);
    }
}
