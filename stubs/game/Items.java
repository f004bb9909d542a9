package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/** Stand-in game server: bag, box and body, shops, ground items, upgrade and combine (requests numbered in s1.ItemRequests and s1.InventoryRequests). */
final class Items {
    static final int PICK_NEAR = 60, PICK_FAR = 300;
    static final long VACUUM_GAP_MS = 400L;
    static final int MAX_UPGRADE = 16;
    static final String BAG_FULL = "Hành trang không còn chỗ trống.";

    private final World w;

    Items(World w) {
        this.w = w;
    }

    void handle(Player p, byte cmd, DataInputStream in, long now) throws IOException {
        switch (cmd) {
            case 10: use(p, in.readByte()); break;
            case 11: throwItem(p, in.readByte(), now); break;
            case 12: sell(p, in.readByte(), in.readInt()); break;
            case 13: pick(p, in.readShort(), now); break;
            case 14: buy(p, in.readByte(), in.readByte(), in.readShort()); break;
            case 15: useChangeMap(p, in.readByte(), in.readByte()); break;
            case 16: bagToBox(p, in.readByte()); break;
            case 18: toBag(p, p.body, in.readByte(), 17); break;
            case 19: sort(p); break;
            case 21: upgrade(p, in); break;
            case 22: inlay(p, in); break;
            case 23:
            case 24: crystalCollect(p, in); break;
            case 28: toBag(p, p.box, in.readByte(), 16); break;
            case 30: itemList(p, in.readByte()); break;
            case 31: itemInfo(p, in.readByte(), in.readByte()); break;
            case 32: {
                Player q = w.players.get(in.readInt());
                int index = in.readByte();
                if (q != null && index >= 0 && index < q.body.length && q.body[index] != null) {
                    p.conn.send(info(5, index, q.body[index]));
                }
                break;
            }
            case 54: combine(p, in); break;
            default: break;
        }
    }

    Out list(int cmd, Player.Item[] items) {
        Out o = new Out(cmd).b(items.length);
        for (Player.Item it : items) Player.Item.write(o, it);
        return o;
    }

    private static Player.Item at(Player.Item[] list, int index) {
        return index >= 0 && index < list.length ? list[index] : null;
    }

    void consume(Player p, int bagIndex, int qty) {
        Player.Item it = p.bag[bagIndex];
        it.qty -= qty;
        if (it.qty <= 0) p.bag[bagIndex] = null;
    }

    private void use(Player p, int index) {
        Player.Item it = at(p.bag, index);
        if (it == null) return;
        Content.ItemT t = it.t;
        if (t.level > p.level) {
            w.notice(p, "Cần cấp " + t.level + " để dùng " + t.name + ".");
            return;
        }
        if (t.isBody()) {
            if (t.gender != 2 && t.gender != p.gender) {
                w.notice(p, "Vật phẩm không hợp giới tính.");
                return;
            }
            p.bag[index] = p.body[t.type];
            p.body[t.type] = it;
            p.conn.send(w.bag(p));
            p.conn.send(list(17, p.body));
            w.npcs.progress(p, "equip", t.type, 1);
            return;
        }
        switch (t.type) {
            case 16: p.hp = Math.min(p.maxHp(), p.hp + t.value); break;
            case 17: p.mp = Math.min(p.maxMp(), p.mp + t.value); break;
            case 18: w.effect(p, p, 0, t.value * 1000L, t.level); break;
            case 22: p.caveExtra++; break;
            case 25: {
                if (t.value != p.classId) {
                    w.notice(p, "Sách này không thuộc môn phái của bạn.");
                    return;
                }
                for (Content.SkillT s : w.content.skills.values()) {
                    if (s.classId == p.classId && s.type == 1 && p.skills.getOrDefault(s.id, 0) == 0) {
                        p.skills.put(s.id, 1);
                        break;
                    }
                }
                p.conn.send(w.skills(p));
                break;
            }
            case 24: w.effect(p, p, 32, 30 * 60_000L, 3); break;
            default:
                w.notice(p, "Không dùng được " + t.name + " ở đây.");
                return;
        }
        consume(p, index, 1);
        p.conn.send(w.bag(p));
        p.conn.send(w.stats(p));
        if (t.type == 22) p.conn.send(w.npcs.dailyState(p));
        w.npcs.progress(p, "use", t.id, 1);
    }

    private void useChangeMap(Player p, int index, int entry) {
        Player.Item it = at(p.bag, index);
        int[] to = w.content.teleports;
        if (it == null || it.t.type != 20 || entry < 0 || entry >= to.length) return;
        consume(p, index, 1);
        p.conn.send(w.bag(p));
        Content.MapT map = w.content.maps.get(to[entry]);
        // A village takes the paper to its start, another map to its middle, away from its gates.
        int x = map.village() ? Content.num(w.content.start[2]) : map.pixelWidth() / 2;
        w.enter(p, map, Math.min(p.zoneId, map.maxZone - 1), x, map.groundY());
    }

