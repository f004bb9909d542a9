package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stand-in game server: chat relay, party, friends, clan and trade between two characters (requests numbered in s1.SocialRequests and s1.TradeRequests). */
final class Social {
    static final int PARTY_MAX = 6;
    static final String SEEDED_CLAN = "Sương Mù";

    /** A clan: member names in join order (the first is the leader) and its log. */
    static final class Clan {
        final String name;
        final Set<String> members = new LinkedHashSet<>();
        final List<String> log = new ArrayList<>();

        Clan(String name) {
            this.name = name;
        }
    }

    private final World w;
    private final Map<String, Clan> clans = new LinkedHashMap<>();
    /** Who asked whom: friend requests and trade invites (by char id). */
    private final Map<Integer, Set<String>> friendAsks = new HashMap<>();
    private final Map<Integer, Set<Integer>> tradeInvites = new HashMap<>();

    Social(World w) {
        this.w = w;
        clans.put(SEEDED_CLAN, new Clan(SEEDED_CLAN));
    }

    void handle(Player p, byte cmd, DataInputStream in) throws IOException {
        switch (cmd) {
            case 70: p.zone.send(chat(70, p, in.readUTF()), p); break;
            case 71: {
                Player to = w.byName(in.readUTF());
                String text = in.readUTF();
                if (to == null) w.notice(p, "Người chơi không trực tuyến.");
                else to.conn.send(chat(71, p, text));
                break;
            }
            case 72: {
                String text = in.readUTF();
                if (p.party == null) w.notice(p, "Bạn chưa có nhóm.");
                else for (Player q : p.party.members) if (q != p) q.conn.send(chat(-20, p, text));
                break;
            }
            case 73: {
                String text = in.readUTF();
                Clan c = clans.get(p.clan);
                if (c == null) w.notice(p, "Bạn chưa có gia tộc.");
                else for (String name : c.members) {
                    Player q = w.byName(name);
                    if (q != null && q != p) q.conn.send(chat(73, p, text));
                }
                break;
            }
            case 75: create(p); break;
            case 76: invite(p, w.byName(in.readUTF())); break;
            case 77: acceptInvite(p, w.players.get(in.readInt())); break;
            case 78: leave(p); break;
            case 79: askToJoin(p, w.byName(in.readUTF())); break;
            case 80: acceptJoin(p, w.byName(in.readUTF())); break;
            case 81: {
                boolean locked = in.readBoolean();
                if (p.party != null && p.party.leader() == p) {
                    p.party.locked = locked;
                    sendParty(p.party);
                }
                break;
            }
            case 82: findParties(p); break;
            case 61: changeLeader(p, in.readByte()); break;
            case 83: addFriend(p, w.byName(in.readUTF())); break;
            case 84: acceptFriend(p, in.readUTF()); break;
            case 90: tradeInvite(p, w.players.get(in.readInt())); break;
            case 91: tradeAccept(p, w.players.get(in.readInt())); break;
            case 92: tradeLock(p, in); break;
            case 94: tradeConfirm(p); break;
            case 95: if (p.trade != null) endTrade(p.trade, 1, "Giao dịch đã bị hủy."); break;
            case 100: case 101: case 102: clanInfo(p, cmd); break;
            case 103: clanInvite(p, w.players.get(in.readInt())); break;
            case 104: clanAsk(p, w.players.get(in.readInt())); break;
            default: break;
        }
    }

    private static Out chat(int cmd, Player from, String text) {
        return new Out(cmd).i(from.id).utf(from.name).utf(text);
    }

    /** A character leaves the world: its trade ends, it leaves its party. */
    void leaving(Player p) {
        if (p.trade != null) endTrade(p.trade, 1, p.name + " đã rời đi.");
        if (p.party != null) leave(p);
        tradeInvites.remove(p.id);
    }

    // ---- party ---------------------------------------------------------------------

    Out partyList(World.Party party) {
        Out o = new Out(75).bool(party != null && party.locked).b(party == null ? 0 : party.members.size());
        if (party != null) for (Player q : party.members) o.i(q.id).utf(q.name).b(q.classId).s(q.level);
        return o;
    }

    private void sendParty(World.Party party) {
        Out o = partyList(party);
        for (Player q : party.members) q.conn.send(o);
    }

    private void create(Player p) {
        if (p.party != null) {
            if (p.party.leader() != p) w.notice(p, "Bạn đã có nhóm.");
            return;
        }
        p.party = new World.Party();
        p.party.members.add(p);
        sendParty(p.party);
    }

    private void invite(Player p, Player to) {
        if (to == null || to == p) {
            w.notice(p, "Người chơi không trực tuyến.");
            return;
        }
        if (p.party == null) create(p);
        if (p.party.leader() != p) {
            w.notice(p, "Chỉ đội trưởng mới mời được.");
        } else if (to.party != null) {
            w.notice(p, to.name + " đã có nhóm.");
        } else if (p.party.members.size() >= PARTY_MAX) {
            w.notice(p, "Nhóm đã đủ người.");
        } else {
            p.party.invited.add(to.id);
            to.conn.send(new Out(76).i(p.id).utf(p.name));
        }
    }

