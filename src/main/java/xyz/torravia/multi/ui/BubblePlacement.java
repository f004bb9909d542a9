package xyz.torravia.multi.ui;

/**
 * Pure geometry: snap a draggable launcher bubble horizontally to the nearest
 * side and clamp it into the safe area.
 */
public final class BubblePlacement {
	/** Keep a bubble released at the left edge this far above the in-world joystick. */
	public static final float JOYSTICK_CLEARANCE = 108f;

	public enum Edge { LEFT, RIGHT }

	/** Snapped bubble position. x/y are the bubble's bottom-left in world units. */
	public static final class Position {
		public final Edge edge;
		public final float x;
		public final float y;

		public Position(Edge edge, float x, float y) {
			this.edge = edge;
			this.x = x;
			this.y = y;
		}
	}

	private BubblePlacement() {
	}

	/**
	 * Snap to the nearer horizontal edge and clamp the bubble into the safe area.
	 *
	 * @param rawX        released bubble bottom-left x, unclamped
	 * @param rawY        released bubble bottom-left y, unclamped
	 * @param insetLeft   safe-area left inset
	 * @param insetRight  safe-area right inset
	 * @param insetTop    safe-area top inset
	 * @param insetBottom safe-area bottom inset
	 */
	public static Position snap(float rawX, float rawY, float bubbleWidth, float bubbleHeight, float worldWidth,
			float worldHeight, float insetLeft, float insetRight, float insetTop, float insetBottom,
			float joystickClearance) {
		float minX = insetLeft;
		// Max never drops below min, so a bubble wider than the safe area pins to the left inset
		// instead of inverting the range.
		float maxX = Math.max(minX, worldWidth - insetRight - bubbleWidth);
		float minY = insetBottom;
		float maxY = Math.max(minY, worldHeight - insetTop - bubbleHeight);
		float centerX = rawX + (bubbleWidth / 2f);
		// A centre exactly at mid-world counts as left.
		boolean left = centerX <= (worldWidth / 2f);
		float x = left ? minX : maxX;
		float y = clamp(rawY, minY, maxY);
		if (left) {
			float joystickTop = insetBottom + joystickClearance;
			// Only left-edge bubbles are pushed above the joystick, and never past maxY, so on
			// short screens it may still overlap.
			if (y < joystickTop) {
				y = Math.min(maxY, joystickTop);
			}
		}
		return new Position(left ? Edge.LEFT : Edge.RIGHT, x, y);
	}

	/** Where the bubble's bottom edge sits on its vertical travel range, as a 0-1 ratio. */
	public static float verticalRatio(float y, float bubbleHeight, float worldHeight, float insetTop, float insetBottom) {
		// Span is the bottom-edge travel, e.g. world 480, insets 0, bubble 60 gives 420; y 210
		// maps to 0.5.
		float span = worldHeight - insetTop - insetBottom - bubbleHeight;
		if (span <= 0f) {
			return 0f;
		}
		return clamp((y - insetBottom) / span, 0f, 1f);
	}

	/**
	 * Bottom-left y for a saved vertical ratio. The ratio is clamped to 0-1, so the
	 * bubble stays on screen.
	 */
	public static float fromVerticalRatio(float ratio, float bubbleHeight, float worldHeight, float insetTop,
			float insetBottom) {
		float span = worldHeight - insetTop - insetBottom - bubbleHeight;
		// With no travel room the bubble sits at the bottom inset, matching verticalRatio's 0
		// result.
		if (span <= 0f) {
			return insetBottom;
		}
		return insetBottom + (clamp(ratio, 0f, 1f) * span);
	}

	private static float clamp(float v, float min, float max) {
		return Math.max(min, Math.min(max, v));
	}
}
