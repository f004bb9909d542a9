/*
 * Immutable snapshot of the link wizard's state for one render: step number, headline, codes and
 * URL, remaining-time and status texts with their tone, optional progress text beside a numeric
 * progress, the account rows, a pool-fill flag and an optional summary. The constructor
 * null-checks the required strings and tone and copies the account list once.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Link wizard session view model. */
public final class LinkSessionModel {
    /**
     * Any int is accepted; no bounds are checked on the step.
     */
    public final int step;
    public final String headline;
    public final String code;
    public final String url;
    public final String verificationCode;
    public final String remainingText;
    public final String statusText;
    public final FleetTone statusTone;
    public final String progressText;    // May be null.
    /**
     * Stored without clamping or a NaN check, and independent of progressText, which may be null
     * while this holds a value.
     */
    public final float progress;
    public final List<LinkAccountRow> accounts;
    public final boolean fillPools;
    public final String summaryText;     // May be null.

    @SuppressWarnings("checkstyle:ParameterNumber")
    public LinkSessionModel(int step, String headline, String code, String url,
                            String verificationCode,
                            String remainingText, String statusText, FleetTone statusTone,
                            String progressText, float progress,
                            List<LinkAccountRow> accounts, boolean fillPools, String summaryText) {
        this.step = step;
        this.headline = Objects.requireNonNull(headline, "headline");
        this.code = Objects.requireNonNull(code, "code");
        this.url = Objects.requireNonNull(url, "url");
        this.verificationCode = Objects.requireNonNull(verificationCode, "verificationCode");
        this.remainingText = Objects.requireNonNull(remainingText, "remainingText");
        this.statusText = Objects.requireNonNull(statusText, "statusText");
        this.statusTone = Objects.requireNonNull(statusTone, "statusTone");
        this.progressText = progressText;
        this.progress = progress;
        Objects.requireNonNull(accounts, "accounts");
        // Copies the list behind a read-only view so the caller's later edits do not show up here;
        // an empty list maps to the shared immutable empty list.
        this.accounts = accounts.isEmpty()
                ? Collections.<LinkAccountRow>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(accounts));
        this.fillPools = fillPools;
        this.summaryText = summaryText;
    }
}
