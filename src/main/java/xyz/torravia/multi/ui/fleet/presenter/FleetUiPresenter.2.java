package xyz.torravia.multi.ui.fleet.presenter;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.LongSupplier;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.fleet.ConfigProfile;
import xyz.torravia.multi.fleet.EffectiveValue;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.OverrideEntry;
import xyz.torravia.multi.fleet.PartyRole;
import xyz.torravia.multi.fleet.PoolSlot;
import xyz.torravia.multi.fleet.ReactiveRule;
import xyz.torravia.multi.fleet.Schedule;
import xyz.torravia.multi.fleet.ScheduleBlock;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.fleet.ValidationIssue;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.ui.fleet.model.ActivityCard;
import xyz.torravia.multi.ui.fleet.model.AddPoolModel;
import xyz.torravia.multi.ui.fleet.model.AddPoolSlot;
import xyz.torravia.multi.ui.fleet.model.AvatarChip;
import xyz.torravia.multi.ui.fleet.model.CatalogPickerKind;
import xyz.torravia.multi.ui.fleet.model.CatalogPickerModel;
import xyz.torravia.multi.ui.fleet.model.ChatModel;
import xyz.torravia.multi.ui.fleet.model.FieldSection;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.FleetUiSnapshot;
import xyz.torravia.multi.ui.fleet.model.GroupTab;
import xyz.torravia.multi.ui.fleet.model.HandoverMode;
import xyz.torravia.multi.ui.fleet.model.HeroPanel;
import xyz.torravia.multi.ui.fleet.model.InventoryModel;
import xyz.torravia.multi.ui.fleet.model.Kpi;
import xyz.torravia.multi.ui.fleet.model.LibraryRow;
import xyz.torravia.multi.ui.fleet.model.LogRow;
import xyz.torravia.multi.ui.fleet.model.LootCell;
import xyz.torravia.multi.ui.fleet.model.LootStatsModel;
import xyz.torravia.multi.ui.fleet.model.PoolCard;
import xyz.torravia.multi.ui.fleet.model.PoolScreenModel;
import xyz.torravia.multi.ui.fleet.model.PoolTemplate;
import xyz.torravia.multi.ui.fleet.model.ProfileCard;
import xyz.torravia.multi.ui.fleet.model.ProfileField;
import xyz.torravia.multi.ui.fleet.model.ProfilesModel;
import xyz.torravia.multi.ui.fleet.model.RosterGroupSection;
import xyz.torravia.multi.ui.fleet.model.RosterModel;
import xyz.torravia.multi.ui.fleet.model.RuleRow;
import xyz.torravia.multi.ui.fleet.model.ScheduleRow;
import xyz.torravia.multi.ui.fleet.model.StageTile;
import xyz.torravia.multi.ui.fleet.model.TimelineBlock;

public final class FleetUiPresenter implements FleetUiActions, AutoCloseable {
    /**
     * selectedChatChannel indexes this fixed list.
     */
    private static final List<String> CHAT_CHANNELS = Collections.unmodifiableList(
            Arrays.asList("Nhóm", "Khu", "Bang", "Riêng"));

    private final FleetControlPlane control;
    private final StagedSessionHostKernel kernel;
    private final LinkScreens links;
    private final LongSupplier clock;
    private final ZoneId zone;

    /**
     * Pending field edits, kept in insertion order. An empty map and equal loot sets mean nothing
     * to apply when no group is selected.
     */
    private final Map<String, Object> edits = new LinkedHashMap<>();
    private final Set<Integer> selectedLoot = new LinkedHashSet<>();
    private final Set<Integer> draftLoot = new LinkedHashSet<>();
    private FleetRoute route = FleetRoute.OVERVIEW;
    private String selectedProfileId;
    private int selectedChatChannel;
    private boolean addPoolOpen;
    private boolean equipmentTab;
    // Drawer đổi pool của seat: poolId đang đổi + seatIndex (-1 = đóng).
    private String memberSwapPoolId = "";
    private int memberSwapSeatIndex = -1;
    private FieldSection selectedSection = FieldSection.VITAL;
    private String editingScheduleId;
    private boolean ruleMenuOpen;
    private CatalogPickerKind activePickerKind;
    private String activePickerTargetKey = "";
    private String activePickerQuery = "";
    /**
     * -1 means no map was picked in the picker, so the pool's own anchor is used.
     */
    private int activeAnchorMapId = -1;
    private int activeAnchorZoneId = -1;
    private boolean poolProfilePickerOpen;
    /**
     * -1 means no seat is selected. Values past the seat count are treated as -1 for display.
     */
    private int selectedPoolSeatIndex = -1;
    private String activePoolSubGroup = "P1";
    private String activeBulkMenu = "";
    /**
     * Volatile so a thread reading the snapshot sees the latest one assigned.
     */
    private volatile FleetUiSnapshot current;

