package s1;

/** Hunts one task's monsters until the task order's kill count reaches its quota. */
public final class KillQuotaStep {
    public void begin(HuntSpec spec, AutoQuest quest, int taskId, int maxCount, long now) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public void step(AutoWorld world, AutoSession session, long now) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** 0 running, 2 stalled, anything else quota met. */
    public int status() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** The focused target lost HP during the last step. */
    public boolean focusHpDroppedThisStep() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public void leave() {
        throw new UnsupportedOperationException("[auto-core]");
    }
}
