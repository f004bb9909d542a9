package s3.xyz.torravia.gdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.List;

import s3.javax.microedition.lcdui.Alert;
import s3.javax.microedition.lcdui.Command;
import s3.javax.microedition.lcdui.Display;
import s3.javax.microedition.lcdui.Displayable;
import s3.javax.microedition.lcdui.Screen;

/**
 * Renders the emulated Forms (Screens and Alerts) on libGDX Scene2D.
 *
 * <p>Each frame the stage asks the Display what is current; when that differs from what it shows,
 * it rebuilds.
 */
public final class FormStage {
    private final FitViewport viewport = new FitViewport(640, 360);
    private final Stage stage = new Stage(viewport);
    private final Texture white;
    private FormSkin skin;
    private FormViews views;

    private final InputProcessor input;
    private Screen shown;
    /** The view being shown; valid only while shown != null. */
    private FormViews.View view;
    private ScrollPane scroll;
    private Table root;
    private Cell<Container<Table>> panelCell;
    private long shownAtMs;

    /** A command delivery is pending; further commands are ignored until it lands. */
    private boolean commandPending;

    /** The on-screen keyboard height, in window pixels. */
    private int keyboardHeightPx;

    private static final float LABEL_ALLOWANCE = 24f; // extra height kept visible below a focused row
    private static final float PANEL_MARGIN = 24f;    // gap kept around the dialog even with the keyboard shut
    private static final float MIN_PANEL_HEIGHT = 96f;

