/*
 * Draws the Pool Detail screen onto a FleetCanvas as a stateless pass of static calls. `render`
 * reads the model and `heroProgress` to pick one stage layout: solo, 3x2 grid, pinned hero with
 * strip and chat, or an eased morph between grid and hero. It sizes the main column from the
 * sidebar and inspector widths, then draws in a fixed order: header or theater bar, toolbar row,
 * stage, aside, and finally the anchor-picker modal on top. The caller must advance `heroProgress`
 * itself each frame to run the morph. `renderFloatingInspectorModal` is a separate entry point for
 * the floating inspector sheet.
 */
package xyz.torravia.multi.ui.fleet.screens.pool;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.HandoverMode;
import xyz.torravia.multi.ui.fleet.model.LogRow;
import xyz.torravia.multi.ui.fleet.model.PoolScreenModel;
import xyz.torravia.multi.ui.fleet.model.SidebarMode;
import xyz.torravia.multi.ui.fleet.model.StageTile;
import xyz.torravia.multi.ui.fleet.screens.profiles.AutoCatalogDrawerRenderer;
import xyz.torravia.multi.ui.fleet.shell.HeaderRenderer;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;
import xyz.torravia.multi.ui.fleet.widgets.MonitorTileRenderer;
import xyz.torravia.multi.ui.fleet.widgets.TextFit;

/**
 * Pool Detail screen: the 3x2 monitor grid, the pinned-hero layout with its
 * strip and chat bar, the solo layout, the aside panel, the loot board,
 * Theater-mode, and the grid/hero morph animation.
 */
public final class PoolScreen {
	/**
	 * Static-only holder; never instantiated.
	 */
	private PoolScreen() {
	}

	/**
	 * Log icons are picked by row position, not by row content, so the first four rows always get
	 * these icons in this order.
	 */
	private static final String[] LOG_ICONS = {"alert", "target", "bag", "play"};

