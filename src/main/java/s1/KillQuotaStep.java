package s1;

/** Hunts one task's monsters until the task order's kill count reaches its quota. */
public final class KillQuotaStep {
    /** Without a kill credited for this long the hunt counts as stalled. */
    static final long STALL_MS = 60_000L;

    private static final int RUNNING = 0;
    private static final int QUOTA_MET = 1;
    private static final int STALLED = 2;

    private final HuntBehavior hunt = new HuntBehavior();
    private final LootBehavior loot = new LootBehavior();

    private HuntSpec spec;
    private AutoQuest quest;
    private int taskId;
    private int maxCount;
    private boolean active;
    private int status = RUNNING;
    private int lastCount;
    private long lastProgressAt;
    private boolean focusHpDropped;

    public void begin(HuntSpec spec, AutoQuest quest, int taskId, int maxCount, long now) {
        this.spec = spec;
        this.quest = quest;
        this.taskId = taskId;
        this.maxCount = maxCount;
        this.active = true;
        this.status = RUNNING;
        // The count at the start is the baseline, so only kills after begin count as progress.
        this.lastCount = quest.count(taskId);
        this.lastProgressAt = now;
        this.focusHpDropped = false;
        loot.reset();
        HuntSpec.active = spec;
    }

    public void step(AutoWorld world, AutoSession session, long now) {
        // Reset first, so a step that returns early reports no HP loss.
        focusHpDropped = false;
        if (!active) return;
        int count = quest.count(taskId);
        // The quota check comes before the stall check, so a met quota is never reported as
        // stalled.
        if (count >= maxCount) {
            finish(QUOTA_MET);
            return;
        }
        if (count != lastCount) {
            // A credited kill is damage done, and restarts the stall clock.
            focusHpDropped = count > lastCount;
            lastCount = count;
            lastProgressAt = now;
        } else if (now - lastProgressAt >= STALL_MS) {
            finish(STALLED);
            return;
        }
        // Re-asserted every step: the slot is shared and another owner may have replaced it.
        HuntSpec.active = spec;
        if (!world.ready()) return;
        // While looting, that step is taken instead of hunting.
        if (world instanceof AutoLoot && loot.step(world, (AutoLoot) world, now)) return;
        // The target's id and HP are taken before the hunt step, so damage to the same target can
        // be detected after it.
        int focusId = session.hasFocus ? session.focus.id : -1;
        int focusHp = session.focus.hp;
        hunt.step(world, session, now);
        // A change of target does not count as damage, even if the new target has less HP.
        if (session.hasFocus && session.focus.id == focusId && session.focus.hp < focusHp) {
            focusHpDropped = true;
        }
    }

    /** 0 running, 2 stalled, anything else quota met. */
    public int status() {
        return status;
    }

    /** The focused target lost HP during the last step. */
    public boolean focusHpDroppedThisStep() {
        return focusHpDropped;
    }

    public void leave() {
        // Finishing again keeps the current status.
        if (active) finish(status);
    }

    private void finish(int result) {
        status = result;
        active = false;
        loot.reset();
        // Only this step's own spec is cleared; a spec another owner published is left alone.
        if (HuntSpec.active == spec) HuntSpec.active = null;
    }
}
