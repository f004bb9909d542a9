/*
 * Maps a view index to one GameScr panel. Each case sets that panel's static isPaint flag and
 * usually its menu tab. It then either requests the item list from the server when the cached
 * array is still null, or allocates an empty slot array for a crafting-style panel. Before the
 * switch, the title index resets to 0 and gc.mu becomes the right softkey. After it, the popup is
 * sized to 175 by 200 whichever case ran.
 */
package s3;

/**
 * Opens the GameScr panel for a view index.
 */
public final class PanelRouter {

	private PanelRouter() {
	}

	/**
	 * In every case that requests items, the code sent to InventoryRequests.requestItem equals the
	 * view index; view 14 sends 14.
	 */
	static void d(GameScr gc, int indexView) {
		GameScr.indexTitle = 0;
		gc.right = gc.mu;
		switch (indexView) {

		/* Box - Rương */
		case 4:
			// The box checks the player's inventory arrItemBox rather than a GameScr cache, so it
			// requests until the inventory holds a box list.
			GameScr.indexMenu = 0;
			GameScr.isPaintBox = true;
			if (Char.getMyChar().inv.arrItemBox == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 4);
			}
			break;
		/* Vũ khí */
		case 2:
			GameScr.indexMenu = 0;
			GameScr.isPaintWeapon = true;
			if (GameScr.arrItemWeapon == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 2);
			}
			break;

