/*
 * Builds Scene2D widgets for an LCDUI screen and copies edits back into it. build turns a Form's
 * items into label rows, text editors, checkbox rows or wrapped text, a TextBox into one editor,
 * and an Alert into its message. Each editable widget adds a write-back closure, and the screen's
 * model setters are called only when commit runs those closures in build order. carryOver lets a
 * rebuilt View keep unsaved edits from an older View of the same screen, pairing widgets by
 * position.
 */
package s3.xyz.torravia.gdx;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import java.util.ArrayList;
import java.util.List;

import s3.javax.microedition.lcdui.Alert;
import s3.javax.microedition.lcdui.ChoiceGroup;
import s3.javax.microedition.lcdui.Form;
import s3.javax.microedition.lcdui.Item;
import s3.javax.microedition.lcdui.Screen;
import s3.javax.microedition.lcdui.StringItem;
import s3.javax.microedition.lcdui.TextBox;

/** Scene2D renderer for an LCDUI screen: builds the widgets for one screen
 * and writes them back into the screen model on commit. */
final class FormViews {
    private final FormSkin skin;

    FormViews(FormSkin skin) { this.skin = skin; }

    /** One built view (a Form's rows, a TextBox's editor or an Alert's text)
     * plus the write-back closures that copy widget state into the model. */
    static final class View {
        final Table body = new Table();
        final List<Runnable> writeBack = new ArrayList<>();
        final List<TextField> fields = new ArrayList<>(); // in build order
        final List<CheckBox> boxes = new ArrayList<>();
        Actor firstFocus;

        /** Copies edits from the previous view of the same screen, index by
         * index, when both views hold the same number of fields and boxes. */
        void carryOver(View old) {
            // A count mismatch means the two views are laid out differently, so nothing is copied
            // rather than pairing unrelated widgets.
            if (old.fields.size() != fields.size()) return;
            if (old.boxes.size() != boxes.size()) return;
            for (int j = 0; j < fields.size(); j++) {
                var from = old.fields.get(j);
                var to = fields.get(j);
                to.setText(from.getText());
                // The cursor is set after the text, so it indexes into the copied string.
                to.setCursorPosition(from.getCursorPosition());
            }
            // Check first, then uncheck, so radio groups never drop to zero.
            for (int j = 0; j < boxes.size(); j++) {
                if (old.boxes.get(j).isChecked()) {
                    boxes.get(j).setChecked(true);
                }
            }
            // Example: the old radio row has box 1 checked and the new row has box 0. Checking box
            // 1 first lets the group's one-check limit release box 0. Unchecking first would try
            // to empty a group whose minimum is one.
            for (int j = 0; j < boxes.size(); j++) {
                if (!old.boxes.get(j).isChecked()) {
                    boxes.get(j).setChecked(false);
                }
            }
        }

        void commit() { for (Runnable r : writeBack) r.run(); }
    }

    View build(Screen screen) {
        View v = new View();
        // Defaults apply only to cells added later, so this must come before any rows are added.
        v.body.defaults().left().growX().padBottom(6f);
        if (screen instanceof Form f) {
            // Items are added in form order, so the fields and boxes lists follow that order,
            // which carryOver relies on.
            for (int i = 0; i < f.size(); i++) addItem(v, f.get(i));
        } else if (screen instanceof TextBox tb) {
            TextField tf = editor(tb.getString(), tb.getMaxSize(), tb.getConstraints());
            v.body.add(tf).minWidth(360f).row();
            v.fields.add(tf);
            v.writeBack.add(() -> tb.setString(tf.getText()));
            v.firstFocus = tf;
        } else if (screen instanceof Alert) {
            String msg = ((Alert) screen).getString();
            // A null message shows as an empty label. An Alert adds no write-back, so commit
            // changes nothing for it.
            v.body.add(wrapped(msg == null ? "" : msg, skin.label)).minWidth(300f).row();
        }
        return v;
    }

    private void addItem(View v, Item item) {
        String label = item.getLabel();
        // Labels that are blank after trimming get no row.
        if (label != null && !label.trim().isEmpty()) {
            v.body.add(wrapped(label.trim(), skin.muted)).padBottom(2f).row();
        }
        if (item instanceof s3.javax.microedition.lcdui.TextField model) {
            TextField tf = editor(model.getString(), model.getMaxSize(), model.getConstraints());
            v.body.add(tf).row();
            v.fields.add(tf);
            v.writeBack.add(() -> model.setString(tf.getText()));
            // The first text field in form order gets focus. It stays null if the form has none.
            if (v.firstFocus == null) v.firstFocus = tf;
        } else if (item instanceof ChoiceGroup) {
            addChoices(v, (ChoiceGroup) item);
        } else if (item instanceof StringItem) {
            String text = ((StringItem) item).getText();
            // A null text adds nothing. Other item types get only their label row.
            if (text != null) v.body.add(wrapped(text, skin.label)).row();
        }
    }

    private void addChoices(View v, ChoiceGroup model) {
        boolean single = model.isSingleSelection();
        // The array is captured by the write-back closure below. The same boxes are also added to
        // v.boxes, in choice order.
        CheckBox[] boxes = new CheckBox[model.size()];
        ButtonGroup<CheckBox> group = single ? new ButtonGroup<>() : null;
        Table row = new Table();
        row.left();
        for (int i = 0; i < boxes.length; i++) {
            CheckBox cb = new CheckBox(" " + model.getString(i),
                    single ? skin.radio : skin.check);
            cb.setChecked(model.isSelected(i));
            if (group != null) group.add(cb);
            boxes[i] = cb;
            v.boxes.add(cb);
            row.add(cb).left().padRight(14f);
        }
        if (group != null) {
            group.setMinCheckCount(1); // a radio group keeps exactly one
            group.setMaxCheckCount(1);
        }
        v.body.add(row).row();
        v.writeBack.add(() -> {
            for (int i = 0; i < boxes.length; i++) {
                // Single-selection groups commit only the checked choice.
                if (boxes[i].isChecked() || !model.isSingleSelection()) {
                    model.setSelectedIndex(i, boxes[i].isChecked());
                }
            }
        });
    }

    private TextField editor(String text, int maxSize, int constraints) {
        TextField tf = new TextField(text, skin.field);
        // The model's maximum size becomes the field's length limit.
        tf.setMaxLength(maxSize);
        if (TextConstraints.isPassword(constraints)) {
            tf.setPasswordMode(true);
            tf.setPasswordCharacter('*');
        }
        // The filter screens each typed character alone. The listener below checks the whole
        // resulting text.
        tf.setTextFieldFilter((field, c) -> TextConstraints.accepts(constraints, c));
        // Rejects changes that leave the text invalid for the constraints.
        tf.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                if (!TextConstraints.isValid(constraints, ((TextField) actor).getText())) {
                    // Cancelling the change event keeps an edit that fails isValid from standing.
                    event.cancel();
                }
            }
        });
        // The cursor starts after the initial text, so typing appends.
        tf.setCursorPosition(tf.getText().length());
        return tf;
    }

    private static Label wrapped(String text, Label.LabelStyle style) {
        Label l = new Label(text, style);
        // Wrapping breaks long text to the cell width set by the table's growX default.
        l.setWrap(true);
        return l;
    }
}
