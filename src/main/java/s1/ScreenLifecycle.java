/*
 * Sets up and tears down the game screen's shared state, all of which lives in static fields of
 * GameScr, SkillShortcuts, GameAssets and GameCanvas. init allocates fresh vectors, scrolls and
 * slot arrays, closes every panel flag except the HUD, loads images and reads stored version
 * bytes. releaseResources sets most of those fields, and many that init never touches, back to
 * null, zero or false. Code that reads the vectors, slot arrays or skill arrays needs init to run
 * after any releaseResources call, because release leaves them null. onDisconnect and
 * requestResumeReset only forward to SkillShortcuts and Tier130SkillRenderer.
 */
package s1;

/**
 * Static-only helper that owns no state of its own; every method works on other classes' static
 * fields.
 */
public final class ScreenLifecycle {

    /**
     * Private and empty so the class cannot be instantiated.
     */
    private ScreenLifecycle() {
    }

    /**
     * Clears shortcut state before notifying the renderer; GameScr fields are not touched here,
     * only in releaseResources.
     */
    public static void onDisconnect() {
        SkillShortcuts.reset();
        Tier130SkillRenderer.onDisconnect();
    }

    /**
     * Forwards to Tier130SkillRenderer and changes no GameScr state.
     */
    public static void requestResumeReset() {
        Tier130SkillRenderer.requestResumeReset();
    }

