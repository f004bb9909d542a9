package xyz.torravia.multi.fleet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.ui.fleet.model.RuleTemplate;
import xyz.torravia.multi.ui.fleet.model.ScheduleAction;

/**
 * Defaults meta-config: 8 default {@link ConfigProfile}s + 3 default {@link PartyRole} presets +
 * {@link #seedIfEmpty} which writes them in only when the topology has no profiles. All built-ins are
 * {@code builtin=true}.
 */
public final class AutoDefaults {

    public static final String PROFILE_UP_YEN = "up-yen";
    public static final String PROFILE_UP_DO = "up-do";
    public static final String PROFILE_BOSS_HUNT = "boss-hunt";
    public static final String PROFILE_CAVE_DAILY = "cave-daily";
    public static final String PROFILE_NV_HANG_NGAY = "nv-hang-ngay";
    public static final String PROFILE_TA_THU = "ta-thu";
    public static final String PROFILE_IDLE_SAFE = "idle-safe";
    public static final String PROFILE_PK_AM = "pk-am";

    private AutoDefaults() {}

    /** True if these values enable the "risky" toggle (PK Âm). */
    public static boolean enablesRisky(Map<String, Object> values) {
        // Only a real Boolean.TRUE counts. A null map, a missing key, a null value or a
        // non-Boolean value all give false.
        return values != null && Boolean.TRUE.equals(values.get("pvp.autoPkAm"));
    }

    /**
     * Seed the defaults into {@code topology} only if it has no profiles yet. Uses a CAS on the topology
     * version so a concurrent edit isn't clobbered. Returns true if it seeded. Existing groups, pools,
     * filters, non-empty role presets and overrides are carried over.
     */
    public static boolean seedIfEmpty(FleetTopology topology) {
        if (topology == null) return false;
        // The version is read before the snapshot on purpose. If another write lands between the
        // two reads, the stale version makes replaceIfVersion fail instead of overwriting that
        // write. Reading the snapshot first would let a write slip in unnoticed.
        long expected = topology.version();
        TopologySnapshot current = topology.snapshot();
        // Any existing profile turns the whole method into a no-op, so repeated calls never
        // re-seed or touch groups, presets or overrides.
        if (!current.profiles().isEmpty()) return false;
        List<ConfigProfile> profiles = defaultProfiles();
        Map<PartyRole, Map<String, Object>> presets = new EnumMap<>(PartyRole.class);
        for (PartyRole r : PartyRole.values()) {
            Map<String, Object> cur = current.rolePreset(r);
            // Only LEADER, QUAT and MEMBER have defaults. Any other role whose preset is null or
            // empty is stored with a null value.
            presets.put(r, (cur == null || cur.isEmpty()) ? defaultRolePresets().get(r) : cur);
        }
        // Seed a starter group only if there is none; otherwise keep the existing groups.
        List<FleetGroup> groups = new ArrayList<>();
        if (current.groups().isEmpty()) {
            List<String> allPools = new ArrayList<>();
            for (FleetPool p : current.pools()) allPools.add(p.id());
            // The starter group takes every pool id, so right after seeding all pools belong to
            // "g1" and run "up-yen" on the default schedule.
            groups.add(new FleetGroup("g1", "Nhóm 1", allPools, PROFILE_UP_YEN, defaultSchedule(), ReactiveRule.defaults()));
        } else {
            for (FleetGroup g : current.groups()) {
                // Backfill a missing profileId to "up-yen", preserving an existing choice.
                String prof = g.profileId() != null ? g.profileId() : PROFILE_UP_YEN;
                // Backfill an empty schedule/rule list with the defaults, preserving non-empty ones.
                Schedule sched = g.schedule().blocks().isEmpty() ? defaultSchedule() : g.schedule();
                // A non-empty rule list is reused as returned by the group, not copied.
                List<ReactiveRule> rules = g.rules().isEmpty() ? ReactiveRule.defaults() : g.rules();
                groups.add(new FleetGroup(g.id(), g.name(), g.poolIds(), prof, sched, rules));
            }
        }
        // Carry over every character's overrides unchanged.
        Map<String, Map<String, OverrideEntry>> keptOverrides = new LinkedHashMap<>();
        for (String ck : current.overriddenCharacters()) {
            keptOverrides.put(ck, current.overridesOf(ck));
        }
        TopologySnapshot seeded = new TopologySnapshot(groups, current.pools(), profiles,
                current.filters(), presets, keptOverrides);
        // A false result here means the topology changed since it was read. Nothing was written,
        // and the caller has to re-run the method to try again.
        return topology.replaceIfVersion(expected, seeded);
    }

