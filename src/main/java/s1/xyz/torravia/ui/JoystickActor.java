package s1.xyz.torravia.ui;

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

import s1.xyz.torravia.ui.hud.HudAtlas;
import s1.xyz.torravia.ui.hud.HudCatalog;
import s1.xyz.torravia.ui.hud.HudDrawMath;
import s1.xyz.torravia.ui.hud.HudSelection;
import s1.xyz.torravia.ui.hud.PressAnimator;

/**
 * An on-screen joystick overlay. Without catalog art it is drawn as two translucent circles (ring +
 * knob) built from {@link com.badlogic.gdx.graphics.Pixmap}; with a {@code joystick} catalog element it
 * draws that element's cells instead. Dragging moves the knob, clamped to {@code RADIUS - KNOB}, and
 * writes the normalised direction into the {@link VirtualJoystick}. Releasing the grabbing pointer
 * snaps the knob back to centre and releases the stick.
 */
final class JoystickActor extends Actor {
    static final float RADIUS = 44f;
    private static final float KNOB = 20f;

    private static final int TEXTURE_PX = 256;

    /** Alpha of the catalog ring while idle / while held, and of the catalog knob. */
    private static final float RING_ALPHA_IDLE = 0.55f;
    private static final float RING_ALPHA_HELD = 0.80f;
    private static final float KNOB_ALPHA = 0.85f;

    private final VirtualJoystick stick;
    /** Procedural fallback textures. Null in catalog mode. */
    private final Texture ring;
    private final Texture knob;
    private final Pixmap ringPixmap;
    private final Pixmap knobPixmap;
    private final HudAtlas hudAtlas;
    private final HudCatalog.Element art;
    private final PressAnimator knobPress;

    private float knobX;
    private float knobY;
    /** Pointer currently dragging the joystick, -1 when none. */
    private int grabPointer = -1;
    /** Button associated with the grab; used to match the button-up event. */
    private int grabButton = -1;

    /**
     * A null atlas, or an atlas without a joystick element, falls back to the procedural circles.
     */
    JoystickActor(VirtualJoystick stick, HudAtlas hudAtlas) {
        this.stick = stick;
        this.hudAtlas = hudAtlas;
        art = hudAtlas == null ? null : hudAtlas.catalog.element("joystick");
        setSize(RADIUS * 2, RADIUS * 2);
        if (art == null) {
            // A one-element array is reused as an out-parameter; each pixmap is read before the
            // next circle() call overwrites it.
            Pixmap[] holder = new Pixmap[1];
            ring = circle(new Color(1f, 1f, 1f, 0.22f), new Color(1f, 1f, 1f, 0.55f), holder);
            ringPixmap = holder[0];
            knob = circle(new Color(1f, 1f, 1f, 0.55f), new Color(1f, 1f, 1f, 0.85f), holder);
            knobPixmap = holder[0];
            knobPress = null;
        } else {
            ring = null;
            knob = null;
            ringPixmap = null;
            knobPixmap = null;
            HudCatalog.State press = art.state("press");
            HudCatalog.State release = art.state("release");
            // The press animation is only available when both the press and release states exist;
            // otherwise the knob stays on its own cell.
            knobPress = press == null || release == null ? null
                    : new PressAnimator(press.clip, release.clip);
        }

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float px, float py, int pointer, int button) {
                // A second pointer is still consumed (returning true) so it does not fall through
                // to actors underneath.
                if (grabPointer != -1) {
                    // Latch the first pointer; additional fingers must not take over its drag.
                    return true;
                }
                grabPointer = pointer;
                grabButton = button;
                follow(px, py);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float px, float py, int pointer) {
                // Only the latched pointer moves the knob.
                if (pointer != grabPointer) {
                    return;
                }
                follow(px, py);
            }