    /**
     * Replaces each collection with a new object rather than emptying the old one, so anything
     * still holding a previous vector keeps that stale instance and does not see later additions.
     */
    public static void init() {
        // The renderer's map is reset first, in both init and releaseResources, before any GameScr
        // field changes.
        Tier130SkillRenderer.resetMap();
        GameScr.vMobSoul = new MyVector();
        GameScr.vClan = new MyVector();
        GameScr.vParty = new MyVector();
        GameScr.vPtMap = new MyVector();
        GameScr.vFriend = new MyVector();
        GameScr.vList = new MyVector();
        GameScr.vFriendWait = new MyVector();
        GameScr.vEnemies = new MyVector();
        GameScr.vCharInMap = new MyVector();
        GameScr.vItemMap = new MyVector();
        GameScr.vMobAttack = new MyVector();
        GameScr.vSet = new MyVector();
        GameScr.vMob = new MyVector();
        GameScr.vNpc = new MyVector();
        // init sets indexRow and focusIndex to -1, whereas releaseResources leaves them at 0, so
        // reading them between a release and the next init gives 0 rather than -1.
        GameScr.cellSize = 28;
        GameScr.indexTitle = 0;
        GameScr.indexSelect = 0;
        GameScr.indexRow = -1;
        GameScr.indexMenu = 0;
        GameScr.focusIndex = -1;

        // A new Scroll pair and InfoDlg are built on every init; releaseResources sets all three
        // to null.
        GameScr.scrInfo = new Scroll();
        GameScr.scrList = new Scroll();
        GameScr.infoDlg = new InfoDlg();
        // fe is true after init and false after releaseResources.
        GameScr.fe = true;
        GameScr.isPaintOverlay = false;
        GameScr.isPaintPopup = false;
        // isPaintHud is the only paint flag init turns on; releaseResources turns it off again.
        GameScr.isPaintHud = true;
        GameScr.isPaintDialog = false;
        GameScr.isPaintSelectBox = false;
        GameScr.isPaintAuctionSale = false;
        GameScr.isPaintAlert = false;
        GameScr.isPaintTask = false;

        GameScr.isPaintTeam = false;

        GameScr.isPaintFindTeam = false;

        GameScr.isPaintFriend = false;

        GameScr.isPaintList = false;

        GameScr.isPaintEnemies = false;
        GameScr.isPaintItemInfo = false;

        GameScr.isPaintCharInfo = false;
        {
            // notify listeners only when the info panel was actually open
            boolean infoMeWasOpen = GameScr.isPaintInfoMe;
            // The old value is read into the local first because this assignment erases it;
            // reading it afterwards would always pass false to fireClosed.
            GameScr.isPaintInfoMe = false;
            InfoMePanelHook.fireClosed(infoMeWasOpen);
        }
        GameScr.isPaintStore = false;

        GameScr.isPaintEliteShop = false;
        GameScr.isPaintNonNam = false;

        GameScr.isPaintNonNu = false;

        GameScr.isPaintAoNam = false;

        GameScr.isPaintAoNu = false;

        GameScr.isPaintGangTayNam = false;

        GameScr.isPaintGangTayNu = false;

        GameScr.isPaintQuanNam = false;

        GameScr.isPaintQuanNu = false;

        GameScr.isPaintGiayNam = false;

        GameScr.isPaintGiayNu = false;

        GameScr.isPaintLien = false;

        GameScr.isPaintNhan = false;

        GameScr.isPaintNgocBoi = false;

        GameScr.isPaintPhu = false;

        GameScr.isPaintWeapon = false;

        GameScr.isPaintStack = false;

        GameScr.isPaintStackLock = false;

        GameScr.isPaintGrocery = false;

        GameScr.isPaintGroceryLock = false;

        GameScr.isPaintUpGrade = false;

        GameScr.isPaintConvert = false;

        GameScr.isPaintEnchant = false;

        GameScr.isPaintUpPearl = false;

        GameScr.isPaintBox = false;


        GameScr.isPaintTrade = false;

        GameScr.isPaintSplit = false;

        GameScr.isPaintCharInMap = false;

        GameScr.isPaintLuyenNgoc = false;

        GameScr.isPaintRefine = false;

        GameScr.isPaintAuto = false;
        GameScr.isPaintMessage = false;

        GameScr.isPaintClan = false;

        GameScr.isPaintClanInfo = false;
        GameScr.isPaintLuckySpin = false;

        GameScr.isPaintAuctionBuy = false;
        GameScr.isPaintLucky_Draw = false;
        GameScr.isPaintGotNgoc = false;

        // Eleven ascending entries where entry i equals 5000 * i * i * i; for example i = 3 gives
        // 5000 * 27 = 135000 and i = 10 gives 5000000. A new array is built on each init and
        // releaseResources sets it to null.
        GameScr.levelThresholds = new int[]{0, 5000, 40000, 135000, 320000, 625000, 1080000, 1715000, 2560000, 3645000, 5000000};
        GameScr.levelIndex = 0;
        GameScr.levelProgress = 0;
        // The three effect vectors are replaced on each init, and both effect flags start false.
        GameScr.effects = new MyVector();
        GameScr.effectsTop = new MyVector();
        GameScr.effectsBottom = new MyVector();
        GameScr.isPaintEffect = false;
        GameScr.isEffectPending = false;

        // imgPlus12 is stored on GameCanvas, and releaseResources does not clear it, so it
        // outlives a release.
        GameCanvas.imgPlus12 = GameCanvas.loadImage("/plus12.png");
        GameScr.imgTrung1 = GameCanvas.loadImage("/trung1.png");
        GameScr.imgSelect = GameCanvas.loadImage("/u/select.png");

        GameScr.imgTf = GameCanvas.loadImage("/hd/tf.png");

        GameScr.imgEff132 = GameCanvas.loadImage("/eff/g132.png");
        GameScr.imgEff10 = GameCanvas.loadImage("/eff/g10.png");
        GameScr.imgEff6 = GameCanvas.loadImage("/eff/g6.png");
        GameScr.imgEff99 = GameCanvas.loadImage("/eff/g99.png");
        GameScr.imgEff9 = GameCanvas.loadImage("/eff/g9.png");

        // These images load only on touch devices; otherwise the fields keep their earlier value,
        // which is null after releaseResources.
        if (GameCanvas.isTouch) {
            GameScr.imgButton = GameCanvas.loadImage("/hd/button.png");
            GameScr.imgButton2 = GameCanvas.loadImage("/hd/button2.png");
            GameScr.imgHpp = GameCanvas.loadImage("/hd/hpp.png");
            GameScr.imgMpp = GameCanvas.loadImage("/hd/mpp.png");
            GameScr.imgRight = GameCanvas.loadImage("/hd/right.png");
            GameScr.imgRight2 = GameCanvas.loadImage("/hd/right2.png");
            GameScr.imgSkill = GameCanvas.loadImage("/hd/skill.png");
            GameScr.imgBtnl = GameCanvas.loadImage("/hd/btnl.png");
            GameScr.imgBtnlf = GameCanvas.loadImage("/hd/btnlf.png");
            GameScr.imgArrow = GameCanvas.loadImage("/hd/arrow.png");
            GameScr.imgArrow2 = GameCanvas.loadImage("/hd/arrow2.png");
            GameScr.imgChat = GameCanvas.loadImage("/hd/chat.png");
            GameScr.imgFocus = GameCanvas.loadImage("/hd/focus.png");
            GameScr.imgMenu = GameCanvas.loadImage("/hd/menu.png");
            GameScr.imgTopBar = GameCanvas.loadImage("/hd/topbar.png");
            GameScr.imgTransparent = GameCanvas.loadImage("/hd/transparent.png");
            GameScr.imgMapBorder = GameCanvas.loadImage("/hd/mapborder.png");
        }
        // imgMat and imgLua load whether or not the device is touch-based.
        GameScr.imgMat = GameCanvas.loadImage("/hd/mat.png");
        GameScr.imgLua = GameCanvas.loadImage("/hd/lua.png");

        // The four locals hold, in order, the dataVersion, mapVersion, skillVersion and
        // itemVersion records, and only byte 0 of each is used.
        final byte[] arrGioiTinh = mResources.loadRecordBytes("dataVersion");
        final byte[] arrMapLimit = mResources.loadRecordBytes("mapVersion");
        final byte[] arrLevelLimit = mResources.loadRecordBytes("skillVersion");
        final byte[] arrItemxMax = mResources.loadRecordBytes("itemVersion");
        // A null result leaves dataVersion as it was, which is 0 after releaseResources. The check
        // does not test length, so a stored record needs at least one byte.
        if (arrGioiTinh != null) {
            GameScr.dataVersion = arrGioiTinh[0];
        }
        if (arrMapLimit != null) {
            GameScr.mapVersion = arrMapLimit[0];
        }
        if (arrLevelLimit != null) {
            GameScr.skillVersion = arrLevelLimit[0];
        }
        if (arrItemxMax != null) {
            GameScr.itemVersion = arrItemxMax[0];
        }

        // Three key slots and five on-screen slots, all starting as null entries; selectedSkill
        // points at slot 0.
        SkillShortcuts.keySkill = new Skill[3];
        SkillShortcuts.onScreenSkill = new Skill[5];
        GameScr.selectedSkill = 0;

        // The five slot arrays run in parallel, indexed 0 to 4; slotStates is sized 8 and is not
        // tied to that index range.
        GameScr.slotX = new int[5];
        GameScr.slotY = new int[5];
        GameScr.slotW = new int[5];
        GameScr.slotH = new int[5];
        GameScr.slotIds = new int[5];
        GameScr.slotNames = new String[5];
        GameScr.slotStates = new int[8];
        // -1 marks an empty slot
        for (int i6 = 0; i6 < 5; i6++) {
            // Without this loop the Java default of 0 would stay in each id. The other slot arrays
            // keep their zero or null defaults.
            GameScr.slotIds[i6] = -1;
        }
        // Panel starts at 140 by 160 with 6 rows and no scroll offset; releaseResources sets all
        // of these to 0.
        GameScr.panelWidth = 140;
        GameScr.panelHeight = 160;
        GameScr.panelRows = 6;
        GameScr.panelScroll = 0;
        GameScr.frameTick = 0;

        // A new pending list is made and stepping is turned on with a step of 1; releaseResources
        // reverses each of these.
        GameScr.pendingList = new MyVector();
        GameScr.stepSize = 1;
        GameScr.isStepEnabled = true;
        GameScr.lastStepTime = 0;
    }

