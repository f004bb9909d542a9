package s1.xyz.torravia.ui.first;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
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

import s1.xyz.torravia.gdx.KeyboardAvoidance;
import s1.xyz.torravia.gdx.ModalStageInput;
import s1.xyz.torravia.ui.ReduceMotion;
import s1.xyz.torravia.ui.UiFonts;
import s1.xyz.torravia.ui.aurora.AuroraRenderer;
import s1.xyz.torravia.ui.first.link.DeviceLinkClient;
import s1.xyz.torravia.ui.first.link.LinkControl;
import s1.xyz.torravia.ui.first.link.LinkPendingMarker;
import s1.xyz.torravia.ui.first.link.LinkPlatform;
import s1.xyz.torravia.ui.first.link.LinkSettings;
import s1.xyz.torravia.ui.first.view.Dims;
import s1.xyz.torravia.ui.first.view.FocusGroup;
import s1.xyz.torravia.ui.first.view.FocusItem;
import s1.xyz.torravia.ui.first.view.HomePage;
import s1.xyz.torravia.ui.first.view.LinkPage;
import s1.xyz.torravia.ui.first.view.LinkedPage;
import s1.xyz.torravia.ui.first.view.LoginPage;
import s1.xyz.torravia.ui.first.view.PageView;
import s1.xyz.torravia.ui.first.view.Theme;
import s1.xyz.torravia.ui.perf.PerfProbe;

import xyz.torravia.multi.PlatformRequests;

/**
 * First-screen frontend on a 1280×720 design canvas: the aurora background
 * plus the home, login and device-link pages, with keyboard focus
 * navigation (Tab moves, Enter/Space activates, Escape goes back),
 * on-screen keyboard inset handling and font rebuilds on density change.
 */
public final class FirstScreenStage {

    private static final String LOGO = "ui/nso-logo.png";
    private static final float DESIGN_W = 1280f;
    private static final float DESIGN_H = 720f;
    private static final float MIN_UI_SCALE = 0.60f;
    private static final float MAX_UI_SCALE = 3.0f;

    // Debounce glyph-rasterization rebuilds across a density change: wait for
    // the backing scale to hold still before paying the re-rasterize cost.
    private static final long RESCALE_SETTLE_MS = 250L;
    private static final float FADE_SECONDS = 0.18f;
    private static final long TYPING_QUIET_MS = 700L;
    private static final float MIN_PANEL_UNITS = 220f;
    private static final long CLOSE_WAIT_MS = 800L;
    private static final long RESUME_HINT_MS = 3000L;

    private final FirstScreenMode mode;
    private final Supplier<FirstScreenState> source;
    private final BooleanSupplier formShowing;
    private final Supplier<LoginPort> portSource;
    private final Supplier<String> versionText;

    private final ScreenViewport viewport = new ScreenViewport();
    private Stage stage;
    private final InputProcessor input = new ModalStageInput(
            new DeferredInput(), this::covering);

    private Table layer;                     // full-stage host for the current page
    private final FocusGroup focus = new FocusGroup();
    /**
     * The flow, the link client and the pages all hold this proxy rather than a port, so a new
     * port from portSource is picked up on the next call.
     */
    private final LoginPort portProxy = new PortProxy();   // never stale across rebuilds

    private AuroraRenderer aurora;
    private Theme theme;
    private Texture logo;
    private Dims dims;

    private HomePage home;
    private LoginPage login;
    private LinkPage link;
    private LinkedPage linked;

    private PageView current;
    private FirstScreenFlow.Page shownPage;
    private FirstScreenFlow flow;
    private DeviceLinkClient linkClient;

    private boolean introSeen;
    private boolean paused;
    private boolean focused = true;

    private float pendingScale;
    private long pendingSinceMs;
    private long lastTypedMs;
    private int keyboardHeightPx;
    private boolean rebuilt;
    private long resumedAtMs;
    /** The centred part of the window's width and height that render shows (see renderInRect). */
    private float shownW = 1f;
    private float shownH = 1f;

