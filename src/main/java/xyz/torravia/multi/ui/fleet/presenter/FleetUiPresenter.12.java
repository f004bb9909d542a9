package xyz.torravia.multi.ui.fleet.presenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.fleet.ConfigProfile;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.OverrideEntry;
import xyz.torravia.multi.fleet.PartyRole;
import xyz.torravia.multi.fleet.PoolSlot;
import xyz.torravia.multi.fleet.ReactiveRule;
import xyz.torravia.multi.fleet.Schedule;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.ui.fleet.model.AddPoolModel;
import xyz.torravia.multi.ui.fleet.model.AddPoolSlot;
import xyz.torravia.multi.ui.fleet.model.BagRow;
import xyz.torravia.multi.ui.fleet.model.FilterChip;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.GroupTab;
import xyz.torravia.multi.ui.fleet.model.InventoryModel;
import xyz.torravia.multi.ui.fleet.model.LootStatsModel;
import xyz.torravia.multi.ui.fleet.model.PoolCard;
import xyz.torravia.multi.ui.fleet.model.PoolTemplate;
import xyz.torravia.multi.ui.fleet.model.TemplateChoice;

public final class FleetUiPresenter implements FleetUiActions, AutoCloseable {
    private final FleetControlPlane control;
    private final LinkScreens links;
    /**
     * Pool ids whose loot panel visibility is flipped from its default.
     */
    private final Set<String> lootToggledPools = new HashSet<>();
    private PoolTemplate addPoolTemplate = PoolTemplate.UP_YEN_3;
    private String addPoolGroupId = "";
    private int addPoolOffset;
    /**
     * One offset per seat; 6 matches the largest template, UP_DO_6.
     */
    private final int[] addPoolSlotOffsets = new int[6];
    private boolean equipmentTab;
    private String selectedLootFilterId = "all";

    private InventoryModel buildInventory(SessionTelemetrySnapshot s) {
        // A missing snapshot counts as an empty 42-slot bag; other values are clamped to 0..42.
        // For example, -3 free gives 42 used, and 50 free gives 0 used.
        int free = s == null ? 42 : Math.max(0, Math.min(42, s.bagFreeSlots()));
        int used = Math.max(0, 42 - free);
        String accId = s != null && !s.accountName().isEmpty() ? s.accountName() : "slot";
        String tabTitle = equipmentTab ? "Trang b\u1ecb" : "H\u00e0nh trang " + used + "/42";
        // Individual bag slots are not read yet; show a placeholder instead of items.
        return new InventoryModel(accId, tabTitle, Collections.emptyList(),
                "— Yên · — Xu · — Lượng",
                "Chưa đọc chi tiết từng ô hành trang trên nhánh này (xem data-gaps.md)");
    }

    private LootStatsModel buildLootStats(FleetPool p, FleetGroup g) {
        // The default is on when the pool has 5 or more seats, or its group name contains "đồ"
        // after lowercasing with the root locale.
        boolean defaultUpDo = p.slots().size() >= 5 || (g != null && g.name().toLowerCase(Locale.ROOT).contains("đồ"));
        // The XOR means a pool id present in the set shows the opposite of its default.
        boolean showLoot = defaultUpDo ^ lootToggledPools.contains(p.id());
        // Shown by default for item-farming pools; the per-pool toggle flips the default.
        if (!showLoot) {
            return null;
        }
        List<FilterChip> chips = Arrays.asList(
                new FilterChip("all", "Tất cả", "", "all".equals(selectedLootFilterId)),
                new FilterChip("rare", "Hiếm", "", "rare".equals(selectedLootFilterId)),
                new FilterChip("keep", "Giữ lại", "", "keep".equals(selectedLootFilterId)),
                new FilterChip("sell", "Tự bán", "", "sell".equals(selectedLootFilterId)));
        // Loot event lists stay empty; only bag fill per seat is shown.
        List<BagRow> bags = new ArrayList<>();
        for (PoolSlot seat : p.slots()) {
            int slot = control.slotOfAccount(seat.accountId());
            // Only a positive slot number has a session snapshot; otherwise the row is built from
            // a null snapshot.
            SessionTelemetrySnapshot s = slot > 0 ? control.model().snapshot(slot) : null;
            int free = s == null ? 42 : Math.max(0, Math.min(42, s.bagFreeSlots()));
            int used = Math.max(0, 42 - free);
            // A bag with 0 to 2 free slots is DANGER, 3 to 8 is WARN, and 9 or more is OK.
            FleetTone bagTone = free <= 2 ? FleetTone.DANGER : (free <= 8 ? FleetTone.WARN : FleetTone.OK);
            bags.add(new BagRow(seat.accountId(), name(s, slot) + " (" + badge(seat.role()) + ")", used, 42,
                    bagTone));
        }
        return new LootStatsModel("Ch\u01b0a c\u00f3 s\u1ef1 ki\u1ec7n nh\u1eb7t \u0111\u1ed3 tr\u1ef1c ti\u1ebfp", chips,
                Collections.emptyList(), Collections.emptyList(), bags);
    }

