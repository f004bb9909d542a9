package s3;

/** Font measurements used by the onboarding layout rules. */
public interface OnboardingMetrics {
    /**
     * Width in pixels of the text in the given font, as drawn by the matching mFont.
     */
    int width(int font, String text);

    int height(int font);
}
