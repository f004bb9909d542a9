/*
 * Describes one preview seat in the pool wizard: a role label, the id and name of the account
 * placed there, and a detail line. All four are required to be non-null.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** One cell of the preview ring. */
public final class AddPoolSlot {
    public final String roleText;
    public final String accountId;
    public final String name;
    public final String detail;

    public AddPoolSlot(
        final String roleText,
        final String accountId,
        final String name,
        final String detail) {
        this.roleText = Objects.requireNonNull(roleText, "roleText");
        // accountId can never be null, so a caller describing an unfilled seat has to pass some
        // string here.
        this.accountId = Objects.requireNonNull(accountId, "accountId");
        this.name = Objects.requireNonNull(name, "name");
        this.detail = Objects.requireNonNull(detail, "detail");
    }
}
