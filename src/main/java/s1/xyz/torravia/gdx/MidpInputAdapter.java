package s1.xyz.torravia.gdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import s1.javax.microedition.lcdui.Canvas;
import s1.javax.microedition.lcdui.Display;
import s1.javax.microedition.lcdui.Displayable;

import xyz.torravia.multi.kernel.HostTextInput;

/**
 * Forwards LibGDX keyboard and mouse/touch input to the current lcdui
 * {@code Canvas} through its {@code dispatchKeyPressed/Released} and
 * {@code dispatchPointer*} methods.
 *
 * <p>Arrows, Enter, Backspace and Forward-Delete map to their MIDP codes,
 * F1 to the left soft key, Escape and F2 to the right soft key, and digit
 * keys to '0'-'9'. While the game world is showing, the numpad drives
 * eight-way movement and 5 fires. F3 requests a frame-cap cycle through
 * {@link SafePoint#fpsCycleRequested}.
 */
public final class MidpInputAdapter extends InputAdapter {

    /**
     * Negative codes are the game keys, positive codes are characters; 0 is left free and means
     * "no mapping" in the helpers below.
     */
    private static final int MIDP_UP = -1, MIDP_DOWN = -2, MIDP_LEFT = -3,
            MIDP_RIGHT = -4, MIDP_FIRE = -5,
            MIDP_SOFT_LEFT = -6, MIDP_SOFT_RIGHT = -7,
            MIDP_BACKSPACE = 8, MIDP_ENTER = 10, MIDP_DELETE = 127;

    /** The displayable currently shown. */
    private static Displayable current() {
        // Gets the current displayable on every event, so input follows a screen change with no
        // re-registration.
        return Display.getDisplay(null).getCurrent();
    }

    /** Named keys to MIDP codes; 0 = none. */
    private static int mapSpecial(int gdxKey) {
        switch (gdxKey) {
            case Keys.BACKSPACE: return MIDP_BACKSPACE;
            case Keys.FORWARD_DEL: return MIDP_DELETE;
            case Keys.ENTER: case Keys.NUMPAD_ENTER: return MIDP_ENTER;
            case Keys.ESCAPE: case Keys.F2: return MIDP_SOFT_RIGHT;
            case Keys.F1: return MIDP_SOFT_LEFT;
            case Keys.DPAD_UP: return MIDP_UP;
            case Keys.DPAD_DOWN: return MIDP_DOWN;
            case Keys.DPAD_LEFT: return MIDP_LEFT;
            case Keys.DPAD_RIGHT: return MIDP_RIGHT;
            default: return 0;
        }
    }

    /**
     * Digit keys to '0'-'9'; 0 = none. The numpad rows are flipped to match
     * a phone keypad, which has 1-2-3 on top and 7-8-9 at the bottom.
     */
    public static int mapDigit(int gdxKey) {
        // Relies on LibGDX NUM_0..NUM_9 being consecutive; NUM_3 gives '0' + 3 = '3'.
        if (gdxKey >= Keys.NUM_0 && gdxKey <= Keys.NUM_9)
            return '0' + (gdxKey - Keys.NUM_0);
        switch (gdxKey) {
            case Keys.NUMPAD_0: return '0';
            case Keys.NUMPAD_1: return '7';
            case Keys.NUMPAD_2: return '8';
            case Keys.NUMPAD_3: return '9';
            case Keys.NUMPAD_4: return '4';
            case Keys.NUMPAD_5: return '5';
            case Keys.NUMPAD_6: return '6';
            case Keys.NUMPAD_7: return '1';
            case Keys.NUMPAD_8: return '2';
            case Keys.NUMPAD_9: return '3';
            default: return 0;
        }
    }

