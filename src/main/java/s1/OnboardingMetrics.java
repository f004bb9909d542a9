package s1;

/** Text metrics used by {@link OnboardingLayout}. */
public interface OnboardingMetrics {
	/**
	 * Pixel width of the string in the given font id.
	 */
	int width(int font, String s);

	int height(int font);
}
