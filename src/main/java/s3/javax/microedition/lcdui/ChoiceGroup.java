/*
 * Fixed list of string choices with one selection flag per entry. Every type except MULTIPLE keeps
 * at most one flag set, and entry 0 starts selected when the list is non-empty.
 */
package s3.javax.microedition.lcdui;

import java.util.Arrays;

/** J2ME ChoiceGroup: EXCLUSIVE, MULTIPLE, IMPLICIT, POPUP. */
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
        // The array is cloned, so later changes to the caller's array do not alter the choices. A
        // null array throws here.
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
        return choiceType != MULTIPLE;
    }

    public String getString(int index) {
        return strings[index];
    }

    public int size() {
        return strings.length;
    }

    public void setSelectedIndex(int index, boolean selected) {
        if (index < 0 || index >= strings.length) {
            throw new IndexOutOfBoundsException();
        }
        if (isSingleSelection()) {
            // Deselecting in a single-selection group is ignored, so the current choice stays set
            // and the group never drops to zero selections this way.
            if (!selected) {
                return;
            }
            Arrays.fill(this.selected, false);
        }
        this.selected[index] = selected;
    }

    public int getSelectedIndex() {
        // MULTIPLE groups have no single index, so callers must check each entry with isSelected.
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

    /**
     * There is no explicit range check, so an out-of-range index throws from the array access.
     */
    public boolean isSelected(int index) {
        return selected[index];
    }
}
