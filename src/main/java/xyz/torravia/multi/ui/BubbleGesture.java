package xyz.torravia.multi.ui;

/**
 * Tells a tap from a drag for the draggable bubble.
 */
public final class BubbleGesture {
	/** Default drag radius, in world units. */
	public static final float DEFAULT_DRAG_THRESHOLD = 8f;

	private BubbleGesture() {
	}

	/** True once the pointer has moved far enough, in world units, to count as a drag. */
	public static boolean isDrag(float startX, float startY, float currentX, float currentY, float thresholdWorldUnits) {
		float dx = currentX - startX;
		float dy = currentY - startY;
		// Squared distances skip the square root; a move of exactly the threshold is still a tap,
		// e.g. 8 units with threshold 8.
		return (dx * dx) + (dy * dy) > (thresholdWorldUnits * thresholdWorldUnits);
	}
}
