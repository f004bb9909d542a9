/*
 * Shows a full-screen, scrollable help page of fixed text lines describing the client's helper
 * commands. One shared instance comes from getInstance. show() records the screen it was opened
 * from, resets the scroll and computes the scroll limit. close(), reached through the right soft
 * command id 1000, switches back to that screen, or to GameScr when none was recorded. updateKey
 * changes scrollY in steps of 15 inside 0..maxScrollY, and paint draws the lines offset by scrollY
 * at 14-pixel spacing.
 */
package s2;

public final class HelpCanvas extends mScreen implements IActionListener {
    private static HelpCanvas instance;
    /**
     * Screen that was current when show() ran; close() returns to it.
     */
    private mScreen lastScreen;

    private int scrollY = 0;
    private int maxScrollY = 0;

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
        // Id 1000 is the value perform() matches to close the page.
        right = new Command1(mResources.aq, this, 1000, null);
    }

    public static synchronized HelpCanvas getInstance() {
        if (instance == null) {
            instance = new HelpCanvas();
        }
        return instance;
    }

    public void show() {
        lastScreen = GameCanvas.currentScreen;
        scrollY = 0;
        // Content height is 14 per line minus (GameCanvas.aa - 40). Example: 41 lines give 574,
        // and with aa at 320 the limit is 574 - 280 = 294.
        maxScrollY = (HELP_LINES.length * 14) - (GameCanvas.aa - 40);
        // When all lines fit, the limit is 0 and scrolling has no effect.
        if (maxScrollY < 0) {
            maxScrollY = 0;
        }
        switchToMe();
    }

    public void close() {
        if (lastScreen != null) {
            lastScreen.switchToMe();
        } else {
            GameScr.gI().switchToMe();
        }
    }

    @Override
    public void perform(int id, Object arg) {
        if (id == 1000) {
            close();
        }
    }

    @Override
    public void updateKey() {
        // Up takes priority: when keys 2 and 8 are both set, only the upward scroll happens.
        if (GameCanvas.k[2]) { // Len
            scrollY -= 15;
            if (scrollY < 0) scrollY = 0;
        } else if (GameCanvas.k[8]) { // Xuong
            scrollY += 15;
            if (scrollY > maxScrollY) scrollY = maxScrollY;
        }
        // Scrolling is applied before the base class handles keys.
        super.updateKey();
    }

    @Override
    public void paint(mGraphics g) {
        g.translate(-g.b(), -g.c());
        
        // Nen
        g.d(0, 0, GameCanvas.z, GameCanvas.aa);
        g.a(0x111111);
        g.c(0, 0, GameCanvas.z, GameCanvas.aa);
        
        // Header
        g.a(0x000000);
        g.c(0, 0, GameCanvas.z, 22);
        mFont.tahoma_7b_white.a(g, "HUONG DAN TIEN ICH", GameCanvas.z / 2, 4, 2);

        // Clip area
        g.d(5, 25, GameCanvas.z - 10, GameCanvas.aa - 50);
        
        // The first line sits at y 25 and moves up as scrollY grows.
        int y = 25 - scrollY;
        for (int i = 0; i < HELP_LINES.length; i++) {
            // Lines outside 10..aa-40 are skipped, but y still advances, so later lines keep their
            // positions.
            if (y >= 10 && y <= GameCanvas.aa - 40) {
                // Lines starting with "---" or containing a colon after the first character use
                // the bold yellow font. Example: "- 'i': ..." has a colon at index 5, so it is
                // also yellow.
                if (HELP_LINES[i].startsWith("---") || HELP_LINES[i].indexOf(":") > 0) {
                    mFont.tahoma_7b_yellow.a(g, HELP_LINES[i], 10, y, 0);
                } else {
                    mFont.tahoma_7_white.a(g, HELP_LINES[i], 10, y, 0);
                }
            }
            y += 14;
        }
        
        // Resets the clip to the full area so the footer and base-class drawing are not cut off.
        g.d(0, 0, GameCanvas.z, GameCanvas.aa);
        
        // Footer
        g.a(0x222222);
        g.c(0, GameCanvas.aa - 22, GameCanvas.z, 22);
        
        super.paint(g);
    }
}
