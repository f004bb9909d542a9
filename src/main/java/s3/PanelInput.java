/*
 * Reads keyboard and pointer input for three GameScr popups: the character info pages, the clan
 * pages and the scrolling alert list. All methods work on shared static selection state in
 * GameScr. indexMenu picks the page, and indexTitle is 0 while the header has focus. indexSelect
 * and indexRow pick the focused cell or line, and scrMain and scrInfo are the two scrollers.
 * Handlers change that state, then rebuild the screen's left and center soft-key commands, through
 * CommandBar or, for the clan panel, through updateClanCommands. Changing clan page also sends
 * requests through the current Session_ME.
 */
package s3;

/**
 * Handles keyboard and touch input for the non-tab GameScr panels
 * (character info mini-menu, clan panel and alert list).
 */
public final class PanelInput {
    /**
     * Everything here is static, so the private constructor keeps the class from being
     * instantiated elsewhere.
     */
    private PanelInput() {
    }

    /**
     * Handles one frame of pointer input for the character info popup, doing nothing while a menu
     * or dialog is open so those keep their touches. A click inside the popup is checked for page
     * arrows first. Then an open item detail may take the frame, and finally the branch for the
     * current indexMenu turns the touch into a selection and refreshes the soft keys. Pages 0, 1
     * and 3 read scroller results, pages 4 and 5 hit-test fixed slot boxes, and page 2 maps
     * 32-pixel rows.
     */
    static void handleMenuInput(GameScr screen) {
        if (GameCanvas.menu.showMenu || GameCanvas.currentDialog != null) {
            return;
        }
        // Touching the header arrows switches between the info pages.
        if (GameCanvas.isPointerReleased && GameCanvas.isPointerInRect(GameScr.popupX, GameScr.popupY, GameScr.popupW, screen.popupH) && (!GameScr.isPaintItemInfo || GameCanvas.screenWidth >= 320) && GameCanvas.isPointerClick) {
            // The left arrow box spans gW2-90 to gW2-30 and the right one gW2+20 to gW2+80, both
            // 40 pixels high from popupY+5; a click elsewhere in the popup keeps the page but
            // still resets the state below.
            if (GameCanvas.isPointerInRect(GameScr.gW2 - 90, GameScr.popupY + 5, 60, 40)) {
                GameScr.indexSelect = 0;
                GameScr.indexMenu--;
            }
            if (GameCanvas.isPointerInRect(GameScr.gW2 + 20, GameScr.popupY + 5, 60, 40)) {
                GameScr.indexSelect = 0;
                GameScr.indexMenu++;
            }
            // Any click inside the popup closes the item detail and empties both scrollers, so the
            // page is rebuilt from the top.
            GameScr.isPaintItemInfo = false;
            GameScr.scrMain.clear();
            GameScr.scrInfo.clear();
            // Another character's info only shows the pages from index 3 on.
            if (GameScr.currentCharViewInfo.charID != Char.getMyChar().charID) {
                // With, say, six titles, stepping left from page 3 gives 2, which wraps to page 5,
                // and stepping right from 5 gives 6, which wraps back to 3.
                if (GameScr.indexMenu < 3) {
                    GameScr.indexMenu = mResources.infoMenuTitles.length - 1;
                }
                if (GameScr.indexMenu > mResources.infoMenuTitles.length - 1) {
                    GameScr.indexMenu = 3;
                }
            } else {
                // For the player's own character the pages wrap over the full range 0 to length-1.
                if (GameScr.indexMenu < 0) {
                    GameScr.indexMenu = mResources.infoMenuTitles.length - 1;
                }
                if (GameScr.indexMenu > mResources.infoMenuTitles.length - 1) {
                    GameScr.indexMenu = 0;
                }
            }
            // Focus moves to the body with nothing selected, and doMiniMenuInforMe rebuilds the
            // content for the new indexMenu.
            GameScr.indexTitle = 1;
            GameScr.indexSelect = -1;
            PanelLifecycle.doMiniMenuInforMe(screen);
        }
        // While an item detail is open its scroller gets the touch first and the touched detail
        // row becomes indexRow; on touch-control devices the detail then owns the frame, so the
        // page under it is not scrolled too.
        if (GameScr.isPaintItemInfo) {
            ScrollResult scrollResult = GameScr.scrInfo.updateTouch();
            if (scrollResult.isDowning || scrollResult.isFinish) {
                GameScr.indexRow = scrollResult.selected;
                GameScr.indexTitle = 1;
            }
            if (GameCanvas.isTouchControl) {
                return;
            }
        }
        // Page 0: indexSelect changes only when the touch lands on a different cell, so touching
        // the same cell again does not rebuild the commands.
        if (GameScr.indexMenu == 0) {
            ScrollResult scrollResult2 = GameScr.scrMain.updateTouch();
            if (scrollResult2.isDowning || scrollResult2.isFinish) {
                if (GameScr.indexSelect != scrollResult2.selected) {
                    GameScr.indexSelect = scrollResult2.selected;
                    screen.center = null;
                    screen.left = null;
                    // Touch-control devices rebuild the soft keys for the cell. Otherwise the item
                    // detail is shown when ItemFocus.getItemFocus(3) finds an item, and if not the
                    // detail is hidden and the default left command comes back.
                    if (GameCanvas.isTouchControl) {
                        CommandBar.updateCommandForTab(screen);
                    } else if (ItemFocus.getItemFocus(3) != null) {
                        screen.showItemFocusInfo();
                    } else {
                        GameScr.isPaintItemInfo = false;
                        screen.left = screen.defaultLeftCmd;
                    }
                }
                GameScr.indexTitle = 1;
                return;
            }
            return;
        } else if (GameScr.indexMenu == 1) {
            ScrollResult scrollResult3 = GameScr.scrMain.updateTouch();
            if (scrollResult3.isDowning || scrollResult3.isFinish) {
                if (GameScr.indexSelect != scrollResult3.selected) {
                    GameScr.indexSelect = scrollResult3.selected;
                    // Page 1: a selection at or past the length of the class's skill array is
                    // cleared to -1, and the skill detail scroller restarts at row 0.
                    if (scrollResult3.selected >= Char.getMyChar().nClass.skills.length) {
                        GameScr.indexSelect = -1;
                    }
                    screen.center = null;
                    screen.left = null;
                    CommandBar.updateCommandForTab(screen);
                    GameScr.scrInfo.clear();
                    GameScr.indexRow = 0;
                }
                GameScr.indexTitle = 1;
                return;
            }
            // Only when the main list took no touch this frame does the skill detail scroller get
            // a turn.
            ScrollResult scrollResult4 = GameScr.scrInfo.updateTouch();
            if ((scrollResult4.isDowning || scrollResult4.isFinish) && GameScr.indexRow != scrollResult4.selected) {
                GameScr.indexRow = scrollResult4.selected;
                return;
            }
            return;
        } else if (GameScr.indexMenu != 2) {
            // Page 3 only records the touched row.
            if (GameScr.indexMenu == 3) {
                ScrollResult scrollResult5 = GameScr.scrMain.updateTouch();
                if (scrollResult5.isDowning || scrollResult5.isFinish) {
                    GameScr.indexRow = scrollResult5.selected;
                    GameScr.indexTitle = 1;
                    return;
                }
                return;
            } else if (GameScr.indexMenu == 4) {
                if (GameCanvas.isPointerReleased) {
                    GameScr.indexTitle = 1;
                    // Left column holds the even slots, right column the odd ones, bottom row starts at 10.
                    if (GameCanvas.isPointerInRect(GameScr.popupX + 4, GameScr.popupY + 35, GameScr.cellSize, 130)) {
                        // Rows are cellSize high from popupY+35, and the shift doubles the row
                        // number. With cellSize 26, a touch at popupY+90 gives 55/26 = 2, so slot
                        // 4, and the same row in the right column gives slot 5.
                        GameScr.indexSelect = (GameCanvas.pointerY - (GameScr.popupY + 35)) / GameScr.cellSize << 1;
                        screen.center = null;
                        screen.left = null;
                        CommandBar.updateCommandForTab(screen);
                    }
                    if (GameCanvas.isPointerInRect((GameScr.popupX + GameScr.popupW) - 30, GameScr.popupY + 35, GameScr.cellSize, 130)) {
                        GameScr.indexSelect = ((GameCanvas.pointerLastY - (GameScr.popupY + 35)) / GameScr.cellSize << 1) + 1;
                        screen.center = null;
                        screen.left = null;
                        CommandBar.updateCommandForTab(screen);
                    }
                    if (GameCanvas.isPointerInRect(GameScr.popupX + 4, GameScr.popupY + 165, GameScr.popupW - 8, GameScr.cellSize)) {
                        // The bottom strip at popupY+165 is cut into cellSize-wide cells from
                        // popupX+4; with cellSize 26, a touch 60 pixels in gives cell 2 and slot
                        // 12.
                        int cellIndex = (GameCanvas.pointerX - (GameScr.popupX + 4)) / GameScr.cellSize;
                        GameScr.indexSelect = cellIndex + 10;
                        screen.center = null;
                        screen.left = null;
                        CommandBar.updateCommandForTab(screen);
                    }
                }
            } else if (GameScr.indexMenu == 5 && GameCanvas.isPointerReleased) {
                // Page 5: each mount slot is hit-tested at its stored position. Slot 4 uses a
                // larger 84 by 75 box and the rest use a cellSize square.
                for (int idx = 0; idx < screen.mountSlotX.length; idx++) {
                    if (idx == 4) {
                        if (GameCanvas.isPointerInRect(screen.mountSlotX[idx], screen.mountSlotY[idx], 84, 75) && GameCanvas.isPointerClick) {
                            GameScr.indexTitle = 1;
                            GameScr.indexSelect = 4;
                            CommandBar.updateCommandForTab(screen);
                            // Without touch control, the click also runs the center command that
                            // updateCommandForTab just built, so one click both selects and acts.
                            if (!GameCanvas.isTouchControl && screen.center != null) {
                                ActionRouter.perform(screen, screen.center.idAction, screen.center.param);
                            }
                        }
                    } else if (GameCanvas.isPointerInRect(screen.mountSlotX[idx], screen.mountSlotY[idx], GameScr.cellSize, GameScr.cellSize) && GameCanvas.isPointerClick) {
                        GameScr.indexTitle = 1;
                        GameScr.indexSelect = idx;
                        CommandBar.updateCommandForTab(screen);
                        if (!GameCanvas.isTouchControl) {
                            // The action runs only when the viewed character has an item in that
                            // mount slot; an empty slot just hides the item detail.
                            if (GameScr.currentCharViewInfo.arrItemMounts[GameScr.indexSelect] != null) {
                                ActionRouter.perform(screen, screen.center.idAction, screen.center.param);
                            } else {
                                GameScr.isPaintItemInfo = false;
                            }
                        }
                    }
                }
                return;
            } else {
                return;
            }
        } else if (GameCanvas.isPointerReleased && GameCanvas.isPointerInRect(GameScr.popupX + 5, GameScr.popupY + 52, GameScr.popupW - 10, 130) && GameCanvas.isPointerClick) {
            // Page 2: rows are 32 pixels tall from popupY+52 and indexTitle counts them from 1. A
            // touch at popupY+120 gives row 68/32 = 2 and indexAction 3.
            int rowIndex = (GameCanvas.pointerY - (GameScr.popupY + 52)) / 32;
            int indexAction = rowIndex + 1;
            // Touching the same row a second time opens its option menu.
            if (indexAction == screen.lastTouchedRow) {
                MyVector myVector = new MyVector();
                myVector.addElement(new Command1(mResources.textRowAction, 11064));
                myVector.addElement(new Command1(mResources.textRowAltAction, 11065));
                GameCanvas.menu.startAt(myVector);
            }
            // Storing the row in lastTouchedRow is what lets the next touch on the same row open
            // the option menu above.
            GameScr.indexTitle = indexAction;
            screen.lastTouchedRow = indexAction;
            CommandBar.updateCommandForTab(screen);
        } else {
            return;
        }
    }