    private PoolScreenModel pool(TopologySnapshot t, String poolId) {
        // The "SOLO:" prefix is checked before the topology lookup, because solo ids never name a
        // pool. A null id falls through to t.pool.
        if (poolId != null && poolId.startsWith("SOLO:")) {
            return soloPool(t, poolId);
        }
        FleetPool p = t.pool(poolId);
        if (p == null) {
            return null;
        }
        FleetGroup g = t.groupOfPool(poolId);
        List<StageTile> tiles = new ArrayList<>();
        for (PoolSlot seat : p.slots()) {
            int slot = control.slotOfAccount(seat.accountId());
            // Slot 0 means the account is not bound to a session, so no telemetry is read.
            SessionTelemetrySnapshot s = slot == 0 ? null : control.model().snapshot(slot);
            tiles.add(tile(seat, slot, s));
        }
        int hero = kernel.focusedSlot();
        // The hero is the focused slot only when it is positive and belongs to one of this pool's
        // tiles. Otherwise -1 turns off the hero panel, inventory and chat, and forces OBSERVE
        // handover.
        if (hero <= 0 || !containsSlot(tiles, hero)) {
            hero = -1;
        }
        SessionTelemetrySnapshot hs = hero < 0 ? null : control.model().snapshot(hero);
        HandoverMode handover = hero < 0 ? HandoverMode.OBSERVE : resolveHandover(hero, hs);
        ConfigProfile profile = profile(t, p, g);
        List<LogRow> log = logs(p);
        HeroPanel heroPanel = hero < 0 ? null : heroPanel(t, p, g, hero, hs, profile);
        String state = stateText(p);
        InventoryModel inv = hero < 0 ? null : buildInventory(hs);
        LootStatsModel loot = buildLootStats(p, g);
        // The swap drawer shows a seat only when it was opened for this pool; other pools get -1
        // and an empty candidate list.
        int drawerSeat = p.id().equals(memberSwapPoolId) ? memberSwapSeatIndex : -1;
        List<AddPoolSlot> partyCandidates = drawerSeat >= 0 ? buildPartyCandidates(t, p) : Collections.emptyList();
        int[] anchorParts = FleetUiAutoHelper.parseAnchorMapAndZone(p.anchor());
        int anchorMapId = anchorParts[0];
        int anchorZoneId = anchorParts[1];
        // The pool's own profile id comes first, then the resolved profile, then "" when neither
        // exists.
        String selProfId = p.profileId() != null ? p.profileId() : profile == null ? "" : profile.id();
        List<LibraryRow> profOpts = buildLibraryList(t, selProfId);
        Map<String, Object> poolAnchorOverride = new LinkedHashMap<>();
        // The anchor is added only when non-empty, so the picker sees no override for pools
        // without one.
        if (p.anchor() != null && !p.anchor().isEmpty()) {
            poolAnchorOverride.put("volatile.anchor", p.anchor());
        }
        Map<String, EffectiveValue> poolEff = firstEffectiveOfPool(p);
        List<ProfileField> poolFields = FleetUiAutoHelper.buildPoolTacticalFields(profile, poolEff, p.anchor());
        // Field building falls back to seat 0 when no seat is selected or the index is past the
        // end. Display uses clampedSeat below, which falls back to -1 instead, so the two can
        // differ.
        int effSeat = selectedPoolSeatIndex >= 0 && selectedPoolSeatIndex < p.slots().size() ? selectedPoolSeatIndex : 0;
        List<ProfileField> accountFields = Collections.emptyList();
        if (!p.slots().isEmpty() && effSeat < p.slots().size()) {
            PoolSlot seat = p.slots().get(effSeat);
            int seatSlot = resolveAccountSlot(seat.accountId());
            // The character key falls back to the account id when the seat has no live slot or the
            // slot has no character. With that fallback the character-override pass below is
            // skipped.
            String charKey = seatSlot > 0 && control.characterKeyOfSlot(seatSlot) != null
                    ? control.characterKeyOfSlot(seatSlot) : seat.accountId();
            Map<String, EffectiveValue> seatEff = control.settings()
                    .explainAccount(seat.accountId(), charKey, clock.getAsLong());
            Map<String, Object> seatOverrides = new LinkedHashMap<>();
            // Account overrides go in first. Re-putting a key in a LinkedHashMap replaces its
            // value but keeps its first position, so character values win without reordering the
            // fields.
            for (Map.Entry<String, OverrideEntry> e : t.overridesOf(seat.accountId()).entrySet()) {
                seatOverrides.put(e.getKey(), e.getValue().value());
            }
            // Override theo nhân vật đè lên override theo acc.
            if (charKey != null && !charKey.equals(seat.accountId())) {
                for (Map.Entry<String, OverrideEntry> e : t.overridesOf(charKey).entrySet()) {
                    seatOverrides.put(e.getKey(), e.getValue().value());
                }
            }
            accountFields = FleetUiAutoHelper.buildAccountPersonalFields(profile, seatEff, seatOverrides);
        }
        int clampedSeat = selectedPoolSeatIndex >= p.slots().size() ? -1 : selectedPoolSeatIndex;
        String subGroup = activePoolSubGroup;
        // Sub-group tabs must start with "P" when no seat is selected and with "A" when one is. A
        // mismatched or null value resets to "P1" or "A1".
        if (clampedSeat < 0 && (subGroup == null || !subGroup.startsWith("P"))) {
            subGroup = "P1";
        } else if (clampedSeat >= 0 && (subGroup == null || !subGroup.startsWith("A"))) {
            subGroup = "A1";
        }
        // && binds tighter than ||, so the picker is null whenever its kind is neither ANCHOR_MAP
        // nor TARGET_MOB, or the route is not POOL. An active map id of 0 or more replaces both
        // the pool's parsed map and zone; the two are never mixed.
        CatalogPickerModel anchorPicker = activePickerKind != CatalogPickerKind.ANCHOR_MAP
                && activePickerKind != CatalogPickerKind.TARGET_MOB || route != FleetRoute.POOL ? null
                : FleetUiAutoHelper.buildPickerModel(activePickerKind, activePickerTargetKey, activePickerQuery,
                        profile, poolAnchorOverride, selectedLoot, activeAnchorMapId >= 0 ? activeAnchorMapId : anchorMapId,
                        activeAnchorMapId >= 0 ? activeAnchorZoneId : anchorZoneId);
        return new PoolScreenModel(nextRevision(current == null ? null : current.pool, poolKey(t, p)), p.id(),
                g == null ? "" : g.name() + " /", p.name(), state, poolTone(p), poolKpis(p), tiles, hero, handover,
                hero < 0 ? null : "bàn phím và chuột đang vào " + name(hs, hero),
                activity(p, g),
                new ProfileCard(selProfId, profile == null ? "Chưa chọn hồ sơ" : profile.name(),
                        p.profileId() == null ? "kế thừa từ group" : "hồ sơ riêng của pool",
                        overrideNote(p), FleetUiAutoHelper.formatAnchorSummary(anchorMapId, anchorZoneId), profOpts,
                        poolProfilePickerOpen, clampedSeat, subGroup, poolFields, accountFields),
                log, heroPanel,
                new ChatModel(CHAT_CHANNELS, selectedChatChannel,
                        hero < 0 ? "Chọn một nhân vật để trò chuyện"
                                : "Gõ tiếng Việt có dấu, Enter để gửi từ " + name(hs, hero),
                        hero >= 0 && hs != null && hs.loginState() == LoginState.IN_GAME),
                false, inv, loot, drawerSeat, partyCandidates, anchorPicker);
    }

