/*
 * Static helpers that open and close popups on GameScr. Openers set one of GameScr's static
 * isPaint flags, mostly size the popup with LayoutMetrics.setPopupSize(175,200), and install left,
 * center and right Command1 softkeys on the given GameScr. Closers clear the flag, null the alert
 * text fields and call ItemFocus.resetButton. The info-me open and close paths record the previous
 * isPaintInfoMe value and hand it to InfoMePanelHook, so listeners can tell a fresh change from a
 * repeat. Panels backed by the server send their request through Session_ME when they open. The
 * lucky-draw popup stores its start time so that a(long,int) can render the countdown.
 */
package s3;

/**
 * Opens and closes GameScr panels and alerts.
 */
public final class PanelLifecycle {

	private PanelLifecycle() {
	}

	public static void doMiniMenuInforMe(GameScr gc){
		// Read before the flag is set, so fireOpened can tell a first open from a re-open.
		boolean wasOpen = GameScr.isPaintInfoMe;
		GameScr.isPaintInfoMe = true;
		LayoutMetrics.setPopupSize(175,200);
		CommandBar.aj(gc);
		// Tab 3 requests view info only when the character being viewed is the player's own.
		if (GameScr.indexMenu==3)
		{
			if (GameScr.currentCharViewInfo.charID == Char.getMyChar().charID)
			{
				WorldRequests.viewInfo(Session_ME.getInstance(), GameScr.currentCharViewInfo.cName);
			}
		}
		// Tab 5 lays out five anchors in js/jt. Entries 0 to 3 form a 2x2 grid 126 px apart
		// horizontally and 35 px apart vertically. Entry 4 sits gi+7 px right of entry 0 and 5 px
		// above it. Example: with eu=10 and et=20, nt=15 and nu=55, giving js[0]=20, jt[0]=90,
		// js[2]=146 and jt[1]=125.
		if(GameScr.indexMenu == 5)
		{
			gc.js = new int[5];
			gc.jt = new int[5];
			GameScr.nt = GameScr.eu + 5;
			GameScr.nu = GameScr.et + 35;
			gc.js[0] = GameScr.nt + 5;
			gc.jt[0] = GameScr.nu + 35;
			gc.js[1] = GameScr.nt + 5;
			gc.jt[1] = GameScr.nu + 70;
			gc.js[2] = GameScr.nt + 131;
			gc.jt[2] = GameScr.nu + 35;
			gc.js[3] = GameScr.nt + 131;
			gc.jt[3] = GameScr.nu + 70;
			gc.js[4] = gc.js[0] + GameScr.gi + 7;
			gc.jt[4] = gc.jt[0] - 5;
		}
		gc.right = new Command1(mResources.ep, 11060);
		InfoMePanelHook.fireOpened(wasOpen);
	}

	public static void bj(GameScr gc){
		// Opens the task panel on the tab held in gc.gf and reuses gc.mu as the right softkey.
		ItemFocus.resetButton(gc);
		GameScr.isPaintTask = true;
		GameScr.indexMenu = gc.gf;
		gc.iw = true;
		LayoutMetrics.setPopupSize(175,200);
		gc.right = gc.mu;
		gc.left = new Command1(mResources.iv[2], 110002);
		gc.center = new Command1(mResources.fl, 110019);
	}

	public static void bl(GameScr gc){
		ItemFocus.resetButton(gc);
		// A positive gc.dd is mapped to a row through Char.d. Zero or a negative value resets the
		// row to 0 and normalises dd to -1, the same no-selection value that dy writes.
		if(gc.dd > 0){
			GameScr.indexRow = Char.d(gc.dd);
		}else{
			GameScr.indexRow = 0;
			gc.dd = -1;
		}
		GameScr.isPaintCharInMap = true;
		gc.iw = true;
		LayoutMetrics.setPopupSize(175,200);
		gc.right = gc.mu;
	}