    /**
     * Handles one frame of clan panel input, only while isPaintClan is set: keys first, then
     * touch, then pressed and held keys are cleared. With indexTitle 0 the header has focus and
     * keys 4 and 6 switch pages. With an item detail open, keys 2 and 8 move its row; otherwise
     * the keys move within the current page. Landing on pages 1 to 4 sends member, item or log
     * requests, and the header and page branches finish by rebuilding soft keys.
     */
    static void handleClanInput(GameScr screen) {
        if (GameScr.isPaintClan) {
            if (GameScr.indexTitle == 0) {
                // Key 8 from the header moves focus into the page unless there is no clan info, in
                // which case focus stays on the header; on page 0 the selection jumps to the
                // clan's itemLevel.
                if (GameCanvas.keyPressed[8]) {
                    if (Char.clanInfo == null) {
                        GameScr.indexTitle = 0;
                    } else {
                        GameScr.indexTitle = 1;
                    }
                    GameScr.indexSelect = 0;
                    GameScr.indexRow = -1;
                    if (GameScr.indexMenu == 0 && Char.clanInfo != null) {
                        GameScr.indexSelect = Char.clanInfo.itemLevel;
                    }
                    GameScr.scrMain.clear();
                    GameScr.scrInfo.clear();
                }
                // Key 4 steps back one page, wrapping from 0 to the last clan title, and resets
                // the selection, row and both scrollers.
                if (GameCanvas.keyPressed[4]) {
                    GameScr.indexSelect = 0;
                    GameScr.indexRow = -1;
                    GameScr.indexMenu--;
                    GameScr.scrMain.clear();
                    GameScr.scrInfo.clear();
                    if (GameScr.indexMenu < 0) {
                        GameScr.indexMenu = mResources.clanMenuTitles.length - 1;
                    }
                    if (GameScr.indexMenu >= mResources.clanMenuTitles.length) {
                        GameScr.indexMenu = 0;
                    }
                    // The member request goes out only while needRequestClanMember is set and then
                    // clears it. Pages 2 and 4 request clan items and page 3 requests the log on
                    // every arrival.
                    if (GameScr.indexMenu == 1) {
                        if (GameScr.needRequestClanMember) {
                            SocialRequests.requestClanMember(Session_ME.getInstance());
                            GameScr.needRequestClanMember = false;
                        }
                    } else if (GameScr.indexMenu == 2) {
                        InventoryRequests.requestClanItem(Session_ME.getInstance());
                    } else if (GameScr.indexMenu == 3) {
                        SocialRequests.requestClanLog(Session_ME.getInstance());
                    } else if (GameScr.indexMenu == 4) {
                        InventoryRequests.requestClanItem(Session_ME.getInstance());
                    }
                    // Every clan page uses the same 175 by 200 popup size.
                    LayoutMetrics.setPopupSize(175, 200);
                }
                // Key 6 mirrors key 4, wrapping from the last title back to 0 and sending the same
                // per-page requests.
                if (GameCanvas.keyPressed[6]) {
                    GameScr.indexSelect = 0;
                    GameScr.indexRow = -1;
                    GameScr.indexMenu++;
                    GameScr.scrMain.clear();
                    GameScr.scrInfo.clear();
                    if (GameScr.indexMenu < 0) {
                        GameScr.indexMenu = mResources.clanMenuTitles.length - 1;
                    }
                    if (GameScr.indexMenu >= mResources.clanMenuTitles.length) {
                        GameScr.indexMenu = 0;
                    }
                    if (GameScr.indexMenu == 1) {
                        if (GameScr.needRequestClanMember) {
                            SocialRequests.requestClanMember(Session_ME.getInstance());
                            GameScr.needRequestClanMember = false;
                        }
                    } else if (GameScr.indexMenu == 2) {
                        InventoryRequests.requestClanItem(Session_ME.getInstance());
                    } else if (GameScr.indexMenu == 3) {
                        SocialRequests.requestClanLog(Session_ME.getInstance());
                    } else if (GameScr.indexMenu == 4) {
                        InventoryRequests.requestClanItem(Session_ME.getInstance());
                    }
                    LayoutMetrics.setPopupSize(175, 200);
                }
                updateClanCommands(screen);
            } else if (GameScr.isPaintItemInfo) {
                // Keys 2 and 8 cycle the detail row over 0 to rowCount-1 and scroll to that row's
                // top; row 3 with itemHeight 20 scrolls to 60.
                if (GameCanvas.keyPressed[2]) {
                    GameScr.indexRow--;
                    if (GameScr.indexRow < 0) {
                        GameScr.indexRow = GameScr.rowCount - 1;
                    }
                    GameScr.scrInfo.moveTo(GameScr.indexRow * GameScr.scrInfo.itemHeight);
                } else if (GameCanvas.keyPressed[8]) {
                    GameScr.indexRow++;
                    if (GameScr.indexRow >= GameScr.rowCount) {
                        GameScr.indexRow = 0;
                    }
                    GameScr.scrInfo.moveTo(GameScr.indexRow * GameScr.scrInfo.itemHeight);
                }
            } else {
                // A row of -1 is left by the header; clamping to 0 puts the body cursor on the
                // first line.
                if (GameScr.indexRow < 0) {
                    GameScr.indexRow = 0;
                }
                // Page 2 is a grid of clan items columnCount wide. Keys 4 and 6 step one cell and
                // wrap over the whole list, while keys 8 and 2 move a full row and stop at the
                // edges.
                if (GameScr.indexMenu == 2) {
                    if (Char.clanInfo != null && Char.clanInfo.items != null) {
                        if (GameCanvas.keyPressed[4]) {
                            GameScr.indexSelect--;
                            if (GameScr.indexSelect < 0) {
                                GameScr.indexSelect = Char.clanInfo.items.length - 1;
                            }
                        } else if (GameCanvas.keyPressed[6]) {
                            GameScr.indexSelect++;
                            if (GameScr.indexSelect >= Char.clanInfo.items.length) {
                                GameScr.indexSelect = 0;
                            }
                        } else if (GameCanvas.keyPressed[8]) {
                            // Moving down needs a cell directly below: with 10 items and 4
                            // columns, cell 5 goes to 9, but cell 6 stays because 10 is past the
                            // end.
                            if (GameScr.indexSelect + GameScr.columnCount <= Char.clanInfo.items.length - 1) {
                                GameScr.indexSelect += GameScr.columnCount;
                            }
                        } else if (GameCanvas.keyPressed[2]) {
                            // Moving up from the first row returns focus to the header.
                            if (GameScr.indexSelect >= 0 && GameScr.indexSelect < GameScr.columnCount) {
                                GameScr.indexTitle = 0;
                                GameScr.indexSelect = 0;
                            } else {
                                int previousRowIndex = GameScr.indexSelect - GameScr.columnCount;
                                if (previousRowIndex >= 0) {
                                    GameScr.indexSelect -= GameScr.columnCount;
                                }
                            }
                        }
                        // The grid scrolls to the selection's row: cell 9 with 4 columns is row 2,
                        // so with itemHeight 30 the scroller moves to 60.
                        GameScr.scrMain.moveTo((GameScr.indexSelect / GameScr.columnCount) * GameScr.scrMain.itemHeight);
                    }
                } else if (GameScr.indexMenu == 0 && GameScr.indexTitle == 1) {
                    // On page 0 with the body focused, keys 8 and 2 step indexTitle without
                    // wrapping.
                    if (GameCanvas.keyPressed[8]) {
                        GameScr.indexTitle++;
                    } else if (GameCanvas.keyPressed[2]) {
                        GameScr.indexTitle--;
                    }
                } else if (GameScr.indexMenu == 4) {
                    if (GameCanvas.keyPressed[2]) {
                        if (GameScr.indexRow == 0) {
                            GameScr.indexTitle--;
                            GameScr.indexRow = -1;
                        } else {
                            GameScr.indexRow--;
                        }
                        GameScr.scrMain.moveTo(GameScr.indexRow * GameScr.scrMain.itemHeight);
                    } else if (GameCanvas.keyPressed[8]) {
                        GameScr.indexRow++;
                        if (GameScr.indexRow >= GameScr.rowCount) {
                            GameScr.indexRow = 0;
                        }
                        GameScr.scrMain.moveTo(GameScr.indexRow * GameScr.scrMain.itemHeight);
                    } else if (GameCanvas.keyPressed[4]) {
                        screen.selectedIcon--;
                        if (screen.selectedIcon < 0) {
                            screen.selectedIcon = 0;
                        }
                    } else if (GameCanvas.keyPressed[6]) {
                        screen.selectedIcon++;
                        if (screen.selectedIcon > screen.icons.size() - 1) {
                            screen.selectedIcon = (byte) (screen.icons.size() - 1);
                        }
                    }
                } else {
                    // The other pages share plain row movement; key 2 from row 0 hands focus to
                    // the header and sets the row to -1.
                    if (GameCanvas.keyPressed[2]) {
                        if (GameScr.indexRow == 0) {
                            GameScr.indexTitle--;
                            GameScr.indexRow = -1;
                        } else {
                            GameScr.indexRow--;
                        }
                        GameScr.scrMain.moveTo(GameScr.indexRow * GameScr.scrMain.itemHeight);
                        // Page 1 also sends the member request here when needRequestClanMember is
                        // set, clearing the flag so it goes out once.
                        if (GameScr.indexMenu == 1) {
                            if (GameScr.needRequestClanMember) {
                                SocialRequests.requestClanMember(Session_ME.getInstance());
                                GameScr.needRequestClanMember = false;
                            }
                        }
                    } else if (GameCanvas.keyPressed[8]) {
                        GameScr.indexRow++;
                        if (GameScr.indexRow >= GameScr.rowCount) {
                            GameScr.indexRow = 0;
                        }
                        GameScr.scrMain.moveTo(GameScr.indexRow * GameScr.scrMain.itemHeight);
                    }
                }
                updateClanCommands(screen);
            }
            // The labeled block lets an open item detail on touch-control devices skip the rest of
            // touch handling with break while still reaching the key clearing after it.
            touchInput: {
                if (GameCanvas.isTouch && GameCanvas.currentDialog == null && !GameCanvas.menu.showMenu) {
                    if (GameCanvas.isPointerReleased) {
                        // A click inside the popup uses the same arrow boxes as the info panel,
                        // then wraps over the clan titles and resets row, detail and scrollers.
                        if (GameCanvas.isPointerInRect(GameScr.popupX, GameScr.popupY, GameScr.popupW, screen.popupH) && (!GameScr.isPaintItemInfo || GameCanvas.screenWidth >= 320) && GameCanvas.isPointerClick) {
                            if (GameCanvas.isPointerInRect(GameScr.gW2 - 90, GameScr.popupY + 5, 60, 40)) {
                                GameScr.indexSelect = 0;
                                GameScr.indexMenu--;
                                GameScr.indexRow = 0;
                            }
                            if (GameCanvas.isPointerInRect(GameScr.gW2 + 20, GameScr.popupY + 5, 60, 40)) {
                                GameScr.indexSelect = 0;
                                GameScr.indexMenu++;
                                GameScr.indexRow = 0;
                            }
                            GameScr.isPaintItemInfo = false;
                            GameScr.scrMain.clear();
                            GameScr.scrInfo.clear();
                            if (GameScr.indexMenu < 0) {
                                GameScr.indexMenu = mResources.clanMenuTitles.length - 1;
                            }
                            if (GameScr.indexMenu > mResources.clanMenuTitles.length - 1) {
                                GameScr.indexMenu = 0;
                            }
                            GameScr.indexTitle = 1;
                            if (GameScr.indexMenu == 1) {
                                if (GameScr.needRequestClanMember) {
                                    SocialRequests.requestClanMember(Session_ME.getInstance());
                                    GameScr.needRequestClanMember = false;
                                }
                            } else if (GameScr.indexMenu == 2 && Char.clanInfo != null && Char.clanInfo.items == null) {
                                InventoryRequests.requestClanItem(Session_ME.getInstance());
                            }
                            if (GameScr.indexMenu == 3) {
                                SocialRequests.requestClanLog(Session_ME.getInstance());
                            }
                            if (GameScr.indexMenu == 4) {
                                InventoryRequests.requestClanItem(Session_ME.getInstance());
                            }
                            LayoutMetrics.setPopupSize(175, 200);
                            updateClanCommands(screen);
                        }
                        // Page 4's icon bar is centered on iconCenterX and iconCenterY, and each
                        // icon takes iconSize plus a 5-pixel gap. With iconSize 20 and 4 icons the
                        // bar is 100 wide, and a press 55 pixels from barX picks icon 55/25 = 2.
                        if (GameScr.indexMenu == 4) {
                            int barX = screen.iconCenterX - screen.iconSize / 2;
                            int barY = screen.iconCenterY - screen.iconSize / 2;
                            int barWidth = (screen.iconSize + 5) * screen.icons.size();
                            int barHeight = screen.iconSize;
                            int iconIndex;
                            if (GameCanvas.isPointerInRect(barX, barY, barWidth, barHeight) && (iconIndex = (GameCanvas.pointerPressX - barX) / (screen.iconSize + 5)) >= 0 && iconIndex < screen.icons.size()) {
                                screen.selectedIcon = (byte) iconIndex;
                            }
                        }
                    }
                    if (GameScr.isPaintItemInfo) {
                        ScrollResult scrollResult6 = GameScr.scrInfo.updateTouch();
                        if (scrollResult6.isDowning || scrollResult6.isFinish) {
                            GameScr.indexRow = scrollResult6.selected;
                            GameScr.indexTitle = 1;
                        }
                        if (GameCanvas.isTouchControl) {
                            break touchInput;
                        }
                    }
                    // Page 2 touches select a grid item and run action 1509 at once, the same
                    // action bound to that page's center command.
                    if (GameScr.indexMenu == 2) {
                        ScrollResult scrollResult7 = GameScr.scrMain.updateTouch();
                        if (scrollResult7.isDowning || scrollResult7.isFinish) {
                            GameScr.indexSelect = scrollResult7.selected;
                            GameScr.indexTitle = 1;
                            ActionRouter.perform(screen, 1509, null);
                        }
                    } else if (GameScr.indexMenu == 0 && GameCanvas.isPointerInRect(GameScr.popupX + 18, GameScr.popupY + 32, 5 * GameScr.cellSize, GameScr.cellSize) && GameCanvas.isPointerReleased && GameCanvas.isPointerClick) {
                        if (Char.clanInfo != null) {
                            GameScr.indexSelect = Char.clanInfo.itemLevel;
                            GameScr.indexTitle = 1;
                        }
                    } else if (GameScr.indexMenu != 0 && GameScr.indexMenu != 3) {
                        if (GameScr.indexMenu == 1 && GameScr.vClan.size() != 0) {
                            ScrollResult scrollResult8 = GameScr.scrMain.updateTouch();
                            if (scrollResult8.isDowning || scrollResult8.isFinish) {
                                GameScr.indexRow = scrollResult8.selected;
                                CommandBar.updateCommandForUI(screen);
                            }
                        }
                    } else if (!GameScr.isPaintItemInfo) {
                        // Pages 0 and 3 select the touched row. On page 0 indexTitle becomes 2,
                        // the value key 8 gives from title 1. When the fling finishes, the
                        // scroller snaps to the row's top.
                        ScrollResult scrollResult9 = GameScr.scrMain.updateTouch();
                        if (scrollResult9.isDowning || scrollResult9.isFinish) {
                            GameScr.indexRow = scrollResult9.selected;
                            GameScr.indexTitle = GameScr.indexMenu == 0 ? 2 : 1;
                            if (scrollResult9.isFinish) {
                                GameScr.scrMain.moveTo(GameScr.indexRow * GameScr.scrMain.itemHeight);
                            }
                        }
                    }
                }
            }
            // Pressed and held keys are cleared whenever the clan panel is shown, so a press
            // handled here is not read again.
            GameCanvas.clearKeyPressed();
            GameCanvas.clearKeyHold();
        }
    }

