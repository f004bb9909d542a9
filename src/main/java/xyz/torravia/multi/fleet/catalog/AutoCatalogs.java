/*
 * Holds read-only catalogs of items, mobs and maps, loaded from tab-separated resources the first
 * time any lookup, search or label method needs them. Each loader parses its file into entry
 * objects and keeps two collections: a list in file order and a map keyed by id. Both are
 * published as unmodifiable views. Every entry precomputes a searchKey with normalizeVi, and the
 * search methods match a normalized query as a substring of that key. The format helpers use the
 * same lookups to turn CSV id lists, mob ids and map:zone anchors into display labels.
 */
package xyz.torravia.multi.fleet.catalog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Danh mục vật phẩm / quái / bản đồ.
 * Dữ liệu nạp lazy từ các file TSV trong resource.
 */
public final class AutoCatalogs {

    private AutoCatalogs() {
    }

    /**
     * One row of the items resource. A null name or description becomes an empty string, so labels
     * and the search key never contain the text "null".
     */
    public static final class ItemEntry {
        public final int id;
        public final int type;
        public final int level;
        public final String name;
        public final String description;
        /** lowercase + bỏ dấu, dùng tìm kiếm. */
        final String searchKey;

        public ItemEntry(int id, int type, int level, String name, String description) {
            this.id = id;
            this.type = type;
            this.level = level;
            this.name = name == null ? "" : name;
            this.description = description == null ? "" : description;
            // The key holds the id both bare and with a leading #, so the query "12" or "#12"
            // finds item 12. Because matching is by substring, "#12" also finds item 120 and "lv1"
            // also finds level 10.
            this.searchKey = normalizeVi(id + " #" + id + " " + this.name + " " + this.description + " lv" + level);
        }

        public String metaLabel() {
            return "Loại " + type + " · Lv " + level;
        }
    }

    /**
     * One row of the mobs resource. The boss flag adds Vietnamese words for boss or ordinary mob
     * to the search key, so a query for either kind finds it.
     */
    public static final class MobEntry {
        public final int id;
        public final int type;
        public final int hp;
        public final int level;
        public final boolean boss;
        public final String name;
        final String searchKey;

        public MobEntry(int id, int type, int hp, int level, boolean boss, String name) {
            this.id = id;
            this.type = type;
            this.hp = hp;
            this.level = level;
            this.boss = boss;
            this.name = name == null ? "" : name;
            this.searchKey = normalizeVi(id + " #" + id + " " + this.name
                    + (boss ? " boss thu linh" : " quai") + " lv" + level);
        }

        public String metaLabel() {
            return (boss ? "BOSS · " : "Quái · ") + "Lv " + level + " · HP " + hp;
        }
    }

    /**
     * One row of the maps resource. Its search key ends with k plus maxZone, so a map with 30
     * zones matches the query "k30".
     */
    public static final class MapEntry {
        public final int id;
        public final int maxZone;
        public final int type;
        public final String name;
        final String searchKey;

        public MapEntry(int id, int maxZone, int type, String name) {
            this.id = id;
            this.maxZone = maxZone;
            this.type = type;
            this.name = name == null ? "" : name;
            this.searchKey = normalizeVi(id + " #" + id + " " + this.name + " k" + maxZone);
        }

        public String metaLabel() {
            return "Map #" + id + " · " + maxZone + " khu";
        }
    }

    /**
     * This flag is written last, after all three loaders have published their lists and maps. A
     * thread that sees true through this volatile read therefore also sees the finished
     * collections.
     */
    private static volatile boolean loaded;

    /**
     * These are empty placeholders until ensureLoaded replaces them. Public methods read them only
     * after ensureLoaded returns.
     */
    private static List<ItemEntry> itemList = Collections.emptyList();
    private static Map<Integer, ItemEntry> itemById = Collections.emptyMap();
    private static List<MobEntry> mobList = Collections.emptyList();
    private static Map<Integer, MobEntry> mobById = Collections.emptyMap();
    private static List<MapEntry> mapList = Collections.emptyList();
    private static Map<Integer, MapEntry> mapById = Collections.emptyMap();

