package xyz.torravia.multi.ui.fleet.presenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import xyz.torravia.multi.fleet.AutoDefaults;
import xyz.torravia.multi.fleet.ConfigProfile;
import xyz.torravia.multi.fleet.EffectiveValue;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.Schedule;
import xyz.torravia.multi.fleet.ScheduleBlock;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.fleet.catalog.AutoCatalogs;
import xyz.torravia.multi.ui.fleet.model.AutoScopeTier;
import xyz.torravia.multi.ui.fleet.model.CatalogOptionRow;
import xyz.torravia.multi.ui.fleet.model.CatalogPickerKind;
import xyz.torravia.multi.ui.fleet.model.CatalogPickerModel;
import xyz.torravia.multi.ui.fleet.model.LootCell;
import xyz.torravia.multi.ui.fleet.model.ProfileField;
import xyz.torravia.multi.ui.fleet.model.ScheduleAction;
import xyz.torravia.multi.ui.fleet.model.ScheduleRow;

/**
 * View-model builders of the auto-config editors (profile screen, pool inspector, catalog picker,
 * schedule rows) on top of {@link ProfileFieldCatalog} and {@link AutoCatalogs}. Stateless; the
 * presenter owns every draft it passes in.
 */
final class FleetUiAutoHelper {
    /**
     * Keys this helper treats specially; they have to equal the spec keys ProfileFieldCatalog
     * uses, because matching is by string equality.
     */
    private static final String KEY_ANCHOR = "volatile.anchor";
    private static final String KEY_SELL_DROP = "filter.sellDrop";
    private static final String KEY_LOOT_IDS = "loot.templateIds";
    private static final String KEY_TARGET_MOB = "hunt.targetTemplateId";
    private static final String KEY_TA_THU = "job.taThu";
    /** The one pool-tier field that is also edited per seat, where it sits with quests and food. */
    private static final String KEY_FOOD_LEVEL = "vital.food.level";
    /** Cells of the sell/drop grid, the same cap as the presenter's loot selection. */
    private static final int LOOT_GRID = 64;
    /** Options listed by the catalog picker for one query. */
    private static final int PICKER_LIMIT = 60;

    private FleetUiAutoHelper() {
    }

    /**
     * Reads the map and zone of an anchor such as "22:3:240:180" or "22:3". Returns {-1, -1}
     * for a null, empty or unreadable anchor; a missing or unreadable zone is -1 (any zone).
     */
    static int[] parseAnchorMapAndZone(String anchor) {
        // Starts as {-1, -1}, so every early return below reports no map and any zone.
        int[] out = {-1, -1};
        if (anchor == null || anchor.trim().isEmpty()) {
            return out;
        }
        // Only the first two parts are read; coordinates after the zone, as in "22:3:240:180", are
        // ignored.
        String[] parts = anchor.trim().split(":");
        // parseInt trims and falls back on bad text, so "x:3" gives no map at all.
        int map = parseInt(parts[0], -1);
        if (map < 0) {
            return out;
        }
        out[0] = map;
        // Math.max folds any negative zone, such as -5, to -1 (any zone). Example: "22" gives {22,
        // -1}, "22:3" gives {22, 3}.
        out[1] = parts.length > 1 ? Math.max(-1, parseInt(parts[1], -1)) : -1;
        return out;
    }

    /** "Name (#22) · K3", "Name (#22)" for any zone, "Chưa đặt" without a map. */
    static String formatAnchorSummary(int mapId, int zoneId) {
        if (mapId < 0) {
            // With no map the zone is ignored, and the label comes from AutoCatalogs' handling of
            // an empty anchor.
            return AutoCatalogs.formatAnchorLabel("");
        }
        // Example: map 22 with zone 3 formats "22:3"; zone -1 formats just "22", which reads as
        // any zone.
        return AutoCatalogs.formatAnchorLabel(zoneId >= 0 ? mapId + ":" + zoneId : String.valueOf(mapId));
    }

