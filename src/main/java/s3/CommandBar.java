/*
 * Turns key and touch input on the item panels of GameScr into cursor moves, then picks the
 * soft-key commands (screen.left, screen.center and sometimes screen.right) that match the focused
 * slot. The cursor is kept in static GameScr fields: indexMenu picks the tab, indexTitle the focus
 * level (0 is the tab row, 1 and 2 are areas inside the panel), indexSelect the slot and indexRow
 * the list row. updateCommandBar runs the key handling first, then the touch handling, then clears
 * the pressed-key state. Whenever it changes the cursor it calls updateCommandForUI, which starts
 * with empty left and center keys and fills them from the first isPaint flag that is set.
 * updateCommandForCharInfo does the same job for the character info panel, driven by indexMenu
 * alone.
 */
package s3;

/**
 * Cập nhật các nút lệnh (trái/giữa/phải) của các bảng giao diện trong {@link GameScr}.
 */
public final class CommandBar {

	/**
	 * Xử lý phím và chạm trên các bảng giao diện, rồi cập nhật các nút lệnh tương ứng.
	 */
	static void updateCommandBar(GameScr screen) {
		// Every step below, including the key clearing at the end, runs only while no dialog is
		// open and isPaintUI() reports a panel. Otherwise this method leaves the pressed-key state
		// untouched.
		if (GameCanvas.currentDialog == null && GameScr.isPaintUI()) {
			if (GameScr.indexTitle == 0) // tab
			{
				// While the tab row has focus, both soft keys are rebuilt from nothing on each
				// call. The checks below assign in sequence, so a later matching check replaces
				// the command an earlier one set.
				screen.center = null;
				screen.left = null;
				// When the lucky spin panel is shown, the tab row gets no commands and no key
				// handling in this branch.
				if (!GameScr.isPaintLuckySpin) {
					// At most one of three left commands is chosen here. The box panel gets a
					// different action id for tab 0 and tab 1 (any other tab leaves left null).
					// Otherwise the refine panel gets the empty-bag command on tab 1 while
					// refineState is 0. Otherwise, on tab 1, any panel absent from the long
					// negative list gets the default left command.
					if (GameScr.isPaintBox) {
						switch (GameScr.indexMenu) {
							case 0 :
							screen.left = new Command1(mResources.boxTabLabel, 11115);
							break;
							case 1 :
							screen.left = new Command1(mResources.boxTabLabel, 11116);
							break;
						}
					} else if (GameScr.indexMenu == 1 && GameScr.isPaintLuyenNgoc && screen.refineState == 0)
						screen.left = screen.cmdRefineBagEmpty;
					else if (GameScr.indexMenu == 1 && !GameScr.isPaintStore && !GameScr.isPaintEliteShop && !GameScr.isPaintUpPearl && !GameScr.isPaintLuyenThach && !GameScr.isPaintUpGrade && !GameScr.isPaintConvert && !GameScr.isPaintSplit && !GameScr.isPaintTinhluyen && !GameScr.isPaintTajimaDestroy && !GameScr.isPaintDichChuyen && !GameScr.isPaintLuyenNgoc && !GameScr.isPaintAuctionBuy && !GameScr.isPaintAuctionSale && !GameScr.isPaintKhamNgoc && !GameScr.isPaintGiaoDo && !GameScr.isPaintGotNgoc && !GameScr.isPaintThaoNgoc && !GameScr.isPaintGemPanel)
						screen.left = new Command1(mResources.defaultLeftLabel, 110221);
					// thach
					if (GameScr.isPaintLuyenThach && GameScr.indexMenu == 0) {
						// arrItemUpPeal holds the input slots here. countSad counts items with
						// template id 455 and countLit counts id 456. countFrag counts items whose
						// template type is 26, and cdHuman keeps the template id of such an item.
						int countSad = 0, countLit = 0, countFrag = 0, cdHuman = 0;
						// Null slots are skipped. A slot that matches none of the three tests is
						// ignored, so extra items do not block the check below.
						for (int i = 0; i < GameScr.arrItemUpPeal.length; i++) {
							if (GameScr.arrItemUpPeal[i] != null) {
								if (GameScr.arrItemUpPeal[i].template.id == 455)
									countSad++;
								else if (GameScr.arrItemUpPeal[i].template.id == 456)
									countLit++;
								else if (GameScr.arrItemUpPeal[i].template.type == 26) {
									countFrag++;
									// When several type-26 items are present, cdHuman ends with
									// the id of the last one scanned. The two mixed conditions
									// below also require countFrag == 1.
									cdHuman = GameScr.arrItemUpPeal[i].template.id;
								}
							}
						}
						// && binds tighter than ||, so this gives four alternatives: nine or more
						// 455s; nine or more 456s; cdHuman >= 10 with at least three 455s and
						// exactly one type-26 item; or cdHuman >= 11 with at least three 456s and
						// one type-26 item. Example: three 455s plus one type-26 item with id 10
						// make the third alternative true, giving execute 1600. The same item with
						// three 456s fails, because the fourth alternative needs an id of at least
						// 11.
						if (countSad >= 9 || countLit >= 9 || cdHuman >= 10 && countSad >= 3 && countFrag == 1
								|| cdHuman >= 11 && countLit >= 3 && countFrag == 1)
							screen.left = new Command1(mResources.executeLabel, 1600);
					}
					// ngoc trai
					if (GameScr.isPaintUpPearl && GameScr.indexMenu == 0) {
						// Execute is offered once at least two slots are filled. The loop stops at
						// the second item it finds. Example: slots [null, a, null, b] reach count
						// 2 at index 3.
						int count = 0;
						for (int i = 0; i < GameScr.arrItemUpPeal.length; i++) {
							if (GameScr.arrItemUpPeal[i] != null) {
								count++;
								if (count >= 2) {
									screen.left = new Command1(mResources.executeLabel, 11062);
									break;
								}
							}
						}
					}
					// nang cap vk
					if (GameScr.isPaintUpGrade && GameScr.indexMenu == 0 && GameScr.itemUpGrade != null) {
						// The condition above already requires itemUpGrade to be set. This loop
						// then needs at least one non-null entry in arrItemUpGrade. Center gets an
						// empty label with the same action 110981 as left, so either soft key
						// starts the same action.
						for (int i = 0; i < GameScr.arrItemUpGrade.length; i++) {
							if (GameScr.arrItemUpGrade[i] != null) {
								screen.center = new Command1("", 110981);
								screen.left = new Command1(mResources.executeLabel, 110981);
								break;
							}
						}
					}
					// giao vat pham
					if (GameScr.isPaintGiaoDo && GameScr.indexMenu == 0 && GameScr.itemUpGrade != null && GameScr.itemSplit != null) {
						// Same pattern as the upgrade panel, but both itemUpGrade and itemSplit
						// must be set. Both keys carry action 341.
						for (int i = 0; i < GameScr.arrItemUpGrade.length; i++) {
							if (GameScr.arrItemUpGrade[i] != null) {
								screen.center = new Command1("", 341);
								screen.left = new Command1(mResources.executeLabel, 341);
								break;
							}
						}
					}
					// auction
					if (GameScr.isPaintAuctionSale && GameScr.indexMenu == 0 && GameScr.itemSell != null && screen.tfAuctionPrice != null && !screen.tfAuctionPrice.getText().equals("") && Char.getMyChar().inv.xu >= 5000)
						screen.left = new Command1(mResources.auctionSellLabel, 15002);
					// Execute is set only when every entry of arrItemConvert is filled. Example: a
					// length-3 array [a, b, null] reaches the null at i = 2, clears left and
					// stops. [a, b, c] reaches the last index and sets 140131. An empty array runs
					// no iteration and leaves left as it was.
					if (GameScr.isPaintConvert) {
						if (GameScr.indexMenu == 0 && GameScr.indexTitle == 0) // tab
						{
							for (int i = 0; i < GameScr.arrItemConvert.length; i++) {
								if (GameScr.arrItemConvert[i] == null) {
									// Setting left to null here also drops any left command that
									// an earlier check made in this same call.
									screen.left = null;
									break;
								}
								if (i == GameScr.arrItemConvert.length - 1) {
									screen.left = new Command1(mResources.executeLabel, 140131);
								}
							}
						}
					}
					// cuong hoa
					if (GameScr.isPaintSplit && GameScr.indexMenu == 0 && GameScr.itemSplit != null && GameScr.itemSplit.upgrade > 0)
						screen.left = new Command1(mResources.executeLabel, 11105);
					// luyen ngoc
					if (GameScr.isPaintLuyenNgoc && GameScr.indexMenu == 0) {
						// refineEndTime is compared with currentTimeMillis() / 1000, so it is
						// measured in whole seconds. Example: refineEndTime 1000 with the clock at
						// 1000.4 s gives 1000 - 1000 = 0, so the finish command appears. Any other
						// refineState leaves left unchanged.
						if (screen.refineState == 0)
							screen.left = screen.cmdRefineStart;
						else if (screen.refineState == 1 && screen.refineCount > 0 && screen.refineEndTime - System.currentTimeMillis() / 1000 <= 0)
							screen.left = screen.cmdRefineFinish;
					}
					// The down key moves focus into the panel: indexTitle 1, first slot, no list
					// row, and both scroll views reset. updateCommandForUI then clears the
					// commands built above and picks the ones for slot 0.
					if (GameCanvas.keyPressedStates[8]) // focus o nua duoi
					{
						GameScr.indexTitle = 1; // focus
						GameScr.indexSelect = 0;
						GameScr.indexRow = -1;
						GameScr.scrMain.clear();
						GameScr.scrInfo.clear();
						updateCommandForUI(screen);
					}
					// The left key steps to the previous tab, and the wrap rules depend on the
					// panel. Auction buy wraps to its last tab and re-requests the listing. Elite
					// shop and auto have a single tab, so they are pinned to 0. Store wraps over
					// storeTabs, and every other panel wraps over tabs 0 and 1. Example: a store
					// with 4 tabs on tab 0 goes 0 → -1 → 3.
					if (GameCanvas.keyPressedStates[4]) // left
					{
						GameScr.indexSelect = 0;
						GameScr.indexRow = -1;
						GameScr.indexMenu--;
						GameScr.scrMain.clear();
						GameScr.scrInfo.clear();
						if (GameScr.isPaintAuctionBuy) {
							if (GameScr.indexMenu < 0)
								GameScr.indexMenu = mResources.auctionTabs.length - 1;
							// Auction buy asks for the new tab's listing through
							// QuestRequests.menu, passing the new indexMenu. It then drops the
							// cached stands and sets indexSelect to -1, so updateCommandForUI
							// returns early with no commands.
							QuestRequests.menu(Session_ME.getInstance(), 28, 0, GameScr.indexMenu);
							GameScr.arrItemStands = null;
							GameScr.indexSelect = -1;
						} else if (GameScr.isPaintEliteShop || GameScr.isPaintAuto) {
							GameScr.indexMenu = 0;
						} else if (GameScr.indexMenu < 0) {
							if (GameScr.isPaintStore)
								GameScr.indexMenu = mResources.storeTabs.length - 1;
							else
								GameScr.indexMenu = 1;
						}
						// The commands stay empty after a tab change until the checks above run
						// again on a later call.
						screen.center = null;
						screen.left = null;
						// updateStoreTab refreshes the store contents only after indexMenu has
						// been wrapped into range.
						if (GameScr.isPaintStore)
							GameScr.updateStoreTab();
						// The elite shop item list is requested only while it is still null and
						// tab 0 is shown. Request type 35 is the same id that updateCommandForUI
						// passes to ItemFocus.getItemFocus for the elite shop.
						if (GameScr.isPaintEliteShop && GameScr.arrItemElites == null && GameScr.indexMenu == 0)
							InventoryRequests.requestItem(Session_ME.getInstance(), 35);
					}
					// This mirrors the left key. The ternary picks the upper bound:
					// storeTabs.length - 1 for the store, otherwise 1. Example: a non-store panel
					// on tab 1 goes to 2, which is above 1, so it wraps to 0.
					if (GameCanvas.keyPressedStates[6]) // right
					{
						GameScr.indexSelect = 0;
						GameScr.indexRow = -1;
						GameScr.indexMenu++;
						GameScr.scrMain.clear();
						GameScr.scrInfo.clear();
						if (GameScr.isPaintAuctionBuy) {
							if (GameScr.indexMenu > mResources.auctionTabs.length - 1)
								GameScr.indexMenu = 0;
							QuestRequests.menu(Session_ME.getInstance(), 28, 0, GameScr.indexMenu);
							GameScr.arrItemStands = null;
							GameScr.indexSelect = -1;
						} else if (GameScr.isPaintEliteShop || GameScr.isPaintAuto) {
							GameScr.indexMenu = 0;
						} else if (GameScr.isPaintStore ? GameScr.indexMenu > mResources.storeTabs.length - 1 : GameScr.indexMenu > 1)
							GameScr.indexMenu = 0;
						screen.center = null;
						screen.left = null;
						if (GameScr.isPaintStore)
							GameScr.updateStoreTab();
						if (GameScr.isPaintEliteShop && GameScr.arrItemElites == null && GameScr.indexMenu == 0)
							InventoryRequests.requestItem(Session_ME.getInstance(), 35);
					}
				}
			} else if (GameScr.indexTitle > 0) // panel
			{
				// The item info view moves indexRow through rowCount rows with wraparound. scrInfo
				// scrolls to the row top at indexRow * itemHeight. Example: with rowCount 5,
				// pressing up on row 0 gives -1 → 4, then moveTo(4 * itemHeight).
				if (GameScr.isPaintItemInfo) {
					if (GameCanvas.keyPressedStates[2]) // up
					{
						GameScr.indexRow--;
						if (GameScr.indexRow < 0)
							GameScr.indexRow = GameScr.rowCount - 1;
						GameScr.scrInfo.moveTo(GameScr.indexRow * GameScr.scrInfo.itemHeight);
					} else if (GameCanvas.keyPressedStates[8]) // down
					{
						GameScr.indexRow++;
						if (GameScr.indexRow >= GameScr.rowCount)
							GameScr.indexRow = 0;
						GameScr.scrInfo.moveTo(GameScr.indexRow * GameScr.scrInfo.itemHeight);
					}
				} else {
					// The auto panel lets indexRow run from 0 to rowCount inclusive. Up wraps to
					// rowCount and down wraps only after passing rowCount, one row more than the
					// item info view allows.
					if (GameScr.isPaintAuto) {
						if (GameCanvas.keyPressedStates[2]) // up
						{
							GameScr.indexRow--;
							if (GameScr.indexRow < 0)
								GameScr.indexRow = GameScr.rowCount;
							GameScr.scrMain.moveTo(GameScr.indexRow * GameScr.scrMain.itemHeight);
						} else if (GameCanvas.keyPressedStates[4]) // left
						{
							// The left key lowers the value of the selected auto row. Rows 0 and 1
							// step by 10 above 10 and by 1 at or below 10, with a floor of 1.
							// Example: 15 → 5 → 4, and 1 → 0, which is raised back to 1.
							if (GameScr.indexRow == 0) {
								if (Char.autoRow0Value <= 10) {
									Char.autoRow0Value--;
									if (Char.autoRow0Value <= 0)
										Char.autoRow0Value = 1;
								} else
									Char.autoRow0Value -= 10;
							} else if (GameScr.indexRow == 1) {
								if (Char.autoRow1Value <= 10) {
									Char.autoRow1Value--;
									if (Char.autoRow1Value <= 0)
										Char.autoRow1Value = 1;
								} else
									Char.autoRow1Value -= 10;
							} else if (GameScr.indexRow == 2) {
								// The other rows use their own steps and floors. Row 2 steps by 10
								// and row 7 by 20, both with a floor of 1. Row 8 steps by 1 with a
								// floor of 1, row 9 by 1 with a floor of 4, and row 10 by 10 with
								// a floor of 1. Rows not listed ignore left and right.
								Char.autoRow2Value -= 10;
								if (Char.autoRow2Value <= 0) {
									Char.autoRow2Value = 1;
								}
							} else if (GameScr.indexRow == 7) {
								Char.autoRow7Value -= 20;
								if (Char.autoRow7Value <= 0) {
									Char.autoRow7Value = 1;
								}
							} else if (GameScr.indexRow == 8) {
								Char.autoRow8Value--;
								if (Char.autoRow8Value <= 0) {
									Char.autoRow8Value = 1;
								}
							} else if (GameScr.indexRow == 9) {
								Char.autoRow9Value--;
								if (Char.autoRow9Value <= 4) {
									Char.autoRow9Value = 4;
								}
							} else if (GameScr.indexRow == 10) {
								Char.autoRow10Value -= 10;
								if (Char.autoRow10Value <= 0) {
									Char.autoRow10Value = 1;
								}
							}
						} else if (GameCanvas.keyPressedStates[6]) // right
						{
							// The right key on rows 0 and 1 adds 10 while the value is below 90,
							// then 1 at a time, capped at 99. Example: 85 → 95 → 96, and 99 → 100,
							// which is lowered to 99. Starting from 1 the sequence is 11, 21, …
							// 91, 92.
							if (GameScr.indexRow == 0) {
								if (Char.autoRow0Value >= 90) {
									Char.autoRow0Value++;
									if (Char.autoRow0Value >= 100)
										Char.autoRow0Value = 99;
								} else
									Char.autoRow0Value += 10;
							} else if (GameScr.indexRow == 1) {
								if (Char.autoRow1Value >= 90) {
									Char.autoRow1Value++;
									if (Char.autoRow1Value >= 100)
										Char.autoRow1Value = 99;
								} else
									Char.autoRow1Value += 10;
							} else if (GameScr.indexRow == 2) {
								// Rows 2, 7 and 10 jump from 1 straight to 10, then step by 10, 20
								// and 10 up to a cap of 70. Example for row 7: 1 → 10 → 30 → 50 →
								// 70, then 90 is lowered to 70. Pressing left then gives 50, 30,
								// 10, and -10 is raised to 1.
								if (Char.autoRow2Value == 1)
									Char.autoRow2Value = 10;
								else {
									Char.autoRow2Value += 10;
									if (Char.autoRow2Value > 70) {
										Char.autoRow2Value = 70;
									}
								}
							} else if (GameScr.indexRow == 7) {
								if (Char.autoRow7Value == 1)
									Char.autoRow7Value = 10;
								else {
									Char.autoRow7Value += 20;
									if (Char.autoRow7Value > 70) {
										Char.autoRow7Value = 70;
									}
								}
							} else if (GameScr.indexRow == 8) {
								// Row 8 is limited to the range 1..7 and row 9 to 4..12 (the
								// floors are set in the left-key code above).
								Char.autoRow8Value++;
								if (Char.autoRow8Value > 7) {
									Char.autoRow8Value = 7;
								}
							} else if (GameScr.indexRow == 9) {
								Char.autoRow9Value++;
								if (Char.autoRow9Value > 12) {
									Char.autoRow9Value = 12;
								}
							} else if (GameScr.indexRow == 10) {
								if (Char.autoRow10Value == 1)
									Char.autoRow10Value = 10;
								else {
									Char.autoRow10Value += 10;
									if (Char.autoRow10Value > 70) {
										Char.autoRow10Value = 70;
									}
								}
							}
						} else if (GameCanvas.keyPressedStates[8]) // down
						{
							GameScr.indexRow++;
							if (GameScr.indexRow > GameScr.rowCount)
								GameScr.indexRow = 0;
							GameScr.scrMain.moveTo(GameScr.indexRow * GameScr.scrMain.itemHeight);
						}
						// The shared slot-grid handling further down also reads these keys.
						// Clearing them here in keypad mode stops it from acting on the same
						// press. On touch devices the keys are not cleared here, so that handling
						// still sees them.
						if (!GameCanvas.isTouch) {
							GameCanvas.clearKeyPressed();
							GameCanvas.clearKeyHold();
						}
					} else if (GameScr.isPaintLuyenNgoc && GameScr.indexMenu == 0) {
						// Tab 0 of the refine panel has two 3-wide, 4-tall grids: indexTitle 1 is
						// the left grid and 2 the right grid, with cells 0..11. The right key on
						// the left grid's right edge (2, 5, 8, 11) jumps to the first cell of the
						// same row in the right grid (0, 3, 6, 9). Example: cell 5 → right grid
						// cell 3.
						if (GameScr.indexTitle == 1) {
							if (GameCanvas.keyPressedStates[4]) // left
							{
								GameScr.indexSelect--;
								if (GameScr.indexSelect < 0)
									GameScr.indexSelect = 11;
								screen.center = null;
								screen.left = null;
								updateCommandForUI(screen);
							} else if (GameCanvas.keyPressedStates[6]) // right
							{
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
									GameScr.indexSelect++;
									if (GameScr.indexSelect >= 12)
										GameScr.indexSelect = 0;
								}
								screen.center = null;
								screen.left = null;
								updateCommandForUI(screen);
							} else if (GameCanvas.keyPressedStates[8]) // down
							{
								// Down moves one row (3 cells) only if the result stays within 11,
								// and up from the top row (0..2) returns to the tab row. Example:
								// 7 → 10, and from 10 the target 13 is out of range, so the cursor
								// stays on 10.
								if (GameScr.indexSelect + 3 <= 11)
									GameScr.indexSelect += 3;
								screen.center = null;
								screen.left = null;
								updateCommandForUI(screen);
							} else if (GameCanvas.keyPressedStates[2]) // up
							{
								if (GameScr.indexSelect >= 0 && GameScr.indexSelect < 3) {
									GameScr.indexTitle = 0;
									GameScr.indexSelect = 0;
								} else if (GameScr.indexSelect - 3 >= 0)
									GameScr.indexSelect -= 3;
								screen.center = null;
								screen.left = null;
								updateCommandForUI(screen);
							}
						} else if (GameScr.indexTitle == 2) {
							// In the right grid, left from the first column jumps back to the left
							// grid's last column on the same row. Right never crosses back: it
							// increments and wraps from 11 to 0, so cell 2 moves on to cell 3 on
							// the next row.
							if (GameCanvas.keyPressedStates[4]) // left
							{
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
									GameScr.indexSelect--;
									if (GameScr.indexSelect < 0)
										GameScr.indexSelect = 11;
								}
								screen.center = null;
								screen.left = null;
								updateCommandForUI(screen);
							} else if (GameCanvas.keyPressedStates[6]) // right
							{
								GameScr.indexSelect++;
								if (GameScr.indexSelect >= 12)
									GameScr.indexSelect = 0;
								screen.center = null;
								screen.left = null;
								updateCommandForUI(screen);
							} else if (GameCanvas.keyPressedStates[8]) // down
							{
								if (GameScr.indexSelect + 3 <= 11)
									GameScr.indexSelect += 3;
								screen.center = null;
								screen.left = null;
								updateCommandForUI(screen);
							} else if (GameCanvas.keyPressedStates[2]) // up
							{
								if (GameScr.indexSelect >= 0 && GameScr.indexSelect < 3) {
									GameScr.indexTitle = 0;
									GameScr.indexSelect = 0;
								} else if (GameScr.indexSelect - 3 >= 0)
									GameScr.indexSelect -= 3;
								screen.center = null;
								screen.left = null;
								updateCommandForUI(screen);
							}
						}
						if (!GameCanvas.isTouch) {
							GameCanvas.clearKeyPressed();
							GameCanvas.clearKeyHold();
						}
					} else if (GameScr.isPaintLuckySpin) {
						// The lucky spin uses a 3x3 grid, cells 0..8. Left and right wrap over the
						// whole grid, while up and down move 3 cells and stay put at the edges.
						// Example: 7 down targets 10, which is not below 9, so the cursor stays on
						// 7.
						if (GameCanvas.keyPressedStates[4]) // left
						{
							GameScr.indexSelect--;
							if (GameScr.indexSelect < 0)
								GameScr.indexSelect = 8;
						} else if (GameCanvas.keyPressedStates[6]) // right
						{
							GameScr.indexSelect++;
							if (GameScr.indexSelect > 8)
								GameScr.indexSelect = 0;
						} else if (GameCanvas.keyPressedStates[8]) // down
						{
							if (GameScr.indexSelect + 3 < 9)
								GameScr.indexSelect += 3;
						} else if (GameCanvas.keyPressedStates[2]) // up
						{
							if (GameScr.indexSelect - 3 >= 0)
								GameScr.indexSelect -= 3;
						}
						if (!GameCanvas.isTouch) {
							GameCanvas.clearKeyPressed();
							GameCanvas.clearKeyHold();
						}
					} else if (GameScr.isPaintAuctionSale && GameScr.indexMenu == 0) {
						// On the sale tab, up and down step indexTitle within 0..2. Touch handling
						// sets 1 for the item slot and 2 for the price field, and
						// updateCommandForUI focuses tfAuctionPrice when it is 2. The keys are not
						// cleared here, so the grid handling below also sees them.
						if (GameCanvas.keyPressedStates[2]) // up
						{
							GameScr.indexTitle--;
							if (GameScr.indexTitle < 0)
								GameScr.indexTitle = 0;
						} else if (GameCanvas.keyPressedStates[8]) // down
						{
							GameScr.indexTitle++;
							if (GameScr.indexTitle > 2)
								GameScr.indexTitle = 2;
						}
						updateCommandForUI(screen);
					} else if (GameScr.isPaintAuctionBuy) {
						// The stand list moves 5 entries on left and right and 1 on up and down.
						// The list scrolls to indexSelect * itemHeight. Example: with 12 stands,
						// right from 9 gives 14, which wraps to 0, and left from 2 gives -3 → 11.
						// Keys are cleared at the end of this branch even on touch devices.
						if (GameCanvas.keyPressedStates[4]) // left
						{
							if (GameScr.arrItemStands != null) {
								GameScr.indexSelect -= 5;
								if (GameScr.indexSelect < 0)
									GameScr.indexSelect = GameScr.arrItemStands.length - 1;
								GameScr.scrMain.moveTo(GameScr.indexSelect * GameScr.scrMain.itemHeight);
								updateCommandForUI(screen);
							}
						} else if (GameCanvas.keyPressedStates[6]) // right
						{
							if (GameScr.arrItemStands != null) {
								GameScr.indexSelect += 5;
								if (GameScr.indexSelect >= GameScr.arrItemStands.length)
									GameScr.indexSelect = 0;
								GameScr.scrMain.moveTo(GameScr.indexSelect * GameScr.scrMain.itemHeight);
								updateCommandForUI(screen);
							}
						} else if (GameCanvas.keyPressedStates[8]) // down
						{
							if (GameScr.arrItemStands != null) {
								GameScr.indexSelect++;
								if (GameScr.indexSelect >= GameScr.arrItemStands.length)
									GameScr.indexSelect = 0;
								GameScr.scrMain.moveTo(GameScr.indexSelect * GameScr.scrMain.itemHeight);
								updateCommandForUI(screen);
							}
						} else if (GameCanvas.keyPressedStates[2]) // up
						{
							if (GameScr.arrItemStands != null) {
								GameScr.indexSelect--;
								// Moving up past the first stand returns focus to the tab row.
								// indexSelect stays at -1, so updateCommandForUI clears both keys
								// and returns early.
								if (GameScr.indexSelect < 0)
									GameScr.indexTitle = 0;
								GameScr.scrMain.moveTo(GameScr.indexSelect * GameScr.scrMain.itemHeight);
								updateCommandForUI(screen);
							}
						}
						GameCanvas.clearKeyPressed();
						GameCanvas.clearKeyHold();
					} else if ((GameScr.isPaintGotNgoc || GameScr.isPaintGiaoDo || GameScr.isPaintUpGrade || GameScr.isPaintConvert)
							&& GameScr.indexTitle == 1 && GameScr.indexMenu == 0) {
						// These panels have a two-slot row at indexTitle 1 (indexSelect 0 or 1):
						// left and right swap between the two slots, down enters the grid at
						// indexTitle 2, and up goes back to the tab row.
						if (GameCanvas.keyPressedStates[4]) // left
						{
							GameScr.indexSelect--;
							if (GameScr.indexSelect < 0)
								GameScr.indexSelect = 1;
							screen.center = null;
							screen.left = null;
							updateCommandForUI(screen);
						} else if (GameCanvas.keyPressedStates[6]) // right
						{
							GameScr.indexSelect++;
							if (GameScr.indexSelect > 1)
								GameScr.indexSelect = 0;
							screen.center = null;
							screen.left = null;
							updateCommandForUI(screen);
						} else if (GameCanvas.keyPressedStates[8]) // down
						{
							GameScr.indexTitle = 2;
							GameScr.indexSelect = 0;
							screen.center = null;
							screen.left = null;
							updateCommandForUI(screen);
						} else if (GameCanvas.keyPressedStates[2]) // up
						{
							GameScr.indexTitle = 0;
							GameScr.indexSelect = 0;
							screen.center = null;
							screen.left = null;
							updateCommandForUI(screen);
						}
						if (!GameCanvas.isTouch) {
							GameCanvas.clearKeyPressed();
							GameCanvas.clearKeyHold();
						}
					} else if ((GameScr.isPaintSplit || GameScr.isPaintTinhluyen || GameScr.isPaintTajimaDestroy || GameScr.isPaintDichChuyen || GameScr.isPaintKhamNgoc) && GameScr.indexTitle == 1
							&& GameScr.indexMenu == 0) {
						// These panels have a single slot at indexTitle 1, so only down (into the
						// grid at indexTitle 2) and up (to the tab row) leave it. Keys are cleared
						// unconditionally after this branch.
						if (GameCanvas.keyPressedStates[8]) // focus o nua duoi
						{
							GameScr.indexTitle = 2; // focus
							GameScr.indexSelect = 0;
							screen.center = null;
							screen.left = null;
							updateCommandForUI(screen);
						} else if (GameCanvas.keyPressedStates[2]) // len
						{
							GameScr.indexTitle = 0; // focus
							GameScr.indexSelect = 0;
							screen.center = null;
							screen.left = null;
							updateCommandForUI(screen);
						}
						GameCanvas.clearKeyPressed();
						GameCanvas.clearKeyHold();
					} else if ((GameScr.isPaintThaoNgoc || GameScr.isPaintGemPanel) && GameScr.indexMenu == 0) {
						if (GameCanvas.keyPressedStates[2]) // up
						{
							GameScr.indexTitle--;
							if (GameScr.indexTitle < 0)
								GameScr.indexTitle = 0;
						} else if (GameCanvas.keyPressedStates[8]) // down
						{
							GameScr.indexTitle++;
							if (GameScr.indexTitle > 1)
								GameScr.indexTitle = 1;
						}
						updateCommandForUI(screen);
					}
					// This grid handling runs for whichever panel has focus, unless an earlier
					// branch cleared the keys. Cells are laid out itemsPerRow to a row, and each
					// move scrolls to row indexSelect / itemsPerRow. Example: with itemsPerRow 6
					// and maxSize 30, left from 0 gives -1 → 29, which is row 4, so moveTo(4 *
					// itemHeight).
					int maxSize = ItemFocus.getDisplayedSlotCount();
					if (GameCanvas.keyPressedStates[4]) // left
					{
						GameScr.indexSelect--;
						if (GameScr.indexSelect < 0)
							GameScr.indexSelect = maxSize - 1;
						screen.center = null;
						screen.left = null;
						updateCommandForUI(screen);
						GameScr.scrMain.moveTo(GameScr.indexSelect / GameScr.itemsPerRow * GameScr.scrMain.itemHeight);
					} else if (GameCanvas.keyPressedStates[6]) // right
					{
						GameScr.indexSelect++;
						if (GameScr.indexSelect >= maxSize)
							GameScr.indexSelect = 0;
						screen.center = null;
						screen.left = null;
						updateCommandForUI(screen);
						GameScr.scrMain.moveTo(GameScr.indexSelect / GameScr.itemsPerRow * GameScr.scrMain.itemHeight);
					} else if (GameCanvas.keyPressedStates[8]) // down
					{
						// Down moves only when the target cell exists, so a short last row is not
						// entered. Example: maxSize 20, itemsPerRow 6, cell 15 → 21 is above 19,
						// so the cursor stays on 15.
						if (GameScr.indexSelect + GameScr.itemsPerRow <= maxSize - 1)
							GameScr.indexSelect += GameScr.itemsPerRow;
						screen.center = null;
						screen.left = null;
						updateCommandForUI(screen);
						GameScr.scrMain.moveTo(GameScr.indexSelect / GameScr.itemsPerRow * GameScr.scrMain.itemHeight);
					} else if (GameCanvas.keyPressedStates[2]) // up
					{
						// Up from the first grid row normally returns to the tab row. On tab 0,
						// these panels go back to the slot area at indexTitle 1 instead, because
						// their grid is indexTitle 2.
						if (GameScr.indexSelect >= 0 && GameScr.indexSelect < GameScr.itemsPerRow) {
							GameScr.indexTitle = 0;
							GameScr.indexSelect = 0;
							if (GameScr.isPaintGiaoDo || GameScr.isPaintUpGrade || GameScr.isPaintSplit || GameScr.isPaintTinhluyen || GameScr.isPaintTajimaDestroy || GameScr.isPaintDichChuyen || GameScr.isPaintConvert || GameScr.isPaintKhamNgoc) {
								if (GameScr.indexMenu == 0)
									GameScr.indexTitle = 1;
							}
						} else if (GameScr.indexSelect - GameScr.itemsPerRow >= 0)
							GameScr.indexSelect -= GameScr.itemsPerRow;
						screen.center = null;
						screen.left = null;
						updateCommandForUI(screen);
						GameScr.scrMain.moveTo(GameScr.indexSelect / GameScr.itemsPerRow * GameScr.scrMain.itemHeight);
					}
				}
			}
			// Touch handling runs only in touch mode with no open menu and no dialog. break
			// touchInput skips the rest of this block but still reaches the key clearing below it.
			touchInput: if (GameCanvas.isTouch && !GameCanvas.menu.showMenu && GameCanvas.currentDialog == null) {
				// thanh tab
				if (GameCanvas.isPointerDown && GameCanvas.isPointerHoldIn(GameScr.popupX, GameScr.popupY, GameScr.popupW, screen.tabHeight) && (!GameScr.isPaintItemInfo || (GameCanvas.screenWidth >= 320))) {
					if (GameCanvas.isPointerClick) {
						// Two 60x40 arrows sit 80 pixels left of and 10 pixels right of gW2.
						// Tapping them steps indexMenu down or up, before the wrap rules below.
						if (GameCanvas.isPointerHoldIn(GameScr.gW2 - 80, GameScr.popupY + 5, 60, 40)) {
							GameScr.indexSelect = 0;
							GameScr.indexMenu--;
							updateCommandForUI(screen);
						}
						if (GameCanvas.isPointerHoldIn(GameScr.gW2 + 10, GameScr.popupY + 5, 60, 40)) {
							GameScr.indexSelect = 0;
							GameScr.indexMenu++;
							updateCommandForUI(screen);
						}
						// Focus returns to the tab row on any click inside the bar, even when
						// neither arrow was hit.
						GameScr.indexTitle = 0;
						if (!GameScr.isPaintUI()) {
							if (GameScr.indexMenu < 0)
								GameScr.indexMenu = mResources.infoTabs.length - 1;
							if (GameScr.indexMenu > mResources.infoTabs.length - 1)
								GameScr.indexMenu = 0;
						} else {
							// These wrap rules match the key handling. Store wraps over storeTabs
							// and refreshes its tab. Auction buy wraps over auctionTabs,
							// re-requests the listing and clears the selection. Elite shop and
							// auto stay on 0. Every other panel wraps over 0..1.
							if (GameScr.isPaintStore) {
								if (GameScr.indexMenu < 0)
									GameScr.indexMenu = mResources.storeTabs.length - 1;
								else if (GameScr.indexMenu > mResources.storeTabs.length - 1)
									GameScr.indexMenu = 0;
								GameScr.updateStoreTab();
							} else if (GameScr.isPaintAuctionBuy) {
								if (GameScr.indexMenu < 0)
									GameScr.indexMenu = mResources.auctionTabs.length - 1;
								else if (GameScr.indexMenu > mResources.auctionTabs.length - 1)
									GameScr.indexMenu = 0;
								QuestRequests.menu(Session_ME.getInstance(), 28, 0, GameScr.indexMenu);
								GameScr.indexSelect = -1;
							} else if (GameScr.isPaintEliteShop || GameScr.isPaintAuto)
								GameScr.indexMenu = 0;
							else {
								if (GameScr.indexMenu < 0)
									GameScr.indexMenu = 1;
								else if (GameScr.indexMenu > 1)
									GameScr.indexMenu = 0;
							}
							if (GameScr.isPaintEliteShop)
								GameScr.indexMenu = 0;
						}
						// Changing tabs by touch always hides item info and resets the main scroll
						// view.
						GameScr.isPaintItemInfo = false;
						GameScr.scrMain.clear();
					}
				}
				// item info
				if (GameScr.isPaintItemInfo) {
					// While item info is shown, a press or a finished scroll in scrInfo selects
					// that row and focuses the panel. Unless touch control is in large-screen
					// mode, nothing else in the panel reacts to touch.
					ScrollResult sr = GameScr.scrInfo.updateTouch();
					if (sr.isDowning || sr.isFinish) {
						GameScr.indexRow = sr.selected;
						GameScr.indexTitle = 1;
					}
					if (!GameCanvas.isTouchControlLargeScreen)
						break touchInput;
				}
				if (GameScr.isPaintAuto) {
					// In the auto panel, a touched list entry becomes indexRow with focus at level
					// 1.
					ScrollResult sr = GameScr.scrMain.updateTouch();
					if (sr.isFinish || sr.isDowning) {
						if (GameScr.indexSelect != sr.selected) {
							GameScr.indexTitle = 1;
							GameScr.indexRow = sr.selected;
							updateCommandForUI(screen);
						}
					}
					// Each checkbox is a 16x16 box at scrMain.x + 16, tested in scroll
					// coordinates. Row n sits at y + 5 + 30n; for example, the food toggle is row
					// 3 at y + 95. A click flips the matching Char flag and resets
					// isPointerPressed.
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 5), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.timeStartBlink = !Char.timeStartBlink;
						// When autoLimitMode is 1, the first three toggles are forced back to
						// false and an info message is shown, so in that mode these options can
						// only be off.
						if (GameScr.autoLimitMode == 1) {
							Char.timeStartBlink = false;
							InfoMe.addInfo(mResources.autoRestrictedMsg, 20, mFont.tahoma_7_yellow);
						}
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 35), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.isAHP = !Char.isAHP;
						if (GameScr.autoLimitMode == 1) {
							Char.isAHP = false;
							InfoMe.addInfo(mResources.autoRestrictedMsg, 20, mFont.tahoma_7_yellow);
						}
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 65), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.isAMP = !Char.isAMP;
						if (GameScr.autoLimitMode == 1) {
							Char.isAMP = false;
							InfoMe.addInfo(mResources.autoRestrictedMsg, 20, mFont.tahoma_7_yellow);
						}
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 95), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.isAFood = !Char.isAFood;
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 125), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.isABuff = !Char.isABuff;
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 155), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.isAResuscitate = !Char.isAResuscitate;
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 185), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.isAPickYen = !Char.isAPickYen;
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 215), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.isAPickYHM = !Char.isAPickYHM;
						GameCanvas.isPointerPressed = false;
						// Turning on isAPickYHM, isAPickYHMS or autoRow9 and autoRow11 to
						// autoRow15 switches autoRow16Enabled off. Turning autoRow16 on clears
						// autoRow9, both pick flags and autoRow11 to autoRow13, but leaves
						// autoRow14 and autoRow15 as they are.
						if (Char.isAPickYHM)
							Char.autoRow16Enabled = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 245), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.isAPickYHMS = !Char.isAPickYHMS;
						GameCanvas.isPointerPressed = false;
						if (Char.isAPickYHMS)
							Char.autoRow16Enabled = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 275), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow9Enabled = !Char.autoRow9Enabled;
						GameCanvas.isPointerPressed = false;
						if (Char.autoRow9Enabled)
							Char.autoRow16Enabled = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 305), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow10Enabled = !Char.autoRow10Enabled;
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 335), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow11Enabled = !Char.autoRow11Enabled;
						GameCanvas.isPointerPressed = false;
						if (Char.autoRow11Enabled)
							Char.autoRow16Enabled = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 365), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow12Enabled = !Char.autoRow12Enabled;
						GameCanvas.isPointerPressed = false;
						if (Char.autoRow12Enabled)
							Char.autoRow16Enabled = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 395), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow13Enabled = !Char.autoRow13Enabled;
						GameCanvas.isPointerPressed = false;
						if (Char.autoRow13Enabled)
							Char.autoRow16Enabled = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 425), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow14Enabled = !Char.autoRow14Enabled;
						GameCanvas.isPointerPressed = false;
						if (Char.autoRow14Enabled)
							Char.autoRow16Enabled = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 455), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow15Enabled = !Char.autoRow15Enabled;
						GameCanvas.isPointerPressed = false;
						if (Char.autoRow15Enabled)
							Char.autoRow16Enabled = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 485), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow16Enabled = !Char.autoRow16Enabled;
						GameCanvas.isPointerPressed = false;
						if (Char.autoRow16Enabled) {
							Char.autoRow9Enabled = false;
							Char.isAPickYHMS = false;
							Char.isAPickYHM = false;
							Char.autoRow11Enabled = false;
							Char.autoRow12Enabled = false;
							Char.autoRow13Enabled = false;
						}
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 515), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow17Enabled = !Char.autoRow17Enabled;
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 545), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow18Enabled = !Char.autoRow18Enabled;
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 575), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow19Enabled = !Char.autoRow19Enabled;
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 605), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow20Enabled = !Char.autoRow20Enabled;
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 635), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow21Enabled = !Char.autoRow21Enabled;
						// updateAutoRow21 is called after the flag has been flipped, so it reads
						// the new value.
						Char.updateAutoRow21();
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 665), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow22Enabled = !Char.autoRow22Enabled;
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 695), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow23Enabled = !Char.autoRow23Enabled;
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 725), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow24Enabled = !Char.autoRow24Enabled;
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 755), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow25Enabled = !Char.autoRow25Enabled;
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 785), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow26Enabled = !Char.autoRow26Enabled;
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 815), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow27Enabled = !Char.autoRow27Enabled;
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 845), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow28Enabled = !Char.autoRow28Enabled;
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 875), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow29Enabled = !Char.autoRow29Enabled;
						GameCanvas.isPointerPressed = false;
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 16), (GameScr.scrMain.y + 905), 16, 16, GameScr.scrMain) && GameCanvas.isPointerClick) {
						Char.autoRow30Enabled = !Char.autoRow30Enabled;
						GameCanvas.isPointerPressed = false;
					}
					// The 30x20 value buttons at scrMain.x + 131 sit beside their rows, 3 pixels
					// above each checkbox offset. Each responds only when its row's flag is on.
					// The first two open the numeric input dialog, with action 1511 or 1512
					// attached to the OK command.
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 131), (GameScr.scrMain.y + 2), 30, 20, GameScr.scrMain) && GameCanvas.isPointerClick) {
						if (Char.timeStartBlink) {
							GameCanvas.inputDlg.show(mResources.autoInputTitle, new Command1(mResources.okLabel, 1511), 1);
							GameCanvas.isPointerPressed = false;
						}
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 131), (GameScr.scrMain.y + 32), 30, 20, GameScr.scrMain) && GameCanvas.isPointerClick) {
						if (Char.isAHP) {
							GameCanvas.inputDlg.show(mResources.autoInputTitle, new Command1(mResources.okLabel, 1512), 1);
							GameCanvas.isPointerPressed = false;
						}
					}
					// This button opens a menu of the eight autoMenuOptions entries, and each
					// action id ends in its option index (15130..15137). openedByTouch is set
					// after startAt.
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 131), (GameScr.scrMain.y + 62), 30, 20, GameScr.scrMain) && GameCanvas.isPointerClick) {
						if (Char.isAMP) {
							MyVector icmds = new MyVector();
							icmds.addElement(new Command1(mResources.autoMenuOptions[0], 15130));
							icmds.addElement(new Command1(mResources.autoMenuOptions[1], 15131));
							icmds.addElement(new Command1(mResources.autoMenuOptions[2], 15132));
							icmds.addElement(new Command1(mResources.autoMenuOptions[3], 15133));
							icmds.addElement(new Command1(mResources.autoMenuOptions[4], 15134));
							icmds.addElement(new Command1(mResources.autoMenuOptions[5], 15135));
							icmds.addElement(new Command1(mResources.autoMenuOptions[6], 15136));
							icmds.addElement(new Command1(mResources.autoMenuOptions[7], 15137));
							GameCanvas.menu.startAt(icmds);
							GameCanvas.menu.openedByTouch = true;
						}
					}
					// This menu offers only options 0, 1, 3, 5 and 7. The id still ends in the
					// option index, so option 5 maps to 15155.
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 131), (GameScr.scrMain.y + 242), 30, 20, GameScr.scrMain) && GameCanvas.isPointerClick) {
						if (Char.isAPickYHMS) {
							MyVector icmds = new MyVector();
							icmds.addElement(new Command1(mResources.autoMenuOptions[0], 15150));
							icmds.addElement(new Command1(mResources.autoMenuOptions[1], 15151));
							icmds.addElement(new Command1(mResources.autoMenuOptions[3], 15153));
							icmds.addElement(new Command1(mResources.autoMenuOptions[5], 15155));
							icmds.addElement(new Command1(mResources.autoMenuOptions[7], 15157));
							GameCanvas.menu.startAt(icmds);
							GameCanvas.menu.openedByTouch = true;
						}
					}
					// For the filter menus the id suffix is the option index plus one. Example:
					// option 0 → 15161, and in the next menu option 9 → 151710.
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 131), (GameScr.scrMain.y + 272), 30, 20, GameScr.scrMain) && GameCanvas.isPointerClick) {
						if (Char.autoRow9Enabled) {
							MyVector icmds = new MyVector();
							icmds.addElement(new Command1(mResources.autoFilterOptions[0], 15161));
							icmds.addElement(new Command1(mResources.autoFilterOptions[1], 15162));
							icmds.addElement(new Command1(mResources.autoFilterOptions[2], 15163));
							icmds.addElement(new Command1(mResources.autoFilterOptions[3], 15164));
							icmds.addElement(new Command1(mResources.autoFilterOptions[4], 15165));
							icmds.addElement(new Command1(mResources.autoFilterOptions[5], 15166));
							icmds.addElement(new Command1(mResources.autoFilterOptions[6], 15167));
							GameCanvas.menu.startAt(icmds);
							GameCanvas.menu.openedByTouch = true;
						}
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 131), (GameScr.scrMain.y + 302), 30, 20, GameScr.scrMain) && GameCanvas.isPointerClick) {
						if (Char.autoRow10Enabled) {
							MyVector icmds = new MyVector();
							icmds.addElement(new Command1(mResources.autoFilterOptions[3], 15174));
							icmds.addElement(new Command1(mResources.autoFilterOptions[4], 15175));
							icmds.addElement(new Command1(mResources.autoFilterOptions[5], 15176));
							icmds.addElement(new Command1(mResources.autoFilterOptions[6], 15177));
							icmds.addElement(new Command1(mResources.autoFilterOptions[7], 15178));
							icmds.addElement(new Command1(mResources.autoFilterOptions[8], 15179));
							icmds.addElement(new Command1(mResources.autoFilterOptions[9], 151710));
							icmds.addElement(new Command1(mResources.autoFilterOptions[10], 151711));
							icmds.addElement(new Command1(mResources.autoFilterOptions[11], 151712));
							GameCanvas.menu.startAt(icmds);
							GameCanvas.menu.openedByTouch = true;
						}
					}
					if (GameCanvas.isPointerHoldInScroll((GameScr.scrMain.x + 131), (GameScr.scrMain.y + 332), 30, 20, GameScr.scrMain) && GameCanvas.isPointerClick) {
						if (Char.autoRow11Enabled) {
							MyVector icmds = new MyVector();
							icmds.addElement(new Command1(mResources.autoMenuOptions[0], 15140));
							icmds.addElement(new Command1(mResources.autoMenuOptions[1], 15141));
							icmds.addElement(new Command1(mResources.autoMenuOptions[2], 15142));
							icmds.addElement(new Command1(mResources.autoMenuOptions[3], 15143));
							icmds.addElement(new Command1(mResources.autoMenuOptions[4], 15144));
							icmds.addElement(new Command1(mResources.autoMenuOptions[5], 15145));
							icmds.addElement(new Command1(mResources.autoMenuOptions[6], 15146));
							icmds.addElement(new Command1(mResources.autoMenuOptions[7], 15147));
							GameCanvas.menu.startAt(icmds);
							GameCanvas.menu.openedByTouch = true;
						}
					}
				}
				// arr item bag
				else if (GameScr.isPaintEliteShop || GameScr.isPaintStore || GameScr.isPaintBox || GameScr.isPaintTrade || GameScr.isPaintGrocery || GameScr.isPaintGroceryLock || GameScr.isPaintStack || GameScr.isPaintStackLock || GameScr.isPaintNonNam || GameScr.isPaintNonNu || GameScr.isPaintAoNam || GameScr.isPaintAoNu || GameScr.isPaintGangTayNam || GameScr.isPaintGangTayNu || GameScr.isPaintQuanNam || GameScr.isPaintQuanNu || GameScr.isPaintGiayNam || GameScr.isPaintGiayNu || GameScr.isPaintWeapon || GameScr.isPaintLien || GameScr.isPaintNhan || GameScr.isPaintNgocBoi || GameScr.isPaintPhu) {
					// Shop, box, trade and equipment panels use one scrolling slot list. When the
					// touched slot differs from the current one, it becomes the focused slot: item
					// info is hidden and commands are rebuilt from empty.
					ScrollResult sr = GameScr.scrMain.updateTouch();
					if (sr.isFinish || sr.isDowning) {
						if (GameScr.indexSelect != sr.selected) {
							if (GameScr.indexSelect != sr.selected) {
								GameScr.indexTitle = 1;
								GameScr.indexSelect = sr.selected;
								screen.center = null;
								screen.left = null;
								GameScr.isPaintItemInfo = false;
								updateCommandForUI(screen);
							}
						}
					}
				}
				// panel
				else if (GameScr.isPaintLuyenNgoc) {
					// On tab 0 two touch grids, each 3 wide and 4 tall, are laid out. The right
					// grid starts at popupX + popupW - 3 - 3 * slotSize, so it sits against the
					// right edge. Example: popupW 200 and slotSize 24 put it at popupX + 125.
					if (GameScr.indexMenu == 0) {
						screen.handleGridTouch(GameScr.popupX + 4, GameScr.popupY + screen.tabHeight + 15, 3, 4, 1);
						screen.handleGridTouch(GameScr.popupX + GameScr.popupW - 3 - 3 * GameScr.slotSize, GameScr.popupY + screen.tabHeight + 15, 3, 4, 2);
					} else if (GameScr.indexMenu == 1) {
						// Tab 1 of these panels is a scrolling list. A newly touched entry becomes
						// the selection at focus level 1.
						ScrollResult sr = GameScr.scrMain.updateTouch();
						if (sr.isFinish || sr.isDowning) {
							if (GameScr.indexSelect != sr.selected) {
								GameScr.indexTitle = 1;
								GameScr.indexSelect = sr.selected;
								updateCommandForUI(screen);
							}
						}
					}
				} else if (GameScr.isPaintUpPearl || GameScr.isPaintLuyenThach) {
					if (GameScr.indexMenu == 0) {
						// Tab 0 has a single grid of 6 columns by 4 rows, just below the tab bar.
						screen.handleGridTouch(GameScr.popupX + 4, GameScr.popupY + screen.tabHeight + 3, 6, 4, 1);
					} else if (GameScr.indexMenu == 1) {
						ScrollResult sr = GameScr.scrMain.updateTouch();
						if (sr.isFinish || sr.isDowning) {
							if (GameScr.indexSelect != sr.selected) {
								GameScr.indexTitle = 1;
								GameScr.indexSelect = sr.selected;
								updateCommandForUI(screen);
							}
						}
					}
				} else if ((GameScr.isPaintSplit || GameScr.isPaintTinhluyen || GameScr.isPaintTajimaDestroy || GameScr.isPaintDichChuyen || GameScr.isPaintKhamNgoc)) {
					if (GameScr.indexMenu == 0) {
						// The single slot lies at popupX + 74, one slot height plus 3 pixels above
						// gridY. Touching it focuses that slot (indexTitle 1, indexSelect 0), the
						// same position key navigation uses.
						if (GameCanvas.isPointerHoldIn(GameScr.popupX + 74, GameScr.gridY - GameScr.slotSize - 3, GameScr.slotSize, GameScr.slotSize)) {
							GameScr.indexTitle = 1;
							GameScr.indexSelect = 0;
							updateCommandForUI(screen);
						}
						screen.handleGridTouch(GameScr.popupX + 4, GameScr.popupY + screen.tabHeight + screen.tabHeight + 5, 6, 4, 2);
					} else if (GameScr.indexMenu == 1) {
						ScrollResult sr = GameScr.scrMain.updateTouch();
						if (sr.isFinish || sr.isDowning) {
							if (GameScr.indexSelect != sr.selected) {
								GameScr.indexTitle = 1;
								GameScr.indexSelect = sr.selected;
								updateCommandForUI(screen);
							}
						}
					}
				} else if (GameScr.isPaintUpGrade || GameScr.isPaintConvert || GameScr.isPaintGiaoDo) {
					if (GameScr.indexMenu == 0) {
						// The two 29x29 slots at popupX + 45 and popupX + 100 map to indexSelect 0
						// and 1 at indexTitle 1, the same pair the left and right keys switch
						// between.
						int x = GameScr.popupX + 45;
						int y = GameScr.popupY + 32;
						int x2 = GameScr.popupX + 100;
						if (GameCanvas.isPointerDown) {
							if (GameCanvas.isPointerHoldIn(x, y, 29, 29)) {
								GameScr.indexTitle = 1;
								GameScr.indexSelect = 0;
								updateCommandForUI(screen);
							}
							if (GameCanvas.isPointerHoldIn(x2, y, 29, 29)) {
								GameScr.indexTitle = 1;
								GameScr.indexSelect = 1;
								updateCommandForUI(screen);
								if (GameScr.isPaintUpPearl && GameScr.indexMenu == 0) {
									for (int i = 0; i < GameScr.arrItemUpPeal.length; i++) {
										if (GameScr.arrItemUpPeal[i] != null) {
											screen.center = new Command1(mResources.upPearlCenterLabel, 11062);
											break;
										}
									}
								}
							}
							// Grid touches count only below two tab heights plus 5 pixels, in an
							// area popupH minus three tab heights tall. Example: popupH 200 and
							// tabHeight 20 give an area 140 tall starting at popupY + 45.
							if (GameCanvas.isPointerHoldIn(GameScr.popupX, GameScr.popupY + screen.tabHeight + screen.tabHeight + 5, GameScr.popupW, GameScr.popupH - screen.tabHeight - screen.tabHeight - screen.tabHeight)) {
								screen.handleGridTouch(GameScr.popupX, GameScr.popupY + screen.tabHeight + screen.tabHeight + 5, 6, 3, 2);
							}
						}
					} else if (GameScr.indexMenu == 1) {
						ScrollResult sr = GameScr.scrMain.updateTouch();
						if (sr.isFinish || sr.isDowning) {
							if (GameScr.indexSelect != sr.selected) {
								GameScr.indexTitle = 1;
								GameScr.indexSelect = sr.selected;
								updateCommandForUI(screen);
							}
						}
					}
				} else if (GameScr.isPaintGotNgoc) {
					if (GameScr.indexMenu == 0) {
						// Tab 0 of this panel is also a scrolling list. A new selection hides item
						// info and clears the commands before they are rebuilt.
						ScrollResult sr = GameScr.scrMain.updateTouch();
						if (sr.isFinish || sr.isDowning) {
							if (GameScr.indexSelect != sr.selected) {
								GameScr.indexTitle = 1;
								GameScr.indexSelect = sr.selected;
								screen.center = null;
								screen.left = null;
								GameScr.isPaintItemInfo = false;
								updateCommandForUI(screen);
							}
						}
					} else if (GameScr.indexMenu == 1) {
						ScrollResult sr = GameScr.scrMain.updateTouch();
						if (sr.isFinish || sr.isDowning) {
							if (GameScr.indexSelect != sr.selected) {
								GameScr.indexTitle = 1;
								GameScr.indexSelect = sr.selected;
								updateCommandForUI(screen);
							}
						}
					}
				} else if (GameScr.isPaintAuctionSale) {
					if (GameScr.indexMenu == 0) {
						// The item slot at popupX + 75, popupY + 69 focuses indexTitle 1. The
						// price field's own bounds focus indexTitle 2 and request input focus.
						// Both need isPointerClick and isPointerDown together.
						if (GameCanvas.isPointerHoldIn(GameScr.popupX + 75, GameScr.popupY + 69, GameScr.slotSize, GameScr.slotSize)) {
							if (GameCanvas.isPointerClick)
								if (GameCanvas.isPointerDown) {
									GameScr.indexTitle = 1;
									updateCommandForUI(screen);
								}
						} else if (GameCanvas.isPointerHoldIn(screen.tfAuctionPrice.x, screen.tfAuctionPrice.y, screen.tfAuctionPrice.width, screen.tfAuctionPrice.height)) {
							if (GameCanvas.isPointerClick) {
								if (GameCanvas.isPointerDown) {
									GameScr.indexTitle = 2;
									screen.tfAuctionPrice.requestFocus();
									updateCommandForUI(screen);
								}
							}
						}
					} else if (GameScr.indexMenu == 1) {
						ScrollResult sr = GameScr.scrMain.updateTouch();
						if (sr.isFinish || sr.isDowning) {
							if (GameScr.indexSelect != sr.selected) {
								GameScr.indexTitle = 1;
								GameScr.indexSelect = sr.selected;
								updateCommandForUI(screen);
							}
						}
					}
				} else if (GameScr.isPaintLuckySpin) {
					// The 120x120 area is split into 40x40 cells, and the cell index is column +
					// row * 3. Example: a touch at gridX + 85, gridY + 50 gives column 2, row 1,
					// so cell 5. The selection is handled right away through selectLuckySpin.
					if (GameCanvas.isPointerHoldIn(GameScr.gridX, GameScr.gridY, 120, 120) && GameCanvas.isPointerDown && GameCanvas.isPointerClick) {
						// o 40x40 trong luoi 3x3
						GameScr.indexSelect = (GameCanvas.pointerX - GameScr.gridX) / 40 + (GameCanvas.pointerY - GameScr.gridY) / 40 * 3;
						GameScr.indexTitle = 1;
						updateCommandForUI(screen);
						screen.selectLuckySpin();
					}
				} else if (GameScr.isPaintThaoNgoc || GameScr.isPaintGemPanel) {
					if (GameScr.indexMenu == 0) {
						// Only the single slot is touchable on tab 0, and it uses the same
						// position as the auction sale slot.
						if (GameCanvas.isPointerHoldIn(GameScr.popupX + 75, GameScr.popupY + 69, GameScr.slotSize, GameScr.slotSize)) {
							if (GameCanvas.isPointerClick)
								if (GameCanvas.isPointerDown) {
									GameScr.indexTitle = 1;
									updateCommandForUI(screen);
								}
						}
					} else if (GameScr.indexMenu == 1) {
						ScrollResult sr = GameScr.scrMain.updateTouch();
						if (sr.isFinish || sr.isDowning) {
							if (GameScr.indexSelect != sr.selected) {
								GameScr.indexTitle = 1;
								GameScr.indexSelect = sr.selected;
								updateCommandForUI(screen);
							}
						}
					}
				}
			}
			// Pressed and held keys are cleared at the end of every call that passes the entry
			// guard, so a press seen now is not seen again on the next call.
			GameCanvas.clearKeyPressed();
			GameCanvas.clearKeyHold();
		}
	}

	/**
	 * Cập nhật các lệnh (trái, giữa, và có khi phải) tương ứng với tab + mục cursor đang active.
	 * Mỗi nhánh {@code if} đối chiếu các cờ "paint" của {@link GameScr} để chọn nội dung.
	 */
	static void updateCommandForUI(GameScr screen) {
		// Left and center always start empty here. Right is changed only by the auction sale
		// branch. Branch order matters: the first isPaint flag that is set decides the commands.
		screen.center = null;
		screen.left = null;
		// A negative selection, such as the -1 set after an auction tab change, yields no
		// commands. It also keeps the bag and slot arrays below from being indexed with a negative
		// value.
		if (GameScr.indexSelect < 0) // no select
			return;
		// The auto panel offers a select command only in keypad mode. Touch devices toggle options
		// by tapping instead.
		if (GameScr.isPaintAuto) {
			if (GameScr.indexTitle == 1) {
				if (!GameCanvas.isTouch) {
					screen.left = new Command1(mResources.selectLabel, 1510);
				}
				return;
			}
			return;
		} else if (GameScr.isPaintLuckySpin) {
			if (GameScr.indexTitle == 1) {
				// The lucky spin puts select on the left key and an empty-label center command
				// with its own id 1507.
				screen.left = new Command1(mResources.selectLabel, 1506);
				screen.center = new Command1("", 1507);
				return;
			}
			return;
		} else if (GameScr.isPaintEliteShop) {
			if (GameScr.indexMenu == 0) {
				// Elite shop and store read the focused shop item through ItemFocus.getItemFocus
				// with a per-tab id: 35 for the elite shop, 14, 15, 32 and 34 for store tabs 0 to
				// 3. In large-screen touch mode actView shows the details directly instead of
				// adding a view command.
				Item it = ItemFocus.getItemFocus(35);
				if (it != null) {
					screen.left = screen.cmdEliteBuy;
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = screen.cmdEliteView;
					else
						screen.actView((byte) 35);
					return;
				}
			}
			return;
		} else if (GameScr.isPaintStore) {
			if (GameScr.indexMenu == 0) {
				Item it = ItemFocus.getItemFocus(14);
				if (it != null) {
					screen.left = screen.cmdStoreBuy;
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = screen.cmdStoreView;
					else
						screen.actView((byte) 14);
					return;
				}
			} else if (GameScr.indexMenu == 1) {
				Item it = ItemFocus.getItemFocus(15);
				if (it != null) {
					screen.left = screen.cmdStoreTab1Buy;
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = screen.cmdStoreTab1View;
					else
						screen.actView((byte) 15);
					return;
				}
			} else if (GameScr.indexMenu == 2) {
				Item it = ItemFocus.getItemFocus(32);
				if (it != null) {
					screen.left = screen.cmdStoreTab2Buy;
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = screen.cmdStoreTab2View;
					else
						screen.actView((byte) 32);
					return;
				}
			} else if (GameScr.indexMenu == 3) {
				Item it = ItemFocus.getItemFocus(34);
				if (it != null) {
					screen.left = screen.cmdStoreTab3Buy;
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = screen.cmdStoreTab3View;
					else
						screen.actView((byte) 34);
					return;
				}
			}
			// Store and elite shop return here. Their later tabs are shop tabs, and returning
			// keeps the bag block at the end from treating tab 1 as the bag.
			return;
		} else if (GameScr.isPaintNonNam) {
			if (GameScr.indexMenu == 0) {
				// Tab 0 of each equipment shop reads its item through its own focus id. Tab 1 is
				// the own character's bag, whose commands come from
				// ListCommands.setItemBagCommands. These branches do not return, so the bag block
				// at the end also runs for tab 1.
				Item it = ItemFocus.getItemFocus(20);
				if (it != null) {
					screen.left = screen.cmdNonNamBuy;
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = screen.cmdNonNamView;
					else
						screen.actView((byte) 20);
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				// indexSelect indexes arrItemBag directly. The top guard rules out negative
				// values, and the upper bound depends on the navigation in updateCommandBar.
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					ListCommands.setItemBagCommands(screen);
				}
			}
		} else if (GameScr.isPaintNonNu) {
			if (GameScr.indexMenu == 0) {
				Item it = ItemFocus.getItemFocus(21);
				if (it != null) {
					screen.left = screen.cmdNonNuBuy;
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = screen.cmdNonNuView;
					else
						screen.actView((byte) 21);
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					ListCommands.setItemBagCommands(screen);
				}
			}
		} else if (GameScr.isPaintAoNam) {
			if (GameScr.indexMenu == 0) {
				Item it = ItemFocus.getItemFocus(22);
				if (it != null) {
					screen.left = screen.cmdAoNamBuy;
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = screen.cmdAoNamView;
					else
						screen.actView((byte) 22);
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					ListCommands.setItemBagCommands(screen);
				}
			}
		} else if (GameScr.isPaintAoNu) {
			if (GameScr.indexMenu == 0) {
				Item it = ItemFocus.getItemFocus(23);
				if (it != null) {
					screen.left = screen.cmdAoNuBuy;
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = screen.cmdAoNuView;
					else
						screen.actView((byte) 23);
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					ListCommands.setItemBagCommands(screen);
				}
			}
		} else if (GameScr.isPaintGangTayNam) {
			if (GameScr.indexMenu == 0) {
				Item it = ItemFocus.getItemFocus(24);
				if (it != null) {
					screen.left = screen.cmdGangTayNamBuy;
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = screen.cmdGangTayNamView;
					else
						screen.actView((byte) 24);
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					ListCommands.setItemBagCommands(screen);
				}
			}
		} else if (GameScr.isPaintGangTayNu) {
			if (GameScr.indexMenu == 0) {
				Item it = ItemFocus.getItemFocus(25);
				if (it != null) {
					screen.left = screen.cmdGangTayNuBuy;
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = screen.cmdGangTayNuView;
					else
						screen.actView((byte) 25);
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					ListCommands.setItemBagCommands(screen);
				}
			}
		} else if (GameScr.isPaintQuanNam) {
			if (GameScr.indexMenu == 0) {
				Item it = ItemFocus.getItemFocus(26);
				if (it != null) {
					// From this panel on, shop commands are built fresh. Every buy command shares
					// action 11092 and carries the item, while each view command has a
					// panel-specific id. Large screens show the info through
					// ItemFocus.updateItemInfo with the same focus id.
					screen.left = new Command1(mResources.buyLabel, 11092, it);
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11088, it);
					else
						ItemFocus.updateItemInfo(screen, 26, it);
				}
			} else if (GameScr.indexMenu == 1) {
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					ListCommands.setItemBagCommands(screen);
				}
			}
		} else if (GameScr.isPaintQuanNu) {
			if (GameScr.indexMenu == 0) {
				Item it = ItemFocus.getItemFocus(27);
				if (it != null) {
					screen.left = new Command1(mResources.buyLabel, 11092, it);
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11089);
					else
						ItemFocus.updateItemInfo(screen, 27, it);
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					ListCommands.setItemBagCommands(screen);
				}
			}
		} else if (GameScr.isPaintGiayNam) {
			if (GameScr.indexMenu == 0) {
				Item it = ItemFocus.getItemFocus(28);
				if (it != null) {
					screen.left = new Command1(mResources.buyLabel, 11092, it);
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11090);
					else
						ItemFocus.updateItemInfo(screen, 28, it);
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					ListCommands.setItemBagCommands(screen);
				}
			}
		} else if (GameScr.isPaintGiayNu) {
			if (GameScr.indexMenu == 0) {
				Item it = ItemFocus.getItemFocus(29);
				if (it != null) {
					screen.left = new Command1(mResources.buyLabel, 11092, it);
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11091);
					else
						ItemFocus.updateItemInfo(screen, 29, it);
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					ListCommands.setItemBagCommands(screen);
				}
			}
		} else if (GameScr.isPaintLien) {
			if (GameScr.indexMenu == 0) {
				Item it = ItemFocus.getItemFocus(16);
				if (it != null) {
					screen.left = new Command1(mResources.buyLabel, 11092, it);
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 110923);
					else
						ItemFocus.updateItemInfo(screen, 16, it);
				} else
					GameScr.isPaintItemInfo = false;
			} else if (GameScr.indexMenu == 1) // bag
			{
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					ListCommands.setItemBagCommands(screen);
				}
			}
		} else if (GameScr.isPaintNhan) {
			if (GameScr.indexMenu == 0) {
				Item it = ItemFocus.getItemFocus(17);
				if (it != null) {
					screen.left = new Command1(mResources.buyLabel, 11092, it);
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 110924);
					else
						ItemFocus.updateItemInfo(screen, 17, it);
				} else
					GameScr.isPaintItemInfo = false;
			} else if (GameScr.indexMenu == 1) // bag
			{
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					ListCommands.setItemBagCommands(screen);
				}
			}
		} else if (GameScr.isPaintNgocBoi) {
			if (GameScr.indexMenu == 0) {
				Item it = ItemFocus.getItemFocus(18);
				if (it != null) {
					screen.left = new Command1(mResources.buyLabel, 11092, it);
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 110925);
					else
						ItemFocus.updateItemInfo(screen, 18, it);
				} else
					GameScr.isPaintItemInfo = false;
			} else if (GameScr.indexMenu == 1) // bag
			{
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					ListCommands.setItemBagCommands(screen);
				}
			}
		} else if (GameScr.isPaintPhu) {
			if (GameScr.indexMenu == 0) {
				Item it = ItemFocus.getItemFocus(19);
				if (it != null) {
					screen.left = new Command1(mResources.buyLabel, 11092, it);
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 110926);
					else
						ItemFocus.updateItemInfo(screen, 19, it);
				} else
					GameScr.isPaintItemInfo = false;
			} else if (GameScr.indexMenu == 1) {
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					ListCommands.setItemBagCommands(screen);
				}
			}
		} else if (GameScr.isPaintWeapon) {
			if (GameScr.indexMenu == 0) {
				Item it = ItemFocus.getItemFocus(2);
				if (it != null) {
					screen.left = new Command1(mResources.buyLabel, 11092, it);
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11093);
					else
						ItemFocus.updateItemInfo(screen, 2, it);
				} else
					GameScr.isPaintItemInfo = false;
			} else if (GameScr.indexMenu == 1) // bag
			{
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					ListCommands.setItemBagCommands(screen);
				}
			}
		} else if (GameScr.isPaintStack) {
			if (GameScr.indexMenu == 0) {
				Item it = ItemFocus.getItemFocus(6);
				if (it != null) {
					screen.left = new Command1(mResources.buyLabel, 11092, it);
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11094);
					else
						ItemFocus.updateItemInfo(screen, 6, it);
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					ListCommands.setItemBagCommands(screen);
				} else
					screen.left = screen.cmdEmptySlot;
			}
		} else if (GameScr.isPaintStackLock) {
			if (GameScr.indexMenu == 0) {
				Item it = ItemFocus.getItemFocus(7);
				if (it != null) {
					screen.left = new Command1(mResources.buyLabel, 11092, it);
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11095);
					else
						ItemFocus.updateItemInfo(screen, 7, it);
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					ListCommands.setItemBagCommands(screen);
				} else
					screen.left = screen.cmdEmptySlot;
			}
		} else if (GameScr.isPaintGrocery) {
			if (GameScr.indexMenu == 0) {
				Item it = ItemFocus.getItemFocus(8);
				if (it != null) {
					screen.left = new Command1(mResources.buyLabel, 11092, it);
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11096);
					else
						ItemFocus.updateItemInfo(screen, 8, it);
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					ListCommands.setItemBagCommands(screen);
				} else
					screen.left = screen.cmdEmptySlot;
			}
		} else if (GameScr.isPaintGroceryLock) {
			if (GameScr.indexMenu == 0) {
				Item it = ItemFocus.getItemFocus(9);
				if (it != null) {
					screen.left = new Command1(mResources.buyLabel, 11092, it);
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11097);
					else
						ItemFocus.updateItemInfo(screen, 9, it);
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					ListCommands.setItemBagCommands(screen);
				} else
					screen.left = screen.cmdEmptySlot;
			}
		} else if (GameScr.isPaintUpGrade) {
			if (GameScr.indexMenu == 0) {
				if (GameScr.indexTitle == 1) {
					if (GameScr.itemUpGrade != null) {
						// Slot 0 holds itemUpGrade with select and view, and isViewNext is false.
						// Slot 1 shows the same item with isViewNext true, and only while
						// isUpMax() returns false. Slot 1 never gets a left command.
						if (GameScr.indexSelect == 0) {
							screen.left = new Command1(mResources.selectLabel, 11098);
							if (!GameCanvas.isTouchControlLargeScreen)
								screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11099);
							else {
								GameScr.isViewNext = false;
								ItemFocus.updateItemInfo(screen, 3, GameScr.itemUpGrade);
							}
						} else if (GameScr.indexSelect == 1 && !GameScr.itemUpGrade.isUpMax()) {
							if (!GameCanvas.isTouchControlLargeScreen)
								screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 110991);
							else {
								GameScr.isViewNext = true;
								ItemFocus.updateItemInfo(screen, 3, GameScr.itemUpGrade);
							}
						}
					} else
						GameScr.isPaintItemInfo = false;
				} else if (GameScr.indexTitle == 2) {
					// In the grid (focus id 10), a filled cell offers select and view. An empty
					// cell offers execute when itemUpGrade is set and any arrItemUpGrade entry is
					// filled, the same rule as the tab row.
					Item it = ItemFocus.getItemFocus(10);
					GameScr.isViewNext = false;
					if (it != null) {
						screen.left = new Command1(mResources.selectLabel, 11100);
						if (!GameCanvas.isTouchControlLargeScreen)
							screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11101);
						else
							ItemFocus.updateItemInfo(screen, 3, it);
					} else {
						screen.left = null;
						GameScr.isPaintItemInfo = false;
						if (GameScr.itemUpGrade != null) {
							for (int i = 0; i < GameScr.arrItemUpGrade.length; i++) {
								if (GameScr.arrItemUpGrade[i] != null) {
									screen.left = new Command1(mResources.executeLabel, 110981);
									break;
								}
							}
						}
					}
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
					screen.left = new Command1(mResources.selectLabel, 11102);
				} else
					screen.left = null;
			}
		} else if (GameScr.isPaintConvert) {
			if (GameScr.indexMenu == 0) {
				if (GameScr.indexTitle == 1) {
					// Slots 0 and 1 of the convert panel are the first two entries of
					// arrItemConvert.
					if (GameScr.indexSelect == 0) {
						if (GameScr.arrItemConvert[0] != null) {
							screen.left = new Command1(mResources.selectLabel, 14013);
							if (!GameCanvas.isTouchControlLargeScreen)
								screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 14016);
							else {
								ItemFocus.updateItemInfo(screen, 3, GameScr.arrItemConvert[GameScr.indexSelect]);
							}
						}
					} else if (GameScr.indexSelect == 1) {
						if (GameScr.arrItemConvert[1] != null) {
							screen.left = new Command1(mResources.selectLabel, 14013);
							if (!GameCanvas.isTouchControlLargeScreen)
								screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 14016);
							else {
								ItemFocus.updateItemInfo(screen, 3, GameScr.arrItemConvert[GameScr.indexSelect]);
							}
						}
					} else {
						GameScr.isPaintItemInfo = false;
					}
				} else if (GameScr.indexTitle == 2) {
					// Grid cell n maps to arrItemConvert[n + 2], and the bounds check keeps cells
					// past the end null. Example: with length 5, cell 2 reads index 4, while cell
					// 3 would need index 5 and stays null.
					Item it = null;
					if (GameScr.indexSelect + 2 <= GameScr.arrItemConvert.length - 1)
						it = GameScr.arrItemConvert[GameScr.indexSelect + 2];
					if (it == null) {
						// An empty cell offers execute only when no entry of arrItemConvert is
						// null, the same rule as the tab row.
						screen.left = new Command1(mResources.executeLabel, 140131);
						for (int i = 0; i < GameScr.arrItemConvert.length; i++) {
							if (GameScr.arrItemConvert[i] == null) {
								screen.left = null;
								break;
							}
						}
						GameScr.isPaintItemInfo = false;
					} else {
						screen.left = new Command1(mResources.removeLabel, 140151);
						if (!GameCanvas.isTouchControlLargeScreen)
							screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 140161);
						else
							ItemFocus.updateItemInfo(screen, 3, it);
					}
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
					screen.left = new Command1(mResources.selectLabel, 14012);
				} else
					screen.left = null;
			}
		} else if (GameScr.isPaintAuctionSale) {
			if (GameScr.indexMenu == 0) {
				if (GameScr.indexTitle == 2) {
					// While the price field has focus (indexTitle 2), the right key becomes the
					// field's clear command. Otherwise it is the close command.
					screen.tfAuctionPrice.isFocused = true;
					screen.right = screen.tfAuctionPrice.cmdClear;
				} else {
					screen.tfAuctionPrice.isFocused = false;
					screen.right = screen.cmdClose;
				}
				int gold;
				// An empty or non-numeric price gives 0. Example: "abc" throws and becomes 0, and
				// "-5" parses but is not above 0, so neither offers the sell command.
				try {
					gold = Integer.parseInt(screen.tfAuctionPrice.getText());
				} catch (Exception e) {
					gold = 0;
				}
				// Selling needs an item in the slot, a positive price and at least 5000 xu. When
				// the slot has focus, the select command below replaces sell.
				if (GameScr.itemSell != null && gold > 0 && Char.getMyChar().inv.xu >= 5000)
					screen.left = new Command1(mResources.auctionSellLabel, 15002);
				if (GameScr.indexTitle == 1 && GameScr.itemSell != null) {
					screen.left = new Command1(mResources.selectLabel, 1500);
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 1501);
					else {
						ItemFocus.updateItemInfo(screen, 3, GameScr.itemSell);
					}
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				// On the bag tab the right key returns to the close command.
				screen.right = screen.cmdClose;
				if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
					screen.left = new Command1(mResources.selectLabel, 1503);
				} else {
					screen.left = null;
					GameScr.isPaintItemInfo = false;
				}
			}
		} else if (GameScr.isPaintAuctionBuy) {
			// The stand index is bounds-checked against arrItemStands. On large screens action
			// 1505 runs at once through ActionRouter.perform instead of becoming a view command.
			// This branch returns, so the bag block at the end never runs for auction buy.
			if (GameScr.indexTitle == 1 && GameScr.arrItemStands != null && GameScr.indexSelect >= 0 && GameScr.indexSelect < GameScr.arrItemStands.length
					&& GameScr.arrItemStands[GameScr.indexSelect] != null) {
				screen.left = new Command1(mResources.selectLabel, 1504);
				if (!GameCanvas.isTouchControlLargeScreen)
					screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 1505);
				else
					ActionRouter.perform(screen, 1505, null);
			}
			return;
		} else if (GameScr.isPaintSplit) {
			if (GameScr.indexMenu == 0) {
				if (GameScr.indexTitle == 1) {
					// Select needs itemSplit with upgrade above 0. An item at upgrade 0 or below
					// gets the notice command, and an empty slot hides item info.
					if (GameScr.itemSplit != null && GameScr.itemSplit.upgrade > 0) {
						screen.left = new Command1(mResources.selectLabel, 11103);
					} else {
						if (GameScr.itemSplit != null)
							screen.left = screen.cmdSplitNotice;
						else
							GameScr.isPaintItemInfo = false;
					}
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11104, GameScr.itemSplit);
					else {
						ItemFocus.updateItemInfo(screen, 3, GameScr.itemSplit);
					}
				} else if (GameScr.indexTitle == 2) {
					Item it = GameScr.arrItemSplit[GameScr.indexSelect];
					if (it != null) {
						if (!GameCanvas.isTouchControlLargeScreen)
							screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11104, it);
						else
							ItemFocus.updateItemInfo(screen, 3, it);
					} else
						GameScr.isPaintItemInfo = false;
					// In the grid, execute is offered whenever the slot item has upgrade above 0,
					// whichever cell has focus.
					if (GameScr.itemSplit != null && GameScr.itemSplit.upgrade > 0)
						screen.left = new Command1(mResources.executeLabel, 11105);
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] == null) {
					screen.left = null;
					GameScr.isPaintItemInfo = false;
				} else
					screen.left = new Command1(mResources.selectLabel, 11106);
			}
		} else if (GameScr.isPaintTajimaDestroy) {
			if (GameScr.indexMenu == 0) {
				// A filled cell gets a remove command on the center key. arrItemSplit is
				// null-checked before it is indexed.
				if (GameScr.arrItemSplit != null && GameScr.arrItemSplit[GameScr.indexSelect] != null) {
					if (GameCanvas.isTouchControlLargeScreen) {
						ItemFocus.updateItemInfo(screen, 3, GameScr.arrItemSplit[GameScr.indexSelect]);
					}
					screen.center = new Command1(mResources.removeLabel, 111082);
				} else
					GameScr.isPaintItemInfo = false;
			} else if (GameScr.indexMenu == 1) // bag
			{
				if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] == null) {
					screen.left = null;
					GameScr.isPaintItemInfo = false;
				} else
					screen.left = new Command1(mResources.selectLabel, 111081);
			}
		} else if (GameScr.isPaintTinhluyen) {
			// Any exception in this branch, such as an out-of-range index into arrItemSplit or the
			// bag, is caught and ignored. Commands set before the throw stay as they are.
			try {
				if (GameScr.indexMenu == 0) {
					if (GameScr.indexTitle == 1) {
						if (GameScr.itemSplit != null) {
							screen.left = new Command1(mResources.selectLabel, 11103);
						} else
							GameScr.isPaintItemInfo = false;
						if (!GameCanvas.isTouchControlLargeScreen)
							screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11104, GameScr.itemSplit);
						else {
							ItemFocus.updateItemInfo(screen, 3, GameScr.itemSplit);
						}
					} else if (GameScr.indexTitle == 2) {
						Item it = GameScr.arrItemSplit[GameScr.indexSelect];
						if (it != null) {
							if (!GameCanvas.isTouchControlLargeScreen)
								screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11104, it);
							else
								ItemFocus.updateItemInfo(screen, 3, it);
							// For a filled cell, remove 1605 is set first, then replaced by select
							// 1604 when itemSplit is present. Example: with both present, left is
							// 1604.
							screen.left = new Command1(mResources.removeLabel, 1605);
						} else
							GameScr.isPaintItemInfo = false;
						if (GameScr.itemSplit != null)
							screen.left = new Command1(mResources.selectLabel, 1604);
					}
				} else if (GameScr.indexMenu == 1) // bag
				{
					if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] == null) {
						screen.left = null;
						GameScr.isPaintItemInfo = false;
					} else
						screen.left = new Command1(mResources.selectLabel, 11106);
				}
			} catch (Exception e) {
			}
		} else if (GameScr.isPaintDichChuyen) {
			if (GameScr.indexMenu == 0) {
				if (GameScr.indexTitle == 1) {
					// This panel needs upgrade above 11 instead of above 0. Example: upgrade 11
					// gets the notice command, while 12 gets select.
					if (GameScr.itemSplit != null && GameScr.itemSplit.upgrade > 11) {
						screen.left = new Command1(mResources.selectLabel, 11103);
					} else {
						if (GameScr.itemSplit != null)
							screen.left = screen.cmdSplitNotice;
						else
							GameScr.isPaintItemInfo = false;
					}
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11104, GameScr.itemSplit);
					else {
						ItemFocus.updateItemInfo(screen, 3, GameScr.itemSplit);
					}
				} else if (GameScr.indexTitle == 2) {
					Item it = GameScr.arrItemSplit[GameScr.indexSelect];
					if (it != null) {
						if (!GameCanvas.isTouchControlLargeScreen)
							screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11104, it);
						else
							ItemFocus.updateItemInfo(screen, 3, it);
					} else
						GameScr.isPaintItemInfo = false;
					if (GameScr.itemSplit != null && GameScr.itemSplit.upgrade > 11)
						screen.left = new Command1(mResources.selectLabel, 1604);
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] == null) {
					screen.left = null;
					GameScr.isPaintItemInfo = false;
				} else
					screen.left = new Command1(mResources.selectLabel, 1606);
			}
		} else if (GameScr.isPaintUpPearl) {
			if (GameScr.indexMenu == 0) {
				Item it = ItemFocus.getItemFocus(11);
				// The count stops at 2, because the only question is whether at least two inputs
				// exist. A focused input gets select when the count is at least 2 and remove
				// otherwise. An empty cell gets execute at 2 or more.
				int countArrItemUpPeal = 0;
				for (int i = 0; i < GameScr.arrItemUpPeal.length; i++) {
					if (GameScr.arrItemUpPeal[i] != null) {
						countArrItemUpPeal++;
						if (countArrItemUpPeal >= 2) {
							break;
						}
					}
				}
				if (it != null) {
					if (countArrItemUpPeal >= 2) {
						screen.left = new Command1(mResources.selectLabel, 11107);
					} else {
						screen.left = new Command1(mResources.removeLabel, 111071);
					}
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11108);
					else
						ItemFocus.updateItemInfo(screen, 3, it);
				} else {
					GameScr.isPaintItemInfo = false;
					if (countArrItemUpPeal >= 2) {
						screen.left = new Command1(mResources.executeLabel, 11062);
					}
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					screen.left = new Command1(mResources.selectLabel, 11109);
				} else {
					GameScr.isPaintItemInfo = false;
					screen.left = null;
				}
			}
		} else if (GameScr.isPaintLuyenThach) {
			if (GameScr.indexMenu == 0) {
				// check item up
				int countSad = 0, countLit = 0, countFrag = 0;
				int cdHuman = 0;
				for (int i = 0; i < GameScr.arrItemUpPeal.length; i++) {
					if (GameScr.arrItemUpPeal[i] != null) {
						if (GameScr.arrItemUpPeal[i].template.id == 455)
							countSad++;
						else if (GameScr.arrItemUpPeal[i].template.id == 456)
							countLit++;
						else if (GameScr.arrItemUpPeal[i].template.type == 26) {
							countFrag++;
							cdHuman = GameScr.arrItemUpPeal[i].template.id;
						}
					}
					// The loop stops as soon as one condition holds, so countSad and countLit
					// never pass 9. Example: with twelve 455 items the loop stops at the ninth,
					// and countSad == 9 below is true.
					if (countSad >= 9 || countLit >= 9 || cdHuman == 10 && countSad >= 3 || cdHuman == 11 && countLit >= 3)
						break;
				}
				Item it = ItemFocus.getItemFocus(43);
				if (it == null) {
					GameScr.isPaintItemInfo = false;
					// An empty cell offers execute for nine of either kind, or for cdHuman of at
					// least 10 with three or more of either kind.
					if (countSad >= 9 || countLit >= 9 || cdHuman >= 10 && (countSad >= 3 || countLit >= 3)) {
						screen.left = new Command1(mResources.executeLabel, 1600);
					}
				} else {
					// A focused item gets select only on the exact counts. Otherwise it gets the
					// remove command, and view or large-screen info uses focus id 43.
					if (countSad == 9 || countLit == 9 || cdHuman == 10 && countSad == 3 && countFrag == 1 || cdHuman == 11 && countLit == 3 && countFrag == 1) {
						screen.left = new Command1(mResources.selectLabel, 1601);
					} else {
						screen.left = new Command1(mResources.removeLabel, 111071);
					}
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 1602);
					else
						ItemFocus.updateItemInfo(screen, 43, it);
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null) {
					screen.left = new Command1(mResources.selectLabel, 1603);
				} else {
					GameScr.isPaintItemInfo = false;
					screen.left = null;
				}
			}
		} else if (GameScr.isPaintLuyenNgoc) {
			if (GameScr.indexMenu == 0) {
				if (GameScr.indexTitle == 1) {
					// The left grid reads arrItemTradeMe and uses the same refine-state rules as
					// the tab row. The right grid reads arrItemTradeOrder and shows info with
					// focus id 30.
					if (GameScr.arrItemTradeMe[GameScr.indexSelect] != null) {
						if (screen.refineState == 0)
							screen.left = screen.cmdRefineSlot;
						else if (screen.refineState == 1 && screen.refineCount > 0 && screen.refineEndTime - System.currentTimeMillis() / 1000 <= 0)
							screen.left = screen.cmdRefineFinish;
						if (!GameCanvas.isTouchControlLargeScreen)
							screen.center = screen.cmdRefineView;
						else {
							Item it = GameScr.arrItemTradeMe[GameScr.indexSelect];
							ItemFocus.updateItemInfo(screen, 3, it);
						}
					} else {
						GameScr.isPaintItemInfo = false;
						if (screen.refineState == 0)
							screen.left = screen.cmdRefineStart;
						else if (screen.refineState == 1 && screen.refineCount > 0 && screen.refineEndTime - System.currentTimeMillis() / 1000 <= 0)
							screen.left = screen.cmdRefineFinish;
					}
				}
				if (GameScr.indexTitle == 2) {
					if (GameScr.arrItemTradeOrder[GameScr.indexSelect] != null) {
						if (!GameCanvas.isTouchControlLargeScreen) {
							screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11110);
						} else {
							Item it = GameScr.arrItemTradeOrder[GameScr.indexSelect];
							ItemFocus.updateItemInfo(screen, 30, it);
						}
					} else
						GameScr.isPaintItemInfo = false;
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				// The bag tab offers add or the empty-bag command only while refineState is 0. In
				// any other state left stays empty.
				if (screen.refineState == 0) {
					Item itBag = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
					if (itBag != null) {
						screen.left = screen.cmdRefineAdd;
					} else {
						screen.left = screen.cmdRefineBagEmpty;
					}
				}
			}
		} else if (GameScr.isPaintBox) {
			if (GameScr.indexMenu == 0) {
				// The box's own slot (focus id 4) offers take and view, or the default left
				// command when empty. The bag side offers put, or cmdEmptySlot.
				Item it = ItemFocus.getItemFocus(4);
				if (it != null) {
					screen.left = new Command1(mResources.takeLabel, 111101);
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11111);
					else
						ItemFocus.updateItemInfo(screen, 4, it);
				} else
					screen.left = new Command1(mResources.defaultLeftLabel, 11112);
			} else if (GameScr.indexMenu == 1) // bag
			{
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null)
					screen.left = new Command1(mResources.putLabel, 11113);
				else
					screen.left = screen.cmdEmptySlot;
			}
		} else if (GameScr.isPaintTrade) {
			if (GameScr.indexMenu == 0) {
				// Trade tab 0 reads NSOT_MOB.itemCounts with a bounds check. A positive count
				// offers the trade command, otherwise the default command.
				if (GameScr.indexSelect >= 0 && GameScr.indexSelect < NSOT_MOB.itemCounts.length && NSOT_MOB.itemCounts[GameScr.indexSelect] > 0) {

					screen.left = new Command1(mResources.tradeItemLabel, 1100077);
				} else {
					screen.left = new Command1(mResources.defaultLeftLabel, 1100078);
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				Item it = Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
				if (it != null)
					screen.left = new Command1(mResources.tradeBagLabel, 1100079);
				else
					screen.left = screen.cmdEmptySlot;
			}
		} else if (GameScr.isPaintKhamNgoc) {
			// Same layout as the Tinhluyen branch, with the same swallowed exceptions. Only the
			// bag select id (222) differs.
			try {
				if (GameScr.indexMenu == 0) {
					if (GameScr.indexTitle == 1) {
						if (GameScr.itemSplit != null) {
							screen.left = new Command1(mResources.selectLabel, 11103);
						} else
							GameScr.isPaintItemInfo = false;
						if (!GameCanvas.isTouchControlLargeScreen) {
							screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11104, GameScr.itemSplit);
						} else {
							ItemFocus.updateItemInfo(screen, 3, GameScr.itemSplit);
						}
					} else if (GameScr.indexTitle == 2) {
						Item it = GameScr.arrItemSplit[GameScr.indexSelect];
						if (it != null) {
							if (!GameCanvas.isTouchControlLargeScreen)
								screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11104, it);
							else
								ItemFocus.updateItemInfo(screen, 3, it);
							screen.left = new Command1(mResources.removeLabel, 1605);
						} else
							GameScr.isPaintItemInfo = false;
						if (GameScr.itemSplit != null)
							screen.left = new Command1(mResources.selectLabel, 1604);
					}
				} else if (GameScr.indexMenu == 1) // bag
				{
					if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] == null) {
						screen.left = null;
						GameScr.isPaintItemInfo = false;
					} else
						screen.left = new Command1(mResources.selectLabel, 222);
				}
			} catch (Exception e) {
			}
		} else if (GameScr.isPaintGiaoDo) {
			if (GameScr.indexMenu == 0) {
				if (GameScr.indexTitle == 1) {
					// Slot 0 shows itemSplit and slot 1 itemUpGrade, each with its own select and
					// view ids. Item info hides only when both slots are empty.
					if (GameScr.itemSplit != null && GameScr.indexSelect == 0) {
						screen.left = new Command1(mResources.selectLabel, 338);
						if (!GameCanvas.isTouchControlLargeScreen)
							screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 335);
						else {
							GameScr.isViewNext = false;
							ItemFocus.updateItemInfo(screen, 3, GameScr.itemSplit);
						}
					}
					if (GameScr.itemUpGrade != null && GameScr.indexSelect == 1) {
						screen.left = new Command1(mResources.selectLabel, 344);
						if (!GameCanvas.isTouchControlLargeScreen)
							screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 336);
						else {
							GameScr.isViewNext = false;
							ItemFocus.updateItemInfo(screen, 3, GameScr.itemUpGrade);
						}
					}
					if (GameScr.itemSplit == null && GameScr.itemUpGrade == null)
						GameScr.isPaintItemInfo = false;
				} else if (GameScr.indexTitle == 2) {

					// In the grid (focus id 47), an empty cell offers execute 341 when both slots
					// are filled and any arrItemUpGrade entry exists, the same rule as the tab
					// row.
					Item it = ItemFocus.getItemFocus(47);
					GameScr.isViewNext = false;
					if (it != null) {
						screen.left = new Command1(mResources.selectLabel, 345);
						if (!GameCanvas.isTouchControlLargeScreen)
							screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11101);
						else
							ItemFocus.updateItemInfo(screen, 3, it);
					} else {
						screen.left = null;
						GameScr.isPaintItemInfo = false;
						if (GameScr.itemUpGrade != null && GameScr.itemSplit != null) {
							for (int i = 0; i < GameScr.arrItemUpGrade.length; i++) {
								if (GameScr.arrItemUpGrade[i] != null) {
									screen.left = new Command1(mResources.executeLabel, 341);
									break;
								}
							}
						}
					}
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null)
					screen.left = new Command1(mResources.selectLabel, 337);
				else
					screen.left = null;
			}
		} else if (GameScr.isPaintGotNgoc) {
			if (GameScr.indexMenu == 0) {

				// The single list has focus id 48. With no focused item, the gotNgocLabels[0]
				// command appears once any arrItemSplit entry is filled.
				Item it = ItemFocus.getItemFocus(48);
				GameScr.isViewNext = false;
				if (it == null) {
					for (int i = 0; i < GameScr.arrItemSplit.length; i++) {
						if (GameScr.arrItemSplit[i] != null) {
							screen.left = new Command1(mResources.gotNgocLabels[0], 403);
							break;
						}
					}
				} else {
					screen.left = new Command1(mResources.selectLabel, 401);
					if (!GameCanvas.isTouchControlLargeScreen)
						screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11101);
					else
						ItemFocus.updateItemInfo(screen, 3, it);
				}
			} else if (GameScr.indexMenu == 1) // bag
			{
				if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null)
					screen.left = new Command1(mResources.selectLabel, 400);
				else
					screen.left = null;
			}
		} else if (GameScr.isPaintThaoNgoc || GameScr.isPaintGemPanel) {
			if (GameScr.indexMenu == 0) {
				// These panels focus only itemSplit. The view command or large-screen info is
				// still built when the slot is empty.
				if (GameScr.itemSplit != null) {
					screen.left = new Command1(mResources.selectLabel, 11103);
				} else
					GameScr.isPaintItemInfo = false;
				if (!GameCanvas.isTouchControlLargeScreen)
					screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11104, GameScr.itemSplit);
				else
					ItemFocus.updateItemInfo(screen, 3, GameScr.itemSplit);
			} else if (GameScr.indexMenu == 1) // bag
			{
				if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] == null) {
					screen.left = null;
					GameScr.isPaintItemInfo = false;
				} else
					screen.left = new Command1(mResources.selectLabel, 405);
			}
		}
		// For any panel that reaches this point on tab 1 with a filled bag slot, center becomes
		// the bag view command 11114, or the item info on large screens. It replaces any center
		// set above. Branches that returned early never get here.
		if (GameScr.isPaintUI() && GameScr.indexMenu == 1) {
			if (Char.getMyChar().inv.arrItemBag[GameScr.indexSelect] != null) {
				if (!GameCanvas.isTouchControlLargeScreen)
					screen.center = new Command1(GameCanvas.isTouch ? mResources.viewLabel : "", 11114);
				else
					ItemFocus.updateItemInfo(screen, 3, Char.getMyChar().inv.arrItemBag[GameScr.indexSelect]);
			}
		}
	}

	/**
	 * Cập nhật các nút lệnh của bảng thông tin nhân vật theo tab đang chọn
	 * (trang bị, kỹ năng, thú cưỡi...).
	 */
	static void updateCommandForCharInfo(GameScr screen) {
		// Only center is cleared up front. Left is reset only on the paths that set it, and right
		// is set only in the switch path.
		screen.center = null;
		// On tabs 1, 3 and 4, tab-row focus gets no left or center command, and right is left
		// untouched.
		if (GameScr.indexTitle == 0 && (GameScr.indexMenu == 1 || GameScr.indexMenu == 3 || GameScr.indexMenu == 4)) {
			screen.left = null;
		} else {
			switch (GameScr.indexMenu) {
				case 0 :
				if (GameScr.indexTitle != 1)
					break;
				// The equipment tab reads the focused slot with focus id 3. The view command
				// appears on keypad devices, or on touch screens narrower than 320.
				if (ItemFocus.getItemFocus(3) == null) {
					GameScr.isPaintItemInfo = false;
					screen.left = screen.cmdEmptySlot;
					break;
				}
				screen.left = screen.cmdEquipAction;
				if (GameCanvas.isTouch && GameCanvas.screenWidth < 320 || !GameCanvas.isTouch)
					screen.center = screen.cmdEquipView;
				break;
				case 1 : {
					if (GameScr.indexTitle != 1)
						break;
					screen.left = null;
					// indexSelect indexes the class's skill templates. A negative selection, or a
					// skill the character lacks, gives no commands. Example: point 0 of maxPoint 5
					// offers only the add-point command. Point 2 with template type 1, 2, 3 or 4
					// also offers use.
					if (GameScr.indexSelect < 0)
						break;
					SkillTemplate template = Char.getMyChar().nClass.skillTemplates[GameScr.indexSelect];
					Skill skill = Char.getMyChar().getSkill(template);
					if (skill == null)
						break;
					if (skill.point < template.maxPoint)
						screen.left = new Command1(mResources.addPointLabel, 14001);
					if (skill.point > 0 && (skill.template.type == 1 || skill.template.type == 4
							|| skill.template.type == 2 || skill.template.type == 3)) {
						screen.center = new Command1(mResources.useSkillLabel, 11081);
						break;
					}
					screen.center = null;
					break;
				}
				case 2 :
				if (GameScr.indexTitle > 0) {
					// When the points tab has panel focus, left and center both carry action
					// 11084.
					screen.left = new Command1(mResources.addPointLabel, 11084);
					screen.center = new Command1("", 11084);
				}
				break;
				case 3 :
				screen.left = null;
				// The earlier check rules out indexTitle 0 here, so the detail command appears
				// only with panel focus.
				screen.center = new Command1(mResources.detailLabel, 110854);
				break;
				case 4 :
				if (GameScr.indexTitle == 1) {
					screen.left = null;
					// Center first toggles between the two loadout labels depending on
					// indextabTrangbi. Select appears only when the viewed character is the own
					// one. On small screens the view command replaces the toggle, while an empty
					// slot keeps the toggle and hides info.
					screen.center = new Command1(GameScr.indextabTrangbi > 0 ? "Tbi 1" : "Tbi 2", 2003);
					Item it = ItemFocus.getItemFocus(5);
					if (it != null) {
						if (GameScr.currentCharViewInfo.charID == Char.getMyChar().charID)
							screen.left = new Command1(mResources.selectLabel, 11082);
						if (GameCanvas.isTouchControlLargeScreen)
							ItemFocus.updateItemInfo(screen, 5, it);
						else
							screen.center = new Command1(mResources.viewLabel, 11083);
						break;
					}
					GameScr.isPaintItemInfo = false;
				}
				break;
				case 5 :
				screen.left = null;
				// The mount slot index reads currentCharViewInfo.arrItemMounts. Remove is offered
				// only for the own character, and the view label is empty on large screens.
				if (GameScr.indexTitle == 1 && GameScr.indexSelect >= 0
						&& GameScr.currentCharViewInfo.arrItemMounts[GameScr.indexSelect] != null) {
					if (Char.getMyChar().charID == GameScr.currentCharViewInfo.charID)
						screen.left = new Command1(mResources.removeLabel, 1516);
					screen.center = new Command1(GameCanvas.isTouchControlLargeScreen ? "" : mResources.viewLabel, 1515);
				}
				break;
				default :
				break;
			}
			// Right shows the own-info command while viewing the own character, and the close
			// command for anyone else.
			if (GameScr.currentCharViewInfo.charID == Char.getMyChar().charID)
				screen.right = new Command1(mResources.myInfoLabel, 11086);
			else
				screen.right = screen.cmdClose;
		}
	}

	/**
	 * The private constructor keeps the class from being instantiated. All its methods are static.
	 */
	private CommandBar() {
	}
}
