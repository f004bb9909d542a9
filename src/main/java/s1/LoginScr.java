/*
 * Drives the login screen: a username field, a password field, a remember toggle, a primary login
 * action, forgot and create links, and a back command in the bar. paint calls ensureLayout, which
 * runs LoginLayout.compute once per canvas size and touch mode and copies the field rects into the
 * text fields. updateKey reads the same layout arrays for tap hit-testing and ignores navigation
 * until the first layout exists. The focus index uses the LoginLayout ACT_ constants and is shared
 * by keypad cycling, tap handling, update's choice of center command and painting. Every action
 * ends in perform, where CMD_LOGIN validates both fields and starts the login through
 * SelectServerScr.
 */
package s1;

public final class LoginScr extends mScreen implements IActionListener {

	private TField tfUser;

	private TField tfPass;

	/**
	 * Set by the constructor, returned by mgI and cleared by reset.
	 */
	private static LoginScr instance = null;

	/**
	 * One of the LoginLayout ACT_ indices 0..5; only ACT_USER and ACT_PASS map to text fields.
	 */
	private int focus;

	/**
	 * The remember choice passed to startLogin. It starts as the opposite of the saved forget
	 * choice and CMD_TOGGLE flips it.
	 */
	private boolean isCheck = false;

	/** Set once a login attempt has been started. */
	public static boolean loginStarted;

	/**
	 * These ids sit apart from the 1004..10061 ids that perform also handles, so the two sets
	 * never collide.
	 */
	private static final int CMD_LOGIN = 2000;
	private static final int CMD_TOGGLE = 2001;
	private static final int CMD_NEXT = 2002;
	private static final int CMD_FORGOT = 2003;
	private static final int CMD_CREATE = 2004;
	private static final int CMD_BACK = 2005;

	private Command1 cmdLogin;
	private Command1 cmdCheck;
	private Command1 cmdNext;
	private Command1 cmdForgot;
	private Command1 cmdCreate;
	private Command1 cmdBack;

	/**
	 * Holds {x, y, w, h} of the back command, rebuilt by ensureLayout. backOnScreen is refreshed
	 * every paint and gates both drawing and tapping it.
	 */
	private int[] backRect = new int[4];
	private boolean backOnScreen;

	private final LoginLayout layout = new LoginLayout();
	/**
	 * -1 matches no real width, so the next ensureLayout recomputes. updateKey also skips
	 * navigation while this is negative.
	 */
	private int layoutW = -1;
	private int layoutH = -1;
	private boolean layoutTouch;

	static {
		Main.main(39);
		resetLoginStarted();
	}

	public static void resetLoginStarted() {
		loginStarted = false;
	}

	public final void switchToMe() {

		// The value is stored only when the key is absent, so later entries keep the first stored
		// value.
		if (mResources.loadRecordString("random") == null) {

			mResources.saveRecordString("random", SelectServerScr.f());

		}

		GameScr.gH = GameCanvas.screenHeight;

		if (GameCanvas.as == 2) {

			GameCanvas.j();

		} else {

			int bg = TileMap.bgID;

			GameCanvas.j();

		}

		super.switchToMe();

		if (GameScr.instance != null) {

			GameScr.instance = null;

		}

		if (GameCanvas.menu != null) {

			GameCanvas.menu = new Menu();

		}

		GameCanvas.isGprs = false;

		int value;

		// An unset or zero value is saved as 1 and treated as 1. A 2 clears GameScr.fe. Any other
		// value leaves it unchanged.
		if ((value = mResources.loadInt("isSoftKey")) <= 0) {

			mResources.saveInt("isSoftKey", 1);

			GameScr.fe = true;

		} else if (value == 1) {

			GameScr.fe = true;

		} else if (value == 2) {

			GameScr.fe = false;

		}

		// This check uses < 0, unlike the <= 0 for isSoftKey, so a stored 0 leaves Sound.isSound
		// unchanged.
		if ((value = mResources.loadInt("isSound")) < 0) {

			mResources.saveInt("isSound", 1);

			Sound.isSound = true;

		} else if (value == 1) {

			Sound.isSound = true;

		} else if (value == 2) {

			Sound.isSound = false;

		}

		// Recompute the layout on entry and restore the previous focus.
		layoutW = -1;

		// setFocus with the kept focus also rebuilds the right command, so returning to the screen
		// restores the last focused row.
		left = cmdBack;

		setFocus(focus);

	}

	/**
	 * Prefills the username and clears the password. Focus lands on the password, so only it needs
	 * typing.
	 */
	public final void openWithUser(String player) {
		switchToMe();
		tfUser.setText(player);
		tfPass.setText("");
		setFocus(LoginLayout.ACT_PASS);
	}

