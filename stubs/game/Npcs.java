package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in game server: NPC menus and say texts, the main quest, the daily counters (attendance,
 * daily task, Tà Thú, cave claim, lucky card flip) with their task orders, and the diagnostics channel.
 * The texts the client's jobs match on are theirs (s1.AttendanceJob, DailyQuestJob, TaThuJob …).
 */
final class Npcs {
    static final String EXHAUSTED = "Con đã hoàn thành hết nhiệm vụ ngày hôm nay rồi, hãy quay lại vào ngày mai.";
    static final String REWARD = "Con hãy nhận lấy phần thưởng của mình.";
    static final int CLIENT_PART_MAX = 16 * 1024, HOST_PART_MAX = 4 * 1024, REPORT_MAX = 20_511;
    static final long REPORT_GAP_MS = 30_000L;

    private final World w;
    private final int dailyMax, taThuMax, caveMax, caveMinLevel, luckyTickets, attendanceYen, dailyYen, taThuYen;
    private final String caveReward, luckyRewards;
    private int nextReport = 1;

    Npcs(World w) {
        this.w = w;
        String[] d = w.content.daily;
        dailyMax = Content.num(d[1]);
        taThuMax = Content.num(d[2]);
        caveMax = Content.num(d[3]);
        caveMinLevel = Content.num(d[4]);
        luckyTickets = Content.num(d[5]);
        attendanceYen = Content.num(d[6]);
        dailyYen = Content.num(d[7]);
        taThuYen = Content.num(d[8]);
        caveReward = d[9];
        luckyRewards = d[10];
    }

    void handle(Player p, byte cmd, DataInputStream in) throws IOException {
        switch (cmd) {
            case 62: openMenu(p, in.readShort()); break;
            case 63: menu(p, in.readShort(), in.readByte(), in.readByte()); break;
            case 64: getTask(p, in.readShort()); break;
            case 65: {
                in.readShort();
                in.readUTF();
                luckyDraw(p, in.readInt());
                break;
            }
            case 55: selectCard(p, in.readByte()); break;
            default: break;
        }
    }

    private void say(Player p, int npc, String text) {
        p.conn.send(new Out(38).s(npc).utf(text));
    }

    private String npcName(int id) {
        Content.NpcT n = w.content.npcs.get(id);
        return n == null ? "NPC " + id : n.name;
    }

    // ---- the day's counters ------------------------------------------------------------

    /** Starts a new day's counters when the date changed. */
    void rollDay(Player p) {
        long today = w.today();
        if (p.dayKey == today) return;
        p.dayKey = today;
        p.attendance = false;
        p.dailyCount = p.taThuCount = p.caveCount = p.caveExtra = 0;
        p.luckyTickets = luckyTickets;
        p.caveGeneration = 0;
        p.caveCommitted = false;
        p.orders[0] = p.orders[1] = null;
    }

    Out dailyState(Player p) {
        return new Out(60).i(p.attendance ? 1 : 0).i(p.dailyCount).i(dailyMax).i(p.orders[0] != null ? 1 : 0)
                .i(p.taThuCount).i(taThuMax).i(p.orders[1] != null ? 1 : 0).i(p.caveCount).i(caveMax + p.caveExtra);
    }

    Out order(Player.Order o) {
        Content.MobT mob = w.content.mobs.get(o.mobId);
        String name = (o.kind == 1 ? "Tà thú " : "") + mob.name;
        return new Out(68).b(o.kind).s(o.count).s(o.max).s(o.mobId).s(o.mapId).utf(name)
                .utf("Tiêu diệt " + o.max + " " + name + " tại " + w.content.maps.get(o.mapId).name + ".");
    }

    // ---- menus -------------------------------------------------------------------------------

    private List<String> dynamic(Player p, int npc) {
        List<String> list = new ArrayList<>();
        if (npc == 38 && !p.attendance) list.add("Điểm danh");
        return list;
    }

