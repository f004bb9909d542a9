/*
 * Turns a clicked hit box into one call on the FleetUiActions interface, choosing the call by the
 * box's integer kind and feeding it the payload fields strArg, strArg2 and intArg. forward is the
 * entry point, and its switch maps each listed kind to an action. Guards skip the call when a
 * string it needs is null. parseEnum and parseInt turn string payloads into enum constants or
 * ints, and they return null or a default value instead of throwing. The snapshot is read only for
 * the current theater flag and for the current pool id when the box carries none, and the class
 * keeps no state of its own.
 */
package xyz.torravia.multi.ui.fleet;

import xyz.torravia.multi.ui.fleet.model.AccountAction;
import xyz.torravia.multi.ui.fleet.model.AccountLoginAction;
import xyz.torravia.multi.ui.fleet.model.BulkCommand;
import xyz.torravia.multi.ui.fleet.model.CatalogPickerKind;
import xyz.torravia.multi.ui.fleet.model.FieldSection;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.FleetUiSnapshot;
import xyz.torravia.multi.ui.fleet.model.HandoverMode;
import xyz.torravia.multi.ui.fleet.model.OnboardingAction;
import xyz.torravia.multi.ui.fleet.model.PoolCommand;
import xyz.torravia.multi.ui.fleet.model.PoolLoginAction;
import xyz.torravia.multi.ui.fleet.model.PoolTemplate;
import xyz.torravia.multi.ui.fleet.model.RuleTemplate;
import xyz.torravia.multi.ui.fleet.model.ScheduleAction;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;

/**
 * Hit-box kind → {@link FleetUiActions} dispatch. Enum arguments are
 * parsed from the hit-box string payloads (null/blank → no-op, unknown name →
 * ignored).
 */
