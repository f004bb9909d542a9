/*
 * Carries the text for the focused pool's hero panel: the title, status, prompt, role and profile
 * lines, plus an optional override note. Every field except that note must be non-null. A view
 * shows the note only when it is present.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Focused-pool hero panel. */
public final class HeroPanel {

    public final String title;
    public final String statusText;
    public final String promptText;
    public final String roleText;
    public final String profileText;
    /** Note shown while a manual override holds; may be null. */
    public final String overrideNote;

    public HeroPanel(
        final String title,
        final String statusText,
        final String promptText,
        final String roleText,
        final String profileText,
        final String overrideNote) {
        this.title = Objects.requireNonNull(title, "title");
        this.statusText = Objects.requireNonNull(statusText, "statusText");
        this.promptText = Objects.requireNonNull(promptText, "promptText");
        this.roleText = Objects.requireNonNull(roleText, "roleText");
        this.profileText = Objects.requireNonNull(profileText, "profileText");
        this.overrideNote = overrideNote; // nullable
    }
}