    private boolean here(Player p, int npc) {
        if (p.zone.map.hasNpc(npc)) return true;
        w.notice(p, npcName(npc) + " không ở bản đồ này.");
        return false;
    }

    private void openMenu(Player p, int npc) {
        if (!here(p, npc)) return;
        rollDay(p);
        p.menuNpc = npc;
        p.menuActions.clear();
        p.menuActions.addAll(dynamic(p, npc));
        Out o = new Out(62).s(npc).b(p.menuActions.size());
        for (String s : p.menuActions) o.utf(s);
        p.conn.send(o);
    }

    private void menu(Player p, int npc, int index, int option) throws IOException {
        if (!here(p, npc)) return;
        rollDay(p);
        List<String> actions = p.menuNpc == npc ? p.menuActions : dynamic(p, npc);
        if (index >= 0 && index < actions.size()) {
            if (actions.get(index).equals("Điểm danh")) attendance(p);
            p.menuNpc = -1;
            return;
        }
        int row = index - actions.size();
        Content.NpcT t = w.content.npcs.get(npc);
        String caption = t == null || row < 0 || row >= t.menu.length ? null : t.menu[row][0];
        if (caption == null) return;
        switch (caption) {
            case "Nhiệm vụ hằng ngày": daily(p, 0, option); break;
            case "Tà Thú": daily(p, 1, option); break;
            case "Nhập học": enroll(p, npc, option); break;
            case "Mua bán": w.items.handle(p, (byte) 30, input(option == 1 ? 8 : option == 2 ? 6 : 9), 0L); break;
            case "Rương đồ": p.conn.send(w.items.list(16, p.box)); break;
            // The client's own upgrade, crystal merge and gem inlay panels, by an empty list of their typeUI.
            case "Nâng cấp": p.conn.send(new Out(30).b(10).s(0)); break;
            case "Luyện đá": p.conn.send(new Out(30).b(11).s(0)); break;
            case "Ghép đá": p.conn.send(new Out(30).b(47).s(0)); break;
            case "Chuyển khu": w.handle(p.conn, (byte) 36, input()); break;
            case "Lật hình": say(p, npc, "Con còn " + p.luckyTickets + " lượt lật hình hôm nay."); break;
            case "Nhiệm vụ": getTask(p, npc); break;
            case "Tin tức": say(p, npc, "Hôm nay con đã điểm danh " + (p.attendance ? "rồi." : "chưa? Hãy gặp Quản trị ở Làng Sương.")); break;
            default: say(p, npc, "Chào con, ta là " + t.name + "."); break;
        }
    }

    private static DataInputStream input(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        return new DataInputStream(new java.io.ByteArrayInputStream(b));
    }

    private void attendance(Player p) {
        p.attendance = true;
        p.yen += attendanceYen;
        say(p, 38, "Điểm danh thành công! Con nhận được " + attendanceYen + " yên.");
        p.conn.send(dailyState(p));
        p.conn.send(w.stats(p));
    }

    // ---- daily task (order 0) and Tà Thú (order 1) at Rikudou ------------------------------

