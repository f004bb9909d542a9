/*
 * Integer codes that tag the clickable regions of the Fleet Command UI, grouped by the screen or
 * panel they belong to, with 0 (NONE) meaning no action. Three static helpers classify a code.
 * isTerminalLogsHit tests a fixed numeric range. isTextInput picks out the three
 * focus-a-text-field kinds, and isInteractive builds on it to accept every other nonzero code as
 * an action.
 */
package xyz.torravia.multi.ui.fleet.widgets;

/**
 * Hit-region kind constants for the Fleet Command UI.
 */
public final class FleetHitKind {
    public static final int NONE = 0;

    // Primary navigation.
    public static final int NAV_OVERVIEW = 1;
    public static final int NAV_ROSTER = 2;
    public static final int NAV_ACCOUNTS = 3;
    public static final int NAV_PROFILES = 4;
    public static final int NAV_RESCUE = 5;
    public static final int NAV_ONBOARDING = 6;

    // Grid / hero / modal.
    public static final int OPEN_POOL = 10;
    public static final int FOCUS_HERO = 11;
    public static final int BACK_TO_GRID = 12;
    public static final int CYCLE_HERO_PREV = 13;
    public static final int CYCLE_HERO_NEXT = 14;
    public static final int HERO_MODE_WATCH = 15;
    public static final int HERO_MODE_PILOT = 16;
    public static final int HERO_MODE_MANUAL = 17;
    public static final int TOGGLE_THEATER = 18;
    public static final int OPEN_JUMP = 19;
    public static final int CLOSE_MODAL = 20;

    // Roster workspace.
    public static final int SELECT_PROFILE = 21;
    public static final int SELECT_PROFILE_TAB = 22;
    public static final int APPLY_PROFILE = 23;
    public static final int REVERT_PROFILE = 24;
    public static final int TOGGLE_ROSTER_FILTER = 25;
    public static final int TOGGLE_ROSTER_ROW = 26;
    public static final int CLEAR_ROSTER_SELECTION = 27;

    // Devices / onboarding.
    public static final int START_DEVICE_LINK = 28;
    public static final int REJECT_DEVICE_LINK = 29;
    public static final int FINISH_DEVICE_LINK = 30;
    public static final int RECONNECT_STALE = 31;
    public static final int REVOKE_STALE = 32;
    public static final int ASSIGN_SLOT = 33;
    public static final int OPEN_WEB_SLOTS = 34;

    // Hero / overview actions.
    public static final int POOL_COMMAND = 35;
    public static final int SEND_CHAT = 36;
    public static final int TOGGLE_LOOT_CELL = 37;
    public static final int OPEN_LOOT_FILTER = 38;
    public static final int RESOLVE_CONFLICT_CLOUD = 39;
    public static final int RESOLVE_CONFLICT_LOCAL = 40;
    /**
     * FOCUS_CHAT is one of the three kinds that isTextInput treats as a text-field focus rather
     * than an action.
     */
    public static final int FOCUS_CHAT = 41;
    public static final int RESUME_AUTO_HERE = 42;
    public static final int RESUME_AUTO_ANCHOR = 43;
    public static final int JUMP_PICK = 44;
    public static final int OPEN_LINK_ON_DEVICE = 45;
    public static final int COPY_LINK_URL = 46;
    public static final int SET_LINK_FILL_POOLS = 47;
    public static final int ONBOARDING_ACTION = 48;
    public static final int ACCOUNT_ACTION = 49;
    public static final int LOGIN_ALL = 50;
    public static final int BENCH_PREVIOUS_PAGE = 51;
    public static final int BENCH_NEXT_PAGE = 52;
    public static final int OPEN_LINK_HISTORY = 53;

    // Accounts route.
    public static final int FOCUS_ACCOUNT = 60;
    public static final int ACCOUNT_LOGIN = 61;
    public static final int PAGE_ACCOUNTS = 62;

    // Add-pool wizard.
    public static final int OPEN_ADD_POOL = 63;
    public static final int SET_ADD_POOL_TEMPLATE = 64;
    public static final int SWAP_ADD_POOL_SLOT = 65;
    public static final int SET_ADD_POOL_GROUP = 66;
    public static final int CREATE_POOL = 67;
    public static final int CLOSE_ADD_POOL = 68;

    // Inventory tabs / filter.
    public static final int SELECT_INVENTORY_TAB = 69;
    public static final int SELECT_LOOT_FILTER = 70;

    // Incident inspector / per-pool commands.
    public static final int INCIDENT_ACTION = 71;
    public static final int POOL_LOGIN = 72;

    // Bulk commands + move/assign.
    public static final int BULK_COMMAND = 73;
    public static final int MOVE_ACCOUNT = 74;
    public static final int ASSIGN_FROM_BENCH = 75;
    public static final int CHANGE_ACTIVITY = 76;
    public static final int SET_POOL_PAUSED = 77;
    public static final int PAUSE_ALL = 78;
    /**
     * FOCUS_SEARCH is the second text-input kind, so isInteractive returns false for it, while
     * CLEAR_SEARCH just below it counts as an action.
     */
    public static final int FOCUS_SEARCH = 79;
    public static final int CLEAR_SEARCH = 80;

    // Pool leader / add-pool wizard expansion.
    public static final int PROMOTE_POOL_LEADER = 81;
    public static final int MOVE_TO_LEADER = 82;
    public static final int OPEN_MEMBER_SWAP = 83;
    public static final int CYCLE_ADD_POOL_SOURCE = 84;

