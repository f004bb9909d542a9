package s1;

/**
 * The key binding settings screen (chat {@code pt} or {@code keys}). Each game action — the four
 * moves, the attack and the three skill shortcuts — can get one more key besides its own (the
 * arrows and the keypad digits keep working). Up and down pick an action, fire waits for the
 * key to bind, the left key clears the binding, the right key goes back to the screen the list
 * was opened from. The bindings are kept in the record {@code keybind}.
 */
public class KeybindScreen extends mScreen implements IActionListener {
    private static KeybindScreen instance;

    private static final String RECORD = "keybind";
    private static final int ACTION_BIND = 1;
    private static final int ACTION_CLEAR = 2;
    private static final int ACTION_CLOSE = 3;
    private static final int LIST_Y = 30;
    private static final int ROW_H = 18;

    /** The actions, as the keypad index (GameCanvas.keyPressed) that each one presses. */
    static final int[] KEYPAD = {2, 8, 4, 6, GameCanvas.KEY_FIRE, 1, 3, 7};
    private static final String[] NAMES = {
        "Nhảy / lên", "Xuống", "Sang trái", "Sang phải", "Tấn công", "Kỹ năng phím 1",
        "Kỹ năng phím 2", "Kỹ năng phím 3"
    };

    /** The key code bound to each action; 0 when none. */
    private static int[] bound;

    private int selected;
    private boolean waitingForKey;
    /** The key just bound was also this frame's press; it must not run a command. */
    private boolean swallow;
    private mScreen lastScreen;

    private KeybindScreen() {
        left = new Command1("Bỏ gán", this, ACTION_CLEAR, null);
        center = new Command1("Gán phím", this, ACTION_BIND, null);
        right = new Command1(mResources.CLOSE, this, ACTION_CLOSE, null);
    }

    public static KeybindScreen getInstance() {
        if (instance == null) {
            instance = new KeybindScreen();
        }
        return instance;
    }

    /** Opens the list over the current screen, which it returns to on close. */
    public void show() {
        if (GameCanvas.currentScreen != this) {
            // Reopening from this screen keeps the earlier lastScreen, so close still goes back to
            // where the list was first opened.
            lastScreen = GameCanvas.currentScreen;
        }
        waitingForKey = false;
        switchToMe();
    }

    /**
     * The keypad index that the bound key {@code code} presses, or -1 when {@code code} is bound
     * to no action.
     */
    public static int indexFor(int code) {
        int[] keys = bindings();
        for (int i = 0; i < keys.length; i++) {
            // Unbound actions hold 0, so a key code of 0 never matches.
            if (keys[i] != 0 && keys[i] == code) {
                return KEYPAD[i];
            }
        }
        return -1;
    }

    /** Binds {@code code} to action {@code action} (an index of the list) and saves the bindings. */
    static void bind(int action, int code) {
        int[] keys = bindings();
        for (int i = 0; i < keys.length; i++) {
            // A key is bound to at most one action: the code is cleared from every other action
            // before it is set.
            if (keys[i] == code) {
                keys[i] = 0;
            }
        }
        keys[action] = code;
        save(keys);
    }

    @Override
    public void keyPress(int keyCode) {
        // The soft keys stay the screen's own: they cancel the wait instead of being bound.
        if (!waitingForKey || keyCode == -6 || keyCode == -7) {
            if (waitingForKey) {
                waitingForKey = false;
                swallow = true;
            }
            return;
        }
        bind(selected, keyCode);
        waitingForKey = false;
        swallow = true;
    }

    @Override
    public void updateKey() {
        // While waiting, or in the frame right after a bind or cancel, every key press is dropped.
        if (swallow || waitingForKey) {
            swallow = false;
            GameCanvas.clearKeyPressed();
            return;
        }
        if (GameCanvas.keyPressed[2]) {
            // Adding the length before subtracting keeps the index from going negative: from 0, up
            // goes to 7.
            selected = (selected + NAMES.length - 1) % NAMES.length;
        } else if (GameCanvas.keyPressed[8]) {
            selected = (selected + 1) % NAMES.length;
        }
        if (GameCanvas.isPointerClick) {
            // Integer division truncates toward zero, so a pointerY of 20 gives row 0. The
            // pointerY >= LIST_Y check keeps taps above the list out.
            int row = (GameCanvas.pointerY - LIST_Y) / ROW_H;
            if (GameCanvas.pointerY >= LIST_Y && row >= 0 && row < NAMES.length) {
                selected = row;
                GameCanvas.isPointerClick = false;
                // A tap on a row selects it and starts waiting for a key right away.
                perform(ACTION_BIND, null);
                return;
            }
        }
        super.updateKey();
    }

