package xyz.torravia.multi.ui.host;

import com.badlogic.gdx.InputProcessor;

import java.util.Arrays;

/**
 * Routes one libGDX input stream between the launcher shell and the live Hero screen.
 *
 * Ownership rules:
 * <ul>
 *   <li>mouse moves and scroll go to the game while the pointer is over the Hero rectangle;</li>
 *   <li>a touch belongs to the game if its press was over the Hero rectangle, otherwise to Scene2D;</li>
 *   <li>pointer ids are never translated, so multi-touch can span public UI and live Hero play;</li>
 *   <li>keys and typed characters go to Scene2D first and reach the game only while game input is allowed;</li>
 *   <li>keys pressed for the game are tracked so their key-up reaches the game as well.</li>
 * </ul>
 */
public final class FleetInputRouter implements InputProcessor {
    /**
     * Pointer ids and keycodes outside these bounds are still forwarded but never tracked, so they
     * get no owner and no guaranteed game key-up.
     */
    private static final int MAX_POINTERS = 10;
    private static final int MAX_KEYS = 512;
    private static final byte NONE = 0;
    private static final byte STAGE = 1;
    private static final byte GAME = 2;

    /**
     * Callbacks the router polls on every event, so answers follow live application state without
     * any caching here.
     */
    public interface Host {
        /** Whether the game may currently receive input. */
        boolean gameInputAllowed();
        /** Fills the Hero screen rectangle as {@code x, y, width, height}. */
        boolean heroScreenRect(float[] output_window_coordinates);

        /** Confirmation modal blocks background Hero input. */
        boolean modalOpen();

        /** A focused Scene2D text field takes keyboard input ahead of the game. */
        boolean keyboardCaptured();
        /** Called before a press over the Hero screen is forwarded to the game. */
        void gamePressed();

        /** Called when the mouse moves over the Hero screen. */
        default void heroHovered() {
        }

        /** Releases any game input still held once game input access ends. */
        void releaseGameInput();
        int windowWidth();
        int windowHeight();
        int canvasWidth();
        int canvasHeight();
    }

    private final InputProcessor stage;
    private final InputProcessor game;
    private final Host host;
    private final float[] rect = new float[4];
    private final byte[] pointer_owner = new byte[MAX_POINTERS];
    private final boolean[] game_key_down = new boolean[MAX_KEYS];
    private boolean had_access;
    private int last_x = -1;
    private int last_y = -1;

    public FleetInputRouter(InputProcessor public_ui, InputProcessor game_canvas_input, Host live_application_state) {
        if (public_ui == null || game_canvas_input == null || live_application_state == null) throw new IllegalArgumentException("stage, game and host are required");
        stage = public_ui;
        game = game_canvas_input;
        host = live_application_state;
    }

    /** Releases active Hero state once after game input permission disappears. */
    public void update() {
        // Fires the release only on the allowed-to-denied edge, once; call this every frame or a
        // loss of access can go unnoticed.
        boolean current = host.gameInputAllowed();
        if (had_access && !current) releaseGame();
        had_access = current;
    }

    /**
     * Game pointers are set to NONE, so their later drag or up events go to the stage, not the
     * game.
     */
    private void releaseGame() {
        Arrays.fill(game_key_down, false);
        for (int pointer = 0; pointer < MAX_POINTERS; pointer++) if (pointer_owner[pointer] == GAME) pointer_owner[pointer] = NONE;
        host.releaseGameInput();
    }

    @Override public boolean keyDown(int keycode) {
        // Stage gets first refusal; a focused text field then swallows the key even if the stage
        // ignored it, so typing never leaks into the game.
        if (stage.keyDown(keycode)) return true;
        if (host.keyboardCaptured()) return true;
        if (!host.gameInputAllowed()) return false;
        // Marks the key before forwarding so its key-up reaches the game even if access ends in
        // between.
        if (keycode >= 0 && keycode < MAX_KEYS) game_key_down[keycode] = true;
        return game.keyDown(keycode);
    }

    @Override public boolean keyUp(int keycode) {
        /*
         * A key pressed for the game gets its release there even if the stage also handled the key-up.
         */
        boolean handled = stage.keyUp(keycode);
        if (keycode >= 0 && keycode < MAX_KEYS && game_key_down[keycode]) {
            game_key_down[keycode] = false;
            return game.keyUp(keycode);
        }
        return handled;
    }