    /** The 8 built-in profiles (builtin=true). */
    public static List<ConfigProfile> defaultProfiles() {
        List<ConfigProfile> out = new ArrayList<>(8);
        out.add(buildUpYen());
        out.add(buildUpDo());
        out.add(buildBossHunt());
        out.add(buildCaveDaily());
        out.add(buildNvHangNgay());
        out.add(buildTaThu());
        out.add(buildIdleSafe());
        out.add(buildPkAm());
        // Each call builds new profiles and a new base map, so callers never share value maps. The
        // returned list itself cannot be modified.
        return Collections.unmodifiableList(out);
    }

    /** The 3 built-in party-role presets for leader, quat and member. */
    public static Map<PartyRole, Map<String, Object>> defaultRolePresets() {
        Map<PartyRole, Map<String, Object>> out = new EnumMap<>(PartyRole.class);

        Map<String, Object> leader = new LinkedHashMap<>();
        leader.put("hunt.group", Boolean.TRUE);
        // The party leader is never a follower.
        leader.put("volatile.taThuFollow", Boolean.FALSE);
        out.put(PartyRole.LEADER, Collections.unmodifiableMap(leader));

        Map<String, Object> fan = new LinkedHashMap<>();
        fan.put("hunt.group", Boolean.TRUE);
        fan.put("skill.support", Boolean.TRUE);   // role implies support-skill duty
        // HP/MP floors for the support role.
        fan.put("vital.hp.percent", 60);
        fan.put("vital.mp.percent", 50);
        fan.put("volatile.taThuFollow", Boolean.TRUE);    // the quat keeps following the leader
        out.put(PartyRole.QUAT, Collections.unmodifiableMap(fan));

        Map<String, Object> member = new LinkedHashMap<>();
        member.put("hunt.group", Boolean.TRUE);
        member.put("volatile.taThuFollow", Boolean.TRUE);
        out.put(PartyRole.MEMBER, Collections.unmodifiableMap(member));

        return Collections.unmodifiableMap(out);
    }

    /**
     * Default day plan so the auto-groups UI isn't blank: "up-yen" from 9:00 to 20:00 and again from
     * 21:00 to 23:59 (times in minutes of the day).
     */
    public static Schedule defaultSchedule() {
        List<ScheduleBlock> blocks = new ArrayList<>(2);
        // 9 * 60 = 540 to 20 * 60 = 1200, that is 09:00 to 20:00.
        blocks.add(createScheduleBlock("sch-farm-day", 9 * 60, 20 * 60,
                ScheduleAction.APPLY_PROFILE, PROFILE_UP_YEN, "Cày chính theo Hồ sơ"));
        // 21 * 60 = 1260 to 23 * 60 + 59 = 1439, the last minute of the day. The hour from 20:00
        // to 21:00 has no block.
        blocks.add(createScheduleBlock("sch-farm-night", 21 * 60, 23 * 60 + 59,
                ScheduleAction.APPLY_PROFILE, PROFILE_UP_YEN, "Cày đêm"));
        return new Schedule(blocks);
    }

