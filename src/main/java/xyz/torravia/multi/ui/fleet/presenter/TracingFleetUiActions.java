/*
 * Wraps another FleetUiActions implementation. For each operator command it opens a fresh root
 * span through FleetTracer, adds attributes and a one-line summary, then passes the arguments
 * unchanged to the wrapped object. The call runs inside try-with-resources, so the span closes
 * whether the call returns or throws. Values that could identify people or expose content are
 * reduced before recording: account ids go through TelemetryRedactor, chat text and filter names
 * become lengths, config values become a type label, and enum arguments become their names, with
 * null shown as "null". The only mutable state is the last trace id, which every command writes
 * before the delegate runs. asProxy builds a dynamic proxy that sends each interface call to the
 * matching override by reflection, or opens a generic span itself when no override exists.
 */
package xyz.torravia.multi.ui.fleet.presenter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Objects;

import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.telemetry.FleetTracer;
import xyz.torravia.multi.telemetry.TelemetryRedactor;
import xyz.torravia.multi.ui.fleet.model.AccountAction;
import xyz.torravia.multi.ui.fleet.model.AccountLoginAction;
import xyz.torravia.multi.ui.fleet.model.BulkCommand;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.HandoverMode;
import xyz.torravia.multi.ui.fleet.model.OnboardingAction;
import xyz.torravia.multi.ui.fleet.model.PoolCommand;
import xyz.torravia.multi.ui.fleet.model.PoolLoginAction;
import xyz.torravia.multi.ui.fleet.model.PoolTemplate;

/**
 * Decorates a {@link FleetUiActions} so that every operator command starts its own {@code ui.*}
 * root span before being forwarded unchanged to the delegate.
 *
 * <p>Each overridden command stamps a named {@code ui.<theme>.<verb>} span with bounded
 * attribution. Account ids are never recorded directly; they are anonymized through
 * {@link TelemetryRedactor} first.
 *
 * <p>{@link #asProxy()} offers a reflective facade that routes to the explicit overrides below and
 * falls back to a generic {@code ui.action.<method>} span for any method without one.
 */
public final class TracingFleetUiActions implements FleetUiActions {

    /**
     * Receives every call with the caller's original arguments, including raw account ids and
     * nulls, only after the span for that call has been opened.
     */
    private final FleetUiActions delegate;
    /**
     * Source of every span started here; each command asks it for a new UI-kind span with USER
     * origin.
     */
    private final FleetTracer tracer;

    /** Trace id of the last root span started. {@code volatile} so other threads observe the
     *  value recorded on the UI thread. */
    private volatile String lastTraceId;

    /**
     * Both collaborators are required up front; a null for either fails at once with a
     * NullPointerException whose message names the parameter. No span is started during
     * construction.
     */
    public TracingFleetUiActions(FleetUiActions delegate, FleetTracer tracer) {
        this.delegate = Objects.requireNonNull(delegate, "delegate");
        this.tracer = Objects.requireNonNull(tracer, "tracer");
    }

    /**
     * Returns null until the first command runs. After that it holds the trace id from the most
     * recent beginUi call, whether it came from a direct override or from the proxy's generic
     * path. The id is written before the delegate runs, so a read made while the delegate is
     * working sees the current command's trace.
     */
    public String lastTraceId() {
        return lastTraceId;
    }

    private FleetTracer.Span beginUi(String name) {
        // Each UI click is an independent operator intent — a fresh trace root, never a child of
        // whatever was active.
        FleetTracer.Span span = tracer.span(FleetEvent.Kind.UI, name, CommandOrigin.USER, null);
        // Recorded straight after the span is created, before any attribute is set or the delegate
        // is called. The id therefore stays in place even when the delegate throws.
        lastTraceId = span.context().traceId();
        return span;
    }

    @Override
    public void navigate(FleetRoute r) {
        // A null route is recorded as the literal text "null" rather than dereferenced, so
        // navigate(null) yields route="null" and the summary "navigate null". The
        // try-with-resources block closes the span once the delegate returns or throws, so the
        // span's duration covers the delegate's work.
        try (FleetTracer.Span s = beginUi("ui.navigate")
                .attr("route", r == null ? "null" : r.name())
                .summary("navigate " + (r == null ? "null" : r.name()))) {
            // The delegate gets the original route object, null included; only the span sees the
            // string form.
            delegate.navigate(r);
        }
    }

