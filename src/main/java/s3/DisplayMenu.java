/*
 * Builds the display settings menu entry. Without host modes, the entry carries only the legacy
 * high-FPS action id. Otherwise it opens a submenu with one item per host mode plus a VSync item.
 * Choosing an item only stages a request in DisplaySettings and shows a chat popup; currentFps and
 * vsync are not changed here.
 */
package s3;

/**
 * Display settings menu. A host offer supplies the mode list and a VSync
 * toggle; without one, the legacy high-FPS toggle remains available.
 */
public final class DisplayMenu implements IActionListener {

    private static final int TOGGLE_HIGH_FPS = 11000605;
    private static final int ID_OPEN = 1;
    private static final int ID_MODE = 2;
    private static final int ID_VSYNC = 3;

    private static DisplayMenu instance;

    private DisplayMenu() {
    }

    public static synchronized DisplayMenu getInstance() {
        if (instance == null) {
            instance = new DisplayMenu();
        }
        return instance;
    }

    public Command1 entry() {
        // With no host modes, the command gets the legacy toggle id and no listener.
        if (!DisplaySettings.hasHost()) {
            return new Command1(DisplaySettings.menuLabel(GameCanvas.highFps),
                    TOGGLE_HIGH_FPS);
        }
        return new Command1(DisplaySettings.menuLabel(GameCanvas.highFps),
                this, ID_OPEN, null);
    }

    private void open() {
        MyVector items = new MyVector();
        int[] modes = DisplaySettings.hostModes;
        for (int i = 0; i < modes.length; i++) {
            // Each mode item carries its fps, boxed, as the action parameter that perform reads
            // back.
            items.addElement(new Command1(DisplaySettings.modeLabel(modes[i]),
                    this, ID_MODE, new Integer(modes[i])));
        }
        items.addElement(new Command1(DisplaySettings.vsyncLabel(),
                this, ID_VSYNC, null));
        GameCanvas.menu.startAt(items);
    }

    @Override
    public void perform(int idAction, Object p) {
        switch (idAction) {
            case ID_OPEN:
                open();
                break;
            case ID_MODE: {
                int fps = ((Integer) p).intValue();
                DisplaySettings.requestedFps = fps;
                // For example, with vsync on, a limit of 60 and a choice of 120, the popup
                // explains the cap; otherwise it shows plain "120 FPS".
                String notice = DisplaySettings.limitNotice(fps);
                ChatActions.addChatPopup(notice != null ? notice :
                        fps + " FPS");
                break;
            }
            case ID_VSYNC: {
                // The toggle is based on the current vsync state, not on a staged request, so two
                // presses before it applies both request the same value.
                boolean on = !DisplaySettings.vsync;
                DisplaySettings.requestedVsync = on ? 1 : 0;
                ChatActions.addChatPopup("VSync: " +
                        (on ? "Bật" : "Tắt"));
                break;
            }
        }
    }
}
