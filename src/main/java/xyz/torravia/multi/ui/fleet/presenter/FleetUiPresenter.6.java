package xyz.torravia.multi.ui.fleet.presenter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.LongSupplier;
import xyz.torravia.multi.fleet.AutoDefaults;
import xyz.torravia.multi.fleet.ConfigProfile;
import xyz.torravia.multi.fleet.EffectiveValue;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.PoolSlot;
import xyz.torravia.multi.fleet.ReactiveRule;
import xyz.torravia.multi.fleet.Schedule;
import xyz.torravia.multi.fleet.ScheduleBlock;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.fleet.ValidationIssue;
import xyz.torravia.multi.ui.fleet.model.AutoScopeTier;
import xyz.torravia.multi.ui.fleet.model.CatalogPickerKind;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.RuleTemplate;

/**
 * Bridges {@link FleetUiActions} to {@link FleetControlPlane}: applies user actions to the topology.
 */
public final class FleetUiPresenter implements FleetUiActions, AutoCloseable {

    private final FleetControlPlane control;
    private final LongSupplier clock;

    /**
     * Pending profile edits, keyed by field key, in insertion order.
     */
    private final Map<String, Object> edits = new LinkedHashMap<>();

    /**
     * Item ids chosen in the drop/sell pickers, in insertion order and capped at 64.
     */
    private final Set<Integer> selectedLoot = new LinkedHashSet<>();

    private FleetRoute route = FleetRoute.OVERVIEW;
    private String selectedPoolId;

    private String selectedProfileId;

    private String editingScheduleId;

    private boolean ruleMenuOpen;

    private CatalogPickerKind activePickerKind;

    private String activePickerTargetKey = "";

    private String activePickerQuery = "";

    /**
     * Here -1 means no map, zone or seat is chosen.
     */
    private int activeAnchorMapId = -1;

    private int activeAnchorZoneId = -1;

    private int selectedPoolSeatIndex = -1;

    private String activePoolSubGroup = "P1";

    private String activeBulkMenu = "";

