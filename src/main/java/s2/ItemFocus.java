/*
 * Static helpers for the game screen's item panels. They return items staged in upgrade, split,
 * trade and similar panels to their bag slots, then hide every panel and reset selection and
 * commands. They also find the item under the cursor for a panel type, size the item grid, open
 * the item-info popup and request its details, and order the item-stand list. State is shared
 * through GameScr static fields and the GameScr instance passed in, so each result depends on
 * which isPaint flags, indices and arrays are set when the method runs. resetButton must read
 * those flags before it clears them, and updateItemInfo sets itemFocus and the info-panel fields
 * that the screen paints afterwards.
 */
package s2;

/**
 * Resets and updates item actions / item info panels.
 */
public final class ItemFocus {
    /**
     * Every member is static; the private constructor keeps the class from being instantiated.
     */
    private ItemFocus() {
    }

    /**
     * Closes whatever panel is open and returns the screen to its idle command layout. Items that
     * a panel moved out of the bag into a staging slot are written back at their own indexUI, so
     * each staged Item carries the bag position it came from. This restore must run before the
     * flags are cleared further down, because each restore branch is chosen by one of those flags.
     */
    static void resetButton(GameScr gs) {
        int i;
        int index;
        // Items are restored only when the bag array exists; the panel closing and command reset
        // after this block run in every case.
        if (Char.getMyChar().inv.arrItemBag != null) {
            // The pearl and stone panels stage into arrItemUpPeal. Null slots are skipped, so a
            // half-filled staging array restores only the items actually placed.
            if ((gs.isPaintUpPearl || gs.isPaintLuyenThach) && gs.arrItemUpPeal != null) {
                for (i = 0; i < gs.arrItemUpPeal.length; i++) {
                    if (gs.arrItemUpPeal[i] != null) {
                        index = gs.arrItemUpPeal[i].indexUI;
                        Char.getMyChar().inv.arrItemBag[index] = gs.arrItemUpPeal[i];
                        gs.arrItemUpPeal[i] = null;
                    }
                }
            }

            // The upgrade panel holds one main item plus material slots, and both go back. For
            // example, an item staged from bag slot 7 has indexUI 7 and is written to
            // arrItemBag[7], replacing whatever that slot holds now.
            if (gs.isPaintUpGrade) {
                if (gs.itemUpGrade != null) {
                    index = gs.itemUpGrade.indexUI;
                    Char.getMyChar().inv.arrItemBag[index] = gs.itemUpGrade;
                    gs.itemUpGrade = null;
                }
                if (gs.arrItemUpGrade != null) {
                    for (i = 0; i < gs.arrItemUpGrade.length; i++) {
                        if (gs.arrItemUpGrade[i] != null) {
                            index = gs.arrItemUpGrade[i].indexUI;
                            Char.getMyChar().inv.arrItemBag[index] = gs.arrItemUpGrade[i];
                            gs.arrItemUpGrade[i] = null;
                        }
                    }
                }
            }

            // GiaoDo uses three staging places at once: the upgrade slot, the split slot and the
            // upgrade material array.
            if (gs.isPaintGiaoDo) {
                if (gs.itemUpGrade != null) {
                    index = gs.itemUpGrade.indexUI;
                    Char.getMyChar().inv.arrItemBag[index] = gs.itemUpGrade;
                    gs.itemUpGrade = null;
                }
                if (gs.itemSplit != null) {
                    index = gs.itemSplit.indexUI;
                    Char.getMyChar().inv.arrItemBag[index] = gs.itemSplit;
                    gs.itemSplit = null;
                }
                if (gs.arrItemUpGrade != null) {
                    for (i = 0; i < gs.arrItemUpGrade.length; i++) {
                        if (gs.arrItemUpGrade[i] != null) {
                            index = gs.arrItemUpGrade[i].indexUI;
                            Char.getMyChar().inv.arrItemBag[index] = gs.arrItemUpGrade[i];
                            gs.arrItemUpGrade[i] = null;
                        }
                    }
                }
            }

            // GotNgoc restores its upgrade array here and its split array further down, so both
            // are emptied when that flag is set.
            if (gs.isPaintGotNgoc && gs.arrItemUpGrade != null) {
                for (i = 0; i < gs.arrItemUpGrade.length; i++) {
                    if (gs.arrItemUpGrade[i] != null) {
                        index = gs.arrItemUpGrade[i].indexUI;
                        Char.getMyChar().inv.arrItemBag[index] = gs.arrItemUpGrade[i];
                        gs.arrItemUpGrade[i] = null;
                    }
                }
            }

            // Auction sale stages a single item in itemSell.
            if (gs.isPaintAuctionSale && gs.itemSell != null) {
                index = gs.itemSell.indexUI;
                Char.getMyChar().inv.arrItemBag[index] = gs.itemSell;
                gs.itemSell = null;
            }

            if (gs.isPaintConvert && gs.arrItemConvert != null) {
                for (i = 0; i < gs.arrItemConvert.length; i++) {
                    if (gs.arrItemConvert[i] != null) {
                        index = gs.arrItemConvert[i].indexUI;
                        Char.getMyChar().inv.arrItemBag[index] = gs.arrItemConvert[i];
                        gs.arrItemConvert[i] = null;
                    }
                }
            }

            // Four panels share itemSplit and arrItemSplit. For the split panel alone, the array
            // entries are only set to null; the other three panels write each entry back to the
            // bag first.
            if (gs.isPaintSplit || gs.isPaintDichChuyen || gs.isPaintTinhluyen || gs.isPaintKhamNgoc) {
                if (gs.itemSplit != null) {
                    index = gs.itemSplit.indexUI;
                    Char.getMyChar().inv.arrItemBag[index] = gs.itemSplit;
                    gs.itemSplit = null;
                }
                if (gs.arrItemSplit != null) {
                    for (i = 0; i < gs.arrItemSplit.length; i++) {
                        if (gs.arrItemSplit[i] != null) {
                            if (gs.isPaintTinhluyen || gs.isPaintDichChuyen || gs.isPaintKhamNgoc) {
                                index = gs.arrItemSplit[i].indexUI;
                                Char.getMyChar().inv.arrItemBag[index] = gs.arrItemSplit[i];
                            }
                            gs.arrItemSplit[i] = null;
                        }
                    }
                }
            }

            // Tajima destroy clears every staged entry without placing anything in the bag.
            if (gs.isPaintTajimaDestroy && gs.arrItemSplit != null) {
                for (i = 0; i < gs.arrItemSplit.length; i++) {
                    gs.arrItemSplit[i] = null;
                }
            }

            if (gs.isPaintGotNgoc && gs.arrItemSplit != null) {
                for (i = 0; i < gs.arrItemSplit.length; i++) {
                    if (gs.arrItemSplit[i] != null) {
                        index = gs.arrItemSplit[i].indexUI;
                        Char.getMyChar().inv.arrItemBag[index] = gs.arrItemSplit[i];
                        gs.arrItemSplit[i] = null;
                    }
                }
            }

            // LuyenNgoc works through the trade fields. The info dialog is hidden, any positive
            // tradeXu is added back to inv.xu, and the player's own offered items return to the
            // bag. The other side's list, arrItemTradeOrder, is only emptied.
            if (gs.isPaintLuyenNgoc) {
                InfoDlg.hide();
                if (gs.tradeXu > 0) {
                    Char.getMyChar().inv.xu += gs.tradeXu;
                }
                if (gs.arrItemTradeMe != null) {
                    for (i = 0; i < gs.arrItemTradeMe.length; i++) {
                        if (gs.arrItemTradeMe[i] != null) {
                            index = gs.arrItemTradeMe[i].indexUI;
                            Char.getMyChar().inv.arrItemBag[index] = gs.arrItemTradeMe[i];
                            gs.arrItemTradeMe[i] = null;
                        }
                    }
                }
                if (gs.arrItemTradeOrder != null) {
                    for (i = 0; i < gs.arrItemTradeOrder.length; i++) {
                        gs.arrItemTradeOrder[i] = null;
                    }
                }
            }

            // Thao ngoc and the gem panel each stage one item in itemSplit.
            if ((gs.isPaintThaoNgoc || GameScr.isPaintGemPanel) && gs.itemSplit != null) {
                index = gs.itemSplit.indexUI;
                Char.getMyChar().inv.arrItemBag[index] = gs.itemSplit;
                gs.itemSplit = null;
            }
        }

        // These flags are read here, before the clearing below, so closeTrade runs only if the
        // auto or trade panel was open.
        if (GameScr.isPaintAuto || GameScr.isPaintTrade) {
            Char.closeTrade();
        }

        // For LuyenNgoc a cancel goes out over the current session. It has to come before
        // isPaintLuyenNgoc is cleared further down, or this check would never be true.
        if (gs.isPaintLuyenNgoc) {
            TradeRequests.cancelTrade(Session_ME.getInstance());
        }
        // From here on the menu, chat field and every panel flag are reset, whichever panel was
        // open.
        GameCanvas.menu.showMenu = false;
        ChatTextField.gI().tfChat.setText("");
        ChatTextField.gI().isShow = false;
        ChatTextField.gI().cmdChat = null;
        // On touch screens the command bar is left as it is; only key-driven devices hide it.
        if (!GameCanvas.isTouch) {
            GameScr.isPaintCmdBar = false;
        }
        GameScr.isPaintMenuPanel = false;
        GameScr.isPaintHelpPanel = false;
        gs.isPaintSortMenu = false;
        GameScr.isPaintInputPanel = false;
        GameScr.isPaintAuto = false;
        // The old value is captured before clearing, so the hook is told whether the info panel
        // was actually open and not only that it is closed now.
        boolean infoMeWasOpen = GameScr.isPaintInfoMe;
        GameScr.isPaintInfoMe = false;
        InfoMePanelHook.fireClosed(infoMeWasOpen);
        GameScr.isPaintItemInfo = false;
        GameScr.isPaintTask = false;
        GameScr.isPaintTeam = false;
        GameScr.isPaintMessage = false;
        GameScr.isPaintClan = false;
        GameScr.isPaintLuckySpin = false;
        GameScr.isPaintTopPanel = false;
        GameScr.isPaintCharInMap = false;
        GameScr.isPaintFindTeam = false;
        GameScr.isPaintFriend = false;
        GameScr.isPaintAuctionBuy = false;
        GameScr.isPaintList = false;
        GameScr.isPaintPartyPanel = false;
        GameScr.isPaintEnemies = false;
        GameScr.isPaintAlert = false;
        GameScr.isPaintLucky_Draw = false;
        gs.scrollOffset = 0;
        GameScr.isPaintStore = false;
        GameScr.isPaintEliteShop = false;
        GameScr.isPaintNonNam = false;
        GameScr.isPaintNonNu = false;
        GameScr.isPaintAoNam = false;
        GameScr.isPaintAoNu = false;
        GameScr.isPaintGangTayNam = false;
        GameScr.isPaintGangTayNu = false;
        GameScr.isPaintQuanNam = false;
        GameScr.isPaintQuanNu = false;
        GameScr.isPaintGiayNam = false;
        GameScr.isPaintGiayNu = false;
        GameScr.isPaintLien = false;
        GameScr.isPaintNhan = false;
        GameScr.isPaintNgocBoi = false;
        GameScr.isPaintPhu = false;
        GameScr.isPaintWeapon = false;
        GameScr.isPaintStack = false;
        GameScr.isPaintStackLock = false;
        GameScr.isPaintGrocery = false;
        GameScr.isPaintGroceryLock = false;
        GameScr.isPaintUpGrade = false;
        GameScr.isPaintAuctionSale = false;
        GameScr.isPaintConvert = false;
        GameScr.isPaintDichChuyen = false;
        GameScr.isPaintTinhluyen = false;
        GameScr.isPaintTajimaDestroy = false;
        GameScr.isPaintSplit = false;
        GameScr.isPaintLuyenNgoc = false;
        GameScr.isPaintLuyenThach = false;
        GameScr.isPaintUpPearl = false;
        GameScr.isPaintBox = false;
        GameScr.isPaintTrade = false;
        GameScr.isPaintGiaoDo = false;
        GameScr.isPaintKhamNgoc = false;
        GameScr.isPaintGotNgoc = false;
        GameScr.isPaintThaoNgoc = false;
        GameScr.isPaintGemPanel = false;
        // The menu, tab and scroll indices go back to 0 and sortSelect and indexRow to -1, so a
        // panel opened next starts from its first entry.
        GameScr.indexMenu = 0;
        GameScr.indexSelect = 0;
        gs.sortSelect = -1;
        GameScr.indexRow = -1;
        GameScr.indexSubTab = 0;
        GameScr.indexTitle = 0;
        gs.scrollIndex = 0;
        gs.scrollOffset = 0;
        // The soft keys return to the screen's defaults and any panel commands are dropped. center
        // stays empty unless the revive case below sets it.
        gs.left = gs.cmdDefaultLeft;
        gs.right = gs.cmdDefaultRight;
        gs.cmdPanelLeft = null;
        gs.cmdPanelRight = null;
        gs.center = null;
        // When HP is 0 or below, or statusMe is 14 or 5, the revive command takes the center slot
        // so it is offered as soon as the panels close. On large screens its caption is blanked.
        if (Char.getMyChar().cHp <= 0 || Char.getMyChar().statusMe == 14 || Char.getMyChar().statusMe == 5) {
            if (GameCanvas.isLargeScreen) {
                gs.cmdRevive.caption = "";
            }
            gs.center = gs.cmdRevive;
        }
        GameScr.panelList.clear();
    }

