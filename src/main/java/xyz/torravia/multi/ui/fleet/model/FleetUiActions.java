/*
 * Lists the callbacks a fleet screen fires when the user acts: navigation, pausing, pool and
 * account commands, selection and bulk edits, linking, profile and field editing, the MainQuest
 * wizard and layout toggles. Every method returns void, so no outcome reaches the screen as a
 * return value. Methods without a body must be implemented. The default ones do nothing unless
 * overridden, so a view can call them on any implementation. Accounts, pools, groups, profiles and
 * rules are named by string ids, while seats, channels, items, maps and zones are ints.
 */
package xyz.torravia.multi.ui.fleet.model;

/**
 * Every interactive affordance an active fleet screen can invoke.
 * Defaulted methods are optional for implementations and do nothing otherwise.
 */
public interface FleetUiActions {
    void navigate(FleetRoute route);
    void openPool(String poolId);
    /** Step focus across pools in tab order (-1 prev, +1 next). */
    void cyclePool(int delta);
    void openRescue();

    void pauseAll();
    void setPoolPaused(String poolId, boolean paused);
    void setGroupPaused(String groupId, boolean paused);
    void changeActivity(String activityId);

    void poolCommand(String poolId, PoolCommand command);
    /** 0-based seat index. */
    void focusTile(int tileIndex);
    void backToGrid();
    void setHandover(HandoverMode mode);
    void resumeAuto(boolean auto);
    void clearAccountOverride(int seatIndex);
    /** channel is an index into the distribute panel's channel list. */
    void sendChat(int channel, String text);

    void selectFilter(String filterId);
    void saveCurrentFilter(String filterId);
    void toggleAccountSelected(String accountId);
    void clearSelection();
    void bulkCommand(BulkCommand command);
    void bulkApplyProfile(String profileId);
    void bulkChangeRole(String role);
    /**
     * This takes the same pool-id and seat arguments as assignFromBench below, which handles a
     * drop from the bench onto an empty seat.
     */
    void moveAccount(String accountId, String toPoolId, int toSlot);
    /** Drop on an empty seat: pulls the account out of the bench. */
    void assignFromBench(String accountId, String toPoolId, int toSlot);
    void openLinkAccountsOnWeb();
    /**
     * From this point the interface mixes required and defaulted methods. Adding another abstract
     * method breaks every implementation, while adding a default one does not.
     */
    default void focusAccount(final String accountId) {}

    default void accountLogin(final String accountId, final AccountLoginAction action) {}
    /**
     * direction is a bare int, and no sign convention is fixed at this level.
     */
    default void pageAccounts(final int direction) {}
    default void openAddPool(final PoolTemplate template) {}
    default void setAddPoolTemplate(final PoolTemplate template) {}
    default void swapAddPoolSlot(final int offset) {}
    default void setAddPoolGroup(final String groupId) {}
    default void createPool(final boolean manySplit) {}
    default void closeAddPool() {}

    /**
     * Required again. The login and link-health callbacks from here on must be implemented, unlike
     * the wizard defaults above.
     */
    void poolLogin(String poolId, PoolLoginAction action);
    void accountAction(String accountId, AccountAction action);
    void openSlotsOnWeb();
    void openLinkHistory();

    void startBatchLink();
    void cancelBatchLink();
    void openLinkOnThisDevice();
    void copyLinkUrl();
    void setLinkFillPools(boolean enabled);

    void selectGroupTab(String groupId);
    void editField(String key, String value);
    void toggleRule(String ruleId, boolean enabled);
    /**
     * Takes a numeric item id, unlike the string ids that most other methods use.
     */
    void toggleSellDropItem(int itemId);
    void selectProfile(String profileId);
    /** Commit the staged dirty shadow. */
    void applyGroupChanges();
    void discardGroupChanges();
    void incidentAction(String incidentId, boolean solve);
    void setTheater(boolean theater);

    void loginAll();
    void closeLinkDialog(boolean confirm);
    void onboardingAction(OnboardingAction action);
    void resolveConfigConflict(boolean keepMine);

    default void selectInventoryTab(final boolean equipment) {}
    default void selectLootFilter(final String filterId) {}
    default void promotePoolLeader(final String poolId, final String accountId) {}
    default void moveToLeader(final String poolId, final String accountId) {}
    default void openMemberSwap(final String poolId, final int seatIndex) {}
    default void selectFieldSection(final FieldSection section) {}
    default void createProfile(final String nameOrEmpty, final String basedOnProfileId) {}
    default void duplicateProfile(final String profileId) {}
    default void renameProfile(final String profileId, final String name) {}
    default void deleteProfile(final String profileId) {}
    default void assignPoolProfile(final String poolId, final String profileId) {}
    default void setPoolAnchor(final String poolId, final int mapId, final int zoneId) {}
    /**
     * One call covers both adding and changing a block for ruleId. Start and end times arrive as
     * unparsed text, so parsing and validating them is up to the implementation.
     */
    default void upsertScheduleBlock(
        final String ruleId,
        final String startText,
        final String endText,
        final ScheduleAction action,
        final String targetProfileId) {}
    default void removeScheduleBlock(final String ruleId) {}
    default void editScheduleBlock(final String ruleId) {}
    default void toggleRuleMenu(final boolean templatesOpen) {}
    default void addRuleFromTemplate(final RuleTemplate template) {}
    default void removeRule(final String ruleId) {}
    default void openCatalogPicker(final CatalogPickerKind kind, final String targetKey) {}
    default void searchCatalogPicker(final String text) {}
    default void selectCatalogPickerOption(final int itemId, final int zoneId) {}
    default void closeCatalogPicker() {}
    default void toggleBulkMenu(final boolean profileMenu, final boolean roleMenu) {}
    default void selectPoolAutoSeat(final int seatIndex) {}
    default void selectPoolAutoSubGroup(final String subGroupId) {}
    default void editPoolField(final String poolId, final String key, final String value) {}
    default void editAccountField(
        final String poolId,
        final int seatIndex,
        final String key,
        final String value) {}
    default void editGlobalField(final String key, final String value) {}

    /** MainQuest start wizard. */
    default void toggleMainQuestAuto(final String poolId, final boolean enable) {}
    default void selectMainQuestClass(final int classId) {}
    /** Byte form of the class pick; forwards to {@link #selectMainQuestClass(int)}. */
    default void selectMainQuestModalClass(final byte classId) {
        selectMainQuestClass(classId);
    }
    default void proceedMainQuestModal() {}
    default void backMainQuestModal() {}
    default void selectMainQuestAllocMode(final int allocMode) {}
    /**
     * delta is signed. No bounds on statIndex or on the resulting percentage are enforced at this
     * level.
     */
    default void adjustMainQuestCustomPct(final int statIndex, final int delta) {}
    default void toggleMainQuestBooster(final int boosterIndex) {}
    default void confirmMainQuestModal() {}
    default void cancelMainQuestModal() {}

    /** Desktop layout: cycle each dock through its collapse states. */
    default void cycleLeftSidebarMode() {}
    default void cycleRightInspectorMode() {}

    /** Overview-screen local affordances. */
    default void selectOverviewPool(final String poolId) {}
    default void selectOverviewChartMetric(final String metricId) {}
}