	/**
	 * Render the Pool Detail screen.
	 *
	 * @param model      the Pool-page facts; may be null (renders nothing)
	 * @param theater    Theater-mode (F11) -- header + aside hidden
	 * @param heroProgress 0..1 morph progress for the grid/hero animation
	 * @param morphSlot  the slot being morphed from/to hero (used for interpolation)
	 * @param chatText   current chat input text
	 * @param chatFocused whether chat input is focused
	 */
	public static void render(FleetCanvas c, PoolScreenModel model, boolean theater, float heroProgress,
			int morphSlot, String chatText, boolean chatFocused) {
		// A null model draws nothing at all, not even the header.
		if (model == null) {
			return;
		}
		boolean soloMode = model.solo;
		// Solo forces hero mode whatever `heroSlot` holds; otherwise a negative `heroSlot` means
		// grid mode.
		boolean heroMode = soloMode || model.heroSlot >= 0;
		// The loot board replaces the log only in plain grid mode outside theater, and only when
		// loot data exists.
		boolean lootGridMode = !soloMode && !heroMode && model.loot != null && !theater;
		// Clamped to at least 1, so a `heroSlot` of 0 or a `morphSlot` of -1 both become slot 1.
		// In grid mode `morphSlot` is used, so the morph knows which tile shrinks back into the
		// grid.
		int activeHeroSlot = heroMode ? Math.max(1, model.heroSlot) : Math.max(1, morphSlot);
		StageTile heroTile = findTileBySlot(model.tiles, activeHeroSlot);
		if (heroTile == null && model.tiles != null && !model.tiles.isEmpty()) {
			heroTile = model.tiles.get(0);  // fallback to first tile when slot not found
		}
		// Passed to the grid/hero toggle; they fall back to "" and 0 when there are no tiles.
		String heroAccId = heroTile != null ? heroTile.accountId : "";
		int heroTargetSlot = heroTile != null ? heroTile.slot : 0;

		// Theater ignores the sidebar, so the main column starts at the canvas edge.
		float mainX = theater ? 0f : c.sidebarOccupiedWidth();
		float mainW = c.width() - mainX;

		// ----- header -----
		if (!theater) {
			drawPoolHeader(c, mainX, model);
		} else {
			drawTheaterTopBar(c, mainW, model);
		}

		float padX = theater ? 16f : 28f;
		float padY = theater ? 52f : 82f;
		float fullAsideW = lootGridMode ? 380f : 340f;
		// Can be 0 when the inspector takes no width; the loot grid asks for a wider 380 px aside.
		float asideW = theater ? 0f : c.inspectorOccupiedWidth(fullAsideW);
		float stageAreaX = mainX + padX;
		// Both side paddings plus the aside and its 20 px gap are removed. Example: canvas 1600,
		// sidebar 240, aside 340 gives mainW 1360 and stageAreaW 1360 - 56 - 360 = 944.
		float stageAreaW = mainW - padX * 2 - (theater || asideW <= 0 ? 0f : asideW + 20f);
		// Theater keeps this top; the toolbar branches below push it down past their row.
		float stageTopY = padY;

		// ----- mode toolbar row -----
		if (!theater) {
			if (soloMode) {
				String hint = model.heroCaption != null && !model.heroCaption.isEmpty() ? model.heroCaption
						: "Một màn · 60 fps · không có ô phụ vì acc chưa thuộc pool";
				// 300 px is reserved on the right for the 288 px handover segment drawn next.
				c.textVCenter(c.fonts.smallMedium, TextFit.ellipsize(c.text, c.fonts.smallMedium, hint, stageAreaW - 300f), stageAreaX, padY, 28f, FleetTokens.INK_3);
				drawHandoverSegRight(c, stageAreaX + stageAreaW, padY, model.handover);
				stageTopY = padY + 40f;
			} else {
				// grid/hero toggle on the left
				float segW = HeaderRenderer.drawPoolModeSeg(c, stageAreaX, padY, heroMode, model.poolId, heroAccId, heroTargetSlot);
				if (!heroMode) {
					String hint = (model.loot != null && model.heroCaption != null && !model.heroCaption.isEmpty())
							? model.heroCaption : "Bấm một màn để đưa lên màn chính · 30 fps mỗi màn";
					c.textVCenter(c.fonts.smallMedium, TextFit.ellipsize(c.text, c.fonts.smallMedium, hint, stageAreaW - segW - 16f), stageAreaX + segW + 12f, padY, 26f, FleetTokens.INK_3);
					// The loot grid uses a tighter 38 px offset to leave room for the chart card.
					stageTopY = padY + (lootGridMode ? 38f : 48f);
				} else {
					// Hero mode shows the handover control instead of a hint.
					drawHandoverSegRight(c, stageAreaX + stageAreaW, padY - 1f, model.handover);
					stageTopY = padY + 40f;
				}
			}
		}

		// Stage layout: solo, grid, hero, or the morph between grid and hero.
		if (soloMode) {
			// Solo ignores `heroProgress`; there is no morph for solo.
			drawSoloLayout(c, model, stageAreaX, stageTopY, stageAreaW, theater, activeHeroSlot, chatText, chatFocused);
		} else if (!heroMode && heroProgress >= 1f) {
			// 3x2 grid monitor layout (normal mode)
			float gridBottomY = drawGrid3x2(c, model, stageAreaX, stageTopY, stageAreaW, lootGridMode);
			if (!theater) {
				if (lootGridMode) {
					// Loot mode puts a 164 px chart card under the grid in place of the log.
					PoolLootRenderer.renderChartCard(c, model.loot, stageAreaX, gridBottomY + 12f, stageAreaW, 164f);
				} else {
					drawPoolLogSection(c, stageAreaX, gridBottomY + 22f, stageAreaW, model.log);
				}
			}
		} else if (heroMode && heroProgress >= 1f) {
			// Hero monitor takeover + strip + chat (hero mode)
			drawHeroLayout(c, model, stageAreaX, stageTopY, stageAreaW, theater, activeHeroSlot, chatText, chatFocused);
		} else {
			// Animating between layouts: interpolate
			float t = heroMode ? easeOutCubic(heroProgress) : (1f - easeOutCubic(heroProgress));
			// In grid mode t runs backwards, so the same morph shrinks the hero back. Example:
			// `heroProgress` 0.5 eases to 0.875, which gives t = 0.875 toward hero or 0.125 toward
			// grid.
			drawInterpolatedMorph(c, model, stageAreaX, stageTopY, stageAreaW, activeHeroSlot, t);
		}

		// The aside sits after the stage plus the same 20 px gap subtracted from `stageAreaW`.
		if (!theater && asideW > 0) {
			float asideX = stageAreaX + stageAreaW + 20f;
			float asideH = c.height() - padY - 16f;
			// Rail mode wins over every layout; the loot aside applies only when no party drawer
			// seat is chosen.
			if (c.rightInspectorMode() == SidebarMode.RAIL) {
				PoolAsideRenderer.renderRail(c, model, asideX, padY, asideW, asideH);
			} else if (soloMode) {
				PoolAsideRenderer.renderSolo(c, model, asideX, padY, asideW, asideH);
			} else if (lootGridMode && model.partyDrawerSeat < 0) {
				PoolLootRenderer.renderLootAside(c, model.loot, asideX, padY, asideW, asideH, model.poolId);
			} else {
				PoolAsideRenderer.render(c, model, asideX, padY, asideW, asideH);
			}
		}
		// Anchor-picker modal overlay
		if (model.anchorPicker != null) {
			// Drawn last so the modal covers the stage and aside.
			AutoCatalogDrawerRenderer.renderPickerModal(c, model.anchorPicker, "", false);
		}
	}