            @Override
            public void touchUp(InputEvent event, float px, float py, int pointer, int button) {
                // Both pointer and button must match the grab, so a release from another finger
                // leaves the drag alone.
                if (pointer != grabPointer || button != grabButton) {
                    return;
                }
                reset();
            }
        });
    }

    /**
     * Keeps the knob under the pointer but clamped to {@code RADIUS - KNOB}, and publishes the normalised
     * offset. Coordinates are in this actor's local space, origin bottom-left, matching Scene2D.
     */
    private void follow(float px, float py) {
        // The offset is measured from the actor's centre, which is (RADIUS, RADIUS) in local
        // space.
        float dx = px - RADIUS;
        float dy = py - RADIUS;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        // The knob may travel 24 units, so a drag 48 units right is clamped to dx=24 and publishes
        // (1, 0).
        float max = RADIUS - KNOB;
        if (dist > max) {
            dx *= max / dist;
            dy *= max / dist;
        }
        knobX = dx;
        knobY = dy;
        // After clamping, the published components always lie within the unit circle.
        stick.move(dx / max, dy / max);
    }

    void reset() {
        // Clearing the grab lets the next touchDown latch a fresh pointer.
        knobX = knobY = 0f;
        grabPointer = -1;
        grabButton = -1;
        stick.release();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(1f, 1f, 1f, parentAlpha);
        if (art == null) {
            batch.draw(ring, getX(), getY(), RADIUS * 2, RADIUS * 2);
            batch.draw(knob, getX() + RADIUS + knobX - KNOB, getY() + RADIUS + knobY - KNOB, KNOB * 2, KNOB * 2);
            return;
        }

        // Held reflects the latched grab, not what the animator last observed.
        boolean held = grabPointer != -1;
        HudCatalog.State idle = art.state("idle");
        if (idle != null) {
            batch.setColor(1f, 1f, 1f, parentAlpha * (held ? RING_ALPHA_HELD : RING_ALPHA_IDLE));
            drawCatalogCell(batch, idle, idle.clip.cellAt(0L), getX(), getY(), RADIUS * 2, RADIUS * 2);
        }

        HudCatalog.State knobState = art.state("knob");
        if (knobState == null) {
            return;
        }
        int knobCell = knobState.clip.cellAt(0L);
        if (knobPress != null) {
            // The animator is given millisecond time, taken from the nanosecond clock.
            knobPress.update(held, true, TimeUtils.nanoTime() / 1_000_000L);
            HudSelection.BaseState sel = HudSelection.selectBaseState(knobPress);
            HudCatalog.State pressedState = art.state(sel.stateId);
            if (pressedState != null) {
                knobState = pressedState;
                // A negative cell from the selection falls back to the state's first cell.
                knobCell = sel.cell >= 0 ? sel.cell : pressedState.clip.cellAt(0L);
            }
        }

        float cx = getX() + RADIUS + knobX;
        float cy = getY() + RADIUS + knobY;
        batch.setColor(1f, 1f, 1f, parentAlpha * KNOB_ALPHA);
        drawCatalogCell(batch, knobState, knobCell, cx - KNOB, cy - KNOB, KNOB * 2, KNOB * 2);
    }

    /**
     * Draws one catalog cell scaled to fit and centred in the requested rect, taking the catalog's pixel
     * density into account.
     */
    private void drawCatalogCell(Batch batch, HudCatalog.State state, int cell,
                                 float rectX, float rectY, float rectW, float rectH) {
        TextureRegion region = hudAtlas.cellRegion(state, cell);
        float scale = HudDrawMath.fitScale((int) rectW, (int) rectH, state.designWidth, state.designHeight);
        float dw = HudDrawMath.drawWidth(state.frameWidth, hudAtlas.catalog.pixelDensity, scale);
        float dh = HudDrawMath.drawHeight(state.frameHeight, hudAtlas.catalog.pixelDensity, scale);
        float dx = HudDrawMath.centeredX((int) rectX, (int) rectW, dw);
        float dy = HudDrawMath.centeredY((int) rectY, (int) rectH, dh);
        batch.draw(region, dx, dy, dw, dh);
    }

    void dispose() {
        if (ring != null) {
            ring.dispose();
        }
        if (knob != null) {
            knob.dispose();
        }
        if (ringPixmap != null) {
            ringPixmap.dispose();
        }
        if (knobPixmap != null) {
            knobPixmap.dispose();
        }
    }

    /** Builds a filled circle with an 8px edge; the backing pixmap is handed out through {@code pixmapOut}. */
    private static Texture circle(Color fill, Color edge, Pixmap[] pixmapOut) {
        Pixmap pm = new Pixmap(TEXTURE_PX, TEXTURE_PX, Pixmap.Format.RGBA8888);
        int r = TEXTURE_PX / 2;
        // Blending is off so the smaller fill circle replaces the edge pixels outright rather than
        // mixing with them.
        pm.setBlending(Pixmap.Blending.None);
        pm.setColor(edge);
        pm.fillCircle(r, r, r - 1);
        pm.setColor(fill);
        // Drawing the fill 8px inside the edge circle leaves an 8px ring in the edge colour.
        pm.fillCircle(r, r, r - 1 - 8);
        Texture t = new Texture(new PixmapTextureData(pm, null, false, false, true));
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The pixmap is returned to the caller, which disposes it alongside the texture.
        pixmapOut[0] = pm;
        return t;
    }
}