    /**
     * False when Gdx.input is not set yet, so digits then go through keyDown.
     */
    private static boolean shiftDown() {
        return Gdx.input != null && (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)
                || Gdx.input.isKeyPressed(Keys.SHIFT_RIGHT));
    }

    /**
     * Numpad navigation in the game world: 8/2/4/6 = up/down/left/right,
     * the corners send both of their directions, 5 = fire; null = none.
     */
    private static int[] numpadNav(int gdxKey) {
        switch (gdxKey) {
            // A corner sends two codes; on release both are released unless another held key still
            // holds one of them.
            case Keys.NUMPAD_1: return new int[] { MIDP_DOWN, MIDP_LEFT };
            case Keys.NUMPAD_2: return new int[] { MIDP_DOWN };
            case Keys.NUMPAD_3: return new int[] { MIDP_DOWN, MIDP_RIGHT };
            case Keys.NUMPAD_4: return new int[] { MIDP_LEFT };
            case Keys.NUMPAD_5: return new int[] { MIDP_FIRE };
            case Keys.NUMPAD_6: return new int[] { MIDP_RIGHT };
            case Keys.NUMPAD_7: return new int[] { MIDP_UP, MIDP_LEFT };
            case Keys.NUMPAD_8: return new int[] { MIDP_UP };
            case Keys.NUMPAD_9: return new int[] { MIDP_UP, MIDP_RIGHT };
            default: return null;
        }
    }

    /**
     * A held LibGDX key: the canvas it went to and the MIDP codes it holds.
     * Several keys can hold the same code; a code is dispatched as pressed
     * on its first holder and as released when its last holder lets go.
     */
    private static final class Held {
        final Canvas canvas;
        final int[] codes;

        Held(Canvas canvas, int[] codes) { this.canvas = canvas; this.codes = codes; }
    }

    /**
     * Keyed by LibGDX keycode; an entry exists from keyDown until keyUp or releaseAll.
     */
    private final Map<Integer, Held> held = new HashMap<>();
    /**
     * Counts how many held keys hold each MIDP code. Arrow Up and numpad 8 both hold MIDP_UP, so
     * the canvas sees one press and one release.
     */
    private final Map<Integer, Integer> codeHolders = new HashMap<>();

    /** Whether the game world is showing; enables numpad navigation. */
    private BooleanSupplier inGameWorld = () -> false;

    public void setInGameWorld(BooleanSupplier inGameWorld) {
        this.inGameWorld = inGameWorld;
    }

    /** Receives typed non-ASCII characters; NONE when nothing takes them. */
    private volatile HostTextInput hostTextInput = HostTextInput.NONE;

    /** Sets the text input sink; null means NONE. */
    public void setHostTextInput(HostTextInput sink) {
        hostTextInput = sink == null ? HostTextInput.NONE : sink;
    }

    /** Releases every held key and an active pointer press. */
    public void releaseAll() {
        // Releases go to the canvas each key was pressed on, even if another displayable is
        // showing now.
        for (Held h : held.values()) release(h);
        held.clear();
        codeHolders.clear();
        Canvas pressed = pressedCanvas;
        if (pressed != null) {
            pressedCanvas = null;
            pressed.dispatchPointerReleased(pointerX, pointerY);
        }
    }

    private void press(int keycode, Canvas c, int[] codes) {
        // OS key repeat sends keyDown again; ignoring it keeps the holder counts from growing past
        // the key-up count.
        if (held.containsKey(keycode)) return;   // already held
        held.put(keycode, new Held(c, codes));
        for (int code : codes) {
            int holders = codeHolders.getOrDefault(code, 0) + 1;
            codeHolders.put(code, holders);
            // Only the first holder dispatches, so the canvas never sees a code pressed twice
            // without a release.
            if (holders == 1) c.dispatchKeyPressed(code);
        }
    }

    private void release(Held h) {
        for (int code : h.codes) {
            int holders = codeHolders.getOrDefault(code, 0) - 1;
            // Below zero can happen only if the counts were cleared while this Held was still out;
            // it is treated as the last holder.
            if (holders <= 0) {
                codeHolders.remove(code);
                h.canvas.dispatchKeyReleased(code);
            } else {
                codeHolders.put(code, holders);
            }
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        // F3: request a frame-cap cycle, picked up at the next safe point.
        if (keycode == Keys.F3) {
            SafePoint.fpsCycleRequested.set(true);
            return true;
        }
        Displayable d = current();
        // Named keys come before numpad navigation and digits, so NUMPAD_ENTER is always Enter.
        int code = mapSpecial(keycode);
        if (d instanceof Canvas) {
            if (code != 0) {
                press(keycode, (Canvas) d, new int[] { code });
                return true;
            }
            int[] nav = numpadNav(keycode);
            // Outside the game world the numpad falls through to digits, with the rows flipped as
            // in mapDigit.
            if (nav != null && inGameWorld.getAsBoolean()) {
                press(keycode, (Canvas) d, nav);
                return true;
            }
            // Shifted digit keys are left to keyTyped, which sends the symbol.
            if (!shiftDown()) {
                int digit = mapDigit(keycode);
                if (digit != 0) {
                    press(keycode, (Canvas) d, new int[] { digit });
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        // The release goes to the canvas stored at press time, not to the current displayable.
        Held h = held.remove(keycode);
        if (h == null) return false;
        release(h);
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        // Non-ASCII characters go to the host text input. Printable ASCII
        // goes to the canvas as a press and release, except digits, which
        // keyDown already sent.
        if (character > '\u007f') {
            HostTextInput sink = hostTextInput;
            sink.onChar(character);
            // The character is still offered to NONE, but the event counts as handled only when a
            // real sink is set.
            return sink != HostTextInput.NONE;
        }
        // Control characters and DEL go no further; Enter and Backspace already went out through
        // keyDown.
        if (character < 32 || character > '~') {
            return false;
        }
        Displayable d = current();
        if (d instanceof Canvas) {
            // Digits are consumed here so they are not sent a second time by another processor.
            if (character >= '0' && character <= '9') return true;
            Canvas c = (Canvas) d;
            c.dispatchKeyPressed(character);
            c.dispatchKeyReleased(character);
            return true;
        }
        return false;
    }

    // Pointer 0 only; coordinates are in canvas space.
    private Canvas pressedCanvas;
    private int pointerX, pointerY;

    /** Number of pointer presses delivered to a canvas in this process. */
    private static int canvasPresses;

    private static int canvasX(int windowX) { return GdxHost.get().toCanvasX(windowX); }
    private static int canvasY(int windowY) { return GdxHost.get().toCanvasY(windowY); }

    public static int canvasPresses() { return canvasPresses; }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        Displayable d = current();
        // Only pointer 0 is tracked; multitouch pointers are not handled by this adapter.
        if (pointer != 0 || !(d instanceof Canvas)) return false;
        // Only presses inside the scaled canvas area reach the game.
        if (!GdxHost.get().onCanvas(screenX, screenY)) return false;
        // Remembered so touchUp releases on the same canvas even if the screen changes while the
        // pointer is down.
        pressedCanvas = (Canvas) d;
        canvasPresses++;
        pointerX = canvasX(screenX);
        pointerY = canvasY(screenY);
        pressedCanvas.dispatchPointerPressed(pointerX, pointerY);
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        Displayable d = current();
        if (pointer != 0 || !(d instanceof Canvas) || pressedCanvas == null) return false;
        int x = canvasX(screenX), y = canvasY(screenY);
        // The last drag position is kept only during a press, so releaseAll can release at that
        // spot.
        if (pressedCanvas != null) {
            pointerX = x;
            pointerY = y;
        }
        pressedCanvas.dispatchPointerDragged(x, y);
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // A touch-up is handled only after a touch-down this adapter took; it is released at the
        // current position, including off canvas.
        if (pointer != 0 || pressedCanvas == null) return false;
        Canvas c = pressedCanvas;
        pressedCanvas = null;
        c.dispatchPointerReleased(canvasX(screenX), canvasY(screenY));
        return true;
    }
}
