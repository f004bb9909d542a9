package s2.xyz.torravia.ui.first;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import s2.xyz.torravia.gdx.KeyboardAvoidance;
import s2.xyz.torravia.gdx.ModalStageInput;
import s2.xyz.torravia.ui.ReduceMotion;
import s2.xyz.torravia.ui.UiFonts;
import s2.xyz.torravia.ui.aurora.AuroraRenderer;
import s2.xyz.torravia.ui.first.link.DeviceLinkClient;
import s2.xyz.torravia.ui.first.link.LinkControl;
import s2.xyz.torravia.ui.first.link.LinkPendingMarker;
import s2.xyz.torravia.ui.first.link.LinkPlatform;
import s2.xyz.torravia.ui.first.link.LinkSettings;
import s2.xyz.torravia.ui.first.view.Dims;
import s2.xyz.torravia.ui.first.view.FocusGroup;
import s2.xyz.torravia.ui.first.view.FocusItem;
import s2.xyz.torravia.ui.first.view.HomePage;
import s2.xyz.torravia.ui.first.view.LinkPage;
import s2.xyz.torravia.ui.first.view.LinkedPage;
import s2.xyz.torravia.ui.first.view.LoginPage;
import s2.xyz.torravia.ui.first.view.PageView;
import s2.xyz.torravia.ui.first.view.Theme;
import s2.xyz.torravia.ui.perf.PerfProbe;

import xyz.torravia.multi.PlatformRequests;

/**
 * Owns the installer stage and its retained pages.
 */
public final class FirstScreenStage {
    private static final String LOGO = "ui/nso-logo.png";

    private static final float DESIGN_W = 1280f;
    private static final float DESIGN_H = 720f;

    private static final float MIN_UI_SCALE = 0.6f;
    private static final float MAX_UI_SCALE = 3f;
    /** A rescale waits this long for quick window changes to settle after the last resize. */
    private static final long RESCALE_SETTLE_MS = 250;
    private static final float FADE_SECONDS = 0.18f;
    /** Page changes requested while typing wait this long before moving the form. */
    private static final long TYPING_QUIET_MS = 700;
    /** The smallest world height kept for the panel above the soft keyboard. */
    private static final float MIN_PANEL_UNITS = 220f;
    /** The longest {@link #dispose} waits for the link client to stop. */
    private static final long CLOSE_WAIT_MS = 800;
    /** How long after a resume the flow still counts as backgrounded. */
    private static final long RESUME_HINT_MS = 3000;

    private final FirstScreenMode mode;
    private final Supplier<FirstScreenState> source;
    private final BooleanSupplier formShowing;

    private final ScreenViewport viewport = new ScreenViewport();
    private Stage stage;
    private final InputProcessor input = new ModalStageInput(new DeferredInput(), this::covering);
    private Table layer;
    private final FocusGroup focus = new FocusGroup();

    /** Current login port, read on every call. */
    private final Supplier<LoginPort> portSource;
    private final LoginPort portProxy = new PortProxy();
    /** Installer version text, read lazily. */
    private final Supplier<String> versionText;

    private AuroraRenderer aurora;
    private Theme theme;
    private Texture logo;
    private Dims dims;

    private HomePage home;
    private LoginPage login;
    private LinkPage link;
    private LinkedPage linked;
    /** The page actually in the layer, which can lag the flow's while typing is protected. */
    private PageView current;
    private FirstScreenFlow.Page shownPage;
    private FirstScreenFlow flow;
    /** Created on first use of the link flow. */
    private DeviceLinkClient linkClient;

    /** True after the first intro, so the intro never replays. */
    private boolean introSeen;
    private boolean paused;
    /** Whether the window has keyboard focus. */
    private boolean focused = true;

    /** The scale the stage is waiting to apply once it stops changing. */
    private float pendingScale;
    private long pendingSinceMs;
    private long lastTypedMs;
    /** Soft-keyboard height above the window bottom in pixels; 0 when hidden/unknown. */
    private int keyboardHeightPx;

    /**
     * Set after a rebuild that carried typed text over, so the next page shown
     * skips its {@code shown} call.
     */
    private boolean rebuilt;

    private long resumedAtMs;

