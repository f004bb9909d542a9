/*
 * Collects the session board's sizes in world units, its shared libGDX colors, and the mappings
 * from card or session state to frame, button and icon state names and colors. The layout helpers
 * pick between the X3 and X6 constants by whether the session count exceeds 3. railHeight and
 * boardHeight then add those constants into total panel heights. The color constants are single
 * mutable libGDX Color objects, so changing one in place changes it everywhere it is used.
 */
package xyz.torravia.multi.ui;

import com.badlogic.gdx.graphics.Color;

/** Session-board colors, geometry, and icon-state mapping. */
public final class SessionViewStyle {

	/**
	 * This value also sets the square button size and the confirm and alert button heights, so
	 * changing it resizes all three.
	 */
	public static final float MIN_TOUCH_WORLD = 22f;
	public static final float BUBBLE_SIZE = 36f;
	public static final float SQUARE_BUTTON_SIZE = MIN_TOUCH_WORLD;
	public static final float PRIMARY_BUTTON_HEIGHT = 22f;
	public static final float CONFIRM_BUTTON_HEIGHT = MIN_TOUCH_WORLD;
	public static final float ALERT_BUTTON_HEIGHT = MIN_TOUCH_WORLD;

	public static final float RAIL_WIDTH = 204f;
	public static final float RAIL_PAD = 6f;
	/**
	 * The rail header is as tall as a bubble and follows any change to BUBBLE_SIZE.
	 */
	public static final float RAIL_HEADER_HEIGHT = BUBBLE_SIZE;
	public static final float RAIL_GAP = 4f;
	public static final float RAIL_GAP_X6 = 3f;
	public static final float RAIL_CHIP_HEIGHT_X3 = 40f;
	public static final float RAIL_CHIP_HEIGHT_X6 = 38f;

	public static final float BOARD_WIDTH = 620f;
	public static final float BOARD_PAD_X = 10f;
	public static final float BOARD_PAD_Y_X3 = 9f;
	public static final float BOARD_PAD_Y_X6 = 8f;
	public static final float BOARD_GAP = 6f;
	public static final float BOARD_HEADER_HEIGHT = 24f;
	public static final float BOARD_FOOTER_HEIGHT = 14f;

	public static final float CARD_WIDTH = 196f;
	public static final float CARD_HEIGHT_X3 = 164f;
	public static final float CARD_HEIGHT_X6 = 132f;

	public static final float ALERT_WIDTH = 488f;
	public static final float ALERT_HEIGHT = 42f;
	public static final float ALERT_GAP = 4f;
	public static final float ALERT_TOP_MARGIN = 9f;

	public static final float CONFIRM_WIDTH = 320f;
	public static final float CONFIRM_HEIGHT = 146f;

	public static final Color COLOR_GOLD_TITLE = new Color(0xffd27aff);
	public static final Color COLOR_CREAM_TEXT = new Color(0xf7e6c4ff);
	public static final Color COLOR_MUTED_TAN = new Color(0xc9a97aff);
	public static final Color COLOR_WARM_SAND = new Color(0xe8d3b0ff);
	public static final Color COLOR_BADGE_INACTIVE = new Color(0xe8c99aff);
	public static final Color COLOR_DARK_INK = new Color(0x1a0b05ff);
	public static final Color COLOR_STATUS_INGAME = new Color(0x8fe09cff);
	public static final Color COLOR_STATUS_LOGIN = new Color(0xf2c14eff);
	public static final Color COLOR_STATUS_OFFLINE = new Color(0xff8a76ff);
	public static final Color COLOR_STATUS_CLOSED = new Color(0xc9a97aff);
	public static final Color COLOR_HP_LABEL = new Color(0xff8a7aff);
	public static final Color COLOR_MP_LABEL = new Color(0x8ab8ffff);
	public static final Color COLOR_BAR_TRACK = new Color(0x3a1a0cff);
	public static final Color COLOR_HP_FILL = new Color(0xe0483aff);
	public static final Color COLOR_MP_FILL = new Color(0x4a8ae0ff);
	public static final Color COLOR_GOLD_PILL = new Color(0xf0a030ff);
	public static final Color COLOR_AMBER_PILL = new Color(0xf2c14eff);
	public static final Color COLOR_BRONZE_BORDER = new Color(0x8a5a2aff);
	public static final Color COLOR_DIVIDER = new Color(0x3a1a0cff);
	public static final Color COLOR_DANGER_FILL = new Color(0xc2321fff);
	public static final Color COLOR_DANGER_PRESS = new Color(0x9e2616ff);
	public static final Color COLOR_DANGER_TEXT = new Color(0xfff4e6ff);

	/**
	 * Indexed by slot after countIconName clamps it to 1..6. Entry 0 only pads the array so that
	 * the slot can be used directly as the index.
	 */
	private static final String[] COUNT_ICON_NAMES = { "count-1", "count-1", "count-2", "count-3",
		"count-4", "count-5", "count-6" };

	private SessionViewStyle() {
	}

