package s1;

/**
 * Live {@link AutoPvp}: owns the per-tick snapshot of the chars in the map and the
 * PK and attack sends — the attack goes out via {@link CombatRequests#sendPlayerAttack}.
 * {@link #beginTick} refreshes the snapshot; {@link #charCount}/{@link #charAt} read it.
 *
 * <p>Besides the snapshot, it answers read-only facts the kill-loop autos need: the boss
 * target mask, the target mob template id, exp progress and the PK auto-switch settings.
 */
public final class LiveAutoPvp implements AutoPvp {

    private MyVector chars;

    @Override
    public void beginTick() {
        // Holds a reference to the engine's vector, so its contents can change between beginTick
        // and the reads; charAt guards for that.
        chars = GameScr.vCharInMap;
    }

    @Override
    public int charCount() {
        return chars == null ? 0 : chars.size();
    }

    @Override
    public boolean charAt(int index, PvpTarget out) {
        MyVector v = chars;
        // Bounds are checked against the current size, since the list may have shrunk after
        // charCount was read.
        if (v == null || index < 0 || index >= v.size()) return false;
        Object o;
        try {
            o = v.elementAt(index);
        } catch (Exception e) {
            return false;
        }
        // Entries that are not Char are skipped.
        if (!(o instanceof Char)) return false;
        Char c = (Char) o;
        out.set(c.charID, c.cx, c.cy, c.cHp, c.cTypePk);
        return true;
    }

    @Override
    public void changePk(int pkType) {
        CombatRequests.changePk(Session_ME.getInstance(), pkType);
    }

    @Override
    public void attackChars(int[] charIds, int count) {
        if (charIds == null || count <= 0) return;
        // Resolve each id through the engine's id lookup; unresolvable ids drop out.
        MyVector chars = new MyVector();
        for (int i = 0; i < count; i++) {
            Char c = EntityRegistry.findChar(charIds[i]);
            if (c != null) chars.addElement(c);
        }
        // Nothing is sent when no id resolved.
        if (chars.size() > 0) {
            CombatRequests.sendPlayerAttack(Session_ME.getInstance(), // char-targeted attack
                    new MyVector(), chars, 2);
        }
    }

    @Override
    public int maxPkTargets() {
        Char me = Char.getMyChar();
        // Without a character or skill, one target is assumed.
        return (me == null || me.myskill == null) ? 1 : me.myskill.maxFight;
    }

    @Override
    public boolean pkAvoidEnabled() {
        return Char.pkAvoid;
    }

    @Override
    public boolean autoZoneHopOnThreat() {
        return Char.zoneHopOnThreat;
    }

    @Override
    public boolean autoReviveAndReturn() {
        return Char.reviveAndReturn;
    }

    /** Boss-target mask (first flag → 1, second → 2, third → 4).
     *  No set flag → 1. */
    @Override
    public int explicitBossMask() {
        int mask = 0;
        if (Char.bossTarget1) mask |= 1;
        if (Char.bossTarget2) mask |= 2;
        if (Char.bossTarget3) mask |= 4;
        // For example the first and third flags give 5; no flags set gives 1, as if only the first
        // were set.
        return mask == 0 ? 1 : mask;
    }

    /** Mob template id the hunt targets. */
    @Override
    public int targetMobTemplateId() { return NSOT_MOB.targetMobTemplateId(); }

    @Override
    public long expProgressPercent() {
        Char me = Char.getMyChar();
        if (me == null) return 0L;
        // the exp bar fill: current exp * 100 / exp needed for the level.
        return me.cExp * 100L / GameScr.exps[me.clevel];
    }

    /** PK auto-switch gate. */
    @Override
    public boolean pkAutoSwitchEnabled() { return NSOT_MOB.nstglv(); }

    /** The PK auto-switch threshold. */
    @Override
    public long pkAutoSwitchThreshold() { return PK_AM_PANEL.switchThreshold; }

    /** The char's PK count. */
    @Override
    public int myPkCount() {
        Char me = Char.getMyChar();
        return me == null ? 0 : me.cPk;
    }

    /** Nonzero {@code cExpDown} — the PK exp debuff is active. */
    @Override
    public boolean pkExpDownActive() {
        Char me = Char.getMyChar();
        return me != null && me.cExpDown > 0L;
    }

    /** {@code cExpDown} as a percentage of the level's exp, or the current exp when
     *  there is no debuff. */
    @Override
    public long pkExpPercent() {
        Char me = Char.getMyChar();
        if (me == null) return 0L;
        // For example cExpDown 300 with 1000 needed gives 30; without a debuff the current exp is
        // used instead.
        long base = me.cExpDown > 0L ? me.cExpDown : me.cExp;
        return base * 100L / GameScr.exps[me.clevel];
    }

    /** Post-switch destination map, zones and coordinates. */
    @Override
    public int pkMapId()     { return NSOT_MOB.nst_idMap; }
    @Override
    public int pkWaitZone()  { return NSOT_MOB.nst_khuCho; }
    @Override
    public int pkFightZone() { return NSOT_MOB.nst_khuDanh; }
    @Override
    public int pkX()         { return NSOT_MOB.nst_x; }
    @Override
    public int pkY()         { return NSOT_MOB.nst_y; }

    @Override
    public void popup(String message) {
        ChatActions.addChatPopup(message);
    }
}
