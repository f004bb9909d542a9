package s1.xyz.torravia.gdx;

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

import s1.javax.microedition.lcdui.Alert;
import s1.javax.microedition.lcdui.Command;
import s1.javax.microedition.lcdui.Display;
import s1.javax.microedition.lcdui.Displayable;
import s1.javax.microedition.lcdui.Screen;

/**
 * Renders the current {@link s1.javax.microedition.lcdui.Screen} (such as an
 * {@link s1.javax.microedition.lcdui.Alert}) as a modal panel over a dimmed
 * backdrop.
 *
 * Sizes are in world units of the {@code FitViewport}; converting to device
 * pixels uses {@code viewport.getScreenHeight() / viewport.getWorldHeight()}
 * (see {@code viewportScale}).
 */
public final class FormStage {
    /**
     * Initial world size only; setWorldSize replaces it to match the canvas policy.
     */
    private final FitViewport viewport = new FitViewport(640f, 360f);
    private final Stage stage = new Stage(viewport);
    /** Shared 1px white texture; not disposed here. */
    private final Texture white;

    private FormSkin skin;
    private FormViews views;
    private final InputProcessor input;

    /** The Screen currently built onto the stage, or null when none is showing. */
    private Screen shown;
    private FormViews.View view;
    private ScrollPane scroll;
    /** Stage-filling dim backdrop that centers the panel. */
    private Table root;
    /** Cell holding the bordered panel; its max height follows the keyboard. */
    private Cell<Container<Table>> panelCell;
    /** millis() when the current screen was shown, for Alert timeouts. */
    private long shownAtMs;
    /** Set while a command or dismissal is queued, so repeats are ignored. */
    private boolean commandPending;
    /** Height of the soft keyboard in device pixels; 0 while hidden. */
    private int keyboardHeightPx;

    /**
     * World units kept clear under a focused actor when scrolling it into view,
     * so some room below it stays visible too.
     */
    private static final float LABEL_ALLOWANCE = 24f;
    /** World units of room left around the panel. */
    private static final float PANEL_MARGIN = 24f;
    /** The panel never shrinks below this height. */
    private static final float MIN_PANEL_HEIGHT = 96f;
    /** How long a new scale must hold before the skin is rebuilt for it. */
    private static final long RESCALE_SETTLE_MS = 250L;

    /**
     * The glyph scale being observed, and since when. Each report that still
     * differs restarts the settle window, so the rebuild happens once the scale
     * has stopped changing. Zero means no change is currently pending.
     */
    private float pendingScale;
    private long pendingSinceMs;

    /** The previous skin, disposed once the screen has been rebuilt with the new one. */
    private FormSkin retiredSkin;

