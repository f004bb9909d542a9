/*
 * Holds one account's link problem as fixed display values: a destination label, a tone, a title
 * and detail, an optional owner text, and the action the card offers with its button label. The
 * constructor rejects null for every field except ownerText, so a view can read the other fields
 * without checks.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Per-account link issue: what broke, where it went, what to do. */
public final class AccountIssue {
    public final String accountId;
    public final String name;
    /** Destination tile/page, e.g. “Tile 4” or “Page 3”. */
    public final String whereText;
    public final FleetTone tone;
    public final String title;
    public final String detail;
    /** Current owner/status after the move, or null. */
    public final String ownerText;
    public final AccountAction action;
    public final String actionLabel;

    public AccountIssue(
        final String accountId,
        final String name,
        final String whereText,
        final FleetTone tone,
        final String title,
        final String detail,
        final String ownerText,
        final AccountAction action,
        final String actionLabel) {
        this.accountId = Objects.requireNonNull(accountId, "accountId");
        this.name = Objects.requireNonNull(name, "name");
        this.whereText = Objects.requireNonNull(whereText, "whereText");
        this.tone = Objects.requireNonNull(tone, "tone");
        this.title = Objects.requireNonNull(title, "title");
        this.detail = Objects.requireNonNull(detail, "detail");
        // ownerText is the only field stored without a null check, so a view has to treat null as
        // "no owner line".
        this.ownerText = ownerText;
        this.action = Objects.requireNonNull(action, "action");
        this.actionLabel = Objects.requireNonNull(actionLabel, "actionLabel");
    }
}
