/*
 * Checks a fleet's per-slot settings against a fixed set of rules, VR-01 to VR-12, and returns
 * every conflict found without changing any slot. validate runs the pool-wide VR-01 check once,
 * then runs the per-slot checks on each slot in pool order. Each check appends a ValidationIssue
 * carrying a rule id, a severity, the affected slots, the involved keys, a message and a fix map
 * of slot to key to new value. The fix map is empty when the rule offers no automatic fix. The
 * only shared state is the static constants; the output list is passed through every check.
 */
package xyz.torravia.multi.fleet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bộ luật kiểm cấu hình một tổ đội — mỗi luật là một phương thức {@code VR-xx}.
 * Hàm thuần, không widget, không IO.
 */
public final class ConfigValidator {

    /**
     * An ascending ladder of food levels used by VR-07: the loop keeps the last entry not above
     * the character level, so the order must stay ascending.
     */
    private static final int[] FOOD_LEVELS = {1, 10, 20, 30, 40, 50, 60, 70};
    /**
     * The MP percent that the VR-06 fix writes when it turns automatic MP back on.
     */
    private static final int DEFAULT_MP_PERCENT = 50;
    /**
     * How many minutes after the cave time the VR-11 fix moves the start of the rest window.
     */
    private static final int REST_SHIFT_MINUTES = 45;

    /**
     * Only static methods, so no instances.
     */
    private ConfigValidator() {
    }

    /** Chạy mọi luật lên một tổ đội, trả hết vi phạm gặp được. */
    public static List<ValidationIssue> validate(List<SlotConfig> pool) {
        // Issues appear in this order: VR-01 first, then each slot's issues in pool order, with
        // the rules in call order.
        List<ValidationIssue> out = new ArrayList<>();
        // Runs once outside the loop because it compares slots with each other rather than
        // checking one slot.
        checkDuplicateTaThuFollowers(pool, out);
        for (SlotConfig s : pool) {
            checkLeaderTaThuMismatch(s, out);
            checkHsxaNonQuat(s, out);
            checkLootNoneConflict(s, out);
            checkSellPickOverlap(s, out);
            checkHuntWhenNoMp(s, out);
            checkFoodSettings(s, out);
            checkRemapWithAnchor(s, out);
            checkHuntRadiusPositions(s, out);
            checkMainQuestConflicts(s, out);
            checkCaveTokenAndLoginWindow(s, out);
            // The pool size is passed so VR-12 can skip a pool with a single character.
            checkPkOrKeepLevelOnLeader(s, pool.size(), out);
        }
        // Read-only view, so callers cannot add to or remove from the result.
        return Collections.unmodifiableList(out);
    }

    // ── VR-01 (ERROR, fixable): nhiều thành viên cùng bật Tà Thú ──────────────

    private static void checkDuplicateTaThuFollowers(List<SlotConfig> pool, List<ValidationIssue> out) {
        List<SlotConfig> on = new ArrayList<>();
        for (SlotConfig s : pool) {
            if (s.in("job.taThu")) {
                on.add(s);
            }
        }
        // Zero or one slot with Tà Thú on is no conflict, so an empty pool also yields nothing
        // here.
        if (on.size() < 2) {
            return;
        }
        // Giữ lại trưởng nhóm nếu có trong cụm tranh Tà Thú, không thì lấy nhân vật đầu tiên.
        SlotConfig keeper = on.get(0);
        // The first LEADER in pool order is kept; if no slot in the group is a leader, the first
        // slot with Tà Thú on stays as keeper.
        for (SlotConfig s : on) {
            if (s.role() == PartyRole.LEADER) {
                keeper = s;
                break;
            }
        }
        // Fixes go to every contender except the keeper. Example: slots 3, 5 and 7 with 5 as
        // leader give fixes for 3 and 7, each turning job.taThu off and volatile.taThuFollow on.
        Map<Integer, Map<String, Object>> fixes = new LinkedHashMap<>();
        for (SlotConfig s : on) {
            if (s != keeper) {
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("job.taThu", Boolean.FALSE);
                f.put("volatile.taThuFollow", Boolean.TRUE);
                fixes.put(s.slot(), f);
            }
        }
        // The issue's slot list and message name every contender, the keeper included.
        out.add(issue("VR-01", ValidationIssue.Severity.ERROR, slotsOf(on),
                keys("job.taThu", "volatile.taThuFollow"),
                "Slot " + join(on) + ": nhiều nhân vật cùng bật Tà Thú trong một tổ đội. Chỉ trưởng"
                        + " nhóm bật Tà Thú, các thành viên còn lại nên chuyển sang theo nhóm Tà Thú.",
                fixes));
    }