    @Override
    public void openPool(String poolId) {
        // The pool id is passed as-is. If it is null, string concatenation turns it into "null" in
        // the summary instead of throwing.
        try (FleetTracer.Span s = beginUi("ui.pool.open").poolId(poolId).summary("openPool " + poolId)) {
            delegate.openPool(poolId);
        }
    }

    @Override
    public void cyclePool(int delta) {
        // The signed step is stored unchanged under the "direction" key, so cyclePool(-1) records
        // direction=-1 and the summary "cyclePool -1".
        try (FleetTracer.Span s = beginUi("ui.pool.cycle")
                .attr("direction", delta).summary("cyclePool " + delta)) {
            delegate.cyclePool(delta);
        }
    }

    @Override
    public void openRescue() {
        try (FleetTracer.Span s = beginUi("ui.rescue.open").summary("openRescue")) {
            delegate.openRescue();
        }
    }

    @Override
    public void pauseAll() {
        try (FleetTracer.Span s = beginUi("ui.pause_all").summary("pauseAll")) {
            delegate.pauseAll();
        }
    }

    @Override
    public void setPoolPaused(String poolId, boolean paused) {
        // The paused flag appears only in the summary, not as an attribute. For example,
        // setPoolPaused("p1", true) gives "setPoolPaused p1 paused=true".
        try (FleetTracer.Span s = beginUi("ui.pool.pause").poolId(poolId)
                .summary("setPoolPaused " + poolId + " paused=" + paused)) {
            delegate.setPoolPaused(poolId, paused);
        }
    }

    @Override
    public void setGroupPaused(String groupId, boolean paused) {
        // Group commands use the span's groupId helper where pool commands use poolId, which keeps
        // the two kinds of target apart on the span.
        try (FleetTracer.Span s = beginUi("ui.group.pause").groupId(groupId)
                .summary("setGroupPaused " + groupId + " paused=" + paused)) {
            delegate.setGroupPaused(groupId, paused);
        }
    }

    @Override
    public void changeActivity(String poolId) {
        try (FleetTracer.Span s = beginUi("ui.pool.change_activity").poolId(poolId)
                .summary("changeActivity " + poolId)) {
            delegate.changeActivity(poolId);
        }
    }

    @Override
    public void poolCommand(String poolId, PoolCommand cmd) {
        // The command name is computed before the span chain so a null command cannot cause a
        // NullPointerException while building the span. The delegate still receives the null.
        String cmdName = cmd == null ? "null" : cmd.name();
        try (FleetTracer.Span s = beginUi("ui.pool.command").poolId(poolId)
                .attr("poolCommand", cmdName)
                .summary("poolCommand " + poolId + " " + cmdName)) {
            delegate.poolCommand(poolId, cmd);
        }
    }

    @Override
    public void focusTile(int slot) {
        // The slot number goes through the targetSlot helper and is also prefixed with '#' in the
        // summary, e.g. slot 3 gives "focusTile #3".
        try (FleetTracer.Span s = beginUi("ui.tile.focus").targetSlot(slot)
                .summary("focusTile #" + slot)) {
            delegate.focusTile(slot);
        }
    }

    @Override
    public void backToGrid() {
        try (FleetTracer.Span s = beginUi("ui.tile.back_to_grid").summary("backToGrid")) {
            delegate.backToGrid();
        }
    }

    @Override
    public void setHandover(HandoverMode mode) {
        // Same null-safe enum-to-name step as the other enum arguments; a null mode is recorded as
        // "null" and forwarded as null.
        String modeName = mode == null ? "null" : mode.name();
        try (FleetTracer.Span s = beginUi("ui.solo.handover")
                .attr("handoverMode", modeName)
                .summary("setHandover " + modeName)) {
            delegate.setHandover(mode);
        }
    }

    @Override
    public void resumeAuto(boolean atSavedPoint) {
        try (FleetTracer.Span s = beginUi("ui.solo.resume_auto")
                .attr("atSavedPoint", atSavedPoint)
                .summary("resumeAuto atSavedPoint=" + atSavedPoint)) {
            delegate.resumeAuto(atSavedPoint);
        }
    }

