package s1;

import s1.javax.microedition.lcdui.Image;

/**
 * The in-game screen: map view, HUD, panels (bag, shops, upgrade, trade, clan, party ...) and
 * their state.
 */
public class GameScr extends mScreen {
    public static int alertLineCount;
    public static Scroll alertScroll = new Scroll();
    public static Item[] arrItemAoNam;
    public static Item[] arrItemAoNu;
    public static Item[] arrItemBook;
    public static Item[] arrItemClanShop;
    public static Item[] arrItemConvert;
    public static Item[] arrItemElites;
    public static Item[] arrItemFashion;
    public static Item[] arrItemGangTayNam;
    public static Item[] arrItemGangTayNu;
    public static Item[] arrItemGiayNam;
    public static Item[] arrItemGiayNu;
    public static Item[] arrItemGrocery;
    public static Item[] arrItemGroceryLock;
    public static Item[] arrItemLien;
    public static Item[] arrItemNgocBoi;
    public static Item[] arrItemNhan;
    public static Item[] arrItemNonNam;
    public static Item[] arrItemNonNu;
    public static Item[] arrItemPhu;
    public static Item[] arrItemQuanNam;
    public static Item[] arrItemQuanNu;
    public static Item[] arrItemSplit;
    public static Item[] arrItemStack;
    public static Item[] arrItemStackLock;
    public static ItemStands[] arrItemStands;
    public static Item[] arrItemStore;
    public static Item[] arrItemTradeMe;
    public static Item[] arrItemTradeOrder;
    public static Item[] arrItemUpGrade;
    public static Item[] arrItemUpPeal;
    public static Item[] arrItemView;
    public static Item[] arrItemWeapon;
    public static int autoJumpWall;
    public static int autoRestrict;
    public static boolean camSnap;
    public static int cellSize;
    public static int clanVersion;
    public static int cmdBarH;
    public static int cmdx;
    public static int cmdy;
    public static int cmvx;
    public static int cmvxEnd;
    public static int cmvy;
    public static int cmx;
    public static int cmy;
    public static int[] upgradeStoneTable;
    public static int[] stoneCostTableFirst;
    public static int[] combineCosts;
    public static int contentX;
    public static int contentY;
    public static int[] stoneCostTableSecond;
    public static int[] stoneCostTableThird;
    public static int[] crystalCollectCosts;
    public static int[] crystalValues;
    public static int[] coinCostTableFirst;
    public static int csPadMaxH;
    public static int[] coinCostTableSecond;
    public static int[] coinCostTableThird;
    public static Char currentCharViewInfo;
    public static int dataVersion;
    public static int dragY;
    public static int effectVersion;
    public static MyVector effects;
    public static MyVector effectsBottom;
    public static MyVector effectsTop;
    public static long[] exps;
    public static boolean fe;
    public static int focusIndex;
    public static int frameCount;
    public static int frameDelay;
    public static int frameIndex;
    public static int frameTick;
    public static int gH;
    public static int gH2;
    public static int gH23;
    public static int gH3;
    public static int gH34;
    public static int gH6;
    public static int gW;
    public static int gW2;
    public static int gW23;
    public static int gW3;
    public static int gW34;
    public static int gW6;
    public static int gridX;
    public static int gridY;
    public static int gssh;
    public static int gssw;
    public static ItemOptionTemplate[] iOptionTemplates;
    public static int iconVersion;
    public static Image imgArrow;
    public static Image imgArrow2;
    public static Image imgBtnl;
    public static Image imgBtnlf;
    public static Image imgButton;
    public static Image imgButton2;
    public static Image imgChat;
    public static Image imgDomsang0;
    public static Image imgDomsang1;
    public static Image imgDomsang2;
    public static Image imgDomsang3;
    public static Image imgDomsang4;
    public static Image imgDomsang5;
    public static Image imgEff10;
    public static Image imgEff132;
    public static Image imgEff6;
    public static Image imgEff9;
    public static Image imgEff99;
    public static Image imgFocus;
    public static Image imgHpp;
    public static Image imgLua;
    public static Image imgMapBorder;
    public static Image imgMat;
    public static Image imgMenu;
    public static Image imgMiniMapButton;
    public static Image imgMpp;
    public static Image imgRight;
    public static Image imgRight2;
    public static Image imgSelect;
    public static Image imgSkill;
    public static Image imgTf;
    public static Image imgTopBar;
    public static Image imgTransparent;
    public static Image imgTrung1;
    public static int indexColumn;
    public static int indexMenu;
    public static int indexRow;
    public static int indexSelect;
    public static int indexTitle;
    public static int indextabTrangbi;
    public static InfoDlg infoDlg;
    public static int inforH;
    public static int inforW;
    public static int inforX;
    public static int inforY;
    public static GameScr instance;
    public static boolean isClanSubView;
    public static boolean isCoinOnly;
    public static boolean isEffectPending;
    public static boolean isInfoDlgShown;
    public static boolean isMemberInfoLocked;
    public static boolean isPaintAlert;
    public static boolean isPaintAoNam;
    public static boolean isPaintAoNu;
    public static boolean isPaintAuctionBuy;
    public static boolean isPaintAuctionSale;
    public static boolean isPaintAuto;
    public static boolean isPaintBodyGem;
    public static boolean isPaintBox;
    public static boolean isPaintCharInMap;
    public static boolean isPaintCharInfo;
    public static boolean isPaintClan;
    public static boolean isPaintClanInfo;
    public static boolean isPaintConvert;
    public static boolean isPaintDialog;
    public static boolean isPaintDichChuyen;
    public static boolean isPaintEffect;
    public static boolean isPaintEliteShop;
    public static boolean isPaintEnchant;
    public static boolean isPaintEnemies;
    public static boolean isPaintExtract;
    public static boolean isPaintFindTeam;
    public static boolean isPaintFriend;
    public static boolean isPaintGangTayNam;
    public static boolean isPaintGangTayNu;
    public static boolean isPaintGemExtract;
    public static boolean isPaintGemTool;
    public static boolean isPaintGiaoDo;
    public static boolean isPaintGiayNam;
    public static boolean isPaintGiayNu;
    public static boolean isPaintGotNgoc;
    public static boolean isPaintGrocery;
    public static boolean isPaintGroceryLock;
    public static boolean isPaintHud;
    public static boolean isPaintInfoMe;
    public static boolean isPaintItemInfo;
    public static boolean isPaintItemPanel;
    public static boolean isPaintKhamNgoc;
    public static boolean isPaintLien;
    public static boolean isPaintList;
    public static boolean isPaintLuckySpin;
    public static boolean isPaintLucky_Draw;
    public static boolean isPaintLuyenNgoc;
    public static boolean isPaintLuyenThach;
    public static boolean isPaintMessage;
    public static boolean isPaintNgocBoi;
    public static boolean isPaintNhan;
    public static boolean isPaintNonNam;
    public static boolean isPaintNonNu;
    public static boolean isPaintOtherList;
    public static boolean isPaintOverlay;
    public static boolean isPaintPhu;
    public static boolean isPaintPopup;
    public static boolean isPaintQuanNam;
    public static boolean isPaintQuanNu;
    public static boolean isPaintRefine;
    public static boolean isPaintSelectBox;
    public static boolean isPaintSplit;
    public static boolean isPaintStack;
    public static boolean isPaintStackLock;
    public static boolean isPaintStore;
    public static boolean isPaintSubMenu;
    public static boolean isPaintTajimaDestroy;
    public static boolean isPaintTask;
    public static boolean isPaintTeam;
    public static boolean isPaintThaoNgoc;
    public static boolean isPaintTinhluyen;
    public static boolean isPaintTrade;
    public static boolean isPaintUpGrade;
    public static boolean isPaintUpPearl;
    public static boolean isPaintWeapon;
    public static boolean isPaintZone;
    public static boolean isShowKeyPanel;
    public static boolean isShowMap;
    public static boolean isStepEnabled;
    public static boolean isUpGradeExtended;
    public static boolean isUpPearlPrimary;
    public static boolean isUpgradeGold;
    public static boolean isViewClan;
    public static boolean isViewNext;
    public static boolean isViewPrev;
    public static Item itemSell;
    public static Item itemSplit;
    public static Item itemUpGrade;
    public static int itemVersion;
    public static int itemsPerRow;
    public static int kg;
    public static int kh;
    public static int ki;
    public static int kj;
    public static int kk;
    public static int kl;
    public static int km;
    public static int kn;
    public static int ko;
    public static int kp;
    public static int kq;
    public static int kr;
    public static int ks;
    public static int kt;
    public static int ku;
    public static int kv;
    public static int kw;
    public static int[] kx;
    public static int[] ky;
    public static int kz;
    public static int la;
    public static int lastStepTime;
    public static int lastUpdateTime;
    public static int lb;
    public static int[] levelBonus;
    public static int levelIndex;
    public static int levelProgress;
    public static int[] levelResist;
    public static int[] levelSpeed;
    public static int[] levelThresholds;
    public static int lp;
    public static int lq;
    public static int lu;
    public static int luckyDrawExtra;
    public static byte luckyDrawType;
    public static Item[] luckySpinResult;
    public static int lv;
    public static int lw;
    public static int lx;
    public static int ly;
    public static byte[] mapData;
    public static int mapVersion;
    public static NClass[] nClasss;
    public static int nameLabelMode;
    public static boolean needClanMemberRequest;
    public static int p;
    public static int pageIndex;
    public static int panelCols;
    public static int panelHeight;
    public static int panelItemH;
    public static int panelItemW;
    public static int panelOffsetX;
    public static int panelOffsetY;
    public static int panelPadding;
    public static int panelRows;
    public static int panelScroll;
    public static int panelSpacing;
    public static String panelTitle;
    public static int panelWidth;
    public static int panelX;
    public static int panelY;
    public static int partVersion;
    public static MyVector pendingList;
    public static int popupHeight;
    public static int popupWidth;
    public static int popupX;
    public static int popupY;
    public static int q;
    public static int r;
    public static int rowCount;
    public static SkillOptionTemplate[] sOptionTemplates;
    public static Scroll scrInfo;
    public static Scroll scrList;
    public static Scroll scrMain = new Scroll();
    public static int selectedCardIndex;
    public static Item selectedCardInfo;
    public static int selectedSkill;
    public static boolean skillBarEnabled;
    public static int skillBarOffsetX;
    public static int[] skillButtonX;
    public static int[] skillButtonY;
    public static int skillCount;
    public static int skillPage;
    public static int skillVersion;
    public static int[] slotCooldowns;
    public static int[] slotH;
    public static Image[] slotIcons;
    public static int[] slotIds;
    public static String[] slotLabels;
    public static String[] slotNames;
    public static int[] slotStates;
    public static int[] slotTargets;
    public static int[] slotTimes;
    public static int[] slotValues;
    public static int[] slotW;
    public static int[] slotX;
    public static int[] slotY;
    public static int smoothLookahead;
    public static int stepSize;
    public static MyVector tempList = new MyVector();
    public static int[] tileData;
    public static int touchDx;
    public static int touchStartX;
    public static int touchStartY;
    public static Object touchTarget;
    public static int[] upAdornCosts;
    public static int[] upAdornCrystals;
    public static int[] upClotheCosts;
    public static int[] upClotheCrystals;
    public static int[] upGoldCosts;
    public static int[] upWeaponCosts;
    public static int[] upWeaponCrystals;
    public static MyVector updateCache;
    public static int updateCount;
    public static MyVector updateQueue;
    public static MyVector vCharInMap;
    public static MyVector vClan;
    public static MyVector vEnemies;
    public static MyVector vFriend;
    public static MyVector vFriendWait;
    public static MyVector vItemMap;
    public static MyVector vList;
    public static MyVector vMob;
    public static MyVector vMobAttack;
    public static MyVector vMobSoul;
    public static MyVector vNpc;
    public static MyVector vParty;
    public static MyVector vPtMap;
    public static MyVector vSet;