    // ── VR-02 (ERROR, fixable): trưởng nhóm theo nhóm mà lại tắt Tà Thú ──────

    private static void checkLeaderTaThuMismatch(SlotConfig s, List<ValidationIssue> out) {
        // Fires only when all three hold: the role is LEADER, follow is on, and off reports
        // job.taThu as off.
        if (s.role() != PartyRole.LEADER || !s.in("volatile.taThuFollow") || !s.off("job.taThu")) {
            return;
        }
        // The fix reverses both flags, turning Tà Thú on and follow off for this leader.
        out.add(issue("VR-02", ValidationIssue.Severity.ERROR, slots(s.slot()),
                keys("volatile.taThuFollow", "job.taThu"),
                "Slot " + s.slot() + ": trưởng nhóm bật theo nhóm Tà Thú nhưng tắt Tà Thú, cả đội sẽ"
                        + " đứng chờ mãi.",
                fix(s.slot(), "job.taThu", Boolean.TRUE, "volatile.taThuFollow", Boolean.FALSE)));
    }

    // ── VR-03 (WARNING, fixable): hồi sinh Xa bật trên nhân vật không phải Quạt ─

    private static void checkHsxaNonQuat(SlotConfig s, List<ValidationIssue> out) {
        int cls = s.classId();
        // Class 0 và 6 được miễn.
        if (!s.in("volatile.hsxa") || cls == 0 || cls == 6) {
            return;
        }
        out.add(issue("VR-03", ValidationIssue.Severity.WARNING, slots(s.slot()),
                keys("volatile.hsxa"),
                "Slot " + s.slot() + ": hồi sinh xa chỉ chạy cho phái Quạt, nhân vật này không phải"
                        + " Quạt.",
                fix(s.slot(), "volatile.hsxa", Boolean.FALSE)));
    }

    // ── VR-04 (ERROR, fixable): "Không nhặt" cùng bật với "Nhặt tất cả"/bộ lọc ─

    private static void checkLootNoneConflict(SlotConfig s, List<ValidationIssue> out) {
        if (!s.in("loot.none")) {
            return;
        }
        // Either "loot all" or a non-empty pick list counts as a conflict with "loot none".
        boolean conflict = s.in("loot.all") || s.ints("loot.templateIds").length > 0;
        if (!conflict) {
            return;
        }
        // The fix turns off only loot.none and leaves the other loot choices as they are.
        out.add(issue("VR-04", ValidationIssue.Severity.ERROR, slots(s.slot()),
                keys("loot.none", "loot.all", "loot.templateIds"),
                "Slot " + s.slot() + ": \"Không nhặt\" đang bật cùng \"Nhặt tất cả\" hoặc danh sách"
                        + " nhặt riêng, các lựa chọn nhặt đồ bị vô hiệu.",
                fix(s.slot(), "loot.none", Boolean.FALSE)));
    }

    // ── VR-05 (ERROR, fixable): vật phẩm vừa nằm trong bán/vứt vừa trong nhặt ──

    private static void checkSellPickOverlap(SlotConfig s, List<ValidationIssue> out) {
        int[] pick = s.ints("loot.templateIds");
        int[] sell = s.ints("filter.sellDrop");
        // Overlap needs both lists; if either is empty there is nothing to compare.
        if (pick.length == 0 || sell.length == 0) {
            return;
        }
        // Set lookup keeps the scan linear, and duplicate pick ids collapse into one entry.
        Set<Integer> picked = new HashSet<>();
        for (int id : pick) {
            picked.add(id);
        }
        List<Integer> both = new ArrayList<>();
        // Sized for the worst case; only the first k entries are filled, and copyOf trims the
        // rest. Example: pick {5, 9} and sell {9, 12, 5} give both = [9, 5] and a fixed sell list
        // {12}.
        int[] kept = new int[sell.length];
        int k = 0;
        for (int id : sell) {
            if (picked.contains(id)) {
                both.add(id);
            } else {
                kept[k++] = id;
            }
        }
        if (both.isEmpty()) {
            return;
        }
        out.add(issue("VR-05", ValidationIssue.Severity.ERROR, slots(s.slot()),
                keys("loot.templateIds", "filter.sellDrop"),
                "Slot " + s.slot() + ": " + both.size() + " vật phẩm vừa nằm trong danh sách nhặt vừa"
                        + " nằm trong danh sách bán/vứt, sẽ bị bán hoặc vứt ngay sau khi nhặt (mã "
                        + both + ").",
                // Sửa: bỏ vật phẩm mâu thuẫn khỏi danh sách bán/vứt, giữ lựa chọn nhặt.
                fix(s.slot(), "filter.sellDrop", Arrays.copyOf(kept, k))));
    }

