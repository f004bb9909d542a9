package s1;

/**
 * Onboarding screen for users without an account: points the user to the
 * account website (browser + QR code) and offers a way back to the login
 * screen once the account has been created there.
 */
public final class WebAccountScr extends mScreen implements IActionListener {

    /**
     * Action ids shared by the soft commands and the in-layout hitboxes; perform dispatches on
     * them, so they must stay distinct.
     */
    private static final int CMD_LOGIN = 7001;
    private static final int CMD_REOPEN = 7002;
    private static final int CMD_BACK = 7003;

    /**
     * Retained across opens so focus and cached layout survive; h drops it.
     */
    private static WebAccountScr instance;
    /**
     * Static return target for Back, replaced on every open; null means the server-select screen.
     */
    private static mScreen previous;

    private final WebAccountLayout layout = new WebAccountLayout();
    /**
     * Cached size the layout was computed for; -1 forces a recompute on the next paint and blocks
     * input until then.
     */
    private int layoutW = -1;
    private int layoutH = -1;
    private boolean layoutTouch;
    /**
     * Starts true; open and reopen overwrite it with the real result, which picks the title text.
     */
    private boolean browserOpened = true;
    private int focus;

    private Command1 cmdLogin = new Command1(mResources.ch, this, CMD_LOGIN, null);
    private Command1 cmdReopen = new Command1(mResources.ch, this, CMD_REOPEN, null);
    private Command1 cmdBack = new Command1(mResources.ch, this, CMD_BACK, null);
    private Command1 softBack;

    private WebAccountScr() {
    }

    private static WebAccountScr gI() {
        if (instance == null) {
            instance = new WebAccountScr();
        }
        return instance;
    }

    /**
     * Opens the account website in the device browser and shows this screen.
     * platformRequest only starts the browser and gives no callback, so the
     * screen offers a manual login button for when the user returns.
     *
     * @param from the screen to return to on Back; null falls back to the
     *             server-select screen
     */
    public static void open(mScreen from) {
        WebAccountScr screen = gI();
        previous = from;
        // The result only changes the title; the screen is shown even when the browser fails to
        // start.
        screen.browserOpened = WebLinks.openAccountPage();
        screen.switchToMe();
    }

    /**
     * Drops the retained screen and its return target so the next open
     * starts with a fresh state.
     */
    public static void h() {
        instance = null;
        previous = null;
    }

    @Override
    public final void switchToMe() {
        super.switchToMe();

        // Each entry restarts keypad focus on the primary login action.
        this.focus = 0;
        // Invalidates the cached layout so title text and size are recomputed on the next paint.
        this.layoutW = -1;

        this.left = null;
        this.softBack = new Command1(mResources.onbBack, this, CMD_BACK, null);
        this.right = this.softBack;
        // Touch users tap the in-layout buttons, so the center softkey is only used for keypad
        // navigation.
        this.center = GameCanvas.isTouch ? null : this.cmdLogin;
    }

    private void ensureLayout() {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        boolean touch = GameCanvas.isTouch;
        // Layout depends on screen size and input mode; recompute only when one of them changes.
        if (w == this.layoutW && h == this.layoutH && touch == this.layoutTouch) {
            return;
        }

        WebAccountLayout l = this.layout;
        // Title reflects whether the last browser request succeeded.
        l.title = this.browserOpened ? mResources.onbWebOpened : mResources.onbWebNotOpened;
        l.intro = mResources.onbWebIntro;
        l.stepTitle[0] = mResources.onbStep1;
        l.stepSub[0] = mResources.onbStep1Sub;
        l.stepTitle[1] = mResources.onbStep2;
        l.stepSub[1] = mResources.onbStep2Sub;
        l.stepTitle[2] = mResources.onbStep3;
        l.stepSub[2] = mResources.onbStep3Sub;
        l.qrCaption = mResources.onbQrCaption;
        l.url = WebLinks.displayUrl(WebLinks.ACCOUNT_URL);
        l.primaryLabel = mResources.onbDoneLogin;
        l.reopenLabel = mResources.onbReopenBrowser;
        l.backLabel = mResources.onbBack;

        // Fills the hitbox arrays ax/ay/aw/ah that updateKey and paint read for indices
        // 0..actionCount()-1.
        l.compute(OnboardingUi.METRICS, w, h, touch);
        this.layoutW = w;
        this.layoutH = h;
        this.layoutTouch = touch;
    }

