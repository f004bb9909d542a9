/*
 * Drives a libGDX overlay for switching between numbered game sessions: a floating bubble, a side
 * rail, a centered board over a dim scrim, a close-confirmation dialog over its own scrim, and two
 * alert banners. ManagerFlow holds which view is open; every input handler first tells the flow
 * what happened, then calls syncFlowVisibility to turn the flow's view into actor visibility. Each
 * act() polls the Host for every slot, rebuilds row models and cached card models, updates alerts,
 * pushes the data into the widgets and re-places the rail next to the bubble. Actors are added
 * bottom to top, so later ones draw above and receive touches first.
 */
package xyz.torravia.multi.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.torravia.multi.SessionStatus;
import xyz.torravia.multi.Universes;

public final class InstanceManagerStage extends Stage {
    private static final String PREFS_NAME = "nso-instance-bubble";
    private static final float FONT_RASTER_SCALE = 4f;
    /**
     * Minimum margins in world units; the rail uses all three, and the alert banners reuse the X
     * value as their top margin.
     */
    private static final float EDGE_INSET_MIN_X = 9f;
    private static final float EDGE_INSET_MIN_TOP = 6f;
    private static final float EDGE_INSET_MIN_BOTTOM = 10f;

    /**
     * Slots run from 1 to sessionCount(); the stage polls isOpen, isActive and statusOf for every
     * slot on each frame and forwards the open, switch and close requests that ManagerFlow decides
     * on.
     */
    public interface Host {
        int sessionCount();

        boolean isOpen(int slot);

        boolean isActive(int slot);

        SessionStatus statusOf(int slot);

        void open(int slot);

        void switchTo(int slot);

        void close(int slot);
    }

    /**
     * Adapts libGDX Preferences to the store interface; as with Preferences itself, puts are only
     * written to disk once flush() is called.
     */
    private static final class GdxPrefs implements BubblePositionStore.Prefs {
        private final Preferences delegate;

        GdxPrefs(Preferences delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            return delegate.getBoolean(key, defValue);
        }

        @Override
        public float getFloat(String key, float defValue) {
            return delegate.getFloat(key, defValue);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            delegate.putBoolean(key, value);
        }

        @Override
        public void putFloat(String key, float value) {
            delegate.putFloat(key, value);
        }

        @Override
        public void flush() {
            delegate.flush();
        }
    }

    /**
     * In-memory read-through cache over the prefs, so repeated reads hit memory. Writes go
     * through to the delegate, so pin/position changes still persist.
     */
    private static final class CachingPrefs implements BubblePositionStore.Prefs {
        private final BubblePositionStore.Prefs delegate;
        /**
         * Only keys written through this wrapper are held in memory; a read of any other key goes
         * to the delegate each time and is not stored.
         */
        private final Map<String, Boolean> bools = new HashMap<>();
        private final Map<String, Float> floats = new HashMap<>();

        CachingPrefs(BubblePositionStore.Prefs delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            Boolean cached = bools.get(key);
            return cached != null ? cached : delegate.getBoolean(key, defValue);
        }

        @Override
        public float getFloat(String key, float defValue) {
            Float cached = floats.get(key);
            return cached != null ? cached : delegate.getFloat(key, defValue);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            bools.put(key, value);
            delegate.putBoolean(key, value);
        }

        @Override
        public void putFloat(String key, float value) {
            floats.put(key, value);
            delegate.putFloat(key, value);
        }

        @Override
        public void flush() {
            delegate.flush();
        }
    }

