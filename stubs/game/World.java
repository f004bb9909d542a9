package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in game server: accounts' characters, the maps and their zones, movement and combat,
 * and the dispatch of every request (numbered in s1's *Requests and MessageFactory) to its handler. Runs on the world thread only.
 */
final class World {
    static final int ZONE_CAPACITY = 20;
    static final int MAX_CHARS = 3;
    static final long OWNER_MS = 10_000L, GROUND_MS = 60_000L, MOB_HIT_MS = 2_500L, PASS_MS = 6_000L;

    /** One (map, zone): its players, mobs and ground items. */
    final class Zone {
        final Content.MapT map;
        final int id;
        final List<Player> players = new ArrayList<>();
        final List<Mob> mobs = new ArrayList<>();
        final Map<Integer, Ground> ground = new LinkedHashMap<>();

        Zone(Content.MapT map, int id) {
            this.map = map;
            this.id = id;
            for (int[] m : map.mobs) mobs.add(new Mob(mobs.size(), content.mobs.get(m[0]), m[1], m[2], 0));
            // Every farm map keeps one Tà Thú: its first mob kind, stronger, boss kind 3.
            if ((map.flags & 2) != 0 && !map.mobs.isEmpty()) {
                int[] m = map.mobs.get(map.mobs.size() / 2);
                mobs.add(new Mob(mobs.size(), content.mobs.get(map.mobs.get(0)[0]), m[1], m[2], 3));
            }
        }

        void send(Out m, Player except) {
            for (Player p : players) if (p != except) p.conn.send(m);
        }
    }

    static final class Mob {
        final int id, x, y, levelBoss;
        final Content.MobT t;
        final int maxHp;
        int hp, status = 2;
        long respawnAt, nextHitAt;
        Player aggro;

        Mob(int id, Content.MobT t, int x, int y, int levelBoss) {
            this.id = id;
            this.t = t;
            this.x = x;
            this.y = y;
            this.levelBoss = levelBoss;
            this.maxHp = levelBoss == 3 ? t.hp * 10 : t.hp;
            this.hp = maxHp;
        }

        boolean alive() {
            return status == 2;
        }

        void write(Out o) {
            o.s(id).s(t.id).s(x).s(y).i(hp).i(maxHp).s(t.level).b(status).b(levelBoss).bool(t.boss || levelBoss > 0);
        }
    }

    static final class Ground {
        final int id, x, y;
        final Player.Item item;
        final int owner;
        final long ownedUntil, expiresAt;

        Ground(int id, Player.Item item, int x, int y, int owner, long now) {
            this.id = id;
            this.item = item;
            this.x = x;
            this.y = y;
            this.owner = owner;
            this.ownedUntil = now + OWNER_MS;
            this.expiresAt = now + GROUND_MS;
        }

        void write(Out o) {
            o.s(id).s(item.t.id).s(x).s(y).i(owner);
        }
    }

    static final class Party {
        final List<Player> members = new ArrayList<>();
        final Set<Integer> invited = new LinkedHashSet<>();
        final Set<Integer> asked = new LinkedHashSet<>();
        boolean locked;

        Player leader() {
            return members.get(0);
        }
    }

    static final class Trade {
        final int id;
        final Player a, b;
        final Map<Player, int[]> offers = new HashMap<>();
        final Map<Player, Integer> xu = new HashMap<>();
        final Set<Player> accepted = new LinkedHashSet<>();

        Trade(int id, Player a, Player b) {
            this.id = id;
            this.a = a;
            this.b = b;
        }

        Player partner(Player p) {
            return p == a ? b : a;
        }
    }

    final GameServer server;
    final Content content;
    final Random rnd = new Random(20260927L);
    final Items items;
    final Npcs npcs;
    final Social social;
    /** The accounts' characters; they outlive a stop and a new start on the same Accounts. */
    static final class Roster {
        final Map<String, List<Player>> chars = new HashMap<>();
        int nextCharId = 1;
    }

    private final Roster roster;
    private final Map<String, GameServer.Conn> online = new HashMap<>();
    final Map<Integer, Player> players = new HashMap<>();
    private final Map<Long, Zone> zones = new HashMap<>();
    private int nextGroundId = 1;
    int nextTradeId = 1;

    World(GameServer server, Content content, Roster roster) {
        this.server = server;
        this.content = content;
        this.roster = roster;
        items = new Items(this);
        npcs = new Npcs(this);
        social = new Social(this);
    }

    // ---- dispatch ------------------------------------------------------------------

    void handle(GameServer.Conn c, byte cmd, DataInputStream in) throws IOException {
        if (cmd == -27) {
            byte[] key = new byte[8];
            rnd.nextBytes(key);
            c.send(new Out(-27).b(key.length).raw(key));
            return;
        }
        if (cmd == -29) {
            login(c, in.readByte(), in);
            return;
        }
        if (cmd == -28) {
            notMap(c, in.readByte(), in);
            return;
        }
        Player p = c.player;
        if (p == null) return;
        if (cmd == -30) {
            int sub = in.readByte();
            if (sub == 116) npcs.cave(p, in);
            else if (sub == 118) npcs.diag(p, in);
            else if (sub == -86) social.kick(p, in.readByte());
            return;
        }
        long now = System.currentTimeMillis();
        switch (cmd) {
            case 1: move(p, in.readShort(), in.readShort()); break;
            case 2: changeMap(p); break;
            case 3: changeZone(p, in.readByte(), in.readByte()); break;
            case 36: zoneList(p); break;
            case 93: viewInfo(p, in.readUTF()); break;
            case 40: attack(p, in, now); break;
            case 41: selectSkill(p, in.readShort()); break;
            case 42: buffLive(p, in.readInt(), now); break;
            case 43: changePk(p, in.readByte()); break;
            case 44: upSkill(p, in.readShort(), in.readByte()); break;
            case 45: upPotential(p, in.readByte(), in.readShort()); break;
            case 46: returnTown(p); break;
            case 47: wakeUp(p); break;
            case 48: if (!p.dead) die(p, null); break;
            case 74: buffSelf(p, now); break;
            case 62: case 63: case 64: case 65: case 55: npcs.handle(p, cmd, in); break;
            case 70: case 71: case 72: case 73: case 75: case 76: case 77: case 78: case 79: case 80:
            case 81: case 82: case 83: case 84: case 61: case 90: case 91: case 92: case 94: case 95:
            case 100: case 101: case 102: case 103: case 104:
                social.handle(p, cmd, in);
                break;
            case 10: case 11: case 12: case 13: case 14: case 15: case 16: case 18: case 19: case 21:
            case 22: case 23: case 24: case 28: case 30: case 31: case 32: case 54:
                items.handle(p, cmd, in, now);
                break;
            default:
                notice(p, "Chức năng này chưa có ở máy chủ thay thế.");
        }
    }

    // ---- accounts and characters -----------------------------------------------------

    private void login(GameServer.Conn c, int sub, DataInputStream in) throws IOException {
        switch (sub) {
            case -124: case 3: case 4: {
                int version = in.readUnsignedByte(), flags = in.readUnsignedShort();
                if (version == 1 && flags == 1) c.send(new Out(-29, sub).b(1).s(1));
                break;
            }
            case -127: {
                String user = in.readUTF(), pass = in.readUTF();
                if (!server.accounts.passwordMatches(user, pass)) {
                    c.send(notice("Sai tài khoản hoặc mật khẩu."));
                } else {
                    accept(c, user);
                }
                break;
            }
            case -123: {
                int kind = in.readByte();
                String credential = in.readUTF();
                in.readUTF();
                in.readUTF();
                in.readByte();
                boolean remember = in.readByte() == 1;
                String user = kind == 1 ? server.accounts.redeemTicket(credential)
                        : kind == 2 ? server.accounts.tokenOwner(credential) : null;
                if (user == null) {
                    c.send(new Out(-29, -119).b(kind == 2 ? 2 : 1)
                            .utf(kind == 2 ? "Phiên đăng nhập đã hết hạn." : "Mã đăng nhập đã hết hạn hoặc đã dùng."));
                    break;
                }
                accept(c, user);
                if (kind == 1 && remember) sendToken(c);
                break;
            }
            case -120:
                if (c.account != null) sendToken(c);
                break;
            default:
                break;
        }
    }

    private void sendToken(GameServer.Conn c) {
        String token = server.accounts.issueToken(c.account);
        if (token != null) c.send(new Out(-29, -121).utf(token).utf(""));
    }

    /** A login is accepted: an older connection of the account is closed, then the data bundle and the roster go out. */
    private void accept(GameServer.Conn c, String user) {
        GameServer.Conn old = online.get(user);
        if (old != null && old != c) {
            old.sendAndClose(notice("Tài khoản đã đăng nhập ở một thiết bị khác."));
            disconnected(old);
        }
        if (c.player != null) leaveWorld(c.player);
        c.account = user;
        online.put(user, c);
        c.send(new Out(-29, -119).b(0).utf(""));
        for (Out m : content.bundle) c.send(m);
        c.send(charList(user));
    }

    private Out charList(String user) {
        List<Player> list = roster.chars.computeIfAbsent(user, k -> new ArrayList<>());
        Out o = new Out(-29, -126).b(list.size());
        for (Player p : list) {
            o.utf(p.name).b(p.gender).b(p.classId).s(p.level).s(p.head()).s(p.bodyPart()).s(p.leg()).s(p.weapon());
        }
        return o;
    }

    private void notMap(GameServer.Conn c, int sub, DataInputStream in) throws IOException {
        if (c.account == null) return;
        switch (sub) {
            case -125: createChar(c, in.readUTF().trim(), in.readByte()); break;
            case -126: selectChar(c, in.readUTF()); break;
            default:
                break;
        }
    }

    private void createChar(GameServer.Conn c, String name, int gender) {
        List<Player> list = roster.chars.computeIfAbsent(c.account, k -> new ArrayList<>());
        String refused = null;
        if (!name.matches("[a-z0-9]{1,20}")) refused = "Tên nhân vật gồm 1–20 ký tự a-z hoặc 0-9.";
        else if (named(name) != null) refused = "Tên nhân vật đã có người dùng.";
        else if (list.size() >= MAX_CHARS) refused = "Mỗi tài khoản có tối đa " + MAX_CHARS + " nhân vật.";
        if (refused != null) {
            c.send(notice(refused));
            return;
        }
        Player p = new Player(roster.nextCharId++, name, gender == 0 ? 0 : 1);
        String[] s = content.start;
        p.mapId = p.lastVillage = Content.num(s[1]);
        p.x = Content.num(s[2]);
        p.y = content.maps.get(p.mapId).groundY();
        p.yen = Content.num(s[3]);
        p.xu = Content.num(s[4]);
        p.luong = Content.num(s[5]);
        p.bag = new Player.Item[Content.num(s[6])];
        p.box = new Player.Item[Content.num(s[7])];
        for (String entry : s[8].split(",")) {
            String[] iq = entry.split(":");
            p.give(content.items.get(Content.num(iq[0])), Content.num(iq[1]));
        }
        p.skills.put(0, 1);
        p.selectedSkill = 0;
        p.hp = p.maxHp();
        p.mp = p.maxMp();
        list.add(p);
        c.send(charList(c.account));
    }

    /** A character of any account, online or not. */
    Player named(String name) {
        for (List<Player> list : roster.chars.values()) for (Player p : list) if (p.name.equals(name)) return p;
        return null;
    }

    /** A character's level (exp 0, hp and mp full), sent to its client when online (tests, admin call). */
    void setLevel(String name, int level) {
        Player p = named(name);
        if (p == null) throw new IllegalArgumentException("no character " + name);
        p.level = Math.max(1, Math.min(level, content.exps.length - 1));
        p.exp = 0;
        p.hp = p.maxHp();
        p.mp = p.maxMp();
        if (p.conn != null) {
            p.conn.send(stats(p));
            npcs.progress(p, "level", p.level, 0);
        }
    }

    /** Test seam: a character's main task, not yet taken, sent to its client when online. */
    void setTask(String name, int taskId) {
        Player p = named(name);
        if (p == null) throw new IllegalArgumentException("no character " + name);
        p.taskId = taskId;
        p.taskIndex = -1;
        p.taskCount = 0;
        if (p.conn != null) p.conn.send(npcs.taskMain(p));
    }

    /** Test seam: items put into a character's bag, sent to its client when online. */
    void give(String name, int itemId, int qty) {
        Player p = named(name);
        Content.ItemT t = content.items.get(itemId);
        if (p == null || t == null) throw new IllegalArgumentException("no character " + name + " or item " + itemId);
        if (!p.give(t, qty)) throw new IllegalStateException(Items.BAG_FULL);
        if (p.conn != null) p.conn.send(bag(p));
    }

    private void selectChar(GameServer.Conn c, String name) {
        Player p = null;
        for (Player q : roster.chars.getOrDefault(c.account, List.of())) if (q.name.equals(name)) p = q;
        if (p == null) {
            c.send(notice("Không có nhân vật " + name + "."));
            return;
        }
        if (c.player != null) leaveWorld(c.player);
        c.player = p;
        p.conn = c;
        players.put(p.id, p);
        npcs.rollDay(p);
        sendMe(p);
        c.send(skills(p));
        c.send(items.list(17, p.body));
        c.send(npcs.taskMain(p));
        for (Player.Order o : p.orders) if (o != null) c.send(npcs.order(o));
        c.send(npcs.dailyState(p));
        c.send(social.partyList(null));
        p.diagSession = rnd.nextLong() & Long.MAX_VALUE;
        Content.MapT map = content.maps.get(p.mapId);
        enter(p, map, Math.min(p.zoneId, map.maxZone - 1), p.x, p.y);
        c.send(new Out(-30, 118).b(0).b(1).i(p.id).l(p.diagSession));
    }

    Player byName(String name) {
        for (Player p : players.values()) if (p.name.equals(name)) return p;
        return null;
    }

    void disconnected(GameServer.Conn c) {
        if (c.account != null && online.get(c.account) == c) online.remove(c.account);
        if (c.player != null) leaveWorld(c.player);
        c.player = null;
    }

    private void leaveWorld(Player p) {
        social.leaving(p);
        leaveZone(p);
        players.remove(p.id);
        p.conn = null;
    }

    // ---- maps, zones and movement --------------------------------------------------------

    Zone zone(Content.MapT map, int zone) {
        return zones.computeIfAbsent((long) map.id * 1000 + zone, k -> new Zone(map, zone));
    }

    private void leaveZone(Player p) {
        Zone z = p.zone;
        if (z == null) return;
        z.players.remove(p);
        p.zone = null;
        z.send(new Out(9).i(p.id), null);
        for (Mob m : z.mobs) if (m.aggro == p) m.aggro = null;
    }

    /** Puts the player on a map and zone at (x, y) and sends MAP_INFO; the zone's others see it enter. */
    void enter(Player p, Content.MapT map, int zone, int x, int y) {
        if (p.trade != null) social.endTrade(p.trade, 1, "Giao dịch đã bị hủy.");
        leaveZone(p);
        Zone z = zone(map, zone);
        p.mapId = map.id;
        p.zoneId = zone;
        p.x = Math.max(0, Math.min(map.pixelWidth(), x));
        p.y = y;
        if (map.village()) p.lastVillage = map.id;
        p.zone = z;
        mapInfo(p);
        Out enter = new Out(8);
        p.writePlayer(enter);
        z.send(enter, null);
        z.players.add(p);
        // The party's members see which of them are on their map now (s1.Party.character).
        if (p.party != null) {
            Out list = social.partyList(p.party);
            for (Player q : p.party.members) q.conn.send(list);
        }
        npcs.progress(p, "explore", map.id, 1);
    }

    void mapInfo(Player p) {
        Zone z = p.zone;
        Content.MapT map = z.map;
        Out o = new Out(2).s(map.id).b(z.id).s(p.x).s(p.y);
        o.b(map.npcs.size());
        for (int[] n : map.npcs) o.s(n[0]).s(n[1]).s(n[2]).b(0);
        o.s(z.mobs.size());
        for (Mob m : z.mobs) m.write(o);
        o.s(z.ground.size());
        for (Ground g : z.ground.values()) g.write(o);
        int others = 0;
        for (Player q : z.players) if (q != p) others++;
        o.b(others);
        for (Player q : z.players) if (q != p) q.writePlayer(o);
        p.conn.send(o);
    }

    private void move(Player p, int x, int y) {
        Content.MapT map = p.zone.map;
        p.x = Math.max(0, Math.min(map.pixelWidth(), x));
        p.y = Math.max(0, Math.min(map.h * Content.TILE, y));
        p.zone.send(new Out(1).i(p.id).s(p.x).s(p.y), p);
    }

    private void changeMap(Player p) {
        long now = System.currentTimeMillis();
        List<Content.Gate> gates = p.zone.map.gates;
        // The client's village trip asks while it still walks to the map's first waypoint (the hunt
        // may walk it elsewhere meanwhile): off every gate, one goes through the first.
        Content.Gate g = gates.isEmpty() ? null : gates.get(0);
        int slack = Content.TILE;
        for (Content.Gate at : gates) {
            if (p.x >= at.minX - slack && p.x <= at.maxX + slack && p.y >= at.minY - slack && p.y <= at.maxY + slack) {
                g = at;
                break;
            }
        }
        if (g == null) {
            notice(p, "Không có lối đi ở đây.");
            return;
        }
        Content.MapT to = content.maps.get(g.target);
        int x = g.arriveX;
        // A door inside a map is in the way of whoever walks past it (the client changes map
        // in any waypoint): back through it within PASS_MS, one steps out on its far side.
        if (g.door >= 0 && p.fromMap == to.id && now - p.fromAt < PASS_MS) {
            x = g.door + (p.fromX < g.door ? 4 : -4) * Content.TILE;
        }
        p.fromMap = p.zone.map.id;
        p.fromX = p.x;
        p.fromAt = now;
        enter(p, to, p.zoneId < to.maxZone ? p.zoneId : 0, x, g.arriveY);
    }

    private void changeZone(Player p, int zone, int bagIndex) {
        Content.MapT map = p.zone.map;
        if (bagIndex >= 0) {
            Player.Item it = bagIndex < p.bag.length ? p.bag[bagIndex] : null;
            if (it == null || (it.t.id != 35 && it.t.id != 37)) {
                notice(p, "Cần Giấy chuyển khu để đổi khu.");
                return;
            }
        } else if (!map.hasNpc(13)) {
            notice(p, "Ở đây không có Người giữ khu.");
            return;
        }
        if (zone < 0 || zone >= map.maxZone) {
            notice(p, "Khu " + zone + " không có trên bản đồ này.");
            return;
        }
        if (zone != p.zoneId && zone(map, zone).players.size() >= ZONE_CAPACITY) {
            notice(p, "Khu " + zone + " đã đầy.");
            return;
        }
        if (bagIndex >= 0) {
            items.consume(p, bagIndex, 1);
            p.conn.send(bag(p));
        }
        enter(p, map, zone, p.x, p.y);
    }

    private void zoneList(Player p) {
        Content.MapT map = p.zone.map;
        Out o = new Out(36).b(map.maxZone);
        for (int i = 0; i < map.maxZone; i++) {
            Zone z = zones.get((long) map.id * 1000 + i);
            Set<Party> parties = new LinkedHashSet<>();
            if (z != null) for (Player q : z.players) if (q.party != null) parties.add(q.party);
            o.b(z == null ? 0 : z.players.size()).b(parties.size());
        }
        p.conn.send(o);
    }

    private void viewInfo(Player p, String name) {
        Player q = byName(name);
        if (q == null) {
            notice(p, name + " không trực tuyến.");
            return;
        }
        Out o = new Out(93);
        q.writePlayer(o);
        o.b(q.body.length);
        for (Player.Item it : q.body) Player.Item.write(o, it);
        p.conn.send(o);
    }

    // ---- fighting ---------------------------------------------------------------------------

    private Content.SkillT attackSkill(Player p) {
        Content.SkillT s = content.skills.get(p.selectedSkill);
        if (s != null && s.type == 1 && p.skills.getOrDefault(s.id, 0) > 0) return s;
        for (Map.Entry<Integer, Integer> e : p.skills.entrySet()) {
            Content.SkillT t = content.skills.get(e.getKey());
            if (t.type == 1 && e.getValue() > 0) return t;
        }
        return null;
    }

    private void attack(Player p, DataInputStream in, long now) throws IOException {
        in.readByte();
        int[] mobIds = new int[in.readByte()];
        for (int i = 0; i < mobIds.length; i++) mobIds[i] = in.readShort();
        int[] charIds = new int[in.readByte()];
        for (int i = 0; i < charIds.length; i++) charIds[i] = in.readInt();
        Content.SkillT s = attackSkill(p);
        if (p.dead || s == null) return;
        int point = p.skills.get(s.id);
        if (p.mp < s.mana(point) || now < p.skillReadyAt.getOrDefault(s.id, 0L) - 200) return;
        Zone z = p.zone;
        List<Mob> hitMobs = new ArrayList<>();
        for (int id : mobIds) {
            Mob m = id >= 0 && id < z.mobs.size() ? z.mobs.get(id) : null;
            if (m != null && m.alive() && inReach(p, s, m.x, m.y) && hitMobs.size() < s.maxFight) hitMobs.add(m);
        }
        List<Player> hitChars = new ArrayList<>();
        for (int id : charIds) {
            Player q = players.get(id);
            if (q != null && q.zone == z && !q.dead && q != p && (p.typePk != 0 || q.typePk != 0 || z.map.pk())
                    && (p.party == null || p.party != q.party) && inReach(p, s, q.x, q.y)
                    && hitMobs.size() + hitChars.size() < s.maxFight) {
                hitChars.add(q);
            }
        }
        if (hitMobs.isEmpty() && hitChars.isEmpty()) return;
        p.mp -= s.mana(point);
        p.skillReadyAt.put(s.id, now + s.coolDown);
        Out o = new Out(40).i(p.id).s(s.id).b(hitMobs.size());
        List<Mob> died = new ArrayList<>();
        for (Mob m : hitMobs) {
            boolean crit = rnd.nextInt(10) == 0;
            int dmg = roll(p.damage(point)) * (crit ? 3 : 2) / 2;
            m.hp = Math.max(0, m.hp - dmg);
            m.aggro = p;
            if (m.nextHitAt < now) m.nextHitAt = now + MOB_HIT_MS / 2;
            o.s(m.id).i(dmg).i(m.hp).bool(crit);
            if (m.hp == 0) died.add(m);
        }
        o.b(hitChars.size());
        List<Player> killed = new ArrayList<>();
        for (Player q : hitChars) {
            int dmg = roll(p.damage(point)) / 2;
            q.hp = Math.max(0, q.hp - dmg);
            o.i(q.id).i(dmg).i(q.hp);
            if (q.hp == 0) killed.add(q);
        }
        z.send(o, null);
        p.conn.send(stats(p));
        for (Mob m : died) mobDie(z, m, p, now);
        for (Player q : killed) die(q, p);
    }

    private boolean inReach(Player p, Content.SkillT s, int x, int y) {
        return Math.abs(p.x - x) <= s.dx + 2 * Content.TILE && Math.abs(p.y - y) <= s.dy + 2 * Content.TILE;
    }

    int roll(int base) {
        return Math.max(1, base * (90 + rnd.nextInt(21)) / 100);
    }

    private void mobDie(Zone z, Mob m, Player killer, long now) {
        m.status = 0;
        m.aggro = null;
        m.respawnAt = now + m.t.respawnMs;
        z.send(new Out(45).s(m.id).i(killer.id), null);
        List<Player> sharers = new ArrayList<>();
        if (killer.party != null) {
            for (Player q : killer.party.members) if (q.zone == z && !q.dead) sharers.add(q);
        } else {
            sharers.add(killer);
        }
        long exp = m.t.exp() * (m.levelBoss == 3 ? 10 : 1) * (sharers.size() > 1 ? 12 : 10) / 10 / sharers.size();
        for (Player q : sharers) {
            long gain = q.effects.containsKey(32) ? exp * 3 : exp;
            boolean up = q.addExp(Math.max(1, gain), content.exps);
            if (q == killer) q.yen += m.t.level * 5;
            q.conn.send(stats(q));
            if (up) npcs.progress(q, "level", q.level, 0);
            npcs.killed(q, m);
        }
        for (int id : m.t.drops) {
            if (rnd.nextInt(100) < 40) drop(z, new Player.Item(content.items.get(id), 1), m.x + rnd.nextInt(41) - 20, m.y, killer.id, now);
        }
        Content.Step step = npcs.step(killer);
        if (step != null && step.kind.equals("drop") && step.param == m.t.id && rnd.nextInt(100) < 70) {
            drop(z, new Player.Item(content.items.get(step.item), 1), m.x, m.y, killer.id, now);
        }
    }

    void drop(Zone z, Player.Item item, int x, int y, int owner, long now) {
        Ground g = new Ground(nextGroundId++ & 0x7FFF, item, x, y, owner, now);
        z.ground.put(g.id, g);
        Out o = new Out(13);
        g.write(o);
        z.send(o, null);
    }

    void die(Player p, Player killer) {
        p.hp = 0;
        p.dead = true;
        p.conn.send(new Out(47));
        if (killer != null) {
            killer.pkCount++;
            long loss = content.exps[Math.min(p.level, content.exps.length - 1)] / 20;
            p.exp -= loss;
            if (p.exp < 0) {
                p.expDown += (int) p.exp;
                p.exp = 0;
            }
            p.conn.send(stats(p));
            pk(killer);
        }
        pk(p);
    }

    /** PLAYER_PK: others' pk mode and hp (and counters) to the zone. */
    void pk(Player p) {
        if (p.zone != null) p.zone.send(new Out(49).i(p.id).b(p.typePk).i(p.hp).i(p.maxHp()).s(p.pkCount).i(p.expDown), null);
    }

    void revive(Player p, int hpPercent) {
        p.dead = false;
        p.hp = Math.max(1, p.maxHp() * hpPercent / 100);
        p.mp = Math.max(p.mp, p.maxMp() * hpPercent / 100);
        p.conn.send(new Out(48).i(p.hp).i(p.mp).s(p.x).s(p.y));
        pk(p);
    }

    private void returnTown(Player p) {
        if (!p.dead) return;
        Content.MapT village = content.maps.get(p.lastVillage);
        p.dead = false;
        p.hp = p.maxHp();
        p.mp = p.maxMp();
        int x = Content.num(content.start[2]);
        p.conn.send(new Out(48).i(p.hp).i(p.mp).s(x).s(village.groundY()));
        enter(p, village, Math.min(p.zoneId, village.maxZone - 1), x, village.groundY());
    }

    private void wakeUp(Player p) {
        if (!p.dead) return;
        if (p.luong < 1) {
            notice(p, "Cần 1 lượng để hồi sinh tại chỗ.");
            return;
        }
        p.luong -= 1;
        revive(p, 100);
        p.conn.send(stats(p));
    }

    private void selectSkill(Player p, int id) {
        if (p.skills.getOrDefault(id, 0) > 0) p.selectedSkill = id;
    }

    private void buffSelf(Player p, long now) {
        Content.SkillT s = content.skills.get(p.selectedSkill);
        if (s == null || s.type != 2 || p.dead) return;
        if (!cast(p, s, now)) return;
        effect(p, p, s.classId, 30_000L, s.id);
        // A buff with a reach also reaches the caster's party on its map (HSXA's remote buff).
        if (p.party != null && s.dx > 0) {
            for (Player q : p.party.members) {
                if (q != p && q.zone == p.zone && !q.dead) effect(p, q, s.classId, 30_000L, s.id);
            }
        }
    }

    /** Spends the skill's mana and starts its cooldown; false when it is not ready. */
    private boolean cast(Player p, Content.SkillT s, long now) {
        int point = p.skills.getOrDefault(s.id, 0);
        if (point == 0 || p.mp < s.mana(point) || now < p.skillReadyAt.getOrDefault(s.id, 0L) - 200) return false;
        p.mp -= s.mana(point);
        p.skillReadyAt.put(s.id, now + s.coolDown);
        p.conn.send(stats(p));
        return true;
    }

    /** A dead character is revived with the caster's revive skill (type 4), a living one buffed with its buff (type 2). */
    private void buffLive(Player p, int charId, long now) {
        Player q = players.get(charId);
        Content.SkillT s = null;
        for (int id : p.skills.keySet()) {
            Content.SkillT t = content.skills.get(id);
            if (t.type == (q != null && q.dead ? 4 : 2) && p.skills.get(id) > 0) s = t;
        }
        if (q == null || s == null || q.zone != p.zone || p.dead) return;
        if (!cast(p, s, now)) return;
        if (q.dead) {
            revive(q, 50);
        } else {
            effect(p, q, s.classId, 30_000L, s.id);
        }
    }

    /** EFFECT_ADD for the target, seen by its zone. */
    void effect(Player by, Player target, int effectId, long lengthMs, int param) {
        long now = System.currentTimeMillis();
        target.effects.put(effectId, new long[] {now, lengthMs, param});
        Out o = new Out(18).i(target.id).b(effectId).i((int) (now / 1000)).i((int) lengthMs).s(param);
        if (target.zone != null) target.zone.send(o, null);
    }

    private void changePk(Player p, int mode) {
        if (mode < 0 || mode > 3) return;
        p.typePk = mode;
        pk(p);
        p.conn.send(stats(p));
    }

    private void upSkill(Player p, int id, int points) {
        Content.SkillT s = content.skills.get(id);
        int have = p.skills.getOrDefault(id, 0);
        String refused = s == null || (s.classId != p.classId && s.classId != 0) ? "Không học được kỹ năng này."
                : points < 1 || have + points > s.maxPoint ? "Kỹ năng đã tối đa."
                : p.sPoint < points ? "Không đủ điểm kỹ năng."
                : p.level < s.levelNeed(have + points) ? "Cần cấp " + s.levelNeed(have + points) + "." : null;
        if (refused != null) {
            notice(p, refused);
            return;
        }
        p.skills.put(id, have + points);
        p.sPoint -= points;
        p.conn.send(skills(p));
        npcs.progress(p, "skill", 0, points);
    }

    private void upPotential(Player p, int stat, int points) {
        if (stat < 0 || stat >= p.potential.length || points < 1 || points > p.pPoint) {
            notice(p, "Không đủ điểm tiềm năng.");
            return;
        }
        p.potential[stat] += points;
        p.pPoint -= points;
        p.conn.send(stats(p));
        npcs.progress(p, "potential", 0, points);
    }

    // ---- the tick -----------------------------------------------------------------------------

    void tick(long now) {
        for (Zone z : zones.values()) {
            if (z.players.isEmpty() && z.ground.isEmpty()) continue;
            for (Mob m : z.mobs) {
                if (!m.alive()) {
                    if (now >= m.respawnAt) {
                        m.status = 2;
                        m.hp = m.maxHp;
                        Out o = new Out(46);
                        m.write(o);
                        z.send(o, null);
                    }
                    continue;
                }
                Player t = m.aggro;
                if (t == null || now < m.nextHitAt) continue;
                if (t.zone != z || t.dead || Math.abs(t.x - m.x) > 12 * Content.TILE) {
                    m.aggro = null;
                    continue;
                }
                m.nextHitAt = now + MOB_HIT_MS;
                int dmg = roll(m.t.damage() * (m.levelBoss == 3 ? 2 : 1));
                t.hp = Math.max(0, t.hp - dmg);
                z.send(new Out(44).s(m.id).i(t.id).i(dmg).i(t.hp), null);
                if (t.hp == 0) die(t, null);
            }
            for (java.util.Iterator<Ground> it = z.ground.values().iterator(); it.hasNext(); ) {
                Ground g = it.next();
                if (now >= g.expiresAt) {
                    it.remove();
                    z.send(new Out(14).s(g.id).i(-1), null);
                }
            }
        }
        for (Player p : players.values()) {
            for (java.util.Iterator<Map.Entry<Integer, long[]>> it = p.effects.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Integer, long[]> e = it.next();
                if (now >= e.getValue()[0] + e.getValue()[1]) {
                    it.remove();
                    if (p.zone != null) p.zone.send(new Out(19).i(p.id).b(e.getKey()), null);
                }
            }
        }
    }

    // ---- messages --------------------------------------------------------------------------------

    static Out notice(String text) {
        return new Out(-26).utf(text);
    }

    void notice(Player p, String text) {
        p.conn.send(notice(text));
    }

    /** ME_INFO, then BAG and BOX, which the client's ME_INFO empties. */
    void sendMe(Player p) {
        Out o = new Out(5);
        p.writeMe(o);
        p.conn.send(o);
        p.conn.send(bag(p));
        p.conn.send(items.list(16, p.box));
    }

    Out stats(Player p) {
        Out o = new Out(6);
        p.writeStats(o);
        return o;
    }

    Out bag(Player p) {
        Out o = new Out(10).b(p.bag.length);
        for (Player.Item it : p.bag) Player.Item.write(o, it);
        return o.i(p.xu).i(p.yen).i(p.luong);
    }

    Out skills(Player p) {
        List<Content.SkillT> own = new ArrayList<>();
        for (Content.SkillT s : content.skills.values()) {
            if (p.skills.getOrDefault(s.id, 0) > 0) own.add(s);
        }
        Out o = new Out(43).b(own.size());
        for (Content.SkillT s : own) o.s(s.id).b(p.skills.get(s.id));
        return o.s(p.selectedSkill).s(p.sPoint);
    }

    long today() {
        return LocalDate.now().toEpochDay();
    }
}
