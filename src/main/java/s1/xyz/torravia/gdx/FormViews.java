package s1.xyz.torravia.gdx;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import java.util.ArrayList;
import java.util.List;

import s1.javax.microedition.lcdui.Alert;
import s1.javax.microedition.lcdui.ChoiceGroup;
import s1.javax.microedition.lcdui.Form;
import s1.javax.microedition.lcdui.Item;
import s1.javax.microedition.lcdui.Screen;
import s1.javax.microedition.lcdui.StringItem;
import s1.javax.microedition.lcdui.TextBox;

/** Record → scene2d forms: turning a {@code Form}/{@code TextBox}/{@code Alert} into a body
 *  of stock scene2d controls, carrying in-progress state across a rebuild, and flushing the
 *  widgets back to the model on commit. Styles come from the {@link FormSkin}. */
final class FormViews {

    /** One built form: the {@code body}, the write-back closures that sync the
     *  widgets to the model on commit, the editors {@link #carryOver} preserves, and the
     *  field to focus first. */
    static final class View {
        final Table body = new Table();
        final List<Runnable> writeBack = new ArrayList<>();
        final List<TextField> fields = new ArrayList<>();
        final List<CheckBox> boxes = new ArrayList<>();
        Actor firstFocus;

        /** Preserve in-progress edits across a rebuild: copy each field's text/cursor and
         *  each choice box's check state into this fresh view by index. Does nothing unless
         *  the field and box counts match. */
        void carryOver(View old) {
            // A rebuild that added or removed an item would shift every index, so carrying state
            // over by position would land edits on the wrong widgets.
            if (old.fields.size() != fields.size() || old.boxes.size() != boxes.size()) return;
            for (int i = 0; i < fields.size(); i++) {
                TextField from = old.fields.get(i), to = fields.get(i);
                to.setText(from.getText());
                // The cursor is restored after the text, because setting the text can move it; the
                // old position is always within the same text.
                to.setCursorPosition(from.getCursorPosition());
            }
            // Check first, then uncheck, so a single-select group's minimum of one check
            // never blocks moving the selection.
            for (int i = 0; i < boxes.size(); i++) {
                if (old.boxes.get(i).isChecked()) boxes.get(i).setChecked(true);
            }
            for (int i = 0; i < boxes.size(); i++) {
                if (!old.boxes.get(i).isChecked()) boxes.get(i).setChecked(false);
            }
        }

        /** Write every widget's value back to the model. The model is left untouched until
         *  an explicit commit. */
        void commit() {
            for (Runnable r : writeBack) r.run();
        }
    }

    private final FormSkin skin;

    FormViews(FormSkin skin) {
        this.skin = skin;
    }

    /** Realize {@code screen} as a column of stock controls. */
    View build(Screen screen) {
        View v = new View();
        // These defaults apply to every row added below, so each caption, editor and choice row is
        // left-aligned, fills the width and gets 6 pixels of spacing.
        v.body.defaults().left().growX().padBottom(6);

        if (screen instanceof Form f) {
            for (int i = 0; i < f.size(); i++) {
                addItem(v, f.get(i));
            }
        } else if (screen instanceof TextBox tb) {
            TextField tf = editor(tb.getString(), tb.getMaxSize(), tb.getConstraints());
            // A lone TextBox has no surrounding items to set the width, so it gets a minimum width
            // to stay usable.
            v.body.add(tf).minWidth(360).row();
            v.fields.add(tf);
            v.writeBack.add(() -> tb.setString(tf.getText()));
            v.firstFocus = tf;
        } else if (screen instanceof Alert a) {
            String msg = a.getString();
            // A null alert message becomes an empty label, so an alert always yields a body row.
            v.body.add(wrapped(msg == null ? "" : msg, skin.label)).minWidth(300).row();
        }
        return v;
    }

