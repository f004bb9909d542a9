package s1;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import s1.javax.microedition.lcdui.Image;

/**
 * The game's screen controller. It holds the current screen, the menu and the dialogs, the
 * screen size and layout flags, the key and pointer state of the frame, the game clock, and the
 * message, confirm and wait dialogs. {@link MotherCanvas} calls {@link #update()} once per frame
 * on the game thread, then {@link #paint(mGraphics)} from the host's paint.
 *
 * <p>Input arrives on the GL thread and is queued; each update applies it first, so a frame sees
 * one consistent state. Keys: {@link #keyPressed} holds the keys pressed this frame and
 * {@link #keyStates} those held, indexed like a phone keypad (digits 0–9, {@code *} 10,
 * {@code #} 11, up 2, left 4, fire 5, right 6, down 8, soft-left 12, soft-right 13); every key
 * code also reaches the dialog or screen through {@code keyPress}. Pointer: {@link #isPointerDown}
 * from press until the frame of the release, {@link #hasPointerEvent} on each frame with a press,
 * drag or release, {@link #isPointerJustRelease} on the frame of a release, {@link #isPointerClick}
 * on the frame of a release that moved less than a few pixels, {@link #isPointerJustDown} on the frame of a press.
 */
public final class GameCanvas implements IActionListener {

    /**
     * Keypad indices into keyPressed and keyStates, not key codes.
     */
    public static final int KEY_FIRE = 5;
    public static final int KEY_SOFT_LEFT = 12;
    public static final int KEY_SOFT_RIGHT = 13;

    /** The "close this dialog" action of the OK and cancel commands GameCanvas handles. */
    static final int ACTION_CLOSE_DIALOG = 8882;
    /** Closes the dialog and takes the saved graphics setting into use. */
    static final int ACTION_APPLY_GRAPHICS = 8885;
    /** Length of one logic tick: the clock, animations and regeneration run at 25 per second. */
    private static final int TICK_MS = 40;
    /** A press moving further than this is a drag, not a click. */
    private static final int CLICK_SLOP = 6;

    /**
     * Set by the constructor and read by dialog commands as their listener. It is null before the
     * constructor runs.
     */
    private static GameCanvas instance;

    // ---- screens and dialogs ----
    public static mScreen currentScreen;
    public static Dialog currentDialog;
    public static Menu menu;
    public static MsgDlg msgdlg;
    public static InputDlg inputDlg;
    public static Input2Dlg input2Dlg;
    public static SplashScr splashScr;
    public static LanguageScr languageScr;
    public static SelectServerScr afselectsvScr;
    public static LoginScr loginScr;

    // ---- size and layout ----
    public static int screenWidth;
    public static int screenHeight;
    /** The pointer drives the UI: touch buttons and the touch HUD are shown. */
    public static boolean isTouch;
    /** Touch controls laid out for a wide screen (skill strip in one row, menu at the top). */
    public static boolean isTouchWide;
    /** Touch controls laid out for a tall screen (menu button at the bottom centre). */
    public static boolean isTouchTall;
    /** A large touch-only screen: item details show in place of a view command. */
    public static boolean isTouchControlLargeScreen;
    /** A small touch-only screen: a tap only selects; the action needs its command. */
    public static boolean isTouchSelectOnly;
    /** The device has keys (a desktop's keyboard): the keys drive the menus, panels and info. */
    public static boolean isKeyMode;
    /** GPRS (slow network) mode, sent to the server at login. */
    public static boolean isGprs;
    /** Background variant of the old first screens; the flat backdrop draws every one alike. */
    public static int as;
    /** Fewer tile effects and world decorations. */
    public static boolean lowGraphic;
    /** Hides the minimap and world overlay marks. */
    public static boolean hideOverlay;
    /** Touch mode draws virtual feet below the map's last row. */
    public static boolean virtualFeet;

    // ---- world state ----
    /** The character is in a map and the world can be played. */
    public static boolean worldReady;
    /** A map or data load is in progress. */
    public static boolean isLoading;

    // ---- keys ----
    public static final boolean[] keyPressed = new boolean[14];
    public static final boolean[] keyStates = new boolean[14];

    // ---- pointer ----
    public static int pointerX;
    public static int pointerY;
    public static int pointerStartX;
    public static int pointerStartY;
    public static boolean isPointerDown;
    public static boolean hasPointerEvent;
    public static boolean isPointerJustRelease;
    public static boolean isPointerClick;
    /** A press arrived this frame. */
    public static boolean isPointerJustDown;

