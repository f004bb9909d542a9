package s1.xyz.torravia.gdx;

/**
 * The letters needed to show Vietnamese text:
 * <ul>
 *   <li>U+00C0-00FF from Latin-1 Supplement</li>
 *   <li>U+0102/0103 Ă/ă, U+0110/0111 Đ/đ, U+0128/0129 Ĩ/ĩ, U+0168/0169 Ũ/ũ</li>
 *   <li>U+01A0/01A1 Ơ/ơ, U+01AF/01B0 Ư/ư</li>
 *   <li>U+1EA0-1EF9 from Latin Extended Additional</li>
 * </ul>
 */
public final class VietnameseGlyphs {

    /** All the letters above, as one string. */
    public static final String LETTERS = build();

    private VietnameseGlyphs() { }

    private static String build() {
        StringBuilder sb = new StringBuilder();
        // Latin-1 Supplement letters
        add(sb, 0x00C0, 0x00FF);
        // Latin Extended-A: Ă ă Đ đ Ĩ ĩ Ũ ũ
        sb.append('\u0102').append('\u0103').append('\u0110').append('\u0111')
          .append('\u0128').append('\u0129').append('\u0168').append('\u0169');
        // Latin Extended-B: Ơ ơ Ư ư
        sb.append('\u01A0').append('\u01A1').append('\u01AF').append('\u01B0');
        // Latin Extended Additional — precomposed Vietnamese
        add(sb, 0x1EA0, 0x1EF9);
        return sb.toString();
    }

    private static void add(StringBuilder sb, int from, int to) {
        for (int c = from; c <= to; c++) {
            // The cast is lossless because every range passed here is inside the Basic
            // Multilingual Plane.
            sb.append((char) c);
        }
    }
}
