/*
 * Bundles one frame of fleet UI state: the shell, each screen's model and a revision number. The
 * shell, overview, profiles, roster, rescue, accounts and onboarding models are required. pool,
 * link, configConflict and mainQuestModal may be null. The fields hold the given references as
 * they are. The shorter constructor delegates with a null MainQuest modal, so callers that do not
 * use that wizard can leave the argument out.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

import xyz.torravia.multi.ui.model.MainQuestStartModal;

/** Immutable, render-ready snapshot of the active fleet shell. */
public final class FleetUiSnapshot {
    /**
     * This revision and AccountsModel.revision are separate values, and nothing here ties them
     * together.
     */
    public final long revision;
    public final ShellModel shell;
    public final OverviewModel overview;
    /** May be null. */
    public final PoolScreenModel pool;
    public final ProfilesModel profiles;
    public final RosterModel roster;
    public final RescueModel rescue;
    public final AccountsModel accounts;
    /** May be null. */
    public final LinkSessionModel link;
    public final OnboardingModel onboarding;
    /** May be null. */
    public final ConfigConflictModel configConflict;
    /** MainQuest start wizard; may be null. */
    public final MainQuestStartModal mainQuestModal;

    public FleetUiSnapshot(
        final long revision,
        final ShellModel shell,
        final OverviewModel overview,
        final PoolScreenModel pool,
        final ProfilesModel profiles,
        final RosterModel roster,
        final RescueModel rescue,
        final AccountsModel accounts,
        final LinkSessionModel link,
        final OnboardingModel onboarding,
        final ConfigConflictModel configConflict) {
        // Leaves the MainQuest wizard field null. Every other argument passes straight through,
        // with the same null rules as the full constructor.
        this(
            revision,
            shell,
            overview,
            pool,
            profiles,
            roster,
            rescue,
            accounts,
            link,
            onboarding,
            configConflict,
            null);
    }

    public FleetUiSnapshot(
        final long revision,
        final ShellModel shell,
        final OverviewModel overview,
        final PoolScreenModel pool,
        final ProfilesModel profiles,
        final RosterModel roster,
        final RescueModel rescue,
        final AccountsModel accounts,
        final LinkSessionModel link,
        final OnboardingModel onboarding,
        final ConfigConflictModel configConflict,
        final MainQuestStartModal mainQuestModal) {
        this.revision = revision;
        // The null checks run in field order. With several nulls, the exception names the first of
        // shell, overview, profiles, roster, rescue, accounts and onboarding.
        this.shell = Objects.requireNonNull(shell, "shell");
        this.overview = Objects.requireNonNull(overview, "overview");
        this.pool = pool;
        this.profiles = Objects.requireNonNull(profiles, "profiles");
        this.roster = Objects.requireNonNull(roster, "roster");
        this.rescue = Objects.requireNonNull(rescue, "rescue");
        this.accounts = Objects.requireNonNull(accounts, "accounts");
        this.link = link;
        this.onboarding = Objects.requireNonNull(onboarding, "onboarding");
        this.configConflict = configConflict;
        this.mainQuestModal = mainQuestModal;
    }
}