    /**
     * Build a well-formed schedule block: pick the right toggles and on-start/on-end commands for the
     * action. APPLY_PROFILE blocks get the given profile id, defaulted to PROFILE_UP_YEN if blank.
     * PAUSE_AUTO and LOGOUT blocks clear the profile. The label defaults from the action when not given.
     */
    public static ScheduleBlock createScheduleBlock(String id, int startMin, int endMin,
                                                    ScheduleAction action, String profileId,
                                                    String customLabel) {
        // A null action is treated as APPLY_PROFILE, the same fallback inferScheduleAction uses.
        ScheduleAction act = action == null ? ScheduleAction.APPLY_PROFILE : action;
        Map<String, Object> values = new LinkedHashMap<>();
        List<ScheduleCommand> onStart = new ArrayList<>();
        List<ScheduleCommand> onEnd = new ArrayList<>();
        // Except for APPLY_PROFILE, PAUSE_AUTO and LOGOUT, the caller's profileId passes through
        // unchanged, even when it is null or empty.
        String effectiveProfile = profileId;
        String defaultLabel;
        switch (act) {
            case RUN_CAVE:
                values.put("cave.enabled", Boolean.TRUE);
                onStart.add(new ScheduleCommand(AutoCommandType.RESUME_AUTO));
                defaultLabel = "Hang động hằng ngày";
                break;
            case RUN_CAVE_TOKEN:
                values.put("cave.enabled", Boolean.TRUE);
                values.put("cave.useToken.enabled", Boolean.TRUE);
                onStart.add(new ScheduleCommand(AutoCommandType.RESUME_AUTO));
                defaultLabel = "Hang động & Lệnh bài";
                break;
            case RUN_DAILY_QUEST:
                values.put("job.dailyQuest", Boolean.TRUE);
                onStart.add(new ScheduleCommand(AutoCommandType.RESUME_AUTO));
                defaultLabel = "Nhiệm vụ hằng ngày";
                break;
            case RUN_TA_THU:
                values.put("job.taThu", Boolean.TRUE);
                onStart.add(new ScheduleCommand(AutoCommandType.RESUME_AUTO));
                defaultLabel = "Săn Tà thú";
                break;
            case RUN_ATTENDANCE:
                values.put("job.attendance", Boolean.TRUE);
                onStart.add(new ScheduleCommand(AutoCommandType.RESUME_AUTO));
                defaultLabel = "Điểm danh hằng ngày";
                break;
            case PAUSE_AUTO:
                onStart.add(new ScheduleCommand(AutoCommandType.PAUSE_AUTO));
                // Pause is the only action with an end command, so the auto resumes when the block
                // closes.
                onEnd.add(new ScheduleCommand(AutoCommandType.RESUME_AUTO));
                defaultLabel = "Tạm dừng Auto";
                effectiveProfile = null;
                break;
            case RESUME_AUTO:
                onStart.add(new ScheduleCommand(AutoCommandType.RESUME_AUTO));
                defaultLabel = "Tiếp tục Auto";
                break;
            case LOGOUT:
                onStart.add(new ScheduleCommand(AutoCommandType.LOGOUT));
                defaultLabel = "Đăng xuất nghỉ";
                effectiveProfile = null;
                break;
            case APPLY_PROFILE:
            default:
                if (effectiveProfile == null || effectiveProfile.isEmpty()) {
                    effectiveProfile = PROFILE_UP_YEN;
                }
                onStart.add(new ScheduleCommand(AutoCommandType.RESUME_AUTO));
                // For example, a blank profileId gives the label "Áp hồ sơ: up-yen".
                defaultLabel = "Áp hồ sơ: " + effectiveProfile;
                break;
        }
        // A custom label is trimmed. A null or whitespace-only label falls back to the action's
        // default.
        String label = customLabel == null || customLabel.trim().isEmpty() ? defaultLabel : customLabel.trim();
        return new ScheduleBlock(id, label, startMin, endMin, values, onStart, onEnd, effectiveProfile);
    }

    /**
     * Infer the canonical {@link ScheduleAction} for an existing block. Explicit lifecycle commands take
     * priority, then cave / job values, then a set profile, then RESUME_AUTO, otherwise the block is
     * treated as a pure profile applier.
     */
    public static ScheduleAction inferScheduleAction(ScheduleBlock b) {
        if (b == null) return ScheduleAction.APPLY_PROFILE;
        // Lifecycle commands are checked first, so a LOGOUT or PAUSE_AUTO block still wins even if
        // it carries cave or job values.
        for (ScheduleCommand c : b.onStart()) {
            if (c.type() == AutoCommandType.LOGOUT) return ScheduleAction.LOGOUT;
            if (c.type() == AutoCommandType.PAUSE_AUTO) return ScheduleAction.PAUSE_AUTO;
        }
        Map<String, Object> v = b.values();
        // The token check must come before cave.enabled, because RUN_CAVE_TOKEN blocks set both
        // flags and would otherwise infer as RUN_CAVE.
        if (Boolean.TRUE.equals(v.get("cave.useToken.enabled"))) return ScheduleAction.RUN_CAVE_TOKEN;
        if (Boolean.TRUE.equals(v.get("cave.enabled"))) return ScheduleAction.RUN_CAVE;
        if (Boolean.TRUE.equals(v.get("job.dailyQuest"))) return ScheduleAction.RUN_DAILY_QUEST;
        if (Boolean.TRUE.equals(v.get("job.taThu"))) return ScheduleAction.RUN_TA_THU;
        if (Boolean.TRUE.equals(v.get("job.attendance"))) return ScheduleAction.RUN_ATTENDANCE;
        // A RESUME_AUTO block created with a non-empty profileId infers as APPLY_PROFILE here. It
        // round-trips only when its profileId is null or empty.
        if (b.profileId() != null && !b.profileId().isEmpty()) return ScheduleAction.APPLY_PROFILE;
        for (ScheduleCommand c : b.onStart()) {
            if (c.type() == AutoCommandType.RESUME_AUTO) return ScheduleAction.RESUME_AUTO;
        }
        return ScheduleAction.APPLY_PROFILE;
    }