    @Override
    public void clearAccountOverride(int slot) {
        try (FleetTracer.Span s = beginUi("ui.account.clear_override").targetSlot(slot)
                .summary("clearAccountOverride #" + slot)) {
            delegate.clearAccountOverride(slot);
        }
    }

    @Override
    public void sendChat(int channel, String message) {
        // The message text is never recorded, only its length, with null counted as 0. sendChat(2,
        // "hello") records chatChannel=2, chatLength=5 and the summary "sendChat channel=2 len=5".
        int len = message == null ? 0 : message.length();
        try (FleetTracer.Span s = beginUi("ui.solo.send_chat")
                .attr("chatChannel", channel)
                .attr("chatLength", len)
                .summary("sendChat channel=" + channel + " len=" + len)) {
            delegate.sendChat(channel, message);
        }
    }

    @Override
    public void selectFilter(String filterId) {
        // Unlike the saved-filter name, the filter id here is recorded raw, both as an attribute
        // and in the summary.
        try (FleetTracer.Span s = beginUi("ui.accounts.select_filter")
                .attr("filterId", filterId).summary("selectFilter " + filterId)) {
            delegate.selectFilter(filterId);
        }
    }

    @Override
    public void saveCurrentFilter(String name) {
        // Only the length of the name being saved is kept, stored under the "queryLength" key. A
        // name of "weekend" gives queryLength=7 and "saveCurrentFilter len=7".
        int len = name == null ? 0 : name.length();
        try (FleetTracer.Span s = beginUi("ui.accounts.save_filter")
                .attr("queryLength", len)
                .summary("saveCurrentFilter len=" + len)) {
            delegate.saveCurrentFilter(name);
        }
    }

    @Override
    public void toggleAccountSelected(String accountId) {
        // The hash is computed once before the span so the attribute and the summary carry the
        // same anonymized value. The raw id reaches only the delegate.
        String acctHash = TelemetryRedactor.anonymizeAccount(accountId);
        try (FleetTracer.Span s = beginUi("ui.accounts.toggle_select")
                .attr("accountHash", acctHash)
                .summary("toggleAccountSelected " + acctHash)) {
            delegate.toggleAccountSelected(accountId);
        }
    }

    @Override
    public void clearSelection() {
        try (FleetTracer.Span s = beginUi("ui.accounts.clear_selection").summary("clearSelection")) {
            delegate.clearSelection();
        }
    }

    @Override
    public void bulkCommand(BulkCommand cmd) {
        // A null bulk command is recorded as "null" and still forwarded.
        String cmdName = cmd == null ? "null" : cmd.name();
        try (FleetTracer.Span s = beginUi("ui.accounts.bulk_command")
                .attr("bulkCommand", cmdName).summary("bulkCommand " + cmdName)) {
            delegate.bulkCommand(cmd);
        }
    }

    @Override
    public void bulkApplyProfile(String profileId) {
        // The profile id is recorded raw under "profileId".
        try (FleetTracer.Span s = beginUi("ui.accounts.bulk_profile")
                .attr("profileId", profileId)
                .summary("bulkApplyProfile " + profileId)) {
            delegate.bulkApplyProfile(profileId);
        }
    }

    @Override
    public void bulkChangeRole(String role) {
        // The role string shows up only in the summary; no attribute is set for it.
        try (FleetTracer.Span s = beginUi("ui.accounts.bulk_role").summary("bulkChangeRole " + role)) {
            delegate.bulkChangeRole(role);
        }
    }

    @Override
    public void moveAccount(String accountId, String poolId, int seat) {
        // Both the hash and the seat go on the span. moveAccount(id, "p1", 2) records seatIndex=2
        // and the summary "moveAccount <hash> -> p1[2]", where <hash> is the anonymized id.
        String acctHash = TelemetryRedactor.anonymizeAccount(accountId);
        try (FleetTracer.Span s = beginUi("ui.pool.move_account").poolId(poolId)
                .attr("accountHash", acctHash)
                .attr("seatIndex", seat)
                .summary("moveAccount " + acctHash + " -> " + poolId + "[" + seat + "]")) {
            delegate.moveAccount(accountId, poolId, seat);
        }
    }

