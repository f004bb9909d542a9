package s3.xyz.torravia.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.TimeUtils;

import s3.xyz.torravia.ui.hud.HudAtlas;
import s3.xyz.torravia.ui.hud.HudCatalog;
import s3.xyz.torravia.ui.hud.HudDrawMath;
import s3.xyz.torravia.ui.hud.HudSelection;
import s3.xyz.torravia.ui.hud.PressAnimator;

/**
 * The on-screen virtual joystick, as a scene2d {@link Actor} on the {@link OverlayStage}: a fixed ring
 * with a knob that follows the finger and snaps back to centre on release, driving the pad through
 * {@link VirtualJoystick}.
 *
 * <p>When {@code hudAtlas} holds a {@code "joystick"} element, the ring and knob are drawn from its
 * {@code idle} / {@code knob} cells (the knob switching through {@code press} / {@code release} while
 * held) instead of the procedural Pixmap discs, which remain the fallback.
 */
final class JoystickActor extends Actor {

    /** Pad radius in logical pixels. */
    static final float RADIUS = 44f;

    /**
     * The knob travels at most RADIUS - KNOB = 24 units from the centre, so it stays inside the
     * ring.
     */
    private static final float KNOB = 20f;   // knob radius
    private static final int TEXTURE_PX = 256;

    // Alphas for the catalogue art: the ring at rest and while held, and the knob.
    private static final float RING_ALPHA_IDLE = 0.55f;
    private static final float RING_ALPHA_HELD = 0.80f;
    private static final float KNOB_ALPHA = 0.85f;

    private final VirtualJoystick stick;
    private final Texture ring;
    private final Texture knob;
    private final Pixmap ringPixmap;   // kept for dispose
    private final Pixmap knobPixmap;

    private final HudAtlas hudAtlas;
    /**
     * With no joystick element the fixed Pixmap discs are drawn instead.
     */
    private final HudCatalog.Element art;   // null when there is no joystick element
    private final PressAnimator knobPress;  // null unless the element carries both press and release

    private float knobX, knobY;             // knob offset from the ring centre
    private int grabPointer = -1;           // -1 = finger off the ring
    private int grabButton = -1;

    JoystickActor(VirtualJoystick stick, HudAtlas hudAtlas) {
        this.stick = stick;
        this.hudAtlas = hudAtlas;
        this.art = hudAtlas == null ? null : hudAtlas.catalog.element("joystick");
        setSize(RADIUS * 2f, RADIUS * 2f);

        if (art == null) {
            // circle() hands back its Pixmap through this one-slot array; it is read after each
            // call, so the same array serves both.
            Pixmap[] holder = new Pixmap[1];
            ring = circle(new Color(1f, 1f, 1f, 0.22f), new Color(1f, 1f, 1f, 0.55f), holder);
            ringPixmap = holder[0];
            knob = circle(new Color(1f, 1f, 1f, 0.55f), new Color(1f, 1f, 1f, 0.85f), holder);
            knobPixmap = holder[0];
            knobPress = null;
        } else {
            // The catalogue art draws through the atlas, so no textures or pixmaps are owned here
            // and dispose skips the nulls.
            ring = knob = null;
            ringPixmap = knobPixmap = null;
            // Without both states the knob stays on its base art.
            HudCatalog.State press = art.state("press");
            HudCatalog.State release = art.state("release");
            knobPress = (press != null && release != null)
                    ? new PressAnimator(press.clip, release.clip) : null;
        }

        addListener(new InputListener() {
            @Override public boolean touchDown(InputEvent e, float x, float y, int pointer, int button) {
                // A second finger is still consumed while one has the stick, so it neither moves
                // the knob nor reaches actors below.
                if (grabPointer != -1) return true;
                grabPointer = pointer;
                grabButton = button;
                follow(x, y);
                return true;
            }

            @Override public void touchDragged(InputEvent e, float x, float y, int pointer) {
                if (pointer == grabPointer) follow(x, y);
            }

            @Override public void touchUp(InputEvent e, float x, float y, int pointer, int button) {
                // Only the release of the finger and button that grabbed the stick lets go.
                if (pointer != grabPointer || button != grabButton) return;
                reset();
            }
        });
    }

    // Move the knob under the finger (clamped to the ring) and report the direction to the pad.
    private void follow(float touchX, float touchY) {
        // Touch coordinates are local to the actor, whose centre is at (RADIUS, RADIUS).
        float dx = touchX - RADIUS, dy = touchY - RADIUS;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        float max = RADIUS - KNOB;
        // Past the knob's travel the offset is scaled back onto the limit circle, so the pad value
        // never exceeds length 1: a drag 48 units right gives dx=24 and move(1, 0).
        if (dist > max) { dx *= max / dist; dy *= max / dist; }
        knobX = dx;
        knobY = dy;
        stick.move(dx / max, dy / max);   // GL coords (y up)
    }