    private void throwItem(Player p, int index, long now) {
        Player.Item it = at(p.bag, index);
        if (it == null) {
            p.conn.send(new Out(12).b(2).b(index).utf("Không vứt được vật phẩm này."));
            return;
        }
        p.bag[index] = null;
        w.drop(p.zone, it, p.x, p.y, p.id, now);
        p.conn.send(new Out(11).b(2).b(index).i(0).i(p.yen));
        p.conn.send(w.bag(p));
    }

    private void sell(Player p, int index, int qty) {
        Player.Item it = at(p.bag, index);
        String refused = it == null ? "Không có vật phẩm ở ô này."
                : it.t.sell <= 0 ? "Vật phẩm này không bán được."
                : qty < 1 || qty > it.qty ? "Số lượng không hợp lệ." : null;
        if (refused != null) {
            p.conn.send(new Out(12).b(1).b(index).utf(refused));
            return;
        }
        it.qty -= qty;
        if (it.qty == 0) p.bag[index] = null;
        p.yen += it.t.sell * qty;
        p.conn.send(new Out(11).b(1).b(index).i(it.qty).i(p.yen));
        p.conn.send(w.bag(p));
    }

    private void pick(Player p, int id, long now) {
        World.Ground g = p.zone.ground.get(id);
        if (g == null) {
            p.conn.send(new Out(15).s(id).utf("Vật phẩm không còn."));
            return;
        }
        int dist = Math.max(Math.abs(g.x - p.x), Math.abs(g.y - p.y));
        String refused = g.owner != -1 && g.owner != p.id && now < g.ownedUntil ? "Vật phẩm của người khác."
                : dist > PICK_FAR || (dist > PICK_NEAR && now - p.lastPickMs < VACUUM_GAP_MS) ? "Ở quá xa."
                : !p.receive(g.item) ? BAG_FULL : null;
        if (refused != null) {
            p.conn.send(new Out(15).s(id).utf(refused));
            return;
        }
        p.lastPickMs = now;
        p.zone.ground.remove(id);
        p.zone.send(new Out(14).s(id).i(p.id), null);
        p.conn.send(w.bag(p));
        w.npcs.progress(p, "drop", g.item.t.id, 0);
    }

    private void buy(Player p, int typeUI, int index, int qty) {
        int[] shop = w.content.shops.get(typeUI);
        if (shop == null || index < 0 || index >= shop.length || qty < 1) {
            w.notice(p, "Cửa hàng không có món này.");
            return;
        }
        Content.ItemT t = w.content.items.get(shop[index]);
        int currency = w.content.shopCurrency.get(typeUI);
        long price = (long) t.price * qty;
        int have = currency == 0 ? p.xu : currency == 1 ? p.yen : p.luong;
        if (price > have) {
            w.notice(p, "Không đủ " + (currency == 0 ? "xu" : currency == 1 ? "yên" : "lượng") + ".");
            return;
        }
        if (!p.give(t, qty)) {
            w.notice(p, BAG_FULL);
            return;
        }
        if (t.isBody()) {
            for (Player.Item it : p.bag) if (it != null && it.t == t && it.options.isEmpty()) it.options.add(new int[] {0, t.level + 5});
        }
        if (currency == 0) p.xu -= (int) price;
        else if (currency == 1) p.yen -= (int) price;
        else p.luong -= (int) price;
        p.conn.send(w.bag(p));
        w.npcs.progress(p, "buy", t.id, qty);
    }

    private void bagToBox(Player p, int index) {
        Player.Item it = at(p.bag, index);
        if (it == null) return;
        if (!Player.place(p.box, it)) {
            w.notice(p, "Rương đồ không còn chỗ trống.");
            return;
        }
        p.bag[index] = null;
        p.conn.send(w.bag(p));
        p.conn.send(list(16, p.box));
    }

    /** Takes the item at {@code index} of the body (list 17) or the box (list 16) into the bag. */
    private void toBag(Player p, Player.Item[] from, int index, int cmd) {
        Player.Item it = at(from, index);
        if (it == null) return;
        if (!Player.place(p.bag, it)) {
            w.notice(p, BAG_FULL);
            return;
        }
        from[index] = null;
        p.conn.send(w.bag(p));
        p.conn.send(list(cmd, from));
    }