    @Override
    public void assignFromBench(String accountId, String poolId, int seat) {
        String acctHash = TelemetryRedactor.anonymizeAccount(accountId);
        // Same attribute shape as moveAccount, but under its own span name, so bench assignments
        // and moves between pools can be told apart.
        try (FleetTracer.Span s = beginUi("ui.pool.assign_bench").poolId(poolId)
                .attr("accountHash", acctHash)
                .attr("seatIndex", seat)
                .summary("assignFromBench " + acctHash + " -> " + poolId + "[" + seat + "]")) {
            delegate.assignFromBench(accountId, poolId, seat);
        }
    }

    @Override
    public void openLinkAccountsOnWeb() {
        try (FleetTracer.Span s = beginUi("ui.link.open_web_accounts").summary("openLinkAccountsOnWeb")) {
            delegate.openLinkAccountsOnWeb();
        }
    }

    @Override
    public void selectGroupTab(String groupId) {
        try (FleetTracer.Span s = beginUi("ui.auto_config.select_group").groupId(groupId)
                .summary("selectGroupTab " + groupId)) {
            delegate.selectGroupTab(groupId);
        }
    }

    @Override
    public void editField(String key, String value) {
        // Only the key and the value's type are recorded, never the value itself.
        String valueType = TelemetryRedactor.classifyValueType(value);
        // The config key is recorded raw in both the attribute and the summary. The summary has
        // the form "editField <key> (<type>)", with the type taken from classifyValueType.
        try (FleetTracer.Span s = beginUi("ui.auto_config.edit_field")
                .attr("configKey", key)
                .attr("valueType", valueType)
                .summary("editField " + key + " (" + valueType + ")")) {
            delegate.editField(key, value);
        }
    }

    @Override
    public void toggleRule(String ruleId, boolean enabled) {
        // The rule id and its new state are stored as separate attributes, so queries can filter
        // on the enabled flag without parsing the summary.
        try (FleetTracer.Span s = beginUi("ui.auto_config.toggle_rule")
                .attr("ruleId", ruleId)
                .attr("ruleEnabled", enabled)
                .summary("toggleRule " + ruleId + " enabled=" + enabled)) {
            delegate.toggleRule(ruleId, enabled);
        }
    }

    @Override
    public void toggleSellDropItem(int itemTemplateId) {
        // The item template number is recorded as-is under "itemTemplateId".
        try (FleetTracer.Span s = beginUi("ui.auto_config.toggle_sell_item")
                .attr("itemTemplateId", itemTemplateId)
                .summary("toggleSellDropItem " + itemTemplateId)) {
            delegate.toggleSellDropItem(itemTemplateId);
        }
    }

    @Override
    public void selectProfile(String profileId) {
        try (FleetTracer.Span s = beginUi("ui.auto_config.select_profile")
                .attr("profileId", profileId)
                .summary("selectProfile " + profileId)) {
            delegate.selectProfile(profileId);
        }
    }

    @Override
    public void applyGroupChanges() {
        try (FleetTracer.Span s = beginUi("ui.auto_config.apply_changes").summary("applyGroupChanges")) {
            delegate.applyGroupChanges();
        }
    }

    @Override
    public void discardGroupChanges() {
        try (FleetTracer.Span s = beginUi("ui.auto_config.discard_changes").summary("discardGroupChanges")) {
            delegate.discardGroupChanges();
        }
    }

    @Override
    public void incidentAction(String incidentId, boolean primary) {
        // The incident id is recorded under the attribute key "alertId", not "incidentId". Queries
        // must use that key.
        try (FleetTracer.Span s = beginUi("ui.rescue.incident_action")
                .attr("alertId", incidentId)
                .attr("primary", primary)
                .summary("incidentAction " + incidentId + " primary=" + primary)) {
            delegate.incidentAction(incidentId, primary);
        }
    }

    @Override
    public void setTheater(boolean theater) {
        try (FleetTracer.Span s = beginUi("ui.shell.set_theater")
                .attr("theater", theater)
                .summary("setTheater " + theater)) {
            delegate.setTheater(theater);
        }
    }

