package xyz.torravia.multi.ui;

/**
 * State machine and actions of the session manager board.
 * No libGDX — actions are injected and views reported via {@link #view()},
 * so this can be tested apart from the rendering code.
 *
 * <p>Bubble rule: tap the bubble = toggle quick rail (or the board when the
 * rail is disabled); pinning is a property of the rail, not of the bubble.
 * Closing a session goes through a confirmation step.</p>
 */
public final class ManagerFlow {

	public enum View { NONE, RAIL, BOARD, CONFIRM }

	/** Effects of a panel choice. */
	public interface Actions {
		void open(int slot);
		void switchTo(int slot);
		void close(int slot);
	}

	private final PinStore pins;
	private final Actions actions;
	private final SessionAlerts alerts;
	private final boolean railEnabled;

	private View view = View.NONE;
	private int confirmSlot;

	/**
	 * @param pins the pin preference backend
	 * @param actions injected session actions
	 * @param alerts store notified of manager-caused switch/open toasts
	 * @param railEnabled whether the quick rail is available
	 */
	public ManagerFlow(PinStore pins, Actions actions, SessionAlerts alerts,
					   boolean railEnabled) {
		this.pins = pins;
		this.actions = actions;
		this.alerts = alerts;
		this.railEnabled = railEnabled;
	}

	/** Current view mode. */
	public View view() { return view; }

	/** Whether the quick rail is pinned open (persisted). */
	public boolean pinned() { return pins.pinned(); }

	/** The slot awaiting close confirmation, or 0 when the dialog is not visible. */
	public int confirmSlot() { return view == View.CONFIRM ? confirmSlot : 0; }

	// ---- View visibility rules ----

	/** The quick rail shows when tapped up, or at rest while pinned. */
	public boolean railVisible() {
		// A pinned rail shows only at rest; opening the board or the close dialog hides it.
		return railEnabled && (view == View.RAIL || (pinned() && view == View.NONE));
	}

	/** The bubble stays visible whenever the board / close dialog is not in front. */
	public boolean bubbleVisible() {
		return view != View.BOARD && view != View.CONFIRM;
	}

	/** The board / close dialog dims the screen and grabs input. */
	public boolean modal() { return view == View.BOARD || view == View.CONFIRM; }

	/** Whether a tap/click outside dismisses the surface at route level (unpinned rail). */
	public boolean dismissOnOutsideTap() {
		return view == View.RAIL && !pinned();
	}

	// ---- Intents ----

	/** Tap on the floating bubble: toggle the quick rail (or the board when the rail is disabled). */
	public void bubbleTap() {
		if (!railEnabled) {
			if (view == View.NONE) view = View.BOARD;
			else if (view == View.BOARD) view = View.NONE;
			return;
		}
		// While pinned, a bubble tap always unpins and returns to rest, whatever the current view.
		if (pinned()) { pins.setPinned(false); view = View.NONE; return; } // unpin via bubble tap
		if (view == View.NONE) view = View.RAIL;
		else if (view == View.RAIL) view = View.NONE;
	}

	/** Toggles the persisted pin state and returns to rest. */
	public void togglePin() {
		pins.setPinned(!pinned());
		view = View.NONE;
	}

	/** Opens the board directly. */
	public void openBoard() { view = View.BOARD; }

	/** Opens the board, or dismisses it (and the close dialog) when in front. */
	public void toggleBoard() {
		// From CONFIRM this drops the pending close without calling cancelClose; confirmSlot keeps
		// its value but reads as 0 while the view is not CONFIRM.
		view = (view == View.BOARD || view == View.CONFIRM) ? View.NONE : View.BOARD;
	}

	/** Close the current surface one level: CONFIRM → BOARD, BOARD/RAIL → NONE. */
	public boolean back() {
		switch (view) {
			case CONFIRM: view = View.BOARD; return true;
			case BOARD: view = View.NONE; return true;
			case RAIL: view = View.NONE; return true;
			default: return false;
		}
	}

	/** Tap outside the surface: dismisses the board or an unpinned rail. */
	public void outsideTap() {
		// CONFIRM is left as it is, so an outside tap never dismisses the close dialog.
		if (view == View.BOARD) view = View.NONE;
		else if (view == View.RAIL && !pinned()) view = View.NONE;
		// RAIL pinned: never dismissed by an outside tap.
	}

	/**
	 * Activates an instance card's primary action, notifying
	 * {@link SessionAlerts} of manager-caused open/switch outcomes and
	 * dismissing the board. VIEWING is inert.
	 */
	public void pick(SessionCardModel card, long nowMs) {
		switch (card.primary) {
			case OPEN:
				actions.open(card.slot);
				alerts.info(card.slot, "Đã mở Phiên " + card.slot,
						"Đăng nhập tài khoản ở màn hình này.", nowMs);
				break;
			case SWITCH:
				actions.switchTo(card.slot);
				alerts.info(card.slot, "Đang xem Phiên " + card.slot + " · " + card.title,
						"Chạm bong bóng để đổi phiên khác.", nowMs);
				break;
			case REJOIN:
				actions.switchTo(card.slot);
				alerts.info(card.slot, "Đang xem Phiên " + card.slot + " · " + card.title,
						"Phiên này đã mất kết nối, hãy đăng nhập lại.", nowMs);
				break;
			case VIEWING:
			default:
				return;
		}
		// Reached only after an action ran; VIEWING returns earlier and leaves the view unchanged.
		view = View.NONE;
	}

	/** Shows the close confirmation dialog for a slot. */
	public void askClose(int slot) {
		confirmSlot = slot;
		view = View.CONFIRM;
	}

	/** Confirms the pending close and returns to the board. */
	public void confirmClose() {
		// Guard keeps a stray confirm outside the dialog from closing a slot; it still resets to
		// the board.
		if (view == View.CONFIRM) actions.close(confirmSlot);
		confirmSlot = 0;
		view = View.BOARD;
	}

	/** Cancels the pending close and returns to the board. */
	public void cancelClose() {
		confirmSlot = 0;
		view = View.BOARD;
	}
}
