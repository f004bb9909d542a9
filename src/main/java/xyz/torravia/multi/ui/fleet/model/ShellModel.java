/*
 * Immutable snapshot of the fleet shell's display state: route, selected pool, rescue and
 * account-issue counts, navigation groups, diagnostics text, theater flag and the two sidebar
 * modes. The full constructor checks route, groups and diagnosticsText for null and copies groups
 * into an unmodifiable list. It also splits the diagnostics text into two display lines, and the
 * shorter constructor delegates to it with both sidebars pinned.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ShellModel {
    public final long revision;
    public final FleetRoute route;
    public final String selectedPoolId;
    public final int rescueCount;
    public final List<NavGroup> groups;
    public final String diagnosticsText;
    public final String diagnosticsLine1;
    public final String diagnosticsLine2;
    public final boolean theater;
    public final int accountIssueCount;
    public final SidebarMode leftSidebarMode;
    public final SidebarMode rightInspectorMode;

    /**
     * Delegates to the full constructor with both sidebar modes set to PINNED.
     */
    public ShellModel(
            long revision,
            FleetRoute route,
            String selectedPoolId,
            int rescueCount,
            List<NavGroup> groups,
            String diagnosticsText,
            boolean theater,
            int accountIssueCount
    ) {
        this(
                revision,
                route,
                selectedPoolId,
                rescueCount,
                groups,
                diagnosticsText,
                theater,
                accountIssueCount,
                SidebarMode.PINNED,
                SidebarMode.PINNED
        );
    }

    public ShellModel(
            long revision,
            FleetRoute route,
            String selectedPoolId,
            int rescueCount,
            List<NavGroup> groups,
            String diagnosticsText,
            boolean theater,
            int accountIssueCount,
            SidebarMode leftSidebarMode,
            SidebarMode rightInspectorMode
    ) {
        this.revision = revision;
        this.route = Objects.requireNonNull(route, "route");
        // Not null-checked, so a null selectedPoolId is stored as is.
        this.selectedPoolId = selectedPoolId;
        this.rescueCount = rescueCount;
        Objects.requireNonNull(groups, "groups");
        // An empty input shares the immutable empty list; otherwise the list is copied, so later
        // changes to the caller's list do not reach this snapshot.
        this.groups = groups.isEmpty()
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<NavGroup>(groups));
        this.diagnosticsText = Objects.requireNonNull(diagnosticsText, "diagnosticsText");
        // Only the first newline splits: "a\nb\nc" gives line1 "a" and line2 "b\nc", while text
        // without a newline gives the whole text and an empty line2.
        int split = diagnosticsText.indexOf('\n');
        this.diagnosticsLine1 = split < 0 ? diagnosticsText : diagnosticsText.substring(0, split);
        this.diagnosticsLine2 = split < 0 ? "" : diagnosticsText.substring(split + 1);
        this.theater = theater;
        this.accountIssueCount = accountIssueCount;
        // Null modes fall back to PINNED, so readers of either field never get null.
        this.leftSidebarMode = leftSidebarMode != null ? leftSidebarMode : SidebarMode.PINNED;
        this.rightInspectorMode = rightInspectorMode != null ? rightInspectorMode : SidebarMode.PINNED;
    }
}
