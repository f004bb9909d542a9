/*
 * Holds an immutable snapshot of the roster screen: header texts, a bench summary with avatar
 * preview, the group cards, an optional add-pool model and the bulk profile and role menu state.
 * Required lists are copied into unmodifiable lists, while availableProfiles also tolerates null.
 * The short constructor delegates with no profiles and both menus closed.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Đội Hình model: header, bench strip, then group cards. */
public final class RosterModel {
    public final long revision;
    public final String title;
    public final String meta;
    public final String benchSummary;
    /** Bench avatar preview. */
    public final List<AvatarChip> benchPreview;
    public final List<RosterGroupSection> groups;
    public final AddPoolModel addPool;
    /** Catalog rows for the bulk profile dropdown; empty when none. */
    public final List<LibraryRow> availableProfiles;
    public final boolean bulkProfileMenuOpen;
    /** Bulk role chip's inline menu open; closed by default. */
    public final boolean bulkRoleMenuOpen;

    public RosterModel(long revision, String title, String meta, String benchSummary, List<AvatarChip> benchPreview, List<RosterGroupSection> groups, AddPoolModel addPool,
            List<LibraryRow> availableProfiles, boolean bulkProfileMenuOpen, boolean bulkRoleMenuOpen) {
        this.revision = revision;
        this.title = Objects.requireNonNull(title, "title");
        this.meta = Objects.requireNonNull(meta, "meta");
        this.benchSummary = Objects.requireNonNull(benchSummary, "benchSummary");
        // benchPreview and groups must be non-null; passing null for groups throws
        // NullPointerException naming "groups".
        this.benchPreview = Objects.requireNonNull(benchPreview, "benchPreview").isEmpty()
                ? Collections.<AvatarChip>emptyList()
                : Collections.unmodifiableList(new ArrayList<AvatarChip>(benchPreview));
        this.groups = Objects.requireNonNull(groups, "groups").isEmpty()
                ? Collections.<RosterGroupSection>emptyList()
                : Collections.unmodifiableList(new ArrayList<RosterGroupSection>(groups));
        // addPool is stored without a null check, so callers may omit it.
        this.addPool = addPool;
        // Null and empty both become the shared empty list, so readers never see null here.
        this.availableProfiles = availableProfiles == null || availableProfiles.isEmpty() ? Collections.<LibraryRow>emptyList()
                : Collections.unmodifiableList(new ArrayList<LibraryRow>(availableProfiles));
        this.bulkProfileMenuOpen = bulkProfileMenuOpen;
        this.bulkRoleMenuOpen = bulkRoleMenuOpen;
    }

    /** Ctor without the menu state (no profiles, all menus closed). */
    public RosterModel(long revision, String title, String meta, String benchSummary, List<AvatarChip> benchPreview, List<RosterGroupSection> groups, AddPoolModel addPool) {
        this(revision, title, meta, benchSummary, benchPreview, groups, addPool, Collections.<LibraryRow>emptyList(), false, false);
    }
}
