package s1;

/**
 * A dialog with one text input: a title, the field and the command that takes the text (it
 * reads {@link #tfInput}); the right key closes the dialog.
 */
public class InputDlg extends Dialog {
    /**
     * The box is 200 by 56; the field and the command row are placed from these sizes.
     */
    private static final int WIDTH = 200;
    private static final int HEIGHT = 56;

    public TField tfInput = new TField();

    private String title = "";
    private Command1 ok;
    private final Command1 close = new Command1(mResources.closeCaption, GameCanvas.instance(),
            GameCanvas.ACTION_CLOSE_DIALOG, null);

    /**
     * Opens the dialog with an empty field of the given kind ({@link TField#setInputType}: 1 takes
     * a number) and {@code okCommand} on the left key and fire.
     */
    public void show(String text, Command1 okCommand, int inputType) {
        title = text;
        ok = okCommand;
        // The dialog opens with an empty field every time, whatever was typed on its last showing.
        tfInput.setText("");
        tfInput.setInputType(inputType);
        tfInput.activate();
        // Clears any key still pressed from the action that opened the dialog, so that press
        // cannot fire the new command.
        GameCanvas.clearKeyPressed();
        GameCanvas.currentDialog = this;
    }

    @Override
    public void keyPress(int value) {
        tfInput.keyPress(value);
    }

    @Override
    public void update() {
        tfInput.d();
        // Fire (or Enter) takes the text as the left key does.
        if (GameCanvas.keyPressed[GameCanvas.KEY_FIRE] && ok != null) {
            // Cleared before the action runs, so the same fire press is not seen again after the
            // dialog changes.
            GameCanvas.clearKeyPressed();
            ok.performAction();
            return;
        }
        updateCommands(ok, null, close, buttonsY());
    }

    @Override
    public void paint(mGraphics g) {
        Res.resetTrans(g);
        int top = paintBox(g, WIDTH, HEIGHT);
        mFont.tahoma_7b_white.drawString(g, title, GameCanvas.screenWidth / 2, top + 6, 2);
        // Set on every paint, so the field follows screen size changes: 10 in from the box edge
        // and 180 wide.
        tfInput.x = (GameCanvas.screenWidth - WIDTH) / 2 + 10;
        tfInput.y = top + 24;
        tfInput.width = WIDTH - 20;
        tfInput.height = mScreen.fieldBaseHeight;
        tfInput.paintFlat(g, 0xD8B070, 0x141821, 1);
        paintCommands(g, ok, null, close, buttonsY());
    }

    private static int buttonsY() {
        // Example: a screen height of 320 gives (320 + 56) / 2 + 6 = 194.
        return (GameCanvas.screenHeight + HEIGHT) / 2 + 6;
    }
}
