package s3.xyz.torravia.ui.first;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import s3.xyz.torravia.ui.ReduceMotion;
import s3.xyz.torravia.ui.UiFonts;
import s3.xyz.torravia.ui.aurora.AuroraRenderer;
import s3.xyz.torravia.ui.first.link.DeviceLinkClient;
import s3.xyz.torravia.ui.first.view.Dims;
import s3.xyz.torravia.ui.first.view.FocusGroup;
import s3.xyz.torravia.ui.first.view.FocusItem;
import s3.xyz.torravia.ui.first.view.HomePage;
import s3.xyz.torravia.ui.first.view.LinkPage;
import s3.xyz.torravia.ui.first.view.LinkedPage;
import s3.xyz.torravia.ui.first.view.LoginPage;
import s3.xyz.torravia.ui.first.view.PageView;
import s3.xyz.torravia.ui.first.view.Theme;
import s3.xyz.torravia.ui.perf.PerfProbe;

import xyz.torravia.multi.PlatformRequests;

/**
 * Full-screen first-screen presenter: an aurora background with the home/login/link pages drawn
 * over it. Input is swallowed while the screen covers, and rendering only happens while the
 * first-screen policy says it covers.
 *
 * <p>Lifetime: the aurora is created lazily on the first covered render and disposed in
 * {@link #retire}. All focusable interaction goes through one keyboard capture listener.
 */
public final class FirstScreenStage {
    private static final String LOGO = "ui/nso-logo.png";
    private static final float DESIGN_W = 1280f, DESIGN_H = 720f;
    private static final float MIN_UI_SCALE = 0.6f;
    private static final float MAX_UI_SCALE = 3.0f;
    private static final long RESCALE_SETTLE_MS = 250;
    private static final float FADE_SECONDS = 0.18f;
    // Auto re-pages hold off this long after the last keystroke.
    private static final long TYPING_QUIET_MS = 700;
    // Keyboard-avoidance floor in world units.
    private static final float MIN_PANEL_UNITS = 220f;
    // Bound on how long dispose waits for the link client to cancel.
    private static final long CLOSE_WAIT_MS = 800;

    private final FirstScreenMode mode;
    private final java.util.function.Supplier<FirstScreenState> source;
    private final java.util.function.BooleanSupplier formShowing;
    private final java.util.function.Supplier<LoginPort> portSource;
    private final java.util.function.Supplier<String> versionText;

    private final ScreenViewport viewport = new ScreenViewport();
    private Stage stage;                          // built at first covered render (needs GL)
    /** Full-screen modality: swallows input while covering; coverage is re-evaluated per event. */
    private final InputProcessor input = new s3.xyz.torravia.gdx.ModalStageInput(
            new DeferredInput(), this::covering);

    /** Stable page container: pages swap their root in place (with a fade) without rebuilding
     *  the stage hierarchy — so the keyboard capture listeners below survive transitions. */
    private com.badlogic.gdx.scenes.scene2d.ui.Table layer;
    private final FocusGroup focus = new FocusGroup();
    private final LoginPort portProxy = new PortProxy();

    private AuroraRenderer aurora;
    // Built at the first covered render; null again after retire.
    private Theme theme;
    private Texture logo;
    private Dims dims;
    // Only the current page's root sits in the layer.
    private HomePage home;
    private LoginPage login;
    private LinkPage link;
    private LinkedPage linked;
    private PageView current;
    private FirstScreenFlow.Page shownPage;
    private FirstScreenFlow flow;
    private DeviceLinkClient linkClient;

    private boolean introSeen;                // survives retire
    private boolean paused, focused = true;   // lifecycle; paused or unfocused freezes the aurora
    private float pendingScale;               // settle gate against live scale drift
    private long pendingSinceMs;
    private long lastTypedMs;                 // last keystroke, for the typing quiet period
    private int keyboardHeightPx;             // latest keyboard overlap (physical px)
    private boolean rebuilt;                  // re-page after a rebuild: no refocus
    private long resumedAtMs;                 // backgrounded heavy ticks until the grace elapses
    private static final long RESUME_HINT_MS = 3000;
    // Session position for the link page (1-based slot of total). Single-instance default.
    private volatile int sessionCount = 1, sessionSlot = 1;

