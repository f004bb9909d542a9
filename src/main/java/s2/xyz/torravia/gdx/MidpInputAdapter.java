package s2.xyz.torravia.gdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import s2.javax.microedition.lcdui.Canvas;
import s2.javax.microedition.lcdui.Display;
import s2.javax.microedition.lcdui.Displayable;

import xyz.torravia.multi.kernel.HostTextInput;

/**
 * Maps LibGDX key and pointer events to MIDP key codes and pointer calls on the current {@link Canvas}.
 *
 * <p>Arrow, Enter, Backspace, Delete and soft keys work on any Canvas. Numpad keys navigate (including
 * diagonals and FIRE on numpad 5) only while {@link #setInGameWorld} reports the game world; otherwise
 * they, like the main-row digits, are sent as digit key codes. Digit mapping is skipped while Shift is held.
 *
 * <p>Codes are reference-counted per MIDP code, so a code pushed by two held keys is pressed once and
 * released only when its last holder is lifted.
 */
public final class MidpInputAdapter extends InputAdapter {
    /** MIDP {@code Canvas} navigation, fire and soft-key codes (negative). */
    private static final int MIDP_UP = -1, MIDP_DOWN = -2, MIDP_LEFT = -3, MIDP_RIGHT = -4, MIDP_FIRE = -5;
    private static final int MIDP_SOFT_LEFT = -6, MIDP_SOFT_RIGHT = -7;
    /** MIDP key codes for line editing. */
    private static final int MIDP_BACKSPACE = 8, MIDP_ENTER = 10, MIDP_DELETE = 127;

    private static Displayable current() {
        return Display.getDisplay(null).getCurrent();
    }

    /** Map a LibGDX system key to its MIDP-space code, or 0 when not mapped. */
    private static int mapSpecial(int gdxKey) {
        switch (gdxKey) {
            case Input.Keys.UP:
                return MIDP_UP;
            case Input.Keys.DOWN:
                return MIDP_DOWN;
            case Input.Keys.LEFT:
                return MIDP_LEFT;
            case Input.Keys.RIGHT:
                return MIDP_RIGHT;
            case Input.Keys.ENTER:
            case Input.Keys.NUMPAD_ENTER:
                return MIDP_ENTER; /* main Enter + numpad Enter */
            case Input.Keys.F1:
                return MIDP_SOFT_LEFT;
            case Input.Keys.ESCAPE:
            case Input.Keys.F2:
                return MIDP_SOFT_RIGHT;
            case Input.Keys.DEL:        return MIDP_BACKSPACE;                      /* Backspace deletes */
            case Input.Keys.FORWARD_DEL: return MIDP_DELETE;
        }
        return 0;
    }

    /** Map a LibGDX digit key to its ASCII digit, or 0 when not a digit. */
    public static int mapDigit(int gdxKey) {
        if (gdxKey >= Input.Keys.NUM_0 && gdxKey <= Input.Keys.NUM_9) return '0' + (gdxKey - Input.Keys.NUM_0);
        switch (gdxKey) {                                    /* numpad, rows flipped to phone keypad layout */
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
        }
        return 0;
    }