    private PoolScreenModel soloPool(TopologySnapshot t, String poolId) {
        // A slot of 0 or less reads no telemetry, and the account shows as "slot-N".
        int slot = parseSoloSlot(poolId);
        SessionTelemetrySnapshot s = slot <= 0 ? null : control.model().snapshot(slot);
        String account = s == null || s.accountName().isEmpty() ? "slot-" + slot : s.accountName();
        String charName = name(s, slot);
        PoolSlot soloSeat = new PoolSlot(account, PartyRole.LEADER);
        List<StageTile> tiles = Collections.singletonList(tile(soloSeat, slot, s));
        HandoverMode handover = resolveHandover(slot, s);
        FleetTone tone = s == null ? FleetTone.IDLE : tone(s);
        // Used bag cells are 42 minus free, floored at 0. For example, 10 free gives "32/42 ô",
        // and 50 free gives "0/42 ô".
        List<Kpi> kpis = Arrays.asList(new Kpi("YÊN / GIỜ", signed(s == null ? 0L : s.yenEarnedThisHour())),
                new Kpi("HÀNH TRANG", s == null ? "0/42 ô" : Math.max(0, 42 - s.bagFreeSlots()) + "/42 ô"),
                new Kpi("TICK P99", (s == null ? 0 : s.tickP99Ms()) + " ms"));
        String nowText = s == null || s.mapName().isEmpty() ? "Chưa có nhân vật đang hoạt động"
                : nowPhrase(s.autoActivity())[0] + "|" + nowPhrase(s.autoActivity())[1]
                        + " tại " + s.mapName() + " · Khu " + s.zoneId();
        ActivityCard activity = new ActivityCard(nowText, "Acc lẻ từ Hàng chờ",
                Collections.emptyList(), Schedule.minuteOfDay(clock.getAsLong(), zone));
        // Gợi ý pool đích: pool đầu tiên còn chỗ (< 6 slot), hoặc "Tạo pool mới".
        String assignLabel = "Tạo pool mới P" + (t.pools().size() + 1) + " · Up Yên";
        // Takes the first pool in topology order with fewer than 6 seats. For example, a pool with
        // 4 seats reads "còn 2 chỗ". With no such pool and 3 pools, the label offers "P4".
        for (FleetPool cand : t.pools()) {
            if (cand.slots().size() < 6) {
                assignLabel = cand.name() + " · còn " + (6 - cand.slots().size()) + " chỗ";
                break;
            }
        }
        HeroPanel heroPanel = new HeroPanel(charName,
                (s == null ? "" : s.mapName() + " · ") + level(s) + " · Acc lẻ",
                "Đang mở trực tiếp · 60 FPS", "Acc lẻ", assignLabel, null);
        InventoryModel inv = buildInventory(s);
        boolean mainQuestActive = isSlotMainQuestActive(slot);
        // The key combines the telemetry model version with every view toggle this screen renders.
        String key = poolId + ':' + control.model().version() + ':' + equipmentTab
                + ':' + selectedChatChannel + ':' + handover + ':' + mainQuestActive;
        return new PoolScreenModel(nextRevision(current == null ? null : current.pool, key),
                poolId, "Hàng chờ /", charName, "Acc lẻ · chưa vào pool", tone, kpis, tiles, slot, handover,
                "bàn phím và chuột đang vào " + charName, activity,
                new ProfileCard("Chưa chọn hồ sơ", "Acc lẻ trong Hàng chờ",
                        mainQuestActive ? "Auto 1–20 đang tạm giữ các cài đặt này" : null),
                soloLogs(slot), heroPanel,
                new ChatModel(CHAT_CHANNELS, selectedChatChannel,
                        "Gõ tiếng Việt có dấu, Enter để gửi từ " + charName,
                        s != null && s.loginState() == LoginState.IN_GAME),
                true, inv, null);
    }

