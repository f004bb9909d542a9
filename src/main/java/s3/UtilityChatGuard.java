/*
 * Matches trimmed chat text exactly against a fixed set of shortcut words, and only alh and ahd
 * accept trailing arguments. intercept runs the matching automation toggle or screen and reports
 * whether the text was used, often posting a chat popup with the new state. isUtilityCommand tests
 * the same set of words without acting, so both must change together.
 */
package s3;

/**
 * Intercepts utility shortcut commands typed in chat (alh, ahd, hud, nv, hd, help, pt, lbhd, loc, aloc).
 * Returns true if the command was consumed.
 */
public final class UtilityChatGuard {
    private static UtilityChatGuard instance;

    private UtilityChatGuard() {}

    /**
     * Creates the single instance on first use under the class lock.
     */
    public static synchronized UtilityChatGuard getInstance() {
        if (instance == null) {
            instance = new UtilityChatGuard();
        }
        return instance;
    }

    /**
     * Matching is case-sensitive after trimming, and null or blank text never matches.
     */
    public static boolean isUtilityCommand(String text) {
        if (text == null) return false;
        String cmd = text.trim();
        if (cmd.length() == 0) return false;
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

    /** Runs a utility command; returns true if it was consumed. */
    public boolean intercept(String text) {
        if (text == null) return false;
        String cmd = text.trim();
        if (cmd.length() == 0) return false;

        if (cmd.equals("auto")) {
            AutoMenu.getInstance().open();
            return true;
        }
        if (cmd.equals("atloc") || cmd.equals("aloc")) {
            DisposalCoordinator.getInstance().toggleAutoFilter();
            return true;
        }
        // Any argument after alh is ignored. The popup is chosen from the state read after the
        // toggle.
        if (cmd.equals("alh") || cmd.startsWith("alh ")) {
            LuckySpinController.getInstance().toggle(System.currentTimeMillis());
            ChatActions.addChatPopup(LuckySpinController.getInstance().isActive()
                    ? "[Lật hình] Bắt đầu, sẽ dừng khi hết phiếu may mắn hoặc bạn tắt."
                    : "[Lật hình] Đã dừng.");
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
            // For "ahd 3", substring(3) is " 3" and trims to "3". A bare "ahd" passes an empty
            // argument.
            String arg = cmd.length() > 3 ? cmd.substring(3).trim() : "";
            AutomationActions.toggleCave(arg);
            return true;
        }
        if (cmd.equals("hud")) {
            // Flips the stored state and reports the new value, not the old one.
            boolean newState = !HudStats.getInstance().isActive();
            HudStats.getInstance().setActive(newState);
            ChatActions.addChatPopup("[HUD] " + (newState ? "Bật" : "Tắt") + " thống kê Yên/EXP.");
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
            // The popup re-reads the flag after setting it, so it shows the new state.
            MenuHangDong.setAutohdLbhd(!MenuHangDong.autohdLbhd());
            ChatActions.addChatPopup((MenuHangDong.autohdLbhd() ? "Bật" : "Tắt") + " dùng lệnh bài hang động.");
            return true;
        }
        if (cmd.equals("loc")) {
            CustomFilterScreen.getInstance().show();
            return true;
        }
        // Text outside the set is left unconsumed.
        return false;
    }
}
