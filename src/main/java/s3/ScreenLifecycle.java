/*
 * Static entry points that build up and tear down the shared static state of GameScr, along with
 * related state in SkillShortcuts, GameAssets and Tier130SkillRenderer. init allocates fresh
 * vectors, scrolls, a dialog and slot arrays, clears a long list of panel flags, loads images and
 * reads stored version bytes. resetGameScreen nulls or zeroes that state and many more fields, so
 * several structures stay null until init runs again. Both methods start with
 * Tier130SkillRenderer.resetMap, and both tell InfoMePanelHook whether the info-me panel was open
 * when they clear it. onDisconnect and requestResumeReset only delegate and never touch GameScr.
 */
package s3;

/**
 * Lifecycle hooks for {@code GameScr}: disconnect, resume reset, init and full reset.
 */
public final class ScreenLifecycle {

    /**
     * All members are static, and the private constructor keeps the class from being instantiated
     * outside itself.
     */
    private ScreenLifecycle() { }

    /**
     * Resets skill shortcut state through SkillShortcuts.reset first, then notifies
     * Tier130SkillRenderer; unlike resetGameScreen it leaves every GameScr field as it was.
     */
    public static void onDisconnect() {
        SkillShortcuts.reset();
        Tier130SkillRenderer.onDisconnect();
    }

    /**
     * Only forwards the request to Tier130SkillRenderer; nothing in GameScr changes here.
     */
    public static void requestResumeReset() {
        Tier130SkillRenderer.requestResumeReset();
    }