    /** Build one reactive rule from a chooser template, labeled so non-experts get a plain action. */
    public static ReactiveRule ruleFromTemplate(RuleTemplate t) {
        // A null template yields the bag-full rule.
        RuleTemplate template = t == null ? RuleTemplate.BAG_FULL_SELL : t;
        switch (template) {
            case PK_RETURN_VILLAGE:
                return new ReactiveRule("pk-village", "Máu nguy kịch (≤ 15%) → Về làng", true, false,
                        RuleTrigger.snapshot(RuleTrigger.Metric.HP_PERCENT, RuleTrigger.Comparison.AT_MOST, 15),
                        Arrays.asList(RuleAction.command(AutoCommandType.GO_VILLAGE),
                                RuleAction.command(AutoCommandType.PAUSE_AUTO)),
                        "HP ≤ 15%: {detail}", 5 * 60 * 1000L);
            case DEATH_LOOP_PAUSE:
                return new ReactiveRule("death-loop", "Chết liên tục → Tạm dừng Auto", true, false,
                        RuleTrigger.alert(AlertCause.DEATH_LOOP),
                        Collections.singletonList(RuleAction.command(AutoCommandType.PAUSE_AUTO)),
                        "Chết liên tục", 5 * 60 * 1000L);
            case DISCONNECT_RECONNECT:
                return new ReactiveRule("disconnected", "Mất kết nối → Tự kết nối lại", true, true,
                        RuleTrigger.alert(AlertCause.DISCONNECTED),
                        Collections.singletonList(RuleAction.reconnect()),
                        "Mất kết nối", 5 * 60 * 1000L);
            // Each case returns, so the position of default does not matter. Any template not
            // named here gets the low-MP rule.
            default:
                return new ReactiveRule("low-mp-pause", "Cạn MP (≤ 5%) → Về làng", true, false,
                        RuleTrigger.snapshot(RuleTrigger.Metric.MP_PERCENT, RuleTrigger.Comparison.AT_MOST, 5),
                        Collections.singletonList(RuleAction.command(AutoCommandType.GO_VILLAGE)),
                        "MP cạn ≤ 5%", 5 * 60 * 1000L);
            case BAG_FULL_SELL:
                return new ReactiveRule("bag-full", "Túi gần đầy → Về làng bán rác", true, false,
                        RuleTrigger.alert(AlertCause.BAG_NEARLY_FULL),
                        Arrays.asList(RuleAction.command(AutoCommandType.GO_VILLAGE),
                                RuleAction.command(AutoCommandType.SELL_TRASH_NOW)),
                        "Túi còn {bagFree} ô", 5 * 60 * 1000L);
        }
    }