    // ---- clock ----
    /** Logic ticks since start, 25 per second whatever the frame rate. */
    public static int gameTick;
    /** Frames since start: one per update, so faster in high-fps mode. */
    public static int frameCount;
    /** True on the frame the clock passes a whole second: HP/MP regeneration effects apply. */
    public static boolean regenTick;
    /** True on the frame the clock passes an even second: over-time buffs apply. */
    public static boolean buffTick;
    /** High frame rate: drawing and camera run every frame between logic ticks. */
    public static boolean highFps;
    /** Camera smoothing per frame in high-fps mode, 0..256 of the remaining gap. */
    public static int lerp = 256;
    /** The hunt tick-speed setting kept while in high-fps mode. */
    public static int savedTick;

    public static Image imgPlus12;

    /**
     * Each event is {type, key code} or {type, x, y}, with x and y already in game pixels. The
     * queue is thread-safe because the GL thread adds and the game thread polls.
     */
    private static final ConcurrentLinkedQueue<int[]> events = new ConcurrentLinkedQueue<>();
    private static final int EV_KEY_DOWN = 0, EV_KEY_UP = 1, EV_PRESS = 2, EV_DRAG = 3, EV_RELEASE = 4;
    private static long clockStart;
    /**
     * Set by a release and cleared in endFrame. It keeps isPointerDown true until the end of the
     * release frame.
     */
    private static boolean releasePending;

    /** Short-lived dust and water puffs at world positions, drawn over the game screen. */
    private static final List<int[]> puffs = new ArrayList<>();
    /**
     * Lifetime in frames.
     */
    private static final int PUFF_TICKS = 8;

    public static GameCanvas instance() {
        return instance;
    }

    /**
     * Sets up for a canvas of {@code canvasW × canvasH} shim pixels with or without a pointer and
     * shows the splash screen.
     */
    GameCanvas(int canvasW, int canvasH, boolean pointer) {
        instance = this;
        // Game size is canvas size over zoom, e.g. a 720×480 canvas at zoom 2 gives 360×240.
        screenWidth = canvasW / mGraphics.zoomLevel;
        screenHeight = canvasH / mGraphics.zoomLevel;
        isTouch = pointer;
        // && binds tighter than ||: key mode holds when there is no app, or when the app is
        // neither Android nor iOS.
        isKeyMode = Gdx.app == null || Gdx.app.getType() != Application.ApplicationType.Android
                && Gdx.app.getType() != Application.ApplicationType.iOS;
        // Both the large and the small touch layouts are off in key mode. Otherwise exactly one is
        // set, split at 320 game pixels of width.
        isTouchControlLargeScreen = isTouch && !isKeyMode && screenWidth >= 320;
        isTouchSelectOnly = isTouch && !isKeyMode && screenWidth < 320;
        // A square screen counts as wide. With touch, exactly one of wide and tall is set.
        isTouchWide = isTouch && screenWidth >= screenHeight;
        isTouchTall = isTouch && screenHeight > screenWidth;
        lowGraphic = mResources.loadInt("lowGraphic") == 1;
        isGprs = mResources.loadInt("isGPRS") == 1;
        clockStart = System.currentTimeMillis();
        menu = new Menu();
        msgdlg = new MsgDlg();
        inputDlg = new InputDlg();
        input2Dlg = new Input2Dlg();
        // The screens' layout (Camera.setupViewport) reads the game screen's lists and buffers.
        ScreenLifecycle.init();
        resetScreens();
        splashScr = new SplashScr();
        splashScr.switchToMe();
    }

    // ---- frame ----