    /** Session count and this window's 1-based slot, passed to the flow. */
    private volatile int sessionCount = 1;
    private volatile int sessionSlot = 1;

    /**
     * Creates the page host.
     *
     * @param mode product mode
     * @param source live installer state
     * @param formShowing whether the form currently shows
     * @param port current login port supplier
     * @param versionText installer version copy source
     */
    public FirstScreenStage(FirstScreenMode mode, Supplier<FirstScreenState> source,
                            BooleanSupplier formShowing, Supplier<LoginPort> port, Supplier<String> versionText) {
        this.mode = mode;
        this.source = source;
        this.formShowing = formShowing;
        this.portSource = port;
        this.versionText = versionText;
    }

    /**
     * Records the session count and which session this window is.
     *
     * @param sessionCount sessions in the running install, at least 1
     * @param slot which session this window is, 1-based
     */
    public void setSession(int sessionCount, int slot) {
        // The slot must lie in 1..sessionCount. The values are volatile so another thread can set
        // them. They take effect only when the flow is next created.
        if (sessionCount < 1 || slot < 1 || slot > sessionCount) {
            throw new IllegalArgumentException("slot " + slot + " of " + sessionCount + " sessions");
        }
        this.sessionCount = sessionCount;
        this.sessionSlot = slot;
    }

    /**
     * Returns the input processor desktop must place in front of its bootstrap router.
     *
     * @return processor whose dispatch obeys {@link #covering()}
     */
    public InputProcessor input() {
        return input;
    }

    /**
     * Answers whether current installer state keeps the page host in front.
     *
     * @return true when the host renders and receives commands
     */
    public boolean covering() {
        return FirstScreenPolicy.covers(mode, source.get(), formShowing.getAsBoolean());
    }

    /**
     * Fits the installer to the resized viewport.
     *
     * @param width framebuffer width in backing pixels
     * @param height framebuffer height in backing pixels
     */
    public void resize(int width, int height) {
        // The units per pixel are the inverse of the scale. At scale 2 each world unit spans two
        // pixels, so the world stays near 1280x720.
        viewport.setUnitsPerPixel(1f / uiScale(width, height));
        viewport.update(width, height, true);
        if (aurora != null) {
            aurora.invalidate();
        }
        applyKeyboardInset();
    }

    /** Freezes the background while paused. */
    public void pause() {
        paused = true;
        syncFrozen();
    }

    /** Resumes rendering and notes the resume time for the flow's background hint. */
    public void resume() {
        paused = false;
        resumedAtMs = TimeUtils.millis();
        syncFrozen();
        if (aurora != null) {
            aurora.invalidate();
        }
    }

    /**
     * Passes window focus to the background and the link client.
     *
     * @param focused whether the launcher window currently has keyboard focus
     */
    public void setFocused(boolean focused) {
        this.focused = focused;
        syncFrozen();
        if (linkClient != null) {
            linkClient.setFocused(focused);
        }
    }

    /**
     * Lifts the fields clear of the soft keyboard.
     *
     * @param px keyboard height above the window bottom, 0 when hidden or unknown
     */
    public void setKeyboardHeight(int px) {
        keyboardHeightPx = Math.max(0, px);
        applyKeyboardInset();
    }

    /**
     * The background freezes while paused or while the window lacks focus. It runs again only when
     * both clear.
     */
    private void syncFrozen() {
        if (aurora != null) {
            aurora.setFrozen(paused || !focused);
        }
    }

