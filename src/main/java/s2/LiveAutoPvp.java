/*
 * Supplies the PvP automation with the players on the current map, the local character's PK and
 * EXP figures, menu-set PK options and map coordinates, and the emitters for attacking players and
 * changing PK mode. Call beginTick once per tick before reading players, because charCount and
 * charAt read the list captured there. Attack targets are given as character ids and resolved
 * again through the entity registry just before sending.
 */
package s2;

/**
 * Binds the PvP automation to the live client: player scanner, PK settings and popups, and the
 * {@code CombatRequests} player-attack / change-PK emitters.
 */
public final class LiveAutoPvp implements AutoPvp {

    /**
     * Player list captured by the last beginTick. It is null before the first call, and charCount
     * then reads 0.
     */
    private MyVector chars;

    public LiveAutoPvp() {
    }

    @Override
    public void beginTick() {
        // Snapshot the map's player list for this tick.
        this.chars = GameScr.vCharInMap;
    }

    @Override
    public int charCount() {
        return chars == null ? 0 : chars.size();
    }

    @Override
    public boolean charAt(int index, PvpTarget out) {
        // Reads the field into a local so the bounds check and the read use the same list even if
        // beginTick runs in between.
        MyVector v = chars;
        if (v == null || index < 0 || index >= v.size()) {
            return false;
        }
        Object o;
        // Any exception from the read makes the method report false instead of propagating.
        try {
            o = v.elementAt(index);
        } catch (Exception e) {
            return false;
        }
        // Entries that are not Char are skipped, and the method returns false for them.
        if (!(o instanceof Char c)) {
            return false;
        }
        out.set(c.charID, c.cx, c.cy, c.cHp, c.cTypePk);
        return true;
    }

    @Override
    public void changePk(int pkType) {
        CombatRequests.changePk(Session_ME.getInstance(), pkType);
    }

    @Override
    public void attackChars(int[] charIds, int count) {
        if (charIds == null || count <= 0) {
            return;
        }
        // Ids that no longer resolve are dropped. If none resolve, no attack packet is sent.
        MyVector chars = new MyVector();
        for (int i = 0; i < count; i++) {
            Char c = EntityRegistry.findChar(charIds[i]);
            if (c != null) {
                chars.addElement(c);
            }
        }
        if (chars.size() > 0) {
            // The mob list passed here is empty, so only players are attacked.
            CombatRequests.sendPlayerAttack(Session_ME.getInstance(), new MyVector(), chars, 2);
        }
    }

    @Override
    public int maxPkTargets() {
        Char me = Char.getMyChar();
        if (me == null || me.myskill == null) {
            // Falls back to one target when there is no character or skill.
            return 1;
        }
        return me.myskill.maxFight;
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

    @Override
    public int explicitBossMask() {
        int mask = 0;
        if (Char.explicitBossFirst) {
            mask |= 1;
        }
        if (Char.explicitBossSecond) {
            mask |= 2;
        }
        if (Char.explicitBossThird) {
            mask |= 4;
        }
        // Each boss flag sets one bit (1, 2, 4). For example, second and third set gives 6. With
        // no flag set, the mask defaults to 1.
        return mask == 0 ? 1 : mask;
    }

    @Override
    public int targetMobTemplateId() {
        return NSOT_MOB.targetMobTemplateId();
    }

    @Override
    public long expProgressPercent() {
        Char me = Char.getMyChar();
        if (me == null) {
            return 0;
        }
        // Percent of the level's EXP. For example, cExp 450 against exps[clevel] 1000 gives 45.
        // The 100L keeps the multiplication in long arithmetic.
        return me.cExp * 100L / GameScr.exps[me.clevel];
    }

    @Override
    public boolean pkAutoSwitchEnabled() {
        return NSOT_MOB.nstglv();
    }

    @Override
    public long pkAutoSwitchThreshold() {
        return PK_AM_PANEL.pkThreshold;
    }

    @Override
    public int myPkCount() {
        Char me = Char.getMyChar();
        return me == null ? 0 : (int) me.cPk;
    }

    @Override
    public boolean pkExpDownActive() {
        Char me = Char.getMyChar();
        return me != null && me.cExpDown > 0;
    }

    @Override
    public long pkExpPercent() {
        Char me = Char.getMyChar();
        if (me == null) {
            return 0;
        }
        // While an EXP-down debt is positive, that debt is used as the base in place of current
        // EXP.
        long base = me.cExpDown > 0 ? me.cExpDown : me.cExp;
        return base * 100L / GameScr.exps[me.clevel];
    }

    @Override
    public int pkMapId() {
        return NSOT_MOB.nst_idMap;
    }

    @Override
    public int pkWaitZone() {
        return NSOT_MOB.nst_khuCho;
    }

    @Override
    public int pkFightZone() {
        return NSOT_MOB.nst_khuDanh;
    }

    @Override
    public int pkX() {
        return NSOT_MOB.nst_x;
    }

    @Override
    public int pkY() {
        return NSOT_MOB.nst_y;
    }

    @Override
    public void popup(String message) {
        ChatActions.addChatPopup(message);
    }
}