    /**
     * Rebuilds the left and center soft keys for the clan page in indexMenu, and does nothing
     * while an item detail is shown. Both commands are cleared first, so a page or condition not
     * matched below leaves the soft keys empty.
     */
    static void updateClanCommands(GameScr screen) {
        if (!GameScr.isPaintItemInfo) {
            screen.center = null;
            screen.left = null;
            if (GameScr.indexMenu == 0) {
                // The left label follows the player's ctypeClan: codes 4, 3 and 2 pick labels 0, 1
                // and 2, all bound to action 14004, and any other code gets no left command.
                if (Char.getMyChar().ctypeClan == 4) {
                    screen.left = new Command1(mResources.clanRoleLabels[0], 14004);
                }
                if (Char.getMyChar().ctypeClan == 3) {
                    screen.left = new Command1(mResources.clanRoleLabels[1], 14004);
                }
                if (Char.getMyChar().ctypeClan == 2) {
                    screen.left = new Command1(mResources.clanRoleLabels[2], 14004);
                }
                // Only a player with a non-empty clan name gets a center command: select (140101)
                // on title 1, and action 14010 otherwise.
                if (!Char.getMyChar().cClanName.equals("")) {
                    if (GameScr.indexTitle == 1) {
                        screen.center = new Command1(mResources.textSelect, 140101);
                    } else {
                        screen.center = new Command1(mResources.clanActionLabels[3], 14010);
                    }
                }
            } else if (GameScr.indexMenu == 1) {
                // Page 1 needs indexRow inside vClan; a null member from getSelectedMember returns
                // with both commands still cleared.
                if (GameScr.vClan.size() > 0 && GameScr.indexRow >= 0 && GameScr.indexRow < GameScr.vClan.size()) {
                    Member member = ClanActions.getSelectedMember();
                    if (member == null) {
                        return;
                    }
                    if (Char.getMyChar().ctypeClan == 4) {
                        screen.left = new Command1(mResources.clanRoleLabels[0], 14005);
                    }
                    if (Char.getMyChar().ctypeClan == 3) {
                        screen.left = new Command1(mResources.clanRoleLabels[1], 14005);
                    }
                    // Codes other than 4 and 3 share label 4, so every valid member row gets a
                    // left command.
                    if (Char.getMyChar().ctypeClan != 4 && Char.getMyChar().ctypeClan != 3) {
                        screen.left = new Command1(mResources.clanRoleLabels[4], 14005);
                    }
                    // The options command carries the member's name and is offered only for other
                    // members. While restrictMemberCommand is set, it also needs a
                    // memberCommandMode other than 0.
                    if (!member.name.equals(Char.getMyChar().cName)) {
                        if (!GameScr.restrictMemberCommand || screen.memberCommandMode != 0) {
                            screen.center = new Command1(mResources.textOptions, 14006, member.name);
                        }
                    }
                }
            } else if (GameScr.indexMenu == 2 && GameScr.indexTitle == 1) {
                // Page 2 offers item commands only once clan info and its item array exist.
                if (Char.clanInfo == null) {
                    return;
                }
                if (Char.clanInfo.items == null) {
                    return;
                }
                screen.left = new Command1(mResources.textOptions, 1508);
                // Large-screen touch layouts get no center command; on non-touch devices its label
                // is empty but action 1509 stays bound.
                if (!GameCanvas.isTouchControlLargeScreen) {
                    screen.center = new Command1(GameCanvas.isTouch ? mResources.textSelect : "", 1509);
                }
            }
        }
    }

