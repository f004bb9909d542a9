/*
 * Static handlers that turn bag and crafting-panel choices into screen changes and server
 * requests. Most of them read the shared GameScr.indexSelect and the player's bag
 * (Char.getMyChar().inv.arrItemBag). Each then does one of three things: sends a request through
 * ItemRequests, ResourceRequests or InventoryRequests on Session_ME.getInstance(); opens a menu or
 * dialog; or moves Item references between the bag and the GameScr staging fields (itemSplit,
 * itemUpGrade, itemSell, arrItemSplit, arrItemUpGrade, arrItemUpPeal, arrItemConvert). A pick
 * handler takes an item out of its bag slot, and the matching return handler puts it back at its
 * indexUI; confirm handlers check staged contents, counts and costs before asking yes/no or
 * sending. After most staging changes the screen's center and left commands are cleared and
 * CommandBar.updateCommandForUI rebuilds them.
 */
package s1;

public final class ItemActions {
    /**
     * The private constructor keeps this holder of static handlers from being instantiated.
     */
    private ItemActions() {
    }

    /**
     * Sends the selected index unchanged; whether that slot holds anything is not checked here.
     */
    public static void monsterItemToBag() {
        ItemRequests.itemMonToBag(Session_ME.getInstance(), GameScr.indexSelect);
    }

    /**
     * The menu argument must be an Item or the cast throws. Its indexUI is sent together with the
     * index of the menu entry the player chose.
     */
    public static void useItemChangeMap(Object selected) {
        Item item = (Item) selected;
        ItemRequests.useItemChangeMap(Session_ME.getInstance(), item.indexUI, GameCanvas.menu.menuSelectedItem);
    }

    /**
     * Same request as useItemChangeMap, but the menu index is shifted by three, so choosing the
     * first entry (0) sends 3 and the third entry (2) sends 5.
     */
    public static void useItemChangeMapAlt(Object selected) {
        Item item = (Item) selected;
        ItemRequests.useItemChangeMap(Session_ME.getInstance(), item.indexUI, GameCanvas.menu.menuSelectedItem + 3);
    }

    /**
     * Always sells a quantity of one from the selected bag slot.
     */
    public static void sellOne() {
        ItemRequests.saleItem(Session_ME.getInstance(), GameScr.indexSelect, 1);
    }