    /** Option 0 claim, 1 cancel, 2 turn in, 3 teleport to the order's map. */
    private void daily(Player p, int kind, int option) {
        int max = kind == 0 ? dailyMax : taThuMax;
        int done = kind == 0 ? p.dailyCount : p.taThuCount;
        Player.Order o = p.orders[kind];
        switch (option) {
            case 0:
                if (o != null) {
                    say(p, 25, "Con đang có nhiệm vụ, hãy hoàn thành rồi quay lại.");
                } else if (done >= max) {
                    say(p, 25, EXHAUSTED);
                } else {
                    o = newOrder(p, kind);
                    if (o == null) {
                        say(p, 25, "Ta chưa có nhiệm vụ hợp với cấp của con.");
                        return;
                    }
                    p.orders[kind] = o;
                    if (kind == 0) p.dailyCount++;
                    else p.taThuCount++;
                    say(p, 25, kind == 0 ? "Đây là nhiệm vụ thứ " + p.dailyCount + "/" + max + ". " + "Hãy tiêu diệt "
                            + o.max + " " + w.content.mobs.get(o.mobId).name + " tại " + w.content.maps.get(o.mapId).name + "."
                            : "Hãy hoàn thành nhiệm vụ và trở về đây nhận thưởng.");
                    p.conn.send(order(o));
                    p.conn.send(dailyState(p));
                }
                break;
            case 1:
                if (o == null) {
                    say(p, 25, "Con không có nhiệm vụ nào để hủy.");
                    return;
                }
                p.orders[kind] = null;
                say(p, 25, "Đã hủy nhiệm vụ.");
                p.conn.send(new Out(69).b(kind));
                p.conn.send(dailyState(p));
                break;
            case 2:
                if (o == null || o.count < o.max) {
                    say(p, 25, "Con chưa hoàn thành nhiệm vụ.");
                } else if (p.freeSlots(p.bag) < 1) {
                    w.notice(p, Items.BAG_FULL);
                } else {
                    p.orders[kind] = null;
                    p.yen += kind == 0 ? dailyYen : taThuYen;
                    p.give(w.content.items.get(kind == 0 ? 1 : 3), 1);
                    say(p, 25, REWARD);
                    p.conn.send(new Out(69).b(kind));
                    p.conn.send(dailyState(p));
                    p.conn.send(w.bag(p));
                }
                break;
            case 3:
                if (o == null) {
                    say(p, 25, "Con chưa nhận nhiệm vụ.");
                    return;
                }
                Content.MapT map = w.content.maps.get(o.mapId);
                w.enter(p, map, Math.min(p.zoneId, map.maxZone - 1), 4 * Content.TILE, map.groundY());
                break;
            default:
                break;
        }
    }

    /** A kill target from the farm maps {@link #near} here, nearest the character's level; Tà Thú: a map's Tà Thú. */
    private Player.Order newOrder(Player p, int kind) {
        Content.MapT best = null;
        int bestMob = -1, bestGap = Integer.MAX_VALUE;
        for (Content.MapT m : w.content.maps.values()) {
            if ((m.flags & 2) == 0 || m.mobs.isEmpty() || !near(p.zone.map, m)) continue;
            int mob = kind == 1 ? m.mobs.get(0)[0] : m.mobs.get(w.rnd.nextInt(m.mobs.size()))[0];
            int gap = Math.abs(w.content.mobs.get(mob).level - p.level) * 10 + w.rnd.nextInt(10);
            if (gap < bestGap) {
                best = m;
                bestMob = mob;
                bestGap = gap;
            }
        }
        if (best == null) return null;
        Player.Order o = new Player.Order();
        o.kind = kind;
        o.mobId = bestMob;
        o.mapId = best.id;
        o.max = kind == 1 ? 1 : 10 + w.rnd.nextInt(11);
        return o;
    }

    /**
     * {@code m} is {@code here} or one gate away: a Tà Thú order has no teleport, the job walks there;
     * from a daily order's map the job walks back to the field within 30 s (DailyQuestJob).
     */
    private static boolean near(Content.MapT here, Content.MapT m) {
        if (m == here) return true;
        for (Content.Gate g : here.gates) if (g.target == m.id) return true;
        return false;
    }

    /** Credit of a kill to the task orders and the main quest. */
    void killed(Player p, World.Mob m) {
        for (Player.Order o : p.orders) {
            if (o == null || o.mobId != m.t.id || o.mapId != p.mapId || o.count >= o.max || (o.kind == 1) != (m.levelBoss == 3)) continue;
            o.count++;
            p.conn.send(order(o));
        }
        progress(p, "kill", m.t.id, 1);
    }

    // ---- the main quest ---------------------------------------------------------------------------

    /** The current step, or null before the task is taken and at the step back to the giver. */
    Content.Step step(Player p) {
        Content.Task t = w.content.tasks.get(p.taskId);
        return t == null || p.taskIndex < 0 || p.taskIndex >= t.steps.size() ? null : t.steps.get(p.taskIndex);
    }

