/*
 * Supplies the display menu entry and handles its actions. Without host modes, the entry carries
 * only a fixed action id. With host modes, it opens a submenu of frame-rate modes plus a VSync
 * toggle. Choosing an item only records a request in DisplaySettings and shows a chat popup.
 */
package s1;

public final class DisplayMenu implements IActionListener {
    private static final int TOGGLE_HIGH_FPS = 11000605;
    private static final int ID_OPEN = 1;
    private static final int ID_MODE = 2;
    private static final int ID_VSYNC = 3;
    private static DisplayMenu instance;

    private DisplayMenu() {
    }

    public static synchronized DisplayMenu getInstance() {
        if (instance == null)
            instance = new DisplayMenu();
        return instance;
    }

    public Command1 entry() {
        // The host check picks between a command routed back to perform with ID_OPEN and one
        // carrying only TOGGLE_HIGH_FPS.
        return DisplaySettings.hasHost()
                ? new Command1(DisplaySettings.menuLabel(GameCanvas.highFps), this, ID_OPEN, null)
                : new Command1(DisplaySettings.menuLabel(GameCanvas.highFps), TOGGLE_HIGH_FPS);
    }

    private void open() {
        MyVector items = new MyVector();
        int[] modes = DisplaySettings.hostModes;
        // Each mode item carries its fps boxed as the action parameter, which perform unboxes for
        // ID_MODE.
        for (int i = 0; i < modes.length; i++)
            items.addElement(new Command1(DisplaySettings.modeLabel(modes[i]), this, ID_MODE,
                    new Integer(modes[i])));
        items.addElement(new Command1(DisplaySettings.vsyncLabel(), this, ID_VSYNC, null));
        GameCanvas.menu.startAt(items);
    }

    public void perform(int idAction, Object p) {
        switch (idAction) {
            case ID_OPEN:
                open();
                break;
            case ID_MODE: {
                int fps = ((Integer) p).intValue();
                // Only records the wish; currentFps is unchanged here. The popup prefers the limit
                // notice and falls back to "N FPS".
                DisplaySettings.requestedFps = fps;
                String notice = DisplaySettings.limitNotice(fps);
                ChatActions.addChatPopup(notice != null ? notice : fps + " FPS");
                break;
            }
            case ID_VSYNC: {
                boolean on = !DisplaySettings.vsync;
                // Toggles against the applied vsync, not against an earlier request, so picking it
                // twice before it takes effect requests the same value again. The value is 1 or 0;
                // -1 means nothing requested.
                DisplaySettings.requestedVsync = on ? 1 : 0;
                ChatActions.addChatPopup("VSync: " + (on ? "Bật" : "Tắt"));
                break;
            }
        }
    }
}