    /** Draws the aurora background, then the stage. */
    public void render() {
        FirstScreenState state = source.get();
        // Once the installer state leaves the first-screen kinds, every resource is released. The
        // aurora and pages are rebuilt if it ever returns, but the intro does not replay.
        if (!state.kind.isFirstScreen()) {
            retire();
            return;
        }
        // When the state does not call for covering, nothing is drawn, but resources are kept for
        // when the state covers again.
        if (!FirstScreenPolicy.covers(mode, state, formShowing.getAsBoolean())) {
            return;
        }
        ensureAurora();
        ensureUi();
        maybeRescale();

        PerfProbe probe = PerfProbe.active();
        if (probe != null) {
            probe.allocBegin();
        }
        long now = TimeUtils.millis();
        // The flow counts as backgrounded while paused, while unfocused, and for RESUME_HINT_MS
        // after a resume. A resumedAtMs of 0 means no resume has happened yet.
        flow.setBackgrounded(paused || !focused
                || (resumedAtMs != 0 && now - resumedAtMs < RESUME_HINT_MS));
        flow.tick(state, now);
        showPageIfChanged(now);
        current.update(flow, now);
        applyFocus();
        if (probe != null) {
            probe.allocEnd();
        }

        int backW = Gdx.graphics.getBackBufferWidth();
        int backH = Gdx.graphics.getBackBufferHeight();
        aurora.render(backW, backH);
        PerfProbe perf = probe;
        if (perf != null) {
            perf.begin(PerfProbe.Pass.STAGE);
            perf.allocBegin();
        }
        // The viewport is applied again after the aurora, which renders in backing pixels, so the
        // stage draws with its own scaled projection.
        viewport.apply(true);
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
        if (perf != null) {
            perf.allocEnd();
            perf.end(PerfProbe.Pass.STAGE);
        }
    }

    private void ensureAurora() {
        if (aurora != null) {
            return;
        }
        aurora = new AuroraRenderer(!introSeen, ReduceMotion.enabled());
        syncFrozen();
    }

    private void ensureUi() {
        if (stage == null) {
            stage = new Stage(viewport);
            layer = new Table();
            layer.setFillParent(true);
            stage.addActor(layer);
            installKeyboard();
        }
        if (theme != null) {
            return;
        }
        if (flow == null) {
            // The flow survives rebuilds and is created only once per first-screen session. A
            // stale link marker is consumed here, so its message shows only once.
            flow = new FirstScreenFlow(new FlowEnv(),
                    LinkPendingMarker.consumeStale()
                            ? "Phiên kết nối trước đã hết. Bấm Tạo tài khoản lần nữa." : null,
                    sessionCount, sessionSlot);
        }
        buildUi(rasterScale());
    }

