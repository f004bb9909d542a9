/*
 * Builds the auto menu and carries out its picks. open lists the top-level entries as Command1
 * items whose listener is this object, so each pick comes back to perform with its id and payload.
 * A pick either opens a submenu built the same way or flips a setting and reports the new state in
 * a chat popup. run turns a text command into a mode and an argument and starts the legacy hunt or
 * the anchor hunt, after taking the base slot from the scheduler. Submenu payloads carry minutes,
 * PvP modes, Hsxa bit masks or chat command strings.
 */
package s1;

/**
 * The auto menu (chat {@code auto}) and the legacy hunt commands it runs: one menu for the
 * hunt, loot, positions, zone/map, keeping the account, PK, quests, stats and the settings panel.
 */
public final class AutoMenu implements IActionListener {
    /**
     * Created on first use by getInstance, which is synchronized so that only one instance is ever
     * built.
     */
    private static AutoMenu instance;

    /**
     * Action ids that perform switches on: 1 to 12 for the top menu, then the 20s for loot, 30s
     * for positions, 40s for zone, 50s for account, 60s for PK, 70 for quests and 80 for the Hsxa
     * mode. Each id must differ from the others, except that ID_FILTER backs two entries, which
     * are told apart by their payload.
     */
    private static final int ID_HUNT = 1;
    private static final int ID_HUNT_FOCUS = 2;
    private static final int ID_ANCHOR = 3;
    private static final int ID_LOOT = 4;
    private static final int ID_POSITIONS = 5;
    private static final int ID_ZONE = 6;
    private static final int ID_ACCOUNT = 7;
    private static final int ID_PK = 8;
    private static final int ID_QUESTS = 9;
    private static final int ID_STATS = 10;
    private static final int ID_SETTINGS = 11;
    private static final int ID_HSXA = 12;
    private static final int ID_PICK_ALL = 20;
    private static final int ID_VACUUM = 21;
    private static final int ID_PICK_RANGE = 22;
    private static final int ID_FILTER = 23;
    private static final int ID_SAVE_POSITION = 30;
    private static final int ID_CLEAR_POSITIONS = 31;
    private static final int ID_SHOW_POINTS = 32;
    private static final int ID_RADIUS = 33;
    private static final int ID_IGNORE_ZONE = 40;
    private static final int ID_DUNGEON = 41;
    private static final int ID_BOSS_ONLY = 42;
    private static final int ID_KEEP_CONNECTED = 50;
    private static final int ID_KEEP_LEVEL = 51;
    private static final int ID_JUMP = 52;
    private static final int ID_LOGOUT = 53;
    private static final int ID_PK_MODE = 60;
    private static final int ID_PK_AM_AUTO = 61;
    private static final int ID_PK_AM_AT = 62;
    private static final int ID_PK_SPOT = 63;
    private static final int ID_QUEST = 70;
    private static final int ID_HSXA_MODE = 80;

    /** The choices that cycle on each pick. */
    private static final int[] PICK_RANGES = {-1, 60, 120, 240};
    /**
     * Hunt radius choices in pixels; 0 means no radius, which Auto.runnerAccepts treats as
     * accepting every spawn point.
     */
    private static final int[] RADII = {0, 120, 240, 480};
    /**
     * Thresholds for switching to negative PK. The current value is cast to int before lookup, so
     * a value that is not listed restarts the cycle at 0.
     */
    private static final int[] PK_AM_PERCENTS = {0, 50, 80, 95};
    /**
     * One logout entry is built per value; 0 cancels the timer instead of setting one.
     */
    private static final int[] LOGOUT_MINUTES = {30, 60, 120, 240, 0};
    /**
     * Must stay parallel to QUEST_CAPTIONS by index. Each string is passed as a chat command to
     * UtilityChatGuard when its caption is picked.
     */
    private static final String[] QUESTS = {"dd", "anv", "att", "attn", "ahd", "nv"};
    private static final String[] QUEST_CAPTIONS = {"Điểm danh", "NV hằng ngày", "NV Tà thú",
            "Theo nhóm Tà thú", "Hang động", "NV 1-20"};

    /**
     * Used only by run's anchor branch, which calls beginTick on it before AnchorHuntJob.start.
     */
    private static final LiveAutoWorld WORLD = new LiveAutoWorld();

    private AutoMenu() {}

    public static synchronized AutoMenu getInstance() {
        if (instance == null) instance = new AutoMenu();
        return instance;
    }

