/*
 * Adapts live game client state to the AutoWorld and AutoLoot views that an automation runner
 * reads. beginTick captures the current mob list, the ground-item list (only when the runner may
 * loot) and a copy of the party leader's focused mob. target, targetCount, loot, lootCount and
 * leaderFocus read those captured values, so beginTick must run first in each tick. Most other
 * queries read the character, tile map or NSOT_MOB state directly at call time. When a hunt spec
 * is active, syncSpecOwner pushes its filter and boss mask to the runner before each tick, loot
 * read and attack.
 */
package s2;

public final class LiveAutoWorld implements AutoWorld, AutoLoot {
    /**
     * Captured by beginTick; it stays null until the first tick, so ready() returns false and
     * targetCount() returns 0 before then.
     */
    private MyVector mobs;
    /**
     * Null when the runner may not loot at tick start, so lootCount returns 0 and loot, markTaken
     * and lootGone find nothing until the next tick.
     */
    private MyVector items;

    /**
     * With an active HuntSpec, registers the kill-quota owner with the spec's template filter and
     * boss mask; with no spec, the runner's owner is left unchanged.
     */
    private static void syncSpecOwner() {
        HuntSpec spec = HuntSpec.active;
        if (spec != null) {
            Auto.setRunnerOwner(KillQuotaOwner.instance(), spec.templateFilter, spec.bossMask);
        }
    }

    public void beginTick() {
        syncSpecOwner();
        mobs = GameScr.vMobAttack;
        // Loot permission is checked once per tick, so a change takes effect at the next
        // beginTick.
        items = Auto.runnerMayLoot() ? GameScr.vItemMap : null;
        // The leader's focus is copied now, so leaderFocus gives the same values for the whole
        // tick even if the leader switches mobs.
        snapshotLeaderFocus();
    }

    public int lootCount() {
        return items == null ? 0 : items.size();
    }

    public boolean loot(int index, AutoItem out) {
        syncSpecOwner();
        // Bounds are checked against the captured vector's current size, because it is the live
        // list and may have shrunk since the tick began.
        if (items == null || out == null || index < 0 || index >= items.size()) return false;
        ItemMap item = (ItemMap) items.elementAt(index);
        if (item == null) return false;
        // The runner decides eligibility for each item, and taken reflects the local flag set by
        // markTaken.
        out.set(item.itemMapId, item.xEnd, item.yEnd, Auto.runnerLootEligible(item), item.taken);
        return true;
    }

    public boolean pickUp(int itemId) {
        // Returns true once the request is sent; whether the item was picked up shows later
        // through lootGone.
        ItemRequests.pickItem(Session_ME.getInstance(), itemId);
        return true;
    }

    public void markTaken(int itemId) {
        ItemMap item = findLoot(itemId);
        if (item != null) {
            // Marks the item locally, with a time, so it reads as taken before the server removes
            // it from the list.
            item.taken = true;
            item.takenAtMs = System.currentTimeMillis();
        }
    }

    public boolean lootGone(int itemId) {
        ItemMap item = findLoot(itemId);
        // An item missing from the captured list, or with state 2, counts as gone.
        return item == null || item.state == 2;
    }

    public boolean remotePickupActive() {
        return NSOT_MOB.isVacuum();
    }

    /**
     * Read-and-clear: each rejection is reported to one caller, then the flag resets to false.
     */
    public boolean consumeRemotePickupRejected() {
        boolean rejected = NSOT_MOB.remotePickupRejected;
        NSOT_MOB.remotePickupRejected = false;
        return rejected;
    }

    private ItemMap findLoot(int itemId) {
        if (items == null) return null;
        for (int i = 0; i < items.size(); i++) {
            ItemMap item = (ItemMap) items.elementAt(i);
            if (item != null && item.itemMapId == itemId) return item;
        }
        return null;
    }

    public boolean ready() {
        // Not ready while loading or changing map, while dead or in statusMe 14 or 5, or before
        // any tick has captured a mob list.
        if (GameCanvas.isLoading || Char.ischangingMap) return false;
        Char me = Char.getMyChar();
        if (me == null || me.cHp <= 0 || me.statusMe == 14 || me.statusMe == 5) return false;
        return mobs != null;
    }

    public boolean captcha() {
        Char me = Char.getMyChar();
        return me != null && me.isCaptcha;
    }

    /**
     * Reusable buffer for the leader's focus; its contents are meaningful only while
     * hasLeaderFocus is true.
     */
    private final AutoTarget leaderFocusSnapshot = new AutoTarget();
    private boolean hasLeaderFocus;