    /** One frame: input, the game clock, then the dialog, menu or screen. Game thread. */
    void update() {
        // Queued input is applied before anything reads it, so the dialog, menu and screen all see
        // the same keys and pointer for the whole frame.
        applyEvents();
        long elapsed = System.currentTimeMillis() - clockStart;
        // Ticks come from wall time since construction, not from counting frames. A late frame
        // therefore jumps several ticks at once, e.g. 130 ms after the previous tick boundary
        // gives three more.
        int tick = (int) (elapsed / TICK_MS);
        // Compared with the old gameTick before it is overwritten, so a jump over a boundary still
        // raises the flag once. For example, a jump from tick 24 to 26 crosses 25, and 24/25=0
        // differs from 26/25=1.
        regenTick = tick / 25 != gameTick / 25;
        // Every 50 ticks, i.e. every 2 s at 40 ms a tick. Like regenTick it is true for one frame
        // only, even when frames skip ticks.
        buffTick = tick / 50 != gameTick / 50;
        gameTick = tick;
        frameCount++;
        // Only one of dialog, menu or screen reads the keys in a frame, in that order of
        // precedence.
        if (currentDialog != null) {
            currentDialog.update();
        } else if (menu.showMenu) {
            menu.updateMenu();
        } else if (currentScreen != null) {
            currentScreen.updateKey();
        }
        // The screen updates even under a dialog or the menu, so the world keeps running behind
        // them.
        if (currentScreen != null) {
            currentScreen.update();
        }
        updatePuffs();
        // Runs last, after everything that reads the one-frame flags.
        endFrame();
    }

    /** Draws the screen, the world puffs, the menu and the dialog. */
    void paint(mGraphics gr) {
        if (currentScreen != null) {
            currentScreen.paint(gr);
        }
        // Puffs, menu and dialog draw in screen coordinates, whatever translation the screen left.
        Res.resetTrans(gr);
        if (currentScreen instanceof GameScr) {
            // Drawn only over the game screen, because puff positions are world positions relative
            // to its camera.
            paintPuffs(gr);
        }
        if (menu.showMenu) {
            menu.paintMenu(gr);
        }
        if (currentDialog != null) {
            currentDialog.paint(gr);
        }
    }

    // ---- input (GL thread in, game thread out) ----

    public void keyPressed(int code) {
        events.add(new int[] {EV_KEY_DOWN, code});
    }

    public void keyReleased(int code) {
        events.add(new int[] {EV_KEY_UP, code});
    }

    void pointerPressed(int x, int y) {
        // Divided by the zoom so pointer positions match screenWidth and screenHeight. With zoom
        // 2, a press at 300 becomes 150.
        events.add(new int[] {EV_PRESS, x / mGraphics.zoomLevel, y / mGraphics.zoomLevel});
    }

    void pointerDragged(int x, int y) {
        events.add(new int[] {EV_DRAG, x / mGraphics.zoomLevel, y / mGraphics.zoomLevel});
    }

    void pointerReleased(int x, int y) {
        events.add(new int[] {EV_RELEASE, x / mGraphics.zoomLevel, y / mGraphics.zoomLevel});
    }

    private static void applyEvents() {
        int[] e;
        while ((e = events.poll()) != null) {
            switch (e[0]) {
                case EV_KEY_DOWN: {
                    int index = keyIndex(e[1]);
                    if (index >= 0) {
                        keyPressed[index] = true;
                        keyStates[index] = true;
                    }
                    // Every key code, mapped or not, also goes to the dialog, or to the screen
                    // when no dialog is open. The menu never gets it here.
                    if (currentDialog != null) currentDialog.keyPress(e[1]);
                    else if (currentScreen != null) currentScreen.keyPress(e[1]);
                    break;
                }
                case EV_KEY_UP: {
                    int index = keyIndex(e[1]);
                    // A key-up clears only the held state. A key pressed and released within one
                    // frame still shows as pressed for that frame.
                    if (index >= 0) keyStates[index] = false;
                    break;
                }
                case EV_PRESS:
                    pointerX = pointerStartX = e[1];
                    pointerY = pointerStartY = e[2];
                    isPointerDown = true;
                    hasPointerEvent = true;
                    isPointerJustDown = true;
                    break;
                case EV_DRAG:
                    pointerX = e[1];
                    pointerY = e[2];
                    hasPointerEvent = true;
                    break;
                default:
                    pointerX = e[1];
                    pointerY = e[2];
                    hasPointerEvent = true;
                    isPointerJustRelease = true;
                    // A click moves at most CLICK_SLOP in each axis. With a start at x=100, a
                    // release at 106 is a click and one at 107 is not.
                    isPointerClick = Res.abs(pointerX - pointerStartX) <= CLICK_SLOP
                            && Res.abs(pointerY - pointerStartY) <= CLICK_SLOP;
                    // The release is only marked here. The pointer stays down until endFrame, so a
                    // press and release in the same batch are both seen by this frame.
                    releasePending = true;
                    break;
            }
        }
    }