    /** Render one item into the body: an optional wrapped caption, then its editor. */
    private void addItem(View v, Item item) {
        String label = item.getLabel();
        // Blank or whitespace-only labels get no caption row, so no empty gap appears above the
        // editor.
        if (label != null && !label.trim().isEmpty()) {
            v.body.add(wrapped(label.trim(), skin.muted)).padBottom(2).row();
        }

        if (item instanceof s1.javax.microedition.lcdui.TextField tfItem) {
            TextField tf = editor(tfItem.getString(), tfItem.getMaxSize(), tfItem.getConstraints());
            v.body.add(tf).row();
            v.fields.add(tf);
            v.writeBack.add(() -> tfItem.setString(tf.getText()));
            // Only the first text field in form order takes initial focus; later ones leave it
            // unchanged.
            if (v.firstFocus == null) v.firstFocus = tf;
        } else if (item instanceof ChoiceGroup cg) {
            addChoices(v, cg);
        } else if (item instanceof StringItem si) {
            String text = si.getText();
            if (text != null) {
                v.body.add(wrapped(text, skin.label)).row();
            }
        }
        // Other item types are not rendered.
    }

    /** Render a ChoiceGroup as check boxes one under another (side by side they outgrow the
     *  panel and shift its other rows out of view), written back by index. Multi-select
     *  uses check boxes; single-select uses radio boxes joined in a {@link ButtonGroup}
     *  whose count is held at exactly 1 so one always stays selected. */
    private void addChoices(View v, ChoiceGroup cg) {
        boolean single = cg.isSingleSelection();
        // Box i mirrors choice element i, and both the write-back and carryOver rely on that
        // order.
        CheckBox[] boxes = new CheckBox[cg.size()];
        ButtonGroup<CheckBox> group = single ? new ButtonGroup<>() : null;
        Table row = new Table();
        row.left();
        for (int i = 0; i < boxes.length; i++) {
            CheckBox cb = new CheckBox(" " + cg.getString(i), single ? skin.radio : skin.check);
            // The boxes are seeded before the group limits are set, so the model's own selection
            // shows unchanged.
            cb.setChecked(cg.isSelected(i));
            if (group != null) group.add(cb);
            boxes[i] = cb;
            v.boxes.add(cb);
            row.add(cb).left().padRight(14).row();
        }
        if (group != null) {
            // Forces exactly one check: the freshly checked box stays, its siblings clear.
            group.setMinCheckCount(1);
            group.setMaxCheckCount(1);
        }
        v.body.add(row).row();
        v.writeBack.add(() -> {
            for (int j = 0; j < boxes.length; j++) {
                // In single-select mode only the checked box is written; it is passed as selected,
                // which leaves the other indices to the model. Multi-select writes every index,
                // checked or not.
                if (boxes[j].isChecked() || !cg.isSingleSelection())
                    cg.setSelectedIndex(j, boxes[j].isChecked());
            }
        });
    }

    private TextField editor(String text, int maxSize, int constraints) {
        TextField tf = new TextField(text, skin.field);
        // This caps the field's length to the model's maximum size, so a commit never hands the
        // model a longer string.
        tf.setMaxLength(maxSize);
        if (TextConstraints.isPassword(constraints)) {
            tf.setPasswordMode(true);
            // In password mode each character is shown as an asterisk, but the field keeps the
            // real text for the write-back.
            tf.setPasswordCharacter('*');
        }
        // Restrict typing per the constraints as the user goes.
        tf.setTextFieldFilter((field, c) -> TextConstraints.accepts(constraints, c));
        // Drop any change that leaves the field in an invalid state, so the model can't end
        // up holding a string the constraint rejects.
        tf.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!TextConstraints.isValid(constraints, ((TextField) actor).getText())) {
                    event.cancel();
                }
            }
        });
        // The cursor starts at the end of the existing text, so typing appends instead of
        // inserting at the start.
        tf.setCursorPosition(tf.getText().length());
        return tf;
    }

    private static Label wrapped(String text, Label.LabelStyle style) {
        Label l = new Label(text, style);
        l.setWrap(true);
        return l;
    }
}
