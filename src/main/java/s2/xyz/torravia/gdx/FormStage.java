package s2.xyz.torravia.gdx;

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

import s2.javax.microedition.lcdui.Alert;
import s2.javax.microedition.lcdui.Command;
import s2.javax.microedition.lcdui.Display;
import s2.javax.microedition.lcdui.Displayable;
import s2.javax.microedition.lcdui.Screen;

/**
 * Modal Stage that renders the current lcdui {@link Screen} as a panel with a
 * title, a scrolling body and command buttons. Input reaches it only while a
 * Screen is showing.
 */
public final class FormStage {
    /**
     * 640x360 matches the canvas base; setWorldSize changes it for other canvas sizes.
     */
    private final FitViewport viewport = new FitViewport(640, 360);
    private final Stage stage = new Stage(viewport);
    private final Texture white;
    private FormSkin skin;
    private FormViews views;
    /** Routes input to this stage only while a Screen is being shown. */
    private final InputProcessor input = new ModalStageInput(stage, this::isShowing);

    /** The Screen this stage is currently rendering; null = no form is showing. */
    private Screen shown;
    private FormViews.View view;
    private ScrollPane scroll;
    /** The root table that follows the keyboard: insets its bottom. */
    private Table root;
    /** The framed panel's table cell, so its maxHeight can follow the keyboard. */
    private Cell<Container<Table>> panelCell;
    /** When the current Screen was shown; drives Alert timeouts. */
    private long shownAtMs;
    /** Ignores input until the current command has been dispatched, firing it once. */
    private boolean commandPending;
    /** Full IME height in backbuffer pixels; exposed part is re-derived per layout. */
    private int keyboardHeightPx;

    /** Extra height scrolled into view below a focused field. */
    private static final float LABEL_ALLOWANCE = 24f;

    /** Vertical margin in virtual px kept around the panel. */
    private static final float PANEL_MARGIN = 24f;

    /** Floor for the squeezed form so scroll list and button row stay reachable. */
    private static final float MIN_PANEL_HEIGHT = 96f;

    /**
     * Quiet period before a changed raster scale is applied, so a burst of resizes
     * rebuilds the skin only once.
     */
    private static final long RESCALE_SETTLE_MS = 250;

    private float pendingScale;
    private FormSkin retiredSkin;
    private long pendingSinceMs;