    private List<String> unpooledAccounts(TopologySnapshot t) {
        Set<String> seated = t.assignedAccountIds();
        List<String> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (int slot : control.model().openSlots()) {
            SessionTelemetrySnapshot s = control.model().snapshot(slot);
            String account = s.accountName();
            // Accounts with open sessions come first, and the seen set keeps each account only
            // once across both sources.
            if (!account.isEmpty() && !seated.contains(account) && seen.add(account)) {
                out.add(account);
            }
        }
        // Also include accounts held by the link screens that have no open session.
        for (String account : links.heldAccounts()) {
            if (account != null && !account.isEmpty() && !seated.contains(account) && seen.add(account)) {
                out.add(account);
            }
        }
        return out;
    }

    private PoolTemplate defaultGroupTemplate(FleetGroup g, List<PoolCard> cards) {
        if (g.name().toLowerCase(Locale.ROOT).contains("yên")) {
            return PoolTemplate.UP_YEN_3;
        }
        // Only the first pool card is inspected; a card with 5 or more avatars suggests the item
        // template.
        if (!cards.isEmpty() && cards.get(0).avatars.size() >= 5) {
            return PoolTemplate.UP_DO_6;
        }
        return PoolTemplate.UP_YEN_3;
    }

    /**
     * UP_YEN_3 and any template not listed here count 3 seats.
     */
    private static int templateSeatCount(PoolTemplate template) {
        if (template == PoolTemplate.UP_YEN_2) {
            return 2;
        }
        if (template == PoolTemplate.UP_DO_6) {
            return 6;
        }
        if (template == PoolTemplate.SOLO_1) {
            return 1;
        }
        return 3;
    }

    private static String templatePoolTitle(PoolTemplate template, int poolNumber) {
        String prefix = "P" + poolNumber + " \u00b7 ";
        if (template == PoolTemplate.UP_YEN_2) {
            return prefix + "C\u1eb7p Up Y\u00ean";
        }
        if (template == PoolTemplate.UP_DO_6) {
            return prefix + "Up \u0110\u1ed3";
        }
        if (template == PoolTemplate.SOLO_1) {
            return prefix + "\u0110i l\u1ebb";
        }
        return prefix + "Up Y\u00ean";
    }

