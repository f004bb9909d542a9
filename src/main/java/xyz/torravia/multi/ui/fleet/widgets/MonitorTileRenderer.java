/*
 * Draws one fleet member as a simulated monitor tile (a screen area with a name bar under it),
 * plus a placeholder tile for an empty seat. drawTile stacks its layers in a fixed order:
 * background bands, the scanline placeholder, the slot's live frame, the top badges and one
 * border. It then registers the hero region and hit areas, draws the bar at y + screenH, and adds
 * action pills if a pool and seat are given. Tile heights are a rounded 16:9 screen plus the bar
 * height. The class holds no state; everything goes through the FleetCanvas passed in.
 */
package xyz.torravia.multi.ui.fleet.widgets;

import com.badlogic.gdx.graphics.Color;

import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.StageTile;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;

/**
 * Tile màn mô phỏng: frame libGDX + dải UMD + badge top + viền hero + FPS.
 */
public final class MonitorTileRenderer {

	public static final float UMD_H_FULL = 42f;
	public static final float UMD_H_STRIP = 34f;

	private static final String[] EMPTY_SEAT_TITLES = {
			"+ Thêm thành viên · Ghế 1",
			"+ Thêm thành viên · Ghế 2",
			"+ Thêm thành viên · Ghế 3",
			"+ Thêm thành viên · Ghế 4",
			"+ Thêm thành viên · Ghế 5",
			"+ Thêm thành viên · Ghế 6"
	};

	private MonitorTileRenderer() {
	}

	/**
	 * Screen height is rounded before the bar is added: tileW 320 gives 180 + 42 = 222.
	 */
	public static float fullTileHeight(float tileW) {
		return Math.round(tileW * 9f / 16f) + UMD_H_FULL;
	}

	/**
	 * Example: stripW 200 gives 112.5, which Math.round makes 113, so 113 + 34 = 147.
	 */
	public static float stripTileHeight(float stripW) {
		return Math.round(stripW * 9f / 16f) + UMD_H_STRIP;
	}

	public static void drawTile(FleetCanvas c, StageTile tile, float x, float y, float w, float screenH,
			boolean compactStrip, boolean heroMain, boolean selectedInGrid, String heroScreenCaption, int hitKind) {
		// Passes a null pool and seat -1, so this overload never draws the action pills.
		drawTile(c, tile, x, y, w, screenH, compactStrip, heroMain, selectedInGrid, heroScreenCaption, hitKind, null, -1);
	}