    public MyVector alertLines;
    public String alertTitle;
    public TField auctionSaleField;
    public int cardInfoOffset;
    public Command1 centerWithoutBar;
    public Command1 cmdAoNamBuy;
    public Command1 cmdAoNamView;
    public Command1 cmdAoNuBuy;
    public Command1 cmdAoNuView;
    public Command1 cmdBagStack;
    public Command1 cmdBagThrow;
    public Command1 cmdBagUse;
    public Command1 cmdClose;
    public Command1 cmdClosePanel;
    public Command1 cmdDead;
    public Command1 cmdDefault;
    public Command1 cmdDefaultRight;
    public Command1 cmdEliteBuy;
    public Command1 cmdEliteView;
    public Command1 cmdExtraLeft;
    public Command1 cmdExtraRight;
    public Command1 cmdGangTayNamBuy;
    public Command1 cmdGangTayNamView;
    public Command1 cmdGangTayNuBuy;
    public Command1 cmdGangTayNuView;
    public Command1 cmdItemAction;
    public Command1 cmdItemInfo;
    public Command1 cmdItemView;
    public Command1 cmdLuyenNgocBag;
    public Command1 cmdLuyenNgocFinish;
    public Command1 cmdLuyenNgocPut;
    public Command1 cmdLuyenNgocStart;
    public Command1 cmdLuyenNgocTake;
    public Command1 cmdLuyenNgocView;
    public Command1 cmdNonNamBuy;
    public Command1 cmdNonNamView;
    public Command1 cmdNonNuBuy;
    public Command1 cmdNonNuView;
    public Command1 cmdSplitSelect;
    public Command1 cmdSplitUnavailable;
    public Command1 cmdStoreBuy;
    public Command1 cmdStoreBuy2;
    public Command1 cmdStoreBuy3;
    public Command1 cmdStoreBuy4;
    public Command1 cmdStoreView;
    public Command1 cmdStoreView2;
    public Command1 cmdStoreView3;
    public Command1 cmdStoreView4;
    public int myTradeState;
    public int partnerTradeState;
    public int tradeSessionId;
    public Command1 defaultLeftCommand;
    public Command1 defaultRightCommand;
    public boolean enemiesPanelOpen;
    public int focusCharId;
    public Command1 ge;
    public int[] infoSlotX;
    public int[] infoSlotY;
    public boolean isPaintSubList;
    public boolean isShowPanel;
    public Item itemFocus;
    public Command1 jx;
    public Command1 jy;
    public Command1 jz;
    public Command1 ka;
    public long lastBuffLiveTime;
    public boolean luckyDrawClosed;
    public String luckyDrawCountdown;
    public short luckyDrawItemCount;
    public String luckyDrawItemName;
    public String luckyDrawItemZone;
    public String luckyDrawPlayerName;
    public short luckyDrawSeconds;
    public short luckyDrawServerId;
    public long luckyDrawStartTime;
    public String luckyDrawWinner;
    public int luyenNgocCoin;
    public int luyenNgocCount;
    public long luyenNgocEndTime;
    public int luyenNgocPercent;
    public int luyenNgocPrice;
    public int luyenNgocSelect;
    public int luyenNgocState;
    public String luyenNgocText;
    public int memberInfoMode;
    public Command1 mf;
    public Command1 mh;
    public Command1 mi;
    public Command1 mj;
    public Command1 mk;
    public Command1 ml;
    public Command1 mm;
    public Command1 mn;
    public Command1 mo;
    public Command1 mp;
    public Command1 mq;
    public Command1 mr;
    public Command1 ms;
    public Command1 mt;
    public boolean nameLabelAlt;
    public Command1 oj;
    public Command1 ok;
    public Command1 ol;
    public Command1 om;
    public Command1 on;
    public Command1 oo;
    public Command1 op;
    public int pickerIndex;
    public MyVector pickerItems;
    public int pickerSize;
    public int pickerX;
    public int pickerY;
    public int scrollX;
    public int scrollY;
    public int selectedCharId;
    public Item selectedClanItem;
    public Member selectedClanMember;
    public int selectedEquipRow;
    public String selectedLink;
    public String selectedName;
    public int selectedSlot;
    public int sortColumn1Mode;
    public int sortColumn2Mode;
    public int sortColumn3Mode;
    public int sortLevel;
    public int sortName;
    public int sortPrice;
    public int taskMenuIndex;
    public TField tfAuctionPrice;
    public TField tfSalePrice;
    public int titleHeight;
    public Command1 tradeRightCommand;
    public int tradeXu;
    public int[] zoneCharCounts;
    public int[] zonePartyCounts;