    /** Number of focusable actions: Dang nhap, Mo lai web, plus Back when present. */
    private int actionCount() {
        // Back is index 2 when present; login and reopen are always 0 and 1.
        return this.layout.backOn ? 3 : 2;
    }

    @Override
    public final void update() {
        super.update();
        // Keypad mode: the center softkey follows the focused action.
        // Touch mode keeps the center softkey null.
        if (!GameCanvas.isTouch) {
            // Focus 0, 1, 2 map to login, reopen, back, matching the hitbox order.
            this.center = this.focus == 0 ? this.cmdLogin : (this.focus == 1 ? this.cmdReopen : this.cmdBack);
        }
    }

    @Override
    public final void updateKey() {
        // layoutW stays -1 until paint computes the hitboxes, so tap tests would read stale
        // values.
        if (layoutW < 0) {
            // Ignore input until the first paint computes the hitboxes.
        } else if (!OnboardingUi.inputBlocked()) {
            int count = actionCount();
            if (GameCanvas.keyStates[2] || GameCanvas.keyStates[4]) {
                // Adds count before subtracting so focus wraps from 0 to the last action instead
                // of going negative; with 3 actions, 0 becomes 2.
                this.focus = (this.focus + count - 1) % count;
            } else if (GameCanvas.keyStates[8] || GameCanvas.keyStates[6]) {
                this.focus = (this.focus + 1) % count;
            }

            WebAccountLayout l = this.layout;
            for (int i = 0; i < count; i++) {
                if (OnboardingUi.tapped(l.ax[i], l.ay[i], l.aw[i], l.ah[i])) {
                    this.focus = i;
                    // Clears the touch flag so the same tap is not processed again by the base
                    // screen.
                    GameCanvas.isPointerClick = false;
                    perform(i == 0 ? CMD_LOGIN : (i == 1 ? CMD_REOPEN : CMD_BACK), null);
                    // Only the first hit action runs per frame.
                    break;
                }
            }
        }

        super.updateKey();
        // Runs after super.updateKey so the base screen sees this frame's keys before they are
        // reset.
        GameCanvas.clearKeyPressed();
    }

