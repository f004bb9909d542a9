package xyz.torravia.multi.ui.fleet.presenter;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoActivity;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.ManualOverrideMode;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.fleet.ConfigProfile;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.PartyRole;
import xyz.torravia.multi.fleet.PoolSlot;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.ui.fleet.model.CatalogPickerKind;
import xyz.torravia.multi.ui.fleet.model.FieldSection;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.HandoverMode;
import xyz.torravia.multi.ui.fleet.model.OverviewModel;
import xyz.torravia.multi.ui.fleet.model.PoolScreenModel;
import xyz.torravia.multi.ui.fleet.model.PoolTemplate;
import xyz.torravia.multi.ui.fleet.model.ProfilesModel;
import xyz.torravia.multi.ui.fleet.model.RescueModel;
import xyz.torravia.multi.ui.fleet.model.RosterModel;
import xyz.torravia.multi.ui.fleet.model.ShellModel;
import xyz.torravia.multi.ui.fleet.model.SidebarMode;
import xyz.torravia.multi.ui.fleet.model.StageTile;

public final class FleetUiPresenter implements FleetUiActions, AutoCloseable {
    /**
     * When ownsScheduler is false, close() leaves the scheduler running and only waits on
     * refreshLock.
     */
    private final FleetControlPlane control; private final StagedSessionHostKernel kernel; private final LinkScreens links; private final ZoneId zone; private final ScheduledExecutorService scheduler; private final ScheduledFuture<?> periodicRefresh; private final boolean ownsScheduler;
    private final Set<String> selectedAccounts=new HashSet<>(); private final Map<String,Object> edits=new LinkedHashMap<>(); private final Set<Integer> selectedLoot=new LinkedHashSet<>(), draftLoot=new LinkedHashSet<>();
    private final Map<String,Boolean> poolPaused=new HashMap<>(); private final Set<String> lootToggledPools=new HashSet<>(); private final Map<Integer,HandoverMode> slotHandover=new ConcurrentHashMap<>();
    /**
     * closed is volatile so that close() on one thread is seen by refreshes running on the
     * scheduler thread. A value of -1 in the seat and anchor fields means nothing is selected.
     */
    private FleetRoute route=FleetRoute.OVERVIEW; private String selectedPoolId; private String selectedOverviewPoolId="p1"; private String activeOverviewChartMetric="yen"; private SidebarMode leftSidebarMode=SidebarMode.PINNED; private SidebarMode rightInspectorMode=SidebarMode.PINNED; private String selectedGroupId=""; private String selectedProfileId; private String selectedFilterId="all"; private boolean theater; private int selectedChatChannel; private boolean addPoolOpen; private PoolTemplate addPoolTemplate=PoolTemplate.UP_YEN_3; private String addPoolGroupId=""; private int addPoolOffset; private final int[] addPoolSlotOffsets=new int[6]; private boolean equipmentTab; private String selectedLootFilterId="all"; private String memberSwapPoolId=""; private int memberSwapSeatIndex=-1; private FieldSection selectedSection=FieldSection.VITAL; private String editingScheduleId; private boolean ruleMenuOpen; private CatalogPickerKind activePickerKind; private String activePickerTargetKey=""; private String activePickerQuery=""; private int activeAnchorMapId=-1; private int activeAnchorZoneId=-1; private boolean poolProfilePickerOpen; private int selectedPoolSeatIndex=-1; private String activePoolSubGroup="P1"; private String activeBulkMenu=""; private volatile boolean closed; private final ReentrantLock refreshLock=new ReentrantLock();