    private List<PoolSlot> pickTemplateSlots(List<String> unpooled, PoolTemplate template, int offset,
            int[] slotOffsets) {
        if (unpooled.isEmpty()) {
            return Collections.emptyList();
        }
        // Seat count is capped by the number of candidates, so the result can be shorter than the
        // template.
        int needed = Math.min(templateSeatCount(template), unpooled.size());
        // Rotate the candidate list by the offset unless per-slot offsets are used.
        int baseOffset = slotOffsets == null ? offset : 0;
        List<String> ordered = new ArrayList<>(unpooled.size());
        for (int i = 0; i < unpooled.size(); i++) {
            ordered.add(unpooled.get((i + baseOffset) % unpooled.size()));
        }
        List<String> quat = new ArrayList<>();
        List<String> dps = new ArrayList<>();
        for (String acc : ordered) {
            if (isQuatCandidate(acc)) {
                quat.add(acc);
            } else {
                dps.add(acc);
            }
        }
        List<PoolSlot> result = new ArrayList<>(needed);
        Set<String> used = new HashSet<>();
        // The leader is the first non-fan account. If every account is a fan candidate, the first
        // one in order leads, and the used set stops it from also taking a fan seat.
        String leader = !dps.isEmpty() ? dps.get(0) : ordered.get(0);
        used.add(leader);
        result.add(new PoolSlot(leader, PartyRole.LEADER));
        // Fan seat targets are 2 for UP_YEN_3, 0 for SOLO_1, and 1 for every other template.
        int quatTarget = template == PoolTemplate.UP_YEN_3 ? 2
                : (template == PoolTemplate.SOLO_1 ? 0 : 1);
        for (String q : quat) {
            if (result.size() >= needed || quatTarget <= 0) {
                break;
            }
            if (used.add(q)) {
                result.add(new PoolSlot(q, PartyRole.QUAT));
                quatTarget--;
            }
        }
        // Fan seats left unfilled by fan candidates go to the next accounts in order. Fan
        // candidates beyond the target fill plain member seats.
        for (String d : ordered) {
            if (result.size() >= needed) {
                break;
            }
            if (used.add(d)) {
                PartyRole role = quatTarget > 0 ? PartyRole.QUAT : PartyRole.MEMBER;
                if (quatTarget > 0) {
                    quatTarget--;
                }
                result.add(new PoolSlot(d, role));
            }
        }
        // Per-slot offsets: replace a seat with another free candidate, or swap it with another seat.
        if (slotOffsets != null && unpooled.size() > 1) {
            for (int s = 0; s < result.size() && s < slotOffsets.length; s++) {
                int shift = slotOffsets[s];
                if (shift > 0) {
                    PoolSlot currentSeat = result.get(s);
                    List<String> candidates = new ArrayList<>();
                    candidates.add(currentSeat.accountId());
                    // Candidates come from the full input list, not the rotated one, and exclude
                    // accounts already in another seat. Seats are processed in order, so later
                    // seats see replacements made for earlier ones.
                    for (String acc : unpooled) {
                        boolean inOther = false;
                        for (int j = 0; j < result.size(); j++) {
                            if (j != s && result.get(j).accountId().equals(acc)) {
                                inOther = true;
                                break;
                            }
                        }
                        if (!inOther && !acc.equals(currentSeat.accountId())) {
                            candidates.add(acc);
                        }
                    }
                    if (candidates.size() > 1) {
                        // Index 0 of the candidate list is the current occupant, so any shift that
                        // is a multiple of the list size keeps the seat unchanged. With occupant a
                        // and free d, e the list is [a, d, e]: shift 1 gives d, shift 3 gives a.
                        result.set(s, new PoolSlot(candidates.get(shift % candidates.size()), currentSeat.role()));
                    } else if (result.size() > 1) {
                        // Swap fallback when no free candidate exists; the other seat index is (s
                        // + shift mod size) mod size, so with 3 seats, s = 0 and shift = 4 the
                        // target is seat 1. The two accounts trade places and each seat keeps its
                        // own role.
                        int otherIdx = (s + shift % result.size()) % result.size();
                        if (otherIdx != s) {
                            PoolSlot otherSeat = result.get(otherIdx);
                            result.set(s, new PoolSlot(otherSeat.accountId(), currentSeat.role()));
                            result.set(otherIdx, new PoolSlot(currentSeat.accountId(), otherSeat.role()));
                        }
                    }
                }
            }
        }
        return result;
    }

    private boolean isQuatCandidate(String accountId) {
        String lower = accountId.toLowerCase(Locale.ROOT);
        return lower.contains("quat") || lower.contains("quạt") || lower.contains("buff");
    }

    /**
     * Unpooled accounts are returned unchanged when they suffice. Otherwise accounts seated in
     * pools are appended in pool order, with duplicates and empty ids skipped.
     */
    private List<String> addPoolCandidateAccounts(TopologySnapshot t, List<String> unpooled, int needed) {
        if (unpooled.size() >= needed) {
            return unpooled;
        }
        List<String> out = new ArrayList<>(unpooled);
        Set<String> seen = new HashSet<>(unpooled);
        for (FleetPool op : t.pools()) {
            for (PoolSlot ps : op.slots()) {
                if (ps.accountId() != null && !ps.accountId().isEmpty() && seen.add(ps.accountId())) {
                    out.add(ps.accountId());
                }
            }
        }
        return out;
    }

