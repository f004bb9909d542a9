/*
 * Immutable onboarding step with an index, title, detail, done and current flags, tone, an action
 * and an optional action label.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

public final class OnboardingStep {
    public final int index;
    public final String title;
    public final String detail;
    /**
     * The two flags are independent; nothing stops a step from being both done and current.
     */
    public final boolean done;
    public final boolean current;
    public final FleetTone tone;
    public final OnboardingAction action;
    public final String actionLabel;

    public OnboardingStep(int index, String title, String detail, boolean done, boolean current,
                          FleetTone tone, OnboardingAction action, String actionLabel) {
        this.index = index;
        this.title = Objects.requireNonNull(title, "title");
        this.detail = Objects.requireNonNull(detail, "detail");
        this.done = done;
        this.current = current;
        this.tone = Objects.requireNonNull(tone, "tone");
        this.action = Objects.requireNonNull(action, "action");
        // Not null-checked, so a step may carry an action without a label.
        this.actionLabel = actionLabel;
    }
}
