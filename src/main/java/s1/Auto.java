package s1;

/**
 * The legacy hunt runner shared by the newer behaviours: its attack skill and target policy,
 * its loot policy, the leader it follows and the suicide request.
 */
public final class Auto {
    /**
     * The runner's state is static and shared by every behaviour that reads it.
     */
    private Auto() {}

    /** The skill the runner attacks with. */
    public static Skill attackSkill;
    /** The skill that automatic skill points are spent on. */
    public static Skill farmSkill;
    /** The monsters the runner tracks (drawn on the minimap). */
    public static MyVector mobs = new MyVector();
    /** Set when the hunt wants the character to suicide. */
    public static boolean suicideRequested;

    /** Clearing order of a dungeon (lowest tier, then topmost, then leftmost); set from the auto menu. */
    static boolean dungeonMode;
    /** Bosses only, on a boss map; set from the auto menu. */
    static boolean bossOnlyMap;

    /** Least time between two attacks sent by the runner. */
    private static final long ATTACK_INTERVAL_MS = 300L;

    /**
     * Set by setRunnerOwner, but only consulted while a hunt spec is also published (see
     * quotaOwned).
     */
    private static KillQuotaOwner owner;
    /**
     * -1 until an owner sets it.
     */
    private static int ownerTemplateFilter = -1;
    /**
     * -1 until an owner sets it; runnerBossMask ignores a negative mask and uses the boss targets
     * set instead.
     */
    private static int ownerBossMask = -1;
    /**
     * Time the last attack was sent; together with ATTACK_INTERVAL_MS it keeps sends at least 300
     * ms apart.
     */
    private static long lastAttackAt;

    /**
     * World and navigation views handed to the scheduler on every tick.
     */
    private static final LiveAutoWorld WORLD = new LiveAutoWorld();
    private static final LiveAutoNav NAV = new LiveAutoNav();

    /** Hands the runner to {@code owner} with its template filter and boss mask. */
    public static void setRunnerOwner(KillQuotaOwner owner, int templateFilter, int bossMask) {
        // A null owner releases the runner, since quotaOwned then fails.
        Auto.owner = owner;
        ownerTemplateFilter = templateFilter;
        ownerBossMask = bossMask;
    }

    /** A kill-quota hunt owns the runner while its hunt spec is published. */
    private static boolean quotaOwned() {
        // Both parts are needed: an owner whose hunt spec has been withdrawn no longer steers the
        // runner.
        return owner != null && HuntSpec.active != null;
    }

    /**
     * True only when no lease holds the bag and at least one pick switch is on.
     */
    public static boolean runnerMayLoot() {
        // The bag stays untouched while a lease holds it (the disposal batch sells or drops from it).
        return !AutomationManager.getInstance().isHeld()
                && (Char.isAPickAll || Char.isAPickYHMS || Char.isAPickGem
                        || Char.isAPickMaterial || Char.isAPickQuest || Char.isAPickEvent
                        || Char.isAPickByLevel);
    }

    /**
     * The loot policy by item type (the catalog's: 0..15 equipment, 16/17 HP/MP potions,
     * 23 quest items, 26 crystals, 27 event tickets). Items of the custom filter are left lying
     * while "pick filter" is on.
     */
    public static boolean runnerLootEligible(ItemMap item) {
        ItemTemplate t = item == null ? null : item.template;
        // With no item or no template, only pick-all takes it.
        if (t == null) return Char.isAPickAll;
        // The filter is tested before pick-all, so filtered items stay on the ground even with
        // pick-all on.
        if (Char.isAPickFilter && CustomFilterStore.contains(t.id)) return false;
        if (Char.isAPickAll) return true;
        switch (t.type) {
            case 16:
            case 17:
                return Char.isAPickYHMS;
            case 23:
                return Char.isAPickQuest;
            case 26:
                // Crystals are taken under either the gem or the material switch.
                return Char.isAPickGem || Char.isAPickMaterial;
            case 27:
                return Char.isAPickEvent;
            default:
                // Equipment the character can already wear.
                Char me = Char.peekMyChar();
                // Types 18..22, 24, 25 and above 27 also land here and fail the type < 16 test, so
                // only pick-all takes them; without a character nothing is taken.
                return t.type < 16 && Char.isAPickByLevel && me != null && t.level <= me.clevel;
        }
    }

