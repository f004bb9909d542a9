package s3.xyz.torravia.gdx;

/**
 * The precomposed Vietnamese letters, as a string of glyphs for font
 * generation.
 */
public final class VietnameseGlyphs {

    private VietnameseGlyphs() {}

    /**
     * U+00C0-00FF, Ă ă Đ đ Ĩ ĩ Ũ ũ (U+0102, 0103, 0110, 0111, 0128, 0129,
     * 0168, 0169), Ơ ơ Ư ư (U+01A0, 01A1, 01AF, 01B0), and U+1EA0-1EF9.
     */
    public static final String LETTERS = build();

    private static String build() {
        StringBuilder sb = new StringBuilder();
        // Latin-1 Supplement letters, including some that Vietnamese does not use.
        for (int c = 0x00C0; c <= 0x00FF; c++) sb.append((char) c);
        sb.append('\u0102').append('\u0103')   // Ă ă
          .append('\u0110').append('\u0111')   // Đ đ
          .append('\u0128').append('\u0129')   // I-tilde
          .append('\u0168').append('\u0169');  // U-tilde
        sb.append('\u01A0').append('\u01A1')   // O-horn
          .append('\u01AF').append('\u01B0');  // U-horn
        // Latin Extended Additional range holding the tone-marked vowels and their Vietnamese
        // variants.
        for (int c = 0x1EA0; c <= 0x1EF9; c++) sb.append((char) c);
        return sb.toString();
    }
}