    /** Shared baseline values every built-in profile starts from. */
    private static Map<String, Object> baseValues() {
        // A fresh map is built on every call, so each profile builder can override values without
        // affecting the others. Re-putting an existing key keeps its original position in the map.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("vital.hp.enabled", Boolean.TRUE); m.put("vital.hp.percent", 50);
        m.put("vital.mp.enabled", Boolean.TRUE); m.put("vital.mp.percent", 40);
        m.put("vital.food.enabled", Boolean.TRUE); m.put("upkeep.buyFood", Boolean.TRUE);
        m.put("loot.yen", Boolean.TRUE);
        m.put("loot.hpmp.enabled", Boolean.TRUE); m.put("loot.hpmp.level", 1);
        m.put("loot.stone.enabled", Boolean.TRUE); m.put("loot.stone.level", 4);
        m.put("loot.refineMax.enabled", Boolean.FALSE);
        m.put("loot.refineMax.level", 4);
        m.put("loot.equipment.enabled", Boolean.FALSE);
        m.put("loot.equipment.level", 1);
        m.put("loot.questItems", Boolean.TRUE);
        m.put("loot.eventItems", Boolean.TRUE);
        m.put("loot.all", Boolean.FALSE); m.put("loot.svc", Boolean.TRUE); m.put("loot.none", Boolean.FALSE);
        m.put("loot.vacuum", Boolean.TRUE); m.put("loot.pickupRange", -1);
        // Each call creates its own empty arrays, so profiles never share an array instance.
        m.put("loot.templateIds", new int[0]);
        m.put("filter.autoSell.enabled", Boolean.FALSE); m.put("filter.sellDrop", new int[0]);
        // Hunt targeting defaults: farm normal and elite mobs, skip chiefs and TATL, remap freely.
        m.put("hunt.normal", Boolean.TRUE); m.put("hunt.elite", Boolean.TRUE);
        m.put("hunt.chief", Boolean.FALSE); m.put("hunt.tatl", Boolean.FALSE);
        m.put("hunt.changeMapNoBoss", Boolean.FALSE); m.put("hunt.avoidPk", Boolean.TRUE);
        m.put("hunt.group", Boolean.TRUE); m.put("hunt.remap", Boolean.TRUE);
        m.put("hunt.emptyMap", Boolean.FALSE);
        m.put("hunt.whenNoMp", Boolean.FALSE); m.put("hunt.tickSpeed", 40); m.put("hunt.nextMapSpeed", 10);
        m.put("hunt.targetTemplateId", -1);
        m.put("volatile.huntRadius", 0);
        m.put("volatile.hsxa", Boolean.FALSE);
        // Keep-level: default OFF.
        m.put("volatile.keepLevel", Boolean.FALSE);
        m.put("skill.support", Boolean.TRUE); m.put("skill.manaShield", Boolean.FALSE);
        m.put("skill.burnAndHide", Boolean.FALSE);
        m.put("skill.clone", Boolean.FALSE);
        m.put("growth.potential", Boolean.FALSE); m.put("growth.skill", Boolean.FALSE);
        m.put("pvp.autoPkAm", Boolean.FALSE);
        // Times are stored as "HH:mm" strings, while schedule blocks use minutes of the day.
        m.put("cave.enabled", Boolean.FALSE); m.put("cave.at", "20:00");
        m.put("cave.useToken.enabled", Boolean.FALSE); m.put("cave.useToken.at", "20:30");
        m.put("cave.dan.enabled", Boolean.FALSE);
        m.put("job.dailyQuest", Boolean.FALSE); m.put("job.taThu", Boolean.FALSE);
        m.put("job.attendance", Boolean.FALSE); m.put("volatile.luckyFlip", Boolean.FALSE);
        m.put("volatile.mainQuest", Boolean.FALSE);
        m.put("volatile.taThuFollow", Boolean.FALSE);
        m.put("session.autoReconnect", Boolean.TRUE);
        m.put("session.autoLogin.enabled", Boolean.FALSE);
        m.put("session.autoLogin.at", "06:00");
        // Sign out at 23:55 by default.
        m.put("session.autoLogout.at", "23:55");
        return m;
    }

    private static ConfigProfile buildUpYen() {
        Map<String, Object> m = baseValues();
        // These puts repeat the base values except loot.stone.level, which goes from 4 to 5, and
        // filter.autoSell.enabled, which is turned on.
        m.put("loot.yen", Boolean.TRUE);
        m.put("loot.stone.enabled", Boolean.TRUE); m.put("loot.stone.level", 5);
        m.put("loot.equipment.enabled", Boolean.FALSE);                      // NEVER equipment
        m.put("filter.autoSell.enabled", Boolean.TRUE);
        m.put("hunt.chief", Boolean.FALSE); m.put("hunt.tatl", Boolean.FALSE);
        m.put("hunt.avoidPk", Boolean.TRUE);
        return new ConfigProfile(PROFILE_UP_YEN, "Up Yên", m, true);
    }