    @Override public boolean keyTyped(char character) {
        if (stage.keyTyped(character)) return true;
        if (host.keyboardCaptured()) return true;
        // Same order as keyDown, but typed characters are not tracked since they have no release.
        return host.gameInputAllowed() && game.keyTyped(character);
    }

    @Override public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        remember(screenX, screenY);
        // Ownership is fixed at press time; later drags and the release follow it even if the
        // pointer leaves the Hero rectangle.
        byte owner = ownerOfNewPress(screenX, screenY);
        if (pointer >= 0 && pointer < MAX_POINTERS) pointer_owner[pointer] = owner;
        if (owner == GAME) {
            // Host is told before the game sees the press.
            host.gamePressed();
            return game.touchDown(mapX(screenX), mapY(screenY), pointer, button);
        }
        boolean handled = stage.touchDown(screenX, screenY, pointer, button);
        // A press neither side wants leaves the pointer unowned, so its release goes to the stage
        // by default.
        if (!handled && pointer >= 0 && pointer < MAX_POINTERS) pointer_owner[pointer] = NONE;
        return handled;
    }

    @Override public boolean touchDragged(int screenX, int screenY, int pointer) {
        remember(screenX, screenY);
        if (ownerOf(pointer) == GAME) return game.touchDragged(mapX(screenX), mapY(screenY), pointer);
        return stage.touchDragged(screenX, screenY, pointer);
    }

    @Override public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        remember(screenX, screenY);
        byte owner = ownerOf(pointer);
        // The owner is cleared before dispatch so a throwing handler cannot leave the pointer
        // stuck.
        if (pointer >= 0 && pointer < MAX_POINTERS) pointer_owner[pointer] = NONE;
        if (owner == GAME) return game.touchUp(mapX(screenX), mapY(screenY), pointer, button);
        return stage.touchUp(screenX, screenY, pointer, button);
    }

    @Override public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        byte owner = ownerOf(pointer);
        if (pointer >= 0 && pointer < MAX_POINTERS) pointer_owner[pointer] = NONE;
        if (owner == GAME) return game.touchCancelled(mapX(screenX), mapY(screenY), pointer, button);
        return stage.touchCancelled(screenX, screenY, pointer, button);
    }

    @Override public boolean mouseMoved(int screenX, int screenY) {
        remember(screenX, screenY);
        if (overHeroScreen(screenX, screenY)) {
            host.heroHovered();
            return game.mouseMoved(mapX(screenX), mapY(screenY));
        }
        return stage.mouseMoved(screenX, screenY);
    }

    @Override public boolean scrolled(float amountX, float amountY) {
        // Scroll events carry no position, so the last seen pointer position decides; -1 means
        // none seen yet and goes to the stage.
        if (last_x >= 0 && overHeroScreen(last_x, last_y)) return game.scrolled(amountX, amountY);
        return stage.scrolled(amountX, amountY);
    }

    private void remember(int screen_x, int screen_y) {
        last_x = screen_x;
        last_y = screen_y;
    }

    private byte ownerOf(int pointer) {
        return pointer >= 0 && pointer < MAX_POINTERS ? pointer_owner[pointer] : NONE;
    }

    private byte ownerOfNewPress(int screen_x, int screen_y) {
        return overHeroScreen(screen_x, screen_y) ? GAME : STAGE;
    }

    private boolean overHeroScreen(int screen_x, int screen_y) {
        // A denied game, an open modal or no rectangle all count as outside, so such input stays
        // with the stage.
        if (!host.gameInputAllowed() || host.modalOpen() || !host.heroScreenRect(rect)) return false;
        // Half-open bounds: the right and bottom edges belong outside.
        return screen_x >= rect[0] && screen_x < rect[0] + rect[2] && screen_y >= rect[1] && screen_y < rect[1] + rect[3];
    }

    private int mapX(int screen_x) {
        // Re-reads the rectangle because it may change between events.
        host.heroScreenRect(rect);
        int canvas_x = HeroPointerMap.canvasPixel(screen_x, rect[0], rect[2], host.canvasWidth());
        return HeroPointerMap.gameWindowX(canvas_x, host.canvasWidth(), host.canvasHeight(), host.windowWidth(), host.windowHeight());
    }

    private int mapY(int screen_y) {
        host.heroScreenRect(rect);
        int canvas_y = HeroPointerMap.canvasPixel(screen_y, rect[1], rect[3], host.canvasHeight());
        return HeroPointerMap.gameWindowY(canvas_y, host.canvasWidth(), host.canvasHeight(), host.windowWidth(), host.windowHeight());
    }
}
