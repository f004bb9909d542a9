/*
 * Keeps eight reusable result entries and a typed query of at most 60 characters, and rebuilds the
 * result list on each refresh from the current models. Candidates come first from account rows,
 * then from roster pool avatars and the bench, and only when none of those matched, from the
 * active pool screen's tiles. Matching is a case-insensitive substring test over several fields,
 * and an account already listed is skipped, so each account appears at most once. Typing resets
 * the selection to the first result, while step and pickAndClose refresh before using count.
 * Picking hands the chosen entry to the action sink as an open-pool, focus-tile or focus-account
 * call.
 */
package xyz.torravia.multi.ui.fleet.shell;

import java.util.List;
import java.util.Locale;

import xyz.torravia.multi.ui.fleet.model.AccountRow;
import xyz.torravia.multi.ui.fleet.model.AccountsModel;
import xyz.torravia.multi.ui.fleet.model.AvatarChip;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.FleetUiSnapshot;
import xyz.torravia.multi.ui.fleet.model.PoolCard;
import xyz.torravia.multi.ui.fleet.model.PoolScreenModel;
import xyz.torravia.multi.ui.fleet.model.RosterGroupSection;
import xyz.torravia.multi.ui.fleet.model.RosterModel;
import xyz.torravia.multi.ui.fleet.model.StageTile;

/**
 * Fleet jump palette. It performs only local name/id filtering and
 * delegates navigation or focus to the caller's action sink.
 */
public final class JumpPalette {
    /**
     * Bounds how many entries a refresh can fill; the entries array is sized from it, so raising
     * it also grows the preallocated pool.
     */
    public static final int MAX_RESULTS = 8;
    public static final int MAX_QUERY_CHARS = 60;

    /**
     * Reused across refreshes, so fields from an earlier query linger until fill overwrites them;
     * only indexes below count are current. A slot of 0 means the account has no tile on the
     * active pool screen.
     */
    public static final class Entry {
        public String accountId;
        public String name;
        public String sub;
        public String poolId;
        public String detail;
        public boolean lead;
        public FleetTone tone;
        public int slot;
    }

    private final Entry[] entries = new Entry[MAX_RESULTS];
    private final StringBuilder typed = new StringBuilder(MAX_QUERY_CHARS);
    private String query = "";
    private String queryLower = "";
    private boolean open;
    private int selected;
    private int count;

    public JumpPalette() {
        for (int i = 0; i < MAX_RESULTS; i++) {
            entries[i] = new Entry();
        }
    }

    public boolean isOpen() {
        return open;
    }

    public String query() {
        return query;
    }

    public int selectedIndex() {
        return selected;
    }

    public int count() {
        return count;
    }

    public Entry entry(int index) {
        return entries[index];
    }

    /**
     * Opening a closed palette clears the query and selection; setting true while already open
     * keeps what was typed.
     */
    public void setOpen(boolean value) {
        if (value && !open) {
            typed.setLength(0);
            query = "";
            queryLower = "";
            selected = 0;
        }
        open = value;
    }

    /**
     * Replaces the query wholesale; selected is only floored at zero here, and the next refresh
     * pulls it down to the last result.
     */
    public void set(boolean open, String query, int selected) {
        this.open = open;
        typed.setLength(0);
        typed.append(query == null ? "" : query);
        this.query = typed.toString();
        this.queryLower = this.query.toLowerCase(Locale.ROOT);
        this.selected = Math.max(0, selected);
    }

    /**
     * Backspace drops the last character, printable characters are appended below the length cap,
     * and anything else (control characters, DEL, overflow) returns false with query and selection
     * untouched.
     */
    public boolean type(char ch) {
        if (ch == '\b') {
            if (typed.length() == 0) {
                return false;
            }
            typed.setLength(typed.length() - 1);
        } else if (ch >= 32 && ch != 127 && typed.length() < MAX_QUERY_CHARS) {
            typed.append(ch);
        } else {
            return false;
        }
        query = typed.toString();
        queryLower = query.toLowerCase(Locale.ROOT);
        selected = 0;
        return true;
    }

    /**
     * Refreshing first makes count match the current query; floorMod wraps both ways, so with 3
     * results selected 0 and direction -1 gives 2, and selected 2 with +1 gives 0.
     */
    public boolean step(int direction, FleetUiSnapshot snapshot) {
        refresh(snapshot);
        if (count == 0) {
            return false;
        }
        selected = Math.floorMod(selected + direction, count);
        return true;
    }