    public FormStage(Texture white) {
        this.white = white;
        // Seed at the nominal backing scale; the real one is picked up once the
        // viewport has a size.
        this.skin = new FormSkin(white, FormSkin.backingScale());
        this.views = new FormViews(skin);
        // Input is passed to the stage only while a screen is showing.
        this.input = new ModalStageInput(stage, this::isShowing);
        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode == Input.Keys.ENTER || keycode == Input.Keys.NUMPAD_ENTER) {
                    // Returning true consumes Enter so it does not reach other listeners.
                    return trigger(true);
                }
                if (keycode == Input.Keys.ESCAPE) {
                    return trigger(false);
                }
                return false;
            }
        });
        stage.addListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                if (focused) {
                    // Also brings fields reached by keyboard focus traversal into view, not only
                    // those that were tapped.
                    scrollIntoView(actor);
                }
            }
        });
    }

    /**
     * Scrolls the enclosing ScrollPane so {@code actor} is visible with some room
     * below it. A no-op when nothing is showing or the actor is not inside the
     * scrolled content.
     */
    private void scrollIntoView(Actor actor) {
        // Actors outside the scroll content, such as the buttons, are already visible and are left
        // alone.
        if (actor == null || scroll == null || !actor.isDescendantOf(scroll.getActor())) {
            return;
        }
        Vector2 inScroll = actor.localToActorCoordinates(scroll.getActor(), new Vector2());
        // The extra height keeps LABEL_ALLOWANCE units below the actor visible too.
        scroll.scrollTo(inScroll.x, inScroll.y,
                actor.getWidth(), actor.getHeight() + LABEL_ALLOWANCE);
    }

    public InputProcessor input() {
        return input;
    }

    public boolean isShowing() {
        return shown != null;
    }

    public void setWorldSize(int width, int height) {
        viewport.setWorldSize(width, height);
        // Uses the current window size so the new world size takes effect without waiting for a
        // resize.
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    public void resize(int width, int height) {
        viewport.update(width, height, true);
        // A new viewport size moves screenY and the scale, so the keyboard inset is recomputed.
        applyKeyboardOffset();
    }

    /**
     * Updates the height of the onscreen keyboard in device pixels (0 = hidden)
     * and lifts the modal off it. With nothing showing the value is kept for
     * the next screen.
     */
    public void setKeyboardHeight(int px) {
        // Negative reports are treated as a hidden keyboard.
        keyboardHeightPx = Math.max(0, px);
        applyKeyboardOffset();
    }

    /**
     * The glyph scale the skin should be rasterised at: the backing scale times
     * the viewport's magnification, never below 0.5.
     */
    private float rasterScale() {
        float fit = viewport.getScreenWidth() / viewport.getWorldWidth();
        // Example: backing scale 2 on a viewport shown at 1280 pixels for 640 world units gives 2
        // * 2 = 4.
        return Math.max(0.5f, FormSkin.backingScale() * fit);
    }

    /** Whether the skin's scale differs from {@code want} enough to rebuild it. */
    private boolean scaleIsStale(float want) {
        // The 0.05 threshold stops tiny float changes from rebuilding the fonts.
        return Math.abs(want - skin.scale) >= 0.05f;
    }

    /**
     * Swaps in a fresh skin at {@code want}, keeping the old one in
     * {@code retiredSkin} for the caller to dispose. Returns false on failure so
     * the caller can keep drawing with the skin it already has.
     */
    private boolean rebuildSkin(float want) {
        FormSkin next;
        try {
            next = new FormSkin(white, want);
        } catch (RuntimeException e) {
            // Keep the current skin rather than fail; the result is softer,
            // never absent.
            e.printStackTrace();
            return false;
        }
        // The old skin is still used by the widgets on stage, so it is not disposed until they are
        // rebuilt.
        retiredSkin = skin;
        skin = next;
        views = new FormViews(skin);
        return true;
    }

    /**
     * Rebuilds the showing screen at the current scale once that scale has
     * settled, keeping field values, focus, scroll position and open time.
     */
    private void maybeRescale() {
        float want = rasterScale();
        // Waits while a command is queued, since rebuilding would replace the view the queued
        // command captured.
        if (!scaleIsStale(want) || commandPending) {
            pendingScale = 0f;
            return;
        }

        // Hold off while the scale is still moving, so the skin is rebuilt once
        // rather than on every frame of a change.
        if (Math.abs(want - pendingScale) > 0.01f) {
            pendingScale = want;
            pendingSinceMs = TimeUtils.millis();
            return;
        }
        if (TimeUtils.timeSinceMillis(pendingSinceMs) < RESCALE_SETTLE_MS) {
            return;
        }
        pendingScale = 0f;

        FormViews.View before = view;
        // Focus is kept by index, since the rebuilt fields are new actors; -1 means the focus was
        // not on a field.
        int focused = before.fields.indexOf(stage.getKeyboardFocus());
        float scrollY = scroll.getScrollY();
        long openedAt = shownAtMs;

        if (!rebuildSkin(want)) {
            return;
        }
        // show resets shownAtMs, so it is restored just after to keep the Alert timeout running
        // from the first display.
        show(shown);
        // Values are copied before focus moves, so the focus listener scrolls to a field that
        // already holds its content.
        view.carryOver(before);
        shownAtMs = openedAt;
        if (focused >= 0) {
            stage.setKeyboardFocus(view.fields.get(focused));
        }
        // Layout has to run before setScrollY, or the new content's height clamps the restored
        // position.
        scroll.layout();
        scroll.setScrollY(scrollY);
        scroll.updateVisualScroll();
        // Disposed only after show, since until then the old widgets on stage still use it.
        disposeRetiredSkin();
        applyKeyboardOffset();
    }

    /**
     * Lifts the panel above the part of the onscreen keyboard that covers the
     * viewport and keeps the focused actor in view.
     */
    private void applyKeyboardOffset() {
        if (root == null) {
            return;
        }
        // Only the part of the keyboard above the viewport's bottom edge counts; letterbox bars
        // already cover the rest.
        int keyboardOverViewportPx = Math.max(0, keyboardHeightPx - viewport.getScreenY());
        float inset = KeyboardAvoidance.bottomInset(viewport.getScreenHeight(), keyboardOverViewportPx,
                viewportScale(), stage.getHeight(), MIN_PANEL_HEIGHT);
        reserveBottom(root, panelCell, inset, stage.getHeight());
        if (inset > 0f) {
            scrollIntoView(stage.getKeyboardFocus());
        }
    }

    /**
     * Pads {@code root} at the bottom by {@code inset} and limits the panel's
     * height to what is left, never below {@code MIN_PANEL_HEIGHT}.
     */
    static void reserveBottom(Table root, Cell<?> panelCell, float inset, float stageHeight) {
        root.padBottom(inset);
        // Example: stage 360, inset 200 leaves 360 - 24 - 200 = 136; inset 300 would leave 36,
        // raised to 96.
        panelCell.maxHeight(Math.max(MIN_PANEL_HEIGHT, stageHeight - PANEL_MARGIN - inset));
        // One pass from the root, hierarchy to bounds.
        root.invalidateHierarchy();
        // Validating right away means the scroll into view that follows uses the new bounds.
        root.validate();
    }

    /** Device pixels per world unit, for lifting the modal off the keyboard. */
    private float viewportScale() {
        return viewport.getScreenHeight() / viewport.getWorldHeight();
    }

    /** Releases a retired skin, if one is pending. */
    private void disposeRetiredSkin() {
        if (retiredSkin != null) {
            retiredSkin.dispose();
            retiredSkin = null;
        }
    }

    public void render() {
        Displayable cur = Display.getDisplay(null).getCurrent();
        // Only Screens are drawn here; a Canvas or no current item gives null and closes the
        // modal.
        Screen next = cur instanceof Screen ? (Screen) cur : null;
        if (next != shown) {
            // Bring the skin to the current scale before the modal is built, so
            // the first frame already has final-size glyphs.
            if (next != null && scaleIsStale(rasterScale())) {
                // The pending observation is cleared because the rebuild below already covers it.
                pendingScale = 0f;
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
            // A timeout of zero or below never dismisses automatically.
            if (timeout > 0
                    && TimeUtils.timeSinceMillis(shownAtMs) >= timeout) {
                // Only queues the dismissal, so this frame still draws the alert.
                dismissAlert((Alert) shown);
            }
        }
        viewport.apply(true);
        stage.act();
        stage.draw();
    }

    /**
     * Draws the modal into the rect {@code (x, y, w, h)}, given with a top-left
     * origin, on the default framebuffer. The viewport's screen bounds are
     * swapped for that rect while drawing and restored afterwards, along with a
     * full-window {@code glViewport}.
     */
    public void renderInRect(float x, float y, float w, float h) {
        Displayable cur = Display.getDisplay(null).getCurrent();
        Screen next = cur instanceof Screen ? (Screen) cur : null;
        if (next != shown) {
            // Same build and timeout steps as render; keep the two in line.
            if (next != null && scaleIsStale(rasterScale())) {
                pendingScale = 0f;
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
            if (timeout > 0
                    && TimeUtils.timeSinceMillis(shownAtMs) >= timeout) {
                dismissAlert((Alert) shown);
            }
        }
        int oldX = viewport.getScreenX();
        int oldY = viewport.getScreenY();
        int oldW = viewport.getScreenWidth();
        int oldH = viewport.getScreenHeight();
        int winW = Gdx.graphics.getWidth();
        int winH = Gdx.graphics.getHeight();
        viewport.setScreenBounds(
                Math.round(x),
                Math.round(winH - (y + h)),
                Math.round(w),
                Math.round(h));
        try {
            viewport.apply(true);
            stage.act();
            stage.draw();
        } finally {
            viewport.setScreenBounds(oldX, oldY, oldW, oldH);
            // Restores the full-window GL viewport so drawing after this is not clipped to the
            // rect.
            HdpiUtils.glViewport(0, 0, winW, winH);
        }
    }

    private void show(Screen screen) {
        stage.getRoot().clearChildren();
        // Clears focus before the old actors are dropped, so no listener acts on a widget that has
        // been removed.
        stage.setKeyboardFocus(null);
        boolean wasShowing = shown != null;
        shown = screen;
        view = null;
        scroll = null;
        panelCell = null;
        root = null;
        // Each screen starts with no command queued; a queued one's own check skips the work if
        // its screen has changed.
        commandPending = false;
        if (screen == null) {
            if (wasShowing) {
                // Hide any keyboard a field of the closed screen left open.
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
            Label head = new Label(title, skin.title);
            head.setWrap(true);
            panel.add(head).growX().left().padBottom(10f).row();
        }

        scroll = new ScrollPane(view.body, skin.scroll);
        scroll.setFadeScrollBars(false);
        scroll.setScrollingDisabled(true, false);
        panel.add(scroll).grow().row();

        panel.add(buttons(screen)).right().padTop(10f);

        Container<Table> framed = new Container<Table>(panel).fill();
        framed.setBackground(skin.border);
        framed.pad(1f);

        root = new Table();
        root.setFillParent(true);
        root.setBackground(skin.dim);
        // Width is capped at 460 units and kept 16 units in from each side on narrow stages.
        panelCell = root.add(framed)
                .width(Math.min(stage.getWidth() - 32f, 460f))
                // No floor of its own: reserveBottom applies it.
                .maxHeight(stage.getHeight() - PANEL_MARGIN);

        stage.addActor(root);
        // Laid out before the focus goes in, so the focus listener scrolls the first field into
        // view by its real place (unlaid, the scroll pane has no height and ends at the bottom).
        applyKeyboardOffset();
        // Root takes focus when there is no field, so Enter and Escape still reach the stage
        // listener.
        stage.setKeyboardFocus(view.firstFocus != null ? view.firstFocus : root);
        // Give scroll focus to the form so scrolling works before any click lands.
        stage.setScrollFocus(scroll);
    }

    private Table buttons(Screen screen) {
        Table row = new Table();
        List<Command> commands = screen.getCommands();
        if (commands.isEmpty() && screen instanceof Alert) {
            // An Alert without commands still needs a way out.
            row.add(button("OK", () -> dismissAlert((Alert) screen)));
            return row;
        }
        // One button per command, left to right in declaration order.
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

    /**
     * Confirms ({@code accept}: Enter) or dismisses (Escape) the showing screen
     * by firing the command {@link CommandKeys} picks; an {@code Alert} without
     * such a command is dismissed. Returns whether the key was handled.
     */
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
        // No matching command: an Alert still needs a way out.
        if (shown instanceof Alert) {
            dismissAlert((Alert) shown);
            return true;
        }
        return false;
    }

    private void fire(Command c) {
        // A second press before the first has run is dropped, so a command never fires twice.
        if (commandPending || shown == null) {
            return;
        }
        commandPending = true;
        final Screen screen = shown;
        final FormViews.View captured = view;
        SafePoint.post(() -> {
            try {
                // Skip the command if the screen or its view changed meanwhile.
                if (Display.getDisplay(null).getCurrent() != screen || view != captured) {
                    return;
                }
                // Write the widgets' values back first, so the command handler
                // reads the same values the widgets show.
                captured.commit();
                screen.fireCommand(c);
            } finally {
                // Only clear the flag for the screen this call belongs to: a
                // screen shown by fireCommand already has its own.
                if (shown == screen) {
                    commandPending = false;
                }
            }
        });
    }

    private void dismissAlert(Alert alert) {
        // Shares the flag with fire, so only one of a command and a dismissal is queued.
        if (commandPending) {
            return;
        }
        commandPending = true;
        // Changes Display state, so it runs through SafePoint.
        SafePoint.post(() -> Display.getDisplay(null).dismiss(alert));
    }

    public void dispose() {
        // The shared white texture stays alive; only the stage and the current skin are released
        // here.
        stage.dispose();
        skin.dispose();
    }
}
