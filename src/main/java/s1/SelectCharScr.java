package s1;

/**
 * The character selection screen: the account's characters with their school, gender and level,
 * the one to play ({@link #indexSelect}) and a new one. Action 1000 plays the selected character;
 * the host's login sends it the same way. Back logs out to the first screen.
 */
public class SelectCharScr extends mScreen implements IActionListener {
    /**
     * One screen per account. clearAccount drops it so the next account starts empty.
     */
    private static SelectCharScr instance;
    /** The character to select when the list comes: the one last played on this account. */
    public static String preferredName;

    public int indexSelect;
    public String[] name;
    private byte[] gender;
    private byte[] nClass;
    private short[] level;

    private static final int ACTION_PLAY = 1000;
    private static final int ACTION_CREATE = 1001;
    private static final int ACTION_CREATE_NAME = 1002;
    private static final int ACTION_CREATE_GENDER = 1003;
    private static final int ACTION_LOGOUT = 1004;

    private static final String TITLE = "Chọn nhân vật";
    private static final String EMPTY = "Chưa có nhân vật. Hãy tạo nhân vật mới.";
    private static final String CREATE = "Tạo mới";
    private static final String NAME_PROMPT = "Tên nhân vật";
    private static final String GENDER_PROMPT = "Chọn giới tính";
    private static final String[] GENDERS = {"Nữ", "Nam"};

    private final Command1 cmdPlay = new Command1(mResources.onbEnterGame, this, ACTION_PLAY, null);
    private final Command1 cmdCreate = new Command1(CREATE, this, ACTION_CREATE, null);
    /** The name typed for the character being created, until its gender is chosen. */
    private String newName;
    /** Row geometry of the last paint, for taps. */
    private int rowX;
    private int rowY;
    private int rowW;
    private int rowH;

    private SelectCharScr() {
        left = new Command1(mResources.am, this, ACTION_LOGOUT, null);
        right = cmdCreate;
    }

    /** Forgets the account's characters (logout). */
    public static void clearAccount() {
        instance = null;
        preferredName = null;
    }

    public static SelectCharScr gI() {
        if (instance == null) {
            instance = new SelectCharScr();
        }
        return instance;
    }

    /**
     * The server's character list: shown with the preferred character selected. It accepts the
     * login, and a selection waiting for the list goes out.
     */
    public void setCharacters(String[] names, byte[] genders, byte[] classes, short[] levels) {
        name = names;
        gender = genders;
        nClass = classes;
        level = levels;
        indexSelect = 0;
        for (int i = 0; i < names.length; i++) {
            // A missing or null preferred name leaves the first row. With duplicate names the last
            // match is chosen.
            if (names[i].equals(preferredName)) indexSelect = i;
        }
        GameCanvas.endDialog();
        switchToMe();
        // Order matters: the list is on screen before the login is accepted and before a waiting
        // selection is sent.
        SelectServerScr.onAccepted();
        AccountRequests.characterListReady(Session_ME.getInstance());
    }

    private int count() {
        return name == null ? 0 : name.length;
    }

    @Override
    public void update() {
        // Play is offered only when there is at least one character.
        center = count() > 0 ? cmdPlay : null;
    }

    @Override
    public void updateKey() {
        int n = count();
        if (n > 0 && !OnboardingUi.inputBlocked()) {
            if (GameCanvas.keyPressed[2]) {
                // Wraps around: up from the first row goes to the last. Adding n keeps the sum
                // non-negative.
                indexSelect = (indexSelect + n - 1) % n;
                GameCanvas.clearKeyPressed();
            } else if (GameCanvas.keyPressed[8]) {
                indexSelect = (indexSelect + 1) % n;
                GameCanvas.clearKeyPressed();
            } else if (GameCanvas.isPointerClick && GameCanvas.isPointerInRect(rowX, rowY, rowW, n * rowH)) {
                // A tap selects a row; a tap on the selected row plays it.
                GameCanvas.isPointerClick = false;
                // Uses the row geometry of the last paint. A tap below the last row picks the last
                // one.
                int row = Math.min(n - 1, (GameCanvas.pointerY - rowY) / rowH);
                // Played before the index is set, since the row already equals it.
                if (row == indexSelect) perform(ACTION_PLAY, null);
                indexSelect = row;
            }
        }
        super.updateKey();
    }