    /**
     * The radius is measured from the spawn point (xFirst, yFirst), so a monster that has wandered
     * off still counts.
     */
    public static boolean runnerAccepts(int templateId, int status, int levelBoss, int x, int y,
            int xFirst, int yFirst) {
        // The template filter and the tier mask, taken as a spec takes them.
        int want = quotaOwned() ? ownerTemplateFilter : NSOT_MOB.huntTemplateFilter();
        HuntSpec spec = new HuntSpec(want, -1, false, false);
        if (!spec.accepts(templateId, status, levelBoss, runnerBossMask())) return false;
        // The hunt radius holds the monsters spawned around its centre.
        int r = NSOT_MOB.huntRadius;
        // A radius of zero or less turns the limit off; 0 is the menu's first radius choice.
        return r <= 0 || HuntBehavior.dist(NSOT_MOB.huntCenterX, NSOT_MOB.huntCenterY, xFirst, yFirst) <= r;
    }

    /** Tier mask (bit 1 normal, 2 elite, 4 chief): the quota owner's, else the boss targets set. */
    public static int runnerBossMask() {
        if (quotaOwned() && ownerBossMask >= 0) return ownerBossMask;
        // Example: targets 1 and 3 set give 1 | 4 = 5; with none set, only normal monsters (1) are
        // hunted.
        int mask = (Char.bossTarget1 ? 1 : 0) | (Char.bossTarget2 ? 2 : 0) | (Char.bossTarget3 ? 4 : 0);
        return mask == 0 ? 1 : mask;
    }

    public static boolean runnerDungeonMode() {
        return dungeonMode;
    }

    public static boolean runnerBossOnlyMap() {
        return bossOnlyMap;
    }

    /**
     * Linear search of the attackable list; null when the id is absent or the list is null.
     */
    public static Mob mobById(int mobId) {
        MyVector v = GameScr.vMobAttack;
        for (int i = 0; v != null && i < v.size(); i++) {
            Mob m = (Mob) v.elementAt(i);
            if (m != null && m.mobId == mobId) return m;
        }
        return null;
    }

    /**
     * Attacks {@code mob} with the attack skill, together with the live monsters around it that
     * the skill reaches (up to its target count). False while the skill cools down.
     */
    public static boolean attackFromRunner(Mob mob, long now) {
        Char me = Char.getMyChar();
        // Without an attack skill, the skill currently selected is used.
        Skill s = attackSkill != null ? attackSkill : me.myskill;
        // Both the runner's 300 ms gap and the skill's own cooldown must have passed.
        if (mob == null || s == null || now - lastAttackAt < ATTACK_INTERVAL_MS || s.isCooldown()) return false;
        // The skill is selected on the server only when it changes, not on every attack.
        if (me.myskill != s) {
            me.myskill = s;
            CombatRequests.selectSkill(Session_ME.getInstance(), s.template.id);
        }
        me.mobFocus = mob;
        // Skill points go to the skill the hunt farms with.
        farmSkill = s;
        MyVector targets = new MyVector();
        targets.addElement(mob);
        MyVector v = GameScr.vMobAttack;
        // The focused monster counts toward maxFight: with maxFight 3, at most two neighbours are
        // added.
        for (int i = 0; v != null && i < v.size() && targets.size() < s.maxFight; i++) {
            Mob m = (Mob) v.elementAt(i);
            // A neighbour must have hp above 0, a status other than 0 and 1, sit inside the
            // skill's dx/dy box around the focused monster rather than the character, and pass the
            // same acceptance as a target.
            if (m != null && m != mob && m.hp > 0 && m.status != 0 && m.status != 1
                    && Math.abs(m.x - mob.x) <= s.dx && Math.abs(m.y - mob.y) <= s.dy && accepts(m)) {
                targets.addElement(m);
            }
        }
        CombatRequests.sendPlayerAttack(Session_ME.getInstance(), targets, new MyVector(), 1);
        // Both clocks are stamped only after the send, so an attack that returns false leaves them
        // untouched.
        s.lastTimeUseThisSkill = now;
        lastAttackAt = now;
        return true;
    }

