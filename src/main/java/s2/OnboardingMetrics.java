package s2;

/** Font measurements the first-run layout needs from the paint backend. */
public interface OnboardingMetrics {

  /** Pixel width of {@code text} in font slot {@code font}. */
  int width(int font, String text);

  /** Pixel height of font slot {@code font}. */
  int height(int font);
}