    /** Snap the knob back to centre and release the pad. */
    void reset() {
        knobX = knobY = 0f;
        // -1 again marks the stick free for the next touchDown.
        grabButton = grabPointer = -1;
        stick.release();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(1f, 1f, 1f, parentAlpha);
        if (art == null) {
            batch.draw(ring, getX(), getY(), RADIUS * 2f, RADIUS * 2f);  // fixed; does not follow the finger
            batch.draw(knob, getX() + RADIUS + knobX - KNOB, getY() + RADIUS + knobY - KNOB, KNOB * 2f, KNOB * 2f);
            return;
        }
        boolean engaged = grabPointer != -1;

        // Backing ring: fixed, brighter while held.
        HudCatalog.State idle = art.state("idle");
        if (idle != null) {
            batch.setColor(1f, 1f, 1f, parentAlpha * (engaged ? RING_ALPHA_HELD : RING_ALPHA_IDLE));
            drawCatalogCell(batch, idle, idle.clip.cellAt(0), getX(), getY(), RADIUS * 2f, RADIUS * 2f);
        }

        // Knob: follows the finger; knobX/Y are zero while not engaged, so it draws at the ring centre.
        HudCatalog.State knobState = art.state("knob");
        if (knobState == null) return;
        int knobCell = knobState.clip.cellAt(0);
        if (knobPress != null) {
            // The animator is fed every frame with the held state and a millisecond clock; it
            // picks the press or release cell.
            knobPress.update(engaged, true, TimeUtils.nanoTime() / 1_000_000L);
            HudSelection.BaseState base = HudSelection.selectBaseState(knobPress);
            HudCatalog.State pressedState = art.state(base.stateId);
            if (pressedState != null) {
                knobState = pressedState;
                // A negative cell from the selection means the state's first cell is used.
                knobCell = base.cell >= 0 ? base.cell : pressedState.clip.cellAt(0);
            }
        }
        float centreX = getX() + RADIUS + knobX;
        float centreY = getY() + RADIUS + knobY;
        batch.setColor(1f, 1f, 1f, parentAlpha * KNOB_ALPHA);
        drawCatalogCell(batch, knobState, knobCell, centreX - KNOB, centreY - KNOB, KNOB * 2f, KNOB * 2f);
    }

    /** One cell of a state, scaled to fit and centred in the rect. */
    private void drawCatalogCell(Batch batch, HudCatalog.State state, int cell,
                                 float rectX, float rectY, float rectW, float rectH) {
        TextureRegion region = hudAtlas.cellRegion(state, cell);
        // Rect values are truncated to whole units before fitting.
        float scale = HudDrawMath.fitScale((int) rectW, (int) rectH, state.designWidth, state.designHeight);
        float drawW = HudDrawMath.drawWidth(state.frameWidth, hudAtlas.catalog.pixelDensity, scale);
        float drawH = HudDrawMath.drawHeight(state.frameHeight, hudAtlas.catalog.pixelDensity, scale);
        float drawX = HudDrawMath.centeredX((int) rectX, (int) rectW, drawW);
        float drawY = HudDrawMath.centeredY((int) rectY, (int) rectH, drawH);
        batch.draw(region, drawX, drawY, drawW, drawH);
    }

    void dispose() {
        if (ring != null) ring.dispose();
        if (knob != null) knob.dispose();
        if (ringPixmap != null) ringPixmap.dispose();
        if (knobPixmap != null) knobPixmap.dispose();
    }

    // A filled circle with an edge, as a texture; the pixmap is handed back for disposal.
    private static Texture circle(Color fill, Color edge, Pixmap[] pixmapOut) {
        Pixmap pixmap = new Pixmap(TEXTURE_PX, TEXTURE_PX, Pixmap.Format.RGBA8888);
        int centre = TEXTURE_PX / 2;
        // With blending off the inner fill overwrites the edge colour instead of mixing with it,
        // leaving an 8-pixel ring of the edge colour.
        pixmap.setBlending(Pixmap.Blending.None); // overwrite rather than blend
        pixmap.setColor(edge);
        pixmap.fillCircle(centre, centre, centre - 1);
        pixmap.setColor(fill);
        pixmap.fillCircle(centre, centre, centre - 1 - 8);
        // The texture's data keeps the pixmap rather than owning it, so the caller disposes the
        // pixmap.
        Texture texture = new Texture(new PixmapTextureData(pixmap, null, false, false, true));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        pixmapOut[0] = pixmap;
        return texture;
    }
}