	public LoginScr() {
		super();
		instance = this;
		// The clock modulo 9 gives 0..8, and 5 or 6 become 4. For example, a time whose remainder
		// is 6 yields bgID 4.
		if ((TileMap.bgID = (byte) (int) (System.currentTimeMillis() % 9L)) == 5
				|| TileMap.bgID == 6)
			TileMap.bgID = 4;
		Camera.setupViewport(true);
		GameScr.gW23 = 100;

		tfUser = new TField();
		// The labels double as field placeholders.
		tfUser.j = mResources.onbUserLabel;
		tfUser.isFocus = true;
		tfUser.setInputType(3);

		tfPass = new TField();
		tfPass.j = mResources.onbPassLabel;
		tfPass.isFocus = false;
		tfPass.setInputType(2);

		isCheck = !CredentialLogin.savedChoiceIsForget();

		// Prefill from the current credentials when they are known.
		if (SelectServerScr.uname != null) {
			// The password is copied only together with a known username. Otherwise both fields
			// start empty.
			tfUser.setText(SelectServerScr.uname);
			tfPass.setText(SelectServerScr.pass);
		}

		focus = LoginLayout.ACT_USER;

		// Four commands share caption mResources.ch. Only cmdCheck's caption is rewritten later,
		// in update.
		cmdLogin = new Command1(mResources.ch, this, CMD_LOGIN, null);
		cmdCheck = new Command1(mResources.cq, this, CMD_TOGGLE, null);
		cmdNext = new Command1(mResources.ch, this, CMD_NEXT, null);
		cmdForgot = new Command1(mResources.ch, this, CMD_FORGOT, null);
		cmdCreate = new Command1(mResources.ch, this, CMD_CREATE, null);
		cmdBack = new Command1(mResources.onbBack, this, CMD_BACK, null);
		left = cmdBack;

		setFocus(LoginLayout.ACT_USER);
	}

	public static LoginScr mgI() {
		return instance;
	}

	private static void setGprs(boolean b) {
		GameCanvas.isGprs = b;
		mResources.saveInt("isGPRS", b ? 1 : 2);
	}

	/** Moves focus and repoints the action bar's right key at the field. */
	private void setFocus(int which) {
		// right is the focused field's clear command, or null when a non-field row has focus.
		focus = which;
		tfUser.isFocus = which == LoginLayout.ACT_USER;
		tfPass.isFocus = which == LoginLayout.ACT_PASS;
		right = tfUser.isFocus ? tfUser.cmdClear : (tfPass.isFocus ? tfPass.cmdClear : null);
	}

	/** Recomputes the layout for the current canvas; skipped when size + touch match. */
	private void ensureLayout() {
		// The cache key is width, height and touch mode together. A change in any one forces a new
		// compute.
		int w = GameCanvas.screenWidth;
		int h = GameCanvas.screenHeight;
		boolean touch = GameCanvas.isTouch;
		if (w == layoutW && h == layoutH && touch == layoutTouch)
			return;

		LoginLayout l = layout;
		l.title = mResources.onbLoginTitle;
		l.userLabel = mResources.onbUserLabel;
		l.passLabel = mResources.onbPassLabel;
		l.helper = mResources.onbLoginHelper;
		l.rememberLabel = mResources.rememberPasswordLabel;
		l.primaryLabel = mResources.onbEnterGame;
		l.forgotLabel = mResources.onbForgot;
		l.createLabel = mResources.onbNoAccount;
		// Brand wordmark, not a translated string.
		l.brand = "SAMPLE GAME";
		// The strings are assigned first because compute wraps them into lines at the computed
		// widths.
		l.compute(OnboardingUi.METRICS, w, h, touch);

		backRect = OnboardingLayout.barCommand(w, h,
				OnboardingUi.METRICS.width(0, mResources.onbBack), false);

		// Copy the field rects into the text fields, which use them for painting and tap bounds.
		tfUser.x = l.ax[LoginLayout.ACT_USER];
		tfUser.y = l.ay[LoginLayout.ACT_USER];
		tfUser.width = l.aw[LoginLayout.ACT_USER];
		tfUser.height = l.ah[LoginLayout.ACT_USER];
		tfPass.x = l.ax[LoginLayout.ACT_PASS];
		tfPass.y = l.ay[LoginLayout.ACT_PASS];
		tfPass.width = l.aw[LoginLayout.ACT_PASS];
		tfPass.height = l.ah[LoginLayout.ACT_PASS];

		// The cache keys are stored last, so the layout counts as current only after the field
		// rects are copied.
		layoutW = w;
		layoutH = h;
		layoutTouch = touch;
	}

