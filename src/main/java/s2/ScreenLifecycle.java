/*
 * Resets and reloads the shared static state of GameScr, plus the SkillShortcuts and GameAssets
 * fields, around a game session; the class only holds static entry points and is never
 * instantiated. init builds fresh vectors, scroll and dialog objects, sets start values, loads HUD
 * images and reads version bytes from mResources. ap does the reverse: it nulls references and
 * zeroes numbers, including many fields that init never touches. Fields that ap nulls, such as the
 * vectors, ip and lh, stay null until init runs again. onDisconnect and requestResumeReset only
 * delegate to SkillShortcuts and Tier130SkillRenderer.
 */
package s2;

// Resets GameScr global state and releases cached skill/item resources.
public final class ScreenLifecycle {

    /**
     * The private constructor blocks instantiation, so every caller goes through the static
     * methods.
     */
    private ScreenLifecycle() {}

    /**
     * Clears the skill shortcuts first, then tells the renderer. Unlike ap, it leaves the keySkill
     * and onScreenSkill arrays in place.
     */
    public static void onDisconnect() {
        SkillShortcuts.reset();
        Tier130SkillRenderer.onDisconnect();
    }

    /**
     * Only forwards to the renderer; no GameScr field changes here.
     */
    public static void requestResumeReset() {
        Tier130SkillRenderer.requestResumeReset();
    }