    public FormStage(Texture white) {
        this.white = white;
        skin = new FormSkin(white, FormSkin.backingScale());
        views = new FormViews(skin);
        // Input is captured only while a screen is shown, so the game keeps its keys otherwise.
        input = new ModalStageInput(stage, () -> shown != null);

        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // Enter (either one) accepts, Escape dismisses
                if (keycode == Input.Keys.ENTER || keycode == Input.Keys.NUMPAD_ENTER) {
                    // Returning true consumes the key, so it does not reach the game as well.
                    return trigger(true);
                }
                if (keycode == Input.Keys.ESCAPE) {
                    return trigger(false);
                }
                return false;
            }
        });
        stage.addListener(new FocusListener() {
            /** Scrolls a newly focused row into view. */
            @Override
            public void keyboardFocusChanged(FocusListener.FocusEvent event, Actor actor, boolean focused) {
                if (!focused) {
                    return;
                }
                scrollIntoView(actor);
            }
        });
    }

    private void scrollIntoView(Actor actor) {
        if (actor == null || scroll == null
                || !actor.isDescendantOf(scroll.getActor())) {
            return;
        }
        Vector2 p = actor.localToActorCoordinates(scroll.getActor(), new Vector2());
        // The allowance also scrolls part of what lies below the focused row into view.
        scroll.scrollTo(p.x, p.y, actor.getWidth(), actor.getHeight() + LABEL_ALLOWANCE);
    }

    public InputProcessor input() {
        return input;
    }

    public boolean isShowing() {
        return shown != null;
    }

    /** Sized to the game canvas, so its units match the game's own coordinates. */
    public void setWorldSize(int width, int height) {
        viewport.setWorldSize(width, height);
        // The window size is re-read, so a changed world size takes effect without waiting for a
        // resize event.
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    public void resize(int width, int height) {
        viewport.update(width, height, true);
        applyKeyboardOffset();
    }

    /** Records the current on-screen keyboard height and re-anchors the panel. */
    public void setKeyboardHeight(int px) {
        // A negative height is read as no keyboard.
        keyboardHeightPx = Math.max(0, px);
        applyKeyboardOffset();
    }

    /**
     * The raster density the skin should be at: the viewport's current world-to-screen scale times
     * the backing multiplier, never below 0.5. Derived from the viewport each time, never cached.
     */
    private float rasterScale() {
        // The screen width is divided by the world width, e.g. 1280 / 640 = 2, times the backing
        // scale.
        float fit = viewport.getScreenWidth() / viewport.getWorldWidth();
        return Math.max(0.5f, FormSkin.backingScale() * fit);
    }

    private boolean scaleIsStale(float want) {
        // a change under a twentieth is not worth a rebuild
        return Math.abs(want - skin.scale) >= 0.05f;
    }

    /** The skin is rebuilt at a new scale only once that scale has held for this long. */
    private static final long RESCALE_SETTLE_MS = 250;
    private float pendingScale;
    /** The replaced skin, kept until the new view is built and then disposed. */
    private FormSkin retiredSkin;
    private long pendingSinceMs;

    /**
     * Builds a skin at the given scale and makes it current, retiring the old one. On failure the
     * old skin stays in use and false is returned.
     */
    private boolean rebuildSkin(float want) {
        FormSkin next;
        try {
            next = new FormSkin(white, want);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        retiredSkin = skin;
        skin = next;
        views = new FormViews(skin);
        return true;
    }

    /** Rebuilds the skin and the shown dialog once the canvas scale has settled at a new value. */
    private void maybeRescale() {
        float want = rasterScale();
        // A stable scale or a pending command cancels any rescale in progress, so the settle timer
        // restarts afterwards.
        if (!scaleIsStale(want) || commandPending) {
            pendingScale = 0;
            return;
        }
        // A scale that keeps moving restarts the 250 ms wait, so a drag-resize rebuilds once at
        // its end.
        if (Math.abs(want - pendingScale) > 0.01f) {
            pendingScale = want;
            pendingSinceMs = TimeUtils.millis();
            return;
        }
        if (TimeUtils.timeSinceMillis(pendingSinceMs) < RESCALE_SETTLE_MS) {
            return;
        }
        pendingScale = 0;
        // carry the entered values, focus and scroll position across the rebuild
        FormViews.View before = view;
        // Read before rebuilding, because show() clears keyboard focus and the old scroll pane.
        int focused = before.fields.indexOf(stage.getKeyboardFocus());
        float scrollY = scroll.getScrollY();
        long openedAt = shownAtMs; // a rescale must not re-arm an alert's countdown
        if (!rebuildSkin(want)) {
            return; // keep showing at the old scale
        }
        // show() builds from the new views, so the rebuilt dialog uses the new skin.
        show(shown);
        view.carryOver(before);
        shownAtMs = openedAt;
        if (focused >= 0) {
            stage.setKeyboardFocus(view.fields.get(focused));
        }
        // Layout is needed first, or setScrollY is clamped against an unsized pane.
        scroll.layout();
        scroll.setScrollY(scrollY);
        scroll.updateVisualScroll();
        // Disposed only after the new view exists, since the old view still referenced the retired
        // skin's resources.
        disposeRetiredSkin();
        applyKeyboardOffset();
    }

    /** Keeps the panel's bottom edge (and its buttons) above the on-screen keyboard. */
    private void applyKeyboardOffset() {
        if (root == null) {
            return; // no dialog to move
        }
        // the part of the keyboard that covers the viewport
        int keyboardOverViewportPx = Math.max(0, keyboardHeightPx - viewport.getScreenY());
        float inset = KeyboardAvoidance.bottomInset(
                viewport.getScreenHeight(), keyboardOverViewportPx, viewportScale(),
                stage.getHeight(), MIN_PANEL_HEIGHT);
        reserveBottom(root, panelCell, inset, stage.getHeight());
        if (inset > 0) {
            scrollIntoView(stage.getKeyboardFocus());
        }
    }

    /**
     * Pads the root's bottom by the inset and caps the panel's height to what remains, no lower
     * than the minimum panel height.
     */
    static void reserveBottom(Table root, Cell<?> panelCell, float inset, float stageHeight) {
        root.padBottom(inset);
        // For example a 360-unit stage with a 100-unit inset gives max(96, 360 - 24 - 100) = 236.
        panelCell.maxHeight(Math.max(MIN_PANEL_HEIGHT, stageHeight - PANEL_MARGIN - inset));
        root.invalidateHierarchy();
        // Validated immediately so the focused row can be scrolled into view with up-to-date
        // positions.
        root.validate();
    }

    /** Screen pixels per stage unit: FitViewport scales uniformly, so one axis suffices. */
    private float viewportScale() {
        return viewport.getScreenHeight() / viewport.getWorldHeight();
    }

    private void disposeRetiredSkin() {
        if (retiredSkin != null) {
            retiredSkin.dispose();
            retiredSkin = null;
        }
    }

    /** Called every render frame so a Form the game has swapped in is picked up immediately. */
    public void render() {
        Displayable cur = Display.getDisplay(null).getCurrent();
        // Anything that is not a Screen (such as a game Canvas) counts as nothing shown.
        Screen next = cur instanceof Screen ? (Screen) cur : null;
        if (next != shown) {
            // a newly shown dialog is built at the current scale
            if (next != null && scaleIsStale(rasterScale())) {
                pendingScale = 0;
                rebuildSkin(rasterScale());
            }
            show(next);
            // After show() the old view is gone, so the retired skin can be released.
            disposeRetiredSkin();
        } else if (shown != null) {
            maybeRescale();
        }
        if (shown == null) {
            return; // nothing drawn: the game's own frame stands
        }
        if (shown instanceof Alert) {
            int timeout = ((Alert) shown).getTimeout();
            // The timeout counts from shownAtMs, which a rescale keeps at the original opening
            // time.
            if (timeout > 0 && TimeUtils.timeSinceMillis(shownAtMs) >= timeout) {
                dismissAlert((Alert) shown);
            }
        }
        // The stage draws over the game's frame, with centred camera and letterbox.
        viewport.apply(true);
        stage.act();
        stage.draw();
    }

    /**
     * Like {@link #render()}, but draws the form confined to the given rect (top-left origin, window
     * pixels), restoring the viewport afterwards.
     */
    public void renderInRect(float x, float y, float w, float h) {
        Displayable cur = Display.getDisplay(null).getCurrent();
        Screen next = cur instanceof Screen ? (Screen) cur : null;
        if (next != shown) {
            if (next != null && scaleIsStale(rasterScale())) {
                pendingScale = 0;
                rebuildSkin(rasterScale());
            }
            show(next);
            disposeRetiredSkin();
        } else if (shown != null) {
            maybeRescale();
        }
        if (shown == null) {
            return;
        }
        if (shown instanceof Alert) {
            int timeout = ((Alert) shown).getTimeout();
            if (timeout > 0 && TimeUtils.timeSinceMillis(shownAtMs) >= timeout) {
                dismissAlert((Alert) shown);
            }
        }
        int oldX = viewport.getScreenX();
        int oldY = viewport.getScreenY();
        int oldW = viewport.getScreenWidth();
        int oldH = viewport.getScreenHeight();
        int winW = Gdx.graphics.getWidth();
        int winH = Gdx.graphics.getHeight();
        // the rect is top-down, screen bounds are bottom-up, hence the Y flip against the window height
        viewport.setScreenBounds(Math.round(x), Math.round(winH - (y + h)), Math.round(w), Math.round(h));
        try {
            viewport.apply(true);
            stage.act();
            stage.draw();
        } finally {
            // Restored even when drawing throws, so the next full-window render is not confined to
            // the rect.
            viewport.setScreenBounds(oldX, oldY, oldW, oldH);
            HdpiUtils.glViewport(0, 0, winW, winH); // restore the full window viewport for later renderers
        }
    }

    /** What is on screen changed: discard the old view and build the new one. */
    private void show(Screen screen) {
        stage.getRoot().clearChildren();
        // Clears focus on actors about to be discarded, so no key reaches a stale field.
        stage.setKeyboardFocus(null);
        boolean wasShowing = shown != null;
        shown = screen;
        view = null;
        scroll = null;
        panelCell = null;
        root = null;
        // A new screen may always accept a command, even if an earlier delivery is still queued.
        commandPending = false;
        if (screen == null) {
            if (wasShowing) {
                // The keyboard is hidden only when a dialog closes, not on every frame with
                // nothing shown.
                Gdx.input.setOnscreenKeyboardVisible(false);
            }
            return;
        }
        shownAtMs = TimeUtils.millis();
        view = views.build(screen);

        Table panel = new Table();
        panel.setBackground(skin.panel);
        panel.pad(12f);
        String title = screen.getTitle();
        if (title != null && !title.isEmpty()) {
            Label t = new Label(title, skin.title);
            t.setWrap(true);
            panel.add(t).growX().left().padBottom(10f).row();
        }
        // Vertical scrolling only, with the scrollbars always shown
        scroll = new ScrollPane(view.body, skin.scroll);
        scroll.setFadeScrollBars(false);
        scroll.setScrollingDisabled(true, false);
        panel.add(scroll).grow().row();
        panel.add(buttons(screen)).right().padTop(10f);

        // A one-unit border around the panel
        Container<Table> framed = new Container<Table>(panel).fill();
        framed.setBackground(skin.border);
        framed.pad(1f);

        root = new Table();
        root.setFillParent(true);
        root.setBackground(skin.dim);
        // maxHeight keeps the panel inside the stage; the scroll pane absorbs the cut
        panelCell = root.add(framed).width(Math.min(stage.getWidth() - 32f, 460f))
                .maxHeight(stage.getHeight() - PANEL_MARGIN);
        stage.addActor(root);

        // Focus the first field, or the root when there is none, so that key presses still
        // reach the stage
        stage.setKeyboardFocus(view.firstFocus != null ? view.firstFocus : root);
        stage.setScrollFocus(scroll);
        applyKeyboardOffset();
    }

    private Table buttons(Screen screen) {
        Table row = new Table();
        List<Command> commands = screen.getCommands();
        // An Alert with no commands still gets an OK button, so it can be closed.
        if (commands.isEmpty() && screen instanceof Alert) {
            row.add(button("OK", () -> dismissAlert((Alert) screen)));
            return row;
        }
        for (Command c : commands) {
            row.add(button(c.getLabel(), () -> fire(c))).padLeft(8f);
        }
        return row;
    }

    private TextButton button(String text, Runnable action) {
        TextButton b = new TextButton(text, skin.button);
        b.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                action.run();
            }
        });
        return b;
    }

    /** Accept or dismiss by command type; an Alert without a matching command is dismissed. */
    private boolean trigger(boolean accept) {
        if (shown == null) {
            return false;
        }
        List<Command> commands = shown.getCommands();
        Command c = accept ? CommandKeys.accept(commands) : CommandKeys.dismiss(commands);
        if (c != null) {
            fire(c);
            return true;
        } else if (shown instanceof Alert) {
            dismissAlert((Alert) shown);
            return true;
        }
        return false;
    }

    /**
     * Commits the view and fires the command, deferred to the next safe point. Skipped if the
     * screen or its view changed in the meantime.
     */
    private void fire(Command c) {
        if (commandPending || shown == null) {
            return;
        }
        commandPending = true;
        final Screen screen = shown;
        final FormViews.View v = view;
        SafePoint.post(() -> {
            try {
                // Comparing views too catches a rescale, which replaces the view while the screen
                // stays the same.
                if (Display.getDisplay(null).getCurrent() != screen || view != v) {
                    return; // the form closed on its own; nothing to commit
                }
                v.commit();
                screen.fireCommand(c);
            } finally {
                // Re-arm only if our screen is still shown; otherwise show() has already reset it
                if (shown == screen) {
                    commandPending = false;
                }
            }
        });
    }

    private void dismissAlert(Alert alert) {
        if (commandPending) {
            return;
        }
        // Guarded like commands, so a timeout firing while a click is posted dismisses only once.
        commandPending = true;
        SafePoint.post(() -> Display.getDisplay(null).dismiss(alert));
    }

    public void dispose() {
        stage.dispose();
        // Only the current skin is released; a retired skin is disposed on the next frame.
        skin.dispose();
    }
}