	/** poolId + seatIndex dùng cho pill hover trên màn (bỏ qua ở hero). */
	public static void drawTile(FleetCanvas c, StageTile tile, float x, float y, float w, float screenH,
			boolean compactStrip, boolean heroMain, boolean selectedInGrid, String heroScreenCaption,
			int hitKind, String poolId, int seatIndex) {
		// A null tile draws nothing and registers no hit area.
		if (tile == null) {
			return;
		}
		float umdH = compactStrip ? UMD_H_STRIP : UMD_H_FULL;
		float totalH = screenH + umdH;

		// Three fills: the whole screen, then its first 65%, then a panel 80% wide and 45% tall,
		// inset 10% from the side and 8% from the top.
		c.fillRect(x, y, w, screenH, FleetTokens.MON_BOTTOM);
		c.fillRect(x, y, w, screenH * 0.65f, FleetTokens.MON_MID);
		c.fillRect(x + w * 0.1f, y + screenH * 0.08f, w * 0.8f, screenH * 0.45f, FleetTokens.MON_TOP);

		// The scanline placeholder, covered by the slot's live frame whenever the canvas renders
		// one; the frame is looked up at render time, so it shows without waiting for a rebuild.
		drawSimulatedScreen(c, tile, x, y, w, screenH, heroMain, heroScreenCaption);
		c.liveFrame(tile.slot, x, y, w, screenH);
		drawTopBadges(c, tile, x, y, w, compactStrip, heroMain);

		// Only one border is stroked, in priority order: hero, then hover, then danger, then warn,
		// then the default line. Hover is tested over the whole tile including the bar, so
		// hovering the name bar also highlights the screen.
		if (heroMain) {
			c.strokeRect(x, y, w, screenH, 3f, FleetTokens.AMBER);
		} else if (c.isHovered(x, y, w, totalH)) {
			c.strokeRect(x, y, w, screenH, 2f, FleetTokens.AMBER);
		} else if (tile.tone == FleetTone.DANGER) {
			c.strokeRect(x, y, w, screenH, 3f, FleetTokens.BAD);
		} else if (tile.tone == FleetTone.WARN) {
			c.strokeRect(x, y, w, screenH, 2f, FleetTokens.WARN);
		} else {
			c.strokeRect(x, y, w, screenH, 1f, FleetTokens.LINE);
		}

		/* Đánh dấu vùng màn hero cho overlay. */
		if (heroMain && !selectedInGrid) {
			// The mark covers only the screen, not the bar.
			c.hero.mark(x, y, w, screenH);
		}
		if (hitKind != 0) {
			// A hitKind of 0 registers nothing. Any other kind covers both the screen and the bar.
			c.hit(x, y, w, totalH, hitKind, tile.accountId, tile.slot);
		}

		drawUmdBar(c, tile, x, y + screenH, w, umdH, compactStrip);

		/* Pill hover góc dưới-phải màn (không vẽ cho hero). */
		if (poolId != null && !poolId.isEmpty() && seatIndex >= 0 && !heroMain) {
			// The pill row starts 22 units before y + screenH, and the pills are 18 tall, which
			// leaves a 4-unit margin.
			drawTileActionPills(c, tile, x, y + screenH - 22f, w, poolId, seatIndex);
		}
	}

	public static void drawEmptySlotTile(FleetCanvas c, String poolId, int seatIndex,
			float x, float y, float w, float screenH, float umdH) {
		float totalH = screenH + umdH;
		// Hover is checked over screen plus bar, so the fill, border and title colour all change
		// together.
		boolean hov = c.isHovered(x, y, w, totalH);
		c.fillRect(x, y, w, totalH, hov ? FleetTokens.HOVER : FleetTokens.WELL);
		c.strokeRect(x, y, w, totalH, 1f, hov ? FleetTokens.AMBER_LINE : FleetTokens.LINE_STRONG);
		// Seats 0 to 5 get a numbered title; any other index, including a negative one, falls back
		// to the unnumbered title.
		String title = seatIndex >= 0 && seatIndex < EMPTY_SEAT_TITLES.length
				? EMPTY_SEAT_TITLES[seatIndex]
				: "+ Thêm thành viên";
		// The title sits at 32% of the screen height, and the hint line sits 24 units below it.
		// Both are inset 12 on each side.
		c.textBoxCenter(c.fonts.bodySemiBold, TextFit.ellipsize(c.text, c.fonts.bodySemiBold, title, w - 24f),
				x + 12f, y + screenH * 0.32f, w - 24f, 24f, hov ? FleetTokens.AMBER : FleetTokens.INK_2);
		c.textBoxCenter(c.fonts.smallRegular,
				TextFit.ellipsize(c.text, c.fonts.smallRegular,
						"Từ Hàng chờ hoặc Pool khác (tối đa 6)", w - 24f),
				x + 12f, y + screenH * 0.32f + 24f, w - 24f, 20f, FleetTokens.INK_3);
		if (poolId != null && !poolId.isEmpty()) {
			// Registered only when a pool id exists. It uses the same hit kind 83 as the swap pill
			// on occupied tiles.
			c.hit(x, y, w, totalH, 83, poolId, seatIndex);
		}
	}

