package s1.xyz.torravia.gdx;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;

import java.util.function.BooleanSupplier;

/**
 * Thin input interceptor: while {@code active} is true, every event goes to
 * {@code stage} and is consumed, except key-up and touch-up, which are also
 * passed on to the processors behind this one; while false every event
 * passes through untouched.
 */
public final class ModalStageInput extends InputAdapter {

    private final InputProcessor stage;
    private final BooleanSupplier active;

    public ModalStageInput(InputProcessor stage, BooleanSupplier active) {
        this.stage = stage;
        this.active = active;
    }

    @Override public boolean keyDown(int keycode) {
        // Events are consumed so the processors behind this one do not act while the stage is
        // modal.
        if (!active.getAsBoolean()) return false; stage.keyDown(keycode); return true; }
    @Override public boolean keyUp(int keycode) {
        // Key-up always goes on, so a key pressed before the stage opened is still released in
        // MidpInputAdapter.
        if (active.getAsBoolean()) stage.keyUp(keycode); return false; }
    @Override public boolean keyTyped(char character) {
        if (!active.getAsBoolean()) return false; stage.keyTyped(character); return true; }
    @Override public boolean touchDown(int x, int y, int pointer, int button) {
        if (!active.getAsBoolean()) return false; stage.touchDown(x, y, pointer, button); return true; }
    @Override public boolean touchDragged(int x, int y, int pointer) {
        if (!active.getAsBoolean()) return false; stage.touchDragged(x, y, pointer); return true; }
    @Override public boolean touchUp(int x, int y, int pointer, int button) {
        // Touch-up goes on for the same reason, so a pointer press from before the stage opened is
        // released.
        if (active.getAsBoolean()) stage.touchUp(x, y, pointer, button); return false; }
    @Override public boolean mouseMoved(int x, int y) {
        if (!active.getAsBoolean()) return false; stage.mouseMoved(x, y); return true; }
    @Override public boolean scrolled(float amountX, float amountY) {
        if (!active.getAsBoolean()) return false; stage.scrolled(amountX, amountY); return true; }
}
