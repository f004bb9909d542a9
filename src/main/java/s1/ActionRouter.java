/*
 * Turns the number carried by a game-screen command into the call that carries it out.
 * performAction tries three stages in order: the shop tables through shop(), then the block of
 * class-choice ids, then one switch whose cases call the panel, item, trade, party and request
 * helpers. An id that matches none of them does nothing. The cases share GameScr's static
 * selection state (indexSelect, indexTitle, indexMenu and the panel flags), so each case acts on
 * whatever row is selected when it runs. Some ids come in pairs: one case shows an input or yes/no
 * dialog whose OK command carries a second id, and the second case reads the dialog's text or the
 * command's data.
 */
package s1;

/**
 * Routes a numbered game action (menu and command ids) raised on the game screen. A command
 * without a listener of its own ({@code new Command1(caption, id[, param])}) reaches
 * {@code GameCanvas.perform}, which hands the game screen's ids here; each id runs the handler
 * of its panel (the *Actions classes, PanelLifecycle, ItemFocus) or a request. The ids of the
 * 1300xx range belong to the commands and menus the screen itself builds (GameScr,
 * ContextMenus, ListCommands, ChatTextField).
 */
public class ActionRouter {
    // ---- the world ----
    static final int FIRE = 130001;
    static final int REVIVE_MENU = 130002;
    static final int RETURN_TOWN = 130003;
    static final int WAKE_UP = 130004;
    /** Leaving the game asks first (ExitActions.confirmExit), whose yes is action 1100041. */
    static final int EXIT = 130005;
    /** The main task's row of an NPC's menu (Controller), with the NPC. */
    static final int ACCEPT_TASK = 130006;
    // ---- bag and items ----
    static final int BAG_ITEM_MENU = 130010;
    static final int VIEW_BAG_ITEM = 130011;
    static final int CLOSE_ITEM_INFO = 130012;
    static final int THROW_ITEM = 130013;
    static final int SELL_QUANTITY = 130014;
    static final int SKILL_SLOT = 130015;
    static final int SPLIT_STACK = 130017;
    // ---- panels of the main menu ----
    static final int OPEN_BAG = 130020;
    static final int OPEN_SKILLS = 130021;
    static final int OPEN_TASK = 130022;
    static final int OPEN_TEAM = 130023;
    static final int OPEN_FRIENDS = 130024;
    static final int OPEN_CHARS = 130025;
    static final int OPEN_CLAN = 130026;
    static final int OPEN_ZONE = 130027;
    static final int OPEN_MESSAGES = 130028;
    static final int OPEN_CHAT = 130029;
    static final int OPEN_AUTO = 130030;
    static final int OPEN_KEYS = 130031;
    static final int OPEN_HELP = 130032;
    static final int OPEN_FILTER = 130033;
    static final int OPEN_ENEMIES = 130034;
    static final int CLOSE_CHAR_VIEW = 130035;
    static final int CLOSE_PANEL = 11021;
    // ---- players, party, friends ----
    static final int CHAR_ACTION = 130040;
    static final int PRIVATE_CHAT = 130041;
    static final int TEAM_MENU = 130042;
    static final int PARTY_CREATE = 130043;
    static final int PARTY_FIND = 130044;
    static final int PARTY_JOIN = 130045;
    static final int PARTY_LEAVE = 130046;
    static final int PARTY_LOCK = 130047;
    static final int PARTY_UNLOCK = 130048;
    static final int PARTY_KICK = 130049;
    static final int PARTY_LEADER = 130050;
    static final int PARTY_INVITE = 130051;
    static final int PARTY_INVITE_NAME = 130052;
    static final int FRIEND_MENU = 130053;
    static final int FRIEND_ADD = 130054;
    static final int FRIEND_ADD_NAME = 130055;
    static final int PARTY_INVITE_NAMED = 130056;
    // ---- trade ----
    static final int TRADE_LOCK = 130060;
    static final int TRADE_TAKE = 130061;
    static final int TRADE_VIEW = 130062;
    static final int TRADE_PUT = 130063;
    static final int TRADE_XU = 130064;
    static final int TRADE_XU_AMOUNT = 130065;
    static final int CANCEL_TRADE = 130066;
    static final int BUY_AUCTION = 130067;
    /**
     * Like CLOSE_PANEL, CHAT_REPLY, OPEN_LINK and VIEW_PLAYER, this id lies outside the 1300xx
     * block, yet the switch routes it like any other case.
     */
    static final int TRADE_ACCEPT = 11033;
    // ---- chat ----
    static final int CHAT_NEXT_TAB = 130070;
    static final int CHAT_REPLY = 120051;
    static final int OPEN_LINK = 12000;
    static final int VIEW_PLAYER = 12009;

