/*
 * Builds a fixed, ordered table of profile settings once, when the class loads, and offers
 * lookups, filters, display text and input parsing over it. The static block fills FIELDS through
 * small factory methods that set each kind's range and step, then indexes the same specs by key in
 * BY_KEY; both collections are unmodifiable and shared by every caller. Callers find a spec by
 * key, tier or subgroup, render a stored value with formatValueText or isOn, and turn typed text
 * or a step command into the next stored value with parseOrStep. Stored values are Boolean,
 * Integer, int[] or String depending on the spec kind, and a few keys get extra handling by name
 * inside those switches.
 */
package xyz.torravia.multi.ui.fleet.presenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import xyz.torravia.multi.fleet.Schedule;
import xyz.torravia.multi.fleet.catalog.AutoCatalogs;
import xyz.torravia.multi.ui.fleet.model.AutoScopeTier;
import xyz.torravia.multi.ui.fleet.model.FieldKind;
import xyz.torravia.multi.ui.fleet.model.FieldSection;

/**
 * Catalog tất cả key profile UI dùng được, bao gồm giá trị default,
 * min/max/step/choices để {@link #formatValueText(FieldSpec, Object)} /
 * {@link #parseOrStep(String, String, Object)} hiển thị và chỉnh giá trị.
 * <p>
 * Trường được tra theo {@code FieldSpec.key}; thứ tự trong danh sách là thứ tự khai báo.
 *
 * <h2>Trường ITEM_LIST / MOB_ID / ANCHOR</h2>
 * <ul>
 *   <li>ITEM_LIST giữ giá trị dạng int[]; nhập bằng CSV, {@code -} / {@code clear} xoá hết.</li>
 *   <li>{@code volatile.anchor} là String "map:zone:x:y".</li>
 *   <li>{@code hunt.targetTemplateId} = -1 (tắt) hoặc id mob.</li>
 * </ul>
 */
public final class ProfileFieldCatalog {
    /**
     * The private constructor blocks instantiation, since every member is static and the catalog
     * is built once in the static block.
     */
    private ProfileFieldCatalog() {}

    /** Một trường UI. defaultValue: Boolean / Integer / int[] / String tùy kind. */
    public static final class FieldSpec {
        public final FieldSection section;
        public final String key;
        public final String label;
        public final FieldKind kind;
        /** Default catalog (Boolean / Integer / int[] / String tùy kind). */
        public final Object defaultValue;
        /**
         * min, max and step are read only by the PERCENT and NUMBER branches of parseOrStep; the
         * CHOICE, TIME, ITEM_LIST and MOB_ID branches use their choices list or their own
         * constants instead.
         */
        public final int min;
        public final int max;
        public final int step;
        /** Choices (CHOICE kind); rỗng nếu không áp dụng. */
        public final List<String> choices;
        /** Tầng hiển thị; mặc định GLOBAL_40. */
        public final AutoScopeTier tier;
        /** Mã subgroup trong tier (G1/A2/P4...); mặc định G1. */
        public final String subGroup;

        /**
         * The choices list is copied before it is wrapped, so later changes to the caller's list
         * do not reach the spec; a null tier becomes GLOBAL_40 and a null subGroup becomes "G1".
         * defaultValue is kept as the same object that was passed in.
         */
        FieldSpec(FieldSection section, String key, String label, FieldKind kind,
                  Object def, int min, int max, int step, List<String> choices,
                  AutoScopeTier tier, String subGroup) {
            this.section = section;
            this.key = key;
            this.label = label;
            this.kind = kind;
            this.defaultValue = def;
            this.min = min;
            this.max = max;
            this.step = step;
            this.choices = choices == null ? Collections.emptyList()
                    : Collections.unmodifiableList(new ArrayList<>(choices));
            this.tier = tier != null ? tier : AutoScopeTier.GLOBAL_40;
            this.subGroup = subGroup != null ? subGroup : "G1";
        }
    }

    /**
     * FIELDS keeps declaration order, and BY_KEY is a LinkedHashMap filled from FIELDS in that
     * order. If two specs shared a key, both would stay in FIELDS while BY_KEY would hold only the
     * later one.
     */
    private static final List<FieldSpec> FIELDS;
    private static final Map<String, FieldSpec> BY_KEY;