    /**
     * Pool-tier fields of the pool inspector. Values come the way the pool edit path steps from
     * them: the profile, then the leader's effective value, then the catalog default; the anchor
     * is the pool's own, and job.taThu is the effective one (the pool profile always stores
     * false and the leader gets it as a character override).
     */
    static List<ProfileField> buildPoolTacticalFields(ConfigProfile profile,
            Map<String, EffectiveValue> effective, String anchor) {
        List<ProfileField> out = new ArrayList<>();
        // Only pool-tier fields, in the order the catalog lists them.
        for (ProfileFieldCatalog.FieldSpec spec : ProfileFieldCatalog.fieldsForTier(AutoScopeTier.POOL_11)) {
            EffectiveValue ev = effective == null ? null : effective.get(spec.key);
            Object value;
            // The pool's own anchor beats the profile and the effective value; an empty anchor
            // falls through to them.
            if (KEY_ANCHOR.equals(spec.key) && anchor != null && !anchor.isEmpty()) {
                value = anchor;
            } else if (KEY_TA_THU.equals(spec.key) && ev != null && ev.value() != null) {
                value = ev.value();
            } else if (profile != null && profile.values().containsKey(spec.key)) {
                value = profile.values().get(spec.key);
            } else {
                value = ev == null ? null : ev.value();
            }
            // The in-game mark follows the effective value even when the shown value came from the
            // anchor or the profile.
            out.add(field(spec, value, ev != null && ev.inGame(), spec.tier, spec.subGroup));
        }
        return out;
    }

    /**
     * Per-seat fields of the pool inspector: the account tier plus the food level, which sits
     * under the seat's "quests & food" group. A seat override wins and is marked, then the
     * seat's effective value, then the profile, then the catalog default.
     */
    static List<ProfileField> buildAccountPersonalFields(ConfigProfile profile,
            Map<String, EffectiveValue> effective, Map<String, Object> overrides) {
        List<ProfileField> out = new ArrayList<>();
        // Walks every field rather than one tier, because the food level belongs to the pool tier
        // but is also shown per seat.
        for (ProfileFieldCatalog.FieldSpec spec : ProfileFieldCatalog.all()) {
            boolean food = KEY_FOOD_LEVEL.equals(spec.key);
            if (spec.tier != AutoScopeTier.ACCOUNT_15 && !food) {
                continue;
            }
            EffectiveValue ev = effective == null ? null : effective.get(spec.key);
            // containsKey, not get: an override stored as null still counts as overridden and
            // shows as null.
            boolean overridden = overrides != null && overrides.containsKey(spec.key);
            Object value;
            if (overridden) {
                value = overrides.get(spec.key);
            } else if (ev != null && ev.value() != null) {
                value = ev.value();
            } else {
                value = profile == null ? null : profile.values().get(spec.key);
            }
            // An override is marked like an in-game change. Every field is tagged ACCOUNT_15 here,
            // and the food level is moved to sub-group "A1" whatever its catalog sub-group.
            out.add(field(spec, value, overridden || (ev != null && ev.inGame()),
                    AutoScopeTier.ACCOUNT_15, food ? "A1" : spec.subGroup));
        }
        return out;
    }

    /**
     * Group-wide fields of the profile editor, valued as {@link #currentFieldValue} reads them.
     * A value that the group's live character changed in game is marked.
     */
    static List<ProfileField> buildCatalogFields(ConfigProfile profile, Map<String, EffectiveValue> effective,
            Map<String, Object> edits, Set<Integer> selectedLoot, Set<Integer> draftLoot) {
        List<ProfileField> out = new ArrayList<>();
        for (ProfileFieldCatalog.FieldSpec spec : ProfileFieldCatalog.fieldsForTier(AutoScopeTier.GLOBAL_40)) {
            EffectiveValue ev = effective == null ? null : effective.get(spec.key);
            // Pending when the draft holds the key, or, for the sell/drop list, when the loot
            // selection differs from the draft loot; && binds before ||.
            boolean pending = edits != null && edits.containsKey(spec.key)
                    || KEY_SELL_DROP.equals(spec.key) && selectedLoot != null && !selectedLoot.equals(draftLoot);
            Object value = currentFieldValue(spec.key, profile, effective, edits, selectedLoot);
            // A pending value hides the in-game mark, since what is shown is the draft, not the
            // game's value.
            out.add(field(spec, value, !pending && ev != null && ev.inGame(), spec.tier, spec.subGroup));
        }
        return out;
    }

    /**
     * Value the profile editor shows and steps from: a pending edit, the loot selection for the
     * sell/drop list, the profile, the effective value, else null (the catalog default).
     */
    static Object currentFieldValue(String key, ConfigProfile profile, Map<String, EffectiveValue> effective,
            Map<String, Object> edits, Set<Integer> selectedLoot) {
        // containsKey, so a pending edit to null still wins over the profile.
        if (edits != null && edits.containsKey(key)) {
            return edits.get(key);
        }
        // The loot selection replaces the stored sell/drop list even when it is empty; only a null
        // selection falls through to the profile.
        if (KEY_SELL_DROP.equals(key) && selectedLoot != null) {
            return toIntArray(selectedLoot);
        }
        if (profile != null && profile.values().containsKey(key)) {
            return profile.values().get(key);
        }
        EffectiveValue ev = effective == null ? null : effective.get(key);
        return ev == null ? null : ev.value();
    }