    static void handleAlertInput(GameScr screen) {
        if (GameScr.isPaintAlert && GameCanvas.currentDialog == null) {
            boolean isDowning = false;
            // Keys 8 and 2 wrap over the lines: with 5 lines, key 8 on row 4 returns to 0. With no
            // lines, key 2 gives -1, which the range check below rejects.
            if (GameCanvas.keyPressed[8]) {
                GameScr.indexRow++;
                if (GameScr.indexRow >= screen.alertLines.size()) {
                    GameScr.indexRow = 0;
                }
                isDowning = true;
            } else if (GameCanvas.keyPressed[2]) {
                GameScr.indexRow--;
                if (GameScr.indexRow < 0) {
                    GameScr.indexRow = screen.alertLines.size() - 1;
                }
                isDowning = true;
            }
            if (isDowning) {
                GameScr.scrMain.moveTo(GameScr.indexRow * GameScr.scrMain.itemHeight);
                // Keys are cleared only after a key move, so that press is used once.
                GameCanvas.clearKeyPressed();
                GameCanvas.clearKeyHold();
            }
            if (GameCanvas.isTouch) {
                ScrollResult scrollResult = GameScr.scrMain.updateTouch();
                if (scrollResult.isDowning || scrollResult.isFinish) {
                    GameScr.indexRow = scrollResult.selected;
                    isDowning = true;
                }
            }
            // On keyboard devices showing messages, a chat tab of type 2 at row 0 puts a tab
            // action on the chat field; the line check below replaces it if the cursor moved this
            // frame.
            if (GameScr.isPaintMessage && !GameCanvas.isTouch) {
                ChatTab chatTab = ChatManager.gI().getCurrentChatTab();
                if (chatTab.type == 2 && GameScr.indexRow == 0) {
                    ChatTextField.gI().cmdChat = new Command1(mResources.textTabAction, 120051, chatTab);
                }
            }
            // Selected name, URL and both commands are reset before parsing, so a line with
            // neither link nor name leaves no command.
            if (isDowning && GameScr.indexRow >= 0 && GameScr.indexRow < screen.alertLines.size()) {
                String line = (String)screen.alertLines.elementAt(GameScr.indexRow);
                screen.selectedName = null;
                screen.selectedUrl = null;
                screen.center = null;
                ChatTextField.gI().cmdChat = null;
                int urlStart = line.indexOf("http://");
                if (urlStart >= 0) {
                    screen.selectedUrl = line.substring(urlStart);
                    screen.center = new Command1(mResources.textOpenLink, 12000);
                    if (!GameCanvas.isTouch) {
                        ChatTextField.gI().cmdChat = new Command1(mResources.textOpenLink, (IActionListener) null, 12000, null);
                    }
                } else {
                    // The search starts at index 2, so an '@' in the first two characters does not
                    // count, and those two characters are stripped before the name is cut.
                    int atIndex = line.indexOf("@", 2);
                    if (atIndex >= 0) {
                        // The name runs from after '@' to the next space or the end of the line.
                        line = line.substring(2).trim();
                        atIndex = line.indexOf("@");
                        // For "> hi @abc now", stripping and trimming gives "hi @abc now" with '@'
                        // at 3. The space is 4 characters into "@abc now", so nameEnd is 7 and the
                        // name is substring(4, 7), "abc"; with no space the name runs to the end.
                        int nameEnd = line.substring(atIndex).indexOf(" ");
                        if (nameEnd > 0) {
                            nameEnd += atIndex;
                        } else {
                            nameEnd = atIndex + line.substring(atIndex).length();
                        }
                        screen.selectedName = line.substring(atIndex + 1, nameEnd);
                        // Empty names, the player's own name and the system sender, whole or its
                        // first five characters, get no command, and selectedName is cleared.
                        if (!screen.selectedName.equals("") && !screen.selectedName.equals(Char.getMyChar().cName) && !screen.selectedName.equals(mResources.systemSenderName.substring(0, 5)) && !screen.selectedName.equals(mResources.systemSenderName)) {
                            screen.center = new Command1(mResources.textOptions, 12009, screen.selectedName);
                            if (!GameCanvas.isTouch) {
                                ChatTextField.gI().cmdChat = new Command1(mResources.textOptions, (IActionListener) null, 12009, screen.selectedName);
                            }
                        } else {
                            screen.selectedName = null;
                            screen.center = null;
                        }
                    }
                }
            }
        }
    }
}