	/**
	 * An empty username moves focus to it, then an empty password moves focus there. loginStarted
	 * becomes true only when startLogin returns true; a false return leaves it as it was.
	 */
	private void submit() {
		String u = tfUser.getText();
		String p = tfPass.getText();
		if (u.length() == 0) {
			setFocus(LoginLayout.ACT_USER);
			return;
		}
		if (p.length() == 0) {
			setFocus(LoginLayout.ACT_PASS);
			return;
		}
		if (SelectServerScr.startLogin(u, p, isCheck))
			loginStarted = true;
	}

	public final void update() {
		// The login progresses every frame, before the fields update.
		SelectServerScr.tickLogin();
		tfUser.d();
		tfPass.d();

		// Touch shows no center command. On keypad, both ACT_PASS and ACT_PRIMARY fall through to
		// cmdLogin, so the center key on the password field submits.
		if (GameCanvas.isTouch)
			center = null;
		else if (focus == LoginLayout.ACT_REMEMBER) {
			center = cmdCheck;
			center.caption = isCheck ? mResources.cr : mResources.cq;
		} else if (focus == LoginLayout.ACT_USER) {
			center = cmdNext;
		} else if (focus == LoginLayout.ACT_FORGOT) {
			center = cmdForgot;
		} else if (focus == LoginLayout.ACT_CREATE) {
			center = cmdCreate;
		} else {
			center = cmdLogin;
		}
		super.update();
	}

	public final void keyPress(int keyCode) {
		// Only the focused field receives the key. The base class then handles it as well.
		if (tfUser.isFocus)
			tfUser.keyPress(keyCode);
		else if (tfPass.isFocus)
			tfPass.keyPress(keyCode);
		super.keyPress(keyCode);
	}

	/**
	 * Called only with rows 2..5 from the tap loop. The default covers ACT_CREATE.
	 */
	private int commandIdFor(int action) {
		switch (action) {
		case LoginLayout.ACT_REMEMBER:
			return CMD_TOGGLE;
		case LoginLayout.ACT_PRIMARY:
			return CMD_LOGIN;
		case LoginLayout.ACT_FORGOT:
			return CMD_FORGOT;
		default:
			return CMD_CREATE;
		}
	}