    /**
     * Uses double-checked loading. The unsynchronized read skips the lock once loading is done,
     * and the second check inside the lock stops a waiting thread from loading again. A missing
     * resource yields an empty catalog, yet loaded still becomes true, so that catalog is not
     * retried.
     */
    private static void ensureLoaded() {
        if (loaded) {
            return;
        }
        synchronized (AutoCatalogs.class) {
            if (loaded) {
                return;
            }
            loadItems();
            loadMobs();
            loadMaps();
            loaded = true;
        }
    }

    public static List<ItemEntry> items() {
        ensureLoaded();
        return itemList;
    }

    public static ItemEntry item(int id) {
        ensureLoaded();
        // Returns null for an unknown id. If an id repeats in the file, the map keeps the last row
        // while items() lists every row.
        return itemById.get(id);
    }

    public static List<MobEntry> mobs() {
        ensureLoaded();
        return mobList;
    }

    public static MobEntry mob(int id) {
        ensureLoaded();
        return mobById.get(id);
    }

    public static List<MapEntry> maps() {
        ensureLoaded();
        return mapList;
    }

    public static MapEntry map(int id) {
        ensureLoaded();
        return mapById.get(id);
    }

    /** Lọc vật phẩm theo từ khóa (không dấu, không phân biệt hoa thường). */
    public static List<ItemEntry> searchItems(String query, int limit) {
        ensureLoaded();
        String q = normalizeVi(query);
        // A limit of zero or less means no cap. The initial capacity is held to at most 64, so a
        // large limit does not preallocate a huge list.
        int max = limit <= 0 ? itemList.size() : limit;
        List<ItemEntry> out = new ArrayList<ItemEntry>(Math.min(max, 64));
        for (int i = 0; i < itemList.size() && out.size() < max; i++) {
            ItemEntry e = itemList.get(i);
            // An empty normalized query matches every entry; this comes from null, empty or blank
            // input. In that case the result is simply the first max entries in file order.
            if (q.isEmpty() || e.searchKey.contains(q)) {
                out.add(e);
            }
        }
        return out;
    }

    public static List<MobEntry> searchMobs(String query, boolean bossOnly, int limit) {
        ensureLoaded();
        String q = normalizeVi(query);
        int max = limit <= 0 ? mobList.size() : limit;
        List<MobEntry> out = new ArrayList<MobEntry>(Math.min(max, 64));
        for (int i = 0; i < mobList.size() && out.size() < max; i++) {
            MobEntry e = mobList.get(i);
            // The boss filter runs before text matching, so non-boss mobs never count toward the
            // limit.
            if (bossOnly && !e.boss) {
                continue;
            }
            if (q.isEmpty() || e.searchKey.contains(q)) {
                out.add(e);
            }
        }
        return out;
    }

    public static List<MapEntry> searchMaps(String query, int limit) {
        ensureLoaded();
        String q = normalizeVi(query);
        int max = limit <= 0 ? mapList.size() : limit;
        List<MapEntry> out = new ArrayList<MapEntry>(Math.min(max, 64));
        for (int i = 0; i < mapList.size() && out.size() < max; i++) {
            MapEntry e = mapList.get(i);
            if (q.isEmpty() || e.searchKey.contains(q)) {
                out.add(e);
            }
        }
        return out;
    }