    private void snapshotLeaderFocus() {
        Char leader = Auto.leaderChar();
        Mob focus = leader == null ? null : leader.mobFocus;
        if (focus == null) {
            hasLeaderFocus = false;
            return;
        }
        leaderFocusSnapshot.set(focus.mobId, focus.x, focus.y, focus.hp, focus.status,
            focus.templateId, focus.levelBoss, focus.xFirst, focus.yFirst, focus.isBoss);
        hasLeaderFocus = true;
    }

    public void reviveFromDeath() { ResourceRequests.returnTownFromDead(Session_ME.getInstance()); }
    public int mapId() { return TileMap.mapID; }
    public int zoneId() { return TileMap.zoneID; }
    public int mapWidth() { return TileMap.pixelWidth; }
    public int mapHeight() { return TileMap.pixelHeight; }
    public int myX() { Char me = Char.getMyChar(); return me == null ? 0 : me.cx; }
    public int myY() { Char me = Char.getMyChar(); return me == null ? 0 : me.cy; }
    public boolean dead() { Char me = Char.peekMyChar(); return me == null || me.cHp <= 0; }
    public int hpPercent() {
        Char me = Char.peekMyChar();
        if (me == null || me.cMaxHp <= 0) return 0;
        // Integer division truncates, so 999 of 1000 HP gives 99, and the clamp keeps values
        // inside 0..100.
        int v = me.cHp * 100 / me.cMaxHp;
        return v < 0 ? 0 : v > 100 ? 100 : v;
    }
    public int mpPercent() {
        Char me = Char.peekMyChar();
        if (me == null || me.cMaxMP <= 0) return 0;
        int v = me.cMP * 100 / me.cMaxMP;
        return v < 0 ? 0 : v > 100 ? 100 : v;
    }
    public boolean bagFull() { return Char.freeBagSlots() <= 0; }
    public int targetCount() { return mobs == null ? 0 : mobs.size(); }

    public boolean target(int index, AutoTarget out) {
        MyVector v = mobs;
        // The field is read once into a local, so the whole call works on a single list reference.
        if (v == null || index < 0 || index >= v.size()) return false;
        Object o;
        try {
            o = v.elementAt(index);
        } catch (Exception e) {
            return false;
        }
        if (!(o instanceof Mob)) return false;
        Mob m = (Mob) o;
        out.set(m.mobId, m.x, m.y, m.hp, m.status, m.templateId,
                m.levelBoss, m.xFirst, m.yFirst, m.isBoss);
        return true;
    }

    public boolean dungeonMode() {
        HuntSpec spec = HuntSpec.active;
        return spec != null ? spec.dungeon : Auto.runnerDungeonMode();
    }
    public boolean bossOnlyMap() {
        HuntSpec spec = HuntSpec.active;
        return spec != null ? spec.bossOnly : Auto.runnerBossOnlyMap();
    }
    public int huntPriorityMask() {
        // Bit 2 is set for priorityTriThuong and bit 4 for priorityHoVe, so both on gives 6; the
        // mask is 0 when priority hunting is off or the runner is in dungeon mode.
        return Char.huntPriorityOn && !Auto.runnerDungeonMode()
            ? (Char.priorityTriThuong ? 2 : 0)
            | (Char.priorityHoVe ? 4 : 0)
            : 0;
    }

    /**
     * A non-positive radius is reported as -1.
     */
    public int huntRadiusPx() { return NSOT_MOB.huntRadius <= 0 ? -1 : NSOT_MOB.huntRadius; }
    public boolean targetable(AutoTarget t) {
        return t != null && t.hp > 0 && t.status != 0 && t.status != 1;
    }
    public boolean accepted(AutoTarget t) {
        if (t == null) return false;
        HuntSpec spec = HuntSpec.active;
        if (spec != null) {
            // Without a template filter, a boss is refused unless the spec is for a dungeon or is
            // boss-only.
            if (spec.templateFilter < 0 && t.isBoss && !spec.dungeon && !spec.bossOnly) return false;
            // A negative spec mask falls back to the runner's boss mask.
            int mask = spec.bossMask >= 0 ? spec.bossMask : Auto.runnerBossMask();
            return spec.accepts(t.templateId, t.status, t.levelBoss, mask);
        }
        return Auto.runnerAccepts(t.templateId, t.status, t.levelBoss,
                t.x, t.y, t.xFirst, t.yFirst);
    }

