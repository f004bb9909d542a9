/*
 * Immutable log-page row: time, tone and message text are required, while the origin text may be
 * null.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Log page row. */
public final class LogRow {
    public final String time;
    public final FleetTone tone;
    public final String text;
    public final String originText; // May be null.

    /**
     * Throws NullPointerException for a null time, tone or text.
     */
    public LogRow(String time, FleetTone tone, String text, String originText) {
        this.time = Objects.requireNonNull(time, "time");
        this.tone = Objects.requireNonNull(tone, "tone");
        this.text = Objects.requireNonNull(text, "text");
        this.originText = originText;
    }
}