    /** Ticks that a key bound in {@link KeybindScreen} counts as held after its press. */
    private static final int BOUND_HOLD_TICKS = 4;
    /** Jump speed: the first upward step, less one each frame up to the top. */
    private static final int JUMP_SPEED = 10;
    private static final int HIGH_JUMP_SPEED = 13;
    /** How far (px) the own character notices mobs, NPCs, items and players to focus. */
    private static final int FOCUS_RANGE_X = 120;
    private static final int FOCUS_RANGE_Y = 60;
    /** Item type of the MP potions. */
    private static final int TYPE_MP_POTION = 17;
    private static final String REVIVE_LABEL = "Hồi sinh";
    private static final String THROW_LABEL = "Vứt bỏ";
    private static final String XU_LABEL = "Thêm xu";
    private static final String LOCK_LABEL = "Khóa";

    /**
     * The maps and the NPCs of the main task's steps, per task id (as {@code TaskTransitionTable}
     * reads them), filled from the task message; null until then.
     */
    public static byte[][] taskGotoMap;
    public static byte[][] taskGotoNpc;

    /** Game tick until which each keypad index counts as held by a bound key. */
    private final int[] boundHeldUntil = new int[GameCanvas.keyStates.length];
    /** The target the player focused himself; it is kept out of reach. */
    private Object chosenFocus;
    /** The logic tick last run; the world moves once a tick, the camera every frame. */
    private int lastLogicTick = -1;

    private GameScr() {
        // Runs first: the default commands are copied from the left and right it sets.
        CommandSet.init(this);
        defaultLeftCommand = left;
        defaultRightCommand = right;
        cmdDefaultRight = right;
        cmdClose = new Command1(mResources.closeCaption, ActionRouter.CLOSE_CHAR_VIEW);
        cmdDefault = new Command1(mResources.arrange, 110221);
        cmdDead = new Command1(REVIVE_LABEL, ActionRouter.REVIVE_MENU);
        cmdItemAction = new Command1(mResources.selectLabel, ActionRouter.BAG_ITEM_MENU);
        cmdItemView = new Command1(mResources.viewLabel, ActionRouter.VIEW_BAG_ITEM);
        cmdItemInfo = new Command1(mResources.closeCaption, ActionRouter.CLOSE_ITEM_INFO);
        cmdBagStack = new Command1(mResources.split, ActionRouter.SPLIT_STACK);
        cmdBagThrow = new Command1(THROW_LABEL, ActionRouter.THROW_ITEM);
        cmdSplitSelect = new Command1(mResources.selectLabel, 1605);
        cmdSplitUnavailable = new Command1(mResources.selectLabel, 11103);
        centerWithoutBar = new Command1("", ActionRouter.FIRE);
        tradeRightCommand = new Command1(mResources.textCancel, ActionRouter.CANCEL_TRADE);
        cmdLuyenNgocBag = new Command1(XU_LABEL, ActionRouter.TRADE_XU);
        cmdLuyenNgocStart = new Command1(LOCK_LABEL, ActionRouter.TRADE_LOCK);
        cmdLuyenNgocFinish = new Command1(mResources.okLabel, 11033);
        cmdLuyenNgocPut = new Command1(mResources.tradePutLabel, ActionRouter.TRADE_PUT);
        cmdLuyenNgocTake = new Command1(mResources.tradeTakeLabel, ActionRouter.TRADE_TAKE);
        cmdLuyenNgocView = new Command1(mResources.viewLabel, ActionRouter.TRADE_VIEW);
        titleHeight = 24;
    }

    public static GameScr gI() {
        // The instance is made lazily. switchToMe also sets it.
        if (instance == null) {
            instance = new GameScr();
        }
        return instance;
    }