    private ProfilesModel profiles(TopologySnapshot t) {
        List<FleetGroup> dispGroups = displayGroups(t);
        FleetGroup group = selectedGroup(t);
        List<GroupTab> tabs = new ArrayList<>();
        for (FleetGroup g : dispGroups) tabs.add(new GroupTab(g.id(), g.name()));
        // Fall back to the first displayed group before ensureDraft, so the draft matches the tab
        // shown. With no groups at all, a profile-only draft and standalone validation are used.
        if (group == null && !dispGroups.isEmpty()) group = dispGroups.get(0);
        ensureDraft(t, group);
        String groupId = group == null ? "" : group.id();
        TopologySnapshot draft = group == null
                ? profileOnlyDraft(t) : groupDraft(t, group);
        ConfigProfile profile = draft.profile(selectedProfileId);
        List<ValidationIssue> validation = group == null
                ? validateStandaloneProfile(draft) : validateDraft(draft, group.id());
        List<String> errors = new ArrayList<>();
        if (groupNotice() != null) errors.add(groupNotice());
        for (ValidationIssue issue : validation) {
            errors.add((issue.blocksApply() ? "Lỗi: " : "Lưu ý: ") + issue.message());
        }
        List<ScheduleBlock> blocks = group == null
                ? Collections.emptyList() : group.schedule().blocks();
        int minute = Schedule.minuteOfDay(clock.getAsLong(), zone);
        List<TimelineBlock> timeline = timeline(blocks, minute);
        List<ScheduleRow> rows = FleetUiAutoHelper.buildScheduleRows(blocks);
        List<RuleRow> rules = new ArrayList<>();
        if (group != null) for (ReactiveRule r : group.rules()) {
            rules.add(new RuleRow(r.id(), r.name(), r.enabled(), r.locked()));
        }
        Map<String, EffectiveValue> effective = firstEffective(group);
        List<ProfileField> fields = FleetUiAutoHelper.buildCatalogFields(profile, effective, edits, selectedLoot, draftLoot);
        List<LibraryRow> library = buildLibraryList(t, selectedProfileId);
        List<LootCell> loot = FleetUiAutoHelper.buildLootCells(selectedLoot);
        // Without a group, the profile is dirty on any pending edit or when the loot selection
        // differs from its draft copy.
        boolean dirty = group != null ? draftDirty(group) : !edits.isEmpty() || !selectedLoot.equals(draftLoot);
        // Unlike the pool screen, any picker kind is shown here, and the active map and zone ids
        // are passed as they stand.
        CatalogPickerModel picker = activePickerKind != null
                ? FleetUiAutoHelper.buildPickerModel(activePickerKind, activePickerTargetKey, activePickerQuery,
                        profile, edits, selectedLoot, activeAnchorMapId, activeAnchorZoneId) : null;
        return new ProfilesModel(nextRevision(current == null ? null : current.profiles,
                profilesKey(t)), tabs, groupId,
                "Áp dụng cho group", dirty, errors,
                timeline, minute, rows, rules,
                selectedProfileId == null ? "" : selectedProfileId,
                profile == null ? "Chưa chọn hồ sơ" : profile.name(),
                usage(t, selectedProfileId),
                profile != null && profile.builtin(), selectedSection, fields, library,
                overrideNote(group), loot, picker, ruleMenuOpen, editingScheduleId);
    }