	/** Màn giả lập khi chưa có frame thật: scanline + dòng trạng thái / caption hero. */
	private static void drawSimulatedScreen(FleetCanvas c, StageTile tile, float x, float y, float w,
			float screenH, boolean heroMain, String heroScreenCaption) {
		// Draws 1-unit lines every 4 units, from y + 3 while below y + screenH - 2. For screenH
		// 180 that is offsets 3, 7, … 175, so 44 lines.
		for (float sy = y + 3f; sy < y + screenH - 2f; sy += 4f) {
			c.fillRect(x + 2f, sy, w - 4f, 1f, FleetTokens.MON_SCANLINE);
		}
		// The danger text wins over the hero caption. A tile in neither case shows only scanlines.
		if (tile.tone == FleetTone.DANGER) {
			c.textBoxCenter(c.fonts.mono11, "đang kết nối lại…", x + 8f, y, w - 16f, screenH, FleetTokens.INK_3);
		} else if (heroMain && heroScreenCaption != null && !heroScreenCaption.isEmpty()) {
			c.textBoxCenter(c.fonts.mono12,
					TextFit.ellipsize(c.text, c.fonts.mono12, heroScreenCaption, w - 24f),
					x + 12f, y, w - 24f, screenH, FleetTokens.INK_3);
		}
	}

	private static void drawTopBadges(FleetCanvas c, StageTile tile, float x, float y, float w, boolean compactStrip,
			boolean heroMain) {
		if (heroMain) {
			// The hero tag reads SOLO only when roleBadge is exactly "SOLO"; any other value,
			// including null, gets the other label.
			String tag = "SOLO".equals(tile.roleBadge) ? "SOLO" : "MÀN CHÍNH";
			float tw = c.text.width(c.fonts.monTag, tag) + 12f;
			c.fillRect(x + 8f, y + 8f, tw, 18f, FleetTokens.AMBER);
			c.textVCenter(c.fonts.monTag, tag, x + 14f, y + 8f, 18f, FleetTokens.AMBER_INK);
		} else if (tile.tone == FleetTone.DANGER) {
			String tag = "MẤT KẾT NỐI";
			float tw = c.text.width(c.fonts.monTag, tag) + 12f;
			c.fillRect(x + 8f, y + 8f, tw, 18f, FleetTokens.BAD);
			c.textVCenter(c.fonts.monTag, tag, x + 14f, y + 8f, 18f, FleetTokens.INK);
			// The early return leaves disconnected non-hero tiles without the fps pill. Hero tiles
			// get both their tag and the fps pill.
			return;
		}
		// The fps text is a fixed label chosen by tile mode, not a measured rate.
		String fps = heroMain ? "60 fps" : (compactStrip ? "20 fps" : "30 fps");
		float fw = c.text.width(c.fonts.mono11, fps) + 10f;
		// The pill is right-aligned with an 8-unit margin; its width is the text width plus 5
		// padding on each side.
		float fx = x + w - 8f - fw;
		c.fillRect(fx, y + 8f, fw, 18f, FleetTokens.MON_FPS_BG);
		c.textVCenter(c.fonts.mono11, fps, fx + 5f, y + 8f, 18f, FleetTokens.INK_2);
	}