    static {
        // 72 is only the starting capacity; the list grows if more specs are added.
        List<FieldSpec> list = new ArrayList<>(72);

        // ===== 1) VITAL — HP/MP/thức ăn =====
        list.add(percent(FieldSection.VITAL, "vital.hp.percent",
                "Ngưỡng bơm HP (%)", 50, 1, 99, 5, AutoScopeTier.GLOBAL_40, "G1"));
        list.add(bool(FieldSection.VITAL, "vital.hp.enabled",
                "Tự bơm HP", true, AutoScopeTier.GLOBAL_40, "G1"));
        list.add(percent(FieldSection.VITAL, "vital.mp.percent",
                "Ngưỡng bơm MP (%)", 40, 1, 99, 5, AutoScopeTier.GLOBAL_40, "G1"));
        list.add(bool(FieldSection.VITAL, "vital.mp.enabled",
                "Tự bơm MP", true, AutoScopeTier.GLOBAL_40, "G1"));
        list.add(bool(FieldSection.VITAL, "vital.food.enabled",
                "Tự ăn thức ăn", true, AutoScopeTier.GLOBAL_40, "G1"));
        // The Integer default 50 must also appear as the text "50" in choices, because CHOICE
        // stepping finds the current position by matching String.valueOf(cur) against the list.
        list.add(choiceInt(FieldSection.VITAL, "vital.food.level",
                "Cấp thức ăn", 50, Arrays.asList("1", "10", "20", "30", "40", "50", "60", "70"), AutoScopeTier.POOL_11, "P4"));
        list.add(bool(FieldSection.VITAL, "upkeep.buyFood",
                "Tự mua thức ăn khi hết", true, AutoScopeTier.GLOBAL_40, "G1"));

        // ===== 2) LOOT — nhặt đồ + bộ lọc =====
        list.add(bool(FieldSection.LOOT, "loot.yen",
                "Nhặt Yên", true, AutoScopeTier.GLOBAL_40, "G2"));
        list.add(bool(FieldSection.LOOT, "loot.hpmp.enabled",
                "Nhặt bình HP/MP", true, AutoScopeTier.GLOBAL_40, "G2"));
        list.add(choiceInt(FieldSection.LOOT, "loot.hpmp.level",
                "Cấp bình HP/MP tối thiểu", 1, Arrays.asList("1", "10", "30", "50", "70"), AutoScopeTier.GLOBAL_40, "G2"));
        list.add(bool(FieldSection.LOOT, "loot.stone.enabled",
                "Nhặt Đá nâng cấp", true, AutoScopeTier.GLOBAL_40, "G2"));
        list.add(number(FieldSection.LOOT, "loot.stone.level",
                "Cấp Đá tối thiểu (1–7)", 4, 1, 7, 1, AutoScopeTier.GLOBAL_40, "G2"));
        list.add(bool(FieldSection.LOOT, "loot.equipment.enabled",
                "Nhặt Trang bị", false, AutoScopeTier.GLOBAL_40, "G2"));
        list.add(choiceInt(FieldSection.LOOT, "loot.equipment.level",
                "Cấp Trang bị tối thiểu", 1, Arrays.asList("1", "10", "20", "30", "40", "50", "60", "70"), AutoScopeTier.GLOBAL_40, "G2"));
        list.add(bool(FieldSection.LOOT, "loot.questItems",
                "Nhặt Vật phẩm nhiệm vụ", true, AutoScopeTier.GLOBAL_40, "G2"));
        list.add(bool(FieldSection.LOOT, "loot.eventItems",
                "Nhặt Vật phẩm sự kiện", true, AutoScopeTier.GLOBAL_40, "G2"));
        list.add(bool(FieldSection.LOOT, "loot.svc",
                "Nhặt Sách võ công", true, AutoScopeTier.GLOBAL_40, "G2"));
        list.add(bool(FieldSection.LOOT, "loot.all",
                "Nhặt tất cả", false, AutoScopeTier.GLOBAL_40, "G2"));
        list.add(bool(FieldSection.LOOT, "loot.none",
                "Không nhặt gì", false, AutoScopeTier.GLOBAL_40, "G2"));
        list.add(bool(FieldSection.LOOT, "loot.vacuum",
                "Nhặt xa (Hút vật phẩm)", true, AutoScopeTier.GLOBAL_40, "G2"));
        // -1 is the lowest allowed value here: formatValueText shows it as whole map, isOn counts
        // it as on, and a step up from any negative value jumps straight to 150.
        list.add(number(FieldSection.LOOT, "loot.pickupRange",
                "Bán kính nhặt (-1 = toàn map)", -1, -1, Short.MAX_VALUE, 50, AutoScopeTier.GLOBAL_40, "G2"));
        // Item lists start empty, which isOn reports as off and intArrayToCsv renders as an empty
        // string.
        list.add(itemList(FieldSection.LOOT, "loot.templateIds",
                "Danh sách ID đồ luôn nhặt", AutoScopeTier.GLOBAL_40, "G2"));
        list.add(bool(FieldSection.LOOT, "filter.autoSell.enabled",
                "Tự bán đồ theo bộ lọc", false, AutoScopeTier.GLOBAL_40, "G2"));
        list.add(itemList(FieldSection.LOOT, "filter.sellDrop",
                "Bộ lọc bán / vứt đồ", AutoScopeTier.GLOBAL_40, "G2"));
        list.add(bool(FieldSection.LOOT, "loot.refineMax.enabled",
                "Nhặt đồ tinh luyện max", false, AutoScopeTier.POOL_11, "P4"));
        list.add(number(FieldSection.LOOT, "loot.refineMax.level",
                "Cấp tinh luyện tối thiểu", 4, 4, 12, 1, AutoScopeTier.POOL_11, "P4"));

        // ===== 3) HUNT — khu đánh =====
        list.add(bool(FieldSection.HUNT, "hunt.normal",
                "Đánh quái thường", true, AutoScopeTier.GLOBAL_40, "G3"));
        list.add(bool(FieldSection.HUNT, "hunt.elite",
                "Đánh Tinh Anh", true, AutoScopeTier.GLOBAL_40, "G3"));
        list.add(bool(FieldSection.HUNT, "hunt.chief",
                "Đánh Thủ Lĩnh / Boss", false, AutoScopeTier.GLOBAL_40, "G3"));
        list.add(bool(FieldSection.HUNT, "hunt.tatl",
                "Chế độ săn TATL / Đổi khu", false, AutoScopeTier.GLOBAL_40, "G3"));
        list.add(bool(FieldSection.HUNT, "hunt.changeMapNoBoss",
                "Đổi map khi hết Boss", false, AutoScopeTier.GLOBAL_40, "G3"));
        list.add(bool(FieldSection.HUNT, "hunt.avoidPk",
                "Né PK (Đổi khu khi gặp đồ sát)", true, AutoScopeTier.GLOBAL_40, "G3"));
        list.add(bool(FieldSection.HUNT, "hunt.group",
                "Đánh theo nhóm (Party)", true, AutoScopeTier.GLOBAL_40, "G3"));
        list.add(bool(FieldSection.HUNT, "hunt.remap",
                "Tự quay lại map khi chết", true, AutoScopeTier.GLOBAL_40, "G3"));
        list.add(bool(FieldSection.HUNT, "hunt.emptyMap",
                "Tìm khu trống", false, AutoScopeTier.GLOBAL_40, "G3"));
        // Because min is 0 here, the input "-1" counts as one step down rather than a literal
        // value.
        list.add(number(FieldSection.HUNT, "hunt.tickSpeed",
                "Tốc độ đánh", 40, 0, 99, 5, AutoScopeTier.GLOBAL_40, "G3"));
        list.add(number(FieldSection.HUNT, "hunt.nextMapSpeed",
                "Tốc độ chuyển map", 10, 1, 100, 5, AutoScopeTier.GLOBAL_40, "G3"));
        // No factory exists for ANCHOR, so the constructor is called directly; the empty-string
        // default means no anchor, and isOn reports it as off.
        list.add(new FieldSpec(FieldSection.HUNT, "volatile.anchor",
                "Điểm neo Map:Khu", FieldKind.ANCHOR, "", 0, 0, 0, java.util.Collections.emptyList(), AutoScopeTier.POOL_11, "P1"));
        // The default of -1 means no target; isOn treats this key as on only for values of 0 or
        // more.
        list.add(mobId(FieldSection.HUNT, "hunt.targetTemplateId",
                "Quái / Boss mục tiêu", -1, AutoScopeTier.POOL_11, "P1"));
        // With min -1, the input "-1" is stored as the literal value -1 instead of a step down.
        // isOn counts only values above 0 as on here, so the default 0 is off.
        list.add(number(FieldSection.HUNT, "volatile.huntRadius",
                "Bán kính đánh (px)", 0, -1, Short.MAX_VALUE, 50, AutoScopeTier.POOL_11, "P1"));
        list.add(bool(FieldSection.HUNT, "volatile.hsxa", "Hồi sinh tại chỗ / Quạt HSXA", false, AutoScopeTier.ACCOUNT_15, "A2"));
        list.add(bool(FieldSection.HUNT, "volatile.keepLevel", "Giữ cấp (97% EXP)",
                false, AutoScopeTier.ACCOUNT_15, "A4"));
        list.add(bool(FieldSection.HUNT, "hunt.whenNoMp", "Tự sát hồi MP khi cạn",
                false, AutoScopeTier.ACCOUNT_15, "A4"));
        // Positions are a flat int[] of x,y pairs: formatValueText reports length / 2 points, and
        // "+" in parseOrStep appends one pair.
        list.add(itemList(FieldSection.HUNT, "volatile.positions", "Danh sách tọa độ đánh", AutoScopeTier.ACCOUNT_15, "A4"));

        // ===== 4) SKILL — kỹ năng / tiềm năng =====
        list.add(bool(FieldSection.SKILL, "skill.support",
                "Tự dùng chiêu hỗ trợ / Quạt buff", true, AutoScopeTier.GLOBAL_40, "G1"));
        list.add(bool(FieldSection.SKILL, "growth.potential",
                "Tự cộng tiềm năng", false, AutoScopeTier.ACCOUNT_15, "A3"));
        list.add(bool(FieldSection.SKILL, "growth.skill",
                "Tự cộng kỹ năng", false, AutoScopeTier.ACCOUNT_15, "A3"));
        list.add(bool(FieldSection.SKILL, "skill.manaShield",
                "Khiên Mana", false, AutoScopeTier.ACCOUNT_15, "A3"));
        list.add(bool(FieldSection.SKILL, "skill.burnAndHide",
                "Đốt cháy & Ẩn thân", false, AutoScopeTier.ACCOUNT_15, "A3"));
        list.add(bool(FieldSection.SKILL, "skill.clone",
                "Tự gọi Phân thân", false, AutoScopeTier.ACCOUNT_15, "A3"));
        list.add(bool(FieldSection.SKILL, "pvp.autoPkAm",
                "Tự PK giảm kinh nghiệm (PK Âm)", false, AutoScopeTier.ACCOUNT_15, "A4"));

        // ===== 5) DAILY — nhiệm vụ / hang động / điểm danh =====
        list.add(bool(FieldSection.DAILY, "job.taThu",
                "Đội trưởng nhận NV Tà thú", false, AutoScopeTier.POOL_11, "P2"));
        list.add(bool(FieldSection.DAILY, "volatile.taThuFollow",
                "Đi theo ĐTr săn Tà thú", false, AutoScopeTier.POOL_11, "P2"));
        list.add(bool(FieldSection.DAILY, "cave.enabled",
                "Tự đi Hang động hằng ngày", false, AutoScopeTier.POOL_11, "P3"));
        list.add(time(FieldSection.DAILY, "cave.at",
                "Giờ đi Hang động", "20:00", AutoScopeTier.POOL_11, "P3"));
        list.add(bool(FieldSection.DAILY, "job.dailyQuest",
                "Tự làm Nhiệm vụ hằng ngày", false, AutoScopeTier.POOL_11, "P3"));
        list.add(bool(FieldSection.DAILY, "volatile.mainQuest",
                "Tự làm NV chính tuyến 1–20", false, AutoScopeTier.ACCOUNT_15, "A1"));
        list.add(bool(FieldSection.DAILY, "volatile.luckyFlip",
                "Lật hình may mắn", false, AutoScopeTier.ACCOUNT_15, "A1"));
        list.add(bool(FieldSection.DAILY, "cave.useToken.enabled",
                "Dùng Lệnh bài Hang động", false, AutoScopeTier.ACCOUNT_15, "A2"));
        list.add(time(FieldSection.DAILY, "cave.useToken.at",
                "Giờ dùng Lệnh bài", "20:30", AutoScopeTier.ACCOUNT_15, "A2"));
        list.add(bool(FieldSection.DAILY, "cave.dan.enabled",
                "Dùng Đan Hang động", false, AutoScopeTier.ACCOUNT_15, "A2"));
        list.add(bool(FieldSection.DAILY, "job.attendance",
                "Tự Điểm danh nhận quà", true, AutoScopeTier.GLOBAL_40, "G3"));

        // ===== 6) SESSION — kết nối / đăng nhập / đăng xuất =====
        list.add(bool(FieldSection.SESSION, "session.autoReconnect",
                "Tự kết nối lại khi rớt mạng", true, AutoScopeTier.GLOBAL_40, "G3"));
        list.add(bool(FieldSection.SESSION, "session.autoLogin.enabled",
                "Hẹn giờ đăng nhập", false, AutoScopeTier.GLOBAL_40, "G3"));
        list.add(time(FieldSection.SESSION, "session.autoLogin.at",
                "Giờ tự đăng nhập", "06:00", AutoScopeTier.GLOBAL_40, "G3"));
        list.add(time(FieldSection.SESSION, "session.autoLogout.at",
                "Giờ tự đăng xuất nghỉ", "23:55", AutoScopeTier.GLOBAL_40, "G3"));

        // Freezing the list and the map after the loop means all(), spec() and the filters can
        // hand them out without copying.
        FIELDS = Collections.unmodifiableList(list);
        Map<String, FieldSpec> m = new LinkedHashMap<>(FIELDS.size());
        for (FieldSpec f : FIELDS) {
            m.put(f.key, f);
        }
        BY_KEY = Collections.unmodifiableMap(m);
    }