    private RosterModel roster(TopologySnapshot t) {
        List<FleetGroup> dispGroups = displayGroups(t);
        List<RosterGroupSection> groups = new ArrayList<>();
        for (FleetGroup g : dispGroups) {
            List<PoolCard> cards = new ArrayList<>();
            for (String poolId : g.poolIds()) {
                FleetPool p = t.pool(poolId);
                // Pool ids that no longer resolve are skipped, so the pool count in the label
                // counts only existing pools.
                if (p == null) continue;
                cards.add(poolCard(p));
            }
            PoolTemplate defTemplate = defaultGroupTemplate(g, cards);
            // Only UP_DO_6 gets the 6-person label; every other template shows 3.
            String addLabel = defTemplate == PoolTemplate.UP_DO_6
                    ? "+ Thêm pool 6 người…" : "+ Thêm pool 3 người…";
            groups.add(new RosterGroupSection(g.id(), g.name(),
                    g.name() + " · " + cards.size() + " pool", cards, defTemplate, addLabel));
        }
        List<String> unpooled = unpooledAccounts(t);
        List<AvatarChip> bench = new ArrayList<>();
        for (String account : unpooled) {
            int slot = control.slotOfAccount(account);
            SessionTelemetrySnapshot s = slot > 0 ? control.model().snapshot(slot) : null;
            bench.add(new AvatarChip(account, s == null ? FleetTone.IDLE : tone(s), false));
        }
        // Held accounts can outnumber those in the topology, so the larger count is shown. For
        // example, 5 assigned plus 2 on the bench is 7, but 9 held shows 9.
        int totalAccounts = Math.max(assigned(t) + bench.size(), links.heldAccounts().size());
        AddPoolModel drawer = addPoolOpen ? buildAddPoolModel(t, unpooled) : null;
        return new RosterModel(nextRevision(current == null ? null : current.roster, rosterKey(t)),
                "Đội hình",
                totalAccounts + " acc · " + dispGroups.size() + " group · "
                        + t.pools().size() + " pool ("
                        + assigned(t) + " trong pool · " + bench.size() + " hàng chờ)",
                bench.size() + " acc chưa vào pool · có thể vào game ngay hoặc ghép pool sau",
                bench, groups, drawer, buildLibraryList(t, null),
                "profile".equals(activeBulkMenu), "role".equals(activeBulkMenu));
    }

}