	/** Paints the login screen from the computed layout. */
	public final void paint(mGraphics g) {
		// Runs first so every rect is valid before drawing, and so that updateKey's layoutW check
		// passes afterwards.
		ensureLayout();
		LoginLayout l = layout;
		int border = l.border;
		boolean keypad = !GameCanvas.isTouch;

		int boldH = OnboardingUi.METRICS.height(1);

		int smallH = OnboardingUi.METRICS.height(0);

		// Scene
		OnboardingUi.fill(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 526604);
		if (l.logo > 0)
			OnboardingUi.drawImage(g, OnboardingUi.logo(l.logo), l.logoX, l.logoY);
		if (l.brandOn)
			OnboardingUi.spaced(g, 2, 2, l.brand, l.brandX, l.brandY, 2);

		// Panel + heading
		OnboardingUi.panel(g, l.panelX, l.panelY, l.panelW, l.panelH, border, l.shadow);
		OnboardingUi.lines(g, 1, 0, l.titleLines, l.titleX, l.titleY, 0);

		// Field labels above both fields.
		if (!l.labelsInside) {
			OnboardingUi.text(g, 1, 0, l.userLabel, l.labelX, l.userLabelY, 0);
			OnboardingUi.text(g, 1, 0, l.passLabel, l.labelX, l.passLabelY, 0);
		}

		// Fields, the focused one stroked in gold
		tfUser.paintFlat(g, tfUser.isFocus ? 16569165 : 2765636, 1316897, border);
		tfPass.paintFlat(g, tfPass.isFocus ? 16569165 : 2765636, 1316897, border);

		// Placeholder inside an empty field, focused or not.
		if (l.labelsInside) {
			if (tfUser.getText().length() == 0)
				OnboardingUi.text(g, 0, 1, l.userLabel, tfUser.x + border + 4,
						tfUser.y + (tfUser.height - smallH) / 2, 0);
			if (tfPass.getText().length() == 0)
				OnboardingUi.text(g, 0, 1, l.passLabel, tfPass.x + border + 4,
						tfPass.y + (tfPass.height - smallH) / 2, 0);
		}

		if (l.helperOn)
			OnboardingUi.lines(g, 0, 1, l.helperLines, l.helperX, l.helperY, 0);

		boolean rowFocused;

		// ---- Checkbox row ----
		int al = LoginLayout.ACT_REMEMBER;
		rowFocused = keypad && focus == al;
		int cb = 12;
		if (rowFocused)
			OnboardingUi.focusRing(g, l.ax[al], l.ay[al], l.aw[al], l.ah[al]);
		// The 12 px box, the same size LoginLayout reserves as rCb, is centred vertically. For
		// example, a row 44 high gives an offset of (44-12)/2 = 16.
		OnboardingUi.checkbox(g, l.ax[al], l.ay[al] + (l.ah[al] - cb) / 2, cb, isCheck, rowFocused);
		OnboardingUi.linesCentered(g, 1, rowFocused
				? 2
				: 0, l.rememberLines, l.ax[al] + cb + l.pad, l.ay[al], l.ah[al],
				0);

		// ---- Primary action ----
		al = LoginLayout.ACT_PRIMARY;
		boolean pHeld = OnboardingUi.held(l.ax[al], l.ay[al], l.aw[al], l.ah[al]);
		OnboardingUi.primary(g, l.ax[al], l.ay[al], l.aw[al], l.ah[al], border, l.shadow, keypad && focus == al,
				pHeld);
		// A held button shifts its text by the shadow. With width 150 and shadow 4, the x offset
		// is (150-4)/2 = 73, or 77 while held.
		int ps = pHeld ? l.shadow : 0;
		OnboardingUi.text(g, 1, 3, mResources.onbEnterGame,
				l.ax[al] + ps + (l.aw[al] - l.shadow) / 2, l.ay[al] + ps + (l.ah[al] - l.shadow - boldH) / 2,
				2);

		// ---- Two links ----
		for (int a = LoginLayout.ACT_FORGOT; a <= LoginLayout.ACT_CREATE; a++) {
			// The loop covers ACT_FORGOT and ACT_CREATE only. A focus ring is drawn just on
			// keypad.
			if (keypad && focus == a)
				OnboardingUi.focusRing(g, l.ax[a], l.ay[a], l.aw[a], l.ah[a]);
			String[] lines = a == LoginLayout.ACT_FORGOT ? l.forgotLines : l.createLines;
			boolean held = OnboardingUi.held(l.ax[a], l.ay[a], l.aw[a], l.ah[a]);
			OnboardingUi.linesCentered(g, 0, held
					? 0
					: 2, lines, l.ax[a] + l.aw[a] / 2, l.ay[a], l.ah[a],
					2);
		}

		// The bar may be unusable on small canvases; the back command is then not drawn here.
		backOnScreen = OnboardingLayout.textCommandUsable(GameCanvas.isTouch, GameCanvas.screenWidth, GameCanvas.screenHeight, backRect);
		if (backOnScreen) {
			OnboardingUi.barCommand(g, backRect, mResources.onbBack,
					OnboardingUi.held(backRect[0], backRect[1], backRect[2], backRect[3]));
		}
		// This is cmdBack only on frames where this method drew it, and null otherwise.
		drawnElsewhere = backOnScreen ? cmdBack : null;

		super.paint(g);
	}

	public final void updateKey() {
		// Up/down keys cycle focus through the rows, wrapping at both ends.
		if (layoutW >= 0 && !OnboardingUi.inputBlocked()) {
			LoginLayout l = layout;
			if (GameCanvas.keyStates[2]) {
				// Adding ACT_COUNT-1 keeps the value non-negative: focus 0 goes to (0+5)%6 = 5,
				// and focus 5 moving down goes to 0.
				setFocus((focus + LoginLayout.ACT_COUNT - 1) % LoginLayout.ACT_COUNT);
				GameCanvas.clearKeyPressed();
			} else if (GameCanvas.keyStates[8]) {
				setFocus((focus + 1) % LoginLayout.ACT_COUNT);
				GameCanvas.clearKeyPressed();
			}

			// Tap priority is the back command first, then the two fields (focus only, no
			// command), then rows 2..5 in order, where the first hit wins.
			if (GameCanvas.isPointerClick) {
				if (backOnScreen
						&& OnboardingUi.tapped(backRect[0], backRect[1], backRect[2], backRect[3])) {
					GameCanvas.isPointerClick = false;
					perform(CMD_BACK, null);
				} else if (GameCanvas.isPointerInRect(tfUser.x, tfUser.y, tfUser.width, tfUser.height))
					setFocus(LoginLayout.ACT_USER);
				else if (GameCanvas.isPointerInRect(tfPass.x, tfPass.y, tfPass.width, tfPass.height))
					setFocus(LoginLayout.ACT_PASS);
				else {
					// A tap on any other row focuses it and runs its command.
					for (int a = LoginLayout.ACT_REMEMBER; a < LoginLayout.ACT_COUNT; a++) {
						if (OnboardingUi.tapped(l.ax[a], l.ay[a], l.aw[a], l.ah[a])) {
							GameCanvas.isPointerClick = false;
							setFocus(a);
							perform(commandIdFor(a), null);
							break;
						}
					}
				}
			}
		}
		super.updateKey();
		// Clearing again after the base handling keeps any press from carrying into the next
		// frame.
		GameCanvas.clearKeyPressed();
	}