    // Allocates fresh GameScr collections, clears every paint flag and reloads the HUD images.
    public static void init() {
        // init and ap both call resetMap first, so renderer map state is cleared before any
        // GameScr field changes.
        Tier130SkillRenderer.resetMap();
        // heavy collections + mutable lists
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
        // navigation / selection state
        GameScr.gi = 28;
        GameScr.indexTitle = 0;
        GameScr.indexSelect = 0;
        GameScr.indexRow = -1;
        GameScr.indexMenu = 0;
        GameScr.an = -1;
        // scroll buffers
        GameScr.scrInfo = new Scroll();
        GameScr.aq = new Scroll();
        GameScr.qe = new InfoDlg();
        // fe starts true here, while ap sets it to false.
        GameScr.fe = true;
        // paint flags — disable every modal / overlay
        GameScr.gp = false;
        GameScr.gq = false;
        // cb is the one flag in this block that init sets to true; ap sets it to false.
        GameScr.cb = true;
        GameScr.cc = false;
        GameScr.gs = false;
        GameScr.isPaintAuctionSale = false;
        GameScr.isPaintAlert = false;
        GameScr.isPaintTask = false;
        GameScr.isPaintTeam = false;
        GameScr.isPaintFindTeam = false;
        GameScr.isPaintFriend = false;
        GameScr.isPaintList = false;
        GameScr.isPaintEnemies = false;
        GameScr.isPaintItemInfo = false;
        GameScr.gy = false;
        // The old value must be read before the flag is cleared. Reading it after the assignment
        // would always pass false to fireClosed, so the hook could not tell whether the panel had
        // been open.
        boolean infoMeWasOpen = GameScr.isPaintInfoMe;
        GameScr.isPaintInfoMe = false;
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
        GameScr.hw = false;
        GameScr.isPaintUpPearl = false;
        GameScr.isPaintBox = false;
        GameScr.isPaintTrade = false;
        GameScr.isPaintSplit = false;
        GameScr.isPaintCharInMap = false;
        GameScr.isPaintLuyenNgoc = false;
        GameScr.ib = false;
        GameScr.isPaintAuto = false;
        GameScr.isPaintMessage = false;
        GameScr.isPaintClan = false;
        GameScr.id = false;
        GameScr.isPaintLuckySpin = false;
        GameScr.isPaintAuctionBuy = false;
        GameScr.isPaintLucky_Draw = false;
        GameScr.isPaintGotNgoc = false;
        // The eleven entries follow 5000·n³ for n = 0..10, for example n = 3 gives 5000·27 =
        // 135000. A new array is built on each init because ap sets ip to null.
        GameScr.ip = new int[]{0, 5000, 40000, 135000, 320000, 625000, 1080000, 1715000, 2560000, 3645000, 5000000};
        GameScr.jp = 0;
        GameScr.dz = 0;
        // ef, eg and eh get fresh vectors here; ap sets all three to null.
        GameScr.ef = new MyVector();
        GameScr.eg = new MyVector();
        GameScr.eh = new MyVector();
        // flags
        GameScr.en = false;
        GameScr.eo = false;
        // Images are loaded again on every init, because ap nulls the GameScr image fields.
        // GameCanvas.aw is not among the fields that ap clears.
        GameCanvas.aw = GameCanvas.loadImage("/plus12.png");
        GameScr.ju = GameCanvas.loadImage("/trung1.png");
        GameScr.jo = GameCanvas.loadImage("/u/select.png");
        GameScr.dp = GameCanvas.loadImage("/hd/tf.png");
        GameScr.ei = GameCanvas.loadImage("/eff/g132.png");
        GameScr.ej = GameCanvas.loadImage("/eff/g10.png");
        GameScr.ek = GameCanvas.loadImage("/eff/g6.png");
        GameScr.el = GameCanvas.loadImage("/eff/g99.png");
        GameScr.em = GameCanvas.loadImage("/eff/g9.png");
        // The touch-only images are assigned only when isTouch is set. On other devices these
        // fields keep their previous values, which are null after ap.
        if (GameCanvas.isTouch) {
            GameScr.jh = GameCanvas.loadImage("/hd/button.png");
            GameScr.ji = GameCanvas.loadImage("/hd/button2.png");
            GameScr.jj = GameCanvas.loadImage("/hd/hpp.png");
            GameScr.jk = GameCanvas.loadImage("/hd/mpp.png");
            GameScr.jl = GameCanvas.loadImage("/hd/right.png");
            GameScr.jm = GameCanvas.loadImage("/hd/right2.png");
            GameScr.jn = GameCanvas.loadImage("/hd/skill.png");
            GameScr.dr = GameCanvas.loadImage("/hd/btnl.png");
            GameScr.ds = GameCanvas.loadImage("/hd/btnlf.png");
            GameScr.jc = GameCanvas.loadImage("/hd/arrow.png");
            GameScr.jd = GameCanvas.loadImage("/hd/arrow2.png");
            GameScr.je = GameCanvas.loadImage("/hd/chat.png");
            GameScr.jg = GameCanvas.loadImage("/hd/focus.png");
            GameScr.jf = GameCanvas.loadImage("/hd/menu.png");
            GameScr.ja = GameCanvas.loadImage("/hd/topbar.png");
            GameScr.jb = GameCanvas.loadImage("/hd/transparent.png");
            GameScr.dq = GameCanvas.loadImage("/hd/mapborder.png");
        }
        // dt and du are loaded on every device, outside the touch branch.
        GameScr.dt = GameCanvas.loadImage("/hd/mat.png");
        GameScr.du = GameCanvas.loadImage("/hd/lua.png");
        // resource-bundle version bytes (dataVersion / mapVersion / skillVersion / itemVersion).
        // If a record is missing, the field keeps its current value.
        byte[] dataVersion = mResources.b("dataVersion");
        byte[] mapVersion = mResources.b("mapVersion");
        byte[] skillVersion = mResources.b("skillVersion");
        byte[] itemVersion = mResources.b("itemVersion");
        // After ap, the kept value is 0, because ap zeroes dh through dk. ap also zeroes dl, dm,
        // dn and doa, which init does not set.
        if (dataVersion != null) GameScr.dh = dataVersion[0];
        if (mapVersion != null) GameScr.di = mapVersion[0];
        if (skillVersion != null) GameScr.dj = skillVersion[0];
        if (itemVersion != null) GameScr.dk = itemVersion[0];
        // skill slots
        SkillShortcuts.keySkill = new Skill[3];
        SkillShortcuts.onScreenSkill = new Skill[5];
        GameScr.eq = 0;
        // The int arrays start at Java's default of 0, and lc starts with null strings. li is the
        // only one sized 8 instead of 5.
        GameScr.ld = new int[5];
        GameScr.le = new int[5];
        GameScr.lf = new int[5];
        GameScr.lg = new int[5];
        GameScr.lh = new int[5];
        GameScr.lc = new String[5];
        GameScr.li = new int[8];
        // This loop is needed because new int arrays are filled with 0. It makes every entry of lh
        // equal -1, unlike ld through lg.
        for (int i = 0; i < 5; i++) GameScr.lh[i] = -1;
        // ap sets ev, ew and nz back to 0, so these values exist only after init.
        GameScr.ev = 140;
        GameScr.ew = 160;
        GameScr.nz = 6;
        GameScr.ex = 0;
        GameScr.fd = 0;
        // qg is a new empty vector and fj is switched on; ap sets qg to null and fj to false.
        GameScr.qg = new MyVector();
        GameScr.fi = 1;
        GameScr.fj = true;
        GameScr.qh = 0L;
    }

