package s3;

/** Live {@link AutoPvp}.
 *
 *  <p>The per-tick target view reads the scene char list directly.
 *  Attack issuance converts {@code charId}s back to scene references at
 *  send time via {@link EntityRegistry#findChar(int)}. */
public final class LiveAutoPvp implements AutoPvp {

    /** Per-tick snapshot of the scene char list (no copy). */
    private MyVector chars;

    /** beginTick. */
    @Override
    public void beginTick() {
        // Holds the live scene vector, so it can change between beginTick and charAt.
        this.chars = GameScr.vCharInMap;
    }

    /** charCount. */
    @Override
    public int charCount() {
        return chars == null ? 0 : chars.size();
    }

    /** charAt. */
    @Override
    public boolean charAt(int index, PvpTarget out) {
        final MyVector v = chars;
        // Bounds are checked again because the vector may have shrunk since charCount.
        if (v == null || index < 0 || index >= v.size()) return false;
        final Object element;
        try {
            element = v.elementAt(index);
        } catch (Exception e) {
            // Stale index between the caller's charCount and this read
            // (vector mutated mid-walk) — skip cleanly.
            return false;
        }
        // Entries that are not Char are skipped by returning false.
        if (!(element instanceof Char)) return false;
        final Char c = (Char) element;
        out.set(c.charID, c.cx, c.cy, c.cHp, c.cTypePk);
        return true;
    }

    /** changePk. */
    @Override
    public void changePk(int pkType) {
        CombatRequests.changePk(Session_ME.getInstance(), pkType);
    }

    /** attackChars. */
    @Override
    public void attackChars(int[] charIds, int count) {
        if (charIds == null || count <= 0) return;
        final MyVector chars = new MyVector();
        for (int i = 0; i < count; i++) {
            // Ids that no longer resolve in the scene are dropped silently.
            final Char c = s3.EntityRegistry.findChar(charIds[i]);
            if (c != null) chars.addElement(c);
        }
        // Nothing is sent when none of the ids resolve.
        if (chars.size() <= 0) return;
        CombatRequests.sendPlayerAttack(Session_ME.getInstance(), new MyVector(), chars, 2);
    }

    /** maxPkTargets. */
    @Override
    public int maxPkTargets() {
        final Char me = Char.getMyChar();
        // Defaults to one target when no player or skill is set.
        return me != null && me.myskill != null ? me.myskill.maxFight : 1;
    }

    /** pkAvoidEnabled. */
    @Override
    public boolean pkAvoidEnabled() {
        return Char.pkAvoid;
    }

    /** autoZoneHopOnThreat. */
    @Override
    public boolean autoZoneHopOnThreat() {
        return Char.zoneHop;
    }

    /** autoReviveAndReturn. */
    @Override
    public boolean autoReviveAndReturn() {
        return Char.autoRevive;
    }

    /** explicitBossMask: bit0 = bossFlag1, bit1 = bossFlag2, bit2 =
     *  bossFlag3. When all three are unset, defaults to bit0. */
    @Override
    public int explicitBossMask() {
        int mask = 0;
        if (Char.bossFlag1) mask |= 1;
        if (Char.bossFlag2) mask |= 2;
        if (Char.bossFlag3) mask |= 4;
        // With no flag set the mask is 1, the same as bossFlag1 alone. Example: flags 1 and 3 give
        // 5.
        return mask == 0 ? 1 : mask;
    }

    /** targetMobTemplateId. */
    @Override
    public int targetMobTemplateId() {
        return NSOT_MOB.targetMobTemplateId();
    }

    /** expProgressPercent. */
    @Override
    public long expProgressPercent() {
        final Char me = Char.getMyChar();
        // Integer percent, truncated. Example: exp 999 toward a level threshold of 1000 gives 99.
        return me == null ? 0L : me.exp * 100L / GameScr.exps[me.clevel];
    }

    /** pkAutoSwitchEnabled. */
    @Override
    public boolean pkAutoSwitchEnabled() {
        return NSOT_MOB.nstglv();
    }

    /** pkAutoSwitchThreshold. */
    @Override
    public long pkAutoSwitchThreshold() {
        return PK_AM_PANEL.pkThreshold;
    }

    /** myPkCount. */
    @Override
    public int myPkCount() {
        final Char me = Char.getMyChar();
        // cPk is narrowed to int.
        return me == null ? 0 : (int) me.cPk;
    }

    /** pkExpDownActive. */
    @Override
    public boolean pkExpDownActive() {
        final Char me = Char.getMyChar();
        return me != null && me.cExpDown > 0L;
    }

    /** pkExpPercent. */
    @Override
    public long pkExpPercent() {
        final Char me = Char.getMyChar();
        if (me == null) return 0L;
        // While cExpDown is positive it replaces exp as the base, so the percent tracks it
        // instead.
        final long base = me.cExpDown > 0L ? me.cExpDown : me.exp;
        return base * 100L / GameScr.exps[me.clevel];
    }

    /** pkMapId. */
    @Override
    public int pkMapId() {
        return NSOT_MOB.nst_idMap;
    }

    /** pkWaitZone. */
    @Override
    public int pkWaitZone() {
        return NSOT_MOB.nst_khuCho;
    }

    /** pkFightZone. */
    @Override
    public int pkFightZone() {
        return NSOT_MOB.nst_khuDanh;
    }

    /** pkX. */
    @Override
    public int pkX() {
        return NSOT_MOB.nst_x;
    }

    /** pkY. */
    @Override
    public int pkY() {
        return NSOT_MOB.nst_y;
    }

    /** popup. */
    @Override
    public void popup(String message) {
        ChatActions.addChatPopup(message);
    }
}
