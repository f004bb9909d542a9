package xyz.torravia.multi.ui;

/**
 * Persists the draggable bubble's snapped edge and vertical ratio per edition. A
 * missing record reads as the right edge at ratio 0.5.
 */
public final class BubblePositionStore {
	/** Minimal preference access. */
	public interface Prefs {
		boolean getBoolean(String key, boolean defaultValue);

		float getFloat(String key, float defaultValue);

		void putBoolean(String key, boolean value);

		void putFloat(String key, float value);

		void flush();
	}

	/** Snapped bubble placement to restore. {@code present} is false when nothing was saved. */
	public static final class Saved {
		public final boolean present;
		public final BubblePlacement.Edge edge;
		public final float verticalRatio;

		Saved(boolean present, BubblePlacement.Edge edge, float verticalRatio) {
			this.present = present;
			this.edge = edge;
			this.verticalRatio = verticalRatio;
		}
	}

	private static final String SUFFIX_SET = ".set";
	private static final String SUFFIX_LEFT = ".left";
	private static final String SUFFIX_RATIO = ".ratio";
	/** Vertical ratio used when none is saved. */
	private static final float DEFAULT_RATIO = 0.5f;

	private final Prefs prefs;
	private final String editionKey;

	public BubblePositionStore(Prefs prefs, String editionKey) {
		this.prefs = prefs;
		this.editionKey = editionKey;
	}

	public Saved load() {
		// The ".set" flag separates "never saved" from a saved right-edge, and the missing case
		// reports present false with defaults.
		if (!prefs.getBoolean(editionKey + SUFFIX_SET, false)) {
			return new Saved(false, BubblePlacement.Edge.RIGHT, DEFAULT_RATIO);
		}
		// Edge is stored as a left flag, so any value other than true reads as the right edge.
		boolean left = prefs.getBoolean(editionKey + SUFFIX_LEFT, false);
		// The ratio is returned unclamped; fromVerticalRatio clamps it when used.
		float ratio = prefs.getFloat(editionKey + SUFFIX_RATIO, DEFAULT_RATIO);
		return new Saved(true, left ? BubblePlacement.Edge.LEFT : BubblePlacement.Edge.RIGHT, ratio);
	}

	public void save(BubblePlacement.Edge edge, float verticalRatio) {
		// All three keys are written before one flush so a record is persisted together; keys are
		// prefixed by editionKey so editions stay separate.
		prefs.putBoolean(editionKey + SUFFIX_SET, true);
		prefs.putBoolean(editionKey + SUFFIX_LEFT, edge == BubblePlacement.Edge.LEFT);
		prefs.putFloat(editionKey + SUFFIX_RATIO, verticalRatio);
		prefs.flush();
	}
}