    // Drops every GameScr reference and zeroes its state so the previous session can be collected.
    public static void ap() {
        // ap does not reload anything. After ap, the GameScr fields are usable again only once
        // init runs.
        Tier130SkillRenderer.resetMap();
        // game screen instance + canvas dimensions
        GameScr.instance = null;
        // The layout sizes and camera values are set to 0. init does not set them again, so they
        // stay 0 until other code assigns them.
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
        GameScr.p = 0;
        GameScr.q = 0;
        GameScr.r = 0;
        // These GameAssets arrays are cleared here, but init does not rebuild them.
        GameAssets.skillPaints = null;
        GameAssets.arrowPaints = null;
        GameAssets.parts = null;
        GameAssets.charEffects = null;
        // heavy collections + mutable lists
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
        // nClasss is nulled here, and init does not create it again.
        GameScr.nClasss = null;
        // navigation / selection state
        GameScr.gi = 0;
        GameScr.indexTitle = 0;
        GameScr.indexSelect = 0;
        // Zero here, whereas init uses -1 for indexRow.
        GameScr.indexRow = 0;
        GameScr.gk = 0;
        GameScr.indexMenu = 0;
        GameScr.an = 0;
        GameScr.iOptionTemplates = null;
        GameScr.sOptionTemplates = null;
        // scroll buffers
        GameScr.scrInfo = null;
        GameScr.aq = null;
        // item list caches (one per tab / slot)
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
        GameScr.bw = null;
        // single currently-selected items
        GameScr.itemUpGrade = null;
        GameScr.itemSplit = null;
        GameScr.itemSell = null;
        // paint flags — disable every modal / overlay
        GameScr.gn = false;
        GameScr.isViewNext = false;
        GameScr.gp = false;
        GameScr.gq = false;
        GameScr.cb = false;
        GameScr.gr = false;
        GameScr.cc = false;
        GameScr.gs = false;
        GameScr.isPaintAuctionSale = false;
        GameScr.isPaintAlert = false;
        GameScr.isPaintTask = false;
        GameScr.isPaintTeam = false;
        GameScr.isPaintFindTeam = false;
        GameScr.isPaintFriend = false;
        GameScr.isPaintList = false;
        GameScr.isPaintEnemies = false;
        GameScr.isPaintItemInfo = false;
        GameScr.gy = false;
        // Same ordering as in init: capture the old flag, clear it, then report the captured
        // value.
        boolean infoMeWasOpen = GameScr.isPaintInfoMe;
        GameScr.isPaintInfoMe = false;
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
        GameScr.hw = false;
        GameScr.isPaintUpPearl = false;
        GameScr.isPaintBox = false;
        GameScr.isPaintSplit = false;
        GameScr.isPaintCharInMap = false;
        GameScr.isPaintLuyenNgoc = false;
        GameScr.ib = false;
        GameScr.isPaintAuto = false;
        GameScr.isPaintMessage = false;
        GameScr.isPaintClan = false;
        GameScr.id = false;
        GameScr.isPaintLuckySpin = false;
        GameScr.isPaintAuctionBuy = false;
        // These flags, through im, are reset only by ap; running init alone leaves them unchanged.
        GameScr.isPaintLuyenThach = false;
        GameScr.isPaintTinhluyen = false;
        GameScr.isPaintTajimaDestroy = false;
        GameScr.isPaintDichChuyen = false;
        GameScr.isPaintKhamNgoc = false;
        GameScr.isPaintGiaoDo = false;
        GameScr.isPaintThaoNgoc = false;
        GameScr.im = false;
        GameScr.isPaintLucky_Draw = false;
        GameScr.isPaintGotNgoc = false;
        // currentCharViewInfo, exps and cn through cw, df and dg are nulled only here; init does
        // not assign them again.
        GameScr.currentCharViewInfo = null;
        GameScr.exps = null;
        GameScr.cn = null;
        GameScr.co = null;
        GameScr.cp = null;
        GameScr.cq = null;
        GameScr.cr = null;
        GameScr.cs = null;
        GameScr.ct = null;
        GameScr.cu = null;
        GameScr.cv = null;
        GameScr.cw = null;
        // ip is released here; init rebuilds the eleven-entry table.
        GameScr.ip = null;
        GameScr.df = null;
        GameScr.dg = null;
        // resource-bundle version bytes
        GameScr.dh = 0;
        GameScr.di = 0;
        GameScr.dj = 0;
        GameScr.dk = 0;
        GameScr.dl = 0;
        GameScr.dm = 0;
        GameScr.dn = 0;
        GameScr.doa = 0;
        // HUD images
        GameScr.ja = null;
        GameScr.jb = null;
        GameScr.jc = null;
        GameScr.jd = null;
        GameScr.je = null;
        GameScr.jf = null;
        GameScr.jg = null;
        GameScr.jh = null;
        GameScr.ji = null;
        GameScr.jj = null;
        GameScr.jk = null;
        GameScr.jl = null;
        GameScr.jm = null;
        GameScr.jn = null;
        GameScr.dp = null;
        GameScr.dq = null;
        GameScr.dr = null;
        GameScr.ds = null;
        GameScr.jo = null;
        GameScr.dt = null;
        GameScr.du = null;
        GameScr.jp = 0;
        GameScr.dz = 0;
        GameScr.ef = null;
        GameScr.eg = null;
        GameScr.eh = null;
        GameScr.ju = null;
        GameScr.ei = null;
        GameScr.ej = null;
        GameScr.ek = null;
        GameScr.el = null;
        GameScr.em = null;
        // flags
        GameScr.en = false;
        GameScr.eo = false;
        // skill slots
        SkillShortcuts.keySkill = null;
        SkillShortcuts.onScreenSkill = null;
        // Most of these counters and arrays, such as ep, er, kg through kz and lj through ma, are
        // not set by init, so they stay at 0 or null after init.
        GameScr.ep = 0;
        GameScr.eq = 0;
        GameScr.er = 0;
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
        GameScr.lc = null;
        GameScr.ld = null;
        GameScr.le = null;
        GameScr.lf = null;
        GameScr.lg = null;
        GameScr.lh = null;
        GameScr.li = null;
        GameScr.lj = null;
        GameScr.lk = null;
        GameScr.ll = null;
        GameScr.lm = null;
        GameScr.ln = null;
        GameScr.lo = null;
        GameScr.lp = 0;
        GameScr.lq = 0;
        GameScr.lr = 0;
        GameScr.ls = 0;
        GameScr.lt = 0;
        GameScr.lu = 0;
        GameScr.lv = 0;
        GameScr.lw = 0;
        GameScr.lx = 0;
        GameScr.ly = 0;
        GameScr.lz = 0;
        GameScr.ma = null;
        GameScr.et = 0;
        GameScr.eu = 0;
        GameScr.nt = 0;
        GameScr.nu = 0;
        // init restores ev to 140, ew to 160 and nz to 6; until then they read 0.
        GameScr.ev = 0;
        GameScr.ew = 0;
        GameScr.nv = 0;
        GameScr.nw = 0;
        GameScr.nx = 0;
        GameScr.ny = 0;
        GameScr.nz = 0;
        GameScr.oa = 0;
        GameScr.ex = 0;
        GameScr.ey = null;
        GameScr.of = 0;
        GameScr.og = 0;
        GameScr.inforW = 0;
        GameScr.inforH = 0;
        GameScr.ou = 0L;
        GameScr.ov = 0;
        GameScr.ow = null;
        GameScr.ox = null;
        GameScr.fa = 0;
        GameScr.fb = 0;
        GameScr.fc = 0;
        GameScr.fd = 0;
        GameScr.fe = false;
        // The InfoDlg reference is dropped; init creates a new one.
        GameScr.qe = null;
        GameScr.ff = false;
        // isPaintTrade is cleared here rather than in the paint-flag block above. The result is
        // the same because nothing reads it during ap.
        GameScr.isPaintTrade = false;
        GameScr.qg = null;
        GameScr.fi = 0;
        GameScr.fj = false;
        // The qh timestamp-style long is zeroed here as in init, so both methods leave qh at 0L.
        GameScr.qh = 0L;
    }
}
