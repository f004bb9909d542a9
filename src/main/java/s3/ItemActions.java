/*
 * Static handlers that turn menu picks and dialog confirmations into item operations for the
 * player's bag and the crafting, selling and storage panels. Each reads the shared selection state
 * in GameScr (indexSelect, the held items itemSplit, itemUpGrade and itemSell, and the slot arrays
 * arrItemSplit, arrItemUpGrade, arrItemUpPeal and arrItemConvert). It then either moves items
 * between the bag and those slots on the client or sends a request through ItemRequests,
 * ResourceRequests or InventoryRequests on the Session_ME instance. Most picks null the bag slot
 * they take from, and the return methods put the item back at its indexUI, so the item sits in one
 * place at a time until the server answers. Panel changes usually end by clearing screen.center
 * and screen.left and calling CommandBar.updateCommandForUI so the soft-key commands match the new
 * contents.
 */
package s3;

/**
 * Holder of static action methods only; the private constructor keeps it from being instantiated.
 */
public final class ItemActions {
    private ItemActions() {
    }

    public static void monsterItemToBag() {
        // Sends the slot index currently selected on the screen as is; no range or null check is
        // made here.
        ItemRequests.itemMonToBag(Session_ME.getInstance(), GameScr.indexSelect);
    }

    public static void useItemChangeMap(Object itemObject) {
        // The menu passes the item as an Object, so anything other than an Item fails with a
        // ClassCastException.
        Item item = (Item) itemObject;
        // The chosen option is the menu's selected index, so the first entry sends 0, the second
        // 1, and so on.
        ItemRequests.useItemChangeMap(Session_ME.getInstance(), item.indexUI, GameCanvas.menu.menuSelectedItem);
    }

    public static void useItemChangeMapAlt(Object itemObject) {
        Item item = (Item) itemObject;
        // Same request as useItemChangeMap but shifted by 3, so the first entry of this menu sends
        // 3 and the second sends 4.
        ItemRequests.useItemChangeMap(Session_ME.getInstance(), item.indexUI, GameCanvas.menu.menuSelectedItem + 3);
    }

    public static void sellOne() {
        ItemRequests.saleItem(Session_ME.getInstance(), GameScr.indexSelect, 1);
    }

