package s2.xyz.torravia.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.function.BooleanSupplier;

import s2.javax.microedition.lcdui.Canvas;
import s2.javax.microedition.lcdui.Display;
import s2.javax.microedition.lcdui.Displayable;
import s2.xyz.torravia.ui.hud.HudAtlas;

/**
 * The overlay scene2d {@link Stage}: owns the {@link FitViewport}, the joystick actor, the
 * {@link CooldownRings} and, with {@code -Dnso.hud.debug=true}, the {@link HudDebugView}.
 * Nothing is drawn unless the current displayable is a {@link Canvas}.
 */
public final class OverlayStage {
    /** Joystick inset from the bottom-left corner (plus any safe-area inset), in world units. */
    private static final float JOYSTICK_MARGIN = 20f;

    /** Stage world units. */
    private final FitViewport viewport = new FitViewport(640f, 360f);
    private final Stage stage;

    private final JoystickActor joystick;
    /** Per-element enable resolved once from {@code -Dnso.overlay} / {@code -Dnso.touchUi}; see {@link OverlayFlags}. */
    private final boolean joystickEnabled;
    private final boolean ringsEnabled;
    private final CooldownRings rings = new CooldownRings();
    private final OverlayFont font = new OverlayFont();
    private final HudDebugView debug =
            Boolean.getBoolean("nso.hud.debug") ? new HudDebugView() : null;
    /**
     * Defaults to "not in world" until setInWorld is called.
     */
    private BooleanSupplier inWorld = () -> false;

    private boolean shown;

    /** Supplies whether the game world is up; it feeds the joystick's visibility in {@link #render}. */
    public void setInWorld(BooleanSupplier inWorld) {
        this.inWorld = inWorld;
    }

    /**
     * The joystick's {@link VirtualJoystick.Keys} sink: forwards presses and releases to the current
     * {@link Canvas}.
     */
    static final class JoystickKeys implements VirtualJoystick.Keys {
        private Canvas pressedOn;
        private int heldCount;

        @Override
        public void press(int code) {
            Displayable displayable = Display.getDisplay(null).getCurrent();
            if (!(displayable instanceof Canvas)) return;
            // Pin the first canvas so every release goes to the canvas that got the press, even if the
            // current displayable changed in between.
            if (pressedOn == null) pressedOn = (Canvas) displayable;
            pressedOn.dispatchKeyPressed(code);
            heldCount++;
        }

        @Override
        public void release(int code) {
            if (pressedOn == null) return;
            pressedOn.dispatchKeyReleased(code);
            // Clamped at zero, so an extra release cannot drive the count negative; it unpins the
            // canvas once every press has been released.
            if (--heldCount <= 0) {
                heldCount = 0;
                pressedOn = null; // next gesture re-reads the current game canvas
            }
        }
    }

    public OverlayStage(OverlayFlags flags, HudAtlas hudAtlas) {
        this.joystickEnabled = flags.joystick();
        this.ringsEnabled = flags.cooldownRings();
        this.stage = new Stage(viewport);

        // Placed at the margin until the first resize applies the safe-area insets.
        this.joystick = new JoystickActor(new VirtualJoystick(new JoystickKeys()), hudAtlas);
        this.joystick.setPosition(JOYSTICK_MARGIN, JOYSTICK_MARGIN);
        this.joystick.setVisible(joystickEnabled);
        this.stage.addActor(joystick);
    }

    public InputProcessor input() {
        return stage;
    }

    /** Set the Stage world size and refit it to the current window. */
    public void setWorldSize(int width, int height) {
        viewport.setWorldSize(width, height);
        // Refits with the centred camera against the current window size.
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    public void resize(int width, int height) {
        viewport.update(width, height, true);
        applySafeInsets();
    }

    /** Keep the joystick out of the notch / home-indicator regions on a phone. */
    private void applySafeInsets() {
        // Convert the physical insets to Stage world units.
        float pxPerWorld = viewport.getScreenHeight() / viewport.getWorldHeight();
        float left = SafeInsets.toWorld(Gdx.graphics.getSafeInsetLeft(), pxPerWorld);
        float bottom = SafeInsets.toWorld(Gdx.graphics.getSafeInsetBottom(), pxPerWorld);
        joystick.setPosition(JOYSTICK_MARGIN + left, JOYSTICK_MARGIN + bottom);
    }

    /**
     * Draw the overlay for this frame: debug view, cooldown rings and the joystick stage, each only
     * when enabled and only over a {@link Canvas}.
     */
    public void render() {
        boolean overGame = Display.getDisplay(null).getCurrent() instanceof Canvas;
        OverlayVisibility.Result visibility =
                OverlayVisibility.update(shown, joystickEnabled, overGame, inWorld.getAsBoolean());
        // Drop any held direction and the stage's touch focus when visibility asks for it.
        if (visibility.releaseHeld) {
            // Resetting clears grabPointer, and cancelTouchFocus stops later drag or up events
            // from reaching the actor.
            joystick.reset(); // reset() already releases the stick
            stage.cancelTouchFocus();
        }
        shown = visibility.show;
        joystick.setVisible(shown);
        // Rings and the debug view draw over any Canvas even when the joystick is hidden. Nothing
        // is drawn off-canvas.
        if (overGame && (shown || ringsEnabled || debug != null)) {
            // The viewport is applied before drawing, because the game may have changed the GL
            // viewport this frame.
            viewport.apply(true);
            if (debug != null) {
                debug.render(viewport.getCamera().combined, (int) viewport.getWorldHeight(), font.get(viewport));
            }
            if (ringsEnabled) {
                rings.render(viewport.getCamera().combined, (int) viewport.getWorldHeight(), font.get(viewport));
            }
            if (shown) {
                stage.act();
                stage.draw();
            }
        }
    }

    /** Clear every held joystick key and drop touch focus. */
    public void releaseAll() {
        joystick.reset();
        stage.cancelTouchFocus();
    }

    /**
     * The font is disposed after the rings and the debug view, which borrow it.
     */
    public void dispose() {
        if (debug != null) debug.dispose();
        rings.dispose();
        font.dispose();
        joystick.dispose();
        stage.dispose();
    }
}
