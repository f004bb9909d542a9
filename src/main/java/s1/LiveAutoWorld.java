/*
 * Connects the automation runner's world and loot interfaces to the live client state. beginTick
 * captures the monster list, the loot list (only when the runner may loot) and a copy of the
 * leader's focused mob. Later reads in the same tick use those captured references, so before the
 * first beginTick the lists are null: nothing is ready and there are no targets or loot.
 * Hunt-facing entry points first push the active hunt spec into Auto, so the runner's filter and
 * boss mask follow it. Target and loot reads copy fields into caller-owned AutoTarget and AutoItem
 * buffers instead of handing out game objects.
 */
package s1;

/**
 * Binds {@link AutoWorld} and {@link AutoLoot} to the live game state.
 */
public final class LiveAutoWorld implements AutoWorld, AutoLoot {
    // Pushes the active hunt spec's filter and boss mask into the shared Auto runner.
    private static void syncSpecOwner() {
        HuntSpec s = HuntSpec.active;
        // With no active spec nothing is pushed, so the runner keeps whichever owner was last set.
        if (s != null)
            Auto.setRunnerOwner(KillQuotaOwner.instance(), s.templateFilter, s.bossMask);
    }

    /**
     * Captured in beginTick and null until the first tick, which makes ready() false and
     * targetCount() zero.
     */
    private MyVector monsters;
    /**
     * Null whenever looting was not permitted at the last beginTick, so every loot method then
     * behaves as if the map had no items.
     */
    private MyVector items;

    @Override
    public void beginTick() {
        syncSpecOwner();
        // This is the live vector, not a copy, so its size can change during the tick; target()
        // guards against that.
        monsters = GameScr.vMobAttack;
        // Items are only exposed while the runner is allowed to loot.
        items = !Auto.runnerMayLoot() ? null : GameScr.vItemMap;
        // Taken here so that every leaderFocus() call in this tick returns the same mob, even if
        // the leader retargets mid-tick.
        snapshotLeaderFocus();
    }

    @Override
    public int lootCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean loot(int i, AutoItem out) {
        syncSpecOwner();
        // An out-of-range index, a null buffer or disabled looting all report false rather than
        // throwing.
        if (items == null || out == null || i < 0 || i >= items.size())
            return false;
        ItemMap m = (ItemMap) items.elementAt(i);
        if (m == null)
            return false;
        // The runner judges eligibility per item, after the owner was synced just above.
        out.set(m.itemMapId, m.xEnd, m.yEnd, Auto.runnerLootEligible(m), m.picked);
        return true;
    }

    @Override
    public boolean pickUp(int id) {
        // Direct request only; eligibility is decided elsewhere.
        ItemRequests.pickItem(Session_ME.getInstance(), id);
        // Returns true whatever the outcome; whether the item actually went is learned later
        // through lootGone.
        return true;
    }

    @Override
    public void markTaken(int id) {
        // Only items in this tick's list can be marked; an unknown id is ignored.
        ItemMap m = findLoot(id);
        if (m != null) {
            m.picked = true;
            m.pickedAt = System.currentTimeMillis();
        }
    }

    @Override
    public boolean lootGone(int id) {
        ItemMap m = findLoot(id);
        // An item missing from the tick's list, or with state 2, counts as gone; with looting
        // disabled every id counts as gone because findLoot returns null.
        return m == null || m.state == 2;
    }

    @Override
    public boolean remotePickupActive() {
        return NSOT_MOB.isVacuum();
    }

    @Override
    public boolean consumeRemotePickupRejected() {
        // Read-and-clear: a rejection is reported to one caller, and the flag then resets to
        // false.
        boolean r = NSOT_MOB.remotePickupRejected;
        NSOT_MOB.remotePickupRejected = false;
        return r;
    }

    /**
     * Linear scan by itemMapId over the captured list; returns the first match, or null when the
     * list is null.
     */
    private ItemMap findLoot(int id) {
        MyVector v = items;
        if (v == null)
            return null;
        for (int i = 0; i < v.size(); i++) {
            ItemMap m = (ItemMap) v.elementAt(i);
            if (m != null && m.itemMapId == id)
                return m;
        }
        return null;
    }

    @Override
    public boolean ready() {
        if (GameCanvas.isLoading || Char.ischangingMap)
            return false;
        Char me = Char.getMyChar();
        if (me == null)
            return false;
        // Dead or in a transient status (5, 14): not ready.
        if (me.cHp <= 0 || me.statusMe == 14 || me.statusMe == 5)
            return false;
        // Ready only once beginTick has captured a monster list.
        return monsters != null;
    }

    // Copy of the leader's focused mob, taken once per tick.
    private final AutoTarget leaderFocusSnapshot = new AutoTarget();
    /**
     * False when the leader has no focused mob, so leaderFocus() then reports nothing instead of
     * returning stale data.
     */
    private boolean hasLeaderFocus;
    /**
     * Limits the missing-attack-skill trace to once until an attack succeeds again.
     */
    private boolean noSkillTraced;

