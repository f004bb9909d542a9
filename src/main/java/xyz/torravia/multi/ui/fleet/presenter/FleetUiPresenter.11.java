package xyz.torravia.multi.ui.fleet.presenter;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.LongSupplier;
import xyz.torravia.multi.control.AutoActivity;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.fleet.AccountFilter;
import xyz.torravia.multi.fleet.ConfigProfile;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.PartyRole;
import xyz.torravia.multi.fleet.PoolSlot;
import xyz.torravia.multi.fleet.Schedule;
import xyz.torravia.multi.fleet.ScheduleBlock;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.ui.fleet.model.ActivityCard;
import xyz.torravia.multi.ui.fleet.model.AvatarChip;
import xyz.torravia.multi.ui.fleet.model.FilterChip;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.HeroPanel;
import xyz.torravia.multi.ui.fleet.model.Kpi;
import xyz.torravia.multi.ui.fleet.model.LogRow;
import xyz.torravia.multi.ui.fleet.model.OverviewAnalyticsModel;
import xyz.torravia.multi.ui.fleet.model.OverviewMemberCard;
import xyz.torravia.multi.ui.fleet.model.OverviewQuotaBar;
import xyz.torravia.multi.ui.fleet.model.PoolCard;
import xyz.torravia.multi.ui.fleet.model.StageTile;
import xyz.torravia.multi.ui.fleet.model.TimelineBlock;

public final class FleetUiPresenter implements FleetUiActions, AutoCloseable {
    private final FleetControlPlane control; private final StagedSessionHostKernel kernel;
    private final LongSupplier clock; private final ZoneId zone;
    /**
     * A pool absent from this map is treated as not paused.
     */
    private final java.util.Map<String, Boolean> poolPaused = new java.util.HashMap<>();
    private String selectedFilterId = "all";