    private int giver(Player p, Content.Task t) {
        int school = p.classId == 0 ? -1 : 9 + (p.classId - 1) / 2;
        return t.giverNpc >= 0 ? t.giverNpc : school;
    }

    Out taskMain(Player p) {
        Content.Task t = w.content.tasks.get(p.taskId);
        Out o = new Out(64).s(t == null ? -1 : p.taskId).b(p.taskIndex);
        if (t == null) return o.utf("").utf("").b(0).s(0).b(0).b(0);
        o.utf(t.title).utf("Gặp " + (t.giverNpc >= 0 ? npcName(t.giverNpc) : "Hiệu trưởng") + " để nhận và trả nhiệm vụ.")
                .b(t.steps.size() + 1);
        for (Content.Step s : t.steps) o.utf(s.text).s(s.count);
        o.utf("Trở về gặp " + (t.giverNpc >= 0 ? npcName(t.giverNpc) : "Hiệu trưởng")).s(1);
        o.s(p.taskCount);
        // One row per task: its giver, then each step, then the giver again (TaskTransitionTable).
        o.b(w.content.tasks.size());
        for (Content.Task k : w.content.tasks.values()) {
            o.b(k.steps.size() + 2).b(k.giverMap);
            for (Content.Step s : k.steps) o.b(s.map);
            o.b(k.giverMap);
        }
        o.b(w.content.tasks.size());
        for (Content.Task k : w.content.tasks.values()) {
            o.b(k.steps.size() + 2).b(k.giverNpc);
            for (Content.Step s : k.steps) o.b(s.npc >= 0 ? s.npc : k.giverNpc);
            o.b(k.giverNpc);
        }
        return o;
    }

    /**
     * Progress of the current step: kinds count up by {@code amount}, except level (reached
     * value), drop (the item held) and equip (the slot filled). Passes steps already met.
     */
    void progress(Player p, String kind, int param, int amount) {
        Content.Step s = step(p);
        if (s == null) return;
        int before = p.taskCount;
        boolean matches = s.kind.equals(kind) && (s.param == param || kind.equals("potential") || kind.equals("skill")
                || kind.equals("level") || (kind.equals("drop") && s.item == param));
        if (matches) p.taskCount = Math.min(s.count, s.kind.equals("drop") ? p.count(s.item) : p.taskCount + amount);
        if (met(p, s)) {
            advance(p);
        } else if (p.taskCount != before) {
            p.conn.send(new Out(65).s(p.taskCount));
        }
    }

    private boolean met(Player p, Content.Step s) {
        switch (s.kind) {
            case "level": return p.level >= s.param && (p.taskId != 9 || p.classId != 0);
            case "equip": return p.body[s.param] != null;
            case "drop": return p.count(s.item) >= s.count;
            case "explore": return p.mapId == s.param;
            default: return p.taskCount >= s.count;
        }
    }

    private void advance(Player p) {
        Content.Task t = w.content.tasks.get(p.taskId);
        do {
            p.taskIndex++;
            p.taskCount = 0;
        } while (p.taskIndex < t.steps.size() && met(p, t.steps.get(p.taskIndex)));
        p.conn.send(taskMain(p));
    }

