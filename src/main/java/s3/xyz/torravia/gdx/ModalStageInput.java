package s3.xyz.torravia.gdx;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;

import java.util.function.BooleanSupplier;

/**
 * Forwards input to a stage while a modal overlay is active.
 *
 * <p>While active, presses, typing, drags, mouse moves and scrolls are
 * consumed so they do not reach the processors below. Key-up and touch-up
 * are forwarded but never consumed, so releases still reach the layers
 * below. The gate is re-checked per event; nothing is held between events.
 */
public final class ModalStageInput extends InputAdapter {
    private final InputProcessor stage;
    private final BooleanSupplier active;

    public ModalStageInput(InputProcessor stage, BooleanSupplier active) {
        this.stage = stage;
        this.active = active;
    }

    @Override public boolean keyDown(int keycode) {
        // Inactive: every event passes through untouched.
        if (!active.getAsBoolean()) return false;
        stage.keyDown(keycode);
        return true;
    }

    @Override public boolean keyUp(int keycode) {
        // Returning false even when active lets a key pressed before the overlay opened still
        // release below.
        if (active.getAsBoolean()) stage.keyUp(keycode);
        return false;
    }

    @Override public boolean keyTyped(char character) {
        if (!active.getAsBoolean()) return false;
        stage.keyTyped(character);
        return true;
    }

    @Override public boolean touchDown(int x, int y, int pointer, int button) {
        if (!active.getAsBoolean()) return false;
        stage.touchDown(x, y, pointer, button);
        return true;
    }

    @Override public boolean touchDragged(int x, int y, int pointer) {
        if (!active.getAsBoolean()) return false;
        stage.touchDragged(x, y, pointer);
        return true;
    }

    @Override public boolean touchUp(int x, int y, int pointer, int button) {
        // Same as keyUp: releases always continue downward so no press stays stuck.
        if (active.getAsBoolean()) stage.touchUp(x, y, pointer, button);
        return false;
    }

    @Override public boolean mouseMoved(int x, int y) {
        if (!active.getAsBoolean()) return false;
        stage.mouseMoved(x, y);
        return true;
    }

    @Override public boolean scrolled(float amountX, float amountY) {
        if (!active.getAsBoolean()) return false;
        stage.scrolled(amountX, amountY);
        return true;
    }
}
