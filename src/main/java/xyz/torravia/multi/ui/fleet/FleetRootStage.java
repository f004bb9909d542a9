/*
 * Renders the fleet UI on a Scene2D stage from immutable snapshots and turns pointer and keyboard
 * input into FleetUiActions calls. Snapshots and Terminal logs models arrive through volatile
 * fields. Each act adopts the newest snapshot, advances the route and hero transition timers, and
 * rebuilds the FleetCanvas display list only when a revision, the stage size, a transition or
 * local state has changed. Two actors added after the scroll pane draw canvas layers 0 and 2, so
 * modals paint over the body. Canvas hit boxes that touch local state are handled here; the rest
 * go through FleetActionHits.
 */
package xyz.torravia.multi.ui.fleet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import xyz.torravia.multi.ui.InstanceFonts;
import xyz.torravia.multi.ui.fleet.model.AvatarSource;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.FleetUiSnapshot;
import xyz.torravia.multi.ui.fleet.model.HandoverMode;
import xyz.torravia.multi.ui.fleet.model.PoolCard;
import xyz.torravia.multi.ui.fleet.model.ShellModel;
import xyz.torravia.multi.ui.fleet.model.StageFrames;
import xyz.torravia.multi.ui.fleet.model.TerminalLogsViewState;
import xyz.torravia.multi.ui.fleet.screens.accounts.AccountsScreen;
import xyz.torravia.multi.ui.fleet.screens.accounts.LinkModalRenderer;
import xyz.torravia.multi.ui.fleet.screens.logs.TerminalLogsScreen;
import xyz.torravia.multi.ui.fleet.screens.onboarding.OnboardingScreen;
import xyz.torravia.multi.ui.fleet.screens.overview.OverviewScreen;
import xyz.torravia.multi.ui.fleet.screens.pool.PoolScreen;
import xyz.torravia.multi.ui.fleet.screens.profiles.ProfilesScreen;
import xyz.torravia.multi.ui.fleet.screens.rescue.RescueScreen;
import xyz.torravia.multi.ui.fleet.screens.roster.RosterScreen;
import xyz.torravia.multi.ui.fleet.shell.JumpPalette;
import xyz.torravia.multi.ui.fleet.shell.JumpPaletteRenderer;
import xyz.torravia.multi.ui.fleet.shell.SidebarRenderer;
import xyz.torravia.multi.ui.fleet.style.FleetFonts;
import xyz.torravia.multi.ui.fleet.style.FleetIcons;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetHitKind;
import xyz.torravia.multi.ui.fleet.widgets.FleetScrollPane;
import xyz.torravia.multi.ui.fleet.widgets.FleetTextCache;
import xyz.torravia.multi.ui.fleet.widgets.QrCodeTexture;
import xyz.torravia.multi.ui.view.MainQuestStartModalRenderer;

/**
 * Owns the inert fleet screen model and bridges user input back to view-level actions.
 */
public final class FleetRootStage extends Stage {
    private final FleetFonts fleetFonts;
    private final FleetIcons fleetIcons;
    private final FleetTextCache textCache;
    private final QrCodeTexture qrTexture;
    /**
     * Receives every screen renderer's output on each rebuild and answers hit tests and pointer
     * queries; the scroll pane wraps it.
     */
    private final FleetCanvas canvas;
    private final FleetScrollPane scrollPane;
    private final FleetChatInput chat = new FleetChatInput();
    /** Pool-picker search / Accounts filter. */
    private final FleetChatInput search = new FleetChatInput();
    private final StageFrames stageFrames;
    private final FleetUiActions actions;
    /**
     * Written by publish and read once per act. It is volatile so that a snapshot stored from
     * another thread becomes visible to the rendering thread without locking.
     */
    private volatile FleetUiSnapshot pendingSnapshot;
    /**
     * The snapshot that the display list and input handling are based on. It is null until the
     * first act after publish, and while it is null nothing is built or drawn.
     */
    private FleetUiSnapshot currentSnapshot;
    /** Latest Terminal logs model, published from another thread. */
    private volatile TerminalLogsViewState terminalLogsState = TerminalLogsViewState.EMPTY;
    /**
     * Revisions of the last built snapshot and logs model. Starting at Long.MIN_VALUE makes the
     * first snapshot differ, which forces an initial build.
     */
    private long builtRevision = Long.MIN_VALUE;
    private long builtLogsRevision = Long.MIN_VALUE;
    /**
     * Stage size at the last build. The value -1 never matches a real size, so the first act
     * rebuilds.
     */
    private float builtW = -1f, builtH = -1f;
    /**
     * Route slide progress from 0 to 1, where 1 means settled. detectTransitions resets it to 0 on
     * a route change.
     */
    private float routeProgress = 1f;
    /** +1 forward, −1 backward. */
    private float routeSlideDir = 1f;
    /**
     * Hero morph progress, reset to 0 when the pool's hero slot appears or disappears.
     */
    private float heroProgress = 1f;
    /** Set by local hover/focus/search state that isn't part of {@link #pendingSnapshot}. */
    private boolean localUiDirty = true;
    /** Loot modal open; the jump palette tracks its own open state. */
    private boolean lootModalOpen;
    /**
     * Last transition flag pushed to stageFrames, so setTransitioning is called only when the
     * value flips.
     */
    private boolean lastTransitioning;
    /** True while the Terminal logs screen replaces the route body; cleared by route navigation. */
    private boolean terminalLogsActive;
    private final JumpPalette jump = new JumpPalette();
    /**
     * Slot passed to PoolScreen for the hero morph; detectTransitions keeps it at 1 or above.
     */
    private int morphSlot = 1;
    /**
     * Roster bench page index. Only the bench pagination hits change it, and the decrement stops
     * at 0.
     */
    private int benchPage;
    /**
     * Cursor last sent to the platform; setCursor compares against it so the system call is made
     * only on a change.
     */
    private Cursor.SystemCursor activeCursor = Cursor.SystemCursor.Arrow;

