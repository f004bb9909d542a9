/*
 * Builds the command objects for a game screen, pairing each resource label with an integer id,
 * and stores them in fields of the given GameScr. It may shrink the shared cell size on small
 * displays, places the menu and focus commands on wide touch layouts, and finally binds those two
 * commands as the screen's left and right soft commands.
 */
package s1;

public final class CommandSet {

	private CommandSet() {
	}

	/**
	 * Writes the static GameScr.cellSize, so the change applies to every screen and not just the
	 * one passed in.
	 */
	static void init(GameScr screen) {
		// Either test is enough: a 128-wide display, or any display 208 or fewer pixels tall (for
		// example 240x208), gets a cell size of 20. Otherwise the current value is left as is.
		if (GameCanvas.screenWidth == 128 || GameCanvas.screenHeight <= 208) {
			GameScr.cellSize = 20;
		}

		screen.ka = new Command1(mResources.dm, 11002);
		screen.jz = new Command1(mResources.hi, 11003);
		// Each "view" command gets the bg label only on touch builds and an empty label otherwise;
		// the same pattern repeats below.
		screen.cmdNonNamView = new Command1(GameCanvas.isTouch ? mResources.bg : "", 11004);
		screen.cmdNonNamBuy = new Command1(mResources.cc, 11005);
		screen.jy = new Command1(mResources.hi, 11006);
		screen.cmdNonNuView = new Command1(GameCanvas.isTouch ? mResources.bg : "", 11007);
		screen.cmdNonNuBuy = new Command1(mResources.cc, 11008);
		screen.cmdAoNamView = new Command1(GameCanvas.isTouch ? mResources.bg : "", 11009);
		screen.cmdAoNamBuy = new Command1(mResources.cc, 11010);
		screen.cmdAoNuView = new Command1(GameCanvas.isTouch ? mResources.bg : "", 11011);
		screen.cmdAoNuBuy = new Command1(mResources.cc, 11012);
		screen.cmdGangTayNamView = new Command1(GameCanvas.isTouch ? mResources.bg : "", 11013);
		screen.cmdGangTayNamBuy = new Command1(mResources.cc, 11014);
		screen.cmdGangTayNuView = new Command1(GameCanvas.isTouch ? mResources.bg : "", 11015);
		screen.cmdGangTayNuBuy = new Command1(mResources.cc, 11016);
		screen.cmdStoreView2 = new Command1(GameCanvas.isTouch ? mResources.bg : "", 11017);
		screen.cmdStoreView3 = new Command1(GameCanvas.isTouch ? mResources.bg : "", 13001);
		screen.cmdStoreBuy2 = new Command1(mResources.cc, 11018);
		screen.cmdStoreBuy3 = new Command1(mResources.cc, 13002);
		screen.cmdStoreView = new Command1(GameCanvas.isTouch ? mResources.bg : "", 11019);
		screen.cmdStoreBuy = new Command1(mResources.cc, 11020);
		screen.cmdStoreBuy4 = new Command1(mResources.cc, 14022);
		screen.cmdStoreView4 = new Command1(GameCanvas.isTouch ? mResources.bg : "", 14023);
		screen.cmdEliteView = new Command1(GameCanvas.isTouch ? mResources.bg : "", 14018);
		screen.cmdEliteBuy = new Command1(mResources.cc, 14019);
		screen.cmdClosePanel = new Command1(mResources.aq, 11021);
		screen.op = new Command1(mResources.dz, 11022);
		screen.oo = new Command1(GameCanvas.isTouch ? mResources.bg : "", 11023);
		screen.om = new Command1(mResources.bo, 11024);
		screen.on = new Command1(mResources.bp, 110244);
		screen.ol = new Command1(mResources.aq, 11025);
		screen.oj = new Command1(mResources.bm, 11026);
		screen.ok = new Command1(mResources.bn, 110221);
		screen.mt = new Command1(mResources.dz, 11027);
		screen.ms = new Command1(mResources.dz, 11028);
		screen.mr = new Command1(mResources.dz, 11029);
		screen.mq = new Command1(GameCanvas.isTouch ? mResources.bg : "", 11030);
		new Command1(mResources.ep, 11021);
		screen.jx = new Command1(mResources.aj, 11000);
		screen.ge = new Command1("Focus", 11001);
		screen.cmdBagUse = new Command1(mResources.hb, 11032);
		screen.mh = new Command1(mResources.dm, 11033);
		screen.ml = new Command1(mResources.bt, 11034);
		screen.mm = new Command1(mResources.bt, 14014);
		screen.mn = new Command1(mResources.bt, 11035);
		screen.mo = new Command1(mResources.bw, 11036);
		screen.mp = new Command1(mResources.bt, 11037);
		screen.mi = new Command1(mResources.bt, 339);
		screen.mj = new Command1(mResources.bt, 340);
		screen.mk = new Command1(mResources.bt, 343);
		screen.mf = new Command1(mResources.bt, 402);
		new Command1("240", 110381);
		new Command1("360", 1103911);
		new Command1("To\u00e0n Map", 110401);

		// Only wide touch layouts move jx and ge. ge is placed at the corner point (gW, gH). On
		// tall screens jx is then re-centred near the bottom, for example x = 360/2 - 38 = 142
		// when gW is 360.
		if (GameCanvas.isTouch && GameCanvas.isTouchWide) {
			screen.jx.x = GameScr.gW - 135;
			screen.jx.y = 6;
			screen.jx.img = GameScr.imgMenu;
			screen.ge.x = GameScr.gW;
			screen.ge.y = GameScr.gH;
			if (GameCanvas.isTouchTall) {
				screen.jx.x = GameScr.gW / 2 - 38;
				screen.jx.y = GameScr.gH - 34;
			}
		}

		// The focus image is loaded in every layout, not only the touch branch.
		screen.ge.img = GameCanvas.loadImage("/u/fc.png");
		// Runs after the commands are created, so left and right point at these new objects.
		screen.left = screen.jx;
		screen.right = screen.ge;
	}
}
