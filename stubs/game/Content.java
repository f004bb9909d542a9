package game;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * Stand-in game server: the world of stubs/game/world.txt (templates, maps, shops, main quest,
 * daily limits) and the data bundle built from it once (as s1.DataUpdateMessages reads it): the four catalogs and the
 * five tables, with placeholder art drawn here.
 */
final class Content {
    static final int TILE = 24;
    /** Tile type of solid ground (the bits s1.TileMap.tileTypeAt hands out). */
    static final int SOLID = 14;

    static final class SkillT {
        int id, classId, type, maxPoint, icon, mana, coolDown, dx, dy, maxFight, levelNeed;
        String name;

        int levelNeed(int point) {
            return levelNeed + 2 * (point - 1);
        }

        int mana(int point) {
            return mana + point;
        }
    }

    static final class ItemT {
        int id, type, level, gender, icon, part, price, sell, value;
        boolean upToUp, stack;
        String name, desc;

        boolean isBody() {
            return type >= 0 && type < 16;
        }
    }

    static final class MobT {
        int id, fly, hp, level, respawnMs;
        boolean boss;
        int[] drops;
        String name;

        int damage() {
            return 4 + level * 3;
        }

        long exp() {
            return level * 8L + hp / 20;
        }
    }

    static final class NpcT {
        int id, head, body, leg;
        String name;
        String[][] menu = new String[0][];
    }

    static final class Gate {
        /** door: the x of the door it comes out at on the target map, -1 at a map's edge. */
        int minX, minY, maxX, maxY, target, arriveX, arriveY, door = -1;
    }

    static final class MapT {
        int id, maxZone, flags, w, h, ground;
        String name;
        final List<Gate> gates = new ArrayList<>();
        final List<int[]> npcs = new ArrayList<>();
        final List<int[]> mobs = new ArrayList<>();

        int groundY() {
            return ground * TILE;
        }

        int pixelWidth() {
            return w * TILE;
        }

        boolean village() {
            return (flags & 1) != 0;
        }

        boolean pk() {
            return (flags & 8) != 0;
        }

        boolean hasNpc(int npcId) {
            for (int[] n : npcs) if (n[0] == npcId) return true;
            return false;
        }
    }

    static final class Step {
        String kind, text;
        int param, item, count, npc, map;
    }

    static final class Task {
        int id, giverNpc, giverMap;
        String title;
        final List<Step> steps = new ArrayList<>();
    }

    final Map<Integer, String> classes = new TreeMap<>();
    final Map<Integer, SkillT> skills = new TreeMap<>();
    long[] exps;
    final Map<Integer, int[]> effects = new TreeMap<>();
    final Map<Integer, ItemT> items = new TreeMap<>();
    final Map<Integer, int[]> shops = new TreeMap<>();
    final Map<Integer, Integer> shopCurrency = new TreeMap<>();
    final Map<Integer, MobT> mobs = new TreeMap<>();
    final Map<Integer, NpcT> npcs = new TreeMap<>();
    final Map<Integer, MapT> maps = new TreeMap<>();
    final Map<Integer, Task> tasks = new TreeMap<>();
    int[] teleports;
    /**
     * The item-work tables by key (s1.DataUpdateMessages): 0 crystal values, 1 crystal collect costs, 2..4
     * upgrade coins (weapon, clothe, adorn), 5 upgrade luong, 6..8 upgrade crystals, 9 combine costs.
     */
    int[][] tables;
    final Map<Integer, String> rewards = new TreeMap<>();
    String[] start;
    String[] daily;

    /** The data bundle, in sending order. */
    final List<Out> bundle = new ArrayList<>();