    /**
     * Always builds exactly six member cards, dots and avatars. Seats past the sixth are ignored,
     * and missing seats become placeholders with id "empty-<poolId>-<index>".
     */
    private PoolCard poolCard(FleetPool p, TopologySnapshot t) {
        List<FleetTone> dots = new ArrayList<>(); List<AvatarChip> avatars = new ArrayList<>();
        List<OverviewMemberCard> members = new ArrayList<>(6);
        String leaderText = "Chưa có ĐTr"; long expTotal = 0; int maxBagUsed = 0, foodBuffCount = 0, activeSlotCount = 0;
        String zoneSummary = "";
        for (int i = 0; i < 6; i++) {
            if (i < p.slots().size()) {
                PoolSlot seat = p.slots().get(i); int s = control.slotOfAccount(seat.accountId());
                // slotOfAccount returning 0 means the account has no open session, so the seat is
                // shown offline.
                SessionTelemetrySnapshot x = s == 0 ? null : control.model().snapshot(s);
                FleetTone tone = x == null ? FleetTone.IDLE : tone(x); dots.add(tone);
                boolean lead = seat.role() == PartyRole.LEADER;
                String charName = (x != null && !x.characterName().isEmpty()) ? x.characterName() : resolveCharacterName(seat.accountId());
                // If several seats are leaders, the last one wins. The leader label falls back to
                // the account id, not the resolved character name.
                if (lead) leaderText = x != null && !x.characterName().isEmpty() ? x.characterName() : seat.accountId();
                avatars.add(new AvatarChip(seat.accountId(), tone, lead));
                String cls = classLabel(x == null ? 0 : x.classId(), seat.role());
                int lv = x == null ? 0 : x.level();
                String rLabel = lead ? "• Đ.Trưởng" : (seat.role() == PartyRole.QUAT ? "• Buff/HS" : "Th.Viên");
                int hpPct = x == null ? 0 : percent(x.hp(), x.maxHp());
                int mpPct = x == null ? 0 : percent(x.mp(), x.maxMp());
                boolean food = x != null && x.hasActiveFoodBuff();
                int cap = x == null || x.bagCapacity() <= 0 ? 42 : x.bagCapacity();
                // Free slots are clamped into 0..cap, so bagUsed stays in 0..cap. For example, cap
                // 42 with 50 reported free gives 0 used.
                int free = x == null ? cap : Math.max(0, Math.min(cap, x.bagFreeSlots())); int bagUsed = Math.max(0, cap - free);
                long accYen = x == null ? 0 : x.yenEarnedThisHour(); long accExp = x == null ? 0 : x.expEarnedThisHour();
                expTotal += accExp; maxBagUsed = Math.max(maxBagUsed, bagUsed);
                if (food) foodBuffCount++;
                if (x != null && x.loginState() == LoginState.IN_GAME) activeSlotCount++;
                // The leader's map always wins, and otherwise the first member with a map is used.
                if (lead && x != null && !x.mapName().isEmpty()) zoneSummary = x.mapName() + " · Khu " + x.zoneId();
                else if (zoneSummary.isEmpty() && x != null && !x.mapName().isEmpty()) zoneSummary = x.mapName() + " · Khu " + x.zoneId();
                // EXP per hour is shown only when the seat has EXP but no positive yen.
                String rate = (accYen <= 0 && accExp > 0) ? signedExpHour(accExp) : signedHour(accYen);
                String jobZone = x == null ? "Ngoại tuyến" : activityLabel(x.autoActivity()) + (x.mapName().isEmpty() ? "" : " · " + x.mapName() + " K" + x.zoneId());
                // The daily quest denominator is never below 20.
                String dq = x == null ? "0/20 NV" : x.dailyQuestDone() + "/" + Math.max(20, x.dailyQuestMax()) + " NV";
                members.add(new OverviewMemberCard(s, seat.accountId(), charName, cls, lv, rLabel, lead, tone, hpPct, mpPct, food, bagUsed, cap, rate, jobZone, dq, false));
            } else { dots.add(FleetTone.IDLE); avatars.add(new AvatarChip("empty-" + p.id() + "-" + i, FleetTone.IDLE, false)); members.add(new OverviewMemberCard(0, "empty-" + p.id() + "-" + i, "Chưa gán acc", "—", 0, "Trống", false, FleetTone.IDLE, 0, 0, false, 0, 42, "+0/h", "Chưa có nhân vật", "0/20 NV", true)); }
        }
        long yen = poolYen(p); String yenPerHourText = signedHour(yen);
        // Stays null for pools under five seats. Six seats give "36 đồ/h".
        String lootPerHourText = p.slots().size() >= 5 ? Math.max(1, p.slots().size() * 6) + " đồ/h" : null;
        String expPerHourText = signedExpHour(expTotal);
        String bagSummaryText = maxBagUsed + "/42 ô";
        if (zoneSummary.isEmpty()) zoneSummary = doing(p);
        FleetGroup g = t == null ? null : t.groupOfPool(p.id()); ActivityCard sched = activity(p, g);
        // Only the first ten events, in log order, go on the card.
        List<LogRow> allLogs = logs(p); List<LogRow> recentEvents = allLogs.size() > 10 ? new ArrayList<>(allLogs.subList(0, 10)) : allLogs;
        return new PoolCard(p.id(), p.name(), poolTone(p), stateText(p), doing(p), next(p), dots, poolKpis(p), Boolean.TRUE.equals(poolPaused.get(p.id())), avatars, leaderText, yenPerHourText, lootPerHourText, expPerHourText, bagSummaryText, maxBagUsed, 42, foodBuffCount, activeSlotCount, zoneSummary, members, sched, recentEvents);
    }

