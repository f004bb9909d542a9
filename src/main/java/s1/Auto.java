package s1;

/**
 * The legacy hunt runner shared by the newer behaviours: its attack skill and target policy,
 * its loot policy, the leader it follows and the suicide request.
 */
public final class Auto {
    private Auto() {}

    /** The skill the runner attacks with. */
    public static Skill attackSkill;
    /** The skill that automatic skill points are spent on. */
    public static Skill farmSkill;
    /** The monsters the runner tracks (drawn on the minimap). */
    public static MyVector mobs = new MyVector();
    /** Set when the hunt wants the character to suicide. */
    public static boolean suicideRequested;

    /** Hands the runner to {@code owner} with its template filter and boss mask. */
    public static void setRunnerOwner(KillQuotaOwner owner, int templateFilter, int bossMask) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static boolean runnerMayLoot() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static boolean runnerLootEligible(ItemMap item) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static boolean runnerAccepts(int templateId, int status, int levelBoss, int x, int y,
            int xFirst, int yFirst) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static int runnerBossMask() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static boolean runnerDungeonMode() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static boolean runnerBossOnlyMap() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static Mob mobById(int mobId) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static boolean attackFromRunner(Mob mob, long now) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** The party leader the runner follows; null when none is near. */
    public static Char leaderChar() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static void suicide() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** Seconds left of the effect with icon {@code iconId} on {@code c}. */
    public static int remainSec(Char c, int iconId) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static void clearMove() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** The automation driver: called once a game tick from {@link GameScr#update} in the world. */
    public static void tick(long now) {
    }
}
