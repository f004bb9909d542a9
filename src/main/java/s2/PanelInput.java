/*
 * Turns pointer and key input into cursor state for a screen's character panel, its clan panel and
 * its scrolling alert list. All three handlers read and write the shared static cursor fields on
 * GameScr: indexMenu for the tab, indexTitle for header versus body, and indexSelect and indexRow
 * for the picked cell or line. They also drive the two scrollers scrMain and scrInfo, then rebuild
 * the screen's center and left commands through CommandBar or updateClanCommands. The clan handler
 * sends server requests through SocialRequests and InventoryRequests when a tab is entered, and
 * clears pressed and held keys before returning.
 */
package s2;

/**
 * Holds only static handlers and cannot be instantiated, since its sole constructor is private.
 */
public final class PanelInput {
    private PanelInput() {
    }

    /**
     * Handles input for the character info panel, whose tab is GameScr.indexMenu. A click in the
     * popup may first switch tabs. The tab's own scroll or hit-test rules then set indexSelect,
     * indexRow or indexTitle and rebuild the commands.
     */
    static void handleMainMenuInput(GameScr screen) {
        // An open popup menu or dialog owns input, so the panel ignores this call entirely.
        if (GameCanvas.menu.showMenu || GameCanvas.currentDialog != null) {
            return;
        }

        ScrollResult scroll;
        // Only a released click inside the popup can switch tabs. While item info is painted on a
        // screen narrower than 320 pixels, such taps are not handled here.
        if (GameCanvas.isPointerReleased
                && GameCanvas.isPointerHoldIn(
                        GameScr.popupX,
                        GameScr.popupY,
                        GameScr.popupW,
                        screen.popupH)
                && (!GameScr.isPaintItemInfo || GameCanvas.screenWidth >= 320)
                && GameCanvas.isPointerClick) {
            // The left tab arrow is a 60 by 40 box starting 90 pixels left of gW2, and the right
            // arrow starts 20 pixels right of it. Both reset indexSelect before stepping the tab.
            if (GameCanvas.isPointerHoldIn(GameScr.gW2
                    - 90,
                    GameScr.popupY + 5, 60, 40)) {
                GameScr.indexSelect = 0;
                GameScr.indexMenu--;
            }
            if (GameCanvas.isPointerHoldIn(GameScr.gW2 + 20, GameScr.popupY + 5,
                            60, 40)) {
                GameScr.indexSelect = 0;
                GameScr.indexMenu++;
            }
            // Any click in the popup closes item info and empties both scrollers, even one that
            // missed both arrows, so scroll positions start over.
            GameScr.isPaintItemInfo = false;

            GameScr.scrMain.clear();
            GameScr.scrInfo.clear();
            // another character's info only cycles through the tabs from 3 on
            if (GameScr.currentCharViewInfo.charID != Char.getMyChar().charID) {
                // For example, with six tabs, stepping left from tab 3 gives 2, which wraps to 5,
                // and stepping right from 5 wraps to 3. Tabs 0 to 2 cannot be reached in this
                // branch.
                if (GameScr.indexMenu < 3) {
                    GameScr.indexMenu = mResources.charMenuTabs.length - 1;
                }
                if (GameScr.indexMenu > mResources.charMenuTabs.length - 1) {
                    GameScr.indexMenu = 3;
                }
            } else {
                // The player's own character wraps over the full range, from 0 to length minus 1.
                if (GameScr.indexMenu < 0) {
                    GameScr.indexMenu = mResources.charMenuTabs.length - 1;
                }
                if (GameScr.indexMenu > mResources.charMenuTabs.length - 1) {
                    GameScr.indexMenu = 0;
                }
            }
            // indexTitle 1 puts the cursor in the body and indexSelect -1 means nothing is picked,
            // before PanelLifecycle.doMiniMenuInforMe runs on the new tab.
            GameScr.indexTitle = 1;
            GameScr.indexSelect = -1;
            PanelLifecycle.doMiniMenuInforMe(screen);
        }
        // While item info shows, its scroller takes the gesture, and a press or finished drag
        // selects that info row.
        if (GameScr.isPaintItemInfo) {
            scroll = GameScr.scrInfo.updateScroll();
            if (scroll.isDowning || scroll.isFinish) {
                GameScr.indexRow = scroll.selected;
                GameScr.indexTitle = 1;
            }
            // With touch control the info scroller owns the gesture, so tab content is not
            // scrolled in the same call.
            if (GameCanvas.isTouchControl) {
                return;
            }
        }
        // On tab 0, a scroll that lands on a new cell becomes the selection and clears both
        // commands. Landing again on the same cell only sets indexTitle back to 1.
        if (GameScr.indexMenu == 0) {
            scroll = GameScr.scrMain.updateScroll();
            if ((scroll.isDowning || scroll.isFinish)) {
                if (GameScr.indexSelect != scroll.selected) {
                    GameScr.indexSelect = scroll.selected;
                    screen.center = null;
                    screen.left = null;
                    // Touch control rebuilds commands from the new selection. Otherwise, item info
                    // is shown at once when ItemFocus.getItemFocus(3) returns something.
                    if (GameCanvas.isTouchControl) {
                        CommandBar.updateMenuCommands(screen);
                    } else {
                        if (ItemFocus.getItemFocus(3) != null) {
                            screen.showItemFocusInfo();
                        } else {
                            // With nothing focused, info is hidden and the left command falls back
                            // to cmdDefault.
                            GameScr.isPaintItemInfo = false;
                            screen.left = screen.cmdDefault;
                        }
                    }
                }
                GameScr.indexTitle = 1;
            }
            return;
        } else if (GameScr.indexMenu == 1) {
            scroll = GameScr.scrMain.updateScroll();
            if ((scroll.isDowning || scroll.isFinish)) {
                if (GameScr.indexSelect != scroll.selected) {
                    GameScr.indexSelect = scroll.selected;
                    // Rows at or beyond the character's skillTemplates count map to -1, so a tap
                    // on a trailing empty row clears the selection.
                    if (scroll.selected >= Char.getMyChar().nClass.skillTemplates.length) {
                        GameScr.indexSelect = -1;
                    }
                    screen.center = null;
                    screen.left = null;
                    CommandBar.updateMenuCommands(screen);
                    // The detail scroller is cleared and indexRow reset to 0 because its rows
                    // belong to the previously selected entry.
                    GameScr.scrInfo.clear();
                    GameScr.indexRow = 0;
                }
                GameScr.indexTitle = 1;
                return;
            }
            // The detail scroller moves indexRow only when the main list did not take the gesture
            // in this call.
            scroll = GameScr.scrInfo.updateScroll();
            if ((scroll.isDowning || scroll.isFinish)
                    && GameScr.indexRow != scroll.selected) {
                GameScr.indexRow = scroll.selected;
                return;
            }
        } else if (GameScr.indexMenu == 2) {
            // On tab 2, only a released click in a 130-pixel-tall area starting 52 pixels below
            // the popup top picks a row.
            if (GameCanvas.isPointerReleased
                    && GameCanvas.isPointerHoldIn(
                            GameScr.popupX + 5,
                            GameScr.popupY + 52,
                            GameScr.popupW - 10,
                            130)
                    && GameCanvas.isPointerClick) {
                // Rows are 32 pixels high and numbered from 1. A tap 70 pixels below the area top
                // gives 70 / 32 = 2, plus 1, so row 3.
                int index = (GameCanvas.pointerY
                        - (GameScr.popupY + 52)) / 32 + 1;
                // tapping the already selected row opens its options
                if (index == screen.selectedSkillRow) {
                    // The two option commands carry action ids 11064 and 11065. The menu opens
                    // before the row is stored, so the test compares against the previous tap.
                    MyVector vcc = new MyVector();
                    vcc.addElement(new Command1(
                            mResources.skillOptionPrimary, 11064));
                    vcc.addElement(new Command1(
                            mResources.skillOptionSecondary, 11065));
                    GameCanvas.menu.startAt(vcc);
                }
                // On this tab, indexTitle holds the row number rather than the header flag used on
                // other tabs.
                GameScr.indexTitle = index;
                screen.selectedSkillRow = index;
                CommandBar.updateMenuCommands(screen);
                return;
            }
        } else if (GameScr.indexMenu == 3) {
            // On tab 3, a press or finished drag only moves indexRow, and the method returns
            // early.
            scroll = GameScr.scrMain.updateScroll();
            if ((scroll.isDowning || scroll.isFinish)) {
                GameScr.indexRow = scroll.selected;
                GameScr.indexTitle = 1;
                return;
            }
        } else if (GameScr.indexMenu == 4) {
            // Tab 4 is a grid with a left column, a right column and a bottom strip. Any release
            // puts indexTitle back to 1.
            if (GameCanvas.isPointerReleased) {
                GameScr.indexTitle = 1;
                if (GameCanvas.isPointerHoldIn(
                        GameScr.popupX
                                + 4,
                        GameScr.popupY
                                + 35,
                        GameScr.cellSize, 130)) {
                    // Division happens before the shift, so the left column yields even indices.
                    // 70 pixels down with cellSize 32 gives 70 / 32 = 2, shifted left once to 4.
                    GameScr.indexSelect = (GameCanvas.pointerY
                            - (GameScr.popupY + 35))
                            / GameScr.cellSize << 1;
                    screen.center = null;
                    screen.left = null;
                    CommandBar.updateMenuCommands(screen);
                }
                if (GameCanvas.isPointerHoldIn(
                        GameScr.popupX
                                + GameScr.popupW - 30,
                        GameScr.popupY + 35, GameScr.cellSize, 130)) {
                    // The right column uses the same row math on pointerLastY and adds 1, so it
                    // gets odd indices, 5 in the same example.
                    GameScr.indexSelect = (GameCanvas.pointerLastY
                            - (GameScr.popupY + 35))
                            / GameScr.cellSize << 1;
                    GameScr.indexSelect++;
                    screen.center = null;
                    screen.left = null;
                    CommandBar.updateMenuCommands(screen);
                }
                if (GameCanvas.isPointerHoldIn(
                        GameScr.popupX
                                + 4,
                        GameScr.popupY + 165,
                        GameScr.popupW - 8, GameScr.cellSize)) {
                    // Bottom strip cells are numbered across from 10. 50 pixels in with cellSize
                    // 24 gives 50 / 24 = 2, so index 12.
                    int index = (GameCanvas.pointerLastX
                            - (GameScr.popupX + 4))
                            / GameScr.cellSize;
                    index += 10;
                    GameScr.indexSelect = index;
                    screen.center = null;
                    screen.left = null;
                    CommandBar.updateMenuCommands(screen);
                    return;
                }
            }
        } else if (GameScr.indexMenu == 5) {
            // On tab 5, each mount slot is hit-tested by its position in mountSlotX and
            // mountSlotY. Slot 4 has a larger 84 by 75 box, and the others use a cellSize square.
            if (GameCanvas.isPointerReleased) {
                for (int i = 0; i < screen.mountSlotX.length; i++) {
                    if (i == 4) {
                        if (GameCanvas.isPointerHoldIn(
                                screen.mountSlotX[i],
                                screen.mountSlotY[i], 84, 75)) {
                            if (GameCanvas.isPointerClick) {
                                GameScr.indexTitle = 1;
                                GameScr.indexSelect = 4;
                                CommandBar.updateMenuCommands(screen);
                                // Without touch control, a click both selects the slot and
                                // performs its center command right away. For slot 4 this happens
                                // only when a center command exists.
                                if (!GameCanvas.isTouchControl) {
                                    if (screen.center != null) {
                                        ActionRouter.perform(
                                                screen,
                                                screen.center.idAction,
                                                screen.center.param);
                                    }
                                }
                            }
                        }
                    } else {
                        if (GameCanvas.isPointerHoldIn(
                                screen.mountSlotX[i],
                                screen.mountSlotY[i],
                                GameScr.cellSize, GameScr.cellSize)) {
                            if (GameCanvas.isPointerClick) {
                                GameScr.indexTitle = 1;
                                GameScr.indexSelect = i;
                                CommandBar.updateMenuCommands(screen);
                                if (!GameCanvas.isTouchControl) {
                                    // A filled mount slot runs the center action, and an empty one
                                    // hides item info.
                                    if (GameScr.currentCharViewInfo.arrItemMounts[GameScr.indexSelect] != null) {
                                        ActionRouter.perform(
                                                screen,
                                                screen.center.idAction,
                                                screen.center.param);
                                    } else {
                                        GameScr.isPaintItemInfo = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the clan panel and returns at once unless isPaintClan is set. Key handling runs
     * first and depends on whether the cursor is on the tab header (indexTitle 0) or in the body.
     * Touch handling follows, and finally pressed and held keys are cleared so each press acts
     * once.
     */
    static void handleClanInput(GameScr screen) {
        if (!GameScr.isPaintClan) {
            return;
        }
        if (GameScr.indexTitle == 0) {
            // Key 8 leaves the header. The cursor enters the body only if the player has a clan,
            // otherwise indexTitle stays 0. On tab 0 the selection starts at the clan's itemLevel.
            if (GameCanvas.keyPressed[8]) {
                if (Char.clan == null) {
                    GameScr.indexTitle = 0;
                } else {
                    GameScr.indexTitle = 1;
                }
                GameScr.indexSelect = 0;
                GameScr.indexRow = -1;
                if (GameScr.indexMenu == 0 && Char.clan != null) {
                    GameScr.indexSelect = Char.clan.itemLevel;
                }
                 GameScr.scrMain.clear();
                 GameScr.scrInfo.clear();
            }
            // Key 4 steps the tab back, wrapping over clanMenuTabs. With five tabs, stepping back
            // from 0 gives 4.
            if (GameCanvas.keyPressed[4]) {
                GameScr.indexSelect = 0;
                 GameScr.indexRow = -1;
                 GameScr.indexMenu--;
                 GameScr.scrMain.clear();
                 GameScr.scrInfo.clear();

                if ( GameScr.indexMenu < 0) {
                    GameScr.indexMenu = mResources.clanMenuTabs.length - 1;
                }
                if ( GameScr.indexMenu >= mResources.clanMenuTabs.length) {
                    GameScr.indexMenu = 0;
                }
                // Members are fetched only while needRequestClanMember is set, and the flag is
                // cleared once the request is sent. Tabs 2 and 4 request clan items, and tab 3 the
                // log, on every entry.
                if ( GameScr.indexMenu == 1 && GameScr.needRequestClanMember) {
                    SocialRequests.requestClanMember(Session_ME.getInstance());
                    GameScr.needRequestClanMember = false;
                } else if ( GameScr.indexMenu == 2) {
                    InventoryRequests.requestClanItem(Session_ME.getInstance());
                } else if ( GameScr.indexMenu == 3) {
                    SocialRequests.requestClanLog(Session_ME.getInstance());
                } else if ( GameScr.indexMenu == 4) {
                    InventoryRequests.requestClanItem(Session_ME.getInstance());
                }
                // The popup is resized to 175 by 200 after every tab change.
                LayoutMetrics.setPopupSize(175, 200);
            }
            // Key 6 repeats the previous sequence with the step reversed, so both branches must
            // change together when tab ids change.
            if (GameCanvas.keyPressed[6]) {
                GameScr.indexSelect = 0;
                 GameScr.indexRow = -1;
                 GameScr.indexMenu++;
                 GameScr.scrMain.clear();
                 GameScr.scrInfo.clear();

                if ( GameScr.indexMenu < 0) {
                    GameScr.indexMenu = mResources.clanMenuTabs.length - 1;
                }
                if ( GameScr.indexMenu >= mResources.clanMenuTabs.length) {
                    GameScr.indexMenu = 0;
                }
                if ( GameScr.indexMenu == 1 && GameScr.needRequestClanMember) {
                    SocialRequests.requestClanMember(Session_ME.getInstance());
                    GameScr.needRequestClanMember = false;
                } else if ( GameScr.indexMenu == 2) {
                    InventoryRequests.requestClanItem(Session_ME.getInstance());
                } else if ( GameScr.indexMenu == 3) {
                    SocialRequests.requestClanLog(Session_ME.getInstance());
                } else if ( GameScr.indexMenu == 4) {
                    InventoryRequests.requestClanItem(Session_ME.getInstance());
                }
                LayoutMetrics.setPopupSize(175, 200);
            }
            // Header navigation always ends with the commands rebuilt for the current tab.
            updateClanCommands(screen);
        } else {
            // In the body while item info shows, keys 2 and 8 move over rowCount rows with
            // wrap-around. scrInfo is scrolled to indexRow times itemHeight.
            if (GameScr.isPaintItemInfo) {
                if (GameCanvas.keyPressed[2]) {
                    GameScr.indexRow--;
                    if (GameScr.indexRow < 0) {
                        GameScr.indexRow = GameScr.rowCount - 1;
                    }
                     GameScr.scrInfo.scrollTo( GameScr.indexRow *  GameScr.scrInfo.itemHeight);
                } else if (GameCanvas.keyPressed[8]) {
                    GameScr.indexRow++;
                    if (GameScr.indexRow >= GameScr.rowCount) {
                        GameScr.indexRow = 0;
                    }
                     GameScr.scrInfo.scrollTo(GameScr.indexRow * GameScr.scrInfo.itemHeight);
                }
            } else {
                // A row of -1 left over from the header becomes 0 once the cursor is in the body.
                if ( GameScr.indexRow < 0) {
                    GameScr.indexRow = 0;
                }
                if ( GameScr.indexMenu == 2) {
                    // Tab 2 is a grid of Char.clan.items, itemsPerRow wide. Keys 4 and 6 step one
                    // item with wrap. Key 8 moves down a row only if that item exists: with 10
                    // items and 5 per row, index 3 goes to 8, but 6 stays.
                    if (Char.clan != null && Char.clan.items != null) {
                        if (GameCanvas.keyPressed[4]) {
                            GameScr.indexSelect--;
                            if ( GameScr.indexSelect < 0) {
                                GameScr.indexSelect = Char.clan.items.length - 1;
                            }
                        } else if (GameCanvas.keyPressed[6]) {
                            GameScr.indexSelect++;
                            if (GameScr.indexSelect >= Char.clan.items.length) {
                                GameScr.indexSelect = 0;
                            }
                        } else if (GameCanvas.keyPressed[8]) {
                            if ( GameScr.indexSelect + GameScr.itemsPerRow <= Char.clan.items.length - 1) {
                                GameScr.indexSelect += GameScr.itemsPerRow;
                            }
                        } else if (GameCanvas.keyPressed[2]) {
                            // Key 2 on the top row returns to the header with indexSelect 0, and
                            // on lower rows it steps up one row.
                            if ( GameScr.indexSelect < 0 || GameScr.indexSelect >= GameScr.itemsPerRow) {
                                if (GameScr.indexSelect - GameScr.itemsPerRow >= 0) {
                                    GameScr.indexSelect -= GameScr.itemsPerRow;
                                }
                            } else {
                                GameScr.indexTitle = 0;
                                GameScr.indexSelect = 0;
                            }
                        }
                         // The scroller moves to the selected item's row. Index 8 with 5 per row
                         // is row 1, so the offset is 1 times itemHeight.
                         GameScr.scrMain.scrollTo((GameScr.indexSelect / GameScr.itemsPerRow) * GameScr.scrMain.itemHeight);
                    }
                } else if ( GameScr.indexMenu == 0
                        &&  GameScr.indexTitle == 1) {
                    if (GameCanvas.keyPressed[8]) {
                        GameScr.indexTitle++;
                    } else if (GameCanvas.keyPressed[2]) {
                        GameScr.indexTitle--;
                    }
                } else if ( GameScr.indexMenu == 4) {
                    // On tab 4, keys 2 and 8 walk the rows like a list, and key 2 on row 0 moves
                    // up a title level with row -1. Keys 4 and 6 move selectedIconIndex, clamped
                    // rather than wrapped.
                    if (GameCanvas.keyPressed[2]) {
                        if ( GameScr.indexRow == 0) {
                            GameScr.indexTitle--;
                            GameScr.indexRow = -1;
                        } else {
                            GameScr.indexRow--;
                        }
                         GameScr.scrMain.scrollTo( GameScr.indexRow *  GameScr.scrMain.itemHeight);
                    } else if (GameCanvas.keyPressed[8]) {
                        GameScr.indexRow++;
                        if (GameScr.indexRow >= GameScr.rowCount) {
                            GameScr.indexRow = 0;
                        }
                         GameScr.scrMain.scrollTo( GameScr.indexRow *  GameScr.scrMain.itemHeight);
                    } else if (GameCanvas.keyPressed[4]) {
                        screen.selectedIconIndex--;
                        if ( screen.selectedIconIndex < 0) {
                            screen.selectedIconIndex = 0;
                        }
                    } else if (GameCanvas.keyPressed[6]) {
                        screen.selectedIconIndex++;
                        if ( screen.selectedIconIndex >  screen.iconList.size() - 1) {
                            screen.selectedIconIndex = (byte) ( screen.iconList.size() - 1);
                        }
                    }
                } else {
                    // Other tabs are plain lists over rowCount rows. Key 2 on row 0 hands the
                    // cursor back up a title level, and key 8 wraps from the last row to 0.
                    if (GameCanvas.keyPressed[2]) {
                        if ( GameScr.indexRow == 0) {
                            GameScr.indexTitle--;
                            GameScr.indexRow = -1;
                        } else {
                            GameScr.indexRow--;
                        }
                         GameScr.scrMain.scrollTo( GameScr.indexRow *  GameScr.scrMain.itemHeight);

                        // The member list is requested here too if the flag is still set.
                        if ( GameScr.indexMenu == 1 && GameScr.needRequestClanMember) {
                            SocialRequests.requestClanMember(Session_ME.getInstance());
                            GameScr.needRequestClanMember = false;
                        }
                    } else if (GameCanvas.keyPressed[8]) {
                        GameScr.indexRow++;
                        if (GameScr.indexRow >= GameScr.rowCount) {
                            GameScr.indexRow = 0;
                        }
                         GameScr.scrMain.scrollTo( GameScr.indexRow *  GameScr.scrMain.itemHeight);
                    }
                }
                // Every body key path ends with the commands rebuilt.
                updateClanCommands(screen);
            }
        }
        // The label lets touch handling leave early with a break while still reaching the key
        // clearing at the end. This block runs only with no dialog and no open menu.
        touchInput:
        if (GameCanvas.isTouch && GameCanvas.currentDialog == null
                && !GameCanvas.menu.showMenu) {
            if (GameCanvas.isPointerReleased) {
                if (GameCanvas.isPointerHoldIn(
                        GameScr.popupX,
                        GameScr.popupY,
                        GameScr.popupW,
                        screen.popupH)
                        && (!GameScr.isPaintItemInfo || GameCanvas.screenWidth >= 320)
                        && GameCanvas.isPointerClick) {

                    // Tab arrows use the same boxes as the character panel, but here indexRow is
                    // also reset to 0.
                    if (GameCanvas.isPointerHoldIn(GameScr.gW2
                            - 90,
                            GameScr.popupY + 5, 60,
                            40)) {
                        GameScr.indexSelect = 0;
                        GameScr.indexMenu--;
                        GameScr.indexRow = 0;
                    }
                    if (GameCanvas.isPointerHoldIn(GameScr.gW2 + 20,
                                    GameScr.popupY + 5,
                                    60, 40)) {
                        GameScr.indexSelect = 0;
                        GameScr.indexMenu++;
                        GameScr.indexRow = 0;
                    }
                    GameScr.isPaintItemInfo = false;

                     GameScr.scrMain.clear();
                     GameScr.scrInfo.clear();
                    if ( GameScr.indexMenu < 0) {
                        GameScr.indexMenu = mResources.clanMenuTabs.length - 1;
                    }
                    if ( GameScr.indexMenu > mResources.clanMenuTabs.length - 1) {
                        GameScr.indexMenu = 0;
                    }
                    GameScr.indexTitle = 1;
                    // Unlike the key path, tab 2 fetches items only when the clan has none loaded
                    // yet. Tabs 3 and 4 still fetch on every entry.
                    if ( GameScr.indexMenu == 1 && GameScr.needRequestClanMember) {
                        SocialRequests.requestClanMember(Session_ME.getInstance());
                        GameScr.needRequestClanMember = false;
                    } else if ( GameScr.indexMenu == 2 && Char.clan != null
                            && Char.clan.items == null) {
                        InventoryRequests.requestClanItem(Session_ME.getInstance());
                    }
                    if ( GameScr.indexMenu == 3) {
                        SocialRequests.requestClanLog(Session_ME.getInstance());
                    }
                    if ( GameScr.indexMenu == 4) {
                        InventoryRequests.requestClanItem(Session_ME.getInstance());
                    }
                    LayoutMetrics.setPopupSize(175, 200);
                    updateClanCommands(screen);
                }
                // The icon bar starts half an icon left of iconBarX and above iconBarY, and each
                // slot is iconSize plus 5 wide. With iconSize 20, a tap 57 pixels into the bar
                // gives 57 / 25 = 2, the third icon.
                if ( GameScr.indexMenu == 4) {
                    int tempX =  screen.iconBarX -  screen.iconSize / 2;
                    int tempY =  screen.iconBarY -  screen.iconSize / 2;
                    int wS = ( screen.iconSize + 5) *  screen.iconList.size();
                    int hS =  screen.iconSize;
                    if (GameCanvas.isPointerHoldIn(tempX, tempY, wS, hS)) {
                        int tmp = (GameCanvas.pointerX - tempX) /  (screen.iconSize + 5);
                        if (tmp >= 0 && tmp <  screen.iconList.size()) {
                             screen.selectedIconIndex =  (byte) tmp;
                        }
                    }
                }
            }
            // While item info shows, its scroller picks the row. With touch control the block is
            // left, so no tab content scrolls.
            if (GameScr.isPaintItemInfo) {
                ScrollResult scroll = GameScr.scrInfo.updateScroll();
                if (scroll.isDowning || scroll.isFinish) {
                    GameScr.indexRow = scroll.selected;
                    GameScr.indexTitle = 1;
                }
                if (GameCanvas.isTouchControl) {
                    break touchInput;
                }
            }
            // On tab 2, landing on an item selects it and immediately performs action 1509, the
            // same id updateClanCommands puts on the center command.
            if ( GameScr.indexMenu == 2) {
                ScrollResult scroll = GameScr.scrMain.updateScroll();
                if (scroll.isDowning || scroll.isFinish) {
                    GameScr.indexSelect = scroll.selected;
                    GameScr.indexTitle = 1;
                    ActionRouter.perform(screen, 1509, null);
                }
            } else if ( GameScr.indexMenu == 0 && GameCanvas.isPointerHoldIn(
                    GameScr.popupX + 18,
                    GameScr.popupY + 32, 5
                            * GameScr.cellSize, GameScr.cellSize)
                    && GameCanvas.isPointerReleased && GameCanvas.isPointerClick) {
                // A tap on the five-cell strip near the popup top jumps to the clan's itemLevel.
                // This test comes before the generic branch for tabs 0 and 3, so such taps never
                // become row picks.
                if (Char.clan != null) {
                     GameScr.indexSelect = Char.clan.itemLevel;
                     GameScr.indexTitle = 1;
                }
            } else if ( GameScr.indexMenu == 0 ||  GameScr.indexMenu == 3) {
                // Tabs 0 and 3 are scrolled lists. A pick sets indexTitle to 2 on tab 0 and 1 on
                // tab 3, and a finished drag snaps the scroller onto the picked row.
                if (!GameScr.isPaintItemInfo) {
                    ScrollResult scroll = GameScr.scrMain.updateScroll();
                    if ((scroll.isDowning || scroll.isFinish)) {
                        GameScr.indexRow = scroll.selected;
                         GameScr.indexTitle =  GameScr.indexMenu == 0 ? 2 : 1;
                        if (scroll.isFinish) {
                             GameScr.scrMain.scrollTo(GameScr.indexRow * GameScr.scrMain.itemHeight);
                        }
                    }
                }
            } else if ( GameScr.indexMenu == 1 && GameScr.vClan.size() != 0) {
                // Tab 1 scrolls only when members are loaded, and the picked row drives
                // CommandBar.updateCommandForUI rather than updateClanCommands.
                ScrollResult scroll = GameScr.scrMain.updateScroll();
                if ((scroll.isDowning || scroll.isFinish)) {
                    GameScr.indexRow = scroll.selected;
                    CommandBar.updateCommandForUI(screen);
                }
            }
        }
        // Every path past the isPaintClan check reaches this, so each key press is handled once.
        GameCanvas.clearKeyPressed();
        GameCanvas.clearKeyHold();
    }

    /**
     * Rebuilds the center and left commands for the current clan tab, and does nothing while item
     * info is painted. Both are cleared first, so a tab or state with no matching rule ends with
     * no commands.
     */
    static void updateClanCommands(GameScr screen) {
        if (!GameScr.isPaintItemInfo) {
            screen.center = null;
            screen.left = null;
            if ( GameScr.indexMenu == 0) {
                // ctypeClan values 4, 3 and 2 pick role names 0, 1 and 2 for the left command with
                // action 14004. Since the values are distinct, at most one check applies, and any
                // other value leaves left empty.
                if (Char.getMyChar().ctypeClan == 4) {
                    screen.left = new Command1(mResources.clanRoleNames[0], 14004);
                }

                if (Char.getMyChar().ctypeClan == 3) {
                    screen.left = new Command1(mResources.clanRoleNames[1], 14004);
                }
                if (Char.getMyChar().ctypeClan == 2) {
                    screen.left = new Command1(mResources.clanRoleNames[2], 14004);
                }
                // Only a character with a non-empty clan name gets a center command. It is a
                // select command at indexTitle 1, otherwise clanActionTexts[3] with action 14010.
                if (!Char.getMyChar().cClanName.equals("")) {
                    if ( GameScr.indexTitle == 1) {
                        screen.center = new Command1(
                                mResources.selectText, 140101);
                    } else {
                        screen.center = new Command1(
                                mResources.clanActionTexts[3], 14010);
                    }
                }
            } else if ( GameScr.indexMenu == 1) {
                // The member tab needs indexRow inside vClan. If ClanActions.getSelectedMember
                // returns null, both commands stay empty.
                if ( GameScr.vClan.size() > 0
                        &&  GameScr.indexRow >= 0
                        &&  GameScr.indexRow <  GameScr.vClan.size()) {
                    Member mem = ClanActions.getSelectedMember();
                    if (mem == null) {
                        return;
                    }
                    // The left label follows the player's rank: role 0 for ctypeClan 4, role 1 for
                    // 3 and role 4 for anything else, all with action 14005.
                    if (Char.getMyChar().ctypeClan == 4) {
                        screen.left = new Command1(mResources.clanRoleNames[0], 14005);
                    }
                    if (Char.getMyChar().ctypeClan == 3) {
                        screen.left = new Command1(mResources.clanRoleNames[1], 14005);
                    }
                    if (Char.getMyChar().ctypeClan != 4 && Char.getMyChar().ctypeClan != 3) {
                        screen.left = new Command1(mResources.clanRoleNames[4], 14005);
                    }
                    // The options command carries the member's name and is offered only for other
                    // members. While isRestricted is set, it appears only when restrictLevel is
                    // non-zero.
                    if (!mem.name.equals(Char.getMyChar().cName)) {
                        if (!GameScr.isRestricted
                                || (GameScr.isRestricted && screen.restrictLevel != 0)) {
                            screen.center = new Command1(mResources.optionsText, 14006, mem.name);
                        }
                    }
                }
            } else if ( GameScr.indexMenu == 2 &&  GameScr.indexTitle == 1) {
                // The items tab at indexTitle 1 needs a clan with its items loaded, otherwise both
                // commands stay empty.
                if (Char.clan == null) {
                    return;
                }
                if (Char.clan.items == null) {
                    return;
                }
                screen.left = new Command1(mResources.optionsText, 1508);
                // Large touch screens get no center command. Other touch devices label it with the
                // select text and key devices get an empty label, both with action 1509.
                if (!GameCanvas.isTouchControlLargeScreen) {
                    screen.center = new Command1(GameCanvas.isTouch ? mResources.selectText : "", 1509);
                }
            }
        }
    }

    /**
     * Moves the cursor over alertLines while the alert is painted and no dialog is up. When the
     * row changes, it builds the center command from the selected line: an open command for a line
     * with a web address, or an options command for a name after '@'.
     */
    static void handleAlertInput(GameScr screen) {
        if (GameScr.isPaintAlert && GameCanvas.currentDialog == null) {
            boolean changed = false;
            // Keys 8 and 2 wrap indexRow across alertLines, and keys are cleared only when a move
            // happened.
            if (GameCanvas.keyPressed[8]) {
                 GameScr.indexRow++;
                if ( GameScr.indexRow >=  screen.alertLines.size()) {
                    GameScr.indexRow = 0;
                }
                changed = true;
            } else if (GameCanvas.keyPressed[2]) {
                 GameScr.indexRow--;
                if ( GameScr.indexRow < 0) {
                    GameScr.indexRow =  screen.alertLines.size() - 1;
                }
                changed = true;
            }
            if (changed) {
                 GameScr.scrMain.scrollTo( GameScr.indexRow *  GameScr.scrMain.itemHeight);
                GameCanvas.clearKeyPressed();
                GameCanvas.clearKeyHold();
            }

            // On touch devices, a scroll press or finished drag also selects a row and counts as a
            // change.
            if (GameCanvas.isTouch) {
                ScrollResult scroll =  GameScr.scrMain.updateScroll();
                if (scroll.isDowning || scroll.isFinish) {
                     GameScr.indexRow = scroll.selected;
                    changed = true;
                }
            }

            // Key devices on a chat tab of type 2 get a chat command on row 0. When the row has
            // just changed, the block below clears cmdChat first.
            if ( GameScr.isPaintMessage && !GameCanvas.isTouch) {
                ChatTab chatTab = ChatManager.gI().getCurrentChatTab();
                if (chatTab.type == 2) {
                    if ( GameScr.indexRow == 0) {
                        ChatTextField.gI().cmdChat = new Command1(mResources.chatText, 120051, chatTab);
                    }
                }
            }
            if (changed) {
                // Only a row inside alertLines is read, so a touch pick outside the list leaves
                // the previous selection and commands untouched.
                if ( GameScr.indexRow >= 0
                        &&  GameScr.indexRow <  screen.alertLines.size()) {
                    String s = (String)  screen.alertLines.elementAt( GameScr.indexRow);

                     // The previous name, link and commands are cleared, so a line with neither
                     // leaves nothing selected.
                     screen.selectedName = null;
                     screen.selectedUrl = null;

                     screen.center = null;
                    ChatTextField.gI().cmdChat = null;
                    // Everything from the first web-address prefix to the end of the line becomes
                    // selectedUrl for action 12000. Key devices also get the command on the chat
                    // field.
                    int indexUrl = s.indexOf("http://");
                    if (indexUrl >= 0) {
                         screen.selectedUrl = s.substring(indexUrl);
                         screen.center = new Command1(mResources.openText, 12000);
                        if (!GameCanvas.isTouch) {
                            ChatTextField.gI().cmdChat = new Command1(
                                    mResources.openText, null, 12000, null);
                        }
                    } else {
                        // The '@' search starts at index 2, and the first two characters are
                        // dropped before parsing, so an '@' in them does not count.
                        if (s.indexOf("@", 2) >= 0) {
                            // the name after '@' runs up to the next space
                            s = s.substring(2).trim();
                            // For 'hi @abc def' after trimming, istart is 3 and the space lies 4
                            // further on, so iend is 7 and the name is 'abc'. With no space,
                            // indexOf gives -1 and iend runs to the end of the line.
                            indexUrl = s.indexOf("@");
                            int istart = indexUrl;
                            int iend = s.substring(istart).indexOf(" ");
                            if (iend <= 0) {
                                iend = istart + s.substring(istart).length();
                            } else {
                                iend += istart;
                            }
                             screen.selectedName = s.substring(indexUrl + 1, iend);
                            // Empty names, the player's own name and the system sender, either in
                            // full or its first five characters, give no command. The
                            // five-character check needs systemSenderName to be at least that
                            // long.
                            if ( screen.selectedName.equals("")
                                    ||  screen.selectedName.equals(Char.getMyChar().cName)
                                    ||  screen.selectedName.equals(mResources.systemSenderName.substring(0, 5))
                                    ||  screen.selectedName.equals(mResources.systemSenderName)) {
                                 screen.selectedName = null;
                                 screen.center = null;
                            } else {
                                 // Any other name gets an options command with action 12009
                                 // carrying that name, mirrored on the chat field for key devices.
                                 screen.center = new Command1(mResources.optionsText, 12009,  screen.selectedName);
                                if (!GameCanvas.isTouch) {
                                    ChatTextField.gI().cmdChat = new Command1(
                                            mResources.optionsText, null, 12009,  screen.selectedName);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