	/**
	 * The right inspector as a floating sheet on the right edge, drawn only
	 * when the floating inspector is open; skipped in theater mode.
	 */
	public static void renderFloatingInspectorModal(FleetCanvas c, PoolScreenModel model, boolean theater) {
		// Drawn only while the floating inspector is open and never in theater.
		if (model == null || theater || !c.isRightFloatOpen()) return;
		float w = 356f;
		float x = c.width() - w;
		float y = 60f;
		float h = c.height() - y;
		// soft shadow then floating sheet
		c.fillRect(x - 14f, y, 14f, h, FleetTokens.SHADOW);
		c.fillRect(x, y, w, h, FleetTokens.RAISE);
		c.vLine(x, y, h, FleetTokens.AMBER_LINE);
		PoolAsideRenderer.render(c, model, x + 12f, y + 12f, w - 24f, h - 24f);
	}

	// -------------------- header --------------------

	private static void drawPoolHeader(FleetCanvas c, float mainX, PoolScreenModel model) {
		// Buttons are placed right to left: the panel toggle first, then back or pause and swap,
		// with readouts to their left.
		float rightEdge = c.width() - 28f;
		// inspector panel toggle at the right edge
		String modeLbl = c.rightInspectorMode().panelButtonLabel();
		float modeW = FleetWidgets.buttonWidth(c, "grid", modeLbl, 3);
		float modeX = rightEdge - modeW;
		float nextRight = modeX - 8f;
		if (model.solo) {
			// Solo shows only a back button beside the toggle and returns early, skipping pause
			// and swap.
			float backW = FleetWidgets.buttonWidth(c, null, "← Về Đội hình", 0);
			float backX = nextRight - backW;
			HeaderRenderer.drawHeaderLeft(c, mainX, model.crumb, 2, null, model.title, model.stateText, null, false, null, backX - 240f);
			FleetWidgets.button(c, backX, 16f, null, "← Về Đội hình", 0, 2, null);
			FleetWidgets.button(c, modeX, 18f, "grid", modeLbl, 3, 202, null);
			HeaderRenderer.drawReadoutsRight(c, backX - 20f, model.kpis);
			return;
		}
		boolean lootMeta = model.loot != null;
		// pause/resume: the label flips to the resume action while paused; the
		// loot branch shows the state text as meta and drops the button icons.
		boolean paused = "TẠM DỪNG".equals(model.stateText);
		String pauseIco = lootMeta ? null : (paused ? "play" : "pause");
		String pauseLbl = paused ? "Tiếp tục pool" : "Tạm dừng pool";
		float pauseW = FleetWidgets.buttonWidth(c, pauseIco, pauseLbl, 0);
		float pauseX = nextRight - pauseW;
		String swapIco = lootMeta ? null : "swap";
		float swapW = FleetWidgets.buttonWidth(c, swapIco, "Đổi hoạt động", 0);
		float swapX = pauseX - 8f - swapW;
		String stateLbl = lootMeta ? null : model.stateText;
		// In loot mode the state label is dropped and the state text goes in as meta instead; the
		// title area is bounded 300 px left of the swap button.
		HeaderRenderer.drawHeaderLeft(c, mainX, model.crumb, 1, null, model.title, stateLbl, model.stateTone, false, lootMeta ? model.stateText : null, swapX - 300f);
		// The last argument is 0 while paused and 1 otherwise, matching the flipped label.
		FleetWidgets.button2(c, pauseX, 16f, pauseIco, pauseLbl, 0, 77, model.poolId, null, paused ? 0 : 1);
		FleetWidgets.button(c, swapX, 16f, swapIco, "Đổi hoạt động", 0, 76, model.poolId);
		FleetWidgets.button(c, modeX, 18f, "grid", modeLbl, 3, 202, null);
		HeaderRenderer.drawReadoutsRight(c, swapX - 20f, model.kpis);
	}

