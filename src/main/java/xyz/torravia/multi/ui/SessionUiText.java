/*
 * Holds the fixed display strings for the session UI and builds the few that depend on a slot
 * number or session count. The slot-based helpers return an entry from a seven-entry table for
 * slots 0 to 6. Any other slot, including a negative one, is built with string concatenation
 * instead, so no slot value throws. confirmBody joins either the card's title or a default subject
 * with one shared sentence suffix.
 */
package xyz.torravia.multi.ui;

/** Vietnamese customer-facing copy. */
public final class SessionUiText {

	public static final String BADGE_VIEWING = "ĐANG XEM";
	public static final String BADGE_LOW_HP = "MÁU THẤP";

	public static final String LABEL_HP = "HP";
	public static final String LABEL_MP = "MP";

	public static final String BTN_SWITCH_TO = "Chuyển tới";
	public static final String BTN_CANCEL = "Huỷ";
	public static final String BTN_CONFIRM_CLOSE = "Đóng phiên";

	public static final String PIN_LABEL_ON = "Bỏ ghim thanh phiên";
	public static final String PIN_LABEL_OFF = "Ghim thanh phiên trên màn hình";
	public static final String BTN_OPEN_BOARD = "Bảng phiên";

	public static final String ELLIPSIS = "…";

	public static final String NOTE_SHORT_OFFLINE = "Phiên khác không bị ảnh hưởng.";
	public static final String NOTE_SHORT_LOGIN = "Phiên đã mở, chưa vào game.";

	public static final String FOOTER_ACCOUNT_RULE = "Mỗi tài khoản chỉ mở ở một phiên.";
	public static final String FOOTER_CLOSE_RULE = "Đóng phiên chỉ thoát nhân vật đó, các phiên khác vẫn chạy.";
	/**
	 * A compile-time constant: the two footer rules joined by a spaced middle-dot separator.
	 */
	public static final String FOOTER_LEFT_TEXT =
			FOOTER_ACCOUNT_RULE + "  ·  " + FOOTER_CLOSE_RULE;

	private static final String CONFIRM_BODY_SUFFIX =
			" sẽ thoát khỏi game. Các phiên khác vẫn chạy bình thường,"
			+ " và bạn có thể mở lại phiên này bất cứ lúc nào.";

	/**
	 * Each of these tables is indexed by slot, with index 0 holding the variant that has no slot
	 * number. All three have seven entries, so the 0..6 bounds checks below stay in step with
	 * them.
	 */
	private static final String[] SLOT_NUMBERS = { "0", "1", "2", "3", "4", "5", "6" };
	private static final String[] CONFIRM_TITLES = { "Đóng phiên?", "Đóng phiên 1?", "Đóng phiên 2?",
		"Đóng phiên 3?", "Đóng phiên 4?", "Đóng phiên 5?", "Đóng phiên 6?" };
	private static final String[] CONFIRM_DEFAULT_SUBJECTS = { "Tài khoản", "Tài khoản ở phiên 1",
		"Tài khoản ở phiên 2", "Tài khoản ở phiên 3", "Tài khoản ở phiên 4", "Tài khoản ở phiên 5",
		"Tài khoản ở phiên 6" };

	private SessionUiText() {
	}

	/**
	 * Slot 4 returns "4" from the table. Slot 7 or -1 falls through to Integer.toString, giving
	 * "7" or "-1", which is the same text the table would hold.
	 */
	public static String slotNumber(int slot) {
		if (slot >= 0 && slot < SLOT_NUMBERS.length) {
			return SLOT_NUMBERS[slot];
		}
		return Integer.toString(slot);
	}

	public static String railTitle(int sessionCount) {
		// The literals for 3 and 6 equal what the general concatenation would produce. Any count
		// therefore yields "Phiên (n)"; for example, 4 gives "Phiên (4)".
		if (sessionCount == 3) {
			return "Phiên (3)";
		}
		if (sessionCount == 6) {
			return "Phiên (6)";
		}
		return "Phiên (" + sessionCount + ")";
	}

	public static String boardTitle(int sessionCount) {
		if (sessionCount == 3) {
			return "Bảng phiên · x3";
		}
		if (sessionCount == 6) {
			return "Bảng phiên · x6";
		}
		return "Bảng phiên · x" + sessionCount;
	}

	public static String footerHotkeyHint(int sessionCount) {
		if (sessionCount == 3) {
			return "Máy tính: F4 mở bảng, Ctrl+1…3 chuyển phiên.";
		}
		if (sessionCount == 6) {
			return "Máy tính: F4 mở bảng, Ctrl+1…6 chuyển phiên.";
		}
		return "Máy tính: F4 mở bảng, Ctrl+1…" + sessionCount + " chuyển phiên.";
	}

	/**
	 * Only DISCONNECTED and LOGIN have a note. Any other state, and null, gets the empty string
	 * because the == checks simply fail.
	 */
	public static String shortNote(InstanceRowModel.State state) {
		if (state == InstanceRowModel.State.DISCONNECTED) {
			return NOTE_SHORT_OFFLINE;
		}
		if (state == InstanceRowModel.State.LOGIN) {
			return NOTE_SHORT_LOGIN;
		}
		return "";
	}

	/**
	 * Slot 0 gives the title with no number. Slot 9 is outside the table, so the same wording is
	 * built with 9 inserted.
	 */
	public static String confirmTitle(int slot) {
		if (slot >= 0 && slot < CONFIRM_TITLES.length) {
			return CONFIRM_TITLES[slot];
		}
		return "Đóng phiên " + slot + "?";
	}

	/** Default subject when the card has no character name. */
	public static String confirmDefaultSubject(int slot) {
		if (slot >= 0 && slot < CONFIRM_DEFAULT_SUBJECTS.length) {
			return CONFIRM_DEFAULT_SUBJECTS[slot];
		}
		return "Tài khoản ở phiên " + slot;
	}

	public static String confirmBody(int slot, SessionCardModel card) {
		// A null card, or a card whose hasCharacterName is false, falls back to the per-slot
		// default subject. The suffix begins with a space, so it is appended directly.
		String subject = card != null && card.hasCharacterName
				? card.title
				: confirmDefaultSubject(slot);
		return subject + CONFIRM_BODY_SUFFIX;
	}
}