	public static void bm(GameScr gc){
		ItemFocus.resetButton(gc);
		GameScr.isPaintTeam = true;
		gc.iw = true;
		LayoutMetrics.setPopupSize(175,200);
		gc.right = gc.mu;
		ListCommands.t(gc);
	}

	public static void q(GameScr gc){
		ItemFocus.resetButton(gc);
		GameScr.gs = true;
		gc.iw = true;
		LayoutMetrics.setPopupSize(175,200);
		gc.right = gc.mu;
		// Unlike most openers here, this clears the left and center softkeys, leaving only the
		// right command.
		gc.center = null;
		gc.left = null;
		GameScr.indexRow = 0;
	}

	public static void r(GameScr gc){
		ItemFocus.resetButton(gc);
		GameScr.isPaintList = true;
		gc.iw = true;
		LayoutMetrics.setPopupSize(175,200);
		gc.right = gc.mu;
		gc.center = null;
		gc.left = null;
		GameScr.indexRow = 0;
	}

	public static void u(GameScr gc){
		try {
			ItemFocus.resetButton(gc);
			// Clears the text field and counters, allocates two fresh 12-slot trade arrays and
			// opens on tab 0. Any exception is swallowed and the remaining steps are skipped.
			gc.dw = "";
			gc.cy = 0;
			gc.db = 0;
			gc.da = 0;
			gc.cz = 0;
			gc.cy = 0;
			GameScr.isPaintLuyenNgoc = true;
			GameScr.arrItemTradeMe = new Item[12];
			GameScr.arrItemTradeOrder = new Item[12];
			GameScr.indexMenu = 0;
			LayoutMetrics.setPopupSize(175,200);
			gc.right = gc.mu;
		} catch (Exception e) {
		}
	}