    @Override
    public void perform(int idAction, Object p) {
        switch (idAction) {
            case ACTION_PLAY:
                // Nothing is sent without a valid selection.
                if (indexSelect < 0 || indexSelect >= count()) return;
                // Remembered so the next list from the server selects this character again.
                preferredName = name[indexSelect];
                GameCanvas.startWaitDialog();
                AccountRequests.selectCharToPlay(Session_ME.getInstance(), preferredName);
                break;
            case ACTION_CREATE:
                GameCanvas.inputDlg.show(NAME_PROMPT, new Command1(mResources.okLabel, this, ACTION_CREATE_NAME, null), 0);
                break;
            case ACTION_CREATE_NAME:
                newName = GameCanvas.inputDlg.tfInput.getText().trim();
                GameCanvas.endDialog();
                // The name is trimmed. An empty one ends the creation without asking for a gender.
                if (newName.length() > 0) {
                    // Yes gives gender 1 and no gives 0. Both are boxed as Integer, which
                    // ACTION_CREATE_GENDER casts back.
                    GameCanvas.showYesNo(GENDER_PROMPT, new Command1(GENDERS[1], this, ACTION_CREATE_GENDER, 1),
                            new Command1(GENDERS[0], this, ACTION_CREATE_GENDER, 0));
                }
                break;
            case ACTION_CREATE_GENDER:
                // The server answers with the new list, or with a notice saying why not.
                GameCanvas.startWaitDialog();
                AccountRequests.createChar(Session_ME.getInstance(), newName, (Integer) p, 0);
                break;
            case ACTION_LOGOUT:
                ExitActions.doExit();
                break;
            default:
                break;
        }
    }

    @Override
    public void paint(mGraphics g) {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        int lineS = OnboardingLayout.line(OnboardingUi.METRICS, 0);
        int lineB = OnboardingLayout.line(OnboardingUi.METRICS, 1);
        int pad = OnboardingLayout.pad(w);
        int bw = OnboardingLayout.border(w);
        int n = count();
        // On touch screens a row is at least the touch target's height.
        rowH = Math.max(lineB + lineS + 2 * pad, GameCanvas.isTouch ? OnboardingLayout.TOUCH_HIT : 0);
        rowW = Math.min(280, w - 2 * OnboardingLayout.margin(w));
        // Room for at least one row, used by the empty-list notice.
        int panelH = 2 * (bw + pad) + OnboardingLayout.line(OnboardingUi.METRICS, 2) + pad + Math.max(1, n) * rowH;
        int panelX = (w - rowW) / 2 - bw - pad;
        // Centred above the bottom bar, and never above the top of the screen.
        int panelY = Math.max(0, (h - OnboardingLayout.bar(GameCanvas.isTouch) - panelH) / 2);
        rowX = panelX + bw + pad;
        rowY = panelY + bw + pad + OnboardingLayout.line(OnboardingUi.METRICS, 2) + pad;

        OnboardingUi.fill(g, 0, 0, w, h, OnboardingUi.GROUND);
        OnboardingUi.panel(g, panelX, panelY, rowW + 2 * (bw + pad), panelH, bw, OnboardingLayout.shadow(w));
        OnboardingUi.text(g, 2, 0, TITLE, rowX, panelY + bw + pad, 0);
        if (n == 0) {
            OnboardingUi.text(g, 0, 1, EMPTY, rowX, rowY + (rowH - lineS) / 2, 0);
        }
        for (int i = 0; i < n; i++) {
            int y = rowY + i * rowH;
            boolean on = i == indexSelect;
            OnboardingUi.frame(g, rowX, y + 1, rowW, rowH - 2, bw, on ? OnboardingUi.AMBER : OnboardingUi.BORDER,
                    OnboardingUi.RAISED);
            // The name line and the description line are centred together in the row.
            int ty = y + (rowH - lineB - lineS) / 2;
            OnboardingUi.text(g, 1, on ? 2 : 0, name[i], rowX + bw + pad, ty, 0);
            OnboardingUi.text(g, 0, 1, describe(i), rowX + bw + pad, ty + lineB, 0);
        }
        super.paint(g);
    }

    /** "Cấp 12 · school · gender" of character {@code i}. */
    private String describe(int i) {
        NClass[] classes = GameScr.nClasss;
        int c = nClass[i];
        // A school missing from the class table is left out of the text.
        String school = classes != null && c >= 0 && c < classes.length && classes[c] != null ? " · " + classes[c].name : "";
        // Any gender other than 1 is shown as Nữ.
        return "Cấp " + level[i] + school + " · " + GENDERS[gender[i] == 1 ? 1 : 0];
    }
}