    @Override
    public void loginAll() {
        try (FleetTracer.Span s = beginUi("ui.login.all").summary("loginAll")) {
            delegate.loginAll();
        }
    }

    @Override
    public void poolLogin(String poolId, PoolLoginAction action) {
        // The login action name is derived null-safely before the span, like the other enum
        // arguments.
        String act = action == null ? "null" : action.name();
        try (FleetTracer.Span s = beginUi("ui.pool.login").poolId(poolId)
                .attr("poolLoginAction", act)
                .summary("poolLogin " + poolId + " " + act)) {
            delegate.poolLogin(poolId, action);
        }
    }

    @Override
    public void accountAction(String accountId, AccountAction action) {
        String act = action == null ? "null" : action.name();
        // Both the action name and the account hash are computed before the span opens. The
        // summary reads "accountAction <hash> <ACTION>".
        String acctHash = TelemetryRedactor.anonymizeAccount(accountId);
        try (FleetTracer.Span s = beginUi("ui.account.action")
                .attr("accountHash", acctHash)
                .attr("accountAction", act)
                .summary("accountAction " + acctHash + " " + act)) {
            delegate.accountAction(accountId, action);
        }
    }

    @Override
    public void openSlotsOnWeb() {
        try (FleetTracer.Span s = beginUi("ui.link.open_web_slots").summary("openSlotsOnWeb")) {
            delegate.openSlotsOnWeb();
        }
    }

    @Override
    public void openLinkHistory() {
        try (FleetTracer.Span s = beginUi("ui.link.open_history").summary("openLinkHistory")) {
            delegate.openLinkHistory();
        }
    }

    @Override
    public void startBatchLink() {
        try (FleetTracer.Span s = beginUi("ui.link.start_batch").summary("startBatchLink")) {
            delegate.startBatchLink();
        }
    }

    @Override
    public void openLinkOnThisDevice() {
        try (FleetTracer.Span s = beginUi("ui.link.open_on_device").summary("openLinkOnThisDevice")) {
            delegate.openLinkOnThisDevice();
        }
    }

    @Override
    public void copyLinkUrl() {
        try (FleetTracer.Span s = beginUi("ui.link.copy_url").summary("copyLinkUrl")) {
            delegate.copyLinkUrl();
        }
    }

    @Override
    public void setLinkFillPools(boolean fill) {
        // The fill flag is stored as a boolean attribute and also printed in the summary.
        try (FleetTracer.Span s = beginUi("ui.link.set_fill_pools")
                .attr("fillPools", fill)
                .summary("setLinkFillPools " + fill)) {
            delegate.setLinkFillPools(fill);
        }
    }

    @Override
    public void cancelBatchLink() {
        try (FleetTracer.Span s = beginUi("ui.link.cancel_batch").summary("cancelBatchLink")) {
            delegate.cancelBatchLink();
        }
    }

    @Override
    public void closeLinkDialog(boolean keepRunning) {
        // keepRunning is recorded so a closed dialog can be told apart from a cancelled batch,
        // which has its own span name.
        try (FleetTracer.Span s = beginUi("ui.link.close_dialog")
                .attr("keepRunning", keepRunning)
                .summary("closeLinkDialog keepRunning=" + keepRunning)) {
            delegate.closeLinkDialog(keepRunning);
        }
    }

    @Override
    public void onboardingAction(OnboardingAction action) {
        // A null onboarding action becomes "null" on the span and stays null for the delegate.
        String act = action == null ? "null" : action.name();
        try (FleetTracer.Span s = beginUi("ui.onboarding.action")
                .attr("onboardingAction", act)
                .summary("onboardingAction " + act)) {
            delegate.onboardingAction(action);
        }
    }

    @Override
    public void resolveConfigConflict(boolean keepMine) {
        // The chosen side of the conflict is recorded as keepMine=true or false.
        try (FleetTracer.Span s = beginUi("ui.config_sync.resolve_conflict")
                .attr("keepMine", keepMine)
                .summary("resolveConfigConflict keepMine=" + keepMine)) {
            delegate.resolveConfigConflict(keepMine);
        }
    }