    /**
     * Enters the world screen: the camera snaps onto the own character and follows it, the
     * panels are laid out for the screen, the soft keys are the world's.
     */
    @Override
    public void switchToMe() {
        instance = this;
        super.switchToMe();
        Char me = Char.getMyChar();
        me.me = true;
        me.cmtoChar = true;
        // A character already being viewed is kept.
        if (currentCharViewInfo == null) {
            currentCharViewInfo = me;
        }
        GameCanvas.worldReady = true;
        Camera.setupViewport(false);
        layout();
        ItemFocus.resetButton(this);
    }

    /** Places the HUD: HP and MP bars, the exp line, the skill bar, the panels' grid. */
    void layout() {
        lu = 36;
        lv = 12;
        lw = 90;
        lx = 90;
        ly = gW;
        skillButtonX = kx;
        skillButtonY = ky;
        skillBarOffsetX = kz;
        skillBarEnabled = true;
        // A 34-px minimum keeps the tap area at least 34×34, even for a smaller image.
        if (jx.img != null) {
            // The touch layout's menu key is a button of its own at (jx.x, jx.y).
            jx.w = Math.max(34, mGraphics.getImageWidth(jx.img));
            jx.h = Math.max(34, mGraphics.getImageHeight(jx.img));
        }
        LayoutMetrics.setPopupSize(175, 200);
        // At least one column, even when the popup is narrower than a cell. For example,
        // popupWidth 175 and cellSize 24 give (175−10)/24 = 6. cellSize must not be 0.
        itemsPerRow = Math.max(1, (popupWidth - 10) / cellSize);
        Paint.hTab = titleHeight;
    }

    // ---- frame ----

    /**
     * One frame: the world runs one logic step when the game clock has moved on a tick (the own
     * character, the other characters, NPCs, mobs, effects, the automation and the HUD counters),
     * then the camera eases after the own character.
     */
    @Override
    public void update() {
        Char me = Char.getMyChar();
        // The world steps at most once per frame. If frames are slower than ticks, the skipped
        // ticks are not caught up: a jump from tick 10 to 13 gives one step.
        if (GameCanvas.gameTick != lastLogicTick) {
            lastLogicTick = GameCanvas.gameTick;
            long now = System.currentTimeMillis();
            updateWorld(me);
            Auto.tick(now);
            HudStats.getInstance().tick();
            Tier130SkillRenderer.updateClock();
            DiagSend.tick(now);
        }
        // Runs every frame, outside the tick test, so in high-fps mode the camera moves between
        // world steps.
        gW23 = Camera.camLerp(gW23, gH6);
        gH2 = Camera.camLerp(gH2, cmx);
        // Clamped after easing, so the eased position never leaves the map.
        Camera.clampCameraPosition();
        Camera.updateCameraTileBounds();
        // camSnap lasts a single frame.
        camSnap = false;
    }

    private void updateWorld(Char me) {
        if (SkillShortcuts.onScreenSkill != null) {
            SkillShortcuts.fillEmpty(me);
            // With no selected skill, the first on-screen slot is selected once the empty slots
            // are filled.
            if (me.myskill == null && SkillShortcuts.onScreenSkill[0] != null) {
                SkillShortcuts.selectSkill(this, SkillShortcuts.onScreenSkill[0], false);
            }
        }
        // Characters, NPCs and mobs move before updateFocus, so reach is judged on this tick's
        // positions.
        me.update();
        updateAll(vCharInMap);
        updateAll(vSet);
        for (int i = 0; vMobAttack != null && i < vMobAttack.size(); i++) {
            ((Mob) vMobAttack.elementAt(i)).update();
        }
        ServerEffect.updateAll();
        updateFocus(me);
        expirePopup(me);
        for (int i = 0; vCharInMap != null && i < vCharInMap.size(); i++) {
            expirePopup((Char) vCharInMap.elementAt(i));
        }
        for (int i = 0; vSet != null && i < vSet.size(); i++) {
            // vSet holds the NPCs, which are Chars here.
            expirePopup((Char) vSet.elementAt(i));
        }
        // The revive command takes the empty center key only while no panel is open. It is removed
        // only if it is still the center command once the character lives again.
        if (center == null && (me.cHp <= 0 || me.statusMe == 14 || me.statusMe == 5) && !isPanelOpen()) {
            center = cmdDead;
        } else if (center == cmdDead && me.cHp > 0 && me.statusMe != 14 && me.statusMe != 5) {
            center = null;
        }
    }

    private static void updateAll(MyVector chars) {
        for (int i = 0; chars != null && i < chars.size(); i++) {
            ((Char) chars.elementAt(i)).update();
        }
    }

    private static void expirePopup(Char c) {
        if (c.chatPopup != null && c.chatPopup.expired()) {
            c.chatPopup = null;
        }
    }

    /**
     * Keeps a focus for the own character: a focus that left the map is dropped (dead mobs and
     * picked items go in CharacterCombat.updateMyCombat), one taken on its own is dropped out of
     * reach, and without one the nearest mob, NPC, item or player in reach is taken. A focus the
     * player chose (a tap, the focus key) stays however far it is.
     */
    private void updateFocus(Char me) {
        // An NPC no longer on the map is always dropped. One in reach is kept, and one out of
        // reach is kept only if the player chose it.
        if (me.npcFocus != null && (!vSet.contains(me.npcFocus)
                || me.npcFocus != chosenFocus && !near(me, me.npcFocus.cx, me.npcFocus.cy))) {
            me.npcFocus = null;
        }
        // A player focus also survives out of reach while the focus is locked or was picked from
        // the character list.
        if (me.charFocus != null && (!vCharInMap.contains(me.charFocus) || me.charFocus != chosenFocus
                && !Char.isFocusLocked && !Char.focusFromCharList && !near(me, me.charFocus.cx, me.charFocus.cy))) {
            me.charFocus = null;
        }
        // A mob is not checked against the map list here. It stays focused while an attack is
        // wanted, even out of reach.
        if (me.mobFocus != null && me.mobFocus != chosenFocus && !CharacterCombat.attackWanted
                && !near(me, me.mobFocus.x, me.mobFocus.y)) {
            me.mobFocus = null;
        }
        if (me.itemFocus != null && me.itemFocus != chosenFocus && !near(me, me.itemFocus.xEnd, me.itemFocus.yEnd)) {
            me.itemFocus = null;
        }
        if (me.mobFocus == null && me.npcFocus == null && me.itemFocus == null && me.charFocus == null) {
            // The auto-picked target is not marked as chosen, so it is dropped again once it
            // leaves reach.
            focusNext(me, null);
            chosenFocus = null;
        }
    }

    private static boolean near(Char me, int x, int y) {
        // The reach is a box, not a circle. A mob 100 px to the side and 70 px above is out,
        // because 70 > 60.
        return Res.abs(x - me.cx) <= FOCUS_RANGE_X && Res.abs(y - me.cy) <= FOCUS_RANGE_Y;
    }

