package xyz.torravia.multi.ui;

/**
 * Place the quick-switch rail beside the bubble, vertically centered on the
 * bubble and clamped to safe bounds. A rail overlapping the bottom-left
 * joystick rectangle is pushed up out of the way.
 */
public final class RailPlacement {

	private RailPlacement() {}

	/**
	 * @param bubbleX bubble left edge in the safe Y-up logical screen coordinates
	 * @param bubbleY bubble bottom edge
	 * @param bubbleSize bubble width/height
	 * @param bubbleOnRight whether the bubble is on the right edge, so the rail flips left
	 * @param railW rail width
	 * @param railH rail height
	 * @param worldW logical screen width
	 * @param worldH logical screen height
	 * @param insetL left safe-area inset
	 * @param insetR right safe-area inset
	 * @param insetT top safe-area inset
	 * @param insetB bottom safe-area inset
	 * @return {@code [x, y]} of the rail bottom-left corner, kept in bounds
	 */
	public static float[] place(float bubbleX, float bubbleY, float bubbleSize, boolean bubbleOnRight,
								float railW, float railH,
								float worldW, float worldH,
								float insetL, float insetR, float insetT, float insetB) {
		final float minX = insetL;
		// Max with the minimum keeps the range valid when the rail is wider than the safe area;
		// the rail is then pinned to the left inset.
		final float maxX = Math.max(minX, worldW - insetR - railW);
		final float minY = insetB;
		final float maxY = Math.max(minY, worldH - insetT - railH);

		float x = bubbleOnRight ? (bubbleX - railW) : (bubbleX + bubbleSize);
		x = clamp(x, minX, maxX);
		// Centering example: bubbleY 300, size 64, railH 200 gives 300 + (64 - 200) / 2 = 232
		// before clamping.
		float y = clamp(bubbleY + (bubbleSize - railH) / 2f, minY, maxY);

		// The joystick occupies the bottom-left 108px rectangle and needs
		// vertical clearance.
		float joystickRight = insetL + 108f;
		float joystickTop = insetB + 108f;
		boolean overlapsX = x < joystickRight && (x + railW) > insetL;
		boolean overlapsY = y < joystickTop && (y + railH) > insetB;
		// Both axes must overlap; the lift is capped at maxY, so on short screens the rail can
		// still overlap the joystick.
		if (overlapsX && overlapsY) {
			y = Math.min(maxY, joystickTop); // push the rail up out of the joystick rect
		}
		return new float[]{ x, y };
	}

	private static float clamp(float v, float lo, float hi) {
		return Math.max(lo, Math.min(hi, v));
	}
}
