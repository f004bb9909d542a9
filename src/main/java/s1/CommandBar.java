/*
 * Builds the soft-key commands (left, center and right) for the game screen's popups and moves the
 * selection in response to keys and pointer input. Each call of updateCommandBar works only while
 * a UI popup is shown and no dialog is open. It first handles the tab header (indexTitle 0) and
 * tab switching, then the content area (indexTitle above 0) with navigation specific to each
 * screen, then pointer input, and it ends by clearing the key state. Whenever the selection
 * changes it calls updateCommandForUI, which clears the left and center commands and rebuilds them
 * from the GameScr screen flags, the tab (indexMenu), the area (indexTitle) and the cell
 * (indexSelect). updateMenuCommands does the same for the character menu tabs and also sets the
 * right command. All three share static GameScr state, so the indices must be written before a
 * rebuild is called.
 */
package s1;

/**
 * Holds only static helpers that take the GameScr instance whose left, center and right fields
 * they fill; the private constructor keeps the class from being instantiated.
 */
public final class CommandBar {
    private CommandBar() {
    }

    /**
     * Runs one pass of input handling for the open popup: key navigation first, then the touch
     * block, then a final clear of key state. The clear means a key press is acted on in one pass
     * only, and that is why the touch-only branches and the key branches never see the same press
     * twice. Commands are rebuilt through updateCommandForUI each time an index changes, so the
     * soft keys follow the selection within the same pass.
     */
    static void updateCommandBar(GameScr gameScr) {
        // Nothing runs while a dialog is up or no popup is painted. In that case the key state is
        // also left uncleared here, because the clear at the end sits inside this guard.
        if (GameCanvas.currentDialog == null
                && GameScr.isPaintUI()) {
            // indexTitle 0 means the tab header row has focus. Both command slots are wiped on
            // every pass, so the flag checks below can only add commands, and a command shows only
            // while its condition still holds.
            if (GameScr.indexTitle == 0) {
                gameScr.center = null;
                gameScr.left = null;
                // The lucky spin screen has no header commands and no tab switching, so the whole
                // header block is skipped for it.
                if (!GameScr.isPaintLuckySpin) {
                    // The box screen uses the same label on both tabs, but tab 0 and tab 1 get
                    // different command ids, so the action taken depends on which tab is showing.
                    if (GameScr.isPaintBox) {
                        if (GameScr.indexMenu == 0) {
                            gameScr.left = new Command1(mResources.boxMenuLabel, 11115);
                        } else if (GameScr.indexMenu == 1) {
                            gameScr.left = new Command1(mResources.boxMenuLabel, 11116);
                        }
                    } else if (GameScr.indexMenu == 1 && GameScr.isPaintLuyenNgoc && gameScr.luyenNgocState == 0) {
                        gameScr.left = gameScr.cmdLuyenNgocBag;
                    } else if (GameScr.indexMenu == 1
                            && !GameScr.isPaintStore
                            && !GameScr.isPaintEliteShop
                            && !GameScr.isPaintUpPearl
                            && !GameScr.isPaintLuyenThach
                            && !GameScr.isPaintUpGrade
                            && !GameScr.isPaintConvert
                            && !GameScr.isPaintSplit
                            && !GameScr.isPaintTinhluyen
                            && !GameScr.isPaintTajimaDestroy
                            && !GameScr.isPaintDichChuyen
                            && !GameScr.isPaintLuyenNgoc
                            && !GameScr.isPaintAuctionBuy
                            && !GameScr.isPaintAuctionSale
                            && !GameScr.isPaintKhamNgoc
                            && !GameScr.isPaintGiaoDo
                            && !GameScr.isPaintGotNgoc
                            && !GameScr.isPaintThaoNgoc
                            && !GameScr.isPaintGemExtract) {
                        gameScr.left = new Command1(mResources.emptyActionLabel, 110221);
                    }
                    // The LuyenThach action is enabled from the header only on tab 0, after
                    // counting what lies in the arrItemUpPeal slots.
                    if (GameScr.isPaintLuyenThach && GameScr.indexMenu == 0) {
                        // n counts template id 455, n2 counts id 456, n3 counts items of template
                        // type 26, and n4 keeps the template id of the last type-26 item seen in
                        // slot order.
                        int n = 0;
                        int n2 = 0;
                        int n3 = 0;
                        int n4 = 0;
                        for (int i = 0; i < GameScr.arrItemUpPeal.length; ++i) {
                            Item item;
                            if ((item = GameScr.arrItemUpPeal[i]) != null) {
                                // The checks are an else-if chain, so each item adds to exactly
                                // one counter. An item with id 455 is never counted as type 26,
                                // even if its type were 26.
                                if (item.template.id == 455) {
                                    ++n;
                                } else if (item.template.id == 456) {
                                    ++n2;
                                } else if (item.template.type == 26) {
                                    ++n3;
                                    n4 = item.template.id;
                                }
                            }
                        }
                        // Worked example: three items with id 455 plus one type-26 item whose id
                        // is 10 give n=3, n3=1, n4=10, which matches the third clause and enables
                        // the action. Nine items with id 456 and nothing else give n2=9 and also
                        // enable it. Two type-26 items make n3=2, which fails both mixed clauses.
                        if (n >= 9
                                || n2 >= 9
                                || (n4 >= 10 && n >= 3 && n3 == 1)
                                || (n4 >= 11 && n2 >= 3 && n3 == 1)) {
                            gameScr.left = new Command1(mResources.doActionLabel, 1600);
                        }
                    }
                    // The UpPearl action needs at least two filled slots. An empty array or a
                    // single item leaves left as cleared above.
                    if (GameScr.isPaintUpPearl && GameScr.indexMenu == 0) {
                        int n = 0;
                        for (int i = 0; i < GameScr.arrItemUpPeal.length; ++i) {
                            // The ++n is evaluated only for non-null slots because of the
                            // short-circuit &&, so n counts filled slots. The loop stops at the
                            // second filled slot, since one command is enough.
                            if (GameScr.arrItemUpPeal[i] != null && ++n >= 2) {
                                gameScr.left = new Command1(mResources.doActionLabel, 11062);
                                break;
                            }
                        }
                    }
                    // The upgrade action needs the main item in itemUpGrade and at least one
                    // material in arrItemUpGrade. Without a main item the loop is not entered at
                    // all.
                    if (GameScr.isPaintUpGrade && GameScr.indexMenu == 0 && GameScr.itemUpGrade != null) {
                        for (int j = 0; j < GameScr.arrItemUpGrade.length; ++j) {
                            if (GameScr.arrItemUpGrade[j] != null) {
                                // center and left carry the same id, so either soft key runs the
                                // same action. The center label is empty, so only the left one
                                // shows text.
                                gameScr.center = new Command1("", 110981);
                                gameScr.left = new Command1(mResources.doActionLabel, 110981);
                                break;
                            }
                        }
                    }
                    // GiaoDo needs both the itemUpGrade and itemSplit slots filled plus at least
                    // one material in arrItemUpGrade before the action appears.
                    if (GameScr.isPaintGiaoDo && GameScr.indexMenu == 0 && GameScr.itemUpGrade != null && GameScr.itemSplit != null) {
                        for (int k = 0; k < GameScr.arrItemUpGrade.length; ++k) {
                            if (GameScr.arrItemUpGrade[k] != null) {
                                gameScr.center = new Command1("", 341);
                                gameScr.left = new Command1(mResources.doActionLabel, 341);
                                break;
                            }
                        }
                    }
                    // Selling from the header needs an item in the sale slot, a non-empty price
                    // field and at least 5000 xu. Here the price is checked only for empty text,
                    // while updateCommandForUI also parses it and requires a value above 0.
                    if (GameScr.isPaintAuctionSale && GameScr.indexMenu == 0) {
                        if (GameScr.itemSell != null
                                && gameScr.tfAuctionPrice != null
                                && !gameScr.tfAuctionPrice.getText().equals("")
                                && Char.getMyChar().inv.xu >= 5000) {
                            gameScr.left = new Command1(mResources.sellLabel, 15002);
                        }
                    }
                    // The convert action appears only when every slot of arrItemConvert is filled.
                    // A zero-length array never runs the loop, so left stays null.
                    if (GameScr.isPaintConvert && GameScr.indexMenu == 0 && GameScr.indexTitle == 0) {
                        for (int l = 0; l < GameScr.arrItemConvert.length; ++l) {
                            // The first empty slot ends the scan with no command. Example with
                            // three slots holding A, null, C: the loop breaks at l=1 and the
                            // last-index branch is never reached.
                            if (GameScr.arrItemConvert[l] == null) {
                                gameScr.left = null;
                                break;
                            }
                            // The command is set only on the last index, and only if no earlier
                            // slot broke the loop. With slots A, B, C the loop reaches l=2 and
                            // sets it.
                            if (l == GameScr.arrItemConvert.length - 1) {
                                gameScr.left = new Command1(mResources.doActionLabel, 140131);
                            }
                        }
                    }
                    // Splitting needs an item whose upgrade level is above 0; an item at level 0
                    // gives no header command.
                    if (GameScr.isPaintSplit && GameScr.indexMenu == 0) {
                        if (GameScr.itemSplit != null && GameScr.itemSplit.upgrade > 0) {
                            gameScr.left = new Command1(mResources.doActionLabel, 11105);
                        }
                    }
                    // On the LuyenNgoc work tab, state 0 offers the start command. State 1 offers
                    // the finish command only once at least one unit is counted and the end time
                    // has passed.
                    if (GameScr.isPaintLuyenNgoc && GameScr.indexMenu == 0) {
                        if (gameScr.luyenNgocState == 0) {
                            gameScr.left = gameScr.cmdLuyenNgocStart;
                        } else if (gameScr.luyenNgocState == 1
                                && gameScr.luyenNgocCount > 0
                                && gameScr.luyenNgocEndTime - System.currentTimeMillis() / 1000L <= 0L) {
                            gameScr.left = gameScr.cmdLuyenNgocFinish;
                        }
                    }
                    // The down key (index 8) moves focus from the header into the content area.
                    // The cell goes to 0, indexRow to -1, both scroll views are reset, and the
                    // commands are rebuilt for the first cell right away.
                    if (GameCanvas.keyPressed[8]) {
                        GameScr.indexTitle = 1;
                        GameScr.indexSelect = 0;
                        GameScr.indexRow = -1;
                        GameScr.scrMain.clear();
                        GameScr.scrInfo.clear();
                        updateCommandForUI(gameScr);
                    }
                    // The left key (index 4) steps to the previous tab. The selection and both
                    // scroll views are reset first, so the new tab starts at its first cell.
                    if (GameCanvas.keyPressed[4]) {
                        GameScr.indexSelect = 0;
                        GameScr.indexRow = -1;
                        --GameScr.indexMenu;
                        GameScr.scrMain.clear();
                        GameScr.scrInfo.clear();
                        // The auction buy tabs wrap by the length of auctionTabs, and each change
                        // sends a menu request for the new tab index. arrItemStands is cleared, so
                        // the key handlers below treat the list as absent until it is set again.
                        // indexSelect -1 makes updateCommandForUI build nothing meanwhile.
                        if (GameScr.isPaintAuctionBuy) {
                            if (GameScr.indexMenu < 0) {
                                GameScr.indexMenu = mResources.auctionTabs.length - 1;
                            }
                            QuestRequests.menu(Session_ME.getInstance(), 28, 0, GameScr.indexMenu);
                            GameScr.arrItemStands = null;
                            GameScr.indexSelect = -1;
                        } else if (GameScr.isPaintEliteShop || GameScr.isPaintAuto) {
                            GameScr.indexMenu = 0;
                        } else if (GameScr.indexMenu < 0) {
                            if (GameScr.isPaintStore) {
                                GameScr.indexMenu = mResources.storeTabs.length - 1;
                            } else {
                                GameScr.indexMenu = 1;
                            }
                        }
                        // Commands are cleared after a tab change and not rebuilt here. The header
                        // offers only what the next pass adds from the flag checks above.
                        gameScr.center = null;
                        gameScr.left = null;
                        // The store contents differ per tab, so the store is refreshed after every
                        // tab change.
                        if (GameScr.isPaintStore) {
                            GameScr.refreshStore();
                        }
                        // When tab 0 of the elite shop is shown with no item list yet, the list is
                        // requested with code 35, the same code updateCommandForUI passes to
                        // getItemFocus for this shop.
                        if (GameScr.isPaintEliteShop
                                && GameScr.arrItemElites == null
                                && GameScr.indexMenu == 0) {
                            InventoryRequests.requestItem(Session_ME.getInstance(), 35);
                        }
                    }
                    // The right key (index 6) mirrors the left key, but the wrap goes the other
                    // way: the auction and store tabs wrap past their last index to 0, and the
                    // two-tab screens wrap from 2 back to 0.
                    if (GameCanvas.keyPressed[6]) {
                        GameScr.indexSelect = 0;
                        GameScr.indexRow = -1;
                        ++GameScr.indexMenu;
                        GameScr.scrMain.clear();
                        GameScr.scrInfo.clear();
                        if (GameScr.isPaintAuctionBuy) {
                            if (GameScr.indexMenu > mResources.auctionTabs.length - 1) {
                                GameScr.indexMenu = 0;
                            }
                            QuestRequests.menu(Session_ME.getInstance(), 28, 0, GameScr.indexMenu);
                            GameScr.arrItemStands = null;
                            GameScr.indexSelect = -1;
                        } else if (GameScr.isPaintEliteShop || GameScr.isPaintAuto) {
                            GameScr.indexMenu = 0;
                        } else if (GameScr.isPaintStore) {
                            if (GameScr.indexMenu > mResources.storeTabs.length - 1) {
                                GameScr.indexMenu = 0;
                            }
                        } else if (GameScr.indexMenu > 1) {
                            GameScr.indexMenu = 0;
                        }
                        gameScr.center = null;
                        gameScr.left = null;
                        if (GameScr.isPaintStore) {
                            GameScr.refreshStore();
                        }
                        if (GameScr.isPaintEliteShop
                                && GameScr.arrItemElites == null
                                && GameScr.indexMenu == 0) {
                            InventoryRequests.requestItem(Session_ME.getInstance(), 35);
                        }
                    }
                }
            } else if (GameScr.indexTitle > 0) {
                // While the item info panel is open, up and down only move indexRow through the
                // info lines and wrap inside 0..rowCount-1. Example with rowCount 4: up from 0
                // gives 3, down from 3 gives 0.
                if (GameScr.isPaintItemInfo) {
                    if (GameCanvas.keyPressed[2]) {
                        --GameScr.indexRow;
                        if (GameScr.indexRow < 0) {
                            GameScr.indexRow = GameScr.rowCount - 1;
                        }
                        // The scroll offset is row times line height. Row 3 with itemHeight 20
                        // scrolls to 60.
                        GameScr.scrInfo.moveTo(GameScr.indexRow * GameScr.scrInfo.itemHeight);
                    } else if (GameCanvas.keyPressed[8]) {
                        ++GameScr.indexRow;
                        if (GameScr.indexRow >= GameScr.rowCount) {
                            GameScr.indexRow = 0;
                        }
                        GameScr.scrInfo.moveTo(GameScr.indexRow * GameScr.scrInfo.itemHeight);
                    }
                } else {
                    // The auto settings screen uses rows instead of item cells: up and down pick a
                    // row and left and right change its value.
                    if (GameScr.isPaintAuto) {
                        // Left/right change the value of the selected auto setting row
                        if (GameCanvas.keyPressed[2]) {
                            // Unlike the info panel, the auto rows wrap to rowCount itself, so
                            // indexRow runs over 0..rowCount inclusive, which is rowCount + 1
                            // positions.
                            --GameScr.indexRow;
                            if (GameScr.indexRow < 0) {
                                GameScr.indexRow = GameScr.rowCount;
                            }
                            GameScr.scrMain.moveTo(GameScr.indexRow * GameScr.scrMain.itemHeight);
                        } else if (GameCanvas.keyPressed[4]) {
                            // Only rows 0, 1, 2, 7, 8, 9 and 10 have a value that the keys change.
                            // Other rows ignore left and right.
                            if (GameScr.indexRow == 0) {
                                // HP percent goes down in steps of 10 while above 10, then by 1
                                // down to a floor of 1. Example: 30 → 20 → 10 → 9 → ... → 1, and
                                // it stays at 1.
                                if (Char.autoHpPercent <= 10) {
                                    --Char.autoHpPercent;
                                    if (Char.autoHpPercent <= 0) {
                                        Char.autoHpPercent = 1;
                                    }
                                } else {
                                    Char.autoHpPercent -= 10;
                                }
                            } else if (GameScr.indexRow == 1) {
                                // MP percent follows the same rule as HP: steps of 10 above 10,
                                // single steps below, floor 1.
                                if (Char.autoMpPercent <= 10) {
                                    --Char.autoMpPercent;
                                    if (Char.autoMpPercent <= 0) {
                                        Char.autoMpPercent = 1;
                                    }
                                } else {
                                    Char.autoMpPercent -= 10;
                                }
                            } else if (GameScr.indexRow == 2) {
                                // The delay drops by 10 with a floor of 1. Example: 10 → 0, which
                                // is clamped to 1. The right key then jumps from 1 straight back
                                // to 10.
                                Char.autoDelay -= 10;
                                if (Char.autoDelay <= 0) {
                                    Char.autoDelay = 1;
                                }
                            } else if (GameScr.indexRow == 7) {
                                // Distance drops by 20 with a floor of 1. Example: 70 → 50 → 30 →
                                // 10 → 1, because 10 - 20 = -10 is clamped.
                                Char.autoDistance -= 20;
                                if (Char.autoDistance <= 0) {
                                    Char.autoDistance = 1;
                                }
                            } else if (GameScr.indexRow == 8) {
                                // The level setting runs from 1 to 7; this side clamps at 1.
                                --Char.autoLevel;
                                if (Char.autoLevel <= 0) {
                                    Char.autoLevel = 1;
                                }
                            } else if (GameScr.indexRow == 9) {
                                // The count has a floor of 4 rather than 1; the right key caps it
                                // at 12, so it stays in 4..12.
                                --Char.autoCount;
                                if (Char.autoCount <= 4) {
                                    Char.autoCount = 4;
                                }
                            } else if (GameScr.indexRow == 10) {
                                // The limit drops by 10 with a floor of 1, the same as the delay.
                                Char.autoLimit -= 10;
                                if (Char.autoLimit <= 0) {
                                    Char.autoLimit = 1;
                                }
                            }
                        } else if (GameCanvas.keyPressed[6]) {
                            // HP percent rises by 10 while below 90, then by 1 up to 99. Example:
                            // 85 → 95 → 96 → ... → 99. A value of 100 is never reached because it
                            // is clamped back to 99.
                            if (GameScr.indexRow == 0) {
                                if (Char.autoHpPercent >= 90) {
                                    ++Char.autoHpPercent;
                                    if (Char.autoHpPercent >= 100) {
                                        Char.autoHpPercent = 99;
                                    }
                                } else {
                                    Char.autoHpPercent += 10;
                                }
                            } else if (GameScr.indexRow == 1) {
                                // MP percent uses the same rise as HP: steps of 10 below 90, then
                                // single steps capped at 99.
                                if (Char.autoMpPercent >= 90) {
                                    ++Char.autoMpPercent;
                                    if (Char.autoMpPercent >= 100) {
                                        Char.autoMpPercent = 99;
                                    }
                                } else {
                                    Char.autoMpPercent += 10;
                                }
                            } else if (GameScr.indexRow == 2) {
                                // A delay of 1 (the floor) jumps to 10 so that later steps land on
                                // multiples of 10. Otherwise it rises by 10 capped at 70, e.g. 60
                                // → 70 → 70.
                                if (Char.autoDelay == 1) {
                                    Char.autoDelay = 10;
                                } else {
                                    Char.autoDelay += 10;
                                    if (Char.autoDelay > 70) {
                                        Char.autoDelay = 70;
                                    }
                                }
                            } else if (GameScr.indexRow == 7) {
                                // Distance at 1 jumps to 10, then rises by 20 capped at 70: 10 →
                                // 30 → 50 → 70.
                                if (Char.autoDistance == 1) {
                                    Char.autoDistance = 10;
                                } else {
                                    Char.autoDistance += 20;
                                    if (Char.autoDistance > 70) {
                                        Char.autoDistance = 70;
                                    }
                                }
                            } else if (GameScr.indexRow == 8) {
                                // The level tops out at 7.
                                ++Char.autoLevel;
                                if (Char.autoLevel > 7) {
                                    Char.autoLevel = 7;
                                }
                            } else if (GameScr.indexRow == 9) {
                                // The count tops out at 12.
                                ++Char.autoCount;
                                if (Char.autoCount > 12) {
                                    Char.autoCount = 12;
                                }
                            } else if (GameScr.indexRow == 10) {
                                // The limit behaves like the delay: 1 jumps to 10, then steps of
                                // 10 capped at 70.
                                if (Char.autoLimit == 1) {
                                    Char.autoLimit = 10;
                                } else {
                                    Char.autoLimit += 10;
                                    if (Char.autoLimit > 70) {
                                        Char.autoLimit = 70;
                                    }
                                }
                            }
                        } else if (GameCanvas.keyPressed[8]) {
                            // Down wraps after rowCount, not rowCount-1, matching the wrap on the
                            // up key.
                            ++GameScr.indexRow;
                            if (GameScr.indexRow > GameScr.rowCount) {
                                GameScr.indexRow = 0;
                            }
                            GameScr.scrMain.moveTo(GameScr.indexRow * GameScr.scrMain.itemHeight);
                        }
                        // On key devices the key state is cleared here so the generic grid handler
                        // further down does not also move indexSelect with the same press. On
                        // touch devices the keys stay set until the final clear.
                        if (!GameCanvas.isTouch) {
                            GameCanvas.clearKeyPressed();
                            GameCanvas.clearKeyHold();
                        }
                    } else if (GameScr.isPaintLuyenNgoc && GameScr.indexMenu == 0) {
                        if (GameScr.indexTitle == 1) {
                            // The left key inside the left grid steps back one cell and wraps from
                            // 0 to 11 without leaving the grid.
                            if (GameCanvas.keyPressed[4]) {
                                --GameScr.indexSelect;
                                if (GameScr.indexSelect < 0) {
                                    GameScr.indexSelect = 11;
                                }
                                gameScr.center = null;
                                gameScr.left = null;
                                updateCommandForUI(gameScr);
                            } else if (GameCanvas.keyPressed[6]) {
                                // Pressing right on a last-column cell of the left grid moves to
                                // the first cell of the same row in the right grid. The pattern is
                                // c → c - 2: 2 → 0, 5 → 3, 8 → 6, 11 → 9, and 14 → 12 follows it.
                                if (GameScr.indexSelect == 2) {
                                    GameScr.indexTitle = 2;
                                    GameScr.indexSelect = 0;
                                } else if (GameScr.indexSelect == 5) {
                                    GameScr.indexTitle = 2;
                                    GameScr.indexSelect = 3;
                                } else if (GameScr.indexSelect == 8) {
                                    GameScr.indexTitle = 2;
                                    GameScr.indexSelect = 6;
                                } else if (GameScr.indexSelect == 11) {
                                    GameScr.indexTitle = 2;
                                    GameScr.indexSelect = 9;
                                } else if (GameScr.indexSelect == 14) {
                                    GameScr.indexTitle = 2;
                                    GameScr.indexSelect = 12;
                                } else {
                                    // Any other cell steps right by one. The wrap at 12 is reached
                                    // only from cells the edge checks above did not catch.
                                    ++GameScr.indexSelect;
                                    if (GameScr.indexSelect >= 12) {
                                        GameScr.indexSelect = 0;
                                    }
                                }
                                gameScr.center = null;
                                gameScr.left = null;
                                updateCommandForUI(gameScr);
                            } else if (GameCanvas.keyPressed[8]) {
                                // Down moves one row of 3 only if the target stays within 0..11.
                                // Example: 7 → 10, but 10 stays put because 13 is out of range.
                                if (GameScr.indexSelect + 3 <= 11) {
                                    GameScr.indexSelect += 3;
                                }
                                gameScr.center = null;
                                gameScr.left = null;
                                updateCommandForUI(gameScr);
                            } else if (GameCanvas.keyPressed[2]) {
                                // Up from the top row (0..2) leaves the grid for the tab header.
                                // Lower rows move up by 3, e.g. 7 → 4.
                                if (GameScr.indexSelect >= 0 && GameScr.indexSelect < 3) {
                                    GameScr.indexTitle = 0;
                                    GameScr.indexSelect = 0;
                                } else if (GameScr.indexSelect - 3 >= 0) {
                                    GameScr.indexSelect -= 3;
                                }
                                gameScr.center = null;
                                gameScr.left = null;
                                updateCommandForUI(gameScr);
                            }
                        } else if (GameScr.indexTitle == 2) {
                            // In the right grid, pressing left on a first-column cell returns to
                            // the last column of the same row in the left grid, the reverse of the
                            // right-key mapping: 0 → 2, 3 → 5, 6 → 8, 9 → 11, 12 → 14.
                            if (GameCanvas.keyPressed[4]) {
                                if (GameScr.indexSelect == 0) {
                                    GameScr.indexTitle = 1;
                                    GameScr.indexSelect = 2;
                                } else if (GameScr.indexSelect == 3) {
                                    GameScr.indexTitle = 1;
                                    GameScr.indexSelect = 5;
                                } else if (GameScr.indexSelect == 6) {
                                    GameScr.indexTitle = 1;
                                    GameScr.indexSelect = 8;
                                } else if (GameScr.indexSelect == 9) {
                                    GameScr.indexTitle = 1;
                                    GameScr.indexSelect = 11;
                                } else if (GameScr.indexSelect == 12) {
                                    GameScr.indexTitle = 1;
                                    GameScr.indexSelect = 14;
                                } else {
                                    // Other cells step left by one, wrapping below 0 to 11.
                                    --GameScr.indexSelect;
                                    if (GameScr.indexSelect < 0) {
                                        GameScr.indexSelect = 11;
                                    }
                                }
                                gameScr.center = null;
                                gameScr.left = null;
                                updateCommandForUI(gameScr);
                            } else if (GameCanvas.keyPressed[6]) {
                                // Right in the right grid wraps 11 → 0 and stays in this grid,
                                // since there is no third grid to cross into.
                                ++GameScr.indexSelect;
                                if (GameScr.indexSelect >= 12) {
                                    GameScr.indexSelect = 0;
                                }
                                gameScr.center = null;
                                gameScr.left = null;
                                updateCommandForUI(gameScr);
                            } else if (GameCanvas.keyPressed[8]) {
                                // Down and up in the right grid use the same row-of-3 rules as in
                                // the left grid, including the return to the header from the top
                                // row.
                                if (GameScr.indexSelect + 3 <= 11) {
                                    GameScr.indexSelect += 3;
                                }
                                gameScr.center = null;
                                gameScr.left = null;
                                updateCommandForUI(gameScr);
                            } else if (GameCanvas.keyPressed[2]) {
                                if (GameScr.indexSelect >= 0 && GameScr.indexSelect < 3) {
                                    GameScr.indexTitle = 0;
                                    GameScr.indexSelect = 0;
                                } else if (GameScr.indexSelect - 3 >= 0) {
                                    GameScr.indexSelect -= 3;
                                }
                                gameScr.center = null;
                                gameScr.left = null;
                                updateCommandForUI(gameScr);
                            }
                        }
                        // On key devices the keys are cleared so the generic grid handler below
                        // does not move indexSelect a second time.
                        if (!GameCanvas.isTouch) {
                            GameCanvas.clearKeyPressed();
                            GameCanvas.clearKeyHold();
                        }
                    } else if (GameScr.isPaintLuckySpin) {
                        // 3x3 grid of prizes
                        if (GameCanvas.keyPressed[4]) {
                            --GameScr.indexSelect;
                            if (GameScr.indexSelect < 0) {
                                GameScr.indexSelect = 8;
                            }
                        } else if (GameCanvas.keyPressed[6]) {
                            ++GameScr.indexSelect;
                            if (GameScr.indexSelect > 8) {
                                GameScr.indexSelect = 0;
                            }
                        } else if (GameCanvas.keyPressed[8]) {
                            if (GameScr.indexSelect + 3 < 9) {
                                GameScr.indexSelect += 3;
                            }
                        } else if (GameCanvas.keyPressed[2]) {
                            if (GameScr.indexSelect - 3 >= 0) {
                                GameScr.indexSelect -= 3;
                            }
                        }
                        // The key state is cleared on key devices so the generic handler with its
                        // own slot count cannot move the prize selection.
                        if (!GameCanvas.isTouch) {
                            GameCanvas.clearKeyPressed();
                            GameCanvas.clearKeyHold();
                        }
                    } else if (GameScr.isPaintAuctionSale && GameScr.indexMenu == 0) {
                        // On the sale tab, indexTitle serves as the focus area and is clamped to
                        // 0..2. The touch code below treats 1 as the item cell and 2 as the price
                        // field, and 0 is the header.
                        if (GameCanvas.keyPressed[2]) {
                            --GameScr.indexTitle;
                            if (GameScr.indexTitle < 0) {
                                GameScr.indexTitle = 0;
                            }
                        } else if (GameCanvas.keyPressed[8] && ++GameScr.indexTitle > 2) {
                            GameScr.indexTitle = 2;
                        }
                        // The rebuild runs on every pass here, even with no key, because
                        // updateCommandForUI also sets the price field focus and the right command
                        // from indexTitle.
                        updateCommandForUI(gameScr);
                    } else if (GameScr.isPaintAuctionBuy) {
                        // The stand list is walked with left and right jumping by 5 and up and
                        // down by 1. Nothing happens while arrItemStands is null, which is the
                        // case after a tab change until the list is set again.
                        if (GameCanvas.keyPressed[4]) {
                            if (GameScr.arrItemStands != null) {
                                // Left wraps to the last entry when the jump goes below 0.
                                // Example: 12 entries, at 3: 3 - 5 = -2, so it goes to 11.
                                GameScr.indexSelect -= 5;
                                if (GameScr.indexSelect < 0) {
                                    GameScr.indexSelect = GameScr.arrItemStands.length - 1;
                                }
                                GameScr.scrMain.moveTo(GameScr.indexSelect * GameScr.scrMain.itemHeight);
                                updateCommandForUI(gameScr);
                            }
                        } else if (GameCanvas.keyPressed[6]) {
                            if (GameScr.arrItemStands != null) {
                                // Right wraps to 0 when the jump passes the end. Example: 12
                                // entries, at 9: 9 + 5 = 14, so it goes to 0.
                                GameScr.indexSelect += 5;
                                if (GameScr.indexSelect >= GameScr.arrItemStands.length) {
                                    GameScr.indexSelect = 0;
                                }
                                GameScr.scrMain.moveTo(GameScr.indexSelect * GameScr.scrMain.itemHeight);
                                updateCommandForUI(gameScr);
                            }
                        } else if (GameCanvas.keyPressed[8]) {
                            if (GameScr.arrItemStands != null) {
                                ++GameScr.indexSelect;
                                if (GameScr.indexSelect >= GameScr.arrItemStands.length) {
                                    GameScr.indexSelect = 0;
                                }
                                GameScr.scrMain.moveTo(GameScr.indexSelect * GameScr.scrMain.itemHeight);
                                updateCommandForUI(gameScr);
                            }
                        } else if (GameCanvas.keyPressed[2] && GameScr.arrItemStands != null) {
                            // Up steps back by one. Leaving the first entry sets indexTitle to 0,
                            // and indexSelect stays at -1, so updateCommandForUI builds no
                            // commands for the list.
                            --GameScr.indexSelect;
                            if (GameScr.indexSelect < 0) {
                                GameScr.indexTitle = 0;
                            }
                            GameScr.scrMain.moveTo(GameScr.indexSelect * GameScr.scrMain.itemHeight);
                            updateCommandForUI(gameScr);
                        }
                        // The keys are cleared here on touch and key devices alike, so the generic
                        // grid handler below never runs for the auction buy screen.
                        GameCanvas.clearKeyPressed();
                        GameCanvas.clearKeyHold();
                    } else if ((GameScr.isPaintGotNgoc
                            || GameScr.isPaintGiaoDo
                            || GameScr.isPaintUpGrade
                            || GameScr.isPaintConvert)
                            && GameScr.indexTitle == 1
                            && GameScr.indexMenu == 0) {
                        if (GameCanvas.keyPressed[4]) {
                            // With only two slots, stepping either way always lands on the other
                            // slot: 0 → 1 and 1 → 0.
                            --GameScr.indexSelect;
                            if (GameScr.indexSelect < 0) {
                                GameScr.indexSelect = 1;
                            }
                            gameScr.center = null;
                            gameScr.left = null;
                            updateCommandForUI(gameScr);
                        } else if (GameCanvas.keyPressed[6]) {
                            ++GameScr.indexSelect;
                            if (GameScr.indexSelect > 1) {
                                GameScr.indexSelect = 0;
                            }
                            gameScr.center = null;
                            gameScr.left = null;
                            updateCommandForUI(gameScr);
                        } else if (GameCanvas.keyPressed[8]) {
                            // Down leaves the slot pair for the grid (area 2) at its first cell.
                            GameScr.indexTitle = 2;
                            GameScr.indexSelect = 0;
                            gameScr.center = null;
                            gameScr.left = null;
                            updateCommandForUI(gameScr);
                        } else if (GameCanvas.keyPressed[2]) {
                            // Up from the slots returns to the tab header.
                            GameScr.indexTitle = 0;
                            GameScr.indexSelect = 0;
                            gameScr.center = null;
                            gameScr.left = null;
                            updateCommandForUI(gameScr);
                        }
                        // On key devices the keys are cleared so the generic grid code does not
                        // treat the same press as a grid move.
                        if (!GameCanvas.isTouch) {
                            GameCanvas.clearKeyPressed();
                            GameCanvas.clearKeyHold();
                        }
                    } else if ((GameScr.isPaintSplit
                            || GameScr.isPaintTinhluyen
                            || GameScr.isPaintTajimaDestroy
                            || GameScr.isPaintDichChuyen
                            || GameScr.isPaintKhamNgoc)
                            && GameScr.indexTitle == 1
                            && GameScr.indexMenu == 0) {
                        if (GameCanvas.keyPressed[8]) {
                            GameScr.indexTitle = 2;
                            GameScr.indexSelect = 0;
                            gameScr.center = null;
                            gameScr.left = null;
                            updateCommandForUI(gameScr);
                        } else if (GameCanvas.keyPressed[2]) {
                            GameScr.indexTitle = 0;
                            GameScr.indexSelect = 0;
                            gameScr.center = null;
                            gameScr.left = null;
                            updateCommandForUI(gameScr);
                        }
                        // This clear runs on touch devices too, so the generic handler below never
                        // sees a key while area 1 of these screens has focus.
                        GameCanvas.clearKeyPressed();
                        GameCanvas.clearKeyHold();
                    } else if ((GameScr.isPaintThaoNgoc || GameScr.isPaintGemExtract) && GameScr.indexMenu == 0) {
                        if (GameCanvas.keyPressed[2]) {
                            --GameScr.indexTitle;
                            if (GameScr.indexTitle < 0) {
                                GameScr.indexTitle = 0;
                            }
                        } else if (GameCanvas.keyPressed[8] && ++GameScr.indexTitle > 1) {
                            GameScr.indexTitle = 1;
                        }
                        updateCommandForUI(gameScr);
                    }
                    // Generic slot-grid navigation. It runs for every content screen unless a
                    // branch above cleared the keys. indexSelect runs from 0 to itemSlotCount - 1,
                    // laid out in rows of GameScr.itemsPerRow.
                    final int itemSlotCount = ItemFocus.getItemSlotCount();
                    // Left wraps from the first slot to itemSlotCount - 1. If itemSlotCount were 0
                    // the result would be -1, which updateCommandForUI treats as no selection.
                    if (GameCanvas.keyPressed[4]) {
                        --GameScr.indexSelect;
                        if (GameScr.indexSelect < 0) {
                            GameScr.indexSelect = itemSlotCount - 1;
                        }
                        gameScr.center = null;
                        gameScr.left = null;
                        updateCommandForUI(gameScr);
                        // The scroll target is the row of the cell times the row height. With
                        // itemsPerRow 6 and itemHeight 30, cell 13 is in row 13 / 6 = 2, so the
                        // view scrolls to 60.
                        GameScr.scrMain.moveTo(GameScr.indexSelect / GameScr.itemsPerRow * GameScr.scrMain.itemHeight);
                    } else if (GameCanvas.keyPressed[6]) {
                        ++GameScr.indexSelect;
                        if (GameScr.indexSelect >= itemSlotCount) {
                            GameScr.indexSelect = 0;
                        }
                        gameScr.center = null;
                        gameScr.left = null;
                        updateCommandForUI(gameScr);
                        GameScr.scrMain.moveTo(GameScr.indexSelect / GameScr.itemsPerRow * GameScr.scrMain.itemHeight);
                    } else if (GameCanvas.keyPressed[8]) {
                        // Down moves one full row only if the target cell exists. Example: 20
                        // slots, 6 per row, at cell 15: 15 + 6 = 21 is past 19, so the selection
                        // stays.
                        if (GameScr.indexSelect + GameScr.itemsPerRow <= itemSlotCount - 1) {
                            GameScr.indexSelect += GameScr.itemsPerRow;
                        }
                        gameScr.center = null;
                        gameScr.left = null;
                        updateCommandForUI(gameScr);
                        GameScr.scrMain.moveTo(GameScr.indexSelect / GameScr.itemsPerRow * GameScr.scrMain.itemHeight);
                    } else if (GameCanvas.keyPressed[2]) {
                        // Up from the top row leaves the grid. Plain screens go back to the tab
                        // header at cell 0.
                        if (GameScr.indexSelect >= 0 && GameScr.indexSelect < GameScr.itemsPerRow) {
                            GameScr.indexTitle = 0;
                            GameScr.indexSelect = 0;
                            // Screens with an upper slot area go back to that area (indexTitle 1)
                            // instead of the header, but only on tab 0, where those slots are
                            // shown.
                            if ((GameScr.isPaintGiaoDo
                                    || GameScr.isPaintUpGrade
                                    || GameScr.isPaintSplit
                                    || GameScr.isPaintTinhluyen
                                    || GameScr.isPaintTajimaDestroy
                                    || GameScr.isPaintDichChuyen
                                    || GameScr.isPaintConvert
                                    || GameScr.isPaintKhamNgoc)
                                    && GameScr.indexMenu == 0) {
                                GameScr.indexTitle = 1;
                            }
                        } else if (GameScr.indexSelect - GameScr.itemsPerRow >= 0) {
                            GameScr.indexSelect -= GameScr.itemsPerRow;
                        }
                        gameScr.center = null;
                        gameScr.left = null;
                        updateCommandForUI(gameScr);
                        GameScr.scrMain.moveTo(GameScr.indexSelect / GameScr.itemsPerRow * GameScr.scrMain.itemHeight);
                    }
                }
            }
            // The block is labelled so the item info case can leave all pointer handling at once
            // with break while still reaching the key clear after the block.
            touchHandling:
            {
                // Pointer input is handled only on touch devices, and not while the popup menu or
                // a dialog is showing. Either of those takes the touches first.
                if (GameCanvas.isTouch) {
                    if (!GameCanvas.menu.showMenu) {
                        if (GameCanvas.currentDialog == null) {
                            // Tab header: arrows switch between menu tabs
                            if (GameCanvas.isPointerDown
                                    && GameCanvas.isPointerInRect(GameScr.popupX, GameScr.popupY, GameScr.popupWidth, gameScr.titleHeight)
                                    && (!GameScr.isPaintItemInfo || GameCanvas.screenWidth >= 320)
                                    && GameCanvas.isPointerClick) {
                                // Two 60 by 40 tap areas, one left of the screen center (gW2 - 80)
                                // and one right of it (gW2 + 10), step the tab back or forward. A
                                // tap elsewhere in the bar only resets the focus.
                                if (GameCanvas.isPointerInRect(GameScr.gW2 - 80, GameScr.popupY + 5, 60, 40)) {
                                    GameScr.indexSelect = 0;
                                    --GameScr.indexMenu;
                                    updateCommandForUI(gameScr);
                                }
                                if (GameCanvas.isPointerInRect(GameScr.gW2 + 10, GameScr.popupY + 5, 60, 40)) {
                                    GameScr.indexSelect = 0;
                                    ++GameScr.indexMenu;
                                    updateCommandForUI(gameScr);
                                }
                                // Any tap in the title bar moves focus to the header, even one
                                // that hits neither arrow.
                                GameScr.indexTitle = 0;
                                if (!GameScr.isPaintUI()) {
                                    // The tab count comes from menuTabs on this path and wraps at
                                    // both ends, e.g. a step back from 0 goes to the last entry.
                                    if (GameScr.indexMenu < 0) {
                                        GameScr.indexMenu = mResources.menuTabs.length - 1;
                                    }
                                    if (GameScr.indexMenu > mResources.menuTabs.length - 1) {
                                        GameScr.indexMenu = 0;
                                    }
                                } else {
                                    // The wrap rules match those of the left and right keys: store
                                    // and auction use their own tab lists, elite shop and auto
                                    // have one tab, and every other screen has two.
                                    if (GameScr.isPaintStore) {
                                        if (GameScr.indexMenu < 0) {
                                            GameScr.indexMenu = mResources.storeTabs.length - 1;
                                        } else if (GameScr.indexMenu > mResources.storeTabs.length - 1) {
                                            GameScr.indexMenu = 0;
                                        }
                                        GameScr.refreshStore();
                                    } else if (GameScr.isPaintAuctionBuy) {
                                        if (GameScr.indexMenu < 0) {
                                            GameScr.indexMenu = mResources.auctionTabs.length - 1;
                                        } else if (GameScr.indexMenu > mResources.auctionTabs.length - 1) {
                                            GameScr.indexMenu = 0;
                                        }
                                        // As with the keys, the auction list for the new tab is
                                        // requested and indexSelect is set to -1 so no command is
                                        // built until a stand is picked.
                                        QuestRequests.menu(Session_ME.getInstance(), 28, 0, GameScr.indexMenu);
                                        GameScr.indexSelect = -1;
                                    } else if (GameScr.isPaintEliteShop || GameScr.isPaintAuto) {
                                        GameScr.indexMenu = 0;
                                    } else if (GameScr.indexMenu < 0) {
                                        GameScr.indexMenu = 1;
                                    } else if (GameScr.indexMenu > 1) {
                                        GameScr.indexMenu = 0;
                                    }
                                    // The elite shop is kept on tab 0 whatever the wrap above
                                    // produced.
                                    if (GameScr.isPaintEliteShop) {
                                        GameScr.indexMenu = 0;
                                    }
                                }
                                // A tab change closes the item info panel and empties the main
                                // scroll, so the old tab's selection is not carried over.
                                GameScr.isPaintItemInfo = false;
                                GameScr.scrMain.clear();
                            }
                            // While item info is open, a press or finished scroll on the info list
                            // picks that line and moves focus into the content area.
                            if (GameScr.isPaintItemInfo) {
                                final ScrollResult result = GameScr.scrInfo.updateScroll();
                                if (result.isDowning || result.isFinish) {
                                    GameScr.indexRow = result.selected;
                                    GameScr.indexTitle = 1;
                                }
                                // On screens without the large touch layout the info panel takes
                                // all pointer input, so the rest of the touch handling is skipped
                                // for this pass.
                                if (!GameCanvas.isTouchControlLargeScreen) {
                                    break touchHandling;
                                }
                            }
                            // On the auto screen, touching the list picks a row (indexRow) and
                            // focus moves into the content area.
                            if (GameScr.isPaintAuto) {
                                final ScrollResult result = GameScr.scrMain.updateScroll();
                                if ((result.isFinish || result.isDowning) && GameScr.indexSelect != result.selected) {
                                    GameScr.indexTitle = 1;
                                    GameScr.indexRow = result.selected;
                                    updateCommandForUI(gameScr);
                                }
                                // Check boxes of the auto settings, one row every 30 pixels
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 5, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        // This box and the two after it are forced back off, with
                                        // a notice, whenever GameScr.autoRestrict is 1, so the tap
                                        // toggles them only while that value is anything else.
                                        Char.timeStartBlink = !Char.timeStartBlink;
                                        if (GameScr.autoRestrict == 1) {
                                            Char.timeStartBlink = false;
                                            InfoMe.addInfo(mResources.autoRestrictedMsg, 20, mFont.tahoma_7_yellow);
                                        }
                                        // Clearing the just-released flag after a toggle marks the
                                        // tap as used, so the same release does not count as a
                                        // second tap in this pass.
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 35, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAHP = !Char.isAHP;
                                        if (GameScr.autoRestrict == 1) {
                                            Char.isAHP = false;
                                            InfoMe.addInfo(mResources.autoRestrictedMsg, 20, mFont.tahoma_7_yellow);
                                        }
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 65, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAMP = !Char.isAMP;
                                        if (GameScr.autoRestrict == 1) {
                                            Char.isAMP = false;
                                            InfoMe.addInfo(mResources.autoRestrictedMsg, 20, mFont.tahoma_7_yellow);
                                        }
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 95, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAFood = !Char.isAFood;
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 125, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isABuff = !Char.isABuff;
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 155, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAResuscitate = !Char.isAResuscitate;
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 185, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAPickYen = !Char.isAPickYen;
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 215, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAPickYHM = !Char.isAPickYHM;
                                        GameCanvas.isPointerJustRelease = false;
                                        // YHM, YHMS, filter, by-level, material, gem, event and
                                        // quest picking each turn isAPickAll off when switched on.
                                        // Turning one of them off leaves isAPickAll as it is.
                                        if (Char.isAPickYHM) {
                                            Char.isAPickAll = false;
                                        }
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 245, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAPickYHMS = !Char.isAPickYHMS;
                                        GameCanvas.isPointerJustRelease = false;
                                        if (Char.isAPickYHMS) {
                                            Char.isAPickAll = false;
                                        }
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 275, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAPickFilter = !Char.isAPickFilter;
                                        GameCanvas.isPointerJustRelease = false;
                                        if (Char.isAPickFilter) {
                                            Char.isAPickAll = false;
                                        }
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 305, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isASellFilter = !Char.isASellFilter;
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 335, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAPickByLevel = !Char.isAPickByLevel;
                                        GameCanvas.isPointerJustRelease = false;
                                        if (Char.isAPickByLevel) {
                                            Char.isAPickAll = false;
                                        }
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 365, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAPickMaterial = !Char.isAPickMaterial;
                                        GameCanvas.isPointerJustRelease = false;
                                        if (Char.isAPickMaterial) {
                                            Char.isAPickAll = false;
                                        }
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 395, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAPickGem = !Char.isAPickGem;
                                        GameCanvas.isPointerJustRelease = false;
                                        if (Char.isAPickGem) {
                                            Char.isAPickAll = false;
                                        }
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 425, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAPickEvent = !Char.isAPickEvent;
                                        GameCanvas.isPointerJustRelease = false;
                                        if (Char.isAPickEvent) {
                                            Char.isAPickAll = false;
                                        }
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 455, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAPickQuest = !Char.isAPickQuest;
                                        GameCanvas.isPointerJustRelease = false;
                                        if (Char.isAPickQuest) {
                                            Char.isAPickAll = false;
                                        }
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 485, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        // Switching pick-all on turns off six narrower pick flags:
                                        // filter, YHMS, YHM, by level, material and gem. The event
                                        // and quest flags are left as they are.
                                        Char.isAPickAll = !Char.isAPickAll;
                                        GameCanvas.isPointerJustRelease = false;
                                        if (Char.isAPickAll) {
                                            Char.isAPickFilter = false;
                                            Char.isAPickYHMS = false;
                                            Char.isAPickYHM = false;
                                            Char.isAPickByLevel = false;
                                            Char.isAPickMaterial = false;
                                            Char.isAPickGem = false;
                                        }
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 515, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAAvoidPlayer = !Char.isAAvoidPlayer;
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 545, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAFollowLeader = !Char.isAFollowLeader;
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 575, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.reviveAndReturn = !Char.reviveAndReturn;
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 605, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAUseSkill = !Char.isAUseSkill;
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 635, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        // This toggle is followed by refreshAutoSettings, which
                                        // none of the other boxes call.
                                        Char.isAHideOthers = !Char.isAHideOthers;
                                        Char.refreshAutoSettings();
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 665, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAAcceptParty = !Char.isAAcceptParty;
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 695, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAAcceptTrade = !Char.isAAcceptTrade;
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 725, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAAcceptFriend = !Char.isAAcceptFriend;
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 755, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAChatReply = !Char.isAChatReply;
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 785, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAGoBack = !Char.isAGoBack;
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 815, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAStayMap = !Char.isAStayMap;
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 845, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAUseBuffItem = !Char.isAUseBuffItem;
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 875, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isALowEffect = !Char.isALowEffect;
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 16, GameScr.scrMain.yPos + 905, 16, 16, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick) {
                                        Char.isAPause = !Char.isAPause;
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                // Value buttons beside the enabled check boxes
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 131, GameScr.scrMain.yPos + 2, 30, 20, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick && Char.timeStartBlink) {
                                        // An input dialog opens, and its OK command carries an id
                                        // that tells the handler which value is being entered; the
                                        // HP button below uses the next id.
                                        GameCanvas.inputDlg.show(mResources.inputValueTitle, new Command1(mResources.okLabel, 1511), 1);
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 131, GameScr.scrMain.yPos + 32, 30, 20, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick && Char.isAHP) {
                                        GameCanvas.inputDlg.show(mResources.inputValueTitle, new Command1(mResources.okLabel, 1512), 1);
                                        GameCanvas.isPointerJustRelease = false;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 131, GameScr.scrMain.yPos + 62, 30, 20, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick && Char.isAMP) {
                                        // The eight choices carry ids 15130 to 15137, ending in
                                        // the levelChoices index, the same pattern as the by-level
                                        // menu below.
                                        final MyVector myVector = new MyVector();
                                        myVector.addElement(new Command1(mResources.levelChoices[0], 15130));
                                        myVector.addElement(new Command1(mResources.levelChoices[1], 15131));
                                        myVector.addElement(new Command1(mResources.levelChoices[2], 15132));
                                        myVector.addElement(new Command1(mResources.levelChoices[3], 15133));
                                        myVector.addElement(new Command1(mResources.levelChoices[4], 15134));
                                        myVector.addElement(new Command1(mResources.levelChoices[5], 15135));
                                        myVector.addElement(new Command1(mResources.levelChoices[6], 15136));
                                        myVector.addElement(new Command1(mResources.levelChoices[7], 15137));
                                        // The custom-menu flag is set after startAt, so the menu
                                        // just opened is the one it applies to.
                                        GameCanvas.menu.startAt(myVector);
                                        GameCanvas.menu.isCustomMenu = true;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 131, GameScr.scrMain.yPos + 242, 30, 20, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick && Char.isAPickYHMS) {
                                        // Only the levelChoices entries 0, 1, 3, 5 and 7 are
                                        // offered here, and each id still ends in the index it
                                        // shows: 15150, 15151, 15153, 15155, 15157.
                                        final MyVector myVector2 = new MyVector();
                                        myVector2.addElement(new Command1(mResources.levelChoices[0], 15150));
                                        myVector2.addElement(new Command1(mResources.levelChoices[1], 15151));
                                        myVector2.addElement(new Command1(mResources.levelChoices[3], 15153));
                                        myVector2.addElement(new Command1(mResources.levelChoices[5], 15155));
                                        myVector2.addElement(new Command1(mResources.levelChoices[7], 15157));
                                        GameCanvas.menu.startAt(myVector2);
                                        GameCanvas.menu.isCustomMenu = true;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 131, GameScr.scrMain.yPos + 272, 30, 20, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick && Char.isAPickFilter) {
                                        // These ids end in the filterChoices index plus one: index
                                        // 0 gives 15161 and index 6 gives 15167.
                                        final MyVector myVector3 = new MyVector();
                                        myVector3.addElement(new Command1(mResources.filterChoices[0], 15161));
                                        myVector3.addElement(new Command1(mResources.filterChoices[1], 15162));
                                        myVector3.addElement(new Command1(mResources.filterChoices[2], 15163));
                                        myVector3.addElement(new Command1(mResources.filterChoices[3], 15164));
                                        myVector3.addElement(new Command1(mResources.filterChoices[4], 15165));
                                        myVector3.addElement(new Command1(mResources.filterChoices[5], 15166));
                                        myVector3.addElement(new Command1(mResources.filterChoices[6], 15167));
                                        GameCanvas.menu.startAt(myVector3);
                                        GameCanvas.menu.isCustomMenu = true;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 131, GameScr.scrMain.yPos + 302, 30, 20, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick && Char.isASellFilter) {
                                        // These ids are 1517 followed by the filterChoices index,
                                        // so the index shown decides the id: 3 gives 15174, and 10
                                        // gives 151710.
                                        final MyVector myVector4 = new MyVector();
                                        myVector4.addElement(new Command1(mResources.filterChoices[3], 15174));
                                        myVector4.addElement(new Command1(mResources.filterChoices[4], 15175));
                                        myVector4.addElement(new Command1(mResources.filterChoices[5], 15176));
                                        myVector4.addElement(new Command1(mResources.filterChoices[6], 15177));
                                        myVector4.addElement(new Command1(mResources.filterChoices[7], 15178));
                                        myVector4.addElement(new Command1(mResources.filterChoices[8], 15179));
                                        myVector4.addElement(new Command1(mResources.filterChoices[9], 151710));
                                        myVector4.addElement(new Command1(mResources.filterChoices[10], 151711));
                                        myVector4.addElement(new Command1(mResources.filterChoices[11], 151712));
                                        GameCanvas.menu.startAt(myVector4);
                                        GameCanvas.menu.isCustomMenu = true;
                                    }
                                }
                                if (GameCanvas.isPointerInScroll(GameScr.scrMain.xPos + 131, GameScr.scrMain.yPos + 332, 30, 20, GameScr.scrMain)) {
                                    if (GameCanvas.isPointerClick && Char.isAPickByLevel) {
                                        final MyVector myVector5 = new MyVector();
                                        // The ids follow the 1514x pattern, ending in the
                                        // levelChoices index.
                                        myVector5.addElement(new Command1(mResources.levelChoices[0], 15140));
                                        myVector5.addElement(new Command1(mResources.levelChoices[1], 15141));
                                        myVector5.addElement(new Command1(mResources.levelChoices[2], 15142));
                                        myVector5.addElement(new Command1(mResources.levelChoices[3], 15143));
                                        myVector5.addElement(new Command1(mResources.levelChoices[4], 15144));
                                        myVector5.addElement(new Command1(mResources.levelChoices[5], 15145));
                                        myVector5.addElement(new Command1(mResources.levelChoices[6], 15146));
                                        myVector5.addElement(new Command1(mResources.levelChoices[7], 15147));
                                        GameCanvas.menu.startAt(myVector5);
                                        GameCanvas.menu.isCustomMenu = true;
                                    }
                                }
                            } else if (!GameScr.isPaintEliteShop
                                    && !GameScr.isPaintStore
                                    && !GameScr.isPaintBox
                                    && !GameScr.isPaintTrade
                                    && !GameScr.isPaintGrocery
                                    && !GameScr.isPaintGroceryLock
                                    && !GameScr.isPaintStack
                                    && !GameScr.isPaintStackLock
                                    && !GameScr.isPaintNonNam
                                    && !GameScr.isPaintNonNu
                                    && !GameScr.isPaintAoNam
                                    && !GameScr.isPaintAoNu
                                    && !GameScr.isPaintGangTayNam
                                    && !GameScr.isPaintGangTayNu
                                    && !GameScr.isPaintQuanNam
                                    && !GameScr.isPaintQuanNu
                                    && !GameScr.isPaintGiayNam
                                    && !GameScr.isPaintGiayNu
                                    && !GameScr.isPaintWeapon
                                    && !GameScr.isPaintLien
                                    && !GameScr.isPaintNhan
                                    && !GameScr.isPaintNgocBoi
                                    && !GameScr.isPaintPhu) {
                                // The screens that reach this branch draw fixed slots or grids, so
                                // their touches go to cell hit tests. The shop, box and trade
                                // lists in the list above use the plain scroll in the final else.
                                if (GameScr.isPaintLuyenNgoc) {
                                    if (GameScr.indexMenu == 0) {
                                        // Two 3 by 4 grids, one per area. The right one is aligned
                                        // to the popup's right edge: with popupX 10, popupWidth
                                        // 200 and cellSize 30 it starts at 10 + 200 - 3 - 90 =
                                        // 117.
                                        gameScr.updateGridTouch(GameScr.popupX + 4, GameScr.popupY + gameScr.titleHeight + 15, 3, 4, 1);
                                        gameScr.updateGridTouch(GameScr.popupX + GameScr.popupWidth - 3 - 3 * GameScr.cellSize, GameScr.popupY + gameScr.titleHeight + 15, 3, 4, 2);
                                    } else if (GameScr.indexMenu == 1) {
                                        // On the bag tab a press or finished scroll selects the
                                        // touched entry. The rebuild runs only when the entry
                                        // differs from the current one, so holding on the same
                                        // cell does not rebuild each pass.
                                        final ScrollResult result = GameScr.scrMain.updateScroll();
                                        if ((result.isFinish || result.isDowning) && GameScr.indexSelect != result.selected) {
                                            GameScr.indexTitle = 1;
                                            GameScr.indexSelect = result.selected;
                                            updateCommandForUI(gameScr);
                                        }
                                    }
                                } else if (GameScr.isPaintUpPearl || GameScr.isPaintLuyenThach) {
                                    if (GameScr.indexMenu == 0) {
                                        // The pearl and LuyenThach screens have a single grid at
                                        // the top of the content area, with no upper slot.
                                        gameScr.updateGridTouch(GameScr.popupX + 4, GameScr.popupY + gameScr.titleHeight + 3, 6, 4, 1);
                                    } else if (GameScr.indexMenu == 1) {
                                        final ScrollResult result = GameScr.scrMain.updateScroll();
                                        if ((result.isFinish || result.isDowning) && GameScr.indexSelect != result.selected) {
                                            GameScr.indexTitle = 1;
                                            GameScr.indexSelect = result.selected;
                                            updateCommandForUI(gameScr);
                                        }
                                    }
                                } else if (GameScr.isPaintSplit || GameScr.isPaintTinhluyen || GameScr.isPaintTajimaDestroy || GameScr.isPaintDichChuyen || GameScr.isPaintKhamNgoc) {
                                    if (GameScr.indexMenu == 0) {
                                        // The single upper slot is one cell square, placed 74
                                        // pixels in from the popup edge and one cell plus 3 pixels
                                        // above gridY. Touching it selects area 1.
                                        if (GameCanvas.isPointerInRect(GameScr.popupX + 74, GameScr.gridY - GameScr.cellSize - 3, GameScr.cellSize, GameScr.cellSize)) {
                                            GameScr.indexTitle = 1;
                                            GameScr.indexSelect = 0;
                                            updateCommandForUI(gameScr);
                                        }
                                        // The material grid starts two title heights below the
                                        // popup top, leaving room for the header and the slot row.
                                        gameScr.updateGridTouch(GameScr.popupX + 4, GameScr.popupY + 2 * gameScr.titleHeight + 5, 6, 4, 2);
                                    } else if (GameScr.indexMenu == 1) {
                                        final ScrollResult result = GameScr.scrMain.updateScroll();
                                        if ((result.isFinish || result.isDowning) && GameScr.indexSelect != result.selected) {
                                            GameScr.indexTitle = 1;
                                            GameScr.indexSelect = result.selected;
                                            updateCommandForUI(gameScr);
                                        }
                                    }
                                } else if (GameScr.isPaintUpGrade || GameScr.isPaintConvert || GameScr.isPaintGiaoDo) {
                                    if (GameScr.indexMenu == 0) {
                                        // The two upper slots are 29 by 29 pixels at popupX + 45
                                        // and popupX + 100, matching the two-slot layout the keys
                                        // use in area 1 (cell 0 left, cell 1 right).
                                        final int leftX = GameScr.popupX + 45;
                                        final int slotY = GameScr.popupY + 32;
                                        final int rightX = GameScr.popupX + 100;
                                        if (GameCanvas.isPointerDown) {
                                            if (GameCanvas.isPointerInRect(leftX, slotY, 29, 29)) {
                                                GameScr.indexTitle = 1;
                                                GameScr.indexSelect = 0;
                                                updateCommandForUI(gameScr);
                                            }
                                            if (GameCanvas.isPointerInRect(rightX, slotY, 29, 29)) {
                                                GameScr.indexTitle = 1;
                                                GameScr.indexSelect = 1;
                                                updateCommandForUI(gameScr);
                                                if (GameScr.isPaintUpPearl && GameScr.indexMenu == 0) {
                                                    for (int i = 0; i < GameScr.arrItemUpPeal.length; ++i) {
                                                        if (GameScr.arrItemUpPeal[i] != null) {
                                                            gameScr.center = new Command1(mResources.combineLabel, 11062);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            // The grid is hit-tested only when the pointer is
                                            // inside the area below the slots, so taps on the
                                            // slots do not also select a grid cell.
                                            if (GameCanvas.isPointerInRect(GameScr.popupX, GameScr.popupY + 2 * gameScr.titleHeight + 5, GameScr.popupWidth, GameScr.popupHeight - gameScr.titleHeight * 3)) {
                                                gameScr.updateGridTouch(GameScr.popupX, GameScr.popupY + 2 * gameScr.titleHeight + 5, 6, 3, 2);
                                            }
                                        }
                                    } else if (GameScr.indexMenu == 1) {
                                        final ScrollResult result = GameScr.scrMain.updateScroll();
                                        if ((result.isFinish || result.isDowning) && GameScr.indexSelect != result.selected) {
                                            GameScr.indexTitle = 1;
                                            GameScr.indexSelect = result.selected;
                                            updateCommandForUI(gameScr);
                                        }
                                    }
                                } else if (GameScr.isPaintGotNgoc) {
                                    if (GameScr.indexMenu == 0) {
                                        // Both tabs of this screen use a scroll list. On the work
                                        // tab a new choice also closes item info and clears both
                                        // commands before the rebuild.
                                        final ScrollResult result = GameScr.scrMain.updateScroll();
                                        if ((result.isFinish || result.isDowning) && GameScr.indexSelect != result.selected) {
                                            GameScr.indexTitle = 1;
                                            GameScr.indexSelect = result.selected;
                                            gameScr.center = null;
                                            gameScr.left = null;
                                            GameScr.isPaintItemInfo = false;
                                            updateCommandForUI(gameScr);
                                        }
                                    } else if (GameScr.indexMenu == 1) {
                                        final ScrollResult result = GameScr.scrMain.updateScroll();
                                        if ((result.isFinish || result.isDowning) && GameScr.indexSelect != result.selected) {
                                            GameScr.indexTitle = 1;
                                            GameScr.indexSelect = result.selected;
                                            updateCommandForUI(gameScr);
                                        }
                                    }
                                } else if (GameScr.isPaintAuctionSale) {
                                    if (GameScr.indexMenu == 0) {
                                        // On the sale tab the item cell (at popupX + 75, popupY +
                                        // 69) selects area 1. A tap in the price field selects
                                        // area 2 and activates the field for text entry.
                                        if (GameCanvas.isPointerInRect(GameScr.popupX + 75, GameScr.popupY + 69, GameScr.cellSize, GameScr.cellSize)) {
                                            if (GameCanvas.isPointerClick && GameCanvas.isPointerDown) {
                                                GameScr.indexTitle = 1;
                                                updateCommandForUI(gameScr);
                                            }
                                        } else if (GameCanvas.isPointerInRect(gameScr.tfAuctionPrice.x, gameScr.tfAuctionPrice.y, gameScr.tfAuctionPrice.width, gameScr.tfAuctionPrice.height) && GameCanvas.isPointerClick && GameCanvas.isPointerDown) {
                                            GameScr.indexTitle = 2;
                                            gameScr.tfAuctionPrice.activate();
                                            updateCommandForUI(gameScr);
                                        }
                                    } else if (GameScr.indexMenu == 1) {
                                        final ScrollResult result = GameScr.scrMain.updateScroll();
                                        if ((result.isFinish || result.isDowning) && GameScr.indexSelect != result.selected) {
                                            GameScr.indexTitle = 1;
                                            GameScr.indexSelect = result.selected;
                                            updateCommandForUI(gameScr);
                                        }
                                    }
                                } else if (GameScr.isPaintLuckySpin) {
                                    // The prize grid is 3 by 3 cells of 40 pixels (120 square).
                                    // The cell index is column + row * 3: a tap at gridX + 85,
                                    // gridY + 50 gives 85 / 40 = 2 and 50 / 40 = 1, so cell 2 + 3
                                    // = 5.
                                    if (GameCanvas.isPointerInRect(GameScr.gridX, GameScr.gridY, 120, 120) && GameCanvas.isPointerDown && GameCanvas.isPointerClick) {
                                        GameScr.indexSelect = (GameCanvas.pointerX - GameScr.gridX) / 40 + (GameCanvas.pointerY - GameScr.gridY) / 40 * 3;
                                        GameScr.indexTitle = 1;
                                        updateCommandForUI(gameScr);
                                        // The spin selection callback runs after the rebuild, so
                                        // the commands for the new cell are already set when it is
                                        // called.
                                        gameScr.onLuckySpinSelect();
                                    }
                                } else if (GameScr.isPaintThaoNgoc || GameScr.isPaintGemExtract) {
                                    if (GameScr.indexMenu == 0) {
                                        if (GameCanvas.isPointerInRect(GameScr.popupX + 75, GameScr.popupY + 69, GameScr.cellSize, GameScr.cellSize) && GameCanvas.isPointerClick && GameCanvas.isPointerDown) {
                                            GameScr.indexTitle = 1;
                                            updateCommandForUI(gameScr);
                                        }
                                    } else if (GameScr.indexMenu == 1) {
                                        final ScrollResult result = GameScr.scrMain.updateScroll();
                                        if ((result.isFinish || result.isDowning) && GameScr.indexSelect != result.selected) {
                                            GameScr.indexTitle = 1;
                                            GameScr.indexSelect = result.selected;
                                            updateCommandForUI(gameScr);
                                        }
                                    }
                                }
                            } else {
                                // The shop, box and trade screens are plain scroll lists. A new
                                // choice moves focus into the content, closes item info and
                                // rebuilds the commands for that entry.
                                final ScrollResult result = GameScr.scrMain.updateScroll();
                                if ((result.isFinish || result.isDowning) && GameScr.indexSelect != result.selected) {
                                    GameScr.indexTitle = 1;
                                    GameScr.indexSelect = result.selected;
                                    gameScr.center = null;
                                    gameScr.left = null;
                                    GameScr.isPaintItemInfo = false;
                                    updateCommandForUI(gameScr);
                                }
                            }
                        }
                    }
                }
            }
            // Key and hold state are cleared at the end of every pass that got past the guard, so
            // each press is acted on once, including presses no branch used.
            GameCanvas.clearKeyPressed();
            GameCanvas.clearKeyHold();
        }
    }

    /**
     * Rebuilds left and center (and on the sale screen also right) for the current selection. Most
     * branches pass a screen code to ItemFocus.getItemFocus to get the selected item, and then
     * either add a view command or, on large touch layouts, show the item info at once.
     * indexSelect must be a valid index into whichever array a branch reads, such as the bag array
     * on tab 1.
     */
    static void updateCommandForUI(GameScr gameScr) {
        gameScr.center = null;
        gameScr.left = null;
        // A negative indexSelect, such as the -1 set while an auction list is loading, leaves both
        // commands empty.
        if (GameScr.indexSelect >= 0) {
            if (GameScr.isPaintAuto) {
                // On the auto screen only key devices get a select command for the chosen row;
                // touch users change values through the boxes and buttons instead.
                if (GameScr.indexTitle == 1 && !GameCanvas.isTouch) {
                    gameScr.left = new Command1(mResources.selectLabel, 1510);
                    return;
                }
            } else if (GameScr.isPaintLuckySpin) {
                // A chosen prize gets a select command plus an unlabeled center command, so the
                // center key acts without showing text.
                if (GameScr.indexTitle == 1) {
                    gameScr.left = new Command1(mResources.selectLabel, 1506);
                    gameScr.center = new Command1("", 1507);
                    return;
                }
            } else if (GameScr.isPaintEliteShop) {
                // Elite shop items need focus code 35 to resolve. On large touch layouts actView
                // is called with the same code in place of adding a center view command.
                if (GameScr.indexMenu == 0 && ItemFocus.getItemFocus(35) != null) {
                    gameScr.left = gameScr.cmdEliteBuy;
                    if (!GameCanvas.isTouchControlLargeScreen) {
                        gameScr.center = gameScr.cmdEliteView;
                        return;
                    }
                    gameScr.actView((byte) 35);
                    return;
                }
            } else if (GameScr.isPaintStore) {
                // Store tabs 0 to 3 use focus codes 14, 15, 32 and 34, each with its own buy and
                // view commands; other tab numbers get nothing.
                if (GameScr.indexMenu == 0) {
                    if (ItemFocus.getItemFocus(14) != null) {
                        gameScr.left = gameScr.cmdStoreBuy;
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gameScr.center = gameScr.cmdStoreView;
                            return;
                        }
                        gameScr.actView((byte) 14);
                        return;
                    }
                } else if (GameScr.indexMenu == 1) {
                    if (ItemFocus.getItemFocus(15) != null) {
                        gameScr.left = gameScr.cmdStoreBuy2;
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gameScr.center = gameScr.cmdStoreView2;
                            return;
                        }
                        gameScr.actView((byte) 15);
                        return;
                    }
                } else if (GameScr.indexMenu == 2) {
                    if (ItemFocus.getItemFocus(32) != null) {
                        gameScr.left = gameScr.cmdStoreBuy3;
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gameScr.center = gameScr.cmdStoreView3;
                            return;
                        }
                        gameScr.actView((byte) 32);
                        return;
                    }
                } else if (GameScr.indexMenu == 3 && ItemFocus.getItemFocus(34) != null) {
                    gameScr.left = gameScr.cmdStoreBuy4;
                    if (!GameCanvas.isTouchControlLargeScreen) {
                        gameScr.center = gameScr.cmdStoreView4;
                        return;
                    }
                    gameScr.actView((byte) 34);
                    return;
                }
            } else {
                // Each equipment shop follows one pattern: tab 0 resolves the shop item by its own
                // code and offers buy plus view (or direct info on large touch layouts); tab 1
                // hands a filled bag cell to ListCommands.setItemBagCommands.
                if (GameScr.isPaintNonNam) {
                    if (GameScr.indexMenu == 0) {
                        if (ItemFocus.getItemFocus(20) != null) {
                            gameScr.left = gameScr.cmdNonNamBuy;
                            if (!GameCanvas.isTouchControlLargeScreen) {
                                gameScr.center = gameScr.cmdNonNamView;
                            } else {
                                gameScr.actView((byte) 20);
                            }
                        }
                    } else if (GameScr.indexMenu == 1 && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gameScr);
                    }
                } else if (GameScr.isPaintNonNu) {
                    if (GameScr.indexMenu == 0) {
                        if (ItemFocus.getItemFocus(21) != null) {
                            gameScr.left = gameScr.cmdNonNuBuy;
                            if (!GameCanvas.isTouchControlLargeScreen) {
                                gameScr.center = gameScr.cmdNonNuView;
                            } else {
                                gameScr.actView((byte) 21);
                            }
                        }
                    } else if (GameScr.indexMenu == 1 && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gameScr);
                    }
                } else if (GameScr.isPaintAoNam) {
                    if (GameScr.indexMenu == 0) {
                        if (ItemFocus.getItemFocus(22) != null) {
                            gameScr.left = gameScr.cmdAoNamBuy;
                            if (!GameCanvas.isTouchControlLargeScreen) {
                                gameScr.center = gameScr.cmdAoNamView;
                            } else {
                                gameScr.actView((byte) 22);
                            }
                        }
                    } else if (GameScr.indexMenu == 1 && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gameScr);
                    }
                } else if (GameScr.isPaintAoNu) {
                    if (GameScr.indexMenu == 0) {
                        if (ItemFocus.getItemFocus(23) != null) {
                            gameScr.left = gameScr.cmdAoNuBuy;
                            if (!GameCanvas.isTouchControlLargeScreen) {
                                gameScr.center = gameScr.cmdAoNuView;
                            } else {
                                gameScr.actView((byte) 23);
                            }
                        }
                    } else if (GameScr.indexMenu == 1 && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gameScr);
                    }
                } else if (GameScr.isPaintGangTayNam) {
                    if (GameScr.indexMenu == 0) {
                        if (ItemFocus.getItemFocus(24) != null) {
                            gameScr.left = gameScr.cmdGangTayNamBuy;
                            if (!GameCanvas.isTouchControlLargeScreen) {
                                gameScr.center = gameScr.cmdGangTayNamView;
                            } else {
                                gameScr.actView((byte) 24);
                            }
                        }
                    } else if (GameScr.indexMenu == 1 && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gameScr);
                    }
                } else if (GameScr.isPaintGangTayNu) {
                    if (GameScr.indexMenu == 0) {
                        if (ItemFocus.getItemFocus(25) != null) {
                            gameScr.left = gameScr.cmdGangTayNuBuy;
                            if (!GameCanvas.isTouchControlLargeScreen) {
                                gameScr.center = gameScr.cmdGangTayNuView;
                            } else {
                                gameScr.actView((byte) 25);
                            }
                        }
                    } else if (GameScr.indexMenu == 1 && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gameScr);
                    }
                } else if (GameScr.isPaintQuanNam) {
                    if (GameScr.indexMenu == 0) {
                        Item itemFocus;
                        if ((itemFocus = ItemFocus.getItemFocus(26)) != null) {
                            // From here on, the buy command carries the focused item, so the buy
                            // action gets the exact item chosen here.
                            gameScr.left = new Command1(mResources.buyLabel, 11092, itemFocus);
                            if (!GameCanvas.isTouchControlLargeScreen) {
                                gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11088, itemFocus);
                            } else {
                                ItemFocus.updateItemInfo(gameScr, 26, itemFocus);
                            }
                        }
                    } else if (GameScr.indexMenu == 1 && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gameScr);
                    }
                } else if (GameScr.isPaintQuanNu) {
                    if (GameScr.indexMenu == 0) {
                        Item itemFocus;
                        if ((itemFocus = ItemFocus.getItemFocus(27)) != null) {
                            gameScr.left = new Command1(mResources.buyLabel, 11092, itemFocus);
                            if (!GameCanvas.isTouchControlLargeScreen) {
                                gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11089);
                            } else {
                                ItemFocus.updateItemInfo(gameScr, 27, itemFocus);
                            }
                        }
                    } else if (GameScr.indexMenu == 1 && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gameScr);
                    }
                } else if (GameScr.isPaintGiayNam) {
                    if (GameScr.indexMenu == 0) {
                        Item itemFocus;
                        if ((itemFocus = ItemFocus.getItemFocus(28)) != null) {
                            gameScr.left = new Command1(mResources.buyLabel, 11092, itemFocus);
                            if (!GameCanvas.isTouchControlLargeScreen) {
                                gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11090);
                            } else {
                                ItemFocus.updateItemInfo(gameScr, 28, itemFocus);
                            }
                        }
                    } else if (GameScr.indexMenu == 1 && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gameScr);
                    }
                } else if (GameScr.isPaintGiayNu) {
                    if (GameScr.indexMenu == 0) {
                        Item itemFocus;
                        if ((itemFocus = ItemFocus.getItemFocus(29)) != null) {
                            gameScr.left = new Command1(mResources.buyLabel, 11092, itemFocus);
                            if (!GameCanvas.isTouchControlLargeScreen) {
                                gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11091);
                            } else {
                                ItemFocus.updateItemInfo(gameScr, 29, itemFocus);
                            }
                        }
                    } else if (GameScr.indexMenu == 1 && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gameScr);
                    }
                } else if (GameScr.isPaintLien) {
                    if (GameScr.indexMenu == 0) {
                        Item itemFocus;
                        if ((itemFocus = ItemFocus.getItemFocus(16)) != null) {
                            gameScr.left = new Command1(mResources.buyLabel, 11092, itemFocus);
                            if (GameCanvas.isTouchControlLargeScreen) {
                                ItemFocus.updateItemInfo(gameScr, 16, itemFocus);
                            } else {
                                gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 110923);
                            }
                        } else {
                            // With no item under the cursor the info panel is closed, so it does
                            // not keep showing a previous item.
                            GameScr.isPaintItemInfo = false;
                        }
                    } else if (GameScr.indexMenu == 1 && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gameScr);
                    }
                } else if (GameScr.isPaintNhan) {
                    if (GameScr.indexMenu == 0) {
                        Item itemFocus;
                        if ((itemFocus = ItemFocus.getItemFocus(17)) != null) {
                            gameScr.left = new Command1(mResources.buyLabel, 11092, itemFocus);
                            if (GameCanvas.isTouchControlLargeScreen) {
                                ItemFocus.updateItemInfo(gameScr, 17, itemFocus);
                            } else {
                                gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 110924);
                            }
                        } else {
                            GameScr.isPaintItemInfo = false;
                        }
                    } else if (GameScr.indexMenu == 1 && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gameScr);
                    }
                } else if (GameScr.isPaintNgocBoi) {
                    if (GameScr.indexMenu == 0) {
                        Item itemFocus;
                        if ((itemFocus = ItemFocus.getItemFocus(18)) != null) {
                            gameScr.left = new Command1(mResources.buyLabel, 11092, itemFocus);
                            if (GameCanvas.isTouchControlLargeScreen) {
                                ItemFocus.updateItemInfo(gameScr, 18, itemFocus);
                            } else {
                                gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 110925);
                            }
                        } else {
                            GameScr.isPaintItemInfo = false;
                        }
                    } else if (GameScr.indexMenu == 1 && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gameScr);
                    }
                } else if (GameScr.isPaintPhu) {
                    if (GameScr.indexMenu == 0) {
                        Item itemFocus;
                        if ((itemFocus = ItemFocus.getItemFocus(19)) != null) {
                            gameScr.left = new Command1(mResources.buyLabel, 11092, itemFocus);
                            if (GameCanvas.isTouchControlLargeScreen) {
                                ItemFocus.updateItemInfo(gameScr, 19, itemFocus);
                            } else {
                                gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 110926);
                            }
                        } else {
                            GameScr.isPaintItemInfo = false;
                        }
                    } else if (GameScr.indexMenu == 1 && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gameScr);
                    }
                } else if (GameScr.isPaintWeapon) {
                    if (GameScr.indexMenu == 0) {
                        Item itemFocus;
                        if ((itemFocus = ItemFocus.getItemFocus(2)) != null) {
                            gameScr.left = new Command1(mResources.buyLabel, 11092, itemFocus);
                            if (GameCanvas.isTouchControlLargeScreen) {
                                ItemFocus.updateItemInfo(gameScr, 2, itemFocus);
                            } else {
                                gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11093);
                            }
                        } else {
                            GameScr.isPaintItemInfo = false;
                        }
                    } else if (GameScr.indexMenu == 1 && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gameScr);
                    }
                } else if (GameScr.isPaintStack) {
                    if (GameScr.indexMenu == 0) {
                        Item itemFocus;
                        if ((itemFocus = ItemFocus.getItemFocus(6)) != null) {
                            gameScr.left = new Command1(mResources.buyLabel, 11092, itemFocus);
                            if (GameCanvas.isTouchControlLargeScreen) {
                                ItemFocus.updateItemInfo(gameScr, 6, itemFocus);
                            } else {
                                gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11094);
                            }
                        }
                    } else if (GameScr.indexMenu == 1) {
                        // On these shop screens an empty bag cell still gets cmdDefault rather
                        // than no command.
                        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                            ListCommands.setItemBagCommands(gameScr);
                        } else {
                            gameScr.left = gameScr.cmdDefault;
                        }
                    }
                } else if (GameScr.isPaintStackLock) {
                    if (GameScr.indexMenu == 0) {
                        Item itemFocus;
                        if ((itemFocus = ItemFocus.getItemFocus(7)) != null) {
                            gameScr.left = new Command1(mResources.buyLabel, 11092, itemFocus);
                            if (GameCanvas.isTouchControlLargeScreen) {
                                ItemFocus.updateItemInfo(gameScr, 7, itemFocus);
                            } else {
                                gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11095);
                            }
                        }
                    } else if (GameScr.indexMenu == 1) {
                        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                            ListCommands.setItemBagCommands(gameScr);
                        } else {
                            gameScr.left = gameScr.cmdDefault;
                        }
                    }
                } else if (GameScr.isPaintGrocery) {
                    if (GameScr.indexMenu == 0) {
                        Item itemFocus;
                        if ((itemFocus = ItemFocus.getItemFocus(8)) != null) {
                            gameScr.left = new Command1(mResources.buyLabel, 11092, itemFocus);
                            if (GameCanvas.isTouchControlLargeScreen) {
                                ItemFocus.updateItemInfo(gameScr, 8, itemFocus);
                            } else {
                                gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11096);
                            }
                        }
                    } else if (GameScr.indexMenu == 1) {
                        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                            ListCommands.setItemBagCommands(gameScr);
                        } else {
                            gameScr.left = gameScr.cmdDefault;
                        }
                    }
                } else if (GameScr.isPaintGroceryLock) {
                    if (GameScr.indexMenu == 0) {
                        Item itemFocus;
                        if ((itemFocus = ItemFocus.getItemFocus(9)) != null) {
                            gameScr.left = new Command1(mResources.buyLabel, 11092, itemFocus);
                            if (GameCanvas.isTouchControlLargeScreen) {
                                ItemFocus.updateItemInfo(gameScr, 9, itemFocus);
                            } else {
                                gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11097);
                            }
                        }
                    } else if (GameScr.indexMenu == 1) {
                        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                            ListCommands.setItemBagCommands(gameScr);
                        } else {
                            gameScr.left = gameScr.cmdDefault;
                        }
                    }
                } else if (GameScr.isPaintUpGrade) {
                    // The upgrade screen has the slot pair in area 1 (main item at 0, preview at
                    // 1) and the material grid in area 2.
                    if (GameScr.indexMenu == 0) {
                        if (GameScr.indexTitle == 1) {
                            if (GameScr.itemUpGrade != null) {
                                if (GameScr.indexSelect == 0) {
                                    // Slot 0 shows the current item (isViewNext false). Slot 1
                                    // shows the same item with isViewNext true, so its info
                                    // reflects the next level.
                                    gameScr.left = new Command1(mResources.selectLabel, 11098);
                                    if (GameCanvas.isTouchControlLargeScreen) {
                                        GameScr.isViewNext = false;
                                        ItemFocus.updateItemInfo(gameScr, 3, GameScr.itemUpGrade);
                                    } else {
                                        gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11099);
                                    }
                                } else if (GameScr.indexSelect == 1 && !GameScr.itemUpGrade.isUpMax()) {
                                    if (GameCanvas.isTouchControlLargeScreen) {
                                        GameScr.isViewNext = true;
                                        ItemFocus.updateItemInfo(gameScr, 3, GameScr.itemUpGrade);
                                    } else {
                                        gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 110991);
                                    }
                                }
                            } else {
                                GameScr.isPaintItemInfo = false;
                            }
                        } else if (GameScr.indexTitle == 2) {
                            // Grid cells resolve through focus code 10. isViewNext is reset so the
                            // info is never shown as a next-level preview here.
                            final Item itemFocus = ItemFocus.getItemFocus(10);
                            GameScr.isViewNext = false;
                            if (itemFocus != null) {
                                gameScr.left = new Command1(mResources.selectLabel, 11100);
                                if (GameCanvas.isTouchControlLargeScreen) {
                                    ItemFocus.updateItemInfo(gameScr, 3, itemFocus);
                                } else {
                                    gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11101);
                                }
                            } else {
                                // On an empty grid cell the left key falls back to the upgrade
                                // action, but only with a main item and at least one material.
                                gameScr.left = null;
                                GameScr.isPaintItemInfo = false;
                                if (GameScr.itemUpGrade != null) {
                                    for (int k = 0; k < GameScr.arrItemUpGrade.length; ++k) {
                                        if (GameScr.arrItemUpGrade[k] != null) {
                                            gameScr.left = new Command1(mResources.doActionLabel, 110981);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (GameScr.indexMenu == 1) {
                        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                            gameScr.left = new Command1(mResources.selectLabel, 11102);
                        } else {
                            gameScr.left = null;
                        }
                    }
                } else if (GameScr.isPaintConvert) {
                    // The convert screen's bag tab offers a select command on a filled cell and
                    // nothing on an empty one.
                    if (GameScr.indexMenu != 0) {
                        if (GameScr.indexMenu == 1) {
                            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                                gameScr.left = new Command1(mResources.selectLabel, 14012);
                            } else {
                                gameScr.left = null;
                            }
                        }
                    } else if (GameScr.indexTitle == 1) {
                        // Area 1 holds two fixed slots, which are arrItemConvert entries 0 and 1.
                        if (GameScr.indexSelect == 0) {
                            if (GameScr.arrItemConvert[0] != null) {
                                gameScr.left = new Command1(mResources.selectLabel, 14013);
                                if (GameCanvas.isTouchControlLargeScreen) {
                                    ItemFocus.updateItemInfo(gameScr, 3, GameScr.arrItemConvert[GameScr.indexSelect]);
                                } else {
                                    gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 14016);
                                }
                            }
                        } else if (GameScr.indexSelect == 1) {
                            if (GameScr.arrItemConvert[1] != null) {
                                gameScr.left = new Command1(mResources.selectLabel, 14013);
                                if (GameCanvas.isTouchControlLargeScreen) {
                                    ItemFocus.updateItemInfo(gameScr, 3, GameScr.arrItemConvert[GameScr.indexSelect]);
                                } else {
                                    gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 14016);
                                }
                            }
                        } else {
                            GameScr.isPaintItemInfo = false;
                        }
                    } else if (GameScr.indexTitle == 2) {
                        Item item = null;
                        final int convertIndex;
                        // Grid cells come after the two fixed slots, so cell k reads
                        // arrItemConvert[k + 2]. Example: cell 3 reads entry 5; a cell past the
                        // end of the array counts as empty.
                        if ((convertIndex = GameScr.indexSelect + 2) <= GameScr.arrItemConvert.length - 1) {
                            item = GameScr.arrItemConvert[convertIndex];
                        }
                        // An empty grid cell offers the convert action only when every entry of
                        // arrItemConvert is filled; the first null found removes it again.
                        if (item == null) {
                            gameScr.left = new Command1(mResources.doActionLabel, 140131);
                            for (int n = 0; n < GameScr.arrItemConvert.length; ++n) {
                                if (GameScr.arrItemConvert[n] == null) {
                                    gameScr.left = null;
                                    break;
                                }
                            }
                            GameScr.isPaintItemInfo = false;
                        } else {
                            gameScr.left = new Command1(mResources.removeLabel, 140151);
                            if (GameCanvas.isTouchControlLargeScreen) {
                                ItemFocus.updateItemInfo(gameScr, 3, item);
                            } else {
                                gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 140161);
                            }
                        }
                    }
                } else if (GameScr.isPaintAuctionSale) {
                    if (GameScr.indexMenu == 0) {
                        if (GameScr.indexTitle == 2) {
                            // The price field is focused only while area 2 is selected, and the
                            // right key then clears the field instead of closing the popup.
                            gameScr.tfAuctionPrice.isFocus = true;
                            gameScr.right = gameScr.tfAuctionPrice.cmdClear;
                        } else {
                            gameScr.tfAuctionPrice.isFocus = false;
                            gameScr.right = gameScr.cmdClose;
                        }
                        // A price that fails to parse, such as empty text or "abc", stays 0, and
                        // with 0 no sell command is offered.
                        int price = 0;
                        try {
                            price = Integer.parseInt(gameScr.tfAuctionPrice.getText());
                        } catch (Exception ex) {
                        }
                        // Example: item in the slot, price "200" and 5000 xu or more gives the
                        // sell command. With 4999 xu the left key stays empty.
                        if (GameScr.itemSell != null && price > 0 && Char.getMyChar().inv.xu >= 5000) {
                            gameScr.left = new Command1(mResources.sellLabel, 15002);
                        }
                        // With the item cell selected, the select command replaces any sell
                        // command set just above.
                        if (GameScr.indexTitle == 1 && GameScr.itemSell != null) {
                            gameScr.left = new Command1(mResources.selectLabel, 1500);
                            if (GameCanvas.isTouchControlLargeScreen) {
                                ItemFocus.updateItemInfo(gameScr, 3, GameScr.itemSell);
                            } else {
                                gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 1501);
                            }
                        }
                    } else if (GameScr.indexMenu == 1) {
                        gameScr.right = gameScr.cmdClose;
                        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                            gameScr.left = new Command1(mResources.selectLabel, 1503);
                        } else {
                            gameScr.left = null;
                            GameScr.isPaintItemInfo = false;
                        }
                    }
                } else {
                    // Auction buy needs a stand entry at a valid index. Every path of this branch
                    // returns, so the bag-tab view block at the end is skipped for this screen.
                    if (GameScr.isPaintAuctionBuy) {
                        if (GameScr.indexTitle == 1 && GameScr.arrItemStands != null && GameScr.indexSelect >= 0
                                && GameScr.indexSelect < GameScr.arrItemStands.length
                                && GameScr.arrItemStands[GameScr.indexSelect] != null) {
                            gameScr.left = new Command1(mResources.selectLabel, 1504);
                            if (GameCanvas.isTouchControlLargeScreen) {
                                // On large touch layouts the view action runs right away, so item
                                // details show without a center key.
                                ActionRouter.performAction(gameScr, 1505, null);
                                return;
                            }
                            gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 1505);
                        }
                        return;
                    }
                    if (GameScr.isPaintSplit) {
                        if (GameScr.indexMenu == 0) {
                            if (GameScr.indexTitle == 1) {
                                // The item must have an upgrade level above 0 to be chosen. An
                                // item at level 0 gets cmdSplitUnavailable instead.
                                if (GameScr.itemSplit != null && GameScr.itemSplit.upgrade > 0) {
                                    gameScr.left = new Command1(mResources.selectLabel, 11103);
                                } else if (GameScr.itemSplit != null) {
                                    gameScr.left = gameScr.cmdSplitUnavailable;
                                } else {
                                    GameScr.isPaintItemInfo = false;
                                }
                                if (GameCanvas.isTouchControlLargeScreen) {
                                    ItemFocus.updateItemInfo(gameScr, 3, GameScr.itemSplit);
                                } else {
                                    gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11104, GameScr.itemSplit);
                                }
                            } else if (GameScr.indexTitle == 2) {
                                // arrItemSplit is indexed with the grid cell directly, so the cell
                                // index must be within its length.
                                final Item item = GameScr.arrItemSplit[GameScr.indexSelect];
                                if (item != null) {
                                    if (GameCanvas.isTouchControlLargeScreen) {
                                        ItemFocus.updateItemInfo(gameScr, 3, item);
                                    } else {
                                        gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11104, item);
                                    }
                                } else {
                                    GameScr.isPaintItemInfo = false;
                                }
                                // The split action stays on the left key in the grid as long as
                                // the slotted item has a level above 0, whether or not the cell
                                // itself holds an item.
                                if (GameScr.itemSplit != null && GameScr.itemSplit.upgrade > 0) {
                                    gameScr.left = new Command1(mResources.doActionLabel, 11105);
                                }
                            }
                        } else if (GameScr.indexMenu == 1) {
                            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] == null) {
                                gameScr.left = null;
                                GameScr.isPaintItemInfo = false;
                            } else {
                                gameScr.left = new Command1(mResources.selectLabel, 11106);
                            }
                        }
                    } else if (GameScr.isPaintTajimaDestroy) {
                        if (GameScr.indexMenu == 0) {
                            // This screen has no area 1: filled cells of arrItemSplit get the
                            // remove command on the center key, and the info is shown too on large
                            // touch layouts.
                            if (GameScr.arrItemSplit != null && GameScr.arrItemSplit[GameScr.indexSelect] != null) {
                                if (GameCanvas.isTouchControlLargeScreen) {
                                    ItemFocus.updateItemInfo(gameScr, 3, GameScr.arrItemSplit[GameScr.indexSelect]);
                                }
                                gameScr.center = new Command1(mResources.removeLabel, 111082);
                            } else {
                                GameScr.isPaintItemInfo = false;
                            }
                        } else if (GameScr.indexMenu == 1) {
                            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] == null) {
                                gameScr.left = null;
                                GameScr.isPaintItemInfo = false;
                            } else {
                                gameScr.left = new Command1(mResources.selectLabel, 111081);
                            }
                        }
                    } else if (GameScr.isPaintTinhluyen) {
                        // Any exception raised while building these commands is caught and
                        // dropped, leaving whatever commands were set before it.
                        try {
                            if (GameScr.indexMenu == 0) {
                                if (GameScr.indexTitle == 1) {
                                    if (GameScr.itemSplit != null) {
                                        gameScr.left = new Command1(mResources.selectLabel, 11103);
                                    } else {
                                        GameScr.isPaintItemInfo = false;
                                    }
                                    if (GameCanvas.isTouchControlLargeScreen) {
                                        ItemFocus.updateItemInfo(gameScr, 3, GameScr.itemSplit);
                                    } else {
                                        gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11104, GameScr.itemSplit);
                                    }
                                } else if (GameScr.indexTitle == 2) {
                                    final Item item2 = GameScr.arrItemSplit[GameScr.indexSelect];
                                    if (item2 != null) {
                                        if (GameCanvas.isTouchControlLargeScreen) {
                                            ItemFocus.updateItemInfo(gameScr, 3, item2);
                                        } else {
                                            gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11104, item2);
                                        }
                                        // A filled cell first gets the remove command, but when a
                                        // main item sits in itemSplit the next step replaces it
                                        // with the select command.
                                        gameScr.left = new Command1(mResources.removeLabel, 1605);
                                    } else {
                                        GameScr.isPaintItemInfo = false;
                                    }
                                    if (GameScr.itemSplit != null) {
                                        gameScr.left = new Command1(mResources.selectLabel, 1604);
                                    }
                                }
                            } else if (GameScr.indexMenu == 1) {
                                if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] == null) {
                                    gameScr.left = null;
                                    GameScr.isPaintItemInfo = false;
                                } else {
                                    gameScr.left = new Command1(mResources.selectLabel, 11106);
                                }
                            }
                        } catch (Exception ex) {
                        }
                    } else if (GameScr.isPaintDichChuyen) {
                        if (GameScr.indexMenu == 0) {
                            if (GameScr.indexTitle == 1) {
                                // Moving requires an upgrade level above 11. Example: level 12 can
                                // be selected, while level 11 gets cmdSplitUnavailable.
                                if (GameScr.itemSplit != null && GameScr.itemSplit.upgrade > 11) {
                                    gameScr.left = new Command1(mResources.selectLabel, 11103);
                                } else if (GameScr.itemSplit != null) {
                                    gameScr.left = gameScr.cmdSplitUnavailable;
                                } else {
                                    GameScr.isPaintItemInfo = false;
                                }
                                if (GameCanvas.isTouchControlLargeScreen) {
                                    ItemFocus.updateItemInfo(gameScr, 3, GameScr.itemSplit);
                                } else {
                                    gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11104, GameScr.itemSplit);
                                }
                            } else if (GameScr.indexTitle == 2) {
                                final Item item3 = GameScr.arrItemSplit[GameScr.indexSelect];
                                if (item3 != null) {
                                    if (GameCanvas.isTouchControlLargeScreen) {
                                        ItemFocus.updateItemInfo(gameScr, 3, item3);
                                    } else {
                                        gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11104, item3);
                                    }
                                } else {
                                    GameScr.isPaintItemInfo = false;
                                }
                                // The grid's select command uses the same threshold, so it shows
                                // only for a slotted item above level 11.
                                if (GameScr.itemSplit != null && GameScr.itemSplit.upgrade > 11) {
                                    gameScr.left = new Command1(mResources.selectLabel, 1604);
                                }
                            }
                        } else if (GameScr.indexMenu == 1) {
                            if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] == null) {
                                gameScr.left = null;
                                GameScr.isPaintItemInfo = false;
                            } else {
                                gameScr.left = new Command1(mResources.selectLabel, 1606);
                            }
                        }
                    } else if (GameScr.isPaintUpPearl) {
                        if (GameScr.indexMenu != 0) {
                            if (GameScr.indexMenu == 1) {
                                if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                                    gameScr.left = new Command1(mResources.selectLabel, 11109);
                                } else {
                                    GameScr.isPaintItemInfo = false;
                                    gameScr.left = null;
                                }
                            }
                        } else {
                            // Counting stops at two filled slots, since the checks below only ask
                            // whether there are at least two.
                            int n = 0;
                            for (int l = 0; l < GameScr.arrItemUpPeal.length; ++l) {
                                if (GameScr.arrItemUpPeal[l] != null) {
                                    ++n;
                                    if (n >= 2) {
                                        break;
                                    }
                                }
                            }
                            final Item itemFocus;
                            if ((itemFocus = ItemFocus.getItemFocus(11)) != null) {
                                // On a filled pearl cell, two or more pearls offer select; a
                                // single pearl offers remove instead.
                                if (n >= 2) {
                                    gameScr.left = new Command1(mResources.selectLabel, 11107);
                                } else {
                                    gameScr.left = new Command1(mResources.removeLabel, 111071);
                                }
                                if (GameCanvas.isTouchControlLargeScreen) {
                                    ItemFocus.updateItemInfo(gameScr, 3, itemFocus);
                                } else {
                                    gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11108);
                                }
                            } else {
                                // An empty cell offers the combine action only when at least two
                                // pearls are slotted.
                                GameScr.isPaintItemInfo = false;
                                if (n >= 2) {
                                    gameScr.left = new Command1(mResources.doActionLabel, 11062);
                                }
                            }
                        }
                    } else if (!GameScr.isPaintLuyenThach) {
                        if (GameScr.isPaintLuyenNgoc) {
                            if (GameScr.indexMenu == 0) {
                                if (GameScr.indexTitle == 1) {
                                    // In the left grid (area 1) the cells come from
                                    // arrItemTradeMe. A filled cell offers take while idle, or
                                    // finish once the timer has run out, the same rule the header
                                    // uses.
                                    if (GameScr.arrItemTradeMe[GameScr.indexSelect] != null) {
                                        if (gameScr.luyenNgocState == 0) {
                                            gameScr.left = gameScr.cmdLuyenNgocTake;
                                        } else if (gameScr.luyenNgocState == 1 && gameScr.luyenNgocCount > 0 && gameScr.luyenNgocEndTime - System.currentTimeMillis() / 1000L <= 0L) {
                                            gameScr.left = gameScr.cmdLuyenNgocFinish;
                                        }
                                        if (GameCanvas.isTouchControlLargeScreen) {
                                            ItemFocus.updateItemInfo(gameScr, 3, GameScr.arrItemTradeMe[GameScr.indexSelect]);
                                        } else {
                                            gameScr.center = gameScr.cmdLuyenNgocView;
                                        }
                                    } else {
                                        // An empty left-grid cell closes the info panel and still
                                        // offers start or finish, so the process can be run from
                                        // any cell.
                                        GameScr.isPaintItemInfo = false;
                                        if (gameScr.luyenNgocState == 0) {
                                            gameScr.left = gameScr.cmdLuyenNgocStart;
                                        } else if (gameScr.luyenNgocState == 1 && gameScr.luyenNgocCount > 0 && gameScr.luyenNgocEndTime - System.currentTimeMillis() / 1000L <= 0L) {
                                            gameScr.left = gameScr.cmdLuyenNgocFinish;
                                        }
                                    }
                                }
                                if (GameScr.indexTitle == 2) {
                                    // The right grid (area 2) reads arrItemTradeOrder and passes
                                    // focus code 30 for its info; it offers view only, with no
                                    // left command.
                                    if (GameScr.arrItemTradeOrder[GameScr.indexSelect] != null) {
                                        if (GameCanvas.isTouchControlLargeScreen) {
                                            ItemFocus.updateItemInfo(gameScr, 30, GameScr.arrItemTradeOrder[GameScr.indexSelect]);
                                        } else {
                                            gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11110);
                                        }
                                    } else {
                                        GameScr.isPaintItemInfo = false;
                                    }
                                }
                            } else if (GameScr.indexMenu == 1 && gameScr.luyenNgocState == 0) {
                                if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] == null) {
                                    gameScr.left = gameScr.cmdLuyenNgocBag;
                                } else {
                                    gameScr.left = gameScr.cmdLuyenNgocPut;
                                }
                            }
                        } else if (GameScr.isPaintBox) {
                            if (GameScr.indexMenu == 0) {
                                // Box items resolve through focus code 4. An empty box cell still
                                // gets a left command, with the empty-action label.
                                final Item itemFocus4 = ItemFocus.getItemFocus(4);
                                if (itemFocus4 != null) {
                                    gameScr.left = new Command1(mResources.takeOutLabel, 111101);
                                    if (GameCanvas.isTouchControlLargeScreen) {
                                        ItemFocus.updateItemInfo(gameScr, 4, itemFocus4);
                                    } else {
                                        gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11111);
                                    }
                                } else {
                                    gameScr.left = new Command1(mResources.emptyActionLabel, 11112);
                                }
                            } else if (GameScr.indexMenu == 1) {
                                if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                                    gameScr.left = new Command1(mResources.putInLabel, 11113);
                                } else {
                                    gameScr.left = gameScr.cmdDefault;
                                }
                            }
                        } else if (GameScr.isPaintTrade) {
                            if (GameScr.indexMenu == 0) {
                                // Trade cells on tab 0 are checked against NSOT_MOB.slotCounts,
                                // with a bounds check first, so an index past that array counts as
                                // empty.
                                if (GameScr.indexSelect >= 0 && GameScr.indexSelect < NSOT_MOB.slotCounts.length
                                        && NSOT_MOB.slotCounts[GameScr.indexSelect] > 0) {
                                    gameScr.left = new Command1(mResources.tradeTakeLabel, 1100077);
                                } else {
                                    gameScr.left = new Command1(mResources.emptyActionLabel, 1100078);
                                }
                            } else if (GameScr.indexMenu == 1) {
                                if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                                    gameScr.left = new Command1(mResources.tradePutLabel, 1100079);
                                } else {
                                    gameScr.left = gameScr.cmdDefault;
                                }
                            }
                        } else if (GameScr.isPaintKhamNgoc) {
                            // As on the Tinhluyen screen, exceptions while building these commands
                            // are caught and dropped.
                            try {
                                if (GameScr.indexMenu == 0) {
                                    if (GameScr.indexTitle == 1) {
                                        if (GameScr.itemSplit != null) {
                                            gameScr.left = new Command1(mResources.selectLabel, 11103);
                                        } else {
                                            GameScr.isPaintItemInfo = false;
                                        }
                                        if (GameCanvas.isTouchControlLargeScreen) {
                                            ItemFocus.updateItemInfo(gameScr, 3, GameScr.itemSplit);
                                        } else {
                                            gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11104, GameScr.itemSplit);
                                        }
                                    } else if (GameScr.indexTitle == 2) {
                                        final Item item4 = GameScr.arrItemSplit[GameScr.indexSelect];
                                        if (item4 != null) {
                                            if (GameCanvas.isTouchControlLargeScreen) {
                                                ItemFocus.updateItemInfo(gameScr, 3, item4);
                                            } else {
                                                gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11104, item4);
                                            }
                                            gameScr.left = new Command1(mResources.removeLabel, 1605);
                                        } else {
                                            GameScr.isPaintItemInfo = false;
                                        }
                                        if (GameScr.itemSplit != null) {
                                            gameScr.left = new Command1(mResources.selectLabel, 1604);
                                        }
                                    }
                                } else if (GameScr.indexMenu == 1) {
                                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] == null) {
                                        gameScr.left = null;
                                        GameScr.isPaintItemInfo = false;
                                    } else {
                                        gameScr.left = new Command1(mResources.selectLabel, 222);
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        } else if (GameScr.isPaintGiaoDo) {
                            if (GameScr.indexMenu == 0) {
                                if (GameScr.indexTitle == 1) {
                                    // Area 1 has two slots: cell 0 shows the itemSplit item and
                                    // cell 1 the itemUpGrade item, each with its own select and
                                    // view ids.
                                    if (GameScr.itemSplit != null && GameScr.indexSelect == 0) {
                                        gameScr.left = new Command1(mResources.selectLabel, 338);
                                        if (GameCanvas.isTouchControlLargeScreen) {
                                            GameScr.isViewNext = false;
                                            ItemFocus.updateItemInfo(gameScr, 3, GameScr.itemSplit);
                                        } else {
                                            gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 335);
                                        }
                                    }
                                    if (GameScr.itemUpGrade != null && GameScr.indexSelect == 1) {
                                        gameScr.left = new Command1(mResources.selectLabel, 344);
                                        if (GameCanvas.isTouchControlLargeScreen) {
                                            GameScr.isViewNext = false;
                                            ItemFocus.updateItemInfo(gameScr, 3, GameScr.itemUpGrade);
                                        } else {
                                            gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 336);
                                        }
                                    }
                                    // With both slots empty the info panel is closed whatever cell
                                    // is chosen.
                                    if (GameScr.itemSplit == null && GameScr.itemUpGrade == null) {
                                        GameScr.isPaintItemInfo = false;
                                    }
                                } else if (GameScr.indexTitle == 2) {
                                    // Grid cells resolve through focus code 47. An empty cell
                                    // offers the action only when both slots are filled and at
                                    // least one material is present.
                                    final Item itemFocus5 = ItemFocus.getItemFocus(47);
                                    GameScr.isViewNext = false;
                                    if (itemFocus5 != null) {
                                        gameScr.left = new Command1(mResources.selectLabel, 345);
                                        if (GameCanvas.isTouchControlLargeScreen) {
                                            ItemFocus.updateItemInfo(gameScr, 3, itemFocus5);
                                        } else {
                                            gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11101);
                                        }
                                    } else {
                                        gameScr.left = null;
                                        GameScr.isPaintItemInfo = false;
                                        if (GameScr.itemUpGrade != null && GameScr.itemSplit != null) {
                                            for (int n2 = 0; n2 < GameScr.arrItemUpGrade.length; ++n2) {
                                                if (GameScr.arrItemUpGrade[n2] != null) {
                                                    gameScr.left = new Command1(mResources.doActionLabel, 341);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (GameScr.indexMenu == 1) {
                                if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                                    gameScr.left = new Command1(mResources.selectLabel, 337);
                                } else {
                                    gameScr.left = null;
                                }
                            }
                        } else if (GameScr.isPaintGotNgoc) {
                            if (GameScr.indexMenu == 0) {
                                // On the work tab, focus code 48 gives the chosen item. With none
                                // chosen, the first label of gotNgocLabels is offered once any
                                // entry of arrItemSplit holds an item.
                                final Item itemFocus6 = ItemFocus.getItemFocus(48);
                                GameScr.isViewNext = false;
                                if (itemFocus6 == null) {
                                    for (int n3 = 0; n3 < GameScr.arrItemSplit.length; ++n3) {
                                        if (GameScr.arrItemSplit[n3] != null) {
                                            gameScr.left = new Command1(mResources.gotNgocLabels[0], 403);
                                            break;
                                        }
                                    }
                                } else {
                                    gameScr.left = new Command1(mResources.selectLabel, 401);
                                    if (GameCanvas.isTouchControlLargeScreen) {
                                        ItemFocus.updateItemInfo(gameScr, 3, itemFocus6);
                                    } else {
                                        gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11101);
                                    }
                                }
                            } else if (GameScr.indexMenu == 1) {
                                if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                                    gameScr.left = new Command1(mResources.selectLabel, 400);
                                } else {
                                    gameScr.left = null;
                                }
                            }
                        } else if (GameScr.isPaintThaoNgoc || GameScr.isPaintGemExtract) {
                            if (GameScr.indexMenu == 0) {
                                // These screens have one slot on tab 0; select is offered when it
                                // holds an item, and the view or info step runs in either case.
                                if (GameScr.itemSplit != null) {
                                    gameScr.left = new Command1(mResources.selectLabel, 11103);
                                } else {
                                    GameScr.isPaintItemInfo = false;
                                }
                                if (GameCanvas.isTouchControlLargeScreen) {
                                    ItemFocus.updateItemInfo(gameScr, 3, GameScr.itemSplit);
                                } else {
                                    gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11104, GameScr.itemSplit);
                                }
                            } else if (GameScr.indexMenu == 1) {
                                if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] == null) {
                                    gameScr.left = null;
                                    GameScr.isPaintItemInfo = false;
                                } else {
                                    gameScr.left = new Command1(mResources.selectLabel, 405);
                                }
                            }
                        }
                    } else if (GameScr.indexMenu == 0) {
                        // Reached only for LuyenThach on tab 0; the counters mean the same as in
                        // the header check of updateCommandBar.
                        int n = 0;
                        int n2 = 0;
                        int n3 = 0;
                        short n4 = 0;
                        for (int i = 0; i < GameScr.arrItemUpPeal.length; ++i) {
                            final Item item5 = GameScr.arrItemUpPeal[i];
                            if (item5 != null) {
                                if (item5.template.id == 455) {
                                    ++n;
                                } else if (item5.template.id == 456) {
                                    ++n2;
                                } else if (item5.template.type == 26) {
                                    n4 = item5.template.id;
                                    ++n3;
                                }
                            }
                            // Counting stops as soon as a threshold is met. Example: three 455
                            // items after a type-26 item with id 10 stop the loop at n = 3, so
                            // later slots are not counted.
                            if (n >= 9 || n2 >= 9 || (n4 == 10 && n >= 3) || (n4 == 11 && n2 >= 3)) {
                                break;
                            }
                        }
                        final Item itemFocus7;
                        if ((itemFocus7 = ItemFocus.getItemFocus(43)) == null) {
                            GameScr.isPaintItemInfo = false;
                            // On an empty cell the action is offered for nine of either id, or a
                            // type-26 id of 10 or more with three of either id. Example: n4 = 11
                            // and n = 3 enables it.
                            if (n >= 9 || n2 >= 9 || (n4 >= 10 && (n >= 3 || n2 >= 3))) {
                                gameScr.left = new Command1(mResources.doActionLabel, 1600);
                            }
                        } else {
                            // On a filled cell, select is offered only when one of the exact
                            // counts holds (nine of an id, or three of an id with exactly one
                            // type-26 item of the matching id); otherwise remove is offered.
                            // Example: n = 10 with nothing else gives remove.
                            if (n != 9 && n2 != 9 && (n4 != 10 || n != 3 || n3 != 1)
                                    && (n4 != 11 || n2 != 3 || n3 != 1)) {
                                gameScr.left = new Command1(mResources.removeLabel, 111071);
                            } else {
                                gameScr.left = new Command1(mResources.selectLabel, 1601);
                            }
                            if (GameCanvas.isTouchControlLargeScreen) {
                                ItemFocus.updateItemInfo(gameScr, 43, itemFocus7);
                            } else {
                                gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 1602);
                            }
                        }
                    } else if (GameScr.indexMenu == 1) {
                        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                            gameScr.left = new Command1(mResources.selectLabel, 1603);
                        } else {
                            GameScr.isPaintItemInfo = false;
                            gameScr.left = null;
                        }
                    }
                }
                // Bag tab: show info or the view command for the selected bag item
                if (GameScr.isPaintUI() && GameScr.indexMenu == 1
                        && Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                    if (GameCanvas.isTouchControlLargeScreen) {
                        ItemFocus.updateItemInfo(gameScr, 3, Char.getMyChar().inv.arrItemBag[GameScr.indexSelect]);
                        return;
                    }
                    gameScr.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11114);
                }
            }
        }
    }

    /**
     * Sets the character menu commands for tabs 0 to 5, then sets the right command to the self
     * action when the viewed character is the player's own and to close otherwise.
     */
    static void updateMenuCommands(GameScr gameScr) {
        gameScr.center = null;
        // With the header focused on tabs 1, 3 or 4 the left command is cleared and the method
        // returns before the right command is set, so right keeps its earlier value.
        if (GameScr.indexTitle == 0 && (GameScr.indexMenu == 1 || GameScr.indexMenu == 3 || GameScr.indexMenu == 4)) {
            gameScr.left = null;
            return;
        }
        switch (GameScr.indexMenu) {
            case 0: {
                if (GameScr.indexTitle != 1) {
                    break;
                }
                // Tab 0 items resolve through focus code 3; an empty cell closes info and falls
                // back to cmdDefault.
                if (ItemFocus.getItemFocus(3) == null) {
                    GameScr.isPaintItemInfo = false;
                    gameScr.left = gameScr.cmdDefault;
                    break;
                }
                gameScr.left = gameScr.cmdItemAction;
                // The view command goes on the center key for key devices and for touch screens
                // narrower than 320 pixels. Wider touch screens get none.
                if ((GameCanvas.isTouch && GameCanvas.screenWidth < 320) || !GameCanvas.isTouch) {
                    gameScr.center = gameScr.cmdItemView;
                }
                break;
            }
            case 1: {
                if (GameScr.indexTitle != 1) {
                    break;
                }
                gameScr.left = null;
                if (GameScr.indexSelect < 0) {
                    break;
                }
                // indexSelect indexes the class skill list directly, so it must be below its
                // length. A skill that getSkill does not return for the player gets no commands.
                final SkillTemplate skillTemplate = Char.getMyChar().nClass.skillTemplates[GameScr.indexSelect];
                final Skill skill;
                if ((skill = Char.getMyChar().getSkill(skillTemplate)) == null) {
                    break;
                }
                // A point can be added while the skill is below its maximum. Example: 3 of 5
                // points shows the command, 5 of 5 does not.
                if (skill.point < skillTemplate.maxPoint) {
                    gameScr.left = new Command1(mResources.addPointLabel, 14001);
                }
                // A shortcut command is offered only for learned skills (point above 0) of
                // template types 1 to 4; other types get no center command.
                if (skill.point > 0 && (skill.template.type == 1 || skill.template.type == 4 || skill.template.type == 2 || skill.template.type == 3)) {
                    gameScr.center = new Command1(mResources.shortcutLabel, 11081);
                    break;
                }
                gameScr.center = null;
                break;
            }
            case 2: {
                if (GameScr.indexTitle > 0) {
                    // In the points tab, left and center share one id, so either key adds the
                    // point once a row is selected.
                    gameScr.left = new Command1(mResources.addPointLabel, 11084);
                    gameScr.center = new Command1("", 11084);
                }
                break;
            }
            case 3: {
                gameScr.left = null;
                gameScr.center = new Command1(mResources.detailLabel, 110854);
                break;
            }
            case 4: {
                if (GameScr.indexTitle == 1) {
                    gameScr.left = null;
                    // The center label switches with indextabTrangbi, giving one label while it is
                    // above 0 and the other while it is 0 or below.
                    gameScr.center = new Command1((GameScr.indextabTrangbi > 0) ? "Tbi 1" : "Tbi 2", 2003);
                    final Item itemFocus2;
                    if ((itemFocus2 = ItemFocus.getItemFocus(5)) != null) {
                        // For the player's own character a selected item also gets a select
                        // command; for other characters only view or info is offered.
                        if (GameScr.currentCharViewInfo.charID == Char.getMyChar().charID) {
                            gameScr.left = new Command1(mResources.selectLabel, 11082);
                            if (GameCanvas.isTouchControlLargeScreen) {
                                ItemFocus.updateItemInfo(gameScr, 5, itemFocus2);
                                break;
                            }
                            gameScr.center = new Command1(mResources.viewLabel, 11083);
                            break;
                        }
                        if (GameCanvas.isTouchControlLargeScreen) {
                            ItemFocus.updateItemInfo(gameScr, 5, itemFocus2);
                            break;
                        }
                        gameScr.center = new Command1(mResources.viewLabel, 11083);
                        break;
                    }
                    GameScr.isPaintItemInfo = false;
                }
                break;
            }
            case 5: {
                gameScr.left = null;
                // Mounts are indexed by the cell; only the player's own mounts get the remove
                // command, while view is offered for any filled mount slot.
                if (GameScr.indexTitle == 1 && GameScr.indexSelect >= 0
                        && GameScr.currentCharViewInfo.arrItemMounts[GameScr.indexSelect] != null) {
                    if (Char.getMyChar().charID == GameScr.currentCharViewInfo.charID) {
                        gameScr.left = new Command1(mResources.removeLabel, 1516);
                    }
                    // On large touch layouts the view command keeps its id but has no label.
                    gameScr.center = new Command1(GameCanvas.isTouchControlLargeScreen ? "" : mResources.viewLabel, 1515);
                }
                break;
            }
            default:
                break;
        }
        // The right command is chosen by whether the viewed character is the player's own.
        if (GameScr.currentCharViewInfo.charID == Char.getMyChar().charID) {
            gameScr.right = new Command1(mResources.rightActionLabel, 11086);
        } else {
            gameScr.right = gameScr.cmdClose;
        }
    }
}
