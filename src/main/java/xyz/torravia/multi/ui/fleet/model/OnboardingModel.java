/*
 * Immutable onboarding screen model: a revision number, title, subtitle, an ordered copy of the
 * steps, a note and two config texts.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class OnboardingModel {
    /**
     * Stored as given; nothing here compares or increments it.
     */
    public final long revision;
    public final String title;
    public final String subtitle;
    public final List<OnboardingStep> steps;
    public final String note;
    public final String configText;
    public final String configDetail;

    /**
     * Every string must be non-null, unlike OnboardingStep, where the action label may be null.
     */
    public OnboardingModel(long revision, String title, String subtitle, List<OnboardingStep> steps,
                           String note, String configText, String configDetail) {
        this.revision = revision;
        this.title = Objects.requireNonNull(title, "title");
        this.subtitle = Objects.requireNonNull(subtitle, "subtitle");
        Objects.requireNonNull(steps, "steps");
        // Keeps the caller's step order in a read-only copy; an empty list maps to the shared
        // empty list.
        this.steps = steps.isEmpty()
                ? Collections.<OnboardingStep>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(steps));
        this.note = Objects.requireNonNull(note, "note");
        this.configText = Objects.requireNonNull(configText, "configText");
        this.configDetail = Objects.requireNonNull(configDetail, "configDetail");
    }
}
