/*
 * Recognises trimmed chat text as utility commands: isUtilityCommand only classifies, while
 * intercept classifies and acts. intercept opens screens, toggles automation through other
 * singletons and posts chat popups. Both compare exactly after trimming, so " auto " matches but
 * "Auto" does not. Every text isUtilityCommand accepts is one intercept acts on, so the two lists
 * must be changed together. intercept returns true only when it has acted.
 */
package s1;

/** Chat-command dispatcher for utility commands. */
public final class UtilityChatGuard {
    /**
     * Created lazily by getInstance, and the class holds no other state.
     */
    private static UtilityChatGuard instance;

    private UtilityChatGuard() {
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UtilityChatGuard getInstance() {
        if (instance == null) {
            instance = new UtilityChatGuard();
        }
        return instance;
    }

    /** True if message is a registered utility command (auto, alh, hud, loc*, help, …). */
    public static boolean isUtilityCommand(String text) {
        if (text == null) return false;
        String cmd = text.trim();
        if (cmd.length() == 0) return false;

        // Prefix forms need a space after the word: "alh 5" and "ahd x" match, but "alhx" does
        // not.
        return cmd.equals("auto")
                || cmd.equals("alh") || cmd.startsWith("alh ")
                || cmd.equals("dd")
                || cmd.equals("anv")
                || cmd.equals("att")
                || cmd.equals("attn")
                || cmd.equals("hud")
                || cmd.equals("nv")
                || cmd.equals("hd") || cmd.equals("help")
                || cmd.equals("ahd") || cmd.startsWith("ahd ")
                || cmd.equals("pt") || cmd.equals("keys")
                || cmd.equals("lbhd")
                || cmd.equals("loc")
                || cmd.equals("atloc") || cmd.equals("aloc");
    }

    /**
     * Null, blank or unknown text returns false with no side effects, and the first matching
     * branch wins.
     */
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
            LuckySpinController.getInstance().toggle(System.currentTimeMillis());
            // isActive is read after toggle, so the popup reports the state the toggle produced.
            ChatActions.addChatPopup(
                    LuckySpinController.getInstance().isActive()
                            ? "[L\u1eadt h\u00ecnh] B\u1eaft \u0111\u1ea7u, s\u1ebd d\u1eebng khi h\u1ebft phi\u1ebfu may m\u1eafn ho\u1eb7c b\u1ea1n t\u1eaft."
                            : "[L\u1eadt h\u00ecnh] \u0110\u00e3 d\u1eebng."
            );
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
            // The argument is everything after the first three characters, trimmed: "ahd" gives ""
            // and "ahd  12" gives "12".
            String arg = cmd.length() > 3 ? cmd.substring(3).trim() : "";
            AutomationActions.toggleCave(arg);
            return true;
        }

        if (cmd.equals("hud")) {
            // Reads the state once and sets its inverse, and the popup reports the value it set.
            boolean newState = !HudStats.getInstance().isActive();
            HudStats.getInstance().setActive(newState);
            ChatActions.addChatPopup("[HUD] " + (newState ? "B\u1eadt" : "T\u1eaft") + " th\u1ed1ng k\u00ea Y\u00ean/EXP.");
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
            MenuHangDong.setAutohdLbhd(!MenuHangDong.autohdLbhd());
            // The flag is re-read after setting, so the popup matches the stored value.
            ChatActions.addChatPopup(
                    (MenuHangDong.autohdLbhd() ? "B\u1eadt" : "T\u1eaft") + " d\u00f9ng l\u1ec7nh b\u00e0i hang \u0111\u1ed9ng."
            );
            return true;
        }

        if (cmd.equals("loc")) {
            CustomFilterScreen.getInstance().show();
            return true;
        }

        return false;
    }
}