    private void snapshotLeaderFocus() {
        Char ldr = Auto.leaderChar();
        Mob m = ldr == null ? null : ldr.mobFocus;
        if (m == null) {
            hasLeaderFocus = false;
            return;
        }
        // Fields go in the same order as in target(), so both fill AutoTarget identically for a
        // given mob.
        leaderFocusSnapshot.set(m.mobId, m.x, m.y, m.hp, m.status, m.templateId, m.levelBoss, m.xFirst, m.yFirst,
                m.isBoss);
        hasLeaderFocus = true;
    }

    @Override
    public boolean captcha() {
        Char me = Char.getMyChar();
        return me != null && me.isCaptcha;
    }

    @Override
    public int mapId() {
        return TileMap.mapID;
    }

    @Override
    public int zoneId() {
        return TileMap.zoneID;
    }

    @Override
    public int mapWidth() {
        return TileMap.pixelWidth;
    }

    @Override
    public int mapHeight() {
        return TileMap.pixelHeight;
    }

    @Override
    public int myX() {
        Char me = Char.getMyChar();
        return me == null ? 0 : me.cx;
    }

    @Override
    public int myY() {
        Char me = Char.getMyChar();
        return me == null ? 0 : me.cy;
    }

    @Override
    public boolean dead() {
        // Uses peekMyChar, unlike the getMyChar calls elsewhere; a missing character counts as
        // dead.
        Char me = Char.peekMyChar();
        return me == null || me.cHp <= 0;
    }

    @Override
    public void reviveFromDeath() {
        // Quay về thành.
        ResourceRequests.returnTownFromDead(Session_ME.getInstance());
    }

    @Override
    public int hpPercent() {
        Char me = Char.peekMyChar();
        if (me == null || me.cMaxHp <= 0)
            return 0;
        // Integer percent clamped to 0..100: 350 of 1000 HP gives 35, and 1200 of 1000 gives 120,
        // which is clamped to 100.
        int v = me.cHp * 100 / me.cMaxHp;
        return v < 0 ? 0 : (v > 100 ? 100 : v);
    }

    @Override
    public int mpPercent() {
        Char me = Char.peekMyChar();
        if (me == null || me.cMaxMP <= 0)
            return 0;
        int v = me.cMP * 100 / me.cMaxMP;
        return v < 0 ? 0 : (v > 100 ? 100 : v);
    }

    @Override
    public boolean bagFull() {
        // Zero or negative free slots both count as full.
        return Char.freeBagSlots() <= 0;
    }

    @Override
    public int targetCount() {
        return monsters == null ? 0 : monsters.size();
    }

    @Override
    public boolean target(int index, AutoTarget out) {
        MyVector v = monsters;
        if (v == null || index < 0 || index >= v.size())
            return false;
        Object o;
        try {
            o = v.elementAt(index);
        } catch (Exception e) {
            // The list can shrink between the size check and the read.
            return false;
        }
        if (!(o instanceof Mob))
            return false;
        Mob m = (Mob) o;
        out.set(m.mobId, m.x, m.y, m.hp, m.status, m.templateId, m.levelBoss, m.xFirst, m.yFirst, m.isBoss);
        return true;
    }

    @Override
    public boolean dungeonMode() {
        // An active spec overrides the runner's setting.
        HuntSpec s = HuntSpec.active;
        return s != null ? s.dungeon : Auto.runnerDungeonMode();
    }

    @Override
    public boolean bossOnlyMap() {
        HuntSpec s = HuntSpec.active;
        // Same precedence as dungeonMode: the spec's flag first, else the runner's.
        return s != null ? s.bossOnly : Auto.runnerBossOnlyMap();
    }

    @Override
    public int huntPriorityMask() {
        // Checks the runner's dungeon mode directly, not dungeonMode(), so an active spec does not
        // affect it; otherwise bits 2 and 4 combine, and both flags set give 6.
        if (!Char.huntPriorityEnabled || Auto.runnerDungeonMode())
            return 0;
        return (Char.huntPriorityFlag2 ? 2 : 0) | (Char.huntPriorityFlag4 ? 4 : 0);
    }

    @Override
    public int huntRadiusPx() {
        // -1 means no radius.
        return NSOT_MOB.huntRadius <= 0 ? -1 : NSOT_MOB.huntRadius;
    }

    @Override
    public boolean targetable(AutoTarget t) {
        // Status 0 and 1 count as dead.
        return t != null && t.hp > 0 && t.status != 0 && t.status != 1;
    }

    @Override
    public boolean accepted(AutoTarget t) {
        if (t == null)
            return false;
        HuntSpec s = HuntSpec.active;
        if (s != null) {
            // Without a template filter, bosses are skipped outside dungeon and boss-only hunts.
            if (s.templateFilter < 0 && t.isBoss && !s.dungeon && !s.bossOnly)
                return false;
            // The spec's boss mask wins when set; otherwise the runner's.
            int mask = s.bossMask >= 0 ? s.bossMask : Auto.runnerBossMask();
            return s.accepts(t.templateId, t.status, t.levelBoss, mask);
        }
        // No spec: use the runner's policy.
        return Auto.runnerAccepts(t.templateId, t.status, t.levelBoss, t.x, t.y, t.xFirst, t.yFirst);
    }

