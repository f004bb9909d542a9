package s1.javax.microedition.lcdui;

import java.util.Arrays;

/**
 * ChoiceGroup - a list of string choices with single or multiple selection.
 * The choice type constants are the spec values.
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
        // Cloned so later changes to the caller's array do not alter the choices; a null array
        // throws here.
        this.strings = stringElements.clone();
        this.selected = new boolean[strings.length];
        // Single-selection groups default to the first entry so the user
        // always has something selected
        if (isSingleSelection() && strings.length > 0) {
            this.selected[0] = true;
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

    /**
     * For single-selection groups, selecting an index clears the others and
     * deselecting is ignored. For multiple groups the {@code set} flag is
     * stored for that index only.
     */
    public void setSelectedIndex(int index, boolean set) {
        if (index < 0 || index >= strings.length) throw new IndexOutOfBoundsException();
        if (isSingleSelection()) {
            // Deselecting in a single group is ignored, so one entry stays selected once any is.
            if (!set) return; // setting false on one clears nothing else
            Arrays.fill(selected, false);
        }
        selected[index] = set;
    }

    /**
     * Selected index for single-selection groups, -1 for multiple.
     */
    public int getSelectedIndex() {
        // Multiple-selection groups have no single index; callers must use isSelected per entry.
        if (!isSingleSelection()) return -1;
        for (int i = 0; i < selected.length; i++) if (selected[i]) return i;
        return -1;
    }

    public boolean isSelected(int index) {
        return selected[index];
    }
}
