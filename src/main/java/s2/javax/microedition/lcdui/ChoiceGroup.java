/*
 * Keeps a fixed list of element labels with a parallel selection flag per element.
 * Single-selection groups start with element 0 selected, and selecting another element clears the
 * rest, so exactly one stays selected once any element exists.
 */
package s2.javax.microedition.lcdui;

import java.util.Arrays;

/**
 * Single/multiple-selection Item for Scene2. Tracks which elements are selected; images are ignored.
 */
public class ChoiceGroup extends Item {

    public static final int EXCLUSIVE = 1;
    public static final int MULTIPLE = 2;
    public static final int IMPLICIT = 3;
    public static final int POPUP = 4;

    private final int choiceType;
    private final String[] strings;
    private final boolean[] selected;

    public ChoiceGroup(String label, int choiceType, String[] stringElements, Image[] imageElements) {
        super(label);
        this.choiceType = choiceType;
        // The labels are copied, so later changes to the caller's array do not affect this group.
        this.strings = stringElements.clone();
        this.selected = new boolean[strings.length];

        if (isSingleSelection() && strings.length > 0) {
            selected[0] = true;
        }
    }

    public int getChoiceType() {
        return choiceType;
    }

    public boolean isSingleSelection() {
        // Only MULTIPLE allows several selections; EXCLUSIVE, IMPLICIT, POPUP and any other value
        // count as single-selection.
        return choiceType != MULTIPLE;
    }

    public String getString(int index) {
        return strings[index];
    }

    public int size() {
        return strings.length;
    }

    public void setSelectedIndex(int index, boolean value) {
        if (index < 0 || index >= strings.length) {
            throw new IndexOutOfBoundsException();
        }
        if (isSingleSelection()) {
            // Deselecting in single-selection mode is ignored, so the current choice stays
            // selected.
            if (!value) {
                return;
            }
            Arrays.fill(selected, false);
        }
        selected[index] = value;
    }

    public int getSelectedIndex() {
        // Returns -1 for MULTIPLE groups, or for an empty single-selection group.
        if (!isSingleSelection()) {
            return -1;
        }
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                return i;
            }
        }
        return -1;
    }

    public boolean isSelected(int index) {
        return selected[index];
    }
}