    // How many saved logins there are; handed to the flow when it is created.
    private volatile int sessionCount = 1;
    // Which roster slot is active; 1 is the sole/first account.
    private volatile int sessionSlot = 1;

    public FirstScreenStage(FirstScreenMode mode,
                             Supplier<FirstScreenState> source,
                             BooleanSupplier formShowing,
                             Supplier<LoginPort> port,
                             Supplier<String> versionText) {
        this.mode = mode;
        this.source = source;
        this.formShowing = formShowing;
        this.portSource = port;
        this.versionText = versionText;
    }

    /** Sets the saved-session count and active slot passed to the flow when
     *  it is next created. */
    public void setSession(int sessionCount, int slot) {
        // The slot is 1-based and must lie within 1..sessionCount; a rejected call leaves both
        // values unchanged.
        if (sessionCount < 1 || slot < 1 || slot > sessionCount) {
            throw new IllegalArgumentException("slot " + slot + " of " + sessionCount + " sessions");
        }
        this.sessionCount = sessionCount;
        this.sessionSlot = slot;
    }

    /** Stage input behind the modal gate, which consults {@link #covering()}. */
    public InputProcessor input() {
        return input;
    }

    public boolean covering() {
        return FirstScreenPolicy.covers(mode, source.get(), formShowing.getAsBoolean());
    }

    public void resize(int width, int height) {
        viewport.setUnitsPerPixel(1f / uiScale(width, height));
        viewport.update(width, height, true);
        if (aurora != null) {
            aurora.invalidate();
        }
        applyKeyboardInset();
    }

    public void pause() {
        paused = true;
        syncFrozen();
    }

    public void resume() {
        paused = false;
        resumedAtMs = TimeUtils.millis();
        syncFrozen();
        if (aurora != null) {
            aurora.invalidate();
        }
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
        syncFrozen();
        if (linkClient != null) {
            linkClient.setFocused(focused);
        }
    }

    /** Sets the on-screen keyboard height in window pixels and updates the
     *  bottom inset. */
    public void setKeyboardHeight(int px) {
        this.keyboardHeightPx = Math.max(0, px);
        applyKeyboardInset();
    }

    private void syncFrozen() {
        if (aurora != null) {
            aurora.setFrozen(paused || !focused);
        }
    }

    // ---- per-frame ----

    public void render() {
        FirstScreenState state = source.get();
        if (!state.kind.isFirstScreen()) {
            // Leaving the first screen frees the GPU and stage resources but keeps linkClient
            // alive; only dispose() cancels it.
            retire();
            return;
        }
        if (!FirstScreenPolicy.covers(mode, state, formShowing.getAsBoolean())) {
            // While not covering, nothing is built or ticked, so the flow's clock and page stay
            // where they were until coverage returns.
            return;     // not covering this frame
        }

        ensureAurora();
        ensureUi();
        maybeRescale();

        PerfProbe probe = PerfProbe.active();
        if (probe != null) probe.allocBegin();

        // Treat the first moments after a resume as backgrounded too.
        long now = TimeUtils.millis();
        // The resume hint keeps the flow backgrounded for 3000 ms after resume(); resumedAtMs
        // stays 0 until the first resume, so a fresh start is not held back.
        flow.setBackgrounded(paused || !focused
                || (resumedAtMs != 0 && now - resumedAtMs < RESUME_HINT_MS));
        flow.tick(state, now);
        showPageIfChanged(now);

        current.update(flow, now);         // page repaints itself from state
        applyFocus();
        if (probe != null) probe.allocEnd();

        // The aurora fills the viewport's screen area: the window, or the rect of renderInRect.
        aurora.render(HdpiUtils.toBackBufferX(viewport.getScreenX()), HdpiUtils.toBackBufferY(viewport.getScreenY()),
                HdpiUtils.toBackBufferX(viewport.getScreenWidth()), HdpiUtils.toBackBufferY(viewport.getScreenHeight()));

        if (probe != null) probe.begin(PerfProbe.Pass.STAGE);
        if (probe != null) probe.allocBegin();
        viewport.apply(true);
        // Inside renderInRect only the centred part of the window is shown.
        viewport.getCamera().viewportWidth *= shownW;
        viewport.getCamera().viewportHeight *= shownH;
        viewport.getCamera().update();
        // Actors act before drawing so the fade-in alpha set in showPageIfChanged takes effect on
        // the same frame.
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
        if (probe != null) {
            probe.allocEnd();
            probe.end(PerfProbe.Pass.STAGE);
        }
    }