    /**
     * Ids of an item-list field: the pending value, else the profile's, else {@code fallback}.
     * Only an int[] counts as a value; the set keeps the list order.
     */
    static Set<Integer> resolveTemplateSet(String key, ConfigProfile profile, Map<String, Object> edits,
            Object fallback) {
        // Same lookup order as currentFieldValue, but with no effective value; a pending null
        // gives an empty set.
        Object raw = fallback;
        if (edits != null && edits.containsKey(key)) {
            raw = edits.get(key);
        } else if (profile != null && profile.values().containsKey(key)) {
            raw = profile.values().get(key);
        }
        Set<Integer> out = new LinkedHashSet<>();
        // Anything other than an int[] gives an empty set instead of an exception. Duplicates keep
        // their first position: {4, 9, 4} gives [4, 9].
        if (raw instanceof int[]) {
            for (int id : (int[]) raw) {
                out.add(id);
            }
        }
        return out;
    }

    /** Removes {@code id} when present, else appends it; the input array is left as it is. */
    static int[] toggleInTemplateArray(int[] ids, int id) {
        // Null counts as an empty array, so the first toggle gives {id}.
        int[] src = ids == null ? new int[0] : ids;
        int n = 0;
        for (int v : src) {
            if (v != id) {
                n++;
            }
        }
        // No element matched, so id is absent and is appended. Example: {5, 7} toggling 9 gives
        // {5, 7, 9}.
        if (n == src.length) {
            int[] out = Arrays.copyOf(src, src.length + 1);
            out[src.length] = id;
            return out;
        }
        // Every copy of id is dropped, not only the first: {5, 7, 5} toggling 5 gives {7}.
        int[] out = new int[n];
        int i = 0;
        for (int v : src) {
            if (v != id) {
                out[i++] = v;
            }
        }
        return out;
    }

    /**
     * Copies in the set's iteration order, and null gives an empty array; elements must be
     * non-null, as unboxing a null throws.
     */
    static int[] toIntArray(Set<Integer> ids) {
        int[] out = new int[ids == null ? 0 : ids.size()];
        int i = 0;
        if (ids != null) {
            for (Integer id : ids) {
                out[i++] = id;
            }
        }
        return out;
    }

    /** The field a picker kind edits when it is opened without one. */
    static String defaultTargetKey(CatalogPickerKind kind) {
        // A null kind edits the sell/drop list.
        if (kind == null) {
            return KEY_SELL_DROP;
        }
        switch (kind) {
            case LOOT_ITEMS:
                return KEY_LOOT_IDS;
            case TARGET_MOB:
                return KEY_TARGET_MOB;
            case ANCHOR_MAP:
                return KEY_ANCHOR;
            // DROP_TRASH_ITEMS has no key of its own and shares the sell/drop list, as does any
            // other kind.
            case SELL_DROP_ITEMS:
            case DROP_TRASH_ITEMS:
            default:
                return KEY_SELL_DROP;
        }
    }

