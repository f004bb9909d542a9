/*
 * A draggable on-screen stick that turns one pointer's drag into a normalised direction for the
 * VirtualJoystick. The input listener claims the first pointer, follow clamps the knob offset and
 * forwards it, and reset clears it and releases the stick. The listener and draw share knobX/knobY
 * and grabPointer, so draw shows whatever offset and held state the last touch event left. Drawing
 * either scales two generated disc textures or, when the atlas has a joystick element, paints its
 * catalog cells, with the knob frame picked through PressAnimator and HudSelection when press and
 * release states exist.
 */
package s2.xyz.torravia.ui;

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

import s2.xyz.torravia.ui.hud.HudAtlas;
import s2.xyz.torravia.ui.hud.HudCatalog;
import s2.xyz.torravia.ui.hud.HudDrawMath;
import s2.xyz.torravia.ui.hud.HudSelection;
import s2.xyz.torravia.ui.hud.PressAnimator;

/**
 * The virtual joystick: drag the knob away from the centre to steer the {@link VirtualJoystick}.
 * Uses the HUD atlas's {@code joystick} element when there is one, otherwise two drawn circles.
 */
final class JoystickActor extends Actor {

    /** Centre of the actor, in design pixels. */
    private static final float CX = 44f, CY = 44f;
    /** Outer radius of the joystick (half its side), in design pixels. */
    static final float RADIUS = 44f;
    /** Half the knob's side, in design pixels. */
    private static final float KNOB = 20f;
    /**
     * Side of each fallback texture in texels; draw scales it down to the actor's 88x88 design
     * size.
     */
    private static final int TEXTURE_PX = 256;
    /**
     * Ring alpha multipliers for atlas mode: the ring brightens while a pointer holds the stick.
     */
    private static final float RING_ALPHA_IDLE = 0.55f;
    private static final float RING_ALPHA_HELD = 0.8f;
    private static final float KNOB_ALPHA = 0.85f;

    private final VirtualJoystick stick;
    private final Texture ring;
    private final Texture knob;
    /** CPU-side backing for the two fallback textures, so {@link #dispose} can release their memory. */
    private final Pixmap ringPixmap;
    private final Pixmap knobPixmap;
    private final HudAtlas hudAtlas;
    private final HudCatalog.Element art;
    private final PressAnimator knobPress;

    /**
     * Knob offset from the centre in design pixels, written by follow and reset and read by draw;
     * its length never exceeds 24.
     */
    private float knobX, knobY;
    /**
     * -1 means no pointer holds the stick; draw also reads this as the held flag.
     */
    private int grabPointer = -1;
    private int grabButton = -1;