    /**
     * Draws as {@link #render()} does, into the rect {@code (x, y, w, h)}, given with a top-left
     * origin in window points, on the default framebuffer: a host's view of this session. The rect
     * shows the centred {@code partW} by {@code partH} (fractions) of the window the pages are laid
     * out in. The viewport's screen bounds and camera are swapped for that while drawing and
     * restored afterwards, so input keeps working in window coordinates.
     */
    public void renderInRect(float x, float y, float w, float h, float partW, float partH) {
        int oldX = viewport.getScreenX();
        int oldY = viewport.getScreenY();
        int oldW = viewport.getScreenWidth();
        int oldH = viewport.getScreenHeight();
        int winW = Gdx.graphics.getWidth();
        int winH = Gdx.graphics.getHeight();
        viewport.setScreenBounds(Math.round(x), Math.round(winH - (y + h)), Math.round(w), Math.round(h));
        shownW = partW;
        shownH = partH;
        try {
            render();
        } finally {
            shownW = 1f;
            shownH = 1f;
            viewport.setScreenBounds(oldX, oldY, oldW, oldH);
            viewport.apply(true);
            HdpiUtils.glViewport(0, 0, winW, winH);
        }
    }

    // ---- lifecycle ----

    private void ensureAurora() {
        if (aurora != null) return;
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
        // A non-null theme means the pages exist; after a retire both theme and flow are null, so
        // the flow is recreated with the current session count and slot.
        if (theme != null) return;

        if (flow == null) {
            // consumeStale() is called only when a flow is created, so a stale-link notice is
            // shown at most once per flow.
            flow = new FirstScreenFlow(
                    new FlowEnv(),
                    LinkPendingMarker.consumeStale()
                            ? "Phiên kết nối trước đã hết. Bấm Tạo tài khoản lần nữa."
                            : null,
                    sessionCount,
                    sessionSlot);
        }
        buildUi(rasterScale());
    }

    /** Builds (or rebuilds after a density change) the theme and every page
     *  for the given raster scale, carrying the login page's typed text
     *  across a rebuild. */
    private void buildUi(float rasterScale) {
        Theme old = theme;
        // Typed text is read before disposePages() clears the pages; a null result marks the first
        // build, not a rebuild.
        String[] typed = login == null ? null : login.typed();
        disposePages();

        theme = new Theme(rasterScale);
        if (logo == null) {
            // The logo does not depend on the raster scale, so it is loaded once and survives
            // density rebuilds until retire().
            logo = new Texture(Gdx.files.classpath(LOGO));
            logo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        dims = Dims.forHeight(viewport.getWorldHeight() > 0f
                ? viewport.getWorldHeight() : DESIGN_H);
        boolean reduce = ReduceMotion.enabled();

        home = new HomePage(theme, dims, logo, versionText.get(),
                exitButtonVisible(System.getProperty("os.name"), Gdx.app.getType()));
        login = new LoginPage(theme, dims, flow);
        login.restore(typed);
        link = new LinkPage(theme, dims, flow);
        linked = new LinkedPage(theme, dims, reduce);

        // Force a fresh show onto the new stage; a rebuild skips the page's
        // shown() hook.
        current = null;
        shownPage = null;
        // Only a rebuild carries typed text, so only a rebuild suppresses the next shown() call.
        rebuilt = typed != null;

        // The old theme is disposed last, after disposePages() has detached every actor that still
        // used its fonts.
        if (old != null) old.dispose();
    }

    private void disposePages() {
        if (link != null) {
            // Only the link page is disposed explicitly; the other pages are dropped as plain
            // references.
            link.dispose();
        }
        // Detach the pages' actors before the old theme's fonts are disposed.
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
            case LOGIN: return login;
            case LINK: return link;
            case LINKED: return linked;
            default: return home;
        }
    }