    /** The keypad index of a MIDP key code, or -1 for a code with none. */
    static int keyIndex(int code) {
        switch (code) {
            // MIDP arrow and soft-key codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6/-7
            // soft keys. Code 10 (newline) also fires.
            case -1: return 2;
            case -2: return 8;
            case -3: return 4;
            case -4: return 6;
            case -5: case 10: return KEY_FIRE;
            case -6: return KEY_SOFT_LEFT;
            case -7: return KEY_SOFT_RIGHT;
            case '*': return 10;
            case '#': return 11;
            // Digit characters map to their own value, '0'→0 … '9'→9. Every other code maps to -1
            // and updates no key array.
            default: return code >= '0' && code <= '9' ? code - '0' : -1;
        }
    }

    /** Ends the frame's one-frame key and pointer flags. */
    private static void endFrame() {
        clearKeyPressed();
        hasPointerEvent = false;
        isPointerJustDown = false;
        // Release flags live exactly one frame: they are set in applyEvents and cleared here,
        // after the screen has read them.
        if (releasePending) {
            releasePending = false;
            isPointerDown = false;
            isPointerJustRelease = false;
            isPointerClick = false;
        }
    }

    public static void clearKeyPressed() {
        for (int i = 0; i < keyPressed.length; i++) keyPressed[i] = false;
    }

    public static void clearKeyHold() {
        for (int i = 0; i < keyStates.length; i++) keyStates[i] = false;
    }

    /** Whether the pointer is inside the rect. */
    public static boolean isPointerInRect(int x, int y, int w, int h) {
        // Both edges are inclusive, so the hit area is (w+1)×(h+1) pixels.
        return pointerX >= x && pointerX <= x + w && pointerY >= y && pointerY <= y + h;
    }

    /** Whether this frame's release landed in the rect of a scrolled list, given in list coordinates. */
    public static boolean isPointerInScroll(int x, int y, int w, int h, Scroll scroll) {
        // Only on the release frame. The rect is shifted up by the list's scroll offset to put it
        // in screen coordinates.
        return isPointerJustRelease && isPointerInRect(x, y - scroll.cmy, w, h);
    }

    // ---- dialogs ----

    /** A message with one OK button. */
    public static void showMessage(String text) {
        msgdlg.setInfo(text, null, new Command1(mResources.ok, instance, ACTION_CLOSE_DIALOG, null), null);
        currentDialog = msgdlg;
    }

    /** A message whose OK button runs {@code action} here, in {@link #perform}. */
    public static void showMessage(String text, int action) {
        // Any action but ACTION_CLOSE_DIALOG goes through perform without closing the dialog. The
        // dialog stays open unless that action closes it.
        msgdlg.setInfo(text, null, new Command1(mResources.ok, instance, action, null), null);
        currentDialog = msgdlg;
    }

    /** A question with the two given answers. */
    public static void showYesNo(String text, Command1 yes, Command1 no) {
        // msgdlg is a single shared dialog, so each message or question replaces the one shown.
        msgdlg.setInfo(text, yes, null, no);
        currentDialog = msgdlg;
    }

    /** A question whose answers are the game actions {@code yesAction} and {@code noAction}. */
    public static void showYesNoAction(String text, int yesAction, Object yesParam, int noAction,
            Object noParam) {
        showYesNo(text, new Command1(mResources.yes, yesAction, yesParam),
                new Command1(mResources.no, noAction, noParam));
    }

    /** A "please wait" dialog with no button; {@link #endDialog()} closes it. */
    public static void startWaitDialog() {
        msgdlg.setInfo(mResources.waitText, null, null, null);
        msgdlg.isWait = true;
        currentDialog = msgdlg;
    }

    /** Blocks input with the wait dialog until the server's answer closes it. */
    public static void waitForResponse() {
        // Presses and held keys are cleared, so a key down when the request went out does not act
        // again once the wait ends.
        clearKeyPressed();
        clearKeyHold();
        startWaitDialog();
    }

    public static void endDialog() {
        currentDialog = null;
    }

    /** Closes the dialog, the menu and an NPC's words that wait for the player. */
    public static void closeDialogs() {
        currentDialog = null;
        menu.showMenu = false;
        ChatPopup.currentPopup = null;
    }

    /** Closes every dialog, the input dialogs included, and the menu. */
    public static void endInputDialog() {
        closeDialogs();
        // The frame's presses are cleared so nothing that runs later in the frame acts on the key
        // that closed the dialog.
        clearKeyPressed();
    }

