/*
 * Carries the texts for the sheet where the user picks between two conflicting fleet configs: a
 * title, a description of each side and the two button labels, all required to be non-null. The
 * choice comes back through FleetUiActions.resolveConfigConflict, where true means keep mine.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Sheet asking the user to pick between two conflicting fleet configs. */
public final class ConfigConflictModel {
    public final String title;
    public final String mineText;
    public final String theirsText;
    public final String keepMineLabel;
    public final String takeTheirsLabel;

    public ConfigConflictModel(
        final String title,
        final String mineText,
        final String theirsText,
        final String keepMineLabel,
        final String takeTheirsLabel) {
        this.title = Objects.requireNonNull(title, "title");
        this.mineText = Objects.requireNonNull(mineText, "mineText");
        this.theirsText = Objects.requireNonNull(theirsText, "theirsText");
        this.keepMineLabel = Objects.requireNonNull(keepMineLabel, "keepMineLabel");
        this.takeTheirsLabel = Objects.requireNonNull(takeTheirsLabel, "takeTheirsLabel");
    }
}