    /** Merges stacks and packs the bag by template id. */
    private void sort(Player p) {
        Player.Item[] bag = p.bag;
        for (int i = 0; i < bag.length; i++) {
            for (int j = i + 1; bag[i] != null && bag[i].t.stack && j < bag.length; j++) {
                if (bag[j] != null && bag[j].t == bag[i].t) {
                    bag[i].qty += bag[j].qty;
                    bag[j] = null;
                }
            }
        }
        Player.Item[] sorted = Arrays.stream(bag).filter(it -> it != null)
                .sorted(Comparator.comparingInt(it -> it.t.id)).toArray(Player.Item[]::new);
        Arrays.fill(bag, null);
        System.arraycopy(sorted, 0, bag, 0, sorted.length);
        p.conn.send(w.bag(p));
    }

    private void itemList(Player p, int typeUI) {
        if (typeUI == 4) {
            p.conn.send(list(16, p.box));
            return;
        }
        int[] shop = w.content.shops.getOrDefault(typeUI, new int[0]);
        Out o = new Out(30).b(typeUI).s(shop.length);
        for (int id : shop) {
            Content.ItemT t = w.content.items.get(id);
            Player.Item.write(o, new Player.Item(t, 1));
            o.b(w.content.shopCurrency.get(typeUI)).i(t.price);
        }
        p.conn.send(o);
    }

    private void itemInfo(Player p, int typeUI, int index) {
        Player.Item it = typeUI == 3 ? at(p.bag, index) : typeUI == 4 ? at(p.box, index) : typeUI == 5 ? at(p.body, index) : null;
        int[] shop = w.content.shops.get(typeUI);
        if (it == null && shop != null && index >= 0 && index < shop.length) it = new Player.Item(w.content.items.get(shop[index]), 1);
        if (it != null) p.conn.send(info(typeUI, index, it));
    }

    private static Out info(int typeUI, int index, Player.Item it) {
        Out o = new Out(31).b(typeUI).b(index);
        Player.Item.write(o, it);
        return o.utf(it.t.desc);
    }

    /** {crystals needed, coins, luong} to upgrade the item from {@code upgrade} (Content.tables). */
    private int[] cost(Content.ItemT t, int upgrade) {
        int kind = t.type == 1 ? 0 : t.type % 2 == 1 ? 2 : 1;
        int[][] tables = w.content.tables;
        return new int[] {tables[6 + kind][upgrade], tables[2 + kind][upgrade], tables[5][upgrade]};
    }

    private void upgrade(Player p, DataInputStream in) throws IOException {
        int typeUI = in.readByte(), index = in.readByte();
        boolean gold = in.readBoolean();
        int[] stones = new int[in.readByte()];
        for (int i = 0; i < stones.length; i++) stones[i] = in.readByte();
        Player.Item target = typeUI == 5 ? at(p.body, index) : at(p.bag, index);
        int worth = 0;
        boolean stonesOk = stones.length > 0 && Arrays.stream(stones).distinct().count() == stones.length;
        for (int s : stones) {
            Player.Item it = at(p.bag, s);
            if (it == null || it.t.type != 26 || it == target) stonesOk = false;
            else worth += it.t.value;
        }
        String refused = target == null || !target.t.isBody() || target.t.type >= 10 ? "Vật phẩm này không nâng cấp được."
                : target.upgrade >= MAX_UPGRADE ? "Vật phẩm đã nâng cấp tối đa."
                : !stonesOk ? "Cần chọn đá nâng cấp." : null;
        int[] cost = target == null ? null : cost(target.t, target.upgrade);
        if (refused == null && cost[1] > (long) p.xu + p.yen) refused = "Không đủ xu và yên.";
        if (refused == null && gold && p.luong < cost[2]) refused = "Không đủ lượng.";
        if (refused != null) {
            p.conn.send(new Out(21).b(1).bool(false).utf(refused));
            return;
        }
        int fromXu = Math.min(p.xu, cost[1]);
        p.xu -= fromXu;
        p.yen -= cost[1] - fromXu;
        if (gold) p.luong -= cost[2];
        for (int s : stones) p.bag[s] = null;
        int rate = Math.min(100, worth * 100 / cost[0] + (gold ? 20 : 0));
        boolean ok = w.rnd.nextInt(100) < rate;
        if (ok) target.upgrade++;
        p.conn.send(new Out(21).b(1).bool(ok).utf(ok ? "Nâng cấp thành công lên +" + target.upgrade + "."
                : "Nâng cấp thất bại (tỉ lệ " + rate + "%)."));
        p.conn.send(w.bag(p));
        if (typeUI == 5) p.conn.send(list(17, p.body));
        if (ok) w.npcs.progress(p, "upgrade", target.t.type, 1);
    }

    /** The bag crystals at the given indexes (distinct); their summed worth, or -1 when one is not a crystal. */
    private int worth(Player p, int[] idx) {
        int worth = Arrays.stream(idx).distinct().count() == idx.length ? 0 : -1;
        for (int i = 0; worth >= 0 && i < idx.length; i++) {
            Player.Item it = at(p.bag, idx[i]);
            worth = it == null || it.t.type != 26 ? -1 : worth + it.t.value;
        }
        return worth;
    }

