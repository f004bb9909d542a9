/*
 * Carries one row of the accounts roster as preformatted strings, plus a state tone and the login
 * action that the row's actions column offers. Every field is final and the constructor rejects
 * null for all of them, so a row holds no optional values. Level, pool and slot arrive as
 * ready-made text rather than numbers.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** One account-roster row. */
public final class AccountRow {
    public final String accountId;
    public final String name;
    /** Login-name subtitle. */
    public final String loginName;
    public final String levelText;
    public final String poolText;
    public final String slotText;
    public final String stateText;
    public final FleetTone stateTone;
    public final AccountLoginAction action;
    public final String actionLabel;

    public AccountRow(
        final String accountId,
        final String name,
        final String loginName,
        final String levelText,
        final String poolText,
        final String slotText,
        final String stateText,
        final FleetTone stateTone,
        final AccountLoginAction action,
        final String actionLabel) {
        this.accountId = Objects.requireNonNull(accountId, "accountId");
        this.name = Objects.requireNonNull(name, "name");
        this.loginName = Objects.requireNonNull(loginName, "loginName");
        this.levelText = Objects.requireNonNull(levelText, "levelText");
        this.poolText = Objects.requireNonNull(poolText, "poolText");
        this.slotText = Objects.requireNonNull(slotText, "slotText");
        this.stateText = Objects.requireNonNull(stateText, "stateText");
        this.stateTone = Objects.requireNonNull(stateTone, "stateTone");
        // The action and its label are passed separately and nothing ties them together. A caller
        // passing NONE still has to supply some non-null label string.
        this.action = Objects.requireNonNull(action, "action");
        this.actionLabel = Objects.requireNonNull(actionLabel, "actionLabel");
    }
}