    public FirstScreenStage(FirstScreenMode mode,
            java.util.function.Supplier<FirstScreenState> source,
            java.util.function.BooleanSupplier formShowing,
            java.util.function.Supplier<LoginPort> port,
            java.util.function.Supplier<String> versionText) {
        this.mode = mode;
        this.source = source;
        this.formShowing = formShowing;
        this.portSource = port;
        this.versionText = versionText;
    }

    /** Session position for the link page; rejects a slot outside 1..count. */
    public void setSession(int count, int slot) {
        // Count and slot are stored separately and without a lock. A reader racing a setSession
        // call could see the new count with the old slot.
        if (count < 1 || slot < 1 || slot > count)
            throw new IllegalArgumentException("slot " + slot + " of " + count + " sessions");
        sessionCount = count;
        sessionSlot = slot;
    }

    public InputProcessor input() {
        return input;
    }

    /** Whether the first screen currently covers the surface; gates both input and rendering. */
    public boolean covering() {
        return FirstScreenPolicy.covers(mode, source.get(), formShowing.getAsBoolean());
    }

    public void resize(int w, int h) {
        // Fewer world units per pixel means a larger UI. For example, uiScale 1.5 gives about
        // 0.667 units per pixel.
        viewport.setUnitsPerPixel(1f / uiScale(w, h));
        viewport.update(w, h, true);
        if (aurora != null) aurora.invalidate();
        applyKeyboardInset();
    }

    /** Lifecycle pause: freezes the aurora. */
    public void pause() { paused = true; syncFrozen(); }

    /** Lifecycle resume: unfreezes the aurora and starts the backgrounded grace period. */
    public void resume() {
        paused = false;
        resumedAtMs = com.badlogic.gdx.utils.TimeUtils.millis();
        syncFrozen();
        if (aurora != null) aurora.invalidate();
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
        syncFrozen();
        // A link client that already exists is told about the change directly. A new one copies
        // the field when it is created.
        if (linkClient != null) linkClient.setFocused(focused);
    }

    /** Keyboard overlap in physical pixels; negative values count as 0. */
    public void setKeyboardHeight(int px) {
        keyboardHeightPx = Math.max(0, px);
        applyKeyboardInset();
    }

    private void syncFrozen() {
        if (aurora != null) aurora.setFrozen(paused || !focused);
    }

    public void render() {
        FirstScreenState state = source.get();
        // Leaving first-screen kinds frees every GL resource. Merely not covering, the next line,
        // keeps them for a cheap return.
        if (!state.kind.isFirstScreen()) { retire(); return; }
        if (!FirstScreenPolicy.covers(mode, state, formShowing.getAsBoolean())) return;

        ensureAurora();
        ensureUi();                   // first covered render builds theme + layers + pages
        maybeRescale();

        PerfProbe p = PerfProbe.active();
        if (p != null) p.allocBegin();
        long now = com.badlogic.gdx.utils.TimeUtils.millis();
        // Heavy ticks stay backgrounded for RESUME_HINT_MS after a resume. A resumedAtMs of 0
        // means no resume has happened yet.
        boolean backgrounded = paused || !focused
                || (resumedAtMs != 0 && now - resumedAtMs < RESUME_HINT_MS);
        flow.setBackgrounded(backgrounded);
        flow.tick(state, now);
        showPageIfChanged(now);
        current.update(flow, now);
        applyFocus();
        if (p != null) p.allocEnd();

        int backW = Gdx.graphics.getBackBufferWidth(), backH = Gdx.graphics.getBackBufferHeight();
        aurora.render(backW, backH);

        // Once PerfProbe.active() has been sampled, the same probe is used for the whole frame.
        PerfProbe q = p;
        if (q != null) { q.begin(PerfProbe.Pass.STAGE); q.allocBegin(); }
        // The viewport is reapplied every frame because the aurora pass may leave a different GL
        // viewport behind.
        viewport.apply(true);
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
        if (q != null) { q.allocEnd(); q.end(PerfProbe.Pass.STAGE); }
    }

    private void ensureAurora() {
        if (aurora != null) return;
        aurora = new AuroraRenderer(!introSeen, ReduceMotion.enabled());
        syncFrozen();
    }