    public int reachX() {
        Char me = Char.getMyChar();
        Skill skill = me == null ? null : me.myskill;
        int reach = 140;
        // Reach is the skill range plus 30, capped at 140: dx 60 gives 90, dx 200 gives 140, and
        // no skill gives 140.
        if (skill != null && skill.dx + 30 < reach) reach = skill.dx + 30;
        return reach;
    }
    public int reachY() {
        Char me = Char.getMyChar();
        Skill skill = me == null ? null : me.myskill;
        int reach = 140;
        if (skill != null && skill.dy + 30 < reach) reach = skill.dy + 30;
        return reach;
    }
    public int maxTargets() {
        Char me = Char.getMyChar();
        Skill skill = me == null ? null : me.myskill;
        // With no selected skill, one target at a time is assumed.
        return skill == null ? 1 : skill.maxFight;
    }
    public boolean walkable(int x, int y) { return TileMap.isTileType(x, y, 2); }
    public boolean isTransition(int x, int y) {
        if (TileMap.vGo == null) return false;
        for (int i = 0; i < TileMap.vGo.size(); i++) {
            Waypoint gate = (Waypoint) TileMap.vGo.elementAt(i);
            // Gate rectangles include their edges on both axes.
            if (gate != null && x >= gate.minX && x <= gate.maxX
                    && y >= gate.minY && y <= gate.maxY) return true;
        }
        return false;
    }
    public int ground(int y) { return TileMap.groundY(y); }
    public boolean walkTo(int x, int y) { return Char.walkTo(x, y); }

    public boolean canAttack(long now) {
        if (Char.isAttackDisabled()) return false;
        Char me = Char.getMyChar();
        if (me == null) return false;
        Skill skill = me.myskill;
        // An attack is allowed with no skill, with a skill that costs no mana, or when current MP
        // covers the cost.
        return skill == null || skill.manaUse <= 0 || me.cMP >= skill.manaUse;
    }

    // attack() falls back to another usable skill when the selected one is not usable;
    // a missing skill is traced once until an attack fires again.

    private static boolean ownsUsableAttackSkill(Char me, Skill skill) {
        // A skill counts only if SkillShortcuts accepts it at max MP and the same object, compared
        // by identity, is in vSkillFight.
        if (skill == null || me.vSkillFight == null
                || !SkillShortcuts.isUsableAttackSkill(skill, me.cMaxMP)) return false;
        for (int i = 0; i < me.vSkillFight.size(); i++) {
            if (me.vSkillFight.elementAt(i) == skill) return true;
        }
        return false;
    }

    public boolean attack(AutoTarget t, long now) {
        if (t == null) return false;
        // If the mob id no longer resolves to a live mob, the call returns false before any spec
        // sync or skill change.
        Mob mob = Auto.mobById(t.id);
        if (mob == null) return false;
        syncSpecOwner();
        Char me = Char.getMyChar();
        // Fallback order: keep the current attack skill, otherwise the character's selected skill,
        // otherwise the cheapest usable skill in vSkillFight.
        if (me != null && !ownsUsableAttackSkill(me, Auto.attackSkill)) {
            Auto.attackSkill = ownsUsableAttackSkill(me, me.myskill)
                ? me.myskill
                : SkillShortcuts.cheapestUsableAttackSkill(me.vSkillFight, me.cMaxMP);
            if (Auto.attackSkill == null && !noSkillTraced) {
                noSkillTraced = true;
                SessionTrace.record("AUTO HUNT NO ATTACK SKILL SELECTED");
            }
        }
        boolean fired = Auto.attackFromRunner(mob, now);
        if (fired) noSkillTraced = false;
        return fired;
    }

    private boolean noSkillTraced;

    public boolean hasLeader() { return Auto.leaderChar() != null; }
    public boolean leaderFocus(AutoTarget out) {
        // The snapshot is copied only when one exists and out is non-null.
        return hasLeaderFocus && out != null && copyLeaderFocus(out);
    }

    private boolean copyLeaderFocus(AutoTarget out) {
        out.copyFrom(leaderFocusSnapshot);
        return true;
    }
    public int leaderX() { Char leader = Auto.leaderChar(); return leader == null ? 0 : leader.cx; }
    public int leaderY() { Char leader = Auto.leaderChar(); return leader == null ? 0 : leader.cy; }
    public void trace(String what) { SessionTrace.record(what); }
    public void notifyPlayer(String text) {
        // The popup is shown only while a character exists.
        if (Char.peekMyChar() != null) ChatActions.addChatPopup(text);
    }
}