    private void getTask(Player p, int npc) {
        Content.Task t = w.content.tasks.get(p.taskId);
        if (t == null) {
            say(p, npc, "Con đã hoàn thành các nhiệm vụ chính hiện có.");
            return;
        }
        int giver = giver(p, t);
        boolean atGiver = npc == giver || (giver < 0 && npc >= 9 && npc <= 11);
        Content.Step s = step(p);
        if (p.taskIndex < 0 && atGiver) {
            advance(p);
            say(p, npc, "Nhận nhiệm vụ: " + t.title + ".");
        } else if (p.taskIndex >= t.steps.size() && atGiver) {
            for (Content.Step k : t.steps) if (k.kind.equals("drop")) p.take(k.item, k.count);
            long gain = w.content.exps[Math.min(p.level, w.content.exps.length - 1)] / 2;
            p.yen += 200 * (t.id + 1);
            String reward = w.content.rewards.get(t.id);
            if (reward != null) {
                for (String e : reward.split(",")) {
                    String[] iq = e.split(":");
                    p.give(w.content.items.get(Content.num(iq[0])), Content.num(iq[1]));
                }
            }
            boolean up = p.addExp(gain, w.content.exps);
            p.taskId++;
            p.taskIndex = -1;
            p.taskCount = 0;
            say(p, npc, "Con đã hoàn thành " + t.title + ". " + REWARD);
            p.conn.send(w.stats(p));
            p.conn.send(w.bag(p));
            p.conn.send(taskMain(p));
            if (up) progress(p, "level", p.level, 0);
        } else if (s != null && s.kind.equals("talk") && s.npc == npc) {
            p.taskCount = 1;
            advance(p);
            say(p, npc, "Tốt lắm, con hãy tiếp tục.");
        } else {
            say(p, npc, s == null && p.taskIndex < 0 ? "Hãy gặp " + (giver >= 0 ? npcName(giver) : "Hiệu trưởng") + " để nhận nhiệm vụ."
                    : s == null ? "Hãy trở về gặp " + (giver >= 0 ? npcName(giver) : "Hiệu trưởng") + "." : "Con hãy hoàn thành: " + s.text + ".");
        }
    }

    /** The school menu's "Nhập học": option 0 or 1 picks the first or second class of that school. */
    private void enroll(Player p, int npc, int option) {
        int classId = 1 + (npc - 9) * 2 + option;
        String refused = option < 0 || option > 1 ? "Lựa chọn không hợp lệ."
                : p.classId != 0 ? "Con đã vào môn phái rồi."
                : p.taskId < 9 ? "Con chưa đến nhiệm vụ nhập học."
                : p.level < 10 ? "Cần đạt cấp 10 mới nhập học được."
                : p.body[1] != null ? "Hãy tháo vũ khí trước khi nhập học."
                : p.freeSlots(p.bag) < 2 ? "Cần 2 ô hành trang trống để nhập học." : null;
        if (refused != null) {
            w.notice(p, refused);
            return;
        }
        p.classId = classId;
        for (Content.SkillT s : w.content.skills.values()) {
            if (s.classId == classId && s.type == 1) {
                p.skills.put(s.id, 1);
                p.selectedSkill = s.id;
                break;
            }
        }
        // The class's revive and buff skills of its level come with it.
        for (Content.SkillT s : w.content.skills.values()) {
            if (s.classId == classId && s.type != 1 && s.levelNeed <= p.level) p.skills.put(s.id, 1);
        }
        p.give(w.content.items.get(40 + 9 * (classId - 1)), 1);
        p.give(w.content.items.get(23), 5);
        say(p, npc, "Chào mừng con gia nhập " + w.content.classes.get(classId) + "!");
        w.sendMe(p);
        p.conn.send(w.skills(p));
        progress(p, "level", p.level, 0);
    }

    // ---- lucky card flip at NPC 30 ----------------------------------------------------------------

    private void luckyDraw(Player p, int count) {
        rollDay(p);
        if (p.mapId != 72 || !p.zone.map.hasNpc(30)) {
            w.notice(p, "Hãy đến gặp Bà Lật Hình ở Chợ phiên.");
        } else if (count < 1 || count > p.luckyTickets) {
            w.notice(p, p.luckyTickets == 0 ? "Con đã hết lượt lật hình hôm nay." : "Con chỉ còn " + p.luckyTickets + " lượt lật hình.");
        } else {
            p.luckyCards = count;
            p.conn.send(new Out(55).b(count).s(p.luckyTickets));
        }
    }