    /**
     * Captions show the action that a pick would take: "Tắt" while the feature runs and "Bật"
     * while it is off, so the menu has to be rebuilt on each open to stay current.
     */
    public void open() {
        MyVector items = new MyVector();
        // A non-null NSOT_MOB.instance is the same "hunt is running" test that perform uses for
        // ID_HUNT.
        add(items, (NSOT_MOB.instance != null ? "Tắt" : "Bật") + " tàn sát", ID_HUNT, null);
        Char me = Char.getMyChar();
        // Offered only while a monster is selected. perform checks mobFocus again, because the
        // focus can clear between opening the menu and picking.
        if (me.mobFocus != null) add(items, "Tàn sát quái đang chọn", ID_HUNT_FOCUS, null);
        add(items, (AnchorHuntJob.INSTANCE.isActive() ? "Tắt" : "Bật") + " treo tại chỗ", ID_ANCHOR, null);
        add(items, "Nhặt đồ", ID_LOOT, null);
        add(items, "Vị trí", ID_POSITIONS, null);
        add(items, "Khu / map", ID_ZONE, null);
        add(items, "Giữ acc", ID_ACCOUNT, null);
        add(items, "PK", ID_PK, null);
        add(items, "Nhiệm vụ", ID_QUESTS, null);
        // Remote buff / revive of the party leader is the fan class's.
        if (me.nClass != null && ClassCommandPolicy.isQuatAllowed(me.nClass.classId)) {
            add(items, (UpkeepBehavior.INSTANCE.isHsxaActive() ? "Tắt" : "Bật") + " hồi sinh xa", ID_HSXA, null);
        }
        add(items, (HudStats.getInstance().isActive() ? "Tắt" : "Bật") + " thống kê", ID_STATS, null);
        add(items, "Chỉnh chỉ số", ID_SETTINGS, null);
        GameCanvas.menu.startAt(items);
    }

    /**
     * Runs one legacy command: {@code ts} (hunt here), {@code tsn} (hunt here as the party
     * leader), {@code tsx <mob template id>}, {@code ak} (anchor hunt here).
     */
    public static void run(String command) {
        // A null command becomes empty and falls through to the invalid-command popup.
        String cmd = command == null ? "" : command.trim();
        // Splits at the first space: "tsx 12" gives mode "tsx" and arg "12", while "ts" gives mode
        // "ts" and an empty arg.
        int sp = cmd.indexOf(' ');
        String mode = sp < 0 ? cmd : cmd.substring(0, sp);
        String arg = sp < 0 ? "" : cmd.substring(sp + 1).trim();
        long now = System.currentTimeMillis();
        Char me = Char.getMyChar();
        if ("ts".equals(mode) || "tsn".equals(mode) || "tsx".equals(mode)) {
            // ts and tsn hunt the current target template; only tsx replaces it with the parsed
            // argument.
            int template = NSOT_MOB.targetMobTemplateId();
            if ("tsx".equals(mode)) {
                try {
                    // "tsx" with no number or a non-numeric one throws here, shows the usage popup
                    // and returns before any hunt state changes.
                    template = Integer.parseInt(arg);
                } catch (NumberFormatException e) {
                    ChatActions.addChatPopup("Thiếu mã quái: tsx <mã>");
                    return;
                }
            }
            // The party follows the leader's targets (Auto.leaderChar).
            if ("tsn".equals(mode)) NSOT_MOB.leaderName = me.cName;
            // Order matters: the anchor hunt is left and the scheduler's base is preempted before
            // the legacy hunt resumes, so the two hunts never run together.
            if (AnchorHuntJob.INSTANCE.isActive()) AnchorHuntJob.INSTANCE.leave();
            AutoScheduler.preemptBaseForManualOwner();
            // A zone of -1 is passed when zones are ignored; otherwise the hunt is tied to the
            // current map and zone.
            NSOT_MOB.resumeHunt(template, TileMap.mapID, Char.ignoreZone ? -1 : TileMap.zoneID);
            // The template is named only when it is 0 or more, so "ts" without a target shows just
            // "Bật tàn sát.".
            ChatActions.addChatPopup("Bật tàn sát" + (template >= 0 ? " quái " + template : "") + ".");
        } else if ("ak".equals(mode)) {
            // The mirror of the hunt branch: the legacy hunt is stopped before the anchor hunt
            // takes the base slot.
            NSOT_MOB.stopAllAuto();
            AutoScheduler.preemptBaseForManualOwner();
            WORLD.beginTick();
            AnchorHuntJob.INSTANCE.start(WORLD, now);
            ChatActions.addChatPopup("Bật treo tại chỗ.");
        } else {
            ChatActions.addChatPopup("Lệnh không hợp lệ: " + cmd);
        }
    }