	/** The 3-segment Quan sát / Cầm lái / Thủ công handover. */
	private static void drawHandoverSegRight(FleetCanvas c, float rightX, float y, HandoverMode mode) {
		// The three widths sum to 288 px, and the control is right-aligned to `rightX`.
		float w1 = 96f, w2 = 92f, w3 = 100f;
		float totalW = w1 + w2 + w3;
		float x = rightX - totalW;
		float h = 28f;
		c.roundRect(x, y, totalW, h, 4f, FleetTokens.GROUND, FleetTokens.LINE_STRONG);
		// Observe
		drawHandoverSegItem(c, x, y, w1, h, "eye", "Quan sát", mode == HandoverMode.OBSERVE, 15, true);
		// Assist
		drawHandoverSegItem(c, x + w1, y, w2, h, "gamepad", "Cầm lái", mode == HandoverMode.ASSISTED, 16, false);
		// Full manual
		drawHandoverSegItem(c, x + w1 + w2, y, w3, h, "hand", "Thủ công", mode == HandoverMode.FULL_MANUAL, 17, false);
	}

	private static void drawHandoverSegItem(FleetCanvas c, float x, float y, float w, float h, String icon, String label, boolean active, int hitKind, boolean first) {
		// The active fill takes priority over hover. The first segment is inset 1 px on the left
		// to stay inside the rounded border; later segments draw a divider on their left edge
		// instead.
		boolean hov = c.isHovered(x, y, w, h);
		if (active) {
			c.fillRect(x + (first ? 1 : 0), y + 1, w - (first ? 1 : 0), h - 2, FleetTokens.AMBER);
		} else if (hov) {
			c.fillRect(x + (first ? 1 : 0), y + 1, w - (first ? 1 : 0), h - 2, FleetTokens.ROW_HOVER);
		}
		if (!first) c.vLine(x, y + 1, h - 2, FleetTokens.LINE_STRONG);
		Color fg = active ? FleetTokens.AMBER_INK : (hov ? FleetTokens.INK : FleetTokens.INK_2);
		c.icon(icon, x + 10f, y + 6f, 16f, fg);
		c.textVCenter(active ? c.fonts.smallSemiBold : c.fonts.smallMedium, label, x + 30f, y, h, fg);
		// The hit region is registered even for the active segment.
		c.hit(x, y, w, h, hitKind, null, 0);
	}

