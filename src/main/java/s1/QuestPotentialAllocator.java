/*
 * Spends the character's potential points over four stats, one stat at a time, and treats any
 * change in pPoint as acknowledgement of a request. Each tick first settles any outstanding
 * request, then asks the precondition resolver how many points may be spent. If no plan is active,
 * it builds one from the character's saved preset, and then sends the next non-zero entry. A null
 * character, class 0 or nothing to spend drops the plan.
 */
package s1;

public final class QuestPotentialAllocator {

    private static final long RETRY_MS = 2000L;
    private static final int MAX_RETRIES = 3;

    private final int[] plan = new int[4];
    /**
     * Index of the stat to send next; 4 means no plan is active.
     */
    private int sendIndex = 4;
    private boolean waitingAck;
    private int lastKnownPoint = -1;
    private long waitSince;
    private int retries;

    public void tick(long now, Char myChar, int realClassId, int pickedClassId) {
        tick(now, myChar, realClassId, pickedClassId, false);
    }

    public void tick(long now, Char myChar, int realClassId, int pickedClassId,
            boolean inMiscStep) {
        if (myChar == null || realClassId == 0) {
            resetPlan();
            return;
        }
        int currentPoint = myChar.pPoint;

        if (waitingAck) {
            // Any change of pPoint counts as success for the current entry, which is cleared
            // before moving on.
            if (currentPoint != lastKnownPoint) {
                waitingAck = false;
                retries = 0;
                plan[sendIndex] = 0;
                advancePastZero();
            } else if (now - waitSince >= RETRY_MS) {
                // Allows up to 3 resends, 2 s apart, so at most 4 requests go out per entry; after
                // that the entry is dropped.
                if (retries < MAX_RETRIES) {
                    retries++;
                    send(myChar, now);
                    return;
                }
                plan[sendIndex] = 0;
                waitingAck = false;
                retries = 0;
                advancePastZero();
            } else {
                return;
            }
        }

        int taskId = myChar.ctaskId;
        int taskIndex = (myChar.taskMaint == null) ? -1 : myChar.taskMaint.index;
        int spendablePoint = StepPreconditionResolver.spendablePotentialPoints(
                currentPoint, taskId, taskIndex, inMiscStep);
        if (spendablePoint <= 0) {
            resetPlan();
            return;
        }

        // A plan is built only when none is active, and an existing plan is finished even if the
        // spendable count changes. Example: a plan of 0/5/0/3 starts sending at index 1.
        if (isPlanEmpty()) {
            PotentialAllocationSettings settings =
                    PotentialAllocationSettings.loadForCurrentCharacter();
            int primary = PotentialAllocationPolicy.primaryStat(pickedClassId);
            int[] percents = PotentialAllocationPolicy.percentsForPreset(
                    settings.preset, primary, settings.customPercent);
            int[] fresh = PotentialAllocationPolicy.allocate(spendablePoint, percents);
            System.arraycopy(fresh, 0, plan, 0, 4);
            sendIndex = 0;
            SessionTrace.record("NV POTENTIAL alloc=" + plan[0] + "/" + plan[1]
                    + "/" + plan[2] + "/" + plan[3] + " points=" + spendablePoint);
            advancePastZero();
        }

        if (!isPlanEmpty()) {
            send(myChar, now);
        }
    }

    private void send(Char myChar, long now) {
        // The point count before sending is the baseline that the acknowledgement check compares
        // against.
        lastKnownPoint = myChar.pPoint;
        CombatRequests.upPotential(Session_ME.getInstance(), sendIndex, plan[sendIndex]);
        waitingAck = true;
        waitSince = now;
    }

    private void advancePastZero() {
        while (sendIndex < 4 && plan[sendIndex] <= 0) {
            sendIndex++;
        }
    }

    private boolean isPlanEmpty() {
        return sendIndex >= 4;
    }

    private void resetPlan() {
        for (int i = 0; i < 4; i++) plan[i] = 0;
        sendIndex = 4;
        waitingAck = false;
        retries = 0;
        lastKnownPoint = -1;
    }

    public void resetRun() {
        resetPlan();
    }
}