    /** "3 mục (#12 Kiếm, #15 Giáp, +1)" — hiện tối đa 2 mục kèm tên. */
    public static String formatItemListSummary(String csv) {
        // Duplicates and unparsable tokens are dropped first, so "7,7,x" counts as 1 item and
        // shows only #7.
        List<Integer> ids = parseCsvIds(csv);
        if (ids.isEmpty()) {
            return "0 vật phẩm";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(ids.size()).append(" mục (");
        int preview = Math.min(2, ids.size());
        for (int i = 0; i < preview; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            int id = ids.get(i);
            // An id that is missing from the catalog, or whose name is empty, is shown as just
            // #id.
            ItemEntry e = item(id);
            sb.append('#').append(id);
            if (e != null && !e.name.isEmpty()) {
                sb.append(' ').append(e.name);
            }
        }
        if (ids.size() > preview) {
            sb.append(", +").append(ids.size() - preview);
        }
        sb.append(')');
        return sb.toString();
    }

    public static String formatTargetMobLabel(int templateId) {
        // Any negative id is treated as the all-mobs wildcard, and the label always shows -1
        // whatever the actual value.
        if (templateId < 0) {
            return "Tất cả quái (-1)";
        }
        MobEntry e = mob(templateId);
        if (e == null) {
            return "Quái #" + templateId;
        }
        return "#" + e.id + " · " + e.name;
    }

    /** "mapId:zoneId" → tên map + khu. */
    public static String formatAnchorLabel(String anchor) {
        if (anchor == null || anchor.trim().isEmpty()) {
            return "Chưa đặt";
        }
        String s = anchor.trim();
        // For "21:3" this gives map 21 and zone 3, shown as name (#21) · K3. For "21" alone there
        // is no zone, so the K part is omitted.
        String[] parts = s.split(":");
        int mapId = parseIntSafe(parts[0], -1);
        int zoneId = parts.length > 1 ? parseIntSafe(parts[1], -1) : -1;
        // If the map part is non-numeric or negative, as in ":3" or "abc", the trimmed input is
        // returned unchanged.
        if (mapId < 0) {
            return s;
        }
        MapEntry m = map(mapId);
        String mapName = (m != null && !m.name.isEmpty()) ? m.name : ("Map #" + mapId);
        if (zoneId >= 0) {
            return mapName + " (#" + mapId + ") · K" + zoneId;
        }
        return mapName + " (#" + mapId + ")";
    }

    /** Parse "1,2,3" → danh sách ID, bỏ trùng và bỏ giá trị không hợp lệ. */
    public static List<Integer> parseCsvIds(String csv) {
        if (csv == null || csv.trim().isEmpty()) {
            return Collections.emptyList();
        }
        String[] tokens = csv.split(",");
        List<Integer> out = new ArrayList<Integer>(tokens.length);
        for (int i = 0; i < tokens.length; i++) {
            String t = tokens[i].trim();
            if (t.isEmpty()) {
                continue;
            }
            // Integer.MIN_VALUE marks a failed parse. A token like " 5 " is trimmed and kept,
            // while "5a" is skipped. First occurrences keep their order, so "3,1,3" becomes [3,
            // 1].
            int id = parseIntSafe(t, Integer.MIN_VALUE);
            if (id != Integer.MIN_VALUE && !out.contains(id)) {
                out.add(id);
            }
        }
        return out;
    }

    /**
     * Reverses parseCsvIds for storage or display. [3, 1] becomes "3,1" with no spaces, and a null
     * or empty list gives an empty string.
     */
    public static String joinCsvIds(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(ids.get(i).intValue());
        }
        return sb.toString();
    }