    private AddPoolModel buildAddPoolModel(TopologySnapshot t, List<String> unpooled) {
        int nextPoolIndex = t.pools().size() + 1;
        List<FleetGroup> dispGroups = displayGroups(t);
        String groupId = addPoolGroupId;
        // An empty or unknown group id falls back to the first display group, or to "new" when
        // there are none; "new" itself is kept.
        if (groupId == null || groupId.isEmpty() || (!"new".equals(groupId) && t.group(groupId) == null)) {
            groupId = dispGroups.isEmpty() ? "new" : dispGroups.get(0).id();
        }
        FleetGroup g = groupId == null ? null : t.group(groupId);
        ConfigProfile prof = g == null ? null : t.profile(g.profileId());
        String profLabel = prof == null ? "Kế thừa từ group" : prof.name() + " (kế thừa từ group)";
        List<TemplateChoice> templates = Arrays.asList(
                new TemplateChoice(PoolTemplate.UP_YEN_3, "Up Yên · 3", "1 ĐTr + 2 Quạt"),
                new TemplateChoice(PoolTemplate.UP_YEN_2, "Cặp Up Yên · 2", "1 ĐTr + 1 Quạt"),
                new TemplateChoice(PoolTemplate.UP_DO_6, "Up Đồ · 6", "1 ĐTr + 1 Quạt + 4 Đánh"),
                new TemplateChoice(PoolTemplate.SOLO_1, "Đi lẻ · 1", "1 acc tự chạy"));
        List<GroupTab> groupTabs = new ArrayList<>();
        for (FleetGroup fg : dispGroups) {
            groupTabs.add(new GroupTab(fg.id(), fg.name()));
        }
        groupTabs.add(new GroupTab("new", "+ Group mới"));
        int needed = templateSeatCount(addPoolTemplate);
        List<String> candidates = addPoolCandidateAccounts(t, unpooled, needed);
        Set<String> benchSet = new HashSet<>(unpooled);
        List<PoolSlot> picked = pickTemplateSlots(candidates, addPoolTemplate, addPoolOffset, addPoolSlotOffsets);
        List<AddPoolSlot> slots = new ArrayList<>();
        for (PoolSlot seat : picked) {
            int s = control.slotOfAccount(seat.accountId());
            SessionTelemetrySnapshot snap = s > 0 ? control.model().snapshot(s) : null;
            String charName = snap == null || snap.characterName().isEmpty() ? seat.accountId()
                    : snap.characterName();
            // Bench accounts show the queue as origin; borrowed accounts show the pool they would
            // be taken from.
            FleetPool fromPool = benchSet.contains(seat.accountId()) ? null : t.poolOfAccount(seat.accountId());
            String origin = fromPool == null ? "Hàng chờ" : "từ " + fromPool.name();
            String meta = snap == null || snap.level() <= 0 ? origin : "Lv." + snap.level() + " · " + origin;
            slots.add(new AddPoolSlot(roleLabel(seat.role()), seat.accountId(), charName, meta));
        }
        // Seats that could not be filled are shown as empty placeholders.
        for (int i = slots.size(); i < needed; i++) {
            // Placeholder roles follow seat index: index 0 is leader, index 1 is fan when more
            // than one seat is needed, and the rest are members.
            PartyRole r = i == 0 ? PartyRole.LEADER : (i == 1 && needed > 1 ? PartyRole.QUAT : PartyRole.MEMBER);
            slots.add(new AddPoolSlot("Thiếu " + roleLabel(r), "",
                    "Cần liên kết thêm acc hoặc chọn từ pool khác", "Hàng chờ chỉ còn " + unpooled.size() + "/" + needed + " acc"));
        }
        // Creation is allowed only when every seat of the template is filled.
        boolean canCreate = !picked.isEmpty() && picked.size() == needed;
        String createLabel = canCreate ? "Tạo pool (" + needed + " acc)"
                : "Chưa đủ acc (" + picked.size() + "/" + needed + ")";
        // Bench size divided by seat count, rounded down, with a minimum of 1; the bulk option
        // appears only when this exceeds 1.
        int manyCount = Math.max(1, unpooled.size() / needed);
        String createManyLabel = canCreate && manyCount > 1
                ? "Chia hết " + unpooled.size() + " acc (" + manyCount + " pool)"
                : null;
        String srcLabel = unpooled.size() >= needed
                ? ("Tự nhặt từ " + unpooled.size() + " acc chưa vào pool")
                : ("Nhặt từ " + unpooled.size() + " acc chờ + pool khác");
        return new AddPoolModel(addPoolTemplate, templates, slots, srcLabel, groupTabs, groupId == null ? "" : groupId,
                templatePoolTitle(addPoolTemplate, nextPoolIndex), profLabel, createLabel, createManyLabel);
    }