    /**
     * Drops references so their objects can be collected. It leaves the screen unusable until init
     * runs again: vectors, slot arrays and skill arrays become null, and GameScr.instance is
     * cleared.
     */
    public static void releaseResources() {
        Tier130SkillRenderer.resetMap();
        // Clearing the instance here means code that goes through GameScr.instance needs a new one
        // to be set before use.
        GameScr.instance = null;
        // Screen geometry and camera values are zeroed; init never sets these, so they keep 0
        // until other code fills them.
        GameScr.gW = 0;
        GameScr.gH = 0;
        GameScr.gW2 = 0;
        GameScr.gssw = 0;
        GameScr.gssh = 0;
        GameScr.gH34 = 0;
        GameScr.gW3 = 0;
        GameScr.gH3 = 0;
        GameScr.gH23 = 0;
        GameScr.gW23 = 0;
        GameScr.gH2 = 0;
        GameScr.csPadMaxH = 0;
        GameScr.cmdBarH = 0;
        GameScr.gW34 = 0;
        GameScr.gW6 = 0;
        GameScr.gH6 = 0;
        GameScr.cmx = 0;
        GameScr.cmy = 0;
        GameScr.cmdx = 0;
        GameScr.cmdy = 0;
        GameScr.cmvx = 0;
        GameScr.cmvy = 0;
        GameScr.cmvxEnd = 0;
        GameScr.q = 0;
        GameScr.r = 0;
        // GameAssets tables are released here but not rebuilt by init.
        GameAssets.skillPaints = null;
        GameAssets.arrowPaints = null;
        GameAssets.parts = null;
        GameAssets.charEffects = null;
        // The same vectors init allocates, set to null instead of emptied.
        GameScr.vMobSoul = null;
        GameScr.vClan = null;
        GameScr.vParty = null;
        GameScr.vPtMap = null;
        GameScr.vFriend = null;
        GameScr.vList = null;
        GameScr.vFriendWait = null;
        GameScr.vEnemies = null;
        GameScr.vCharInMap = null;
        GameScr.vItemMap = null;
        GameScr.vMobAttack = null;
        GameScr.vSet = null;
        GameScr.vMob = null;
        GameScr.vNpc = null;
        GameScr.nClasss = null;
        GameScr.cellSize = 0;
        GameScr.indexTitle = 0;
        GameScr.indexSelect = 0;
        // indexRow and focusIndex end at 0 here, not at the -1 init gives them; indexColumn is
        // reset only here.
        GameScr.indexRow = 0;
        GameScr.indexColumn = 0;
        GameScr.indexMenu = 0;
        GameScr.focusIndex = 0;
        GameScr.iOptionTemplates = null;
        GameScr.sOptionTemplates = null;

        GameScr.scrInfo = null;
        GameScr.scrList = null;
        // Item arrays are released only; init does not allocate any of them.
        GameScr.arrItemNonNam = null;
        GameScr.arrItemNonNu = null;
        GameScr.arrItemAoNam = null;
        GameScr.arrItemAoNu = null;
        GameScr.arrItemGangTayNam = null;
        GameScr.arrItemGangTayNu = null;
        GameScr.arrItemQuanNam = null;
        GameScr.arrItemQuanNu = null;
        GameScr.arrItemGiayNam = null;
        GameScr.arrItemGiayNu = null;
        GameScr.arrItemLien = null;
        GameScr.arrItemNhan = null;
        GameScr.arrItemNgocBoi = null;
        GameScr.arrItemPhu = null;
        GameScr.arrItemWeapon = null;
        GameScr.arrItemStack = null;
        GameScr.arrItemStackLock = null;
        GameScr.arrItemGrocery = null;
        GameScr.arrItemGroceryLock = null;
        GameScr.arrItemStore = null;
        GameScr.arrItemElites = null;
        GameScr.arrItemClanShop = null;
        GameScr.arrItemBook = null;
        GameScr.arrItemFashion = null;
        GameScr.arrItemUpPeal = null;
        GameScr.arrItemUpGrade = null;
        GameScr.arrItemSplit = null;
        GameScr.arrItemTradeMe = null;
        GameScr.arrItemTradeOrder = null;
        GameScr.arrItemConvert = null;
        GameScr.arrItemStands = null;
        GameScr.arrItemView = null;
        GameScr.itemUpGrade = null;
        GameScr.itemSplit = null;
        GameScr.itemSell = null;
        GameScr.isViewPrev = false;
        GameScr.isViewNext = false;
        GameScr.isPaintOverlay = false;
        GameScr.isPaintPopup = false;
        GameScr.isPaintHud = false;
        // isShowMap is cleared here but not in init, so it keeps whatever value was set before
        // init runs.
        GameScr.isShowMap = false;
        GameScr.isPaintDialog = false;
        GameScr.isPaintSelectBox = false;
        GameScr.isPaintAuctionSale = false;
        GameScr.isPaintAlert = false;
        GameScr.isPaintTask = false;
        GameScr.isPaintTeam = false;
        GameScr.isPaintFindTeam = false;
        GameScr.isPaintFriend = false;
        GameScr.isPaintList = false;
        GameScr.isPaintEnemies = false;
        GameScr.isPaintItemInfo = false;
        GameScr.isPaintCharInfo = false;
        {
            // notify listeners only when the info panel was actually open
            boolean infoMeWasOpen = GameScr.isPaintInfoMe;
            // Same ordering as in init, so listeners get the panel's state from before this
            // release.
            GameScr.isPaintInfoMe = false;
            InfoMePanelHook.fireClosed(infoMeWasOpen);
        }
        GameScr.isPaintStore = false;

        GameScr.isPaintEliteShop = false;
        GameScr.isPaintNonNam = false;

        GameScr.isPaintNonNu = false;

        GameScr.isPaintAoNam = false;

        GameScr.isPaintAoNu = false;

        GameScr.isPaintGangTayNam = false;

        GameScr.isPaintGangTayNu = false;

        GameScr.isPaintQuanNam = false;

        GameScr.isPaintQuanNu = false;

        GameScr.isPaintGiayNam = false;

        GameScr.isPaintGiayNu = false;

        GameScr.isPaintLien = false;

        GameScr.isPaintNhan = false;

        GameScr.isPaintNgocBoi = false;

        GameScr.isPaintPhu = false;

        GameScr.isPaintWeapon = false;

        GameScr.isPaintStack = false;

        GameScr.isPaintStackLock = false;

        GameScr.isPaintGrocery = false;

        GameScr.isPaintGroceryLock = false;

        GameScr.isPaintUpGrade = false;

        GameScr.isPaintConvert = false;
        GameScr.isPaintEnchant = false;

        GameScr.isPaintUpPearl = false;

        GameScr.isPaintBox = false;
        GameScr.isPaintSplit = false;

        GameScr.isPaintCharInMap = false;

        GameScr.isPaintLuyenNgoc = false;
        GameScr.isPaintRefine = false;

        GameScr.isPaintAuto = false;
        GameScr.isPaintMessage = false;
        GameScr.isPaintClan = false;
        GameScr.isPaintClanInfo = false;
        GameScr.isPaintLuckySpin = false;
        GameScr.isPaintAuctionBuy = false;
        // These eight flags, from isPaintLuyenThach to isPaintItemPanel, are cleared only on
        // release; init leaves them unchanged.
        GameScr.isPaintLuyenThach = false;
        GameScr.isPaintTinhluyen = false;
        GameScr.isPaintTajimaDestroy = false;
        GameScr.isPaintDichChuyen = false;
        GameScr.isPaintKhamNgoc = false;
        GameScr.isPaintGiaoDo = false;
        GameScr.isPaintThaoNgoc = false;
        GameScr.isPaintItemPanel = false;
        GameScr.isPaintLucky_Draw = false;
        GameScr.isPaintGotNgoc = false;

        GameScr.currentCharViewInfo = null;

        // Lookup and cost tables are dropped here; only levelThresholds is rebuilt by init.
        GameScr.exps = null;
        GameScr.upgradeStoneTable = null;
        GameScr.stoneCostTableFirst = null;
        GameScr.stoneCostTableSecond = null;
        GameScr.stoneCostTableThird = null;
        GameScr.levelSpeed = null;
        GameScr.coinCostTableFirst = null;
        GameScr.coinCostTableSecond = null;
        GameScr.coinCostTableThird = null;
        GameScr.levelResist = null;
        GameScr.levelBonus = null;
        GameScr.levelThresholds = null;

        GameScr.mapData = null;
        GameScr.tileData = null;
        // All eight version numbers go to 0, but init reads back only data, map, skill and item
        // versions, so effectVersion through clanVersion stay 0 after init.
        GameScr.dataVersion = 0;
        GameScr.mapVersion = 0;
        GameScr.skillVersion = 0;
        GameScr.itemVersion = 0;
        GameScr.effectVersion = 0;
        GameScr.partVersion = 0;
        GameScr.iconVersion = 0;
        GameScr.clanVersion = 0;
        // Touch-only images are cleared here whatever the device, which is why a non-touch init
        // leaves them null.
        GameScr.imgTopBar = null;
        GameScr.imgTransparent = null;
        GameScr.imgArrow = null;
        GameScr.imgArrow2 = null;
        GameScr.imgChat = null;
        GameScr.imgMenu = null;
        GameScr.imgFocus = null;
        GameScr.imgButton = null;
        GameScr.imgButton2 = null;
        GameScr.imgHpp = null;
        GameScr.imgMpp = null;
        GameScr.imgRight = null;
        GameScr.imgRight2 = null;
        GameScr.imgSkill = null;

        GameScr.imgTf = null;
        GameScr.imgMapBorder = null;
        GameScr.imgBtnl = null;
        GameScr.imgBtnlf = null;
        GameScr.imgSelect = null;
        GameScr.imgMat = null;
        GameScr.imgLua = null;
        GameScr.levelIndex = 0;
        GameScr.levelProgress = 0;
        GameScr.effects = null;
        GameScr.effectsTop = null;
        GameScr.effectsBottom = null;
        GameScr.imgTrung1 = null;
        GameScr.imgEff132 = null;
        GameScr.imgEff10 = null;
        GameScr.imgEff6 = null;
        GameScr.imgEff99 = null;
        GameScr.imgEff9 = null;
        GameScr.isPaintEffect = false;
        GameScr.isEffectPending = false;
        // Skill slot arrays become null; init gives them new empty arrays of sizes 3 and 5.
        SkillShortcuts.keySkill = null;
        SkillShortcuts.onScreenSkill = null;
        GameScr.skillPage = 0;
        GameScr.selectedSkill = 0;
        GameScr.skillCount = 0;
        GameScr.kg = 0;
        GameScr.kh = 0;
        GameScr.ki = 0;
        GameScr.kj = 0;
        GameScr.kk = 0;
        GameScr.kl = 0;
        GameScr.km = 0;
        GameScr.kn = 0;
        GameScr.ko = 0;
        GameScr.kp = 0;
        GameScr.kq = 0;
        GameScr.kr = 0;
        GameScr.ks = 0;
        GameScr.kt = 0;
        GameScr.ku = 0;
        GameScr.kv = 0;
        GameScr.kw = 0;
        GameScr.kx = null;
        GameScr.ky = null;
        GameScr.kz = 0;
        GameScr.la = 0;
        GameScr.lb = 0;
        // Besides the seven slot arrays init allocates, slotIcons through slotValues are also set
        // to null here, and init does not recreate them.
        GameScr.slotNames = null;
        GameScr.slotX = null;
        GameScr.slotY = null;
        GameScr.slotW = null;
        GameScr.slotH = null;
        GameScr.slotIds = null;
        GameScr.slotStates = null;
        GameScr.slotIcons = null;
        GameScr.slotLabels = null;
        GameScr.slotTimes = null;
        GameScr.slotCooldowns = null;
        GameScr.slotTargets = null;
        GameScr.slotValues = null;
        GameScr.lp = 0;
        GameScr.lq = 0;
        GameScr.touchStartX = 0;
        GameScr.touchStartY = 0;
        GameScr.touchDx = 0;
        GameScr.lu = 0;
        GameScr.lv = 0;
        GameScr.lw = 0;
        GameScr.lx = 0;
        GameScr.ly = 0;
        GameScr.dragY = 0;
        GameScr.touchTarget = null;
        // Panel layout is zeroed, including the 140 by 160 size and 6 rows that init sets.
        GameScr.panelX = 0;
        GameScr.panelY = 0;
        GameScr.panelOffsetX = 0;
        GameScr.panelOffsetY = 0;
        GameScr.panelWidth = 0;
        GameScr.panelHeight = 0;
        GameScr.panelItemW = 0;
        GameScr.panelItemH = 0;
        GameScr.panelCols = 0;
        GameScr.panelPadding = 0;
        GameScr.panelRows = 0;
        GameScr.panelSpacing = 0;
        GameScr.panelScroll = 0;
        GameScr.panelTitle = null;
        GameScr.inforX = 0;
        GameScr.inforY = 0;
        GameScr.inforW = 0;
        GameScr.inforH = 0;
        // Update and frame counters restart at 0, and the update queue and cache are dropped.
        GameScr.lastUpdateTime = 0;
        GameScr.updateCount = 0;
        GameScr.updateQueue = null;
        GameScr.updateCache = null;
        GameScr.frameCount = 0;
        GameScr.frameDelay = 0;
        GameScr.frameIndex = 0;
        GameScr.frameTick = 0;
        // fe and infoDlg return to their pre-init state, so infoDlg is null until init builds a
        // new one.
        GameScr.fe = false;
        GameScr.infoDlg = null;
        GameScr.isInfoDlgShown = false;
        GameScr.isPaintTrade = false;

        // Stepping is switched off with a step of 0 and no pending list, the reverse of init's
        // last block.
        GameScr.pendingList = null;
        GameScr.stepSize = 0;
        GameScr.isStepEnabled = false;
        GameScr.lastStepTime = 0;
    }
}
