/*
 * A draggable scene2d actor that draws an animated bubble with a count badge, a disconnected alert
 * and a row of per-session state pips. Touches go through BubbleDragTracker: a drag moves the
 * actor, and on release BubblePlacement snaps it to an edge whose edge and vertical ratio are
 * saved to BubblePositionStore. A release without a drag fires the TapListener. BubbleIdleFade
 * drives a resting state in which draw slides and fades only the rendered blob toward its edge.
 * restOffsetX records that slide so hit and touchDown map touches onto the drawn spot.
 */
package xyz.torravia.multi.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * Floating session bubble: frame-animated sprite, draggable, edge-snapped.
 * Position survives restarts via {@link BubblePositionStore}.
 */
public final class FloatingBubble extends Actor {
    private static final float EDGE_PAD_X = 9f;
    private static final float EDGE_PAD_BOTTOM = 10f;
    private static final float EDGE_PAD_TOP = 6f;
    private static final float PIP_SIZE = 5f;
    private static final float PIP_GAP = 1.5f;
    private static final float PIP_RING_SIZE = PIP_SIZE + 2.5f;
    private static final float PIP_OFFSET_BELOW = 3f;

    /** Receives taps on the bubble (presses that did not turn into a drag). */
    public interface TapListener {
        void onTap();
    }

    private final InstanceArt art;
    private final SessionArt sessionArt;
    private final BubblePositionStore positionStore;
    private final TapListener tapListener;
    /**
     * It starts as an empty array rather than null, so draw's length check works before any
     * refreshSessions call.
     */
    private SessionCardModel[] cards = new SessionCardModel[0];
    /**
     * 0 means no active slot; the badge then falls back to openCount.
     */
    private int activeSlot = 0;
    private int openCount;
    private boolean anyDisconnected;

    private final BubbleDragTracker tracker = new BubbleDragTracker(8f);
    /**
     * -1 means no press is in progress. A press time selects the press animation and counts as
     * held for the idle fade.
     */
    private long pressStartMs = -1L;
    /**
     * -1 means no release animation is running; currentFrame resets it to -1 once the animation
     * has finished.
     */
    private long releaseStartMs = -1L;
    private final BubbleIdleFade idleFade = new BubbleIdleFade(TimeUtils.millis());
    /**
     * These are recorded by applySavedPosition and used by draw as the slide and pip bounds.
     * snapAndSave reads fresh insets from Gdx.graphics but does not update these fields.
     */
    private float safeInsetLeft;
    private float safeInsetRight;
    /** Current sail offset of the drawn blob, recorded in draw(). */
    private float restOffsetX;

    public FloatingBubble(InstanceArt art, BubblePositionStore positionStore, TapListener tapListener) {
        // Passing a null SessionArt means draw never shows the state pips.
        this(art, null, positionStore, tapListener);
    }