    JoystickActor(VirtualJoystick stick, HudAtlas hudAtlas) {
        this.stick = stick;
        this.hudAtlas = hudAtlas;
        // A null art, from a missing atlas or missing joystick element, selects the fallback path
        // in the constructor, draw and dispose.
        this.art = hudAtlas == null ? null : hudAtlas.catalog.element("joystick");
        setSize(CX * 2, CY * 2);
        if (art == null) {
            // The one-slot holder is reused, so each pixmap must be read out right after its
            // circle call.
            Pixmap[] holder = new Pixmap[1];
            this.ring = circle(new Color(1f, 1f, 1f, 0.22f), new Color(1f, 1f, 1f, 0.55f), holder);
            this.ringPixmap = holder[0];
            this.knob = circle(new Color(1f, 1f, 1f, 0.55f), new Color(1f, 1f, 1f, 0.85f), holder);
            this.knobPixmap = holder[0];
            this.knobPress = null;
        } else {
            this.ring = null;
            this.knob = null;
            this.ringPixmap = null;
            this.knobPixmap = null;
            HudCatalog.State press = art.state("press");
            HudCatalog.State release = art.state("release");
            // Without both press and release states there is no animator, and draw keeps the first
            // cell of the knob state.
            this.knobPress = press == null || release == null ? null : new PressAnimator(press.clip, release.clip);
        }

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first pointer claims the stick; a second finger is absorbed without moving it.
                if (grabPointer != -1) return true;
                grabPointer = pointer;
                grabButton = button;
                follow(x, y);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (pointer != grabPointer) return;
                follow(x, y);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Only the pointer and button that grabbed the stick can release it; any other
                // touch-up leaves the direction held.
                if (pointer != grabPointer || button != grabButton) return;
                reset();
            }
        });
    }

    private void follow(float x, float y) {
        // Worked example in local coordinates: a touch at (80,44) gives dx 36 and len 36, which is
        // clamped to dx 24 and sends move(1, 0); a touch at (56,44) sends move(0.5, 0).
        float dx = x - CX;
        float dy = y - CY;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Knob travel limit in design pixels.
        float max = 24f;
        if (len > max) {
            dx *= max / len;
            dy *= max / len;
        }
        knobX = dx;
        knobY = dy;
        stick.move(dx / max, dy / max);
    }

    void reset() {
        knobX = knobY = 0f;
        grabPointer = grabButton = -1;
        stick.release();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Batch colour persists between draws, so it is set here to plain white scaled by
        // parentAlpha.
        batch.setColor(1f, 1f, 1f, parentAlpha);
        if (art == null) {
            batch.draw(ring, getX(), getY(), CX * 2, CY * 2);
            // The knob is centred on the actor centre plus the drag offset, then shifted by half
            // its 40px side.
            batch.draw(knob, getX() + CX + knobX - KNOB, getY() + CY + knobY - KNOB, KNOB * 2, KNOB * 2);
            return;
        }

        boolean held = grabPointer != -1;
        HudCatalog.State idle = art.state("idle");
        if (idle != null) {
            batch.setColor(1f, 1f, 1f, parentAlpha * (held ? RING_ALPHA_HELD : RING_ALPHA_IDLE));
            drawCatalogCell(batch, idle, idle.clip.cellAt(0), getX(), getY(), CX * 2, CY * 2);
        }
        HudCatalog.State knobState = art.state("knob");
        if (knobState == null) return;
        // The knob's default frame is its clip's first cell; a selected state replaces it only if
        // the catalog has that state id, and a negative selected cell falls back to that state's
        // first cell.
        int knobCell = knobState.clip.cellAt(0);
        if (knobPress != null) {
            // Nanoseconds divided by 1,000,000 give the animator a millisecond clock.
            knobPress.update(held, true, TimeUtils.nanoTime() / 1_000_000L);
            HudSelection.BaseState selected = HudSelection.selectBaseState(knobPress);
            HudCatalog.State selectedState = art.state(selected.stateId);
            if (selectedState != null) {
                knobState = selectedState;
                knobCell = selected.cell >= 0 ? selected.cell : selectedState.clip.cellAt(0);
            }
        }
        float cx = getX() + CX + knobX;
        float cy = getY() + CY + knobY;
        batch.setColor(1f, 1f, 1f, parentAlpha * KNOB_ALPHA);
        drawCatalogCell(batch, knobState, knobCell, cx - KNOB, cy - KNOB, KNOB * 2, KNOB * 2);
    }

    private void drawCatalogCell(Batch batch, HudCatalog.State state, int cell,
                                 float rectX, float rectY, float rectW, float rectH) {
        TextureRegion region = hudAtlas.cellRegion(state, cell);
        // The state's design size is fitted into the target rectangle, the frame is sized by
        // catalog pixel density and that scale, and the result is centred in the rectangle;
        // coordinates are truncated to int first.
        float scale = HudDrawMath.fitScale((int) rectW, (int) rectH, state.designWidth, state.designHeight);
        float dw = HudDrawMath.drawWidth(state.frameWidth, hudAtlas.catalog.pixelDensity, scale);
        float dh = HudDrawMath.drawHeight(state.frameHeight, hudAtlas.catalog.pixelDensity, scale);
        float dx = HudDrawMath.centeredX((int) rectX, (int) rectW, dw);
        float dy = HudDrawMath.centeredY((int) rectY, (int) rectH, dh);
        batch.draw(region, dx, dy, dw, dh);
    }

    void dispose() {
        if (ring != null) ring.dispose();
        if (knob != null) knob.dispose();
        // Free the CPU-side pixmaps backing the fallback textures.
        if (ringPixmap != null) ringPixmap.dispose();
        if (knobPixmap != null) knobPixmap.dispose();
    }

    /** A filled disc with an 8px edge ring; the backing pixmap is handed back through {@code pixmapOut}. */
    private static Texture circle(Color fill, Color edge, Pixmap[] pixmapOut) {
        Pixmap pixmap = new Pixmap(TEXTURE_PX, TEXTURE_PX, Pixmap.Format.RGBA8888);
        int r = TEXTURE_PX / 2;
        pixmap.setBlending(Pixmap.Blending.None); // the inner fill replaces the edge colour instead of blending over it
        pixmap.setColor(edge);
        // With r = 128 the edge disc has radius 127 and the fill radius 119, leaving an 8px rim
        // inside the texture edge.
        pixmap.fillCircle(r, r, r - 1);
        pixmap.setColor(fill);
        pixmap.fillCircle(r, r, r - 1 - 8);
        // The pixmap is not handed to the texture data for disposal, which is why the caller keeps
        // it and frees it in dispose.
        Texture texture = new Texture(new PixmapTextureData(pixmap, null, false, false, true));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The caller keeps the pixmap and frees it on dispose.
        pixmapOut[0] = pixmap;
        return texture;
    }
}
