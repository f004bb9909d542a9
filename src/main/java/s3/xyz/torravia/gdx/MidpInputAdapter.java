package s3.xyz.torravia.gdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import s3.javax.microedition.lcdui.Canvas;
import s3.javax.microedition.lcdui.Display;
import s3.javax.microedition.lcdui.Displayable;

import xyz.torravia.multi.kernel.HostTextInput;

/**
 * Feeds LibGDX key/pointer events into the MIDP Canvas's key and pointer dispatch.
 *
 * <ul>
 * <li>arrow, enter, backspace, delete and soft keys are re-emitted as MIDP key codes.
 * <li>number-row and numpad digits are re-emitted as digit characters; while in the
 *     game world the numpad acts as a directional pad instead.
 * <li>other printable characters arrive through {@code keyTyped}.
 * <li>touches dispatch {@code pointerPressed}/{@code pointerDragged}/
 *     {@code pointerReleased} in canvas coordinates.
 * </ul>
 *
 * <p>Press/release ownership is tracked per key so a physical key that was
 * down across a Display swap releases to the canvas it pressed on, and so
 * overlapping keys that map to the same canvas code resolve correctly: a
 * shared code is released only when its last holder lets go.
 */
public final class MidpInputAdapter extends InputAdapter {

    /**
     * The display is looked up on every event rather than cached, so a Display swap takes effect
     * on the next key or touch.
     */
    private static Displayable current() {
        return Display.getDisplay(null).getCurrent();
    }

    // MIDP key codes emitted for LibGDX keys.
    private static final int MIDP_UP = -1;
    private static final int MIDP_DOWN = -2;
    private static final int MIDP_LEFT = -3;
    private static final int MIDP_RIGHT = -4;
    private static final int MIDP_FIRE = -5;
    private static final int MIDP_SOFT_LEFT = -6;
    private static final int MIDP_SOFT_RIGHT = -7;
    /**
     * Backspace, enter and delete use their ASCII values, unlike the negative game-action codes
     * above.
     */
    private static final int MIDP_BACKSPACE = 8;
    private static final int MIDP_ENTER = 10;
    private static final int MIDP_DELETE = 127;

    /** The non-digit keys that map to MIDP key codes, or 0. */
    private static int mapSpecial(int gdxKey) {
        switch (gdxKey) {
            case Input.Keys.UP:    return MIDP_UP;
            case Input.Keys.DOWN:  return MIDP_DOWN;
            case Input.Keys.LEFT:  return MIDP_LEFT;
            case Input.Keys.RIGHT: return MIDP_RIGHT;
            case Input.Keys.ENTER:
            case Input.Keys.NUMPAD_ENTER: return MIDP_ENTER;
            case Input.Keys.BACKSPACE: return MIDP_BACKSPACE;
            case Input.Keys.ESCAPE:
            // Escape and F2 both act as the right soft key.
            case Input.Keys.F2:    return MIDP_SOFT_RIGHT;
            case Input.Keys.FORWARD_DEL: return MIDP_DELETE;
            case Input.Keys.F1:    return MIDP_SOFT_LEFT;
            default:               return 0;
        }
    }

    /**
     * The digit character for a number-row or numpad key, or 0 for any other
     * key. Number-row keys map directly; numpad rows are flipped to the phone
     * keypad layout (numpad 7/8/9 give '1'/'2'/'3', numpad 1/2/3 give
     * '7'/'8'/'9').
     */
    public static int mapDigit(int gdxKey) {
        if (gdxKey >= Input.Keys.NUM_0 && gdxKey <= Input.Keys.NUM_9) {
            // NUM_0..NUM_9 are contiguous, so NUM_7 gives '0' + 7 = '7'.
            return '0' + (gdxKey - Input.Keys.NUM_0);
        }
        switch (gdxKey) {
            case Input.Keys.NUMPAD_0: return '0';
            case Input.Keys.NUMPAD_1: return '7';
            case Input.Keys.NUMPAD_2: return '8';
            case Input.Keys.NUMPAD_3: return '9';
            case Input.Keys.NUMPAD_4: return '4';
            case Input.Keys.NUMPAD_5: return '5';
            case Input.Keys.NUMPAD_6: return '6';
            case Input.Keys.NUMPAD_7: return '1';
            case Input.Keys.NUMPAD_8: return '2';
            case Input.Keys.NUMPAD_9: return '3';
            default:                  return 0;
        }
    }

