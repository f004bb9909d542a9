package s3.xyz.torravia.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.function.BooleanSupplier;

import s3.javax.microedition.lcdui.Canvas;
import s3.javax.microedition.lcdui.Display;
import s3.javax.microedition.lcdui.Displayable;
import s3.xyz.torravia.ui.hud.HudAtlas;

/**
 * The game overlay: a Scene2D {@link Stage} on its own {@link FitViewport} (640x360 world, uniform
 * scale, centred with bars on any aspect, so a circle is never deformed), holding the on-screen
 * virtual joystick and drawing the cooldown rings and the optional HUD debug view over the game canvas.
 */
public final class OverlayStage {

    // Joystick inset from the bottom-left corner, in world units.
    private static final float JOYSTICK_MARGIN = 20f;

    private final FitViewport viewport;
    private final Stage stage;
    private final JoystickActor joystick;
    private final boolean joystickEnabled;
    private final boolean ringsEnabled;
    private final CooldownRings rings;
    private final OverlayFont font;
    private final HudDebugView debug;
    private BooleanSupplier inWorld = () -> false;
    /**
     * Compared with the new visibility each frame; going from shown to hidden is when held keys
     * are released.
     */
    private boolean shown;   // last rendered visibility (so a hide can drop the joystick's held keys)

    /**
     * The in-world predicate consulted by {@link #render()} to decide whether the joystick shows.
     * Defaults to false until set.
     */
    public void setInWorld(BooleanSupplier inWorld) {
        this.inWorld = inWorld;
    }

    /**
     * The joystick's dispatch target: while a {@link Canvas} is the current {@link Displayable}, the
     * pad's presses and releases are dispatched to it as key events. Resolved at press time, so a press
     * while no Canvas is current is dropped. Releases go to the Canvas the first held key was pressed on.
     */
    static final class JoystickKeys implements VirtualJoystick.Keys {

        private Canvas pressedOn;
        private int heldCount;

        @Override
        public void press(int code) {
            Displayable current = Display.getDisplay(null).getCurrent();
            if (!(current instanceof Canvas)) return;
            // Later presses while a key is held still go to the first Canvas, so the matching
            // releases reach it.
            if (pressedOn == null) pressedOn = (Canvas) current;
            pressedOn.dispatchKeyPressed(code);
            heldCount++;
        }

        @Override
        public void release(int code) {
            // Releases with no held target are dropped, as are releases after a press that found
            // no Canvas.
            if (pressedOn == null) return;
            pressedOn.dispatchKeyReleased(code);
            // Forget the target once every held key is released.
            if (--heldCount <= 0) { heldCount = 0; pressedOn = null; }
        }
    }

    /**
     * @param flags        the overlay flags ({@link OverlayFlags})
     * @param hudAtlas     the HUD atlas, or null when there is none
     */
    public OverlayStage(OverlayFlags flags, HudAtlas hudAtlas) {
        this.viewport = new FitViewport(640f, 360f);
        this.stage = new Stage(viewport);

        this.joystickEnabled = flags.joystick();
        this.ringsEnabled = flags.cooldownRings();
        this.rings = new CooldownRings();
        this.font = new OverlayFont();
        // The debug view is built only for -Dnso.hud.debug=true (any case); otherwise it stays
        // null and is never rendered or disposed.
        this.debug = System.getProperty("nso.hud.debug", "false").equalsIgnoreCase("true")
                ? new HudDebugView() : null;
        this.joystick = new JoystickActor(new VirtualJoystick(new JoystickKeys()), hudAtlas);
        // This first position lacks the safe insets until resize runs applySafeInsets.
        joystick.setPosition(JOYSTICK_MARGIN, JOYSTICK_MARGIN);  // bottom-left, y-up
        joystick.setVisible(joystickEnabled);
        stage.addActor(joystick);
    }

    /**
     * The processor to wire into the input pipeline; the Stage consumes events that hit its actors
     * and passes the rest through.
     */
    public InputProcessor input() {
        return stage;
    }

    /** Set the stage's logical world size and refit the viewport to the current window size. */
    public void setWorldSize(int width, int height) {
        viewport.setWorldSize(width, height);
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    /**
     * Apply a resize to the overlay viewport (screen bounds and camera, centred) and re-place the
     * joystick inside the safe insets.
     */
    public void resize(int width, int height) {
        viewport.update(width, height, true);
        applySafeInsets();
    }

    /**
     * Set the joystick in from any bezel or notch, converting the screen-pixel safe insets to
     * world units.
     */
    private void applySafeInsets() {
        // FitViewport scales uniformly, so the vertical ratio converts both insets.
        float pxPerWorld = viewport.getScreenHeight() / viewport.getWorldHeight();
        float left = SafeInsets.toWorld(Gdx.graphics.getSafeInsetLeft(), pxPerWorld);
        float bottom = SafeInsets.toWorld(Gdx.graphics.getSafeInsetBottom(), pxPerWorld);
        joystick.setPosition(JOYSTICK_MARGIN + left, JOYSTICK_MARGIN + bottom);
    }

    /**
     * Resolve {@link OverlayVisibility} from whether the canvas is current and whether a world is
     * showing, release held input when it asks to, toggle the joystick, and while the canvas is current
     * draw the debug view, the cooldown rings and the stage.
     */
    public void render() {
        boolean canvasShowing = Display.getDisplay(null).getCurrent() instanceof Canvas;
        OverlayVisibility.Result visible = OverlayVisibility.update(shown, joystickEnabled,
                canvasShowing, inWorld.getAsBoolean());
        // Resetting the knob and cancelling touch focus together stops a stale drag or touchUp
        // from acting on a hidden stick.
        if (visible.releaseHeld) {
            joystick.reset();
            stage.cancelTouchFocus();
        }
        shown = visible.show;
        joystick.setVisible(visible.show);

        // Nothing is drawn while another screen is current, even when the rings or debug view are
        // enabled.
        if (canvasShowing && (visible.show || ringsEnabled || debug != null)) {
            // The overlay camera is applied before each pass since the game canvas is drawn with
            // its own viewport.
            viewport.apply(true);   // overlay camera for the shape and label passes
            if (debug != null) debug.render(viewport.getCamera().combined,
                    (int) viewport.getWorldHeight(), font.get(viewport));
            if (ringsEnabled) rings.render(viewport.getCamera().combined,
                    (int) viewport.getWorldHeight(), font.get(viewport));
            if (visible.show) {
                stage.act();
                stage.draw();
            }
        }
    }

    /** Release the joystick and cancel any touch focus on the stage. */
    public void releaseAll() {
        joystick.reset();
        stage.cancelTouchFocus();
    }

    public void dispose() {
        if (debug != null) debug.dispose();
        rings.dispose();
        font.dispose();
        joystick.dispose();
        stage.dispose();
    }
}