    private void showPageIfChanged(long now) {
        FirstScreenFlow.Page want = flow.page();
        // A null current forces a show even when the page matches, which is how a rebuild puts the
        // pages onto the new layer.
        if (want == shownPage && current != null) return;
        // Defer an automatic transition while the user is typing into a
        // field, so the page isn't swapped out from under the keyboard.
        // It is re-evaluated next frame once the quiet window elapses.
        if (current != null && flow.peekAutomaticChange() && typingNow(now)) {
            return;
        }
        // Reached even for a user-driven change, so any pending automatic-change flag is cleared
        // once a page is shown.
        flow.consumeAutomaticChange();
        PageView next = pageFor(want);
        layer.clearChildren();
        layer.add(next.root()).expand().fill();
        current = next;
        shownPage = want;
        // A rebuild keeps the page's state, so shown() only runs on a real
        // page change.
        if (!rebuilt) next.shown(flow);
        rebuilt = false;
        // The page is updated and its stops handed to the focus group before applyFocus(), so a
        // focus request made in shown() can find its stop.
        next.update(flow, now);
        focus.set(next.stops());
        applyFocus();

        // Fade the page in unless reduced motion is on.
        layer.getColor().a = 1f;
        layer.clearActions();
        if (!ReduceMotion.enabled()) {
            layer.getColor().a = 0f;
            layer.addAction(Actions.alpha(1f, FADE_SECONDS));
        }
        // The new page has a fresh layout, so the keyboard padding is reapplied to it.
        applyKeyboardInset();
    }

    private boolean typingNow(long now) {
        return stage != null
                && stage.getKeyboardFocus() instanceof TextField
                && now - lastTypedMs < TYPING_QUIET_MS;
    }

    private void applyFocus() {
        if (current.consumeStopsChanged()) focus.update(current.stops());
        FocusItem request = current.consumeFocusRequest();
        if (request == null) return;
        // A request for an item that is not among the current stops is dropped without moving
        // focus.
        int at = current.stops().indexOf(request);
        if (at >= 0) {
            focus.focus(at, false);
            current.focusChanged(request);
        }
    }

    // ---- keyboard ----

