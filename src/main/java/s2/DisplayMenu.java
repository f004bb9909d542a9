/*
 * Builds the display-settings menu entry and handles its actions. If the host has sent FPS modes,
 * the entry calls back into this listener to open a list of those modes plus a VSync toggle.
 * Otherwise it falls back to the legacy high-FPS command id. Picking an option only records a
 * request in DisplaySettings and shows a chat popup.
 */
package s2;

/** Mục menu hiển thị: mở bảng FPS của host hoặc bật/tắt FPS cao. */
public final class DisplayMenu implements IActionListener {
    private static final int TOGGLE_HIGH_FPS = 11000605;
    private static final int ID_OPEN = 1;
    private static final int ID_MODE = 2;
    private static final int ID_VSYNC = 3;

    private static DisplayMenu instance;

    private DisplayMenu() {}

    public static synchronized DisplayMenu getInstance() {
        if (instance == null) instance = new DisplayMenu();
        return instance;
    }

    /** @return mục menu đúng theo host có bảng FPS hay không. */
    public Command1 entry() {
        if (!DisplaySettings.hasHost())
            return new Command1(DisplaySettings.menuLabel(GameCanvas.highFps), TOGGLE_HIGH_FPS);
        return new Command1(DisplaySettings.menuLabel(GameCanvas.highFps), this, ID_OPEN, null);
    }

    private void open() {
        MyVector cmds = new MyVector();
        int[] modes = DisplaySettings.hostModes;
        for (int i = 0; i < modes.length; i++)
            cmds.addElement(new Command1(DisplaySettings.modeLabel(modes[i]), this, ID_MODE, new Integer(modes[i])));
        cmds.addElement(new Command1(DisplaySettings.vsyncLabel(), this, ID_VSYNC, null));
        GameCanvas.menu.startAt(cmds);
    }

    public void perform(int idAction, Object p) {
        switch (idAction) {
            case ID_OPEN:
                open();
                return;
            case ID_MODE:
                // The Integer was boxed in open(); currentFps is untouched, so the menu label
                // changes only when the host reports.
                int fps = ((Integer) p).intValue();
                DisplaySettings.requestedFps = fps;
                String notice = DisplaySettings.limitNotice(fps);
                // With VSync on and a 30 FPS limit, picking 60 shows the limit notice; otherwise
                // the popup reads "60 FPS".
                ChatActions.addChatPopup(notice != null ? notice : fps + " FPS");
                return;
            case ID_VSYNC:
                // This flips the host-reported state, not the last request, so two quick toggles
                // request the same value.
                boolean v = !DisplaySettings.vsync;
                DisplaySettings.requestedVsync = v ? 1 : 0;
                ChatActions.addChatPopup("VSync: " + (v ? "Bật" : "Tắt"));
                return;
        }
    }
}