    /**
     * Actor order sets draw order: the scroll pane first, then the body layer, then the modal
     * layer. Scroll focus goes to the pane, so wheel events target it and bubble up to the
     * stage-level listener installed at the end.
     */
    public FleetRootStage(Viewport viewport, InstanceFonts fonts, Texture white, StageFrames frames,
                          AvatarSource avatars, FleetUiActions actions) {
        super(viewport);
        this.stageFrames = frames;
        this.actions = actions;
        fleetFonts = new FleetFonts(fonts);
        fleetIcons = new FleetIcons(white);
        textCache = new FleetTextCache();
        qrTexture = new QrCodeTexture();
        canvas = new FleetCanvas(fleetFonts, fleetIcons, textCache, qrTexture, frames, avatars);
        scrollPane = new FleetScrollPane(canvas, white);
        addActor(scrollPane);
        addActor(new Actor() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Main layer
                FleetRootStage.this.drawLayer(batch, parentAlpha, 0);
            }
        });
        addActor(new Actor() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Modal layer
                FleetRootStage.this.drawLayer(batch, parentAlpha, 2);
            }
        });
        setScrollFocus(scrollPane);
        installListeners();
    }

    /**
     * Only stores the reference. Adoption happens on the next act, where a snapshot that is the
     * same object as the current one is ignored.
     */
    public void publish(FleetUiSnapshot snapshot) {
        pendingSnapshot = snapshot;
    }

    /** Pushes the latest Terminal logs model. Only rebuilds while that screen is active. */
    public void publishTerminalLogs(TerminalLogsViewState s) {
        // Null is mapped to EMPTY so that act can read the revision without a null check.
        terminalLogsState = s != null ? s : TerminalLogsViewState.EMPTY;
    }

    /** Switches the Terminal logs body on or off; scroll is reset only on an actual change. */
    public void setTerminalLogsActive(boolean active) {
        if (terminalLogsActive != active) {
            terminalLogsActive = active;
            // Opening jumps to the newest entries at the bottom, and closing returns to the top.
            // The canvas scroll is synced right away so the next build uses the new offset.
            if (active) scrollPane.requestScrollToBottom(); else scrollPane.resetScroll();
            canvas.setScrollY(Math.max(0f, scrollPane.getVisualScrollY()));
            localUiDirty = true;
        }
    }

    public boolean isTerminalLogsActive() { return terminalLogsActive; }

    /** Syncs the jump palette's open state, query and highlighted row. */
    public void setJumpPaletteState(boolean open, String query, int selectedIndex) {
        jump.set(open, query, selectedIndex);
        localUiDirty = true;
    }

    // Drives the loot modal overlay independent of the snapshot pipeline.
    public void setLootModalOpen(boolean open) { lootModalOpen = open; localUiDirty = true; }

    public boolean isTransitioning() { return lastTransitioning; }

    /** Copies the hero rect; valid only once route and hero transitions have settled. */
    public boolean heroScreenRect(float[] out) {
        // The logs check comes first, so no rect is copied while the logs body replaces the route;
        // otherwise the result is whatever canvas.hero.copyTo reports.
        return !terminalLogsActive && routeProgress >= 1f && heroProgress >= 1f && canvas.hero.copyTo(out);
    }

    public FleetCanvas canvas() { return canvas; }

    public FleetScrollPane scrollPane() { return scrollPane; }

    public Cursor.SystemCursor activeCursor() { return activeCursor; }

    /** The single instance search box's focus (Pool picker + Accounts filter). */
    public boolean isSearchFocused() { return search.focused(); }

    /** Current search query. */
    public String searchText() { return search.text(); }

    /** A character the hero game cannot take (non-ASCII) goes to the chat composer, which takes focus. */
    public void typeIntoChat(char c) {
        // When the current snapshot offers no chat, this returns before focusing, so the character
        // is dropped.
        if (!FleetChatInput.availableIn(currentSnapshot)) return;
        chat.setFocused(true);
        chat.type(c);
        localUiDirty = true;
    }

    /** Clears cached pointer hover and cursor. */
    public void resetPointer() {
        // A pointer of (-1, -1) means no pointer. handleScroll then treats the wheel as inside the
        // scroll region, and act stops marking hover dirty on scroll.
        if (canvas.setPointer(-1f, -1f, false)) localUiDirty = true;
        setCursor(Cursor.SystemCursor.Arrow);
    }

    /** A catalog picker modal is open. */
    private boolean isPickerOpen() {
        // Either the Profiles picker or the Pool anchor picker counts, and each needs its parent
        // model to be non-null.
        return currentSnapshot != null
                && ((currentSnapshot.profiles != null && currentSnapshot.profiles.picker != null)
                || (currentSnapshot.pool != null && currentSnapshot.pool.anchorPicker != null));
    }

    /** True while any modal overlay owns input. */
    public boolean isModalOpen() {
        // Combines the local overlays (jump palette, loot) with the snapshot-driven ones (picker,
        // link, config conflict, open main-quest modal). touchDown uses this to decide whether the
        // scrollbar strip may take presses.
        return jump.isOpen() || lootModalOpen || isPickerOpen()
                || (currentSnapshot != null
                && (currentSnapshot.link != null || currentSnapshot.configConflict != null
                || (currentSnapshot.mainQuestModal != null && currentSnapshot.mainQuestModal.isOpen())));
    }

    /** True when a modal or an inline input (search, chat) owns keyboard input. */
    public boolean capturesKeyboard() {
        return isModalOpen() || chat.focused() || search.focused();
    }

    /** Blurs both inline inputs. */
    public void blurChat() {
        // Both calls run even when the first one blurs, so each input loses focus in a single
        // call.
        if (chat.setFocused(false)) localUiDirty = true;
        if (search.setFocused(false)) localUiDirty = true;
    }

    @Override
    public void act(float delta) {
        // Scene2D actions run first, then the newest published snapshot is adopted.
        super.act(delta);
        // Reads the volatile field once, so the comparison and the adoption below use the same
        // snapshot.
        FleetUiSnapshot incoming = this.pendingSnapshot;
        if (incoming != null && incoming != currentSnapshot) {
            // Runs before currentSnapshot is replaced, because it compares the old and new routes
            // and hero slots.
            detectTransitions(currentSnapshot, incoming);
            currentSnapshot = incoming;
            if (incoming.shell != null) {
                canvas.setSidebarModes(incoming.shell.leftSidebarMode, incoming.shell.rightInspectorMode);
            }
            // Chat focus is dropped when the new snapshot has no chat.
            if (!FleetChatInput.availableIn(incoming) && chat.setFocused(false)) localUiDirty = true;
            // Search focus survives only on the Accounts route or while a catalog picker is open;
            // everywhere else it is blurred.
            if ((incoming.shell == null || incoming.shell.route != FleetRoute.ACCOUNTS) && !isPickerOpen()
                    && search.setFocused(false)) {
                localUiDirty = true;
            }
        }
        // Syncs the canvas to the pane's visual scroll, ignoring changes under 0.25 px so that
        // sub-pixel easing does not rebuild every frame. Hover needs a rebuild only when a pointer
        // is present, because the content moves under it.
        float sy = Math.max(0f, scrollPane.getVisualScrollY());
        if (Math.abs(sy - canvas.scrollY()) > 0.25f) {
            canvas.setScrollY(sy);
            if (canvas.mouseX() >= 0f) localUiDirty = true;
        }
        // Captured before advancing, so the frame in which the morph finishes still counts as
        // transitioning and triggers one last rebuild at progress 1.
        boolean wasHeroMorphing = heroProgress < 1f;
        // Route slides last 0.12 s and hero morphs 0.36 s. With delta 0.016, the route gains about
        // 0.133 per frame and settles in 8 frames; the hero gains about 0.044 per frame and needs
        // 23 frames.
        if (routeProgress < 1f) routeProgress = Math.min(1f, routeProgress + delta / 0.12f);
        if (heroProgress < 1f) heroProgress = Math.min(1f, heroProgress + delta / 0.36f);
        boolean trans = routeProgress < 1f || heroProgress < 1f || wasHeroMorphing;
        // stageFrames is told only when the flag changes, and it may be null.
        if (trans != lastTransitioning) {
            lastTransitioning = trans;
            if (stageFrames != null) stageFrames.setTransitioning(trans);
        }
        float w = getWidth(), h = getHeight();
        long logsRev = terminalLogsState != null ? terminalLogsState.revision : 0L;
        // Rebuilds when the snapshot revision changes, the logs revision changes while logs show,
        // the sidebar footer flag is set, the size changes or local state is dirty. It also
        // rebuilds on every frame of a hero morph plus the frame it ends. Because of
        // short-circuiting, the footer flag is polled only when the revisions match.
        if (currentSnapshot != null && (builtRevision != currentSnapshot.revision
                || (terminalLogsActive && builtLogsRevision != logsRev)
                || SidebarRenderer.pollFooterDirty()
                || builtW != w || builtH != h || localUiDirty || wasHeroMorphing || heroProgress < 1f)) {
            rebuildDisplayList(w, h);
            // These are recorded after the build, so they always describe the display list
            // currently on the canvas.
            builtRevision = currentSnapshot.revision;
            builtLogsRevision = logsRev;
            builtW = w;
            builtH = h;
            localUiDirty = false;
        }
        scrollPane.setTransition(0f, 1f);
    }

    /**
     * A missing snapshot or shell on either side starts no transition.
     */
    private void detectTransitions(FleetUiSnapshot prev, FleetUiSnapshot next) {
        if (prev == null || next == null || prev.shell == null || next.shell == null) return;
        FleetRoute r0 = prev.shell.route;
        FleetRoute r1 = next.shell.route;
        if (r0 != r1) {
            routeProgress = 0f;
            // Direction follows enum order: moving to a later route slides forward (+1), while an
            // earlier route or a null on either side slides backward (-1).
            routeSlideDir = (r1 != null && r0 != null && r1.ordinal() >= r0.ordinal()) ? 1f : -1f;
            scrollPane.resetScroll();
            canvas.setScrollY(0f);
            localUiDirty = true;
            // Returns here, so a route change never also starts a hero morph.
            return;
        }
        if (r1 == FleetRoute.POOL && prev.pool != null && next.pool != null) {
            int h0 = prev.pool.heroSlot;
            int h1 = next.pool.heroSlot;
            // A negative slot means no hero, so this fires only when a hero appears or disappears,
            // not when it moves between slots.
            if ((h0 < 0) != (h1 < 0)) {
                heroProgress = 0f;
                // Uses the slot that has a hero, with a minimum of 1. For example, h0 -1 to h1 0
                // gives 1, and h0 3 to h1 -1 gives 3.
                morphSlot = h1 >= 0 ? Math.max(1, h1) : Math.max(1, h0);
                scrollPane.resetScroll();
                canvas.setScrollY(0f);
                localUiDirty = true;
            } else if ((prev.pool.partyDrawerSeat < 0) != (next.pool.partyDrawerSeat < 0)) {
                scrollPane.resetScroll();
                canvas.setScrollY(0f);
                localUiDirty = true;
            }
        }
    }

    /**
     * Clamps a requested page to the number of pages needed for three bench entries per page,
     * rounding up. For benchSize 7 there are (7 + 2) / 3 = 3 pages, so a request for 5 becomes 2.
     * A size of 0 or below still yields one page, and a negative request becomes 0.
     */
    static int benchPageForBenchSize(int requestedPage, int benchSize) {
        int pageCount = Math.max(1, (Math.max(0, benchSize) + 2) / 3);
        return Math.max(0, Math.min(requestedPage, pageCount - 1));
    }

    private void rebuildDisplayList(float w, float h) {
        // The sidebar and route body are emitted first; canvas.setLayer(2) then precedes every
        // modal, so the modal actor draws them on top.
        canvas.beginBuild(w, h);
        ShellModel shell = currentSnapshot.shell;
        // A missing shell or route falls back to the overview screen.
        FleetRoute route = shell != null && shell.route != null ? shell.route : FleetRoute.OVERVIEW;
        // Theater applies only to the Pool route with logs closed, and it hides both sidebar
        // passes.
        boolean theater = !terminalLogsActive && shell != null && shell.theater && route == FleetRoute.POOL;
        if (!theater) {
            SidebarRenderer.render(canvas, shell, currentSnapshot.overview, terminalLogsActive);
        }
        // While active, the logs body replaces the route body entirely.
        if (terminalLogsActive) {
            TerminalLogsScreen.render(canvas, terminalLogsState);
        } else switch (route) {
            case ONBOARDING -> OnboardingScreen.render(canvas, currentSnapshot.onboarding);
            case POOL -> PoolScreen.render(canvas, currentSnapshot.pool, theater, heroProgress,
                    morphSlot, chat.text(), chat.focused());
            case PROFILES -> ProfilesScreen.render(canvas, currentSnapshot.profiles, lootModalOpen,
                    search.text(), search.focused());
            case ROSTER -> RosterScreen.render(canvas, currentSnapshot.roster, benchPage);
            case RESCUE -> RescueScreen.render(canvas, currentSnapshot.rescue);
            case ACCOUNTS -> AccountsScreen.render(canvas, currentSnapshot.accounts,
                    search.text(), search.focused());
            // OVERVIEW, and any route without a case here, renders the overview.
            default -> OverviewScreen.render(canvas, currentSnapshot.overview);
        }

        // Modal layer
        canvas.setLayer(2);
        if (!theater) {
            SidebarRenderer.renderFloatingModal(canvas, shell, currentSnapshot.overview, terminalLogsActive);
        }
        // The floating inspector is Pool-only and is drawn in theater too, with the theater flag
        // passed on.
        if (!terminalLogsActive && route == FleetRoute.POOL) {
            PoolScreen.renderFloatingInspectorModal(canvas, currentSnapshot.pool, theater);
        }
        if (currentSnapshot.link != null) LinkModalRenderer.render(canvas, currentSnapshot.link);
        if (currentSnapshot.configConflict != null) JumpPaletteRenderer.renderConflict(canvas, currentSnapshot.configConflict);
        if (currentSnapshot.mainQuestModal != null) {
            MainQuestStartModalRenderer.render(canvas, currentSnapshot.mainQuestModal);
        }
        // The palette recomputes its results from the current snapshot before each draw.
        if (jump.isOpen()) {
            jump.refresh(currentSnapshot);
            JumpPaletteRenderer.renderJump(canvas, jump);
        }

        float sx = canvas.scrollX(), sy = canvas.scrollTopY();
        float sw = canvas.scrollW(), sh = canvas.scrollH();
        // Content height reaches the lowest authored element, and never less than the viewport.
        float reqH = Math.max(sh, canvas.bodyBottom() - sy + 4f);
        // Scroll viewport bottom in bottom-left coordinates.
        float scissorBottomY = Math.max(0f, h - (sy + sh));
        // The last argument enables vertical scrolling only when the content exceeds the viewport
        // by more than 2 px: 864 > 602 scrolls, but 601 would not.
        scrollPane.updateContent(sx, scissorBottomY, sw, sh, reqH, reqH > (sh + 2f));
        // Read again after updateContent, so the canvas uses the pane's scroll for the new content
        // size.
        canvas.setScrollY(Math.max(0f, scrollPane.getVisualScrollY()));
    }

    private void drawLayer(Batch batch, float parentAlpha, int layer) {
        // Nothing is drawn until a snapshot has been adopted, since no display list has been built
        // before that.
        if (currentSnapshot == null) return;
        canvas.renderLayer(batch, layer, 0f, 0f, parentAlpha);
    }

    private void installListeners() {
        addListener(new InputListener() {
            @Override public boolean mouseMoved(InputEvent event, float x, float y) {
                // Scene2D gives y measured from the bottom, while the canvas works top-down, so y
                // is flipped against the stage height.
                float topY = getHeight() - y;
                if (canvas.setPointer(x, topY, false)) localUiDirty = true;
                updateCursor(x, topY);
                // Returning false leaves the move event unhandled for other listeners.
                return false;
            }
            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                float topY = getHeight() - y;
                // Leave presses on the vertical scrollbar strip to the scroll pane.
                float srRight = canvas.scrollX() + canvas.scrollW();
                if (!isModalOpen() && scrollPane.isScrollY()
                        && x >= srRight - 10f && x <= srRight
                        && topY >= canvas.scrollTopY() && topY <= canvas.scrollTopY() + canvas.scrollH()) {
                    return false;
                }
                // The press state is set before hit testing, so the pressed look appears on the
                // next rebuild.
                canvas.setPointer(x, topY, true);
                localUiDirty = true;
                FleetCanvas.HitBox hb = canvas.findHit(x, topY);
                // A miss clears the press, blurs both inputs and leaves the event unhandled.
                if (hb == null) { canvas.setPointer(x, topY, false); blurChat(); return false; }
                dispatchHit(hb);
                // Returning true makes Scene2D deliver the matching touchUp to this listener.
                return true;
            }
            @Override public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (canvas.setPointer(x, getHeight() - y, true)) localUiDirty = true;
            }
            @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                float topY = getHeight() - y;
                // touchUp always clears the press and refreshes the cursor at the release point.
                canvas.setPointer(x, topY, false);
                localUiDirty = true;
                updateCursor(x, topY);
            }
            @Override public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY) {
                return handleScroll(amountY);
            }
            @Override public boolean keyTyped(InputEvent event, char character) {
                return handleChar(character);
            }
            @Override public boolean keyDown(InputEvent event, int keycode) {
                return handleKeyDown(keycode);
            }
        });
    }

    private void updateCursor(float x, float topY) {
        FleetCanvas.HitBox hb = canvas.findHit(x, topY);
        // Text inputs get the I-beam and other interactive kinds get the hand. Non-interactive
        // hits and empty space get the arrow.
        Cursor.SystemCursor next = hb == null ? Cursor.SystemCursor.Arrow
                : FleetHitKind.isTextInput(hb.kind) ? Cursor.SystemCursor.Ibeam
                : FleetHitKind.isInteractive(hb.kind) ? Cursor.SystemCursor.Hand
                : Cursor.SystemCursor.Arrow;
        setCursor(next);
    }

    private void setCursor(Cursor.SystemCursor next) {
        if (next != activeCursor) {
            activeCursor = next;
            // Skips the platform call when no graphics backend exists.
            if (Gdx.graphics != null) Gdx.graphics.setSystemCursor(next);
        }
    }

    private boolean handleScroll(float amountY) {
        // Wheel deltas smaller than 0.01 are ignored.
        if (Math.abs(amountY) < 0.01f) return false;
        int dir = amountY > 0f ? 1 : -1;
        // While the palette is open, the wheel moves its highlight one step per event whatever the
        // amount, and the event is always consumed.
        if (jump.isOpen()) { localUiDirty |= jump.step(dir, currentSnapshot); return true; }
        float mx = canvas.mouseX(), my = canvas.mouseY();
        // An absent pointer (x below 0) counts as inside the region, so the wheel still scrolls
        // after resetPointer.
        boolean inRegion = mx < 0f
                || (mx >= canvas.scrollX() && mx <= canvas.scrollX() + canvas.scrollW()
                && my >= canvas.scrollTopY() && my <= canvas.scrollTopY() + canvas.scrollH());
        if (inRegion && scrollPane.isScrollY()) {
            // Each wheel unit is 64 px, so an amountY of 1.5 scrolls 96 px.
            scrollPane.scrollByPixels(amountY * 64f);
            return true;
        }
        return false;
    }

    private boolean handleKeyDown(int keycode) {
        boolean curTheater = currentSnapshot != null && currentSnapshot.shell != null
                && currentSnapshot.shell.theater;
        // F11 toggles theater.
        if (keycode == Input.Keys.F11) {
            // F11 is checked before any keyboard-capture test, so it toggles theater even while
            // typing or while a modal is open.
            if (actions != null) actions.setTheater(!curTheater);
            return true;
        }
        if (keycode == Input.Keys.ESCAPE) {
            // Escape unwinds: chat, search, modals, drawers, theater, then back to the grid.
            if (chat.focused()) { chat.setFocused(false); localUiDirty = true; return true; }
            if (search.focused()) {
                // When clear reports a change, the filter is re-applied so the list no longer
                // reflects the old query.
                if (search.clear() && actions != null) applySearchFilter();
                search.setFocused(false);
                localUiDirty = true; return true;
            }
            if (currentSnapshot != null && currentSnapshot.mainQuestModal != null
                    && currentSnapshot.mainQuestModal.isOpen()) {
                // The modal's open state comes from the snapshot, so cancellation is requested
                // from the actions rather than changed here.
                if (actions != null) actions.cancelMainQuestModal();
                return true;
            }
            if (isPickerOpen()) {
                // The picker's search text is discarded together with the picker.
                search.clear(); search.setFocused(false);
                if (actions != null) actions.closeCatalogPicker();
                localUiDirty = true; return true;
            }
            if (jump.isOpen() || lootModalOpen) {
                // Closes both local overlays at once.
                jump.setOpen(false); lootModalOpen = false; localUiDirty = true; return true;
            }
            // Dismiss open drawers before navigating back.
            if (currentSnapshot != null && currentSnapshot.roster != null
                    && currentSnapshot.roster.addPool != null) {
                if (actions != null) actions.closeAddPool();
                return true;
            }
            if (currentSnapshot != null && currentSnapshot.pool != null
                    && currentSnapshot.pool.partyDrawerSeat >= 0) {
                if (actions != null) {
                    actions.openMemberSwap(currentSnapshot.pool.poolId, -1);
                }
                return true;
            }
            if (curTheater && actions != null) { actions.setTheater(false); return true; }
            // Let the event reach the Scene2D actor stack for global/menu Esc.
            if (currentSnapshot != null && currentSnapshot.shell != null
                    && currentSnapshot.shell.route == FleetRoute.POOL
                    && currentSnapshot.pool != null
                    && currentSnapshot.pool.heroSlot >= 0
                    && currentSnapshot.pool.handover
                    == xyz.torravia.multi.ui.fleet.model.HandoverMode.FULL_MANUAL) {
                // Only a Pool route with a hero slot under FULL_MANUAL handover returns false
                // here; every other Escape reaching this point ends in backToGrid.
                return false;
            }
            if (actions != null) actions.backToGrid();
            return true;
        }
        // SYM counts alongside both Control keys as the shortcut modifier. Without an input
        // backend there is no modifier.
        boolean ctrlOrCmd = Gdx.input != null && (Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)
                || Gdx.input.isKeyPressed(Input.Keys.CONTROL_RIGHT) || Gdx.input.isKeyPressed(Input.Keys.SYM));
        if (ctrlOrCmd && keycode == Input.Keys.V) {
            // A missing app or clipboard yields a null clip.
            String clip = Gdx.app != null && Gdx.app.getClipboard() != null
                    ? Gdx.app.getClipboard().getContents() : null;
            // Chat takes the paste first, and a search paste also re-applies the filter. With no
            // focused input, V falls through the later checks and ends unhandled.
            if (chat.focused() && chat.paste(clip)) { localUiDirty = true; return true; }
            if (search.focused() && search.paste(clip)) { applySearchFilter(); return true; }
        }
        if (ctrlOrCmd && keycode == Input.Keys.J) {
            blurChat();
            jump.setOpen(!jump.isOpen());
            localUiDirty = true;
            return true;
        }
        if (ctrlOrCmd && keycode == Input.Keys.B) {
            // The mode is advanced locally for the next rebuild and also reported to the actions,
            // matching the sidebar hit box.
            canvas.setLeftSidebarMode(canvas.leftSidebarMode().next());
            if (actions != null) actions.cycleLeftSidebarMode();
            localUiDirty = true;
            return true;
        }
        if (ctrlOrCmd && keycode == Input.Keys.I) {
            canvas.setRightInspectorMode(canvas.rightInspectorMode().next());
            if (actions != null) actions.cycleRightInspectorMode();
            localUiDirty = true;
            return true;
        }
        // ↑/↓ step the overview's selected pool.
        if (!jump.isOpen() && !capturesKeyboard() && currentSnapshot != null
                && currentSnapshot.shell != null
                && currentSnapshot.shell.route == FleetRoute.OVERVIEW
                && (keycode == Input.Keys.UP || keycode == Input.Keys.DOWN)) {
            stepOverviewPool(keycode == Input.Keys.UP ? -1 : 1);
            return true;
        }
        // While the jump palette is open, ↑/↓ steps the highlighted result.
        if (jump.isOpen() && (keycode == Input.Keys.UP || keycode == Input.Keys.DOWN)) {
            localUiDirty |= jump.step(keycode == Input.Keys.UP ? -1 : 1, currentSnapshot);
            return true;
        }
        // Alt+[ / Alt+] cycle pools.
        boolean alt = Gdx.input != null && (Gdx.input.isKeyPressed(Input.Keys.ALT_LEFT)
                || Gdx.input.isKeyPressed(Input.Keys.ALT_RIGHT));
        if (alt && (keycode == Input.Keys.LEFT_BRACKET || keycode == Input.Keys.RIGHT_BRACKET)) {
            // [ goes back one pool and ] goes forward one.
            if (actions != null) actions.cyclePool(keycode == Input.Keys.LEFT_BRACKET ? -1 : 1);
            return true;
        }
        // Unhandled keys return false so that other listeners can act on them.
        return false;
    }

    private boolean handleChar(char character) {
        // The jump palette takes every typed character while open.
        if (jump.isOpen()) { localUiDirty |= jump.onChar(character, currentSnapshot, actions); return true; }
        // Enter leaves the search box; other characters edit the query.
        if (search.focused()) {
            // Enter only blurs the search box, because the filter was already applied as each
            // character was typed.
            if (character == '\n' || character == '\r') { search.setFocused(false); localUiDirty = true; }
            else if (search.type(character)) applySearchFilter();
            return true;
        }
        // Without chat focus, the character is left unhandled.
        if (!chat.focused()) return false;
        // Both \n and \r send, so either newline form from the platform works.
        if (character == '\n' || character == '\r') sendChat();
        else if (chat.type(character)) localUiDirty = true;
        return true;
    }

    /**
     * Defaults to a no-op so dispatchHit can call it without a null check; the setter restores the
     * no-op when given null.
     */
    private IntConsumer diagnosticsHandler = k -> {};
    /** Receives Terminal logs hit boxes; mirrors {@link #diagnosticsHandler}. */
    private Consumer<FleetCanvas.HitBox> terminalLogsHitHandler = hb -> {};
    public void setDiagnosticsHandler(IntConsumer h) {
        diagnosticsHandler = h != null ? h : k -> {};
    }
    /** Wired alongside {@link #setDiagnosticsHandler}. */
    public void setTerminalLogsHitHandler(Consumer<FleetCanvas.HitBox> h) {
        terminalLogsHitHandler = h != null ? h : hb -> {};
    }

    /** Sends the query to the open catalog picker, otherwise to the filter selection. */
    private void applySearchFilter() {
        // Marked dirty before the null check, so the search box redraws even without actions.
        localUiDirty = true;
        if (actions == null) return;
        // The picker receives the raw text, while the filter gets a key. Empty text selects "all",
        // and "abc" becomes "search:abc".
        if (isPickerOpen()) actions.searchCatalogPicker(search.text());
        else actions.selectFilter(search.text().isEmpty() ? "all" : "search:" + search.text());
    }

    private void sendChat() {
        // A null result from take sends nothing, but the composer is still redrawn.
        String m = chat.take();
        localUiDirty = true;
        if (m != null && actions != null && FleetChatInput.availableIn(currentSnapshot)) {
            // Sent on the channel selected in the snapshot's pool chat.
            actions.sendChat(currentSnapshot.pool.chat.selectedChannel, m);
        }
    }

    /**
     * Handles UI-chrome state (chat and search focus, jump and loot modals, sidebar modes) here;
     * every other {@link FleetCanvas.HitBox#kind} goes to {@link FleetActionHits#forward}.
     */
    private void dispatchHit(FleetCanvas.HitBox hb) {
        // Blur the chat on clicks other than chat focus (41) and send (36).
        if (hb.kind != 41 && hb.kind != 36) chat.setFocused(false);
        // Blur search on clicks other than its focus (79, 109) and clear (80, 110) controls.
        if (hb.kind != 79 && hb.kind != 80
                && hb.kind != 109 && hb.kind != 110) {
            search.setFocused(false);
        }
        // Terminal logs entry opens the screen.
        if (hb.kind == 192) {
            setTerminalLogsActive(true);
            terminalLogsHitHandler.accept(hb);
            return;
        }
        // While the logs screen is open, its controls go to the handlers.
        if (FleetHitKind.isTerminalLogsHit(hb.kind)) {
            // These three kinds also pin the view to the newest entry before the handlers run;
            // every logs hit reaches both handlers.
            if (hb.kind == 200
                    || hb.kind == 194
                    || hb.kind == 193) scrollLogsToBottom();
            diagnosticsHandler.accept(hb.kind);
            terminalLogsHitHandler.accept(hb);
            return;
        }
        // Route navigation leaves the logs screen.
        if (hb.kind >= 1 && hb.kind <= 10) setTerminalLogsActive(false);
        // Chat focus.
        if (hb.kind == 41) {
            // Focus is granted only when chat is available; otherwise the click leaves chat
            // unfocused.
            if (chat.setFocused(FleetChatInput.availableIn(currentSnapshot))) localUiDirty = true;
            return;
        }
        // Search focus.
        if (hb.kind == 79
                || hb.kind == 109) {
            if (search.setFocused(true)) localUiDirty = true;
            return;
        }
        // Search clear.
        if (hb.kind == 80
                || hb.kind == 110) {
            search.clear(); search.setFocused(false);
            applySearchFilter();
            return;
        }
        // Open the jump palette.
        if (hb.kind == 19) {
            jump.setOpen(true);
            localUiDirty = true;
            return;
        }
        // Close the jump palette and loot modal.
        if (hb.kind == 20) {
            jump.setOpen(false); lootModalOpen = false; localUiDirty = true;
            return;
        }
        // Clears the search box, then keeps dispatching.
        if (hb.kind == 102) { search.clear(); search.setFocused(false); }
        if (hb.kind == 44) {
            // Palette row pick fires its action and closes.
            setTerminalLogsActive(false);
            // The logs close first, so the picked destination is shown instead of the logs body.
            localUiDirty |= jump.pickAndClose(hb.intArg, currentSnapshot, actions);
            return;
        }
        // Opens the loot modal.
        if (hb.kind == 38) { lootModalOpen = true; localUiDirty = true; return; }
        // Roster bench pagination.
        if (hb.kind == 51 && benchPage > 0) { benchPage--; localUiDirty = true; return; }
        if (hb.kind == 52) { benchPage++; localUiDirty = true; return; }
        // Sidebar mode cycles are applied locally and also forwarded to the actions.
        if (hb.kind == 201) {
            canvas.setLeftSidebarMode(canvas.leftSidebarMode().next());
            localUiDirty = true;
            if (actions != null) actions.cycleLeftSidebarMode();
            return;
        }
        if (hb.kind == 202) {
            canvas.setRightInspectorMode(canvas.rightInspectorMode().next());
            localUiDirty = true;
            if (actions != null) actions.cycleRightInspectorMode();
            return;
        }
        // Without actions, every remaining kind is dropped.
        if (actions == null) return;

        // Closes the logs and the palette locally, then still forwards the hit.
        if (hb.kind == 11) {
            setTerminalLogsActive(false);
            jump.setOpen(false); localUiDirty = true;
        }

        if (hb.kind == 36) {
            sendChat();
        } else {
            // Every kind not consumed above reaches FleetActionHits.forward together with the
            // current snapshot.
            FleetActionHits.forward(hb, actions, currentSnapshot);
        }
    }

    /** Brings the newest diagnostic into view. */
    private void scrollLogsToBottom() {
        // The visual scroll is read back right away, so the canvas matches the pane before the
        // next rebuild.
        scrollPane.requestScrollToBottom();
        canvas.setScrollY(Math.max(0f, scrollPane.getVisualScrollY()));
        localUiDirty = true;
    }

    private void stepOverviewPool(int dir) {
        // Does nothing without actions, overview data or a pool list.
        if (actions == null || currentSnapshot == null || currentSnapshot.overview == null
                || currentSnapshot.overview.allPools == null) return;
        List<PoolCard> pools = currentSnapshot.overview.allPools;
        if (pools.isEmpty()) return;
        String activeId = currentSnapshot.overview.selectedOverviewPoolId;
        // If the selected id is null or not in the list, index 0 is used, so DOWN selects the
        // second pool and UP keeps the first.
        int idx = 0;
        for (int i = 0; i < pools.size(); i++) {
            if (pools.get(i).id.equals(activeId)) { idx = i; break; }
        }
        // Clamped, not wrapped: with 3 pools, DOWN from index 2 stays on 2 and UP from 0 stays on
        // 0, and the selection is re-sent either way.
        int next = Math.max(0, Math.min(pools.size() - 1, idx + dir));
        actions.selectOverviewPool(pools.get(next).id);
        localUiDirty = true;
    }

    /**
     * Releases the stage's own resources first, then the icon and QR textures created in the
     * constructor.
     */
    @Override public void dispose() {
        super.dispose();
        fleetIcons.dispose();
        qrTexture.dispose();
    }
}
