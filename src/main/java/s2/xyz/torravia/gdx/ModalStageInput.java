package s2.xyz.torravia.gdx;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;

import java.util.function.BooleanSupplier;

/// Forwards input to the Stage while a modal overlay is active and consumes it, so it does not reach
/// the covered Canvas. When inactive, everything passes through untouched.
public final class ModalStageInput extends InputAdapter {
    private final InputProcessor stage;
    private final BooleanSupplier active;

    public ModalStageInput(InputProcessor stage, BooleanSupplier active) {
        this.stage = stage;
        this.active = active;
    }

    /// Up events are forwarded but never consumed, so processors below still see the release.
    @Override
    public boolean keyDown(int keycode) {
        // When inactive, every event returns false and the processor is invisible. When active,
        // down, move and scroll events are consumed.
        if (!active.getAsBoolean()) return false;
        stage.keyDown(keycode);
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        // A key pressed before the overlay opened still reaches the Canvas on release, so
        // MidpInputAdapter can drop its held codes.
        if (active.getAsBoolean()) stage.keyUp(keycode);
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        if (!active.getAsBoolean()) return false;
        stage.keyTyped(character);
        return true;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (!active.getAsBoolean()) return false;
        stage.touchDown(x, y, pointer, button);
        return true;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (!active.getAsBoolean()) return false;
        stage.touchDragged(x, y, pointer);
        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // The same rule applies to pointers: the Canvas that got the press still receives touchUp
        // and can clear pressedCanvas.
        if (active.getAsBoolean()) stage.touchUp(x, y, pointer, button);
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        if (!active.getAsBoolean()) return false;
        stage.mouseMoved(x, y);
        return true;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        if (!active.getAsBoolean()) return false;
        stage.scrolled(amountX, amountY);
        return true;
    }
}
