package s1;

/**
 * The popup menu of commands.
 */
public class Menu {
    public boolean isCustomMenu;
    public int menuSelectedItem;
    public boolean showMenu;

    public void paintMenu(mGraphics gr) {
        throw new UnsupportedOperationException("[screen]");
    }

    public void startAt(MyVector myVector) {
        throw new UnsupportedOperationException("[screen]");
    }

    public void updateMenu() {
        throw new UnsupportedOperationException("[screen]");
    }
}