    /** Danh sách không đổi. */
    public static List<FieldSpec> all() {
        // Returns the shared unmodifiable list itself, so callers cannot add, remove or reorder
        // fields.
        return FIELDS;
    }

    /** Filter theo tier; null trả về toàn bộ. */
    public static List<FieldSpec> fieldsForTier(AutoScopeTier tier) {
        // A null tier means no filtering, so the full shared list is returned as it is.
        if (tier == null) {
            return FIELDS;
        }
        // Enum constants are singletons, so comparing tiers with == is enough; the result keeps
        // catalog order.
        List<FieldSpec> out = new ArrayList<>();
        for (int i = 0; i < FIELDS.size(); i++) {
            FieldSpec fs = FIELDS.get(i);
            if (fs.tier == tier) {
                out.add(fs);
            }
        }
        return Collections.unmodifiableList(out);
    }

    /** Filter theo subgroup (G1/A2/P4...). */
    public static List<FieldSpec> fieldsForSubGroup(String subGroup) {
        // Unlike fieldsForTier, a null or empty subgroup matches nothing and yields an empty list
        // instead of every field.
        if (subGroup == null || subGroup.isEmpty()) {
            return Collections.emptyList();
        }
        List<FieldSpec> out = new ArrayList<>();
        for (int i = 0; i < FIELDS.size(); i++) {
            FieldSpec fs = FIELDS.get(i);
            if (subGroup.equals(fs.subGroup)) {
                out.add(fs);
            }
        }
        return Collections.unmodifiableList(out);
    }