    // ── VR-06 (ERROR, fixable): "TS khi hết MP" bật mà tự bơm MP lại tắt ─────

    private static void checkHuntWhenNoMp(SlotConfig s, List<ValidationIssue> out) {
        int cls = s.classId();
        // Needs hunting when MP is out turned on and off reporting vital.mp.enabled as off; the
        // class exemption below is checked only after that.
        if (!s.in("hunt.whenNoMp") || !s.off("vital.mp.enabled")) {
            return;
        }
        // Class 0 và 6 được miễn.
        if (cls == 0 || cls == 6) {
            return;
        }
        // The fix enables automatic MP and sets its percent to DEFAULT_MP_PERCENT in the same
        // step.
        out.add(issue("VR-06", ValidationIssue.Severity.ERROR, slots(s.slot()),
                keys("hunt.whenNoMp", "vital.mp.enabled"),
                "Slot " + s.slot() + ": \"TS khi hết MP\" đang bật nhưng tắt tự bơm MP, nhân vật sẽ"
                        + " tự sát về làng lặp lại mãi.",
                fix(s.slot(), "vital.mp.enabled", Boolean.TRUE, "vital.mp.percent", DEFAULT_MP_PERCENT)));
    }

    // ── VR-07 (WARNING): cấp thức ăn vượt cấp nhân vật hoặc túi đầy ──────────

    private static void checkFoodSettings(SlotConfig s, List<ValidationIssue> out) {
        // Both food use and food buying must be on before either food check runs.
        if (!s.in("vital.food.enabled") || !s.in("upkeep.buyFood")) {
            return;
        }
        int level = s.level();
        // A missing food level reads as 0, which never exceeds a positive character level.
        int foodLevel = s.intOr("vital.food.level", 0);
        // A level of 0 or below skips the level check entirely.
        if (level > 0 && foodLevel > level) {
            // Chọn mức thức ăn cao nhất không vượt cấp nhân vật.
            int best = FOOD_LEVELS[0];
            // There is no break, so the highest qualifying entry wins. Level 35 gives 30; level 5
            // gives 1. Since level is at least 1 here, the fallback entry always qualifies.
            for (int l : FOOD_LEVELS) {
                if (l <= level) {
                    best = l;
                }
            }
            out.add(issue("VR-07", ValidationIssue.Severity.WARNING, slots(s.slot()),
                    keys("vital.food.level", "upkeep.buyFood"),
                    "Slot " + s.slot() + ": cấp thức ăn (" + foodLevel + ") cao hơn cấp nhân vật ("
                            + level + "), mua về cũng không ăn được.",
                    fix(s.slot(), "vital.food.level", best)));
        }
        // Runs independently of the level check, so one slot can get two VR-07 issues; this one
        // carries an empty fix map.
        if (s.bagFree() == 0) {
            out.add(issue("VR-07", ValidationIssue.Severity.WARNING, slots(s.slot()),
                    keys("upkeep.buyFood"),
                    "Slot " + s.slot() + ": túi đã đầy (0 ô trống), nhân vật không mua được thức ăn.",
                    Collections.emptyMap()));
        }
    }

    // ── VR-08 (WARNING, fixable): ReMap tắt mà có điểm neo / "TS khi hết MP" ──

    private static void checkRemapWithAnchor(SlotConfig s, List<ValidationIssue> out) {
        String anchor = s.string("volatile.anchor");
        // The anchor counts only when the string is non-null and not empty.
        boolean anchored = anchor != null && !anchor.isEmpty();
        // Fires when ReMap is off and either an anchor is set or hunting when MP is out is on.
        if (!s.off("hunt.remap") || (!anchored && !s.in("hunt.whenNoMp"))) {
            return;
        }
        out.add(issue("VR-08", ValidationIssue.Severity.WARNING, slots(s.slot()),
                keys("hunt.remap", "volatile.anchor", "hunt.whenNoMp"),
                "Slot " + s.slot() + ": ReMap đang tắt trong khi có điểm neo hoặc \"TS khi hết MP\","
                        + " nhân vật chết về làng sẽ đứng đó không quay lại map.",
                fix(s.slot(), "hunt.remap", Boolean.TRUE)));
    }