    /**
     * Title of the name input that both PARTY_INVITE and FRIEND_ADD show. It is a literal here
     * rather than an mResources text.
     */
    private static final String NAME_PROMPT = "Nhập tên nhân vật";
    /** The display settings' switch when the host offers no frame-rate modes. */
    private static final int TOGGLE_HIGH_FPS = 11000605;
    /** Store list (typeUI) of each shop's view and buy command ids. */
    private static final int[][] SHOP_VIEW = {
        {11004, 20}, {11007, 21}, {11009, 22}, {11011, 23}, {11013, 24}, {11015, 25}, {11017, 15},
        {13001, 32}, {11019, 14}, {14023, 34}, {14018, 35}, {11088, 26}, {11089, 27}, {11090, 28},
        {11091, 29}, {110923, 16}, {110924, 17}, {110925, 18}, {110926, 19}, {11093, 2}, {11094, 6},
        {11095, 7}, {11096, 8}, {11097, 9}
    };
    /**
     * Each row pairs a buy command id with the store list whose focused item is bought. For
     * example, 11005 buys the focused item of list 20, the list that SHOP_VIEW's 11004 opens.
     */
    private static final int[][] SHOP_BUY = {
        {11005, 20}, {11008, 21}, {11010, 22}, {11012, 23}, {11014, 24}, {11016, 25}, {11018, 15},
        {13002, 32}, {11020, 14}, {14022, 34}, {14019, 35}
    };

