/*
 * Exposes the live game's globals to the auto runner through the AutoWorld and AutoLoot
 * interfaces. beginTick captures the mob list, the drop list (only while the runner may loot) and
 * a copy of the leader's focused mob. targetCount, target, lootCount, loot and leaderFocus then
 * read those captured values, so beginTick has to run first on each tick. Target acceptance
 * follows the active HuntSpec when one exists and otherwise the runner's own settings. attack
 * picks a usable attack skill if needed and then hands the shot to Auto.
 */
package s3;

/** Per-tick view of the live game for the auto runner (targets, loot, self, map). */
public final class LiveAutoWorld implements AutoWorld, AutoLoot {

  /**
   * Set in beginTick. While it is null, ready() is false and targetCount() is 0.
   */
  private MyVector mobs;        // vMobAttack
  /**
   * While null, lootCount() is 0 and loot() is false. findLoot() also returns null, so lootGone()
   * reports every item as gone.
   */
  private MyVector items;       // vItemMap, or null while runnerMayLoot() is false
  /**
   * Does nothing when no spec is active. Otherwise it registers the kill-quota owner with the
   * spec's template filter and boss mask. It is called from beginTick, loot and attack, so the
   * owner follows the spec that is active at the time of each call.
   */
  private static void syncSpecOwner() {
    HuntSpec spec = HuntSpec.active;
    if (spec != null) {
      Auto.setRunnerOwner(KillQuotaOwner.instance(), spec.templateFilter, spec.bossMask);
    }
  }

  // ---- Loot source for the runner (bounded reads of the drop list) ----

  @Override
  public void beginTick() {
    syncSpecOwner();
    mobs = GameScr.vMobAttack;
    // Only the reference is captured, not the contents. The list can still change size during the
    // tick, which is why loot() checks bounds against the current size on every call.
    items = Auto.runnerMayLoot() ? GameScr.vItemMap : null;
    // Runs after the lists are captured, so the leader snapshot belongs to the same tick.
    snapshotLeaderFocus();
  }

  @Override public int lootCount() { return items == null ? 0 : items.size(); }

  @Override public boolean loot(int index, AutoItem out) {
    syncSpecOwner();
    if (items == null || out == null || index < 0 || index >= items.size()) return false;
    ItemMap it = (ItemMap) items.elementAt(index);
    if (it == null) return false;
    // Eligibility is decided by Auto.runnerLootEligible. The taken flag comes from the item as it
    // stands now.
    out.set(it.itemMapId, it.xEnd, it.yEnd, Auto.runnerLootEligible(it), it.taken);
    return true;
  }

  @Override public boolean pickUp(int itemId) {
    // Returns true as soon as the request is issued. Whether the pick-up happened is followed
    // through markTaken and lootGone.
    ItemRequests.pickItem(Session_ME.getInstance(), itemId);
    return true;
  }

  @Override public void markTaken(int itemId) {
    ItemMap it = findLoot(itemId);
    // Stamps the time in wall-clock milliseconds along with the taken flag.
    if (it != null) { it.taken = true; it.takenAt = System.currentTimeMillis(); }
  }

  @Override public boolean lootGone(int itemId) {
    ItemMap it = findLoot(itemId);
    // An item counts as gone if it is missing from this tick's list or if its state is 2.
    return it == null || it.state == 2;
  }

  @Override public boolean remotePickupActive() { return NSOT_MOB.isVacuum(); }

  @Override public boolean consumeRemotePickupRejected() {
    // Read-and-clear: each rejection is reported once, and later calls return false until the flag
    // is set again.
    boolean r = NSOT_MOB.remotePickupRejected;
    NSOT_MOB.remotePickupRejected = false;
    return r;
  }

  private ItemMap findLoot(int itemId) {
    MyVector list = items;
    if (list == null) return null;
    // Linear scan of the captured list. The first entry with a matching itemMapId wins.
    for (int i = 0; i < list.size(); i++) {
      ItemMap it = (ItemMap) list.elementAt(i);
      if (it != null && it.itemMapId == itemId) return it;
    }
    return null;
  }

  @Override
  public boolean ready() {
    // The runner is not ready during loading or a map change, with no character or zero HP, in
    // status 14 or 5, or before beginTick has captured a mob list.
    if (GameCanvas.isLoading || Char.ischangingMap) return false;
    Char me = Char.getMyChar();
    if (me == null || me.cHp <= 0) return false;
    if (me.statusMe == 14 || me.statusMe == 5) return false;
    if (mobs == null) return false;
    return true;
  }

  // Leader's focused mob, copied once per tick in beginTick().
  private final AutoTarget leaderFocusSnapshot = new AutoTarget();
  /**
   * noSkillTraced makes sure the "no attack skill" trace is written only once until an attack
   * fires again.
   */
  private boolean hasLeaderFocus, noSkillTraced;