    /**
     * Counts only accounts bound to a slot and IN_GAME, over all seats, e.g. "2/3".
     */
    private String online(FleetPool p){int n=0;for(PoolSlot x:p.slots()){int s=control.slotOfAccount(x.accountId());if(s>0&&control.model().snapshot(s).loginState()==LoginState.IN_GAME)n++;}return n+"/"+p.slots().size();}
    /**
     * The first DANGER seat decides the result at once. WARN is kept but can still be raised to
     * DANGER. Accounts with no slot (s<=0) are skipped.
     */
    private FleetTone poolTone(FleetPool p){FleetTone v=FleetTone.OK;for(PoolSlot x:p.slots()){int s=control.slotOfAccount(x.accountId());if(s>0){FleetTone t=tone(control.model().snapshot(s));if(t==FleetTone.DANGER)return t;if(t==FleetTone.WARN)v=t;}}return v;}
    /**
     * A paused pool reports the paused text whatever its tone. An OK tone gives an empty string.
     */
    private String stateText(FleetPool p){if(Boolean.TRUE.equals(poolPaused.get(p.id())))return "TẠM DỪNG";if(poolTone(p)==FleetTone.OK)return "";return poolTone(p)==FleetTone.DANGER?"CẦN XỬ LÝ":"CẦN CHÚ Ý";}
    private String doing(FleetPool p){String[]d=doingParts(p);return d==null?"Chưa có nhân vật đang hoạt động":d[0]+d[1]+" tại "+d[2];}
    private String nowLine(FleetPool p){String[]d=doingParts(p);return d==null?"Chưa có nhân vật đang hoạt động":d[0]+"|"+d[1]+" tại "+d[2];}
    /**
     * Uses the first bound seat that reports a map name. Returns null when none does, and callers
     * then show the no-activity text.
     */
    private String[] doingParts(FleetPool p){for(PoolSlot x:p.slots()){int s=control.slotOfAccount(x.accountId());if(s>0){SessionTelemetrySnapshot t=control.model().snapshot(s);if(!t.mapName().isEmpty()){String[]a=nowPhrase(t.autoActivity());return new String[]{a[0],a[1],t.mapName()+" · Khu "+t.zoneId()};}}}return null;}
    /**
     * Returns the prefix and the phrase separately so callers can join them with or without a
     * separator. PAUSED has an empty prefix.
     */
    public static String[] nowPhrase(AutoActivity a){switch(a){case PAUSED:return new String[]{"","Đã tạm dừng"};case HUNTING:return new String[]{"Đang ","đánh quái"};case DAILY_QUEST:return new String[]{"Đang ","làm nhiệm vụ hằng ngày"};case MAIN_QUEST:return new String[]{"Đang ","làm nhiệm vụ chính"};case UPKEEP:return new String[]{"Đang ","chăm sóc nhân vật"};case CAVE:return new String[]{"Đang ","chạy hang động"};case ATTENDANCE:return new String[]{"Đang ","điểm danh"};case TA_THU:return new String[]{"Đang ","đánh Tà Thú"};case IDLE:return new String[]{"Đang ","nghỉ"};case RETURNING:return new String[]{"Đang ","quay về"};default:return new String[]{"Đang ","hoạt động"};}}
    /**
     * Null when the schedule has no blocks.
     */
    private String next(FleetPool p){return p.schedule().blocks().isEmpty()?null:"Theo lịch hằng ngày";}
    /**
     * The pool's own profile takes precedence over its group's. With neither present, null is
     * passed to profile().
     */
    private ConfigProfile profile(TopologySnapshot t,FleetPool p,FleetGroup g){return t.profile(p.profileId()!=null?p.profileId():g==null?null:g.profileId());}
    /**
     * Checked in priority order: pool notice, then main-quest hold, then per-account or
     * per-character overrides.
     */
    private String overrideNote(FleetPool p){String n=poolNotice(p.id());if(n!=null)return n;if(isPoolOrSelectedSeatMainQuestActive(p))return "Auto 1–20 đang tạm giữ các cài đặt này";for(PoolSlot x:p.slots()){int s=control.slotOfAccount(x.accountId());String c=control.characterKeyOfSlot(s);if((c!=null&&!control.topology().snapshot().overridesOf(c).isEmpty())||!control.topology().snapshot().overridesOf(x.accountId()).isEmpty())return "Có acc cài riêng trong game";}return null;}
    /**
     * Missing pools are skipped. Unbound seats fall back to the account id as the character key,
     * and each seat with any override counts once.
     */
    private String overrideNote(FleetGroup g){if(g==null)return null;TopologySnapshot t=control.topology().snapshot();int n=0;for(String pid:g.poolIds()){FleetPool p=t.pool(pid);if(p==null)continue;for(PoolSlot x:p.slots()){int s=control.slotOfAccount(x.accountId());String c=s>0?control.characterKeyOfSlot(s):x.accountId();if((c!=null&&!t.overridesOf(c).isEmpty())||!t.overridesOf(x.accountId()).isEmpty())n++;}}return n>0?"Có "+n+" acc cài riêng trong group này":"Mọi acc đang dùng đúng hồ sơ của group";}
    /**
     * Counts groups and pools that reference the profile together. A null id reports it as unused.
     */
    private String usage(TopologySnapshot t,String id){if(id==null)return "Chưa dùng";int n=0;for(FleetGroup g:t.groups())if(id.equals(g.profileId()))n++;for(FleetPool p:t.pools())if(id.equals(p.profileId()))n++;return n+" nơi dùng";}
    private String roleFor(FleetPool p,int slot){for(PoolSlot x:p.slots())if(control.slotOfAccount(x.accountId())==slot)return roleLabel(x.role());return "";}
    /**
     * Any role other than LEADER or QUAT gets the fighter label.
     */
    private String roleLabel(PartyRole role){return role==PartyRole.LEADER?"Đội trưởng":role==PartyRole.QUAT?"Quạt":"Đánh";}
    private String badge(PartyRole role){return role==PartyRole.LEADER?"L":role==PartyRole.QUAT?"Q":"M";}
    /**
     * Any mode other than ASSISTED or FULL_MANUAL, including null, maps to OBSERVE.
     */
    private HandoverMode handover(ManualOverrideMode m){return m==ManualOverrideMode.ASSISTED?HandoverMode.ASSISTED:m==ManualOverrideMode.FULL_MANUAL?HandoverMode.FULL_MANUAL:HandoverMode.OBSERVE;}
    /**
     * RECONNECTING and OFFLINE are DANGER. Any other state that is not IN_GAME is WARN.
     */
    private FleetTone tone(SessionTelemetrySnapshot s){return s.loginState()==LoginState.RECONNECTING||s.loginState()==LoginState.OFFLINE?FleetTone.DANGER:s.loginState()!=LoginState.IN_GAME?FleetTone.WARN:FleetTone.OK;}
    /**
     * Tier 3 and above is DANGER, tier 2 is WARN, and anything lower, including zero or negative,
     * is INFO.
     */
    private FleetTone tone(int tier){return tier>=3?FleetTone.DANGER:tier==2?FleetTone.WARN:FleetTone.INFO;}
    private String title(AlertEvent a){switch(a.cause()){case DEATH_LOOP:return "Lặp lại tử vong";case DIALOG_STUCK:return "Hộp thoại bị kẹt";case NO_POTION:return "Thiếu thuốc";case NO_FOOD:return "Thiếu thức ăn";case BAG_NEARLY_FULL:return "Túi sắp đầy";case RECONNECTING:return "Đang kết nối lại";case DISCONNECTED:return "Mất kết nối";case SESSION_CRASHED:return "Phiên bị lỗi";case SLOT_EXPIRING:return "Slot sắp hết hạn";case SLOT_REVOKED:return "Slot bị thu hồi";case CAPTCHA:return "Cần xác thực";case ZONE_CHANGED_BY_SERVER:return "Máy chủ đổi khu";case LEADER_ZONE_MISMATCH:return "Lệch khu trưởng nhóm";default:return "Sự cố";}}
    private String origin(CommandOrigin o){if(o==null)return null;switch(o){case USER:return "Bạn";case RULE:return "Quy tắc";case SCHEDULE:return "Lịch";case AGENT:return "AI";case SYSTEM:return "Hệ thống";default:return null;}}
    /**
     * Hours and minutes in the presenter's zone; epoch 0 in UTC gives "00:00".
     */
    private String time(long ms){LocalTime t=Instant.ofEpochMilli(ms).atZone(zone).toLocalTime();return String.format("%02d:%02d",t.getHour(),t.getMinute());}
    /**
     * Falls back to "Slot n" when there is no snapshot or the character name is empty.
     */
    private String name(SessionTelemetrySnapshot s,int slot){return s!=null&&!s.characterName().isEmpty()?s.characterName():"Slot "+slot;}
    private String level(SessionTelemetrySnapshot s){return s==null?"Chưa đăng nhập":"cấp "+s.level();}
    private String caption(SessionTelemetrySnapshot s){return s.loginState()==LoginState.IN_GAME?"cấp "+s.level()+" · "+activityLabel(s.autoActivity()):loginLabel(s.loginState());}
    private String activityLabel(AutoActivity activity){
        switch(activity){
            case IDLE:return "Đang nghỉ";
            case HUNTING:return "Đánh quái";
            case DAILY_QUEST:return "Nhiệm vụ hằng ngày";
            case TA_THU:return "Tà Thú";
            case CAVE:return "Hang động";
            case ATTENDANCE:return "Điểm danh";
            case MAIN_QUEST:return "Nhiệm vụ chính";
            case UPKEEP:return "Chăm sóc";
            case RETURNING:return "Quay về";
            case PAUSED:return "Đã tạm dừng";
            default:return "Đang hoạt động";
        }
    }
    private String loginLabel(LoginState state){switch(state){case OFFLINE:return "Ngoại tuyến";case CONNECTING:return "Đang kết nối";case SELECTING:return "Đang chọn nhân vật";case IN_GAME:return "Trong game";case RECONNECTING:return "Đang kết nối lại";default:return "Chưa rõ trạng thái";}}
    /**
     * Null when the map name is empty.
     */
    private String zone(SessionTelemetrySnapshot s){return s.mapName().isEmpty()?null:s.mapName()+" · Khu "+s.zoneId();}
    /**
     * Clamps the result to 0..100 and returns 0 when the maximum is zero or negative, e.g. v=30,
     * m=40 gives 75 and v=50, m=40 gives 100.
     */
    private int percent(int v,int m){return m<=0?0:Math.max(0,Math.min(100,v*100/m));}
    /**
     * Scales to millions with one decimal and an explicit sign, and turns a dot separator into a
     * comma: 1_500_000 gives "+1,5M" and -2_000_000 gives "-2,0M".
     */
    private String signed(long v){double m=v/1_000_000d;return String.format("%+.1fM",m).replace('.',',');}
    /**
     * Every value other than 0, 1 or 2 is treated as PRIVATE.
     */
    private String channelName(int c){return c==0?"PARTY":c==1?"ZONE":c==2?"CLAN":"PRIVATE";}
    /**
     * Inverse of roleLabel. Text that roleLabel does not produce gives null.
     */
    private PartyRole parseRole(String r){if("Đội trưởng".equals(r))return PartyRole.LEADER;if("Quạt".equals(r))return PartyRole.QUAT;if("Đánh".equals(r))return PartyRole.MEMBER;return null;}
    /**
     * Tiles with slot 0 or below never match, even when asked for that slot.
     */
    private boolean containsSlot(List<StageTile>tiles,int slot){for(StageTile t:tiles)if(t.slot>0&&t.slot==slot)return true;return false;}
    /**
     * A missing prior model starts the revision at 1, otherwise it is one more than the prior
     * model's revision.
     */
    private long nextRevision(Object prior,String key){return prior==null?1L:revision(prior)+1L;}
    /**
     * The last branch casts without checking, so any model type other than the six listed fails
     * with ClassCastException.
     */
    private long revision(Object m){if(m instanceof ShellModel)return((ShellModel)m).revision;if(m instanceof OverviewModel)return((OverviewModel)m).revision;if(m instanceof PoolScreenModel)return((PoolScreenModel)m).revision;if(m instanceof ProfilesModel)return((ProfilesModel)m).revision;if(m instanceof RosterModel)return((RosterModel)m).revision;return((RescueModel)m).revision;}
    /**
     * Includes the model version and the displayed groups, so telemetry or group changes yield a
     * different shell key.
     */
    private String shellKey(TopologySnapshot t){return route+":"+selectedPoolId+":"+theater+":"+leftSidebarMode+":"+rightInspectorMode+":"+links.accountIssueCount()+":"+control.model().version()+":"+displayGroups(t);}
    private String overviewKey(TopologySnapshot t){return control.model().version()+":"+control.topology().version()+":"+selectedFilterId+":"+selectedOverviewPoolId+":"+activeOverviewChartMetric;}
    /**
     * Every value that changes the pool screen is joined into this key. A value left out of it
     * will not change the key when it changes.
     */
    private String poolKey(TopologySnapshot t,FleetPool p){return p.id()+":"+control.model().version()+":"+control.topology().version()+":"+kernel.focusedSlot()+":"+selectedChatChannel+":"+equipmentTab+":"+selectedLootFilterId+":"+slotHandover+":"+poolPaused.get(p.id())+":"+lootToggledPools.contains(p.id())+":"+memberSwapPoolId+":"+memberSwapSeatIndex+":"+p.profileId()+":"+p.anchor()+":"+poolProfilePickerOpen+":"+selectedPoolSeatIndex+":"+activePoolSubGroup+":"+isPoolOrSelectedSeatMainQuestActive(p)+":"+activePickerKind+":"+activePickerTargetKey+":"+activePickerQuery+":"+activeAnchorMapId+":"+activeAnchorZoneId+":"+poolNotice(p.id());}
    private String profilesKey(TopologySnapshot t){return control.topology().version()+":"+selectedGroupId+":"+selectedProfileId+":"+edits+":"+selectedLoot+":"+draftLoot+":"+selectedSection+":"+editingScheduleId+":"+ruleMenuOpen+":"+activePickerKind+":"+activePickerTargetKey+":"+activePickerQuery+":"+activeAnchorMapId+":"+activeAnchorZoneId+":"+groupNotice();}
    private String rosterKey(TopologySnapshot t){return control.model().version()+":"+control.topology().version()+":"+selectedAccounts+":"+selectedFilterId+":"+addPoolOpen+":"+addPoolTemplate+":"+addPoolGroupId+":"+addPoolOffset+":"+Arrays.toString(addPoolSlotOffsets)+":"+activeBulkMenu;}

    /**
     * A daemon thread does not keep the JVM alive. With a single thread, scheduled refreshes run
     * one after another and never overlap.
     */
    private static ScheduledExecutorService daemonScheduler(){return Executors.newSingleThreadScheduledExecutor(new ThreadFactory(){@Override public Thread newThread(Runnable r){Thread t=new Thread(r,"fleet-ui-presenter");t.setDaemon(true);return t;}});}

    // Waits briefly for an in-flight refresh to finish before returning.
    @Override public void close(){closed=true;periodicRefresh.cancel(false);if(ownsScheduler)scheduler.shutdown();try{if(ownsScheduler)scheduler.awaitTermination(500,TimeUnit.MILLISECONDS);else if(refreshLock.tryLock(500,TimeUnit.MILLISECONDS))refreshLock.unlock();}catch(InterruptedException e){Thread.currentThread().interrupt();}if(ownsScheduler)scheduler.shutdownNow();}
}