    private final Host host;
    private final InstanceArt art;
    private final SessionArt sessionArt;
    private final InstanceFonts fonts;
    private final Image outsideDismissCatcher;
    private final Image boardScrim;
    private final SessionBoard sessionBoard;
    private final Image confirmScrim;
    private final ConfirmDialog confirmDialog;
    private final SessionRail sessionRail;
    private final AlertBanner[] alertBanners;
    private final FloatingBubble bubble;
    /**
     * One model per slot, at index slot - 1; the array is sized once from sessionCount() in the
     * constructor.
     */
    private final InstanceRowModel[] models;
    private final SessionCardCache cardCache = new SessionCardCache();
    private final SessionAlerts alerts = new SessionAlerts();
    private final ManagerFlow flow;
    /**
     * Starts empty so cardForSlot can run before the first refresh without a null check.
     */
    private SessionCardModel[] cards = new SessionCardModel[0];
    private SessionSummary summary;
    /**
     * Starts at -1 so the first refresh in which alerts.version() differs from it assigns every
     * banner.
     */
    private int lastAlertVersion = -1;
    /**
     * What each banner showed after the last alert change, compared by identity in
     * raisesNewDisconnect; sized to match the two banners.
     */
    private final SessionAlerts.Alert[] shownAlerts = new SessionAlerts.Alert[2];
    /**
     * Safe-area insets converted to world units; they stay zero until setWorldSize runs.
     */
    private float safeInsetLeft;
    private float safeInsetRight;
    private float safeInsetTop;
    private float safeInsetBottom;

    /**
     * Default wiring: preferences from the libGDX store, the edition from Universes, and the rail
     * enabled.
     */
    public InstanceManagerStage(Host host, Texture white) {
        this(host, white, new GdxPrefs(Gdx.app.getPreferences(PREFS_NAME)),
                Universes.edition(), true);
    }