    @Override
    public void perform(int id, Object data) {
        if (id == ACTION_BIND) {
            waitingForKey = true;
        } else if (id == ACTION_CLEAR) {
            int[] keys = bindings();
            // Only the selected action is cleared, and the record is saved at once.
            keys[selected] = 0;
            save(keys);
        } else if (id == ACTION_CLOSE) {
            if (lastScreen != null) {
                lastScreen.switchToMe();
            } else {
                GameScr.gI().switchToMe();
            }
        }
    }

    @Override
    public void paint(mGraphics g) {
        Res.resetTrans(g);
        g.setColor(0x111111);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, 22);
        mFont.tahoma_7b_white.drawString(g, "GÁN PHÍM", GameCanvas.screenWidth / 2, 4, 2);
        int[] keys = bindings();
        int x = GameCanvas.screenWidth / 2 - 140;
        for (int i = 0; i < NAMES.length; i++) {
            int y = LIST_Y + i * ROW_H;
            if (i == selected) {
                g.setColor(0x5A4630);
                g.fillRect(x, y, 280, ROW_H - 2);
            }
            mFont.tahoma_7_white.drawString(g, NAMES[i], x + 6, y + 3, 0);
            // The selected row shows the waiting text until a key arrives.
            String key = i == selected && waitingForKey ? "Nhấn phím cần gán..." : keyName(keys[i]);
            (i == selected && waitingForKey ? mFont.tahoma_7_yellow : mFont.tahoma_7_green)
                    .drawString(g, key, x + 274, y + 3, 1);
        }
        mFont.tahoma_7_grey.drawString(g, "Phím mũi tên và phím số 2/4/6/8/5 luôn dùng được.",
                GameCanvas.screenWidth / 2, LIST_Y + NAMES.length * ROW_H + 8, 2);
        g.setColor(0x222222);
        g.fillRect(0, GameCanvas.screenHeight - 22, GameCanvas.screenWidth, 22);
        super.paint(g);
    }

    /** A readable name of a key code. */
    static String keyName(int code) {
        switch (code) {
            case 0: return "—";
            case -1: return "Mũi tên lên";
            case -2: return "Mũi tên xuống";
            case -3: return "Mũi tên trái";
            case -4: return "Mũi tên phải";
            case -5: return "Bắn";
            case 8: return "Backspace";
            case 10: return "Enter";
            case 32: return "Space";
            // Printable ASCII from 33 to 126 is shown in upper case; any other code is shown as
            // "#" and its number.
            default: return code > 32 && code < 127 ? String.valueOf((char) Character.toUpperCase(code)) : "#" + code;
        }
    }

    private static int[] bindings() {
        if (bound == null) {
            bound = new int[NAMES.length];
            byte[] data = mResources.loadRecordBytes(RECORD);
            // Four big-endian bytes per action. A shorter or missing record leaves the remaining
            // actions at 0.
            for (int i = 0; data != null && i < bound.length && 4 * i + 3 < data.length; i++) {
                // Only the first byte keeps its sign, so negative codes such as -1 (FF FF FF FF)
                // come back unchanged.
                bound[i] = (data[4 * i] << 24) | (data[4 * i + 1] & 0xFF) << 16 | (data[4 * i + 2] & 0xFF) << 8
                        | (data[4 * i + 3] & 0xFF);
            }
        }
        return bound;
    }

    private static void save(int[] keys) {
        // The same four-byte big-endian layout that bindings() reads.
        byte[] data = new byte[keys.length * 4];
        for (int i = 0; i < keys.length; i++) {
            data[4 * i] = (byte) (keys[i] >> 24);
            data[4 * i + 1] = (byte) (keys[i] >> 16);
            data[4 * i + 2] = (byte) (keys[i] >> 8);
            data[4 * i + 3] = (byte) keys[i];
        }
        mResources.saveRecordBytes(RECORD, data);
    }
}
