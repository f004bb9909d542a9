/*
 * Immutable holder of three display texts; the constructor throws NullPointerException, naming the
 * field, when any of them is null.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** "Handled quietly today" row on the rescue screen. */
public final class QuietRow {
    public final String title;
    public final String detail;
    public final String countText;

    /**
     * Only null is refused, so an empty string passes and is stored as given.
     */
    public QuietRow(String title, String detail, String countText) {
        this.title = Objects.requireNonNull(title, "title");
        this.detail = Objects.requireNonNull(detail, "detail");
        this.countText = Objects.requireNonNull(countText, "countText");
    }
}