    /** Lookup key; null nếu không tìm thấy. */
    public static FieldSpec spec(String key) {
        // Unknown keys give null, which parseOrStep uses to choose its generic parsing path.
        return key == null ? null : BY_KEY.get(key);
    }

    /**
     * Chuỗi hiển thị cho giá trị trường. Nếu {@code val} null thì dùng default catalog.
     */
    public static String formatValueText(FieldSpec spec, Object val) {
        // With no spec and no value the text is empty: v falls back to "" and String.valueOf
        // returns it.
        Object v = val != null ? val : (spec != null ? spec.defaultValue : "");
        if (spec == null) {
            return String.valueOf(v);
        }
        switch (spec.kind) {
            case SWITCH:
                // Only Boolean.TRUE reads as on; any other object, such as Integer 1 or the string
                // "true", shows as off.
                return Boolean.TRUE.equals(v) ? "Bật" : "Tắt";
            case PERCENT:
                // A non-numeric value falls back to 50 here rather than to the spec's own default.
                int p = v instanceof Number ? ((Number) v).intValue() : 50;
                return p + "%";
            case NUMBER:
                // Only loot.pickupRange gets the whole-map text; a -1 in volatile.huntRadius
                // prints as "-1".
                if ("loot.pickupRange".equals(spec.key)
                        && (v instanceof Number) && ((Number) v).intValue() < 0) {
                    return "Toàn map (-1)";
                }
                return String.valueOf(v);
            case CHOICE:
                // The three level keys gain a level prefix, so a stored 50 shows as "Cấp 50";
                // other choices print as they are.
                if ("vital.food.level".equals(spec.key) || "loot.hpmp.level".equals(spec.key)
                        || "loot.equipment.level".equals(spec.key)) {
                    return "Cấp " + String.valueOf(v);
                }
                return String.valueOf(v);
            case ITEM_LIST:
                if ("volatile.positions".equals(spec.key)) {
                    // Odd lengths round down, so five ints show as 2 points; a value that is not
                    // an int[] shows 0 points.
                    int pts = (v instanceof int[]) ? ((int[]) v).length / 2 : 0;
                    return pts + " điểm";
                }
                // Other item lists are turned into CSV first so AutoCatalogs can summarise them
                // from text.
                return AutoCatalogs.formatItemListSummary(intArrayToCsv(v));
            case MOB_ID:
                // A value that is not a Number is shown as target -1.
                int mobId = v instanceof Number ? ((Number) v).intValue() : -1;
                return AutoCatalogs.formatTargetMobLabel(mobId);
            case ANCHOR:
                return AutoCatalogs.formatAnchorLabel(String.valueOf(v));
            default:
                return String.valueOf(v);
        }
    }