    /**
     * Same wrapping step, but results come only from the roster and, as a fallback, the tiles,
     * with no account rows.
     */
    boolean step(int direction, RosterModel roster, PoolScreenModel pool) {
        refresh(roster, pool);
        if (count == 0) {
            return false;
        }
        selected = Math.floorMod(selected + direction, count);
        return true;
    }

    public boolean onChar(char ch, FleetUiSnapshot snapshot, FleetUiActions actions) {
        if (ch == '\n' || ch == '\r') {
            return pickAndClose(selected, snapshot, actions);
        }
        return type(ch);
    }

    /**
     * Closes and returns true even when pick did nothing, such as with no results or a null action
     * sink.
     */
    public boolean pickAndClose(int index, FleetUiSnapshot snapshot, FleetUiActions actions) {
        refresh(snapshot);
        pick(index, snapshot == null ? null : snapshot.pool, actions);
        open = false;
        return true;
    }

    /**
     * Collection order sets priority: account rows fill first and roster avatars only take the
     * remaining places. Tiles are searched only if both produced nothing. A shrunken list pulls
     * the selection back to its last entry, or to 0 when empty.
     */
    public void refresh(FleetUiSnapshot snapshot) {
        count = 0;
        PoolScreenModel pool = snapshot == null ? null : snapshot.pool;
        collectFromAccounts(snapshot == null ? null : snapshot.accounts, pool);
        collectFromRoster(snapshot == null ? null : snapshot.roster, pool);
        if (count == 0) {
            collectFromTiles(pool);
        }
        if (selected >= count) {
            selected = Math.max(0, count - 1);
        }
    }

    public void refresh(RosterModel roster, PoolScreenModel pool) {
        count = 0;
        collectFromRoster(roster, pool);
        if (count == 0) {
            collectFromTiles(pool);
        }
        if (selected >= count) {
            selected = Math.max(0, count - 1);
        }
    }

    /**
     * An entry with a tile switches pool only when its pool differs from the open one, then
     * focuses the slot: with pool "P2", slot 3 and "P1" open, it calls openPool("P2") then
     * focusTile(3). Without a tile it opens its pool, else focuses the account.
     */
    public boolean pick(int index, PoolScreenModel fallbackPool, FleetUiActions actions) {
        if (index < 0 || index >= count || actions == null) {
            return false;
        }
        Entry entry = entries[index];
        String activePool = fallbackPool == null ? null : fallbackPool.poolId;
        if (entry.slot > 0) {
            if (entry.poolId != null && !entry.poolId.isEmpty() && !entry.poolId.equals(activePool)) {
                actions.openPool(entry.poolId);
            }
            actions.focusTile(entry.slot);
        } else if (entry.poolId != null && !entry.poolId.isEmpty()) {
            actions.openPool(entry.poolId);
        } else if (entry.accountId != null && !entry.accountId.isEmpty()) {
            actions.focusAccount(entry.accountId);
        }
        return true;
    }

    private void collectFromAccounts(AccountsModel model, PoolScreenModel active) {
        if (model == null || model.accounts == null) {
            return;
        }
        for (int i = 0; i < model.accounts.size() && count < MAX_RESULTS; i++) {
            AccountRow row = model.accounts.get(i);
            // The pool id is recovered from the row's display text, and a queued row yields an
            // empty id.
            String poolId = parsePoolId(row.poolText);
            if (matches(row.name, row.accountId, row.loginName, row.poolText, row.levelText)
                    && !containsAccount(row.accountId)) {
                fill(row.accountId, row.name, row.levelText, poolId, row.stateText, false,
                        row.stateTone, slotOf(active, row.accountId));
            }
        }
    }