	/**
	 * The checks run in priority order: press (unless the card is VIEWING), then active, closed,
	 * offline, lowhp, and finally idle. For example, an unpressed active card with low HP gets
	 * "active", and a pressed active card that is not VIEWING gets "press". The card must be
	 * non-null because its fields are read directly.
	 */
	public static String cardFrameState(SessionCardModel card, boolean pressed) {
		if (pressed && card.primary != SessionCardModel.Primary.VIEWING) {
			return "press";
		}
		if (card.active) {
			return "active";
		}
		if (card.state == InstanceRowModel.State.CLOSED) {
			return "closed";
		}
		if (card.state == InstanceRowModel.State.DISCONNECTED) {
			return "offline";
		}
		if (card.lowHp) {
			return "lowhp";
		}
		return "idle";
	}

	/**
	 * A VIEWING or active card is "disabled" whether or not it is pressed.
	 */
	public static String primaryButtonState(SessionCardModel card, boolean pressed) {
		if (card.primary == SessionCardModel.Primary.VIEWING || card.active) {
			return "disabled";
		}
		return pressed ? "press" : "idle";
	}

	/**
	 * A press takes priority over the on/off state.
	 */
	public static String squareButtonState(boolean activeOn, boolean pressed) {
		if (pressed) {
			return "press";
		}
		return activeOn ? "on" : "idle";
	}

	/**
	 * Only DISCONNECTED alerts get the "alert" banner; every other kind gets "info".
	 */
	public static String alertBannerState(SessionAlerts.Kind kind) {
		return kind == SessionAlerts.Kind.DISCONNECTED ? "alert" : "info";
	}

	/**
	 * Switching on a null enum throws NullPointerException. The default branch covers CLOSED and
	 * any state not listed.
	 */
	public static String pipIconName(InstanceRowModel.State state) {
		switch (state) {
		case INGAME:
			return "pip-ingame";
		case LOGIN:
			return "pip-login";
		case DISCONNECTED:
			return "pip-offline";
		default:
			return "pip-closed";
		}
	}

	public static String statusIconName(InstanceRowModel.State state) {
		switch (state) {
		case INGAME:
			return "status-ingame";
		case LOGIN:
			return "status-login";
		case DISCONNECTED:
			return "status-offline";
		default:
			return "status-closed";
		}
	}

	public static String countIconName(int slot) {
		// Slot 0 or a negative slot maps to "count-1", and slot 9 maps to "count-6".
		int clamped = Math.max(1, Math.min(6, slot));
		return COUNT_ICON_NAMES[clamped];
	}

	public static Color railSubtitleColor(SessionCardModel card) {
		switch (card.state) {
		case INGAME:
			// An in-game card borrows the login amber color when its HP is low and otherwise uses
			// muted tan.
			return card.lowHp ? COLOR_STATUS_LOGIN : COLOR_MUTED_TAN;
		case LOGIN:
			return COLOR_STATUS_LOGIN;
		case DISCONNECTED:
			return COLOR_STATUS_OFFLINE;
		default:
			return COLOR_STATUS_CLOSED;
		}
	}

	public static Color cardStatusColor(InstanceRowModel.State state) {
		switch (state) {
		case INGAME:
			return COLOR_STATUS_INGAME;
		case LOGIN:
			return COLOR_STATUS_LOGIN;
		case DISCONNECTED:
			return COLOR_STATUS_OFFLINE;
		default:
			return COLOR_STATUS_CLOSED;
		}
	}

	public static float railChipHeight(int sessionCount) {
		// Counts of 4 and above use the X6 sizes; counts of 3 or less use the X3 sizes.
		return sessionCount > 3 ? RAIL_CHIP_HEIGHT_X6 : RAIL_CHIP_HEIGHT_X3;
	}

	public static float railGap(int sessionCount) {
		return sessionCount > 3 ? RAIL_GAP_X6 : RAIL_GAP;
	}

	public static float railHeight(int sessionCount) {
		float chipH = railChipHeight(sessionCount);
		float gap = railGap(sessionCount);
		// Worked examples: for count 3 (chip 40, gap 4) the height is 12+36+4+120+8=180. For count
		// 6 (chip 38, gap 3) it is 12+36+3+228+15=294. For count 0 the max() prevents a negative
		// gap term, giving 52.
		return RAIL_PAD * 2f + RAIL_HEADER_HEIGHT + gap
			+ sessionCount * chipH + Math.max(0, sessionCount - 1) * gap;
	}

	public static float cardHeight(int sessionCount) {
		return sessionCount > 3 ? CARD_HEIGHT_X6 : CARD_HEIGHT_X3;
	}

	public static float boardHeight(int sessionCount) {
		// Worked examples: for count 3 (one row, padY 9) the height is 18+24+6+164+6+14=232. For
		// count 6 (two rows, padY 8) the cards take 264+6=270, so the height is
		// 16+24+6+270+6+14=336.
		int rows = sessionCount > 3 ? 2 : 1;
		float padY = sessionCount > 3 ? BOARD_PAD_Y_X6 : BOARD_PAD_Y_X3;
		float cardsH = rows * cardHeight(sessionCount) + (rows - 1) * BOARD_GAP;
		return padY * 2f + BOARD_HEADER_HEIGHT + BOARD_GAP + cardsH + BOARD_GAP + BOARD_FOOTER_HEIGHT;
	}
}