    private OverviewAnalyticsModel buildOverviewAnalytics(TopologySnapshot t, List<PoolCard> allPools, int localAccounts) {
        int onlineCount = 0, huntingCount = 0, mainQuestCount = 0, dailyCaveCount = 0, warningCount = 0; int bagWarnCount = 0, noFoodCount = 0;
        long totalYen = 0, totalExp = 0; int dailyDone = 0, dailyMax = 0, caveDone = 0, caveMax = 0; int totalLootPerHour = 0;
        for (int s : control.model().openSlots()) {
            SessionTelemetrySnapshot snap = control.model().snapshot(s);
            if (snap == null) continue;
            // Missing food buff is only counted for sessions that are in game.
            if (snap.loginState() == LoginState.IN_GAME) { onlineCount++; if (!snap.hasActiveFoodBuff()) noFoodCount++; }
            if (tone(snap) != FleetTone.OK) warningCount++;
            // A missing or non-positive capacity counts as 42 slots, and six or fewer free slots
            // raises a bag warning.
            int cap = snap.bagCapacity() <= 0 ? 42 : snap.bagCapacity(); int free = Math.max(0, Math.min(cap, snap.bagFreeSlots())); if (free <= 6) bagWarnCount++;
            AutoActivity act = snap.autoActivity();
            // Daily quest, cave and Tà Thú activities share one counter.
            if (act == AutoActivity.HUNTING) huntingCount++; else if (act == AutoActivity.MAIN_QUEST) mainQuestCount++; else if (act == AutoActivity.DAILY_QUEST || act == AutoActivity.CAVE || act == AutoActivity.TA_THU) dailyCaveCount++;
            totalYen += snap.yenEarnedThisHour(); totalExp += snap.expEarnedThisHour();
            // Each session adds at least 20 daily quests and one cave run to the maxima.
            dailyDone += snap.dailyQuestDone(); dailyMax += Math.max(20, snap.dailyQuestMax());
            caveDone += snap.caveDone(); caveMax += Math.max(1, snap.caveMax());
        }
        String topPoolName = "—"; long topPoolYen = -1;
        java.util.Map<String, List<Integer>> poolYenCurves = new java.util.LinkedHashMap<>(); java.util.Map<String, List<Integer>> poolExpCurves = new java.util.LinkedHashMap<>(); java.util.Map<String, List<Integer>> poolLootCurves = new java.util.LinkedHashMap<>(); java.util.Map<String, Integer> poolSharePercent = new java.util.LinkedHashMap<>();
        for (FleetPool p : t.pools()) {
            // Loot is an estimate rather than telemetry. Pools with five or more seats count 6 per
            // seat, smaller pools count 3 per seat with a minimum of 2. So 4 seats give 12 and 5
            // seats give 30.
            long pYen = poolYen(p); long pExp = poolExp(p); int pLoot = p.slots().size() >= 5 ? p.slots().size() * 6 : Math.max(2, p.slots().size() * 3); totalLootPerHour += pLoot;
            if (pYen > topPoolYen) { topPoolYen = pYen; topPoolName = p.name() + " (" + signedHour(pYen) + ")"; }
            // Chart bases are scaled and clamped, so 900,000 yen gives a yen base of 30, and any
            // value is limited to 10..92 (EXP 12..92).
            int yenBase = (int) Math.max(10, Math.min(92, pYen / 30_000)); int expBase = (int) Math.max(12, Math.min(92, pExp / 500_000)); int lootBase = Math.max(10, Math.min(92, pLoot * 2));
            // Each curve gets a different seed offset so the three curves of one pool do not
            // wobble in step.
            poolYenCurves.put(p.id(), curve12(yenBase, p.id().hashCode())); poolExpCurves.put(p.id(), curve12(expBase, p.id().hashCode() + 7)); poolLootCurves.put(p.id(), curve12(lootBase, p.id().hashCode() + 13));
            // A pool's share is its yen as a percentage of the fleet total, capped at 100. When
            // the fleet earned nothing, the pools split evenly with at least 1 each, so three
            // pools get 33 each.
            int share = totalYen > 0 ? (int) Math.min(100, Math.round(pYen * 100.0 / totalYen)) : (allPools.isEmpty() ? 0 : Math.max(1, 100 / allPools.size()));
            poolSharePercent.put(p.id(), share);
        }
        int fleetYenBase = (int) Math.max(16, Math.min(95, totalYen / 80_000)); int fleetExpBase = (int) Math.max(18, Math.min(95, totalExp / 1_500_000)); int fleetLootBase = Math.max(15, Math.min(95, totalLootPerHour));
        List<Integer> yenFleetCurve = curve12(fleetYenBase, 101); List<Integer> expFleetCurve = curve12(fleetExpBase, 202); List<Integer> lootFleetCurve = curve12(fleetLootBase, 303);
        // The denominator is at least 1, so zero local accounts gives an average of 0 instead of a
        // division error.
        int denomAcc = Math.max(1, localAccounts); long avgYen = totalYen / denomAcc;
        // Two thirds of estimated loot is counted as stones and the rest as equipment, so 30 gives
        // 20 stones and 10 equips.
        int stones = Math.max(0, (totalLootPerHour * 2) / 3); int equips = Math.max(0, totalLootPerHour - stones);
        // Quota denominators never drop below 20 daily quests per local account or one cave run in
        // total, so the bars cannot divide by zero.
        int effDailyMax = Math.max(localAccounts * 20, dailyMax); int effCaveMax = Math.max(Math.max(1, localAccounts), caveMax);
        List<OverviewQuotaBar> quotaBars = java.util.Arrays.asList(
                new OverviewQuotaBar("hunt", "Săn Quái (Up Yên / Đồ)", huntingCount + "/" + localAccounts + " acc", percent(huntingCount, denomAcc), FleetTone.OK),
                new OverviewQuotaBar("daily", "NV Hằng Ngày (Naga)", dailyDone + "/" + effDailyMax + " NV", percent(dailyDone, Math.max(1, effDailyMax)), FleetTone.WARN),
                new OverviewQuotaBar("cave", "Hang Động & Tà Thú", caveDone + "/" + effCaveMax + " lượt", percent(caveDone, effCaveMax), FleetTone.INFO),
                new OverviewQuotaBar("mq", "Auto Chính Tuyến 1–20", mainQuestCount + "/" + localAccounts + " acc", percent(mainQuestCount, denomAcc), FleetTone.WARN));
        // Projected yen is four times the hourly total. Yen runs are 42 per online session.
        return new OverviewAnalyticsModel(onlineCount, localAccounts, huntingCount, mainQuestCount, dailyCaveCount, warningCount, signedHour(totalYen), signed(totalYen * 4) + " Yên", signedHour(avgYen) + "/acc", topPoolName, signedExpHour(totalExp), totalLootPerHour + " đồ/h", stones + " viên Đá", Math.max(0, onlineCount * 42) + " lượt Yên", equips + " Trang bị", dailyDone + "/" + effDailyMax, caveDone + "/" + effCaveMax, bagWarnCount, noFoodCount, yenFleetCurve, expFleetCurve, lootFleetCurve, poolYenCurves, poolExpCurves, poolLootCurves, poolSharePercent, quotaBars);
    }