    @Override
    public final void paint(mGraphics g) {
        // Must run before any layout field is read; it also enables input in updateKey.
        this.ensureLayout();
        WebAccountLayout l = this.layout;
        int bw = l.border;

        OnboardingUi.fill(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 526604);
        OnboardingUi.panel(g, l.panelX, l.panelY, l.panelW, l.panelH, bw, l.shadow);

        OnboardingUi.lines(g, 1, 0, l.titleLines, l.titleX, l.titleY, 0);
        OnboardingUi.lines(g, 0, 1, l.introLines, l.introX, l.introY, 0);

        int lineB = OnboardingLayout.line(OnboardingUi.METRICS, 1);
        int lineS = OnboardingLayout.line(OnboardingUi.METRICS, 0);
        for (int i = 0; i < 3; i++) {
            int sx = l.stepX[i];
            int sy = l.stepY[i];
            OnboardingUi.fill(g, sx, sy, l.stepW[i], l.stepH[i], 1316897);

            int pad = l.pad;
            // Text block height: title lines in the bold line height plus subtitle lines in the
            // small one.
            int textH = l.stepTitleLines(i).length * lineB + l.stepSubLines(i).length * lineS;
            int step = Math.max(l.badge, textH);
            // Centers the taller of the badge and text block vertically inside the step box.
            int row = (l.stepH[i] - step) / 2;
            int bx = sx + bw + pad;
            int by = sy + row;
            // Numbered badge, highlighted for the first step.
            int bg = i == 0 ? 16569165 : 2765636;
            OnboardingUi.fill(g, bx, by, l.badge, l.badge, bg);
            OnboardingUi.text(g, 1, i == 0 ? 3 : 0,
                    String.valueOf(i + 1), bx + l.badge / 2,
                    by + (l.badge - OnboardingUi.METRICS.height(1)) / 2,
                    2);

            int tx = bx + l.badge + 6;
            OnboardingUi.lines(g, 1, 0, l.stepTitleLines(i), tx, by, 0);
            OnboardingUi.lines(g, 0, 1, l.stepSubLines(i), tx, by + l.stepTitleLines(i).length * lineB, 0);
        }

        // QR code with its caption, only when the layout reserved room for it.
        if (l.qr > 0) {
            OnboardingUi.drawImage(g, OnboardingUi.qr(l.qr), l.qrX, l.qrY);
            OnboardingUi.lines(g, 0, 1, l.qrCaptionLines, l.qrCaptionX, l.qrCaptionY, 2);
        }

        // Address strip: the scheme-stripped site URL on a recessed band.
        OnboardingUi.fill(g, l.urlX, l.urlY, l.urlW, l.urlH, 1316897);
        OnboardingUi.text(g, 1, 2,
                OnboardingUi.fit(1, l.url, l.urlW - 2 * bw),
                l.urlX + l.urlW / 2, l.urlY + (l.urlH - OnboardingUi.METRICS.height(1)) / 2,
                2);

        // Primary: the account is ready, go to the login screen.
        boolean km = !GameCanvas.isTouch;
        boolean held0 = OnboardingUi.held(l.ax[0], l.ay[0], l.aw[0], l.ah[0]);
        OnboardingUi.primary(g, l.ax[0], l.ay[0], l.aw[0], l.ah[0], bw, l.shadow, km && this.focus == 0, held0);
        // A held primary button is drawn shifted by the shadow size, so its label moves with it.
        int ps = held0 ? l.shadow : 0;
        OnboardingUi.text(g, 1, 3, mResources.onbDoneLogin,
                l.ax[0] + ps + (l.aw[0] - l.shadow) / 2,
                l.ay[0] + ps + (l.ah[0] - l.shadow - OnboardingUi.METRICS.height(1)) / 2,
                2);

        // Secondary: reopen the browser.
        boolean held1 = OnboardingUi.held(l.ax[1], l.ay[1], l.aw[1], l.ah[1]);
        OnboardingUi.secondary(g, l.ax[1], l.ay[1], l.aw[1], l.ah[1], bw, km && this.focus == 1, held1);
        OnboardingUi.text(g, 1, 0, mResources.onbReopenBrowser,
                l.ax[1] + l.aw[1] / 2,
                l.ay[1] + (l.ah[1] - OnboardingUi.METRICS.height(1)) / 2,
                2);

        if (l.backOn) {
            if (km && this.focus == 2) {
                OnboardingUi.focusRing(g, l.ax[2], l.ay[2], l.aw[2], l.ah[2]);
            }
            boolean held2 = OnboardingUi.held(l.ax[2], l.ay[2], l.aw[2], l.ah[2]);
            OnboardingUi.text(g, 0, held2 ? 2 : 1,
                    "< " + mResources.onbBack, l.ax[2] + l.aw[2] / 2,
                    l.ay[2] + (l.ah[2] - OnboardingUi.METRICS.height(0)) / 2,
                    2);
        }

        // Touch mode: the in-layout Back replaces the Back softkey. Keypad keeps
        // it as an action item so key navigation can still reach it.
        this.drawnElsewhere = (GameCanvas.isTouch && l.backOn) ? this.softBack : null;

        super.paint(g);
    }

    @Override
    public final void perform(int idAction, Object p) {
        switch (idAction) {
            case CMD_LOGIN:
                GameCanvas.loginScr.switchToMe();
                break;
            case CMD_REOPEN:
                this.browserOpened = WebLinks.openAccountPage();
                // Forces the layout to rebuild so the title matches the new browser result.
                this.layoutW = -1;
                break;
            case CMD_BACK:
                if (previous != null) {
                    previous.switchToMe();
                } else {
                    // Fallback when open was called with null or after h cleared the target.
                    GameCanvas.afselectsvScr.switchToMe();
                }
                break;
        }
    }
}
