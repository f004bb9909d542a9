package xyz.torravia.multi.ui;

/**
 * Tracks one press at a time; down must come before dragged and up for the grab offset to hold.
 */
final class BubbleDragTracker {
	enum Release { TAP, DRAG_END }

	private final float threshold;
	private boolean dragging;
	private float grabLocalX, grabLocalY;
	private float downStageX, downStageY;

	BubbleDragTracker(float threshold) {
		this.threshold = threshold;
	}

	/** Press down: remember where the finger grabbed the actor and where it started. */
	void down(float localX, float localY, float stageX, float stageY) {
		dragging = false;
		grabLocalX = localX;
		grabLocalY = localY;
		downStageX = stageX;
		downStageY = stageY;
	}

	/**
	 * Pointer moved while pressed. Returns the actor's new bottom-left position once
	 * the drag threshold is crossed (keeping the grabbed point under the finger), or
	 * null while the gesture is still within the tap tolerance.
	 */
	float[] dragged(float stageX, float stageY) {
		// Once the threshold is crossed the gesture stays a drag even if the pointer returns near
		// the start.
		if (!dragging && BubbleGesture.isDrag(downStageX, downStageY, stageX, stageY, threshold)) {
			dragging = true;
		}
		// Subtracting the grab offset keeps the grabbed point under the finger, e.g. grab 10,10 at
		// stage 100,50 gives 90,40.
		return dragging ? new float[]{stageX - grabLocalX, stageY - grabLocalY} : null;
	}

	/** Pointer released: did this gesture end a drag or was it a tap? */
	Release up() {
		Release result = dragging ? Release.DRAG_END : Release.TAP;
		dragging = false;
		return result;
	}

	boolean isDragging() {
		return dragging;
	}
}