    /** Closes the dialog, the menu and the game screen's open panels. */
    public static void closeMenus() {
        closeDialogs();
        if (currentScreen instanceof GameScr) {
            ItemFocus.resetButton((GameScr) currentScreen);
        }
    }

    @Override
    public void perform(int id, Object param) {
        if (id == ACTION_CLOSE_DIALOG) {
            endDialog();
        } else if (id == ACTION_APPLY_GRAPHICS) {
            endDialog();
            // The setting is re-read from storage, where the graphics option saved it before this
            // action.
            lowGraphic = mResources.loadInt("lowGraphic") == 1;
        } else if (currentScreen instanceof GameScr) {
            // Other actions reach ActionRouter only on the game screen. On any other screen they
            // are ignored.
            ActionRouter.performAction((GameScr) currentScreen, id, param);
        }
    }

    // ---- screens ----

    /**
     * Loads the first screens' background picture. The first screens draw a flat backdrop, so
     * there is no picture to load.
     */
    public static void j() {
    }

    /** Builds the first screens afresh, e.g. after a logout or a language change. */
    public void resetScreens() {
        LoginScr.reset();
        languageScr = new LanguageScr();
        afselectsvScr = new SelectServerScr();
        loginScr = new LoginScr();
    }

    /** Shows the server selection, the first screen after the splash and after a logout. */
    public void showFirstScreen() {
        // The dialog is dropped before switching so it does not show over the server list.
        currentDialog = null;
        afselectsvScr.switchToMe();
    }

    /** The texts changed: screens are rebuilt so their captions follow. */
    public static void onLanguageChanged() {
        // Needs the constructor to have run: instance is null until then.
        instance.resetScreens();
    }

    /** The connection is gone: the world is no longer playable and dialogs are dropped. */
    public static void onDisconnect() {
        worldReady = false;
        isLoading = false;
        currentDialog = null;
        menu.showMenu = false;
        // The world flags and dialogs are reset before ScreenLifecycle handles the disconnect.
        ScreenLifecycle.onDisconnect();
    }

    public static void setHighFps(boolean on) {
        highFps = on;
        if (!on) {
            // Leaving high fps restores one frame per 40 ms tick. Turning it on leaves the frame
            // time to the caller.
            MotherCanvas.setFrameMs(TICK_MS);
        }
    }

    /** Sets {@link #lerp} so the camera closes the same share of the gap per second at any rate. */
    static void frameMsChanged(int frameMs) {
        // Linear in the frame time, clamped to 16..256. For example 40 ms→256 (a full jump, one
        // frame a tick), 20 ms→128, 10 ms→64, and 2 ms→12 raised to 16.
        lerp = Math.max(16, Math.min(256, 256 * frameMs / TICK_MS));
    }

    /** A classpath image, or null when it is missing or unreadable. */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- puffs ----

    /** A dust puff at world (x, y), drifting in direction {@code dir} (-1 left, 1 right). */
    public void startDust(int dir, int x, int y) {
        // A puff is {worldX, worldY, dir, age, colour}. No puff is made with low graphics.
        if (!lowGraphic) puffs.add(new int[] {x, y, dir, 0, 0x9A8F7A});
    }

    /** A water splash at world (x, y). */
    public static void startWaterSplash(int x, int y) {
        if (!lowGraphic) puffs.add(new int[] {x, y, 0, 0, 0xBFE3FF});
    }

    private static void updatePuffs() {
        // Iterates from the end so removing an expired puff does not skip the next one.
        for (int i = puffs.size() - 1; i >= 0; i--) {
            int[] p = puffs.get(i);
            // Age counts updates, i.e. frames rather than ticks, so puffs are shorter-lived in
            // high-fps mode.
            if (++p[3] >= PUFF_TICKS) puffs.remove(i);
        }
    }

    private static void paintPuffs(mGraphics gr) {
        for (int[] p : puffs) {
            int age = p[3];
            // A puff grows from 2 to 5 px over its 8 frames (2 + 7/2 = 5).
            int size = 2 + age / 2;
            // World to screen by subtracting the camera, because paint reset the translation. The
            // puff drifts dir px and rises 1 px per frame.
            int x = p[0] - GameScr.gW23 + p[2] * age;
            int y = p[1] - GameScr.gH2 - age;
            gr.setColor(p[4]);
            gr.fillRect(x - size / 2, y - size, size, size);
        }
    }
}
