package s1.xyz.torravia.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.function.BooleanSupplier;

import s1.javax.microedition.lcdui.Canvas;
import s1.javax.microedition.lcdui.Display;
import s1.javax.microedition.lcdui.Displayable;
import s1.xyz.torravia.ui.hud.HudAtlas;

/**
 * Owns the libGDX overlay: a {@link Stage} holding the joystick, plus the cooldown-ring renderer and the
 * optional HUD debug view ({@code -Dnso.hud.debug=true}). The joystick's key events are dispatched to
 * the {@code Display}'s current Canvas. The overlay only draws while the current Displayable is a
 * Canvas.
 */
public final class OverlayStage {
    /** Offset of the joystick from the bottom-left corner, in viewport (y-up) coordinates. */
    private static final float JOYSTICK_MARGIN = 20f;

    /** 640x360 world by default, letterboxed by {@link FitViewport}. */
    private final FitViewport viewport = new FitViewport(640f, 360f);
    private final Stage stage = new Stage(viewport);
    private final JoystickActor joystick;
    /** Whether the joystick may be shown at all ({@link OverlayFlags#joystick()}). */
    private final boolean joystickEnabled;
    /** Whether cooldown rings are drawn ({@link OverlayFlags#cooldownRings()}). */
    private final boolean ringsEnabled;
    private final CooldownRings rings = new CooldownRings();
    private final OverlayFont font = new OverlayFont();
    private final HudDebugView debug = Boolean.getBoolean("nso.hud.debug") ? new HudDebugView() : null;
    /**
     * Until setInWorld is called the supplier reports false, so the overlay treats the player as
     * outside the world.
     */
    private BooleanSupplier inWorld = () -> false;
    /** Last frame's visibility outcome from {@link OverlayVisibility}. */
    private boolean shown;

    /**
     * Registers the check for whether the player is currently in the world. Until set, the overlay
     * treats the player as not in the world.
     */
    public void setInWorld(BooleanSupplier inWorld) {
        this.inWorld = inWorld;
    }

    /**
     * Routes the joystick's key events to the Canvas on display ({@code Display.getCurrent()}).
     *
     * <p>The Canvas is resolved at the first <em>press</em> and the same Canvas receives the matching
     * <em>releases</em>, regardless of what {@code Display.getCurrent()} reports by then, so a key held
     * on one Canvas is never left stuck when the current Displayable changes. The reference is cleared
     * once the count of held keys drops to zero.
     */
    static final class JoystickKeys implements VirtualJoystick.Keys {
        private Canvas pressedOn;
        private int heldCount;

        @Override
        public void press(int code) {
            // Only a Canvas can receive key dispatches; a press with nothing to latch onto is
            // dropped and not counted.
            Displayable d = Display.getDisplay(null).getCurrent();
            if (!(d instanceof Canvas)) return;
            // Latch the Canvas on the first held key so every release lands on the same one.
            if (pressedOn == null) pressedOn = (Canvas) d;
            pressedOn.dispatchKeyPressed(code);
            heldCount++;
        }

        @Override
        public void release(int code) {
            if (pressedOn == null) return; // no press ever landed - nothing to undo
            pressedOn.dispatchKeyReleased(code);
            // The count is clamped at zero, so an extra release cannot push it negative and leave
            // the latch stuck.
            if (--heldCount <= 0) {
                heldCount = 0;
                pressedOn = null;
            }
        }
    }

    public OverlayStage(OverlayFlags flags, HudAtlas hudAtlas) {
        joystickEnabled = flags.joystick();
        ringsEnabled = flags.cooldownRings();

        joystick = new JoystickActor(new VirtualJoystick(new JoystickKeys()), hudAtlas);
        joystick.setPosition(JOYSTICK_MARGIN, JOYSTICK_MARGIN);
        joystick.setVisible(joystickEnabled);
        stage.addActor(joystick);
    }

    /** The overlay stage's input processor. */
    public InputProcessor input() {
        return stage;
    }

    /**
     * Sets the overlay's world size; {@link FitViewport} then letterboxes it into the current window.
     */
    public void setWorldSize(int width, int height) {
        viewport.setWorldSize(width, height);
        // Updated with the window's current size straight away, so the new world size applies
        // before the next resize event.
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    public void resize(int width, int height) {
        viewport.update(width, height, true);
        applySafeInsets();
    }

    /**
     * Moves the joystick clear of the platform's left and bottom safe-area insets, converting the
     * insets from screen pixels into world units.
     */
    private void applySafeInsets() {
        // Derived from the height, which matches the width ratio under FitViewport's uniform
        // scale.
        float pxPerWorld = viewport.getScreenHeight() / viewport.getWorldHeight();
        float left = SafeInsets.toWorld(Gdx.graphics.getSafeInsetLeft(), pxPerWorld);
        float bottom = SafeInsets.toWorld(Gdx.graphics.getSafeInsetBottom(), pxPerWorld);
        // The insets are added to the fixed margin, so a 30px inset at 2px per unit moves the
        // joystick 15 units further in.
        joystick.setPosition(JOYSTICK_MARGIN + left, JOYSTICK_MARGIN + bottom);
    }

    public void render() { // draws on top of Canvas

        // Only draw over a Canvas, never over other Displayables.
        boolean overGame = Display.getDisplay(null).getCurrent() instanceof Canvas;

        OverlayVisibility.Result visibility = OverlayVisibility.update(
                shown, joystickEnabled, overGame, inWorld.getAsBoolean());
        if (visibility.releaseHeld) {
            joystick.reset(); // synthesizes key-ups: movement must not keep following the last drag
            stage.cancelTouchFocus(); // and no pointer may keep actuating across the boundary
        }
        // Shown is stored for the next frame's update, which compares against it.
        boolean show = shown = visibility.show;
        // Applied every frame; a hidden actor no longer receives touch input.
        joystick.setVisible(show);

        // Rings and the debug view can draw while the joystick is hidden, but nothing draws over a
        // non-Canvas Displayable.
        if (overGame && (show || ringsEnabled || debug != null)) {
            // Centring the camera restores the overlay's own viewport after the game has drawn
            // with its own.
            viewport.apply(true);
            if (debug != null) {
                debug.render(viewport.getCamera().combined, (int) viewport.getWorldHeight(), font.get(viewport));
            }
            if (ringsEnabled) {
                rings.render(viewport.getCamera().combined, (int) viewport.getWorldHeight(), font.get(viewport));
            }
            if (show) {
                stage.act();
                stage.draw();
            }
        }
    }

    /** Releases every held joystick key and cancels touch focus. */
    public void releaseAll() {
        // Synthesises key releases for any held direction before touch focus is dropped.
        joystick.reset();
        stage.cancelTouchFocus();
    }

    public void dispose() {
        if (debug != null) {
            debug.dispose();
        }
        rings.dispose();
        font.dispose();
        joystick.dispose();
        stage.dispose();
    }
}