    /**
     * Sets up the screen's starting state; calling it again replaces each vector, scroll, dialog
     * and slot array it creates with a new empty instance, so earlier contents are dropped.
     * Version fields are assigned only when their stored record exists, and touch-only images only
     * when GameCanvas.isTouch is set.
     */
    public static void init() {
        // The renderer map is reset before any GameScr field is rebuilt, the same first step
        // resetGameScreen takes.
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
        // A fixed row height of 28; resetGameScreen sets it to 0, so this value exists only after
        // init.
        GameScr.itemRowHeight = 28;
        GameScr.indexTitle   = 0;
        GameScr.indexSelect  = 0;
        // init starts indexRow and indexSubMenu at -1, whereas resetGameScreen leaves both at 0,
        // so the two methods do not produce the same selection state.
        GameScr.indexRow     = -1;
        GameScr.indexMenu   = 0;
        GameScr.indexSubMenu        = -1;
        GameScr.scrInfo = new Scroll();
        GameScr.scrMain = new Scroll();
        GameScr.infoDlg = new InfoDlg();
        // isInfoDlgReady and isShowHud are the flags init turns on; resetGameScreen turns both
        // off.
        GameScr.isInfoDlgReady = true;
        GameScr.isPaintMenu = false;
        GameScr.isPaintSubMenu = false;
        GameScr.isShowHud = true;
        GameScr.isPaintChat = false;
        GameScr.isPaintZone = false;
        GameScr.isPaintAuctionSale = false;
        GameScr.isPaintAlert = false;
        GameScr.isPaintTask = false;
        GameScr.isPaintTeam = false;
        GameScr.isPaintFindTeam = false;
        GameScr.isPaintFriend = false;
        GameScr.isPaintList = false;
        GameScr.isPaintEnemies = false;
        GameScr.isPaintItemInfo =  false;
        GameScr.isPaintCharInfo = false;
        // The old value is captured before the flag is cleared so fireClosed learns whether the
        // panel was actually open; reading it after the assignment would always pass false.
        boolean infoMeWasOpen = GameScr.isPaintInfoMe;
        GameScr.isPaintInfoMe =  false;
        InfoMePanelHook.fireClosed(infoMeWasOpen);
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
        GameScr.isPaintGiayNam =false;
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
        GameScr.isPaintUpgradeResult = false;
        GameScr.isPaintUpPearl = false;
        GameScr.isPaintBox = false;
        GameScr.isPaintTrade = false;
        GameScr.isPaintSplit = false;
        GameScr.isPaintCharInMap = false;
        GameScr.isPaintLuyenNgoc = false;
        GameScr.isPaintCrystal = false;
        GameScr.isPaintAuto = false;
        GameScr.isPaintMessage = false;
        GameScr.isPaintClan = false;
        GameScr.isPaintClanInfo = false;
        GameScr.isPaintLuckySpin = false;
        GameScr.isPaintAuctionBuy = false;
        GameScr.isPaintLucky_Draw = false;
        GameScr.isPaintGotNgoc = false;
        // Eleven entries, each equal to 5000 times the cube of its index: index 2 gives 5000 * 8 =
        // 40000, index 10 gives 5000 * 1000 = 5000000. resetGameScreen nulls the array and this
        // line is what rebuilds it.
        GameScr.upgradeThresholds = new int[]{0, 5000, 40000, 135000, 320000, 625000, 1080000, 1715000, 2560000, 3645000, 5000000};
        GameScr.selectedUpgrade = 0;
        GameScr.upgradeCount = 0;
        GameScr.vEffects = new MyVector();
        GameScr.vEffectsBack = new MyVector();
        GameScr.vEffectsFront = new MyVector();
        GameScr.isEffectRunning   = false;
        GameScr.isEffectPaused   = false;
        // imgPlus12 lives on GameCanvas rather than GameScr, and resetGameScreen does not clear
        // it; each init call loads it again.
        GameCanvas.imgPlus12 = GameCanvas.loadImage("/plus12.png");
        GameScr.imgTrung1 = GameCanvas.loadImage("/trung1.png");
        GameScr.imgSelect = GameCanvas.loadImage("/u/select.png");
        GameScr.imgTf = GameCanvas.loadImage("/hd/tf.png");
        GameScr.imgEffG132 = GameCanvas.loadImage("/eff/g132.png");
        GameScr.imgEffG10 = GameCanvas.loadImage("/eff/g10.png");
        GameScr.imgEffG6 = GameCanvas.loadImage("/eff/g6.png");
        GameScr.imgEffG99 = GameCanvas.loadImage("/eff/g99.png");
        GameScr.imgEffG9 = GameCanvas.loadImage("/eff/g9.png");
        // On non-touch devices these fields are not assigned, so they keep whatever they held
        // before, which is null after resetGameScreen.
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
            GameScr.imgTopbar = GameCanvas.loadImage("/hd/topbar.png");
            GameScr.imgTransparent = GameCanvas.loadImage("/hd/transparent.png");
            GameScr.imgMapBorder = GameCanvas.loadImage("/hd/mapborder.png");
        }
        GameScr.imgMat = GameCanvas.loadImage("/hd/mat.png");
        GameScr.imgLua = GameCanvas.loadImage("/hd/lua.png");
        // Each of the four version records is looked up by key; a null result means the record is
        // absent.
        byte[] dataVersion = mResources.loadRecord("dataVersion");
        byte[] mapVersion = mResources.loadRecord("mapVersion");
        byte[] skillVersion = mResources.loadRecord("skillVersion");
        byte[] itemVersion = mResources.loadRecord("itemVersion");
        // Only the first byte of each record is used; a missing record leaves the field unchanged,
        // which is 0 if resetGameScreen ran before.
        if (dataVersion != null) {
            GameScr.vcData = dataVersion[0];
        }
        if (mapVersion != null) {
            GameScr.vcMap = mapVersion[0];
        }
        if (skillVersion != null) {
            GameScr.vcSkill = skillVersion[0];
        }
        if (itemVersion != null) {
            GameScr.vcItem = itemVersion[0];
        }
        // Three key-bound and five on-screen skill slots, every entry null until assigned
        // elsewhere.
        SkillShortcuts.keySkill = new Skill[3];
        SkillShortcuts.onScreenSkill = new Skill[5];
        GameScr.selectedSkill = 0;
        // slotX, slotY, slotWidth, slotHeight, slotIds and slotTexts share one index from 0 to 4;
        // slotFlags alone has 8 entries. slotIcons, slotLabels, slotValues, slotColors,
        // slotEffects and slotTargets, which resetGameScreen nulls, are not recreated here.
        GameScr.slotX = new int[5];
        GameScr.slotY = new int[5];
        GameScr.slotWidth = new int[5];
        GameScr.slotHeight = new int[5];
        // Java fills new int arrays with 0, so without the loop below all five ids would read 0
        // rather than the empty marker.
        GameScr.slotIds = new int[5];
        GameScr.slotTexts = new String[5];
        GameScr.slotFlags = new int[8];
        // -1 marks an empty slot
        for (int l = 0; l < 5; l++) {
            GameScr.slotIds[l] = -1;
        }
        // Panel defaults are 140 by 160 with 6 rows and scroll at the top; resetGameScreen zeroes
        // all four.
        GameScr.panelWidth = 140;
        GameScr.panelHeight = 160;
        GameScr.panelRows = 6;
        GameScr.panelScroll = 0;
        GameScr.dlgState = 0;
        GameScr.vPendingMessages = new MyVector();
        // loadStep 1 and isFirstLoad true are set only here; resetGameScreen puts them back to 0
        // and false.
        GameScr.loadStep = 1;
        GameScr.isFirstLoad = true;
        GameScr.lastUpdateTime = 0;
    }

    /**
     * Clears GameScr.instance, zeroes geometry, camera and layout values, and nulls collections,
     * item arrays, images, view data and caches, plus the GameAssets paint tables. Most structures
     * init allocates are null afterwards, so init must run before the screen's vectors, scrolls or
     * slot arrays are used again. It also resets fields init never sets, such as touch regions,
     * notify state and bar positions.
     */
    public static void resetGameScreen() {
        Tier130SkillRenderer.resetMap();
        GameScr.instance = null;
        GameScr.gW = 0;
        GameScr.gH = 0;
        GameScr.gW2 = 0;
        // Chained assignment sets both gssw and gssh to 0; the same form is used for the camera
        // pairs below.
        GameScr.gssw = GameScr.gssh = 0;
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
        GameScr.cmx = GameScr.cmy = 0;
        GameScr.cmdx = GameScr.cmdy = 0;
        GameScr.cmvx = GameScr.cmvy = 0;
        GameScr.cmShakeX = 0;
        GameScr.cmShakeY = 0;
        GameScr.cmShakeTime = 0;
        // These GameAssets tables are cleared here, and init does not reload them.
        GameAssets.skillPaints = null;
        GameAssets.arrowPaints = null;
        GameAssets.parts = null;
        GameAssets.charEffects = null;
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
        GameScr.itemRowHeight = 0;
        GameScr.indexTitle = 0;
        GameScr.indexSelect = 0;
        // Row and column both return to 0 here, not the -1 that init uses for indexRow.
        GameScr.indexRow = GameScr.indexColumn = 0;
        GameScr.indexMenu = 0;
        GameScr.indexSubMenu = 0;
        GameScr.iOptionTemplates = null;
        GameScr.sOptionTemplates = null;
        GameScr.scrInfo = null;
        GameScr.scrMain = null;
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
        GameScr.arrItemMisc = null;
        GameScr.itemUpGrade = null;
        GameScr.itemSplit = null;
        GameScr.itemSell = null;
        GameScr.isViewPrev = false;
        GameScr.isViewNext = false;
        GameScr.isPaintMenu = false;
        GameScr.isPaintSubMenu = false;
        // The HUD ends up hidden here, the opposite of init, which sets isShowHud to true.
        GameScr.isShowHud = false;
        GameScr.isHideHud = false;
        GameScr.isPaintChat = false;
        GameScr.isPaintZone = false;
        GameScr.isPaintAuctionSale = false;
        GameScr.isPaintAlert = false;
        GameScr.isPaintTask = false;
        GameScr.isPaintTeam = false;
        GameScr.isPaintFindTeam = false;
        GameScr.isPaintFriend = false;
        GameScr.isPaintList = false;
        GameScr.isPaintEnemies = false;
        GameScr.isPaintItemInfo =  false;
        GameScr.isPaintCharInfo = false;
        // Same capture-then-clear order as in init, so InfoMePanelHook receives the panel's real
        // prior state.
        boolean infoMeWasOpen = GameScr.isPaintInfoMe;
        GameScr.isPaintInfoMe =  false;
        InfoMePanelHook.fireClosed(infoMeWasOpen);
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
        GameScr.isPaintGiayNam =false;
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
        GameScr.isPaintUpgradeResult = false;
        GameScr.isPaintUpPearl = false;
        GameScr.isPaintBox = false;
        GameScr.isPaintSplit = false;
        GameScr.isPaintCharInMap = false;
        GameScr.isPaintLuyenNgoc = false;
        GameScr.isPaintCrystal = false;
        GameScr.isPaintAuto = false;
        GameScr.isPaintMessage = false;
        GameScr.isPaintClan = false;
        GameScr.isPaintClanInfo = false;
        GameScr.isPaintLuckySpin = false;
        GameScr.isPaintAuctionBuy = false;
        // These eight flags are cleared only by this method; init leaves them as they are.
        GameScr.isPaintLuyenThach = false;
        GameScr.isPaintTinhluyen = false;
        GameScr.isPaintTajimaDestroy = false;
        GameScr.isPaintDichChuyen = false;
        GameScr.isPaintKhamNgoc  = false;
        GameScr.isPaintGiaoDo = false;
        GameScr.isPaintThaoNgoc  = false;
        GameScr.isPaintGemOption = false;
        GameScr.isPaintLucky_Draw = false;
        GameScr.isPaintGotNgoc = false;
        GameScr.currentCharViewInfo = null;
        GameScr.exps = null;
        GameScr.viewCharName = null;
        GameScr.viewCharClan = null;
        GameScr.viewCharParts = null;
        GameScr.viewCharItems = null;
        GameScr.viewCharSkills = null;
        GameScr.viewCharStats = null;
        GameScr.viewCharTitle = null;
        GameScr.viewCharPet = null;
        GameScr.viewCharMount = null;
        GameScr.viewCharFashion = null;

        // Any read of this table between this call and the next init finds null.
        GameScr.upgradeThresholds = null;

        GameScr.dataCache = null;
        GameScr.mapCache = null;
        // All eight version counters return to 0; init overrides only vcData, vcMap, vcSkill and
        // vcItem, and only from records that exist.
        GameScr.vcData = 0;
        GameScr.vcMap = 0;
        GameScr.vcSkill = 0;
        GameScr.vcItem = 0;
        GameScr.vcNpc = 0;
        GameScr.vcMob = 0;
        GameScr.vcEffect = 0;
        GameScr.vcPart = 0;

        // Dropping these references lets the images be garbage collected if nothing else holds
        // them; on non-touch devices init reloads only some of them, so the touch-only ones stay
        // null.
        GameScr.imgTopbar = null;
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
        GameScr.selectedUpgrade = 0;

        GameScr.upgradeCount = 0;

        GameScr.vEffects = null;
        GameScr.vEffectsBack = null;
        GameScr.vEffectsFront = null;

        GameScr.imgTrung1 = null;

        GameScr.imgEffG132 = null;
        GameScr.imgEffG10 = null;
        GameScr.imgEffG6 = null;
        GameScr.imgEffG99 = null;
        GameScr.imgEffG9 = null;

        GameScr.isEffectRunning = false;
        GameScr.isEffectPaused = false;

        // Both skill arrays become null and are recreated empty only by init.
        SkillShortcuts.keySkill = null;
        SkillShortcuts.onScreenSkill = null;
        GameScr.skillBarOffset = 0;
        GameScr.selectedSkill = 0;
        GameScr.skillBarTimer = 0;
        GameScr.hpBarX = 0;
        GameScr.hpBarY = 0;
        GameScr.hpBarWidth = 0;
        GameScr.mpBarX = 0;
        GameScr.mpBarY = 0;
        GameScr.mpBarWidth = 0;
        GameScr.expBarX = 0;
        GameScr.expBarY = 0;
        GameScr.expBarWidth = 0;
        GameScr.avatarX = 0;
        GameScr.avatarY = 0;
        GameScr.skillBarX = 0;
        GameScr.skillBarY = 0;
        GameScr.skillBarWidth = 0;
        GameScr.chatX = 0;
        GameScr.chatY = 0;
        GameScr.chatWidth = 0;
        GameScr.touchRegions = null;
        GameScr.touchKeys = null;
        GameScr.touchIndex = 0;
        GameScr.touchX = 0;
        GameScr.touchY = 0;

        // All slot arrays are nulled here, but init recreates only the first seven, so the rest
        // stay null after a later init.
        GameScr.slotTexts = null;
        GameScr.slotX = null;
        GameScr.slotY = null;
        GameScr.slotWidth = null;
        GameScr.slotHeight = null;
        GameScr.slotIds = null;
        GameScr.slotFlags = null;
        GameScr.slotIcons = null;
        GameScr.slotLabels = null;
        GameScr.slotValues = null;
        GameScr.slotColors = null;
        GameScr.slotEffects = null;
        GameScr.slotTargets = null;
        GameScr.notifyIndex = 0;
        GameScr.notifyTimer = 0;
        GameScr.notifyX = 0;
        GameScr.notifyY = 0;
        GameScr.notifyWidth = 0;
        GameScr.notifyHeight = 0;
        GameScr.notifyScroll = 0;
        GameScr.notifySpeed = 0;
        GameScr.notifyCount = 0;
        GameScr.notifyDelay = 0;
        GameScr.notifyStep = 0;
        GameScr.notifyImage = null;
        GameScr.panelX = 0;
        GameScr.panelY = 0;
        GameScr.panelOffsetX = 0;
        GameScr.panelOffsetY = 0;
        GameScr.panelWidth = 0;
        GameScr.panelHeight = 0;
        GameScr.panelItemWidth = 0;
        GameScr.panelItemHeight = 0;
        GameScr.panelCols = 0;
        GameScr.panelSelect = 0;
        GameScr.panelRows = 0;
        GameScr.panelScrollMax = 0;
        GameScr.panelScroll = 0;
        GameScr.panelItems = null;
        GameScr.panelTitleX = 0;
        GameScr.panelTitleY = 0;

        GameScr.inforW = 0;
        GameScr.inforH = 0;
        GameScr.lastActionTime = 0;
        GameScr.actionCount = 0;

        GameScr.infoLines = null;
        GameScr.infoColors = null;

        GameScr.dlgX = 0;
        GameScr.dlgY = 0;
        GameScr.dlgTimer = 0;
        GameScr.dlgState = 0;
        // infoDlg is nulled right after and isInfoDlgReady is set false; init creates a new dialog
        // and sets the flag back to true.
        GameScr.isInfoDlgReady = false;

        GameScr.infoDlg = null;

        GameScr.isInfoDlgShown = false;
        GameScr.isPaintTrade = false;

        GameScr.vPendingMessages = null;

        // Returns the load markers to the values init does not use, so a fresh init is visible
        // through loadStep 1 and isFirstLoad true.
        GameScr.loadStep = 0;
        GameScr.isFirstLoad = false;
        GameScr.lastUpdateTime = 0;

    }
}
