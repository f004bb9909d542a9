package s1;

/**
 * The chat input line of the game screen. It opens on a typed letter, the chat button or the
 * menu, into the zone chat or a given tab (a party, clan or private talk); fire (Enter) sends the
 * line, the right key closes it. A line is first offered to the utility chat commands
 * ({@link UtilityChatGuard}); what they do not take goes out as chat through {@link HostChat} on
 * the tab's channel. While the message panel offers an action for its selected line
 * ({@link #cmdChat}: reply, open the link, view the sender), opening the chat runs that instead.
 */
public class ChatTextField implements IActionListener {
    private static ChatTextField instance;

    private static final int ACTION_SEND = 1;
    private static final int ACTION_CLOSE = 2;

    public Command1 cmdChat;
    public boolean isShow;
    public GameScr parentScreen;
    public TField tfChat;

    /** The tab the line goes to; null for the zone chat. */
    private String to;
    private final Command1 cmdSend = new Command1("Gửi", this, ACTION_SEND, null);
    private final Command1 cmdClose = new Command1(mResources.closeCaption, this, ACTION_CLOSE, null);

    private ChatTextField() {
        tfChat = new TField();
        tfChat.height = mScreen.fieldBaseHeight;
        tfChat.setMaxLength(100);
    }

    public static ChatTextField gI() {
        if (instance == null) {
            instance = new ChatTextField();
        }
        return instance;
    }

    /** Opens the line for the tab {@code target} (null: the zone chat), empty and focused. */
    void startChat(String target) {
        // A pending panel action runs instead of opening the line. It is cleared before it runs,
        // so it runs once and may set a new one.
        if (cmdChat != null) {
            Command1 c = cmdChat;
            cmdChat = null;
            c.performAction();
            return;
        }
        to = target;
        tfChat.setText("");
        tfChat.activate();
        tfChat.x = 2;
        tfChat.width = GameCanvas.screenWidth - 4;
        // Placed near the bottom only while no positive y is set; a y set earlier is kept.
        if (tfChat.y <= 0) {
            tfChat.y = GameCanvas.screenHeight - 35 - tfChat.height;
        }
        isShow = true;
        // Clears the keys so the press that opened the line is not read again as typing or as
        // fire.
        GameCanvas.clearKeyPressed();
        GameCanvas.clearKeyHold();
    }

    void keyPress(int keyCode) {
        tfChat.keyPress(keyCode);
    }

    /** One frame while open: fire sends, the left key sends, the right key closes. */
    void update() {
        tfChat.d();
        if (GameCanvas.keyPressed[GameCanvas.KEY_FIRE] || GameCanvas.keyPressed[GameCanvas.KEY_SOFT_LEFT]) {
            // Cleared before acting, so the same press is not handled again by the screen below.
            GameCanvas.clearKeyPressed();
            send();
        } else if (GameCanvas.keyPressed[GameCanvas.KEY_SOFT_RIGHT]) {
            GameCanvas.clearKeyPressed();
            close();
        } else {
            Dialog.updateCommands(cmdSend, null, cmdClose, GameCanvas.screenHeight - mScreen.fieldBaseHeight);
        }
    }

    /**
     * Sends the line: a utility command runs here; any other text goes to the tab's channel, and a
     * reason it could not go is shown.
     */
    void send() {
        String text = tfChat.getText().trim();
        // Closed first, so the field is hidden and emptied whatever happens next; the text is
        // already held.
        close();
        // Empty lines are dropped. A line a utility command takes never goes out as chat.
        if (text.length() == 0 || UtilityChatGuard.getInstance().intercept(text)) {
            return;
        }
        ChatTab tab = ChatManager.gI().tab(to);
        // The channel follows the tab kind; any kind other than 1, 2 or 3 goes to ZONE.
        String channel = tab.type == 1 ? "PARTY" : tab.type == 3 ? "CLAN" : tab.type == 2 ? "PRIVATE" : "ZONE";
        Char me = Char.getMyChar();
        // Counts as in a clan with either a clan object or a non-empty clan name.
        boolean inClan = Char.myClan != null || me.cClanName != null && me.cClanName.length() > 0;
        // Only a private tab passes a recipient, its title. A non-null result is the reason the
        // line did not go.
        String reason = HostChat.send(Session_ME.getInstance(), channel, tab.type == 2 ? tab.name : null, text,
                GameScr.vParty != null && GameScr.vParty.size() > 0, inClan);
        // The server passes a line on to the others; the sender keeps it in its own tab.
        if (reason != null) {
            InfoMe.addInfo(reason, 20, mFont.tahoma_7_red);
        } else {
            ChatManager.gI().addChat(tab.name, me.cName, text);
        }
    }

    void close() {
        isShow = false;
        tfChat.isFocus = false;
        tfChat.setText("");
    }

    /** Draws the open line over the bottom of the screen, with the tab it goes to. */
    void paint(mGraphics g) {
        if (!isShow) {
            return;
        }
        // Names the target tab, and the zone tab title when the target is null.
        String label = (to == null ? Controller.TAB_PUBLIC : to) + ":";
        int labelW = mFont.tahoma_7_white.getWidth(label) + 6;
        g.setColor(0x000000);
        g.fillRect(0, tfChat.y - 2, GameCanvas.screenWidth, tfChat.height + 4);
        mFont.tahoma_7_yellow.drawString(g, label, 4, tfChat.y + (tfChat.height - mFont.tahoma_7_white.getHeight()) / 2, 0);
        // Recomputed on every paint, so the field always starts right of the label, whatever its
        // width.
        tfChat.x = 2 + labelW;
        tfChat.width = GameCanvas.screenWidth - 4 - labelW;
        tfChat.paintFlat(g, 0xD8B070, 0x141821, 1);
        Dialog.paintCommands(g, cmdSend, null, cmdClose, GameCanvas.screenHeight - mScreen.fieldBaseHeight);
    }

    @Override
    public void perform(int id, Object data) {
        if (id == ACTION_SEND) {
            send();
        } else if (id == ACTION_CLOSE) {
            close();
        }
    }
}