    // ── VR-09 (ERROR, fixable): một điểm đánh chuyển vị trí nằm ngoài bán kính ─

    private static void checkHuntRadiusPositions(SlotConfig s, List<ValidationIssue> out) {
        // A missing radius defaults to -1, and any value of 0 or below skips the check.
        int radius = s.intOr("volatile.huntRadius", -1);
        int[] pts = s.ints("volatile.positions");
        // Needs at least one full x,y pair and a known current position.
        if (radius <= 0 || pts.length < 2 || !s.positionKnown()) {
            return;
        }
        // Comparing squared distances avoids a square root; long arithmetic keeps large
        // coordinates from overflowing int.
        long limit = (long) radius * radius;
        // Reads the array as x,y pairs, so an odd trailing value is ignored.
        for (int i = 0; i + 1 < pts.length; i += 2) {
            long dx = (long) pts[i] - s.x();
            long dy = (long) pts[i + 1] - s.y();
            // Only strictly outside counts. With radius 10 at (0,0), the point (6,8) gives 100 and
            // passes, while (7,8) gives 113 and is flagged.
            if (dx * dx + dy * dy > limit) {
                out.add(issue("VR-09", ValidationIssue.Severity.ERROR, slots(s.slot()),
                        keys("volatile.huntRadius", "volatile.positions"),
                        "Slot " + s.slot() + ": có điểm đánh chuyển vị trí nằm ngoài bán kính giới hạn "
                                + radius + ", nhân vật tới đó sẽ không được đánh quái.",
                        fix(s.slot(), "volatile.huntRadius", -1)));
                // Stops at the first point out of range, so each slot gets at most one VR-09
                // issue; the fix sets the radius to -1, which this check treats as off.
                return;
            }
        }
    }

    // ── VR-10 (ERROR, fixable): nhiệm vụ chính tuyến bật cùng hang/nhiệm vụ ───

    private static void checkMainQuestConflicts(SlotConfig s, List<ValidationIssue> out) {
        if (!s.in("volatile.mainQuest")) {
            return;
        }
        Map<String, Object> f = new LinkedHashMap<>();
        // Each of the three that is enabled goes into the fix, set to false.
        for (String k : new String[]{"cave.enabled", "job.taThu", "job.dailyQuest"}) {
            if (s.in(k)) {
                f.put(k, Boolean.FALSE);
            }
        }
        if (f.isEmpty()) {
            return;
        }
        // The key list puts volatile.mainQuest first, then the conflicting keys in the order they
        // were checked.
        List<String> k = new ArrayList<>(f.keySet());
        k.add(0, "volatile.mainQuest");
        Map<Integer, Map<String, Object>> fixes = new LinkedHashMap<>();
        fixes.put(s.slot(), f);
        out.add(issue("VR-10", ValidationIssue.Severity.ERROR, slots(s.slot()), k,
                "Slot " + s.slot() + ": nhiệm vụ chính tuyến đang bật cùng hang động, Tà Thú hoặc"
                        + " nhiệm vụ hằng ngày, hai bên sẽ tranh quyền điều khiển nhân vật.",
                fixes));
    }

    // ── VR-11 (WARNING): bài hang động cụt lệnh; hang động giẫm cửa đăng nhập ──

    private static void checkCaveTokenAndLoginWindow(SlotConfig s, List<ValidationIssue> out) {
        // Fires only when the token time equals the empty string.
        if (s.in("cave.useToken.enabled")
                && "".equals(s.string("cave.useToken.at"))) {
            out.add(issue("VR-11", ValidationIssue.Severity.WARNING, slots(s.slot()),
                    keys("cave.useToken.enabled", "cave.useToken.at"),
                    "Slot " + s.slot() + ": bật lệnh bài hang động nhưng chưa đặt giờ nên sẽ không"
                            + " bao giờ chạy.",
                    fix(s.slot(), "cave.useToken.enabled", Boolean.FALSE)));
        }
        // Giờ hang động không được rơi vào khoảng nghỉ giữa tự đăng xuất và tự đăng nhập.
        if (!s.in("session.autoLogin.enabled")) {
            return;
        }
        // A negative parse result for any of the three times skips the window check at the
        // condition below.
        int cave = Schedule.parseMinutes(s.string("cave.at"));
        int logout = Schedule.parseMinutes(s.string("session.autoLogout.at"));
        int login = Schedule.parseMinutes(s.string("session.autoLogin.at"));
        // Equal logout and login times form no window, so they are skipped.
        if (cave < 0 || logout < 0 || login < 0 || logout == login || !inWindow(cave, logout, login)) {
            return;
        }
        // Dời khoảng nghỉ ra sau giờ hang động, giữ nguyên độ dài.
        int duration = (login - logout + 1440) % 1440;
        int newLogout = (cave + REST_SHIFT_MINUTES) % 1440;
        int newLogin = (newLogout + duration) % 1440;
        out.add(issue("VR-11", ValidationIssue.Severity.WARNING, slots(s.slot()),
                keys("cave.at", "session.autoLogout.at", "session.autoLogin.at"),
                "Slot " + s.slot() + ": giờ hang động " + Schedule.formatMinutes(cave)
                        + " nằm trong khoảng nghỉ chống khóa nick "
                        + Schedule.formatMinutes(logout) + "-" + Schedule.formatMinutes(login)
                        + ", nhân vật sẽ bỏ lỡ hang động.",
                fix(s.slot(), "session.autoLogout.at", Schedule.formatMinutes(newLogout),
                        "session.autoLogin.at", Schedule.formatMinutes(newLogin))));
    }

