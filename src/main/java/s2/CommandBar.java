/*
 * Decides which soft-key commands a GameScr shows while one of its popup panels is open: gs.left,
 * gs.center and, for a few panels, gs.right. It also moves the panel's selection in response to
 * keys and pointer input. Each call of updateCommandBar sets panel-level commands and switches
 * tabs on the tab strip (indexTitle 0), moves indexSelect or indexRow and edits auto settings on
 * higher titles, then handles touch, and finally clears the key and hold state. Whenever the
 * selection changes it calls updateCommandForUI, which drops left and center and rebuilds them
 * from the active isPaint flag, indexMenu, indexTitle and indexSelect. updateMenuCommands does the
 * same for a six-tab menu and sets right according to whose character is viewed. All state lives
 * in static GameScr, GameCanvas and Char fields, so the order of the flag tests decides which
 * panel wins when several flags are set.
 */
package s2;

/**
 * Handles command bar interaction and command state management for GameScr.
 */
public final class CommandBar {

    private CommandBar() {
        // Prevent instantiation
    }

    // === Command Bar Update Methods ===

    static void updateCommandBar(GameScr gs) {
        // Both conditions gate the whole method. While a dialog is open or GameScr.isPaintUI() is
        // false nothing changes, not even the key and hold clearing at the end, so pending key
        // presses survive for whatever code handles those states.
        if (GameCanvas.currentDialog == null && GameScr.isPaintUI()) {
            // indexTitle 0 means focus sits on the tab strip. In this state the panel-level
            // commands are recomputed on every call, keys 4 and 6 switch tabs, and key 8 moves
            // focus into the panel body at indexTitle 1. Higher indexTitle values are handled by
            // the large branch further down.
            if (GameScr.indexTitle == 0) {
                // Both commands are dropped first, so a panel-level command stays on screen only
                // while one of the checks below keeps setting it. As soon as its condition stops
                // holding, it disappears on the next call.
                gs.center = gs.left = null;
                // While the lucky-spin panel is shown, the title-0 pass sets no command and
                // ignores keys 4, 6 and 8, so left and center stay null and the tab cannot change
                // from here.
                if (!GameScr.isPaintLuckySpin) {
                    // Box panel: each of its two tabs gets a tab-level action with its own command
                    // id. Because this is an if-else chain, the LuyenNgoc and generic bag cases
                    // below are skipped while the box flag is set.
                    if (GameScr.isPaintBox) {
                        if (GameScr.indexMenu == 0) {
                            gs.left = new Command1(mResources.boxTabAction, 11115);
                        } else if (GameScr.indexMenu == 1) {
                            gs.left = new Command1(mResources.boxTabAction, 11116);
                        }
                    } else if (GameScr.indexMenu == 1 && GameScr.isPaintLuyenNgoc && gs.refineState == 0) {
                        // Tab 1 of the LuyenNgoc panel reuses the prepared cmdRefineBagEmpty while
                        // no refine is running (refineState 0). With any other refineState the
                        // panel is excluded from the generic case below, so left stays null.
                        gs.left = gs.cmdRefineBagEmpty;
                    } else if (GameScr.indexMenu == 1 && !GameScr.isPaintStore && !GameScr.isPaintEliteShop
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
                            && !GameScr.isPaintDetachGem) {
                        // Tab 1 of any panel absent from the long exclusion list gets the generic
                        // empty-slot action 110221. The listed panels keep left null on tab 1 at
                        // this level; their bag commands come from updateCommandForUI once focus
                        // moves into the grid.
                        gs.left = new Command1(mResources.emptySlotAction, 110221);
                    }
                    // LuyenThach tab 0 tallies the filled slots of arrItemUpPeal in three groups:
                    // template id 455, template id 456, and any other item of template type 26.
                    // iduse keeps the template id of the last type-26 item met, so with two such
                    // items only the later id is kept while nItemElse becomes 2.
                    if (GameScr.isPaintLuyenThach && GameScr.indexMenu == 0) {
                        int n455 = 0;
                        int n456 = 0;
                        int nItemElse = 0;
                        int iduse = 0;
                        for (int j = 0; j < GameScr.arrItemUpPeal.length; ++j) {
                            Item item;
                            if ((item = GameScr.arrItemUpPeal[j]) != null) {
                                if (item.template.id == 455) {
                                    ++n455;
                                } else if (item.template.id == 456) {
                                    ++n456;
                                } else if (item.template.type == 26) {
                                    ++nItemElse;
                                    iduse = item.template.id;
                                }
                            }

                        }
                        // Execute (1600) needs one of these: nine items of id 455, nine of id 456,
                        // exactly one other type-26 item of id at least 10 with three 455s, or one
                        // of id at least 11 with three 456s. Example: three 455s plus one type-26
                        // item of id 10 give n455 = 3, nItemElse = 1, iduse = 10, so the third
                        // clause passes. The same set with a second type-26 item fails because
                        // nItemElse is 2.
                        if (n455 >= 9 || n456 >= 9 || (iduse >= 10 && n455 >= 3 && nItemElse == 1)
                                || (iduse >= 11 && n456 >= 3 && nItemElse == 1)) {
                            gs.left = new Command1(mResources.executeLabel, 1600);
                        }
                    }
                    // UpPearl tab 0 offers execute (11062) once at least two slots of
                    // arrItemUpPeal hold an item.
                    if (GameScr.isPaintUpPearl && GameScr.indexMenu == 0) {
                        int length = 0;
                        for (int i = 0; i < GameScr.arrItemUpPeal.length; ++i) {
                            // The increment sits after the null test inside the &&, so only filled
                            // slots are counted, and the loop stops at the second one. Example:
                            // slots [null, A, null, B] reach 1 at A and 2 at B, which sets the
                            // command.
                            if (GameScr.arrItemUpPeal[i] != null && ++length >= 2) {
                                gs.left = new Command1(mResources.executeLabel, 11062);
                                break;
                            }
                        }
                    }
                    // UpGrade tab 0 needs a main item in itemUpGrade and at least one filled slot
                    // in arrItemUpGrade. Center and left both carry id 110981, center with an
                    // empty label, so either soft key starts the same action.
                    if (GameScr.isPaintUpGrade && GameScr.indexMenu == 0) {
                        if (GameScr.itemUpGrade != null) {
                            for (int i = 0; i < GameScr.arrItemUpGrade.length; ++i) {
                                if (GameScr.arrItemUpGrade[i] != null) {

                                    gs.center = new Command1("", 110981);
                                    gs.left = new Command1(mResources.executeLabel, 110981);
                                    break;
                                }
                            }
                        }
                    }
                    // GiaoDo follows the upgrade rule but also requires itemSplit to be set, and
                    // uses command id 341 on both keys.
                    if (GameScr.isPaintGiaoDo && GameScr.indexMenu == 0) {
                        if (GameScr.itemUpGrade != null && GameScr.itemSplit != null) {
                            for (int i = 0; i < GameScr.arrItemUpGrade.length; ++i) {
                                if (GameScr.arrItemUpGrade[i] != null) {
                                    gs.center = new Command1("", 341);
                                    gs.left = new Command1(mResources.executeLabel, 341);
                                    break;
                                }
                            }
                        }
                    }
                    if (GameScr.isPaintAuctionSale && GameScr.indexMenu == 0) {
                        // Selling needs a chosen item, a price field with non-empty text, and at
                        // least 5000 xu in the player's inventory. Here the text is tested only
                        // for being non-empty; updateCommandForUI also requires it to parse to a
                        // positive int before it offers the same command.
                        if (GameScr.itemSell != null
                                && gs.tfPrice != null
                                && !gs.tfPrice.getText().equals("")
                                && Char.getMyChar().inv.xu >= 5000) {
                            gs.left = new Command1(mResources.sellLabel, 15002);
                        }
                    }
                    // Convert tab 0 offers execute only when every slot of arrItemConvert is
                    // filled. The loop clears left and stops at the first empty slot. It sets
                    // execute only on reaching the last index without having stopped. A
                    // zero-length array never enters the loop, so left is not touched.
                    if (GameScr.isPaintConvert && GameScr.indexMenu == 0 && GameScr.indexTitle == 0) {
                        for (int i = 0; i < GameScr.arrItemConvert.length; ++i) {
                            if (GameScr.arrItemConvert[i] == null) {
                                gs.left = null;
                                break;
                            }

                            if (i == GameScr.arrItemConvert.length - 1) {
                                gs.left = new Command1(mResources.executeLabel, 140131);
                            }
                        }
                    }
                    if (GameScr.isPaintSplit && GameScr.indexMenu == 0) {
                        // Split needs an item in itemSplit whose upgrade level is above 0; an item
                        // at level 0 gets no execute command from this pass.
                        if (GameScr.itemSplit != null && GameScr.itemSplit.upgrade > 0) {
                            gs.left = new Command1(mResources.executeLabel, 11105);
                        }
                    }

                    if (GameScr.isPaintLuyenNgoc && GameScr.indexMenu == 0) {
                        // With no refine running (refineState 0), left starts one through
                        // cmdRefine. In state 1, collection is offered once refineCount is
                        // positive and refineReadyTime, compared in whole seconds since the epoch,
                        // is not in the future. Example: refineReadyTime 1700 and
                        // currentTimeMillis 1700400 give 1700 - 1700 = 0, so cmdRefineCollect
                        // appears.
                        if (gs.refineState == 0) {
                            gs.left = gs.cmdRefine;
                        } else if (gs.refineState == 1 && gs.refineCount > 0
                                && gs.refineReadyTime - System.currentTimeMillis() / 1000L <= 0) {
                            gs.left = gs.cmdRefineCollect;
                        }

                    }
                    // Key 8 moves focus from the tab strip into the panel: indexTitle 1, first
                    // cell selected, indexRow reset to -1, and both scroll views cleared.
                    // updateCommandForUI then replaces the tab-level commands set above with those
                    // for cell 0.
                    if (GameCanvas.keyPressed[8]) {
                        GameScr.indexTitle = 1;
                        GameScr.indexSelect = 0;
                        GameScr.indexRow = -1;
                        GameScr.scrMain.clear();
                        GameScr.scrInfo.clear();
                        updateCommandForUI(gs);
                    }
                    // Key 4 steps to the previous tab. The selection, the row and both scroll
                    // views are reset first so nothing from the old tab stays selected. How
                    // indexMenu wraps below 0 depends on the panel.
                    if (GameCanvas.keyPressed[4]) {
                        GameScr.indexSelect = 0;
                        GameScr.indexRow = -1;
                        GameScr.indexMenu--;
                        GameScr.scrMain.clear();
                        GameScr.scrInfo.clear();
                        // Auction buy wraps to its last tab, asks the server for that tab's
                        // listing through QuestRequests.menu with arguments 28 and 0, and drops
                        // the current arrItemStands. indexSelect becomes -1, which
                        // updateCommandForUI treats as no selection.
                        if (GameScr.isPaintAuctionBuy) {
                            if (GameScr.indexMenu < 0) {
                                GameScr.indexMenu = mResources.auctionBuyTabs.length - 1;
                            }
                            // The request is sent after the wrap, so it always carries the index
                            // of an existing auction tab.
                            QuestRequests.menu(Session_ME.getInstance(), 28, 0, GameScr.indexMenu);
                            GameScr.arrItemStands = null;
                            GameScr.indexSelect = -1;
                        } else if (!GameScr.isPaintEliteShop && !GameScr.isPaintAuto) {
                            if (GameScr.indexMenu < 0) {
                                if (GameScr.isPaintStore) {
                                    GameScr.indexMenu = mResources.storeTabs.length - 1;
                                } else {
                                    GameScr.indexMenu = 1;
                                }
                            }
                        } else {
                            GameScr.indexMenu = 0;
                        }
                        // Commands are dropped without calling updateCommandForUI. The title-0
                        // pass on the next call sets the new tab's commands, because indexTitle is
                        // still 0.
                        gs.center = gs.left = null;
                        if (GameScr.isPaintStore) {
                            // The store reloads its grid through GameScr.refreshStoreItems only
                            // after indexMenu holds its final, wrapped value.
                            GameScr.refreshStoreItems();
                        }
                        // The elite shop list is requested from the server (requestItem with 35)
                        // only while arrItemElites is null. Once the list has been filled,
                        // repeated tab presses send no new request.
                        if (GameScr.isPaintEliteShop && GameScr.arrItemElites == null && GameScr.indexMenu == 0) {
                            InventoryRequests.requestItem(Session_ME.getInstance(), 35);
                        }
                    }
                    // Key 6 mirrors key 4 in the forward direction, with the same resets and the
                    // same per-panel tab counts.
                    if (GameCanvas.keyPressed[6]) {
                        GameScr.indexSelect = 0;
                        GameScr.indexRow = -1;
                        GameScr.indexMenu++;
                        GameScr.scrMain.clear();
                        GameScr.scrInfo.clear();
                        if (GameScr.isPaintAuctionBuy) {
                            // Example: with three entries in auctionBuyTabs, moving forward from
                            // tab 2 gives 3, which is above 2, so indexMenu wraps to 0 before the
                            // listing request goes out.
                            if (GameScr.indexMenu > mResources.auctionBuyTabs.length - 1) {
                                GameScr.indexMenu = 0;
                            }
                            QuestRequests.menu(Session_ME.getInstance(), 28, 0, GameScr.indexMenu);
                            GameScr.arrItemStands = null;
                            GameScr.indexSelect = -1;
                        } else if (GameScr.isPaintEliteShop || GameScr.isPaintAuto
                                || (GameScr.isPaintStore ? GameScr.indexMenu > mResources.storeTabs.length - 1 : GameScr.indexMenu > 1)) {
                            GameScr.indexMenu = 0;
                        }
                        gs.center = gs.left = null;
                        if (GameScr.isPaintStore) {
                            GameScr.refreshStoreItems();
                        }
                        if (GameScr.isPaintEliteShop && GameScr.arrItemElites == null && GameScr.indexMenu == 0) {
                            InventoryRequests.requestItem(Session_ME.getInstance(), 35);
                        }
                    }
                }

            } else if (GameScr.indexTitle > 0) {
                // With an item's details open, keys 2 and 8 move indexRow through the numRows info
                // lines, wrapping at both ends, and scroll scrInfo so the row's top sits at
                // indexRow times the row height. Example: numRows 5 and row 0 with key 2 gives -1,
                // which wraps to 4. Nothing else in this title branch runs while item info is
                // shown.
                if (GameScr.isPaintItemInfo) {
                    if (GameCanvas.keyPressed[2]) {
                        --GameScr.indexRow;
                        if (GameScr.indexRow < 0) {
                            GameScr.indexRow = GameScr.numRows - 1;
                        }
                        GameScr.scrInfo.moveTo(GameScr.indexRow * GameScr.scrInfo.itemHeight);
                    } else if (GameCanvas.keyPressed[8]) {
                        ++GameScr.indexRow;
                        if (GameScr.indexRow >= GameScr.numRows) {
                            GameScr.indexRow = 0;
                        }
                        GameScr.scrInfo.moveTo(GameScr.indexRow * GameScr.scrInfo.itemHeight);
                    }
                } else {
                    // Auto panel: keys 2 and 8 move indexRow, and keys 4 and 6 change the value on
                    // the selected row. Rows run from 0 to numRows inclusive, one more than
                    // numRows, because the wrap targets are numRows and 0.
                    if (GameScr.isPaintAuto) {
                        if (GameCanvas.keyPressed[2]) {
                            --GameScr.indexRow;
                            if (GameScr.indexRow < 0) {
                                GameScr.indexRow = GameScr.numRows;
                            }
                            GameScr.scrMain.moveTo(GameScr.indexRow * GameScr.scrMain.itemHeight);
                        } else if (GameCanvas.keyPressed[4]) {
                            // Row 0 steps down by 10 above 10 and by 1 at 10 or below, with a
                            // floor of 1. Example: 25 goes to 15, then 5, then 4, and so on down
                            // to 1; a further press computes 0, which is reset to 1.
                            if (GameScr.indexRow == 0) {
                                if (Char.autoRatePrimary <= 10) {
                                    if (--Char.autoRatePrimary <= 0) {
                                        Char.autoRatePrimary = 1;
                                    }
                                } else {
                                    Char.autoRatePrimary -= 10;
                                }
                            } else if (GameScr.indexRow == 1) {
                                // Row 1 applies the same steps and floor to the secondary rate.
                                if (Char.autoRateSecondary <= 10) {
                                    if (--Char.autoRateSecondary <= 0) {
                                        Char.autoRateSecondary = 1;
                                    }
                                } else {
                                    Char.autoRateSecondary -= 10;
                                }
                            } else if (GameScr.indexRow == 2) {
                                // Row 2 lowers the range by 10 with a floor of 1. Example: 15
                                // gives 5, then -5, which is clamped to 1; key 6 later jumps from
                                // 1 straight to 10.
                                Char.autoRange -= 10;
                                if (Char.autoRange <= 0) {
                                    Char.autoRange = 1;
                                }
                            } else if (GameScr.indexRow == 7) {
                                // Row 7 lowers by 20, clamped to at least 1. Example: 30 gives 10,
                                // then -10, which becomes 1.
                                Char.autoRangeWide -= 20;
                                if (Char.autoRangeWide <= 0) {
                                    Char.autoRangeWide = 1;
                                }
                            } else if (GameScr.indexRow == 8) {
                                // Row 8 lowers the level by one with a floor of 1. Keys 4 and 6
                                // change nothing on rows 3 to 6 or above row 10.
                                --Char.autoLevel;
                                if (Char.autoLevel <= 0) {
                                    Char.autoLevel = 1;
                                }
                            } else if (GameScr.indexRow == 9) {
                                // Row 9 lowers the limit by one but never below 4.
                                --Char.autoLimit;
                                if (Char.autoLimit <= 4) {
                                    Char.autoLimit = 4;
                                }
                            } else if (GameScr.indexRow == 10) {
                                // Row 10 lowers the distance by 10 with a floor of 1, like row 2.
                                Char.autoDistance -= 10;
                                if (Char.autoDistance <= 0) {
                                    Char.autoDistance = 1;
                                }
                            }
                        } else if (GameCanvas.keyPressed[6]) {
                            if (GameScr.indexRow == 0) {
                                // Row 0 rises by 10 below 90 and by 1 from 90 upward, capped at
                                // 99. Example: 85 gives 95, then 96 through 99; one more press
                                // computes 100, which is set back to 99.
                                if (Char.autoRatePrimary >= 90) {
                                    if (++Char.autoRatePrimary >= 100) {
                                        Char.autoRatePrimary = 99;
                                    }
                                } else {
                                    Char.autoRatePrimary += 10;
                                }
                            } else if (GameScr.indexRow == 1) {
                                if (Char.autoRateSecondary >= 90) {
                                    if (++Char.autoRateSecondary >= 100) {
                                        Char.autoRateSecondary = 99;
                                    }
                                } else {
                                    Char.autoRateSecondary += 10;
                                }
                            } else if (GameScr.indexRow == 2) {
                                // From the floor value 1, key 6 jumps straight to 10, so the range
                                // returns to multiples of ten; otherwise it adds 10 up to a cap of
                                // 70. Example: 1, 10, 20 and so on to 70, then 80 is clamped to
                                // 70.
                                if (Char.autoRange == 1) {
                                    Char.autoRange = 10;
                                } else {
                                    Char.autoRange += 10;
                                    if (Char.autoRange > 70) {
                                        Char.autoRange = 70;
                                    }
                                }
                            } else if (GameScr.indexRow == 7) {
                                // Row 7 also jumps from 1 to 10 but then adds 20, capped at 70.
                                // Example: 10, 30, 50, 70, then 90 is clamped to 70.
                                if (Char.autoRangeWide == 1) {
                                    Char.autoRangeWide = 10;
                                } else {
                                    Char.autoRangeWide += 20;
                                    if (Char.autoRangeWide > 70) {
                                        Char.autoRangeWide = 70;
                                    }
                                }
                            } else if (GameScr.indexRow == 8) {
                                // Row 8 rises by one up to 7, and row 9 below rises by one up to
                                // 12.
                                if (++Char.autoLevel > 7) {
                                    Char.autoLevel = 7;
                                }
                            } else if (GameScr.indexRow == 9) {
                                if (++Char.autoLimit > 12) {
                                    Char.autoLimit = 12;
                                }
                            } else if (GameScr.indexRow == 10) {
                                // Row 10 behaves like row 2: 1 jumps to 10, then steps of 10
                                // capped at 70.
                                if (Char.autoDistance == 1) {
                                    Char.autoDistance = 10;
                                } else {
                                    Char.autoDistance += 10;
                                    if (Char.autoDistance > 70) {
                                        Char.autoDistance = 70;
                                    }
                                }
                            }
                        } else if (GameCanvas.keyPressed[8]) {
                            // Key 8 moves to the next row, wraps past numRows back to 0, and
                            // scrolls scrMain so that row is in view.
                            ++GameScr.indexRow;
                            if (GameScr.indexRow > GameScr.numRows) {
                                GameScr.indexRow = 0;
                            }
                            GameScr.scrMain.moveTo(GameScr.indexRow * GameScr.scrMain.itemHeight);
                        }
                        // Non-touch devices have their keys cleared here, so the generic grid
                        // navigation further down sees no pressed key and leaves indexSelect
                        // alone. The clearing at the end of the method also runs.
                        if (!GameCanvas.isTouch) {
                            GameCanvas.clearKeyPressed();
                            GameCanvas.clearKeyHold();
                        }

                    } else if (GameScr.isPaintLuyenNgoc && GameScr.indexMenu == 0) {
                        if (GameScr.indexTitle == 1) {
                            // Key 4 in the first grid only steps back, wrapping cell 0 to 11; it
                            // never crosses into the second grid.
                            if (GameCanvas.keyPressed[4]) {
                                --GameScr.indexSelect;
                                if (GameScr.indexSelect < 0) {
                                    GameScr.indexSelect = 11;
                                }
                                gs.center = gs.left = null;
                                updateCommandForUI(gs);
                            } else if (GameCanvas.keyPressed[6]) {
                                // Example: cell 5 is the right end of the second row, so key 6
                                // lands on cell 3 of the second grid, the start of that same row.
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
                                    // All other cells step one to the right within the first grid.
                                    ++GameScr.indexSelect;
                                    if (GameScr.indexSelect >= 12) {
                                        GameScr.indexSelect = 0;
                                    }
                                }

                                gs.center = gs.left = null;
                                updateCommandForUI(gs);
                            } else if (GameCanvas.keyPressed[8]) {
                                // Key 8 moves one row down, three cells, only when the target
                                // stays within 0 to 11; on the bottom row the selection stays.
                                // Example: cell 10 would become 13, above 11, so it stays at 10.
                                if (GameScr.indexSelect + 3 <= 11) {
                                    GameScr.indexSelect += 3;
                                }

                                gs.center = gs.left = null;
                                updateCommandForUI(gs);
                            } else if (GameCanvas.keyPressed[2]) {
                                // Key 2 on the top row (cells 0 to 2) returns focus to the tab
                                // strip; elsewhere it moves one row up.
                                if (GameScr.indexSelect >= 0 && GameScr.indexSelect < 3) {
                                    GameScr.indexTitle = 0;
                                    GameScr.indexSelect = 0;
                                } else if (GameScr.indexSelect - 3 >= 0) {
                                    GameScr.indexSelect -= 3;
                                }

                                gs.center = gs.left = null;
                                updateCommandForUI(gs);
                            }

                        } else if (GameScr.indexTitle == 2) {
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
                                    --GameScr.indexSelect;
                                    if (GameScr.indexSelect < 0) {
                                        GameScr.indexSelect = 11;
                                    }
                                }

                                gs.center = gs.left = null;
                                updateCommandForUI(gs);
                            } else if (GameCanvas.keyPressed[6]) {
                                ++GameScr.indexSelect;
                                if (GameScr.indexSelect >= 12) {
                                    GameScr.indexSelect = 0;
                                }

                                gs.center = gs.left = null;
                                updateCommandForUI(gs);
                            } else if (GameCanvas.keyPressed[8]) {
                                if (GameScr.indexSelect + 3 <= 11) {
                                    GameScr.indexSelect += 3;
                                }

                                gs.center = gs.left = null;
                                updateCommandForUI(gs);
                            } else if (GameCanvas.keyPressed[2]) {
                                // Key 2 in the second grid follows the first grid's rule: its top
                                // row returns to the tab strip, other rows move up by three.
                                if (GameScr.indexSelect >= 0 && GameScr.indexSelect < 3) {
                                    GameScr.indexTitle = 0;
                                    GameScr.indexSelect = 0;
                                } else if (GameScr.indexSelect - 3 >= 0) {
                                    GameScr.indexSelect -= 3;
                                }

                                gs.center = gs.left = null;
                                updateCommandForUI(gs);
                            }

                        }
                        // As in the auto panel, clearing keys here on non-touch devices leaves the
                        // generic grid navigation below nothing to act on.
                        if (!GameCanvas.isTouch) {
                            GameCanvas.clearKeyPressed();
                            GameCanvas.clearKeyHold();
                        }

                    } else if (GameScr.isPaintLuckySpin) {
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

                        if (!GameCanvas.isTouch) {
                            GameCanvas.clearKeyPressed();
                            GameCanvas.clearKeyHold();
                        }

                    } else if (GameScr.isPaintAuctionSale && GameScr.indexMenu == 0) {
                        if (GameCanvas.keyPressed[2]) {
                            --GameScr.indexTitle;
                            if (GameScr.indexTitle < 0) {
                                GameScr.indexTitle = 0;
                            }
                        } else if (GameCanvas.keyPressed[8]) {
                            ++GameScr.indexTitle;
                            if (GameScr.indexTitle > 2) {
                                GameScr.indexTitle = 2;
                            }
                        }
                        updateCommandForUI(gs);
                    } else if (GameScr.isPaintAuctionBuy) {
                        if (GameCanvas.keyPressed[4]) {
                            if (GameScr.arrItemStands != null) {
                                // Example: with 12 stands, entry 3 and key 4 give -2, which wraps
                                // to 11; entry 9 and key 6 give 14, which wraps to 0.
                                GameScr.indexSelect -= 5;
                                if (GameScr.indexSelect < 0) {
                                    GameScr.indexSelect = GameScr.arrItemStands.length - 1;
                                }
                                GameScr.scrMain.moveTo(GameScr.indexSelect * GameScr.scrMain.itemHeight);
                                updateCommandForUI(gs);
                            }
                        } else if (GameCanvas.keyPressed[6]) {
                            if (GameScr.arrItemStands != null) {
                                GameScr.indexSelect += 5;
                                if (GameScr.indexSelect >= GameScr.arrItemStands.length) {
                                    GameScr.indexSelect = 0;
                                }
                                GameScr.scrMain.moveTo(GameScr.indexSelect * GameScr.scrMain.itemHeight);
                                updateCommandForUI(gs);
                            }
                        } else if (GameCanvas.keyPressed[8]) {
                            if (GameScr.arrItemStands != null) {
                                ++GameScr.indexSelect;
                                if (GameScr.indexSelect >= GameScr.arrItemStands.length) {
                                    GameScr.indexSelect = 0;
                                }
                                GameScr.scrMain.moveTo(GameScr.indexSelect * GameScr.scrMain.itemHeight);
                                updateCommandForUI(gs);
                            }
                        } else if (GameCanvas.keyPressed[2]) {
                            if (GameScr.arrItemStands != null) {
                                // Stepping back from entry 0 leaves indexSelect at -1 and returns
                                // focus to the tab strip. updateCommandForUI then offers nothing,
                                // because the selection is negative.
                                --GameScr.indexSelect;
                                if (GameScr.indexSelect < 0) {
                                    GameScr.indexTitle = 0;
                                }
                                GameScr.scrMain.moveTo(GameScr.indexSelect * GameScr.scrMain.itemHeight);
                                updateCommandForUI(gs);
                            }
                        }

                        // Keys are cleared here on touch devices too, unlike most branches, so the
                        // generic grid code below never acts on auction-buy keys.
                        GameCanvas.clearKeyPressed();
                        GameCanvas.clearKeyHold();
                    } else if ((GameScr.isPaintGotNgoc || GameScr.isPaintGiaoDo || GameScr.isPaintUpGrade
                            || GameScr.isPaintConvert) && GameScr.indexTitle == 1 && GameScr.indexMenu == 0) {
                        if (GameCanvas.keyPressed[4]) {
                            --GameScr.indexSelect;
                            if (GameScr.indexSelect < 0) {
                                GameScr.indexSelect = 1;
                            }
                            gs.center = gs.left = null;
                            updateCommandForUI(gs);
                        } else if (GameCanvas.keyPressed[6]) {
                            ++GameScr.indexSelect;
                            if (GameScr.indexSelect > 1) {
                                GameScr.indexSelect = 0;
                            }
                            gs.center = gs.left = null;
                            updateCommandForUI(gs);
                        } else if (GameCanvas.keyPressed[8]) {
                            GameScr.indexTitle = 2;
                            GameScr.indexSelect = 0;
                            gs.center = gs.left = null;
                            updateCommandForUI(gs);
                        } else if (GameCanvas.keyPressed[2]) {
                            GameScr.indexTitle = 0;
                            GameScr.indexSelect = 0;
                            gs.center = gs.left = null;
                            updateCommandForUI(gs);
                        }
                        if (!GameCanvas.isTouch) {
                            GameCanvas.clearKeyPressed();
                            GameCanvas.clearKeyHold();
                        }

                    } else if ((GameScr.isPaintSplit || GameScr.isPaintTinhluyen || GameScr.isPaintTajimaDestroy
                            || GameScr.isPaintDichChuyen || GameScr.isPaintKhamNgoc) && GameScr.indexTitle == 1
                            && GameScr.indexMenu == 0) {
                        if (GameCanvas.keyPressed[8]) {
                            GameScr.indexTitle = 2;
                            GameScr.indexSelect = 0;
                            gs.center = gs.left = null;
                            updateCommandForUI(gs);
                        } else if (GameCanvas.keyPressed[2]) {
                            GameScr.indexTitle = 0;
                            GameScr.indexSelect = 0;
                            gs.center = gs.left = null;
                            updateCommandForUI(gs);
                        }
                        GameCanvas.clearKeyPressed();
                        GameCanvas.clearKeyHold();
                    } else if ((GameScr.isPaintThaoNgoc || GameScr.isPaintDetachGem) && GameScr.indexMenu == 0) {
                        if (GameCanvas.keyPressed[2]) {
                            --GameScr.indexTitle;
                            if (GameScr.indexTitle < 0) {
                                GameScr.indexTitle = 0;
                            }
                        } else if (GameCanvas.keyPressed[8]) {
                            ++GameScr.indexTitle;
                            if (GameScr.indexTitle > 1) {
                                GameScr.indexTitle = 1;
                            }
                        }
                        updateCommandForUI(gs);
                    }
                    // Generic grid navigation runs after the panel branch above, for every title
                    // above 0 that is not showing item info. Branches that cleared the keys leave
                    // it nothing to do. Where keys remain, for example on touch devices or in the
                    // auction-sale and ThaoNgoc branches, it also moves indexSelect on the same
                    // call. length is the padded slot count from ItemFocus, laid out in rows of
                    // itemColumns.
                    int length = ItemFocus.getPaddedItemSlotCount();
                    if (GameCanvas.keyPressed[4]) {
                        --GameScr.indexSelect;
                        if (GameScr.indexSelect < 0) {
                            // Stepping back from cell 0 wraps to the last padded slot.
                            GameScr.indexSelect = length - 1;
                        }
                        gs.center = gs.left = null;
                        updateCommandForUI(gs);
                        // The scroll target is the selection's row, indexSelect divided by
                        // itemColumns, times the row height. Example: 6 columns and cell 13 give
                        // row 2, so scrMain moves to twice itemHeight.
                        GameScr.scrMain.moveTo(GameScr.indexSelect / GameScr.itemColumns * GameScr.scrMain.itemHeight);
                    } else if (GameCanvas.keyPressed[6]) {
                        ++GameScr.indexSelect;
                        // Stepping past the last padded slot wraps to cell 0.
                        if (GameScr.indexSelect >= length) {
                            GameScr.indexSelect = 0;
                        }
                        gs.center = gs.left = null;
                        updateCommandForUI(gs);
                        GameScr.scrMain.moveTo(GameScr.indexSelect / GameScr.itemColumns * GameScr.scrMain.itemHeight);
                    } else if (GameCanvas.keyPressed[8]) {
                        // Key 8 moves a full row down only when the target slot exists. Example:
                        // 24 slots, 6 columns and cell 20 would give 26, above 23, so the
                        // selection stays.
                        if (GameScr.indexSelect + GameScr.itemColumns <= length - 1) {
                            GameScr.indexSelect += GameScr.itemColumns;
                        }
                        gs.center = gs.left = null;
                        updateCommandForUI(gs);
                        GameScr.scrMain.moveTo(GameScr.indexSelect / GameScr.itemColumns * GameScr.scrMain.itemHeight);
                    } else if (GameCanvas.keyPressed[2]) {
                        // Key 2 on the top row leaves the grid. On tab 0 of the panels listed
                        // below, which keep slots above their grid, focus goes to those slots at
                        // indexTitle 1. Any other panel returns to the tab strip at indexTitle 0.
                        if (GameScr.indexSelect >= 0 && GameScr.indexSelect < GameScr.itemColumns) {
                            GameScr.indexTitle = 0;
                            GameScr.indexSelect = 0;
                            if ((GameScr.isPaintGiaoDo
                                    || GameScr.isPaintUpGrade
                                    || GameScr.isPaintSplit
                                    || GameScr.isPaintTinhluyen
                                    || GameScr.isPaintTajimaDestroy
                                    || GameScr.isPaintDichChuyen
                                    || GameScr.isPaintConvert
                                    || GameScr.isPaintKhamNgoc)
                                    && GameScr.indexMenu == 0) {
                                // Only tab 0 has the slot row, which is why indexMenu is part of
                                // the test.
                                GameScr.indexTitle = 1;
                            }
                        } else if (GameScr.indexSelect - GameScr.itemColumns >= 0) {
                            GameScr.indexSelect -= GameScr.itemColumns;
                        }

                        gs.center = gs.left = null;
                        updateCommandForUI(gs);
                        GameScr.scrMain.moveTo(GameScr.indexSelect / GameScr.itemColumns * GameScr.scrMain.itemHeight);
                    }
                }

            }

            // The label lets the small-screen item-info case leave the touch section early with a
            // break while still reaching the key clearing after it.
            touchInput:
            if (GameCanvas.isTouch && !GameCanvas.menu.showMenu && GameCanvas.currentDialog == null) {
                // A click released inside the tab strip switches tabs; the strip spans popupW from
                // popupX and is tabHeight high from popupY. On screens narrower than 320 pixels
                // the strip ignores clicks while item info is shown.
                if (GameCanvas.isPointerJustRelease
                        && GameCanvas.isPointerHoldIn(GameScr.popupX, GameScr.popupY, GameScr.popupW, gs.tabHeight)
                        && (!GameScr.isPaintItemInfo || GameCanvas.screenWidth >= 320) && GameCanvas.isPointerClick) {
                    // Two 60 by 40 arrow zones sit left and right of the screen centre gW2.
                    // updateCommandForUI runs right after the change and before the wrapping
                    // below, so it sees the unwrapped indexMenu.
                    if (GameCanvas.isPointerHoldIn(GameScr.gW2 - 80, GameScr.popupY + 5, 60, 40)) {
                        GameScr.indexSelect = 0;
                        GameScr.indexMenu--;
                        updateCommandForUI(gs);
                    }
                    if (GameCanvas.isPointerHoldIn(GameScr.gW2 + 10, GameScr.popupY + 5, 60, 40)) {
                        GameScr.indexSelect = 0;
                        GameScr.indexMenu++;
                        updateCommandForUI(gs);
                    }
                    // Any click on the strip returns focus to the tab strip, whether or not an
                    // arrow zone was hit.
                    GameScr.indexTitle = 0;
                    // Wrapping follows the same per-panel tab counts as the key handling: menuTabs
                    // when isPaintUI() reports false, storeTabs for the store, auctionBuyTabs for
                    // auction buy, a single tab for elite shop and auto, and two tabs otherwise.
                    if (!GameScr.isPaintUI()) {
                        if (GameScr.indexMenu < 0) {
                            GameScr.indexMenu = mResources.menuTabs.length - 1;
                        }
                        if (GameScr.indexMenu > mResources.menuTabs.length - 1) {
                            GameScr.indexMenu = 0;
                        }
                    } else {
                        if (GameScr.isPaintStore) {
                            if (GameScr.indexMenu < 0) {
                                GameScr.indexMenu = mResources.storeTabs.length - 1;
                            } else if (GameScr.indexMenu > mResources.storeTabs.length - 1) {
                                GameScr.indexMenu = 0;
                            }
                            GameScr.refreshStoreItems();
                        } else if (GameScr.isPaintAuctionBuy) {
                            if (GameScr.indexMenu < 0) {
                                GameScr.indexMenu = mResources.auctionBuyTabs.length - 1;
                            } else if (GameScr.indexMenu > mResources.auctionBuyTabs.length - 1) {
                                GameScr.indexMenu = 0;
                            }
                            // Auction buy requests the listing for the new tab and sets the
                            // selection to -1, as the key path does; unlike the key path,
                            // arrItemStands is not set to null here.
                            QuestRequests.menu(Session_ME.getInstance(), 28, 0, GameScr.indexMenu);
                            GameScr.indexSelect = -1;
                        } else if (GameScr.isPaintEliteShop || GameScr.isPaintAuto) {
                            GameScr.indexMenu = 0;
                        } else {
                            if (GameScr.indexMenu < 0) {
                                GameScr.indexMenu = 1;
                            } else if (GameScr.indexMenu > 1) {
                                GameScr.indexMenu = 0;
                            }
                        }
                        if (GameScr.isPaintEliteShop) {
                            GameScr.indexMenu = 0;
                        }
                    }
                    // After a strip click, item info is closed and scrMain cleared, so the new tab
                    // starts unscrolled.
                    GameScr.isPaintItemInfo = false;
                    GameScr.scrMain.clear();
                }
                // While item info is shown, dragging over or releasing on a line of scrInfo makes
                // that line indexRow and sets indexTitle 1.
                if (GameScr.isPaintItemInfo) {
                    ScrollResult r = GameScr.scrInfo.updateTouch();
                    if (r.isDowning || r.isFinish) {
                        GameScr.indexRow = r.selected;
                        GameScr.indexTitle = 1;
                    }

                    // On small screens the item info keeps the rest of the touch input
                    if (!GameCanvas.isTouchControlLargeScreen) {
                        break touchInput;
                    }
                }

                // Auto panel touch: touching a scrMain row other than indexSelect moves focus into
                // the panel, with that row as indexRow. Below, a column of 16 by 16 checkboxes at
                // viewX + 16 has one hit area every 30 pixels from viewY + 5. Each hit toggles one
                // Char flag and clears isPointerJustDown.
                if (GameScr.isPaintAuto) {
                    ScrollResult r2 = GameScr.scrMain.updateTouch();
                    if ((r2.isFinish || r2.isDowning) && GameScr.indexSelect != r2.selected) {
                        GameScr.indexTitle = 1;
                        GameScr.indexRow = r2.selected;
                        updateCommandForUI(gs);
                    }
                    // When autoRestrict is 1, the first three toggles are forced back off and a
                    // yellow notice is shown, so they cannot be switched on in that state.
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 5, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.timeStartBlink = !Char.timeStartBlink;
                        if (GameScr.autoRestrict == 1) {
                            Char.timeStartBlink = false;
                            InfoMe.addInfo(mResources.autoRestrictedMsg, 20, mFont.tahoma_7_yellow);
                        }

                        GameCanvas.isPointerJustDown = false;
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 35, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAHP = !Char.isAHP;
                        if (GameScr.autoRestrict == 1) {
                            Char.isAHP = false;
                            InfoMe.addInfo(mResources.autoRestrictedMsg, 20, mFont.tahoma_7_yellow);
                        }

                        GameCanvas.isPointerJustDown = false;
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 65, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAMP = !Char.isAMP;
                        if (GameScr.autoRestrict == 1) {
                            Char.isAMP = false;
                            InfoMe.addInfo(mResources.autoRestrictedMsg, 20, mFont.tahoma_7_yellow);
                        }

                        GameCanvas.isPointerJustDown = false;
                    }
                    // The food toggle and every toggle after it are not checked against
                    // autoRestrict.
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 95, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAFood = !Char.isAFood;
                        GameCanvas.isPointerJustDown = false;
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 125, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isABuff = !Char.isABuff;
                        GameCanvas.isPointerJustDown = false;
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 155, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAResuscitate = !Char.isAResuscitate;
                        GameCanvas.isPointerJustDown = false;
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 185, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAPickYen = !Char.isAPickYen;
                        GameCanvas.isPointerJustDown = false;
                    }
                    // Switching on YHM, YHMS, Row9 or any of Rows 11 to 15 switches Row16 off.
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 215, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAPickYHM = !Char.isAPickYHM;
                        GameCanvas.isPointerJustDown = false;
                        if (Char.isAPickYHM) {
                            Char.isAutoRow16 = false;
                        }
                    }

                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 245, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAPickYHMS = !Char.isAPickYHMS;
                        GameCanvas.isPointerJustDown = false;
                        if (Char.isAPickYHMS) {
                            Char.isAutoRow16 = false;
                        }
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 275, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow9 = !Char.isAutoRow9;
                        GameCanvas.isPointerJustDown = false;
                        if (Char.isAutoRow9) {
                            Char.isAutoRow16 = false;
                        }
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 305, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow10 = !Char.isAutoRow10;
                        GameCanvas.isPointerJustDown = false;
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 335, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow11 = !Char.isAutoRow11;
                        GameCanvas.isPointerJustDown = false;
                        if (Char.isAutoRow11) {
                            Char.isAutoRow16 = false;
                        }
                    }

                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 365, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow12 = !Char.isAutoRow12;
                        GameCanvas.isPointerJustDown = false;
                        if (Char.isAutoRow12) {
                            Char.isAutoRow16 = false;
                        }
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 395, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow13 = !Char.isAutoRow13;
                        GameCanvas.isPointerJustDown = false;
                        if (Char.isAutoRow13) {
                            Char.isAutoRow16 = false;
                        }
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 425, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow14 = !Char.isAutoRow14;
                        GameCanvas.isPointerJustDown = false;
                        if (Char.isAutoRow14) {
                            Char.isAutoRow16 = false;
                        }
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 455, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow15 = !Char.isAutoRow15;
                        GameCanvas.isPointerJustDown = false;
                        if (Char.isAutoRow15) {
                            Char.isAutoRow16 = false;
                        }
                    }

                    // Switching Row16 on clears Row9, YHMS, YHM, Row11, Row12 and Row13; Row10,
                    // Row14 and Row15 keep their values.
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 485, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow16 = !Char.isAutoRow16;
                        GameCanvas.isPointerJustDown = false;
                        if (Char.isAutoRow16) {
                            Char.isAutoRow9 = Char.isAPickYHMS = Char.isAPickYHM = Char.isAutoRow11 = Char.isAutoRow12 = Char.isAutoRow13 = false;
                        }
                    }

                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 515, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow17 = !Char.isAutoRow17;
                        GameCanvas.isPointerJustDown = false;

                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 545, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow18 = !Char.isAutoRow18;
                        GameCanvas.isPointerJustDown = false;
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 575, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow19 = !Char.isAutoRow19;
                        GameCanvas.isPointerJustDown = false;
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 605, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow20 = !Char.isAutoRow20;
                        GameCanvas.isPointerJustDown = false;
                    }
                    // Row21 is the only toggle followed by Char.refreshAutoSettings, called after
                    // the flag flips.
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 635, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow21 = !Char.isAutoRow21;
                        Char.refreshAutoSettings();
                        GameCanvas.isPointerJustDown = false;
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 665, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow22 = !Char.isAutoRow22;
                        GameCanvas.isPointerJustDown = false;
                    }

                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 695, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow23 = !Char.isAutoRow23;
                        GameCanvas.isPointerJustDown = false;
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 725, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow24 = !Char.isAutoRow24;
                        GameCanvas.isPointerJustDown = false;
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 755, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow25 = !Char.isAutoRow25;
                        GameCanvas.isPointerJustDown = false;
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 785, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow26 = !Char.isAutoRow26;
                        GameCanvas.isPointerJustDown = false;
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 815, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow27 = !Char.isAutoRow27;
                        GameCanvas.isPointerJustDown = false;
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 845, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow28 = !Char.isAutoRow28;
                        GameCanvas.isPointerJustDown = false;
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 875, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow29 = !Char.isAutoRow29;
                        GameCanvas.isPointerJustDown = false;
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 16, GameScr.scrMain.viewY + 905, 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
                        Char.isAutoRow30 = !Char.isAutoRow30;
                        GameCanvas.isPointerJustDown = false;
                    }

                    // Value column: 30 by 20 hit areas at viewX + 131, beside the checkboxes,
                    // active only while the matching checkbox is on. The first two rows open the
                    // numeric input dialog with confirm command 1511 or 1512.
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 131, GameScr.scrMain.viewY + 2, 30, 20, GameScr.scrMain) && GameCanvas.isPointerClick
                            && Char.timeStartBlink) {
                        GameCanvas.inputDlg.show(mResources.inputValueTitle, new Command1(mResources.confirmLabel, 1511),
                                1);
                        GameCanvas.isPointerJustDown = false;
                    }
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 131, GameScr.scrMain.viewY + 32, 30, 20, GameScr.scrMain) && GameCanvas.isPointerClick
                            && Char.isAHP) {
                        GameCanvas.inputDlg.show(mResources.inputValueTitle, new Command1(mResources.confirmLabel, 1512),
                                1);
                        GameCanvas.isPointerJustDown = false;
                    }

                    // The third row opens a popup menu of the eight percent options instead. Each
                    // command id ends in the index of its option: 15130 for option 0 up to 15137
                    // for option 7.
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 131, GameScr.scrMain.viewY + 62, 30, 20, GameScr.scrMain) && GameCanvas.isPointerClick
                            && Char.isAMP) {
                        MyVector c = new MyVector();
                        c.addElement(new Command1(mResources.autoPercentOptions[0], 15130));
                        c.addElement(new Command1(mResources.autoPercentOptions[1], 15131));
                        c.addElement(new Command1(mResources.autoPercentOptions[2], 15132));
                        c.addElement(new Command1(mResources.autoPercentOptions[3], 15133));
                        c.addElement(new Command1(mResources.autoPercentOptions[4], 15134));
                        c.addElement(new Command1(mResources.autoPercentOptions[5], 15135));
                        c.addElement(new Command1(mResources.autoPercentOptions[6], 15136));
                        c.addElement(new Command1(mResources.autoPercentOptions[7], 15137));
                        GameCanvas.menu.startAt(c);
                        GameCanvas.menu.showAsPopup = true;
                    }
                    // The YHMS row offers only percent options 0, 1, 3, 5 and 7, with ids ending
                    // in the same index, from 15150 to 15157.
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 131, GameScr.scrMain.viewY + 242, 30, 20, GameScr.scrMain) && GameCanvas.isPointerClick
                            && Char.isAPickYHMS) {
                        MyVector c = new MyVector();
                        c.addElement(new Command1(mResources.autoPercentOptions[0], 15150));
                        c.addElement(new Command1(mResources.autoPercentOptions[1], 15151));
                        c.addElement(new Command1(mResources.autoPercentOptions[3], 15153));
                        c.addElement(new Command1(mResources.autoPercentOptions[5], 15155));
                        c.addElement(new Command1(mResources.autoPercentOptions[7], 15157));
                        GameCanvas.menu.startAt(c);
                        GameCanvas.menu.showAsPopup = true;
                    }
                    // The Row9 row offers range options 0 to 6, with ids ending in the option
                    // index plus one, from 15161 to 15167.
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 131, GameScr.scrMain.viewY + 272, 30, 20, GameScr.scrMain) && GameCanvas.isPointerClick
                            && Char.isAutoRow9) {
                        MyVector c = new MyVector();
                        c.addElement(new Command1(mResources.autoRangeOptions[0], 15161));
                        c.addElement(new Command1(mResources.autoRangeOptions[1], 15162));
                        c.addElement(new Command1(mResources.autoRangeOptions[2], 15163));
                        c.addElement(new Command1(mResources.autoRangeOptions[3], 15164));
                        c.addElement(new Command1(mResources.autoRangeOptions[4], 15165));
                        c.addElement(new Command1(mResources.autoRangeOptions[5], 15166));
                        c.addElement(new Command1(mResources.autoRangeOptions[6], 15167));
                        GameCanvas.menu.startAt(c);
                        GameCanvas.menu.showAsPopup = true;
                    }
                    // The Row10 row offers range options 3 to 11, with id 1517 followed by the
                    // option index plus one. Option 3 is therefore 15174 and option 9 is 151710.
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 131, GameScr.scrMain.viewY + 302, 30, 20, GameScr.scrMain) && GameCanvas.isPointerClick
                            && Char.isAutoRow10) {
                        MyVector c = new MyVector();
                        c.addElement(new Command1(mResources.autoRangeOptions[3], 15174));
                        c.addElement(new Command1(mResources.autoRangeOptions[4], 15175));
                        c.addElement(new Command1(mResources.autoRangeOptions[5], 15176));
                        c.addElement(new Command1(mResources.autoRangeOptions[6], 15177));
                        c.addElement(new Command1(mResources.autoRangeOptions[7], 15178));
                        c.addElement(new Command1(mResources.autoRangeOptions[8], 15179));
                        c.addElement(new Command1(mResources.autoRangeOptions[9], 151710));
                        c.addElement(new Command1(mResources.autoRangeOptions[10], 151711));
                        c.addElement(new Command1(mResources.autoRangeOptions[11], 151712));
                        GameCanvas.menu.startAt(c);
                        GameCanvas.menu.showAsPopup = true;
                    }
                    // The Row11 row offers the eight percent options with ids 15140 to 15147. None
                    // of these popups clears isPointerJustDown.
                    if (GameCanvas.isPointerHoldInScroll(GameScr.scrMain.viewX + 131, GameScr.scrMain.viewY + 332, 30, 20, GameScr.scrMain) && GameCanvas.isPointerClick
                            && Char.isAutoRow11) {
                        MyVector c = new MyVector();
                        c.addElement(new Command1(mResources.autoPercentOptions[0], 15140));
                        c.addElement(new Command1(mResources.autoPercentOptions[1], 15141));
                        c.addElement(new Command1(mResources.autoPercentOptions[2], 15142));
                        c.addElement(new Command1(mResources.autoPercentOptions[3], 15143));
                        c.addElement(new Command1(mResources.autoPercentOptions[4], 15144));
                        c.addElement(new Command1(mResources.autoPercentOptions[5], 15145));
                        c.addElement(new Command1(mResources.autoPercentOptions[6], 15146));
                        c.addElement(new Command1(mResources.autoPercentOptions[7], 15147));
                        GameCanvas.menu.startAt(c);
                        GameCanvas.menu.showAsPopup = true;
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
                    // Panels in the exclusion list above, such as the shops, box and trade, fall
                    // to the final else, which only selects through scrMain. The panels handled
                    // here have their own touch layout per tab.
                    if (GameScr.isPaintLuyenNgoc) {
                        if (GameScr.indexMenu == 0) {
                            // Tab 0 has two grids three cells wide, one at the left edge and one
                            // flush with the right edge. Example: popupW 170 and cellSize 29 place
                            // the second at popupX + 170 - 3 - 87 = popupX + 80.
                            gs.updateGridTouch(GameScr.popupX + 4,
                                    GameScr.popupY + gs.tabHeight + 15, 3,
                                    4, 1);
                            gs.updateGridTouch(
                                    GameScr.popupX + GameScr.popupW - 3 - 3 * GameScr.cellSize,
                                    GameScr.popupY + gs.tabHeight + 15, 3, 4, 2);
                        } else if (GameScr.indexMenu == 1) {
                            // Bag tab: a drag or release on a scrMain row other than the current
                            // indexSelect selects that row at indexTitle 1. Comparing with
                            // indexSelect keeps a touch held on the same row from rebuilding
                            // commands on every call.
                            ScrollResult r2 = GameScr.scrMain.updateTouch();
                            if ((r2.isFinish || r2.isDowning)
                                    && GameScr.indexSelect != r2.selected) {
                                GameScr.indexTitle = 1;
                                GameScr.indexSelect = r2.selected;
                                updateCommandForUI(gs);
                            }
                        }
                    } else if (GameScr.isPaintUpPearl || GameScr.isPaintLuyenThach) {
                        if (GameScr.indexMenu == 0) {
                            // UpPearl and LuyenThach tab 0 hand touches to one gs.updateGridTouch
                            // grid placed just below the tabs.
                            gs.updateGridTouch(GameScr.popupX + 4, GameScr.popupY + gs.tabHeight + 3, 6, 4, 1);
                        } else if (GameScr.indexMenu == 1) {
                            ScrollResult r2 = GameScr.scrMain.updateTouch();
                            if ((r2.isFinish || r2.isDowning)
                                    && GameScr.indexSelect != r2.selected) {
                                GameScr.indexTitle = 1;
                                GameScr.indexSelect = r2.selected;
                                updateCommandForUI(gs);
                            }
                        }
                    } else if (GameScr.isPaintSplit || GameScr.isPaintTinhluyen || GameScr.isPaintTajimaDestroy
                            || GameScr.isPaintDichChuyen || GameScr.isPaintKhamNgoc) {
                        if (GameScr.indexMenu == 0) {
                            // The single slot sits at popupX + 74, one cell plus 3 pixels above
                            // gridY, and touching it selects it at indexTitle 1. The grid starts
                            // two tab heights plus 5 pixels below popupY.
                            if (GameCanvas.isPointerHoldIn(GameScr.popupX + 74, GameScr.gridY - GameScr.cellSize - 3,
                                    GameScr.cellSize, GameScr.cellSize)) {
                                GameScr.indexTitle = 1;
                                GameScr.indexSelect = 0;
                                updateCommandForUI(gs);
                            }
                            gs.updateGridTouch(GameScr.popupX + 4,
                                    GameScr.popupY + gs.tabHeight * 2 + 5, 6,
                                    4, 2);
                        } else if (GameScr.indexMenu == 1) {
                            ScrollResult r2 = GameScr.scrMain.updateTouch();
                            if ((r2.isFinish || r2.isDowning)
                                    && GameScr.indexSelect != r2.selected) {
                                GameScr.indexTitle = 1;
                                GameScr.indexSelect = r2.selected;
                                updateCommandForUI(gs);
                            }
                        }
                    } else if (GameScr.isPaintUpGrade || GameScr.isPaintConvert || GameScr.isPaintGiaoDo) {
                        if (GameScr.indexMenu == 0) {
                            // Two 29 by 29 slots at popupX + 45 and popupX + 100, both at popupY +
                            // 32, select slot 0 or 1 at indexTitle 1. They react only on pointer
                            // release.
                            int w1 = GameScr.popupX + 45;
                            int w2 = GameScr.popupY + 32;
                            int w3 = GameScr.popupX + 100;
                            if (GameCanvas.isPointerJustRelease) {
                                if (GameCanvas.isPointerHoldIn(w1, w2, 29, 29)) {
                                    GameScr.indexTitle = 1;
                                    GameScr.indexSelect = 0;
                                    updateCommandForUI(gs);
                                }
                                if (GameCanvas.isPointerHoldIn(w3, w2, 29, 29)) {
                                    GameScr.indexTitle = 1;
                                    GameScr.indexSelect = 1;
                                    updateCommandForUI(gs);
                                    if (GameScr.isPaintUpPearl && GameScr.indexMenu == 0) {
                                        for (int i = 0; i < GameScr.arrItemUpPeal.length; ++i) {
                                            if (GameScr.arrItemUpPeal[i] != null) {
                                                gs.center = new Command1(mResources.combineLabel, 11062);
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Grid touches are passed on only when the pointer is inside the
                                // area below the slots, which starts two tab heights plus 5 pixels
                                // below popupY.
                                if (GameCanvas.isPointerHoldIn(GameScr.popupX, GameScr.popupY + gs.tabHeight * 2 + 5,
                                        GameScr.popupW, GameScr.popupH - gs.tabHeight * 3)) {
                                    gs.updateGridTouch(GameScr.popupX,
                                            GameScr.popupY + gs.tabHeight * 2 + 5,
                                            6, 3, 2);
                                }

                            }

                        } else if (GameScr.indexMenu == 1) {
                            ScrollResult r2 = GameScr.scrMain.updateTouch();
                            if ((r2.isFinish || r2.isDowning)
                                    && GameScr.indexSelect != r2.selected) {
                                GameScr.indexTitle = 1;
                                GameScr.indexSelect = r2.selected;
                                updateCommandForUI(gs);
                            }
                        }
                    } else if (GameScr.isPaintGotNgoc) {
                        if (GameScr.indexMenu == 0) {
                            // GotNgoc uses a scroll list on tab 0 as well. A new selection there
                            // also drops both commands and hides item info before the rebuild.
                            ScrollResult r2 = GameScr.scrMain.updateTouch();
                            if ((r2.isFinish || r2.isDowning)
                                    && GameScr.indexSelect != r2.selected) {
                                GameScr.indexTitle = 1;
                                GameScr.indexSelect = r2.selected;
                                gs.center = gs.left = null;
                                GameScr.isPaintItemInfo = false;
                                updateCommandForUI(gs);
                            }
                        } else if (GameScr.indexMenu == 1) {
                            ScrollResult r2 = GameScr.scrMain.updateTouch();
                            if ((r2.isFinish || r2.isDowning)
                                    && GameScr.indexSelect != r2.selected) {
                                GameScr.indexTitle = 1;
                                GameScr.indexSelect = r2.selected;
                                updateCommandForUI(gs);
                            }
                        }
                    } else if (GameScr.isPaintAuctionSale) {
                        if (GameScr.indexMenu == 0) {
                            // The item slot at popupX + 75, popupY + 69 selects indexTitle 1. A
                            // click on the price field selects indexTitle 2 and gives the field
                            // focus. Both act only on a released click, and gs.tfPrice is read
                            // here, so it must exist on this tab.
                            if (GameCanvas.isPointerHoldIn(GameScr.popupX + 75, GameScr.popupY + 69, GameScr.cellSize,
                                    GameScr.cellSize)) {
                                if (GameCanvas.isPointerClick && GameCanvas.isPointerJustRelease) {
                                    GameScr.indexTitle = 1;
                                    updateCommandForUI(gs);
                                }
                            } else if (GameCanvas.isPointerHoldIn(gs.tfPrice.x, gs.tfPrice.y, gs.tfPrice.width, gs.tfPrice.height)) { // textbox
                                if (GameCanvas.isPointerClick && GameCanvas.isPointerJustRelease) {
                                    GameScr.indexTitle = 2;
                                    gs.tfPrice.requestFocus();
                                    updateCommandForUI(gs);
                                }
                            }
                        } else if (GameScr.indexMenu == 1) {
                            ScrollResult r2 = GameScr.scrMain.updateTouch();
                            if ((r2.isFinish || r2.isDowning)
                                    && GameScr.indexSelect != r2.selected) {
                                GameScr.indexTitle = 1;
                                GameScr.indexSelect = r2.selected;
                                updateCommandForUI(gs);
                            }
                        }
                    } else if (GameScr.isPaintLuckySpin) {
                        // A released click inside the 120-pixel square picks a cell: column plus
                        // three times row. Example: a release at gridX + 85, gridY + 50 gives 85 /
                        // 40 = 2 and 50 / 40 = 1, so the cell is 2 + 3 = 5. Commands are rebuilt
                        // before onSpinCellSelected runs.
                        if (GameCanvas.isPointerHoldIn(GameScr.gridX, GameScr.gridY, 120, 120)
                                && GameCanvas.isPointerJustRelease && GameCanvas.isPointerClick) {

                            // 3x3 grid of 40px cells
                            GameScr.indexSelect = (GameCanvas.pointerX - GameScr.gridX) / 40
                                    + (GameCanvas.pointerY - GameScr.gridY) / 40 * 3;
                            GameScr.indexTitle = 1;
                            updateCommandForUI(gs);
                            gs.onSpinCellSelected();
                        }
                    } else if (GameScr.isPaintThaoNgoc || GameScr.isPaintDetachGem) {
                        if (GameScr.indexMenu == 0) {
                            // ThaoNgoc and DetachGem tab 0 have only the one slot at popupX + 75,
                            // popupY + 69, selected on a released click.
                            if (GameCanvas.isPointerHoldIn(GameScr.popupX + 75, GameScr.popupY + 69, GameScr.cellSize,
                                    GameScr.cellSize)) {
                                if (GameCanvas.isPointerClick && GameCanvas.isPointerJustRelease) {
                                    GameScr.indexTitle = 1;
                                    updateCommandForUI(gs);
                                }
                            }
                        } else if (GameScr.indexMenu == 1) {
                            ScrollResult r2 = GameScr.scrMain.updateTouch();
                            if ((r2.isFinish || r2.isDowning)
                                    && GameScr.indexSelect != r2.selected) {
                                GameScr.indexTitle = 1;
                                GameScr.indexSelect = r2.selected;
                                updateCommandForUI(gs);
                            }
                        }
                    }
                } else {
                    // Shops, box and trade select through scrMain on every tab. A new selection
                    // drops the old commands and hides item info before the rebuild.
                    ScrollResult r2 = GameScr.scrMain.updateTouch();
                    if ((r2.isFinish || r2.isDowning)
                            && GameScr.indexSelect != r2.selected) {
                        GameScr.indexTitle = 1;
                        GameScr.indexSelect = r2.selected;
                        gs.center = gs.left = null;
                        GameScr.isPaintItemInfo = false;
                        updateCommandForUI(gs);
                    }
                }
            }

            // Keys and holds are cleared at the end of every call that got past the dialog and
            // isPaintUI() check, so each press is handled on one call only.
            GameCanvas.clearKeyPressed();
            GameCanvas.clearKeyHold();
        }
    }

    /**
     * Rebuilds the left and center soft keys from scratch for the current panel and selection.
     * Callers set indexMenu, indexTitle and indexSelect first. The method looks up the selected
     * item through ItemFocus, a panel array or the bag, and then either assigns commands or, on
     * large touch screens, shows the item at once through actView or ItemFocus.updateItemInfo.
     * Panels are tested in a fixed order and the first flag set wins. Many branches also clear
     * isPaintItemInfo when the selected slot is empty.
     */
    static void updateCommandForUI(GameScr gs) {
        gs.center = gs.left = null;
        // A negative indexSelect, such as the -1 set while an auction listing is reloaded, leaves
        // both commands null.
        if (GameScr.indexSelect >= 0) {
            // The auto panel gets only a keyboard select command at indexTitle 1, because touch
            // devices use the checkbox column instead. It returns early and skips the bag block at
            // the end.
            if (GameScr.isPaintAuto) {
                if (GameScr.indexTitle == 1 && !GameCanvas.isTouch) {
                    gs.left = new Command1(mResources.selectLabel, 1510);
                }
                return;
            }

            // At indexTitle 1 the lucky spin puts select (1506) on left and an unlabelled 1507 on
            // center, then returns.
            if (GameScr.isPaintLuckySpin) {
                if (GameScr.indexTitle == 1) {
                    gs.left = new Command1(mResources.selectLabel, 1506);
                    gs.center = new Command1("", 1507);
                }
                return;
            }

            // Elite shop has commands only on tab 0, and only when ItemFocus.getItemFocus(35)
            // returns an item. On large touch screens gs.actView shows the item at once instead of
            // a center view command. Every path returns, so the bag block is skipped.
            if (GameScr.isPaintEliteShop) {
                if (GameScr.indexMenu == 0) {
                    if (ItemFocus.getItemFocus(35) != null) {
                        gs.left = gs.cmdEliteBuy;
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = gs.cmdEliteView;
                        } else {
                            gs.actView((byte) 35);
                        }
                        return;
                    }
                }
                return;
            }

            // The store maps its four tabs to ItemFocus codes 14, 15, 32 and 34 and to the
            // matching prepared buy and view commands on gs. Like the elite shop it always returns
            // early, so the store never reaches the bag block.
            if (GameScr.isPaintStore) {
                if (GameScr.indexMenu == 0) {
                    if (ItemFocus.getItemFocus(14) != null) {
                        gs.left = gs.cmdStoreBuy;
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = gs.cmdStoreView;
                        } else {
                            gs.actView((byte) 14);
                        }
                        return;
                    }
                } else if (GameScr.indexMenu == 1) {
                    if (ItemFocus.getItemFocus(15) != null) {
                        gs.left = gs.cmdStoreTab1Buy;
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = gs.cmdStoreTab1View;
                        } else {
                            gs.actView((byte) 15);
                        }
                        return;
                    }
                } else if (GameScr.indexMenu == 2) {
                    if (ItemFocus.getItemFocus(32) != null) {
                        gs.left = gs.cmdStoreTab2Buy;
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = gs.cmdStoreTab2View;
                        } else {
                            gs.actView((byte) 32);
                        }
                        return;
                    }
                } else if (GameScr.indexMenu == 3) {
                    if (ItemFocus.getItemFocus(34) != null) {
                        gs.left = gs.cmdStoreTab3Buy;
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = gs.cmdStoreTab3View;
                        } else {
                            gs.actView((byte) 34);
                        }
                        return;
                    }
                }
                return;
            }

            // The equipment shops from here on share one pattern: tab 0 buys the focused shop
            // item, and tab 1 hands a filled bag slot to ListCommands.setItemBagCommands. They do
            // not return early, so tab 1 also gets the bag view command at the end. Tab 1 reads
            // arrItemBag[indexSelect] directly, so indexSelect must be below the bag length.
            if (GameScr.isPaintNonNam) {
                if (GameScr.indexMenu == 0) {
                    if (ItemFocus.getItemFocus(20) != null) {
                        gs.left = gs.cmdNonNamBuy;
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = gs.cmdNonNamView;
                        } else {
                            gs.actView((byte) 20);
                        }
                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gs);
                    }

                }
            } else if (GameScr.isPaintNonNu) {
                if (GameScr.indexMenu == 0) {
                    if (ItemFocus.getItemFocus(21) != null) {
                        gs.left = gs.cmdNonNuBuy;
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = gs.cmdNonNuView;
                        } else {
                            gs.actView((byte) 21);
                        }

                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gs);
                    }

                }
            } else if (GameScr.isPaintAoNam) {
                if (GameScr.indexMenu == 0) {
                    if (ItemFocus.getItemFocus(22) != null) {
                        gs.left = gs.cmdAoNamBuy;
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = gs.cmdAoNamView;
                        } else {
                            gs.actView((byte) 22);
                        }

                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gs);
                    }
                }
            } else if (GameScr.isPaintAoNu) {
                if (GameScr.indexMenu == 0) {
                    if (ItemFocus.getItemFocus(23) != null) {
                        gs.left = gs.cmdAoNuBuy;
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = gs.cmdAoNuView;
                        } else {
                            gs.actView((byte) 23);
                        }

                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gs);
                    }
                }
            } else if (GameScr.isPaintGangTayNam) {
                if (GameScr.indexMenu == 0) {
                    if (ItemFocus.getItemFocus(24) != null) {
                        gs.left = gs.cmdGangTayNamBuy;
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = gs.cmdGangTayNamView;
                        } else {
                            gs.actView((byte) 24);
                        }

                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gs);
                    }
                }
            } else if (GameScr.isPaintGangTayNu) {
                if (GameScr.indexMenu == 0) {
                    if (ItemFocus.getItemFocus(25) != null) {
                        gs.left = gs.cmdGangTayNuBuy;
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = gs.cmdGangTayNuView;
                        } else {
                            gs.actView((byte) 25);
                        }

                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gs);
                    }
                }
            } else if (GameScr.isPaintQuanNam) {
                // From QuanNam on, commands are built per item. Buy always uses id 11092 with the
                // item attached, while each shop has its own view id. On large touch screens
                // ItemFocus.updateItemInfo shows the item instead, with the shop's own list code.
                if (GameScr.indexMenu == 0) {
                    Item item = ItemFocus.getItemFocus(26);
                    if (item != null) {
                        gs.left = new Command1(mResources.buyLabel, 11092, item);
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            // Touch devices get a labelled view command; keypad devices get the
                            // same command with an empty label.
                            gs.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel
                                    : "", 11088, item);
                        } else {
                            ItemFocus.updateItemInfo(gs, 26, item);
                        }

                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gs);
                    }
                }
            } else if (GameScr.isPaintQuanNu) {
                if (GameScr.indexMenu == 0) {
                    Item item = ItemFocus.getItemFocus(27);
                    if (item != null) {
                        gs.left = new Command1(mResources.buyLabel, 11092, item);
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = new Command1(
                                    GameCanvas.isTouch ? mResources.viewLabel : "", 11089);
                        } else {
                            ItemFocus.updateItemInfo(gs, 27, item);
                        }

                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gs);
                    }
                }
            } else if (GameScr.isPaintGiayNam) {
                if (GameScr.indexMenu == 0) {
                    Item item = ItemFocus.getItemFocus(28);
                    if (item != null) {
                        gs.left = new Command1(mResources.buyLabel, 11092, item);
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = new Command1(
                                    GameCanvas.isTouch ? mResources.viewLabel : "", 11090);
                        } else {
                            ItemFocus.updateItemInfo(gs, 28, item);
                        }

                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gs);
                    }
                }
            } else if (GameScr.isPaintGiayNu) {
                if (GameScr.indexMenu == 0) {
                    Item item = ItemFocus.getItemFocus(29);
                    if (item != null) {
                        gs.left = new Command1(mResources.buyLabel, 11092, item);
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = new Command1(
                                    GameCanvas.isTouch ? mResources.viewLabel : "", 11091);
                        } else {
                            ItemFocus.updateItemInfo(gs, 29, item);
                        }

                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gs);
                    }
                }
            } else if (GameScr.isPaintLien) {
                if (GameScr.indexMenu == 0) {
                    Item item = ItemFocus.getItemFocus(16);
                    if (item != null) {
                        gs.left = new Command1(mResources.buyLabel, 11092, item);
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = new Command1(
                                    GameCanvas.isTouch ? mResources.viewLabel : "", 110923);
                        } else {
                            ItemFocus.updateItemInfo(gs, 16, item);
                        }
                    } else {
                        // Lien, Nhan, NgocBoi, Phu and Weapon also hide item info when the focused
                        // cell is empty; the other equipment shops leave it as it is.
                        GameScr.isPaintItemInfo = false;
                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gs);
                    }
                }
            } else if (GameScr.isPaintNhan) {
                if (GameScr.indexMenu == 0) {
                    Item item = ItemFocus.getItemFocus(17);
                    if (item != null) {
                        gs.left = new Command1(mResources.buyLabel, 11092, item);
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = new Command1(
                                    GameCanvas.isTouch ? mResources.viewLabel : "", 110924);
                        } else {
                            ItemFocus.updateItemInfo(gs, 17, item);
                        }

                    } else {
                        GameScr.isPaintItemInfo = false;
                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gs);
                    }
                }
            } else if (GameScr.isPaintNgocBoi) {
                if (GameScr.indexMenu == 0) {
                    Item item = ItemFocus.getItemFocus(18);
                    if (item != null) {
                        gs.left = new Command1(mResources.buyLabel, 11092, item);
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = new Command1(
                                    GameCanvas.isTouch ? mResources.viewLabel : "", 110925);
                        } else {
                            ItemFocus.updateItemInfo(gs, 18, item);
                        }

                    } else {
                        GameScr.isPaintItemInfo = false;
                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gs);
                    }
                }
            } else if (GameScr.isPaintPhu) {
                if (GameScr.indexMenu == 0) {
                    Item item = ItemFocus.getItemFocus(19);
                    if (item != null) {
                        gs.left = new Command1(mResources.buyLabel, 11092, item);
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = new Command1(
                                    GameCanvas.isTouch ? mResources.viewLabel : "", 110926);
                        } else {
                            ItemFocus.updateItemInfo(gs, 19, item);
                        }

                    } else {
                        GameScr.isPaintItemInfo = false;
                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gs);
                    }
                }
            } else if (GameScr.isPaintWeapon) {
                if (GameScr.indexMenu == 0) {
                    Item item = ItemFocus.getItemFocus(2);
                    if (item != null) {
                        gs.left = new Command1(mResources.buyLabel, 11092, item);
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = new Command1(
                                    GameCanvas.isTouch ? mResources.viewLabel : "", 11093);
                        } else {
                            ItemFocus.updateItemInfo(gs, 2, item);
                        }

                    } else {
                        GameScr.isPaintItemInfo = false;
                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gs);
                    }
                }
            } else if (GameScr.isPaintStack) {
                // Stack, StackLock, Grocery and GroceryLock give an empty bag slot the shared
                // cmdEmptySlot instead of leaving left null.
                if (GameScr.indexMenu == 0) {
                    Item item = ItemFocus.getItemFocus(6);
                    if (item != null) {
                        gs.left = new Command1(mResources.buyLabel, 11092, item);
                        if (GameCanvas.isTouchControlLargeScreen) {
                            ItemFocus.updateItemInfo(gs, 6, item);
                        } else {
                            gs.center = new Command1(
                                    GameCanvas.isTouch ? mResources.viewLabel : "", 11094);
                        }
                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gs);
                    } else {
                        gs.left = gs.cmdEmptySlot;
                    }

                }
            } else if (GameScr.isPaintStackLock) {

                if (GameScr.indexMenu == 0) {
                    Item item = ItemFocus.getItemFocus(7);
                    if (item != null) {
                        gs.left = new Command1(mResources.buyLabel, 11092, item);
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = new Command1(
                                    GameCanvas.isTouch ? mResources.viewLabel : "", 11095);
                        } else {
                            ItemFocus.updateItemInfo(gs, 7, item);
                        }

                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gs);
                    } else {
                        gs.left = gs.cmdEmptySlot;
                    }

                }
            } else if (GameScr.isPaintGrocery) {

                if (GameScr.indexMenu == 0) {
                    Item item = ItemFocus.getItemFocus(8);
                    if (item != null) {
                        gs.left = new Command1(mResources.buyLabel, 11092, item);
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = new Command1(
                                    GameCanvas.isTouch ? mResources.viewLabel : "", 11096);
                        } else {
                            ItemFocus.updateItemInfo(gs, 8, item);
                        }

                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gs);
                    } else {
                        gs.left = gs.cmdEmptySlot;
                    }

                }
            } else if (GameScr.isPaintGroceryLock) {

                if (GameScr.indexMenu == 0) {
                    Item item = ItemFocus.getItemFocus(9);
                    if (item != null) {
                        gs.left = new Command1(mResources.buyLabel, 11092, item);
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = new Command1(
                                    GameCanvas.isTouch ? mResources.viewLabel : "", 11097);
                        } else {
                            ItemFocus.updateItemInfo(gs, 9, item);
                        }

                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        ListCommands.setItemBagCommands(gs);
                    } else {
                        gs.left = gs.cmdEmptySlot;
                    }

                }
            } else if (GameScr.isPaintUpGrade) {
                // UpGrade tab 0, indexTitle 1 is the slot row. Slot 0 is the item in itemUpGrade,
                // with select and view. Slot 1 shows the same item with GameScr.isViewNext set
                // true and is offered only while isUpMax() is false. With no item in itemUpGrade,
                // either slot just hides item info.
                if (GameScr.indexMenu == 0) {
                    if (GameScr.indexTitle == 1) {
                        if (GameScr.itemUpGrade != null) {
                            if (GameScr.indexSelect == 0) {
                                gs.left = new Command1(mResources.selectLabel,
                                        11098);
                                if (!GameCanvas.isTouchControlLargeScreen) {
                                    gs.center = new Command1(
                                            GameCanvas.isTouch ? mResources.viewLabel : "", 11099);
                                } else {
                                    GameScr.isViewNext = false;
                                    ItemFocus.updateItemInfo(gs, 3, GameScr.itemUpGrade);
                                }
                            } else if (GameScr.indexSelect == 1) {
                                if (!GameScr.itemUpGrade.isUpMax()) {
                                    if (!GameCanvas.isTouchControlLargeScreen) {
                                        gs.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 110991);
                                    } else {
                                        GameScr.isViewNext = true;
                                        ItemFocus.updateItemInfo(gs, 3, GameScr.itemUpGrade);
                                    }
                                }

                            }

                        } else {
                            GameScr.isPaintItemInfo = false;
                        }
                    } else if (GameScr.indexTitle == 2) {
                        // indexTitle 2 is the material grid, read through ItemFocus code 10, with
                        // isViewNext reset. An empty cell falls back to execute (110981) when the
                        // main item and at least one material slot are set, the same rule as the
                        // title-0 pass.
                        Item item = ItemFocus.getItemFocus(10);

                        GameScr.isViewNext = false;
                        if (item != null) {
                            gs.left = new Command1(mResources.selectLabel, 11100);
                            if (!GameCanvas.isTouchControlLargeScreen) {
                                gs.center = new Command1(
                                        GameCanvas.isTouch ? mResources.viewLabel : "", 11101);
                            } else {
                                ItemFocus.updateItemInfo(gs, 3, item);
                            }
                        } else {
                            gs.left = null;
                            GameScr.isPaintItemInfo = false;
                            if (GameScr.itemUpGrade != null) {
                                for (int i = 0; i < GameScr.arrItemUpGrade.length;
                                        ++i) {
                                    if (GameScr.arrItemUpGrade[i] != null) {
                                        gs.left = new Command1(mResources.executeLabel,
                                                110981);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                } else if (GameScr.indexMenu == 1) {

                    // Bag tab: a filled slot can be picked with 11102, and an empty one gives no
                    // command.
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        gs.left = new Command1(mResources.selectLabel, 11102);
                    } else {
                        gs.left = null;
                    }

                }
            } else if (GameScr.isPaintConvert) {

                // Convert keeps its two slots in arrItemConvert[0] and [1] (indexTitle 1) and its
                // grid in the entries after them (indexTitle 2). On indexTitle 1, slot indexes
                // above 1 only hide item info.
                if (GameScr.indexMenu == 0) {
                    if (GameScr.indexTitle == 1) {
                        if (GameScr.indexSelect == 0) {
                            if (GameScr.arrItemConvert[0] != null) {
                                gs.left = new Command1(mResources.selectLabel, 14013);
                                if (GameCanvas.isTouchControlLargeScreen) {
                                    ItemFocus.updateItemInfo(gs, 3,
                                            GameScr.arrItemConvert[GameScr.indexSelect]);
                                } else {
                                    gs.center = new Command1(
                                            GameCanvas.isTouch ? mResources.viewLabel : "", 14016);
                                }
                            }
                        } else if (GameScr.indexSelect == 1) {
                            if (GameScr.arrItemConvert[1] != null) {
                                gs.left = new Command1(mResources.selectLabel, 14013);
                                if (GameCanvas.isTouchControlLargeScreen) {
                                    ItemFocus.updateItemInfo(gs, 3,
                                            GameScr.arrItemConvert[GameScr.indexSelect]);
                                } else {
                                    gs.center = new Command1(
                                            GameCanvas.isTouch ? mResources.viewLabel : "", 14016);
                                }
                            }
                        } else {
                            GameScr.isPaintItemInfo = false;
                        }
                    } else if (GameScr.indexTitle == 2) {
                        Item item = null;
                        // Grid cell n maps to arrItemConvert[n + 2], and past the array end the
                        // cell counts as empty. Example: with 5 entries, cell 2 reads index 4,
                        // while cell 3 would be 5, so item stays null.
                        int pos = GameScr.indexSelect + 2;
                        if (pos <= GameScr.arrItemConvert.length - 1) {
                            item = GameScr.arrItemConvert[pos];
                        }
                        if (item == null) {
                            // An empty cell offers execute only if no entry of arrItemConvert is
                            // null: the command is set first and withdrawn at the first empty
                            // entry.
                            gs.left = new Command1(mResources.executeLabel, 140131);
                            for (int i = 0; i < GameScr.arrItemConvert.length; ++i) {
                                if (GameScr.arrItemConvert[i] == null) {
                                    gs.left = null;
                                    break;
                                }
                            }
                            GameScr.isPaintItemInfo = false;
                        } else {
                            // A filled grid cell offers removal (140151) together with a view of
                            // that item.
                            gs.left = new Command1(mResources.removeLabel,
                                    140151);
                            if (GameCanvas.isTouchControlLargeScreen) {
                                ItemFocus.updateItemInfo(gs, 3, item);
                            } else {
                                gs.center = new Command1(
                                        GameCanvas.isTouch ? mResources.viewLabel : "", 140161);
                            }
                        }
                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        gs.left = new Command1(mResources.selectLabel, 14012);
                    } else {
                        gs.left = null;
                    }
                }
            } else if (GameScr.isPaintAuctionSale) {
                if (GameScr.indexMenu == 0) {
                    // Only at indexTitle 2 does the price field take focus, and the right soft key
                    // become its clear command; any other title restores the close command. right
                    // is not reset at the start of this method, so this branch keeps it in step
                    // with the focus.
                    if (GameScr.indexTitle == 2) {
                        gs.tfPrice.isFocused = true;
                        gs.right = gs.tfPrice.cmdClear;
                    } else {
                        gs.tfPrice.isFocused = false;
                        gs.right = gs.cmdClose;
                    }

                    int gia = 0;
                    // A price that is not a plain int, for example empty text or 12a, leaves gia
                    // at 0. A negative number also fails the gia > 0 test, so no sell command is
                    // offered.
                    try {
                        gia = Integer.parseInt(gs.tfPrice.getText());
                    } catch (Exception ex) {
                    }
                    if (GameScr.itemSell != null && gia > 0
                            && Char.getMyChar().inv.xu >= 5000) {
                        gs.left = new Command1(mResources.sellLabel, 15002);
                    }

                    // On the item slot, select (1500) and view replace the sell command set just
                    // above, because they are assigned after it.
                    if (GameScr.indexTitle == 1 && GameScr.itemSell != null) {
                        gs.left = new Command1(mResources.selectLabel, 1500);
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = new Command1(
                                    GameCanvas.isTouch ? mResources.viewLabel : "", 1501);
                        } else {
                            ItemFocus.updateItemInfo(gs, 3, GameScr.itemSell);
                        }

                    }
                } else if (GameScr.indexMenu == 1) {
                    // The bag tab always restores the close command, undoing the price field's
                    // clear command.
                    gs.right = gs.cmdClose;
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        gs.left = new Command1(mResources.selectLabel, 1503);
                    } else {
                        gs.left = null;
                        GameScr.isPaintItemInfo = false;
                    }

                }
            } else if (GameScr.isPaintAuctionBuy) {
                // Auction buy acts only at indexTitle 1 on an in-range, non-null stand. Large
                // touch screens dispatch the view action 1505 through ActionRouter at once. The
                // branch returns early, so the bag block is skipped.
                if (GameScr.indexTitle == 1) {
                    if (GameScr.arrItemStands != null && GameScr.indexSelect >= 0
                            && GameScr.indexSelect < GameScr.arrItemStands.length
                            && GameScr.arrItemStands[GameScr.indexSelect] != null) {
                        gs.left = new Command1(mResources.selectLabel, 1504);
                        if (GameCanvas.isTouchControlLargeScreen) {
                            ActionRouter.dispatch(gs, 1505, null);
                        } else {
                            gs.center = new Command1(
                                    GameCanvas.isTouch ? mResources.viewLabel : "", 1505);
                        }

                    }
                }
                return;
            } else if (GameScr.isPaintSplit) {
                // Split tab 0: indexTitle 1 is the source slot in itemSplit, and indexTitle 2 the
                // grid in arrItemSplit. The source offers select (11103) above level 0 and the
                // prepared cmdSplitNoUpgrade at level 0, and hides item info when empty. The view
                // for itemSplit is set in every case.
                if (GameScr.indexMenu == 0) {
                    if (GameScr.indexTitle != 1) {
                        if (GameScr.indexTitle == 2) {
                            Item item = GameScr.arrItemSplit[GameScr.indexSelect];
                            if (item != null) {
                                if (GameCanvas.isTouchControlLargeScreen) {
                                    ItemFocus.updateItemInfo(gs, 3, item);
                                } else {
                                    gs.center = new Command1(
                                            GameCanvas.isTouch ? mResources.viewLabel : "", 11104,
                                            item);
                                }

                            } else {
                                GameScr.isPaintItemInfo = false;
                            }
                            // In the grid, execute (11105) follows the same level rule as the
                            // title-0 pass, whatever the selected cell holds.
                            if (GameScr.itemSplit != null
                                    && GameScr.itemSplit.upgrade > 0) {
                                gs.left = new Command1(mResources.executeLabel, 11105);
                            }

                        }
                    } else {
                        if (GameScr.itemSplit != null
                                && GameScr.itemSplit.upgrade > 0) {
                            gs.left = new Command1(mResources.selectLabel, 11103);
                        } else if (GameScr.itemSplit != null) {
                            gs.left = gs.cmdSplitNoUpgrade;
                        } else {
                            GameScr.isPaintItemInfo = false;
                        }
                        if (GameCanvas.isTouchControlLargeScreen) {
                            ItemFocus.updateItemInfo(gs, 3, GameScr.itemSplit);
                        } else {
                            gs.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "",
                                    11104, GameScr.itemSplit);
                        }
                    }
                } else if (GameScr.indexMenu == 1) {
                    // Bag tab: an empty slot clears left and hides item info, and a filled one can
                    // be picked with 11106.
                    if(Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] == null){
                        gs.left = null;
                        GameScr.isPaintItemInfo = false;
                    }else gs.left = new Command1(mResources.selectLabel, 11106);
                }
            } else if (GameScr.isPaintTajimaDestroy) {
                // TajimaDestroy tab 0 puts removal (111082) on center for a filled arrItemSplit
                // cell and never sets left. Item details are shown only on large touch screens.
                if (GameScr.indexMenu == 0) {
                    if (GameScr.arrItemSplit != null
                            && GameScr.arrItemSplit[GameScr.indexSelect] != null) {
                        if (GameCanvas.isTouchControlLargeScreen) {
                            ItemFocus.updateItemInfo(gs, 3,
                                    GameScr.arrItemSplit[GameScr.indexSelect]);
                        }
                        gs.center = new Command1(mResources.removeLabel, 111082);

                    } else {
                        GameScr.isPaintItemInfo = false;
                    }

                } else if (GameScr.indexMenu == 1) {
                    if(Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] == null){
                        gs.left = null;
                        GameScr.isPaintItemInfo = false;
                    }else gs.left = new Command1(mResources.selectLabel, 111081);
                }
            } else if (GameScr.isPaintTinhluyen) {
                // Tinhluyen runs inside a try block. Any exception, for example from an index
                // outside arrItemSplit, is caught and leaves whatever commands were assigned
                // before it.
                try {
                    if (GameScr.indexMenu == 0) {
                        if (GameScr.indexTitle == 1) {
                            if (GameScr.itemSplit != null) {
                                gs.left = new Command1(mResources.selectLabel, 11103);
                            } else {
                                GameScr.isPaintItemInfo = false;
                            }
                            if (GameCanvas.isTouchControlLargeScreen) {
                                ItemFocus.updateItemInfo(gs, 3, GameScr.itemSplit);
                            } else {
                                gs.center = new Command1(
                                        GameCanvas.isTouch ? mResources.viewLabel : "", 11104,
                                        GameScr.itemSplit);
                            }

                        } else if (GameScr.indexTitle == 2) {
                            Item item = GameScr.arrItemSplit[GameScr.indexSelect];
                            if (item != null) {
                                if (GameCanvas.isTouchControlLargeScreen) {
                                    ItemFocus.updateItemInfo(gs, 3, item);
                                } else {
                                    gs.center = new Command1(
                                            GameCanvas.isTouch ? mResources.viewLabel : "", 11104,
                                            item);
                                }
                                // Removal (1605) stays visible only when itemSplit is empty: with
                                // a source item present, the select command 1604 below overwrites
                                // left.
                                gs.left = new Command1(mResources.removeLabel, 1605);
                            } else {
                                GameScr.isPaintItemInfo = false;
                            }

                            if (GameScr.itemSplit != null) {
                                gs.left = new Command1(mResources.selectLabel, 1604);
                            }

                        }
                    } else if (GameScr.indexMenu == 1) {
                         if(Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] == null){
                        gs.left = null;
                        GameScr.isPaintItemInfo = false;
                    }else gs.left = new Command1(mResources.selectLabel, 11106);
                    }
                } catch (Exception e) {
                }
            } else if (GameScr.isPaintDichChuyen) {
                // DichChuyen mirrors Split but needs an upgrade level above 11. Example: level 11
                // gets cmdSplitNoUpgrade on the slot and no grid command; level 12 gets select
                // 11103 on the slot and 1604 in the grid.
                if (GameScr.indexMenu == 0) {
                    if (GameScr.indexTitle != 1) {
                        if (GameScr.indexTitle == 2) {
                            Item item = GameScr.arrItemSplit[GameScr.indexSelect];
                            if (item != null) {
                                if (GameCanvas.isTouchControlLargeScreen) {
                                    ItemFocus.updateItemInfo(gs, 3, item);
                                } else {
                                    gs.center = new Command1(
                                            GameCanvas.isTouch ? mResources.viewLabel : "", 11104,
                                            item);
                                }

                            } else {
                                GameScr.isPaintItemInfo = false;
                            }
                            if (GameScr.itemSplit != null
                                    && GameScr.itemSplit.upgrade > 11) {
                                gs.left = new Command1(mResources.selectLabel, 1604);
                            }

                        }
                    } else {
                        if (GameScr.itemSplit != null
                                && GameScr.itemSplit.upgrade > 11) {
                            gs.left = new Command1(mResources.selectLabel, 11103);
                        } else if (GameScr.itemSplit != null) {
                            gs.left = gs.cmdSplitNoUpgrade;
                        } else {
                            GameScr.isPaintItemInfo = false;
                        }
                        if (GameCanvas.isTouchControlLargeScreen) {
                            ItemFocus.updateItemInfo(gs, 3, GameScr.itemSplit);
                        } else {
                            gs.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "",
                                    11104, GameScr.itemSplit);
                        }
                    }
                } else if (GameScr.indexMenu == 1) {
                    if(Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] == null){
                        gs.left = null;
                        GameScr.isPaintItemInfo = false;
                    }else gs.left = new Command1(mResources.selectLabel, 1606);
                }
            } else if (GameScr.isPaintUpPearl) {

                if (GameScr.indexMenu == 0) {
                    // UpPearl counts filled slots only up to 2, since two are enough for every
                    // test below.
                    int size1 = 0;
                    for (int i = 0; i < GameScr.arrItemUpPeal.length; ++i) {
                        if (GameScr.arrItemUpPeal[i] != null && ++size1 >= 2) {
                            break;
                        }
                    }
                    Item item = ItemFocus.getItemFocus(11);
                    // A focused item (code 11) offers select (11107) once two slots are filled,
                    // and removal (111071) before that. An empty cell offers execute (11062) with
                    // two filled slots, matching the title-0 pass.
                    if (item != null) {
                        if (size1 >= 2) {
                            gs.left = new Command1(mResources.selectLabel, 11107);
                        } else {
                            gs.left = new Command1(mResources.removeLabel, 111071);
                        }
                        if (GameCanvas.isTouchControlLargeScreen) {
                            ItemFocus.updateItemInfo(gs, 3, item);
                        } else {
                            gs.center = new Command1(
                                    GameCanvas.isTouch ? mResources.viewLabel : "", 11108);
                        }

                    } else {
                        GameScr.isPaintItemInfo = false;
                        if (size1 >= 2) {
                            gs.left = new Command1(mResources.executeLabel, 11062);
                        }
                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        gs.left = new Command1(mResources.selectLabel, 11109);
                    } else {
                        GameScr.isPaintItemInfo = false;
                        gs.left = null;
                    }
                }
            } else if (GameScr.isPaintLuyenThach) {

                // LuyenThach recounts the same tallies as the title-0 pass, but stops as soon as a
                // threshold is met, so no count goes past the value that ended the loop.
                if (GameScr.indexMenu == 0) {
                    int n455 = 0;
                    int n456 = 0;
                    int nItemElse = 0;
                    short iduse = 0;
                    for (int j = 0; j < GameScr.arrItemUpPeal.length; ++j) {
                        Item item;
                        if ((item = GameScr.arrItemUpPeal[j]) != null) {
                            if (item.template.id == 455) {
                                ++n455;
                            } else if (item.template.id == 456) {
                                ++n456;
                            } else if (item.template.type == 26) {
                                iduse = item.template.id;
                                ++nItemElse;
                            }
                        }
                        // Because of this break, ten items of id 455 stop the count at 9, which
                        // lets the exact tests below match. Example: a type-26 item of id 10 plus
                        // three 455 items ends the loop with n455 = 3, nItemElse = 1 and iduse =
                        // 10, in either order.
                        if (n455 >= 9 || n456 >= 9 || (iduse == 10 && n455 >= 3) || (iduse == 11 && n456 >= 3)) {
                            break;
                        }

                    }

                    Item item = ItemFocus.getItemFocus(43);
                    if (item == null) {
                        GameScr.isPaintItemInfo = false;
                        // An empty cell offers execute with nine of either id, or with three of
                        // either id when iduse is at least 10; nItemElse is not tested here.
                        if (n455 >= 9 || n456 >= 9 || (iduse >= 10 && (n455 >= 3 || n456 >= 3))) {
                            gs.left = new Command1(mResources.executeLabel, 1600);
                        }

                    } else {
                        // A focused item (code 43) offers select (1601) on nine of either id. It
                        // also offers it on exactly three of the id matched by iduse 10 or 11,
                        // with exactly one other type-26 item. Otherwise it offers removal.
                        if (n455 == 9 || n456 == 9 || (iduse == 10 && n455 == 3
                                && nItemElse == 1) || (iduse == 11 && n456 == 3
                                && nItemElse == 1)) {
                            gs.left = new Command1(mResources.selectLabel, 1601);
                        } else {
                            gs.left = new Command1(mResources.removeLabel, 111071);
                        }

                        if (GameCanvas.isTouchControlLargeScreen) {
                            ItemFocus.updateItemInfo(gs, 43, item);
                        } else {
                            gs.center = new Command1(
                                    GameCanvas.isTouch ? mResources.viewLabel : "", 1602);
                        }

                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        gs.left = new Command1(mResources.selectLabel, 1603);
                    } else {
                        GameScr.isPaintItemInfo = false;
                        gs.left = null;
                    }
                }
            } else if (GameScr.isPaintLuyenNgoc) {

                // LuyenNgoc tab 0: indexTitle 1 reads the first grid from arrItemTradeMe, and
                // indexTitle 2 the second grid from arrItemTradeOrder. The refine commands follow
                // the same refineState and time rule as the title-0 pass, whether or not the cell
                // is filled.
                if (GameScr.indexMenu == 0) {
                    if (GameScr.indexTitle == 1) {
                        if (GameScr.arrItemTradeMe[GameScr.indexSelect] != null) {

                            if (gs.refineState == 0) {
                                // On a filled cell cmdRefineItem takes the place of the plain
                                // cmdRefine offered for an empty one.
                                gs.left = gs.cmdRefineItem;
                            } else if (gs.refineState == 1 && gs.refineCount > 0
                                    && gs.refineReadyTime - System.currentTimeMillis() / 1000L <= 0) {
                                gs.left = gs.cmdRefineCollect;
                            }
                            if (GameCanvas.isTouchControlLargeScreen) {
                                Item item = GameScr.arrItemTradeMe[GameScr.indexSelect];
                                ItemFocus.updateItemInfo(gs, 3, item);
                            } else {
                                gs.center = gs.cmdRefineItemView;
                            }

                        } else {
                            GameScr.isPaintItemInfo = false;
                            if (gs.refineState == 0) {
                                gs.left = gs.cmdRefine;
                            } else if (gs.refineState == 1 && gs.refineCount > 0
                                    && gs.refineReadyTime - System.currentTimeMillis() / 1000L <= 0) {
                                gs.left = gs.cmdRefineCollect;
                            }
                        }
                    }
                    if (GameScr.indexTitle == 2) {
                        if (GameScr.arrItemTradeOrder[GameScr.indexSelect] != null) {
                            if (GameCanvas.isTouchControlLargeScreen) {
                                Item item = GameScr.arrItemTradeOrder[GameScr.indexSelect];
                                // Items of the second grid are shown with ItemFocus code 30 rather
                                // than 3.
                                ItemFocus.updateItemInfo(gs, 30, item);
                            } else {
                                gs.center = new Command1(
                                        GameCanvas.isTouch ? mResources.viewLabel : "", 11110);
                            }

                        } else {
                            GameScr.isPaintItemInfo = false;
                        }
                    }

                } else if (GameScr.indexMenu == 1) {
                    // Bag tab: items can be put in only while no refine runs (refineState 0). In
                    // any other state left stays null.
                    if (GameScr.isPaintLuyenNgoc && gs.refineState == 0) {
                        if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                            gs.left = gs.cmdRefinePutItem;
                        } else {
                            gs.left = gs.cmdRefineBagEmpty;
                        }
                    }
                }
            } else if (GameScr.isPaintBox) {
                // Box tab 0 takes the focused stored item (111101) or offers the empty-slot action
                // 11112. Tab 1 puts a bag item in (11113) or shows cmdEmptySlot.
                if (GameScr.indexMenu == 0) {
                    Item item = ItemFocus.getItemFocus(4);
                    if (item != null) {
                        gs.left = new Command1(mResources.takeLabel, 111101);
                        if (!GameCanvas.isTouchControlLargeScreen) {
                            gs.center = new Command1(
                                    GameCanvas.isTouch ? mResources.viewLabel : "", 11111);
                        } else {
                            ItemFocus.updateItemInfo(gs, 4, item);
                        }
                    } else {
                        gs.left = new Command1(mResources.emptySlotAction, 11112);
                    }

                } else if (GameScr.indexMenu == 1) {
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        gs.left = new Command1(mResources.putLabel, 11113);
                    } else {
                        gs.left = gs.cmdEmptySlot;
                    }
                }
            } else if (GameScr.isPaintTrade) {
                if (GameScr.indexMenu == 0) {
                    // Trade tab 0 selects cell indexSelect only if it lies within
                    // NSOT_MOB.itemCounts and its count is positive; otherwise it offers the
                    // empty-slot action 1100078.
                    if (GameScr.indexSelect >= 0
                            && GameScr.indexSelect < NSOT_MOB.itemCounts.length
                            && NSOT_MOB.itemCounts[GameScr.indexSelect] > 0) {
                        gs.left = new Command1(mResources.tradeSelectLabel,
                                1100077);
                    } else {
                        gs.left = new Command1(mResources.emptySlotAction,
                                1100078);
                    }
                } else if (GameScr.indexMenu == 1) {

                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        gs.left = new Command1(mResources.tradeOfferLabel,
                                1100079);
                    } else {
                        gs.left = gs.cmdEmptySlot;
                    }
                }
            } else if (GameScr.isPaintKhamNgoc) {
                // KhamNgoc repeats the Tinhluyen rules, including the try block, with bag select
                // id 222.
                try {
                    if (GameScr.indexMenu == 0) {
                        if (GameScr.indexTitle == 1) {
                            if (GameScr.itemSplit != null) {
                                gs.left = new Command1(mResources.selectLabel, 11103);
                            } else {
                                GameScr.isPaintItemInfo = false;
                            }
                            if (GameCanvas.isTouchControlLargeScreen) {
                                ItemFocus.updateItemInfo(gs, 3, GameScr.itemSplit);
                            } else {
                                gs.center = new Command1(
                                        GameCanvas.isTouch ? mResources.viewLabel : "", 11104,
                                        GameScr.itemSplit);
                            }

                        } else if (GameScr.indexTitle == 2) {
                            Item item = GameScr.arrItemSplit[GameScr.indexSelect];
                            if (item != null) {
                                if (GameCanvas.isTouchControlLargeScreen) {
                                    ItemFocus.updateItemInfo(gs, 3, item);
                                } else {
                                    gs.center = new Command1(
                                            GameCanvas.isTouch ? mResources.viewLabel : "", 11104,
                                            item);
                                }
                                gs.left = new Command1(mResources.removeLabel, 1605);
                            } else {
                                GameScr.isPaintItemInfo = false;
                            }

                            if (GameScr.itemSplit != null) {
                                gs.left = new Command1(mResources.selectLabel, 1604);
                            }

                        }
                    } else if (GameScr.indexMenu == 1) {
                        if(Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] == null){
                        gs.left = null;
                        GameScr.isPaintItemInfo = false;
                    }else gs.left = new Command1(mResources.selectLabel, 222);
                    }
                } catch (Exception e) {
                }
            } else if (GameScr.isPaintGiaoDo) {
                // GiaoDo tab 0, indexTitle 1: slot 0 holds itemSplit (select 338, view 335), and
                // slot 1 holds itemUpGrade (select 344, view 336). Item info is hidden only when
                // both are empty.
                if (GameScr.indexMenu == 0) {
                    if (GameScr.indexTitle == 1) {
                        if (GameScr.itemSplit != null && GameScr.indexSelect == 0) {
                            gs.left = new Command1(mResources.selectLabel, 338);
                            if (GameCanvas.isTouchControlLargeScreen) {
                                GameScr.isViewNext = false;
                                ItemFocus.updateItemInfo(gs, 3, GameScr.itemSplit);
                            } else {
                                gs.center = new Command1(
                                        GameCanvas.isTouch ? mResources.viewLabel : "", 335);
                            }

                        }
                        if (GameScr.itemUpGrade != null
                                && GameScr.indexSelect == 1) {
                            gs.left = new Command1(mResources.selectLabel, 344);
                            if (GameCanvas.isTouchControlLargeScreen) {
                                GameScr.isViewNext = false;
                                ItemFocus.updateItemInfo(gs, 3,
                                        GameScr.itemUpGrade);
                            } else {
                                gs.center = new Command1(
                                        GameCanvas.isTouch ? mResources.viewLabel : "", 336);
                            }

                        }
                        if (GameScr.itemSplit == null && GameScr.itemUpGrade == null) {
                            GameScr.isPaintItemInfo = false;
                        }

                    } else if (GameScr.indexTitle == 2) {
                        // indexTitle 2 reads the grid through ItemFocus code 47. An empty cell
                        // offers execute (341) when both slots and at least one arrItemUpGrade
                        // entry are filled.
                        Item item = ItemFocus.getItemFocus(47);

                        GameScr.isViewNext = false;
                        if (item != null) {
                            gs.left = new Command1(mResources.selectLabel, 345);
                            if (GameCanvas.isTouchControlLargeScreen) {
                                ItemFocus.updateItemInfo(gs, 3, item);
                            } else {
                                gs.center = new Command1(
                                        GameCanvas.isTouch ? mResources.viewLabel : "", 11101);
                            }
                        } else {
                            gs.left = null;
                            GameScr.isPaintItemInfo = false;
                            if (GameScr.itemUpGrade != null
                                    && GameScr.itemSplit != null) {
                                for (int i = 0; i < GameScr.arrItemUpGrade.length;
                                        ++i) {
                                    if (GameScr.arrItemUpGrade[i] != null) {
                                        gs.left = new Command1(mResources.executeLabel,
                                                341);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                } else if (GameScr.indexMenu == 1) {

                    // Bag tab picks a filled slot with 337.
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        gs.left = new Command1(mResources.selectLabel, 337);
                    } else {
                        gs.left = null;
                    }

                }
            } else if (GameScr.isPaintGotNgoc) {

                // GotNgoc tab 0 reads its list through ItemFocus code 48. With nothing focused,
                // the first gem action (403) is offered as soon as any arrItemSplit entry is
                // filled; otherwise select (401) and view are offered.
                if (GameScr.indexMenu == 0) {
                    Item item = ItemFocus.getItemFocus(48);

                    GameScr.isViewNext = false;
                    if (item == null) {
                        for (int i = 0; i < GameScr.arrItemSplit.length; ++i) {
                            if (GameScr.arrItemSplit[i] != null) {
                                gs.left = new Command1(mResources.gemActions[0], 403);
                                break;
                            }
                        }
                    } else {
                        gs.left = new Command1(mResources.selectLabel, 401);
                        if (GameCanvas.isTouchControlLargeScreen) {
                            ItemFocus.updateItemInfo(gs, 3, item);
                        } else {
                            gs.center = new Command1(
                                    GameCanvas.isTouch ? mResources.viewLabel : "", 11101);
                        }
                    }

                } else if (GameScr.indexMenu == 1) {
                    // Bag tab picks a filled slot with 400.
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                        gs.left = new Command1(mResources.selectLabel, 400);
                    } else {
                        gs.left = null;
                    }
                }
            } else if (GameScr.isPaintThaoNgoc || GameScr.isPaintDetachGem) {
                // ThaoNgoc and DetachGem tab 0 have only the itemSplit slot: select (11103) when
                // it is filled, and a view of it in every case.
                if (GameScr.indexMenu == 0) {
                    if (GameScr.itemSplit != null) {
                        gs.left = new Command1(mResources.selectLabel,
                                11103);
                    } else {
                        GameScr.isPaintItemInfo = false;
                    }
                    if (GameCanvas.isTouchControlLargeScreen) {
                        ItemFocus.updateItemInfo(gs, 3,
                                GameScr.itemSplit);
                    } else {
                        gs.center = new Command1(
                                GameCanvas.isTouch ? mResources.viewLabel : "",
                                11104, GameScr.itemSplit);
                    }

                } else if (GameScr.indexMenu == 1) {
                    // Bag tab picks a filled slot with 405, and an empty one hides item info.
                    if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] == null) {
                        gs.left = null;
                        GameScr.isPaintItemInfo = false;
                    } else {
                        gs.left = new Command1(mResources.selectLabel, 405);
                    }
                }
            }

            // Bag tab: show the selected bag item
            if (GameScr.isPaintUI() && GameScr.indexMenu == 1) {
                // Panels that did not return early end here. On tab 1, a filled bag slot is shown
                // directly on large touch screens or otherwise gets view 11114 on center,
                // replacing any center set above.
                if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
                    if (GameCanvas.isTouchControlLargeScreen) {
                        ItemFocus.updateItemInfo(gs, 3,
                                Char.getMyChar().inv.arrItemBag[GameScr.indexSelect]);
                    } else {
                        gs.center = new Command1(GameCanvas.isTouch
                                ? mResources.viewLabel : "", 11114);
                    }
                }
            }
        }
    }

    /**
     * Sets the soft keys for a six-tab menu (indexMenu 0 to 5) without consulting any isPaint
     * flag. It reads indexTitle, indexSelect and GameScr.currentCharViewInfo. center always starts
     * null, while left is replaced only where a tab sets it.
     */
    static void updateMenuCommands(GameScr gs) {
        gs.center = null;
        // On the tab strip of tabs 1, 3 and 4 only left is cleared. The right soft key keeps its
        // value, because it is set only in the else branch.
        if (GameScr.indexTitle == 0 && (GameScr.indexMenu == 1 || GameScr.indexMenu == 3 || GameScr.indexMenu == 4)) {
            gs.left = null;
        } else {
            switch (GameScr.indexMenu) {
                case 0:
                    // Tab 0 at indexTitle 1 shows the focused item (ItemFocus code 3): the bag
                    // menu goes on left, and a view command goes on center except on touch screens
                    // at least 320 pixels wide. An empty cell gets cmdEmptySlot and hides item
                    // info.
                    if (GameScr.indexTitle == 1) {
                        if (ItemFocus.getItemFocus(3) != null) {
                            // && binds tighter than ||, so this reads as a touch device with a
                            // screen under 320 pixels wide, or any non-touch device.
                            if (GameCanvas.isTouch && GameCanvas.screenWidth < 320 || !GameCanvas.isTouch) {
                                gs.center = gs.cmdBagItemView;
                            }
                            gs.left = gs.cmdBagItemMenu;
                        } else {
                            GameScr.isPaintItemInfo = false;
                            gs.left = gs.cmdEmptySlot;
                        }
                    }
                    break;
                case 1: {
                    // Tab 1 lists the skills of the player's class. indexSelect indexes
                    // nClass.skillTemplates and must be below its length, and the learned Skill is
                    // looked up from that template. Add point (14001) appears below maxPoint.
                    // Shortcut (11081) needs at least one point and a template type of 1 to 4.
                    // Example: a skill with 3 of 5 points and type 4 gets both.
                    if (GameScr.indexTitle == 1) {
                        gs.left = null;
                        if (GameScr.indexSelect >= 0) {
                            SkillTemplate sk = Char.getMyChar().nClass.skillTemplates[GameScr.indexSelect];
                            Skill sks;
                            if ((sks = Char.getMyChar().getSkill(sk)) != null) {
                                if (sks.point < sk.maxPoint) {
                                    gs.left = new Command1(mResources.addPointLabel, 14001);
                                }
                                if (sks.point > 0 && (sks.template.type == 1 || sks.template.type == 4 || sks.template.type == 2 || sks.template.type == 3)) {
                                    gs.center = new Command1(mResources.shortcutLabel, 11081);
                                } else {
                                    gs.center = null;
                                }
                            }
                        }
                    }
                    break;
                }
                case 2:
                    // Tab 2 at any title above 0 puts add point (11084) on left and the same id,
                    // unlabelled, on center.
                    if (GameScr.indexTitle > 0) {
                        gs.left = new Command1(mResources.addPointLabel, 11084);
                        gs.center = new Command1("", 11084);
                    }
                    break;

                case 3:
                    // Tab 3 always gets the 110854 center command once focus is past the tab
                    // strip.
                    gs.left = null;
                    gs.center = new Command1(mResources.tab3Label, 110854);
                    break;
                case 4:
                    // Tab 4 at indexTitle 1 starts with center command 2003, labelled from
                    // indextabTrangbi. A focused item (code 5) replaces that center with a view
                    // command on screens without large touch controls, and keeps it on large ones
                    // while showing the item directly.
                    if (GameScr.indexTitle == 1) {
                        gs.left = null;
                        gs.center = new Command1(GameScr.indextabTrangbi > 0 ? "Tbi 1" : "Tbi 2", 2003);
                        Item item;
                        if ((item = ItemFocus.getItemFocus(5)) != null) {
                            // Item details are available for any viewed character, but select
                            // (11082) is offered only when currentCharViewInfo is the player's own
                            // character.
                            if (GameScr.currentCharViewInfo.charID == Char.getMyChar().charID) {
                                gs.left = new Command1(mResources.selectLabel, 11082);
                                if (GameCanvas.isTouchControlLargeScreen) {
                                    ItemFocus.updateItemInfo(gs, 5, item);
                                } else {
                                    gs.center = new Command1(mResources.viewLabel, 11083);
                                }
                            } else if (GameCanvas.isTouchControlLargeScreen) {
                                ItemFocus.updateItemInfo(gs, 5, item);
                            } else {
                                gs.center = new Command1(mResources.viewLabel, 11083);
                            }
                        } else {
                            GameScr.isPaintItemInfo = false;
                        }

                    }
                    break;
                case 5:
                    // Tab 5 indexes currentCharViewInfo.arrItemMounts, and indexSelect must be
                    // below its length. A filled slot gets a view command, labelled only without
                    // large touch controls, and removal (1516) is offered only on the player's own
                    // character.
                    gs.left = null;
                    if (GameScr.indexTitle == 1) {
                        if (GameScr.indexSelect >= 0
                                && GameScr.currentCharViewInfo.arrItemMounts[GameScr.indexSelect] != null) {
                            if (Char.getMyChar().charID == GameScr.currentCharViewInfo.charID) {
                                gs.left = new Command1(mResources.removeLabel, 1516);
                            }
                            gs.center = new Command1(GameCanvas.isTouchControlLargeScreen ? ""
                                    : mResources.viewLabel, 1515);
                        }
                    }
                    break;
            }

            // right becomes the own-label command 11086 when the player's own character is viewed,
            // and the close command for anyone else.
            if (GameScr.currentCharViewInfo.charID == Char.getMyChar().charID) {
                gs.right = new Command1(mResources.ownRightLabel, 11086);
            } else {
                gs.right = gs.cmdClose;
            }
        }
    }

}