	/** A compact topbar for Theater mode. */
	private static void drawTheaterTopBar(FleetCanvas c, float w, PoolScreenModel model) {
		// A fixed 40 px bar; the handover control is right-aligned 12 px left of the exit button.
		c.fillRect(0, 0, w, 40f, FleetTokens.WELL);
		c.hLine(0, 39f, w, FleetTokens.LINE);
		c.textVCenter(c.fonts.cardTitle, model.title + " · Chế độ Rạp (F11)", 16f, 0, 40f, FleetTokens.AMBER);
		float exitW = FleetWidgets.buttonWidth(c, "maximize", "Thoát F11", 3);
		float exitX = w - 16f - exitW;
		drawHandoverSegRight(c, exitX - 12f, 6f, model.handover);
		FleetWidgets.button(c, exitX, 6f, "maximize", "Thoát F11", 3, 18, null);
	}

	// -------------------- 3x2 grid --------------------

	private static float drawGrid3x2(FleetCanvas c, PoolScreenModel model, float x, float y, float w, boolean compactLoot) {
		// The compact loot variant shrinks the gap and the label band under each screen.
		float gap = compactLoot ? 8f : 10f;
		float tileW = (w - gap * 2) / 3f;
		// Example: w 944, gap 10 gives tileW 308, screenH round(173.25) = 173, tileH 215.
		float screenH = Math.round(tileW * 9f / 16f); // 16:9 screen
		float umdH = compactLoot ? 34f : 42f;
		float tileH = screenH + umdH;

		List<StageTile> tiles = model.tiles;
		if (tiles == null) return y;

		// Always six cells: missing tiles become empty-slot tiles, and tiles past the sixth are
		// not drawn.
		for (int i = 0; i < 6; i++) {
			float tx = x + (i % 3) * (tileW + gap);
			float ty = y + (i / 3) * (tileH + gap);
			if (i < tiles.size()) {
				MonitorTileRenderer.drawTile(c, tiles.get(i), tx, ty, tileW, screenH, compactLoot, false, false, null, 11, model.poolId, i);
			} else {
				MonitorTileRenderer.drawEmptySlotTile(c, model.poolId, i, tx, ty, tileW, screenH, umdH);
			}
		}
		// Returns the grid bottom: two rows plus one gap, e.g. y + 440 for the example above. A
		// null tile list returns `y` with nothing drawn.
		return y + tileH * 2 + gap;
	}

	// -------------------- log section --------------------

	private static void drawPoolLogSection(FleetCanvas c, float x, float y, float w, List<LogRow> logs) {
		c.text(c.fonts.secTitle, "Nhật ký", x, y, FleetTokens.INK);
		float tw = c.text.width(c.fonts.secTitle, "Nhật ký");
		c.text(c.fonts.bodyRegular, "Việc quy tắc và lệnh đã làm hôm nay", x + tw + 12f, y + 2f, FleetTokens.INK_3);
		// Rows start 30 px below the title baseline line.
		y += 30f;
		c.hLine(x, y, w, FleetTokens.LINE);
		if (logs == null) return;
		// At most four rows of 44 px; danger rows tint their icon red.
		for (int i = 0; i < logs.size() && i < 4; i++) {
			LogRow row = logs.get(i);
			float rh = 44f;
			c.textVCenter(c.fonts.mono12, row.time, x + 4f, y, rh, FleetTokens.INK_3);
			String ico = i < LOG_ICONS.length ? LOG_ICONS[i] : "play";
			c.icon(ico, x + 70f, y + 14f, 16f, row.tone == FleetTone.DANGER ? FleetTokens.BAD : FleetTokens.INK_3);
			// The text column starts at x + 102, after the time and icon columns, and is
			// ellipsized to fit.
			c.textVCenter(c.fonts.bodyRegular, TextFit.ellipsize(c.text, c.fonts.bodyRegular, row.text, w - 106f), x + 102f, y, rh, FleetTokens.INK);
			c.hLine(x, y + rh - 1, w, FleetTokens.LINE_SOFT);
			y += rh;
		}
	}

	// -------------------- solo layout --------------------

