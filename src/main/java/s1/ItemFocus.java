/*
 * Closes, queries and sorts the game screen's item panels, using only static state in GameScr, the
 * player's Char inventory and a few fields of the passed GameScr instance. resetButton first moves
 * items held in panel slots back into arrItemBag, then clears every panel flag, selection index
 * and soft-key command. getItemFocus and getItemSlotCount read the current flags with indexSelect
 * and indexMenu to find the selected item and the grid size. updateItemInfo opens the info box for
 * an item and asks the server for its details. sortItemStands reorders arrItemStands in place by
 * the sort modes stored on the instance.
 */
package s1;

public final class ItemFocus {
	/**
	 * The private constructor blocks instantiation, so every member is reached statically.
	 */
	private ItemFocus() {
	}

	/**
	 * Must run its item-return blocks before the flag-clearing block further down, because each
	 * return block is chosen by a panel flag that is set false later in the same call.
	 */
	static void resetButton(GameScr g) {
		// put items held by the open panels back into the bag
		if (Char.getMyChar().inv.arrItemBag != null) {
			// Only items are put back here; empty slots are skipped, and each returned slot is
			// nulled.
			if (GameScr.isPaintUpPearl || GameScr.isPaintLuyenThach) {
				if (GameScr.arrItemUpPeal != null)
					for (int i = 0; i < GameScr.arrItemUpPeal.length; i++)
						if (GameScr.arrItemUpPeal[i] != null) {
							// An item carries its own bag slot in indexUI, so it is written back
							// to the exact slot it came from, overwriting whatever that slot
							// holds.
							int indexUI = GameScr.arrItemUpPeal[i].indexUI;
							Char.getMyChar().inv.arrItemBag[indexUI] = GameScr.arrItemUpPeal[i];
							// Nulling the slot means a later block that scans the same array finds
							// nothing, so an item is never written back twice.
							GameScr.arrItemUpPeal[i] = null;
						}

			}
			// itemUpGrade is also returned by the GiaoDo block below; because it is nulled here,
			// the second block skips it when both flags are set.
			if (GameScr.isPaintUpGrade) {
				if (GameScr.itemUpGrade != null) {
					Char.getMyChar().inv.arrItemBag[GameScr.itemUpGrade.indexUI] = GameScr.itemUpGrade;
					GameScr.itemUpGrade = null;
				}
				if (GameScr.arrItemUpGrade != null)
					for (int i = 0; i < GameScr.arrItemUpGrade.length; i++)
						if (GameScr.arrItemUpGrade[i] != null) {
							int indexUI = GameScr.arrItemUpGrade[i].indexUI;
							Char.getMyChar().inv.arrItemBag[indexUI] = GameScr.arrItemUpGrade[i];
							GameScr.arrItemUpGrade[i] = null;
						}

			}
			if (GameScr.isPaintGiaoDo) {
				if (GameScr.itemUpGrade != null) {
					Char.getMyChar().inv.arrItemBag[GameScr.itemUpGrade.indexUI] = GameScr.itemUpGrade;
					GameScr.itemUpGrade = null;
				}

				// GiaoDo uses three holders, itemUpGrade, itemSplit and arrItemUpGrade, and all
				// three are emptied into the bag.
				if (GameScr.itemSplit != null) {
					Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
					GameScr.itemSplit = null;
				}
				if (GameScr.arrItemUpGrade != null)
					for (int i = 0; i < GameScr.arrItemUpGrade.length; i++)
						if (GameScr.arrItemUpGrade[i] != null) {
							int indexUI = GameScr.arrItemUpGrade[i].indexUI;
							Char.getMyChar().inv.arrItemBag[indexUI] = GameScr.arrItemUpGrade[i];
							GameScr.arrItemUpGrade[i] = null;
						}

			}
			if (GameScr.isPaintGotNgoc) {
				if (GameScr.arrItemUpGrade != null)
					for (int i = 0; i < GameScr.arrItemUpGrade.length; i++)
						if (GameScr.arrItemUpGrade[i] != null) {
							int indexUI = GameScr.arrItemUpGrade[i].indexUI;
							Char.getMyChar().inv.arrItemBag[indexUI] = GameScr.arrItemUpGrade[i];
							GameScr.arrItemUpGrade[i] = null;
						}
			}
			// The auction sale panel holds at most one item, itemSell.
			if (GameScr.isPaintAuctionSale && GameScr.itemSell != null) {
				Char.getMyChar().inv.arrItemBag[GameScr.itemSell.indexUI] = GameScr.itemSell;
				GameScr.itemSell = null;
			}
			if (GameScr.isPaintConvert && GameScr.arrItemConvert != null)
				for (int i = 0; i < GameScr.arrItemConvert.length; i++)
					if (GameScr.arrItemConvert[i] != null) {
						int indexUI = GameScr.arrItemConvert[i].indexUI;
						Char.getMyChar().inv.arrItemBag[indexUI] = GameScr.arrItemConvert[i];
						GameScr.arrItemConvert[i] = null;
					}

			// itemSplit goes back to the bag for all four of these panels, but the array loop
			// below writes into the bag only for Tinhluyen, DichChuyen or KhamNgoc.
			if (GameScr.isPaintSplit || GameScr.isPaintDichChuyen || GameScr.isPaintTinhluyen || GameScr.isPaintKhamNgoc) {
				if (GameScr.itemSplit != null) {
					Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
					GameScr.itemSplit = null;
				}
				if (GameScr.arrItemSplit != null)
					for (int i = 0; i < GameScr.arrItemSplit.length; i++)
						if (GameScr.arrItemSplit[i] != null) {
							// With only isPaintSplit set, each arrItemSplit slot is nulled without
							// being written to the bag.
							if (GameScr.isPaintTinhluyen || GameScr.isPaintDichChuyen || GameScr.isPaintKhamNgoc) {
								int indexUI = GameScr.arrItemSplit[i].indexUI;
								Char.getMyChar().inv.arrItemBag[indexUI] = GameScr.arrItemSplit[i];
							}
							GameScr.arrItemSplit[i] = null;
						}
			}
			// For TajimaDestroy every arrItemSplit slot is nulled, and none is copied to the bag.
			if (GameScr.isPaintTajimaDestroy && GameScr.arrItemSplit != null) {
				for (int i = 0; i < GameScr.arrItemSplit.length; i++)
					GameScr.arrItemSplit[i] = null;
			}
			if (GameScr.isPaintGotNgoc && GameScr.arrItemSplit != null)
				for (int i = 0; i < GameScr.arrItemSplit.length; i++)
					if (GameScr.arrItemSplit[i] != null) {
						int indexUI = GameScr.arrItemSplit[i].indexUI;
						Char.getMyChar().inv.arrItemBag[indexUI] = GameScr.arrItemSplit[i];
						GameScr.arrItemSplit[i] = null;
					}

			// Undoes a pending trade. The xu the player offered, g.tradeXu, is added back to
			// inv.xu, and the player's own offered items go back to their bag slots.
			if (GameScr.isPaintLuyenNgoc) {
				InfoDlg.hide();
				// A zero or negative tradeXu adds nothing.
				if (g.tradeXu > 0) {
					Char.getMyChar().inv.xu += g.tradeXu;
				}
				if (GameScr.arrItemTradeMe != null)
					for (int i = 0; i < GameScr.arrItemTradeMe.length; i++) {
						if (GameScr.arrItemTradeMe[i] != null) {
							int indexUI = GameScr.arrItemTradeMe[i].indexUI;
							Char.getMyChar().inv.arrItemBag[indexUI] = GameScr.arrItemTradeMe[i];
							GameScr.arrItemTradeMe[i] = null;
						}
					}
				// Items offered by the other side never came from this bag, so they are only
				// dropped.
				if (GameScr.arrItemTradeOrder != null)
					for (int i = 0; i < GameScr.arrItemTradeOrder.length; i++)
						GameScr.arrItemTradeOrder[i] = null;
			}

			// These two panels hold a single item in itemSplit.
			if (GameScr.isPaintThaoNgoc || GameScr.isPaintExtract) {
				if (GameScr.itemSplit != null) {
					Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
					GameScr.itemSplit = null;
				}
			}
		}
		// Runs even when arrItemBag is null, unlike all the item-return blocks above.
		if (GameScr.isPaintAuto || GameScr.isPaintTrade) {
			Char.closeAutoTrade();
		}
		// isPaintLuyenNgoc is still true here because the flags are cleared only further down, so
		// the server is told to cancel the same trade whose items were just returned.
		if (GameScr.isPaintLuyenNgoc) {
			TradeRequests.cancelTrade(Session_ME.getInstance());
		}
		GameCanvas.menu.showMenu = false;
		// Empties and hides the chat field and drops its command, so an open chat cannot survive
		// the reset.
		ChatTextField.gI().tfChat.setText("");
		ChatTextField.gI().isShow = false;
		ChatTextField.gI().cmdChat = null;
		// On touch devices the key panel visibility is left as it is.
		if (!GameCanvas.isTouch)
			GameScr.isShowKeyPanel = false;
		GameScr.isPaintPopup = false;
		GameScr.isPaintSubMenu = false;
		g.isPaintSubList = false;
		GameScr.isPaintDialog = false;
		GameScr.isPaintAuto = false;
		// The old value is taken before the flag is cleared, so the hook can tell whether the info
		// panel was actually open at reset time.
		boolean wasInfoME = GameScr.isPaintInfoMe;
		GameScr.isPaintInfoMe = false;
		InfoMePanelHook.fireClosed(wasInfoME);
		GameScr.isPaintItemInfo = false;
		GameScr.isPaintTask = false;
		GameScr.isPaintTeam = false;
		GameScr.isPaintMessage = false;
		GameScr.isPaintClan = false;
		GameScr.isPaintLuckySpin = false;
		GameScr.isPaintClanInfo = false;
		GameScr.isPaintCharInMap = false;
		GameScr.isPaintFindTeam = false;
		GameScr.isPaintFriend = false;
		GameScr.isPaintAuctionBuy = false;
		GameScr.isPaintList = false;
		GameScr.isPaintOverlay = false;
		GameScr.isPaintEnemies = false;
		GameScr.isPaintAlert = false;
		GameScr.isPaintLucky_Draw = false;
		g.scrollY = 0;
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
		GameScr.isPaintExtract = false;
		// Resets the selection state that getItemFocus and getItemSlotCount read; selectedSlot and
		// indexRow use -1 for "nothing selected".
		GameScr.indexMenu = 0;
		GameScr.indexSelect = 0;
		g.selectedSlot = -1;
		GameScr.indexRow = -1;
		GameScr.pageIndex = 0;
		GameScr.indexTitle = 0;
		g.scrollX = 0;
		g.scrollY = 0;
		// Restores the default left and right commands and removes the extra and center ones.
		g.left = g.defaultLeftCommand;
		g.right = g.cmdDefaultRight;
		g.cmdExtraLeft = null;
		g.cmdExtraRight = null;
		g.center = null;
		// dead player: only the center command stays
		if (Char.getMyChar().cHp <= 0 || Char.getMyChar().statusMe == 14 || Char.getMyChar().statusMe == 5) {
			// In key mode the dead command shows an empty caption.
			if (GameCanvas.isKeyMode)
				g.cmdDead.caption = "";
			g.center = g.cmdDead;
		}
		// Clears the shared temporary list as the last step.
		GameScr.tempList.clear();
	}