    private void buildUi(float rasterScale) {
        // The old theme is disposed only after the new pages exist. This way the outgoing pages
        // never point at freed font textures while they are being replaced.
        Theme old = theme;
        // Typed login text is read before the pages are disposed and is restored into the new
        // login page, so a rescale does not lose what the user entered.
        String[] typed = login == null ? null : login.typed();
        disposePages();
        theme = new Theme(rasterScale);
        if (logo == null) {
            logo = new Texture(Gdx.files.classpath(LOGO));
            logo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        // Before the first resize the world height is still 0, so the design height of 720 sizes
        // the pages.
        dims = Dims.forHeight(viewport.getWorldHeight() > 0f
                ? viewport.getWorldHeight() : DESIGN_H);
        boolean reduce = ReduceMotion.enabled();
        home = new HomePage(theme, dims, logo, versionText.get(),
                exitButtonVisible(System.getProperty("os.name"), Gdx.app.getType()));
        login = new LoginPage(theme, dims, flow);
        login.restore(typed);
        link = new LinkPage(theme, dims, flow);
        linked = new LinkedPage(theme, dims, reduce);
        // Clearing current and shownPage makes the next render attach one of the new pages,
        // because the old page objects are gone.
        current = null;
        shownPage = null;
        rebuilt = typed != null;
        if (old != null) {
            old.dispose();
        }
    }

    private void disposePages() {
        if (link != null) {
            link.dispose();
        }
        if (layer != null) {
            layer.clearChildren();
        }
        focus.clear();
        home = null;
        login = null;
        link = null;
        linked = null;
    }

    private PageView pageFor(FirstScreenFlow.Page page) {
        switch (page) {
            case LOGIN:
                return login;
            case LINK:
                return link;
            case LINKED:
                return linked;
            default:
                return home;
        }
    }

    private void showPageIfChanged(long now) {
        FirstScreenFlow.Page want = flow.page();
        if (want == shownPage && current != null) {
            return;
        }
        // An automatic page change is held back while a text field has focus and a key was typed
        // within TYPING_QUIET_MS. This keeps the form from moving under the user's fingers. The
        // change is only peeked here, so it stays pending and is retried next frame.
        if (current != null && flow.peekAutomaticChange() && typingNow(now)) {
            return;
        }
        // The automatic change is consumed only once the page really switches. Consuming it
        // earlier would let a later frame treat the deferred change as already done.
        flow.consumeAutomaticChange();
        PageView next = pageFor(want);
        layer.clearChildren();
        layer.add(next.root()).expand().fill();
        current = next;
        shownPage = want;
        // After a rebuild that carried typed text over, shown() is skipped so the page does not
        // reset the restored fields. The flag is cleared whether or not it fired, so only the
        // first page after the rebuild skips it.
        if (!rebuilt) {
            next.shown(flow);
        }
        rebuilt = false;
        next.update(flow, now);
        focus.set(next.stops());
        applyFocus();
        // Alpha is forced to 1 and pending actions are cleared first. Without this, a fade
        // interrupted by a quick second page change would leave the layer partly transparent when
        // reduce motion is on.
        layer.getColor().a = 1f;
        layer.clearActions();
        if (!ReduceMotion.enabled()) {
            layer.getColor().a = 0f;
            layer.addAction(Actions.alpha(1f, FADE_SECONDS));
        }
        applyKeyboardInset();
    }

    private boolean typingNow(long now) {
        return stage != null
                && stage.getKeyboardFocus() instanceof TextField
                && now - lastTypedMs < TYPING_QUIET_MS;
    }

    private void applyFocus() {
        if (current.consumeStopsChanged()) {
            focus.update(current.stops());
        }
        FocusItem request = current.consumeFocusRequest();
        if (request == null) {
            return;
        }
        // A request for an item that is not among the current stops is dropped quietly.
        int at = current.stops().indexOf(request);
        if (at >= 0) {
            focus.focus(at, false);
            current.focusChanged(request);
        }
    }

    private void installKeyboard() {
        // Tab, Space, Enter and Escape drive focus across the current page's stops.
        stage.getRoot().addCaptureListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (current == null) {
                    return false;
                }
                switch (keycode) {
                    case Keys.TAB:
                        focus.move(Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)
                                || Gdx.input.isKeyPressed(Keys.SHIFT_RIGHT));
                        current.focusChanged(focus.current());
                        event.stop();
                        return true;
                    case Keys.ENTER:
                    case Keys.NUMPAD_ENTER: {
                        FocusItem item = focus.current();
                        if (item != null) {
                            item.activate();
                        } else {
                            current.activateMain();
                        }
                        event.stop();
                        return true;
                    }
                    case Keys.ESCAPE:
                        current.escape();
                        event.stop();
                        return true;
                    case Keys.SPACE: {
                        FocusItem item = focus.current();
                        // Space is left to text fields so it types a space. It activates only
                        // non-text stops.
                        if (item != null && !item.isTextField()) {
                            item.activate();
                            event.stop();
                            return true;
                        }
                        return false;
                    }
                    default:
                        return false;
                }
            }