    /**
     * The published spec decides while it is active, using its own boss mask unless that is
     * negative; otherwise the runner's filter and radius decide.
     */
    private static boolean accepts(Mob m) {
        HuntSpec spec = HuntSpec.active;
        return spec != null
                ? spec.accepts(m.templateId, m.status, m.levelBoss, spec.bossMask >= 0 ? spec.bossMask : runnerBossMask())
                : runnerAccepts(m.templateId, m.status, m.levelBoss, m.x, m.y, m.xFirst, m.yFirst);
    }

    /** The party leader the runner follows; null when none is near. */
    public static Char leaderChar() {
        // Null when no leader is named, no character exists yet, or the character is the leader
        // itself.
        String name = NSOT_MOB.leaderName;
        Char me = Char.peekMyChar();
        if (name == null || me == null || name.equals(me.cName)) return null;
        MyVector v = GameScr.vCharInMap;
        for (int i = 0; v != null && i < v.size(); i++) {
            Char c = (Char) v.elementAt(i);
            if (c != null && name.equals(c.cName)) return c;
        }
        return null;
    }

    public static void suicide() {
        // The request is cleared before the send, so it is acted on at most once even if the send
        // throws.
        suicideRequested = false;
        SessionTrace.record("AUTO SUICIDE");
        ResourceRequests.suicide(Session_ME.getInstance());
    }

    /** Seconds left of the effect with icon {@code iconId} on {@code c}. */
    public static int remainSec(Char c, int iconId) {
        if (c == null || c.vEff == null) return 0;
        // Example: timeLenght 60, timeStart 1000, now 1045 gives 15 seconds; a finished effect
        // gives 0. Only the first matching effect counts.
        int nowSec = (int) (System.currentTimeMillis() / 1000L);
        for (int i = 0; i < c.vEff.size(); i++) {
            Effect e = (Effect) c.vEff.elementAt(i);
            if (e != null && e.template != null && e.template.iconId == iconId) {
                int left = e.timeLenght - (nowSec - e.timeStart);
                return left < 0 ? 0 : left;
            }
        }
        return 0;
    }

    /** Drops the walk in progress, so the character stands where it is. */
    public static void clearMove() {
        // Does nothing while no character exists.
        Char me = Char.peekMyChar();
        if (me != null) me.currentMovePoint = null;
    }

    /**
     * The automation driver: called once a game tick from {@link GameScr#update} in the world.
     * The scheduler first (overlays, the way back, the host hold), then the base behaviours, the
     * main quest, the lucky flip, the upkeep and the disposal batch; each entry is guarded so one
     * failing job cannot stop the rest.
     */
    public static void tick(long now) {
        try {
            // The scheduler runs first so the behaviours below see its decisions from this tick.
            AutoScheduler.tick(WORLD, NAV, LiveAutoZone.getInstance(), now);
        } catch (Throwable t) {
            SessionTrace.record("AUTO SCHEDULER CRASH", t);
        }
        try {
            AnchorHuntJob.INSTANCE.tick(now);
        } catch (Throwable t) {
            SessionTrace.record("AUTO ANCHOR HUNT CRASH", t);
        }
        try {
            // The switch to negative PK is an automatic start: not under a host hold or stop.
            if (PvpBehavior.INSTANCE.isActive()
                    || !(AutoScheduler.isHostHeld() || AutoScheduler.isHostStopped())) {
                PvpBehavior.INSTANCE.tick(now);
            }
        } catch (Throwable t) {
            SessionTrace.record("AUTO PVP CRASH", t);
        }
        try {
            NSOT_MOB.tickHunt(now);
        } catch (Throwable t) {
            SessionTrace.record("AUTO HUNT CRASH", t);
        }
        try {
            AutoTaskMain.getInstance().tick(now);
        } catch (Throwable t) {
            SessionTrace.record("AUTO MAIN QUEST CRASH", t);
        }
        try {
            LuckySpinController.getInstance().tick(now);
        } catch (Throwable t) {
            SessionTrace.record("AUTO LUCKY CRASH", t);
        }
        UpkeepBehavior.INSTANCE.tick(now);
        try {
            DisposalCoordinator.getInstance().tick();
        } catch (Throwable t) {
            SessionTrace.record("AUTO FILTER CRASH", t);
        }
    }
}