    /**
     * The catalog picker for {@code kind}: search results of the query (marked when chosen) and
     * the chosen entries. Item lists read {@code values} (pending edits) before the profile; the
     * sell/drop list is the loot selection; the anchor is {@code mapId}/{@code zoneId}.
     */
    static CatalogPickerModel buildPickerModel(CatalogPickerKind kind, String targetKey, String query,
            ConfigProfile profile, Map<String, Object> values, Set<Integer> selectedLoot, int mapId, int zoneId) {
        // A null or empty target key falls back to the kind's default field.
        String key = targetKey == null || targetKey.isEmpty() ? defaultTargetKey(kind) : targetKey;
        String q = query == null ? "" : query;
        ProfileFieldCatalog.FieldSpec spec = ProfileFieldCatalog.spec(key);
        // A key without a catalog spec gets the generic title.
        String title = spec != null ? spec.label : "Danh mục";
        List<CatalogOptionRow> options = new ArrayList<>();
        List<CatalogOptionRow> chosen = new ArrayList<>();
        // kind must not be null here: switching on a null enum throws NullPointerException.
        switch (kind) {
            case TARGET_MOB: {
                // -1 means no target, and then nothing is marked or listed as chosen.
                int target = targetMob(key, profile, values);
                for (AutoCatalogs.MobEntry m : AutoCatalogs.searchMobs(q, false, PICKER_LIMIT)) {
                    options.add(new CatalogOptionRow(m.id, m.name, m.metaLabel(), m.id == target));
                }
                // A chosen id missing from the catalog still gets a row, under a placeholder name,
                // so the choice is never hidden.
                if (target >= 0) {
                    AutoCatalogs.MobEntry m = AutoCatalogs.mob(target);
                    chosen.add(m == null ? new CatalogOptionRow(target, "Quái #" + target, "", true)
                            : new CatalogOptionRow(m.id, m.name, m.metaLabel(), true));
                }
                // -1 as the zone: mob and item pickers carry none.
                return new CatalogPickerModel(kind, key, title, q, -1, options, chosen);
            }
            case ANCHOR_MAP: {
                for (AutoCatalogs.MapEntry m : AutoCatalogs.searchMaps(q, PICKER_LIMIT)) {
                    // The anchor comes from mapId and zoneId, not from values, and options are
                    // matched by map alone.
                    options.add(new CatalogOptionRow(m.id, m.name, m.metaLabel(), m.id == mapId));
                }
                if (mapId >= 0) {
                    AutoCatalogs.MapEntry m = AutoCatalogs.map(mapId);
                    chosen.add(m == null ? new CatalogOptionRow(mapId, "Map #" + mapId, "", true)
                            : new CatalogOptionRow(m.id, m.name, m.metaLabel(), true));
                }
                return new CatalogPickerModel(kind, key, title, q, zoneId, options, chosen);
            }
            default: {
                // For sell/drop the loot selection wins; other lists read pending values, then the
                // profile, with no fallback, so an unset list is empty.
                Set<Integer> ids = KEY_SELL_DROP.equals(key) && selectedLoot != null
                        ? selectedLoot : resolveTemplateSet(key, profile, values, null);
                for (AutoCatalogs.ItemEntry e : AutoCatalogs.searchItems(q, PICKER_LIMIT)) {
                    options.add(new CatalogOptionRow(e.id, e.name, e.metaLabel(), ids.contains(e.id)));
                }
                // Chosen rows follow the set's order and include ids outside this query's results.
                for (Integer id : ids) {
                    AutoCatalogs.ItemEntry e = AutoCatalogs.item(id);
                    chosen.add(e == null ? new CatalogOptionRow(id, "Vật phẩm #" + id, "", true)
                            : new CatalogOptionRow(e.id, e.name, e.metaLabel(), true));
                }
                return new CatalogPickerModel(kind, key, title, q, -1, options, chosen);
            }
        }
    }

    /**
     * The 64-cell sell/drop grid: catalog items in catalog order, every selected one among them
     * and marked, the rest filling the free cells; selected ids the catalog lacks come last.
     */
    static List<LootCell> buildLootCells(Set<Integer> selectedLoot) {
        Set<Integer> selected = selectedLoot == null ? Collections.<Integer>emptySet() : selectedLoot;
        // Cells left for unselected items once every selected id has one. Example: 10 selected
        // leaves 54; 70 selected leaves 0 and the grid grows past 64 cells.
        int freeCells = Math.max(0, LOOT_GRID - selected.size());
        List<LootCell> out = new ArrayList<>(LOOT_GRID);
        Set<Integer> shown = new LinkedHashSet<>();
        for (AutoCatalogs.ItemEntry e : AutoCatalogs.items()) {
            boolean sel = selected.contains(e.id);
            // shown skips an id the catalog lists twice; unselected items stop once free cells run
            // out, selected ones are never skipped.
            if (shown.contains(e.id) || (!sel && freeCells == 0)) {
                continue;
            }
            if (!sel) {
                freeCells--;
            }
            shown.add(e.id);
            // An item with an empty name shows as "#id".
            out.add(new LootCell(e.id, e.name.isEmpty() ? "#" + e.id : e.name, sel));
        }
        // Selected ids the catalog lacks are appended last, so no selection drops out of view.
        for (Integer id : selected) {
            if (!shown.contains(id)) {
                out.add(new LootCell(id, "#" + id, true));
            }
        }
        return out;
    }

    /** One row per block, in schedule order, with the action the block carries. */
    static List<ScheduleRow> buildScheduleRows(List<ScheduleBlock> blocks) {
        List<ScheduleRow> out = new ArrayList<>();
        if (blocks == null) {
            return out;
        }
        for (ScheduleBlock b : blocks) {
            out.add(new ScheduleRow(b.id(), Schedule.formatMinutes(b.startMinute()),
                    Schedule.formatMinutes(b.endMinute()), AutoDefaults.inferScheduleAction(b),
                    b.profileId(), b.label(), "group"));
        }
        return out;
    }

