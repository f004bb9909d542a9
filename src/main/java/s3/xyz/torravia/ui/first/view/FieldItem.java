/*
 * Wraps a scene2d TextField so it can take part in focus navigation. Two factories build the
 * username and password variants on one shared style from create; each adds its own character
 * filter, length cap and change listener. Focus maps onto the stage's keyboard focus, and
 * activation runs the onEnter callback. The field's background swaps to a fill with an amber ring
 * while it holds keyboard focus.
 */
package s3.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import s3.xyz.torravia.ui.UiFonts;
import s3.xyz.torravia.ui.first.CredentialFilter;

/**
 * A text field as a focus item. The field does the clicking and the typing; this wiring
 * reports Enter and carries the focus state.
 */
public final class FieldItem implements FocusItem {

    /**
     * The same figure as Dims.FIELD_H, so the laid-out row and the field agree.
     */
    private static final float HEIGHT = 52;
    private static final float RADIUS = 10;
    private final TextField field;
    private final Runnable onEnter;

    private FieldItem(TextField field, Runnable onEnter) {
        this.field = field;
        this.onEnter = onEnter;
    }

    public static float height() {
        return HEIGHT;
    }

    /** A username field; pasted text is cleaned through the same filter as typing. */
    public static FieldItem username(Theme theme, Runnable onEnter, Runnable onEdited) {
        TextField field = create(theme, false, "");
        field.setMaxLength(20);
        field.setTextFieldFilter((tf, c) -> CredentialFilter.userChar(c));
        field.addListener(new ChangeListener() {
            // Blocks re-entry: the correction made below is not corrected again if setText raises
            // a further change event.
            private boolean fixing;

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (fixing) {
                    return;
                }
                // The whole text is cleaned after every change, so text that arrives as one
                // string, not as single typed characters, still passes through CredentialFilter.
                String clean = CredentialFilter.user(field.getText());
                if (!clean.equals(field.getText())) {
                    fixing = true;
                    // The cursor is clamped to the cleaned length and put back after setText: a
                    // cursor at 8 in text cleaned down to 6 characters lands at 6.
                    int at = Math.min(field.getCursorPosition(), clean.length());
                    field.setText(clean);
                    field.setCursorPosition(at);
                    fixing = false;
                }
                // onEdited runs on every change, after any cleaning, so it always sees the cleaned
                // text.
                if (onEdited != null) {
                    onEdited.run();
                }
            }
        });
        return new FieldItem(field, onEnter);
    }

    public static FieldItem password(Theme theme, Runnable onEnter, Runnable onEdited) {
        TextField field = create(theme, true, "");
        field.setMaxLength(50);
        field.setTextFieldFilter((tf, c) -> CredentialFilter.passwordChar(c));
        field.setPasswordMode(true);
        // Each password character is shown as a bullet (U+2022).
        field.setPasswordCharacter('\u2022');
        field.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (onEdited != null) {
                    onEdited.run();
                }
            }
        });
        return new FieldItem(field, onEnter);
    }

    private static TextField create(Theme theme, boolean password, String text) {
        TextField.TextFieldStyle style = new TextField.TextFieldStyle();
        style.font = theme.font(UiFonts.Face.BE_VIETNAM_REGULAR, 17);
        style.fontColor = Palette.TEXT;
        style.cursor = theme.solid(Palette.TEXT, 1.5f, 20);
        style.selection = theme.solid(Palette.SELECTION, 0, 0);
        // Both backgrounds get the same padding, so the text does not shift when the focus ring
        // appears.
        style.background = padded(new Layered(theme.fill(Palette.GLASS, RADIUS), null));
        style.focusedBackground =
                padded(new Layered(
                        theme.fill(Palette.GLASS, RADIUS), theme.ring(Palette.AMBER, RADIUS, 2)));
        TextField field = new TextField(text, style);
        // Tab traversal between text fields is off; moving focus is left to the focus items.
        field.setFocusTraversal(false);
        field.setAlignment(Align.left);
        return field;
    }

    /** Fixed inner padding around the text. */
    private static Drawable padded(BaseDrawable drawable) {
        // Mutates and returns the same drawable: 16 units left and right, 8 top and bottom, which
        // leaves 36 of the 52-unit height for the text line.
        drawable.setLeftWidth(16);
        drawable.setRightWidth(16);
        drawable.setTopHeight(8);
        drawable.setBottomHeight(8);
        return drawable;
    }

    public TextField field() {
        return field;
    }

    public String text() {
        return field.getText();
    }

    public void setText(String text) {
        field.setText(text);
        // Puts the cursor at the end of the new text; the text must be non-null because its length
        // is read.
        field.setCursorPosition(text.length());
    }

    @Override
    public Actor actor() {
        return field;
    }

    @Override
    public void setFocused(boolean focused, boolean showRing) {
        Stage stage = field.getStage();
        // With no stage the call does nothing, and the focus request is not remembered for later.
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
        // Only runs the callback, so a field built with a null onEnter ignores activation.
        if (onEnter != null) {
            onEnter.run();
        }
    }

    @Override
    public boolean isTextField() {
        return true;
    }

    /** A fill with an optional ring drawn over it. */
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
            // The unfocused background passes a null outline, so only the fill is drawn there;
            // when there is a ring, it goes over the fill.
            if (outline != null) {
                outline.draw(batch, x, y, width, height);
            }
        }
    }
}
