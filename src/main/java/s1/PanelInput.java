/*
 * Handles per-frame touch and key input for three game-screen popups: the character info panel,
 * the clan panel and the alert or message list. Each entry point reads and mutates static
 * selection state on GameScr. indexMenu picks the tab, indexSelect and indexRow pick a cell or
 * row, and indexTitle records whether focus is on the tab header (0) or the body. After moving the
 * selection, each handler rebuilds the soft-key commands (gs.left and gs.center) through
 * CommandBar or updateClanCommands. Switching clan tabs also sends server requests through
 * Session_ME for members, items or the log.
 */
package s1;

/** Panel input handlers for the game screen. **/
public final class PanelInput {
	private PanelInput() {}

	/**
	 * Returns at once while a menu or dialog is open, so the info panel never reacts to taps meant
	 * for them. Otherwise it handles the tab arrows first, then the tab selected by indexMenu.
	 */
	static void processMainInput (GameScr gs) {
		if (GameCanvas.menu.showMenu)
			return;
		if (GameCanvas.currentDialog != null)
			return;
		if (GameCanvas.hasPointerEvent) {
			// While item info is showing on a screen narrower than 320, taps inside the popup do
			// not reach the tab arrows.
			if (GameCanvas.isPointerInRect(GameScr.popupX, GameScr.popupY, GameScr.popupWidth, gs.popupHeight)
					&& (!GameScr.isPaintItemInfo || GameCanvas.screenWidth >= 320)) {
				if (GameCanvas.isPointerClick) {
					// The left-arrow hotspot is a 60x40 box left of the screen centre, and the
					// right-arrow hotspot at gW2 + 20 mirrors it. Each resets the selection before
					// stepping the tab.
					if (GameCanvas.isPointerInRect(GameScr.gW2 - 90, GameScr.popupY + 5, 60, 40)) {
						GameScr.indexSelect = 0;
						GameScr.indexMenu--;
					}
					if (GameCanvas.isPointerInRect(GameScr.gW2 + 20, GameScr.popupY + 5, 60, 40)) {
						GameScr.indexSelect = 0;
						GameScr.indexMenu++;
					}
					GameScr.isPaintItemInfo = false;
					GameScr.scrMain.clear();
					GameScr.scrInfo.clear();
					// When viewing another character, only tabs 3 to length-1 are reachable,
					// wrapping both ways. With 6 titles, stepping left from 3 gives 2, which wraps
					// to 5, and stepping right from 5 gives 6, which wraps to 3. Your own
					// character cycles through the full range 0 to length-1.
					if (GameScr.currentCharViewInfo.charID != Char.getMyChar().charID) {
						if (GameScr.indexMenu < 3)
							GameScr.indexMenu = mResources.infoMenuTitles.length - 1;
						if (GameScr.indexMenu > mResources.infoMenuTitles.length - 1)
							GameScr.indexMenu = 3;
					} else {
						if (GameScr.indexMenu < 0)
							GameScr.indexMenu = mResources.infoMenuTitles.length - 1;
						if (GameScr.indexMenu > mResources.infoMenuTitles.length - 1)
							GameScr.indexMenu = 0;
					}
					GameScr.indexTitle = 1;
					GameScr.indexSelect = -1;
					// The tab changed, so the popup content is rebuilt after all the selection
					// indexes are reset.
					PanelLifecycle.doMiniMenuInforMe(gs);
				}
			}
		}
		// In touch-select-only mode the item-info list takes the input, and the tab underneath is
		// not processed this frame.
		if (GameScr.isPaintItemInfo) {
			ScrollResult r = GameScr.scrInfo.updateScroll();
			if (r.isDowning || r.isFinish) {
				GameScr.indexRow = r.selected;
				GameScr.indexTitle = 1;
			}
			if (GameCanvas.isTouchSelectOnly)
				return;
		}
		if (GameScr.indexMenu == 0) {
			ScrollResult r = GameScr.scrMain.updateScroll();
			if (r.isDowning || r.isFinish) {
				// Commands are rebuilt only when the touched row differs from the current one. If
				// item focus 3 exists, its commands take priority over the default left command.
				if (GameScr.indexSelect != r.selected) {
					GameScr.indexSelect = r.selected;
					{
						gs.center = null;
						gs.left = null;
						if (GameCanvas.isTouchSelectOnly) {
							CommandBar.updateMenuCommands(gs);
						} else if (ItemFocus.getItemFocus(3) != null) { // Dang trong trang thai focus.
							gs.updateItemFocusCommands();
						} else {
							GameScr.isPaintItemInfo = false;
							gs.left = gs.defaultLeftCommand;
						}
					}
				}
				GameScr.indexTitle = 1;
				return;
			}
		} else if (GameScr.indexMenu == 1)
		{
			ScrollResult r = GameScr.scrMain.updateScroll();
			if (r.isDowning || r.isFinish) {
				if (GameScr.indexSelect != r.selected) {
					GameScr.indexSelect = r.selected;
					// A row past the last skill template clears the selection. With 5 skills,
					// touching row 5 gives -1. The info list is then reset to row 0 for the newly
					// selected skill.
					if (r.selected >= Char.getMyChar().nClass.skillTemplates.length) {
						GameScr.indexSelect = -1;
					}
					gs.center = null;
					gs.left = null;
					CommandBar.updateMenuCommands(gs);
					GameScr.scrInfo.clear();
					GameScr.indexRow = 0;
				}
				GameScr.indexTitle = 1;
				return;
			} else {
				// This is reached only when the main list reports no touch, so the detail list
				// scrolls independently.
				r = GameScr.scrInfo.updateScroll();
				if (r.isDowning || r.isFinish) {
					if (GameScr.indexRow != r.selected) {
						GameScr.indexRow = r.selected;
						return;
					}
				}
			}
		} else if (GameScr.indexMenu == 2)
		{
			if (GameCanvas.hasPointerEvent) {
				if (GameCanvas.isPointerInRect(GameScr.popupX + 5, GameScr.popupY + 52,
						GameScr.popupWidth - 10, 130)) {
					if (GameCanvas.isPointerClick) {
						// Equipment rows are 32 px high and start 52 px below the popup top,
						// numbered from 1. A tap 70 px into the area gives 70/32 = 2, so row 3.
						// The 130 px area yields rows 1 to 5. Tapping the row that is already
						// selected opens a menu with the unequip (11064) and clear (11065)
						// actions.
						int indexW = (GameCanvas.pointerY - (GameScr.popupY + 52)) / 32;
						indexW += 1;
						if (indexW == gs.selectedEquipRow) {
							MyVector menu = new MyVector();
							menu.addElement(new Command1(
									mResources.unequipText,
									11064));
							menu.addElement(new Command1(
									mResources.clearText,
									11065));
							GameCanvas.menu.startAt(menu);
						}
						GameScr.indexTitle = indexW;
						gs.selectedEquipRow = indexW;
						CommandBar.updateMenuCommands(gs);
						return;
					}
				}
			}
		} else if (GameScr.indexMenu == 3)
		{
			ScrollResult r = GameScr.scrMain.updateScroll();
			if (r.isDowning || r.isFinish) {
				GameScr.indexRow = r.selected;
				GameScr.indexTitle = 1;
				return;
			}
		} else if (GameScr.indexMenu == 4)
		{
			if (GameCanvas.hasPointerEvent) {
				GameScr.indexTitle = 1;
				if (GameCanvas.isPointerInRect(GameScr.popupX + 4, GameScr.popupY + 35,
						GameScr.cellSize, 130)) {
					// The left column yields even indexes: a tap two cells down gives 2<<1 = 4.
					// The right column, which reads the press-start Y, yields odd ones, so the
					// same height gives 5.
					GameScr.indexSelect = ((GameCanvas.pointerY - (GameScr.popupY + 35))
							/ GameScr.cellSize) << 1;
					gs.center = null;
					gs.left = null;
					CommandBar.updateMenuCommands(gs);
				}
				if (GameCanvas.isPointerInRect(GameScr.popupX + GameScr.popupWidth - 30,
						GameScr.popupY + 35, GameScr.cellSize, 130)) {
					GameScr.indexSelect = (((GameCanvas.pointerStartY - (GameScr.popupY + 35))
							/ GameScr.cellSize) << 1) + 1;
					gs.center = null;
					gs.left = null;
					CommandBar.updateMenuCommands(gs);
				}
				if (GameCanvas.isPointerInRect(GameScr.popupX + 4, GameScr.popupY + 165,
						GameScr.popupWidth - 8, GameScr.cellSize)) {
					// The bottom strip numbers its cells from 10 upward, so the third cell gives
					// 12. Only this strip returns early; column hits fall through.
					int indexM = (GameCanvas.pointerStartX - (GameScr.popupX + 4))
							/ GameScr.cellSize;
					indexM += 10;
					GameScr.indexSelect = indexM;
					gs.center = null;
					gs.left = null;
					CommandBar.updateMenuCommands(gs);
					return;
				}
			}
		} else if (GameScr.indexMenu == 5) {
			if (GameCanvas.hasPointerEvent) {
				// Slot 4 has a larger 84x75 hit area, and every other slot is one cell square.
				// Outside touch-select-only mode, a tap runs the centre command at once. For slot
				// 4 that happens only if a centre command exists. For any other slot it happens
				// only if the viewed character has a mount item in that slot; otherwise item info
				// is hidden.
				for (int i = 0; i < gs.infoSlotX.length; i++) {
					if (i == 4) {
						if (GameCanvas.isPointerInRect(gs.infoSlotX[i], gs.infoSlotY[i], 84, 75)) {
							if (GameCanvas.isPointerClick) {
								GameScr.indexTitle = 1;
								GameScr.indexSelect = 4;
								CommandBar.updateMenuCommands(gs);
								if (!GameCanvas.isTouchSelectOnly
										&& gs.center != null) {
									ActionRouter.performAction(
											gs,
											gs.center.idAction,
											gs.center.p);
								}
							}
						}
					} else {
						if (GameCanvas.isPointerInRect(gs.infoSlotX[i], gs.infoSlotY[i], GameScr.cellSize,
								GameScr.cellSize)) {
							if (GameCanvas.isPointerClick) {
								GameScr.indexTitle = 1;
								GameScr.indexSelect = i;
								CommandBar.updateMenuCommands(gs);
								if (!GameCanvas.isTouchSelectOnly) {
									if (GameScr.currentCharViewInfo.arrItemMounts[GameScr.indexSelect] != null)
										ActionRouter.performAction(
												gs,
												gs.center.idAction,
												gs.center.p);
									else
										GameScr.isPaintItemInfo = false;
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Does nothing unless the clan panel is shown. Key handling depends on whether focus is on the
	 * header (indexTitle 0) or the body. Touch is handled afterwards, and pressed and held keys
	 * are always cleared at the end.
	 */
	static void processClanInput (GameScr gs) {
		if (GameScr.isPaintClan) {

			if (GameScr.indexTitle == 0) {
				// Key 8 moves focus into the body. Without a clan, focus stays on the header. On
				// tab 0 the selection starts at the clan's itemLevel.
				if (GameCanvas.keyPressed[8]) {
					if (Char.myClan == null) {
						GameScr.indexTitle = 0;
					} else {
						GameScr.indexTitle = 1;
					}
					GameScr.indexSelect = 0;
					GameScr.indexRow = -1;
					if (GameScr.indexMenu == 0 && Char.myClan != null)
						GameScr.indexSelect = Char.myClan.itemLevel;
					GameScr.scrMain.clear();
					GameScr.scrInfo.clear();
				}

				// Key 4 steps the tab back with wraparound, and key 6 below steps it forward.
				// Entering tab 1 requests the member list only while needClanMemberRequest is set.
				// Tabs 2 and 4 always request clan items, and tab 3 requests the log. The popup is
				// then resized to 175x200.
				if (GameCanvas.keyPressed[4]) {
					GameScr.indexSelect = 0;
					GameScr.indexRow = -1;
					GameScr.indexMenu--;
					GameScr.scrMain.clear();
					GameScr.scrInfo.clear();
					if (GameScr.indexMenu < 0)
						GameScr.indexMenu = mResources.clanMenuTitles.length - 1;
					if (GameScr.indexMenu >= mResources.clanMenuTitles.length)
						GameScr.indexMenu = 0;
					if (GameScr.indexMenu == 1 && GameScr.needClanMemberRequest) {
						SocialRequests.requestClanMember(Session_ME.getInstance());
						GameScr.needClanMemberRequest = false;
					} else if (GameScr.indexMenu == 2) {
						InventoryRequests.requestClanItem(Session_ME.getInstance());
					} else if (GameScr.indexMenu == 3) {
						SocialRequests.requestClanLog(Session_ME.getInstance());
					} else if (GameScr.indexMenu == 4) {
						InventoryRequests.requestClanItem(Session_ME.getInstance());
					}
					LayoutMetrics.setPopupSize(175, 200);
				}

				// This mirrors the key-4 branch above and must stay in step with it and with the
				// touch arrows further down.
				if (GameCanvas.keyPressed[6]) {
					GameScr.indexSelect = 0;
					GameScr.indexRow = -1;
					GameScr.indexMenu++;
					GameScr.scrMain.clear();
					GameScr.scrInfo.clear();
					if (GameScr.indexMenu < 0)
						GameScr.indexMenu = mResources.clanMenuTitles.length - 1;
					if (GameScr.indexMenu >= mResources.clanMenuTitles.length)
						GameScr.indexMenu = 0;
					if (GameScr.indexMenu == 1 && GameScr.needClanMemberRequest) {
						SocialRequests.requestClanMember(Session_ME.getInstance());
						GameScr.needClanMemberRequest = false;
					} else if (GameScr.indexMenu == 2) {
						InventoryRequests.requestClanItem(Session_ME.getInstance());
					} else if (GameScr.indexMenu == 3) {
						SocialRequests.requestClanLog(Session_ME.getInstance());
					} else if (GameScr.indexMenu == 4) {
						InventoryRequests.requestClanItem(Session_ME.getInstance());
					}
					LayoutMetrics.setPopupSize(175, 200);
				}
				updateClanCommands(gs);

			} else // Paint Item Info
			{
				if (GameScr.isPaintItemInfo) {
					// With item info open, keys 2 and 8 move through rows, wrapping at rowCount.
					// The list scrolls to row*itemHeight so the chosen row stays in view.
					if (GameCanvas.keyPressed[2]) {
						GameScr.indexRow--;
						if (GameScr.indexRow < 0)
							GameScr.indexRow = GameScr.rowCount - 1;
						GameScr.scrInfo.moveTo(GameScr.indexRow
								* GameScr.scrInfo.itemHeight);
					} else if (GameCanvas.keyPressed[8]) {
						GameScr.indexRow++;
						if (GameScr.indexRow >= GameScr.rowCount)
							GameScr.indexRow = 0;
						GameScr.scrInfo.moveTo(GameScr.indexRow
								* GameScr.scrInfo.itemHeight);
					}
				} else
				{
					// Entering the body sets indexRow to -1, so it is raised to 0 before any row
					// arithmetic.
					if (GameScr.indexRow < 0)
						GameScr.indexRow = 0;
					if (GameScr.indexMenu == 2)
					{
						// The items grid moves one cell with wraparound on keys 4 and 6. Key 8
						// moves down only if the target cell exists. Key 2 from the first row
						// returns focus to the header. With itemsPerRow 5 and index 7, key 2 gives
						// 2, and pressing it again goes to the header. The scroll follows the row
						// index/itemsPerRow.
						if (Char.myClan != null && Char.myClan.items != null) {
							if (GameCanvas.keyPressed[4]) {
								GameScr.indexSelect--;
								if (GameScr.indexSelect < 0)
									GameScr.indexSelect = Char.myClan.items.length - 1;
							} else if (GameCanvas.keyPressed[6]) {
								GameScr.indexSelect++;
								if (GameScr.indexSelect >= Char.myClan.items.length)
									GameScr.indexSelect = 0;
							} else if (GameCanvas.keyPressed[8]) {
								if (GameScr.indexSelect + GameScr.itemsPerRow <= Char.myClan.items.length - 1)
									GameScr.indexSelect += GameScr.itemsPerRow;
							} else if (GameCanvas.keyPressed[2]) {
								if (GameScr.indexSelect >= 0
										&& GameScr.indexSelect < GameScr.itemsPerRow) {
									GameScr.indexTitle = 0;
									GameScr.indexSelect = 0;
								} else {
									if (GameScr.indexSelect - GameScr.itemsPerRow >= 0)
										GameScr.indexSelect -= GameScr.itemsPerRow;
								}
							}
							GameScr.scrMain
									.moveTo((GameScr.indexSelect / GameScr.itemsPerRow)
											* GameScr.scrMain.itemHeight);
						}
					} else if (GameScr.indexMenu == 0 && GameScr.indexTitle == 1) {
						// Once indexTitle reaches 2, this branch no longer matches, so tab 0 then
						// uses the generic row navigation below.
						if (GameCanvas.keyPressed[8]) {
							GameScr.indexTitle++;
						} else if (GameCanvas.keyPressed[2]) {
							GameScr.indexTitle--;
						}
					} else if (GameScr.indexMenu == 4) {
						// Keys 4 and 6 move pickerIndex without wrapping, stopping at the first
						// and last picker item. Rows behave as in the generic branch.
						if (GameCanvas.keyPressed[2]) {
							if (GameScr.indexRow == 0) {
								GameScr.indexTitle--;
								GameScr.indexRow = -1;
							} else
								GameScr.indexRow--;
							GameScr.scrMain.moveTo(GameScr.indexRow * GameScr.scrMain.itemHeight);

						} else if (GameCanvas.keyPressed[8]) {
							GameScr.indexRow++;
							if (GameScr.indexRow >= GameScr.rowCount)
								GameScr.indexRow = 0;
							GameScr.scrMain.moveTo(GameScr.indexRow * GameScr.scrMain.itemHeight);

						} else if (GameCanvas.keyPressed[4]) {
							gs.pickerIndex--;
							if (gs.pickerIndex < 0)
								gs.pickerIndex = 0;
						} else if (GameCanvas.keyPressed[6]) {
							gs.pickerIndex++;
							if (gs.pickerIndex > gs.pickerItems.size() - 1)
								gs.pickerIndex = (byte) (gs.pickerItems.size() - 1);

						}

					} else if (GameCanvas.keyPressed[2]) {
						// Moving up from row 0 hands focus back to the header with indexRow -1.
						if (GameScr.indexRow == 0) {
							GameScr.indexTitle--;
							GameScr.indexRow = -1;
						} else
							GameScr.indexRow--;
						GameScr.scrMain.moveTo(GameScr.indexRow * GameScr.scrMain.itemHeight);
						// Moving up on the member tab also requests the member list, at most once
						// while the flag stays set.
						if (GameScr.indexMenu == 1 && GameScr.needClanMemberRequest) {
							SocialRequests.requestClanMember(Session_ME.getInstance());
							GameScr.needClanMemberRequest = false;
						}
					} else if (GameCanvas.keyPressed[8]) {
						GameScr.indexRow++;
						if (GameScr.indexRow >= GameScr.rowCount)
							GameScr.indexRow = 0;
						GameScr.scrMain.moveTo(GameScr.indexRow * GameScr.scrMain.itemHeight);
					}
					updateClanCommands(gs);

				}
			}

			// The labelled block lets the item-info case skip the remaining touch handling with
			// break, yet still reach the key clearing at the end.
			touch: if (GameCanvas.isTouch && GameCanvas.currentDialog == null
					&& !GameCanvas.menu.showMenu) {
				if (GameCanvas.hasPointerEvent) {
					// The tab arrows work as in the info panel, but they also reset indexRow and
					// always wrap over the full clan tab range. Unlike the key path, tab 2
					// requests items only when they are not loaded yet.
					if (GameCanvas.isPointerInRect(GameScr.popupX, GameScr.popupY, GameScr.popupWidth, gs.popupHeight)
							&& (!GameScr.isPaintItemInfo || GameCanvas.screenWidth >= 320)) {
						if (GameCanvas.isPointerClick) {
							if (GameCanvas.isPointerInRect(GameScr.gW2 - 90, GameScr.popupY + 5,
									60, 40)) {
								GameScr.indexSelect = 0;
								GameScr.indexMenu--;
								GameScr.indexRow = 0;
							}
							if (GameCanvas.isPointerInRect(GameScr.gW2 + 20, GameScr.popupY + 5, 60,
									40)) {
								GameScr.indexSelect = 0;
								GameScr.indexMenu++;
								GameScr.indexRow = 0;
							}
							GameScr.isPaintItemInfo = false;
							GameScr.scrMain.clear();
							GameScr.scrInfo.clear();
							if (GameScr.indexMenu < 0)
								GameScr.indexMenu = mResources.clanMenuTitles.length - 1;
							if (GameScr.indexMenu > mResources.clanMenuTitles.length - 1)
								GameScr.indexMenu = 0;

							GameScr.indexTitle = 1;
							if (GameScr.indexMenu == 1 && GameScr.needClanMemberRequest) {
								SocialRequests.requestClanMember(Session_ME.getInstance());
								GameScr.needClanMemberRequest = false;
							} else if (GameScr.indexMenu == 2
									&& Char.myClan != null && Char.myClan.items == null) {
								InventoryRequests.requestClanItem(Session_ME.getInstance());
							}
							if (GameScr.indexMenu == 3) {
								SocialRequests.requestClanLog(Session_ME.getInstance());
							}
							if (GameScr.indexMenu == 4) {
								InventoryRequests.requestClanItem(Session_ME.getInstance());
							}
							LayoutMetrics.setPopupSize(175, 200);
							updateClanCommands(gs);
						}

					}
					// The picker is a horizontal strip centred on pickerX and pickerY, with cells
					// pickerSize wide and a 5 px gap. With pickerSize 20 and pickerX 100, the
					// strip starts at 90, and a tap at x 140 gives 50/25 = 2. The range check
					// keeps the index within the item count.
					if (GameScr.indexMenu == 4) {
						int x = gs.pickerX - gs.pickerSize / 2;
						int y = gs.pickerY - gs.pickerSize / 2;
						int w = (gs.pickerSize + 5) * gs.pickerItems.size();
						int h = gs.pickerSize;
						if (GameCanvas.isPointerInRect(x, y, w, h)) {
							x = (GameCanvas.pointerX - x) / (gs.pickerSize + 5);
							if (x >= 0 && x < gs.pickerItems.size())
								gs.pickerIndex = (byte) x;
						}
					}
				}
				if (GameScr.isPaintItemInfo) {
					ScrollResult r = GameScr.scrInfo.updateScroll();
					if (r.isDowning || r.isFinish) {
						GameScr.indexRow = r.selected;
						GameScr.indexTitle = 1;
					}
					if (GameCanvas.isTouchSelectOnly)
						break touch;
				}
				if (GameScr.indexMenu == 2)
				{
					// Dragging on the items tab selects the item and immediately performs 1509,
					// the same action the tab-2 centre command carries.
					ScrollResult r = GameScr.scrMain.updateScroll();
					if (r.isDowning || r.isFinish) {
						GameScr.indexSelect = r.selected;
						GameScr.indexTitle = 1;
						ActionRouter.performAction(gs, 1509,
								null);
					}

				} else if (GameScr.indexMenu == 0
						&& GameCanvas.isPointerInRect(GameScr.popupX + 18, GameScr.popupY + 32, 5
						* GameScr.cellSize, GameScr.cellSize)
						&& GameCanvas.hasPointerEvent && GameCanvas.isPointerClick) {
					// A tap on the five-cell header row of tab 0 resets the selection to the
					// clan's own itemLevel.
					if (Char.myClan != null) {
						GameScr.indexSelect = Char.myClan.itemLevel;
						GameScr.indexTitle = 1;
					}
				} else if (GameScr.indexMenu == 0 || GameScr.indexMenu == 3)
				{
					if (!GameScr.isPaintItemInfo) {
						ScrollResult r = GameScr.scrMain.updateScroll();
						if (r.isDowning || r.isFinish) {
							GameScr.indexRow = r.selected;
							// Tab 0 puts body focus at 2, past the header row, and tab 3 puts it
							// at 1. When the drag finishes, the list snaps to the selected row.
							GameScr.indexTitle = GameScr.indexMenu == 0 ? 2
									: 1;
							if (r.isFinish) {
								GameScr.scrMain.moveTo(GameScr.indexRow
										* GameScr.scrMain.itemHeight);
							}
						}
					}
				} else if (GameScr.indexMenu == 1) {
					ScrollResult r;
					// The member list scrolls only when members are loaded, so an empty list never
					// produces a selected row.
					if (GameScr.vClan.size() != 0) {
						r = GameScr.scrMain.updateScroll();
						if (r.isDowning || r.isFinish) {
							GameScr.indexRow = r.selected;
							CommandBar.updateCommandForUI(gs);
						}
					}
				}
			}
			// Input is consumed every frame while the clan panel is open, so presses do not reach
			// other handlers.
			GameCanvas.clearKeyPressed();
			GameCanvas.clearKeyHold();
		}
	}
	/**
	 * Rebuilds the soft keys for the current clan tab. It leaves them untouched while item info is
	 * painted. Roles are read from ctypeClan: 4, 3 and 2 map to role labels 0, 1 and 2, each with
	 * action 14004.
	 */
	static void updateClanCommands (GameScr gs) {
		if (!GameScr.isPaintItemInfo) {
			gs.center = null;
			gs.left = null;

			if (GameScr.indexMenu == 0) {
				if (Char.getMyChar().ctypeClan == 4) {
					gs.left = new Command1(
							mResources.clanRoleLabels[0],
							14004);
				}
				if (Char.getMyChar().ctypeClan == 3) {
					gs.left = new Command1(
							mResources.clanRoleLabels[1],
							14004);
				}
				if (Char.getMyChar().ctypeClan == 2) {
					gs.left = new Command1(
							mResources.clanRoleLabels[2],
							14004);
				}
				// The centre command appears only when the character's clan name is non-empty.
				// Body focus at 1 gives select (140101), and any other focus gives option label 3
				// (14010).
				if (!Char.getMyChar().cClanName.equals("")) {
					if (GameScr.indexTitle == 1) {
						gs.center = new Command1(
								mResources.selectText,
								140101);
						return;
					} else {
						gs.center = new Command1(
								mResources.clanOptionLabels[3],
								14010);
					}
				}
			} else if (GameScr.indexMenu == 1) {
				// Commands appear only for a row within the member list. The left label follows
				// the role: roles 4 and 3 get their labels, and any other role gets label 4. The
				// centre view command (14006) carries the member's name. It is omitted for your
				// own name, or when member info is locked in mode 0.
				if (GameScr.vClan.size() > 0 && GameScr.indexRow >= 0
						&& GameScr.indexRow < GameScr.vClan.size()) {
					Member c = ClanActions.getSelectedMember();
					if (c == null)
						return;
					if (Char.getMyChar().ctypeClan == 4) {
						gs.left = new Command1(
								mResources.clanRoleLabels[0],
								14005);
					}
					if (Char.getMyChar().ctypeClan == 3) {
						gs.left = new Command1(
								mResources.clanRoleLabels[1],
								14005);
					}
					if (Char.getMyChar().ctypeClan != 4
							&& Char.getMyChar().ctypeClan != 3) {
						gs.left = new Command1(
								mResources.clanRoleLabels[4],
								14005);
					}
					if (!c.name
							.equals(Char.getMyChar().cName)
							&& !(GameScr.isMemberInfoLocked && gs.memberInfoMode == 0)) {
						gs.center = new Command1(
								mResources.viewText,
								14006,
								c.name);
					} else {
						return;
					}
				}
			} else if (GameScr.indexMenu == 2 && GameScr.indexTitle == 1) {
				// The items tab needs loaded clan items. On large touch screens no centre command
				// is made, and on non-touch screens its label is empty.
				if (Char.myClan == null || Char.myClan.items == null) {
					return;
				} else {
					gs.left = new Command1(mResources.viewText,
							1508);
					if (!GameCanvas.isTouchControlLargeScreen) {
						gs.center = new Command1(GameCanvas.isTouch ? mResources.selectText : "",
								1509);
					}
				}
			}
		}
	}
	/**
	 * Works only while the alert list is shown and no dialog is open. Keys 2 and 8 wrap indexRow
	 * over alertLines and consume the key. A touch drag also selects a row. Outside touch mode,
	 * row 0 of a type-2 chat tab offers a reply command.
	 */
	static void processAlertInput (GameScr gs) {
		if (GameScr.isPaintAlert) {
			if (GameCanvas.currentDialog == null) {
				boolean isChange = false;
				if (GameCanvas.keyPressed[8]) {
					GameScr.indexRow++;
					if (GameScr.indexRow >= gs.alertLines
							.size())
						GameScr.indexRow = 0;
					isChange = true;
				} else if (GameCanvas.keyPressed[2]) {
					GameScr.indexRow--;
					if (GameScr.indexRow < 0)
						GameScr.indexRow = gs.alertLines.size() - 1;
					isChange = true;
				}

				if (isChange) {
					GameScr.scrMain.moveTo(GameScr.indexRow
							* GameScr.scrMain.itemHeight);
					GameCanvas.clearKeyPressed();
					GameCanvas.clearKeyHold();
				}
				if (GameCanvas.isTouch) {
					ScrollResult r = GameScr.scrMain.updateScroll();
					if (r.isDowning || r.isFinish) {
						GameScr.indexRow = r.selected;
						isChange = true;
					}

				}
				if (GameScr.isPaintMessage && !GameCanvas.isTouch) {
					ChatTab chatTab = ChatManager.gI().getCurrentChatTab();
					if (chatTab.type == 2) {
						if (GameScr.indexRow == 0) {
							ChatTextField.gI().cmdChat = new Command1(
									mResources.replyText,
									120051,
									chatTab);
						}
					}
				}
				// Link and name commands are recomputed only when the selection changed this
				// frame, and only for a row that exists.
				if (!isChange)
					return;
				if (GameScr.indexRow < 0 || GameScr.indexRow >= gs.alertLines.size())
					return;
				String s = (String) gs.alertLines
						.elementAt(GameScr.indexRow);
				gs.selectedName = null;
				gs.selectedLink = null;
				gs.center = null;
				ChatTextField.gI().cmdChat = null;
				int pos = s.indexOf("http://");
				if (pos >= 0) {
					gs.selectedLink = s.substring(pos);
					gs.center = new Command1(
							mResources.openLinkText,
							12000);
					if (!GameCanvas.isTouch) ChatTextField.gI().cmdChat = new Command1(
							mResources.openLinkText, (IActionListener) null,
							12000, null);
					return;
				} else {
					pos = s.indexOf("@");
					if (pos >= 0) {
						// The first two characters are dropped, with Math.min guarding short
						// lines. The name then runs from after the next '@' to the following space
						// or the end. For "ab hello @Tom hi", the trimmed text is "hello @Tom hi",
						// '@' is at 6 and the space after it is at 10, giving "Tom".
						s = s.substring(Math.min(1 + 1, s.length())).trim();
						pos = s.indexOf("@");
						if (pos < 0)
							return;
						String h = s.substring(pos);
						int i = h.indexOf(" ");
						if (i <= 0)
							i = pos + h.length();
						else
							i += pos;
						gs.selectedName = s.substring(
								pos + 1, i);
						// An empty name, your own name, or the system name (whole or its first
						// five characters) yields no view command.
						if (gs.selectedName.equals("")
								|| gs.selectedName
										.equals(Char
												.getMyChar().cName)
								|| gs.selectedName
										.equals(mResources.systemName
												.substring(0, 5))
								|| gs.selectedName
										.equals(mResources.systemName)) {
							gs.selectedName = null;
							gs.center = null;
						} else {
							gs.center = new Command1(
									mResources.viewText,
									12009,
									gs.selectedName);
							if (!GameCanvas.isTouch) ChatTextField.gI().cmdChat = new Command1(
									mResources.viewText,
									(IActionListener) null,
									12009,
									gs.selectedName);
							return;
						}
					}
				}
			}
		}

	}
}