    /**
     * Focuses the nearest target in reach other than {@code current} (the focus key walks through
     * them all, nearest first): mobs alive, NPCs, items on the ground, other players.
     */
    void focusNext(Char me, Object current) {
        Object best = null;
        int bestD = Integer.MAX_VALUE;
        int currentD = -1;
        if (current != null) {
            currentD = distance(me, current);
        }
        // Ties go to the earlier list, since only a strictly smaller distance replaces the best:
        // mobs, then NPCs, ground items, players.
        MyVector[] lists = {vMobAttack, vSet, vItemMap, vCharInMap};
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; lists[l] != null && i < lists[l].size(); i++) {
                Object o = lists[l].elementAt(i);
                // Dead mobs, picked items, the current focus and the own character are never
                // candidates.
                if (o == current || o == me || o instanceof Mob && !CharacterCombat.alive((Mob) o)
                        || o instanceof ItemMap && ((ItemMap) o).picked) {
                    continue;
                }
                int d = distance(me, o);
                // When walking, targets nearer than the current one are skipped. The next is the
                // nearest at the same or greater distance.
                if (d < 0 || current != null && d < currentD) {
                    continue;
                }
                if (d < bestD) {
                    bestD = d;
                    best = o;
                }
            }
        }
        // Walking past the farthest target wraps to the nearest. With nothing in reach at all, the
        // focus stays as it was.
        if (best == null && current != null) {
            // Past the farthest one the walk starts over at the nearest.
            focusNext(me, null);
            return;
        }
        if (best == null) {
            return;
        }
        focus(me, best);
    }

    /** Makes {@code target} (a mob, NPC, ground item or player) the own character's only focus. */
    private static void focus(Char me, Object target) {
        // All foci are cleared first, so exactly one is set afterwards.
        CharacterCombat.resetFocus(me);
        if (target instanceof Mob) {
            me.mobFocus = (Mob) target;
        } else if (target instanceof Npc) {
            me.npcFocus = (Npc) target;
        } else if (target instanceof ItemMap) {
            me.itemFocus = (ItemMap) target;
        } else {
            me.charFocus = (Char) target;
        }
    }

    /** The focus key: the next target in reach, kept as the player's choice. */
    void chooseNextFocus(Char me) {
        focusNext(me, currentFocus(me));
        // Read after focusNext has replaced the focus. When nothing was in reach, the old focus
        // becomes the chosen one.
        chosenFocus = currentFocus(me);
    }

    /** Distance of a target from the own character, -1 when it is out of reach. */
    private static int distance(Char me, Object o) {
        int x;
        int y;
        if (o instanceof Mob) {
            x = ((Mob) o).x;
            y = ((Mob) o).y;
        } else if (o instanceof ItemMap) {
            x = ((ItemMap) o).xEnd;
            y = ((ItemMap) o).yEnd;
        } else {
            x = ((Char) o).cx;
            y = ((Char) o).cy;
        }
        // The distance is Manhattan distance. With the own character at (100,200) and a mob at
        // (160,170), the mob is in reach at 60+30 = 90.
        return near(me, x, y) ? Res.abs(x - me.cx) + Res.abs(y - me.cy) : -1;
    }

    // ---- keys ----

    /**
     * A typed key: into the chat line while it is open; a key bound in {@link KeybindScreen}
     * presses its action; otherwise a letter typed in the world opens the chat line with it.
     */
    @Override
    public void keyPress(int keyCode) {
        ChatTextField chat = ChatTextField.gI();
        // The open chat line takes every key, bound ones included.
        if (chat.isShow) {
            chat.keyPress(keyCode);
            return;
        }
        // A bound key presses its keypad index and counts as held for BOUND_HOLD_TICKS more ticks,
        // since bound keys only arrive here and never update keyStates.
        int index = KeybindScreen.indexFor(keyCode);
        if (index >= 0) {
            GameCanvas.keyPressed[index] = true;
            boundHeldUntil[index] = GameCanvas.gameTick + BOUND_HOLD_TICKS;
            return;
        }
        // Printable ASCII starts the chat line, except space, digits, '*' and '#', which are
        // keypad keys. It does so only when no panel, menu or dialog is open.
        if (keyCode > ' ' && keyCode < 127 && (keyCode < '0' || keyCode > '9') && keyCode != '*' && keyCode != '#'
                && !isPanelOpen() && !GameCanvas.menu.showMenu && GameCanvas.currentDialog == null) {
            chat.startChat(null);
            chat.keyPress(keyCode);
        }
    }

    /**
     * The keys and the pointer of the frame: the chat line, an open panel, or the world (moving,
     * jumping, fighting, skills, focus), then the soft-key commands.
     */
    @Override
    public void updateKey() {
        ChatTextField chat = ChatTextField.gI();
        // The chat line takes the frame, and the soft-key commands are not run.
        if (chat.isShow) {
            chat.update();
            return;
        }
        if (ChatPopup.currentPopup != null) {
            // A speech popup waiting for the player blocks all other input until fire, a click or
            // soft-right closes it. The keys are then cleared so the closing key does nothing
            // else.
            if (GameCanvas.keyPressed[GameCanvas.KEY_FIRE] || GameCanvas.isPointerClick
                    || GameCanvas.keyPressed[GameCanvas.KEY_SOFT_RIGHT]) {
                ChatPopup.currentPopup = null;
                GameCanvas.clearKeyPressed();
            }
            return;
        }
        if (isPaintUI()) {
            // The item panels and the clan panel clear the frame's keys: the soft keys go first.
            super.updateKey();
            CommandBar.updateCommandBar(this);
            return;
        } else if (isPaintInfoMe) {
            PanelInput.processMainInput(this);
            Paint.updateInfoMeKeys(this);
        } else if (isPaintClan) {
            super.updateKey();
            PanelInput.processClanInput(this);
            return;
        } else if (isPaintMessage && (GameCanvas.keyPressed[4] || GameCanvas.keyPressed[6] || GameCanvas.isPointerClick
                && GameCanvas.isPointerInRect(popupX, popupY, popupWidth, titleHeight))) {
            // The title's arrows (left/right, or a click on its halves) show the other chat tabs.
            boolean back = GameCanvas.keyPressed[4] || GameCanvas.isPointerClick && GameCanvas.pointerX < gW2;
            ChatManager.gI().nextTab(back ? -1 : 1);
            ListCommands.openMessagePanel(this);
            // Cleared so the same left or right press does not move the panel's selection too.
            GameCanvas.clearKeyPressed();
        } else if (isPaintAlert || isPaintLucky_Draw) {
            PanelInput.processAlertInput(this);
        } else if (isPanelOpen()) {
            Paint.updateListKeys(this);
        } else {
            updateWorldKeys(Char.getMyChar());
        }
        super.updateKey();
    }

    /** Whether keypad index {@code i} is held now, by its own key or a bound one. */
    private boolean held(int i) {
        // The bound hold end is inclusive. A bound press at tick 100 stays held through tick 104,
        // so five ticks.
        return GameCanvas.keyStates[i] || GameCanvas.keyPressed[i] || boundHeldUntil[i] >= GameCanvas.gameTick;
    }

    private void updateWorldKeys(Char me) {
        // The world's touch buttons respond only while fe is set as well as isTouch.
        boolean touch = GameCanvas.isTouch && fe;
        boolean left = held(4) || touch && GameCanvas.isPointerDown && GameCanvas.isPointerInRect(kh, ki, 34, 34);
        boolean right = held(6) || touch && GameCanvas.isPointerDown && GameCanvas.isPointerInRect(kl - 5, km, 40, 34);
        // Jump is a 94-px strip starting 30 px left of kp. Left and right count while the pointer
        // is held, but jump only on the frame of a press.
        boolean jump = GameCanvas.keyPressed[2] || touch && GameCanvas.isPointerJustDown && GameCanvas.isPointerInRect(kp - 30, kq, 94, 34);
        // Pressing the outer 30 px of the jump strip also steers that way, giving a jump to the
        // side.
        if (touch && GameCanvas.isPointerJustDown && GameCanvas.isPointerInRect(kp - 30, kq, 30, 34)) {
            left = true;
        } else if (touch && GameCanvas.isPointerJustDown && GameCanvas.isPointerInRect(kp + 34, kq, 30, 34)) {
            right = true;
        }
        moveMyChar(me, left, right, jump);
        // The fire key fires only when no center command claims it. The 54×54 touch fire button
        // always fires.
        boolean fire = center == null && GameCanvas.keyPressed[GameCanvas.KEY_FIRE]
                || GameCanvas.isTouch && GameCanvas.isPointerJustDown && GameCanvas.isPointerInRect(kn, ko, 54, 54);
        if (fire) {
            // Consumed here so the command handling later in the frame does not act on it too.
            GameCanvas.keyPressed[GameCanvas.KEY_FIRE] = false;
            fire(me);
        }
        for (int i = 0; SkillShortcuts.keySkill != null && i < SkillShortcuts.keySkill.length; i++) {
            // Skill key i is keypad index KeybindScreen.KEYPAD[5 + i].
            int key = KeybindScreen.KEYPAD[5 + i];
            if (GameCanvas.keyPressed[key] && SkillShortcuts.keySkill[i] != null) {
                SkillShortcuts.selectSkill(this, SkillShortcuts.keySkill[i], false);
            }
        }
        if (GameCanvas.isTouch && GameCanvas.isPointerJustDown) {
            updateWorldTaps(me);
        }
    }

    /** A tap in the world: the skill bar, the HUD buttons, a target, or the ground to walk to. */
    private void updateWorldTaps(Char me) {
        // The order of these checks sets precedence: skill bar, menu button, chat, HP potion, MP
        // potion, focus key, HUD, target, then ground.
        for (int i = 0; SkillShortcuts.onScreenSkill != null && kx != null && i < kx.length; i++) {
            if (GameCanvas.isPointerInRect(kz + kx[i], ky[i], 24, 24)) {
                SkillShortcuts.selectSkill(this, SkillShortcuts.onScreenSkill[i], false);
                return;
            }
        }
        if (left == jx && jx.img != null && GameCanvas.isPointerInRect(jx.x, jx.y, jx.w, jx.h)) {
            jx.performAction();
            return;
        }
        if (GameCanvas.isPointerInRect(kj, kk, 34, 34)) {
            ChatTextField.gI().startChat(null);
            return;
        }
        if (GameCanvas.isPointerInRect(kr, ks, 34, 34)) {
            AttackFlow.autoUseHpItem();
            return;
        }
        if (GameCanvas.isPointerInRect(kt, ku, 34, 34)) {
            autoUseMpItem();
            return;
        }
        if (GameCanvas.isPointerInRect(kv, kw, 34, 34)) {
            chooseNextFocus(me);
            return;
        }
        // Taps below the map (y ≥ gH) or on the HP/MP bars never reach the world. With layout's
        // values that is y < 38 and x < 136. HUD buttons are excluded too.
        if (GameCanvas.pointerY >= gH || GameCanvas.pointerY < lv + 26 && GameCanvas.pointerX < lu + lw + 10
                || isHudButton()) {
            return;
        }
        // Screen to world: the camera offset is added.
        int wx = GameCanvas.pointerX + gW23;
        int wy = GameCanvas.pointerY + gH2;
        Object target = targetAt(me, wx, wy);
        if (target != null) {
            // Tapping the current focus fires at it. Tapping another target makes it the chosen
            // focus, kept out of reach.
            if (target == currentFocus(me)) {
                fire(me);
            } else {
                chosenFocus = target;
                focus(me, target);
            }
            return;
        }
        // The ground tap walks to the tapped x at the character's own height, only while alive,
        // unlocked and in a ground status.
        if (me.cHp > 0 && !me.isLockKey && (me.statusMe == 1 || me.statusMe == 2 || me.statusMe == 6)) {
            me.currentMovePoint = new MovePoint(wx, me.cy, 2);
        }
    }

    /**
     * These rects must match those tested in updateWorldKeys, and the fire button's, or a tap on a
     * button would also walk.
     */
    private boolean isHudButton() {
        return GameCanvas.isPointerInRect(kn, ko, 54, 54) || GameCanvas.isPointerInRect(kp - 30, kq, 94, 34)
                || GameCanvas.isPointerInRect(kh, ki, 34, 34) || GameCanvas.isPointerInRect(kl - 5, km, 40, 34)
                || left != null && left.img != null && GameCanvas.isPointerInRect(left.x, left.y, left.w, left.h);
    }

    /** The mob, NPC, item or player drawn at world point ({@code x}, {@code y}); null if none. */
    private static Object targetAt(Char me, int x, int y) {
        // Hit boxes are anchored at the feet and tested in order: mobs (30×40), then NPCs and
        // players (27×54), then ground items (23×23, centred 6 px above their point).
        for (int i = 0; vMobAttack != null && i < vMobAttack.size(); i++) {
            Mob m = (Mob) vMobAttack.elementAt(i);
            if (CharacterCombat.alive(m) && Res.abs(m.x - x) < 16 && y <= m.y + 4 && y >= m.y - 36) {
                return m;
            }
        }
        MyVector[] chars = {vSet, vCharInMap};
        for (int l = 0; l < chars.length; l++) {
            for (int i = 0; chars[l] != null && i < chars[l].size(); i++) {
                Char c = (Char) chars[l].elementAt(i);
                if (c != me && Res.abs(c.cx - x) < 14 && y <= c.cy + 4 && y >= c.cy - 50) {
                    return c;
                }
            }
        }
        for (int i = 0; vItemMap != null && i < vItemMap.size(); i++) {
            ItemMap it = (ItemMap) vItemMap.elementAt(i);
            if (!it.picked && Res.abs(it.xEnd - x) < 12 && Res.abs(it.yEnd - 6 - y) < 12) {
                return it;
            }
        }
        return null;
    }

    /**
     * The focus order is mob, NPC, item, player. Only one is normally set, since focus clears the
     * rest.
     */
    private static Object currentFocus(Char me) {
        return me.mobFocus != null ? me.mobFocus : me.npcFocus != null ? me.npcFocus
                : me.itemFocus != null ? (Object) me.itemFocus : me.charFocus;
    }

    /**
     * Moves the own character from the keys: left or right runs (or steers in the air), up jumps
     * from the ground, no direction stops a run. A dead, locked or travelling character stays.
     */
    void moveMyChar(Char me, boolean left, boolean right, boolean jump) {
        if (me.cHp <= 0 || me.statusMe == 14 || me.statusMe == 5 || me.isLockKey || me.isLockMove
                || Char.ischangingMap) {
            return;
        }
        // When both directions are held, left wins.
        int dir = left ? -1 : right ? 1 : 0;
        boolean onGround = me.statusMe == 1 || me.statusMe == 2 || me.statusMe == 6;
        if (dir != 0) {
            // A direction key cancels a tap walk and a wanted attack.
            me.currentMovePoint = null;
            CharacterCombat.attackWanted = false;
            me.cdir = dir;
        }
        if (jump && onGround) {
            me.currentMovePoint = null;
            me.statusMe = 3;
            // The upward speed is negative. The first step is 13 with canJumpHigh, 10 otherwise.
            me.cvy = -(me.canJumpHigh ? HIGH_JUMP_SPEED : JUMP_SPEED);
            me.cvx = dir * me.getSpeed();
            me.cp1 = 0;
        } else if (dir != 0) {
            if (onGround) {
                me.statusMe = 2;
            }
            me.cvx = dir * me.getSpeed();
        } else if (me.statusMe == 2 && me.currentMovePoint == null) {
            me.changeStatusStand();
        }
    }

    /**
     * Fire: talk to the focused NPC, pick up the focused item, open the menu of a focused player
     * who may not be attacked, or attack with the selected skill (the nearest target first when
     * nothing is focused).
     */
    void fire(Char me) {
        // Status 14 or 5 blocks fire as a zero HP does, as in moveMyChar and the revive command.
        if (me.cHp <= 0 || me.statusMe == 14 || me.statusMe == 5) {
            return;
        }
        if (me.npcFocus != null) {
            QuestActions.openNpcMenuNearby(me.npcFocus);
            return;
        }
        if (me.itemFocus != null) {
            ItemMap it = me.itemFocus;
            // An item more than 24 px away sideways is walked to, and its pick request is sent at
            // the same press.
            if (Res.abs(it.xEnd - me.cx) > 24) {
                me.currentMovePoint = new MovePoint(it.xEnd, me.cy, 2);
            }
            ItemRequests.pickItem(Session_ME.getInstance(), it.itemMapId);
            return;
        }
        // A player who may not be attacked gets the menu, unless the selected skill's template
        // type is 2.
        if (me.charFocus != null && !CharacterCombat.isMeCanAttackOtherPlayer(me.charFocus)
                && (me.myskill == null || me.myskill.template.type != 2)) {
            ContextMenus.openCharMenu(this);
            return;
        }
        // With no target, the nearest one is focused. The attack goes ahead only if that is a mob;
        // otherwise this press just sets the focus.
        if (me.mobFocus == null && me.charFocus == null && (me.myskill == null || me.myskill.template.type != 2)) {
            focusNext(me, null);
            if (me.mobFocus == null) {
                return;
            }
        }
        CharacterCombat.attack(me);
    }

    // ---- paint ----

    /**
     * Draws the map and everything on it from the camera (tiles, items, NPCs, mobs, players, the
     * own character, effects, skill casts, speech bubbles), then the HUD, the skill bar, the
     * open panel, the chat line and the soft keys.
     */
    @Override
    public void paint(mGraphics g) {
        Res.resetTrans(g);
        g.setColor(0x6FA8DC);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The world is drawn translated by the camera, from back to front.
        g.translate(-gW23, -gH2);
        // A map that came at this paint's safe point may be smaller than the one of the update.
        Camera.updateCameraTileBounds();
        if (TileMap.tiles != null && TileMap.imgTile != null) {
            TerrainPaint.paintTileLayer(g);
        }
        for (int i = 0; vItemMap != null && i < vItemMap.size(); i++) {
            ((ItemMap) vItemMap.elementAt(i)).paint(g);
        }
        paintAll(g, vSet);
        for (int i = 0; vMobAttack != null && i < vMobAttack.size(); i++) {
            ((Mob) vMobAttack.elementAt(i)).paint(g);
        }
        paintAll(g, vCharInMap);
        Tier130SkillRenderer.paintCast(g);
        Char me = Char.getMyChar();
        me.paint(g);
        ServerEffect.paintAll(g);
        Tier130SkillRenderer.paintFront(g);
        // Overlay tiles draw over characters and effects, but under the focus mark and speech
        // bubbles.
        if (TileMap.tiles != null && TileMap.imgTile != null) {
            TerrainPaint.paintTileOverlay(g);
        }
        Paint.paintFocus(g, me);
        paintPopups(g, vSet);
        paintPopups(g, vCharInMap);
        if (me.chatPopup != null) {
            me.chatPopup.paint(g, me.cx, me.cy - me.ch - 12);
        }
        // The HUD, panels and soft keys draw in screen coordinates.
        Res.resetTrans(g);
        if (isPaintHud) {
            Paint.paintHud(this, g);
            // Placed below the HP/MP bars: with lv 12, at y 42.
            HudStats.getInstance().draw(g, 4, lv + 30);
            if (!GameCanvas.hideOverlay && TileMap.imgMiniMap != null) {
                TerrainPaint.paintMiniMap(g);
            }
        }
        InfoMe.paint(g);
        if (isInfoDlgShown && infoDlg != null) {
            infoDlg.paint(g);
        }
        Paint.paintPanels(this, g);
        if (ChatPopup.currentPopup != null) {
            ChatPopup.currentPopup.paint(g, gW2, gH / 2);
        }
        Res.resetTrans(g);
        if (ChatTextField.gI().isShow) {
            ChatTextField.gI().paint(g);
            // While the chat line is shown, the soft keys are not drawn.
            return;
        }
        // The menu button drawn as its own image is named so the base paint does not draw it
        // again. Otherwise it is reset to null.
        drawnElsewhere = left == jx && jx.img != null ? jx : null;
        super.paint(g);
    }

    private static void paintAll(mGraphics g, MyVector chars) {
        for (int i = 0; chars != null && i < chars.size(); i++) {
            ((Char) chars.elementAt(i)).paint(g);
        }
    }

    private static void paintPopups(mGraphics g, MyVector chars) {
        for (int i = 0; chars != null && i < chars.size(); i++) {
            Char c = (Char) chars.elementAt(i);
            // Other characters' bubbles follow isPaint. The own character's bubble is always
            // drawn.
            if (c.chatPopup != null && c.isPaint()) {
                c.chatPopup.paint(g, c.cx, c.cy - c.ch - 12);
            }
        }
    }

    // ---- the screen's state, as the panels and the automation ask for it ----

    /** Drinks the first MP potion of the bag that the own character's level allows. */
    public static void autoUseMpItem() {
        AttackFlow.usePotion(TYPE_MP_POTION);
    }

    /** Whether the server's text box may be answered now: in the world, not loading or travelling. */
    public static boolean canUseTextBox() {
        return GameCanvas.currentScreen instanceof GameScr && !GameCanvas.isLoading && !Char.ischangingMap;
    }

    /** Sends the upgrade set in the upgrade panel and waits for its result. */
    public static void doUpgradeItem() {
        ItemActions.submitUpgradeItem();
        // The wait is shown after the request is sent.
        InfoDlg.showWait();
    }

    /** The NPC template id that the main task wants the player to see now; negative when none. */
    public static int getTaskNpcId() {
        Char me = Char.getMyChar();
        // -1 is passed when there is no main task and class 0 when there is no class.
        return TaskTransitionTable.resolveTargetNpc(taskGotoNpc, me.ctaskId,
                me.taskMaint == null ? -1 : me.taskMaint.index, me.nClass == null ? 0 : me.nClass.classId);
    }

    /** Whether the lucky-spin card panel is open, waiting for a card to be picked. */
    public static boolean isLuckySpinActive() {
        return isPaintLuckySpin;
    }

    /**
     * Whether an item panel is open: a shop, the box, a crafting or upgrade panel, the trade or
     * the auction. These have the panel's tab and the bag's tab.
     */
    public static boolean isPaintUI() {
        return isPaintWeapon || isPaintBox || isPaintStack || isPaintStackLock || isPaintGrocery
                || isPaintGroceryLock || isPaintUpGrade || isPaintUpPearl || isPaintSplit || isPaintStore
                || isPaintLien || isPaintNhan || isPaintNgocBoi || isPaintPhu || isPaintNonNam || isPaintNonNu
                || isPaintAoNam || isPaintAoNu || isPaintGangTayNam || isPaintGangTayNu || isPaintQuanNam
                || isPaintQuanNu || isPaintGiayNam || isPaintGiayNu || isPaintConvert || isPaintEliteShop
                || isPaintAuctionSale || isPaintAuctionBuy || isPaintLuckySpin || isPaintAuto
                || isPaintLuyenThach || isPaintTinhluyen || isPaintDichChuyen || isPaintKhamNgoc
                || isPaintGiaoDo || isPaintGotNgoc || isPaintThaoNgoc || isPaintGemTool || isPaintTajimaDestroy
                || isPaintTrade || isPaintLuyenNgoc || isPaintGemExtract || isPaintExtract;
    }

    /** Whether any panel covers the world: an item panel or a list, info or message panel. */
    public static boolean isPanelOpen() {
        return isPaintUI() || isPaintInfoMe || isPaintTask || isPaintTeam || isPaintFindTeam || isPaintFriend
                || isPaintCharInMap || isPaintClan || isPaintClanInfo || isPaintAlert || isPaintMessage
                || isPaintList || isPaintOtherList || isPaintEnemies || isPaintZone || isPaintLucky_Draw;
    }

    /**
     * Talks to NPC {@code value1} for the automation: picks row {@code value2}, option
     * {@code value3} of its menu.
     */
    public static void openMenu(int value1, int value2, int value3) {
        QuestRequests.menu(Session_ME.getInstance(), value1, value2, value3);
    }

    /** The store shows its tab's list; a list the panel has not had yet is asked for. */
    public static void refreshStore() {
        // Tabs 0..3 use list ids 14, 15, 32, 34 and the four arrays below, in the same order. Any
        // other tab does nothing.
        int[] lists = {14, 15, 32, 34};
        if (indexMenu < 0 || indexMenu >= lists.length) {
            return;
        }
        Item[] items = indexMenu == 0 ? arrItemStore : indexMenu == 1 ? arrItemBook
                : indexMenu == 2 ? arrItemFashion : arrItemClanShop;
        // A list is requested only when its array is missing. Selection and scroll reset either
        // way.
        if (items == null) {
            InventoryRequests.requestItem(Session_ME.getInstance(), lists[indexMenu]);
        }
        indexSelect = 0;
        scrMain.clear();
    }

    /** Shows the info of the selected item of the panel list {@code value} (its typeUI). */
    public void actView(byte value) {
        ItemFocus.updateItemInfo(this, value, ItemFocus.getItemFocus(value));
    }

    /** Whether the world's touch buttons are hidden: the own character is dead or captive. */
    public boolean cj() {
        Char me = Char.getMyChar();
        return me.cHp <= 0 || me.statusMe == 14 || me.statusMe == 5 || me.isCaptcha;
    }

    /** A card was tapped in the lucky-spin panel: it is turned at once unless a tap only selects. */
    public void onLuckySpinSelect() {
        // On small touch screens a tap only selects, and the command turns the card.
        if (!GameCanvas.isTouchSelectOnly) {
            RewardActions.selectCard(this);
        }
    }

    /**
     * A tap on a grid of {@code cols × rows} cells at ({@code x}, {@code y}) selects the cell
     * under it, with {@code title} as the focused row group, and rebuilds the commands.
     */
    public void updateGridTouch(int x, int y, int cols, int rows, int title) {
        // This acts on every frame the pointer is held, not only on a click.
        if (!GameCanvas.isPointerDown || !GameCanvas.isPointerInRect(x, y, cols * cellSize, rows * cellSize)) {
            return;
        }
        // Clamped because the rect's far edge is inclusive. With 24-px cells and 5 columns, a
        // pointer 120 px in gives 5, which becomes 4.
        int col = Math.min(cols - 1, (GameCanvas.pointerX - x) / cellSize);
        int row = Math.min(rows - 1, (GameCanvas.pointerY - y) / cellSize);
        indexTitle = title;
        // Row-major: column 2 of row 1 with 5 columns is cell 7.
        indexSelect = col + row * cols;
        CommandBar.updateCommandForUI(this);
    }

    /**
     * The commands of a bag item that has the focus in the own info panel: its menu on the left
     * key, and its info on fire; a large touch screen shows the info at once (fire closes it).
     */
    public void updateItemFocusCommands() {
        // Large touch screens show the info at once instead of setting a view command.
        if (GameCanvas.isTouchControlLargeScreen) {
            ItemFocus.updateItemInfo(this, 3, ItemFocus.getItemFocus(3));
        } else {
            center = cmdItemView;
        }
        left = cmdItemAction;
    }
}