	public final void perform(int idAction, Object p) {
		switch (idAction) {
		// Builds a menu with a graphics toggle on keypad only, the 1006 quit dialog, and 1009 only
		// while this screen is current.
		case 1004: {
			MyVector my = new MyVector();
			int lowGraphic = mResources.loadInt("lowGraphic");

			if (!GameCanvas.isTouch) {

				if (lowGraphic == 1) {
					my.addElement(
							new Command1(mResources.cu, this, 10041, null));
				} else {
					my.addElement(new Command1(mResources.cv, this,
							10042, null));
				}

			}

			my.addElement(
					new Command1(mResources.am, this, 1006, null));
			if (GameCanvas.currentScreen == this)
				my.addElement(
						new Command1(mResources.an, this, 1009, null));
			GameCanvas.menu.startAt(my);
		}
			break;

		case 1005:
			// Choosing 3000 saves isGPRS as 2 and choosing 3001 saves it as 1, through setGprs.
			GameCanvas.showYesNo(mResources.dd,
					new Command1("3G/Wifi", this, 3000, null),
					new Command1("GPRS", this, 3001, null));
			break;

		case 1006: {

			GameCanvas.showYesNo(mResources.ap,
					new Command1(mResources.dm, this, 10061, null),
					new Command1(mResources.ce, GameCanvas.instance(), 8882, null));

		}

			break;

		case 1007: {
			// Flips the flag and persists 1 for on and 2 for off, the same encoding switchToMe
			// reads.
			if (Sound.isSound = !Sound.isSound) {

				mResources.saveInt("isSound", 1);

			} else {

				mResources.saveInt("isSound", 2);

				System.out.println("tat am thanh");

			}
		}
			break;

		case 1009:
			mResources.purgeResourcePacks();
			break;

		case CMD_LOGIN:
			submit();
			break;
		case CMD_TOGGLE:
			// Only the in-memory choice changes here; it reaches storage through startLogin.
			isCheck = !isCheck;
			break;
		case CMD_NEXT:
			setFocus(LoginLayout.ACT_PASS);
			break;
		case CMD_FORGOT:
			// No in-client recovery route; fall back to showing the web address.
			if (!WebLinks.openForgotPasswordPage())
				GameCanvas.showMessage(mResources.webAccountOpenFail + WebLinks.FORGOT_URL);
			break;
		case CMD_CREATE:
			WebAccountScr.open(this);
			break;
		case CMD_BACK:
			// Leaves this screen for the one held in GameCanvas.afselectsvScr.
			GameCanvas.afselectsvScr.switchToMe();
			break;

		case 3000:
			setGprs(false);
			GameCanvas.endDialog();
			break;

		case 3001:
			setGprs(true);
			GameCanvas.endDialog();
			break;

		case 10041:
			// 10041 is offered when lowGraphic is 1 and writes 0; 10042 writes 1. Both show
			// message co with id 8885.
			mResources.saveInt("lowGraphic", 0);
			GameCanvas.showMessage(mResources.co, 8885);
			break;

		case 10042:
			mResources.saveInt("lowGraphic", 1);
			GameCanvas.showMessage(mResources.co, 8885);
			break;

		case 10051:
			mResources.saveInt("isSoftKey", 1);
			GameScr.fe = true;
			break;

		case 10052:
			mResources.saveInt("isSoftKey", 2);
			GameScr.fe = false;
			break;

		case 10061:
			GameCanvas.endDialog();
			// Only a language index of 0 or 1 is copied to prevLanguage before indLanguage is set
			// to -1. The trace is then recorded and dumped before the midlet is destroyed.
			int language = mResources.loadInt("indLanguage");
			if (language == 0 || language == 1)
				mResources.saveInt("prevLanguage", language);
			mResources.saveInt("indLanguage", -1);
			SessionTrace.record("QUIT language");
			SessionTrace.dump();
			GameMidlet.instance.notifyDestroyed();
			break;

		default:
			break;
		}
	}

	public static void reset() {
		// After this call, mgI returns null until a new LoginScr is constructed.
		instance = null;
		loginStarted = false;
	}

}
