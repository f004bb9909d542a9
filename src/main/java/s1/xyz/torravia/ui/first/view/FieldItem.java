/*
 * Wraps a libGDX TextField as a focus item for a username or password entry. The two factories
 * share one style built by create and differ in length cap, per-character filter, masking and
 * change handling; the username factory also rewrites the text when it contains characters the
 * credential filter removes. Focus moves the stage's keyboard focus onto the field, and activate
 * runs the Enter callback supplied by the caller.
 */
package s1.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import s1.xyz.torravia.ui.UiFonts;
import s1.xyz.torravia.ui.first.CredentialFilter;

/** A rounded glass text field with an amber focus ring; typing, the caret and the platform keyboard stay with the libGDX {@link TextField}, and {@link #activate()} forwards Enter/submit. */
public final class FieldItem implements FocusItem {

    /**
     * HEIGHT is only reported through height() for layout; RADIUS rounds both the glass fill and
     * the focus ring.
     */
    private static final float HEIGHT = 52f;
    private static final float RADIUS = 10f;
    private final TextField field;
    private final Runnable onEnter;

    private FieldItem(TextField field, Runnable onEnter) {
        this.field = field;
        this.onEnter = onEnter;
    }

    public static float height() {
        return HEIGHT;
    }

    public static FieldItem username(Theme theme, Runnable onEnter, Runnable onEdited) {
        TextField f = create(theme, false, "");
        f.setMaxLength(20);
        f.setTextFieldFilter((tf, c) -> CredentialFilter.userChar(c));
        f.addListener(new ChangeListener() {
            // Set while the listener rewrites the text, so a change event raised by that rewrite
            // returns early instead of cleaning again.
            private boolean fixing;

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (fixing) {
                    return;
                }
                // The typing filter checks single characters, so text arriving by other routes is
                // cleaned here as a whole.
                String clean = CredentialFilter.user(f.getText());
                if (!clean.equals(f.getText())) {
                    fixing = true;
                    // The cursor is clamped to the cleaned length; a cursor at 8 in text cleaned
                    // to 6 characters lands at 6.
                    int at = Math.min(f.getCursorPosition(), clean.length());
                    f.setText(clean);
                    f.setCursorPosition(at);
                    fixing = false;
                }
                // onEdited runs on every change, whether or not the text needed cleaning.
                if (onEdited != null) {
                    onEdited.run();
                }
            }
        });
        return new FieldItem(f, onEnter);
    }

    public static FieldItem password(Theme theme, Runnable onEnter, Runnable onEdited) {
        TextField f = create(theme, true, "");
        f.setMaxLength(50);
        // Typed characters are checked one at a time; the text is shown as bullets.
        f.setTextFieldFilter((tf, c) -> CredentialFilter.passwordChar(c));
        f.setPasswordMode(true);
        f.setPasswordCharacter('\u2022');
        f.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (onEdited != null) {
                    onEdited.run();
                }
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
        // The unfocused background has a null outline, so Layered draws only the glass fill; the
        // focused one adds a 2-wide amber ring.
        style.background = padded(new Layered(theme.fill(Palette.GLASS, RADIUS), null));
        style.focusedBackground = padded(new Layered(theme.fill(Palette.GLASS, RADIUS), theme.ring(Palette.AMBER, RADIUS, 2f)));
        TextField f = new TextField(text, style);
        f.setFocusTraversal(false); // the menu owns the nav keys
        f.setAlignment(Align.left);
        return f;
    }

    /**
     * Insets the text 16 from the rounded sides and 8 from top and bottom.
     */
    private static Drawable padded(BaseDrawable d) {
        d.setLeftWidth(16f);
        d.setRightWidth(16f);
        d.setTopHeight(8f);
        d.setBottomHeight(8f);
        return d;
    }

    public TextField field() {
        return field;
    }

    public String text() {
        return field.getText();
    }

    public void setText(String text) {
        field.setText(text);
        // Puts the cursor at the end of the new text; text must not be null, since its length is
        // read.
        field.setCursorPosition(text.length());
    }

    @Override
    public Actor actor() {
        return field;
    }

    @Override
    public void setFocused(boolean focused, boolean visible) {
        Stage stage = field.getStage();
        // A field not yet added to a stage cannot take keyboard focus, so the call does nothing.
        if (stage == null) {
            return;
        }
        if (focused) {
            stage.setKeyboardFocus(field);
        } else if (stage.getKeyboardFocus() == field) {
            stage.setKeyboardFocus(null);
        }
    }

    @Override
    public void activate() {
        if (onEnter != null) {
            onEnter.run();
        }
    }

    @Override
    public boolean isTextField() {
        // Marks the item as a text field to the focus system.
        return true;
    }

    /** Draws a fill with an optional stroke over it (the focused ring). */
    private static final class Layered extends BaseDrawable {
        private final Drawable face;
        private final Drawable outline;

        Layered(Drawable face, Drawable outline) {
            this.face = face;
            this.outline = outline;
        }

        @Override
        public void draw(Batch batch, float x, float y, float width, float height) {
            face.draw(batch, x, y, width, height);
            // The outline is drawn after the fill so the ring sits on top.
            if (outline != null) {
                outline.draw(batch, x, y, width, height);
            }
        }
    }
}