    @Override
    public void focusAccount(String accountId) {
        String acctHash = TelemetryRedactor.anonymizeAccount(accountId);
        // Only the anonymized id is recorded; the raw id is forwarded to the delegate.
        try (FleetTracer.Span s = beginUi("ui.account.focus")
                .attr("accountHash", acctHash)
                .summary("focusAccount " + acctHash)) {
            delegate.focusAccount(accountId);
        }
    }

    @Override
    public void accountLogin(String accountId, AccountLoginAction action) {
        String act = action == null ? "null" : action.name();
        // Same pattern as accountAction, using its own attribute key for the login action name.
        String acctHash = TelemetryRedactor.anonymizeAccount(accountId);
        try (FleetTracer.Span s = beginUi("ui.account.login")
                .attr("accountHash", acctHash)
                .attr("accountLoginAction", act)
                .summary("accountLogin " + acctHash + " " + act)) {
            delegate.accountLogin(accountId, action);
        }
    }

    @Override
    public void pageAccounts(int delta) {
        // Uses the same "direction" key as cyclePool, so paging and pool cycling share that
        // attribute name.
        try (FleetTracer.Span s = beginUi("ui.accounts.page")
                .attr("direction", delta)
                .summary("pageAccounts " + delta)) {
            delegate.pageAccounts(delta);
        }
    }

    @Override
    public void openAddPool(PoolTemplate template) {
        // openAddPool and setAddPoolTemplate both store the template name under "poolTemplate",
        // with null shown as "null".
        String tpl = template == null ? "null" : template.name();
        try (FleetTracer.Span s = beginUi("ui.pool.open_add")
                .attr("poolTemplate", tpl)
                .summary("openAddPool " + tpl)) {
            delegate.openAddPool(template);
        }
    }

    @Override
    public void setAddPoolTemplate(PoolTemplate template) {
        String tpl = template == null ? "null" : template.name();
        try (FleetTracer.Span s = beginUi("ui.pool.set_add_template")
                .attr("poolTemplate", tpl)
                .summary("setAddPoolTemplate " + tpl)) {
            delegate.setAddPoolTemplate(template);
        }
    }

    @Override
    public void swapAddPoolSlot(int index) {
        // The index is stored under "seatIndex", the same key used by the move, assign and
        // member-swap spans.
        try (FleetTracer.Span s = beginUi("ui.pool.swap_add_slot")
                .attr("seatIndex", index)
                .summary("swapAddPoolSlot " + index)) {
            delegate.swapAddPoolSlot(index);
        }
    }

    @Override
    public void setAddPoolGroup(String groupId) {
        // The group id goes through the groupId helper, like setGroupPaused and selectGroupTab.
        try (FleetTracer.Span s = beginUi("ui.pool.set_add_group").groupId(groupId)
                .summary("setAddPoolGroup " + groupId)) {
            delegate.setAddPoolGroup(groupId);
        }
    }

    @Override
    public void createPool(boolean fillWholeBench) {
        // The bench flag is recorded as fillWholeBench, both as an attribute and in the summary.
        try (FleetTracer.Span s = beginUi("ui.pool.create")
                .attr("fillWholeBench", fillWholeBench)
                .summary("createPool fillWholeBench=" + fillWholeBench)) {
            delegate.createPool(fillWholeBench);
        }
    }

    @Override
    public void closeAddPool() {
        try (FleetTracer.Span s = beginUi("ui.pool.close_add").summary("closeAddPool")) {
            delegate.closeAddPool();
        }
    }

    @Override
    public void selectInventoryTab(boolean equipment) {
        // true means the equipment tab was chosen; the flag is recorded under "equipmentTab".
        try (FleetTracer.Span s = beginUi("ui.solo.select_inventory_tab")
                .attr("equipmentTab", equipment)
                .summary("selectInventoryTab equipment=" + equipment)) {
            delegate.selectInventoryTab(equipment);
        }
    }

    @Override
    public void selectLootFilter(String filterId) {
        try (FleetTracer.Span s = beginUi("ui.solo.select_loot_filter")
                .attr("filterId", filterId)
                .summary("selectLootFilter " + filterId)) {
            delegate.selectLootFilter(filterId);
        }
    }