    private static int findGroupIndex(List<FleetGroup> groups, String groupId) {
        if (groupId == null) {
            return -1;
        }
        for (int i = 0; i < groups.size(); i++) {
            if (groupId.equals(groups.get(i).id())) {
                return i;
            }
        }
        return -1;
    }

    private void applyAutoPacker(boolean fillWholeBench) {
        // The version is read before the snapshot, so the final replaceIfVersion is tied to the
        // state this whole plan was built from.
        long version = control.topology().version();
        TopologySnapshot source = control.topology().snapshot().withOrphanPoolsGrouped();
        List<String> unpooled = unpooledAccounts(source);
        int size = templateSeatCount(addPoolTemplate);
        // A whole-bench fill uses only unpooled accounts when there are enough for one pool;
        // otherwise accounts are borrowed from existing pools.
        List<String> candidates = fillWholeBench && unpooled.size() >= size ? unpooled : addPoolCandidateAccounts(source, unpooled, size);
        if (candidates.size() < size) {
            return;
        }
        List<FleetPool> pools = new ArrayList<>(source.pools());
        List<FleetGroup> groups = new ArrayList<>(source.groups());
        // Profile matching the chosen template, falling back to the first known profile.
        String templateProf = addPoolTemplate == PoolTemplate.UP_DO_6 && source.profile("up-do") != null ? "up-do"
                : (source.profile("up-yen") != null ? "up-yen" : (source.profiles().isEmpty() ? null : source.profiles().get(0).id()));
        String targetGroupId = addPoolGroupId;
        // Three cases apply. A named group that is missing is created under that id. A null or
        // empty id falls back to the first group. Otherwise a fresh "gN" id is made, bumped until
        // unused, and remembered so the next run targets the same group.
        if (!"new".equals(targetGroupId) && targetGroupId != null && !targetGroupId.isEmpty()) {
            if (findGroupIndex(groups, targetGroupId) < 0) {
                groups.add(new FleetGroup(targetGroupId, "Group " + (groups.size() + 1), Collections.emptyList(),
                        templateProf, Schedule.EMPTY, ReactiveRule.defaults()));
            }
        } else if (!"new".equals(targetGroupId) && !groups.isEmpty()) {
            targetGroupId = groups.get(0).id();
        } else {
            int gNum = groups.size() + 1;
            targetGroupId = "g" + gNum;
            while (findGroupIndex(groups, targetGroupId) >= 0) {
                gNum++;
                targetGroupId = "g" + gNum;
            }
            groups.add(new FleetGroup(targetGroupId, "Group " + gNum, Collections.emptyList(),
                    templateProf, Schedule.EMPTY, ReactiveRule.defaults()));
            addPoolGroupId = targetGroupId;
        }
        int existingGroupIdx = findGroupIndex(groups, targetGroupId);
        FleetGroup existingGroup = existingGroupIdx >= 0 ? groups.get(existingGroupIdx) : null;
        boolean groupHasNoProf = existingGroup == null || existingGroup.profileId() == null || existingGroup.profileId().isEmpty();
        // When the group already has a different profile, keep it and give the new pools
        // the template profile as a pool-level override.
        String poolOverrideProf = !groupHasNoProf && templateProf != null && !templateProf.equals(existingGroup.profileId())
                ? templateProf : null;
        List<String> addedIds = new ArrayList<>();
        List<String> remaining = new ArrayList<>(candidates);
        Set<String> takenFromPools = new HashSet<>();
        int poolNum = pools.size() + 1;
        // Filling the whole bench creates as many full pools as the bench allows; otherwise one pool.
        int batches = fillWholeBench && unpooled.size() >= size
                ? Math.max(1, unpooled.size() / size) : 1;
        for (int b = 0; b < batches && remaining.size() >= size; b++) {
            // Only the first batch uses the user's rotation and per-seat offsets; later batches
            // take the remaining accounts in plain order.
            List<PoolSlot> picked = pickTemplateSlots(remaining, addPoolTemplate, b == 0 ? addPoolOffset : 0, b == 0 ? addPoolSlotOffsets : null);
            if (picked.size() < size) {
                break;
            }
            for (PoolSlot ps : picked) {
                // Bench accounts are recorded in takenFromPools too; this has no effect because no
                // existing pool holds them.
                remaining.remove(ps.accountId());
                takenFromPools.add(ps.accountId());
            }
            String pid = "p" + poolNum;
            // New pool ids are checked only against the source pools. poolNum also feeds the
            // title, so the title number follows any bump.
            while (source.pool(pid) != null) {
                poolNum++;
                pid = "p" + poolNum;
            }
            pools.add(new FleetPool(pid, templatePoolTitle(addPoolTemplate, poolNum), picked, poolOverrideProf,
                    Schedule.EMPTY, null));
            addedIds.add(pid);
            poolNum++;
        }
        if (addedIds.isEmpty()) {
            return;
        }
        // Remove the taken accounts from the existing pools; pools left empty are dissolved.
        Set<String> dissolvedIds = new HashSet<>();
        // The newly added pools at the end of the list are skipped.
        for (int i = pools.size() - addedIds.size() - 1; i >= 0; i--) {
            FleetPool oldP = pools.get(i);
            List<PoolSlot> kept = new ArrayList<>();
            for (PoolSlot ps : oldP.slots()) {
                if (!takenFromPools.contains(ps.accountId())) {
                    kept.add(ps);
                }
            }
            if (kept.size() != oldP.slots().size()) {
                if (kept.isEmpty()) {
                    pools.remove(i);
                    dissolvedIds.add(oldP.id());
                } else {
                    pools.set(i, new FleetPool(oldP.id(), oldP.name(), ensureLeader(kept), oldP.profileId(),
                            oldP.schedule(), oldP.anchor()));
                }
            }
        }
        // Remove dissolved pool ids from their groups.
        if (!dissolvedIds.isEmpty()) {
            for (int gIdx = 0; gIdx < groups.size(); gIdx++) {
                FleetGroup fg = groups.get(gIdx);
                List<String> keptPids = new ArrayList<>();
                for (String pid : fg.poolIds()) {
                    if (!dissolvedIds.contains(pid)) {
                        keptPids.add(pid);
                    }
                }
                if (keptPids.size() != fg.poolIds().size()) {
                    groups.set(gIdx, new FleetGroup(fg.id(), fg.name(), keptPids, fg.profileId(), fg.schedule(), fg.rules()));
                }
            }
        }
        int targetIdx = findGroupIndex(groups, targetGroupId);
        if (targetIdx < 0) {
            // Falling back to index 0 is safe here because the target group was found or created
            // above, so the list is never empty.
            targetIdx = 0;
        }
        FleetGroup targetGroup = groups.get(targetIdx);
        List<String> pids = new ArrayList<>(targetGroup.poolIds());
        pids.addAll(addedIds);
        // A group without a profile adopts the template profile; an existing group profile is
        // kept.
        String nextGroupProf = targetGroup.profileId() == null || targetGroup.profileId().isEmpty() ? templateProf : targetGroup.profileId();
        groups.set(targetIdx, new FleetGroup(targetGroup.id(), targetGroup.name(), pids, nextGroupProf,
                targetGroup.schedule(), targetGroup.rules()));
        // Role presets and character overrides are carried over unchanged into the new snapshot.
        Map<PartyRole, Map<String, Object>> roles = new HashMap<>();
        for (PartyRole role : PartyRole.values()) {
            roles.put(role, source.rolePreset(role));
        }
        Map<String, Map<String, OverrideEntry>> overrides = new LinkedHashMap<>();
        for (String character : source.overriddenCharacters()) {
            overrides.put(character, source.overridesOf(character));
        }
        TopologySnapshot next = new TopologySnapshot(groups, pools, source.profiles(), source.filters(), roles,
                overrides);
        control.topology().replaceIfVersion(version, next);
    }

    private String quests(TopologySnapshot t) {
        int done = 0;
        int max = 0;
        for (int s : control.model().openSlots()) {
            SessionTelemetrySnapshot x = control.model().snapshot(s);
            done += x.dailyQuestDone();
            max += x.dailyQuestMax();
        }
        return done + "/" + max;
    }

}