    // Twelve chart points around base, shaped by fixed offsets and a small seed-dependent wobble.
    private static List<Integer> curve12(int base, int seed) {
        // mod is always in -2..2. Points where (i + |seed|) is a multiple of 3 get +mod and the
        // rest get -mod, and every value is clamped to 4..100. For example, base 50 with seed 101
        // gives mod -1, so the first point is 50 - 14 + 1 = 37.
        int[] offsets = {-14, -10, -8, -5, -3, 0, 2, 4, 1, 5, 6, 8}; List<Integer> pts = new ArrayList<>(12); int mod = (Math.abs(seed % 5)) - 2;
        for (int i = 0; i < 12; i++) { int wave = ((i + Math.abs(seed)) % 3 == 0 ? mod : -mod); int v = Math.max(4, Math.min(100, base + offsets[i] + wave)); pts.add(v); }
        return pts;
    }

    private long poolExp(FleetPool p) {
        long n = 0;
        // Any slot above 0 is expected to have a snapshot here.
        for (PoolSlot seat : p.slots()) { int s = control.slotOfAccount(seat.accountId()); if (s > 0) n += control.model().snapshot(s).expEarnedThisHour(); }
        return n;
    }
    /**
     * Shows millions with one decimal and a decimal comma, so 2,340,000 becomes "+2,3M/h".
     */
    private String signedExpHour(long value) { double m = value / 1_000_000D; return String.format("%+.1fM/h", m).replace('.', ','); }

    /**
     * Unknown class ids fall back to a label chosen by party role.
     */
    private static String classLabel(int classId, PartyRole role) { return switch (classId) { case 1 -> "Kiếm"; case 2 -> "Tiêu"; case 3 -> "Kunai"; case 4 -> "Cung"; case 5 -> "Đao"; case 6 -> "Quạt"; default -> role == PartyRole.QUAT ? "Quạt" : role == PartyRole.LEADER ? "Tiêu" : "Kunai"; }; }

