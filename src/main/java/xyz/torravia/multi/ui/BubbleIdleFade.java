package xyz.torravia.multi.ui;

/**
 * Idle-fade model for the draggable bubble. After an idle window sampled on the
 * UI clock, the bubble eases to a resting opacity; activity (any press) wakes it
 * immediately. {@link #restAmount} is 0 while fully awake and 1 once it has eased
 * fully to rest, so draw-time alpha blends smoothly instead of snapping.
 */
public final class BubbleIdleFade {

	/** Idle window before easing starts, in milliseconds. */
	public static final long IDLE_DELAY_MS = 4000L;
	/** Ease duration from awake to resting, in milliseconds. */
	public static final long TRANSITION_MS = 200L;
	/** Resting opacity multiplier the bubble settles to. */
	public static final float RESTING_ALPHA = 0.4f;

	private long lastActivityMs;
	private long restStartMs;
	private boolean resting;

	public BubbleIdleFade(long nowMs) {
		this.lastActivityMs = nowMs;
	}

	/** Mark activity: wake immediately and reset the idle clock. */
	public void wake(long nowMs) {
		resting = false;
		lastActivityMs = nowMs;
	}

	/**
	 * Advance the fade for the current frame. A held (pressed) bubble counts as
	 * activity; otherwise, once the idle window elapses the bubble starts easing.
	 */
	public void update(long nowMs, boolean held) {
		if (held) {
			wake(nowMs);
			return;
		}
		// Rest starts once per idle period; restStartMs is not reset on later frames until a wake.
		if (!resting && (nowMs - lastActivityMs) >= IDLE_DELAY_MS) {
			resting = true;
			restStartMs = nowMs;
		}
	}

	public boolean isResting() {
		return resting;
	}

	/** 0 awake through 1 fully eased to rest, smoothstep over TRANSITION_MS. */
	public float restAmount(long nowMs) {
		if (!resting) {
			return 0f;
		}
		// Example: 100 ms into the 200 ms ease gives t = 0.5 and smoothstep 0.5.
		float t = (float) (nowMs - restStartMs) / TRANSITION_MS;
		if (t <= 0f) {
			return 0f;
		}
		if (t >= 1f) {
			return 1f;
		}
		return t * t * (3f - 2f * t);
	}

	/** Opacity multiplier blended between awake (1) and resting ({@link #RESTING_ALPHA}). */
	public static float alpha(float restAmount) {
		// Example: restAmount 0.5 gives 1 + (0.4 - 1) * 0.5 = 0.7.
		return 1f + (RESTING_ALPHA - 1f) * restAmount;
	}

	/**
	 * Rest-position x with the bubble slid partly past its snapped edge, keeping half
	 * of it, but no less than {@code minVisible}, on screen.
	 */
	public static float restX(boolean onRightEdge, float size, float minVisible, float edgeLeft, float edgeRight) {
		// Visible part is half the size, raised to minVisible, capped at size; e.g. size 60,
		// minVisible 20 keeps 30 on screen.
		float visible = Math.min(size, Math.max(minVisible, size * 0.5f));
		return onRightEdge ? edgeRight - visible : edgeLeft - (size - visible);
	}
}