    /** Lazy UI build at first covered render: stage, page layer and keyboard listeners, then the
     *  flow (once) and the theme and pages. */
    private void ensureUi() {
        if (stage == null) {
            stage = new Stage(viewport);
            layer = new com.badlogic.gdx.scenes.scene2d.ui.Table();
            layer.setFillParent(true);
            stage.addActor(layer);
            installKeyboard();
        }
        if (theme != null) return;
        if (flow == null) {
            // The stale marker is consumed only when a flow is created, so the notice appears on
            // one flow at most.
            String staleNotice = s3.xyz.torravia.ui.first.link.LinkPendingMarker.consumeStale()
                    ? "Phiên kết nối trước đã hết. Bấm Tạo tài khoản lần nữa." : null;
            // The session position is taken once, when the flow is created. A later setSession
            // affects only flows created after the next retire.
            flow = new FirstScreenFlow(new FlowEnv(), staleNotice, sessionCount, sessionSlot);
        }
        buildUi(rasterScale());
    }

    /** Build (or rebuild after a raster-scale change) theme + pages in place; text typed on the
     *  login page survives a rebuild via restore. */
    private void buildUi(float rasterScale) {
        Theme old = theme;
        // Typed text is read before disposePages nulls the login page. Reading it afterwards would
        // always yield null and lose the input.
        String[] typed = login != null ? login.typed() : null;
        disposePages();
        theme = new Theme(rasterScale);
        if (logo == null) {
            logo = new Texture(Gdx.files.classpath(LOGO));
            logo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        // Before the first resize the world height can be 0. The design height keeps Dims usable
        // until real sizes arrive.
        dims = Dims.forHeight(viewport.getWorldHeight() > 0 ? viewport.getWorldHeight() : DESIGN_H);
        boolean reduce = ReduceMotion.enabled();
        home = new HomePage(theme, dims, logo, versionText.get(),
                exitButtonVisible(System.getProperty("os.name"), Gdx.app.getType()));
        login = new LoginPage(theme, dims, flow);
        login.restore(typed);
        link = new LinkPage(theme, dims, flow);
        linked = new LinkedPage(theme, dims, reduce);
        // Nulling current and shownPage forces the next render to attach one of the new pages to
        // the layer.
        current = null;
        shownPage = null;
        // Only a rebuild that replaced an existing login page sets this. It makes the next
        // showPageIfChanged skip shown(), so the rebuild does not move focus.
        rebuilt = typed != null;                 // re-page must not steal the focused field
        // The old theme is disposed only after the new pages exist, so nothing still built on it
        // is left pointing at freed resources mid-build.
        if (old != null) old.dispose();
    }

    /** Drops the pages; the logo texture persists across rebuilds and is not disposed here. */
    private void disposePages() {
        if (link != null) link.dispose();
        if (layer != null) layer.clearChildren();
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

    /** Swap the shown page root when the wanted page changes. Automatic transitions wait while
     *  the user is typing into a field; other changes switch at once. */
    private void showPageIfChanged(long now) {
        FirstScreenFlow.Page want = flow.page();
        if (want == shownPage && current != null) return;
        // Only automatic changes wait for typing to go quiet. The change is peeked, not consumed,
        // so it is retried on a later frame.
        if (current != null && flow.peekAutomaticChange() && typingNow(now)) return;
        // Consumed only once the swap actually happens. A user-driven change swaps at once even
        // mid-typing.
        flow.consumeAutomaticChange();
        PageView next = pageFor(want);
        layer.clearChildren();
        layer.add(next.root()).expand().fill();
        current = next;
        shownPage = want;
        if (!rebuilt) next.shown(flow);      // re-page after a rebuild: no refocus steal
        rebuilt = false;
        // The page's inputs must be seeded before focus.set and applyFocus read its stops, or
        // focus could land on stale state.
        next.update(flow, now);              // seed inputs before focus landing reads them
        focus.set(next.stops());
        applyFocus();
        // Alpha and actions are reset first, so an interrupted fade cannot leave the layer
        // part-transparent. With reduced motion the layer simply stays opaque.
        layer.getColor().a = 1f;
        layer.clearActions();
        if (!ReduceMotion.enabled()) {
            layer.getColor().a = 0f;
            layer.addAction(Actions.alpha(1f, FADE_SECONDS));
        }
        // The new page's root needs the current keyboard padding, since the layer was just
        // refilled.
        applyKeyboardInset();
    }

    /** A text field holds keyboard focus and was typed into recently (wall clock, not ticks). */
    private boolean typingNow(long now) {
        return stage != null && stage.getKeyboardFocus() instanceof com.badlogic.gdx.scenes.scene2d.ui.TextField
                && now - lastTypedMs < TYPING_QUIET_MS;
    }

    /** Apply the page's focus stops and any pending focus request, then notify the page. */
    private void applyFocus() {
        // The stop list is refreshed before the focus request is looked up, so a request for a
        // newly added stop can be found.
        if (current.consumeStopsChanged()) focus.update(current.stops());
        FocusItem req = current.consumeFocusRequest();
        if (req == null) return;
        int at = current.stops().indexOf(req);
        // A request for an item that is not among the current stops is dropped silently.
        if (at >= 0) {
            focus.focus(at, false);
            current.focusChanged(req);
        }
    }

    /** The keyboard: Tab/Shift+Tab move focus, Space activates non-text stops, Enter activates the
     *  focused stop or the page's main action, Esc goes to the page; printable keys reach the
     *  focused text field via Scene2D. */
    private void installKeyboard() {
        stage.getRoot().addCaptureListener(new com.badlogic.gdx.scenes.scene2d.InputListener() {
            @Override public boolean keyDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, int keycode) {
                if (current == null) return false;
                switch (keycode) {
                    case Input.Keys.TAB:
                        // Either Shift key reverses the direction of travel.
                        focus.move(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)
                                || Gdx.input.isKeyPressed(Input.Keys.SHIFT_RIGHT));
                        current.focusChanged(focus.current());
                        event.stop();
                        return true;
                    case Input.Keys.SPACE: {
                        FocusItem f = focus.current();
                        if (f != null && !f.isTextField()) { f.activate(); event.stop(); return true; }
                        // When a text field is focused, returning false lets the space be typed.
                        return false;   // typing space when a field owns the keys
                    }
                    case Input.Keys.ENTER:
                    case Input.Keys.NUMPAD_ENTER: {
                        FocusItem f = focus.current();
                        // With no focused stop, Enter falls back to the page's main action.
                        if (f != null) f.activate(); else current.activateMain();
                        event.stop();
                        return true;
                    }
                    case Input.Keys.ESCAPE:
                        current.escape();
                        event.stop();
                        return true;
                    default:
                        return false;
                }
            }

            @Override public boolean keyTyped(com.badlogic.gdx.scenes.scene2d.InputEvent event, char character) {
                // Newlines and tabs are consumed so fields never insert them; Enter and Tab are
                // already handled in keyDown. They also do not count as typing.
                if (character == '\r' || character == '\n') { event.stop(); return true; }
                if (character == '\t') { event.stop(); return true; }
                lastTypedMs = com.badlogic.gdx.utils.TimeUtils.millis();
                return false;            // Scene2D delivers printables to the focused textfield
            }
        });
        // Keep the focus group in sync when a field gains keyboard focus by other means (e.g. a tap).
        stage.getRoot().addCaptureListener(new com.badlogic.gdx.scenes.scene2d.utils.FocusListener() {
            @Override public void keyboardFocusChanged(FocusEvent event,
                    com.badlogic.gdx.scenes.scene2d.Actor actor, boolean focused) {
                // Only gaining focus matters. An actor that is not one of the current stops leaves
                // the focus group unchanged.
                if (!focused || current == null) return;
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

    /** The exit button is hidden only on macOS desktop. */
    public static boolean exitButtonVisible(String osName, Application.ApplicationType type) {
        // A null os.name counts as not macOS, so the exit button stays visible.
        boolean macOs = type == Application.ApplicationType.Desktop && osName != null
                && osName.toLowerCase(java.util.Locale.ROOT).startsWith("mac");
        return !macOs;
    }

    /** Keyboard-avoidance bottom padding for the page layer, in world units; the overlap counts
     *  only the part of the keyboard above the viewport's screen Y. */
    private void applyKeyboardInset() {
        int screenH = viewport.getScreenHeight();
        if (screenH <= 0) return;
        float wpx = viewport.getUnitsPerPixel();
        // Only the part of the keyboard above the viewport's bottom edge counts. For example, a
        // 400 px keyboard with screenY 100 gives an overlap of 300.
        int overlapPhysical = Math.max(0, keyboardHeightPx - viewport.getScreenY());
        float inset = s3.xyz.torravia.gdx.KeyboardAvoidance.bottomInset(
                screenH, overlapPhysical, 1f / wpx, viewport.getWorldHeight(), MIN_PANEL_UNITS);
        // The inset is computed before the layer exists, but it is applied only once a later call
        // finds the layer.
        if (layer == null) return;  // applied once the layer exists
        layer.padBottom(inset);
        layer.invalidateHierarchy();
    }

    private void maybeRescale() {
        float want = rasterScale();
        // Clearing pendingScale whenever no rebuild is needed means a flap that snaps back resets
        // the gate, so the next real change starts a fresh settle window.
        if (theme == null || !UiFonts.needsRescale(theme.raster, want)) { pendingScale = 0f; return; }
        // A flap that snaps back settles and never rebuilds; a real change rebuilds once settled.
        if (Math.abs(want - pendingScale) > 0.01f) {
            pendingScale = want;
            pendingSinceMs = com.badlogic.gdx.utils.TimeUtils.millis();
            return;
        }
        if (com.badlogic.gdx.utils.TimeUtils.timeSinceMillis(pendingSinceMs) < RESCALE_SETTLE_MS) return;
        pendingScale = 0f;
        // buildUi keeps the flow and the typed login text, so a rescale does not lose the user's
        // input or flow state.
        buildUi(want);
    }

    /** Backing scale (at least 1) × layout UI scale, never below 0.5. */
    private float rasterScale() {
        int layoutW = Gdx.graphics.getWidth();
        // Backing is the HiDPI ratio. For example, a 2560 px back buffer over a 1280 px layout
        // gives 2, and with uiScale 1 the raster scale is 2.
        float backing = layoutW <= 0 ? 1f : Math.max(1f, Gdx.graphics.getBackBufferWidth() / (float) layoutW);
        return Math.max(0.5f, backing * uiScale(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
    }

    /** Leaving the first screen: shut down the flow and dispose the aurora, pages, theme, logo
     *  and stage. */
    private void retire() {
        // retire runs every frame while off the first screen. This early return makes repeat calls
        // cheap and idempotent.
        if (aurora == null && theme == null) return;
        if (aurora != null) {
            // Marked once an aurora has existed, so a later aurora is created without the intro.
            introSeen = true;
            aurora.dispose();
            aurora = null;
        }
        // The flow is shut down before its pages are dropped, and a new flow is created on the
        // next covered render.
        if (flow != null) flow.shutdown();
        disposePages();
        current = null;
        shownPage = null;
        flow = null;
        if (theme != null) { theme.dispose(); theme = null; }
        if (logo != null) { logo.dispose(); logo = null; }
        if (stage != null) { stage.dispose(); stage = null; }
    }

    /** Close path: cancel the link client with a bounded wait, then retire. */
    public void dispose() {
        // The link client is cancelled before retire, so no callback can reach pages that are
        // being disposed. The wait is bounded so closing cannot hang.
        if (linkClient != null) linkClient.cancelAndWait(CLOSE_WAIT_MS);
        retire();
    }

    private final class FlowEnv implements FirstScreenFlow.Env {
        @Override public LoginPort port() { return portProxy; }
        @Override public s3.xyz.torravia.ui.first.link.LinkControl link() { return linkClient(); }
        @Override public void openUrl(String url) { openInBrowser(url); }
    }

    private s3.xyz.torravia.ui.first.link.DeviceLinkClient linkClient() {
        if (linkClient == null) {
            String platform = s3.xyz.torravia.ui.first.link.LinkPlatform.name(
                    Gdx.app.getType(), System.getProperty("os.name"));
            linkClient = new s3.xyz.torravia.ui.first.link.DeviceLinkClient(
                    s3.xyz.torravia.ui.first.link.LinkSettings.production(), portProxy,
                    platform, versionText.get(), FirstScreenStage::openInBrowser,
                    () -> System.nanoTime() / 1_000_000);
            // A client created lazily picks up the focus state that was set before it existed.
            linkClient.setFocused(focused);
        }
        return linkClient;
    }

    /** Opens inline on an "nso-" worker thread; otherwise on a fresh daemon thread, reporting success. */
    private static boolean openInBrowser(String url) {
        // On an "nso-" thread the real result from the open call is returned. Elsewhere the open
        // is fired off and true is reported without waiting.
        if (Thread.currentThread().getName().startsWith("nso-"))
            return PlatformRequests.open(url);
        Thread t = new Thread(() -> PlatformRequests.open(url), "nso-open-browser");
        // As a daemon thread, a slow browser launch cannot keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return true;
    }

    /** Stable forwarding port: forwards to the current port, or to the no-op default when none. */
    private final class PortProxy implements LoginPort {
        private LoginPort target() {
            LoginPort p = portSource.get();
            // Each call resolves the port afresh, so the flow and link client keep one stable
            // object while the real port changes or is absent.
            return p == null ? LoginPort.NONE : p;
        }
        @Override public void startTicketLogin(String ticket, String username, boolean wantRemember,
                java.util.function.BooleanSupplier wanted, java.util.function.Consumer<Boolean> sent) { target().startTicketLogin(ticket, username, wantRemember, wanted, sent); }
        @Override public void continueSaved(java.util.function.Consumer<Boolean> started) { target().continueSaved(started); }
        @Override public void startPasswordLogin(String username, String password, boolean remember, java.util.function.Consumer<Boolean> started) { target().startPasswordLogin(username, password, remember, started); }
        @Override public void dismissDialog() { target().dismissDialog(); }
        @Override public void backToHome() { target().backToHome(); }
        @Override public void retryInstall() { target().retryInstall(); }
        @Override public void selectServer(int index) { target().selectServer(index); }
        @Override public void exitApp() { target().exitApp(); }
        @Override public void raiseWindow() { target().raiseWindow(); }
        @Override public int loginState() { return target().loginState(); }
        @Override public int lastResult() { return target().lastResult(); }
        @Override public boolean canLogin() { return target().canLogin(); }
    }

    /** Forwards to the stage, which may not exist yet. */
    private final class DeferredInput implements InputProcessor {
        /**
         * Before the stage exists, and after retire, every event reports as not handled.
         */
        @Override public boolean keyDown(int k) { return stage != null && stage.keyDown(k); }
        @Override public boolean keyUp(int k) { return stage != null && stage.keyUp(k); }
        @Override public boolean keyTyped(char c) { return stage != null && stage.keyTyped(c); }
        @Override public boolean touchDown(int x, int y, int p, int b) {
            return stage != null && stage.touchDown(x, y, p, b); }
        @Override public boolean touchUp(int x, int y, int p, int b) {
            return stage != null && stage.touchUp(x, y, p, b); }
        @Override public boolean touchCancelled(int x, int y, int p, int b) {
            return stage != null && stage.touchCancelled(x, y, p, b); }
        @Override public boolean touchDragged(int x, int y, int p) {
            return stage != null && stage.touchDragged(x, y, p); }
        @Override public boolean mouseMoved(int x, int y) { return stage != null && stage.mouseMoved(x, y); }
        @Override public boolean scrolled(float x, float y) { return stage != null && stage.scrolled(x, y); }
    }

    /** UI scale for the first-screen stage: the design size fitted to width and height, clamped;
     *  1 for an empty screen. */
    public static float uiScale(int screenWidth, int screenHeight) {
        // A zero or negative size, such as a minimised window, falls back to 1 so no division by
        // zero occurs.
        if (screenWidth <= 0 || screenHeight <= 0) return 1f;
        // For example, 1920x1080 gives min(1.5, 1.5) = 1.5, while 640x360 gives 0.5, which is
        // clamped up to 0.6.
        float fit = Math.min(screenWidth / DESIGN_W, screenHeight / DESIGN_H);
        return Math.max(MIN_UI_SCALE, Math.min(MAX_UI_SCALE, fit));
    }
}