	private static void drawSoloLayout(FleetCanvas c, PoolScreenModel model,
			float x, float y, float w, boolean theater, int heroSlot, String chatText, boolean chatFocused) {
		// Null only when tiles are null or empty, since the lookup falls back to the first tile;
		// then not even the chat bar is drawn.
		StageTile tile = findTileBySlot(model.tiles, heroSlot);
		if (tile == null) return;
		float chatH = 40f;
		// The chat bar is anchored to the canvas bottom: 12 px margin in theater, 22 px otherwise.
		float chatY = c.height() - (theater ? 12f : 22f) - chatH;
		// solo stage 16:9; capped by the height left above the chat bar
		float maxScreenH = chatY - y - 42f - 12f;
		// The 16:9 height of the full width, capped by the room left, but never below 220 even
		// when that floor exceeds the room.
		float heroScreenH = Math.min(Math.round(w * 9f / 16f), Math.max(220f, maxScreenH));
		// The tile's zone text is preferred over the model caption.
		String screenText = tile.zoneText != null && !tile.zoneText.isEmpty() ? tile.zoneText : model.heroCaption;
		// Hit kind 16 is passed only in OBSERVE; otherwise 0.
		int heroHit = model.handover == HandoverMode.OBSERVE ? 16 : 0;
		MonitorTileRenderer.drawTile(c, tile, x, y, w, heroScreenH, false, true, false, screenText, heroHit);
		ChatBarRenderer.render(c, x, chatY, w, chatH, model.chat, chatText, chatFocused);
	}

	// -------------------------------------------------- hero layout (strip + chat) ----

	private static void drawHeroLayout(FleetCanvas c, PoolScreenModel model,
			float x, float y, float w, boolean theater, int heroSlot, String chatText, boolean chatFocused) {
		List<StageTile> tiles = model.tiles;
		if (tiles == null || tiles.isEmpty()) return;

		StageTile heroTile = findTileBySlot(tiles, heroSlot);
		// Redundant with the lookup's own fallback; it keeps the hero non-null.
		if (heroTile == null) heroTile = tiles.get(0);

		// Strip: 5 thumbs at bottom
		float stripGap = 8f;
		// Five thumbs share four 8 px gaps.
		float stripW = (w - stripGap * 4) / 5f;
		float stripScreenH = Math.round(stripW * 9f / 16f);
		float stripTotalH = stripScreenH + 34f;

		// Chat bar
		float chatH = 40f;

		// Hero area height: fill remaining space, capped so strip + stage
		// paddings + chat still fit in the canvas.
		float topY = y;
		float availH = c.height() - topY - (theater ? 12f : 22f);
		// Removes the hero band 42, gap 12, strip, gap 12 and chat. Example: height 900, y 122, w
		// 944: availH 756, strip 103 + 34 = 137, max 513; 16:9 is 531, so 513 wins.
		float maxHeroScreenH = availH - 42f - 12f - stripTotalH - 12f - chatH;
		float heroScreenH = Math.min(Math.round(w * 9f / 16f), Math.max(220f, maxHeroScreenH));
		float heroTotalH = heroScreenH + 42f;

		// Hero monitor (pinned)
		int heroHit = model.handover == HandoverMode.OBSERVE ? 16 : 0;
		MonitorTileRenderer.drawTile(c, heroTile, x, topY, w, heroScreenH, false, true, false, model.heroCaption, heroHit);

		// Strip
		float stripY = topY + heroTotalH + 12f;
		int stripIdx = 0;
		// The hero is skipped by identity; at most five thumbs are drawn, which exactly fits six
		// tiles.
		for (int i = 0; i < tiles.size(); i++) {
			StageTile t = tiles.get(i);
			if (t == heroTile) continue; // skip hero from strip
			if (stripIdx >= 5) break;
			float tx = x + stripIdx * (stripW + stripGap);
			MonitorTileRenderer.drawTile(c, t, tx, stripY, stripW, stripScreenH, true, false, false, null, 11);
			stripIdx++;
		}

		// Chat bar
		float chatY = stripY + stripTotalH + 12f;
		ChatBarRenderer.render(c, x, chatY, w, chatH, model.chat, chatText, chatFocused);
	}