    public static void sellAll() {
        // Sells the whole stack by sending the bag slot's current quantity, e.g. a stack of 12
        // sends 12; the selected slot must hold an item.
        ItemRequests.saleItem(Session_ME.getInstance(), GameScr.indexSelect, Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].quantity);
    }

    public static void buyFocusedItem(Object itemObject) {
        Item item = (Item) itemObject;
        // Buys exactly one unit, addressed by the item's UI type and UI index rather than by
        // template.
        ItemRequests.buyItem(Session_ME.getInstance(), item.typeUI, item.indexUI, 1);
    }

    public static void useClanItem() {
        ItemRequests.useClanItem(Session_ME.getInstance());
    }

    public static void unlockClanItem() {
        ItemRequests.unlockClanItem(Session_ME.getInstance());
    }

    public static void sellQuantityFromInput(Object itemObject) {
        Item item = (Item) itemObject;
        // The dialog is closed before parsing, so a bad entry shows a message instead of leaving
        // the input open.
        GameCanvas.closeDialog();
        try {
            // Only the parse is checked here; whatever integer was typed is sent as the quantity.
            ItemRequests.saleItem(Session_ME.getInstance(), item.indexUI, Integer.parseInt(GameCanvas.inputDlg.tfInput.getText()));
        } catch (NumberFormatException e) {
            GameCanvas.showMessage(mResources.invalidInput);
        }
    }

    public static void splitFocusedItem(Object itemObject) {
        Item item = (Item) itemObject;
        GameCanvas.closeDialog();
        ItemRequests.splitItem(Session_ME.getInstance(), item);
    }

    public static void buyAuctionItem() {
        GameCanvas.closeDialog();
        // The auction id comes from the stand at the selected index, so indexSelect must point at
        // a filled stand.
        ItemRequests.buyItemAuction(Session_ME.getInstance(), GameScr.arrItemStands[GameScr.indexSelect].item.auctionId);
    }

    public static void viewSplitItemInfo(GameScr screen) {
        // isViewNext is reset before the info update, so this view always shows the held split
        // item in its non-next form.
        GameScr.isViewNext = false;
        ItemFocus.updateItemInfo(screen, 3, GameScr.itemSplit);
    }

    public static void viewUpgradeItemInfo(GameScr screen) {
        // Clears isViewNext so the info panel shows the upgrade item without the next-level view;
        // viewUpgradeItemInfoNext sets it instead.
        GameScr.isViewNext = false;
        ItemFocus.updateItemInfo(screen, 3, GameScr.itemUpGrade);
    }

    public static void openSaleMenu() {
        MyVector menu = new MyVector();
        // The choose entry is always offered; the sell entry needs at least 5000 xu, so a player
        // with 4999 sees only choose.
        menu.addElement(new Command1(mResources.choose, 15001));
        if (Char.getMyChar().inv.xu >= 5000) {
            menu.addElement(new Command1(mResources.sell, 15002));
        }
        GameCanvas.menu.startAt(menu);
    }

    public static void openBoxItemMenu() {
        MyVector menu = new MyVector();
        Item item;
        // An empty box slot opens no menu at all.
        if ((item = Char.currentBox.items[GameScr.indexSelect]) != null) {
            // Template 281 gets the use entry; every other item in the box gets the take entry.
            if (item.template.id == 281) {
                menu.addElement(new Command1(mResources.boxUse, 15081));
            } else {
                menu.addElement(new Command1(mResources.boxTake, 15082));
            }
            GameCanvas.menu.startAt(menu);
        }
    }

    public static void viewBoxItemInfo(GameScr screen) {
        // With no selection or no open box, the item info panel is hidden instead of being fed a
        // missing item.
        if (GameScr.indexSelect < 0 || Char.currentBox == null) {
            GameScr.isPaintItemInfo = false;
            return;
        }
        ItemFocus.updateItemInfo(screen, 39, Char.currentBox.items[GameScr.indexSelect]);
    }

    public static void applyItemThreshold1() {
        // The text is read before the dialog is closed and then checked.
        String text = GameCanvas.inputDlg.tfInput.getText();
        GameCanvas.closeDialog();
        try {
            // An empty entry is rejected up front with the same message as a bad number.
            if (text.equals("")) {
                GameCanvas.showMessage(mResources.invalidInput);
                return;
            }
            int value;
            // Accepts 1 to 99 only: "0" and "100" are rejected, "99" is stored; text that is not a
            // number ends in the catch below.
            if ((value = Integer.parseInt(text)) <= 0 || value >= 100) {
                GameCanvas.showMessage(mResources.invalidInput);
                return;
            }
            // Stored on Char as a static setting; nothing is sent to the server.
            Char.itemThreshold1 = value;
        } catch (Exception e) {
            GameCanvas.showMessage(mResources.invalidInput);
        }
    }

    public static void applyItemThreshold2() {
        String text = GameCanvas.inputDlg.tfInput.getText();
        GameCanvas.closeDialog();
        try {
            if (text.equals("")) {
                GameCanvas.showMessage(mResources.invalidInput);
                return;
            }
            int value;
            // Accepts 10 to 90 inclusive, so "9" and "91" are rejected while "10" and "90" are
            // stored in Char.itemThreshold2.
            if ((value = Integer.parseInt(text)) < 10 || value > 90) {
                GameCanvas.showMessage(mResources.invalidInput);
                return;
            }
            Char.itemThreshold2 = value;
        } catch (Exception e) {
            GameCanvas.showMessage(mResources.invalidInput);
        }
    }

    public static void viewFocusedItemInfo43(GameScr screen) {
        // Focus kind 43 picks which item is focused, while the info is shown with display kind 3.
        Item item = ItemFocus.getItemFocus(43);
        ItemFocus.updateItemInfo(screen, 3, item);
    }

    public static void openSplitItemMenu() {
        MyVector menu = new MyVector();
        // choose is offered only when the selected split slot holds an item; putBack is always
        // added. arrItemSplit must already exist.
        if (GameScr.arrItemSplit[GameScr.indexSelect] != null) {
            menu.addElement(new Command1(mResources.choose, 1605));
        }
        menu.addElement(new Command1(mResources.putBack, 11105));
        GameCanvas.menu.startAt(menu);
    }

    public static void viewUpgradeItemInfoAlt(GameScr screen) {
        GameScr.isViewNext = false;
        ItemFocus.updateItemInfo(screen, 3, GameScr.itemUpGrade);
    }

    public static void viewFocusedItemInfo10(GameScr screen) {
        Item item = ItemFocus.getItemFocus(10);
        ItemFocus.updateItemInfo(screen, 3, item);
    }

    public static void viewTradeOrderItemInfo(GameScr screen) {
        // Reads the trade-order slot at the selected index and shows it with display kind 30.
        Item item = GameScr.arrItemTradeOrder[GameScr.indexSelect];
        ItemFocus.updateItemInfo(screen, 30, item);
    }

    public static void viewFocusedItemInfo4(GameScr screen) {
        Item item = ItemFocus.getItemFocus(4);
        ItemFocus.updateItemInfo(screen, 4, item);
    }

    public static void sendBoxText(Object textObject) {
        // GameScr decides whether box text may be sent; if not, the player only sees a message and
        // no request goes out.
        if (GameScr.isBoxTextAllowed()) {
            String text = (String) textObject;
            // The payload must be a String; it is sent with id 1.
            ItemRequests.textBoxId(Session_ME.getInstance(), (short) 1, text);
        } else {
            GameCanvas.showMessage(mResources.boxTextDenied);
        }
    }

    public static void confirmSalePrice(GameScr screen) {
        try {
            int value;
            // A price of zero or less is refused; non-numeric text falls into the catch below with
            // the same message.
            if ((value = Integer.parseInt(screen.priceInput.getText())) <= 0) {
                GameCanvas.showMessage(mResources.invalidInput);
                return;
            }
            // The price is formatted for display, e.g. 1500 is passed as "1500" to numberToString,
            // and the yes command 150021 carries the sale forward.
            GameCanvas.showConfirmDialog(mResources.format(mResources.confirmSalePriceFormat, NinjaUtil.numberToString(String.valueOf(value))), new Command1(mResources.yes, 150021), new Command1(mResources.no, 1));
        } catch (Exception e) {
            GameCanvas.showMessage(mResources.invalidInput);
        }
    }

    public static void addFilterItem() {
        Item item;
        if ((item = ItemFocus.getItemFocus(3)) != null) {
            // add returns false when the filter list has no room, and that case is reported as the
            // full-list message.
            boolean added = CustomFilterStore.add(item.template.id);
            if (added) {
                ChatActions.addChatPopup("[Lọc Đồ] Đã thêm " + item.template.name + " vào danh sách lọc.");
            } else {
                ChatActions.addChatPopup("[Lọc Đồ] Danh sách lọc đã đầy (tối đa 64 món).");
            }
        }
    }

    public static void removeFilterItem() {
        Item item;
        if ((item = ItemFocus.getItemFocus(3)) != null) {
            // The removal message is shown whether or not the template was in the list.
            CustomFilterStore.remove(item.template.id);
            ChatActions.addChatPopup("[Lọc Đồ] Đã bỏ " + item.template.name + " khỏi danh sách lọc.");
        }
    }

    public static void viewUpgradeItemInfoNext(GameScr screen) {
        GameScr.isViewNext = true;
        ItemFocus.updateItemInfo(screen, 3, GameScr.itemUpGrade);
    }

    public static void applyItemCraftAction() {
        // Only the first set panel flag is acted on, in this order; if none is set, nothing is
        // sent.
        if (GameScr.isPaintTinhluyen) {
            ResourceRequests.tinhluyen(Session_ME.getInstance(), GameScr.itemSplit, GameScr.arrItemSplit);
        } else if (GameScr.isPaintDichChuyen) {
            ResourceRequests.dichchuyen(Session_ME.getInstance(), GameScr.itemSplit, GameScr.arrItemSplit);
        } else if (GameScr.isPaintKhamNgoc) {
            // Mode 1 sends the held item together with the split slots.
            ItemRequests.ngockham(Session_ME.getInstance(), (byte) 1, (Item) null, GameScr.itemSplit, GameScr.arrItemSplit);
        } else if (GameScr.isPaintThaoNgoc) {
            // Modes 2 and 3 send only the held item, with no slot array.
            ItemRequests.ngockham(Session_ME.getInstance(), (byte) 2, (Item) null, GameScr.itemSplit, (Item[]) null);
        } else if (GameScr.isPaintGemBody) {
            ItemRequests.ngockham(Session_ME.getInstance(), (byte) 3, (Item) null, GameScr.itemSplit, (Item[]) null);
        }
    }

    public static void viewEmptyItemInfo(GameScr screen) {
        Item item;
        (item = new Item()).template = ItemTemplates.get((short) 0);
        item.expires = -1L;
        ItemFocus.updateItemInfo(screen, 39, item);
    }

    public static void submitSaleItem(GameScr screen) {
        // Every open dialog is closed before the sale request.
        GameCanvas.closeAllDialogs();
        int value = 0;
        try {
            // If the price text does not parse, value stays 0 and the request is still sent with
            // 0.
            value = Integer.parseInt(screen.priceInput.getText());
        } catch (Exception ignored) {
        }
        ItemRequests.sendToSaleItem(Session_ME.getInstance(), GameScr.itemSell, value);
    }

    public static void pickItemForSplitPanel(GameScr screen) {
        try {
            // In the tinhluyen panel the pick splits three ways: stones 455 to 457 go to the slot
            // list, body or mount items become the held item, and anything else is refused.
            if (GameScr.isPaintTinhluyen) {
                // Anything that is neither a body item, a mount nor one of templates 455, 456 or
                // 457 is refused with a dialog.
                if (!Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeBody()
                        && !Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeMounts()
                        && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id != 455
                        && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id != 456
                        && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id != 457) {
                    GameCanvas.msgdlg.setInfo(mResources.tinhLuyenInvalidItem, (Command1) null, new Command1(mResources.close, 2), (Command1) null);
                    GameCanvas.currentDialog = GameCanvas.msgdlg;
                    return;
                }
                // Stones go into the first free split slot; the array of 24 is created on first
                // use.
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
                            screen.center = null;
                            screen.left = null;
                            CommandBar.updateCommandForUI(screen);
                            return;
                        } else if (i == GameScr.arrItemSplit.length - 1) {
                            GameCanvas.showMessage(mResources.panelFull);
                        }
                    }
                    return;
                }

                // Look for option 85 on the selected item
                ItemOption option = null;
                // The scan leaves option set only when an option with template id 85 exists;
                // otherwise option ends as null.
                int index = 0;
                while (index < Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].options.size()) {
                    option = (ItemOption) Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].options.elementAt(index);
                    if (option.optionTemplate.id == 85) {
                        break;
                    }
                    option = null;
                    index++;
                }
                // A param of 9 or more on option 85 means no further tinhluyen is accepted for
                // this item.
                if (option != null && option.param >= 9) {
                    GameCanvas.showMessage(mResources.tinhLuyenMaxed);
                    return;
                }
                // An empty hold takes the item; otherwise the previous held item goes back to its
                // own bag slot and the new one replaces it.
                if (GameScr.itemSplit == null) {
                    GameScr.itemSplit = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                } else {
                    Item swapped = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                    Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                    GameScr.itemSplit = swapped;
                }
                // Asks the server for the held item's details, addressed by its UI type and index.
                InventoryRequests.requestItemInfo(Session_ME.getInstance(), GameScr.itemSplit.typeUI, GameScr.itemSplit.indexUI);
                return;
            }

            // Outside tinhluyen the pick is a plain split: only body items with at least one
            // upgrade level qualify.
            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeBody()
                    && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].upgrade > 0) {
                if (GameScr.itemSplit == null) {
                    GameScr.itemSplit = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                } else {
                    Item swapped = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                    Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                    GameScr.itemSplit = swapped;
                }
                // itemSplit was just assigned from a non-null bag slot, so this block always runs
                // after a successful pick.
                if (GameScr.itemSplit != null) {
                    int sum = 0;
                    // Sums the points of every level already reached from the table for the item's
                    // kind, e.g. upgrade 3 adds entries 0, 1 and 2.
                    if (GameScr.itemSplit.isTypeClothe()) {
                        for (int k = 0; k < GameScr.itemSplit.upgrade; k++) {
                            sum += GameScr.upClothePoints[k];
                        }
                    } else if (GameScr.itemSplit.isTypeAdorn()) {
                        for (int k = 0; k < GameScr.itemSplit.upgrade; k++) {
                            sum += GameScr.upAdornPoints[k];
                        }
                    } else if (GameScr.itemSplit.isTypeWeapon()) {
                        for (int k = 0; k < GameScr.itemSplit.upgrade; k++) {
                            sum += GameScr.upWeaponPoints[k];
                        }
                    }
                    // Only half the invested points come back, with integer division, e.g. 25
                    // becomes 12.
                    sum /= 2;
                    int slot = 0;
                    // A fresh 24-slot array replaces any earlier preview, so repeated picks never
                    // stack results.
                    GameScr.arrItemSplit = new Item[24];
                    // Greedily fill the slots with the highest crystals that fit; t++ retries the same crystal
                    for (int t = GameScr.crystalPoints.length - 1; t >= 0; t--) {
                        if (sum >= GameScr.crystalPoints[t]) {
                            GameScr.arrItemSplit[slot] = new Item();
                            GameScr.arrItemSplit[slot].typeUI = 3;
                            // The crystal's template id is its index t in crystalPoints, so
                            // template t must be the crystal worth crystalPoints[t].
                            GameScr.arrItemSplit[slot].template = ItemTemplates.get((short) t);
                            // Each generated crystal copies the lock state of the item being
                            // split.
                            GameScr.arrItemSplit[slot].isLock = GameScr.itemSplit.isLock;
                            GameScr.arrItemSplit[slot].expires = -1L;
                            sum -= GameScr.crystalPoints[t];
                            // The t++ cancels the loop's t--, so the same crystal is tried again.
                            // For example, with points 1, 5 and 20 and sum 26, it yields 20, then
                            // 5, then 1.
                            t++;
                            slot++;
                        }
                    }
                }
                screen.center = null;
                screen.left = null;
                CommandBar.updateCommandForUI(screen);
                return;
            }

            // Reached for anything that is not an upgraded body item.
            GameCanvas.msgdlg.setInfo(mResources.splitInvalidItem, (Command1) null, new Command1(mResources.close, 2), (Command1) null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
        } catch (Exception e) {
            // Any exception in either mode, such as an empty selected bag slot, ends here with the
            // tinhluyen message.
            GameCanvas.msgdlg.setInfo(mResources.tinhLuyenInvalidItem, (Command1) null, new Command1(mResources.close, 2), (Command1) null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
        }
    }

    public static void pickItemForGemMountPanel(GameScr screen) {
        // The selected bag slot must hold an item; it is checked against three groups in order:
        // gems, body items, then upgrade materials of type 26 or 28.
        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeNgocKham()) {
            // A gem becomes the held itemSplit, and a gem held before goes back to its own bag
            // slot.
            if (GameScr.itemSplit == null) {
                GameScr.itemSplit = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
            } else {
                Item swapped = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                GameScr.itemSplit = swapped;
            }
            screen.center = null;
            screen.left = null;
            CommandBar.updateCommandForUI(screen);
            return;
        }

        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeBody()) {
            // A body item becomes itemUpGrade the same way, swapping any previously held one back
            // to the bag.
            if (GameScr.itemUpGrade == null) {
                GameScr.itemUpGrade = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
            } else {
                Item swapped = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                Char.getMyChar().inv.arrItemBag[GameScr.itemUpGrade.indexUI] = GameScr.itemUpGrade;
                GameScr.itemUpGrade = swapped;
            }
            screen.center = null;
            screen.left = null;
            CommandBar.updateCommandForUI(screen);
            return;
        }

        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 26
                || Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 28) {
            // Only one type-28 item may sit in the upgrade slots; a second one swaps places with
            // it and returns right after the swap.
            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 28) {
                for (int i = 0; i < GameScr.arrItemUpGrade.length; i++) {
                    if (GameScr.arrItemUpGrade[i] != null && GameScr.arrItemUpGrade[i].template.type == 28) {
                        Item held = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                        Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                        int heldIndex = GameScr.arrItemUpGrade[i].indexUI;
                        Char.getMyChar().inv.arrItemBag[heldIndex] = GameScr.arrItemUpGrade[i];
                        GameScr.arrItemUpGrade[i] = held;
                        return;
                    }
                }
            }

            // Type-26 items, and a first type-28 item, go into the first empty upgrade slot.
            for (int i = 0; i < GameScr.arrItemUpGrade.length; i++) {
                if (GameScr.arrItemUpGrade[i] == null) {
                    GameScr.arrItemUpGrade[i] = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                    screen.center = null;
                    screen.left = null;
                    CommandBar.updateCommandForUI(screen);
                    return;
                }
            }

            // Every upgrade slot is occupied, so the pick is refused with a dialog.
            GameCanvas.msgdlg.setInfo(mResources.panelFull, (Command1) null, new Command1(mResources.close, 2), (Command1) null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
            return;
        }

        // Items that are not a gem, a body item or type 26 or 28 are refused.
        GameCanvas.msgdlg.setInfo(mResources.upgradeInvalidItem, (Command1) null, new Command1(mResources.close, 2), (Command1) null);
        GameCanvas.currentDialog = GameCanvas.msgdlg;
    }

    public static void confirmCrystalCollect() {
        int count = 0;
        int total = 0;
        boolean hasLocked = false;
        boolean hasUnlocked = false;
        int i;
        // Counts the filled slots and sums their crystal points by template id; the same pass
        // records whether any locked or unlocked crystal is present.
        for (i = 0; i < GameScr.arrItemUpPeal.length; i++) {
            if (GameScr.arrItemUpPeal[i] != null) {
                count++;
                total += GameScr.crystalPoints[GameScr.arrItemUpPeal[i].template.id];
                // A crystal with template 11 stops the whole check with the max-level dialog, even
                // when other slots are valid.
                if (GameScr.arrItemUpPeal[i].template.id == 11) {
                    GameCanvas.msgdlg.setInfo(mResources.crystalMaxLevel, (Command1) null, new Command1(mResources.close, 1), (Command1) null);
                    GameCanvas.currentDialog = GameCanvas.msgdlg;
                    return;
                }
            }
            if (GameScr.arrItemUpPeal[i] != null && GameScr.arrItemUpPeal[i].isLock) hasLocked = true;
            if (GameScr.arrItemUpPeal[i] != null && !GameScr.arrItemUpPeal[i].isLock) hasUnlocked = true;
        }

        // At least two crystals are needed to collect.
        if (count <= 1) {
            GameCanvas.msgdlg.setInfo(mResources.crystalNeedMore, (Command1) null, new Command1(mResources.close, 1), (Command1) null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
            return;
        }
        // Walks down from the top to the highest index whose points are below the total, or -1 if
        // none. For example, with points 10, 30 and 100, a total of 40 stops at 1, a total of 5
        // ends at -1, and a total of 200 stops at 2.
        for (i = GameScr.crystalPoints.length - 1; i >= 0 && total <= GameScr.crystalPoints[i]; i--) {}
        // The clamp keeps i+1 inside the cost table: a total above every entry lands on the
        // next-to-last index, so the last cost is charged.
        if (i >= GameScr.crystalPoints.length - 1) i = GameScr.crystalPoints.length - 2;
        // Paying with xu checks xu alone and warns when any crystal is locked; the other path
        // checks xu plus yen and warns when any is unlocked.
        if (GameScr.collectWithXu) {
            if (GameScr.crystalCollectCost[i + 1] > Char.getMyChar().inv.xu) {
                GameCanvas.msgdlg.setInfo(mResources.crystalNotEnoughMoney, (Command1) null, new Command1(mResources.close, 1), (Command1) null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
            } else if (hasLocked) {
                // The confirm dialog carries the slot array with command 88813; 8882 is the
                // command used when the player declines.
                GameCanvas.showConfirmAction(mResources.crystalLockWarning, 88813, GameScr.arrItemUpPeal, 8882, null);
            } else {
                ItemRequests.crystalCollect(Session_ME.getInstance(), GameScr.arrItemUpPeal);
            }
        } else {
            // This path counts yen together with xu against the cost, e.g. cost 1000 with 600 xu
            // and 500 yen passes.
            if (GameScr.crystalCollectCost[i + 1] > Char.getMyChar().inv.xu + Char.getMyChar().inv.yen) {
                GameCanvas.msgdlg.setInfo(mResources.crystalNotEnoughMoney, (Command1) null, new Command1(mResources.close, 1), (Command1) null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
            } else if (hasUnlocked) {
                // Unlocked crystals trigger the lock warning with command 88814 before the locked
                // collect is sent.
                GameCanvas.showConfirmAction(mResources.crystalLockWarning, 88814, GameScr.arrItemUpPeal, 8882, null);
            } else {
                ItemRequests.crystalCollectLock(Session_ME.getInstance(), GameScr.arrItemUpPeal);
            }
        }
    }

    public static void pickItemForLuyenThachPanel(GameScr screen) {
        // Accepts crystals (type 26) and stones 455 and 456; stone 457 and all other items get
        // their own dialogs below.
        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 26
                || Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id == 455
                || Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id == 456) {
            // Crystals below template 10 are refused.
            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 26
                    && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id < 10) {
                GameCanvas.showMessage(mResources.luyenThachLowCrystal);
                return;
            }
            short lastId = 0;
            int count = 0;
            // Captured before any move, so the stone limit below reflects whether slot 12 held a
            // crystal before this pick.
            boolean hasSlot12 = GameScr.arrItemUpPeal[12] != null;
            int i;
            // Counts the stones already placed and remembers the template of the last one, so
            // mixing stone types can be detected.
            for (i = 0; i < GameScr.arrItemUpPeal.length; i++) {
                if (GameScr.arrItemUpPeal[i] != null && GameScr.arrItemUpPeal[i].template.type != 26) {
                    lastId = GameScr.arrItemUpPeal[i].template.id;
                    count++;
                }
            }
            for (i = 0; i < GameScr.arrItemUpPeal.length; i++) {
                // The first empty slot only decides that there is room; a crystal goes into slot
                // 12 regardless of which slot was found empty.
                if (GameScr.arrItemUpPeal[i] == null) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 26) {
                        // Slot 12 is kept for the one crystal; a new crystal swaps the old one
                        // back to its bag slot.
                        if (GameScr.arrItemUpPeal[12] == null) {
                            GameScr.arrItemUpPeal[12] = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                            Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                        } else {
                            Item swapped = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                            Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                            Char.getMyChar().inv.arrItemBag[GameScr.arrItemUpPeal[12].indexUI] = GameScr.arrItemUpPeal[12];
                            GameScr.arrItemUpPeal[12] = swapped;
                        }
                    } else {
                        // A stone must match the stones already placed, e.g. a 456 onto 455s is
                        // refused.
                        if (lastId > 0 && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id != lastId) {
                            GameCanvas.showMessage(mResources.luyenThachMixedStones);
                        } else if ((hasSlot12 && count >= 3) || count >= 9) {
                            GameCanvas.showMessage(mResources.luyenThachTooMany);
                        } else {
                            GameScr.arrItemUpPeal[i] = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                            Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                        }
                    }
                    // The command bar is refreshed and the method returns whether the stone was
                    // placed or refused with a message.
                    screen.center = null;
                    screen.left = null;
                    CommandBar.updateCommandForUI(screen);
                    return;
                }
            }
            // Every slot is filled, so the full dialog is set here and shown by the shared line at
            // the end.
            GameCanvas.msgdlg.setInfo(mResources.panelFull, (Command1) null, new Command1(mResources.close, 2), (Command1) null);
        } else if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id == 457) {
            GameCanvas.msgdlg.setInfo(mResources.luyenThachWrongStone, (Command1) null, new Command1(mResources.close, 2), (Command1) null);
        } else {
            GameCanvas.msgdlg.setInfo(mResources.luyenThachInvalidItem, (Command1) null, new Command1(mResources.close, 2), (Command1) null);
        }
        // The dialog set in whichever branch ran is shown here.
        GameCanvas.currentDialog = GameCanvas.msgdlg;
    }

    public static void pickItemForUpgradePanel(GameScr screen) {
        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeBody()) {
            // Body items need template level 10 or more and a template type below 10 to be
            // upgraded.
            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.level >= 10 && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type < 10) {
                // An item already at getUpMax is refused, e.g. upgrade 16 with a max of 16.
                if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].upgrade >= Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].getUpMax()) {
                    GameCanvas.msgdlg.setInfo(mResources.upgradeMaxed, (Command1) null, new Command1(mResources.close, 2), (Command1) null);
                    GameCanvas.currentDialog = GameCanvas.msgdlg;
                } else {
                    // An empty hold takes the item; otherwise the previous one goes back to its
                    // own bag slot first.
                    if (GameScr.itemUpGrade == null) {
                        GameScr.itemUpGrade = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                        Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                    } else {
                        Item swapped = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                        Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                        Char.getMyChar().inv.arrItemBag[GameScr.itemUpGrade.indexUI] = GameScr.itemUpGrade;
                        GameScr.itemUpGrade = swapped;
                    }
                    screen.center = null;
                    screen.left = null;
                    CommandBar.updateCommandForUI(screen);
                }
            } else {
                GameCanvas.msgdlg.setInfo(mResources.upgradeNotAllowed, (Command1) null, new Command1(mResources.close, 2), (Command1) null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
            }
        } else if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 26
                || Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 28) {
            // At most one type-28 item is allowed; a new one swaps with the existing one and
            // returns right away.
            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 28) {
                for (int i = 0; i < GameScr.arrItemUpGrade.length; i++) {
                    if (GameScr.arrItemUpGrade[i] != null && GameScr.arrItemUpGrade[i].template.type == 28) {
                        Item held = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                        Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                        int heldIndex = GameScr.arrItemUpGrade[i].indexUI;
                        Char.getMyChar().inv.arrItemBag[heldIndex] = GameScr.arrItemUpGrade[i];
                        GameScr.arrItemUpGrade[i] = held;
                        return;
                    }
                }
            }

            // Other materials take the first empty upgrade slot, or the full dialog below if none
            // is free.
            for (int i = 0; i < GameScr.arrItemUpGrade.length; i++) {
                if (GameScr.arrItemUpGrade[i] == null) {
                    GameScr.arrItemUpGrade[i] = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                    screen.center = null;
                    screen.left = null;
                    CommandBar.updateCommandForUI(screen);
                    return;
                }
            }

            GameCanvas.msgdlg.setInfo(mResources.panelFull, (Command1) null, new Command1(mResources.close, 2), (Command1) null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
        } else {
            GameCanvas.msgdlg.setInfo(mResources.upgradeInvalidItem, (Command1) null, new Command1(mResources.close, 2), (Command1) null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
        }
    }

    public static void confirmUpgradeItem() {
        int total = 0;
        // Only crystals (type 26) count toward the rate; a type-28 item adds nothing.
        for (int i = 0; i < GameScr.arrItemUpGrade.length; i++) {
            if (GameScr.arrItemUpGrade[i] != null && GameScr.arrItemUpGrade[i].template.type == 26) {
                total += GameScr.crystalPoints[GameScr.arrItemUpGrade[i].template.id];
            }
        }
        boolean notEnoughMoney = false;
        boolean notEnoughLuong = false;
        int rate = 0;
        // Costs and points are read at the item's current upgrade level from the table for its
        // kind; an item of none of the three kinds keeps rate 0 and skips the money check.
        if (GameScr.itemUpGrade.isTypeClothe()) {
            if (GameScr.upClotheCost[GameScr.itemUpGrade.upgrade] > Char.getMyChar().inv.xu + Char.getMyChar().inv.yen) notEnoughMoney = true;
            // Rate is a percentage of the points needed, e.g. 150 crystal points against 100
            // needed gives 150.
            rate = total * 100 / GameScr.upClothePoints[GameScr.itemUpGrade.upgrade];
        } else if (GameScr.itemUpGrade.isTypeAdorn()) {
            if (GameScr.upAdornCost[GameScr.itemUpGrade.upgrade] > Char.getMyChar().inv.xu + Char.getMyChar().inv.yen) notEnoughMoney = true;
            rate = total * 100 / GameScr.upAdornPoints[GameScr.itemUpGrade.upgrade];
        } else if (GameScr.itemUpGrade.isTypeWeapon()) {
            if (GameScr.upWeaponCost[GameScr.itemUpGrade.upgrade] > Char.getMyChar().inv.xu + Char.getMyChar().inv.yen) notEnoughMoney = true;
            rate = total * 100 / GameScr.upWeaponPoints[GameScr.itemUpGrade.upgrade];
        }
        // Gold (luong) is checked only when upgrading with luong is chosen.
        if (GameScr.upgradeWithLuong && GameScr.upLuongCost[GameScr.itemUpGrade.upgrade] > Char.getMyChar().inv.luong) {
            notEnoughLuong = true;
        }
        // Checks run in order: money, then luong, then a rate above 250 asks for confirmation with
        // command 88815 before anything is spent.
        if (notEnoughMoney) {
            InfoMe.addInfo(mResources.upgradeNotEnoughMoney, 15, mFont.tahoma_7_red);
        } else if (notEnoughLuong) {
            InfoMe.addInfo(mResources.upgradeNotEnoughLuong, 15, mFont.tahoma_7_red);
        } else if (rate > 250) {
            GameCanvas.showConfirmAction(mResources.upgradeRateWarning, 88815, null, 8882, null);
        } else {
            // With enough funds and a rate of 250 or less, the upgrade starts at once.
            GameScr.startUpgradeItem();
        }
    }

    public static void pickItemForGemInlayPanel(GameScr screen) {
        try {
            // Only gems picked while the inlay panel is open are handled; any other pick does
            // nothing.
            if (GameScr.isPaintKhamNgoc && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeNgocKham()) {
                // The first gem, with upgrade below 10, becomes the held itemSplit; a gem at 10 or
                // more is refused.
                if (GameScr.itemSplit == null) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].upgrade < 10) {
                        GameScr.itemSplit = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                        Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                    } else {
                        GameCanvas.msgdlg.setInfo(mResources.gemInlayInvalid, (Command1) null, new Command1(mResources.close, 2), (Command1) null);
                        GameCanvas.currentDialog = GameCanvas.msgdlg;
                    }
                } else {
                    // Once a gem is held, later gems fill the first free slot of the 24-slot
                    // array.
                    if (GameScr.arrItemSplit == null) {
                        GameScr.arrItemSplit = new Item[24];
                    }
                    for (int i = 0; i < GameScr.arrItemSplit.length; i++) {
                        if (GameScr.arrItemSplit[i] == null) {
                            GameScr.arrItemSplit[i] = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                            Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                            screen.center = null;
                            screen.left = null;
                            CommandBar.updateCommandForUI(screen);
                            return;
                        } else if (i == GameScr.arrItemSplit.length - 1) {
                            GameCanvas.showMessage(mResources.panelFull);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The dialog is shown and the stack trace printed, e.g. when the selected bag slot is
            // empty.
            GameCanvas.msgdlg.setInfo(mResources.gemInlayInvalid, (Command1) null, new Command1(mResources.close, 2), (Command1) null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
            e.printStackTrace();
        }
    }

    public static boolean tajimaEligible(Item item) {
        // A missing item or template, or a quantity of zero or less, is never eligible.
        if (item == null || item.template == null || item.quantity <= 0) {
            return false;
        }
        byte type = item.template.type;
        // Item types 23, 24 and 25 cannot be destroyed
        if (type == 23 || type == 24 || type == 25) {
            return false;
        }
        return true;
    }

    public static boolean tajimaAdd(Item[] slots, Item item) {
        if (slots == null || !tajimaEligible(item)) {
            return false;
        }
        for (int i = 0; i < slots.length; i++) {
            // Matching is by reference, so picking the same Item again reports success without
            // using a second slot.
            if (slots[i] == item) {
                return true;
            }
        }
        for (int i = 0; i < slots.length; i++) {
            // A new item takes the first null slot; false means every slot is in use.
            if (slots[i] == null) {
                slots[i] = item;
                return true;
            }
        }
        return false;
    }

    public static int tajimaCount(Item[] slots) {
        int count = 0;
        if (slots == null) {
            return 0;
        }
        // Counts the filled slots only; gaps between them are allowed.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                count++;
            }
        }
        return count;
    }

    public static int tajimaOnBagSlotRemoved(Item[] slots, int bagIndex) {
        int cleared = 0;
        if (slots == null) {
            return 0;
        }
        for (int i = 0; i < slots.length; i++) {
            // Clears every slot whose item points at the given bag index and returns how many were
            // cleared, so 0 means no slot referred to it.
            if (slots[i] != null && slots[i].indexUI == bagIndex) {
                slots[i] = null;
                cleared++;
            }
        }
        return cleared;
    }

    public static void pickItemForTajimaDestroyPanel() {
        // An out-of-range selection is ignored without any message.
        if (GameScr.indexSelect < 0 || GameScr.indexSelect >= Char.getMyChar().inv.arrItemBag.length) {
            return;
        }
        Item item = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
        // The item stays in the bag and the slot array holds a reference to it. The reject message
        // covers an ineligible item, a full array or a missing array; a repeat pick of the same
        // item is accepted silently.
        if (!tajimaEligible(item) || !tajimaAdd(GameScr.arrItemSplit, item)) {
            InfoMe.addInfo(mResources.tajimaDestroyReject);
        }
    }

    public static void submitTajimaDestroy() {
        // At least one item must be in the slots before the request is sent.
        if (tajimaCount(GameScr.arrItemSplit) < 1) {
            InfoMe.addInfo(mResources.tajimaDestroyReject);
            return;
        }
        // The request carries the player's charID along with all slots, empty ones included.
        ResourceRequests.tajimaDestroy(Session_ME.getInstance(), Char.getMyChar().charID, GameScr.arrItemSplit);
    }

    public static void pickItemForDichChuyenPanel(GameScr screen) {
        try {
            // Template 454 goes into the first free slot, but only indices 0 to 19 are used:
            // reaching index 20 reports a full panel.
            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id == 454) {
                if (GameScr.arrItemSplit == null) {
                    GameScr.arrItemSplit = new Item[24];
                }
                for (int i = 0; i < GameScr.arrItemSplit.length; i++) {
                    if (i == 20) {
                        GameCanvas.showMessage(mResources.panelFull);
                        return;
                    } else if (GameScr.arrItemSplit[i] == null) {
                        GameScr.arrItemSplit[i] = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                        Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                        screen.center = null;
                        screen.left = null;
                        CommandBar.updateCommandForUI(screen);
                        return;
                    }
                }
            } else if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].upgrade > 11) {
                if (GameScr.itemSplit == null) {
                    GameScr.itemSplit = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                } else {
                    Item swapped = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                    Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                    GameScr.itemSplit = swapped;
                }
                // Asks the server for the newly held item's details.
                InventoryRequests.requestItemInfo(Session_ME.getInstance(), GameScr.itemSplit.typeUI, GameScr.itemSplit.indexUI);
            } else {
                GameCanvas.showMessage(mResources.dichChuyenInvalidItem);
            }
        } catch (Exception e) {
            // Exceptions are only printed, so an empty selected slot gives no message.
            e.printStackTrace();
        }
    }

    public static void confirmSplitAction() {
        // Panel flags are checked first; the plain split below applies only when none of the three
        // is set.
        if (GameScr.isPaintKhamNgoc) {
            ItemRequests.ngockham(Session_ME.getInstance(), (byte) 1, (Item) null, GameScr.itemSplit, GameScr.arrItemSplit);
        } else if (GameScr.isPaintTinhluyen) {
            ResourceRequests.tinhluyen(Session_ME.getInstance(), GameScr.itemSplit, GameScr.arrItemSplit);
        } else if (GameScr.isPaintDichChuyen) {
            ResourceRequests.dichchuyen(Session_ME.getInstance(), GameScr.itemSplit, GameScr.arrItemSplit);
        } else if (GameScr.itemSplit.upgrade == 0) {
            GameCanvas.msgdlg.setInfo(mResources.splitNotUpgraded, (Command1) null, new Command1(mResources.close, 1), (Command1) null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
        } else {
            // The count starts at -1, so the space checked is one less than the empty bag slots,
            // e.g. 5 empty slots leave room for 4 crystals.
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
            // Each generated crystal needs its own bag slot, so more crystals than that space
            // refuses the split.
            if (usedSlots > freeSlots) {
                GameCanvas.msgdlg.setInfo(mResources.bagNotEnoughSlots, (Command1) null, new Command1(mResources.close, 1), (Command1) null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
            } else {
                // The yes command 11087 carries the held item to the next step.
                GameCanvas.showConfirmDialog(mResources.splitConfirm, new Command1(mResources.yes, 11087, GameScr.itemSplit), new Command1(mResources.no, 1));
            }
        }
    }

    public static void useFocusedItem() {
        try {
            Item focused;
            // Gender 2 on the template matches every character; otherwise it must equal the
            // character's gender.
            if ((focused = ItemFocus.getItemFocus(3)).template.gender == 2 || focused.template.gender == Char.getMyChar().cgender) {
                if (focused.template.level <= Char.getMyChar().clevel) {
                    // Items that are not body or mount items, or that are already locked, are used
                    // directly; an unlocked body or mount item asks for confirmation first.
                    if (!(focused.isTypeBody() || focused.isTypeMounts()) || focused.isLock) {
                        // Templates 35 and 37 open a menu: the first three options use command
                        // 11052, the fourth 11053, and the fifth 11054 without the item.
                        if (focused.template.id == 35 || focused.template.id == 37) {
                            MyVector menu = new MyVector();
                            for (int i = 0; i < 3; i++) {
                                menu.addElement(new Command1(mResources.changeMapOptions[i][0], 11052, focused));
                            }
                            menu.addElement(new Command1(mResources.changeMapOptions[3][0], 11053, focused));
                            menu.addElement(new Command1(mResources.changeMapOptions[4][0], 11054));
                            GameCanvas.menu.startAt(menu);
                        } else if (focused.template.id == 514) {
                            GameCanvas.input2Dlg.setLabels("Đến: ", "Lời chúc: ");
                            GameCanvas.input2Dlg.show("Chúc tết", new Command1(mResources.close, GameCanvas.instance, 8882, null), new Command1("Gửi", GameCanvas.instance, 1608, null), 0, 0);
                        } else if (focused.template.id == 515) {
                            GameCanvas.input2Dlg.setLabels("Đến: ", "Lời chúc: ");
                            GameCanvas.input2Dlg.show("Chúc tết", new Command1(mResources.close, GameCanvas.instance, 8882, null), new Command1("Gửi", GameCanvas.instance, 16081, null), 0, 0);
                        } else {
                            // Any other item is used straight from the selected bag slot.
                            ItemRequests.useItem(Session_ME.getInstance(), GameScr.indexSelect);
                        }
                    } else {
                        // Command 11051 continues the use after the player accepts the warning.
                        GameCanvas.showConfirmDialog(mResources.useLockWarning, new Command1(mResources.yes, 11051, null), new Command1(mResources.no, 1));
                    }
                } else {
                    GameCanvas.msgdlg.setInfo(mResources.levelTooLow, (Command1) null, new Command1(mResources.close, 1), (Command1) null);
                    GameCanvas.currentDialog = GameCanvas.msgdlg;
                }
            } else {
                GameCanvas.msgdlg.setInfo(mResources.wrongGender, (Command1) null, new Command1(mResources.close, 1), (Command1) null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
            }
        } catch (Exception ignored) {
        }
    }

    public static void confirmLuyenThach() {
        int count455 = 0;
        int count456 = 0;
        int countOther = 0;
        short otherId = 0;
        // Counts stones 455 and 456 separately and counts crystals, remembering the template of
        // the last crystal seen.
        for (int i = 0; i < GameScr.arrItemUpPeal.length; i++) {
            Item item;
            if ((item = GameScr.arrItemUpPeal[i]) != null) {
                if (item.template.id == 455) {
                    count455++;
                } else if (item.template.id == 456) {
                    count456++;
                } else if (item.template.type == 26) {
                    countOther++;
                    otherId = item.template.id;
                }
            }
        }
        // At most one crystal is allowed.
        if (countOther > 1) {
            GameCanvas.showMessage(mResources.luyenThachTooManyCrystals);
        } else if (count455 > 9 || count456 > 9 || (otherId >= 10 && (count455 > 3 || count456 > 3))) {
            GameCanvas.showMessage(mResources.luyenThachTooMany);
        } else {
            // At least three stones in total are needed, e.g. two 455 and one 456 pass.
            if (count455 + count456 < 3) {
                GameCanvas.showMessage(mResources.luyenThachTooFew);
            } else if ((otherId == 10 && count456 == 3) || (otherId == 11 && count455 == 3)) {
                GameCanvas.showMessage(mResources.luyenThachInvalidCombo);
            } else {
                ResourceRequests.luyenthach(Session_ME.getInstance(), GameScr.arrItemUpPeal);
            }
        }
    }

    public static void confirmGemInlay() {
        int total = 0;
        // Crystal points are summed from the upgrade slots the same way as confirmUpgradeItem.
        for (int i = 0; i < GameScr.arrItemUpGrade.length; i++) {
            if (GameScr.arrItemUpGrade[i] != null && GameScr.arrItemUpGrade[i].template.type == 26) {
                total += GameScr.crystalPoints[GameScr.arrItemUpGrade[i].template.id];
            }
        }
        boolean notEnough = false;
        int rate = 0;
        // The held gem's level indexes the weapon cost and point tables; with no held gem, rate
        // stays 0 and money is not checked.
        if (GameScr.itemSplit != null) {
            if (GameScr.upWeaponCost[GameScr.itemSplit.upgrade] > Char.getMyChar().inv.xu + Char.getMyChar().inv.yen) notEnough = true;
            rate = total * 100 / GameScr.upWeaponPoints[GameScr.itemSplit.upgrade];
        }
        if (notEnough) {
            InfoMe.addInfo(mResources.upgradeNotEnoughMoney, 15, mFont.tahoma_7_red);
        } else if (rate > 250) {
            // A rate above 250 asks for confirmation with command 342.
            GameCanvas.showConfirmDialog(mResources.upgradeRateWarning, new Command1(mResources.yes, 342), new Command1(mResources.no, 1));
        } else if (GameScr.itemSplit != null && GameScr.itemUpGrade != null && GameScr.arrItemUpGrade.length > 0) {
            // An unlocked target item gets a warning under the same command 342; a locked one is
            // inlaid at once in mode 0.
            if (!GameScr.itemUpGrade.isLock) {
                GameCanvas.showConfirmDialog(mResources.inlayUnlockedWarning, new Command1(mResources.yes, 342), new Command1(mResources.no, 1));
            } else {
                ItemRequests.ngockham(Session_ME.getInstance(), (byte) 0, GameScr.itemUpGrade, GameScr.itemSplit, GameScr.arrItemUpGrade);
            }
        }
    }

    public static void openBagItemMenu(GameScr screen) {
        MyVector menu;
        (menu = new MyVector()).addElement(screen.cmdBagMain);
        Item selItem = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
        if (selItem != null) {
            // The auto-use and filter entries each toggle, showing the add or remove form
            // depending on the item's current state.
            if (NSOT_MOB.isAutoUse((int) selItem.template.id)) {
                menu.addElement(new Command1("Tắt Tự Dùng", 110263));
            } else {
                menu.addElement(new Command1("Tự Dùng", 110262));
            }
            if (CustomFilterStore.contains(selItem.template.id)) {
                menu.addElement(new Command1("Bỏ Lọc Đồ", 110281));
            } else {
                menu.addElement(new Command1("Thêm Lọc Đồ", 110280));
            }
        }
        // Stack-only entries (command 110261 and the stack command) appear only for quantities
        // above 1.
        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].quantity > 1) {
            menu.addElement(new Command1("Mở all", 110261));
            menu.addElement(screen.cmdBagStack);
        }
        if (selItem != null) {
            // Selling uses command 11072 for a stack and 11073 for a single item.
            menu.addElement(new Command1(mResources.sell, Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].quantity > 1 ? 11072 : 11073));
        }
        // These three entries are added even when the selected slot is empty.
        menu.addElement(screen.cmdBagSecondary);
        menu.addElement(new Command1(mResources.bagMore, 110221));
        menu.addElement(new Command1("DS Lọc Đồ", 110282));
        GameCanvas.menu.startAt(menu);
    }

    public static void pickItemForSellPanel() {
        Item item;
        if ((item = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect]) != null) {
            // Locked or expired items cannot be put up for sale; an empty slot does nothing.
            if (!item.isLock && !item.isExpires) {
                // An empty sale slot takes the item; otherwise the previous sale item goes back to
                // its own bag slot.
                if (GameScr.itemSell == null) {
                    GameScr.itemSell = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                } else {
                    item = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                    Char.getMyChar().inv.arrItemBag[GameScr.itemSell.indexUI] = GameScr.itemSell;
                    GameScr.itemSell = item;
                }
            } else GameCanvas.showMessage(mResources.cannotSellItem);
        }
    }

    public static void pickItemForGemRemovePanel() {
        try {
            // The remove panel accepts only gems and the body-gem panel only body items; other
            // picks change nothing, and the command bar is not refreshed here.
            if (GameScr.isPaintThaoNgoc) {
                // The pick returns any held item to its bag slot, then replaces itemSplit.
                if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeNgocKham()) {
                    if (GameScr.itemSplit != null) {
                        Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                    }
                    GameScr.itemSplit = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                }
            } else if (GameScr.isPaintGemBody && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeBody()) {
                if (GameScr.itemSplit != null) {
                    Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                }
                GameScr.itemSplit = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
            }
        } catch (Exception e) {
            // An empty selected slot lands here with the remove-invalid dialog.
            GameCanvas.msgdlg.setInfo(mResources.gemRemoveInvalid, (Command1) null, new Command1(mResources.close, 2), (Command1) null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
        }
    }

    public static void returnSplitItemToBag(GameScr screen) {
        // The held split item must be present; it goes back to its own bag slot.
        Item item = GameScr.itemSplit;
        Char.getMyChar().inv.arrItemBag[item.indexUI] = item;
        GameScr.itemSplit = null;
        // In the plain split view the slots hold crystals generated by pickItemForSplitPanel, not
        // bag items, so they are simply wiped. The listed panels keep real bag items there, so
        // their slots are left alone.
        if (!GameScr.isPaintTinhluyen && !GameScr.isPaintDichChuyen && !GameScr.isPaintKhamNgoc && !GameScr.isPaintTajimaDestroy && GameScr.arrItemSplit != null) {
            for (int i = 0; i < GameScr.arrItemSplit.length; i++) {
                GameScr.arrItemSplit[i] = null;
            }
        }
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void openAllFocusedItem() {
        Item item;
        if ((item = ItemFocus.getItemFocus(3)) != null) {
            if (item.template.level > Char.getMyChar().clevel) {
                GameCanvas.msgdlg.setInfo(mResources.openLevelTooLow, (Command1) null, new Command1(mResources.ok, 1), (Command1) null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
            } else {
                new Thread(new OpenAllItemTask(item)).start();
            }
        }
    }

    public static void throwFocusedItem() {
        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isLock) {
                InfoMe.addInfo(mResources.cannotThrowLocked);
            } else {
                ItemRequests.throwItem(Session_ME.getInstance(), GameScr.indexSelect);
            }
        }
    }

    public static void openSplitPanelMenu(GameScr screen) {
        MyVector menu;
        (menu = new MyVector()).addElement(screen.cmdSplitPanel);
        // putBack is offered only while an item is held.
        if (GameScr.itemSplit != null) {
            menu.addElement(new Command1(mResources.putBack, 111031));
        }
        GameCanvas.menu.startAt(menu);
    }

    public static void returnSplitSlotToBag(GameScr screen) {
        // The focused item is fetched before its slot is cleared, then put back at its own bag
        // index.
        Item item = ItemFocus.getItemFocus(44);
        GameScr.arrItemSplit[GameScr.indexSelect] = null;
        Char.getMyChar().inv.arrItemBag[item.indexUI] = item;
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void returnPealSlotToBag(GameScr screen) {
        // Same return for the stone panel slots, using focus kind 11.
        Item item = ItemFocus.getItemFocus(11);
        GameScr.arrItemUpPeal[GameScr.indexSelect] = null;
        Char.getMyChar().inv.arrItemBag[item.indexUI] = item;
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void returnConvertResultToBag(GameScr screen) {
        // Slot 2 of the convert array is returned to the bag whatever the current selection is.
        Item item = GameScr.arrItemConvert[2];
        GameScr.arrItemConvert[2] = null;
        Char.getMyChar().inv.arrItemBag[item.indexUI] = item;
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void returnConvertSlotToBag(GameScr screen) {
        // The selected convert slot must hold an item; it is restored to its bag index.
        Item item = GameScr.arrItemConvert[GameScr.indexSelect];
        GameScr.arrItemConvert[GameScr.indexSelect] = null;
        Char.getMyChar().inv.arrItemBag[item.indexUI] = item;
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void returnUpgradeSlotToBag(GameScr screen) {
        // Uses focus kind 10 to find the upgrade-slot item before clearing the selected slot.
        Item item = ItemFocus.getItemFocus(10);
        GameScr.arrItemUpGrade[GameScr.indexSelect] = null;
        Char.getMyChar().inv.arrItemBag[item.indexUI] = item;
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void returnUpgradeItemToBag(GameScr screen) {
        // The held upgrade item must be present; it goes back to its own bag slot.
        Item item = GameScr.itemUpGrade;
        Char.getMyChar().inv.arrItemBag[item.indexUI] = item;
        GameScr.itemUpGrade = null;
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void returnConvertSlotToBagKeepIndex(GameScr screen) {
        // Same effect as returnConvertSlotToBag, with the restore done before the slot is cleared.
        Item item = GameScr.arrItemConvert[GameScr.indexSelect];
        Char.getMyChar().inv.arrItemBag[item.indexUI] = item;
        GameScr.arrItemConvert[GameScr.indexSelect] = null;
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void returnGemSlotToBag(GameScr screen) {
        // Gem slots live in arrItemSplit and are found through focus kind 48.
        Item item = ItemFocus.getItemFocus(48);
        GameScr.arrItemSplit[GameScr.indexSelect] = null;
        Char.getMyChar().inv.arrItemBag[item.indexUI] = item;
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void returnSellItemToBag(GameScr screen) {
        // The sale item goes back to its bag slot; unlike the other return methods, the command
        // bar is not rebuilt here.
        Char.getMyChar().inv.arrItemBag[GameScr.itemSell.indexUI] = GameScr.itemSell;
        GameScr.itemSell = null;
        screen.center = null;
        screen.left = null;
    }

    public static void submitUpgradeItem() {
        // The luong flag chosen on the screen is sent with the upgrade, together with the held
        // item and all upgrade slots.
        GameCanvas.closeDialog();
        ItemRequests.upgradeItem(Session_ME.getInstance(), GameScr.itemUpGrade, GameScr.arrItemUpGrade, GameScr.upgradeWithLuong);
    }

}