    @Override
    public int reachX() {
        Char me = Char.getMyChar();
        Skill s = me == null ? null : me.myskill;
        // Reach is the skill's dx plus 30, capped at 140: dx 80 gives 110, dx 150 stays at 140,
        // and no skill gives 140.
        int r = 140;
        if (s != null && s.dx + 30 < r)
            r = s.dx + 30;
        return r;
    }

    @Override
    public int reachY() {
        Char me = Char.getMyChar();
        Skill s = me == null ? null : me.myskill;
        // Same rule on the vertical axis, using dy.
        int r = 140;
        if (s != null && s.dy + 30 < r)
            r = s.dy + 30;
        return r;
    }

    @Override
    public int maxTargets() {
        // No selected skill: single target.
        Char me = Char.getMyChar();
        Skill s = me == null ? null : me.myskill;
        // With a skill selected, its maxFight is returned unchanged.
        return s == null ? 1 : s.maxFight;
    }

    @Override
    public boolean walkable(int x, int y) {
        return TileMap.hasTileType(x, y, 2);
    }

    @Override
    public boolean isTransition(int x, int y) {
        // Inside any map gate rectangle.
        MyVector v = TileMap.vGo;
        if (v == null)
            return false;
        for (int i = 0; i < v.size(); i++) {
            Waypoint p = (Waypoint) v.elementAt(i);
            // Bounds are inclusive on all four sides; null gate entries are skipped.
            if (p != null && x >= p.minX && x <= p.maxX && y >= p.minY && y <= p.maxY)
                return true;
        }
        return false;
    }

    @Override
    public int ground(int y) {
        return TileMap.groundAt(y);
    }

    @Override
    public boolean walkTo(int x, int y) {
        return Char.walkToPoint(x, y);
    }

    @Override
    public boolean canAttack(long now) {
        if (Char.isAttackDisabled())
            return false;
        Char me = Char.getMyChar();
        if (me == null)
            return false;
        Skill s = me.myskill;
        // Free or no selected skill is always allowed; otherwise enough MP is needed.
        return s == null || s.manaUse <= 0 || me.cMP >= s.manaUse;
    }

    /** True when the skill is usable and present in the character's fight skill list. */
    private static boolean ownsUsableAttackSkill(Char c, Skill s) {
        // The match is by identity: the skill must be the very object held in vSkillFight.
        if (s == null || c.vSkillFight == null || !SkillShortcuts.isUsableAttackSkill(s, c.cMaxMP))
            return false;
        for (int i = 0; i < c.vSkillFight.size(); i++)
            if (c.vSkillFight.elementAt(i) == s)
                return true;
        return false;
    }

    @Override
    public boolean attack(AutoTarget t, long now) {
        if (t == null)
            return false;
        // The snapshot is resolved back to the live mob by id; a mob no longer found fails the
        // attack before any skill fallback.
        Mob m = Auto.mobById(t.id);
        if (m == null)
            return false;
        syncSpecOwner();
        Char me = Char.getMyChar();
        // With no character the fallback is skipped and the attack still runs with the current
        // Auto.attackSkill.
        if (me != null && !ownsUsableAttackSkill(me, Auto.attackSkill)) {
            Skill fb = ownsUsableAttackSkill(me, me.myskill) ? me.myskill
                    : SkillShortcuts.cheapestUsableAttackSkill(me.vSkillFight, me.cMaxMP);
            Auto.attackSkill = fb; // fall back to the selected skill, else the cheapest usable one
            // Traced once; noSkillTraced is rearmed after the next successful attack.
            if (fb == null && !noSkillTraced) {
                noSkillTraced = true;
                SessionTrace.record("AUTO HUNT NO ATTACK SKILL SELECTED");
            }
        }
        boolean ok = Auto.attackFromRunner(m, now);
        if (ok)
            noSkillTraced = false;
        return ok;
    }

    @Override
    public boolean hasLeader() {
        return Auto.leaderChar() != null;
    }

    @Override
    public boolean leaderFocus(AutoTarget out) {
        // Short-circuits: with no snapshot this tick or a null buffer, the buffer is left
        // untouched.
        return hasLeaderFocus && out != null && copyLeaderFocus(out);
    }

    // Copies the snapshot into the caller's buffer.
    private boolean copyLeaderFocus(AutoTarget out) {
        out.copyFrom(leaderFocusSnapshot);
        return true;
    }

    @Override
    public int leaderX() {
        Char l = Auto.leaderChar();
        // Reports 0 when there is no leader, the same default as myX.
        return l == null ? 0 : l.cx;
    }

    @Override
    public int leaderY() {
        Char l = Auto.leaderChar();
        return l == null ? 0 : l.cy;
    }

    @Override
    public void trace(String n) {
        SessionTrace.record(n);
    }

    @Override
    public void notifyPlayer(String text) {
        // Popups are skipped while no character is loaded.
        if (Char.peekMyChar() != null)
            ChatActions.addChatPopup(text);
    }
}
