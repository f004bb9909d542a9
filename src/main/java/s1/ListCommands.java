package s1;

/**
 * Command lists of the game screen panels: the bag tab of a shop, the party and friend lists,
 * the chat messages, and the own side of a trade.
 */
public class ListCommands {
    private static final String ORDERS = "Lệnh";
    private static final String INVALID_XU = "Số xu không hợp lệ.";

    /** A bag item chosen in a shop's bag tab is sold (a stack asks how many). */
    public static void setItemBagCommands(GameScr gameScr) {
        Item item = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
        // item.quantity is read directly, so the selected slot must hold an item. A stack sends
        // 11072 and a single item sends 11073.
        gameScr.left = new Command1(mResources.sell, item.quantity > 1 ? 11072 : 11073);
    }

    /** The party list's orders: create, find, invite, leave, and the leader's. */
    public static void setTeamCommands(GameScr screen) {
        // This only arms the menu; openTeamMenu builds it when the TEAM_MENU action fires.
        screen.left = new Command1(ORDERS, ActionRouter.TEAM_MENU);
        screen.center = null;
        GameScr.indexRow = 0;
    }

    static void openTeamMenu(GameScr screen) {
        MyVector menu = new MyVector();
        Char me = Char.getMyChar();
        if (GameScr.vParty.size() == 0) {
            menu.addElement(new Command1("Tạo nhóm", ActionRouter.PARTY_CREATE));
            menu.addElement(new Command1("Tìm nhóm", ActionRouter.PARTY_FIND));
        } else {
            menu.addElement(new Command1("Mời vào nhóm", ActionRouter.PARTY_INVITE));
            // The first party entry is taken to be the leader.
            boolean leader = ((Party) GameScr.vParty.firstElement()).charId == me.charID;
            if (leader) {
                // Row 0 is the leader's own row, so kick and hand-over are offered only for
                // another member's row inside the list.
                if (GameScr.indexRow > 0 && GameScr.indexRow < GameScr.vParty.size()) {
                    menu.addElement(new Command1("Đuổi khỏi nhóm", ActionRouter.PARTY_KICK));
                    menu.addElement(new Command1("Nhường nhóm trưởng", ActionRouter.PARTY_LEADER));
                }
                menu.addElement(new Command1("Khóa nhóm", ActionRouter.PARTY_LOCK));
                menu.addElement(new Command1("Mở khóa nhóm", ActionRouter.PARTY_UNLOCK));
            }
            menu.addElement(new Command1("Rời nhóm", ActionRouter.PARTY_LEAVE));
        }
        GameCanvas.menu.startAt(menu);
    }

    /** The parties of the map (filled by the server's answer); the left key asks to join one. */
    static void openFindPanel(GameScr screen) {
        openList(screen);
        GameScr.isPaintFindTeam = true;
        screen.left = new Command1(mResources.joinCaption, ActionRouter.PARTY_JOIN);
    }

    static void openFriendPanel(GameScr screen) {
        openList(screen);
        GameScr.isPaintFriend = true;
        screen.left = new Command1(ORDERS, ActionRouter.FRIEND_MENU);
    }

    /** Add a friend; with a friend selected also chat, invite and view. */
    static void openFriendMenu(GameScr screen) {
        MyVector menu = new MyVector();
        menu.addElement(new Command1("Kết bạn", ActionRouter.FRIEND_ADD));
        // With an empty list or no valid selection, only the add-friend entry is shown.
        if (GameScr.indexRow >= 0 && GameScr.indexRow < GameScr.vFriend.size()) {
            String name = (String) GameScr.vFriend.elementAt(GameScr.indexRow);
            menu.addElement(new Command1("Chat riêng", ActionRouter.PRIVATE_CHAT, name));
            menu.addElement(new Command1("Mời vào nhóm", ActionRouter.PARTY_INVITE_NAMED, name));
            menu.addElement(new Command1(mResources.viewText, ActionRouter.VIEW_PLAYER, name));
        }
        GameCanvas.menu.startAt(menu);
    }

    /** The lines of the current chat tab; the left key shows the next tab, fire writes in it. */
    static void openMessagePanel(GameScr screen) {
        ChatTab tab = ChatManager.gI().getCurrentChatTab();
        PanelLifecycle.showAlert(screen, tab.name, "", false);
        GameScr.isPaintMessage = true;
        screen.alertLines = new MyVector();
        // The lines go into a new vector, so the panel does not share the tab's own vector.
        for (int i = 0; i < tab.lines.size(); i++) {
            screen.alertLines.addElement(tab.lines.elementAt(i));
        }
        // Selection starts on the newest line. An empty tab leaves indexRow at -1.
        GameScr.indexRow = screen.alertLines.size() - 1;
        screen.left = new Command1("Kênh", ActionRouter.CHAT_NEXT_TAB);
        screen.center = new Command1("Chat", ActionRouter.OPEN_CHAT);
    }

    /** Puts the selected bag item into the first free slot of the own trade offer. */
    static void putInTrade(GameScr screen) {
        Item[] bag = Char.getMyChar().inv.arrItemBag;
        Item item = bag[GameScr.indexSelect];
        // Nothing moves while the slot is empty, while luyenNgocState is non-zero, or while no
        // trade offer exists.
        if (item == null || screen.luyenNgocState != 0 || GameScr.arrItemTradeMe == null) {
            return;
        }
        // The item is moved, not copied, so its bag slot is cleared. When the offer is full, the
        // item stays in the bag.
        for (int i = 0; i < GameScr.arrItemTradeMe.length; i++) {
            if (GameScr.arrItemTradeMe[i] == null) {
                GameScr.arrItemTradeMe[i] = item;
                bag[GameScr.indexSelect] = null;
                break;
            }
        }
        CommandBar.updateCommandForUI(screen);
    }

    /** The xu of the own trade offer, taken from the bag's xu (given back if the trade ends). */
    static void setTradeXu(GameScr screen, String text) {
        // The dialog closes before the checks, so an invalid value also closes it.
        GameCanvas.endDialog();
        Inventory inv = Char.getMyChar().inv;
        int xu;
        try {
            xu = Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            // Unparsable text becomes -1, so it fails the range check below.
            xu = -1;
        }
        // The limit counts the xu already offered, since they go back to the bag first. For
        // example, with bag 100 and offer 50, a new offer of 120 is allowed and leaves 30 in the
        // bag.
        if (xu < 0 || xu > inv.xu + screen.tradeXu) {
            GameCanvas.showMessage(INVALID_XU);
            return;
        }
        // Only the difference moves: raising the offer lowers the bag's xu and lowering it raises
        // them.
        inv.xu += screen.tradeXu - xu;
        screen.tradeXu = xu;
    }

    private static void openList(GameScr screen) {
        ItemFocus.resetButton(screen);
        screen.isShowPanel = true;
        // The popup is 175 × 200, cut to the screen by setPopupSize.
        LayoutMetrics.setPopupSize(175, 200);
        screen.right = screen.cmdClosePanel;
        screen.center = null;
        GameScr.indexRow = 0;
    }
}
