package xyz.torravia.multi.ui;

import com.badlogic.gdx.Input.Keys;

/**
 * Desktop keyboard bindings for the session manager (pure decisions).
 *
 * <ul>
 *   <li>{@code F4} — open/close the board.</li>
 *   <li>{@code Ctrl/Cmd+1..9} (number row or numpad) — target that slot.</li>
 * </ul>
 */
public final class ManagerHotkeys {

	private ManagerHotkeys() {}

	/**
	 * The target slot number for a Cmd/Ctrl + digit chord.
	 *
	 * @param keycode libGDX Keys constant
	 * @param ctrlOrCmd whether Ctrl/Cmd is held
	 * @param sessionCount valid slot count
	 * @return the 1..N slot, or 0 when not a valid chord
	 */
	public static int slotFor(int keycode, boolean ctrlOrCmd, int sessionCount) {
		if (!ctrlOrCmd) return 0;
		int slot;
		switch (keycode) {
			// Number row and numpad map to the same slot. Example: NUMPAD_3 with Ctrl held and 2
			// sessions gives 0.
			case Keys.NUM_1: case Keys.NUMPAD_1: slot = 1; break;
			case Keys.NUM_2: case Keys.NUMPAD_2: slot = 2; break;
			case Keys.NUM_3: case Keys.NUMPAD_3: slot = 3; break;
			case Keys.NUM_4: case Keys.NUMPAD_4: slot = 4; break;
			case Keys.NUM_5: case Keys.NUMPAD_5: slot = 5; break;
			case Keys.NUM_6: case Keys.NUMPAD_6: slot = 6; break;
			case Keys.NUM_7: case Keys.NUMPAD_7: slot = 7; break;
			case Keys.NUM_8: case Keys.NUMPAD_8: slot = 8; break;
			case Keys.NUM_9: case Keys.NUMPAD_9: slot = 9; break;
			default: return 0;
		}
		// Returns 0 when sessionCount is 0 or below; no chord reaches above slot 9.
		return slot <= sessionCount ? slot : 0;
	}

	/** Whether the key toggles the board (F4). */
	public static boolean isBoardToggle(int keycode) {
		return keycode == Keys.F4;
	}
}