    /** True while any Shift key is down. */
    private static boolean shiftDown() {
        return Gdx.input != null && (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Input.Keys.SHIFT_RIGHT));
    }

    /**
     * Numpad directions -> MIDP navigation codes: cardinals push one code, diagonals push the vertical
     * and the horizontal code together. NUMPAD_5 pushes FIRE. Returns null for other keys.
     */
    private static int[] numpadNav(int gdxKey) {
        switch (gdxKey) {
            case Input.Keys.NUMPAD_8: return new int[]{MIDP_UP};
            case Input.Keys.NUMPAD_2: return new int[]{MIDP_DOWN};
            case Input.Keys.NUMPAD_4: return new int[]{MIDP_LEFT};
            case Input.Keys.NUMPAD_6: return new int[]{MIDP_RIGHT};
            case Input.Keys.NUMPAD_7: return new int[]{MIDP_UP, MIDP_LEFT};
            case Input.Keys.NUMPAD_9: return new int[]{MIDP_UP, MIDP_RIGHT};
            case Input.Keys.NUMPAD_1: return new int[]{MIDP_DOWN, MIDP_LEFT};
            case Input.Keys.NUMPAD_3: return new int[]{MIDP_DOWN, MIDP_RIGHT};
            case Input.Keys.NUMPAD_5: return new int[]{MIDP_FIRE};
        }
        return null;
    }

    /** A held key's Canvas + the MIDP codes it pushed (one for normal keys, several for numpad combos). */
    private static final class Held {
        final Canvas canvas;
        final int[] codes;
        Held(Canvas canvas, int[] codes) {
            this.canvas = canvas;
            this.codes = codes;
        }
    }

    /** gdxKey -> what it's holding, so keyUp releases exactly the combo it pressed. */
    private final Map<Integer, Held> held = new HashMap<>();

    /** MIDP code -> how many held keys currently push it, so a code two keys hold (e.g. DOWN from
     *  NUMPAD_1 and NUMPAD_2) is pressed once and released only after its last holder lifts. */
    private final Map<Integer, Integer> codeHolders = new HashMap<>();

    /** True when the game world screen is up; gates the numpad navigation. */
    private BooleanSupplier inGameWorld = () -> false;

    public void setInGameWorld(BooleanSupplier inGameWorld) {
        this.inGameWorld = inGameWorld;
    }

    /**
     * Receives non-ASCII characters from {@link #keyTyped(char)}; {@link HostTextInput#NONE} when no
     * host text input is active.
     */
    private volatile HostTextInput hostTextInput = HostTextInput.NONE;

    public void setHostTextInput(HostTextInput sink) {
        this.hostTextInput = sink != null ? sink : HostTextInput.NONE;
    }

    /** Canvas that received the current primary press, if any; it gets the matching release. */
    private Canvas pressedCanvas;
    private int pointerX;
    private int pointerY;
    private static int canvasPresses;

    /**
     * Releases every held key through the reference counts, then clears both maps so no stale
     * holder count can block a later press. An open pointer press also gets its release, at the
     * last known canvas position.
     */
    public void releaseAll() {
        for (Held h : held.values()) release(h);
        held.clear();
        codeHolders.clear();
        if (pressedCanvas != null) {
            Canvas c = pressedCanvas;
            pressedCanvas = null;
            c.dispatchPointerReleased(pointerX, pointerY);
        }
    }

    /** Push a Held's codes, pressing each code only on its 0→1 holder transition. */
    private void press(int keycode, Canvas c, int[] codes) {
        // Auto-repeat sends keyDown again for a key already held; counting it a second time would
        // leave the code stuck, because only one keyUp follows.
        if (held.containsKey(keycode)) return; /* auto-repeat: codes already counted */
        held.put(keycode, new Held(c, codes));
        for (int code : codes) {
            int holders = codeHolders.getOrDefault(code, 0) + 1;
            codeHolders.put(code, holders);
            // Dispatch happens only on the 0 to 1 change. With NUMPAD_2 held, a later NUMPAD_1
            // adds LEFT only, since DOWN is already pressed.
            if (holders == 1) c.dispatchKeyPressed(code);
        }
    }

    /** Pop a Held's codes, releasing each code only on its last-holder transition (decrement, not pop —
     *  releasing chord A mustn't tear down a code chord B is still holding). */
    private void release(Held h) {
        for (int code : h.codes) {
            int holders = codeHolders.getOrDefault(code, 0) - 1;
            // The count is checked with <= 0 rather than == 0, so a code missing from codeHolders
            // (after releaseAll cleared it) still ends with a release rather than a negative
            // count.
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
        /* F3 requests an FPS cycle on the host; consumed, never reaches MIDP. */
        if (keycode == Input.Keys.F3) {
            SafePoint.fpsCycleRequested.set(true);
            return true;
        }

        Displayable d = current();
        int code = mapSpecial(keycode);
        if (d instanceof Canvas) {
            // Special keys are checked first, so they apply on any Canvas and never go to the
            // numpad or digit paths.
            if (code != 0) {
                press(keycode, (Canvas) d, new int[]{code});               /* soft/nav keys, any Canvas */
                return true;
            }
            int[] navCodes = numpadNav(keycode);
            // Outside the game world, numpad keys fall through to mapDigit and arrive as
            // phone-layout digits.
            if (navCodes != null && inGameWorld.getAsBoolean()) {          /* combo aware, in-world only */
                press(keycode, (Canvas) d, navCodes);
                return true;
            }
            // With Shift held, digit keys are left for keyTyped to deliver as symbol characters.
            // Navigation keys have already been handled above.
            if (shiftDown()) return false;
            int digit = mapDigit(keycode);
            if (digit != 0) {
                press(keycode, (Canvas) d, new int[]{digit});              /* digit -> keyCode, any Canvas */
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        // Keys that were never pressed through press() return false, so other processors still see
        // their keyUp.
        Held h = held.remove(keycode);
        if (h == null) return false;
        release(h);
        return true;
    }

    /**
     * LibGDX text character -> MIDP key; digits go through {@link #keyDown(int)} instead.
     * Non-ASCII characters are handed to the {@link HostTextInput} and consumed only when one is set.
     * Printable ASCII is pressed and released on the current Canvas.
     */
    @Override
    public boolean keyTyped(char character) {
        // Characters above 127 always go to the sink. The result is true only when a real
        // HostTextInput is set, and NONE receives them and is ignored.
        if (character > 127) {
            HostTextInput sink = hostTextInput;
            sink.onChar(character);
            return sink != HostTextInput.NONE;
        }
        if (character < 32 || character > 126) return false;
        Displayable d = current();
        if (d instanceof Canvas) {
            // keyDown has already sent digit key codes, so they are consumed here without a second
            // press.
            if (character >= '0' && character <= '9') return true;     /* digits handled by keyDown */
            ((Canvas) d).dispatchKeyPressed(character);
            ((Canvas) d).dispatchKeyReleased(character);
            return true;
        }
        return false;
    }

    private static int canvasX(int windowX) { return GdxHost.get().toCanvasX(windowX); }
    private static int canvasY(int windowY) { return GdxHost.get().toCanvasY(windowY); }

    /** Number of primary presses delivered to a Canvas so far. */
    public static int canvasPresses() { return canvasPresses; }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        Displayable d = current();
        if (pointer == 0 && d instanceof Canvas) {
            // A press outside the canvas area is not consumed and sets no pressedCanvas, so its
            // touchUp is not consumed either.
            if (!GdxHost.get().onCanvas(screenX, screenY)) return false; /* outside the canvas area */
            pressedCanvas = (Canvas) d;
            canvasPresses++;
            pointerX = canvasX(screenX);
            pointerY = canvasY(screenY);
            pressedCanvas.dispatchPointerPressed(pointerX, pointerY);
            return true;
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        Displayable d = current();
        if (pointer == 0 && d instanceof Canvas && pressedCanvas != null) {
            int x = canvasX(screenX);
            int y = canvasY(screenY);
            // The stored position is updated only during a press, so releaseAll releases at the
            // last dragged point.
            if (pressedCanvas != null) {
                pointerX = x;
                pointerY = y;
            }
            pressedCanvas.dispatchPointerDragged(x, y);
            return true;
        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        /* The release goes to the Canvas that got the press, wherever the pointer is now. */
        if (pointer == 0 && pressedCanvas != null) {
            Canvas c = pressedCanvas;
            pressedCanvas = null;
            // Clearing pressedCanvas before dispatch makes a re-entrant or duplicate touchUp a
            // no-op.
            c.dispatchPointerReleased(canvasX(screenX), canvasY(screenY));
            return true;
        }
        return false;
    }
}