    @Override
    public void removeScheduleBlock(String id) {
        // Every action defers its work through enqueue. Arguments are captured here and only
        // checked when the task runs.
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (id == null || id.isEmpty()) {
                    return;
                }
                // Rebuild the selected group's schedule without the block, then submit its patches.
                TopologySnapshot t = control.topology().snapshot();
                FleetGroup g = selectedGroup(t);
                if (g == null) {
                    return;
                }
                List<ScheduleBlock> blocks = new ArrayList<>();
                boolean removed = false;
                for (ScheduleBlock b : g.schedule().blocks()) {
                    if (id.equals(b.id())) {
                        removed = true;
                        continue;
                    }
                    blocks.add(b);
                }
                // When no block matches, nothing is stored and no patches are submitted.
                if (!removed) {
                    return;
                }
                FleetGroup updated = new FleetGroup(
                        g.id(), g.name(), g.poolIds(), g.profileId(),
                        new Schedule(blocks), g.rules());
                control.topology().putGroup(updated);
                // Removing the block under edit also ends editing, so no stale id is left behind.
                if (id.equals(editingScheduleId)) {
                    editingScheduleId = null;
                }
                // The group is stored before its patches are submitted.
                submitGroupPatches(updated);
            }
        });
    }

    @Override
    public void editScheduleBlock(String id) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                // Asking to edit the block that is already being edited, or passing an empty id,
                // leaves edit mode.
                if (id == null || id.isEmpty() || id.equals(editingScheduleId)) {
                    editingScheduleId = null;
                } else {
                    editingScheduleId = id;
                }
            }
        });
    }

    @Override
    public void toggleRuleMenu(boolean open) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                ruleMenuOpen = open;
            }
        });
    }

    @Override
    public void addRuleFromTemplate(RuleTemplate tpl) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (tpl == null) {
                    return;
                }
                TopologySnapshot t = control.topology().snapshot();
                FleetGroup g = selectedGroup(t);
                if (g == null) {
                    return;
                }
                ReactiveRule added = AutoDefaults.ruleFromTemplate(tpl);
                if (added == null) {
                    return;
                }
                List<ReactiveRule> nextRules = new ArrayList<>(g.rules());
                // Replace-by-id (cung template) hoac append.
                boolean replaced = false;
                // Only the first rule with the same id is replaced.
                for (int i = 0; i < nextRules.size(); i++) {
                    if (nextRules.get(i).id().equals(added.id())) {
                        nextRules.set(i, added);
                        replaced = true;
                        break;
                    }
                }
                if (!replaced) {
                    nextRules.add(added);
                }
                FleetGroup updated = new FleetGroup(
                        g.id(), g.name(), g.poolIds(), g.profileId(), g.schedule(), nextRules);
                control.topology().putGroup(updated);
                // The menu closes only after a rule was stored. The early returns leave it open.
                ruleMenuOpen = false;
            }
        });
    }

    @Override
    public void removeRule(String ruleId) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (ruleId == null || ruleId.isEmpty()) {
                    return;
                }
                TopologySnapshot t = control.topology().snapshot();
                FleetGroup g = selectedGroup(t);
                if (g == null) {
                    return;
                }
                List<ReactiveRule> nextRules = new ArrayList<>(g.rules().size());
                boolean changed = false;
                for (ReactiveRule r : g.rules()) {
                    // Locked rules are never removed, so asking to remove a locked rule's id
                    // silently does nothing. Every unlocked rule with the id is dropped.
                    if (r.id().equals(ruleId) && !r.locked()) {
                        changed = true;
                        continue;
                    }
                    nextRules.add(r);
                }
                if (changed) {
                    FleetGroup updated = new FleetGroup(
                            g.id(), g.name(), g.poolIds(), g.profileId(), g.schedule(), nextRules);
                    control.topology().putGroup(updated);
                }
            }
        });
    }

    @Override
    public void openCatalogPicker(CatalogPickerKind kind, String targetKey) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                activePickerKind = kind;
                // A null target key is replaced by the default key for the picker kind. The search
                // query is reset on every open.
                activePickerTargetKey = targetKey == null
                        ? FleetUiAutoHelper.defaultTargetKey(kind) : targetKey;
                activePickerQuery = "";

                if (kind == CatalogPickerKind.ANCHOR_MAP) {
                    TopologySnapshot t = control.topology().snapshot();
                    String anchor = null;
                    // On the pool tab the anchor comes from the pool itself. Elsewhere it comes
                    // from the pending edit or the selected profile, falling back to the group's
                    // profile.
                    if (route == FleetRoute.POOL && selectedPoolId != null && !selectedPoolId.startsWith("SOLO:")) {
                        FleetPool p = t.pool(selectedPoolId);
                        if (p != null) {
                            anchor = p.anchor();
                        }
                    } else {
                        FleetGroup g = selectedGroup(t);
                        ConfigProfile prof = t.profile(
                                selectedProfileId != null ? selectedProfileId
                                        : (g != null ? g.profileId() : null));
                        // A pending edit wins over the profile value even when the edit holds
                        // null.
                        Object raw = edits.containsKey("volatile.anchor")
                                ? edits.get("volatile.anchor")
                                : (prof != null ? prof.values().get("volatile.anchor") : null);
                        if (raw != null) {
                            anchor = String.valueOf(raw);
                        }
                    }
                    int[] parts = FleetUiAutoHelper.parseAnchorMapAndZone(anchor);
                    activeAnchorMapId = parts[0];
                    activeAnchorZoneId = parts[1];
                }
            }
        });
    }

    @Override
    public void searchCatalogPicker(String query) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                activePickerQuery = query == null ? "" : query;
            }
        });
    }

    @Override
    public void selectCatalogPickerOption(int optionId, int zoneId) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (activePickerKind == null) {
                    return;
                }
                TopologySnapshot t = control.topology().snapshot();
                FleetGroup g = selectedGroup(t);
                ConfigProfile prof = t.profile(selectedProfileId != null
                        ? selectedProfileId : (g != null ? g.profileId() : null));

                switch (activePickerKind) {
                    case TARGET_MOB -> {
                        // Pool tab writes the pool field directly; otherwise the value goes into edits.
                        if (route == FleetRoute.POOL && selectedPoolId != null
                                && !selectedPoolId.startsWith("SOLO:")) {
                            editPoolFieldInternal(selectedPoolId, "hunt.targetTemplateId", String.valueOf(optionId));
                            // Only the pool-tab write closes the picker. The edit-map branch and
                            // the loot toggles leave it open for further picks.
                            activePickerKind = null;
                        } else {
                            edits.put("hunt.targetTemplateId", optionId);
                        }
                    }
                    case LOOT_ITEMS -> {
                        String key = "loot.templateIds";
                        Set<Integer> cur = FleetUiAutoHelper.resolveTemplateSet(key, prof, edits, null);
                        int[] next = FleetUiAutoHelper.toggleInTemplateArray(
                                FleetUiAutoHelper.toIntArray(cur), optionId);
                        edits.put(key, next);
                    }
                    case DROP_TRASH_ITEMS, SELL_DROP_ITEMS -> {
                        Integer item = optionId;
                        // This toggles the item: a present id is removed, and an absent one is
                        // added only while fewer than 64 are held. At 64, new ids are ignored but
                        // the edit is still rewritten. Both picker kinds share this set and the
                        // filter.sellDrop key.
                        if (!selectedLoot.remove(item)) {
                            if (selectedLoot.size() < 64) {
                                selectedLoot.add(item); // cap 64.
                            }
                        }
                        edits.put("filter.sellDrop", FleetUiAutoHelper.toIntArray(selectedLoot));
                    }
                    case ANCHOR_MAP -> {

                        activeAnchorMapId = optionId;
                        activeAnchorZoneId = zoneId;

                        if (route == FleetRoute.POOL && selectedPoolId != null
                                && !selectedPoolId.startsWith("SOLO:")) {
                            setPoolAnchorInternal(selectedPoolId, optionId, zoneId);
                        } else {
                            String anchor = optionId < 0
                                    ? "" : optionId + ":" + Math.max(-1, Math.min(29, zoneId)) + ":-1:-1";
                            edits.put("volatile.anchor", anchor);
                        }
                    }
                    default -> {
                    }
                }
            }
        });
    }

    @Override
    public void closeCatalogPicker() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                activePickerKind = null;
                activePickerTargetKey = "";
                activePickerQuery = "";
            }
        });
    }

    @Override
    public void toggleBulkMenu(boolean profileMenu, boolean roleMenu) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                // Toggle the requested menu; only one bulk menu is open at a time.
                if (profileMenu) {
                    // Pressing the open menu again closes it. When both flags are false, every
                    // bulk menu is closed.
                    activeBulkMenu = "profile".equals(activeBulkMenu) ? "" : "profile";
                } else if (roleMenu) {
                    activeBulkMenu = "role".equals(activeBulkMenu) ? "" : "role";
                } else {
                    activeBulkMenu = "";
                }
            }
        });
    }

    @Override
    public void selectPoolAutoSeat(int slot) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                // The seat index is clamped to -1..5, where -1 means no seat. For example, slot 9
                // gives 5 and slot -3 gives -1.
                selectedPoolSeatIndex = slot < 0 ? -1 : Math.min(5, slot);
                // Sub-group follows the seat: "P" tabs without a seat, "A" tabs with one.
                if (selectedPoolSeatIndex < 0
                        && (activePoolSubGroup == null || !activePoolSubGroup.startsWith("P"))) {
                    activePoolSubGroup = "P1";
                } else if (selectedPoolSeatIndex >= 0
                        && (activePoolSubGroup == null || !activePoolSubGroup.startsWith("A"))) {
                    activePoolSubGroup = "A1";
                }
            }
        });
    }

    @Override
    public void selectPoolAutoSubGroup(String tag) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (tag == null || tag.isEmpty()) {
                    return;
                }
                activePoolSubGroup = tag;
                if (tag.startsWith("P")) {
                    selectedPoolSeatIndex = -1; // chon tab P -> khong seat.
                } else if (tag.startsWith("A") && selectedPoolSeatIndex < 0) {
                    selectedPoolSeatIndex = 0; // tab A can mot seat -> neo seat 0.
                }
            }
        });
    }

    // ---- pool-scope auto edit -----------------------------------------

    /** Edits a pool-tier auto field of the pool's dedicated profile. No-op for SOLO/stale/non-pool key. */
    @Override
    public void editPoolField(String poolId, String fieldKey, String proposedValue) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                editPoolFieldInternal(poolId, fieldKey, proposedValue);
            }
        });
    }

    /** Account-scope auto field: delegate to the account edit path. */
    @Override
    public void editAccountField(String poolId, int accountSlot, String fieldKey, String proposedValue) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                editAccountFieldInternal(poolId, accountSlot, fieldKey, proposedValue);
            }
        });
    }

    /**
     * Writes one pool-tier field into the pool's dedicated profile and re-applies the pool's role
     * patches. Anchor and taThu fields take their own paths.
     */
    private void editPoolFieldInternal(String poolId, String fieldKey, String proposedValue) {
        if (fieldKey == null || fieldKey.isEmpty()) {
            return;
        }
        // Gate: only pool-tier (POOL_11) catalog keys may be written at pool scope.
        ProfileFieldCatalog.FieldSpec spec = ProfileFieldCatalog.spec(fieldKey);
        // Unknown keys and keys of any other tier are ignored without a notice.
        if (spec == null || spec.tier != AutoScopeTier.POOL_11) {
            return;
        }
        // A null or empty poolId falls back to the selected pool. Ids starting with "SOLO:" never
        // name a pool.
        String pid = (poolId != null && !poolId.isEmpty()) ? poolId : selectedPoolId;
        if (pid == null || pid.startsWith("SOLO:")) {
            return; // SOLO/stale: no pool to mutate.
        }
        TopologySnapshot t = control.topology().snapshot();
        FleetPool p = t.pool(pid);
        if (p == null) {
            return;
        }
        FleetGroup g = t.groupOfPool(pid);
        ConfigProfile base = profile(t, p, g);

        // With no resolvable profile, editing starts from the values of the first default profile.
        Map<String, Object> nextValues = base != null
                ? new LinkedHashMap<>(base.values())
                : new LinkedHashMap<>(AutoDefaults.defaultProfiles().get(0).values());

        Map<String, EffectiveValue> poolEff = firstEffectiveOfPool(p);
        Object curVal = nextValues.containsKey(fieldKey)
                ? nextValues.get(fieldKey)
                : (poolEff.get(fieldKey) != null ? poolEff.get(fieldKey).value() : spec.defaultValue);
        // The anchor belongs to the pool rather than the profile, so a non-empty pool anchor wins
        // as the current value. The anchor branch below returns before any profile is written.
        if ("volatile.anchor".equals(fieldKey) && p.anchor() != null && !p.anchor().isEmpty()) {
            curVal = p.anchor();
        }

        // Because the profile copy of job.taThu is always false, stepping from it would always
        // start from false. The pool's effective value is used instead whenever one exists.
        if ("job.taThu".equals(fieldKey) && poolEff.get(fieldKey) != null
                && poolEff.get(fieldKey).value() != null) {
            curVal = poolEff.get(fieldKey).value();
        }
        Object parsed = ProfileFieldCatalog.parseOrStep(fieldKey, proposedValue, curVal);

        if ("volatile.anchor".equals(fieldKey)) {
            int[] parts = FleetUiAutoHelper.parseAnchorMapAndZone(String.valueOf(parsed));
            setPoolAnchorInternal(pid, parts[0], parts[1]);
            return;
        }

        // Every pool-scope write moves the pool onto its own profile, for example pool "p7" uses
        // "pool-auto-p7". Values are copied into a new map, so the profile the pool used before is
        // not modified.
        String dedicatedId = "pool-auto-" + p.id();
        // The existing name is kept only when the pool already uses its dedicated profile.
        // Otherwise the name is "Auto " plus the pool name.
        String profName = (p.profileId() != null && p.profileId().equals(dedicatedId) && base != null)
                ? base.name() : "Auto " + p.name();

        if ("job.taThu".equals(fieldKey) || "volatile.taThuFollow".equals(fieldKey)) {
            boolean turnOn = Boolean.TRUE.equals(parsed);

            // The dedicated profile always stores job.taThu as false and keeps the on/off switch
            // in volatile.taThuFollow. The per-seat character overrides below decide which seat
            // actually gets which flag.
            nextValues.put("job.taThu", false);
            nextValues.put("volatile.taThuFollow", turnOn);
            ConfigProfile nextProf =
                    new ConfigProfile(dedicatedId, profName, nextValues, false);
            control.topology().putProfile(nextProf);
            FleetPool updatedPool = new FleetPool(p.id(), p.name(), p.slots(), dedicatedId, p.schedule(), p.anchor());
            control.topology().putPool(updatedPool);

            String leaderAcc = leaderAccountOf(updatedPool);
            for (PoolSlot seat : updatedPool.slots()) {
                int s = resolveAccountSlot(seat.accountId());
                // If resolveAccountSlot gives no positive slot, or that slot has no character key,
                // the account id itself is used as the character key.
                String charKey = s > 0 && control.characterKeyOfSlot(s) != null
                        ? control.characterKeyOfSlot(s) : seat.accountId();

                Map<String, EffectiveValue> seatEff = control.settings()
                        .explainAccount(seat.accountId(), charKey, clock.getAsLong());
                EffectiveValue mq = seatEff.get("volatile.mainQuest");
                boolean mainQuestOn = mq != null && Boolean.TRUE.equals(mq.value());
                boolean isLead = seat.accountId().equals(leaderAcc);

                // Only the leader seat gets job.taThu and only the other seats get
                // volatile.taThuFollow. A seat whose effective volatile.mainQuest is true gets
                // neither, even when turning on.
                boolean taThuLead = turnOn && isLead && !mainQuestOn;
                boolean taThuFol = turnOn && !isLead && !mainQuestOn;
                control.settings().setCharacterOverride(charKey, "job.taThu", taThuLead);
                control.settings().setCharacterOverride(charKey, "volatile.taThuFollow", taThuFol);

                // When the character key differs from the account id, the same overrides are also
                // written under the account id, so lookups by either key see matching values.
                if (!seat.accountId().equals(charKey)) {
                    control.settings().setCharacterOverride(seat.accountId(), "job.taThu", taThuLead);
                    control.settings().setCharacterOverride(seat.accountId(), "volatile.taThuFollow", taThuFol);
                }
            }
            clearPoolNotice(pid);
            control.refresh();
            reapplyPoolRolePatches(updatedPool); // re-apply role patches with the new per-seat taThu overrides
            return;
        }

        nextValues.put(fieldKey, parsed);

        boolean resumeImmediately = Boolean.TRUE.equals(parsed)
                && ("cave.enabled".equals(fieldKey) || "job.dailyQuest".equals(fieldKey));

        // cave.at is cleared only when cave.enabled goes from not-true to true. Re-enabling a cave
        // that is already on keeps its cave.at.
        boolean clearCaveSchedule = resumeImmediately
                && "cave.enabled".equals(fieldKey) && !Boolean.TRUE.equals(curVal);
        if (clearCaveSchedule) {
            nextValues.put("cave.at", "");
        }
        ConfigProfile nextProf =
                new ConfigProfile(dedicatedId, profName, nextValues, false);

        FleetPool updatedPool = new FleetPool(p.id(), p.name(), p.slots(), dedicatedId, p.schedule(), p.anchor());
        // A blocking issue aborts before anything is stored, and only the first blocking message
        // is shown. Otherwise only the first warning is shown, or the pool notice is cleared.
        List<ValidationIssue> issues = validatePoolDraft(t, updatedPool, nextProf, null, null, null);
        for (ValidationIssue issue : issues) {
            if (issue.blocksApply()) {
                setPoolNotice(pid, "Lỗi: " + issue.message(), 8000L);
                return;
            }
        }
        String warnText = null;
        for (ValidationIssue issue : issues) {
            if (!issue.blocksApply()) {
                warnText = "Lưu ý: " + issue.message();
                break;
            }
        }
        if (warnText != null) {
            setPoolNotice(pid, warnText, 8000L);
        } else {
            clearPoolNotice(pid);
        }

        // The profile is stored before the pool that refers to it. refresh runs before the role
        // patches are re-applied, so they see the new values.
        control.topology().putProfile(nextProf);
        control.topology().putPool(updatedPool);
        control.refresh();
        reapplyPoolRolePatches(updatedPool);
        if (resumeImmediately) {
            resumePoolAfterManualEnable(updatedPool);
        }
    }

}