    /**
     * Ids with no case are ignored. Cases that read p cast it to the type their own add call
     * stored.
     */
    public void perform(int idAction, Object p) {
        Char me = Char.getMyChar();
        long now = System.currentTimeMillis();
        switch (idAction) {
            case ID_HUNT:
                if (NSOT_MOB.instance != null) {
                    NSOT_MOB.stopAllAuto();
                    ChatActions.addChatPopup("Tắt tàn sát.");
                } else {
                    run("ts");
                }
                break;
            case ID_HUNT_FOCUS:
                // Goes through run so that the focused template takes the same parsing and start
                // path as a typed tsx.
                if (me.mobFocus != null) run("tsx " + me.mobFocus.templateId);
                break;
            case ID_ANCHOR:
                if (AnchorHuntJob.INSTANCE.isActive()) {
                    AnchorHuntJob.INSTANCE.leave();
                    ChatActions.addChatPopup("Tắt treo tại chỗ.");
                } else {
                    run("ak");
                }
                break;
            case ID_LOOT: {
                MyVector items = new MyVector();
                add(items, onOff("Nhặt tất cả", Char.isAPickAll), ID_PICK_ALL, null);
                add(items, onOff("Hút đồ", NSOT_MOB.isVacuum()), ID_VACUUM, null);
                // A negative range means the whole map.
                int range = NSOT_MOB.pickupRange();
                add(items, "Tầm nhặt: " + (range < 0 ? "cả map" : range + "px"), ID_PICK_RANGE, null);
                // Both filter entries share ID_FILTER; their payloads "atloc" and "loc" are the
                // chat commands handed to intercept below.
                add(items, onOff("Tự lọc đồ", DisposalCoordinator.getInstance().isAutoFilterEnabled()), ID_FILTER,
                        "atloc");
                add(items, "Danh sách lọc đồ", ID_FILTER, "loc");
                GameCanvas.menu.startAt(items);
                break;
            }
            case ID_PICK_ALL:
                Char.isAPickAll = !Char.isAPickAll;
                ChatActions.addChatPopup(onOff("Nhặt tất cả", Char.isAPickAll));
                break;
            case ID_VACUUM:
                NSOT_MOB.setVacuum(!NSOT_MOB.isVacuum());
                ChatActions.addChatPopup(onOff("Hút đồ", NSOT_MOB.isVacuum()));
                break;
            case ID_PICK_RANGE:
                // Cycles -1, 60, 120, 240, then back to -1; a range that is not in the list
                // restarts at -1.
                NSOT_MOB.setPickupRange(next(PICK_RANGES, NSOT_MOB.pickupRange()));
                ChatActions.addChatPopup("Tầm nhặt: " + (NSOT_MOB.pickupRange() < 0 ? "cả map"
                        : NSOT_MOB.pickupRange() + "px"));
                break;
            case ID_POSITIONS: {
                MyVector items = new MyVector();
                // positionXs and positionYs are parallel lists, always added to and cleared
                // together, so the X count is the number of saved positions.
                add(items, "Lưu vị trí này (" + NSOT_MOB.positionXs.size() + " đã lưu)", ID_SAVE_POSITION, null);
                add(items, "Xóa các vị trí", ID_CLEAR_POSITIONS, null);
                add(items, onOff("Hiện điểm trên bản đồ", NSOT_MOB.showPoints), ID_SHOW_POINTS, null);
                add(items, "Bán kính tàn sát: " + (NSOT_MOB.huntRadius <= 0 ? "không" : NSOT_MOB.huntRadius + "px"),
                        ID_RADIUS, null);
                GameCanvas.menu.startAt(items);
                break;
            }
            case ID_SAVE_POSITION:
                NSOT_MOB.positionXs.addElement(new Integer(me.cx));
                NSOT_MOB.positionYs.addElement(new Integer(me.cy));
                ChatActions.addChatPopup("Đã lưu vị trí " + me.cx + ", " + me.cy + ".");
                break;
            case ID_CLEAR_POSITIONS:
                NSOT_MOB.positionXs.removeAllElements();
                NSOT_MOB.positionYs.removeAllElements();
                ChatActions.addChatPopup("Đã xóa các vị trí.");
                break;
            case ID_SHOW_POINTS:
                NSOT_MOB.showPoints = !NSOT_MOB.showPoints;
                break;
            case ID_RADIUS:
                // The radius is centred where the character stands now.
                NSOT_MOB.huntCenterX = me.cx;
                NSOT_MOB.huntCenterY = me.cy;
                // Cycles 0, 120, 240, 480, 0. The centre is reset on every pick, even when the
                // cycle lands on 0.
                NSOT_MOB.huntRadius = next(RADII, NSOT_MOB.huntRadius);
                ChatActions.addChatPopup("Bán kính tàn sát: " + (NSOT_MOB.huntRadius <= 0 ? "không"
                        : NSOT_MOB.huntRadius + "px"));
                break;
            case ID_ZONE: {
                MyVector items = new MyVector();
                add(items, onOff("Bỏ qua khu", Char.ignoreZone), ID_IGNORE_ZONE, null);
                add(items, onOff("Đánh theo thứ tự (hang động)", Auto.dungeonMode), ID_DUNGEON, null);
                add(items, onOff("Chỉ đánh boss", Auto.bossOnlyMap), ID_BOSS_ONLY, null);
                GameCanvas.menu.startAt(items);
                break;
            }
            case ID_IGNORE_ZONE:
                Char.ignoreZone = !Char.ignoreZone;
                ChatActions.addChatPopup(onOff("Bỏ qua khu", Char.ignoreZone));
                break;
            case ID_DUNGEON:
                Auto.dungeonMode = !Auto.dungeonMode;
                ChatActions.addChatPopup(onOff("Đánh theo thứ tự", Auto.dungeonMode));
                break;
            case ID_BOSS_ONLY:
                // Bosses only is a dungeon order too (HuntBehavior reads both).
                Auto.bossOnlyMap = !Auto.bossOnlyMap;
                // Turning bosses-only off leaves dungeonMode on; it has to be turned off
                // separately.
                if (Auto.bossOnlyMap) Auto.dungeonMode = true;
                ChatActions.addChatPopup(onOff("Chỉ đánh boss", Auto.bossOnlyMap));
                break;
            case ID_ACCOUNT: {
                MyVector items = new MyVector();
                add(items, onOff("Giữ kết nối", NSOT_MOB.nstconnect()), ID_KEEP_CONNECTED, null);
                add(items, onOff("Giữ level", NSOT_MOB.keepLevel), ID_KEEP_LEVEL, null);
                add(items, onOff("Tự nhảy", AutoNhayPanel.nhaynhay()), ID_JUMP, null);
                // Builds one entry per value, each carrying its minutes as an Integer payload for
                // ID_LOGOUT.
                for (int i = 0; i < LOGOUT_MINUTES.length; i++) {
                    int m = LOGOUT_MINUTES[i];
                    add(items, m == 0 ? "Hủy hẹn giờ thoát" : "Thoát sau " + m + " phút", ID_LOGOUT, new Integer(m));
                }
                GameCanvas.menu.startAt(items);
                break;
            }
            case ID_KEEP_CONNECTED:
                NSOT_MOB.setNstconnect(!NSOT_MOB.nstconnect());
                ChatActions.addChatPopup(onOff("Giữ kết nối", NSOT_MOB.nstconnect()));
                break;
            case ID_KEEP_LEVEL:
                NSOT_MOB.keepLevel = !NSOT_MOB.keepLevel;
                ChatActions.addChatPopup(onOff("Giữ level", NSOT_MOB.keepLevel));
                break;
            case ID_JUMP:
                AutoNhayPanel.open();
                break;
            case ID_LOGOUT: {
                int minutes = ((Integer) p).intValue();
                // Converts minutes to milliseconds, for example 30 gives 1,800,000; 0 clears the
                // timer.
                NSOT_MOB.logoutRemaining = minutes * 60_000L;
                ChatActions.addChatPopup(minutes == 0 ? "Đã hủy hẹn giờ thoát." : "Sẽ thoát sau " + minutes + " phút.");
                break;
            }
            case ID_PK: {
                MyVector items = new MyVector();
                // Reads as MODE_NONE while PvP is inactive, so no mode entry shows as on.
                int mode = PvpBehavior.INSTANCE.isActive() ? PvpBehavior.INSTANCE.mode() : PvpBehavior.MODE_NONE;
                add(items, onOff("Đánh người bật PK", mode == PvpBehavior.MODE_DPK), ID_PK_MODE,
                        new Integer(PvpBehavior.MODE_DPK));
                add(items, onOff("Chờ PK", mode == PvpBehavior.MODE_CPK), ID_PK_MODE, new Integer(PvpBehavior.MODE_CPK));
                add(items, onOff("PK âm", mode == PvpBehavior.MODE_APK), ID_PK_MODE, new Integer(PvpBehavior.MODE_APK));
                add(items, onOff("Tự chuyển PK âm", NSOT_MOB.nstglv()), ID_PK_AM_AUTO, null);
                add(items, "Chuyển PK âm khi EXP từ " + PK_AM_PANEL.switchThreshold + "%", ID_PK_AM_AT, null);
                add(items, "Đặt điểm PK tại đây", ID_PK_SPOT, null);
                GameCanvas.menu.startAt(items);
                break;
            }
            case ID_PK_MODE:
                // The payload is the PvP mode constant that the chosen entry was built with.
                PvpBehavior.INSTANCE.toggle(((Integer) p).intValue(), now);
                break;
            case ID_PK_AM_AUTO:
                NSOT_MOB.setNstglv(!NSOT_MOB.nstglv());
                ChatActions.addChatPopup(onOff("Tự chuyển PK âm", NSOT_MOB.nstglv()));
                break;
            case ID_PK_AM_AT:
                // Steps 0, 50, 80, 95, then back to 0.
                PK_AM_PANEL.switchThreshold = next(PK_AM_PERCENTS, (int) PK_AM_PANEL.switchThreshold);
                ChatActions.addChatPopup("Chuyển PK âm khi EXP từ " + PK_AM_PANEL.switchThreshold + "%.");
                break;
            case ID_PK_SPOT:
                // PK at this map, position and zone: wait and fight in the same zone.
                NSOT_MOB.nst_idMap = TileMap.mapID;
                NSOT_MOB.nst_khuCho = TileMap.zoneID;
                NSOT_MOB.nst_khuDanh = TileMap.zoneID;
                NSOT_MOB.nst_x = me.cx;
                NSOT_MOB.nst_y = me.cy;
                ChatActions.addChatPopup("Đã đặt điểm PK: map " + TileMap.mapID + " khu " + TileMap.zoneID + ".");
                break;
            case ID_QUESTS: {
                MyVector items = new MyVector();
                for (int i = 0; i < QUESTS.length; i++) add(items, QUEST_CAPTIONS[i], ID_QUEST, QUESTS[i]);
                GameCanvas.menu.startAt(items);
                break;
            }
            case ID_QUEST:
            case ID_FILTER:
                // The same switches as the chat commands.
                UtilityChatGuard.getInstance().intercept((String) p);
                break;
            case ID_HSXA: {
                MyVector items = new MyVector();
                add(items, "Buff xa", ID_HSXA_MODE, new Integer(1));
                add(items, "Hồi sinh xa", ID_HSXA_MODE, new Integer(2));
                add(items, "Buff và hồi sinh xa", ID_HSXA_MODE, new Integer(3));
                GameCanvas.menu.startAt(items);
                break;
            }
            // Mode bits are 1 for buff and 2 for revive. Mode 3 gives (3&1)!=0 and (3&2)!=0, so
            // both are true; the returned text becomes the popup.
            case ID_HSXA_MODE: {
                // Picking the mode that is on turns it off.
                int mode = ((Integer) p).intValue();
                ChatActions.addChatPopup(UpkeepBehavior.INSTANCE.toggleHsxa((mode & 1) != 0, (mode & 2) != 0, now));
                break;
            }
            case ID_STATS:
                UtilityChatGuard.getInstance().intercept("hud");
                break;
            case ID_SETTINGS:
                PanelRouter.openPanel(GameScr.gI(), 40);
                break;
        }
    }

    /**
     * Each entry routes its pick back to perform on this instance, with id and p unchanged.
     */
    private void add(MyVector items, String caption, int id, Object p) {
        items.addElement(new Command1(caption, this, id, p));
    }

    /**
     * Formats a state line, for example "Hút đồ: Bật" while vacuum is on.
     */
    private static String onOff(String what, boolean on) {
        return what + ": " + (on ? "Bật" : "Tắt");
    }

    /** The choice after {@code current} in {@code choices}, wrapping; the first when not listed. */
    private static int next(int[] choices, int current) {
        // The first matching choice wins, and (i + 1) % length wraps the last choice back to the
        // first.
        for (int i = 0; i < choices.length; i++) {
            if (choices[i] == current) return choices[(i + 1) % choices.length];
        }
        return choices[0];
    }
}