    public InstanceManagerStage(Host host, Texture white, BubblePositionStore.Prefs prefs,
                                String edition, boolean railEnabled) {
        // The 640 by 360 world is only the starting size; setWorldSize replaces it.
        super(new FitViewport(640f, 360f));
        this.host = host;
        this.art = InstanceArt.load();
        this.sessionArt = SessionArt.load(white);
        this.fonts = new InstanceFonts(FONT_RASTER_SCALE);
        int count = host.sessionCount();
        models = new InstanceRowModel[count];
        // One caching wrapper is shared by PinStore and BubblePositionStore, so both read back
        // each other's writes from the same maps.
        final BubblePositionStore.Prefs effectivePrefs = new CachingPrefs(prefs);
        final PinStore pins = new PinStore(effectivePrefs, edition);
        flow = new ManagerFlow(pins, new ManagerFlow.Actions() {
            @Override
            public void open(int slot) {
                host.open(slot);
            }

            @Override
            public void switchTo(int slot) {
                host.switchTo(slot);
            }

            @Override
            public void close(int slot) {
                host.close(slot);
            }
        }, alerts, railEnabled);

        TextureRegionDrawable whiteDrawable = new TextureRegionDrawable(white);

        // Transparent full-screen layer, added first so it lies under every other actor; it only
        // catches taps that miss the widgets, and returning true marks the touch handled so it
        // stops at this stage.
        outsideDismissCatcher = new Image(whiteDrawable);
        outsideDismissCatcher.setColor(0f, 0f, 0f, 0f);
        outsideDismissCatcher.setVisible(false);
        outsideDismissCatcher.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                flow.outsideTap();
                syncFlowVisibility();
                return true;
            }
        });
        addActor(outsideDismissCatcher);

        boardScrim = new Image(whiteDrawable);
        boardScrim.setColor(0f, 0f, 0f, 0.58f);
        boardScrim.setVisible(false);
        // Only dismisses in BOARD view; in CONFIRM the confirm scrim sits above it, but it still
        // swallows any touch that reaches it.
        boardScrim.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (flow.view() == ManagerFlow.View.BOARD) {
                    flow.outsideTap();
                    syncFlowVisibility();
                }
                return true;
            }
        });
        addActor(boardScrim);

        // Tolerates a missing Gdx.app, in which case the board is built as non-desktop.
        boolean desktop = Gdx.app != null
                && Gdx.app.getType() == Application.ApplicationType.Desktop;
        sessionBoard = new SessionBoard(
                count, art, sessionArt, fonts, flow, this::syncFlowVisibility, desktop);
        sessionBoard.setVisible(false);
        addActor(sessionBoard);

        confirmScrim = new Image(whiteDrawable);
        confirmScrim.setColor(0f, 0f, 0f, 0.52f);
        confirmScrim.setVisible(false);
        // Tapping outside the dialog cancels the pending close instead of confirming it.
        confirmScrim.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                flow.cancelClose();
                syncFlowVisibility();
                return true;
            }
        });
        addActor(confirmScrim);

        confirmDialog = new ConfirmDialog(
                art, sessionArt, fonts, flow, this::syncFlowVisibility);
        confirmDialog.setVisible(false);
        addActor(confirmDialog);

        sessionRail = new SessionRail(
                count, art, sessionArt, fonts, flow, this::syncFlowVisibility);
        sessionRail.setVisible(false);
        addActor(sessionRail);

        // Two banners stacked under the top edge; their positions are set in repositionChrome.
        alertBanners = new AlertBanner[2];
        for (int i = 0; i < alertBanners.length; i++) {
            AlertBanner banner =
                    new AlertBanner(art, sessionArt, fonts, alerts, this::handleAlertSwitch);
            banner.setVisible(false);
            alertBanners[i] = banner;
            addActor(banner);
        }

        BubblePositionStore positionStore = new BubblePositionStore(effectivePrefs, edition);
        // Added last, so the bubble draws above everything and is hit-tested before all other
        // actors.
        bubble = new FloatingBubble(art, sessionArt, positionStore, this::bubbleTap);
        addActor(bubble);

        addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // The key is consumed only when flow.back() reports it changed something;
                // otherwise false lets other input processors see ESC or BACK.
                if ((keycode == Keys.ESCAPE || keycode == Keys.BACK) && flow.back()) {
                    syncFlowVisibility();
                    return true;
                }
                return false;
            }
        });

        // Lays out against the initial 640 by 360 world with zero insets, so the UI is usable
        // before setWorldSize is ever called.
        repositionChrome();
        syncFlowVisibility();
    }

    public void setWorldSize(int width, int height) {
        // The viewport must be updated first so that repositionChrome and the bubble read the new
        // world size.
        getViewport().setWorldSize(width, height);
        getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        // Scale is taken from height alone; for example a 1080-pixel-tall screen with a 360-unit
        // world gives 3 pixels per unit, so a 90-pixel top inset becomes 30 units.
        float pxPerWorld = (float) Gdx.graphics.getHeight() / height;
        safeInsetLeft = insetWorld(Gdx.graphics.getSafeInsetLeft(), pxPerWorld);
        safeInsetRight = insetWorld(Gdx.graphics.getSafeInsetRight(), pxPerWorld);
        safeInsetTop = insetWorld(Gdx.graphics.getSafeInsetTop(), pxPerWorld);
        safeInsetBottom = insetWorld(Gdx.graphics.getSafeInsetBottom(), pxPerWorld);
        // Insets are computed before this call because the bubble clamps its saved position
        // against them.
        bubble.applySavedPosition(width, height,
                safeInsetLeft, safeInsetRight, safeInsetTop, safeInsetBottom);
        repositionChrome();
    }

    private static float insetWorld(int insetPx, float pxPerWorld) {
        // Returns zero for a non-positive inset or scale, which also keeps the division away from
        // zero.
        return insetPx > 0 && pxPerWorld > 0f ? insetPx / pxPerWorld : 0f;
    }

    private void repositionChrome() {
        float worldWidth = getViewport().getWorldWidth();
        float worldHeight = getViewport().getWorldHeight();
        outsideDismissCatcher.setBounds(0f, 0f, worldWidth, worldHeight);
        boardScrim.setBounds(0f, 0f, worldWidth, worldHeight);
        confirmScrim.setBounds(0f, 0f, worldWidth, worldHeight);
        sessionBoard.setPosition((worldWidth - sessionBoard.getWidth()) * 0.5f,
                (worldHeight - sessionBoard.getHeight()) * 0.5f);
        confirmDialog.setPosition((worldWidth - confirmDialog.getWidth()) * 0.5f,
                (worldHeight - confirmDialog.getHeight()) * 0.5f);
        // Banners are treated as 488 wide, centered horizontally.
        float alertX = (worldWidth - 488f) * 0.5f;
        float topBase = worldHeight - Math.max(safeInsetTop, EDGE_INSET_MIN_X);
        for (int i = 0; i < alertBanners.length; i++) {
            // Each banner steps 42 units down plus a 4-unit gap; with a 360 world and no top
            // inset, topBase is 351, giving banners at y 309 and 263.
            float alertY =
                    topBase - (i + 1) * 42f - i * 4f;
            alertBanners[i].setPosition(alertX, alertY);
        }
        updateRailPlacement();
    }

    /**
     * Runs on every refresh because the bubble can be dragged, and the rail must follow it.
     */
    private void updateRailPlacement() {
        float worldWidth = getViewport().getWorldWidth();
        float worldHeight = getViewport().getWorldHeight();
        float effLeft = Math.max(safeInsetLeft, EDGE_INSET_MIN_X);
        float effRight = Math.max(safeInsetRight, EDGE_INSET_MIN_X);
        float effTop = Math.max(safeInsetTop, EDGE_INSET_MIN_TOP);
        float effBottom = Math.max(safeInsetBottom, EDGE_INSET_MIN_BOTTOM);
        // Which edge the bubble is on decides the side RailPlacement opens the rail toward.
        boolean onRight = bubble.isOnRightEdge(worldWidth);
        float[] pos = RailPlacement.place(
                bubble.getX(), bubble.getY(), bubble.getWidth(), onRight,
                sessionRail.getWidth(), sessionRail.getHeight(),
                worldWidth, worldHeight, effLeft, effRight, effTop, effBottom);
        // Pushes the rail 4 units away from a right-edge bubble (left) or from a left-edge bubble
        // (right).
        float gapOffset = onRight ? -4f : 4f;
        // Clamps the rail inside the margins; with width 640, right margin 9 and a 120-wide rail
        // the highest x is 511, and if the rail is wider than the space, the left margin wins.
        float railX = Math.max(effLeft, Math.min(
                worldWidth - effRight - sessionRail.getWidth(), pos[0] + gapOffset));
        sessionRail.setPosition(railX, pos[1]);
    }

    public void toggle() {
        flow.toggleBoard();
        syncFlowVisibility();
    }

    /**
     * CONFIRM counts as open because the board stays visible beneath the dialog.
     */
    public boolean isPanelOpen() {
        return flow.view() == ManagerFlow.View.BOARD || flow.view() == ManagerFlow.View.CONFIRM;
    }

    public ManagerFlow flow() {
        return flow;
    }

    public SessionAlerts alerts() {
        return alerts;
    }

    /**
     * Returns the live array held by the stage, replaced whenever cardCache produces a new one.
     */
    public SessionCardModel[] cards() {
        return cards;
    }

    @Override
    public void act(float delta) {
        // Actions and animations run first, then the state is refreshed from the host for this
        // frame.
        super.act(delta);
        refreshStageState();
    }

    private void refreshStageState() {
        // Stays 0 when no slot is active; if several report active, the highest slot wins.
        int activeSlot = 0;
        for (int slot = 1; slot <= models.length; slot++) {
            InstanceRowModel model = InstanceRowModel.of(
                    slot, host.isOpen(slot), host.isActive(slot), host.statusOf(slot));
            models[slot - 1] = model;
            if (model.active) {
                activeSlot = slot;
            }
        }
        SessionCardModel[] updated = cardCache.refresh(models);
        // Identity check: the summary is rebuilt only when cardCache hands back a different array
        // instance, or on the first run when it is still null.
        if (updated != cards || summary == null) {
            cards = updated;
            summary = SessionSummary.of(cards);
        }
        long nowMs = TimeUtils.millis();
        alerts.update(cards, activeSlot, nowMs);
        int openCount = InstanceRowModel.openCount(models);
        boolean anyDisconnected = InstanceRowModel.anyDisconnected(models);
        bubble.refreshSessions(cards, activeSlot, openCount, anyDisconnected);
        // Idle behavior is held off while any view is open or the manager is pinned.
        bubble.updateIdle(nowMs, flow.view() != ManagerFlow.View.NONE || flow.pinned());
        sessionRail.refresh(cards, summary);
        sessionBoard.refresh(cards, summary);
        int confirmSlot = flow.confirmSlot();
        // Slots start at 1, so 0 or less means no close is pending.
        if (confirmSlot > 0) {
            confirmDialog.refresh(confirmSlot, cardForSlot(confirmSlot));
        }
        if (alerts.version() != lastAlertVersion) {
            lastAlertVersion = alerts.version();
            List<SessionAlerts.Alert> visibleAlerts = alerts.visible();
            // Must run before shownAlerts is overwritten, because it compares the new list against
            // what the banners showed before.
            if (raisesNewDisconnect(visibleAlerts)) {
                bubble.wakeIdle(nowMs);
            }
            for (int i = 0; i < shownAlerts.length; i++) {
                // Slots past the visible list are cleared to null so stale alerts are not compared
                // later.
                shownAlerts[i] = i < visibleAlerts.size() ? visibleAlerts.get(i) : null;
            }
            for (int i = 0; i < alertBanners.length; i++) {
                AlertBanner banner = alertBanners[i];
                if (i < visibleAlerts.size()) {
                    banner.setAlert(visibleAlerts.get(i));
                } else {
                    banner.setAlert(null);
                }
            }
        }
        updateRailPlacement();
        syncFlowVisibility();
    }

    /**
     * True when a visible DISCONNECTED alert is not one of the objects the banners last showed;
     * alerts beyond the second were never shown, so one that moves into a banner also counts as
     * new.
     */
    private boolean raisesNewDisconnect(List<SessionAlerts.Alert> visibleAlerts) {
        for (int i = 0; i < visibleAlerts.size(); i++) {
            SessionAlerts.Alert alert = visibleAlerts.get(i);
            if (alert.kind != SessionAlerts.Kind.DISCONNECTED) {
                continue;
            }
            boolean seen = false;
            for (SessionAlerts.Alert shown : shownAlerts) {
                if (shown == alert) {
                    seen = true;
                    break;
                }
            }
            if (!seen) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search by slot field; null when no card has that slot, as before the first refresh.
     */
    private SessionCardModel cardForSlot(int slot) {
        for (int i = 0; i < cards.length; i++) {
            if (cards[i].slot == slot) {
                return cards[i];
            }
        }
        return null;
    }

    private void handleAlertSwitch(SessionAlerts.Alert alert) {
        if (alert == null) {
            return;
        }
        SessionCardModel target = cardForSlot(alert.slot);
        // The alert is dismissed before switching, whichever path is taken.
        alerts.dismiss(alert);
        if (target != null) {
            // With a card, switching goes through the flow so its own rules apply; without one,
            // the host is asked directly.
            flow.pick(target, TimeUtils.millis());
        } else {
            host.switchTo(alert.slot);
        }
        syncFlowVisibility();
    }

    private void bubbleTap() {
        flow.bubbleTap();
        syncFlowVisibility();
    }

    private void syncFlowVisibility() {
        ManagerFlow.View view = flow.view();
        boolean boardOpen = view == ManagerFlow.View.BOARD || view == ManagerFlow.View.CONFIRM;
        boolean confirmOpen = view == ManagerFlow.View.CONFIRM;
        // Refreshed before the dialog is made visible so it never shows another slot's data.
        if (confirmOpen) {
            int cSlot = flow.confirmSlot();
            confirmDialog.refresh(cSlot, cardForSlot(cSlot));
        }
        outsideDismissCatcher.setVisible(flow.dismissOnOutsideTap());
        boardScrim.setVisible(boardOpen);
        sessionBoard.setVisible(boardOpen);
        confirmScrim.setVisible(confirmOpen);
        confirmDialog.setVisible(confirmOpen);
        sessionRail.setVisible(flow.railVisible());
        bubble.setVisible(flow.bubbleVisible());
    }

    @Override
    public void dispose() {
        // The stage disposes its own resources first; the fonts and art it loaded are released
        // afterwards.
        super.dispose();
        fonts.dispose();
        sessionArt.dispose();
        art.dispose();
    }
}