    private void acceptInvite(Player p, Player leader) {
        World.Party party = leader == null ? null : leader.party;
        if (party == null || party.leader() != leader || !party.invited.remove(p.id)) {
            w.notice(p, "Lời mời vào nhóm không còn.");
        } else {
            join(p, party);
        }
    }

    private void join(Player p, World.Party party) {
        if (p.party == party) return; // already in it: an ask and an invite that crossed
        if (p.party != null) {
            w.notice(p, "Bạn đã có nhóm.");
        } else if (party.members.size() >= PARTY_MAX) {
            w.notice(p, "Nhóm đã đủ người.");
        } else {
            party.members.add(p);
            p.party = party;
            sendParty(party);
        }
    }

    private void askToJoin(Player p, Player leader) {
        World.Party party = leader == null ? null : leader.party;
        if (party != null && p.party == party) return;
        if (party == null || party.leader() != leader) {
            w.notice(p, "Người này không phải đội trưởng.");
        } else if (party.locked) {
            w.notice(p, "Nhóm đã khóa.");
        } else {
            party.asked.add(p.id);
            leader.conn.send(new Out(79).i(p.id).utf(p.name));
        }
    }

    private void acceptJoin(Player p, Player asker) {
        World.Party party = p.party;
        if (asker == null || party == null || party.leader() != p || !party.asked.remove(asker.id)) {
            w.notice(p, "Không có lời xin vào nhóm này.");
        } else {
            join(asker, party);
        }
    }

    private void leave(Player p) {
        World.Party party = p.party;
        if (party == null) return;
        party.members.remove(p);
        p.party = null;
        if (p.conn != null) p.conn.send(partyList(null));
        if (!party.members.isEmpty()) sendParty(party);
    }

    /** Kick (-30/-86): the leader removes the member at a party slot. */
    void kick(Player p, int slot) {
        World.Party party = p.party;
        if (party == null || party.leader() != p || slot < 1 || slot >= party.members.size()) return;
        leave(party.members.get(slot));
    }

    private void changeLeader(Player p, int slot) {
        World.Party party = p.party;
        if (party == null || party.leader() != p || slot < 1 || slot >= party.members.size()) return;
        Player next = party.members.remove(slot);
        party.members.add(0, next);
        sendParty(party);
    }

    private void findParties(Player p) {
        Set<World.Party> seen = new LinkedHashSet<>();
        for (Player q : w.players.values()) {
            if (q.mapId == p.mapId && q.party != null && !q.party.locked) seen.add(q.party);
        }
        Out o = new Out(82).b(seen.size());
        for (World.Party party : seen) o.utf(party.leader().name).b(party.members.size()).s(party.leader().level);
        p.conn.send(o);
    }

    // ---- friends -----------------------------------------------------------------------

    private void addFriend(Player p, Player to) {
        if (to == null || to == p) {
            w.notice(p, "Người chơi không trực tuyến.");
            return;
        }
        friendAsks.computeIfAbsent(to.id, k -> new HashSet<>()).add(p.name);
        to.conn.send(new Out(83).utf(p.name));
    }

    private void acceptFriend(Player p, String name) {
        Player from = w.byName(name);
        Set<String> asks = friendAsks.get(p.id);
        if (from == null || asks == null || !asks.remove(name)) {
            w.notice(p, "Không có lời kết bạn này.");
            return;
        }
        p.friends.add(from.name);
        from.friends.add(p.name);
        p.conn.send(friendList(p));
        from.conn.send(friendList(from));
    }

    private Out friendList(Player p) {
        Out o = new Out(84).b(p.friends.size());
        for (String f : p.friends) o.utf(f).bool(w.byName(f) != null);
        return o;
    }

    // ---- trade -------------------------------------------------------------------------

    private void tradeInvite(Player p, Player to) {
        if (to == null || to == p || to.zone != p.zone) {
            w.notice(p, "Người chơi không ở gần.");
        } else if (p.trade != null || to.trade != null) {
            w.notice(p, "Đang có giao dịch khác.");
        } else {
            tradeInvites.computeIfAbsent(to.id, k -> new HashSet<>()).add(p.id);
            to.conn.send(new Out(90).i(p.id).utf(p.name));
        }
    }

    private void tradeAccept(Player p, Player from) {
        Set<Integer> invites = tradeInvites.get(p.id);
        if (from == null || invites == null || !invites.remove(from.id) || from.zone != p.zone
                || from.trade != null || p.trade != null) {
            w.notice(p, "Lời mời giao dịch không còn.");
            return;
        }
        World.Trade t = new World.Trade(w.nextTradeId++, from, p);
        from.trade = p.trade = t;
        from.conn.send(new Out(91).i(t.id).i(p.id).utf(p.name));
        p.conn.send(new Out(91).i(t.id).i(from.id).utf(from.name));
    }