    static Content load() throws IOException {
        InputStream in = Content.class.getResourceAsStream("world.txt");
        if (in == null) throw new IOException("game/world.txt (stubs/game) is not on the class path");
        Content c = new Content();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            Task task = null;
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\t");
                switch (f[0]) {
                    case "class": c.classes.put(num(f[1]), f[2]); break;
                    case "skill": c.skill(f); break;
                    case "exp":
                        c.exps = new long[f.length - 1];
                        for (int i = 1; i < f.length; i++) c.exps[i - 1] = Long.parseLong(f[i]);
                        break;
                    case "effect": c.effects.put(num(f[1]), new int[] {num(f[2]), num(f[3])}); break;
                    case "item": c.item(f); break;
                    case "shop": {
                        int[] ids = new int[f.length - 3];
                        for (int i = 3; i < f.length; i++) ids[i - 3] = num(f[i]);
                        c.shops.put(num(f[1]), ids);
                        c.shopCurrency.put(num(f[1]), num(f[2]));
                        break;
                    }
                    case "mob": c.mob(f); break;
                    case "npc": c.npc(f); break;
                    case "map": c.map(f); break;
                    case "link": case "way": c.link(f); break;
                    case "npcat": {
                        MapT m = c.maps.get(num(f[1]));
                        int y = num(f[4]);
                        m.npcs.add(new int[] {num(f[2]), num(f[3]), y == 0 ? m.groundY() : y});
                        break;
                    }
                    case "mobs": {
                        MapT m = c.maps.get(num(f[1]));
                        int n = num(f[3]), from = num(f[4]), to = num(f[5]);
                        for (int i = 0; i < n; i++) {
                            m.mobs.add(new int[] {num(f[2]), n == 1 ? from : from + (to - from) * i / (n - 1), m.groundY()});
                        }
                        break;
                    }
                    case "task":
                        task = new Task();
                        task.id = num(f[1]);
                        task.giverNpc = num(f[2]);
                        task.giverMap = num(f[3]);
                        task.title = f[4];
                        c.tasks.put(task.id, task);
                        break;
                    case "step": {
                        Step s = new Step();
                        s.kind = f[1];
                        String[] p = f[2].split(":");
                        s.param = num(p[0]);
                        s.item = p.length > 1 ? num(p[1]) : -1;
                        s.count = num(f[3]);
                        s.npc = num(f[4]);
                        s.map = num(f[5]);
                        s.text = f[6];
                        task.steps.add(s);
                        break;
                    }
                    case "teleport":
                        c.teleports = new int[f.length - 1];
                        for (int i = 1; i < f.length; i++) c.teleports[i - 1] = num(f[i]);
                        break;
                    case "reward": c.rewards.put(num(f[1]), f[2]); break;
                    case "start": c.start = f; break;
                    case "daily": c.daily = f; break;
                    default: throw new IOException("world.txt: unknown record " + f[0]);
                }
            }
        }
        c.buildBundle();
        return c;
    }

    static int num(String s) {
        return Integer.parseInt(s.trim());
    }

    private void skill(String[] f) {
        SkillT s = new SkillT();
        s.id = num(f[1]);
        s.classId = num(f[2]);
        s.type = num(f[3]);
        s.maxPoint = num(f[4]);
        s.icon = num(f[5]);
        s.mana = num(f[6]);
        s.coolDown = num(f[7]);
        s.dx = num(f[8]);
        s.dy = num(f[9]);
        s.maxFight = num(f[10]);
        s.levelNeed = num(f[11]);
        s.name = f[12];
        skills.put(s.id, s);
    }

    private void item(String[] f) {
        ItemT t = new ItemT();
        t.id = num(f[1]);
        t.type = num(f[2]);
        t.level = num(f[3]);
        t.gender = num(f[4]);
        t.icon = num(f[5]);
        t.part = num(f[6]);
        t.upToUp = num(f[7]) != 0;
        t.price = num(f[8]);
        t.sell = num(f[9]);
        t.stack = num(f[10]) != 0;
        t.value = num(f[11]);
        t.name = f[12];
        t.desc = f.length > 13 ? f[13] : "";
        items.put(t.id, t);
    }

    private void mob(String[] f) {
        MobT m = new MobT();
        m.id = num(f[1]);
        m.fly = num(f[2]);
        m.hp = num(f[3]);
        m.level = num(f[4]);
        m.boss = num(f[5]) != 0;
        m.respawnMs = num(f[6]);
        m.drops = f[7].equals("-") ? new int[0] : java.util.Arrays.stream(f[7].split(",")).mapToInt(Content::num).toArray();
        m.name = f[8];
        mobs.put(m.id, m);
    }

    private void npc(String[] f) {
        NpcT n = new NpcT();
        n.id = num(f[1]);
        n.head = num(f[2]);
        n.body = num(f[3]);
        n.leg = num(f[4]);
        n.name = f[5];
        if (f.length > 6) {
            String[] rows = f[6].split("\\|");
            n.menu = new String[rows.length][];
            for (int i = 0; i < rows.length; i++) n.menu[i] = rows[i].split(";");
        }
        npcs.put(n.id, n);
    }

    private void map(String[] f) {
        MapT m = new MapT();
        m.id = num(f[1]);
        m.maxZone = num(f[2]);
        m.flags = num(f[3]);
        m.w = num(f[4]);
        m.h = num(f[5]);
        m.ground = num(f[6]);
        m.name = f[7];
        maps.put(m.id, m);
    }

    private void link(String[] f) {
        MapT a = maps.get(num(f[1])), b = maps.get(num(f[3]));
        a.gates.add(gate(a, f[2], b, f[4]));
        if (f[0].equals("link")) b.gates.add(gate(b, f[4], a, f[2]));
    }

    /** The gate on {@code m} at {@code side}, leading to {@code to} where it arrives beside the gate at {@code toSide}. */
    private static Gate gate(MapT m, String side, MapT to, String toSide) {
        Gate g = new Gate();
        int x = gateX(m, side);
        g.minX = Math.max(0, x - 2 * TILE);
        g.maxX = Math.min(m.pixelWidth(), x + 2 * TILE);
        g.minY = m.groundY() - 4 * TILE;
        g.maxY = m.groundY();
        g.target = to.id;
        int tx = gateX(to, toSide);
        // Beside the gate, out of its rect: inside it the client would walk straight back.
        g.arriveX = toSide.equals("R") ? tx - 4 * TILE : tx + 4 * TILE;
        if (!toSide.equals("L") && !toSide.equals("R")) g.door = tx;
        g.arriveY = to.groundY();
        return g;
    }

    private static int gateX(MapT m, String side) {
        return side.equals("L") ? 0 : side.equals("R") ? m.pixelWidth() : num(side);
    }

    // ---- the data bundle ----------------------------------------------------------

    private void buildBundle() throws IOException {
        Out skill = new Out(-28, -87).b(1).b(classes.size());
        for (Map.Entry<Integer, String> c : classes.entrySet()) {
            List<SkillT> own = new ArrayList<>();
            for (SkillT s : skills.values()) if (s.classId == c.getKey()) own.add(s);
            skill.utf(c.getValue()).b(own.size());
            for (SkillT s : own) {
                skill.s(s.id).utf(s.name).b(s.type).s(s.icon).b(s.maxPoint).b(s.maxPoint);
                for (int p = 1; p <= s.maxPoint; p++) {
                    skill.b(p).s(s.levelNeed(p)).s(s.mana(p)).i(s.coolDown).s(s.dx).s(s.dy).b(s.maxFight);
                }
            }
        }
        bundle.add(skill);

        Out data = new Out(-28, -90).b(1);
        int nNpc = npcs.isEmpty() ? 0 : ((TreeMap<Integer, NpcT>) npcs).lastKey() + 1;
        data.s(nNpc);
        for (int i = 0; i < nNpc; i++) {
            NpcT n = npcs.get(i);
            if (n == null) {
                data.utf("").s(8).s(9).s(10).b(0);
                continue;
            }
            data.utf(n.name).s(n.head).s(n.body).s(n.leg).b(n.menu.length);
            for (String[] row : n.menu) {
                data.b(row.length);
                for (String s : row) data.utf(s);
            }
        }
        int nMob = ((TreeMap<Integer, MobT>) mobs).lastKey() + 1;
        data.s(nMob);
        for (int i = 0; i < nMob; i++) {
            MobT m = mobs.get(i);
            if (m == null) data.b(0).utf("").s(1).i(1);
            else data.b(m.fly).utf(m.name).s(m.level).i(m.hp);
        }
        int nEff = ((TreeMap<Integer, int[]>) effects).lastKey() + 1;
        data.s(nEff);
        for (int i = 0; i < nEff; i++) {
            int[] e = effects.getOrDefault(i, new int[] {20, 5});
            data.b(e[0]).s(e[1]);
        }
        data.s(exps.length);
        for (long e : exps) data.l(e);
        int[] crystalValues = new int[12];
        for (int i = 0; i < crystalValues.length; i++) crystalValues[i] = items.get(i).value;
        tables = new int[][] {crystalValues, series(12, 0, 50), series(16, 100, 100), series(16, 80, 80),
                series(16, 90, 90), series(16, 5, 5), series(16, 10, 10), series(16, 6, 6), series(16, 8, 8),
                series(11, 50, 50)};
        data.b(tables.length + 7);
        for (int k = 0; k < tables.length; k++) table(data, k, tables[k]);
        // cn..cu, the main quest's upgrade panel: crystal values, crystals needed (clothe, adorn,
        // weapon) and coins (clothe, adorn, weapon) by upgrade level.
        int[][] panel = {crystalValues, tables[7], tables[8], tables[6], tables[3], tables[4], tables[2]};
        for (int k = 0; k < panel.length; k++) table(data, 10 + k, panel[k]);
        data.i(crystalValues.length);
        bundle.add(data);

        Out item = new Out(-28, -88).b(1).s(4);
        int nItem = ((TreeMap<Integer, ItemT>) items).lastKey() + 1;
        item.s(nItem);
        for (int i = 0; i < nItem; i++) {
            ItemT t = items.get(i);
            if (t == null) item.b(30).b(2).utf("").s(1).s(0).s(-1).bool(false);
            else item.b(t.type).b(t.gender).utf(t.name).s(t.level).s(t.icon).s(t.part).bool(t.upToUp);
        }
        bundle.add(item);

        Out map = new Out(-28, -89).b(1).s(maps.size());
        for (MapT m : maps.values()) {
            map.s(m.id).utf(m.name).b(m.maxZone).b(m.flags).b(0).b(0).s(m.w).s(m.h);
            // Drawn tiles (1 = the ground's top row, 2 = below it), then the types: air above the
            // ground row, solid ground from it down.
            for (int row = 0; row < m.h; row++) for (int col = 0; col < m.w; col++) map.s(row < m.ground ? 0 : row == m.ground ? 1 : 2);
            for (int row = 0; row < m.h; row++) for (int col = 0; col < m.w; col++) map.s(row < m.ground ? 0 : SOLID);
            map.b(m.gates.size());
            for (Gate g : m.gates) map.s(g.minX).s(g.minY).s(g.maxX).s(g.maxY).s(g.target);
        }
        bundle.add(map);

        bundle.add(tableMessage(0, parts()));
        bundle.add(tableMessage(1, images()));
        bundle.add(tableMessage(2, effectsTable()));
        bundle.add(tableMessage(3, arrows()));
        bundle.add(tableMessage(4, skillPaints()));
    }

    /** {@code n} values from {@code first}, each step doubling the increment {@code inc}. */
    private static int[] series(int n, int first, int inc) {
        int[] v = new int[n];
        for (int i = 0; i < n; i++) v[i] = i == 0 ? first : v[i - 1] + inc * (1 << (i - 1));
        return v;
    }

    private static void table(Out o, int key, int[] v) {
        o.b(key).s(v.length);
        for (int x : v) o.i(x);
    }

    private static Out tableMessage(int table, Out blob) {
        byte[] body = blob.body();
        return new Out(-28, -86).b(table).i(body.length).raw(body);
    }

    /** Parts: id % 4 is the type (head, body, leg, weapon); every frame shows the image of that type. */
    private static Out parts() {
        int[] frames = {8, 18, 10, 2};
        Out o = new Out(0).s(PART_COUNT);
        for (int id = 0; id < PART_COUNT; id++) {
            int type = id % 4;
            o.b(type);
            for (int k = 0; k < frames[type]; k++) o.s(type).b(0).b(0);
        }
        return o;
    }

    static final int PART_COUNT = 20;
    /** Placeholder images: ids 0..7, flat squares on one sheet. */
    private static final Color[] COLORS = {new Color(0xE8C39E), new Color(0x3B6EA5), new Color(0x2F3B4C),
            new Color(0xA0A0A0), new Color(0xC04040), new Color(0x40A0C0), new Color(0xE0A030), new Color(0x70B050)};

    private static Out images() {
        int side = 12;
        BufferedImage sheet = new BufferedImage(side * COLORS.length, side, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        for (int i = 0; i < COLORS.length; i++) {
            g.setColor(COLORS[i]);
            g.fillRect(i * side, 0, side, side);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(sheet, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Out o = new Out(0).s(1).i(png.size()).raw(png.toByteArray()).s(COLORS.length);
        for (int i = 0; i < COLORS.length; i++) o.s(i).b(0).s(i * side).s(0).s(side).s(side);
        return o;
    }

    /** Character effects 0..63 (the client reads 57 and 62), one frame each. */
    private static Out effectsTable() {
        Out o = new Out(0).s(64);
        for (int i = 0; i < 64; i++) o.s(i).b(1).s(5).b(0).b(0);
        return o;
    }

    private static Out arrows() {
        return new Out(0).s(1).s(0).s(3).s(3).s(3);
    }

    /** One skill paint per skill template, slot = template id. */
    private Out skillPaints() {
        Out o = new Out(0).s(skills.size());
        for (SkillT s : skills.values()) {
            o.s(s.id).s(s.id).b(0);
            for (int info = 0; info < 2; info++) {
                o.b(1).b(0);
                for (int k = 0; k < 12; k++) o.s(0);
            }
        }
        return o;
    }
}