final class FleetActionHits {
    /**
     * Only static helpers live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private FleetActionHits() {}

    /**
     * hb is dereferenced at once and must not be null, while every read of snap is null-guarded,
     * so snap may be null.
     */
    static void forward(FleetCanvas.HitBox hb, FleetUiActions a, FleetUiSnapshot snap) {
        switch (hb.kind) {
            case 1  -> a.navigate(FleetRoute.OVERVIEW);
            case 2  -> a.navigate(FleetRoute.ROSTER);
            case 3  -> a.navigate(FleetRoute.ACCOUNTS);
            case 4  -> {
                // The tab is selected before navigating so the profiles route opens on it; a null
                // or empty strArg skips the tab and only navigates.
                if (hb.strArg != null && !hb.strArg.isEmpty()) a.selectGroupTab(hb.strArg);
                a.navigate(FleetRoute.PROFILES);
            }
            case 5   -> a.openRescue();
            case 6   -> a.navigate(FleetRoute.ONBOARDING);
            // Only a null strArg falls back to pool "P1"; an empty string is passed through
            // unchanged.
            case 10  -> a.openPool(hb.strArg != null ? hb.strArg : "P1");
            case 11  -> {
                // The pool in strArg2 is opened before focusing. A positive intArg wins over
                // strArg, so intArg 3 with strArg "acc" focuses tile 3 only, and zero or a
                // negative value falls through to the account focus.
                if (hb.strArg2 != null) a.openPool(hb.strArg2);
                if (hb.intArg > 0) a.focusTile(hb.intArg);
                else if (hb.strArg != null && !hb.strArg.isEmpty()) a.focusAccount(hb.strArg);
            }
            case 12  -> a.backToGrid();
            case 15  -> a.setHandover(HandoverMode.OBSERVE);
            case 16  -> a.setHandover(HandoverMode.ASSISTED);
            case 17  -> a.setHandover(HandoverMode.FULL_MANUAL);
            case 18  -> {
                // The new value is the inverse of the snapshot's flag; with no snapshot or shell
                // the flag counts as off, so the click turns theater on.
                boolean cur = snap != null && snap.shell != null && snap.shell.theater;
                a.setTheater(!cur);
            }
            case 21  -> a.selectProfile(hb.strArg);
            case 22  -> a.selectGroupTab(hb.strArg);
            case 23  -> a.applyGroupChanges();
            case 24  -> a.discardGroupChanges();
            case 25  -> a.selectFilter(hb.strArg);
            case 26  -> a.toggleAccountSelected(hb.strArg);
            case 27  -> a.clearSelection();
            case 28  -> a.startBatchLink();
            case 29  -> a.cancelBatchLink();
            // Only the exact string "bg" passes true; null or any other value passes false.
            case 30  -> a.closeLinkDialog("bg".equals(hb.strArg));
            case 34  -> a.openSlotsOnWeb();
            case 35 -> {
                // A blank or unknown command name parses to null, and then the whole case does
                // nothing.
                PoolCommand cmd = parseEnum(PoolCommand.class, hb.strArg);
                if (cmd != null) {
                    // The pool id is chosen in order: strArg2 first, then the snapshot's current
                    // pool, then "P1".
                    String poolId = hb.strArg2 != null ? hb.strArg2
                            : (snap != null && snap.pool != null ? snap.pool.poolId : "P1");
                    a.poolCommand(poolId, cmd);
                }
            }
            case 37  -> a.toggleSellDropItem(hb.intArg);
            case 39  -> a.resolveConfigConflict(false);
            case 40  -> a.resolveConfigConflict(true);
            case 42  -> a.resumeAuto(false);
            case 43  -> a.resumeAuto(true);
            case 45 -> a.openLinkOnThisDevice();
            case 46 -> a.copyLinkUrl();
            // intArg is read as a boolean here and in the similar cases below: any nonzero value,
            // including -1, means true.
            case 47 -> a.setLinkFillPools(hb.intArg != 0);
            case 48 -> {
                OnboardingAction oa = parseEnum(OnboardingAction.class, hb.strArg);
                if (oa != null) a.onboardingAction(oa);
            }
            case 49 -> {
                AccountAction aa = parseEnum(AccountAction.class, hb.strArg);
                // The call needs both a parsed action and the target account id in strArg2; if
                // either is missing, no call is made.
                if (aa != null && hb.strArg2 != null) a.accountAction(hb.strArg2, aa);
            }
            case 50 -> a.loginAll();
            case 53 -> a.openLinkHistory();
            case 60 -> {
                if (hb.strArg != null) a.focusAccount(hb.strArg);
            }
            case 61 -> {
                AccountLoginAction la = parseEnum(AccountLoginAction.class, hb.strArg);
                if (la != null && hb.strArg2 != null) a.accountLogin(hb.strArg2, la);
            }
            case 62 -> a.pageAccounts(hb.intArg);
            case 63 -> {
                PoolTemplate t = parseEnum(PoolTemplate.class, hb.strArg);
                // A blank or unknown template falls back to UP_YEN_3 so the add-pool view still
                // opens. The group is applied only after opening, and only when it is non-empty.
                a.openAddPool(t != null ? t : PoolTemplate.UP_YEN_3);
                if (hb.strArg2 != null && !hb.strArg2.isEmpty()) a.setAddPoolGroup(hb.strArg2);
            }
            case 64 -> {
                PoolTemplate t = parseEnum(PoolTemplate.class, hb.strArg);
                if (t != null) a.setAddPoolTemplate(t);
            }
            case 65 -> a.swapAddPoolSlot(hb.intArg);
            case 66 -> { if (hb.strArg != null) a.setAddPoolGroup(hb.strArg); }
            case 67 -> a.createPool(hb.intArg != 0);
            case 68 -> a.closeAddPool();
            case 69 -> a.selectInventoryTab(hb.intArg != 0);
            case 70 -> { if (hb.strArg != null) a.selectLootFilter(hb.strArg); }
            case 71 -> {
                if (hb.strArg != null) a.incidentAction(hb.strArg, hb.intArg != 0);
            }
            case 72 -> {
                PoolLoginAction pla = parseEnum(PoolLoginAction.class, hb.strArg);
                if (pla != null && hb.strArg2 != null) a.poolLogin(hb.strArg2, pla);
            }
            case 73 -> {
                BulkCommand bc = parseEnum(BulkCommand.class, hb.strArg);
                if (bc != null) a.bulkCommand(bc);
            }
            case 74 -> {
                if (hb.strArg != null && hb.strArg2 != null) a.moveAccount(hb.strArg, hb.strArg2, hb.intArg);
            }
            case 75 -> {
                if (hb.strArg != null && hb.strArg2 != null) a.assignFromBench(hb.strArg, hb.strArg2, hb.intArg);
            }
            case 76 -> {
                if (hb.strArg != null) a.changeActivity(hb.strArg);
            }
            case 77 -> {
                if (hb.strArg != null) a.setPoolPaused(hb.strArg, hb.intArg != 0);
            }
            case 78 -> a.pauseAll();
            case 81 -> {
                if (hb.strArg != null && hb.strArg2 != null) a.promotePoolLeader(hb.strArg, hb.strArg2);
            }
            case 82 -> {
                if (hb.strArg != null && hb.strArg2 != null) a.moveToLeader(hb.strArg, hb.strArg2);
            }
            case 83 -> {
                if (hb.strArg != null) a.openMemberSwap(hb.strArg, hb.intArg);
            }
            case 85 -> {
                FieldSection fs = parseEnum(FieldSection.class, hb.strArg);
                if (fs != null) a.selectFieldSection(fs);
            }
            case 86 -> {
                if (hb.strArg != null) {
                    // When strArg2 is null, the value becomes the decimal text of intArg; for
                    // example, intArg 7 sends "7".
                    a.editField(hb.strArg, hb.strArg2 != null ? hb.strArg2 : String.valueOf(hb.intArg));
                }
            }
            // Payload strings in this run of cases are passed as they are, null included.
            case 87 -> a.createProfile(hb.strArg, hb.strArg2);
            case 88 -> a.duplicateProfile(hb.strArg);
            case 89 -> a.renameProfile(hb.strArg, hb.strArg2);
            case 90 -> a.deleteProfile(hb.strArg);
            case 91 -> a.assignPoolProfile(hb.strArg, hb.strArg2);
            // strArg2 becomes the third argument as an int; a blank or non-numeric value gives -1.
            case 92 -> a.setPoolAnchor(hb.strArg, hb.intArg, parseInt(hb.strArg2, -1));
            case 93 -> a.editScheduleBlock(hb.strArg);
            case 94 -> forwardScheduleUpsert(hb, a);
            case 95 -> a.removeScheduleBlock(hb.strArg);
            case 96 -> { if (hb.strArg != null) a.toggleRule(hb.strArg, hb.intArg != 0); }
            case 97 -> a.toggleRuleMenu(hb.intArg != 0);
            case 98 -> {
                RuleTemplate t = parseEnum(RuleTemplate.class, hb.strArg);
                if (t != null) a.addRuleFromTemplate(t);
            }
            case 99 -> { if (hb.strArg != null) a.removeRule(hb.strArg); }
            case 100 -> {
                CatalogPickerKind k = parseEnum(CatalogPickerKind.class, hb.strArg);
                if (k != null) a.openCatalogPicker(k, hb.strArg2);
            }
            // A blank or non-numeric strArg gives -1 as the second argument.
            case 101 -> a.selectCatalogPickerOption(hb.intArg, parseInt(hb.strArg, -1));
            case 102 -> a.closeCatalogPicker();
            case 103 -> a.toggleBulkMenu(
                    "profile".equals(hb.strArg), "role".equals(hb.strArg));
            case 104 -> { if (hb.strArg != null) a.bulkApplyProfile(hb.strArg); }
            case 105 -> { if (hb.strArg != null) a.bulkChangeRole(hb.strArg); }
            case 106 -> a.clearAccountOverride(hb.intArg);
            case 107 -> { if (hb.strArg != null) a.setGroupPaused(hb.strArg, hb.intArg != 0); }
            case 108 -> { if (hb.strArg != null) a.saveCurrentFilter(hb.strArg); }
            case 111 -> a.selectPoolAutoSeat(hb.intArg);
            case 112 -> { if (hb.strArg != null) a.selectPoolAutoSubGroup(hb.strArg); }
            case 113 -> {
                // pid is null when the snapshot has no pool, but the edit is still sent as long as
                // strArg is present.
                String pid = snap != null && snap.pool != null ? snap.pool.poolId : null;
                if (hb.strArg != null) a.editPoolField(pid, hb.strArg, hb.strArg2);
            }
            case 114 -> {
                String pid = snap != null && snap.pool != null ? snap.pool.poolId : null;
                if (hb.strArg != null) a.editAccountField(pid, hb.intArg, hb.strArg, hb.strArg2);
            }
            // Main-quest actions; strArg carries the poolId for the toggle.
            case 115 -> a.toggleMainQuestAuto(hb.strArg != null ? hb.strArg
                    : (snap != null && snap.pool != null ? snap.pool.poolId : ""), hb.intArg != 0);
            case 116 -> a.selectMainQuestClass(hb.intArg);
            case 117 -> a.proceedMainQuestModal();
            case 118 -> a.backMainQuestModal();
            case 119 -> a.selectMainQuestAllocMode(hb.intArg);
            // A blank or non-numeric strArg gives 0; for example, "abc" sends 0.
            case 120 -> a.adjustMainQuestCustomPct(hb.intArg, parseInt(hb.strArg, 0));
            case 121 -> a.confirmMainQuestModal();
            case 122 -> a.cancelMainQuestModal();
            case 123 -> a.toggleMainQuestBooster(hb.intArg);
            case 201 -> a.cycleLeftSidebarMode();
            case 202 -> a.cycleRightInspectorMode();
            case 203 -> { if (hb.strArg != null) a.selectOverviewPool(hb.strArg); }
            case 204 -> { if (hb.strArg != null) a.selectOverviewChartMetric(hb.strArg); }
            // Kinds not listed here are ignored without any effect.
            default -> { }
        }
    }

