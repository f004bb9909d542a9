package s2.xyz.torravia.gdx;

import com.badlogic.gdx.InputProcessor;

/**
 * Assembly of the input processor chain, pure so the chain order is unit-checkable without a GL
 * context. The order is: first screens (optional), forms, overlay (optional), game.
 */
public final class InputChain {

    private InputChain() {}

    /** {@code [first?, forms, overlay?, game]}; see {@link #assemble(InputProcessor, InputProcessor, InputProcessor)}. */
    public static InputProcessor[] assemble(InputProcessor first, InputProcessor form, InputProcessor overlay,
                                            InputProcessor game) {
        // The chain order decides which layer gets first claim on an event; the game is always
        // last.
        InputProcessor[] rest = assemble(form, overlay, game);
        if (first == null) return rest;
        InputProcessor[] all = new InputProcessor[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }

    public static InputProcessor[] assemble(InputProcessor form, InputProcessor overlay,
                                            InputProcessor game) {
        // form and game are always included, even when null.
        return overlay == null
            ? new InputProcessor[] {form, game}
            : new InputProcessor[] {form, overlay, game};
    }
}
