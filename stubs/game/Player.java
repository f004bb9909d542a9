package game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stand-in game server: one character, its items, counters and place; owned by the world thread. */
final class Player {

    /** One item in a bag, box, body or shop list (as s1.Controller reads it). */
    static final class Item {
        final Content.ItemT t;
        int qty = 1, upgrade;
        /** Option rows {optionTemplateId, param}. */
        final List<int[]> options = new ArrayList<>();

        Item(Content.ItemT t, int qty) {
            this.t = t;
            this.qty = qty;
        }

        static void write(Out o, Item it) {
            if (it == null) {
                o.s(-1);
                return;
            }
            o.s(it.t.id).i(it.qty).b(it.upgrade).b(0).bool(false).i(-1).b(it.options.size());
            for (int[] op : it.options) o.s(op[0]).i(op[1]);
        }
    }

    /** A daily or Tà Thú order (s1.Controller's TASK_ORDER). */
    static final class Order {
        int kind, count, max, mobId, mapId;
    }

    final int id;
    final String name;
    final int gender;
    int classId;
    int level = 1;
    long exp;
    int expDown;
    int hp, mp;
    int pPoint, sPoint;
    final int[] potential = new int[4];
    /** Skill template id → points. */
    final Map<Integer, Integer> skills = new HashMap<>();
    int selectedSkill = -1;
    final Map<Integer, Long> skillReadyAt = new HashMap<>();
    int xu, yen, luong;
    int typePk, pkCount;
    Item[] bag, box;
    final Item[] body = new Item[16];
    /** Effect template id → {startMs, lengthMs, param}. */
    final Map<Integer, long[]> effects = new HashMap<>();

    int taskId, taskIndex = -1, taskCount;
    final Order[] orders = new Order[2];
    long dayKey = Long.MIN_VALUE;
    boolean attendance;
    int dailyCount, taThuCount, caveCount, caveExtra, luckyTickets;
    long caveGeneration;
    boolean caveCommitted;
    final Set<String> friends = new LinkedHashSet<>();
    String clan = "";

    int mapId, zoneId, x, y, lastVillage;
    /** The map, x and time of the last gate passed. */
    int fromMap = -1, fromX;
    long fromAt;
    boolean dead;
    GameServer.Conn conn;
    World.Zone zone;
    World.Party party;
    World.Trade trade;
    /** The NPC whose menu was sent last and its dynamic actions. */
    int menuNpc = -1;
    final List<String> menuActions = new ArrayList<>();
    long diagSession, lastReportMs = Long.MIN_VALUE / 2;
    long lastPickMs;
    int luckyCards;

    Player(int id, String name, int gender) {
        this.id = id;
        this.name = name;
        this.gender = gender;
    }

    int maxHp() {
        return 100 + 30 * (level - 1) + 10 * potential[2];
    }

    int maxMp() {
        return 50 + 10 * (level - 1) + 5 * potential[3];
    }

    int head() {
        return body[0] != null && body[0].t.part >= 0 ? body[0].t.part : gender == 0 ? 4 : 0;
    }

    int bodyPart() {
        return body[2] != null && body[2].t.part >= 0 ? body[2].t.part : gender == 0 ? 5 : 1;
    }

    int leg() {
        return body[6] != null && body[6].t.part >= 0 ? body[6].t.part : gender == 0 ? 6 : 2;
    }

    int weapon() {
        return body[1] != null && body[1].t.part >= 0 ? body[1].t.part : gender == 0 ? 7 : 3;
    }

    /** Damage of one hit with the given skill points. */
    int damage(int points) {
        Item w = body[1];
        int weapon = w == null ? 0 : w.t.level * 3 + w.upgrade * 5 + 5;
        return 10 + 4 * level + 2 * potential[0] + weapon + 6 * points;
    }

    int freeSlots(Item[] list) {
        int n = 0;
        for (Item it : list) if (it == null) n++;
        return n;
    }

    int count(int templateId) {
        int n = 0;
        for (Item it : bag) if (it != null && it.t.id == templateId) n += it.qty;
        return n;
    }

    /** Puts items into the bag (stacking where the template stacks); false and no change when they do not fit. */
    boolean give(Content.ItemT t, int qty) {
        if (t.stack) {
            for (Item it : bag) {
                if (it != null && it.t == t) {
                    it.qty += qty;
                    return true;
                }
            }
            return place(bag, new Item(t, qty));
        }
        if (freeSlots(bag) < qty) return false;
        for (int i = 0; i < qty; i++) place(bag, new Item(t, 1));
        return true;
    }

    /** Takes a whole item into the bag, onto a stack of the same kind where it stacks. */
    boolean receive(Item it) {
        if (it.t.stack) {
            for (Item own : bag) {
                if (own != null && own.t == it.t) {
                    own.qty += it.qty;
                    return true;
                }
            }
        }
        return place(bag, it);
    }

    static boolean place(Item[] list, Item it) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == null) {
                list[i] = it;
                return true;
            }
        }
        return false;
    }

    /** Takes {@code qty} of a template out of the bag; false and no change when there are fewer. */
    boolean take(int templateId, int qty) {
        if (count(templateId) < qty) return false;
        for (int i = 0; i < bag.length && qty > 0; i++) {
            Item it = bag[i];
            if (it == null || it.t.id != templateId) continue;
            int n = Math.min(qty, it.qty);
            it.qty -= n;
            qty -= n;
            if (it.qty == 0) bag[i] = null;
        }
        return true;
    }

    /** Adds exp and levels up; true when the level changed. */
    boolean addExp(long gain, long[] exps) {
        boolean up = false;
        exp += gain;
        while (level < exps.length - 1 && exp >= exps[level]) {
            exp -= exps[level];
            level++;
            pPoint += 5;
            sPoint += 1;
            up = true;
        }
        if (up && !dead) {
            hp = maxHp();
            mp = maxMp();
        }
        return up;
    }

    void writeStats(Out o) {
        o.i(hp).i(maxHp()).i(mp).i(maxMp()).l(exp).i(expDown).s(level).s(pPoint).s(sPoint)
                .i(xu).i(yen).i(luong).s(pkCount).b(typePk);
    }

    void writeMe(Out o) {
        o.i(id).utf(name).b(classId).b(gender).s(head()).s(bodyPart()).s(leg()).s(weapon()).utf(clan)
                .s(taskId).b(bag.length).b(box.length);
        writeStats(o);
    }

    void writePlayer(Out o) {
        o.i(id).utf(name).b(classId).b(gender).s(level).s(x).s(y).i(hp).i(maxHp()).b(typePk).utf(clan)
                .s(head()).s(bodyPart()).s(leg()).s(weapon()).i(mp).i(maxMp()).l(exp).s(pPoint).s(sPoint);
    }
}