	private static void drawUmdBar(FleetCanvas c, StageTile tile, float x, float y, float w, float umdH,
			boolean compactStrip) {
		c.fillRect(x, y, w, umdH, FleetTokens.WELL);
		c.strokeRect(x, y, w, umdH, 1f, FleetTokens.LINE);

		float avSize = 24f;
		float avX = x + 8f;
		// Centres the 24-unit avatar vertically: the full bar 42 gives y + 9, and the strip 34
		// gives y + 5.
		float avY = y + (umdH - avSize) * 0.5f;
		FleetWidgets.avatar(c, avX, avY, avSize, tile.accountId, tile.name, tile.lead, null);

		float textX = avX + avSize + 8f;
		if (compactStrip) {
			// The strip shows only the name, with at least 40 units of width even when the tile is
			// narrower.
			String fitCompact = TextFit.ellipsize(c.text, c.fonts.umdName, tile.name,
					Math.max(40f, x + w - textX - 8f));
			c.textVCenter(c.fonts.umdName, fitCompact, textX, y, umdH, FleetTokens.INK);
			return;
		}

		float meterW = 54f;
		float meterX = x + w - 8f - meterW;
		// The name and subtitle share the width left of the meters, 8 units clear of them, with a
		// floor of 40.
		float maxTextW = Math.max(40f, meterX - textX - 8f);
		String fitName = TextFit.ellipsize(c.text, c.fonts.umdName, tile.name, maxTextW);
		c.text(c.fonts.umdName, fitName, textX, y + 4f, FleetTokens.INK);
		// The caption is preferred and the zone text is the fallback. If both are empty there is
		// no second line.
		String sub = (tile.caption != null && !tile.caption.isEmpty()) ? tile.caption : tile.zoneText;
		if (sub != null && !sub.isEmpty()) {
			String fitSub = TextFit.ellipsize(c.text, c.fonts.microRegular, sub, maxTextW);
			c.text(c.fonts.microRegular, fitSub, textX, y + 24f, FleetTokens.INK_3);
		}
		// Negative percentages draw as empty, and values above 100 are capped by Math.min. For
		// example, hp 50 fills 27 of the 54 units.
		int hp = tile.hpPercent >= 0 ? tile.hpPercent : 0;
		int mp = tile.mpPercent >= 0 ? tile.mpPercent : 0;
		c.fillRect(meterX, y + 16f, meterW, 3f, FleetTokens.LINE_STRONG);
		if (hp > 0) {
			Color hpCol = tile.tone == FleetTone.DANGER ? FleetTokens.BAD : FleetTokens.OK;
			c.fillRect(meterX, y + 16f, meterW * Math.min(100, hp) / 100f, 3f, hpCol);
		}
		c.fillRect(meterX, y + 22f, meterW, 3f, FleetTokens.LINE_STRONG);
		if (mp > 0) {
			c.fillRect(meterX, y + 22f, meterW * Math.min(100, mp) / 100f, 3f, FleetTokens.INFO);
		}
	}

	private static void drawTileActionPills(FleetCanvas c, StageTile tile, float x, float py, float w,
			String poolId, int seatIndex) {
		float ph = 18f;
		// Pills are laid out right to left with 4-unit gaps: swap (28 wide) 8 from the right edge,
		// then move (26 wide), then lead (28 wide).
		float cxSwap = x + w - 8f - 28f;
		drawActionPill(c, cxSwap, py, 28f, ph, "Đổi", false);
		c.hit(cxSwap, py, 28f, ph, 83, poolId, seatIndex);

		// Move and lead are offered only for a non-lead tile with an account id, because their
		// hits carry that id.
		if (!tile.lead && tile.accountId != null && !tile.accountId.isEmpty()) {
			float cxMove = cxSwap - 4f - 26f;
			drawActionPill(c, cxMove, py, 26f, ph, "Tới", false);
			c.hit2(cxMove, py, 26f, ph, 82, poolId, tile.accountId, seatIndex);

			float cxLead = cxMove - 4f - 28f;
			drawActionPill(c, cxLead, py, 28f, ph, "ĐTr", true);
			c.hit2(cxLead, py, 28f, ph, 81, poolId, tile.accountId, seatIndex);
		}
	}

	private static void drawActionPill(FleetCanvas c, float x, float y, float w, float h, String label, boolean amber) {
		// Hover brightens the pill. Only the amber variant switches to the amber wash and amber
		// text.
		boolean hov = c.isHovered(x, y, w, h);
		c.roundRect(x, y, w, h, 3f,
				hov ? (amber ? FleetTokens.AMBER_WASH : FleetTokens.HOVER) : FleetTokens.MON_FPS_BG,
				hov ? (amber ? FleetTokens.AMBER : FleetTokens.BORDER_HOVER) : FleetTokens.LINE_STRONG);
		c.textBoxCenter(c.fonts.mono10, label, x, y, w, h, hov && amber ? FleetTokens.AMBER : FleetTokens.INK_2);
	}
}