	public static void a(GameScr gc, Message ms2){
		InfoDlg.hide();
		try {
			// Reads a signed byte count, then that many byte pairs into gc.cx and gc.ir. If
			// reading throws, the trace is printed and the panel still opens with whatever was
			// read.
			byte size2 = ms2.reader().readByte();
			gc.cx = new int[size2];
			gc.ir = new int[gc.cx.length];
			for (int i = 0; i < gc.cx.length; i++) {
				gc.cx[i] = ms2.reader().readByte();
				gc.ir[i] = ms2.reader().readByte();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		GameScr.ib = true;
		// The current TileMap.zoneID becomes the preselected entry.
		GameScr.indexSelect = TileMap.zoneID;
		LayoutMetrics.setPopupSize(175,200);
		gc.left = new Command1(mResources.dz, 11067);
		gc.center = new Command1("", 11067);
		gc.right = gc.mu;
	}

	public static void dw(GameScr gc){
		GameScr.isPaintClan = true;
		GameScr.id = true;
		GameScr.gq = false;
		// Clears gc.md and gc.mc before the UI commands are rebuilt, then asks the server for clan
		// info.
		gc.md = null;
		gc.mc = null;
		LayoutMetrics.setPopupSize(175,200);
		CommandBar.updateCommandForUI(gc);
		gc.right = gc.mu;
		SocialRequests.requestClanInfo(Session_ME.getInstance());
	}

	public static void al(GameScr gc){
		boolean wasOpen = GameScr.isPaintInfoMe;
		CommandBar.aj(gc);
		// Unlike doMiniMenuInforMe, this forces tab 3 and sends no view-info request.
		GameScr.indexMenu = 3;
		GameScr.isPaintInfoMe = true;
		LayoutMetrics.setPopupSize(175,200);
		gc.right = gc.mu;
		InfoMePanelHook.fireOpened(wasOpen);
	}

	public static void doCloseItemInfo(GameScr gc){
		// Non-touch devices, and touch screens with GameCanvas.z under 320, always hide item info.
		// On wider touch screens it is hidden only when info-me is on a tab above 0 or the clan
		// panel is on tab 0.
		if (!GameCanvas.isTouch) {
			GameScr.isPaintItemInfo = false;
		} else {
			if (GameCanvas.isTouch) {
				if (GameCanvas.z < 320)
					GameScr.isPaintItemInfo = false;
				else {
					if (GameScr.isPaintInfoMe && GameScr.indexMenu > 0)
						GameScr.isPaintItemInfo = false;
					else if (GameScr.isPaintClan && GameScr.indexMenu == 0)
						GameScr.isPaintItemInfo = false;
				}
			}
		}
		GameScr.isViewNext = false;
		// The softkeys are rebuilt for whichever UI is still painted.
		if (GameScr.isPaintUI()) {
			CommandBar.updateCommandForUI(gc);
			gc.right = gc.mu;
		} else {
			CommandBar.aj(gc);
		}
	}

	public static void dy(GameScr gc){
		// Drops the player's focus target and the in-map character selection.
		Char.getMyChar().charFocus = null;
		Char.fw = false;
		gc.dd = -1;
		GameScr.isPaintCharInMap = false;
		ItemFocus.resetButton(gc);
	}

	public static void eu(GameScr gc){
		boolean wasOpen = GameScr.isPaintInfoMe;
		GameScr.indexMenu = 0;
		GameScr.isPaintInfoMe = false;
		// Restores the softkeys kept in gc.jx and gc.ge. ContextMenus.bf then runs before
		// listeners are notified with the state from before the close.
		gc.left = gc.jx;
		gc.right = gc.ge;
		gc.center = null;
		System.gc();

		ItemFocus.resetButton(gc);
		ContextMenus.bf(gc);
		InfoMePanelHook.fireClosed(wasOpen);
	}

	public static void fh(GameScr gc){
		boolean wasOpen = GameScr.isPaintInfoMe;
		GameScr.indexMenu = 0;
		GameScr.isPaintInfoMe = false;
		ItemFocus.resetButton(gc);

		// Unlike eu, this leaves the softkeys alone and runs ContextMenus.bf only when the
		// character being viewed is the player's own.
		if (GameScr.currentCharViewInfo.charID == Char.getMyChar().charID)
		{
			ContextMenus.bf(gc);
		}
		InfoMePanelHook.fireClosed(wasOpen);
	}

	// System Alert
	public static void a(GameScr gc, String title, String s, boolean isA){
		InfoDlg.hide();
		GameScr.isPaintAlert = true;
		gc.iw = true;
		GameScr.indexRow = 0;
		LayoutMetrics.setPopupSize(175,200);
		// With isA set, GameScr.ew is reduced by 60; none of the close helpers here restores it.
		if (isA) {
			GameScr.ew -= 60;
		}
		gc.right = new Command1(mResources.aq, 3);
		gc.center = null;
		gc.left = null;
		gc.iy = title;
		// Wraps the message to GameScr.ev minus 30 px. gc.ix holds the lines and gc.iy the title;
		// ai reads both and the closers clear them.
		gc.ix = mFont.tahoma_7.a(s,GameScr.ev - 30);
	}
	
	public static void ah(GameScr gc){
		GameScr.isPaintAlert = false;
		gc.iy = null;
		gc.ix = null;
		gc.center = null;
		ItemFocus.resetButton(gc);
	}

	// Scrolls the alert text to its last line
	public static void ai(GameScr gc){
		// Requires an open alert, because it reads gc.ix. It sizes the scroller aq to the line
		// count with 12 px rows and reserves 10 px more when a title exists. It then scrolls to
		// the last line: 8 lines give indexRow 7 and offset 7*aq.h.
		GameScr.gk = gc.ix.size();
		GameScr.aq.a(GameScr.gk, 12, GameScr.eu, GameScr.nu + 12,
				GameScr.ev, GameScr.ew - 42 - (gc.iy != null ? 10 : 0), true, 1);
		GameScr.indexRow = gc.ix.size() -1;
		GameScr.aq.a(GameScr.indexRow * GameScr.aq.h);		
	}

	// System Alert
	public static void fd(GameScr gc){
		// Same close steps as ah and ff.
		GameScr.isPaintAlert = false;
		gc.iy = null;
		gc.ix = null;
		gc.center = null;
		ItemFocus.resetButton(gc);
	}
	
	// System Alert
	public static void ff(GameScr gc){
		GameScr.isPaintAlert = false;
		gc.iy = null;
		gc.ix = null;
		gc.center = null;
		ItemFocus.resetButton(gc);
	}
	
	// System Alert Link
	public static void g(GameScr gc, String s){
		// Hands the alert's link to NinjaUtil.downloadGame, then closes the alert.
		NinjaUtil.downloadGame(s);
		GameScr.isPaintAlert = false;
		gc.iy = null;
		gc.ix = null;
		gc.center = null;
		ItemFocus.resetButton(gc);
	}

	public static void hl(GameScr gc){
		// Unlike the alert closers, this also nulls the left and right softkeys.
		GameScr.isPaintLucky_Draw = false;
		gc.iy = null;
		gc.ix = null;
		gc.center = null;
		gc.left = null;
		gc.right = null;
		ItemFocus.resetButton(gc);
	}

	public static void a(GameScr gc, String ld_name,short ld_time,String ld_nick,short ld_money, String path1,short ld_server_id, String ld_text, String ld_Server_name,byte count){
		InfoDlg.hide();
		GameScr.isPaintLucky_Draw = true;
		gc.iw = true;
		GameScr.indexRow = 0;
		LayoutMetrics.setPopupSize(175,200);
		gc.left = null;
		gc.center = new Command1(mResources.aa, 1701);
		gc.right = new Command1(mResources.aq, 1702);
		GameScr.fd = count;
		gc.iy = ld_name;
		gc.oy = ld_time;
		gc.pc = ld_nick;
		gc.oz = ld_money;
		gc.pd = path1;
		gc.pa = ld_server_id;
		gc.pe = ld_text;
		gc.pf = ld_Server_name;
		String td1="";
		// An empty server name drops the whole mResources.x … mResources.ki segment from the body.
		if("".equals(gc.pf)){
			td1="";
		}
		else
		{
			td1 = mResources.x + gc.pf + mResources.ki;
		}
		String td="c3"+gc.pc+mResources.y+ld_server_id+td1+"c0"+gc.pe;
		gc.ix = mFont.tahoma_7.a(td,GameScr.ev - 30);
		// The open time in gc.pg plus ld_time seconds is the deadline that a(long,int) counts down
		// to; ph starts false.
		gc.pg = System.currentTimeMillis();
        gc.pb = a(gc.pg,gc.oy);
        gc.ph = false;
	}

	public static String a(long s1,int s2){
		// s2*1000 is computed in int before widening. A short ld_time of at most 32767 gives
		// 32,767,000, which fits.
		long s3 = s2*1000;
		long s4 = s1+s3;
		long s5 = System.currentTimeMillis();
		long s6 = (s4-s5)/1000;
		// Returns an empty string once the deadline has passed.
		if(s6 <= 0){
			return "";
		}
        long m = s6/60;
        if(m <= 0){
        	// Under a minute the result is padded seconds: 7 s gives "07s" and 42 s gives "42s".
        	// Otherwise it is minutes:seconds, so 125 s gives "02:05" and 754 s gives "12:34".
        	if(s6 < 10){
        		 return "0"+s6+"s"; 
        	}else{
        		return s6+"s";
        	}
        }else{
        	if(m < 10){
        		 return (s6%60 >= 0 && s6%60 <10)?"0"+m+":0"+(s6%60):"0"+m+":"+(s6%60); 
            }else{
            	 return (s6%60 >= 0 && s6%60 <10)?m+":0"+(s6%60):m+":"+(s6%60);
            }
        }		
	}
}