    /** Chuẩn hóa tiếng Việt → lowercase không dấu (tìm kiếm). */
    public static String normalizeVi(String raw) {
        if (raw == null || raw.isEmpty()) {
            return "";
        }
        // đ is mapped by hand because NFD does not split it into d plus a mark. Đ is already
        // lowered to đ by toLowerCase.
        String lower = raw.trim().toLowerCase(Locale.ROOT)
                .replace('đ', 'd').replace('Đ', 'd');
        // NFD splits each accented letter into its base letter followed by combining marks, and
        // the loop then drops those marks. So "Kiếm" becomes "kiem".
        String decomposed = Normalizer.normalize(lower, Normalizer.Form.NFD);
        StringBuilder sb = new StringBuilder(decomposed.length());
        for (int i = 0; i < decomposed.length(); i++) {
            char ch = decomposed.charAt(i);
            if (Character.getType(ch) == Character.NON_SPACING_MARK) {
                continue;
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    private static void loadItems() {
        List<ItemEntry> list = new ArrayList<ItemEntry>(1200);
        Map<Integer, ItemEntry> map = new LinkedHashMap<Integer, ItemEntry>(1600);
        for (String line : readLines("/xyz/torravia/multi/fleet/catalog/items.tsv")) {
            // The -1 limit keeps trailing empty columns, so a row ending in a tab still has a
            // fifth, empty description column.
            String[] cols = line.split("\t", -1);
            if (cols.length < 4) {
                continue;
            }
            // Rows with fewer than four columns are skipped, as are rows whose id is missing,
            // non-numeric or negative. A bad type falls back to 0 and a bad level to 1.
            int id = parseIntSafe(cols[0], -1);
            if (id < 0) {
                continue;
            }
            int type = parseIntSafe(cols[1], 0);
            int level = parseIntSafe(cols[2], 1);
            String name = cols[3];
            String desc = cols.length > 4 ? cols[4] : "";
            ItemEntry entry = new ItemEntry(id, type, level, name, desc);
            list.add(entry);
            map.put(id, entry);
        }
        itemList = Collections.unmodifiableList(list);
        itemById = Collections.unmodifiableMap(map);
    }

    private static void loadMobs() {
        List<MobEntry> list = new ArrayList<MobEntry>(300);
        Map<Integer, MobEntry> map = new LinkedHashMap<Integer, MobEntry>(400);
        for (String line : readLines("/xyz/torravia/multi/fleet/catalog/mobs.tsv")) {
            String[] cols = line.split("\t", -1);
            if (cols.length < 6) {
                continue;
            }
            int id = parseIntSafe(cols[0], -1);
            if (id < 0) {
                continue;
            }
            int type = parseIntSafe(cols[1], 0);
            int hp = parseIntSafe(cols[2], 0);
            int level = parseIntSafe(cols[3], 1);
            // Only the exact text "1" marks a boss; "true", " 1" and blank do not.
            boolean boss = "1".equals(cols[4]);
            String name = cols[5];
            MobEntry entry = new MobEntry(id, type, hp, level, boss, name);
            list.add(entry);
            map.put(id, entry);
        }
        mobList = Collections.unmodifiableList(list);
        mobById = Collections.unmodifiableMap(map);
    }

    private static void loadMaps() {
        List<MapEntry> list = new ArrayList<MapEntry>(220);
        Map<Integer, MapEntry> map = new LinkedHashMap<Integer, MapEntry>(300);
        for (String line : readLines("/xyz/torravia/multi/fleet/catalog/maps.tsv")) {
            String[] cols = line.split("\t", -1);
            if (cols.length < 4) {
                continue;
            }
            int id = parseIntSafe(cols[0], -1);
            if (id < 0) {
                continue;
            }
            // An unparsable zone count defaults to 30.
            int maxZone = parseIntSafe(cols[1], 30);
            int type = parseIntSafe(cols[2], 0);
            String name = cols[3];
            MapEntry entry = new MapEntry(id, maxZone, type, name);
            list.add(entry);
            map.put(id, entry);
        }
        mapList = Collections.unmodifiableList(list);
        mapById = Collections.unmodifiableMap(map);
    }

    private static List<String> readLines(String resourcePath) {
        List<String> lines = new ArrayList<String>();
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = AutoCatalogs.class.getResourceAsStream(resourcePath);
            // getResourceAsStream returns null when the resource is absent, which gives an empty
            // list rather than an exception.
            if (in == null) {
                return lines;
            }
            reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are dropped here. If an IOException happens mid-read, the lines read
                // so far are kept.
                if (line.isEmpty()) {
                    continue;
                }
                lines.add(line);
            }
        } catch (IOException ignored) {
        } finally {
            // Closing the reader also closes the underlying stream. Closing the stream again has
            // no effect, and it covers the case where the reader was never built.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return lines;
    }

    private static int parseIntSafe(String raw, int fallback) {
        // Whitespace is trimmed before parsing, so " 42" gives 42. A blank string fails to parse
        // and also returns the fallback.
        if (raw == null || raw.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