    /**
     * data is untyped: each case casts it to whatever its command carried (Object[] for
     * CHAR_ACTION and SKILL_SLOT, Item[] for the crystal merges, String for PRIVATE_CHAT), and a
     * mismatch throws ClassCastException. The order of the stages matters, because an id found in
     * the shop tables returns before the class range or the switch is ever checked.
     */
    public static void performAction(GameScr gameScr, int value, Object data) {
        if (shop(gameScr, value)) {
            return;
        }
        // The six ids from ACTION_CLASS_BASE up map to choices 1 to 6. For example,
        // ACTION_CLASS_BASE + 2 calls choose(3).
        if (value >= QuestClassChoice.ACTION_CLASS_BASE && value < QuestClassChoice.ACTION_CLASS_BASE + 6) {
            QuestClassChoice.choose(value - QuestClassChoice.ACTION_CLASS_BASE + 1);
            return;
        }
        // The own character and the session are fetched once, before the switch, for every case
        // that reaches it, including the cases that use neither.
        Char me = Char.getMyChar();
        ISession session = Session_ME.getInstance();
        switch (value) {
            // ---- dialogs and the world ----
            case 1:
            // Ids 1, 2 and 11002 only close the open dialog.
            case 2:
            case 11002:
                GameCanvas.endDialog();
                break;
            case 3:
                PanelLifecycle.hideAlert(gameScr);
                break;
            case 11000:
                ContextMenus.openMainMenu(gameScr);
                break;
            case 11001:
                gameScr.chooseNextFocus(me);
                break;
            case FIRE:
                gameScr.fire(me);
                break;
            case CLOSE_PANEL:
            // Closing a panel and cancelling a trade share one teardown.
            case CANCEL_TRADE:
                // The zone and other-list panels are not among the flags resetButton clears.
                GameScr.isPaintZone = false;
                GameScr.isPaintOtherList = false;
                gameScr.isShowPanel = false;
                ItemFocus.resetButton(gameScr);
                break;
            case REVIVE_MENU:
                ContextMenus.openReviveMenu();
                break;
            case RETURN_TOWN:
                RevivalActions.returnTown();
                break;
            case WAKE_UP:
                RevivalActions.wakeUp();
                break;
            case EXIT:
                ExitActions.confirmExit();
                break;
            case ACCEPT_TASK:
                QuestActions.acceptNpcTask(data);
                break;
            case 1100041:
                GameCanvas.endDialog();
                ExitActions.doExit();
                break;
            // Flips the current flag, so raising this id twice brings the frame-rate setting back
            // to where it was.
            case TOGGLE_HIGH_FPS:
                GameCanvas.setHighFps(!GameCanvas.highFps);
                break;
            case DiagSend.ACTION_ID:
                DiagSend.start();
                break;
            case QuestClassChoice.ACTION_OPEN_MENU:
                QuestClassChoice.openMenu();
                break;

            // ---- the main menu's panels and screens ----
            case OPEN_BAG:
            // Bag and skills share one setup and differ only in indexMenu (0 for the bag, 1 for
            // the skills). currentCharViewInfo is pointed at the own character and indexTitle is
            // reset to 0, so the panel opens on its first title for the own character rather than
            // on the last player viewed.
            case OPEN_SKILLS:
                ItemFocus.resetButton(gameScr);
                GameScr.currentCharViewInfo = me;
                GameScr.indexMenu = value == OPEN_BAG ? 0 : 1;
                GameScr.indexTitle = 0;
                PanelLifecycle.doMiniMenuInforMe(gameScr);
                break;
            case OPEN_TASK:
                PanelLifecycle.openTaskPanel(gameScr);
                break;
            case OPEN_TEAM:
                PanelLifecycle.openTeamPanel(gameScr);
                break;
            case OPEN_FRIENDS:
                ListCommands.openFriendPanel(gameScr);
                break;
            case OPEN_CHARS:
                PanelLifecycle.openCharInMapPanel(gameScr);
                break;
            case OPEN_CLAN:
                ItemFocus.resetButton(gameScr);
                // The flag is set before openClanPanel runs, so that call sees it already raised.
                GameScr.needClanMemberRequest = true;
                PanelLifecycle.openClanPanel(gameScr);
                break;
            case OPEN_ZONE:
                WorldRequests.openUIZone(session);
                break;
            case OPEN_ENEMIES:
                QuestActions.openEnemiesPanel(gameScr);
                break;
            case OPEN_MESSAGES:
            // CHAT_NEXT_TAB first moves the chat one tab forward and then opens the same message
            // panel that OPEN_MESSAGES opens.
            case CHAT_NEXT_TAB:
                if (value == CHAT_NEXT_TAB) {
                    ChatManager.gI().nextTab(1);
                }
                ListCommands.openMessagePanel(gameScr);
                break;
            case OPEN_CHAT:
                // When the message panel is painted, the chat starts toward the current tab's
                // name; otherwise it starts with null.
                ChatTextField.gI().startChat(GameScr.isPaintMessage ? ChatManager.gI().getCurrentChatTab().name : null);
                break;
            case OPEN_AUTO:
                AutoMenu.getInstance().open();
                break;
            case OPEN_KEYS:
                KeybindScreen.getInstance().show();
                break;
            case OPEN_HELP:
                HelpCanvas.getInstance().show();
                break;
            case OPEN_FILTER:
            // Two ids open the same filter screen.
            case 110282:
                CustomFilterScreen.getInstance().show();
                break;

            // ---- own info panel ----
            case 11060:
            // Both ids close the own info panel.
            case 11086:
                PanelLifecycle.closeInfoMePanel(gameScr);
                break;
            case CLOSE_CHAR_VIEW:
                PanelLifecycle.closeCharViewInfo(gameScr);
                break;
            case CLOSE_ITEM_INFO:
                PanelLifecycle.doCloseItemInfo(gameScr);
                break;
            case BAG_ITEM_MENU:
                ItemActions.openBagItemMenu(gameScr);
                break;
            case VIEW_BAG_ITEM:
            case 11114:
                ItemFocus.updateItemInfo(gameScr, 3, ItemFocus.getItemFocus(3));
                break;
            case 14001: {
                // The skill template at indexSelect in the own class's list is the one raised. The
                // upgrade request asks for one point for that template's id.
                SkillTemplate t = me.nClass.skillTemplates[GameScr.indexSelect];
                CombatRequests.upSkill(session, t.id, 1);
                break;
            }
            case 11081:
                // Uses the same indexSelect into skillTemplates as 14001, but through the own
                // character's learned skill for that template.
                ContextMenus.openSkillSlotMenu(me.getSkill(me.nClass.skillTemplates[GameScr.indexSelect]));
                break;
            case SKILL_SLOT:
                ContextMenus.setSkillSlot((Object[]) data);
                break;
            case 11084:
                // The potential index is indexTitle minus one. For example, title 2 raises
                // potential 1 by one point.
                CombatRequests.upPotential(session, GameScr.indexTitle - 1, 1);
                break;
            case 110854:
                GameCanvas.showMessage(ContextMenus.charDetail(GameScr.currentCharViewInfo));
                break;
            case 2003:
                UiActions.toggleEquipTab(gameScr);
                break;
            case 11082:
                // The body slot is the selected row plus the equip tab's offset. For example, row
                // 3 with indextabTrangbi 8 moves slot 11 back to the bag.
                ItemRequests.itemBodyToBag(session, GameScr.indexSelect + GameScr.indextabTrangbi);
                break;
            case 11083:
                ItemFocus.updateItemInfo(gameScr, 5, ItemFocus.getItemFocus(5));
                break;
            case 1515:
                // Shows the mount item at the selected row of the character being viewed, which is
                // not necessarily the own character.
                ItemFocus.updateItemInfo(gameScr, 5, GameScr.currentCharViewInfo.arrItemMounts[GameScr.indexSelect]);
                break;

            // ---- bag items ----
            case 11032:
                // Ids in this group act on the bag list (focus list 3) or on the selected bag row.
                ItemActions.useFocusedItem();
                break;
            case 11051:
                ItemRequests.useItem(session, GameScr.indexSelect);
                GameCanvas.endDialog();
                break;
            case 11052:
                ItemActions.useItemChangeMap(data);
                break;
            case 11053:
                ItemActions.useItemChangeMapAlt(data);
                break;
            case 11073:
                ItemActions.sellOne();
                break;
            case 11072:
                // The OK command carries SELL_QUANTITY and the focused bag item as its data, so
                // the SELL_QUANTITY case receives that same item as data.
                GameCanvas.inputDlg.show(mResources.inputValueTitle,
                        new Command1(mResources.okLabel, SELL_QUANTITY, ItemFocus.getItemFocus(3)), 1);
                break;
            case SELL_QUANTITY:
                ItemActions.sellQuantityFromInput(data);
                break;
            case THROW_ITEM:
                ItemActions.throwFocusedItem();
                break;
            case 110221:
                ItemRequests.bagSort(session);
                break;
            case 110261:
                ItemActions.openAllFocusedItem();
                break;
            case 110262:
            case 110263:
                // 110262 switches auto-use on and 110263 switches it off, both keyed by the
                // template id of the focused bag item.
                NSOT_MOB.setAutoUse(ItemFocus.getItemFocus(3).template.id, value == 110262);
                break;
            case 110280:
                ItemActions.addFilterItem();
                break;
            case 110281:
                ItemActions.removeFilterItem();
                break;
            case 111031:
                ItemActions.confirmSplitAction();
                break;
            case 11087:
                ItemActions.splitFocusedItem(data);
                break;
            case SPLIT_STACK:
                // Unlike 11087, which splits whatever item its command carried, SPLIT_STACK always
                // splits the focused bag item.
                ItemActions.splitFocusedItem(ItemFocus.getItemFocus(3));
                break;
            case 11092:
                ItemActions.buyFocusedItem(data);
                break;

            // ---- box ----
            case 111101:
                // Box ids move items between the bag, the box and the mob's drop list.
                ItemActions.openBoxItemMenu();
                break;
            case 15082:
                ItemActions.monsterItemToBag();
                break;
            case 11111:
                ItemActions.viewFocusedItemInfo4(gameScr);
                break;
            case 11113:
                ItemRequests.itemBagToBox(session, GameScr.indexSelect);
                break;

            // ---- upgrade, split and the crafting panels ----
            case 11098:
            // Old and new ids (for example 11098 and 344) share one handler in this group.
            case 344:
                ItemActions.returnUpgradeItemToBag(gameScr);
                break;
            case 11099:
                ItemActions.viewUpgradeItemInfo(gameScr);
                break;
            case 110991:
                ItemActions.viewUpgradeItemInfoNext(gameScr);
                break;
            case 11100:
            case 345:
                ItemActions.returnUpgradeSlotToBag(gameScr);
                break;
            case 11101:
                ItemActions.viewFocusedItemInfo10(gameScr);
                break;
            case 110981:
                ItemActions.confirmUpgradeItem();
                break;
            case 88815:
                // 88815, 88813 and 88814 each end the confirmation dialog before acting. The
                // crystal merges then need data to be the Item[] their command carried.
                GameCanvas.endDialog();
                GameScr.doUpgradeItem();
                break;
            case 88813:
                GameCanvas.endDialog();
                ItemRequests.crystalCollect(session, (Item[]) data);
                break;
            case 88814:
                GameCanvas.endDialog();
                ItemRequests.crystalCollectLock(session, (Item[]) data);
                break;
            case 11102:
                ItemActions.pickItemForUpgradePanel(gameScr);
                break;
            case 11103:
            case 338:
                ItemActions.returnSplitItemToBag(gameScr);
                break;
            case 11104:
                ItemFocus.updateItemInfo(gameScr, 3, (Item) data);
                break;
            case 11105:
                ItemActions.confirmSplitAction();
                break;
            case 11106:
                ItemActions.pickItemForSplitPanel(gameScr);
                break;
            case 1604:
                ItemActions.applyItemCraftAction();
                break;
            case 1605:
                ItemActions.returnSplitSlotToBag(gameScr);
                break;
            case 1606:
                ItemActions.pickItemForDichChuyenPanel(gameScr);
                break;
            case 222:
                ItemActions.pickItemForGemInlayPanel(gameScr);
                break;
            case 337:
                ItemActions.pickItemForGemMountPanel(gameScr);
                break;
            case 405:
                ItemActions.pickItemForGemRemovePanel();
                break;
            case 111081:
                ItemActions.pickItemForTajimaDestroyPanel();
                break;
            case 111082:
                ItemActions.submitTajimaDestroy();
                break;
            case 11062:
                ItemActions.confirmCrystalCollect();
                break;
            case 111071:
                ItemActions.returnPealSlotToBag(gameScr);
                break;
            case 11108:
            case 1602:
                ItemActions.viewFocusedItemInfo43(gameScr);
                break;
            case 11107:
            case 1603:
                ItemActions.pickItemForLuyenThachPanel(gameScr);
                break;
            case 11109:
                pickCrystal(gameScr);
                break;
            case 1600:
                ItemActions.confirmLuyenThach();
                break;
            case 14013:
            case 140151:
                ItemActions.returnConvertSlotToBag(gameScr);
                break;
            case 14016:
            case 140161:
                // 140161 reads two slots further on than 14016. For example, indexSelect 1 shows
                // arrItemConvert[3] instead of arrItemConvert[1].
                ItemFocus.updateItemInfo(gameScr, 3, GameScr.arrItemConvert[GameScr.indexSelect
                        + (value == 140161 ? 2 : 0)]);
                break;
            case 341:
                ItemActions.confirmGemInlay();
                break;
            case 342:
                GameCanvas.endDialog();
                // Sends the inlay request with mode 0 and the current upgrade item, split item and
                // upgrade slot array, all of which the upgrade panel has already filled.
                ItemRequests.ngockham(session, (byte) 0, GameScr.itemUpGrade, GameScr.itemSplit, GameScr.arrItemUpGrade);
                break;
            case 335:
                ItemActions.viewSplitItemInfo(gameScr);
                break;
            case 336:
                ItemActions.viewUpgradeItemInfoAlt(gameScr);
                break;
            case 401:
                ItemActions.returnGemSlotToBag(gameScr);
                break;

            // ---- auction ----
            case 15001:
            // Both ids pick the selected item for the sale panel.
            case 1503:
                ItemActions.pickItemForSellPanel();
                break;
            case 15002:
                ItemActions.confirmSalePrice(gameScr);
                break;
            case 150021:
                ItemActions.submitSaleItem(gameScr);
                break;
            case 1500:
                ItemActions.returnSellItemToBag(gameScr);
                break;
            case 1501:
                ItemFocus.updateItemInfo(gameScr, 3, GameScr.itemSell);
                break;
            case 1504:
                // The yes/no dialog's yes raises BUY_AUCTION, whose case runs the actual purchase.
                GameCanvas.showYesNoAction(mResources.buyLabel + "?", BUY_AUCTION, null, 1, null);
                break;
            case BUY_AUCTION:
                ItemActions.buyAuctionItem();
                break;
            case 1505:
                ItemFocus.updateItemInfo(gameScr, 37, GameScr.arrItemStands[GameScr.indexSelect].item);
                break;

            // ---- trade ----
            case TRADE_LOCK:
                // After locking, luyenNgocState becomes 1; accepting sets it to 2.
                TradeActions.lockTradeOffer(gameScr);
                gameScr.luyenNgocState = 1;
                break;
            case TRADE_ACCEPT:
                TradeActions.acceptTrade(gameScr);
                gameScr.luyenNgocState = 2;
                break;
            case TRADE_TAKE:
                TradeActions.returnTradeSlotToBag(gameScr);
                break;
            case TRADE_VIEW:
                TradeActions.viewTradeSlotInfo(gameScr);
                break;
            case 11110:
                ItemActions.viewTradeOrderItemInfo(gameScr);
                break;
            case TRADE_PUT:
                ListCommands.putInTrade(gameScr);
                break;
            case TRADE_XU:
                // The OK command raises TRADE_XU_AMOUNT, whose case reads the dialog's text
                // untrimmed and passes it on to setTradeXu.
                GameCanvas.inputDlg.show(mResources.inputValueTitle, new Command1(mResources.okLabel, TRADE_XU_AMOUNT), 1);
                break;
            case TRADE_XU_AMOUNT:
                ListCommands.setTradeXu(gameScr, GameCanvas.inputDlg.tfInput.getText());
                break;

            // ---- players, party and friends ----
            case CHAR_ACTION: {
                // The action goes to the player the menu was opened on, even if the focus moved.
                Object[] pick = (Object[]) data;
                // data is a pair: element 1 is the Char the menu was opened on and element 0 is
                // the Integer action. The focus is set from element 1 before the action runs.
                me.charFocus = (Char) pick[1];
                PlayerActions.performCharFocusAction(gameScr, ((Integer) pick[0]).intValue());
                break;
            }
            case PRIVATE_CHAT:
                ChatTextField.gI().startChat((String) data);
                break;
            case TEAM_MENU:
                ListCommands.openTeamMenu(gameScr);
                break;
            case PARTY_CREATE:
                PartyActions.createParty();
                break;
            case PARTY_FIND:
                PartyActions.openFindParty();
                ListCommands.openFindPanel(gameScr);
                break;
            case PARTY_JOIN:
                PartyActions.requestJoinSelectedParty();
                break;
            case PARTY_LEAVE:
                PartyActions.leaveParty();
                break;
            case PARTY_LOCK:
                PartyActions.lockParty();
                break;
            case PARTY_UNLOCK:
                PartyActions.unlockParty();
                break;
            case PARTY_KICK:
                PartyActions.moveMember();
                break;
            case PARTY_LEADER:
                PartyActions.changeLeader();
                break;
            case PARTY_INVITE:
                // The OK command raises PARTY_INVITE_NAME, which ends the dialog and invites the
                // trimmed name. For example, " An " invites "An".
                GameCanvas.inputDlg.show(NAME_PROMPT, new Command1(mResources.okLabel, PARTY_INVITE_NAME), 3);
                break;
            case PARTY_INVITE_NAME:
                GameCanvas.endDialog();
                PartyActions.invitePlayer(GameCanvas.inputDlg.tfInput.getText().trim());
                break;
            case PARTY_INVITE_NAMED:
                // The named invite passes the command's data straight to invitePlayer, with no
                // input dialog.
                PartyActions.invitePlayer(data);
                break;
            case FRIEND_MENU:
                ListCommands.openFriendMenu(gameScr);
                break;
            case FRIEND_ADD:
                // Mirrors PARTY_INVITE: OK raises FRIEND_ADD_NAME, which sends a friend request
                // for the trimmed name.
                GameCanvas.inputDlg.show(NAME_PROMPT, new Command1(mResources.okLabel, FRIEND_ADD_NAME), 3);
                break;
            case FRIEND_ADD_NAME:
                GameCanvas.endDialog();
                SocialRequests.addFriend(session, GameCanvas.inputDlg.tfInput.getText().trim());
                break;
            case 14006:
            case VIEW_PLAYER:
                // Both ids need data to be the player's name as a String.
                WorldRequests.viewInfo(session, (String) data);
                break;
            case 1508:
            case 1509:
                // Shows the clan item at the selected row with info type 34.
                ItemFocus.updateItemInfo(gameScr, 34, Char.myClan.items[GameScr.indexSelect]);
                break;

            // ---- chat and messages ----
            case CHAT_REPLY:
                // CHAT_REPLY needs data to be the ChatTab to reply in, and the chat starts toward
                // that tab's name.
                ChatTextField.gI().startChat(((ChatTab) data).name);
                break;
            case OPEN_LINK:
                UiActions.downloadGameFromUrl(gameScr, gameScr.selectedLink);
                break;

            // ---- zone, NPCs, lucky draw ----
            case 11067:
                // The zone change is sent first, then the zone panel's flag is cleared and the
                // buttons reset.
                changeZone(session);
                GameScr.isPaintZone = false;
                ItemFocus.resetButton(gameScr);
                break;
            case 110002:
            case 110019:
                // Both ids show the own character's task text.
                GameCanvas.showMessage(ContextMenus.taskText(me));
                break;
            case 1700:
                // The dialog closes before parsing, so it is gone whether the input is valid or
                // not.
                GameCanvas.endDialog();
                try {
                    // The input is trimmed before parsing. For example, " 5 " gives 5; "abc"
                    // throws NumberFormatException, which shows invalidValue and skips the spin.
                    GameScr.luckyDrawExtra = Integer.parseInt(GameCanvas.inputDlg.tfInput.getText().trim());
                    QuestActions.drawLuckySpin();
                } catch (NumberFormatException e) {
                    GameCanvas.showMessage(mResources.invalidValue);
                }
                break;
            case 1701:
                QuestActions.openLuckySpinInput();
                break;
            case 1702:
                PanelLifecycle.closeLuckyDraw(gameScr);
                break;
            case 1510:
                // Flips the auto flag of the selected row.
                Paint.setAutoRow(GameScr.indexRow, !Paint.autoRow(GameScr.indexRow));
                break;
            case 1511:
                ItemActions.applyItemThreshold1();
                break;
            case 1512:
                ItemActions.applyItemThreshold2();
                break;
            case 1506:
            // Both ids choose the selected reward card.
            case 1507:
                RewardActions.selectCard(gameScr);
                break;
            default:
                break;
        }
    }