            @Override
            public boolean keyTyped(InputEvent event, char character) {
                // Enter and Tab are swallowed at the typed-character stage so they never reach a
                // text field. Their keyDown handling above already acted on them.
                if (character == '\r' || character == '\n') {
                    event.stop();
                    return true;
                }
                if (character == '\t') {
                    event.stop();
                    return true;
                }
                // Only characters that reach a field count as typing for the quiet period.
                lastTypedMs = TimeUtils.millis();
                return false;
            }
        });
        stage.getRoot().addCaptureListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                // When focus moves by click or touch, the focus group follows it. Actors that are
                // not stops of the current page are ignored.
                if (!focused || current == null) {
                    return;
                }
                for (FocusItem item : current.stops()) {
                    if (item.actor() == actor) {
                        focus.follow(item);
                        current.focusChanged(item);
                        return;
                    }
                }
            }
        });
    }

    private void applyKeyboardInset() {
        // Before the first viewport update the screen height is 0, so no inset is computed. The
        // layer check below lets resize run before the stage exists; the stored height is applied
        // once a page shows.
        if (viewport.getScreenHeight() <= 0) {
            return;
        }
        float unitsPerPixel = viewport.getUnitsPerPixel();
        // Only the part of the keyboard that rises above the viewport's bottom edge counts. A
        // keyboard shorter than the viewport's screen Y offset gives 0.
        int overViewport = Math.max(0, keyboardHeightPx - viewport.getScreenY());
        float inset = KeyboardAvoidance.bottomInset(viewport.getScreenHeight(), overViewport,
                1f / unitsPerPixel, viewport.getWorldHeight(), MIN_PANEL_UNITS);
        if (layer == null) {
            return;
        }
        layer.padBottom(inset);
        layer.invalidateHierarchy();
    }

    private void maybeRescale() {
        float want = rasterScale();
        // A rescale happens only when the fonts' raster scale would need to change. Otherwise any
        // pending wait is dropped.
        if (theme == null || !UiFonts.needsRescale(theme.raster, want)) {
            pendingScale = 0f;
            return;
        }
        // The scale has to hold within 0.01 for RESCALE_SETTLE_MS before a rebuild. Any new value
        // restarts the timer, so a window being dragged rebuilds once at the end and not every
        // frame. pendingScale 0 means nothing is waiting.
        if (Math.abs(want - pendingScale) > 0.01f) {
            pendingScale = want;
            pendingSinceMs = TimeUtils.millis();
            return;
        }
        if (TimeUtils.timeSinceMillis(pendingSinceMs) < RESCALE_SETTLE_MS) {
            return;
        }
        pendingScale = 0f;
        buildUi(want);
    }

    private float rasterScale() {
        int points = Gdx.graphics.getWidth();
        // Example: a 1440-point-wide window backed by 2880 pixels gives backing 2; with uiScale
        // 1.125 the raster scale is 2.25. The backing ratio is never below 1, the result is never
        // below 0.5, and a zero width counts as ratio 1 to avoid dividing by zero.
        float backing = points <= 0 ? 1f
                : Math.max(1f, (float) Gdx.graphics.getBackBufferWidth() / points);
        return Math.max(0.5f, backing * uiScale(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
    }

    private void retire() {
        if (aurora == null && theme == null) {
            return;
        }
        if (aurora != null) {
            // introSeen is set before the aurora goes, so a later ensureAurora starts without the
            // intro.
            introSeen = true;
            aurora.dispose();
            aurora = null;
        }
        // The flow is shut down before its pages are disposed and before the flow is set to null.
        if (flow != null) {
            flow.shutdown();
        }
        disposePages();
        current = null;
        shownPage = null;
        flow = null;
        if (theme != null) {
            theme.dispose();
            theme = null;
        }
        if (logo != null) {
            logo.dispose();
            logo = null;
        }
        if (stage != null) {
            stage.dispose();
            stage = null;
        }
    }

    /** Installer shutdown; cancels the link client with a bounded wait, then retires the stage. */
    public void dispose() {
        // The link client outlives retire() and is cancelled only here, with a wait of at most
        // CLOSE_WAIT_MS, so closing never blocks longer than that on the client.
        if (linkClient != null) {
            linkClient.cancelAndWait(CLOSE_WAIT_MS);
        }
        retire();
    }

    /**
     * The exit control is hidden on macOS desktop and shown everywhere else.
     *
     * @param osName {@code os.name}, or null when unknown
     * @param type LibGDX application type
     * @return true when the home page renders its exit control
     */
    public static boolean exitButtonVisible(String osName, Application.ApplicationType type) {
        boolean macDesktop = type == Application.ApplicationType.Desktop
                && osName != null && osName.toLowerCase(Locale.ROOT).startsWith("mac");
        return !macDesktop;
    }

    /**
     * Converts a framebuffer size to an installer scale relative to the 1280x720 design
     * size. Both width and height are respected, and the result is clamped to a readable
     * range; an invalid size gives 1.
     *
     * @param width framebuffer width in backing pixels
     * @param height framebuffer height in backing pixels
     * @return design-unit fitting scale clamped to a readable range
     */
    public static float uiScale(int width, int height) {
        if (width <= 0 || height <= 0) {
            return 1f;
        }
        float fit = Math.min(width / DESIGN_W, height / DESIGN_H);
        // Example: a 2560x1440 framebuffer gives min(2.0, 2.0) = 2.0, and 640x720 gives min(0.5,
        // 1.0) = 0.5, which is raised to MIN_UI_SCALE 0.6. The smaller axis always wins, so the
        // 1280x720 design fits both ways.
        return Math.max(MIN_UI_SCALE, Math.min(MAX_UI_SCALE, fit));
    }

    /** Routes page commands to the current port and the link client. */
    private final class FlowEnv implements FirstScreenFlow.Env {
        @Override
        public LoginPort port() {
            return portProxy;
        }

        @Override
        public LinkControl link() {
            return linkClient();
        }

        @Override
        public void openUrl(String url) {
            FirstScreenStage.openInBrowser(url);
        }
    }

    /** Creates the link client on first use. */
    private DeviceLinkClient linkClient() {
        if (linkClient == null) {
            String platform = LinkPlatform.name(Gdx.app.getType(), System.getProperty("os.name"));
            linkClient = new DeviceLinkClient(LinkSettings.production(), portProxy, platform,
                    versionText.get(), FirstScreenStage::openInBrowser, () -> System.nanoTime() / 1_000_000L);
            // The client starts with the current window focus, because setFocused calls made
            // before it existed never reached it.
            linkClient.setFocused(focused);
        }
        return linkClient;
    }

    /**
     * Opens a URL in the platform browser, on a daemon thread unless the caller is
     * already one of the app's own {@code nso-} threads.
     *
     * @param url URL to open
     * @return the platform result when called directly; otherwise true once the thread has started
     */
    private static boolean openInBrowser(String url) {
        // Threads named nso- are already off the render thread, so open directly there.
        if (Thread.currentThread().getName().startsWith("nso-")) {
            return PlatformRequests.open(url);
        }
        Thread thread = new Thread(() -> PlatformRequests.open(url), "nso-open-browser");
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    /** Stable injected port; every method reads the current target without holding it. */
    private final class PortProxy implements LoginPort {
        /**
         * A null port falls back to LoginPort.NONE, so callers holding this proxy never see null.
         * The target is fetched again on every call, so a swapped port takes effect right away.
         */
        private LoginPort target() {
            LoginPort port = portSource.get();
            return port == null ? LoginPort.NONE : port;
        }

        @Override
        public void startTicketLogin(String ticket, String username, boolean wantRemember,
                                     BooleanSupplier wanted, Consumer<Boolean> sent) {
            target().startTicketLogin(ticket, username, wantRemember, wanted, sent);
        }

        @Override
        public void continueSaved(Consumer<Boolean> started) {
            target().continueSaved(started);
        }

        @Override
        public void startPasswordLogin(String username, String password, boolean remember,
                                       Consumer<Boolean> started) {
            target().startPasswordLogin(username, password, remember, started);
        }

        @Override
        public void dismissDialog() {
            target().dismissDialog();
        }

        @Override
        public void backToHome() {
            target().backToHome();
        }

        @Override
        public void retryInstall() {
            target().retryInstall();
        }

        @Override
        public void selectServer(int index) {
            target().selectServer(index);
        }

        @Override
        public void exitApp() {
            target().exitApp();
        }

        @Override
        public void raiseWindow() {
            target().raiseWindow();
        }

        @Override
        public int loginState() {
            return target().loginState();
        }

        @Override
        public int lastResult() {
            return target().lastResult();
        }

        @Override
        public boolean canLogin() {
            return target().canLogin();
        }
    }

    private final class DeferredInput implements InputProcessor {
        @Override
        public boolean keyDown(int keycode) {
            // Every event is ignored until the stage exists or after retire clears it, so input
            // arriving early or late returns false and falls through to the router behind it.
            return stage != null && stage.keyDown(keycode);
        }

        @Override
        public boolean keyUp(int keycode) {
            return stage != null && stage.keyUp(keycode);
        }

        @Override
        public boolean keyTyped(char character) {
            return stage != null && stage.keyTyped(character);
        }

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            return stage != null && stage.touchDown(screenX, screenY, pointer, button);
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            return stage != null && stage.touchUp(screenX, screenY, pointer, button);
        }

        @Override
        public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
            return stage != null && stage.touchCancelled(screenX, screenY, pointer, button);
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            return stage != null && stage.touchDragged(screenX, screenY, pointer);
        }

        @Override
        public boolean mouseMoved(int screenX, int screenY) {
            return stage != null && stage.mouseMoved(screenX, screenY);
        }

        @Override
        public boolean scrolled(float amountX, float amountY) {
            return stage != null && stage.scrolled(amountX, amountY);
        }
    }
}
