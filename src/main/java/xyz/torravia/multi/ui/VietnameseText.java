package xyz.torravia.multi.ui;

/** Vietnamese letters (precomposed code points) collected into a single string. */
public final class VietnameseText {

	public static final String LETTERS = build();

	private VietnameseText() {
	}

	/**
	 * Every range is in the Basic Multilingual Plane, so each char is a whole code point and the
	 * cast in add loses nothing.
	 */
	private static String build() {
		StringBuilder sb = new StringBuilder();
		// Latin-1 Supplement: À–ÿ
		add(sb, 0x00C0, 0x00FF);
		// Latin Extended-A: Ă ă Đ đ Ĩ ĩ Ũ ũ
		sb.append('Ă').append('ă').append('Đ').append('đ').append('Ĩ').append('ĩ').append('Ũ').append('ũ');
		// Latin Extended-B: Ơ ơ Ư ư
		sb.append('Ơ').append('ơ').append('Ư').append('ư');
		// Latin Extended Additional: Ạ…ỹ
		add(sb, 0x1EA0, 0x1EF9);
		return sb.toString();
	}

	/**
	 * Both bounds are inclusive.
	 */
	private static void add(StringBuilder sb, int from, int to) {
		for (int c = from; c <= to; c++) {
			sb.append((char) c);
		}
	}
}