    /** Giờ {@code t} có rơi vào [{@code from}, {@code to}] (khoảng vòng quanh ngày)? */
    private static boolean inWindow(int t, int from, int to) {
        // Both ends are inclusive; when from is after to, the window wraps past midnight, so t
        // matches at or after from, or at or before to.
        return from <= to ? t >= from && t <= to : t >= from || t <= to;
    }

    // ── VR-12 (ERROR, fixable): PK âm/giữ cấp bật cho trưởng nhóm hoặc Quạt ──

    private static void checkPkOrKeepLevelOnLeader(SlotConfig s, int poolSize, List<ValidationIssue> out) {
        boolean pk = s.in("pvp.autoPkAm");
        boolean keep = s.in("volatile.keepLevel");
        if (!pk && !keep) {
            return;
        }
        // A lone character has no party members to lose, so it is skipped.
        if (poolSize < 2) {
            return;
        }
        // Only the LEADER and QUAT roles are checked.
        if (s.role() != PartyRole.LEADER && s.role() != PartyRole.QUAT) {
            return;
        }
        Map<String, Object> f = new LinkedHashMap<>();
        if (pk) {
            f.put("pvp.autoPkAm", Boolean.FALSE);
        }
        if (keep) {
            f.put("volatile.keepLevel", Boolean.FALSE);
        }
        Map<Integer, Map<String, Object>> fixes = new LinkedHashMap<>();
        fixes.put(s.slot(), f);
        // The key list holds only the flags that were on, in the same order as the fix.
        out.add(issue("VR-12", ValidationIssue.Severity.ERROR, slots(s.slot()), new ArrayList<>(f.keySet()),
                "Slot " + s.slot() + ": PK âm hoặc giữ cấp đang bật cho trưởng nhóm hoặc Quạt của tổ"
                        + " đội cày cấp, các thành viên còn lại sẽ mất nhóm.",
                fixes));
    }

    // ── helper ────────────────────────────────────────────────────────────────

    private static ValidationIssue issue(String id, ValidationIssue.Severity severity, int[] slots,
            List<String> keys, String message, Map<Integer, Map<String, Object>> fixes) {
        return new ValidationIssue(id, severity, slots, keys, message, fixes);
    }

    private static int[] slots(int slot) {
        return new int[]{slot};
    }

    /**
     * Slot numbers keep the list's order, which matches the order join uses in the message.
     */
    private static int[] slotsOf(List<SlotConfig> list) {
        int[] a = new int[list.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = list.get(i).slot();
        }
        return a;
    }

    private static String join(List<SlotConfig> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(list.get(i).slot());
        }
        return sb.toString();
    }

    private static List<String> keys(String... keys) {
        // Returns a fixed-size list backed by the argument array.
        return Arrays.asList(keys);
    }

    /** Dựng bộ sửa có đúng một slot từ lưới cặp key-giá trị. */
    private static Map<Integer, Map<String, Object>> fix(int slot, Object... keyValues) {
        Map<String, Object> f = new LinkedHashMap<>();
        // Even positions must be String keys and odd positions their values; an odd-length
        // argument makes i + 1 go out of bounds.
        for (int i = 0; i < keyValues.length; i += 2) {
            f.put((String) keyValues[i], keyValues[i + 1]);
        }
        Map<Integer, Map<String, Object>> fixes = new LinkedHashMap<>();
        // The result holds exactly one slot entry, wrapped in the same nested shape that
        // multi-slot fixes use.
        fixes.put(slot, f);
        return fixes;
    }
}