    private static int[] indexes(DataInputStream in) throws IOException {
        int[] idx = new int[in.readByte()];
        for (int i = 0; i < idx.length; i++) idx[i] = in.readByte();
        return idx;
    }

    /** Pays {@code cost} from xu, the rest from yen; false when both together fall short. */
    private static boolean pay(Player p, int cost) {
        if (cost > (long) p.xu + p.yen) return false;
        int fromXu = Math.min(p.xu, cost);
        p.xu -= fromXu;
        p.yen -= cost - fromXu;
        return true;
    }

    /**
     * Crystal merge (CRYSTAL_COLLECT and its lock form): two or more crystals make the lowest tier
     * worth at least their sum, at the odds of their worth against that tier's, for its collect cost.
     */
    private void crystalCollect(Player p, DataInputStream in) throws IOException {
        int[] idx = indexes(in);
        int[] values = w.content.tables[0];
        int worth = idx.length < 2 ? -1 : worth(p, idx);
        int tier = 1;
        while (tier < values.length - 1 && values[tier] < worth) tier++;
        boolean ok = worth > 0 && worth <= values[tier];
        if (!ok || !pay(p, w.content.tables[1][tier])) {
            p.conn.send(new Out(21).b(3).bool(false).utf(ok ? "Không đủ xu và yên." : "Không luyện được các đá này."));
            return;
        }
        for (int i : idx) p.bag[i] = null;
        Content.ItemT made = w.rnd.nextInt(values[tier]) < worth ? w.content.items.get(tier) : null;
        if (made != null) p.give(made, 1);
        p.conn.send(new Out(21).b(3).bool(made != null).utf(made != null ? "Luyện thành " + made.name + "." : "Luyện đá thất bại."));
        p.conn.send(w.bag(p));
    }

    /**
     * Gem inlay (GEM kind 0): the gem goes into the bag item as an option of its value, at the odds
     * of the crystals' worth against a weapon's first upgrade, for its coins.
     */
    private void inlay(Player p, DataInputStream in) throws IOException {
        int kind = in.readByte(), targetAt = in.readByte(), gemAt = in.readByte();
        Player.Item target = at(p.bag, targetAt), gem = at(p.bag, gemAt);
        int[] idx = indexes(in);
        int worth = idx.length == 0 ? -1 : worth(p, idx);
        String refused = kind != 0 || target == null || !target.t.isBody() ? "Vật phẩm này không khảm được."
                : gem == null || gem.t.type != 27 ? "Cần chọn ngọc để khảm."
                : worth < 0 ? "Cần chọn đá nâng cấp." : !pay(p, w.content.tables[2][0]) ? "Không đủ xu và yên." : null;
        if (refused != null) {
            p.conn.send(new Out(21).b(4).bool(false).utf(refused));
            return;
        }
        for (int i : idx) p.bag[i] = null;
        p.bag[gemAt] = null;
        boolean ok = w.rnd.nextInt(w.content.tables[6][0]) < worth;
        if (ok) target.options.add(new int[] {1, gem.t.value});
        p.conn.send(new Out(21).b(4).bool(ok).utf(ok ? "Khảm " + gem.t.name + " vào " + target.t.name + " thành công." : "Khảm ngọc thất bại."));
        p.conn.send(w.bag(p));
    }

    /** 4^k crystals of one tier become one crystal k tiers up, for the summed combine costs. */
    private void combine(Player p, DataInputStream in) throws IOException {
        int[] idx = new int[in.readByte()];
        for (int i = 0; i < idx.length; i++) idx[i] = in.readByte();
        Player.Item first = idx.length == 0 ? null : at(p.bag, idx[0]);
        int k = Integer.numberOfTrailingZeros(idx.length) / 2;
        boolean ok = first != null && first.t.type == 26 && idx.length >= 4 && idx.length == 1 << (2 * k)
                && Arrays.stream(idx).distinct().count() == idx.length;
        for (int i : idx) ok &= at(p.bag, i) != null && at(p.bag, i).t == (first == null ? null : first.t);
        int top = first == null ? 0 : first.t.id + k;
        Content.ItemT result = w.content.items.get(top);
        ok &= result != null && result.type == 26;
        long cost = 0;
        for (int t = first == null ? 0 : first.t.id; ok && t < top; t++) cost += w.content.tables[9][t];
        if (!ok || cost > p.yen) {
            p.conn.send(new Out(21).b(2).bool(false).utf(ok ? "Không đủ yên để ghép đá." : "Không ghép được các vật phẩm này."));
            return;
        }
        for (int i : idx) p.bag[i] = null;
        p.yen -= (int) cost;
        p.give(result, 1);
        p.conn.send(new Out(21).b(2).bool(true).utf("Ghép thành " + result.name + "."));
        p.conn.send(w.bag(p));
    }
}
