/*
 * Full-screen help page that shows the client's helper commands as fixed text lines. One shared
 * instance comes from getInstance. show remembers the current screen, resets scrolling and
 * computes the scroll limit, then switches to this page. The right softkey command (id 1000)
 * reaches close through perform, which returns to the remembered screen or else to the game
 * screen. updateKey moves the scroll offset, and paint draws the lines clipped to the band between
 * the title bar and the command tray.
 */
package s1;

public final class HelpCanvas extends mScreen implements IActionListener {
    private static HelpCanvas instance;
    /**
     * Screen to return to on close; it is captured on each show, so opening the page from another
     * screen replaces it.
     */
    private mScreen lastScreen;
    private int scrollY = 0;
    private int maxScrollY = 0;
    
    /**
     * Each entry is drawn on its own 14 px row. Entries that begin with "---" or hold a colon
     * after the first character use the bold yellow font, so "- 'ahd': bat/tat..." is highlighted
     * as well.
     */
    private static final String[] HELP_LINES = {
        "--- TIEN ICH NSO CLASSIC ---",
        "",
        "1. LOC DO & BAN THAT (PHIM 'i', 'bt'):",
        "- 'i': Quet thu hanh trang (Dry-run), bao so luong",
        "  trang bi rac, yen thu ve, KHONG ban.",
        "- 'bt': Kich hoat Ban That qua MutationGate an toan.",
        "- Giu nguyen do tren nguoi, do thu (29-33), do nang cap,",
        "  do khoa, do co dong tang dame quai (Option 85).",
        "- Tu dong ngat mach (Circuit Breaker) neu server tu choi.",
        "",
        "2. LIVE HUD THONG KE (LENH 'hud'):",
        "- Hien thi Yen va EXP tang them theo thoi gian thuc.",
        "- Hien thi toc do Yen/gio, EXP/gio.",
        "- Toi uu 0 cap phat bo nho khi ve.",
        "",
        "3. AUTO LAT HINH (LENH 'alh' HOAC 'alh <so luot>'):",
        "- Tu dong chon the bai trong minigame Lat Hinh.",
        "- Hien thi so luot con lai va trang thai ngay tren bang.",
        "- Cho phan hoi server tung luot (Single-flight) tranh lag.",
        "",
        "4. AUTO DIEM DANH (LENH 'dd'):",
        "- Tu dong tuong tac voi NPC Admin (ID 38) tai truong.",
        "- Tu dong chon 'Diem danh' nhan thuong hang ngay.",
        "",
        "5. AUTO HANG DONG (LENH 'ahd'):",
        "- 'ahd': bat/tat, giu nguyen gio da hen (neu co).",
        "- 'ahd now': bat, vao ngay khi du dieu kien (khong hen gio).",
        "- 'ahd HH:MM' hoac 'ahd HH': bat, hen gio trong ngay.",
        "- Can level 30+, uu tien cao nhat trong moi tinh nang tu dong.",
        "",
        "6. AUTO NHIEM VU 1-30 (LENH 'nv'):",
        "- Tu dong di chuyen, tim NPC, danh quai lam nhiem vu.",
        "- Tu ve lang hoi sinh neu kiet suc.",
        "",
        "7. MENU AUTO (LENH 'auto'):",
        "- Mot menu cho moi tinh nang treo: tan sat, nhat do,",
        "  vi tri, khu/map, giu acc, PK, nhiem vu, chinh chi so.",
        "- Lenh ngan cu (ts, ak, x, pk...) van dung duoc.",
        "",
        "Nhan phim Len/Xuong hoac Phim 2/8 de cuon.",
        "Nhan Dong (Softkey Phai) de quay lai."
    };

    private HelpCanvas() {
        // Id 1000 is the value perform checks for before closing the page.
        this.right = new Command1(mResources.CLOSE, this, 1000, null);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized HelpCanvas getInstance() {
        if (instance == null) {
            instance = new HelpCanvas();
        }
        return instance;
    }

    public void show() {
        this.lastScreen = GameCanvas.currentScreen;
        this.scrollY = 0;
        // Content height minus the visible band. For example, 41 rows give 574 px, and on a 320 px
        // screen that leaves 574 - 280 = 294 px of scroll. Content shorter than the band clamps to
        // 0, so no scrolling happens.
        this.maxScrollY = Math.max(HELP_LINES.length * 14 - (GameCanvas.screenHeight - 40), 0);
        this.switchToMe();
    }

    public void close() {
        // Falls back to the game screen when show was never called.
        if (this.lastScreen != null) {
            this.lastScreen.switchToMe();
        } else {
            GameScr.gI().switchToMe();
        }
    }

    @Override
    public void perform(int id, Object p) {
        if (id == 1000) {
            this.close();
        }
    }

    @Override
    public void updateKey() {
        // Checked on every update while the key state stays set, so holding a key scrolls 15 px
        // per update. Up wins if both keys are set, and each direction clamps to 0..maxScrollY.
        if (GameCanvas.keyStates[2]) { // Phim 2 / Up
            this.scrollY -= 15;
            if (this.scrollY < 0) this.scrollY = 0;
        } else if (GameCanvas.keyStates[8]) { // Phim 8 / Down
            this.scrollY += 15;
            if (this.scrollY > this.maxScrollY) this.scrollY = this.maxScrollY;
        }
        super.updateKey();
    }

    @Override
    public void paint(mGraphics g) {
        // Clears any translation left by the caller so that all coordinates below are absolute
        // screen pixels.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        
        // Nền tối
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0x111111);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        
        // Tiêu đề
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, 22);
        mFont.tahoma_7b_white.drawString(g, "HUONG DAN TIEN ICH", GameCanvas.screenWidth / 2, 4, 2);
        
        // Lề chữ nhật giới hạn vùng cuộn
        g.setClip(5, 25, GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 50);
        
        // Vẽ từng hàng văn bản
        int y = 25 - scrollY;
        for (int i = 0; i < HELP_LINES.length; i++) {
            if (y >= 10 && y <= GameCanvas.screenHeight - 40) {
                if (HELP_LINES[i].startsWith("---") || HELP_LINES[i].indexOf(":") > 0) {
                    mFont.tahoma_7b_yellow.drawString(g, HELP_LINES[i], 10, y, 0);
                } else {
                    mFont.tahoma_7_white.drawString(g, HELP_LINES[i], 10, y, 0);
                }
            }
            y += 14;
        }
        
        // Clip goes back to the full screen so that the tray and the softkeys drawn after it are
        // not cut off.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        
        // Khay lệnh dưới đáy
        g.setColor(0x222222);
        g.fillRect(0, GameCanvas.screenHeight - 22, GameCanvas.screenWidth, 22);
        // Drawn last so the inherited command painting sits on top of the tray.
        super.paint(g);
    }
}
