/*
 * Wraps a scene2d text field as a focus target, built by one of two factories on a shared styled
 * base. The screen moves focus between items itself: setFocused gives or takes the stage's
 * keyboard focus, and the field's focused background then draws the amber ring. activate runs the
 * enter action, while every edit runs an optional callback.
 */
package s2.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import s2.xyz.torravia.ui.UiFonts;
import s2.xyz.torravia.ui.first.CredentialFilter;

/**
 * A text field as a focus target.
 *
 * <p>Focusing it moves the stage's keyboard focus to the field, so typing
 * lands there; unfocusing releases it if the field still holds it.
 */
public final class FieldItem implements FocusItem {
    private static final float HEIGHT = 52f;
    private static final float RADIUS = 10f;

    private final TextField field;
    private final Runnable onEnter;

    private FieldItem(TextField field, Runnable onEnter) {
        this.field = field;
        this.onEnter = onEnter;
    }

    /**
     * Reports the design height a field should be laid out at; the factories here do not apply it
     * to the field themselves.
     */
    public static float height() { return HEIGHT; }

    /** A single-line field for the account name. */
    public static FieldItem username(Theme theme, Runnable onEnter, Runnable onEdited) {
        TextField f = create(theme, false, "");
        f.setMaxLength(20);
        f.setTextFieldFilter((tf, c) -> CredentialFilter.userChar(c));
        f.addListener(new ChangeListener() {
            private boolean fixing;
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (fixing) return; // guards against re-entry from setText below
                // Text that bypassed the per-character filter is cleaned here.
                String clean = CredentialFilter.user(f.getText());
                if (!clean.equals(f.getText())) {
                    fixing = true;
                    // Keeps the cursor inside the cleaned text: if it was at 8 and the text
                    // shrinks to 6 characters, it lands at 6.
                    int at = Math.min(f.getCursorPosition(), clean.length());
                    f.setText(clean);
                    f.setCursorPosition(at);
                    fixing = false;
                }
                // Runs once per outer change, after any cleanup, so the callback reads the cleaned
                // text.
                if (onEdited != null) onEdited.run();
            }
        });
        return new FieldItem(f, onEnter);
    }

    /** A masked password field. */
    public static FieldItem password(Theme theme, Runnable onEnter, Runnable onEdited) {
        TextField f = create(theme, true, "");
        f.setMaxLength(50);
        f.setTextFieldFilter((tf, c) -> CredentialFilter.passwordChar(c));
        f.setPasswordMode(true);
        // Each character is shown as a bullet while the real text stays readable through text().
        f.setPasswordCharacter('\u2022');
        // Unlike the username field, this listener never rewrites the text; it only reports the
        // edit.
        f.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (onEdited != null) onEdited.run();
            }
        });
        return new FieldItem(f, onEnter);
    }

    private static TextField create(Theme theme, boolean password, String text) {
        TextField.TextFieldStyle style = new TextField.TextFieldStyle();
        style.font = theme.font(UiFonts.Face.BE_VIETNAM_REGULAR, 17f);
        style.fontColor = Palette.TEXT;
        style.cursor = theme.solid(Palette.TEXT, 1.5f, 20f);
        style.selection = theme.solid(Palette.SELECTION, 0f, 0f);
        // Focus is shown by an amber ring layered over the field's own background.
        style.background = padded(new Layered(theme.fill(Palette.GLASS, RADIUS), null));
        style.focusedBackground = padded(new Layered(theme.fill(Palette.GLASS, RADIUS),
                theme.ring(Palette.AMBER, RADIUS, 2f)));
        TextField f = new TextField(text, style);
        // The screen moves focus between items itself; the field must not handle Tab.
        f.setFocusTraversal(false);
        f.setAlignment(Align.left);
        return f;
    }

    private static Drawable padded(BaseDrawable d) {
        // Insets the text 16 units left and right and 8 top and bottom inside either background.
        d.setLeftWidth(16f);
        d.setRightWidth(16f);
        d.setTopHeight(8f);
        d.setBottomHeight(8f);
        return d;
    }

    public TextField field() { return field; }

    public String text() { return field.getText(); }

    public void setText(String text) {
        field.setText(text);
        // Puts the cursor after the new text so typing appends; text must be non-null because its
        // length is read.
        field.setCursorPosition(text.length());
    }

    @Override
    public Actor actor() { return field; }

    @Override
    public void setFocused(boolean focused, boolean showRing) {
        Stage stage = field.getStage();
        // Without a stage there is no keyboard focus to move, so the call does nothing.
        if (stage == null) return;
        if (focused) {
            stage.setKeyboardFocus(field);
        } else if (stage.getKeyboardFocus() == field) {
            stage.setKeyboardFocus(null);
        }
    }

    @Override
    public void activate() {
        // With no enter action, activating the field does nothing.
        if (onEnter != null) onEnter.run();
    }

    @Override
    public boolean isTextField() { return true; }

    /** Two drawables stacked: the face, then an optional outline. */
    private static final class Layered extends BaseDrawable {
        private final Drawable face;
        private final Drawable outline;

        Layered(Drawable face, Drawable outline) {
            this.face = face;
            this.outline = outline;
        }

        @Override
        public void draw(Batch batch, float x, float y, float width, float height) {
            // The outline is drawn after the face so the ring sits on top; a null outline leaves
            // just the face.
            face.draw(batch, x, y, width, height);
            if (outline != null) outline.draw(batch, x, y, width, height);
        }
    }
}