    /**
     * Returns the item under the cursor for panel type index, using GameScr.indexSelect as the
     * slot. It returns null when the selection is negative, when the type has no item list, or
     * when the slot is out of range. Shop and equipment lists check the length first. Bag, box,
     * body, upgrade, pearl and split lookups rely on the catch instead: an out-of-range index or a
     * null array throws, and the method returns null.
     */
    static Item getItemFocus(int index) {
        try {
            if (GameScr.indexSelect < 0) {
                return null;
            }
            switch (index) {
            case 2:
                if (GameScr.arrItemWeapon.length > GameScr.indexSelect) {
                    return GameScr.arrItemWeapon[GameScr.indexSelect];
                }
                return null;
            case 3:
                return Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
            case 4:
                return Char.getMyChar().inv.arrItemBox[GameScr.indexSelect];
            case 5:
                // Body slots are offset by indextabTrangbi, so with indextabTrangbi 8 and
                // indexSelect 2 the item read is arrItemBody[10]. The array belongs to
                // currentCharViewInfo, which can be a character other than the player's own.
                return GameScr.currentCharViewInfo.arrItemBody[GameScr.indexSelect + GameScr.indextabTrangbi];
            case 6:
                if (GameScr.arrItemStack.length > GameScr.indexSelect) {
                    return GameScr.arrItemStack[GameScr.indexSelect];
                }
                return null;
            case 7:
                if (GameScr.arrItemStackLock.length > GameScr.indexSelect) {
                    return GameScr.arrItemStackLock[GameScr.indexSelect];
                }
                return null;
            case 8:
                if (GameScr.arrItemGrocery.length > GameScr.indexSelect) {
                    return GameScr.arrItemGrocery[GameScr.indexSelect];
                }
                return null;
            case 9:
                if (GameScr.arrItemGroceryLock.length > GameScr.indexSelect) {
                    return GameScr.arrItemGroceryLock[GameScr.indexSelect];
                }
                return null;
            case 10:
                return GameScr.arrItemUpGrade[GameScr.indexSelect];
            case 11:
                return GameScr.arrItemUpPeal[GameScr.indexSelect];
            // These listed types and any unknown type fall through to default and return null.
            case 12:
            case 13:
            case 30:
            case 31:
            case 33:
            default:
                return null;
            case 14:
                if (GameScr.arrItemStore.length > GameScr.indexSelect) {
                    return GameScr.arrItemStore[GameScr.indexSelect];
                }
                return null;
            case 15:
                if (GameScr.arrItemBook.length > GameScr.indexSelect) {
                    return GameScr.arrItemBook[GameScr.indexSelect];
                }
                return null;
            case 16:
                if (GameScr.arrItemLien.length > GameScr.indexSelect) {
                    return GameScr.arrItemLien[GameScr.indexSelect];
                }
                return null;
            case 17:
                if (GameScr.arrItemNhan.length > GameScr.indexSelect) {
                    return GameScr.arrItemNhan[GameScr.indexSelect];
                }
                return null;
            case 18:
                if (GameScr.arrItemNgocBoi.length > GameScr.indexSelect) {
                    return GameScr.arrItemNgocBoi[GameScr.indexSelect];
                }
                return null;
            case 19:
                if (GameScr.arrItemPhu.length > GameScr.indexSelect) {
                    return GameScr.arrItemPhu[GameScr.indexSelect];
                }
                return null;
            case 20:
                if (GameScr.arrItemNonNam.length > GameScr.indexSelect) {
                    return GameScr.arrItemNonNam[GameScr.indexSelect];
                }
                return null;
            case 21:
                if (GameScr.arrItemNonNu.length > GameScr.indexSelect) {
                    return GameScr.arrItemNonNu[GameScr.indexSelect];
                }
                return null;
            case 22:
                if (GameScr.arrItemAoNam.length > GameScr.indexSelect) {
                    return GameScr.arrItemAoNam[GameScr.indexSelect];
                }
                return null;
            case 23:
                if (GameScr.arrItemAoNu.length > GameScr.indexSelect) {
                    return GameScr.arrItemAoNu[GameScr.indexSelect];
                }
                return null;
            case 24:
                if (GameScr.arrItemGangTayNam.length > GameScr.indexSelect) {
                    return GameScr.arrItemGangTayNam[GameScr.indexSelect];
                }
                return null;
            case 25:
                if (GameScr.arrItemGangTayNu.length > GameScr.indexSelect) {
                    return GameScr.arrItemGangTayNu[GameScr.indexSelect];
                }
                return null;
            case 26:
                if (GameScr.arrItemQuanNam.length > GameScr.indexSelect) {
                    return GameScr.arrItemQuanNam[GameScr.indexSelect];
                }
                return null;
            case 27:
                if (GameScr.arrItemQuanNu.length > GameScr.indexSelect) {
                    return GameScr.arrItemQuanNu[GameScr.indexSelect];
                }
                return null;
            case 28:
                if (GameScr.arrItemGiayNam.length > GameScr.indexSelect) {
                    return GameScr.arrItemGiayNam[GameScr.indexSelect];
                }
                return null;
            case 29:
                if (GameScr.arrItemGiayNu.length > GameScr.indexSelect) {
                    return GameScr.arrItemGiayNu[GameScr.indexSelect];
                }
                return null;
            case 32:
                if (GameScr.arrItemFashion.length > GameScr.indexSelect) {
                    return GameScr.arrItemFashion[GameScr.indexSelect];
                }
                return null;
            case 34:
                if (GameScr.arrItemClanShop.length > GameScr.indexSelect) {
                    return GameScr.arrItemClanShop[GameScr.indexSelect];
                }
                return null;
            case 35:
                if (GameScr.arrItemElites.length > GameScr.indexSelect) {
                    return GameScr.arrItemElites[GameScr.indexSelect];
                }
                return null;
            // Type 43 reads the same pearl array as 11, 47 the same upgrade array as 10, and 44 to
            // 46 and 48 all read the split array.
            case 43:
                return GameScr.arrItemUpPeal[GameScr.indexSelect];
            case 44:
            case 45:
            case 46:
                return GameScr.arrItemSplit[GameScr.indexSelect];
            case 47:
                return GameScr.arrItemUpGrade[GameScr.indexSelect];
            case 48:
                return GameScr.arrItemSplit[GameScr.indexSelect];
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Counts the grid cells to draw for the active panel. The active list's length is rounded up
     * to a whole number of rows of itemsPerRow, then adjusted for bag, box and forge panels, with
     * a floor of 30 otherwise. For example, 13 store items at 5 per row give 13 % 5 = 3, so (13 /
     * 5 + 1) * 5 = 15 cells, which the floor then raises to 30.
     */
    static int getPaddedItemSlotCount() {
        int count = 0;
        // The try covers a null array or itemsPerRow of 0. Either one throws, count keeps its last
        // value (0 if nothing was assigned yet), and the fixed sizes and floor below still apply.
        try {
            if (GameScr.isPaintEliteShop) {
                count = GameScr.arrItemElites.length % GameScr.itemsPerRow == 0
                        ? GameScr.arrItemElites.length
                        : (GameScr.arrItemElites.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else if (GameScr.isPaintStore) {
                // In the store, indexMenu picks the list: 0 is arrItemStore, 1 arrItemBook, 2
                // arrItemFashion. Any other tab leaves count at 0 before the floor.
                if (GameScr.indexMenu == 0) {
                    count = GameScr.arrItemStore.length % GameScr.itemsPerRow == 0
                            ? GameScr.arrItemStore.length
                            : (GameScr.arrItemStore.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
                } else if (GameScr.indexMenu == 1) {
                    count = GameScr.arrItemBook.length % GameScr.itemsPerRow == 0
                            ? GameScr.arrItemBook.length
                            : (GameScr.arrItemBook.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
                } else if (GameScr.indexMenu == 2) {
                    count = GameScr.arrItemFashion.length % GameScr.itemsPerRow == 0
                            ? GameScr.arrItemFashion.length
                            : (GameScr.arrItemFashion.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
                }
            } else if (GameScr.isPaintNonNam) {
                count = GameScr.arrItemNonNam.length % GameScr.itemsPerRow == 0
                        ? GameScr.arrItemNonNam.length
                        : (GameScr.arrItemNonNam.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else if (GameScr.isPaintNonNu) {
                count = GameScr.arrItemNonNu.length % GameScr.itemsPerRow == 0
                        ? GameScr.arrItemNonNu.length
                        : (GameScr.arrItemNonNu.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else if (GameScr.isPaintAoNam) {
                count = GameScr.arrItemAoNam.length % GameScr.itemsPerRow == 0
                        ? GameScr.arrItemAoNam.length
                        : (GameScr.arrItemAoNam.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else if (GameScr.isPaintAoNu) {
                count = GameScr.arrItemAoNu.length % GameScr.itemsPerRow == 0
                        ? GameScr.arrItemAoNu.length
                        : (GameScr.arrItemAoNu.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else if (GameScr.isPaintGangTayNam) {
                count = GameScr.arrItemGangTayNam.length % GameScr.itemsPerRow == 0
                        ? GameScr.arrItemGangTayNam.length
                        : (GameScr.arrItemGangTayNam.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else if (GameScr.isPaintGangTayNu) {
                count = GameScr.arrItemGangTayNu.length % GameScr.itemsPerRow == 0
                        ? GameScr.arrItemGangTayNu.length
                        : (GameScr.arrItemGangTayNu.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else if (GameScr.isPaintQuanNam) {
                count = GameScr.arrItemQuanNam.length % GameScr.itemsPerRow == 0
                        ? GameScr.arrItemQuanNam.length
                        : (GameScr.arrItemQuanNam.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else if (GameScr.isPaintQuanNu) {
                count = GameScr.arrItemQuanNu.length % GameScr.itemsPerRow == 0
                        ? GameScr.arrItemQuanNu.length
                        : (GameScr.arrItemQuanNu.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else if (GameScr.isPaintGiayNam) {
                count = GameScr.arrItemGiayNam.length % GameScr.itemsPerRow == 0
                        ? GameScr.arrItemGiayNam.length
                        : (GameScr.arrItemGiayNam.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else if (GameScr.isPaintGiayNu) {
                count = GameScr.arrItemGiayNu.length % GameScr.itemsPerRow == 0
                        ? GameScr.arrItemGiayNu.length
                        : (GameScr.arrItemGiayNu.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else if (GameScr.isPaintLien) {
                count = GameScr.arrItemLien.length % GameScr.itemsPerRow == 0
                        ? GameScr.arrItemLien.length
                        : (GameScr.arrItemLien.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else if (GameScr.isPaintNhan) {
                count = GameScr.arrItemNhan.length % GameScr.itemsPerRow == 0
                        ? GameScr.arrItemNhan.length
                        : (GameScr.arrItemNhan.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else if (GameScr.isPaintNgocBoi) {
                count = GameScr.arrItemNgocBoi.length % GameScr.itemsPerRow == 0
                        ? GameScr.arrItemNgocBoi.length
                        : (GameScr.arrItemNgocBoi.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else if (GameScr.isPaintPhu) {
                count = GameScr.arrItemPhu.length % GameScr.itemsPerRow == 0
                        ? GameScr.arrItemPhu.length
                        : (GameScr.arrItemPhu.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else if (GameScr.isPaintWeapon) {
                count = GameScr.arrItemWeapon.length % GameScr.itemsPerRow == 0
                        ? GameScr.arrItemWeapon.length
                        : (GameScr.arrItemWeapon.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else if (GameScr.isPaintStack) {
                count = GameScr.arrItemStack.length % GameScr.itemsPerRow == 0
                        ? GameScr.arrItemStack.length
                        : (GameScr.arrItemStack.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else if (GameScr.isPaintStackLock) {
                count = GameScr.arrItemStackLock.length % GameScr.itemsPerRow == 0
                        ? GameScr.arrItemStackLock.length
                        : (GameScr.arrItemStackLock.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else if (GameScr.isPaintGrocery) {
                count = GameScr.arrItemGrocery.length % GameScr.itemsPerRow == 0
                        ? GameScr.arrItemGrocery.length
                        : (GameScr.arrItemGrocery.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else if (GameScr.isPaintGroceryLock) {
                count = GameScr.arrItemGroceryLock.length % GameScr.itemsPerRow == 0
                        ? GameScr.arrItemGroceryLock.length
                        : (GameScr.arrItemGroceryLock.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            }
            // These two checks sit outside the else-if chain, so they override any count set
            // above. The box panel uses the box size, and menu 1 outside the store uses the full
            // bag size.
            if (GameScr.isPaintBox) {
                count = Char.getMyChar().inv.arrItemBox.length;
            }
            if (GameScr.indexMenu == 1 && !GameScr.isPaintStore) {
                count = Char.getMyChar().inv.arrItemBag.length;
            }
        } catch (Exception e) {
        }
        // Forge-style panels on menu 0 get fixed grids of 24 or 18 cells whatever the list sizes,
        // even though both are below 30. Every other case is raised to at least 30, so a 42-slot
        // bag stays 42 while a 7-item shop becomes 30.
        if (((GameScr.isPaintUpPearl || GameScr.isPaintLuyenThach)
                || (GameScr.isPaintSplit || GameScr.isPaintTinhluyen)
                || (GameScr.isPaintTajimaDestroy || GameScr.isPaintDichChuyen)
                || GameScr.isPaintKhamNgoc) && GameScr.indexMenu == 0) {
            count = 24;
        } else if ((GameScr.isPaintGiaoDo || GameScr.isPaintUpGrade
                || GameScr.isPaintConvert) && GameScr.indexMenu == 0) {
            count = 18;
        } else if (count < 30) {
            count = 30;
        }
        return count;
    }

    /**
     * Opens the info popup for item and, when its expires is 0, asks for its details. A null item
     * leaves every field untouched. The popup is 120 by 120, or 18 taller on small touch screens,
     * and its scroll and row state are reset so it starts at the top.
     */
    static void updateItemInfo(GameScr gs, int typeui, Item item) {
        if (item == null) {
            return;
        }
        gs.itemFocus = item;
        GameScr.inforW = 120;
        GameScr.inforH = 120;
        if (GameCanvas.isTouch && !GameCanvas.isLargeScreen) {
            GameScr.inforH += 18;
        }
        GameScr.isPaintItemInfo = true;
        GameScr.scrInfo.clear();
        GameScr.indexRow = 0;
        // expires of 0 is the only case that sends requests here; any other value opens the popup
        // with no request sent.
        if (item.expires == 0L) {
            // On these forge and gem panels an extra request uses the item's own typeUI. The
            // branch below then sends a second request as well, so one call can send two requests.
            if ((GameScr.isPaintTinhluyen || GameScr.isPaintDichChuyen)
                    || (GameScr.isPaintTajimaDestroy || GameScr.isPaintKhamNgoc)
                    || (GameScr.isPaintGiaoDo || GameScr.isPaintGemPanel || GameScr.isPaintThaoNgoc)) {
                InventoryRequests.requestItemInfo(Session_ME.getInstance(), item.typeUI, item.indexUI);
            }
            // Auction items are looked up by auctionId. Otherwise the request depends on whose
            // character is being viewed: the player's own uses the caller's typeui, and another
            // player's uses that player's charID.
            if (GameScr.isPaintAuctionBuy) {
                InventoryRequests.requestItemAuction(Session_ME.getInstance(), item.auctionId);
            } else if (GameScr.currentCharViewInfo.charID == Char.getMyChar().charID) {
                InventoryRequests.requestItemInfo(Session_ME.getInstance(), typeui, item.indexUI);
            } else {
                InventoryRequests.requestItemPlayer(
                        Session_ME.getInstance(),
                        GameScr.currentCharViewInfo.charID,
                        item.indexUI);
            }
        }
        if (typeui == 5) {
            Char.getMyChar().updateKickOption();
        }
        // Key-driven devices, large touch screens, InfoMe on menus 1 to 3 and the clan panel on
        // menu 0 give the popup the single center command cmdItemInfo and drop both soft keys.
        // Small touch screens in other panels keep their current left and right commands.
        if (!GameCanvas.isTouch
                || (GameCanvas.isTouch && GameCanvas.isLargeScreen)
                || (GameScr.isPaintInfoMe
                        && GameScr.indexMenu > 0
                        && GameScr.indexMenu < 4)
                || (GameScr.isPaintClan && GameScr.indexMenu == 0)) {
            gs.center = gs.cmdItemInfo;
            gs.right = null;
            gs.left = null;
        }
        GameCanvas.resetKeyPressed();
        GameCanvas.resetKeyHold();
    }

    /**
     * Reorders arrItemStands in place when any of sortPrice, sortName or sortLevel is non-zero; 0
     * turns that key off, and 1 and 2 pick opposite directions. Each pair i<j is compared and
     * swapped directly, an exchange sort with O(n^2) comparisons. Every entry and its
     * item.template must be non-null, since no NullPointerException is caught here.
     */
    static void sortItemStands(GameScr gs) {
        if (gs.sortLevel != 0 || gs.sortPrice != 0 || gs.sortName != 0) {
            for (int i = 0; i < GameScr.arrItemStands.length - 1; i++) {
                for (int j = i + 1; j < GameScr.arrItemStands.length; j++) {
                    // Price 1 swaps when the earlier entry is cheaper, giving highest price first;
                    // price 2 gives lowest first. With prices [5, 9, 3] and sortPrice 1, i=0 swaps
                    // with 9 to give [9, 5, 3], and no later pair swaps.
                    if (gs.sortPrice == 1) {
                        if (GameScr.arrItemStands[i].price < GameScr.arrItemStands[j].price) {
                            ItemStands arr = GameScr.arrItemStands[i];
                            GameScr.arrItemStands[i] = GameScr.arrItemStands[j];
                            GameScr.arrItemStands[j] = arr;
                        }
                    } else if (gs.sortPrice == 2
                            && GameScr.arrItemStands[i].price > GameScr.arrItemStands[j].price) {
                        ItemStands arr = GameScr.arrItemStands[i];
                        GameScr.arrItemStands[i] = GameScr.arrItemStands[j];
                        GameScr.arrItemStands[j] = arr;
                    }

                    // Name 1 puts names in ascending String.compareTo order, which is
                    // case-sensitive and compares UTF-16 code units; name 2 gives descending
                    // order. Equal names are never swapped.
                    if (gs.sortName == 1) {
                        if (!GameScr.arrItemStands[i].item.template.name
                                .equals(GameScr.arrItemStands[j].item.template.name)
                                && GameScr.arrItemStands[i].item.template.name
                                        .compareTo(GameScr.arrItemStands[j].item.template.name)
                                        > 0) {
                            ItemStands arr = GameScr.arrItemStands[i];
                            GameScr.arrItemStands[i] = GameScr.arrItemStands[j];
                            GameScr.arrItemStands[j] = arr;
                        }
                    } else if (gs.sortName == 2
                            && !GameScr.arrItemStands[i].item.template.name
                                    .equals(GameScr.arrItemStands[j].item.template.name)
                            && GameScr.arrItemStands[i].item.template.name
                                    .compareTo(GameScr.arrItemStands[j].item.template.name)
                                    < 0) {
                        ItemStands arr = GameScr.arrItemStands[i];
                        GameScr.arrItemStands[i] = GameScr.arrItemStands[j];
                        GameScr.arrItemStands[j] = arr;
                    }

                    // Level 1 puts the highest level first and level 2 the lowest. All three keys
                    // run on the same pair in turn, so with several keys on, a later key can swap
                    // back a pair an earlier key just ordered. Whenever the levels differ, the
                    // pair leaves this step in level order, whatever price and name did.
                    if (gs.sortLevel == 1) {
                        if (GameScr.arrItemStands[i].item.template.level
                                < GameScr.arrItemStands[j].item.template.level) {
                            ItemStands arr = GameScr.arrItemStands[i];
                            GameScr.arrItemStands[i] = GameScr.arrItemStands[j];
                            GameScr.arrItemStands[j] = arr;
                        }
                    } else if (gs.sortLevel == 2
                            && GameScr.arrItemStands[i].item.template.level
                                    > GameScr.arrItemStands[j].item.template.level) {
                        ItemStands arr = GameScr.arrItemStands[i];
                        GameScr.arrItemStands[i] = GameScr.arrItemStands[j];
                        GameScr.arrItemStands[j] = arr;
                    }
                }
            }
        }
    }
}