    private void selectCard(Player p, int index) {
        rollDay(p);
        if (p.luckyCards < 1 || p.luckyTickets < 1) {
            w.notice(p, p.luckyTickets < 1 ? "Con đã hết lượt lật hình hôm nay." : "Hãy mở lượt lật hình mới với Bà Lật Hình.");
            return;
        }
        String[] pool = luckyRewards.split(",");
        String[] iq = pool[w.rnd.nextInt(pool.length)].split(":");
        Content.ItemT t = w.content.items.get(Content.num(iq[0]));
        if (!p.give(t, Content.num(iq[1]))) {
            w.notice(p, Items.BAG_FULL);
            return;
        }
        p.luckyCards--;
        p.luckyTickets--;
        Out o = new Out(56).b(index);
        Player.Item.write(o, new Player.Item(t, Content.num(iq[1])));
        p.conn.send(o);
        p.conn.send(w.bag(p));
    }

    // ---- cave claim (-30/116) ------------------------------------------------------------------------

    void cave(Player p, DataInputStream in) throws IOException {
        int kind = in.readUnsignedByte();
        in.readUnsignedByte();
        int charId = in.readInt();
        long generation = kind == 1 ? in.readLong() : 0;
        rollDay(p);
        String[] reward = caveReward.split(":");
        int item = Content.num(reward[0]), qty = Content.num(reward[1]);
        boolean canRun = p.level >= caveMinLevel && p.caveCount < caveMax + p.caveExtra;
        if (charId != p.id || (kind != 0 && kind != 1)) {
            caveResult(p, charId, 0, 5, 0, 0);
        } else if (kind == 0) {
            if (!canRun) {
                caveResult(p, charId, 0, 0, 0, 0);
                return;
            }
            if (p.caveGeneration == 0 || p.caveCommitted) {
                p.caveGeneration = (w.rnd.nextLong() & Long.MAX_VALUE) | 1;
                p.caveCommitted = false;
            }
            caveResult(p, charId, p.caveGeneration, 1, item, qty);
        } else if (generation == 0 || generation != p.caveGeneration) {
            caveResult(p, charId, 0, 5, 0, 0);
        } else if (p.caveCommitted) {
            caveResult(p, charId, generation, 3, item, qty);
        } else if (!canRun) {
            caveResult(p, charId, 0, 5, 0, 0);
        } else if (!p.give(w.content.items.get(item), qty)) {
            caveResult(p, charId, generation, 4, item, qty);
        } else {
            p.caveCommitted = true;
            p.caveCount++;
            caveResult(p, charId, generation, 2, item, qty);
            p.conn.send(w.bag(p));
            p.conn.send(dailyState(p));
        }
    }

    private void caveResult(Player p, int charId, long generation, int outcome, int item, int qty) {
        p.conn.send(new Out(-30, 116).b(2).b(1).i(charId).l(generation).b(outcome).s(item).i(qty));
    }

    // ---- diagnostics (-30/118) ---------------------------------------------------------------------------

    void diag(Player p, DataInputStream in) throws IOException {
        int kind = in.readUnsignedByte();
        in.readUnsignedByte();
        int charId = in.readInt();
        long session = in.readLong();
        int requestId = in.readInt();
        in.readLong();
        in.readUnsignedByte();
        int n = in.readUnsignedShort();
        in.skipBytes(n);
        int m = in.readUnsignedShort();
        long now = System.currentTimeMillis();
        int status = kind != 1 || charId != p.id || session != p.diagSession ? 3
                : n > CLIENT_PART_MAX || m > HOST_PART_MAX || n + m > REPORT_MAX ? 2
                : now - p.lastReportMs < REPORT_GAP_MS ? 1 : 0;
        String id = "";
        if (status == 0) {
            p.lastReportMs = now;
            id = "D-" + nextReport++;
        }
        byte[] idBytes = id.getBytes(StandardCharsets.ISO_8859_1);
        p.conn.send(new Out(-30, 118).b(2).b(1).i(charId).i(requestId).b(status).b(idBytes.length).raw(idBytes));
    }
}