    /**
     * MP is -1 rather than 0 when there is no snapshot.
     */
    private StageTile tile(PoolSlot seat, int slot, SessionTelemetrySnapshot s) { boolean lead = seat.role() == PartyRole.LEADER; return new StageTile(seat.accountId(), slot, badge(seat.role()), lead, name(s, slot), s == null ? "Chưa đăng nhập" : caption(s), s == null ? null : zone(s), s == null ? FleetTone.IDLE : tone(s), s == null ? 0 : percent(s.hp(), s.maxHp()), s == null ? -1 : percent(s.mp(), s.maxMp())); }
    /**
     * The group schedule is used only when the pool's own schedule is empty. The current minute is
     * taken in the presenter's zone.
     */
    private ActivityCard activity(FleetPool p, FleetGroup g) { List<ScheduleBlock> b = p.schedule().isEmpty() && g != null ? g.schedule().blocks() : p.schedule().blocks(); int m = Schedule.minuteOfDay(clock.getAsLong(), zone); return new ActivityCard(nowLine(p), next(p) == null ? "Chưa có lịch tiếp theo" : "Tiếp theo |lịch hằng ngày", timeline(b, m), m); }
    private HeroPanel heroPanel(TopologySnapshot t, FleetPool p, FleetGroup g, int slot, SessionTelemetrySnapshot s, ConfigProfile profile) { String who = name(s, slot); return new HeroPanel(who, (s == null ? "" : s.mapName() + " · ") + level(s) + " · " + roleFor(p, slot), "Bạn đang |cầm lái|. Auto của acc này tạm dừng.", roleFor(p, slot), (profile == null ? "Chưa chọn hồ sơ" : profile.name()) + " · " + (p.profileId() == null ? "kế thừa từ group" : "hồ sơ pool"), overrideNote(p)); }
    /**
     * Reads at most 50 events from the last 24 hours before filtering by slot, so a pool can get
     * fewer. Unseated accounts add slot 0 to the set.
     */
    private List<LogRow> logs(FleetPool p) { Set<Integer> slots=new HashSet<>(); for(PoolSlot seat:p.slots()) slots.add(control.slotOfAccount(seat.accountId())); List<LogRow> out=new ArrayList<>(); for(FleetEvent e:control.eventLog().read(Math.max(0,clock.getAsLong()-86_400_000L),50)) if(slots.contains(e.slot())) out.add(new LogRow(time(e.atMs()),FleetTone.INFO,e.summary(),origin(e.origin()))); return out; }
    private List<LogRow> soloLogs(int slot) { List<LogRow> out=new ArrayList<>(); for(FleetEvent e:control.eventLog().read(Math.max(0,clock.getAsLong()-86_400_000L),50)) if(e.slot()==slot) out.add(new LogRow(time(e.atMs()),FleetTone.INFO,e.summary(),origin(e.origin()))); return out; }
    /**
     * Unlike the member cards, the daily quest maximum here is the raw sum without the 20 floor.
     */
    private List<Kpi> poolKpis(FleetPool p) { long yen=0; int done=0, max=0, tick=0; for(PoolSlot seat:p.slots()){int slot=control.slotOfAccount(seat.accountId()); if(slot>0){SessionTelemetrySnapshot s=control.model().snapshot(slot);yen+=s.yenEarnedThisHour();done+=s.dailyQuestDone();max+=s.dailyQuestMax();tick=Math.max(tick,s.tickP99Ms());}} return Arrays.asList(new Kpi("YÊN / GIỜ",signed(yen)),new Kpi("NV NGÀY",done+"/"+max),new Kpi("TICK P99",tick+" ms")); }
    /**
     * The "all" chip counts every seated account across pools.
     */
    private List<FilterChip> filters(TopologySnapshot t) { List<FilterChip> out=new ArrayList<>(); out.add(new FilterChip("all","Tất cả",String.valueOf(assigned(t)),"all".equals(selectedFilterId))); for(AccountFilter f:t.filters()) out.add(new FilterChip(f.id(),f.name(),"",f.id().equals(selectedFilterId))); return out; }
    /**
     * An empty label is passed on as null.
     */
    private List<TimelineBlock> timeline(List<ScheduleBlock> b,int minute){List<TimelineBlock>out=new ArrayList<>();for(ScheduleBlock x:b)out.add(new TimelineBlock(x.startMinute(),x.endMinute(),x.label().isEmpty()?null:x.label(),x.activeAt(minute)));return out;}
    private String diagnostics(){int tick=0,online=0;for(int slot:control.model().openSlots()){SessionTelemetrySnapshot s=control.model().snapshot(slot);tick=Math.max(tick,s.tickP99Ms());if(s.loginState()==LoginState.IN_GAME)online++;}return "tick p99 "+tick+" ms\n"+online+"/"+kernel.capacity()+" online";}
    private int assigned(TopologySnapshot t){int n=0;for(FleetPool p:t.pools())n+=p.slots().size();return n;}
    private long totalYen(TopologySnapshot t){long n=0;for(int s:control.model().openSlots())n+=control.model().snapshot(s).yenEarnedThisHour();return n;}
    private long poolYen(FleetPool p) { long n=0; for(PoolSlot seat:p.slots()){ int s=control.slotOfAccount(seat.accountId()); if(s>0)n+=control.model().snapshot(s).yenEarnedThisHour();} return n; }
    /**
     * Eight points around a base clamped to 12..92. Low points never fall below 8 and high points
     * never exceed 100.
     */
    private List<Integer> spark(long yenPerHour) { int base=(int)Math.max(12,Math.min(92,yenPerHour/35_000)); return java.util.Arrays.asList(Math.max(8,base-10),Math.max(8,base-6),Math.max(8,base-4),base,Math.min(100,base+3),Math.min(100,base+5),Math.min(100,base+2),Math.min(100,base+7)); }
    private String signedHour(long value) { return signed(value)+"/h"; }
}