    private void installKeyboard() {
        // A capture listener on the root sees keys before the focused actor, so Tab and Enter
        // never reach a text field.
        stage.getRoot().addCaptureListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (current == null) return false;
                switch (keycode) {
                    case Input.Keys.TAB:
                        focus.move(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)
                                || Gdx.input.isKeyPressed(Input.Keys.SHIFT_RIGHT));
                        current.focusChanged(focus.current());
                        event.stop();
                        return true;
                    case Input.Keys.ENTER:
                    case Input.Keys.NUMPAD_ENTER: {
                        FocusItem item = focus.current();
                        // With no focused stop, Enter triggers the page's main action instead.
                        if (item != null) item.activate(); else current.activateMain();
                        event.stop();
                        return true;
                    }
                    case Input.Keys.SPACE: {
                        FocusItem item = focus.current();
                        if (item != null && !item.isTextField()) {
                            item.activate();
                            event.stop();
                            return true;
                        }
                        // Returning false lets the space reach the text field as an ordinary
                        // character.
                        return false;       // text field eats the space itself
                    }
                    case Input.Keys.ESCAPE:
                        current.escape();
                        event.stop();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public boolean keyTyped(InputEvent event, char character) {
                // Enter and Tab are handled in keyDown; swallow their
                // characters so nothing else acts on them.
                if (character == '\r' || character == '\n') {
                    event.stop();
                    return true;
                }
                if (character == '\t') {
                    event.stop();
                    return true;
                }
                // Any other character counts as typing: start the quiet
                // window that defers automatic page changes.
                lastTypedMs = TimeUtils.millis();
                return false;
            }
        });
        // Keep the focus group in step when a stop gains keyboard focus
        // some other way, e.g. by a click or tap.
        stage.getRoot().addCaptureListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                // Only focus gains matter; losses would otherwise clear the group's position on
                // every change.
                if (!focused || current == null) return;
                for (FocusItem item : current.stops()) {
                    if (item.actor() == actor) {
                        FirstScreenStage.this.focus.follow(item);
                        current.focusChanged(item);
                        return;
                    }
                }
            }
        });
    }

    private void applyKeyboardInset() {
        if (viewport.getScreenHeight() <= 0) return;
        float unitsPerPixel = viewport.getUnitsPerPixel();
        // setKeyboardHeight already speaks window pixels, so only subtract the
        // viewport's screen origin before converting to stage units.
        int overViewport = Math.max(0, keyboardHeightPx - viewport.getScreenY());
        float inset = KeyboardAvoidance.bottomInset(
                viewport.getScreenHeight(),
                overViewport,
                1f / unitsPerPixel,
                viewport.getWorldHeight(),
                MIN_PANEL_UNITS);
        // The inset is worked out before the layer check, but is applied only once the stage
        // exists; ensureUi's later resize calls reapply it.
        if (layer == null) return;
        layer.padBottom(inset);
        layer.invalidateHierarchy();
    }

    // ---- density-change glyph rebuild ----

    private void maybeRescale() {
        float want = rasterScale();
        // A scale that needs no rebuild clears any pending change, so bouncing back to the current
        // scale cancels the settle window.
        if (theme == null || !UiFonts.needsRescale(theme.raster, want)) {
            pendingScale = 0f;
            return;
        }
        // Changes within 0.01 count as the same target, so jitter does not keep restarting the 250
        // ms wait.
        if (Math.abs(want - pendingScale) > 0.01f) {
            pendingScale = want;            // change observed: (re)start the settle window
            pendingSinceMs = TimeUtils.millis();
            return;
        }
        // A rebuild happens only after the same target has held for the full settle time, at the
        // earliest on the third call path: observe, wait, rebuild.
        if (TimeUtils.timeSinceMillis(pendingSinceMs) < RESCALE_SETTLE_MS) {
            return;                         // still settling
        }
        pendingScale = 0f;
        buildUi(want);
    }

    private float rasterScale() {
        // Backing-store pixels per logical point, times the UI scale.
        int points = Gdx.graphics.getWidth();
        // Example: a 1280-point window with a 2560-pixel back buffer gives backing 2; at uiScale 1
        // the raster scale is 2. Backing never drops below 1, and the result never below 0.5.
        float backing = points <= 0 ? 1f
                : Math.max(1f, (float) Gdx.graphics.getBackBufferWidth() / points);
        return Math.max(0.5f, backing * uiScale(
                Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
    }

    // ---- teardown ----

    private void retire() {
        if (aurora == null && theme == null) return;
        if (aurora != null) {
            // Recording that the aurora ran lets a later recreation skip its intro.
            introSeen = true;
            aurora.dispose();
            aurora = null;
        }
        if (flow != null) flow.shutdown();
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

    public void dispose() {
        if (linkClient != null) {
            // The link client is cancelled with an 800 ms wait before teardown so its work does
            // not run against freed resources.
            linkClient.cancelAndWait(CLOSE_WAIT_MS);
        }
        retire();
    }

    // ---- pure policy ----

    /** The exit button is hidden only on macOS desktop. */
    public static boolean exitButtonVisible(String osName, Application.ApplicationType type) {
        boolean macDesktop = type == Application.ApplicationType.Desktop
                && osName != null
                && osName.toLowerCase(Locale.ROOT).startsWith("mac");
        return !macDesktop;
    }

    /** Constant-design fit, clamped so phones stay usable and large desktop
     *  windows remain readable without becoming poster text. */
    public static float uiScale(int width, int height) {
        if (width <= 0 || height <= 0) return 1f;
        // Example: 1920×1080 fits at 1.5; 640×360 gives 0.5, clamped up to 0.60; very large
        // windows stop at 3.0.
        float fit = Math.min(width / DESIGN_W, height / DESIGN_H);
        return Math.max(MIN_UI_SCALE, Math.min(MAX_UI_SCALE, fit));
    }

    // ---- flow env ----

    private final class FlowEnv implements FirstScreenFlow.Env {
        @Override public LoginPort port() { return portProxy; }
        @Override public LinkControl link() { return linkClient(); }
        @Override public void openUrl(String url) { FirstScreenStage.openInBrowser(url); }
    }

    private DeviceLinkClient linkClient() {
        if (linkClient == null) {
            String platform = LinkPlatform.name(
                    Gdx.app.getType(), System.getProperty("os.name"));
            linkClient = new DeviceLinkClient(
                    LinkSettings.production(), portProxy, platform, versionText.get(),
                    FirstScreenStage::openInBrowser, () -> System.nanoTime() / 1_000_000L);
            linkClient.setFocused(focused);
        }
        return linkClient;
    }

    /** Opens url in the browser. On an "nso-" thread the request is made
     *  directly and its result returned; any other caller hands it to a
     *  short-lived daemon thread so it does not block, and gets true. */
    private static boolean openInBrowser(String url) {
        // The request runs inline on threads named "nso-", which includes the thread started
        // below, so that thread does not spawn another.
        if (Thread.currentThread().getName().startsWith("nso-")) {
            return PlatformRequests.open(url);
        }
        Thread request = new Thread(() -> PlatformRequests.open(url),
                "nso-open-browser");
        request.setDaemon(true);
        request.start();
        return true;
    }

    /** Always delegates to the current port, so a rebuild never strands the
     *  flow on a stale port object. */
    private final class PortProxy implements LoginPort {
        private LoginPort p() {
            LoginPort port = portSource.get();
            // A missing port falls back to LoginPort.NONE, so callers never see null.
            return port == null ? LoginPort.NONE : port;
        }
        @Override public void startTicketLogin(String ticket, String username, boolean wantRemember, BooleanSupplier wanted, Consumer<Boolean> sent) { p().startTicketLogin(ticket, username, wantRemember, wanted, sent); }
        @Override public void continueSaved(Consumer<Boolean> started) { p().continueSaved(started); }
        @Override public void startPasswordLogin(String username, String password, boolean remember, Consumer<Boolean> started) { p().startPasswordLogin(username, password, remember, started); }
        @Override public void dismissDialog() { p().dismissDialog(); }
        @Override public void backToHome() { p().backToHome(); }
        @Override public void retryInstall() { p().retryInstall(); }
        @Override public void selectServer(int index) { p().selectServer(index); }
        @Override public void exitApp() { p().exitApp(); }
        @Override public void raiseWindow() { p().raiseWindow(); }
        @Override public int loginState() { return p().loginState(); }
        @Override public int lastResult() { return p().lastResult(); }
        @Override public boolean canLogin() { return p().canLogin(); }
    }

    /** Stable InputProcessor registered once; forwards to the live stage. */
    private final class DeferredInput implements InputProcessor {
        @Override public boolean keyDown(int keycode) { return stage != null && stage.keyDown(keycode); }
        @Override public boolean keyUp(int keycode) { return stage != null && stage.keyUp(keycode); }
        @Override public boolean keyTyped(char character) { return stage != null && stage.keyTyped(character); }
        @Override public boolean touchDown(int x, int y, int pointer, int button) { return stage != null && stage.touchDown(x, y, pointer, button); }
        @Override public boolean touchUp(int x, int y, int pointer, int button) { return stage != null && stage.touchUp(x, y, pointer, button); }
        @Override public boolean touchCancelled(int x, int y, int pointer, int button) { return stage != null && stage.touchCancelled(x, y, pointer, button); }
        @Override public boolean touchDragged(int x, int y, int pointer) { return stage != null && stage.touchDragged(x, y, pointer); }
        @Override public boolean mouseMoved(int x, int y) { return stage != null && stage.mouseMoved(x, y); }
        @Override public boolean scrolled(float amountX, float amountY) { return stage != null && stage.scrolled(amountX, amountY); }
    }
}