    private static ConfigProfile buildUpDo() {
        Map<String, Object> m = baseValues();
        m.put("loot.all", Boolean.TRUE);
        m.put("loot.stone.enabled", Boolean.TRUE); m.put("loot.stone.level", 1);
        m.put("loot.equipment.enabled", Boolean.TRUE); m.put("loot.equipment.level", 1);
        m.put("loot.refineMax.enabled", Boolean.TRUE); m.put("loot.refineMax.level", 8);
        m.put("filter.autoSell.enabled", Boolean.TRUE);
        m.put("hunt.chief", Boolean.TRUE);
        return new ConfigProfile(PROFILE_UP_DO, "Up Đồ", m, true);
    }

    private static ConfigProfile buildBossHunt() {
        Map<String, Object> m = baseValues();
        // Boss hunting raises the floors from the base 50% HP and 40% MP.
        m.put("vital.hp.percent", 70); m.put("vital.mp.percent", 50);
        m.put("loot.all", Boolean.TRUE);
        m.put("hunt.normal", Boolean.FALSE); m.put("hunt.elite", Boolean.FALSE);
        m.put("hunt.chief", Boolean.TRUE); m.put("hunt.tatl", Boolean.TRUE); // Boss-only is the POINT here
        m.put("hunt.changeMapNoBoss", Boolean.TRUE); m.put("hunt.avoidPk", Boolean.FALSE);
        m.put("skill.clone", Boolean.TRUE);
        return new ConfigProfile(PROFILE_BOSS_HUNT, "Săn Boss & TATL", m, true);
    }

    private static ConfigProfile buildCaveDaily() {
        Map<String, Object> m = baseValues();
        m.put("cave.enabled", Boolean.TRUE); m.put("cave.at", "20:00");
        m.put("cave.useToken.enabled", Boolean.FALSE); m.put("cave.useToken.at", "20:30");
        m.put("cave.dan.enabled", Boolean.FALSE);
        m.put("hunt.chief", Boolean.TRUE);
        return new ConfigProfile(PROFILE_CAVE_DAILY, "Hang động hằng ngày", m, true);
    }

    private static ConfigProfile buildNvHangNgay() {
        Map<String, Object> m = baseValues();
        m.put("job.dailyQuest", Boolean.TRUE); m.put("job.attendance", Boolean.TRUE);
        m.put("hunt.chief", Boolean.TRUE);
        return new ConfigProfile(PROFILE_NV_HANG_NGAY, "NV hằng ngày", m, true);
    }

    private static ConfigProfile buildTaThu() {
        Map<String, Object> m = baseValues();
        m.put("job.taThu", Boolean.TRUE); m.put("volatile.taThuFollow", Boolean.TRUE);
        m.put("hunt.chief", Boolean.TRUE); m.put("hunt.group", Boolean.TRUE);
        return new ConfigProfile(PROFILE_TA_THU, "Săn Tà thú nhóm", m, true);
    }

    private static ConfigProfile buildIdleSafe() {
        Map<String, Object> m = baseValues();
        // This profile turns on loot.none and also clears loot.yen, which the base enables.
        // Setting only one of them would leave yen looting on.
        m.put("loot.none", Boolean.TRUE); m.put("loot.yen", Boolean.FALSE);
        m.put("hunt.normal", Boolean.FALSE); m.put("hunt.elite", Boolean.FALSE);
        m.put("hunt.chief", Boolean.FALSE); m.put("hunt.tatl", Boolean.FALSE);
        m.put("hunt.remap", Boolean.FALSE); m.put("hunt.whenNoMp", Boolean.FALSE);
        return new ConfigProfile(PROFILE_IDLE_SAFE, "Treo an toàn / Nghỉ", m, true);
    }

    private static ConfigProfile buildPkAm() {
        Map<String, Object> m = baseValues();
        // This is the only built-in profile that sets this key, so enablesRisky is true for
        // "pk-am" alone among the defaults.
        m.put("pvp.autoPkAm", Boolean.TRUE);   // the risky toggle, see enablesRisky
        m.put("vital.hp.percent", 75);           // highest HP threshold
        m.put("hunt.avoidPk", Boolean.FALSE);
        m.put("volatile.keepLevel", Boolean.TRUE);
        return new ConfigProfile(PROFILE_PK_AM, "PK Âm kinh nghiệm", m, true);
    }
}