    /** The shops' view and buy commands; true when {@code value} was one. */
    private static boolean shop(GameScr gameScr, int value) {
        // The view table is searched first, and a match opens that store list through actView.
        // Every value in the table fits in a byte.
        for (int i = 0; i < SHOP_VIEW.length; i++) {
            if (SHOP_VIEW[i][0] == value) {
                gameScr.actView((byte) SHOP_VIEW[i][1]);
                return true;
            }
        }
        for (int i = 0; i < SHOP_BUY.length; i++) {
            if (SHOP_BUY[i][0] == value) {
                // For example, 11018 buys the focused item of list 15.
                Item item = ItemFocus.getItemFocus(SHOP_BUY[i][1]);
                if (item != null) {
                    ItemActions.buyFocusedItem(item);
                }
                // Returns true even when the list has no focused item, so a buy id never falls
                // through to the class range or the switch, even when nothing was bought.
                return true;
            }
        }
        return false;
    }

    /** The crystal merge's pick from the bag: a crystal goes into the panel's first free slot. */
    private static void pickCrystal(GameScr gameScr) {
        Item[] bag = Char.getMyChar().inv.arrItemBag;
        // Only an item of template type 26 is accepted; anything else shows upgradeInvalidMaterial
        // and leaves the bag unchanged.
        if (bag[GameScr.indexSelect].template.type != 26) {
            GameCanvas.showMessage(mResources.upgradeInvalidMaterial);
            return;
        }
        for (int i = 0; i < GameScr.arrItemUpPeal.length; i++) {
            if (GameScr.arrItemUpPeal[i] == null) {
                // The crystal moves rather than copies: the bag slot is cleared, so the item sits
                // only in the merge panel. The command bar is then refreshed for the new contents.
                GameScr.arrItemUpPeal[i] = bag[GameScr.indexSelect];
                bag[GameScr.indexSelect] = null;
                CommandBar.updateCommandForUI(gameScr);
                return;
            }
        }
        // Reached only when every merge slot is taken; the bag keeps the crystal.
        GameCanvas.showMessage(mResources.slotsFull);
    }

    /** Goes to the zone chosen in the zone panel, with a zone item when the bag has one. */
    private static void changeZone(ISession session) {
        // Template 37 is preferred and 35 is the fallback. A negative index means neither was
        // found, and that negative index is sent as is. For example, when only 35 is in bag slot
        // 4, the request carries 4.
        int item = Char.findItemIndex(37);
        if (item < 0) {
            item = Char.findItemIndex(35);
        }
        // The zone sent is the selected row of the zone panel.
        QuestRequests.requestChangeZone(session, GameScr.indexSelect, item);
    }
}