    /**
     * Schedule upsert payload: strArg = blockId, strArg2 =
     * "start|end|ACTION|profileId".
     */
    private static void forwardScheduleUpsert(FleetCanvas.HitBox hb, FleetUiActions a) {
        // When strArg2 is null, a complete default spec is used, so every field below has a value.
        String spec = hb.strArg2 != null ? hb.strArg2 : "08:00|12:00|APPLY_PROFILE|up-yen";
        // The limit of -1 keeps trailing empty fields, so "08:00|12:00|APPLY_PROFILE|" splits into
        // four parts with an empty last one, which becomes a null profile.
        String[] p = spec.split("\\|", -1);
        // split always returns at least one element, so the start is always p[0]. Shorter specs
        // get defaults for the later fields: "09:00" yields end "12:00", APPLY_PROFILE and no
        // profile.
        String start = p.length > 0 ? p[0] : "08:00";
        String end = p.length > 1 ? p[1] : "12:00";
        // A third field that does not parse gives null, which the call below replaces with
        // APPLY_PROFILE.
        ScheduleAction act = p.length > 2 ? parseEnum(ScheduleAction.class, p[2]) : ScheduleAction.APPLY_PROFILE;
        String prof = p.length > 3 && !p[3].isEmpty() ? p[3] : null;
        a.upsertScheduleBlock(hb.strArg, start, end, act != null ? act : ScheduleAction.APPLY_PROFILE, prof);
    }

    /**
     * The string is trimmed before parsing, so " 5 " gives 5. Null, empty, whitespace-only or
     * non-numeric input, or a value outside int range, returns the fallback.
     */
    private static int parseInt(String s, int fallback) {
        if (s == null || s.isEmpty()) return fallback;
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException ex) { return fallback; }
    }

    /**
     * Only the exact, case-sensitive constant name matches, and the name is not trimmed, so "
     * OPEN" or "open" returns null, just as null or empty input does.
     */
    private static <E extends Enum<E>> E parseEnum(Class<E> type, String name) {
        if (name == null || name.isEmpty()) return null;
        try { return Enum.valueOf(type, name); } catch (IllegalArgumentException ex) { return null; }
    }
}