		/* Stack khóa */
		case 7:
			GameScr.indexMenu = 0;
			GameScr.isPaintStackLock = true;
			if (GameScr.arrItemStackLock == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 7);
			}
			break;

		/* Stack không khóa */
		case 6:
			GameScr.indexMenu = 0;
			GameScr.isPaintStack = true;
			if (GameScr.arrItemStack == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 6);
			}
			break;

		/* Tạp hóa */
		case 8:
			GameScr.indexMenu = 0;
			GameScr.isPaintGrocery = true;
			if (GameScr.arrItemGrocery == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 8);
			}
			break;

		/* Tạp hóa khóa */
		case 9:
			GameScr.indexMenu = 0;
			GameScr.isPaintGroceryLock = true;
			if (GameScr.arrItemGroceryLock == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 9);
			}
			break;

		case 10:
			// Allocates a fresh 18-slot array on every open, discarding what was placed before.
			// Case 31 does the same and also sets hw.
			GameScr.indexMenu = 0;
			GameScr.isPaintUpGrade = true;
			GameScr.arrItemUpGrade = new Item[18];
			break;
		/* Ngọc (gn = true) */
		case 11:
			// Cases 11 and 12 share the pearl panel and a fresh 24-slot array; only GameScr.gn
			// differs.
			GameScr.indexMenu = 0;
			GameScr.isPaintUpPearl = true;
			GameScr.gn= true;
			GameScr.arrItemUpPeal = new Item[24];
			break;

		/* Ngọc (gn = false) */
		case 12:
			GameScr.indexMenu = 0;
			GameScr.isPaintUpPearl = true;
			GameScr.gn= false;
			GameScr.arrItemUpPeal = new Item[24];
			break;

		/* Split */
		case 13:
			GameScr.indexMenu = 0;
			GameScr.isPaintSplit = true;
			GameScr.arrItemSplit = new Item[24];
			break;

		/* Hiển thị cửa hàng */
		case 14:
			// The four store views share isPaintStore and differ by tab: 14 uses tab 0, 15 tab 1,
			// 32 tab 2 and 34 tab 3, each with its own cached list.
			GameScr.isPaintStore = true;
			GameScr.indexMenu = 0;
			if (GameScr.arrItemStore == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 14);
			}
			break;
			
		/* Hiển thị cửa hàng Sách */
		case 15:
			GameScr.isPaintStore = true;
			GameScr.indexMenu = 1;
			if (GameScr.arrItemBook == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 15);
			}
			break;
			
		/* Hiển thị cửa hàng thời trang */
		case 32:
			GameScr.isPaintStore = true;
			GameScr.indexMenu = 2;
			if (GameScr.arrItemFashion == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 32);
			}
			break;

		/* Hiển thị cửa hàng gia tộc */
		case 34:
			GameScr.isPaintStore = true;
			GameScr.indexMenu = 3;
			if (GameScr.arrItemClanShop == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 34);
			}
			break;

		/* Convert */
		case 33:
			GameScr.indexMenu = 0;
			GameScr.isPaintConvert = true;
			GameScr.arrItemConvert = new Item[3];
			break;

		/* Đã bán*/
		case 36:
			GameScr.indexMenu = 0;
			// Clears the chosen item and builds a new TField on each open, configured by b(9) and
			// c(1), with c set to 100 and d set to mScreen.fn + 2.
			GameScr.isPaintAuctionSale = true;
			GameScr.itemSell = null;
			gc.iz = new TField();
			gc.iz.b(9);
			gc.iz.c(1);
			gc.iz.c = 100;
			gc.iz.d = mScreen.fn + 2;
			break;

		/* Shop hàng */
		case 37:
			// Cases 37, 38 and 40 leave indexMenu untouched and rebuild the softkeys through
			// CommandBar.updateCommandForUI. Cases 38 and 40 also set indexTitle to 1.
			GameScr.isPaintAuctionBuy = true;
			CommandBar.updateCommandForUI(gc);
			break;

		/* Lucky Spin */
		case 38:
			// Clears GameScr.bw before the spin panel opens.
			GameScr.bw = null;
			GameScr.isPaintLuckySpin = true;
			GameScr.indexTitle = 1;
			CommandBar.updateCommandForUI(gc);
			break;

		/* Auto */
		case 40:
			GameScr.isPaintAuto = true;
			GameScr.indexTitle = 1;
			GameScr.indexRow = 0;
			CommandBar.updateCommandForUI(gc);
			break;
		case 35:
			// Uses its own flag rather than isPaintStore, but fetches its list only once, like the
			// stores.
			GameScr.isPaintEliteShop = true;
			GameScr.indexMenu = 0;
			if (GameScr.arrItemElites == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 35);
			}
			break;

		/* Ao Nam */
		case 22:
			// Cases 20 to 29 pair male and female equipment lists, each fetched once under its own
			// index.
			GameScr.indexMenu = 0;
			GameScr.isPaintAoNam = true;
			if (GameScr.arrItemAoNam == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 22);
			}
			break;

		/* Ao Nu */
		case 23:
			GameScr.indexMenu = 0;
			GameScr.isPaintAoNu = true;
			if (GameScr.arrItemAoNu == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 23);
			}
			break;

		/* Non Nam */
		case 20:
			GameScr.indexMenu = 0;
			GameScr.isPaintNonNam = true;
			if (GameScr.arrItemNonNam == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 20);
			}
			break;

		/* Non Nu */
		case 21:
			GameScr.indexMenu = 0;
			GameScr.isPaintNonNu = true;
			if (GameScr.arrItemNonNu == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 21);
			}
			break;

		/* Gang Tay Nam */
		case 24:
			GameScr.indexMenu = 0;
			GameScr.isPaintGangTayNam = true;
			if (GameScr.arrItemGangTayNam == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 24);
			}
			break;

		/* Gang Tay Nu */
		case 25:
			GameScr.indexMenu = 0;
			GameScr.isPaintGangTayNu = true;
			if (GameScr.arrItemGangTayNu == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 25);
			}
			break;

		/* Quan Nam */
		case 26:
			GameScr.indexMenu = 0;
			GameScr.isPaintQuanNam = true;
			if (GameScr.arrItemQuanNam == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 26);
			}
			break;

		/* Quan Nu */
		case 27:
			GameScr.indexMenu = 0;
			GameScr.isPaintQuanNu = true;
			if (GameScr.arrItemQuanNu == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 27);
			}
			break;

		/* Giay Nam */
		case 28:
			GameScr.indexMenu = 0;
			GameScr.isPaintGiayNam = true;
			if (GameScr.arrItemGiayNam == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 28);
			}
			break;

		/* Giay Nu */
		case 29:
			GameScr.indexMenu = 0;
			GameScr.isPaintGiayNu = true;
			if (GameScr.arrItemGiayNu == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 29);
			}
			break;
		case 43:
			GameScr.indexMenu = 0;
			GameScr.isPaintLuyenThach = true;
			// Reuses arrItemUpPeal from cases 11 and 12, replacing whatever they held.
			GameScr.arrItemUpPeal = new Item[24];
			break;

		/* Tinh Luyen */
		case 44:
			GameScr.indexMenu = 0;
			GameScr.isPaintTinhluyen = true;
			// Cases 13, 44, 45, 46 and 51 each allocate 24 slots in arrItemSplit; case 48
			// allocates only 18.
			GameScr.arrItemSplit = new Item[24];
			break;

		/* Dich Chuyen */
		case 45:
			GameScr.indexMenu = 0;
			GameScr.isPaintDichChuyen = true;
			GameScr.arrItemSplit = new Item[24];
			break;
		/* Kham Ngọc */
		case 46:
			GameScr.indexMenu = 0;
			GameScr.isPaintKhamNgoc = true;
			GameScr.arrItemSplit = new Item[24];
			break;
		/* Giao Do */
		case 47:
			GameScr.indexMenu = 0;
			GameScr.isPaintGiaoDo = true;
			GameScr.arrItemUpGrade = new Item[18];
			break;
		/* Got Ngoc */
		case 48:
			GameScr.indexMenu = 0;
			GameScr.isPaintGotNgoc = true;
			GameScr.arrItemSplit = new Item[18];
			break;
		/* Thao Ngoc */
		case 49:
			GameScr.indexMenu = 0;
			// Cases 49 and 50 clear only itemSplit and keep arrItemSplit as the previous panel
			// left it.
			GameScr.isPaintThaoNgoc = true;
			GameScr.itemSplit = null;
			break;
			
		case 50:
			GameScr.indexMenu = 0;
			GameScr.im = true;
			GameScr.itemSplit = null;
			break;
		/* Tajima Destroy */
		case 51:
			GameScr.indexMenu = 0;
			// Case 51 sets title 1, clears itemSplit and also allocates a fresh 24-slot
			// arrItemSplit.
			GameScr.indexTitle = 1;
			GameScr.isPaintTajimaDestroy = true;
			GameScr.itemSplit = null;
			GameScr.arrItemSplit = new Item[24];
			break;
			
		/* Lien */
		case 16:
			GameScr.indexMenu = 0;
			GameScr.isPaintLien = true;
			if (GameScr.arrItemLien == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 16);
			}
			break;
		/* Nhan */
		case 17:
			GameScr.indexMenu = 0;
			GameScr.isPaintNhan = true;
			if (GameScr.arrItemNhan == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 17);
			}
			break;
		/* Ngoc Boi */
		case 18:
			GameScr.indexMenu = 0;
			GameScr.isPaintNgocBoi = true;
			if (GameScr.arrItemNgocBoi == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 18);
			}
			break;
		/* Phu */
		case 19:
			GameScr.indexMenu = 0;
			GameScr.isPaintPhu = true;
			if (GameScr.arrItemPhu == null) {
				InventoryRequests.requestItem(Session_ME.getInstance(), 19);
			}
			break;
		/* Upgrade (hw = true) */
		case 31:
			GameScr.indexMenu = 0;
			GameScr.isPaintUpGrade = true;
			GameScr.hw = true;
			GameScr.arrItemUpGrade = new Item[18];
			break;
		default:
			break;
		}
		LayoutMetrics.setPopupSize(175,200);
	}
}
