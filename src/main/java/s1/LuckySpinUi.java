package s1;

/** The lucky-spin card panel as its controller drives it. */
public interface LuckySpinUi {
    boolean isOpen();
    /**
     * Index of the card on the panel; 0 is the first.
     */
    void selectCard(int index);
}
