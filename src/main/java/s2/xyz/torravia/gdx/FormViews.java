package s2.xyz.torravia.gdx;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import java.util.ArrayList;
import java.util.List;

import s2.javax.microedition.lcdui.Alert;
import s2.javax.microedition.lcdui.ChoiceGroup;
import s2.javax.microedition.lcdui.Form;
import s2.javax.microedition.lcdui.Item;
import s2.javax.microedition.lcdui.Screen;
import s2.javax.microedition.lcdui.StringItem;
import s2.javax.microedition.lcdui.TextBox;

/**
 * Pure-model MIDP {@link Screen} → libGDX widgets. {@code Form.get(i)} hands back the live
 * {@code TextField}/{@code ChoiceGroup}/{@code StringItem} items, so a {@link View} keeps those
 * references plus a write-back that pushes the widgets into the model at commit. Two builds of
 * the same screen can carry their widget values across.
 */
final class FormViews {

    private final FormSkin skin;

    FormViews(FormSkin skin) {
        this.skin = skin;
    }

    /** A built screen — its body table plus the commit write-back that feeds the model. */
    static final class View {
        final Table body = new Table();
        final List<Runnable> writeBack = new ArrayList<>();
        final List<TextField> fields = new ArrayList<>();
        final List<CheckBox> boxes = new ArrayList<>();
        Actor firstFocus;

        /**
         * Carry widget content from {@code old} into this build of the <em>same</em> screen.
         * Does nothing when the number of fields or boxes differs.
         */
        void carryOver(View old) {
            // Boxes and fields are paired by position, so differing counts mean a different layout
            // and nothing is copied.
            if (old.fields.size() != fields.size() || old.boxes.size() != boxes.size()) {
                return;
            }
            for (int i = 0; i < fields.size(); i++) {
                TextField from = old.fields.get(i);
                TextField to = fields.get(i);
                to.setText(from.getText());
                // The text is set first so the copied cursor position falls within the restored
                // text.
                to.setCursorPosition(from.getCursorPosition());
            }
            for (int i = 0; i < boxes.size(); i++) {
                if (old.boxes.get(i).isChecked()) {
                    boxes.get(i).setChecked(true);
                }
            }
            // Uncheck-only pass after all checks are set, so a single-selection button group
            // already holds its restored choice before the other options are cleared.
            for (int i = 0; i < boxes.size(); i++) {
                if (!old.boxes.get(i).isChecked()) {
                    boxes.get(i).setChecked(false);
                }
            }
        }

        /** Run the write-back: pushes the live widgets into the model. */
        void commit() {
            for (Runnable r : writeBack) {
                r.run();
            }
        }
    }

    View build(Screen screen) {
        View v = new View();
        // These defaults apply only to cells added after this call, so they must be set before any
        // item is added.
        v.body.defaults().left().growX().padBottom(6f);

        if (screen instanceof Form f) {
            for (int i = 0; i < f.size(); i++) {
                addItem(v, f.get(i));
            }
        } else if (screen instanceof TextBox tb) {
            TextField tf = editor(tb.getString(), tb.getMaxSize(), tb.getConstraints());
            v.body.add(tf).minWidth(360).row();
            v.fields.add(tf);
            // The model is changed only when commit runs the write-back, never while the user
            // types.
            v.writeBack.add(() -> tb.setString(tf.getText()));
            v.firstFocus = tf;
        } else if (screen instanceof Alert) {
            String msg = ((Alert) screen).getString();
            // A null alert message is shown as an empty label.
            v.body.add(wrapped(msg == null ? "" : msg, skin.label)).minWidth(300).row();
        }
        return v;
    }

    private void addItem(View v, Item item) {
        String label = item.getLabel();
        // Blank or whitespace-only labels get no row, and a shown label is trimmed.
        if (label != null && !label.trim().isEmpty()) {
            v.body.add(wrapped(label.trim(), skin.muted)).padBottom(2f).row();
        }
        if (item instanceof s2.javax.microedition.lcdui.TextField model) {
            TextField tf = editor(model.getString(), model.getMaxSize(), model.getConstraints());
            v.body.add(tf).row();
            v.fields.add(tf);
            v.writeBack.add(() -> model.setString(tf.getText()));
            // Only the first text field of a form becomes the initial focus.
            if (v.firstFocus == null) {
                v.firstFocus = tf;
            }
        } else if (item instanceof ChoiceGroup) {
            addChoices(v, (ChoiceGroup) item);
        } else if (item instanceof StringItem) {
            String text = ((StringItem) item).getText();
            if (text != null) {
                v.body.add(wrapped(text, skin.label)).row();
            }
        }
    }

    private void addChoices(View v, ChoiceGroup model) {
        boolean single = model.isSingleSelection();
        // This array is captured by the write-back below and keeps the boxes in model order.
        CheckBox[] boxes = new CheckBox[model.size()];
        ButtonGroup<CheckBox> group = single ? new ButtonGroup<>() : null;
        Table row = new Table();
        row.left();
        for (int i = 0; i < boxes.length; i++) {
            CheckBox cb = new CheckBox(" " + model.getString(i), single ? skin.radio : skin.check);
            // Each box starts from the model's selection at build time.
            cb.setChecked(model.isSelected(i));
            if (group != null) {
                group.add(cb);
            }
            boxes[i] = cb;
            v.boxes.add(cb);
            row.add(cb).left().padRight(14f);
        }
        if (group != null) {
            // With min and max of 1, a radio group always keeps exactly one box checked.
            group.setMinCheckCount(1);
            group.setMaxCheckCount(1);
        }
        v.body.add(row).row();
        v.writeBack.add(() -> {
            for (int j = 0; j < boxes.length; j++) {
                // In single mode only the checked box is written, so unchecked radios never push a
                // false selection. In multiple mode every box writes its state.
                if (boxes[j].isChecked() || !model.isSingleSelection()) {
                    model.setSelectedIndex(j, boxes[j].isChecked());
                }
            }
        });
    }

    private TextField editor(String text, int maxSize, int constraints) {
        TextField tf = new TextField(text, skin.field);
        tf.setMaxLength(maxSize);
        if (TextConstraints.isPassword(constraints)) {
            tf.setPasswordMode(true);
            tf.setPasswordCharacter('*');
        }
        // The filter checks one typed character at a time. Whole-text rules are enforced by the
        // listener below.
        tf.setTextFieldFilter((field, c) -> TextConstraints.accepts(constraints, c));
        // Cancel any edit that leaves the text invalid for this field's constraints.
        tf.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!TextConstraints.isValid(constraints, ((TextField) actor).getText())) {
                    // Cancelling the change event makes the field keep its previous text, so an
                    // invalid edit is dropped.
                    event.cancel();
                }
            }
        });
        // Starts the cursor after any preset text.
        tf.setCursorPosition(tf.getText().length());
        return tf;
    }

    private static Label wrapped(String text, Label.LabelStyle style) {
        Label l = new Label(text, style);
        l.setWrap(true);
        return l;
    }
}