    @Override
    public void promotePoolLeader(String poolId, String accountId) {
        // Unlike moveAccount's arrow format, the summary puts the pool first and then the hash:
        // "promotePoolLeader <pool> <hash>".
        String acctHash = TelemetryRedactor.anonymizeAccount(accountId);
        try (FleetTracer.Span s = beginUi("ui.pool.promote_leader").poolId(poolId)
                .attr("accountHash", acctHash)
                .summary("promotePoolLeader " + poolId + " " + acctHash)) {
            delegate.promotePoolLeader(poolId, accountId);
        }
    }

    @Override
    public void moveToLeader(String poolId, String accountId) {
        String acctHash = TelemetryRedactor.anonymizeAccount(accountId);
        try (FleetTracer.Span s = beginUi("ui.pool.move_to_leader").poolId(poolId)
                .attr("accountHash", acctHash)
                .summary("moveToLeader " + poolId + " " + acctHash)) {
            delegate.moveToLeader(poolId, accountId);
        }
    }

    @Override
    public void openMemberSwap(String poolId, int seatIndex) {
        // The summary uses pool[seat] form, e.g. "openMemberSwap p1[0]" for seat 0.
        try (FleetTracer.Span s = beginUi("ui.pool.open_member_swap").poolId(poolId)
                .attr("seatIndex", seatIndex)
                .summary("openMemberSwap " + poolId + "[" + seatIndex + "]")) {
            delegate.openMemberSwap(poolId, seatIndex);
        }
    }

    /**
     * Returns a reflective {@link FleetUiActions} facade. Each call is routed to the matching
     * explicit override of this class when one exists; otherwise a generic
     * {@code ui.action.<method>} root span is started and the call is forwarded to the delegate.
     */
    public FleetUiActions asProxy() {
        // Each call builds a new proxy instance whose handler captures this wrapper. Because
        // equals is identity on the proxy, two proxies from separate calls never compare equal.
        return (FleetUiActions) Proxy.newProxyInstance(
                FleetUiActions.class.getClassLoader(),
                new Class<?>[]{FleetUiActions.class},
                (proxy, method, args) -> {
                    // Methods declared by Object never start a span. equals is true only for the
                    // proxy itself; toString and hashCode run on this wrapper, not the delegate.
                    if (method.getDeclaringClass() == Object.class) {
                        // Compares by reference with the proxy object, not with this wrapper or
                        // the delegate.
                        if (method.getName().equals("equals")) {
                            return proxy == args[0];
                        }
                        // hashCode and toString come from this wrapper. The class does not
                        // override them, so they behave as Object's own.
                        return method.invoke(this, args);
                    }
                    // Route to an explicit, instrumented override when one exists. A method
                    // without an explicit override misses the lookup below and falls through to
                    // the generic span, so the facade always forwards the call.
                    try {
                        // The lookup matches the exact name and parameter types among the methods
                        // declared on this class only. Each interface method with an override
                        // shown here resolves to that override.
                        Method overridden = TracingFleetUiActions.class.getDeclaredMethod(
                                method.getName(), method.getParameterTypes());
                        // Invoking the override starts that override's own named span. No generic
                        // span is added, so each routed call produces one root span.
                        return overridden.invoke(this, args);
                    } catch (NoSuchMethodException notOverridden) {
                        // Used only when no override matches. A method named foo would get the
                        // span "ui.action.foo" with action=foo, and lastTraceId is updated as it
                        // is for every other command.
                        try (FleetTracer.Span s = beginUi("ui.action." + method.getName())
                                .attr("action", method.getName())
                                .summary(method.getName())) {
                            // The delegate is called reflectively inside the generic span, which
                            // closes after the call returns.
                            return method.invoke(delegate, args);
                        }
                    } catch (InvocationTargetException e) {
                        // Unwraps the reflection wrapper so callers of the proxy see the same
                        // unchecked exception or Error they would get from a direct call.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        // A checked cause is rethrown still wrapped. Under java.lang.reflect.Proxy
                        // rules, a checked exception that the interface method does not declare
                        // reaches the caller as UndeclaredThrowableException.
                        throw e;
                    }
                });
    }
}