	// -------------------------------------------------- interpolated morph ----

	/**
	 * @param morphSlot the slot being eased between grid ↔ hero.
	 */
	private static void drawInterpolatedMorph(FleetCanvas c, PoolScreenModel model,
			float x, float y, float w, int morphSlot, float t) {
		List<StageTile> tiles = model.tiles;
		if (tiles == null || tiles.isEmpty()) return;

		StageTile heroTile = findTileBySlot(tiles, morphSlot);
		if (heroTile == null) heroTile = tiles.get(0);

		// Grid 3x2 measurements
		float gGap = 10f;
		// Uses the non-compact grid constants (10 px gap, 42 px band) whatever the loot state.
		float gTileW = (w - gGap * 2) / 3f;
		float gScreenH = Math.round(gTileW * 9f / 16f);
		float gTileH = gScreenH + 42f;

		// Strip measurements
		float stripGap = 8f;
		float stripW = (w - stripGap * 4) / 5f;
		float stripScreenH = Math.round(stripW * 9f / 16f);
		float stripTotalH = stripScreenH + 34f;

		// Hero measurements
		float maxHeroScreenH = c.height() - y - 22f - 42f - 12f - stripTotalH - 52f;
		float hScreenH = Math.min(Math.round(w * 9f / 16f), Math.max(220f, maxHeroScreenH));

		float stripY = y + hScreenH + 42f + 12f;

		// Non-hero tiles move from grid position to strip position
		int stripIdx = 0;
		// Only the first six tiles morph; `stripIdx` counts only non-hero tiles, so each one heads
		// to its strip slot.
		for (int i = 0; i < tiles.size() && i < 6; i++) {
			StageTile tile = tiles.get(i);
			// Grid position
			float gx = x + (i % 3) * (gTileW + gGap);
			float gy = y + (i / 3) * (gTileH + gGap);

			if (tile != heroTile) {
				// Strip position
				float hx = x + stripIdx * (stripW + stripGap);
				float hy = stripY;
				float pw = lerp(gTileW, stripW, t);
				float ph = lerp(gScreenH, stripScreenH, t);
				float px = lerp(gx, hx, t);
				float py = lerp(gy, hy, t);
				// Tiles switch to the compact strip style past the halfway point.
				MonitorTileRenderer.drawTile(c, tile, px, py, pw, ph, t > 0.5f, false, false, null, 0);
				stripIdx++;
			}
		}

		// Hero: interpolate from grid → hero position, drawn last so it stays on top
		int hIdx = Math.max(0, tiles.indexOf(heroTile));
		float hGx = x + (hIdx % 3) * (gTileW + gGap);
		float hGy = y + (hIdx / 3) * (gTileH + gGap);
		float px = lerp(hGx, x, t);
		float py = lerp(hGy, y, t);
		float pw = lerp(gTileW, w, t);
		float ph = lerp(gScreenH, hScreenH, t);
		// Drawn after the strip tiles so it stays on top while growing toward the full width.
		MonitorTileRenderer.drawTile(c, heroTile, px, py, pw, ph, false, t > 0.3f, true, model.heroCaption, 0);
	}

	// -------------------------------------------------- helpers ----

	private static StageTile findTileBySlot(List<StageTile> tiles, int slot) {
		if (tiles == null) return null;
		for (int i = 0; i < tiles.size(); i++) {
			if (tiles.get(i).slot == slot) return tiles.get(i);
		}
		// With no slot match it returns the first tile, so null comes back only for a null or
		// empty list.
		return tiles.isEmpty() ? null : tiles.get(0);
	}

	private static float lerp(float a, float b, float t) {
		// t 0 gives a and t 1 gives b; t is not clamped here.
		return a + (b - a) * t;
	}

	private static float easeOutCubic(float x) {
		// Input is clamped to [0,1], so 0.5 gives 1 - 0.125 = 0.875: fast at the start, slow near
		// the end.
		float inv = 1f - Math.max(0f, Math.min(1f, x));
		return 1f - inv * inv * inv;
	}
}