    public static void sellAll() {
        // Sells the whole stack by reading the quantity of the bag item at indexSelect. An empty
        // slot there throws a NullPointerException.
        ItemRequests.saleItem(Session_ME.getInstance(), GameScr.indexSelect, Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].quantity);
    }

    public static void buyFocusedItem(Object selected) {
        Item item = (Item) selected;
        // The item's typeUI and indexUI identify the shop entry, and exactly one unit is bought.
        ItemRequests.buyItem(Session_ME.getInstance(), item.typeUI, item.indexUI, 1);
    }

    public static void useClanItem() {
        ItemRequests.useClanItem(Session_ME.getInstance());
    }

    public static void unlockClanItem() {
        ItemRequests.unlockClanItem(Session_ME.getInstance());
    }

    public static void sellQuantityFromInput(Object selected) {
        Item item = (Item) selected;
        // The input dialog is closed first, so an error message shown below replaces it instead of
        // stacking on it.
        GameCanvas.endDialog();
        int quantity;
        try {
            // Only text that fails to parse is rejected here; any parsed value, zero or negative
            // included, is sent unchanged with the item's indexUI.
            quantity = Integer.parseInt(GameCanvas.inputDlg.tfInput.getText());
        } catch (NumberFormatException e) {
            GameCanvas.showMessage(mResources.invalidValue);
            return;
        }
        ItemRequests.saleItem(Session_ME.getInstance(), item.indexUI, quantity);
    }

    public static void splitFocusedItem(Object selected) {
        Item item = (Item) selected;
        // The dialog closes before the split request is sent for the chosen item.
        GameCanvas.endDialog();
        ItemRequests.splitItem(Session_ME.getInstance(), item);
    }

    public static void buyAuctionItem() {
        GameCanvas.endDialog();
        // The auction id comes from the stand at indexSelect, so that index must point at a filled
        // stand or this throws.
        ItemRequests.buyItemAuction(Session_ME.getInstance(), GameScr.arrItemStands[GameScr.indexSelect].item.auctionId);
    }

    public static void viewSplitItemInfo(GameScr screen) {
        // Clearing isViewNext makes the info panel (kind 3) use the staged split item's current
        // stats rather than the next-level view.
        GameScr.isViewNext = false;
        ItemFocus.updateItemInfo(screen, 3, GameScr.itemSplit);
    }

    public static void viewUpgradeItemInfo(GameScr screen) {
        // Same as viewSplitItemInfo, but for the staged upgrade item.
        GameScr.isViewNext = false;
        ItemFocus.updateItemInfo(screen, 3, GameScr.itemUpGrade);
    }

    public static void openSaleMenu() {
        MyVector menu = new MyVector();
        menu.addElement(new Command1(mResources.select, 15001));
        // The sell entry appears only when the player has at least 5000 xu; with 4999 the menu
        // holds only the select entry.
        if (Char.getMyChar().inv.xu >= 5000) {
            menu.addElement(new Command1(mResources.sell, 15002));
        }
        GameCanvas.menu.startAt(menu);
    }

    public static void openBoxItemMenu() {
        MyVector menu = new MyVector();
        Item item = Char.itemBox.items[GameScr.indexSelect];
        // An empty box slot opens no menu at all.
        if (item == null) {
            return;
        }
        // Template 281 gets the use command (15081); every other template gets the take command
        // (15082).
        if (item.template.id == 281) {
            menu.addElement(new Command1(mResources.use, 15081));
        } else {
            menu.addElement(new Command1(mResources.take, 15082));
        }
        GameCanvas.menu.startAt(menu);
    }

    public static void viewBoxItemInfo(GameScr screen) {
        // A negative index or an absent box hides the item info instead of calling updateItemInfo.
        // An index inside the box that points at an empty slot still passes null on.
        if (GameScr.indexSelect < 0 || Char.itemBox == null) {
            GameScr.isPaintItemInfo = false;
            return;
        }
        ItemFocus.updateItemInfo(screen, 39, Char.itemBox.items[GameScr.indexSelect]);
    }

    public static void applyItemThreshold1() {
        // The text is read before the dialog is closed, and the dialog closes on every path, valid
        // or not.
        String raw = GameCanvas.inputDlg.tfInput.getText();
        GameCanvas.endDialog();
        try {
            if (raw.equals("")) {
                GameCanvas.showMessage(mResources.invalidValue);
                return;
            }
            int val = Integer.parseInt(raw);
            // Accepts 1 to 99 only: 0 and 100 are rejected and 50 is stored. Parse failures land
            // in the catch below with the same message.
            if (val <= 0 || val >= 100) {
                GameCanvas.showMessage(mResources.invalidValue);
                return;
            }
            Char.itemThreshold = val;
        } catch (Exception e) {
            GameCanvas.showMessage(mResources.invalidValue);
        }
    }

    public static void applyItemThreshold2() {
        String raw = GameCanvas.inputDlg.tfInput.getText();
        GameCanvas.endDialog();
        try {
            if (raw.equals("")) {
                GameCanvas.showMessage(mResources.invalidValue);
                return;
            }
            int val = Integer.parseInt(raw);
            // Accepts 10 to 90 inclusive: 9 and 91 are rejected, while 10 and 90 are stored in
            // Char.itemPercent.
            if (val < 10 || val > 90) {
                GameCanvas.showMessage(mResources.invalidValue);
                return;
            }
            Char.itemPercent = val;
        } catch (Exception e) {
            GameCanvas.showMessage(mResources.invalidValue);
        }
    }

    public static void viewFocusedItemInfo43(GameScr screen) {
        // Focus kind 43 is passed straight to the info panel with panel kind 3; a null focus item
        // is not filtered here.
        Item item = ItemFocus.getItemFocus(43);
        ItemFocus.updateItemInfo(screen, 3, item);
    }

    public static void openSplitItemMenu() {
        MyVector menu = new MyVector();
        // The select entry is added only when the split slot at indexSelect is filled. The split
        // entry (11105) is always present.
        if (GameScr.arrItemSplit[GameScr.indexSelect] != null) {
            menu.addElement(new Command1(mResources.select, 1605));
        }
        menu.addElement(new Command1(mResources.split, 11105));
        GameCanvas.menu.startAt(menu);
    }

    /**
     * Same body as viewUpgradeItemInfo: it shows the staged upgrade item at its current level.
     */
    public static void viewUpgradeItemInfoAlt(GameScr screen) {
        GameScr.isViewNext = false;
        ItemFocus.updateItemInfo(screen, 3, GameScr.itemUpGrade);
    }

    public static void viewFocusedItemInfo10(GameScr screen) {
        // Reads the item under focus kind 10, which the upgrade-material slots also use, and shows
        // it in panel kind 3.
        Item item = ItemFocus.getItemFocus(10);
        ItemFocus.updateItemInfo(screen, 3, item);
    }

    public static void viewTradeOrderItemInfo(GameScr screen) {
        // The trade-order item at indexSelect is shown in panel kind 30; an empty entry is passed
        // on as null.
        Item item = GameScr.arrItemTradeOrder[GameScr.indexSelect];
        ItemFocus.updateItemInfo(screen, 30, item);
    }

    public static void viewFocusedItemInfo4(GameScr screen) {
        // Unlike the other focus viewers, this one uses panel kind 4 instead of 3.
        Item item = ItemFocus.getItemFocus(4);
        ItemFocus.updateItemInfo(screen, 4, item);
    }

    public static void sendBoxText(Object selected) {
        // The text is sent with box id 1 only when GameScr allows text boxes; otherwise the denial
        // message is shown and nothing is sent.
        if (GameScr.canUseTextBox()) {
            String text = (String) selected;
            ItemRequests.textBoxId(Session_ME.getInstance(), (short) 1, text);
        } else {
            GameCanvas.showMessage(mResources.textBoxDenied);
        }
    }

    public static void confirmSalePrice(GameScr screen) {
        try {
            int money = Integer.parseInt(screen.tfSalePrice.getText());
            // Zero or negative prices are rejected; non-numeric text throws and is caught below
            // with the same message.
            if (money <= 0) {
                GameCanvas.showMessage(mResources.invalidValue);
                return;
            }
            // The price is formatted by NinjaUtil.numberToString and placed into
            // confirmPriceFormat. The yes command (150021) carries out the sale, and no (1) just
            // dismisses.
            GameCanvas.showYesNo(mResources.replace(mResources.confirmPriceFormat, NinjaUtil.numberToString(String.valueOf(money))), new Command1(mResources.yes, 150021), new Command1(mResources.no, 1));
        } catch (Exception e) {
            GameCanvas.showMessage(mResources.invalidValue);
        }
    }

    public static void addFilterItem() {
        Item item = ItemFocus.getItemFocus(3);
        if (item != null) {
            // A false result from CustomFilterStore.add is shown as the list-full popup; a true
            // result names the added template.
            boolean ok = CustomFilterStore.add(item.template.id);
            if (ok) {
                ChatActions.addChatPopup("[Lọc Đồ] Đã thêm " + item.template.name + " vào danh sách lọc.");
            } else {
                ChatActions.addChatPopup("[Lọc Đồ] Danh sách lọc đã đầy (tối đa 64 món).");
            }
        }
    }

    public static void removeFilterItem() {
        Item item = ItemFocus.getItemFocus(3);
        if (item != null) {
            // The removal popup appears whether or not the template was actually in the list.
            CustomFilterStore.remove(item.template.id);
            ChatActions.addChatPopup("[Lọc Đồ] Đã bỏ " + item.template.name + " khỏi danh sách lọc.");
        }
    }

    /** Xem chỉ số của đồ nâng cấp tiếp theo. */
    public static void viewUpgradeItemInfoNext(GameScr screen) {
        // The only difference from viewUpgradeItemInfo is that isViewNext is set to true before
        // the panel refresh.
        GameScr.isViewNext = true;
        ItemFocus.updateItemInfo(screen, 3, GameScr.itemUpGrade);
    }

    /** Bước tiếp theo của UI tinh luyện / dịch chuyển / khảm ngọc / tháo ngọc. */
    public static void applyItemCraftAction() {
        // The mode flags are tested in this fixed order and the first true one wins. If none is
        // set, nothing is sent.
        if (GameScr.isPaintTinhluyen) {
            ResourceRequests.tinhluyen(Session_ME.getInstance(), GameScr.itemSplit, GameScr.arrItemSplit);
        } else if (GameScr.isPaintDichChuyen) {
            ResourceRequests.dichchuyen(Session_ME.getInstance(), GameScr.itemSplit, GameScr.arrItemSplit);
        } else if (GameScr.isPaintKhamNgoc) {
            // Gem inlay mode 1 sends the staged item and the extra pieces in arrItemSplit; modes 2
            // and 3 below send only the staged item.
            ItemRequests.ngockham(Session_ME.getInstance(), (byte) 1, (Item) null, GameScr.itemSplit, GameScr.arrItemSplit);
        } else if (GameScr.isPaintThaoNgoc) {
            ItemRequests.ngockham(Session_ME.getInstance(), (byte) 2, (Item) null, GameScr.itemSplit, (Item[]) null);
        } else if (GameScr.isPaintBodyGem) {
            ItemRequests.ngockham(Session_ME.getInstance(), (byte) 3, (Item) null, GameScr.itemSplit, (Item[]) null);
        }
    }

    public static void viewEmptyItemInfo(GameScr screen) {
        // Builds a fresh Item with template 0 and expires -1 and shows it in panel kind 39, the
        // same kind the box viewer uses.
        Item item = new Item();
        item.template = ItemTemplates.get((short) 0);
        item.expires = -1;
        ItemFocus.updateItemInfo(screen, 39, item);
    }

    public static void submitSaleItem(GameScr screen) {
        // Unlike confirmSalePrice, a price that fails to parse becomes 0 here and the sale request
        // is still sent.
        GameCanvas.endInputDialog();
        int money = 0;
        try {
            money = Integer.parseInt(screen.tfSalePrice.getText());
        } catch (Exception e) {
            money = 0;
        }
        ItemRequests.sendToSaleItem(Session_ME.getInstance(), GameScr.itemSell, money);
    }

    public static void pickItemForSplitPanel(GameScr screen) {
        try {
            if (GameScr.isPaintTinhluyen) {
                // In refine mode only equipment, mounts and templates 455, 456 and 457 are
                // accepted. Anything else gets the refine-invalid dialog.
                if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeBody() || Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeMounts() || Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id == 455 || Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id == 456 || Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id == 457) {
                    ItemOption exOption = null;
                    // Equipment and mounts go into the single itemSplit slot; templates 455 to 457
                    // take the else branch and fill the arrItemSplit list instead.
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id != 455 && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id != 456 && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id != 457) {
                        for (int i = 0; i < Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].options.size(); ++i) {
                            ItemOption opt = (ItemOption) Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].options.elementAt(i);
                            // Option template 85 holds the refine level; only its first occurrence
                            // is read.
                            if (opt.optionTemplate.id == 85) {
                                exOption = opt;
                                break;
                            }
                        }
                        // A refine level of 9 or more blocks further refining. An item without
                        // option 85 always passes this check.
                        if (exOption != null && exOption.param >= 9) {
                            GameCanvas.showMessage(mResources.refineMaxed);
                            return;
                        }
                        if (GameScr.itemSplit == null) {
                            GameScr.itemSplit = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                            Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                        } else {
                            Item tmp = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                            Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                            // The previously staged item goes back to the bag slot named by its
                            // own indexUI, not to indexSelect. The newly picked item then takes
                            // its place.
                            Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                            GameScr.itemSplit = tmp;
                        }
                        // Item details are requested for whichever item is now staged, using that
                        // item's typeUI and indexUI.
                        InventoryRequests.requestItemInfo(Session_ME.getInstance(), GameScr.itemSplit.typeUI, GameScr.itemSplit.indexUI);
                    } else {
                        if (GameScr.arrItemSplit == null) {
                            // The list is created lazily with 24 slots and is reused on later
                            // picks.
                            GameScr.arrItemSplit = new Item[24];
                        }
                        for (int i = 0; i < GameScr.arrItemSplit.length; ++i) {
                            if (GameScr.arrItemSplit[i] == null) {
                                GameScr.arrItemSplit[i] = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                                break;
                            }
                            // This test runs only after the null check fails, so the full message
                            // appears only when all 24 slots, the last one included, are occupied.
                            if (i == GameScr.arrItemSplit.length - 1) {
                                GameCanvas.showMessage(mResources.slotsFull);
                                return;
                            }
                        }
                        // Clearing both commands before updateCommandForUI makes the command bar
                        // rebuild for the new staging state.
                        screen.center = null;
                        screen.left = null;
                        CommandBar.updateCommandForUI(screen);
                    }
                } else {
                    GameCanvas.msgdlg.setInfo(mResources.refineInvalid, null, new Command1(mResources.ok, 2), null);
                    GameCanvas.currentDialog = GameCanvas.msgdlg;
                }
            } else if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeBody() && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].upgrade > 0) {
                if (GameScr.itemSplit == null) {
                    GameScr.itemSplit = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                } else {
                    Item tmp = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                    Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                    GameScr.itemSplit = tmp;
                }
                if (GameScr.itemSplit != null) {
                    int total = 0;
                    // The crystal requirements of levels 0 through upgrade-1 are summed from the
                    // table that matches the item kind. For example, upgrade 3 adds entries 0, 1
                    // and 2.
                    if (GameScr.itemSplit.isTypeClothe()) {
                        for (int i = 0; i < GameScr.itemSplit.upgrade; ++i) {
                            total += GameScr.upClotheCrystals[i];
                        }
                    } else if (GameScr.itemSplit.isTypeAdorn()) {
                        for (int i = 0; i < GameScr.itemSplit.upgrade; ++i) {
                            total += GameScr.upAdornCrystals[i];
                        }
                    } else if (GameScr.itemSplit.isTypeWeapon()) {
                        for (int i = 0; i < GameScr.itemSplit.upgrade; ++i) {
                            total += GameScr.upWeaponCrystals[i];
                        }
                    }
                    // Integer halving: a sum of 25 yields 12 as the value to give back.
                    total /= 2;
                    int index = 0;
                    // A new 24-slot array replaces any earlier preview. Its entries are fresh
                    // Items built below, not items taken from the bag.
                    GameScr.arrItemSplit = new Item[24];
                    // Greedy split: the same crystal level is retried until the remaining value is below it.
                    for (int i = GameScr.crystalValues.length - 1; i >= 0; --i) {
                        // Worked example with values 1, 3 and 10 at indices 0 to 2 and a remaining
                        // total of 7: index 2 is skipped, index 1 is taken twice (7 to 4 to 1),
                        // and index 0 is taken once. That gives three pieces.
                        if (total >= GameScr.crystalValues[i]) {
                            GameScr.arrItemSplit[index] = new Item();
                            // Each piece is marked typeUI 3, never expires, and inherits the lock
                            // state of the item being split.
                            GameScr.arrItemSplit[index].typeUI = 3;
                            GameScr.arrItemSplit[index].template = ItemTemplates.get((short) i);
                            GameScr.arrItemSplit[index].isLock = GameScr.itemSplit.isLock;
                            GameScr.arrItemSplit[index].expires = -1;
                            total -= GameScr.crystalValues[i];
                            ++i;
                            ++index;
                        }
                    }
                }
                screen.center = null;
                screen.left = null;
                CommandBar.updateCommandForUI(screen);
            } else {
                GameCanvas.msgdlg.setInfo(mResources.splitInvalid, null, new Command1(mResources.ok, 2), null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
            }
        } catch (Exception e) {
            // Any exception in either mode, such as an empty bag slot at indexSelect, ends with
            // the refine-invalid dialog.
            GameCanvas.msgdlg.setInfo(mResources.refineInvalid, null, new Command1(mResources.ok, 2), null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
        }
    }

    public static void pickItemForGemMountPanel(GameScr screen) {
        // A gem goes into itemSplit and an equipment piece into itemUpGrade, each swapping out any
        // item already staged there. Type 26 or 28 materials go into arrItemUpGrade.
        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeNgocKham()) {
            if (GameScr.itemSplit == null) {
                GameScr.itemSplit = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
            } else {
                Item tmp = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                GameScr.itemSplit = tmp;
            }
            screen.center = null;
            screen.left = null;
            CommandBar.updateCommandForUI(screen);
        } else if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeBody()) {
            if (GameScr.itemUpGrade == null) {
                GameScr.itemUpGrade = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
            } else {
                Item tmp = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                Char.getMyChar().inv.arrItemBag[GameScr.itemUpGrade.indexUI] = GameScr.itemUpGrade;
                GameScr.itemUpGrade = tmp;
            }
            screen.center = null;
            screen.left = null;
            CommandBar.updateCommandForUI(screen);
        } else if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 26 || Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 28) {
            // Only one type-28 item may be staged. A new one swaps places with the staged one and
            // returns at once, skipping the command-bar refresh below.
            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 28) {
                for (int i = 0; i < GameScr.arrItemUpGrade.length; ++i) {
                    if (GameScr.arrItemUpGrade[i] != null && GameScr.arrItemUpGrade[i].template.type == 28) {
                        Item tmp = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                        Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                        int index = GameScr.arrItemUpGrade[i].indexUI;
                        Char.getMyChar().inv.arrItemBag[index] = GameScr.arrItemUpGrade[i];
                        GameScr.arrItemUpGrade[i] = tmp;
                        return;
                    }
                }
            }
            for (int i = 0; i < GameScr.arrItemUpGrade.length; ++i) {
                if (GameScr.arrItemUpGrade[i] == null) {
                    GameScr.arrItemUpGrade[i] = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                    break;
                }
                // Reached only when the current slot is filled, so the full dialog shows only
                // after the last slot has also been found occupied.
                if (i == GameScr.arrItemUpGrade.length - 1) {
                    GameCanvas.msgdlg.setInfo(mResources.slotsFull, null, new Command1(mResources.ok, 2), null);
                    GameCanvas.currentDialog = GameCanvas.msgdlg;
                    return;
                }
            }
            screen.center = null;
            screen.left = null;
            CommandBar.updateCommandForUI(screen);
        } else {
            GameCanvas.msgdlg.setInfo(mResources.upgradeInvalidMaterial, null, new Command1(mResources.ok, 2), null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
        }
    }

    public static void confirmCrystalCollect() {
        int crystalCount = 0;
        int totalValue = 0;
        boolean hasLocked = false;
        boolean hasUnlocked = false;
        int i = 0;
        // A single pass counts the filled slots, adds up their crystal values by template id, and
        // records whether locked and unlocked crystals are present.
        while (i < GameScr.arrItemUpPeal.length) {
            if (GameScr.arrItemUpPeal[i] != null) {
                ++crystalCount;
                totalValue += GameScr.crystalValues[GameScr.arrItemUpPeal[i].template.id];
                // A crystal with template id 11 aborts the whole check as soon as it is met, even
                // if other crystals were already counted.
                if (GameScr.arrItemUpPeal[i].template.id == 11) {
                    GameCanvas.msgdlg.setInfo(mResources.crystalMaxLevel, null, new Command1(mResources.ok, 1), null);
                    GameCanvas.currentDialog = GameCanvas.msgdlg;
                    return;
                }
            }
            if (GameScr.arrItemUpPeal[i] != null && GameScr.arrItemUpPeal[i].isLock) {
                hasLocked = true;
            }
            if (GameScr.arrItemUpPeal[i] != null && !GameScr.arrItemUpPeal[i].isLock) {
                hasUnlocked = true;
            }
            ++i;
        }
        // At least two crystals are needed; zero or one shows the not-enough dialog.
        if (crystalCount <= 1) {
            GameCanvas.msgdlg.setInfo(mResources.crystalNotEnough, null, new Command1(mResources.ok, 1), null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
        } else {
            // Walks down from the top for the first level whose value is below totalValue, so i+1
            // is the smallest level whose value the sum does not exceed. With values 5 and 10 at
            // indices 3 and 4 and a total of 7, i stops at 3 and the cost is read at index 4.
            for (i = GameScr.crystalValues.length - 1; i >= 0 && totalValue <= GameScr.crystalValues[i]; --i) {}
            // If the sum exceeds every value, i would be the last index, so it is clamped to
            // length-2 to keep i+1 in range. If the sum is at or below every value, i ends at -1
            // and the cost is read at index 0.
            if (i >= GameScr.crystalValues.length - 1) {
                i = GameScr.crystalValues.length - 2;
            }
            // In coin-only mode the cost is compared with xu alone, and the warning is raised when
            // locked crystals are present. Otherwise xu plus yen is used, and the warning is
            // raised when unlocked crystals are present.
            if (GameScr.isCoinOnly) {
                if (GameScr.crystalCollectCosts[i + 1] > Char.getMyChar().inv.xu) {
                    GameCanvas.msgdlg.setInfo(mResources.crystalNoMoney, null, new Command1(mResources.ok, 1), null);
                    GameCanvas.currentDialog = GameCanvas.msgdlg;
                } else if (hasLocked) {
                    GameCanvas.showYesNoAction(mResources.crystalLockWarning, 88813, GameScr.arrItemUpPeal, 8882, null);
                } else {
                    ItemRequests.crystalCollect(Session_ME.getInstance(), GameScr.arrItemUpPeal);
                }
            } else if (GameScr.crystalCollectCosts[i + 1] > Char.getMyChar().inv.xu + Char.getMyChar().inv.yen) {
                GameCanvas.msgdlg.setInfo(mResources.crystalNoMoney, null, new Command1(mResources.ok, 1), null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
            } else if (hasUnlocked) {
                GameCanvas.showYesNoAction(mResources.crystalLockWarning, 88814, GameScr.arrItemUpPeal, 8882, null);
            } else {
                ItemRequests.crystalCollectLock(Session_ME.getInstance(), GameScr.arrItemUpPeal);
            }
        }
    }

    public static void pickItemForLuyenThachPanel(GameScr screen) {
        // Accepted inputs are type-26 crystals with template id 10 or higher, and stones with
        // template 455 or 456. Template 457 and everything else get their own refusal dialogs.
        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 26 || Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id == 455 || Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id == 456) {
            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type != 26 || Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id >= 10) {
                short id = 0;
                int stoneCount = 0;
                // Slot 12 is reserved for the crystal, so its occupancy decides which stone limit
                // applies below.
                boolean hasCrystal = GameScr.arrItemUpPeal[12] != null;
                for (int i = 0; i < GameScr.arrItemUpPeal.length; ++i) {
                    // Stones are every non-crystal entry; id keeps the template of the last one
                    // counted, so all staged stones are expected to share one template.
                    if (GameScr.arrItemUpPeal[i] != null && GameScr.arrItemUpPeal[i].template.type != 26) {
                        id = GameScr.arrItemUpPeal[i].template.id;
                        ++stoneCount;
                    }
                }
                // An empty slot must exist for any placement. Stones take the first empty slot,
                // which can be slot 12 itself when slots 0 to 11 are all filled.
                for (int i = 0; i < GameScr.arrItemUpPeal.length; ++i) {
                    if (GameScr.arrItemUpPeal[i] == null) {
                        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 26) {
                            // A crystal always goes to slot 12. If one is already there, it is
                            // swapped back to its own bag slot.
                            if (GameScr.arrItemUpPeal[12] == null) {
                                GameScr.arrItemUpPeal[12] = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                            } else {
                                Item tmp = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                                Char.getMyChar().inv.arrItemBag[GameScr.arrItemUpPeal[12].indexUI] = GameScr.arrItemUpPeal[12];
                                GameScr.arrItemUpPeal[12] = tmp;
                            }
                        } else if (id > 0 && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id != id) {
                            GameCanvas.showMessage(mResources.stoneMismatch);
                        } else if ((hasCrystal && stoneCount >= 3) || stoneCount >= 9) {
                            GameCanvas.showMessage(mResources.tooManyStones);
                        } else {
                            GameScr.arrItemUpPeal[i] = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                            Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                        }
                        screen.center = null;
                        screen.left = null;
                        CommandBar.updateCommandForUI(screen);
                        // A successful path returns here, so the shared dialog line at the end
                        // runs only on the failure paths.
                        return;
                    }
                }
                // The info is only set here; the dialog is shown by the shared line at the end of
                // the method.
                GameCanvas.msgdlg.setInfo(mResources.slotsFull, null, new Command1(mResources.ok, 2), null);
            } else {
                GameCanvas.showMessage(mResources.crystalTooLow);
                // This path returns early because it uses a transient message, not the shared
                // dialog.
                return;
            }
        } else if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id == 457) {
            GameCanvas.msgdlg.setInfo(mResources.stoneNotUsable, null, new Command1(mResources.ok, 2), null);
        } else {
            GameCanvas.msgdlg.setInfo(mResources.luyenThachInvalid, null, new Command1(mResources.ok, 2), null);
        }
        GameCanvas.currentDialog = GameCanvas.msgdlg;
    }

    public static void pickItemForUpgradePanel(GameScr screen) {
        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeBody()) {
            // Equipment must have template level 10 or higher and template type below 10. For
            // example, a level-9 item is refused.
            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.level < 10 || Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type >= 10) {
                GameCanvas.msgdlg.setInfo(mResources.upgradeInvalidItem, null, new Command1(mResources.ok, 2), null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
            } else if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].upgrade >= Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].getUpMax()) {
                GameCanvas.msgdlg.setInfo(mResources.upgradeMaxed, null, new Command1(mResources.ok, 2), null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
            } else {
                if (GameScr.itemUpGrade == null) {
                    GameScr.itemUpGrade = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                } else {
                    Item tmp = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                    Char.getMyChar().inv.arrItemBag[GameScr.itemUpGrade.indexUI] = GameScr.itemUpGrade;
                    GameScr.itemUpGrade = tmp;
                }
                screen.center = null;
                screen.left = null;
                CommandBar.updateCommandForUI(screen);
            }
        } else if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 26 || Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 28) {
            // The material rules match pickItemForGemMountPanel: only one type-28 item, swapped on
            // repeat, and type-26 items fill the first free slot.
            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.type == 28) {
                for (int i = 0; i < GameScr.arrItemUpGrade.length; ++i) {
                    if (GameScr.arrItemUpGrade[i] != null && GameScr.arrItemUpGrade[i].template.type == 28) {
                        Item tmp = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                        Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                        int index = GameScr.arrItemUpGrade[i].indexUI;
                        Char.getMyChar().inv.arrItemBag[index] = GameScr.arrItemUpGrade[i];
                        GameScr.arrItemUpGrade[i] = tmp;
                        return;
                    }
                }
            }
            for (int i = 0; i < GameScr.arrItemUpGrade.length; ++i) {
                if (GameScr.arrItemUpGrade[i] == null) {
                    GameScr.arrItemUpGrade[i] = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                    break;
                }
                if (i == GameScr.arrItemUpGrade.length - 1) {
                    GameCanvas.msgdlg.setInfo(mResources.slotsFull, null, new Command1(mResources.ok, 2), null);
                    GameCanvas.currentDialog = GameCanvas.msgdlg;
                    return;
                }
            }
            screen.center = null;
            screen.left = null;
            CommandBar.updateCommandForUI(screen);
        } else {
            GameCanvas.msgdlg.setInfo(mResources.upgradeInvalidMaterial, null, new Command1(mResources.ok, 2), null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
        }
    }

    public static void confirmUpgradeItem() {
        int crystalTotal = 0;
        // Only type-26 entries count; their crystal values are looked up by template id and
        // summed.
        for (int i = 0; i < GameScr.arrItemUpGrade.length; ++i) {
            if (GameScr.arrItemUpGrade[i] != null && GameScr.arrItemUpGrade[i].template.type == 26) {
                crystalTotal += GameScr.crystalValues[GameScr.arrItemUpGrade[i].template.id];
            }
        }
        boolean notEnoughMoney = false;
        boolean notEnoughGold = false;
        int rate = 0;
        // The cost and requirement tables are indexed by the item's current upgrade level. If the
        // item is none of the three kinds, the rate stays 0 and no money shortage is flagged.
        if (GameScr.itemUpGrade.isTypeClothe()) {
            if (GameScr.upClotheCosts[GameScr.itemUpGrade.upgrade] > Char.getMyChar().inv.xu + Char.getMyChar().inv.yen) {
                notEnoughMoney = true;
            }
            // Integer percentage: crystals worth 300 against a requirement of 100 gives 300, which
            // is over 250 and triggers the warning. Worth 250 is exactly 250 and passes straight
            // through.
            rate = crystalTotal * 100 / GameScr.upClotheCrystals[GameScr.itemUpGrade.upgrade];
        } else if (GameScr.itemUpGrade.isTypeAdorn()) {
            if (GameScr.upAdornCosts[GameScr.itemUpGrade.upgrade] > Char.getMyChar().inv.xu + Char.getMyChar().inv.yen) {
                notEnoughMoney = true;
            }
            rate = crystalTotal * 100 / GameScr.upAdornCrystals[GameScr.itemUpGrade.upgrade];
        } else if (GameScr.itemUpGrade.isTypeWeapon()) {
            if (GameScr.upWeaponCosts[GameScr.itemUpGrade.upgrade] > Char.getMyChar().inv.xu + Char.getMyChar().inv.yen) {
                notEnoughMoney = true;
            }
            rate = crystalTotal * 100 / GameScr.upWeaponCrystals[GameScr.itemUpGrade.upgrade];
        }
        // The gold cost is checked only when the gold option is on, and it is compared with luong.
        if (GameScr.isUpgradeGold && GameScr.upGoldCosts[GameScr.itemUpGrade.upgrade] > Char.getMyChar().inv.luong) {
            notEnoughGold = true;
        }
        // Checks run in order: money, then gold, then the over-rate warning (action 88815). Only
        // when all pass is the upgrade started.
        if (notEnoughMoney) {
            InfoMe.addInfo(mResources.notEnoughCoin, 15, mFont.tahoma_7_red);
        } else if (notEnoughGold) {
            InfoMe.addInfo(mResources.notEnoughGold, 15, mFont.tahoma_7_red);
        } else if (rate > 250) {
            GameCanvas.showYesNoAction(mResources.upgradeOverRate, 88815, null, 8882, null);
        } else {
            GameScr.doUpgradeItem();
        }
    }

    public static void pickItemForGemInlayPanel(GameScr screen) {
        try {
            // Only in inlay mode and only for a gem; any other item is ignored silently here.
            if (GameScr.isPaintKhamNgoc && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeNgocKham()) {
                if (GameScr.itemSplit == null) {
                    // The first gem becomes the staged item only if its upgrade is below 10; for
                    // example, upgrade 10 is refused.
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].upgrade < 10) {
                        GameScr.itemSplit = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                        Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                    } else {
                        GameCanvas.msgdlg.setInfo(mResources.gemInlayInvalid, null, new Command1(mResources.ok, 2), null);
                        GameCanvas.currentDialog = GameCanvas.msgdlg;
                    }
                } else {
                    // Once a gem is staged, further gems fill the first free slot of arrItemSplit,
                    // which is created with 24 slots when absent.
                    if (GameScr.arrItemSplit == null) {
                        GameScr.arrItemSplit = new Item[24];
                    }
                    for (int i = 0; i < GameScr.arrItemSplit.length; ++i) {
                        if (GameScr.arrItemSplit[i] == null) {
                            GameScr.arrItemSplit[i] = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                            Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                            break;
                        }
                        if (i == GameScr.arrItemSplit.length - 1) {
                            GameCanvas.showMessage(mResources.slotsFull);
                            return;
                        }
                    }
                    screen.center = null;
                    screen.left = null;
                    CommandBar.updateCommandForUI(screen);
                }
            }
        } catch (Exception e) {
            GameCanvas.msgdlg.setInfo(mResources.gemInlayInvalid, null, new Command1(mResources.ok, 2), null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
            e.printStackTrace();
        }
    }

    // ==================== TAJIMA HELPERS ====================

    public static boolean tajimaEligible(Item it) {
        // Null items, items without a template and items with a quantity of zero or less are
        // refused, as are template types 23, 24 and 25.
        if (it == null || it.template == null) return false;
        if (it.quantity <= 0) return false;
        int t = it.template.type;
        return t != 23 && t != 24 && t != 25;
    }

    /**
     * Returns true without adding anything when the same Item object is already present; entries
     * are compared by identity. Otherwise the item takes the first empty slot. It returns false
     * for a null array, an ineligible item or a full array.
     */
    public static boolean tajimaAdd(Item[] slots, Item it) {
        if (slots == null || !tajimaEligible(it)) return false;
        for (int i = 0; i < slots.length; i++) if (slots[i] == it) return true;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) { slots[i] = it; return true; }
        }
        return false;
    }

    public static int tajimaCount(Item[] slots) {
        int n = 0;
        // A null array counts as zero.
        if (slots != null) for (int i = 0; i < slots.length; i++) if (slots[i] != null) n++;
        return n;
    }

    /**
     * Clears every entry whose indexUI equals bagIndex and returns how many were cleared. Entries
     * are matched by bag index, not by identity, so several can go at once.
     */
    public static int tajimaOnBagSlotRemoved(Item[] slots, int bagIndex) {
        int n = 0;
        if (slots != null) for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].indexUI == bagIndex) { slots[i] = null; n++; }
        }
        return n;
    }

    // ==================== PICK ITEM FOR TAJIMA PANEL ====================
    // Reuses GameScr.arrItemSplit as the panel list.

    public static void pickItemForTajimaDestroyPanel() {
        // The index is checked against the bag length first, so an out-of-range selection does
        // nothing.
        if (GameScr.indexSelect < 0 || GameScr.indexSelect >= Char.getMyChar().inv.arrItemBag.length) return;
        Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
        // Unlike the other pickers, the item stays in its bag slot and only a reference is added.
        // A null arrItemSplit makes tajimaAdd return false, which shows the reject message.
        if (!tajimaEligible(it) || !tajimaAdd(GameScr.arrItemSplit, it)) {
            InfoMe.addInfo(mResources.tajimaDestroyReject);
        }
    }

    // ==================== SUBMIT HANDLER ====================

    public static void submitTajimaDestroy() {
        // At least one staged entry is required before anything is sent.
        if (tajimaCount(GameScr.arrItemSplit) < 1) {
            InfoMe.addInfo(mResources.tajimaDestroyReject);
            return;
        }
        // The player's charID is sent along with the full slot array, empty entries included.
        ResourceRequests.tajimaDestroy(Session_ME.getInstance(),
                Char.getMyChar().charID, GameScr.arrItemSplit);
    }

    public static void pickItemForDichChuyenPanel(GameScr screen) {
        try {
            // Template 454 items are appended to the list, while any other item must have an
            // upgrade above 11 to be staged as the transfer source.
            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].template.id == 454) {
                if (GameScr.arrItemSplit == null) {
                    GameScr.arrItemSplit = new Item[24];
                }
                for (int i = 0; i < GameScr.arrItemSplit.length; ++i) {
                    // Index 20 is checked before the slot itself, so only slots 0 to 19 of the 24
                    // are ever filled; the 21st item gets the full message.
                    if (i == 20) {
                        GameCanvas.showMessage(mResources.slotsFull);
                        return;
                    }
                    if (GameScr.arrItemSplit[i] == null) {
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
                    Item tmp = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                    Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                    GameScr.itemSplit = tmp;
                }
                // Details are requested for the newly staged source item, as in refine mode.
                InventoryRequests.requestItemInfo(Session_ME.getInstance(), GameScr.itemSplit.typeUI, GameScr.itemSplit.indexUI);
            } else {
                GameCanvas.showMessage(mResources.transferUpgradeLow);
            }
        } catch (Exception e) {
            // Exceptions here, such as an empty bag slot, are only printed and no message is
            // shown.
            e.printStackTrace();
        }
    }

    public static void confirmSplitAction() {
        // Inlay is tested before refine and transfer here, which differs from the order in
        // applyItemCraftAction.
        if (GameScr.isPaintKhamNgoc) {
            ItemRequests.ngockham(Session_ME.getInstance(), (byte) 1, (Item) null, GameScr.itemSplit, GameScr.arrItemSplit);
        } else if (GameScr.isPaintTinhluyen) {
            ResourceRequests.tinhluyen(Session_ME.getInstance(), GameScr.itemSplit, GameScr.arrItemSplit);
        } else if (GameScr.isPaintDichChuyen) {
            ResourceRequests.dichchuyen(Session_ME.getInstance(), GameScr.itemSplit, GameScr.arrItemSplit);
        } else if (GameScr.itemSplit.upgrade == 0) {
            GameCanvas.msgdlg.setInfo(mResources.splitNoUpgrade, null, new Command1(mResources.ok, 1), null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
        } else {
            // The count starts at -1, so the check below needs one more free bag slot than there
            // are pieces. With 5 empty slots emptySlots ends at 4: 5 pieces are refused and 4 are
            // allowed.
            int emptySlots = -1;
            int itemCount = 0;
            for (int i = 0; i < Char.getMyChar().inv.arrItemBag.length; ++i) {
                if (Char.getMyChar().inv.arrItemBag[i] == null) {
                    ++emptySlots;
                }
            }
            for (int i = 0; i < GameScr.arrItemSplit.length; ++i) {
                if (GameScr.arrItemSplit[i] != null) {
                    ++itemCount;
                }
            }
            if (itemCount > emptySlots) {
                GameCanvas.msgdlg.setInfo(mResources.bagNotEnoughSlots, null, new Command1(mResources.ok, 1), null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
            } else {
                // Confirming sends command 11087 carrying the staged item; the split itself is not
                // requested here.
                GameCanvas.showYesNo(mResources.splitConfirm, new Command1(mResources.yes, 11087, GameScr.itemSplit), new Command1(mResources.no, 1));
            }
        }
    }

    public static void useFocusedItem() {
        try {
            Item item = ItemFocus.getItemFocus(3);
            // Gender 2 fits either character; any other value must match the character's gender.
            if (item.template.gender != 2 && item.template.gender != Char.getMyChar().cgender) {
                GameCanvas.msgdlg.setInfo(mResources.wrongGender, null, new Command1(mResources.ok, 1), null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
            } else if (item.template.level > Char.getMyChar().clevel) {
                GameCanvas.msgdlg.setInfo(mResources.levelTooLow, null, new Command1(mResources.ok, 1), null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
            } else if ((!item.isTypeBody() && !item.isTypeMounts()) || item.isLock) {
                // Templates 35 and 37 open a menu with three 11052 entries, one 11053 entry and
                // one 11054 entry. The first four carry the item.
                if (item.template.id == 35 || item.template.id == 37) {
                    MyVector plist = new MyVector();
                    for (int i = 0; i < 3; ++i) {
                        plist.addElement(new Command1(mResources.specialItemMenu[i][0], 11052, item));
                    }
                    plist.addElement(new Command1(mResources.specialItemMenu[3][0], 11053, item));
                    plist.addElement(new Command1(mResources.specialItemMenu[4][0], 11054));
                    GameCanvas.menu.startAt(plist);
                } else if (item.template.id == 514) {
                    GameCanvas.input2Dlg.setLabels("Đến: ", "Lời chúc: ");
                    GameCanvas.input2Dlg.show("Chúc tết", new Command1(mResources.ok, GameCanvas.instance(), 8882, null), new Command1("Gửi", GameCanvas.instance(), 1608, null), 0, 0);
                } else if (item.template.id == 515) {
                    GameCanvas.input2Dlg.setLabels("Đến: ", "Lời chúc: ");
                    GameCanvas.input2Dlg.show("Chúc tết", new Command1(mResources.ok, GameCanvas.instance(), 8882, null), new Command1("Gửi", GameCanvas.instance(), 16081, null), 0, 0);
                } else {
                    // The use request sends indexSelect, not the focused item's indexUI.
                    ItemRequests.useItem(Session_ME.getInstance(), GameScr.indexSelect);
                }
            } else {
                GameCanvas.showYesNo(mResources.equipLockWarning, new Command1(mResources.yes, 11051, null), new Command1(mResources.no, 1));
            }
        } catch (Exception e) {
        }
    }

    public static void confirmLuyenThach() {
        int countA = 0;
        int countB = 0;
        int countC = 0;
        short otherId = 0;
        // Templates 455 and 456 are counted before the type test, so they never count as crystals.
        // otherId keeps the template of the last other type-26 item, and stays 0 when none is
        // present.
        for (int i = 0; i < GameScr.arrItemUpPeal.length; i++) {
            Item it = GameScr.arrItemUpPeal[i];
            if (it == null) continue;
            if (it.template.id == 455) {
                countA++;
                continue;
            }
            if (it.template.id == 456) {
                countB++;
                continue;
            }
            if (it.template.type == 26) {
                countC++;
                otherId = it.template.id;
            }
        }
        if (countC > 1) {
            GameCanvas.showMessage(mResources.tooManyCrystals);
        } else if (countA > 9 || countB > 9 || (otherId >= 10 && (countA > 3 || countB > 3))) {
            GameCanvas.showMessage(mResources.tooManyStones);
        } else if (countA + countB < 3) {
            GameCanvas.showMessage(mResources.notEnoughStones);
        } else if ((otherId == 10 && countB == 3) || (otherId == 11 && countA == 3)) {
            GameCanvas.showMessage(mResources.stoneComboInvalid);
        } else {
            ResourceRequests.luyenthach(Session_ME.getInstance(), GameScr.arrItemUpPeal);
        }
    }

    public static void confirmGemInlay() {
        int totalGem = 0;
        for (int i = 0; i < GameScr.arrItemUpGrade.length; i++) {
            // Type-26 materials in arrItemUpGrade are summed by crystal value, as in
            // confirmUpgradeItem.
            if (GameScr.arrItemUpGrade[i] != null && GameScr.arrItemUpGrade[i].template.type == 26) {
                totalGem += GameScr.crystalValues[GameScr.arrItemUpGrade[i].template.id];
            }
        }
        boolean check = false;
        int per = 0;
        // The weapon cost and requirement tables are used whatever the staged item's kind, indexed
        // by its upgrade. With no staged item, per stays 0 and no branch below acts.
        if (GameScr.itemSplit != null) {
            if (GameScr.upWeaponCosts[GameScr.itemSplit.upgrade] > Char.getMyChar().inv.xu + Char.getMyChar().inv.yen) {
                check = true;
            }
            per = (totalGem * 100) / GameScr.upWeaponCrystals[GameScr.itemSplit.upgrade];
        }
        if (check) {
            InfoMe.addInfo(mResources.notEnoughCoin, 15, mFont.tahoma_7_red);
        } else if (per > 250) {
            // Over 250 percent asks yes/no with command 342, the same command used for the lock
            // warning below.
            GameCanvas.showYesNo(mResources.upgradeOverRate, new Command1(mResources.yes, 342), new Command1(mResources.no, 1));
        } else if (GameScr.itemSplit != null && GameScr.itemUpGrade != null && GameScr.arrItemUpGrade.length > 0) {
            if (!GameScr.itemUpGrade.isLock) {
                GameCanvas.showYesNo(mResources.gemLockWarning, new Command1(mResources.yes, 342), new Command1(mResources.no, 1));
            } else {
                // Mode 0 sends the upgrade target, the staged gem and the material list together,
                // and only when the target is already locked.
                ItemRequests.ngockham(Session_ME.getInstance(), (byte) 0, GameScr.itemUpGrade, GameScr.itemSplit, GameScr.arrItemUpGrade);
            }
        }
    }

    public static void openBagItemMenu(GameScr screen) {
        MyVector menu = new MyVector();
        // The use command is always first. The auto-use and filter toggles appear only when the
        // slot holds an item, and their labels flip with the current state.
        menu.addElement(screen.cmdBagUse);
        Item sel = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
        if (sel != null) {
            if (NSOT_MOB.isAutoUse((int) sel.template.id)) {
                menu.addElement(new Command1("Tắt Tự Dùng", 110263));
            } else {
                menu.addElement(new Command1("Tự Dùng", 110262));
            }
            if (CustomFilterStore.contains(sel.template.id)) {
                menu.addElement(new Command1("Bỏ Lọc Đồ", 110281));
            } else {
                menu.addElement(new Command1("Thêm Lọc Đồ", 110280));
            }
        }
        // Open-all and stack entries appear only for stacks larger than one.
        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].quantity > 1) {
            menu.addElement(new Command1("Mở all", 110261));
            menu.addElement(screen.cmdBagStack);
        }
        // Stacks get sell command 11072 and single items or an empty slot get 11073. Throw,
        // arrange and the filter list are always added.
        menu.addElement(new Command1(mResources.sell, sel != null && sel.quantity > 1 ? 11072 : 11073));
        menu.addElement(screen.cmdBagThrow);
        menu.addElement(new Command1(mResources.arrange, 110221));
        menu.addElement(new Command1("DS Lọc Đồ", 110282));
        GameCanvas.menu.startAt(menu);
    }

    public static void pickItemForSellPanel() {
        Item swapItem = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
        if (swapItem != null) {
            // Locked or expiring items cannot be staged for sale.
            if (swapItem.isLock || swapItem.isExpires) {
                GameCanvas.showMessage(mResources.cannotSell);
            } else if (GameScr.itemSell == null) {
                GameScr.itemSell = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
            } else {
                swapItem = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                // The previously staged sale item goes back to its own indexUI slot before the new
                // one takes its place.
                Char.getMyChar().inv.arrItemBag[GameScr.itemSell.indexUI] = GameScr.itemSell;
                GameScr.itemSell = swapItem;
            }
        }
    }

    public static void pickItemForGemRemovePanel() {
        try {
            // In gem-removal mode only gems are accepted, and in body-gem mode only equipment.
            // Other picks are ignored and the command bar is not refreshed.
            if (GameScr.isPaintThaoNgoc) {
                if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeNgocKham()) {
                    if (GameScr.itemSplit != null) {
                        // Any earlier staged item is put back into its bag slot first, so the new
                        // pick never overwrites it.
                        Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                    }
                    GameScr.itemSplit = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                    Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
                }
            } else if (GameScr.isPaintBodyGem && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isTypeBody()) {
                if (GameScr.itemSplit != null) {
                    Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                }
                GameScr.itemSplit = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] = null;
            }
        } catch (Exception e) {
            // An exception here, such as an empty selected slot, shows the gem-removal dialog.
            GameCanvas.msgdlg.setInfo(mResources.gemRemoveInvalid, null, new Command1(mResources.ok, 2), null);
            GameCanvas.currentDialog = GameCanvas.msgdlg;
        }
    }

    public static void returnSplitItemToBag(GameScr screen) {
        Item tmp = GameScr.itemSplit;
        Char.getMyChar().inv.arrItemBag[tmp.indexUI] = tmp;
        GameScr.itemSplit = null;
        // Preview pieces from a plain split are new Items that are not in the bag, so they are
        // cleared. In refine, transfer, inlay and Tajima modes the list holds bag items and is
        // left staged.
        if (!GameScr.isPaintTinhluyen && !GameScr.isPaintDichChuyen && !GameScr.isPaintKhamNgoc && !GameScr.isPaintTajimaDestroy && GameScr.arrItemSplit != null) {
            for (int i = 0; i < GameScr.arrItemSplit.length; ++i) {
                GameScr.arrItemSplit[i] = null;
            }
        }
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void openAllFocusedItem() {
        // Only the focused item's template level is checked before work starts.
        Item item = ItemFocus.getItemFocus(3);
        if (item != null) {
            if (item.template.level > Char.getMyChar().clevel) {
                GameCanvas.msgdlg.setInfo(mResources.openLevelTooLow, null, new Command1(mResources.close, 1), null);
                GameCanvas.currentDialog = GameCanvas.msgdlg;
            } else {
                // Opening runs on a new thread through OpenAllItemTask, so this handler returns at
                // once.
                new Thread(new OpenAllItemTask(item)).start();
            }
        }
    }

    public static void throwFocusedItem() {
        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
            // Locked items are refused with an info line; an empty slot does nothing.
            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect].isLock) {
                InfoMe.addInfo(mResources.cannotThrowLocked);
            } else {
                ItemRequests.throwItem(Session_ME.getInstance(), GameScr.indexSelect);
            }
        }
    }

    public static void openSplitPanelMenu(GameScr screen) {
        MyVector menu = new MyVector();
        menu.addElement(screen.cmdSplitSelect);
        if (GameScr.itemSplit != null) {
            // The split entry (111031) appears only after an item has been staged.
            menu.addElement(new Command1(mResources.split, 111031));
        }
        GameCanvas.menu.startAt(menu);
    }

    public static void returnSplitSlotToBag(GameScr screen) {
        // The item comes from focus kind 44 while the cleared slot is indexSelect, so both must
        // refer to the same entry.
        Item swapItem = ItemFocus.getItemFocus(44);
        GameScr.arrItemSplit[GameScr.indexSelect] = null;
        Char.getMyChar().inv.arrItemBag[swapItem.indexUI] = swapItem;
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void returnPealSlotToBag(GameScr screen) {
        // Same pattern for the stone/crystal list, using focus kind 11.
        Item swapItem = ItemFocus.getItemFocus(11);
        GameScr.arrItemUpPeal[GameScr.indexSelect] = null;
        Char.getMyChar().inv.arrItemBag[swapItem.indexUI] = swapItem;
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void returnConvertResultToBag(GameScr screen) {
        // Slot 2 of the convert array is always the one returned, whatever indexSelect is.
        Item swapItem = GameScr.arrItemConvert[2];
        GameScr.arrItemConvert[2] = null;
        Char.getMyChar().inv.arrItemBag[swapItem.indexUI] = swapItem;
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void returnConvertSlotToBag(GameScr screen) {
        // The item is captured before its slot is cleared, so it can be restored at its own
        // indexUI.
        Item swapItem = GameScr.arrItemConvert[GameScr.indexSelect];
        GameScr.arrItemConvert[GameScr.indexSelect] = null;
        Char.getMyChar().inv.arrItemBag[swapItem.indexUI] = swapItem;
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void returnUpgradeSlotToBag(GameScr screen) {
        // Same pattern for the upgrade materials, using focus kind 10.
        Item swapItem = ItemFocus.getItemFocus(10);
        GameScr.arrItemUpGrade[GameScr.indexSelect] = null;
        Char.getMyChar().inv.arrItemBag[swapItem.indexUI] = swapItem;
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void returnUpgradeItemToBag(GameScr screen) {
        // The staged item must be present; a null itemUpGrade throws here.
        Item tmp = GameScr.itemUpGrade;
        Char.getMyChar().inv.arrItemBag[tmp.indexUI] = tmp;
        GameScr.itemUpGrade = null;
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void returnConvertSlotToBagKeepIndex(GameScr screen) {
        // Same effect as returnConvertSlotToBag; because swapItem is captured first, the order of
        // the two writes does not matter.
        Item swapItem = GameScr.arrItemConvert[GameScr.indexSelect];
        Char.getMyChar().inv.arrItemBag[swapItem.indexUI] = swapItem;
        GameScr.arrItemConvert[GameScr.indexSelect] = null;
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void returnGemSlotToBag(GameScr screen) {
        // Same pattern for inlay pieces in arrItemSplit, using focus kind 48.
        Item swapItem = ItemFocus.getItemFocus(48);
        GameScr.arrItemSplit[GameScr.indexSelect] = null;
        Char.getMyChar().inv.arrItemBag[swapItem.indexUI] = swapItem;
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void returnSellItemToBag(GameScr screen) {
        // Unlike the other return handlers, this one clears the commands but does not call
        // updateCommandForUI.
        Char.getMyChar().inv.arrItemBag[GameScr.itemSell.indexUI] = GameScr.itemSell;
        GameScr.itemSell = null;
        screen.center = null;
        screen.left = null;
    }

    public static void submitUpgradeItem() {
        // The dialog closes before the request, which carries the staged item, its materials and
        // the gold option.
        GameCanvas.endDialog();
        ItemRequests.upgradeItem(Session_ME.getInstance(), GameScr.itemUpGrade, GameScr.arrItemUpGrade, GameScr.isUpgradeGold);
    }
}