    /**
     * A block from the schedule editor's "HH:mm" times. An empty id gets a new one that no
     * schedule in {@code t} uses. A profile id that {@code t} does not hold is dropped, and a
     * profile-applying block then takes {@code fallbackProfileId}. Times that are not "HH:mm"
     * throw IllegalArgumentException.
     */
    static ScheduleBlock createScheduleBlock(String id, String start, String end, ScheduleAction action,
            String profileId, TopologySnapshot t, String fallbackProfileId) {
        // A negative result marks text that is not a valid time; it is rejected just below.
        int startMin = Schedule.parseMinutes(start);
        int endMin = Schedule.parseMinutes(end);
        if (startMin < 0 || endMin < 0) {
            throw new IllegalArgumentException("giờ cần định dạng HH:mm: " + start + "–" + end);
        }
        // A caller-given id is kept as is; only a null or empty one is generated.
        String blockId = id == null || id.isEmpty() ? newBlockId(t, startMin, endMin) : id;
        // Without a snapshot, any non-empty profile id counts as known.
        boolean known = profileId != null && !profileId.isEmpty() && (t == null || t.profile(profileId) != null);
        boolean applies = action == null || action == ScheduleAction.APPLY_PROFILE;
        // Example: an unknown id on an APPLY_PROFILE block takes the fallback, on any other action
        // it becomes null; a null action counts as applying.
        String prof = known ? profileId : applies ? fallbackProfileId : null;
        return AutoDefaults.createScheduleBlock(blockId, startMin, endMin, action, prof, null);
    }

    /**
     * An id for a new profile from its display name: "Săn Boss đêm" gives "san-boss-dem", then
     * "san-boss-dem-2" and so on while {@code t} holds the id.
     */
    static String uniqueProfileId(TopologySnapshot t, String name) {
        String plain = AutoCatalogs.normalizeVi(name);
        StringBuilder sb = new StringBuilder();
        // Only a–z and 0–9 are kept; each run of other characters becomes one hyphen, and none is
        // added at the start.
        for (int i = 0; i < plain.length(); i++) {
            char ch = plain.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')) {
                sb.append(ch);
            } else if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '-') {
                sb.append('-');
            }
        }
        // Drops the hyphen a trailing separator leaves behind.
        while (sb.length() > 0 && sb.charAt(sb.length() - 1) == '-') {
            sb.setLength(sb.length() - 1);
        }
        // A name with no usable character becomes "profile".
        String base = sb.length() == 0 ? "profile" : sb.toString();
        String candidate = base;
        // Suffixes start at 2, so the first clash gives "-2"; without a snapshot the base is
        // returned unchecked.
        for (int n = 2; t != null && t.profile(candidate) != null; n++) {
            candidate = base + "-" + n;
        }
        return candidate;
    }

    private static ProfileField field(ProfileFieldCatalog.FieldSpec spec, Object value, boolean editedInGame,
            AutoScopeTier tier, String subGroup) {
        return new ProfileField(spec.section, spec.key, spec.label, spec.kind,
                ProfileFieldCatalog.formatValueText(spec, value), ProfileFieldCatalog.isOn(spec, value),
                editedInGame, spec.choices, tier, subGroup);
    }

    private static int targetMob(String key, ConfigProfile profile, Map<String, Object> values) {
        // A pending value wins even when it is null, which clears the target.
        Object raw = values != null && values.containsKey(key) ? values.get(key)
                : profile == null ? null : profile.values().get(key);
        // Only a Number counts; anything else reads as no target (-1).
        return raw instanceof Number ? ((Number) raw).intValue() : -1;
    }

    private static String newBlockId(TopologySnapshot t, int startMin, int endMin) {
        // Ids from every group's and every pool's schedule, so a new id is unique across the whole
        // topology.
        Set<String> used = new LinkedHashSet<>();
        if (t != null) {
            for (FleetGroup g : t.groups()) {
                for (ScheduleBlock b : g.schedule().blocks()) {
                    used.add(b.id());
                }
            }
            for (FleetPool p : t.pools()) {
                for (ScheduleBlock b : p.schedule().blocks()) {
                    used.add(b.id());
                }
            }
        }
        // Example: times shown as 22:00 and 06:30 give "sch-2200-0630", then "sch-2200-0630-2"
        // when that is taken.
        String base = "sch-" + Schedule.formatMinutes(startMin).replace(":", "")
                + "-" + Schedule.formatMinutes(endMin).replace(":", "");
        String candidate = base;
        for (int n = 2; used.contains(candidate); n++) {
            candidate = base + "-" + n;
        }
        return candidate;
    }

    private static int parseInt(String raw, int fallback) {
        try {
            // Trims first, so " 22 " reads as 22; non-numeric text gives the fallback.
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