    public FormStage(Texture white) {
        this.white = white;
        // text rasterizes at the HiDPI backing scale
        skin = new FormSkin(white, FormSkin.backingScale());
        views = new FormViews(skin);
        // Trigger the command buttons when Enter or Esc is pressed.
        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode == Input.Keys.ENTER || keycode == Input.Keys.NUMPAD_ENTER) {
                    // Returning true consumes the key so focused widgets do not also act on Enter.
                    return trigger(true);
                }
                if (keycode == Input.Keys.ESCAPE) {
                    return trigger(false);
                }
                return false;
            }
        });

        // scrolls the newly key-focused actor into view
        stage.addListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                if (!focused) {
                    return;
                }
                scrollIntoView(actor);
            }
        });
    }

    private void scrollIntoView(Actor actor) {
        if (actor == null || scroll == null || !actor.isDescendantOf(scroll.getActor())) {
            return;
        }
        Vector2 p = actor.localToActorCoordinates(scroll.getActor(), new Vector2());
        scroll.scrollTo(p.x, p.y, actor.getWidth(), actor.getHeight() + LABEL_ALLOWANCE);
    }

    /** Input processor that handles events only while a form is showing. */
    public InputProcessor input() {
        return input;
    }

    /** True while this stage owns the screen. */
    public boolean isShowing() {
        return shown != null;
    }

    /** Sets the form coordinate space to the given logical size (fit-viewport letterbox). */
    public void setWorldSize(int width, int height) {
        viewport.setWorldSize(width, height);
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    /** Recomputes the fit-viewport when the window/screen size changes. */
    public void resize(int width, int height) {
        viewport.update(width, height, true);
        applyKeyboardOffset();
    }

    /**
     * Full on-screen-keyboard height in backbuffer pixels. The form is lifted above
     * the part of it that overlaps the viewport.
     */
    public void setKeyboardHeight(int px) {
        keyboardHeightPx = Math.max(0, px);
        applyKeyboardOffset();
    }

    /**
     * Desired effective raster scale: the viewport-to-window fit times the HiDPI
     * backing scale, floored at 0.5.
     */
    private float rasterScale() {
        // Example: a 1280-px-wide viewport on a 640-wide world with backing scale 2 gives 4.
        float fit = viewport.getScreenWidth() / viewport.getWorldWidth();
        return Math.max(0.5f, FormSkin.backingScale() * fit);
    }

    /** True when the raster scale has drifted enough from the live atlas to rebuild. */
    private boolean scaleIsStale(float want) {
        // The 0.05 threshold keeps small fit changes from forcing costly atlas rebuilds.
        return Math.abs(want - skin.scale) >= 0.05f;
    }

    /** Builds the skin at the given scale; keeps the current one if that throws. */
    private boolean rebuildSkin(float want) {
        FormSkin next;
        try {
            next = new FormSkin(white, want);
        } catch (RuntimeException e) {
            // Never leave the stage with a disposed skin on a render path: keep the
            // current (blurrier) one instead.
            e.printStackTrace();
            return false;
        }
        // Disposal waits until the new views are shown so no actor still draws from freed
        // textures.
        retiredSkin = skin; // disposed later: its textures may still be in use this frame
        skin = next;
        views = new FormViews(skin);
        return true;
    }

    /**
     * Rebuilds the skin+view when the desired raster scale has drifted from the
     * live one (window fit or HiDPI backing change), re-running show(), then
     * restores the scroll position, focus and keyboard offset. Skipped while a
     * command is pending.
     */
    private void maybeRescale() {
        float want = rasterScale();
        // Clearing pendingScale means a later drift always starts a fresh settle period.
        if (!scaleIsStale(want) || commandPending) {
            pendingScale = 0;
            return;
        }
        // settle before rebuilding: while the scale keeps changing, wait
        if (Math.abs(want - pendingScale) > 0.01f) {
            pendingScale = want;
            pendingSinceMs = TimeUtils.millis();
            return;
        }
        if (TimeUtils.timeSinceMillis(pendingSinceMs) < RESCALE_SETTLE_MS) {
            return;
        }
        pendingScale = 0;
        FormViews.View before = view;
        // Fields are matched by index because the rebuilt view holds new actor instances; -1 when
        // focus is not on a field.
        int focused = before.fields.indexOf(stage.getKeyboardFocus());
        float scrollY = scroll.getScrollY();
        // show() resets shownAtMs; it is saved here so a rebuild does not extend an Alert's
        // timeout.
        long openedAt = shownAtMs;
        if (!rebuildSkin(want)) {
            return;
        }
        show(shown);
        // Must follow show(), which builds the new view, and copies the user's unsaved input from
        // the old one.
        view.carryOver(before);
        shownAtMs = openedAt;
        if (focused >= 0) {
            stage.setKeyboardFocus(view.fields.get(focused));
        }
        // restore the pre-rebuild scroll position
        scroll.layout();
        scroll.setScrollY(scrollY);
        scroll.updateVisualScroll();
        disposeRetiredSkin();
        applyKeyboardOffset();
    }

    /**
     * Lifts the visible form above the on-screen keyboard: the keyboard's overlap
     * with the viewport becomes a bottom inset in virtual units, and the focused
     * input is scrolled into view.
     */
    private void applyKeyboardOffset() {
        if (root == null) {
            return;
        }
        // Only the part of the keyboard above the viewport's bottom edge covers the form;
        // letterbox space below absorbs the rest.
        int keyboardOverViewportPx = Math.max(0, keyboardHeightPx - viewport.getScreenY());
        float inset = KeyboardAvoidance.bottomInset(viewport.getScreenHeight(), keyboardOverViewportPx,
                viewportScale(), stage.getHeight(), MIN_PANEL_HEIGHT);
        reserveBottom(root, panelCell, inset, stage.getHeight());
        if (inset > 0) {
            scrollIntoView(stage.getKeyboardFocus());
        }
    }

    /**
     * Moves the root's usable bottom up by {@code inset}: padding keeps the panel
     * above the keyboard and the cell maxHeight caps its growth.
     */
    static void reserveBottom(Table root, Cell<?> panelCell, float inset, float stageHeight) {
        root.padBottom(inset);
        // The floor of MIN_PANEL_HEIGHT can leave the panel partly under a very tall keyboard, but
        // buttons stay reachable.
        panelCell.maxHeight(Math.max(MIN_PANEL_HEIGHT, stageHeight - PANEL_MARGIN - inset));
        root.invalidateHierarchy();
        // Validated now so scrollIntoView sees the new layout in the same frame.
        root.validate();
    }

    /** Virtual px to backbuffer px; undefined while the viewport has no space. */
    private float viewportScale() {
        // Divides by zero if the viewport has no space, such as when minimized.
        return viewport.getScreenHeight() / viewport.getWorldHeight();
    }

    /** Disposes the old skin textures once a rescale has fully run with it. */
    private void disposeRetiredSkin() {
        if (retiredSkin != null) {
            retiredSkin.dispose();
            retiredSkin = null;
        }
    }

    /** Renders the current modal frame and fires any due Alert timeout. */
    public void render() {
        Displayable cur = Display.getDisplay(null).getCurrent();
        Screen next = (cur instanceof Screen) ? (Screen) cur : null;
        // Identity comparison: a new Screen object is rebuilt even when its content matches.
        if (next != shown) {
            // Rebuild a stale skin first so the new screen never shows at the old scale.
            if (next != null && scaleIsStale(rasterScale())) {
                pendingScale = 0;
                rebuildSkin(rasterScale());
            }
            show(next);
            // Safe to free now because show() has cleared every actor that used the old skin.
            disposeRetiredSkin();
        } else if (shown != null) {
            maybeRescale();
        }
        if (shown == null) {
            return;
        }
        if (shown instanceof Alert) {
            int timeout = ((Alert) shown).getTimeout();
            // A timeout of zero or less never auto-dismisses; Alert.FOREVER is negative.
            if (timeout > 0 && TimeUtils.timeSinceMillis(shownAtMs) >= timeout) {
                dismissAlert((Alert) shown);
            }
        }
        viewport.apply(true);
        stage.act();
        stage.draw();
    }

    /**
     * Renders the current modal frame into a window rect instead of the full
     * window: the viewport is retargeted for the draw and restored after.
     */
    public void renderInRect(float x, float y, float w, float h) {
        Displayable cur = Display.getDisplay(null).getCurrent();
        Screen next = (cur instanceof Screen) ? (Screen) cur : null;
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
        // Rect is top-down; the viewport wants bottom-up.
        viewport.setScreenBounds(Math.round(x), Math.round(winH - (y + h)),
                Math.round(w), Math.round(h));
        try {
            viewport.apply(true);
            stage.act();
            stage.draw();
        } finally {
            // Restored in finally so a draw failure does not leave the full-window render on the
            // rect.
            viewport.setScreenBounds(oldX, oldY, oldW, oldH);
            // Resets the GL viewport to the whole window for whatever draws next.
            HdpiUtils.glViewport(0, 0, winW, winH);
        }
    }

    /** Replaces the stage contents with the panel for {@code screen}; null clears it. */
    private void show(Screen screen) {
        stage.getRoot().clearChildren();
        // Cleared before the swap so focus listeners never see an actor from the removed view.
        stage.setKeyboardFocus(null);
        boolean wasShowing = shown != null;
        shown = screen;
        view = null;
        scroll = null;
        panelCell = null;
        root = null;
        // A command pending for the old screen is dropped; fire() then fails its view check and
        // skips it.
        commandPending = false;
        if (screen == null) {
            // The IME must not outlive the form.
            if (wasShowing) {
                // Only on a showing-to-none transition, so frames with no form do not hide a
                // keyboard another part of the app opened.
                Gdx.input.setOnscreenKeyboardVisible(false);
            }
            return;
        }
        shownAtMs = TimeUtils.millis();
        view = views.build(screen);

        // The body scrolls between a pinned title and pinned command buttons.
        Table panel = new Table();
        panel.setBackground(skin.panel);
        panel.pad(12f);
        String title = screen.getTitle();
        if (title != null && !title.isEmpty()) {
            Label t = new Label(title, skin.title);
            t.setWrap(true);
            panel.add(t).growX().left().padBottom(10f).row();
        }
        scroll = new ScrollPane(view.body, skin.scroll);
        scroll.setFadeScrollBars(false);
        // Only vertical scrolling: keep the form width-bounded.
        scroll.setScrollingDisabled(true, false);
        panel.add(scroll).grow().row();
        panel.add(buttons(screen)).right().padTop(10f);

        // Render the panel with a background border
        Container<Table> framed = new Container<>(panel).fill();
        framed.setBackground(skin.border);
        framed.pad(1f);

        root = new Table();
        root.setFillParent(true);
        root.setBackground(skin.dim);
        // 32 px of side margin on narrow stages, and 460 px at most on wide ones.
        panelCell = root.add(framed).width(Math.min(stage.getWidth() - 32f, 460f))
                .maxHeight(stage.getHeight() - PANEL_MARGIN);
        stage.addActor(root);
        // With no focusable field, the root takes focus so Enter and Esc still reach the stage
        // listener.
        stage.setKeyboardFocus(view.firstFocus != null ? view.firstFocus : root);
        stage.setScrollFocus(scroll); // wheel/keys scroll without hovering the bar
        // A Screen handed in with the IME up must never paint behind the keyboard.
        applyKeyboardOffset();
    }

    /** Builds the pinned button row and wires the buttons to {@link #fire}. */
    private Table buttons(Screen screen) {
        Table row = new Table();
        List<Command> commands = screen.getCommands();
        if (commands.isEmpty() && screen instanceof Alert) {
            // An Alert with no commands gets a synthetic OK so it can always be acknowledged.
            row.add(button("OK", () -> dismissAlert((Alert) screen)));
            return row;
        }
        for (Command c : commands) {
            // Each lambda captures its own Command c, so each button fires its own command.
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

    /** Keys fire the accepting/dismissing command directly, not the focused button. */
    private boolean trigger(boolean accept) {
        if (shown == null) {
            return false;
        }
        List<Command> commands = shown.getCommands();
        Command c = accept ? CommandKeys.accept(commands) : CommandKeys.dismiss(commands);
        if (c != null) {
            fire(c);
            return true;
        }
        // An Alert may have no commands, but always has its OK (mirrors buttons()).
        if (shown instanceof Alert) {
            dismissAlert((Alert) shown);
            return true;
        }
        return false;
    }

    /**
     * Fires the command at the next safe point, not inside the Stage input
     * callback. Captures the screen and view so the command is dropped if either
     * changed before it runs.
     */
    private void fire(Command c) {
        // Also blocks double taps and key repeats until the posted command has run.
        if (commandPending || shown == null) {
            return;
        }
        commandPending = true;
        Screen screen = shown;
        FormViews.View v = view; // the view this button was built for; changes only on a new show()
        SafePoint.post(() -> {
            try {
                // the screen or its view changed meanwhile: drop the command
                if (Display.getDisplay(null).getCurrent() != screen || view != v) {
                    return;
                }
                // Field values are committed before the listener runs, so the handler reads the
                // edited values.
                v.commit();
                screen.fireCommand(c);
            } finally {
                // When the screen already changed, show() has reset the flag for the new screen;
                // it must not be cleared here.
                if (shown == screen) {
                    commandPending = false;
                }
            }
        });
    }

    /**
     * Acknowledges an Alert by dismissing it. Deferred like {@link #fire} so the
     * transition never runs inside the Stage input callback.
     */
    private void dismissAlert(Alert alert) {
        if (commandPending) {
            return;
        }
        commandPending = true;
        // commandPending is not reset here; the show() that follows the dismissal clears it.
        SafePoint.post(() -> Display.getDisplay(null).dismiss(alert));
    }

    public void dispose() {
        stage.dispose();
        // A retired skin still waiting after a failed rescale is not freed here.
        skin.dispose();
    }
}
