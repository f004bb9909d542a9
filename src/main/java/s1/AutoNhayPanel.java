/*
 * Menu and per-character state for auto-jump. open() builds a menu whose commands call back into
 * perform(), which flips the switch or sets NSOT_MOB.jumpIdleMs, then saves. State loads lazily:
 * ensureLoaded rereads the two-byte record whenever the character key from IDENTITY changes. save
 * writes it back under the last loaded key.
 */
package s1;

/**
 * The auto-jump panel (record {@code nhaynhay}): the switch and how long the character stands
 * still before a jump ({@link NSOT_MOB#jumpIdleMs}). Both persist per character.
 */
public final class AutoNhayPanel implements IActionListener {
    private static final String RECORD = "nhaynhay";
    private static final int ID_TOGGLE = 1;
    private static final int ID_IDLE = 2;
    /**
     * The idle choices in seconds; each becomes a menu command that carries its value as an
     * Integer.
     */
    private static final int[] IDLE_SECONDS = {5, 10, 30, 60};

    private static final AutoNhayPanel PANEL = new AutoNhayPanel();
    private static final AutoCharIdentity IDENTITY = new LiveAutoCharIdentity();
    private static final AutoCharSettingsStore STORE = new RmsAutoCharSettingsStore();
    /**
     * Key of the character whose record is loaded; a different key from IDENTITY causes a reload.
     */
    private static String loadedKey;
    private static boolean on;

    private AutoNhayPanel() {}

    /** Auto-jump is on. */
    public static boolean nhaynhay() {
        ensureLoaded();
        return on;
    }

    /** Shows the switch and the idle times as a menu. */
    static void open() {
        MyVector items = new MyVector();
        items.addElement(new Command1((nhaynhay() ? "Tắt" : "Bật") + " tự nhảy", PANEL, ID_TOGGLE, null));
        for (int i = 0; i < IDLE_SECONDS.length; i++) {
            int s = IDLE_SECONDS[i];
            // Marks the entry whose seconds times 1000 equal the current idle time, e.g. the
            // 10-second entry when jumpIdleMs is 10000.
            String mark = NSOT_MOB.jumpIdleMs == s * 1000L ? " (đang dùng)" : "";
            items.addElement(new Command1("Nhảy khi đứng yên " + s + " giây" + mark, PANEL, ID_IDLE,
                    new Integer(s)));
        }
        GameCanvas.menu.startAt(items);
    }

    public void perform(int idAction, Object p) {
        ensureLoaded();
        if (idAction == ID_TOGGLE) {
            on = !on;
            ChatActions.addChatPopup((on ? "Bật" : "Tắt") + " tự nhảy.");
        } else if (idAction == ID_IDLE) {
            // p is the Integer attached to the command in open(), so 30 gives 30000 ms.
            NSOT_MOB.jumpIdleMs = ((Integer) p).intValue() * 1000L;
            ChatActions.addChatPopup("Tự nhảy sau " + p + " giây đứng yên.");
        }
        // Runs after either action; save writes nothing while no character key has been loaded.
        save();
    }

    private static void ensureLoaded() {
        String key = IDENTITY.key();
        // A null key (no character) keeps the current state, and the same key skips the reread.
        if (key == null || key.equals(loadedKey)) return;
        loadedKey = key;
        // Record layout: switch byte, then the idle time in seconds.
        byte[] raw = STORE.read(AutoCharRecordName.forChar(RECORD, key));
        // A missing record, or one that is not exactly two bytes, reads as off and keeps the
        // current idle time.
        on = raw != null && raw.length == 2 && raw[0] == 1;
        // Only a positive second byte replaces the idle time; zero keeps what NSOT_MOB already
        // holds.
        if (raw != null && raw.length == 2 && raw[1] > 0) NSOT_MOB.jumpIdleMs = raw[1] * 1000L;
    }

    private static void save() {
        if (loadedKey == null) return;
        // The idle time is stored as whole seconds narrowed to a byte; the menu's values, 5 to 60,
        // all fit.
        STORE.write(AutoCharRecordName.forChar(RECORD, loadedKey),
                new byte[] {(byte) (on ? 1 : 0), (byte) (NSOT_MOB.jumpIdleMs / 1000L)});
    }
}