  /**
   * Copies the focused mob's fields into the snapshot. leaderFocus then returns the same values
   * for the whole tick even if the live mob changes.
   */
  private void snapshotLeaderFocus() {
    Char leader = Auto.leaderChar();
    Mob focus = leader == null ? null : leader.mobFocus;
    if (focus == null) { hasLeaderFocus = false; return; }
    leaderFocusSnapshot.set(focus.mobId, focus.x, focus.y, focus.hp, focus.status, focus.templateId,
        focus.levelBoss, focus.xFirst, focus.yFirst, focus.isBoss);
    hasLeaderFocus = true;
  }
  @Override
  public boolean captcha() {
    Char me = Char.getMyChar();
    return me != null && me.isCaptcha;
  }

  // ---- Map / ban than ----

  @Override public int mapId() { return TileMap.mapID; }
  @Override public int zoneId() { return TileMap.zoneID; }
  @Override public int mapWidth() { return TileMap.pixelWidth; }
  @Override public int mapHeight() { return TileMap.pixelHeight; }
  /**
   * Coordinates are 0 when there is no character.
   */
  @Override public int myX() { Char me = Char.getMyChar(); return me == null ? 0 : me.cx; }
  @Override public int myY() { Char me = Char.getMyChar(); return me == null ? 0 : me.cy; }
  @Override public boolean dead() { Char me = Char.peekMyChar(); return me == null || me.cHp <= 0; }

  @Override public void reviveFromDeath() { ResourceRequests.returnTownFromDead(Session_ME.getInstance()); }

  @Override public int hpPercent() {
    Char me = Char.peekMyChar();
    if (me == null || me.cMaxHp <= 0) return 0;
    // Integer percentage. For example, 350 of 1000 HP gives 35. The clamp turns HP above max into
    // 100 and negative HP into 0.
    int pct = me.cHp * 100 / me.cMaxHp;
    return pct < 0 ? 0 : (pct > 100 ? 100 : pct);
  }
  @Override public int mpPercent() {
    Char me = Char.peekMyChar();
    if (me == null || me.cMaxMP <= 0) return 0;
    int pct = me.cMP * 100 / me.cMaxMP;
    return pct < 0 ? 0 : (pct > 100 ? 100 : pct);
  }
  @Override public boolean bagFull() { return Char.freeBagSlots() <= 0; }

  // ---- Muc tieu ----

  @Override public int targetCount() { return mobs == null ? 0 : mobs.size(); }

  @Override public boolean target(int index, AutoTarget out) {
    MyVector v = mobs;
    if (v == null || index < 0 || index >= v.size()) return false;
    Object o;
    // Guards against the list shrinking between the size check and the read. Entries that are not
    // Mob are skipped.
    try { o = v.elementAt(index); } catch (Exception e) { return false; }
    if (!(o instanceof Mob)) return false;
    Mob m = (Mob) o;
    out.set(m.mobId, m.x, m.y, m.hp, m.status, m.templateId,
        m.levelBoss, m.xFirst, m.yFirst, m.isBoss);
    return true;
  }

  @Override public boolean dungeonMode() {
    HuntSpec s = HuntSpec.active;
    // An active spec's setting takes priority over the runner's setting.
    return s != null ? s.dungeon : Auto.runnerDungeonMode();
  }

  @Override public boolean bossOnlyMap() {
    HuntSpec s = HuntSpec.active;
    return s != null ? s.bossOnly : Auto.runnerBossOnlyMap();
  }

  @Override public int huntPriorityMask() {
    // Bit 2 is kill priority and bit 4 is collect priority, so both set gives 6. The mask is 0
    // when quest priority is off or the runner is in dungeon mode.
    if (!Char.questPriorityEnabled || Auto.runnerDungeonMode()) return 0;
    return (Char.questKillPriority ? 2 : 0) | (Char.questCollectPriority ? 4 : 0);
  }

  /**
   * A radius of 0 or less is returned as -1.
   */
  @Override public int huntRadiusPx() { return NSOT_MOB.huntRadius <= 0 ? -1 : NSOT_MOB.huntRadius; }

  @Override public boolean targetable(AutoTarget t) {
    // A target needs positive HP and a status other than 0 or 1.
    return t != null && t.hp > 0 && t.status != 0 && t.status != 1;
  }

  @Override public boolean accepted(AutoTarget t) {
    if (t == null) return false;
    HuntSpec s = HuntSpec.active;
    if (s != null) {
      // Without a template filter, bosses are only accepted in dungeon or boss-only specs.
      if (s.templateFilter < 0 && t.isBoss) {
        if (!s.dungeon && !s.bossOnly) return false;
      }
      // Uses the spec's boss mask when it is 0 or more, and the runner's mask otherwise.
      int bm = s.bossMask >= 0 ? s.bossMask : Auto.runnerBossMask();
      return s.accepts(t.templateId, t.status, t.levelBoss, bm);
    }
    // Without a spec, the runner also gets the target's current and first positions.
    return Auto.runnerAccepts(t.templateId, t.status, t.levelBoss, t.x, t.y, t.xFirst, t.yFirst);
  }

