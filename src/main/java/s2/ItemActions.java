/*
 * Runs the client side of item commands. Each static method reads the shared GameScr selection
 * (indexSelect, itemSplit, itemUpGrade, itemSell and the slot arrays) and the player's bag. It
 * then moves an Item between a bag slot and a panel slot, opens a menu or dialog, or sends a
 * request through ItemRequests, ResourceRequests or InventoryRequests on the Session_ME instance.
 * Moving an item into a panel nulls its bag slot, and putting it back writes it to bag[indexUI],
 * so indexUI must keep naming the slot it came from. The confirm and submit methods check counts,
 * costs and limits locally on the panel state that the pick methods build, and only then send.
 * After most panel changes, center and left are nulled and CommandBar.updateCommandForUI rebuilds
 * the commands for the new state.
 */
package s2;

public final class ItemActions {
    private ItemActions() {}

    /**
     * Sends the slot index that is currently selected on the game screen; nothing here checks that
     * the slot holds an item.
     */
    public static void monsterItemToBag() {
        ItemRequests.itemMonToBag(Session_ME.getInstance(), GameScr.indexSelect);
    }

    /**
     * data must be an Item, or the cast throws; its indexUI is sent with the index of the menu
     * entry the player chose.
     */
    public static void useItemChangeMap(Object data) {
        Item item = (Item) data;
        ItemRequests.useItemChangeMap(Session_ME.getInstance(), item.indexUI, GameCanvas.menu.menuSelectedItem);
    }

    /**
     * Same request, but the chosen menu index is shifted by 3, so entry 0 sends 3 and entry 1
     * sends 4.
     */
    public static void useItemChangeMapAlt(Object data) {
        Item item = (Item) data;
        ItemRequests.useItemChangeMap(Session_ME.getInstance(), item.indexUI, GameCanvas.menu.menuSelectedItem + 3);
    }

    /**
     * Sells exactly one unit from the selected bag slot.
     */
    public static void sellOne() {
        ItemRequests.saleItem(Session_ME.getInstance(), GameScr.indexSelect, 1);
    }

