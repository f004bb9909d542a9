package s2.xyz.torravia.gdx;

/**
 * The non-ASCII letters needed for Vietnamese text, as one string of explicit code point ranges.
 */
public final class VietnameseGlyphs {

    /** The whole glyph set as one string. */
    public static final String LETTERS = build();

    private VietnameseGlyphs() {
    }

    /**
     * The Latin-1 range adds letters beyond Vietnamese (for example × and ÷). Each code point is
     * appended once, and the ranges do not overlap.
     */
    private static String build() {
        StringBuilder sb = new StringBuilder();
        /* Latin-1 letters U+00C0..U+00FF. */
        add(sb, 0x00C0, 0x00FF);

        /* Latin Extended-A: Ă ă Đ đ Ĩ ĩ Ũ ũ. */
        sb.append('Ă').append('ă').append('Đ').append('đ').append('Ĩ').append('ĩ').append('Ũ').append('ũ');

        /* Latin Extended-B: Ơ ơ Ư ư. */
        sb.append('Ơ').append('ơ').append('Ư').append('ư');

        /* Latin Extended Additional, the Vietnamese block U+1EA0..U+1EF9. */
        add(sb, 0x1EA0, 0x1EF9);

        return sb.toString();
    }

    private static void add(StringBuilder sb, int from, int to) {
        // Every code point here is in the BMP, so each one fits in a single char.
        for (int c = from; c <= to; c++) sb.append((char) c);
    }
}