    // Profiles workspace: section tabs + field editing.
    public static final int SELECT_FIELD_SECTION = 85;
    public static final int EDIT_PROFILE_FIELD = 86;

    // Profiles: profile management + pool assignment/anchor + schedule.
    public static final int CREATE_PROFILE = 87;
    public static final int DUPLICATE_PROFILE = 88;
    public static final int RENAME_PROFILE = 89;
    public static final int DELETE_PROFILE = 90;
    public static final int ASSIGN_POOL_PROFILE = 91;
    public static final int SET_POOL_ANCHOR = 92;
    public static final int EDIT_SCHEDULE_BLOCK = 93;
    public static final int UPSERT_SCHEDULE_BLOCK = 94;
    public static final int REMOVE_SCHEDULE_BLOCK = 95;

    // Profiles: rules, catalog picker and bulk actions.
    public static final int TOGGLE_RULE = 96;
    public static final int TOGGLE_RULE_MENU = 97;
    public static final int ADD_RULE_TEMPLATE = 98;
    public static final int REMOVE_RULE = 99;
    public static final int OPEN_CATALOG_PICKER = 100;
    public static final int SELECT_CATALOG_OPTION = 101;
    public static final int CLOSE_CATALOG_PICKER = 102;
    public static final int TOGGLE_BULK_MENU = 103;
    public static final int BULK_APPLY_PROFILE = 104;
    public static final int BULK_CHANGE_ROLE = 105;
    public static final int CLEAR_OVERRIDES = 106;
    public static final int SET_GROUP_PAUSED = 107;
    public static final int SAVE_CURRENT_FILTER = 108;
    /**
     * FOCUS_PICKER_SEARCH is the third and last text-input kind recognised by isTextInput.
     */
    public static final int FOCUS_PICKER_SEARCH = 109;
    public static final int CLEAR_PICKER_SEARCH = 110;

    public static final int SELECT_POOL_SEAT = 111;
    public static final int SELECT_POOL_AUTO_SUBGROUP = 112;

    // Pool / account field editing.
    public static final int EDIT_POOL_FIELD = 113;
    public static final int EDIT_ACCOUNT_FIELD = 114;

    // Main quest: automation toggle + setup modal.
    public static final int TOGGLE_MAIN_QUEST_AUTO = 115;
    public static final int MAIN_QUEST_MODAL_SELECT_CLASS = 116;
    public static final int MAIN_QUEST_MODAL_NEXT = 117;
    public static final int MAIN_QUEST_MODAL_BACK = 118;
    public static final int MAIN_QUEST_MODAL_SELECT_ALLOC = 119;
    public static final int MAIN_QUEST_MODAL_STEP_PCT = 120;
    public static final int MAIN_QUEST_MODAL_CONFIRM = 121;
    public static final int MAIN_QUEST_MODAL_CANCEL = 122;
    public static final int MAIN_QUEST_MODAL_TOGGLE_BOOSTER = 123;

    // Diagnostics / chrome.
    public static final int EXPORT_DIAGNOSTICS = 190;
    public static final int COPY_TRACE_ID = 191;

    // Terminal logs operator surface.
    public static final int NAV_TERMINAL_LOGS = 192;
    public static final int LOG_FILTER_CHIP = 193;
    public static final int LOG_VIEW_MODE = 194;
    public static final int LOG_TOGGLE_PAUSE = 195;
    public static final int LOG_CLEAR_VIEW = 196;
    public static final int LOG_SELECT_ROW = 197;
    public static final int LOG_COPY_RAW = 198;
    public static final int LOG_PUSH_CLOUDFLARE = 199;
    public static final int LOG_SCROLL_BOTTOM = 200;

    // Overview side panels.
    public static final int CYCLE_LEFT_SIDEBAR_MODE = 201;
    public static final int CYCLE_RIGHT_INSPECTOR_MODE = 202;
    public static final int SELECT_OVERVIEW_POOL = 203;
    public static final int SELECT_OVERVIEW_CHART_METRIC = 204;

    /**
     * The inclusive bounds 190 to 200 cover EXPORT_DIAGNOSTICS, COPY_TRACE_ID and
     * NAV_TERMINAL_LOGS through LOG_SCROLL_BOTTOM, so 199 gives true and 201 gives false. The
     * bounds are literals rather than the constants, so renumbering any of these kinds means
     * editing them here too.
     */
    public static boolean isTerminalLogsHit(int kind) {
        return kind >= 190 && kind <= 200;
    }

    /**
     * Exactly three codes qualify: for example FOCUS_CHAT (41) gives true, while SEND_CHAT (36)
     * gives false.
     */
    public static boolean isTextInput(int kind) {
        return kind == FOCUS_CHAT || kind == FOCUS_SEARCH || kind == FOCUS_PICKER_SEARCH;
    }

    /** True for any kind that maps to an action (not NONE, not a text input). */
    public static boolean isInteractive(int kind) {
        // No range check is made, so an undeclared value such as 160, or a negative one, also
        // counts as interactive. For example FOCUS_SEARCH (79) gives false while CLEAR_SEARCH (80)
        // gives true.
        return kind != NONE && !isTextInput(kind);
    }

    /**
     * The private constructor keeps the class a pure holder of constants and static checks, with
     * no instances.
     */
    private FleetHitKind() {}
}