    public FloatingBubble(InstanceArt art, SessionArt sessionArt, BubblePositionStore positionStore,
                          TapListener tapListener) {
        this.art = art;
        this.sessionArt = sessionArt;
        this.positionStore = positionStore;
        this.tapListener = tapListener;
        setSize(art.bubbleDesignSize, art.bubbleDesignSize);

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // x is actor-local; the current sail offset is subtracted so
                // the grab point matches the actor's own position.
                tracker.down(x - restOffsetX, y, event.getStageX(), event.getStageY());
                // Stamping the press time starts the press animation and cancels any release
                // animation still playing.
                pressStartMs = TimeUtils.millis();
                releaseStartMs = -1L;
                // A touch lands even on a faded bubble — it wakes visibly,
                // then the gesture proceeds as usual.
                idleFade.wake(pressStartMs);
                restOffsetX = 0f; // gestures start on the fully awake blob
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // A null result means the tracker reports no new position yet, so the actor stays
                // where it is.
                float[] moved = tracker.dragged(event.getStageX(), event.getStageY());
                if (moved != null) {
                    setPosition(moved[0], moved[1]);
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                pressStartMs = -1L;
                releaseStartMs = TimeUtils.millis();
                // Only DRAG_END snaps and saves. Every other release value is treated as a tap,
                // and that tap is dropped if no listener was given.
                if (tracker.up() == BubbleDragTracker.Release.DRAG_END) {
                    snapAndSave();
                } else if (tapListener != null) {
                    tapListener.onTap();
                }
            }
        });
    }

    /** Place the bubble at its saved position. */
    public void applySavedPosition(float worldWidth, float worldHeight,
                                   float insetLeft, float insetRight,
                                   float insetTop, float insetBottom) {
        this.safeInsetLeft = insetLeft;
        this.safeInsetRight = insetRight;
        // Each margin is the larger of the safe inset and the edge pad; a zero left inset gives 9.
        float effLeft = Math.max(insetLeft, EDGE_PAD_X);
        float effRight = Math.max(insetRight, EDGE_PAD_X);
        float effTop = Math.max(insetTop, EDGE_PAD_TOP);
        float effBottom = Math.max(insetBottom, EDGE_PAD_BOTTOM);
        BubblePositionStore.Saved saved = positionStore.load();
        // With a world width of 400 and a bubble width of 64, the right edge gives x = 400 - 9 -
        // 64 = 327.
        float x = saved.edge == BubblePlacement.Edge.LEFT
                ? effLeft
                : worldWidth - effRight - getWidth();
        float y = BubblePlacement.fromVerticalRatio(saved.verticalRatio, getHeight(), worldHeight,
                effTop, effBottom);
        setPosition(x, y);
    }

    /**
     * Apply the open-session count and disconnected state. {@code anyDisconnected}
     * overlays the alert icon.
     */
    public void refresh(int openCount, boolean anyDisconnected) {
        this.openCount = openCount;
        this.anyDisconnected = anyDisconnected;
    }

    /**
     * Apply the full card model for the bubble state pips + active badge.
     * A null array keeps the previous cards.
     */
    public void refreshSessions(SessionCardModel[] cards, int activeSlot, int openCount, boolean anyDisconnected) {
        // The active slot and counts are always replaced, even when the cards array is kept.
        this.cards = cards != null ? cards : this.cards;
        this.activeSlot = activeSlot;
        this.openCount = openCount;
        this.anyDisconnected = anyDisconnected;
    }

    /**
     * Advance idle awareness; call once per frame before draw. An in-progress
     * press counts as held.
     */
    public void updateIdle(long nowMs, boolean held) {
        // The fade is held if the caller asks for it or if a press is still down.
        idleFade.update(nowMs, held || pressStartMs >= 0L);
    }

    /**
     * A real interaction happened elsewhere: wake fully and reset the idle
     * clock. Clearing restOffsetX makes the next touchDown land on the fully
     * awake, un-sailed blob.
     */
    public void wakeIdle(long nowMs) {
        idleFade.wake(nowMs);
        restOffsetX = 0f;
    }

    /** Whether the bubble currently sits on the right half of the screen. */
    public boolean isOnRightEdge(float worldWidth) {
        // A bubble centred exactly on the midline counts as left.
        return getX() + getWidth() * 0.5f > worldWidth * 0.5f;
    }

    private void snapAndSave() {
        // getStage is dereferenced without a check; this method is reached only from touchUp,
        // which fires while the actor is on a stage.
        float worldWidth = getStage().getViewport().getWorldWidth();
        float worldHeight = getStage().getViewport().getWorldHeight();
        // The scale converts device-pixel safe insets to world units. For example, 1920 px over a
        // world height of 640 gives 3, so a 48 px inset becomes 16.
        float pxPerWorld = Gdx.graphics.getHeight() / worldHeight;
        float insetLeft = Math.max(insetWorld(Gdx.graphics.getSafeInsetLeft(), pxPerWorld), EDGE_PAD_X);
        float insetRight = Math.max(insetWorld(Gdx.graphics.getSafeInsetRight(), pxPerWorld), EDGE_PAD_X);
        float insetTop = Math.max(insetWorld(Gdx.graphics.getSafeInsetTop(), pxPerWorld), EDGE_PAD_TOP);
        float insetBottom = Math.max(insetWorld(Gdx.graphics.getSafeInsetBottom(), pxPerWorld), EDGE_PAD_BOTTOM);
        BubblePlacement.Position pos = BubblePlacement.snap(
                getX(), getY(), getWidth(), getHeight(),
                worldWidth, worldHeight,
                insetLeft, insetRight, insetTop, insetBottom,
                108f);
        setPosition(pos.x, pos.y);
        // The ratio uses the same clamped top and bottom margins as applySavedPosition. Keeping
        // them the same lets a saved position load back to the same y.
        float ratio = BubblePlacement.verticalRatio(pos.y, getHeight(), worldHeight,
                insetTop, insetBottom);
        positionStore.save(pos.edge, ratio);
    }

    private static float insetWorld(int insetPx, float pxPerWorld) {
        // A zero or negative inset, or a zero scale, yields 0, so the edge pad wins in the
        // caller's max.
        return insetPx > 0 && pxPerWorld > 0f ? insetPx / pxPerWorld : 0f;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Same offset as in draw(): a touch lands where the blob was drawn.
        return super.hit(x - restOffsetX, y, touchable);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Stage stage = getStage();
        // Without a stage, the actor's right edge stands in for the world width.
        float worldWidth = stage != null ? stage.getViewport().getWorldWidth() : getX() + getWidth();
        float edgeLeft = safeInsetLeft;
        float edgeRight = worldWidth - safeInsetRight;
        boolean onRight = isOnRightEdge(worldWidth);
        float rest = idleFade.restAmount(TimeUtils.millis());
        // While resting, only the drawn blob and its badges slide toward the
        // edge; the actor itself keeps its position.
        float restX = BubbleIdleFade.restX(onRight, getWidth(), 22f, edgeLeft, edgeRight);
        // The offset is the slide toward restX scaled by rest. At x = 300, restX = 360 and rest
        // 0.5, the blob is drawn 30 to the right.
        restOffsetX = (restX - getX()) * rest;
        float x = getX() + restOffsetX;
        float y = getY();
        float w = getWidth();
        float h = getHeight();

        // Only the blob is faded by the idle alpha; the tint is reset right after, so the badges
        // draw at parent alpha.
        batch.setColor(1f, 1f, 1f, parentAlpha * BubbleIdleFade.alpha(rest));
        TextureRegion frame = currentFrame();
        batch.draw(frame, x, y, w, h);
        batch.setColor(1f, 1f, 1f, parentAlpha);

        // An active slot takes priority over the open count for the badge number.
        int badgeNumber = activeSlot > 0 ? activeSlot : openCount;
        if (badgeNumber > 0) {
            TextureRegion badge = art.icon(SessionViewStyle.countIconName(badgeNumber));
            if (badge != null) {
                // The badge is 44% of the bubble width, overlapping the top-right corner. On the
                // right edge it moves toward the lower-left corner in proportion to rest; a width
                // of 64 gives a size of 28.16.
                float badgeSize = w * 0.44f;
                float bx = x + w - badgeSize * 0.72f;
                float by = y + h - badgeSize * 0.68f;
                if (onRight) {
                    bx += (x - badgeSize * 0.28f - bx) * rest;
                    by += (y - badgeSize * 0.10f - by) * rest;
                }
                batch.draw(badge, bx, by, badgeSize, badgeSize);
            }
        }
        if (anyDisconnected) {
            TextureRegion alert = art.icon("alert");
            if (alert != null) {
                float alertSize = w * 0.38f;
                // The alert overlaps the top-left corner. On the left edge it moves toward the
                // lower-right corner in proportion to rest, the mirror of the badge.
                float ax = x - alertSize * 0.22f;
                float ay = y + h - alertSize * 0.72f;
                if (!onRight) {
                    ax += (x + w - alertSize * 0.78f - ax) * rest;
                    ay += (y - alertSize * 0.10f - ay) * rest;
                }
                batch.draw(alert, ax, ay, alertSize, alertSize);
            }
        }
        if (sessionArt != null && cards.length > 0) {
            int n = cards.length;
            // Three pips give a row of 3 * 5 + 2 * 1.5 = 18 wide, centred under the drawn blob.
            float totalW = n * PIP_SIZE + (n - 1) * PIP_GAP;
            float startX = x + (w - totalW) * 0.5f;
            // The row is clamped to stay 1 inside the safe edges, so pips under an edge-snapped or
            // resting blob stay on screen.
            startX = Math.max(edgeLeft + 1f, Math.min(edgeRight - 1f - totalW, startX));
            float pipY = y - PIP_OFFSET_BELOW - PIP_SIZE;
            TextureRegion activeRing = sessionArt.icon("pip-active-ring");
            // The ring is 2.5 larger than the pip, so it is shifted out by 1.25 on each side to
            // centre it.
            float ringOffset = (PIP_RING_SIZE - PIP_SIZE) * 0.5f;
            for (int i = 0; i < n; i++) {
                SessionCardModel card = cards[i];
                // A null card leaves a gap, because the x position still counts its index.
                if (card == null) {
                    continue;
                }
                float px = startX + i * (PIP_SIZE + PIP_GAP);
                TextureRegion pip = sessionArt.icon(SessionViewStyle.pipIconName(card.state));
                if (pip != null) {
                    batch.draw(pip, px, pipY, PIP_SIZE, PIP_SIZE);
                }
                if (card.active && activeRing != null) {
                    batch.draw(activeRing, px - ringOffset, pipY - ringOffset, PIP_RING_SIZE, PIP_RING_SIZE);
                }
            }
        }
    }

    private TextureRegion currentFrame() {
        // The press animation plays from the press time for as long as the finger is down.
        if (pressStartMs >= 0L) {
            long elapsed = TimeUtils.timeSinceMillis(pressStartMs);
            return art.bubblePress.frames[art.bubblePress.frameAt(elapsed)];
        }
        if (releaseStartMs >= 0L) {
            long elapsed = TimeUtils.timeSinceMillis(releaseStartMs);
            // When the release animation has finished, the timestamp is cleared and the idle frame
            // is shown until the next press.
            if (elapsed >= art.bubbleRelease.totalDurationMs()) {
                releaseStartMs = -1L;
                return art.bubbleIdle;
            }
            return art.bubbleRelease.frames[art.bubbleRelease.frameAt(elapsed)];
        }
        return art.bubbleIdle;
    }
}