    private void collectFromRoster(RosterModel model, PoolScreenModel active) {
        if (model == null) {
            return;
        }
        List<RosterGroupSection> groups = model.groups;
        if (groups != null) {
            for (int g = 0; g < groups.size() && count < MAX_RESULTS; g++) {
                RosterGroupSection group = groups.get(g);
                if (group == null || group.pools == null) {
                    continue;
                }
                for (int p = 0; p < group.pools.size() && count < MAX_RESULTS; p++) {
                    PoolCard pool = group.pools.get(p);
                    if (pool == null || pool.avatars == null) {
                        continue;
                    }
                    for (int a = 0; a < pool.avatars.size() && count < MAX_RESULTS; a++) {
                        AvatarChip avatar = pool.avatars.get(a);
                        if (avatar == null || avatar.accountId == null || avatar.accountId.isEmpty()
                                || avatar.accountId.startsWith("empty-") || containsAccount(avatar.accountId)) {
                            continue;
                        }
                        // Roster avatars carry no separate name, so the account id doubles as the
                        // display name and the group title becomes the subtitle.
                        if (matches(avatar.accountId, pool.id, group.title, pool.doingText)) {
                            fill(avatar.accountId, avatar.accountId, group.title, pool.id,
                                    pool.doingText, avatar.lead, avatar.tone,
                                    slotOf(active, avatar.accountId));
                        }
                    }
                }
            }
        }
        // Bench avatars get fixed queue labels, so a query matching those labels lists every
        // queued account; their empty pool id makes pick focus the account unless it has a tile.
        List<AvatarChip> bench = model.benchPreview;
        if (bench == null) {
            return;
        }
        for (int i = 0; i < bench.size() && count < MAX_RESULTS; i++) {
            AvatarChip avatar = bench.get(i);
            if (avatar != null && avatar.accountId != null && !avatar.accountId.isEmpty()
                    && !avatar.accountId.startsWith("empty-") && !containsAccount(avatar.accountId)
                    && matches(avatar.accountId, "Hàng chờ", "Chưa vào pool")) {
                fill(avatar.accountId, avatar.accountId, "Hàng chờ", "", "Chưa vào pool",
                        false, avatar.tone, slotOf(active, avatar.accountId));
            }
        }
    }

    private void collectFromTiles(PoolScreenModel model) {
        if (model == null || model.tiles == null) {
            return;
        }
        for (int i = 0; i < model.tiles.size() && count < MAX_RESULTS; i++) {
            StageTile tile = model.tiles.get(i);
            // The slot number is matched as text, so typing "3" finds the tile in slot 3 as well
            // as names containing 3.
            if (matches(tile.name, tile.accountId, model.poolId, String.valueOf(tile.slot))) {
                // In solo mode the pool id is blanked, so picking a tile only focuses it without
                // an openPool call.
                fill(tile.accountId, tile.name, tile.caption, model.solo ? "" : model.poolId,
                        tile.zoneText, tile.lead, tile.tone, tile.slot);
            }
        }
    }

    /**
     * Returns the text before the first " · ", else the first space-separated word: "A12 · 3/6"
     * gives "A12", and "A12 idle" gives "A12".
     */
    private static String parsePoolId(String poolText) {
        if (poolText == null || poolText.isEmpty() || "Hàng chờ".equals(poolText)) {
            return "";
        }
        int separator = poolText.indexOf(" · ");
        return separator > 0 ? poolText.substring(0, separator) : poolText.split(" ")[0];
    }

    /**
     * Scans only the entries filled during this refresh, so it costs at most eight comparisons.
     */
    private boolean containsAccount(String accountId) {
        if (accountId == null) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (accountId.equals(entries[i].accountId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callers must stop at MAX_RESULTS; each collection loop checks count before calling this.
     */
    private void fill(String accountId, String name, String sub, String poolId,
                      String detail, boolean lead, FleetTone tone, int slot) {
        Entry entry = entries[count++];
        entry.accountId = accountId;
        entry.name = name;
        entry.sub = sub;
        entry.poolId = poolId;
        entry.detail = detail;
        entry.lead = lead;
        entry.tone = tone;
        entry.slot = slot;
    }

    /**
     * Negative slots are clamped to 0 so they read as having no tile, which pick treats like an
     * account absent from the screen.
     */
    private static int slotOf(PoolScreenModel active, String accountId) {
        if (active == null || active.tiles == null || accountId == null) {
            return 0;
        }
        for (int i = 0; i < active.tiles.size(); i++) {
            if (accountId.equals(active.tiles.get(i).accountId)) {
                return Math.max(0, active.tiles.get(i).slot);
            }
        }
        return 0;
    }

    /**
     * An empty query matches every candidate, so a freshly opened palette lists the first eight in
     * collection order; null fields never match.
     */
    private boolean matches(String... values) {
        if (queryLower.isEmpty()) {
            return true;
        }
        for (String value : values) {
            if (value != null && value.toLowerCase(Locale.ROOT).contains(queryLower)) {
                return true;
            }
        }
        return false;
    }
}