    /**
     * Trường có đang bật hay không (switch bật, số > 0, item list / chuỗi không rỗng;
     * mục tiêu mob và bán kính nhặt tính bật khi >= 0).
     */
    public static boolean isOn(FieldSpec spec, Object val) {
        // Unlike formatValueText, a missing spec with a null value leaves v null, and the method
        // falls through to false.
        Object v = val != null ? val : (spec != null ? spec.defaultValue : null);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            int n = ((Number) v).intValue();
            // && binds tighter than ||, so this reads as (spec present and target key) or (spec
            // present and pickup-range key). For these two keys 0 counts as on and -1 as off;
            // every other number needs to be above 0.
            if (spec != null && "hunt.targetTemplateId".equals(spec.key)
                    || (spec != null && "loot.pickupRange".equals(spec.key))) {
                return n >= 0;
            }
            return n > 0;
        }
        // An empty array is off; any length, even a single entry, is on.
        if (v instanceof int[]) {
            return ((int[]) v).length > 0;
        }
        if (v instanceof String) {
            return !((String) v).isEmpty();
        }
        return false;
    }

    /**
     * Parse {@code rawValue} người dùng gõ (hoặc bước +/- khi rỗng / "+" / "-" / NEXT / PREV)
     * thành giá trị theo {@link FieldKind} của trường. Giá trị ngoài khoảng hoặc sai
     * định dạng thì throw để UI hiển thị lỗi.
     * <p>
     * Với ITEM_LIST: {@code -} / {@code clear} xoá hết; {@code +} thêm một tọa độ
     * (240, 240) cho {@code volatile.positions}, các key khác giữ nguyên.
     */
    public static Object parseOrStep(String key, String rawValue, Object currentVal) {
        // The current value falls back to the catalog default, so stepping a never-set field
        // starts from its default; a null rawValue is treated like an empty one.
        FieldSpec spec = spec(key);
        Object cur = currentVal != null ? currentVal : (spec != null ? spec.defaultValue : null);
        String trimmed = rawValue == null ? "" : rawValue.trim();
        // For keys missing from the catalog: "TRUE" gives true, "12" gives 12, "abc" gives "abc",
        // and an empty input gives "" after parseInt fails.
        if (spec == null) {
            // Key không có trong catalog: thử bool, rồi số, còn lại giữ chuỗi.
            if ("true".equalsIgnoreCase(trimmed) || "false".equalsIgnoreCase(trimmed)) {
                return Boolean.parseBoolean(trimmed);
            }
            try {
                return Integer.parseInt(trimmed);
            } catch (NumberFormatException e) {
                return trimmed;
            }
        }
        switch (spec.kind) {
            case SWITCH:
                // Any step token flips the flag; a current value that is not Boolean.TRUE counts
                // as off, so stepping it gives true.
                if (trimmed.isEmpty() || "toggle".equalsIgnoreCase(trimmed) || "+".equals(trimmed)
                        || "-".equals(trimmed) || "NEXT".equalsIgnoreCase(trimmed) || "PREV".equalsIgnoreCase(trimmed)) {
                    return !Boolean.TRUE.equals(cur);
                }
                // Other text never throws: only "true", "1" or "Bật" (case-insensitive for the
                // words) give true, and anything else, such as "yes", gives false.
                return "true".equalsIgnoreCase(trimmed) || "1".equals(trimmed)
                        || "Bật".equalsIgnoreCase(trimmed);
            case PERCENT:
            case NUMBER: {
                // When cur is not a Number this casts the default, which the percent and number
                // factories always set to an Integer.
                int c = cur instanceof Number ? ((Number) cur).intValue() : ((Number) spec.defaultValue).intValue();
                int next = c;
                if (trimmed.isEmpty() || "+".equals(trimmed) || "+1".equals(trimmed) || "NEXT".equalsIgnoreCase(trimmed)) {
                    // A step up from a negative pickup range goes to 150, not to -1 + 50 = 49.
                    if ("loot.pickupRange".equals(key) && c < 0) {
                        next = 150;
                    } else {
                        // Stepping past max wraps to min: vital.hp.percent at 95 plus step 5 gives
                        // 100, which is above 99, so the result is 1.
                        next = c + spec.step;
                        if (next > spec.max) {
                            next = spec.min;
                        }
                    }
                } else if ("-".equals(trimmed) || "-1 step".equals(trimmed) || "PREV".equalsIgnoreCase(trimmed)
                        || "-1".equals(trimmed) && spec.min >= 0) {
                    // "-1" is a step down only when min is at least 0; for ranges that start at -1
                    // it falls through to the literal parse. Going below min wraps to max: 1 - 5 =
                    // -4 gives 99.
                    next = c - spec.step;
                    if (next < spec.min) {
                        next = spec.max;
                    }
                } else {
                    // A trailing percent sign is dropped, so "75 %" parses as 75; text that is not
                    // an integer makes parseInt throw NumberFormatException, which is an
                    // IllegalArgumentException.
                    String clean = trimmed.endsWith("%") ? trimmed.substring(0, trimmed.length() - 1).trim() : trimmed;
                    next = Integer.parseInt(clean);
                }
                // Stepped results pass this check by wrapping; typed values outside min..max are
                // rejected with the key and the bounds in the message.
                if (next < spec.min || next > spec.max) {
                    throw new IllegalArgumentException(key + " ngoài khoảng " + spec.min + ".." + spec.max + ": " + next);
                }
                return next;
            }
            case CHOICE: {
                List<String> ch = spec.choices;
                String curStr = String.valueOf(cur);
                String chosen = trimmed;
                if (trimmed.isEmpty() || "+".equals(trimmed) || "+1".equals(trimmed) || "NEXT".equalsIgnoreCase(trimmed)) {
                    // A current value found in the list moves forward with wrap-around, e.g. "50"
                    // becomes "60" and "70" becomes "1"; one not found gives index -1, so the
                    // first choice is picked.
                    int idx = ch.indexOf(curStr);
                    chosen = ch.get((idx + 1) % ch.size());
                } else if ("-".equals(trimmed) || "-1".equals(trimmed) || "PREV".equalsIgnoreCase(trimmed)) {
                    // An unknown current value is treated as index 0, so stepping back selects the
                    // last choice.
                    int idx = Math.max(0, ch.indexOf(curStr));
                    chosen = ch.get((idx - 1 + ch.size()) % ch.size());
                } else if (!ch.contains(chosen)) {
                    // Typed input must match a choice string exactly after trimming; "25" is
                    // rejected for a level list without that entry.
                    throw new IllegalArgumentException(key + " không hợp lệ: " + chosen);
                }
                // Integer defaults give Integer results, so "60" is stored as 60 and keeps the
                // type the catalog default uses.
                if (spec.defaultValue instanceof Integer) {
                    return Integer.parseInt(chosen);
                }
                return chosen;
            }
            case ITEM_LIST:
                // Clearing returns a new empty array rather than changing the current one.
                if ("-".equals(trimmed) || "-1".equals(trimmed) || "clear".equalsIgnoreCase(trimmed)) {
                    return new int[0];
                }
                if ("+".equals(trimmed) || "+1".equals(trimmed)) {
                    // For lists other than positions "+" returns the current array unchanged, the
                    // same instance.
                    int[] prev = cur instanceof int[] ? (int[]) cur : new int[0];
                    if ("volatile.positions".equals(key)) {
                        // copyOf grows the array by two zero slots, which are then set to 240, so
                        // [10,20] becomes [10,20,240,240].
                        int[] next = Arrays.copyOf(prev, prev.length + 2);
                        next[prev.length] = 240;
                        next[prev.length + 1] = 240;
                        return next;
                    }
                    return prev;
                }
                // Anything else is read as a CSV list of ids; the cap is 200 for filter.sellDrop
                // and 2048 for every other list, and the spec's max is not consulted.
                List<Integer> ids = AutoCatalogs.parseCsvIds(trimmed);
                int maxCap = "filter.sellDrop".equals(key) ? 200 : 2048;
                if (ids.size() > maxCap) {
                    throw new IllegalArgumentException(key + " vượt quá " + maxCap + " vật phẩm");
                }
                int[] arr = new int[ids.size()];
                for (int i = 0; i < ids.size(); i++) {
                    int v = ids.get(i);
                    // Each id must lie in 0..32767; position lists go through the same check, so
                    // every coordinate falls in that range too.
                    if (v < 0 || v > Short.MAX_VALUE) {
                        throw new IllegalArgumentException(key + " có ID không hợp lệ: " + v);
                    }
                    arr[i] = v;
                }
                return arr;
            case MOB_ID: {
                // Empty input means no target (-1); non-numeric text makes parseInt throw.
                int id = trimmed.isEmpty() ? -1 : Integer.parseInt(trimmed);
                if (id < -1 || id > Short.MAX_VALUE) {
                    throw new IllegalArgumentException(key + " ngoài khoảng -1..32767: " + id);
                }
                return id;
            }
            case ANCHOR:
                // Empty input clears the anchor and returns the same empty string used as the
                // default.
                if (trimmed.isEmpty()) {
                    return "";
                }
                // With exactly four parts, each is trimmed, parsed and clamped at 0, so " 5 : -2
                // :100:7" becomes "5:0:100:7"; a non-integer part throws. Any other part count is
                // returned as the trimmed text.
                String[] parts = trimmed.split(":");
                if (parts.length == 4) {
                    int m = Math.max(0, Integer.parseInt(parts[0].trim()));
                    int z = Math.max(0, Integer.parseInt(parts[1].trim()));
                    int ax = Math.max(0, Integer.parseInt(parts[2].trim()));
                    int ay = Math.max(0, Integer.parseInt(parts[3].trim()));
                    return m + ":" + z + ":" + ax + ":" + ay;
                }
                return trimmed;
            case TIME: {
                // Stepping forward adds 30 minutes and wraps at 1440, so 23:55 (1435 minutes)
                // becomes 25 minutes; an unparsable current value starts from 0.
                if (trimmed.isEmpty() || "+".equals(trimmed) || "+1".equals(trimmed) || "+30".equals(trimmed) || "NEXT".equalsIgnoreCase(trimmed)) {
                    int m = Schedule.parseMinutes(String.valueOf(cur));
                    if (m < 0) {
                        m = 0;
                    }
                    int nextM = (m + 30) % 1440;
                    return Schedule.formatMinutes(nextM);
                }
                if ("-".equals(trimmed) || "-1".equals(trimmed) || "-30".equals(trimmed) || "PREV".equalsIgnoreCase(trimmed)) {
                    int m = Schedule.parseMinutes(String.valueOf(cur));
                    if (m < 0) {
                        m = 0;
                    }
                    // Adding 1440 after the remainder keeps the result non-negative: 10 minutes
                    // minus 30 gives -20, which becomes 1420.
                    int nextM = ((m - 30) % 1440 + 1440) % 1440;
                    return Schedule.formatMinutes(nextM);
                }
                // Typed times are parsed and reformatted, so accepted input is stored in the form
                // Schedule.formatMinutes produces; a negative parse result is reported as a format
                // error.
                int m = Schedule.parseMinutes(trimmed);
                if (m < 0) {
                    throw new IllegalArgumentException(key + " cần định dạng HH:mm: " + trimmed);
                }
                return Schedule.formatMinutes(m);
            }
            default:
                // Kinds without a branch store the trimmed text unchanged.
                return trimmed;
        }
    }

    /** CSV cho giá trị ITEM_LIST (int[]); giá trị khác dùng String.valueOf, null thành chuỗi rỗng. */
    public static String intArrayToCsv(Object v) {
        // An int[] becomes comma-separated text with no spaces, e.g. [3,7] gives "3,7"; an empty
        // array gives "".
        if (v instanceof int[]) {
            int[] arr = (int[]) v;
            if (arr.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < arr.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(arr[i]);
            }
            return sb.toString();
        }
        return v == null ? "" : String.valueOf(v);
    }

    // ---- Private factories ----
    private static FieldSpec bool(FieldSection s, String key, String label, boolean def,
                                 AutoScopeTier tier, String subGroup) {
        // The 0..1 range and step 1 are not read for SWITCH fields, which only toggle or match
        // words.
        return new FieldSpec(s, key, label, FieldKind.SWITCH, def, 0, 1, 1,
                Collections.emptyList(), tier, subGroup);
    }

    /**
     * Percent fields share the NUMBER parse branch; only formatValueText adds the percent sign.
     */
    private static FieldSpec percent(FieldSection s, String key, String label, int def,
                                     int min, int max, int step, AutoScopeTier tier, String subGroup) {
        return new FieldSpec(s, key, label, FieldKind.PERCENT, def, min, max, step,
                Collections.emptyList(), tier, subGroup);
    }

    /**
     * The range checks and the wrap-around stepping in parseOrStep both rely on min and max.
     */
    private static FieldSpec number(FieldSection s, String key, String label, int def,
                                    int min, int max, int step, AutoScopeTier tier, String subGroup) {
        return new FieldSpec(s, key, label, FieldKind.NUMBER, def, min, max, step,
                Collections.emptyList(), tier, subGroup);
    }

    private static FieldSpec choiceInt(FieldSection s, String key, String label, int def,
                                       List<String> choices, AutoScopeTier tier, String subGroup) {
        // min and max stay 0 and are unused; the choices list alone bounds the values, and the
        // Integer default makes parsed choices come back as Integer.
        return new FieldSpec(s, key, label, FieldKind.CHOICE, def, 0, 0, 1,
                choices, tier, subGroup);
    }

    private static FieldSpec time(FieldSection s, String key, String label, String def,
                                  AutoScopeTier tier, String subGroup) {
        // parseOrStep does not read 0..1439 and step 30 for TIME fields; its own constants 30 and
        // 1440 give the same behaviour.
        return new FieldSpec(s, key, label, FieldKind.TIME, def, 0, 1439, 30,
                Collections.emptyList(), tier, subGroup);
    }

    private static FieldSpec itemList(FieldSection s, String key, String label,
                                      AutoScopeTier tier, String subGroup) {
        // Each call makes its own empty default array; max 200 is not used by the ITEM_LIST parse,
        // which applies its own caps.
        return new FieldSpec(s, key, label, FieldKind.ITEM_LIST, new int[0], 0, 200, 1,
                Collections.emptyList(), tier, subGroup);
    }

    private static FieldSpec mobId(FieldSection s, String key, String label, int def,
                                   AutoScopeTier tier, String subGroup) {
        // The -1..32767 range matches the bounds the MOB_ID branch of parseOrStep checks by
        // itself.
        return new FieldSpec(s, key, label, FieldKind.MOB_ID, def, -1, Short.MAX_VALUE, 1,
                Collections.emptyList(), tier, subGroup);
    }
}