	/**
	 * Maps a panel type code to the array it shows and returns the element at GameScr.indexSelect,
	 * or null when nothing matches.
	 */
	static Item getItemFocus(int typeUI) {
		try {
			// A negative index means no selection and returns null before any array is touched.
			if (GameScr.indexSelect < 0)
				return null;
			switch (typeUI) {
			// Cases with a length check return null through the break for an index past the end.
			// Example: arrItemWeapon of length 10 with indexSelect 10 breaks and ends in the final
			// null.
			case 2:
				if (GameScr.arrItemWeapon.length > GameScr.indexSelect)
					return GameScr.arrItemWeapon[GameScr.indexSelect];
				break;
			case 3:
				// Bag, box, body and the upgrade or split cases have no length check; an index out
				// of range or a null array throws, and the catch below turns that into null.
				return Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
			case 4:
				return Char.getMyChar().inv.arrItemBox[GameScr.indexSelect];
			case 5:
				// Body slots are paged, so the tab offset indextabTrangbi is added. Example:
				// indexSelect 2 with offset 8 reads arrItemBody[10].
				return GameScr.currentCharViewInfo.arrItemBody[GameScr.indexSelect + GameScr.indextabTrangbi];
			case 6:
				if (GameScr.arrItemStack.length > GameScr.indexSelect)
					return GameScr.arrItemStack[GameScr.indexSelect];
				break;
			case 7:
				if (GameScr.arrItemStackLock.length > GameScr.indexSelect)
					return GameScr.arrItemStackLock[GameScr.indexSelect];
				break;
			case 8:
				if (GameScr.arrItemGrocery.length > GameScr.indexSelect)
					return GameScr.arrItemGrocery[GameScr.indexSelect];
				break;
			case 9:
				if (GameScr.arrItemGroceryLock.length > GameScr.indexSelect)
					return GameScr.arrItemGroceryLock[GameScr.indexSelect];
				break;
			case 10:
				return GameScr.arrItemUpGrade[GameScr.indexSelect];

			case 11:
				return GameScr.arrItemUpPeal[GameScr.indexSelect];

			case 14:
				if (GameScr.arrItemStore.length > GameScr.indexSelect)
					return GameScr.arrItemStore[GameScr.indexSelect];
				break;
			case 15: // Sach
				if (GameScr.arrItemBook.length > GameScr.indexSelect)
					return GameScr.arrItemBook[GameScr.indexSelect];
				break;
			case 16: // Lien
				if (GameScr.arrItemLien.length > GameScr.indexSelect)
					return GameScr.arrItemLien[GameScr.indexSelect];
				break;
			case 17: // Nhan
				if (GameScr.arrItemNhan.length > GameScr.indexSelect)
					return GameScr.arrItemNhan[GameScr.indexSelect];
				break;
			case 18: // Ngoc boi
				if (GameScr.arrItemNgocBoi.length > GameScr.indexSelect)
					return GameScr.arrItemNgocBoi[GameScr.indexSelect];
				break;
			case 19:
				if (GameScr.arrItemPhu.length > GameScr.indexSelect)
					return GameScr.arrItemPhu[GameScr.indexSelect];
				break;
			case 20: // non Nam
				if (GameScr.arrItemNonNam.length > GameScr.indexSelect)
					return GameScr.arrItemNonNam[GameScr.indexSelect];
				break;
			case 21: // non Nu
				if (GameScr.arrItemNonNu.length > GameScr.indexSelect)
					return GameScr.arrItemNonNu[GameScr.indexSelect];
				break;
			case 22: // ao Nam
				if (GameScr.arrItemAoNam.length > GameScr.indexSelect)
					return GameScr.arrItemAoNam[GameScr.indexSelect];
				break;
			case 23:
				if (GameScr.arrItemAoNu.length > GameScr.indexSelect)
					return GameScr.arrItemAoNu[GameScr.indexSelect];
				break;
			case 24:
				if (GameScr.arrItemGangTayNam.length > GameScr.indexSelect)
					return GameScr.arrItemGangTayNam[GameScr.indexSelect];
				break;
			case 25:
				if (GameScr.arrItemGangTayNu.length > GameScr.indexSelect)
					return GameScr.arrItemGangTayNu[GameScr.indexSelect];
				break;
			case 26:
				if (GameScr.arrItemQuanNam.length > GameScr.indexSelect)
					return GameScr.arrItemQuanNam[GameScr.indexSelect];
				break;
			case 27:
				if (GameScr.arrItemQuanNu.length > GameScr.indexSelect)
					return GameScr.arrItemQuanNu[GameScr.indexSelect];
				break;
			case 28:
				if (GameScr.arrItemGiayNam.length > GameScr.indexSelect)
					return GameScr.arrItemGiayNam[GameScr.indexSelect];
				break;
			case 29:
				if (GameScr.arrItemGiayNu.length > GameScr.indexSelect)
					return GameScr.arrItemGiayNu[GameScr.indexSelect];
				break;
			case 32: // fashion
				if (GameScr.arrItemFashion.length > GameScr.indexSelect)
					return GameScr.arrItemFashion[GameScr.indexSelect];
				break;
			case 34:
				if (GameScr.arrItemClanShop.length > GameScr.indexSelect)
					return GameScr.arrItemClanShop[GameScr.indexSelect];
				break;
			case 35:
				if (GameScr.arrItemElites.length > GameScr.indexSelect)
					return GameScr.arrItemElites[GameScr.indexSelect];
				break;
			case 43:
				return GameScr.arrItemUpPeal[GameScr.indexSelect];
			// Type codes 44, 45, 46 and 48 all read the same arrItemSplit array.
			case 44:
				return GameScr.arrItemSplit[GameScr.indexSelect];
			case 45:
				return GameScr.arrItemSplit[GameScr.indexSelect];
			case 46:
				return GameScr.arrItemSplit[GameScr.indexSelect];
			case 47:
				return GameScr.arrItemUpGrade[GameScr.indexSelect];
			case 48:
				return GameScr.arrItemSplit[GameScr.indexSelect];
			default:
				break;
			}
		} catch (Exception ex) {
			return null;
		}
		return null;
	}