    public static void sellAll() {
        // Sells the whole stack by passing the selected slot's current quantity, e.g. a stack of
        // 12 sends 12.
        ItemRequests.saleItem(Session_ME.getInstance(), GameScr.indexSelect, Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].quantity);
    }

    /**
     * Identifies the item to buy by its UI type and index, not by its template, and always asks
     * for one unit.
     */
    public static void buyFocusedItem(Object data) {
        Item item = (Item) data;
        ItemRequests.buyItem(Session_ME.getInstance(), item.typeUI, item.indexUI, 1);
    }

    public static void useClanItem() {
        ItemRequests.useClanItem(Session_ME.getInstance());
    }

    public static void unlockClanItem() {
        ItemRequests.unlockClanItem(Session_ME.getInstance());
    }

    public static void sellQuantityFromInput(Object data) {
        Item item = (Item) data;
        GameCanvas.closeDialog();
        // The dialog is closed before parsing. Non-numeric text shows the invalid number message.
        try {
            ItemRequests.saleItem(Session_ME.getInstance(), item.indexUI, Integer.parseInt(GameCanvas.inputDlg.tfInput.getText()));
        } catch (NumberFormatException e) {
            GameCanvas.showMessage(mResources.invalidNumber);
        }
    }

    /**
     * The input dialog is closed first; the whole Item passed as data goes to splitItem, which
     * decides what to send.
     */
    public static void splitFocusedItem(Object data) {
        Item item = (Item) data;
        GameCanvas.closeDialog();
        ItemRequests.splitItem(Session_ME.getInstance(), item);
    }

    public static void buyAuctionItem() {
        GameCanvas.closeDialog();
        // The auction id comes from the stand at the selected index, so indexSelect must point
        // into arrItemStands.
        ItemRequests.buyItemAuction(Session_ME.getInstance(), GameScr.arrItemStands[GameScr.indexSelect].item.auctionId);
    }

    public static void viewSplitItemInfo(GameScr gameScr) {
        // isViewNext is cleared before the info is refreshed for panel type 3;
        // viewUpgradeItemInfoNext is the only method here that sets it to true.
        GameScr.isViewNext = false;
        ItemFocus.updateItemInfo(gameScr, 3, GameScr.itemSplit);
    }

    public static void viewUpgradeItemInfo(GameScr gameScr) {
        GameScr.isViewNext = false;
        ItemFocus.updateItemInfo(gameScr, 3, GameScr.itemUpGrade);
    }

    public static void openSaleMenu() {
        MyVector menuItems = new MyVector();
        // Take-out is always offered; the sell entry is added only when the coin balance (xu) is
        // at least 5000, e.g. 4999 shows one entry and 5000 shows two.
        menuItems.addElement(new Command1(mResources.takeOut, 15001));

        if (Char.getMyChar().inv.xu >= 5000) {
            menuItems.addElement(new Command1(mResources.sell, 15002));
        }

        GameCanvas.menu.startAt(menuItems);
    }

    public static void openBoxItemMenu() {
        MyVector menuItems = new MyVector();
        Item boxItem = Char.itemBox.items[GameScr.indexSelect];

        // An empty box slot opens no menu at all; template id 281 gets the use command and every
        // other template gets the take command.
        if (boxItem != null) {
            if (boxItem.template.id == 281) {
                menuItems.addElement(new Command1(mResources.boxUse, 15081));
            } else {
                menuItems.addElement(new Command1(mResources.boxTake, 15082));
            }

            GameCanvas.menu.startAt(menuItems);
        }
    }

    public static void viewBoxItemInfo(GameScr gameScr) {
        // A negative selection or a missing box hides the info panel instead of indexing the box
        // array.
        if (GameScr.indexSelect < 0 || Char.itemBox == null) {
            GameScr.isPaintItemInfo = false;
        } else {
            ItemFocus.updateItemInfo(gameScr, 39, Char.itemBox.items[GameScr.indexSelect]);
        }
    }

    public static void applyItemThreshold1() {
        // The text is read before the dialog closes, and the checks run on that copy.
        String inputText = GameCanvas.inputDlg.tfInput.getText();
        GameCanvas.closeDialog();

        try {
            // Empty text, non-numeric text and values outside 1..99 all end in the same
            // invalid-number message; e.g. "99" is stored and "100" or "0" is rejected.
            if (inputText.equals("")) {
                GameCanvas.showMessage(mResources.invalidNumber);
            } else {
                int value = Integer.parseInt(inputText);

                if (value > 0 && value < 100) {
                    Char.itemThreshold1 = value;
                } else {
                    GameCanvas.showMessage(mResources.invalidNumber);
                }
            }
        } catch (Exception e) {
            GameCanvas.showMessage(mResources.invalidNumber);
        }
    }

    public static void applyItemThreshold2() {
        String inputText = GameCanvas.inputDlg.tfInput.getText();
        GameCanvas.closeDialog();

        try {
            if (inputText.equals("")) {
                GameCanvas.showMessage(mResources.invalidNumber);
            } else {
                int value = Integer.parseInt(inputText);

                // The range is 10..90 inclusive, so 9 and 91 are rejected while 10 and 90 are
                // stored.
                if (value >= 10 && value <= 90) {
                    Char.itemThreshold2 = value;
                } else {
                    GameCanvas.showMessage(mResources.invalidNumber);
                }
            }
        } catch (Exception e) {
            GameCanvas.showMessage(mResources.invalidNumber);
        }
    }

    public static void viewFocusedItemInfo43(GameScr gameScr) {
        // Takes the focused item of panel 43 and shows its details through the panel-3 info view.
        Item item = ItemFocus.getItemFocus(43);
        ItemFocus.updateItemInfo(gameScr, 3, item);
    }

    public static void openSplitItemMenu() {
        MyVector menuItems = new MyVector();

        if (GameScr.arrItemSplit[GameScr.indexSelect] != null) {
            menuItems.addElement(new Command1(mResources.takeOut, 1605));
        }

        menuItems.addElement(new Command1(mResources.split, 11105));
        GameCanvas.menu.startAt(menuItems);
    }

    public static void viewUpgradeItemInfoAlt(GameScr gameScr) {
        GameScr.isViewNext = false;
        ItemFocus.updateItemInfo(gameScr, 3, GameScr.itemUpGrade);
    }

    public static void viewFocusedItemInfo10(GameScr gameScr) {
        Item item = ItemFocus.getItemFocus(10);
        ItemFocus.updateItemInfo(gameScr, 3, item);
    }

    public static void viewTradeOrderItemInfo(GameScr gameScr) {
        // Reads the trade-order slot at the selected index and shows it in info panel type 30.
        Item item = GameScr.arrItemTradeOrder[GameScr.indexSelect];
        ItemFocus.updateItemInfo(gameScr, 30, item);
    }

    public static void viewFocusedItemInfo4(GameScr gameScr) {
        // Unlike the other focus viewers, this one uses panel 4 both to pick the item and to show
        // its info.
        Item item = ItemFocus.getItemFocus(4);
        ItemFocus.updateItemInfo(gameScr, 4, item);
    }

    public static void sendBoxText(Object data) {
        // The text goes out under box id 1 only when GameScr allows it; otherwise only a message
        // is shown and nothing is sent.
        if (GameScr.canSendBoxText()) {
            String text = (String) data;
            ItemRequests.textBoxId(Session_ME.getInstance(), (short) 1, text);
        } else {
            GameCanvas.showMessage(mResources.cannotSendText);
        }
    }

    public static void confirmSalePrice(GameScr gameScr) {
        try {
            // The price must parse and be above zero; e.g. "0" or "-5" gives invalid-number before
            // any confirm dialog opens.
            int price = Integer.parseInt(gameScr.tfSalePrice.getText());

            if (price <= 0) {
                GameCanvas.showMessage(mResources.invalidNumber);
                return;
            }

            // The confirm text shows the price as formatted by NinjaUtil.numberToString, and the
            // yes command carries id 150021.
            GameCanvas.showConfirm(mResources.format(mResources.confirmPriceFormat, NinjaUtil.numberToString(String.valueOf(price))),
                new Command1(mResources.yes, 150021),
                new Command1(mResources.no, 1));
        } catch (Exception e) {
            GameCanvas.showMessage(mResources.invalidNumber);
        }
    }

    public static void addFilterItem() {
        // Works on the focused item of panel 3; with no focus nothing happens and no message
        // appears.
        Item item = ItemFocus.getItemFocus(3);
        if (item != null) {
            boolean added = CustomFilterStore.add(item.template.id);
            // add returns false when the item could not be stored, and that case gets the
            // full-list popup instead of the success popup.
            if (added) {
                ChatActions.addChatPopup("[Lọc Đồ] Đã thêm " + item.template.name + " vào danh sách lọc.");
            } else {
                ChatActions.addChatPopup("[Lọc Đồ] Danh sách lọc đã đầy (tối đa 64 món).");
            }
        }
    }

    public static void removeFilterItem() {
        Item item = ItemFocus.getItemFocus(3);
        if (item != null) {
            // The removal popup appears whether or not the id was actually in the list.
            CustomFilterStore.remove(item.template.id);
            ChatActions.addChatPopup("[Lọc Đồ] Đã bỏ " + item.template.name + " khỏi danh sách lọc.");
        }
    }

    public static void viewUpgradeItemInfoNext(GameScr gameScr) {
        GameScr.isViewNext = true;
        ItemFocus.updateItemInfo(gameScr, 3, GameScr.itemUpGrade);
    }

    public static void applyItemCraftAction() {
        // Exactly one request goes out: the first set mode flag wins, in the order refine,
        // transfer, gem inlay, gem removal, body gem. If no flag is set, nothing is sent.
        if (GameScr.isPaintTinhluyen) {
            ResourceRequests.tinhluyen(Session_ME.getInstance(), GameScr.itemSplit, GameScr.arrItemSplit);
            return;
        }

        if (GameScr.isPaintDichChuyen) {
            ResourceRequests.dichchuyen(Session_ME.getInstance(), GameScr.itemSplit, GameScr.arrItemSplit);
            return;
        }

        if (GameScr.isPaintKhamNgoc) {
            // Mode byte 1 sends the material list with itemSplit; modes 2 and 3 below send
            // itemSplit alone with a null list.
            ItemRequests.ngockham(Session_ME.getInstance(), (byte) 1, (Item) null, GameScr.itemSplit, GameScr.arrItemSplit);
            return;
        }

        if (GameScr.isPaintThaoNgoc) {
            ItemRequests.ngockham(Session_ME.getInstance(), (byte) 2, (Item) null, GameScr.itemSplit, (Item[]) null);
            return;
        }

        if (GameScr.isPaintBodyGem) {
            ItemRequests.ngockham(Session_ME.getInstance(), (byte) 3, (Item) null, GameScr.itemSplit, (Item[]) null);
        }
    }

    public static void viewEmptyItemInfo(GameScr gameScr) {
        // Builds a blank Item with template 0 and expires -1L, the same expiry the generated split
        // previews get, and shows it in info panel 39.
        Item item = new Item();
        item.template = ItemTemplates.get((short) 0);
        item.expires = -1L;
        ItemFocus.updateItemInfo(gameScr, 39, item);
    }

    public static void submitSaleItem(GameScr gameScr) {
        // All dialogs close first, so a parse failure below shows no message.
        GameCanvas.closeAllDialogs();

        int price = 0;
        try {
            // Text that does not parse leaves price at 0, and the item is still sent; e.g. "abc"
            // sends price 0.
            price = Integer.parseInt(gameScr.tfSalePrice.getText());
        } catch (Exception e) {
        }

        ItemRequests.sendToSaleItem(Session_ME.getInstance(), GameScr.itemSell, price);
    }

    public static void pickItemForSplitPanel(GameScr gameScr) {
        try {
            // Refine mode takes body items, mounts, and the three template ids 455, 456 and 457;
            // anything else shows the cannot-refine dialog.
            if (GameScr.isPaintTinhluyen) {
                if (!Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeBody()
                        && !Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeMounts()
                        && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id != 455
                        && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id != 456
                        && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id != 457) {
                    GameCanvas.msgdlg.setInfo(mResources.cannotRefine, (Command1) null, new Command1(mResources.ok, 2), (Command1) null);
                    GameCanvas.currentDialog = GameCanvas.msgdlg;
                    return;
                }

                // These three ids are refining materials. They go into the first empty slot of
                // arrItemSplit, which is created with 24 slots on first use.
                if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id == 455
                        || Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id == 456
                        || Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id == 457) {

                    if (GameScr.arrItemSplit == null) {
                        GameScr.arrItemSplit = new Item[24];
                    }

                    for (int i = 0; i < GameScr.arrItemSplit.length; i++) {
                        if (GameScr.arrItemSplit[i] == null) {
                            GameScr.arrItemSplit[i] = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                            Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                            gameScr.center = null;
                            gameScr.left = null;
                            CommandBar.updateCommandForUI(gameScr);
                            return;
                        }

                        // This only runs when the last slot is also occupied, so the slots-full
                        // message appears once, after the whole list has been scanned.
                        if (i == GameScr.arrItemSplit.length - 1) {
                            GameCanvas.showMessage(mResources.slotsFull);
                        }
                    }

                    return;
                }

                ItemOption option = null;
                int i = 0;
                // Looks for the option whose template id is 85; option ends as that entry, or null
                // if there is none.
                while (i < Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].options.size()) {
                    option = (ItemOption) Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].options.elementAt(i);
                    if (option.optionTemplate.id == 85) {
                        break;
                    }
                    option = null;
                    i++;
                }

                // A param of 9 or more blocks refining, e.g. 8 passes and 9 shows the refine-limit
                // message.
                if (option != null && option.param >= 9) {
                    GameCanvas.showMessage(mResources.refineLimit);
                    return;
                }
                // Swaps with the item already in the panel: the new item leaves the bag, and the
                // previous itemSplit goes back to bag[indexUI].
                if (GameScr.itemSplit == null) {
                    GameScr.itemSplit = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                } else {
                    Item tempItem = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                    Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                    GameScr.itemSplit = tempItem;
                }

                // Asks the server for details of the chosen item using its typeUI and indexUI,
                // which still name its bag slot.
                InventoryRequests.requestItemInfo(Session_ME.getInstance(), GameScr.itemSplit.typeUI, GameScr.itemSplit.indexUI);
                return;
            }

            // Plain split mode only takes body items that have been upgraded at least once.
            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeBody()
                    && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].upgrade > 0) {
                if (GameScr.itemSplit == null) {
                    GameScr.itemSplit = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                } else {
                    Item tempItem = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                    Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                    GameScr.itemSplit = tempItem;
                }

                // Sums the per-level cost table for every level below the current upgrade; e.g.
                // upgrade 3 adds entries 0, 1 and 2 of the clothe, adorn or weapon table.
                if (GameScr.itemSplit != null) {
                    int totalValue = 0;
                    int i;

                    if (GameScr.itemSplit.isTypeClothe()) {
                        for (i = 0; i < GameScr.itemSplit.upgrade; i++) {
                            totalValue += GameScr.upClothe[i];
                        }
                    } else if (GameScr.itemSplit.isTypeAdorn()) {
                        for (i = 0; i < GameScr.itemSplit.upgrade; i++) {
                            totalValue += GameScr.upAdorn[i];
                        }
                    } else if (GameScr.itemSplit.isTypeWeapon()) {
                        for (i = 0; i < GameScr.itemSplit.upgrade; i++) {
                            totalValue += GameScr.upWeapon[i];
                        }
                    }

                    // Integer halving, so a total of 7 becomes 3.
                    totalValue /= 2;
                    i = 0;
                    // A fresh array replaces any earlier preview, so the previews always match the
                    // item currently chosen.
                    GameScr.arrItemSplit = new Item[24];

                    // Break the halved value down into crystals, largest first
                    for (int j = GameScr.crystals.length - 1; j >= 0; j--) {
                        // The j++ cancels the loop's j--, so the same crystal value is tried again
                        // until it no longer fits. Index j is also the template id of the preview.
                        // With values 1, 5 and 20 and a total of 47, this yields 20, 20, 5, 1 and
                        // 1.
                        if (totalValue >= GameScr.crystals[j]) {
                            GameScr.arrItemSplit[i] = new Item();
                            GameScr.arrItemSplit[i].typeUI = 3;
                            GameScr.arrItemSplit[i].template = ItemTemplates.get((short) j);
                            // Each preview copies the lock state of the source item and is typed
                            // for UI 3 with no expiry.
                            GameScr.arrItemSplit[i].isLock = GameScr.itemSplit.isLock;
                            GameScr.arrItemSplit[i].expires = -1L;
                            totalValue -= GameScr.crystals[j];
                            j++;
                            i++;
                        }
                    }
                }

                // Nulling center and left lets updateCommandForUI rebuild the soft commands for
                // the new panel contents.
                gameScr.center = null;
                gameScr.left = null;
                CommandBar.updateCommandForUI(gameScr);
                return;
            }

            // Reached when an item is neither an upgraded body item nor picked in refine mode.
            GameCanvas.msgdlg.setInfo(mResources.cannotSplit, (Command1) null, new Command1(mResources.ok, 2), (Command1) null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
        } catch (Exception e) {
            // Any exception here, e.g. from an empty selected bag slot, shows the cannot-refine
            // dialog, even in plain split mode.
            GameCanvas.msgdlg.setInfo(mResources.cannotRefine, (Command1) null, new Command1(mResources.ok, 2), (Command1) null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
        }
    }

    public static void pickItemForGemMountPanel(GameScr gameScr) {
        // Gems take the itemSplit slot, body items take itemUpGrade, and types 26 and 28 go into
        // the material list; anything else is rejected as invalid material.
        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeNgocKham()) {
            if (GameScr.itemSplit == null) {
                GameScr.itemSplit = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
            } else {
                Item tempItem = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                GameScr.itemSplit = tempItem;
            }

            gameScr.center = null;
            gameScr.left = null;
            CommandBar.updateCommandForUI(gameScr);
        } else if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeBody()) {
            if (GameScr.itemUpGrade == null) {
                GameScr.itemUpGrade = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
            } else {
                Item tempItem = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                Char.getMyChar().inv.arrItemBag[GameScr.itemUpGrade.indexUI] = GameScr.itemUpGrade;
                GameScr.itemUpGrade = tempItem;
            }

            gameScr.center = null;
            gameScr.left = null;
            CommandBar.updateCommandForUI(gameScr);
        } else if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 26
                || Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 28) {
            int i;

            // At most one type-28 material is kept: a second one swaps places with the first,
            // which goes back to its bag slot. This path returns without rebuilding commands.
            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 28) {
                for (i = 0; i < GameScr.arrItemUpGrade.length; i++) {
                    if (GameScr.arrItemUpGrade[i] != null) {
                        if (GameScr.arrItemUpGrade[i].template.type == 28) {
                            Item tempItem = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                            Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                            int bagSlot = GameScr.arrItemUpGrade[i].indexUI;
                            Char.getMyChar().inv.arrItemBag[bagSlot] = GameScr.arrItemUpGrade[i];
                            GameScr.arrItemUpGrade[i] = tempItem;
                            return;
                        }
                    }
                }
            }

            // Every other material takes the first empty material slot.
            for (i = 0; i < GameScr.arrItemUpGrade.length; i++) {
                if (GameScr.arrItemUpGrade[i] == null) {
                    GameScr.arrItemUpGrade[i] = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                    gameScr.center = null;
                    gameScr.left = null;
                    CommandBar.updateCommandForUI(gameScr);
                    return;
                }
            }

            // All material slots are occupied.
            GameCanvas.msgdlg.setInfo(mResources.slotsFull, (Command1) null, new Command1(mResources.ok, 2), (Command1) null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
        } else {
            GameCanvas.msgdlg.setInfo(mResources.invalidMaterial, (Command1) null, new Command1(mResources.ok, 2), (Command1) null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
        }
    }

    public static void confirmCrystalCollect() {
        int crystalCount = 0;
        int totalValue = 0;
        boolean hasLocked = false;
        boolean hasUnlocked = false;
        int i;

        // Each non-null slot is counted, and its value is looked up in crystals by template id, so
        // crystal template ids double as indexes into that table.
        for (i = 0; i < GameScr.arrItemUpPeal.length; i++) {
            if (GameScr.arrItemUpPeal[i] != null) {
                crystalCount++;
                totalValue += GameScr.crystals[GameScr.arrItemUpPeal[i].template.id];

                // A crystal with template id 11 stops the whole check with its own message, even
                // if other crystals were counted before it.
                if (GameScr.arrItemUpPeal[i].template.id == 11) {
                    GameCanvas.msgdlg.setInfo(mResources.cannotCollectMaxCrystal, (Command1) null, new Command1(mResources.ok, 1), (Command1) null);
                    GameCanvas.currentDialog = GameCanvas.msgdlg;
                    return;
                }
            }

            // The two flags record whether the mix contains locked items, unlocked items, or both.
            if (GameScr.arrItemUpPeal[i] != null && GameScr.arrItemUpPeal[i].isLock) {
                hasLocked = true;
            }

            if (GameScr.arrItemUpPeal[i] != null && !GameScr.arrItemUpPeal[i].isLock) {
                hasUnlocked = true;
            }
        }

        // At least two crystals are needed, e.g. a single crystal gives the not-enough message.
        if (crystalCount <= 1) {
            GameCanvas.msgdlg.setInfo(mResources.notEnoughCrystals, (Command1) null, new Command1(mResources.ok, 1), (Command1) null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
            return;
        }

        // The empty loop stops at the highest index whose value is below the total. With values 1,
        // 5 and 20: a total of 12 stops at 1 and costs coinUpCrystals[2]; a total of 1 runs out to
        // -1 and costs coinUpCrystals[0].
        for (i = GameScr.crystals.length - 1; i >= 0 && totalValue <= GameScr.crystals[i]; i--) {
        }

        // A total above the largest value stops at the last index and is pulled back one, e.g. 30
        // with values 1, 5 and 20 gives i=1, so the cost index i+1 stays inside the table.
        if (i >= GameScr.crystals.length - 1) {
            i = GameScr.crystals.length - 2;
        }

        // Paying by coin checks xu only and asks for confirmation when any item is locked. The
        // other route checks xu plus yen and asks when any item is unlocked, then sends the
        // locked-collect request.
        if (GameScr.isCollectByCoin) {
            if (GameScr.coinUpCrystals[i + 1] > Char.getMyChar().inv.xu) {
                GameCanvas.msgdlg.setInfo(mResources.notEnoughCoinCollect, (Command1) null, new Command1(mResources.ok, 1), (Command1) null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
            } else if (hasLocked) {
                GameCanvas.showConfirmAction(mResources.lockWarning, 88813, GameScr.arrItemUpPeal, 8882, null);
            } else {
                ItemRequests.crystalCollect(Session_ME.getInstance(), GameScr.arrItemUpPeal);
            }
        } else if (GameScr.coinUpCrystals[i + 1] > Char.getMyChar().inv.xu + Char.getMyChar().inv.yen) {
            GameCanvas.msgdlg.setInfo(mResources.notEnoughCoinCollect, (Command1) null, new Command1(mResources.ok, 1), (Command1) null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
        } else if (hasUnlocked) {
            GameCanvas.showConfirmAction(mResources.lockWarning, 88814, GameScr.arrItemUpPeal, 8882, null);
        } else {
            ItemRequests.crystalCollectLock(Session_ME.getInstance(), GameScr.arrItemUpPeal);
        }
    }

    public static void pickItemForLuyenThachPanel(GameScr gameScr) {
        // Accepts crystals (type 26) and the stones with ids 455 and 456; id 457 gets its own
        // unusable message and everything else gets the invalid-stone message.
        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type != 26
                && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id != 455
                && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id != 456) {
            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id == 457) {
                GameCanvas.msgdlg.setInfo(mResources.stoneNotUsable, (Command1) null, new Command1(mResources.ok, 2), (Command1) null);
            } else {
                GameCanvas.msgdlg.setInfo(mResources.invalidStoneItem, (Command1) null, new Command1(mResources.ok, 2), (Command1) null);
            }

            GameCanvas.currentDialog = GameCanvas.msgdlg;
            return;
        }

        // A crystal whose template id is below 10 is rejected, e.g. id 9 is refused and id 10 is
        // accepted.
        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 26
                && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id < 10) {
            GameCanvas.showMessage(mResources.crystalLevelTooLow);
            return;
        }

        short pealId = 0;
        int pealCount = 0;
        // Read before any change, so it describes whether a crystal was already in reserved slot
        // 12.
        boolean hasSpecial = GameScr.arrItemUpPeal[12] != null;
        int i;

        // pealCount counts the stones already in the panel, and pealId keeps the id of the last
        // one found; 0 means no stone is in the panel yet.
        for (i = 0; i < GameScr.arrItemUpPeal.length; i++) {
            if (GameScr.arrItemUpPeal[i] != null && GameScr.arrItemUpPeal[i].template.type != 26) {
                pealId = GameScr.arrItemUpPeal[i].template.id;
                pealCount++;
            }
        }

        for (i = 0; i < GameScr.arrItemUpPeal.length; i++) {
            if (GameScr.arrItemUpPeal[i] == null) {
                // A crystal always goes to slot 12, whichever empty slot was found, and swaps out
                // any crystal already there back to its bag slot.
                if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 26) {
                    if (GameScr.arrItemUpPeal[12] == null) {
                        GameScr.arrItemUpPeal[12] = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                        Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                    } else {
                        Item tempItem = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                        Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                        Char.getMyChar().inv.arrItemBag[GameScr.arrItemUpPeal[12].indexUI] = GameScr.arrItemUpPeal[12];
                        GameScr.arrItemUpPeal[12] = tempItem;
                    }
                } else if (pealId <= 0 || Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id == pealId) {
                    // Up to 9 stones are allowed, or 3 once slot 12 holds a crystal; e.g. a
                    // crystal plus 3 stones refuses a fourth.
                    if (!hasSpecial || pealCount < 3) {
                        if (pealCount < 9) {
                            GameScr.arrItemUpPeal[i] = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                            Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                        } else {
                            GameCanvas.showMessage(mResources.tooManyStones);
                        }
                    } else {
                        GameCanvas.showMessage(mResources.tooManyStones);
                    }
                } else {
                    GameCanvas.showMessage(mResources.stoneMismatch);
                }

                // Commands are rebuilt even when a message was shown and nothing moved.
                gameScr.center = null;
                gameScr.left = null;
                CommandBar.updateCommandForUI(gameScr);
                return;
            }
        }

        GameCanvas.msgdlg.setInfo(mResources.slotsFull, (Command1) null, new Command1(mResources.ok, 2), (Command1) null);
        GameCanvas.currentDialog = GameCanvas.msgdlg;
    }

    public static void pickItemForUpgradePanel(GameScr gameScr) {
        if (!Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeBody()) {
            // Items that are not body items follow the same material rules as the gem-mount panel:
            // one type-28 at most, type 26 into free slots.
            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 26
                    || Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 28) {
                int i;

                if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 28) {
                    for (i = 0; i < GameScr.arrItemUpGrade.length; i++) {
                        if (GameScr.arrItemUpGrade[i] != null) {
                            if (GameScr.arrItemUpGrade[i].template.type == 28) {
                                Item tempItem = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                                int bagSlot = GameScr.arrItemUpGrade[i].indexUI;
                                Char.getMyChar().inv.arrItemBag[bagSlot] = GameScr.arrItemUpGrade[i];
                                GameScr.arrItemUpGrade[i] = tempItem;
                                return;
                            }
                        }
                    }
                }

                for (i = 0; i < GameScr.arrItemUpGrade.length; i++) {
                    if (GameScr.arrItemUpGrade[i] == null) {
                        GameScr.arrItemUpGrade[i] = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                        Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                        gameScr.center = null;
                        gameScr.left = null;
                        CommandBar.updateCommandForUI(gameScr);
                        return;
                    }
                }

                GameCanvas.msgdlg.setInfo(mResources.slotsFull, (Command1) null, new Command1(mResources.ok, 2), (Command1) null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
            } else {
                GameCanvas.msgdlg.setInfo(mResources.invalidMaterial, (Command1) null, new Command1(mResources.ok, 2), (Command1) null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
            }

            return;
        }

        // A body item needs template level 10 or more and a type below 10, e.g. a level-9 item is
        // refused.
        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.level < 10
                || Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type >= 10) {
            GameCanvas.msgdlg.setInfo(mResources.itemLevelTooLow, (Command1) null, new Command1(mResources.ok, 2), (Command1) null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
            return;
        }

        // An item already at getUpMax() cannot be placed; otherwise it swaps with any previous
        // itemUpGrade.
        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].upgrade >= Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].getUpMax()) {
            GameCanvas.msgdlg.setInfo(mResources.upgradeMaxed, (Command1) null, new Command1(mResources.ok, 2), (Command1) null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
        } else {
            if (GameScr.itemUpGrade == null) {
                GameScr.itemUpGrade = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
            } else {
                Item tempItem = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                Char.getMyChar().inv.arrItemBag[GameScr.itemUpGrade.indexUI] = GameScr.itemUpGrade;
                GameScr.itemUpGrade = tempItem;
            }

            gameScr.center = null;
            gameScr.left = null;
            CommandBar.updateCommandForUI(gameScr);
        }
    }

    /**
     * Requires itemUpGrade to be set, since its upgrade level indexes every cost table below.
     */
    public static void confirmUpgradeItem() {
        int pealValue = 0;
        int i;

        for (i = 0; i < GameScr.arrItemUpGrade.length; i++) {
            // Only type-26 materials add value, taken from the crystals table by template id.
            if (GameScr.arrItemUpGrade[i] != null && GameScr.arrItemUpGrade[i].template.type == 26) {
                pealValue += GameScr.crystals[GameScr.arrItemUpGrade[i].template.id];
            }
        }

        boolean tooExpensive = false;
        boolean lacksLuong = false;
        int ratio = 0;

        // The cost tables are indexed by the current upgrade level, and coin is checked against xu
        // plus yen together.
        if (GameScr.itemUpGrade.isTypeClothe()) {
            if (GameScr.coinUpClothes[GameScr.itemUpGrade.upgrade] > Char.getMyChar().inv.xu + Char.getMyChar().inv.yen) {
                tooExpensive = true;
            }
            // The ratio is a percentage of the value the next level needs, e.g. 300 value against
            // 100 needed gives 300.
            ratio = pealValue * 100 / GameScr.upClothe[GameScr.itemUpGrade.upgrade];
        } else if (GameScr.itemUpGrade.isTypeAdorn()) {
            if (GameScr.coinUpAdorns[GameScr.itemUpGrade.upgrade] > Char.getMyChar().inv.xu + Char.getMyChar().inv.yen) {
                tooExpensive = true;
            }
            ratio = pealValue * 100 / GameScr.upAdorn[GameScr.itemUpGrade.upgrade];
        } else if (GameScr.itemUpGrade.isTypeWeapon()) {
            if (GameScr.coinUpWeapons[GameScr.itemUpGrade.upgrade] > Char.getMyChar().inv.xu + Char.getMyChar().inv.yen) {
                tooExpensive = true;
            }
            ratio = pealValue * 100 / GameScr.upWeapon[GameScr.itemUpGrade.upgrade];
        }

        // Gold (luong) is checked only when upgrading by gold.
        if (GameScr.isUpgradeByGold) {
            if (GameScr.goldUps[GameScr.itemUpGrade.upgrade] > Char.getMyChar().inv.luong) {
                lacksLuong = true;
            }
        }

        // Checks run in this order: money, then gold, then excess crystals; only the first failure
        // is reported.
        if (tooExpensive) {
            InfoMe.addInfo(mResources.notEnoughMoney, 15, mFont.tahoma_7_red);
            return;
        }

        if (lacksLuong) {
            InfoMe.addInfo(mResources.notEnoughGold, 15, mFont.tahoma_7_red);
            return;
        }
        // Above 250 percent the player must confirm through action 88815 before the upgrade runs;
        // e.g. 250 proceeds directly.
        if (ratio > 250) {
            GameCanvas.showConfirmAction(mResources.excessCrystalWarning, 88815, null, 8882, null);
            return;
        }

        GameScr.doUpgrade();
    }

    public static void pickItemForGemInlayPanel(GameScr gameScr) {
        try {
            // Outside inlay mode, or for a non-gem item, the pick is ignored without any message.
            if (!GameScr.isPaintKhamNgoc
                    || !Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeNgocKham()) {
                return;
            }

            // The first gem picked becomes the base, and only if its upgrade is below 10. It never
            // swaps with an earlier base, and commands are not rebuilt here.
            if (GameScr.itemSplit == null) {
                if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].upgrade < 10) {
                    GameScr.itemSplit = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                } else {
                    GameCanvas.msgdlg.setInfo(mResources.gemInlayError, (Command1) null, new Command1(mResources.ok, 2), (Command1) null);
                    GameCanvas.currentDialog = GameCanvas.msgdlg;
                }

                return;
            }

            // Later gems fill the first empty slot of the material list, which is created with 24
            // slots if needed.
            if (GameScr.arrItemSplit == null) {
                GameScr.arrItemSplit = new Item[24];
            }

            for (int i = 0; i < GameScr.arrItemSplit.length; i++) {
                if (GameScr.arrItemSplit[i] == null) {
                    GameScr.arrItemSplit[i] = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                    gameScr.center = null;
                    gameScr.left = null;
                    CommandBar.updateCommandForUI(gameScr);
                    return;
                }

                if (i == GameScr.arrItemSplit.length - 1) {
                    GameCanvas.showMessage(mResources.slotsFull);
                }
            }
        } catch (Exception e) {
            // Any exception, e.g. an empty selected slot, shows the inlay error and prints the
            // stack trace.
            GameCanvas.msgdlg.setInfo(mResources.gemInlayError, (Command1) null, new Command1(mResources.ok, 2), (Command1) null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
            e.printStackTrace();
        }
    }

    /**
     * Accepts a non-null item with a template and a positive quantity, except template types 23,
     * 24 and 25.
     */
    public static boolean tajimaEligible(Item item) {
        if (item == null || item.template == null || item.quantity <= 0) {
            return false;
        }
        byte type = item.template.type;
        if (type == 23 || type == 24 || type == 25) {
            return false;
        }
        return true;
    }

    /**
     * Compares by reference, so adding the same Item again returns true without a second copy. For
     * other items it fills the first null slot and returns false only when the item is not
     * eligible or no slot is free.
     */
    public static boolean tajimaAdd(Item[] slots, Item item) {
        if (slots == null || !tajimaEligible(item)) {
            return false;
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == item) {
                return true; // already queued
            }
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = item;
                return true;
            }
        }
        return false; // no free slot
    }

    /**
     * Counts occupied slots, and treats a null array as 0.
     */
    public static int tajimaCount(Item[] slots) {
        int n = 0;
        if (slots != null) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Clears every queued entry whose indexUI equals the bag slot and returns how many were
     * cleared, e.g. 0 when that slot was never queued.
     */
    public static int tajimaOnBagSlotRemoved(Item[] slots, int bagIndex) {
        int removed = 0;
        if (slots != null) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null && slots[i].indexUI == bagIndex) {
                    slots[i] = null;
                    removed++;
                }
            }
        }
        return removed;
    }

    public static void pickItemForTajimaDestroyPanel() {
        // An out-of-range selection returns quietly before the bag is indexed.
        if (GameScr.indexSelect < 0 || GameScr.indexSelect >= Char.getMyChar().inv.arrItemBag.length) {
            return;
        }
        Item item = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
        // The item stays in the bag, unlike the other panels; a missing slot array, an ineligible
        // item or a full list all give the same reject message.
        if (!tajimaEligible(item) || !tajimaAdd(GameScr.arrItemSplit, item)) {
            InfoMe.addInfo(mResources.tajimaDestroyReject);
        }
    }

    public static void submitTajimaDestroy() {
        // At least one queued item is needed; the request carries the character id and the whole
        // slot array, nulls included.
        if (tajimaCount(GameScr.arrItemSplit) < 1) {
            InfoMe.addInfo(mResources.tajimaDestroyReject);
            return;
        }
        ResourceRequests.tajimaDestroy(Session_ME.getInstance(), Char.getMyChar().charID, GameScr.arrItemSplit);
    }

    public static void pickItemForDichChuyenPanel(GameScr gameScr) {
        try {
            // Template 454 fills the first empty slot among indexes 0..19 only; reaching index 20
            // shows slots-full, even though the array has 24 slots.
            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id == 454) {
                if (GameScr.arrItemSplit == null) {
                    GameScr.arrItemSplit = new Item[24];
                }

                for (int i = 0; i < GameScr.arrItemSplit.length; i++) {
                    if (i == 20) {
                        GameCanvas.showMessage(mResources.slotsFull);
                        break;
                    }

                    if (GameScr.arrItemSplit[i] == null) {
                        GameScr.arrItemSplit[i] = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                        Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                        gameScr.center = null;
                        gameScr.left = null;
                        CommandBar.updateCommandForUI(gameScr);
                        return;
                    }
                }

                return;
            }

            // Any other item must be upgraded above 11, i.e. 12 or more, and then swaps into
            // itemSplit.
            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].upgrade > 11) {
                if (GameScr.itemSplit == null) {
                    GameScr.itemSplit = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                } else {
                    Item tempItem = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                    Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                    GameScr.itemSplit = tempItem;
                }

                // Asks for the chosen item's details using its bag position.
                InventoryRequests.requestItemInfo(Session_ME.getInstance(), GameScr.itemSplit.typeUI, GameScr.itemSplit.indexUI);
                return;
            }

            GameCanvas.showMessage(mResources.upgradeTooLowToMove);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void confirmSplitAction() {
        // Checks modes in the order inlay, refine, transfer, which differs from
        // applyItemCraftAction; with none set, it is a plain split of itemSplit.
        if (GameScr.isPaintKhamNgoc) {
            ItemRequests.ngockham(Session_ME.getInstance(), (byte) 1, (Item) null, GameScr.itemSplit, GameScr.arrItemSplit);
            return;
        }

        if (GameScr.isPaintTinhluyen) {
            ResourceRequests.tinhluyen(Session_ME.getInstance(), GameScr.itemSplit, GameScr.arrItemSplit);
            return;
        }

        if (GameScr.isPaintDichChuyen) {
            ResourceRequests.dichchuyen(Session_ME.getInstance(), GameScr.itemSplit, GameScr.arrItemSplit);
            return;
        }

        if (GameScr.itemSplit.upgrade == 0) {
            GameCanvas.msgdlg.setInfo(mResources.itemNotUpgraded, (Command1) null, new Command1(mResources.ok, 1), (Command1) null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
        } else {
            // Counting from -1 gives one fewer than the empty bag slots: with 5 empty slots
            // freeSlots is 4, so 4 preview crystals pass and 5 are refused.
            int freeSlots = -1;
            int usedSlots = 0;
            int i;

            for (i = 0; i < Char.getMyChar().inv.arrItemBag.length; i++) {
                if (Char.getMyChar().inv.arrItemBag[i] == null) {
                    freeSlots++;
                }
            }

            for (i = 0; i < GameScr.arrItemSplit.length; i++) {
                if (GameScr.arrItemSplit[i] != null) {
                    usedSlots++;
                }
            }

            if (usedSlots > freeSlots) {
                GameCanvas.msgdlg.setInfo(mResources.bagFull, (Command1) null, new Command1(mResources.ok, 1), (Command1) null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
            } else {
                // The yes command carries itemSplit so the split can be sent once the player
                // agrees.
                GameCanvas.showConfirm(mResources.confirmSplit, new Command1(mResources.yes, 11087, GameScr.itemSplit), new Command1(mResources.no, 1));
            }
        }
    }

    public static void useFocusedItem() {
        try {
            // Uses the focused item of panel 3; any exception, e.g. no focus, is swallowed below
            // and nothing happens.
            Item item = ItemFocus.getItemFocus(3);

            // Gender 2 passes for every character; any other gender must equal the character's
            // cgender.
            if (item.template.gender != 2 && item.template.gender != Char.getMyChar().cgender) {
                GameCanvas.msgdlg.setInfo(mResources.wrongGender, (Command1) null, new Command1(mResources.ok, 1), (Command1) null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
                return;
            }

            if (item.template.level > Char.getMyChar().clevel) {
                GameCanvas.msgdlg.setInfo(mResources.levelTooLow, (Command1) null, new Command1(mResources.ok, 1), (Command1) null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
                return;
            }

            // Unlocked body items and mounts need confirmation before equipping.
            if ((item.isTypeBody() || item.isTypeMounts()) && !item.isLock) {
                GameCanvas.showConfirm(mResources.confirmEquip, new Command1(mResources.yes, 11051, null), new Command1(mResources.no, 1));
                return;
            }

            // Ids 35 and 37 open a menu built from mapOptions rows 0 to 4: three entries with
            // command 11052, one with 11053 and one with 11054. The item is attached to the first
            // four.
            if (item.template.id == 35 || item.template.id == 37) {
                MyVector menuItems = new MyVector();

                for (int i = 0; i < 3; i++) {
                    menuItems.addElement(new Command1(mResources.mapOptions[i][0], 11052, item));
                }

                menuItems.addElement(new Command1(mResources.mapOptions[3][0], 11053, item));
                menuItems.addElement(new Command1(mResources.mapOptions[4][0], 11054));
                GameCanvas.menu.startAt(menuItems);
                return;
            }

            // Ids 514 and 515 open the same two-field dialog and differ only in the send command
            // id, 1608 or 16081.
            if (item.template.id == 514) {
                GameCanvas.input2Dlg.setTitles("Đến: ", "Lời chúc: ");
                GameCanvas.input2Dlg.show("Chúc tết", new Command1(mResources.ok, GameCanvas.instance, 8882, null),
                    new Command1("Gửi", GameCanvas.instance, 1608, null), 0, 0);
            } else if (item.template.id == 515) {
                GameCanvas.input2Dlg.setTitles("Đến: ", "Lời chúc: ");
                GameCanvas.input2Dlg.show("Chúc tết", new Command1(mResources.ok, GameCanvas.instance, 8882, null),
                    new Command1("Gửi", GameCanvas.instance, 16081, null), 0, 0);
            } else {
                // Everything else is used directly from the selected bag slot.
                ItemRequests.useItem(Session_ME.getInstance(), GameScr.indexSelect);
            }
        } catch (Exception e) {
        }
    }

    public static void confirmLuyenThach() {
        int luyenCount2 = 0;
        int luyenCount3 = 0;
        int typeCount = 0;
        short typeId = 0;
        int i;

        // Counts stones with id 455, stones with id 456 and type-26 crystals separately, and keeps
        // the id of the last crystal found.
        for (i = 0; i < GameScr.arrItemUpPeal.length; i++) {
            Item item = GameScr.arrItemUpPeal[i];

            if (item != null) {
                if (item.template.id == 455) {
                    luyenCount2++;
                } else if (item.template.id == 456) {
                    luyenCount3++;
                } else if (item.template.type == 26) {
                    typeCount++;
                    typeId = item.template.id;
                }
            }
        }

        // Only one crystal is allowed in the mix.
        if (typeCount > 1) {
            GameCanvas.showMessage(mResources.tooManyCrystals);
            return;
        }
        // Each stone kind is capped at 9, or at 3 once a crystal of id 10 or higher is present;
        // e.g. crystal 10 with four 455 stones is refused.
        if (luyenCount2 > 9 || luyenCount3 > 9 || (typeId >= 10 && (luyenCount2 > 3 || luyenCount3 > 3))) {
            GameCanvas.showMessage(mResources.tooManyStones);
            return;
        }
        // At least three stones of either kind are needed, e.g. two 455 and one 456 pass.
        if (luyenCount2 + luyenCount3 < 3) {
            GameCanvas.showMessage(mResources.notEnoughStones);
            return;
        }
        // Crystal 10 with exactly three 456 stones, or crystal 11 with exactly three 455 stones,
        // is refused; every other mix that got here is sent.
        if ((typeId != 10 || luyenCount3 != 3) && (typeId != 11 || luyenCount2 != 3)) {
            ResourceRequests.luyenthach(Session_ME.getInstance(), GameScr.arrItemUpPeal);
        } else {
            GameCanvas.showMessage(mResources.invalidStoneMix);
        }
    }

    public static void confirmGemInlay() {
        int materialCount = 0;
        int i;

        for (i = 0; i < GameScr.arrItemUpGrade.length; i++) {
            // Adds the table value of each type-26 material, as in confirmUpgradeItem.
            if (GameScr.arrItemUpGrade[i] != null && GameScr.arrItemUpGrade[i].template.type == 26) {
                materialCount += GameScr.crystals[GameScr.arrItemUpGrade[i].template.id];
            }
        }

        boolean tooExpensive = false;
        int ratio = 0;

        // The gem is priced with the weapon tables at its own upgrade level, whatever item it goes
        // into.
        if (GameScr.itemSplit != null) {
            if (GameScr.coinUpWeapons[GameScr.itemSplit.upgrade] > Char.getMyChar().inv.xu + Char.getMyChar().inv.yen) {
                tooExpensive = true;
            }
            // e.g. 300 material value against 100 needed gives 300, which triggers the warning
            // below.
            ratio = materialCount * 100 / GameScr.upWeapon[GameScr.itemSplit.upgrade];
        }

        if (tooExpensive) {
            InfoMe.addInfo(mResources.notEnoughMoney, 15, mFont.tahoma_7_red);
            return;
        }

        // With no gem chosen the ratio stays 0 and the inlay branch is skipped, so nothing
        // happens.
        if (ratio > 250) {
            GameCanvas.showConfirm(mResources.excessCrystalWarning, new Command1(mResources.yes, 342), new Command1(mResources.no, 1));
        } else if (GameScr.itemSplit != null && GameScr.itemUpGrade != null && GameScr.arrItemUpGrade.length > 0) {
            // An unlocked target needs a confirmation through command 342, the same one used for
            // the ratio warning; a locked target is sent directly with mode 0.
            if (!GameScr.itemUpGrade.isLock) {
                GameCanvas.showConfirm(mResources.lockWarningInlay, new Command1(mResources.yes, 342), new Command1(mResources.no, 1));
                return;
            }

            ItemRequests.ngockham(Session_ME.getInstance(), (byte) 0, GameScr.itemUpGrade, GameScr.itemSplit, GameScr.arrItemUpGrade);
        }
    }

    public static void openBagItemMenu(GameScr gameScr) {
        // The use command always comes first; the auto-use and filter entries appear only for a
        // non-empty slot and toggle with the current state.
        MyVector menuItems = new MyVector();
        menuItems.addElement(gameScr.cmdUse);
        Item item = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];

        if (item != null) {
            if (NSOT_MOB.isAutoUse((int) item.template.id)) {
                menuItems.addElement(new Command1("Tắt Tự Dùng", 110263));
            } else {
                menuItems.addElement(new Command1("Tự Dùng", 110262));
            }

            if (CustomFilterStore.contains(item.template.id)) {
                menuItems.addElement(new Command1("Bỏ Lọc Đồ", 110281));
            } else {
                menuItems.addElement(new Command1("Thêm Lọc Đồ", 110280));
            }
        }

        // Open-all and split are offered only for stacks of more than one.
        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null
                && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].quantity > 1) {
            menuItems.addElement(new Command1("Mở all", 110261));
            menuItems.addElement(gameScr.cmdSplit);
        }

        // The sell command id depends on the stack: 11072 for more than one, 11073 for a single
        // item or an empty slot.
        menuItems.addElement(new Command1(mResources.sell,
            item != null && item.quantity > 1 ? 11072 : 11073));
        menuItems.addElement(gameScr.cmdThrow);
        menuItems.addElement(new Command1(mResources.detail, 110221));
        menuItems.addElement(new Command1("DS Lọc Đồ", 110282));
        GameCanvas.menu.startAt(menuItems);
    }

    public static void pickItemForSellPanel() {
        Item item = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];

        if (item != null) {
            // Locked or expiring items cannot go on sale.
            if (item.isLock || item.isExpires) {
                GameCanvas.showMessage(mResources.cannotSellItem);
                return;
            }

            // Swaps with any item already placed for sale, sending that one back to its bag slot;
            // an empty selection changes nothing.
            if (GameScr.itemSell == null) {
                GameScr.itemSell = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
            } else {
                item = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                Char.getMyChar().inv.arrItemBag[GameScr.itemSell.indexUI] = GameScr.itemSell;
                GameScr.itemSell = item;
            }
        }
    }

    public static void pickItemForGemRemovePanel() {
        try {
            // Removal mode takes only gems and body-gem mode takes only body items; in both, the
            // previous itemSplit goes back to its bag slot first.
            if (GameScr.isPaintThaoNgoc) {
                if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeNgocKham()) {
                    if (GameScr.itemSplit != null) {
                        Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                    }
                    GameScr.itemSplit = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                }
            } else if (GameScr.isPaintBodyGem) {
                if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeBody()) {
                    if (GameScr.itemSplit != null) {
                        Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                    }
                    GameScr.itemSplit = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                }
            }
        } catch (Exception e) {
            GameCanvas.msgdlg.setInfo(mResources.gemRemoveError, (Command1) null, new Command1(mResources.ok, 2), (Command1) null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
        }
    }

    public static void returnSplitItemToBag(GameScr gameScr) {
        // Requires itemSplit to be set; it returns to the bag slot named by its indexUI.
        Item item = GameScr.itemSplit;
        Char.getMyChar().inv.arrItemBag[item.indexUI] = item;
        GameScr.itemSplit = null;

        // Only plain split mode clears the list, because there it holds generated crystal
        // previews; in the four other modes the list holds real bag items and is left in place.
        if (!GameScr.isPaintTinhluyen
                && !GameScr.isPaintDichChuyen
                && !GameScr.isPaintKhamNgoc
                && !GameScr.isPaintTajimaDestroy) {
            if (GameScr.arrItemSplit != null) {
                for (int i = 0; i < GameScr.arrItemSplit.length; i++) {
                    GameScr.arrItemSplit[i] = null;
                }
            }
        }

        gameScr.center = null;
        gameScr.left = null;
        CommandBar.updateCommandForUI(gameScr);
    }

    public static void openAllFocusedItem() {
        Item item = ItemFocus.getItemFocus(3);

        if (item != null) {
            // A template level above the character's level is refused with a dialog.
            if (item.template.level > Char.getMyChar().clevel) {
                GameCanvas.msgdlg.setInfo(mResources.levelTooLowToOpen, (Command1) null, new Command1(mResources.close, 1), (Command1) null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
            } else {
                // Opening runs on a new thread, so this method returns before any item is opened.
                new Thread(new OpenAllItemTask(item)).start();
            }
        }
    }

    public static void throwFocusedItem() {
        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
            // Locked items are refused locally and no request is sent.
            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isLock) {
                InfoMe.addInfo(mResources.cannotThrowLocked);
                return;
            }

            ItemRequests.throwItem(Session_ME.getInstance(), GameScr.indexSelect);
        }
    }

    public static void openSplitPanelMenu(GameScr gameScr) {
        MyVector menuItems = new MyVector();
        menuItems.addElement(gameScr.cmdSplitPanel);

        // The split command is added only once an item is in the split slot.
        if (GameScr.itemSplit != null) {
            menuItems.addElement(new Command1(mResources.split, 111031));
        }

        GameCanvas.menu.startAt(menuItems);
    }

    public static void returnSplitSlotToBag(GameScr gameScr) {
        // The item is taken from the panel-44 focus before the slot is cleared, so that focus must
        // be the item at the selected slot.
        Item item = ItemFocus.getItemFocus(44);
        GameScr.arrItemSplit[GameScr.indexSelect] = null;
        Char.getMyChar().inv.arrItemBag[item.indexUI] = item;
        gameScr.center = null;
        gameScr.left = null;
        CommandBar.updateCommandForUI(gameScr);
    }

    public static void returnPealSlotToBag(GameScr gameScr) {
        Item item = ItemFocus.getItemFocus(11);
        GameScr.arrItemUpPeal[GameScr.indexSelect] = null;
        Char.getMyChar().inv.arrItemBag[item.indexUI] = item;
        gameScr.center = null;
        gameScr.left = null;
        CommandBar.updateCommandForUI(gameScr);
    }

    public static void returnConvertResultToBag(GameScr gameScr) {
        // Slot 2 of the convert panel is the one cleared here, whatever is selected.
        Item item = GameScr.arrItemConvert[2];
        GameScr.arrItemConvert[2] = null;
        Char.getMyChar().inv.arrItemBag[item.indexUI] = item;
        gameScr.center = null;
        gameScr.left = null;
        CommandBar.updateCommandForUI(gameScr);
    }

    public static void returnConvertSlotToBag(GameScr gameScr) {
        // Reads the convert slot at the selected index and sends it back to its bag slot.
        Item item = GameScr.arrItemConvert[GameScr.indexSelect];
        GameScr.arrItemConvert[GameScr.indexSelect] = null;
        Char.getMyChar().inv.arrItemBag[item.indexUI] = item;
        gameScr.center = null;
        gameScr.left = null;
        CommandBar.updateCommandForUI(gameScr);
    }

    public static void returnUpgradeSlotToBag(GameScr gameScr) {
        Item item = ItemFocus.getItemFocus(10);
        GameScr.arrItemUpGrade[GameScr.indexSelect] = null;
        Char.getMyChar().inv.arrItemBag[item.indexUI] = item;
        gameScr.center = null;
        gameScr.left = null;
        CommandBar.updateCommandForUI(gameScr);
    }

    public static void returnUpgradeItemToBag(GameScr gameScr) {
        // Requires itemUpGrade to be set before it is returned.
        Item item = GameScr.itemUpGrade;
        Char.getMyChar().inv.arrItemBag[item.indexUI] = item;
        GameScr.itemUpGrade = null;
        gameScr.center = null;
        gameScr.left = null;
        CommandBar.updateCommandForUI(gameScr);
    }

    public static void returnConvertSlotToBagKeepIndex(GameScr gameScr) {
        // Same result as returnConvertSlotToBag, with the bag written before the slot is cleared.
        Item item = GameScr.arrItemConvert[GameScr.indexSelect];
        Char.getMyChar().inv.arrItemBag[item.indexUI] = item;
        GameScr.arrItemConvert[GameScr.indexSelect] = null;
        gameScr.center = null;
        gameScr.left = null;
        CommandBar.updateCommandForUI(gameScr);
    }

    public static void returnGemSlotToBag(GameScr gameScr) {
        Item item = ItemFocus.getItemFocus(48);
        GameScr.arrItemSplit[GameScr.indexSelect] = null;
        Char.getMyChar().inv.arrItemBag[item.indexUI] = item;
        gameScr.center = null;
        gameScr.left = null;
        CommandBar.updateCommandForUI(gameScr);
    }

    public static void returnSellItemToBag(GameScr gameScr) {
        // Requires itemSell to be set; unlike the other return methods, this one does not rebuild
        // the command bar.
        Char.getMyChar().inv.arrItemBag[GameScr.itemSell.indexUI] = GameScr.itemSell;
        GameScr.itemSell = null;
        gameScr.center = null;
        gameScr.left = null;
    }

    public static void submitUpgradeItem() {
        // The dialog closes before the request, which sends the upgrade item, its materials and
        // the pay-by-gold flag.
        GameCanvas.closeDialog();
        ItemRequests.upgradeItem(Session_ME.getInstance(), GameScr.itemUpGrade, GameScr.arrItemUpGrade, GameScr.isUpgradeByGold);
    }
}
