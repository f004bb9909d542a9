package xyz.torravia.multi.ui;

/**
 * Persists whether the quick rail is pinned open, using
 * {@link BubblePositionStore.Prefs} with a per-edition key.
 */
public final class PinStore {

	private static final String PINNED_SUFFIX = ".session-rail-pinned";

	private final BubblePositionStore.Prefs prefs;
	private final String key;

	/**
	 * @param prefs preference backend
	 * @param edition edition id used as the key prefix
	 */
	public PinStore(BubblePositionStore.Prefs prefs, String edition) {
		this.prefs = prefs;
		// The suffix keeps the pin state apart from other keys for the same edition.
		this.key = edition + PINNED_SUFFIX;
	}

	/** Whether the rail is pinned open; defaults to false. */
	public boolean pinned() {
		return prefs.getBoolean(key, false);
	}

	/** Stores and immediately flushes the pin state. */
	public void setPinned(boolean pinned) {
		prefs.putBoolean(key, pinned);
		// Flushing on every write persists the toggle at once instead of waiting for a later save.
		prefs.flush();
	}
}