  // ---- Kha nang + luat ----

  // Reach is the skill range plus 30px, capped at 140px.
  @Override public int reachX() { Char me = Char.getMyChar(); Skill s = me == null ? null : me.myskill; int r = 140; if (s != null && s.dx + 30 < r) r = s.dx + 30; return r; }
  /**
   * The same rule as reachX but using dy. For example, dy 50 gives 80 and dy 150 gives the cap of
   * 140. With no skill, the result is 140.
   */
  @Override public int reachY() { Char me = Char.getMyChar(); Skill s = me == null ? null : me.myskill; int r = 140; if (s != null && s.dy + 30 < r) r = s.dy + 30; return r; }
  /**
   * One target when there is no current skill.
   */
  @Override public int maxTargets() { Char me = Char.getMyChar(); Skill s = me == null ? null : me.myskill; return s == null ? 1 : s.maxFight; }

  @Override public boolean walkable(int x, int y) { return TileMap.hasTileType(x, y, 2); }
  @Override public boolean isTransition(int x, int y) {
    MyVector gates = TileMap.vGo;
    if (gates == null) return false;
    for (int i = 0; i < gates.size(); i++) {
      Waypoint g = (Waypoint) gates.elementAt(i);
      // The bounds are inclusive on all four sides.
      if (g != null && x >= g.minX && x <= g.maxX && y >= g.minY && y <= g.maxY) return true;
    }
    return false;
  }
  @Override public int ground(int y) { return TileMap.groundY(y); }
  @Override public boolean walkTo(int x, int y) { return Char.walkTo(x, y); }

  @Override public boolean canAttack(long now) {
    if (Char.isAttackDisabled()) return false;
    Char me = Char.getMyChar();
    if (me == null) return false;
    Skill s = me.myskill;
    // Allowed when there is no skill, when the skill costs no mana, or when current MP covers the
    // cost.
    return s == null || s.manaUse <= 0 || me.cMP >= s.manaUse;
  }

  // True when the skill is a usable attack skill that the character has in vSkillFight.
  private static boolean ownsUsableAttackSkill(Char me, Skill s) {
    if (s == null || me.vSkillFight == null || !SkillShortcuts.isUsableAttackSkill(s, me.cMaxMP)) return false;
    // Ownership is checked by reference identity against the entries in vSkillFight.
    for (int i = 0; i < me.vSkillFight.size(); i++) if (me.vSkillFight.elementAt(i) == s) return true;
    return false;
  }

  @Override public boolean attack(AutoTarget t, long now) {
    if (t == null) return false;
    // Looks up the live mob by id, because the snapshot in t may refer to a mob that has already
    // left.
    Mob m = Auto.mobById(t.id);
    if (m == null) return false;
    syncSpecOwner();
    Char me = Char.getMyChar();
    // Re-pick the attack skill when the current one is not usable: myskill first, else the cheapest usable one.
    if (me != null && !ownsUsableAttackSkill(me, Auto.attackSkill)) {
      Skill want = ownsUsableAttackSkill(me, me.myskill) ? me.myskill : SkillShortcuts.cheapestUsableAttackSkill(me.vSkillFight, me.cMaxMP);
      Auto.attackSkill = want;
      if (want == null && !noSkillTraced) {
        noSkillTraced = true;
        SessionTrace.record("AUTO HUNT NO ATTACK SKILL SELECTED");
      }
    }
    boolean fired = Auto.attackFromRunner(m, now);
    if (fired) noSkillTraced = false;
    return fired;
  }

  @Override public boolean hasLeader() { return Auto.leaderChar() != null; }

  @Override public boolean leaderFocus(AutoTarget out) {
    // False if the leader had no focused mob at the last beginTick or if out is null.
    return hasLeaderFocus && out != null && copyLeaderFocus(out);
  }

  private boolean copyLeaderFocus(AutoTarget out) {
    out.copyFrom(leaderFocusSnapshot);
    return true;
  }

  @Override public int leaderX() {
    // Reads the leader's live position, not the snapshot. Returns 0 when there is no leader.
    Char leader = Auto.leaderChar();
    return leader == null ? 0 : leader.cx;
  }

  @Override public int leaderY() {
    Char leader = Auto.leaderChar();
    return leader == null ? 0 : leader.cy;
  }

  @Override public void trace(String what) { SessionTrace.record(what); }

  @Override public void notifyPlayer(String msg) {
    Char me = Char.peekMyChar();
    // The popup is shown only when this character exists.
    if (me != null) ChatActions.addChatPopup(msg);
  }
}
