/*
 * Recognises the utility commands typed into chat so they run instead of being sent.
 * isUtilityCommand only classifies trimmed text. intercept trims the text, hands each command to
 * its controller or screen, and returns true, or false for normal chat. Both methods accept the
 * same set of words, so changing one list without the other makes a command classified but not
 * run, or run but not classified.
 */
package s2;

// Chan lenh tien ich (auto, alh, att, attn, dd, anv, hud, keys...) go trong o chat:
// intercept() chay lenh tai cho va tra true; lenh thuong tra false.
public final class UtilityChatGuard {

    /**
     * Created lazily by getInstance. That method is synchronized, so concurrent first calls still
     * share one instance.
     */
    private static UtilityChatGuard instance;

    private UtilityChatGuard() {
    }

    public static synchronized UtilityChatGuard getInstance() {
        if (instance == null) {
            instance = new UtilityChatGuard();
        }
        return instance;
    }

    // Phan loai (khong cham trang thai).
    public static boolean isUtilityCommand(String text) {
        if (text == null) {
            return false;
        }
        // Matching is exact and case-sensitive after trimming, so "Auto" or "auto x" stay normal
        // chat. Only alh and ahd accept text after a space.
        String cmd = text.trim();
        if (cmd.length() == 0) {
            return false;
        }
        return cmd.equals("auto")
                || cmd.equals("alh") || cmd.startsWith("alh ")
                || cmd.equals("dd")
                || cmd.equals("anv")
                || cmd.equals("att") || cmd.equals("attn")
                || cmd.equals("hud")
                || cmd.equals("nv")
                || cmd.equals("hd") || cmd.equals("help")
                || cmd.equals("ahd") || cmd.startsWith("ahd ")
                || cmd.equals("pt") || cmd.equals("keys")
                || cmd.equals("lbhd")
                || cmd.equals("loc") || cmd.equals("atloc") || cmd.equals("aloc");
    }

    // Neu text la lenh tien ich: thuc thi -> tra true (caller bo qua gui chat).
    // Neu khong phai: tra false.
    public boolean intercept(String text) {
        if (text == null) {
            return false;
        }
        String cmd = text.trim();
        if (cmd.length() == 0) {
            return false;
        }
        if (cmd.equals("auto")) {
            AutoMenu.getInstance().open();
            return true;
        }
        if (cmd.equals("atloc") || cmd.equals("aloc")) {
            DisposalCoordinator.getInstance().toggleAutoFilter();
            return true;
        }
        if (cmd.equals("alh") || cmd.startsWith("alh ")) {
            LuckySpinController spin = LuckySpinController.getInstance();
            // toggle receives the current clock, and the popup text is chosen from isActive() read
            // after the toggle.
            spin.toggle(System.currentTimeMillis());
            ChatActions.addChatPopup(spin.isActive()
                    ? "[L\u1eadt h\u00ecnh] B\u1eaft \u0111\u1ea7u, s\u1ebd d\u1eebng khi h\u1ebft phi\u1ebfu may m\u1eafn ho\u1eb7c b\u1ea1n t\u1eaft."
                    : "[L\u1eadt h\u00ecnh] \u0110\u00e3 d\u1eebng.");
            return true;
        }
        if (cmd.equals("dd")) {
            AutomationActions.startAttendance();
            return true;
        }
        if (cmd.equals("anv")) {
            AutomationActions.toggleDailyQuest();
            return true;
        }
        if (cmd.equals("att")) {
            AutomationActions.toggleTaThu();
            return true;
        }
        if (cmd.equals("attn")) {
            AutomationActions.toggleTaThuFollow();
            return true;
        }
        if (cmd.equals("ahd") || cmd.startsWith("ahd ")) {
            // The text after "ahd" is the trimmed argument: "ahd x" gives "x", and a bare "ahd"
            // gives an empty string.
            String loai = cmd.length() > 3 ? cmd.substring(3).trim() : "";
            AutomationActions.toggleCave(loai);
            return true;
        }
        if (cmd.equals("hud")) {
            // The new state is computed once, so the setter and the popup text agree.
            boolean dangBat = !HudStats.getInstance().isActive();
            HudStats.getInstance().setActive(dangBat);
            ChatActions.addChatPopup("[HUD] " + (dangBat ? "B\u1EADt" : "T\u1EAFt")
                    + " th\u1ED1ng k\u00EA Y\u00EAn/EXP.");
            return true;
        }
        if (cmd.equals("nv")) {
            AutoTaskMain.getInstance().toggle();
            return true;
        }
        if (cmd.equals("hd") || cmd.equals("help")) {
            HelpCanvas.getInstance().show();
            return true;
        }
        if (cmd.equals("pt") || cmd.equals("keys")) {
            KeybindScreen.getInstance().show();
            return true;
        }
        if (cmd.equals("lbhd")) {
            // The popup reads autohdLbhd again after setting it, so it reports the stored value.
            MenuHangDong.setAutohdLbhd(!MenuHangDong.autohdLbhd());
            ChatActions.addChatPopup((MenuHangDong.autohdLbhd() ? "B\u1eadt" : "T\u1eaft") + " d\u00F9ng l\u1EC7nh b\u00E0i hang \u0111\u1ed9ng.");
            return true;
        }
        if (cmd.equals("loc")) {
            CustomFilterScreen.getInstance().show();
            return true;
        }
        return false;
    }
}