    private void tradeLock(Player p, DataInputStream in) throws IOException {
        int session = in.readInt();
        int[] slots = new int[in.readByte()];
        for (int i = 0; i < slots.length; i++) slots[i] = in.readByte();
        int xu = in.readInt();
        World.Trade t = p.trade;
        if (t == null || t.id != session || t.offers.containsKey(p)) return;
        boolean ok = xu >= 0 && xu <= p.xu && java.util.Arrays.stream(slots).distinct().count() == slots.length;
        for (int s : slots) ok &= s >= 0 && s < p.bag.length && p.bag[s] != null;
        if (!ok) {
            endTrade(t, 2, "Vật phẩm giao dịch không hợp lệ.");
            return;
        }
        t.offers.put(p, slots);
        t.xu.put(p, xu);
        Out o = new Out(92).b(slots.length);
        for (int s : slots) Player.Item.write(o, p.bag[s]);
        t.partner(p).conn.send(o.i(xu));
    }

    private void tradeConfirm(Player p) {
        World.Trade t = p.trade;
        if (t == null || t.offers.size() < 2 || !t.accepted.add(p)) return;
        t.partner(p).conn.send(new Out(94));
        if (t.accepted.size() < 2) return;
        Player a = t.a, b = t.b;
        int[] fromA = t.offers.get(a), fromB = t.offers.get(b);
        int xuA = t.xu.get(a), xuB = t.xu.get(b);
        boolean ok = xuA <= a.xu && xuB <= b.xu && owned(a, fromA) && owned(b, fromB)
                && a.freeSlots(a.bag) + fromA.length >= fromB.length && b.freeSlots(b.bag) + fromB.length >= fromA.length;
        if (!ok) {
            endTrade(t, 2, "Giao dịch thất bại: hành trang không đủ chỗ hoặc vật phẩm đã đổi.");
            return;
        }
        List<Player.Item> toB = take(a, fromA), toA = take(b, fromB);
        for (Player.Item it : toA) a.receive(it);
        for (Player.Item it : toB) b.receive(it);
        a.xu += xuB - xuA;
        b.xu += xuA - xuB;
        endTrade(t, 0, "Giao dịch thành công.");
        a.conn.send(w.bag(a));
        b.conn.send(w.bag(b));
    }

    private static boolean owned(Player p, int[] slots) {
        for (int s : slots) if (p.bag[s] == null) return false;
        return true;
    }

    private static List<Player.Item> take(Player p, int[] slots) {
        List<Player.Item> out = new ArrayList<>();
        for (int s : slots) {
            out.add(p.bag[s]);
            p.bag[s] = null;
        }
        return out;
    }

    void endTrade(World.Trade t, int result, String text) {
        t.a.trade = t.b.trade = null;
        Out o = new Out(95).b(result).utf(text);
        for (Player q : new Player[] {t.a, t.b}) if (q.conn != null) q.conn.send(o);
    }

    // ---- clan ------------------------------------------------------------------------------

    private void clanInfo(Player p, byte cmd) {
        Clan c = clans.get(p.clan);
        if (c == null) {
            w.notice(p, "Bạn chưa có gia tộc.");
        } else if (cmd == 100) {
            p.conn.send(new Out(100).utf(c.name).s(c.members.size()).b(1).utf("Gia tộc có " + c.members.size() + " thành viên."));
        } else if (cmd == 101) {
            Out o = new Out(101).b(c.members.size());
            int role = 0;
            for (String name : c.members) {
                Player q = w.byName(name);
                o.utf(name).b(role++ == 0 ? 0 : 1).s(q == null ? 0 : q.level).bool(q != null);
            }
            p.conn.send(o);
        } else {
            Out o = new Out(102).b(c.log.size());
            for (String line : c.log) o.utf(line);
            p.conn.send(o);
        }
    }

    /**
     * A request to join the clan of {@code member}; the seeded clan when that character has none.
     * No client answers an asker, so the clan takes every one.
     */
    private void clanAsk(Player p, Player member) {
        if (!p.clan.isEmpty()) {
            w.notice(p, "Bạn đã có gia tộc.");
            return;
        }
        joinClan(p, clans.get(member == null || member.clan.isEmpty() ? SEEDED_CLAN : member.clan));
    }

    /** An invitation into the own clan; no client answers one, so the invited character joins. */
    private void clanInvite(Player p, Player to) {
        if (p.clan.isEmpty()) {
            w.notice(p, "Bạn chưa có gia tộc.");
        } else if (to == null || to == p) {
            w.notice(p, "Người chơi không trực tuyến.");
        } else if (!to.clan.isEmpty()) {
            w.notice(p, to.name + " đã có gia tộc.");
        } else {
            joinClan(to, clans.get(p.clan));
        }
    }

    private void joinClan(Player p, Clan c) {
        c.members.add(p.name);
        c.log.add(p.name + " vào gia tộc.");
        p.clan = c.name;
        w.sendMe(p);
        clanInfo(p, (byte) 100);
    }
}