	/**
	 * Returns the number of grid cells to draw for the open panel, not the number of items.
	 */
	static int getItemSlotCount() {
		int itemCount = 0;
		try {
			if (GameScr.isPaintEliteShop) {
				// Rounds the item count up to whole rows. Example: 25 elite items with itemsPerRow
				// 6 gives 25 % 6 = 1, so the count is (25 / 6 + 1) * 6 = 30.
				if (GameScr.arrItemElites.length % GameScr.itemsPerRow == 0)
					itemCount = GameScr.arrItemElites.length;
				else
					itemCount = (GameScr.arrItemElites.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
			} else if (GameScr.isPaintStore) {
				// The store panel uses indexMenu to pick its tab: 0 store, 1 book, 2 fashion.
				if (GameScr.indexMenu == 0) {
					if (GameScr.arrItemStore.length % GameScr.itemsPerRow == 0)
						itemCount = GameScr.arrItemStore.length;
					else
						itemCount = (GameScr.arrItemStore.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
				} else if (GameScr.indexMenu == 1) {
					if (GameScr.arrItemBook.length % GameScr.itemsPerRow == 0)
						itemCount = GameScr.arrItemBook.length;
					else
						itemCount = (GameScr.arrItemBook.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
				} else if (GameScr.indexMenu == 2) { // shop fashion
					if (GameScr.arrItemFashion.length % GameScr.itemsPerRow == 0)
						itemCount = GameScr.arrItemFashion.length;
					else
						itemCount = (GameScr.arrItemFashion.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
				}
			} else if (GameScr.isPaintNonNam) {
				if (GameScr.arrItemNonNam.length % GameScr.itemsPerRow == 0)
					itemCount = GameScr.arrItemNonNam.length;
				else
					itemCount = (GameScr.arrItemNonNam.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
			} else if (GameScr.isPaintNonNu) {
				if (GameScr.arrItemNonNu.length % GameScr.itemsPerRow == 0)
					itemCount = GameScr.arrItemNonNu.length;
				else
					itemCount = (GameScr.arrItemNonNu.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
			} else if (GameScr.isPaintAoNam) {
				if (GameScr.arrItemAoNam.length % GameScr.itemsPerRow == 0)
					itemCount = GameScr.arrItemAoNam.length;
				else
					itemCount = (GameScr.arrItemAoNam.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
			} else if (GameScr.isPaintAoNu) {
				if (GameScr.arrItemAoNu.length % GameScr.itemsPerRow == 0)
					itemCount = GameScr.arrItemAoNu.length;
				else
					itemCount = (GameScr.arrItemAoNu.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
			} else if (GameScr.isPaintGangTayNam) {
				if (GameScr.arrItemGangTayNam.length % GameScr.itemsPerRow == 0)
					itemCount = GameScr.arrItemGangTayNam.length;
				else
					itemCount = (GameScr.arrItemGangTayNam.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
			} else if (GameScr.isPaintGangTayNu) {
				if (GameScr.arrItemGangTayNu.length % GameScr.itemsPerRow == 0)
					itemCount = GameScr.arrItemGangTayNu.length;
				else
					itemCount = (GameScr.arrItemGangTayNu.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
			} else if (GameScr.isPaintQuanNam) {
				if (GameScr.arrItemQuanNam.length % GameScr.itemsPerRow == 0)
					itemCount = GameScr.arrItemQuanNam.length;
				else
					itemCount = (GameScr.arrItemQuanNam.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
			} else if (GameScr.isPaintQuanNu) {
				if (GameScr.arrItemQuanNu.length % GameScr.itemsPerRow == 0)
					itemCount = GameScr.arrItemQuanNu.length;
				else
					itemCount = (GameScr.arrItemQuanNu.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
			} else if (GameScr.isPaintGiayNam) {
				if (GameScr.arrItemGiayNam.length % GameScr.itemsPerRow == 0)
					itemCount = GameScr.arrItemGiayNam.length;
				else
					itemCount = (GameScr.arrItemGiayNam.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
			} else if (GameScr.isPaintGiayNu) {
				if (GameScr.arrItemGiayNu.length % GameScr.itemsPerRow == 0)
					itemCount = GameScr.arrItemGiayNu.length;
				else
					itemCount = (GameScr.arrItemGiayNu.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
			} else if (GameScr.isPaintLien) {
				if (GameScr.arrItemLien.length % GameScr.itemsPerRow == 0)
					itemCount = GameScr.arrItemLien.length;
				else
					itemCount = (GameScr.arrItemLien.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
			} else if (GameScr.isPaintNhan) {
				if (GameScr.arrItemNhan.length % GameScr.itemsPerRow == 0)
					itemCount = GameScr.arrItemNhan.length;
				else
					itemCount = (GameScr.arrItemNhan.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
			} else if (GameScr.isPaintNgocBoi) {
				if (GameScr.arrItemNgocBoi.length % GameScr.itemsPerRow == 0)
					itemCount = GameScr.arrItemNgocBoi.length;
				else
					itemCount = (GameScr.arrItemNgocBoi.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
			} else if (GameScr.isPaintPhu) {
				if (GameScr.arrItemPhu.length % GameScr.itemsPerRow == 0)
					itemCount = GameScr.arrItemPhu.length;
				else
					itemCount = (GameScr.arrItemPhu.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
			} else if (GameScr.isPaintWeapon) {
				if (GameScr.arrItemWeapon.length % GameScr.itemsPerRow == 0)
					itemCount = GameScr.arrItemWeapon.length;
				else
					itemCount = (GameScr.arrItemWeapon.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
			} else if (GameScr.isPaintStack) {
				if (GameScr.arrItemStack.length % GameScr.itemsPerRow == 0)
					itemCount = GameScr.arrItemStack.length;
				else
					itemCount = (GameScr.arrItemStack.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
			} else if (GameScr.isPaintStackLock) {
				if (GameScr.arrItemStackLock.length % GameScr.itemsPerRow == 0)
					itemCount = GameScr.arrItemStackLock.length;
				else
					itemCount = (GameScr.arrItemStackLock.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
			} else if (GameScr.isPaintGrocery) {
				if (GameScr.arrItemGrocery.length % GameScr.itemsPerRow == 0)
					itemCount = GameScr.arrItemGrocery.length;
				else
					itemCount = (GameScr.arrItemGrocery.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
			} else if (GameScr.isPaintGroceryLock) {
				if (GameScr.arrItemGroceryLock.length % GameScr.itemsPerRow == 0)
					itemCount = GameScr.arrItemGroceryLock.length;
				else
					itemCount = (GameScr.arrItemGroceryLock.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
			}
			// These two checks run after the chain above and override its result, the box by its
			// full length and tab 1 outside the store by the bag length.
			if (GameScr.isPaintBox)
				itemCount = Char.getMyChar().inv.arrItemBox.length;
			// A null array, or itemsPerRow of zero (ArithmeticException), lands in the empty catch
			// and keeps the count reached so far.
			if (GameScr.indexMenu == 1 && !GameScr.isPaintStore)
				itemCount = Char.getMyChar().inv.arrItemBag.length;
		} catch (Exception ex) {
		}
		// On tab 0 the upgrade-style panels use fixed grids of 24 or 18 cells; otherwise the count
		// is raised to at least 30. Example: a box of 20 slots gives 30, and a box of 48 gives 48.
		if ((GameScr.isPaintUpPearl || GameScr.isPaintLuyenThach || GameScr.isPaintSplit || GameScr.isPaintTinhluyen
				|| GameScr.isPaintTajimaDestroy || GameScr.isPaintDichChuyen || GameScr.isPaintKhamNgoc)
				&& GameScr.indexMenu == 0)
			itemCount = 24;
		else if ((GameScr.isPaintGiaoDo || GameScr.isPaintUpGrade || GameScr.isPaintConvert)
				&& GameScr.indexMenu == 0)
			itemCount = 18;
		else if (itemCount < 30)
			itemCount = 30;
		return itemCount;
	}

	/**
	 * Does nothing for a null item; otherwise makes it the focused item, opens the info box and
	 * may send detail requests.
	 */
	static void updateItemInfo(GameScr g, int typeUI, Item item) {
		if (item == null)
			return;
		g.itemFocus = item;
		// The info box is 120 by 120, and touch without key mode adds 18 to the height for 138.
		GameScr.inforW = 120;
		GameScr.inforH = 120;
		if (GameCanvas.isTouch)
			if (!GameCanvas.isKeyMode)
				GameScr.inforH += 18;
		GameScr.isPaintItemInfo = true;
		GameScr.scrInfo.clear();
		GameScr.indexRow = 0;
		// Details are requested only when expires is 0.
		if (item.expires == 0) {
			// In these panels this extra request goes out with the item's own typeUI, and one of
			// the three requests below is also sent.
			if (GameScr.isPaintTinhluyen || GameScr.isPaintDichChuyen || GameScr.isPaintTajimaDestroy
					|| GameScr.isPaintKhamNgoc || GameScr.isPaintGiaoDo || GameScr.isPaintExtract || GameScr.isPaintThaoNgoc)
			{
				InventoryRequests.requestItemInfo(Session_ME.getInstance(), item.typeUI, item.indexUI);
			}

			// Auction items are looked up by auctionId; the player's own items by the given typeUI
			// and slot; another character's items by that character's id and slot.
			if (GameScr.isPaintAuctionBuy) {
				InventoryRequests.requestItemAuction(Session_ME.getInstance(), item.auctionId);
			} else if (GameScr.currentCharViewInfo.charID == Char.getMyChar().charID)
				InventoryRequests.requestItemInfo(Session_ME.getInstance(), typeUI, item.indexUI);
			else
				InventoryRequests.requestItemPlayer(Session_ME.getInstance(), GameScr.currentCharViewInfo.charID,
						item.indexUI);
		}
		// Type 5 is the body panel that getItemFocus reads, and it also refreshes the player's
		// kick option.
		if (typeUI == 5)
			Char.getMyChar().updateKickOption();
		// In key mode, in InfoMe tabs 1 to 3, or in clan tab 0, the soft keys become a single
		// center command that closes the info box.
		if (!GameCanvas.isTouch || (GameCanvas.isTouch && GameCanvas.isKeyMode)
				|| (GameScr.isPaintInfoMe && GameScr.indexMenu > 0 && GameScr.indexMenu < 4)
				|| (GameScr.isPaintClan && GameScr.indexMenu == 0)) {
			g.center = g.cmdItemInfo;
			g.right = null;
			g.left = null;
		}
		// Clears pressed and held keys so the key that opened the box does not act again on the
		// next frame.
		GameCanvas.clearKeyPressed();
		GameCanvas.clearKeyHold();
	}

	/**
	 * Exchange sort over arrItemStands driven by sortPrice, sortName and sortLevel, where 1 and 2
	 * select the two directions and 0 turns a key off.
	 */
	static void sortItemStands(GameScr g) {
		// When all three keys are 0 the array is left untouched.
		if (g.sortLevel != 0 || g.sortPrice != 0 || g.sortName != 0)
			for (int i = 0; i < GameScr.arrItemStands.length - 1; i++)
				for (int j = i + 1; j < GameScr.arrItemStands.length; j++) {
					// Each pair (i, j) is checked by price, then name, then level, and every check
					// may swap the pair. Within one pair a later key can swap back what an earlier
					// key swapped, so the result follows the keys in that order.
					if (g.sortPrice == 1) {
						// sortPrice 1 moves the higher price to the front, and 2 moves the lower
						// price to the front.
						if (GameScr.arrItemStands[i].price < GameScr.arrItemStands[j].price) {
							ItemStands b = GameScr.arrItemStands[i];
							GameScr.arrItemStands[i] = GameScr.arrItemStands[j];
							GameScr.arrItemStands[j] = b;
						}
					} else if (g.sortPrice == 2) {
						if (GameScr.arrItemStands[i].price > GameScr.arrItemStands[j].price) {
							ItemStands b = GameScr.arrItemStands[i];
							GameScr.arrItemStands[i] = GameScr.arrItemStands[j];
							GameScr.arrItemStands[j] = b;
						}
					}
					if (g.sortName == 1) {
						// Names are compared only when they differ, using String.compareTo, so 1
						// orders names ascending by char code and 2 descending.
						if (!GameScr.arrItemStands[i].item.template.name
								.equals(GameScr.arrItemStands[j].item.template.name))
							if (GameScr.arrItemStands[i].item.template.name.compareTo(
									GameScr.arrItemStands[j].item.template.name) > 0) {
								ItemStands b = GameScr.arrItemStands[i];
								GameScr.arrItemStands[i] = GameScr.arrItemStands[j];
								GameScr.arrItemStands[j] = b;
							}
					} else if (g.sortName == 2) {
						if (!GameScr.arrItemStands[i].item.template.name
								.equals(GameScr.arrItemStands[j].item.template.name))
							if (GameScr.arrItemStands[i].item.template.name.compareTo(
									GameScr.arrItemStands[j].item.template.name) < 0) {
								ItemStands b = GameScr.arrItemStands[i];
								GameScr.arrItemStands[i] = GameScr.arrItemStands[j];
								GameScr.arrItemStands[j] = b;
							}
					}
					// sortLevel 1 moves the higher template level to the front, and 2 the lower.
					if (g.sortLevel == 1) {
						if (GameScr.arrItemStands[i].item.template.level < GameScr.arrItemStands[j].item.template.level) {
							ItemStands b = GameScr.arrItemStands[i];
							GameScr.arrItemStands[i] = GameScr.arrItemStands[j];
							GameScr.arrItemStands[j] = b;
						}
					} else if (g.sortLevel == 2)
						if (GameScr.arrItemStands[i].item.template.level > GameScr.arrItemStands[j].item.template.level) {
							ItemStands b = GameScr.arrItemStands[i];
							GameScr.arrItemStands[i] = GameScr.arrItemStands[j];
							GameScr.arrItemStands[j] = b;
						}
				}

	}
}
