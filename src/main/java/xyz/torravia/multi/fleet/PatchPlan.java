/*
 * Immutable result that pairs an optional AutoConfigPatch with its validation issues and a blocked
 * flag. Only code in this package can construct it. nothing() returns one shared plan with no
 * patch, no issues and blocked false.
 */
package xyz.torravia.multi.fleet;

import java.util.Collections;
import java.util.List;

import xyz.torravia.multi.control.AutoConfigPatch;

public final class PatchPlan {

    /**
     * Shared by every nothing() call; its issues list is the immutable empty list.
     */
    private static final PatchPlan NOTHING = new PatchPlan(null, Collections.emptyList(), false);

    private final AutoConfigPatch patch;
    private final List<ValidationIssue> issues;
    private final boolean blocked;

    PatchPlan(AutoConfigPatch patch, List<ValidationIssue> issues, boolean blocked) {
        this.patch = patch;
        this.issues = issues;
        this.blocked = blocked;
    }

    static PatchPlan nothing() {
        return NOTHING;
    }

    public AutoConfigPatch patch() { return patch; }
    public List<ValidationIssue> issues() { return issues; }
    public boolean blocked() { return blocked; }
}
