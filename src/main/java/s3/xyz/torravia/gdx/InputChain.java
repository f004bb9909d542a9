package s3.xyz.torravia.gdx;

import com.badlogic.gdx.InputProcessor;

/**
 * Assembly of the host's input chain. Order is the dispatch order.
 */
public final class InputChain {
    private InputChain() {
    }

    /**
     * The form/overlay/game chain with the first-screen processor in front;
     * a null {@code first} is left out.
     */
    public static InputProcessor[] assemble(
            InputProcessor first, InputProcessor form, InputProcessor overlay, InputProcessor game) {
        // Dispatch stops at the first processor that handles the event, so earlier entries take
        // priority.
        InputProcessor[] rest = assemble(form, overlay, game);
        if (first == null)
            return rest;
        InputProcessor[] all = new InputProcessor[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }

    /**
     * The form processor first, then the overlay (left out when null), then
     * the game processor.
     */
    public static InputProcessor[] assemble(
            InputProcessor form, InputProcessor overlay, InputProcessor game) {
        if (overlay == null)
            return new InputProcessor[] {form, game};
        return new InputProcessor[] {form, overlay, game};
    }
}