    /** Whether either Shift key is down, so {@link #mapDigit} stands aside. */
    private static boolean shiftDown() {
        // Gdx.input can be null before the backend starts; treat that as Shift up.
        return Gdx.input != null
                && (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)
                        || Gdx.input.isKeyPressed(Input.Keys.SHIFT_RIGHT));
    }

    /**
     * The directional codes a numpad key presses while in the game world:
     * 7/9/1/3 are diagonals, 8/2/4/6 the straight directions and 5 fire.
     * Null for every other key.
     */
    private static int[] numpadNav(int gdxKey) {
        switch (gdxKey) {
            // Diagonals press two codes; each is counted in codeHolders separately, so releasing
            // numpad 1 while numpad 2 is held keeps DOWN pressed.
            case Input.Keys.NUMPAD_1: return new int[]{ MIDP_DOWN, MIDP_LEFT };
            case Input.Keys.NUMPAD_2: return new int[]{ MIDP_DOWN };
            case Input.Keys.NUMPAD_3: return new int[]{ MIDP_DOWN, MIDP_RIGHT };
            case Input.Keys.NUMPAD_4: return new int[]{ MIDP_LEFT };
            case Input.Keys.NUMPAD_5: return new int[]{ MIDP_FIRE };
            case Input.Keys.NUMPAD_6: return new int[]{ MIDP_RIGHT };
            case Input.Keys.NUMPAD_7: return new int[]{ MIDP_UP, MIDP_LEFT };
            case Input.Keys.NUMPAD_8: return new int[]{ MIDP_UP };
            case Input.Keys.NUMPAD_9: return new int[]{ MIDP_UP, MIDP_RIGHT };
            default:                  return null;
        }
    }

    /** A held key: the canvas its codes were dispatched to, and those codes. */
    private static final class Held {
        final Canvas canvas;
        final int[] codes;

        Held(Canvas canvas, int[] codes) {
            this.canvas = canvas;
            this.codes = codes;
        }
    }

    /**
     * Keyed by LibGDX keycode; an entry exists exactly while that physical key is down and was
     * claimed by keyDown.
     */
    private final Map<Integer, Held> held = new HashMap<>();
    /** Number of held keys currently pressing each code. */
    private final Map<Integer, Integer> codeHolders = new HashMap<>();

    /** Whether the numpad acts as a directional pad; asked per event. */
    private BooleanSupplier inGameWorld = () -> false;

    public void setInGameWorld(BooleanSupplier inGameWorld) {
        this.inGameWorld = inGameWorld;
    }

    /** Receives non-ASCII typed characters; {@link HostTextInput#NONE} when nothing consumes them. */
    private volatile HostTextInput hostTextInput = HostTextInput.NONE;

    /** The Canvas a touch went down on, or null, so the release reaches it
     *  even after a Display swap. */
    private Canvas pressedCanvas;
    private int pointerX, pointerY;

    /** Route non-ASCII typed characters to {@code sink}; null means {@link HostTextInput#NONE}. */
    public void setHostTextInput(HostTextInput sink) {
        hostTextInput = (sink == null) ? HostTextInput.NONE : sink;
    }

    /**
     * Release every key code and pointer press still held, each to the
     * canvas it was pressed on.
     */
    public void releaseAll() {
        // Release runs before the maps are cleared, since release reads codeHolders to decide
        // which codes to dispatch.
        for (Held h : held.values()) {
            release(h);
        }
        held.clear();
        codeHolders.clear();
        // Cleared before dispatch so a re-entrant call from the canvas cannot release the same
        // press twice.
        Canvas pressed = pressedCanvas;
        if (pressed != null) {
            pressedCanvas = null;
            pressed.dispatchPointerReleased(pointerX, pointerY);
        }
    }

    /** Press {@code codes} on behalf of {@code keycode}; a code another held key already pressed is not dispatched again. */
    private void press(int keycode, Canvas c, int[] codes) {
        if (held.containsKey(keycode)) {
            return; // an OS key-repeat must not re-dispatch a held code
        }
        held.put(keycode, new Held(c, codes));
        for (int code : codes) {
            // Example: numpad 1 then numpad 2 leaves DOWN with 2 holders; only the first press
            // dispatched it.
            int holders = codeHolders.getOrDefault(code, 0) + 1;
            codeHolders.put(code, holders);
            if (holders == 1) {
                c.dispatchKeyPressed(code);
            }
        }
    }

    /** Release each of a holder's codes once no other held key shares it. */
    private void release(Held h) {
        for (int code : h.codes) {
            int holders = codeHolders.getOrDefault(code, 0) - 1;
            // A missing count reads as 0 and drops to -1, so an unbalanced release still
            // dispatches once rather than sticking.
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
        // F3 is consumed here and never reaches the canvas; the request is picked up by whoever
        // reads fpsCycleRequested.
        if (keycode == Input.Keys.F3) {
            SafePoint.fpsCycleRequested.set(true);
            return true;
        }
        Displayable d = current();
        int code = mapSpecial(keycode);
        if (d instanceof Canvas) {
            if (code != 0) {
                // Special keys win over the numpad and digit paths, so NUMPAD_ENTER is always
                // enter.
                press(keycode, (Canvas) d, new int[]{ code });
                return true;
            }
            // In the game world the numpad is a directional pad; the gate is
            // asked fresh each press.
            int[] navCodes = numpadNav(keycode);
            if (navCodes != null && inGameWorld.getAsBoolean()) {
                press(keycode, (Canvas) d, navCodes);
                return true;
            }
            // Digits, unless Shift is held; everything else is left to keyTyped.
            int digit = shiftDown() ? 0 : mapDigit(keycode);
            if (digit != 0) {
                press(keycode, (Canvas) d, new int[]{ digit });
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        // Keys that keyDown did not claim have no entry and fall through unconsumed.
        Held h = held.remove(keycode);
        if (h != null) {
            release(h);
            return true;
        }
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        // Non-ASCII characters go to the host text input.
        if (character > 0x7F) {
            HostTextInput sink = hostTextInput;
            sink.onChar(character);
            // The character is always handed to the sink, but is consumed only when a real sink is
            // set.
            return sink != HostTextInput.NONE;
        }
        // Control characters and DEL are left for keyDown's special mapping.
        if (character < 0x20 || character > 0x7E) return false;
        Displayable d = current();
        if (d instanceof Canvas) {
            // Digits are handled by keyDown; dispatching them here would
            // press them twice.
            if (character >= '0' && character <= '9') {
                // Digits are still consumed so lower processors do not see them either.
                return true;
            }
            ((Canvas) d).dispatchKeyPressed(character);
            ((Canvas) d).dispatchKeyReleased(character);
            return true;
        }
        return false;
    }

    /** Screen to canvas coordinates. */
    private static int canvasX(int x) { return GdxHost.get().toCanvasX(x); }
    private static int canvasY(int y) { return GdxHost.get().toCanvasY(y); }

    /** Count of in-canvas press dispatches. */
    private static int canvasPresses;

    /** {@link #canvasPresses}. */
    public static int canvasPresses() { return canvasPresses; }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        Displayable d = current();
        // Only the first pointer drives the canvas; multitouch extras pass through.
        if (pointer != 0 || !(d instanceof Canvas)) return false;
        // Only touches on the canvas area are claimed.
        if (!GdxHost.get().onCanvas(screenX, screenY)) return false;
        pressedCanvas = (Canvas) d;
        // Counts only touches that reached a canvas.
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
        // Position is recorded only during a press, so releaseAll sends the last dragged point.
        if (pressedCanvas != null) {
            pointerX = x; pointerY = y;
        }
        pressedCanvas.dispatchPointerDragged(x, y);
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Released to the canvas the press went down on.
        if (pointer != 0 || pressedCanvas == null) return false;
        Canvas c = pressedCanvas;
        pressedCanvas = null;
        // Dispatched to the pressing canvas even if the current display has since changed.
        c.dispatchPointerReleased(canvasX(screenX), canvasY(screenY));
        return true;
    }
}
