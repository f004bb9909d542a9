package xyz.torravia.multi.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pure policy for passive session-manager alert state.
 *
 * <p>The store owns only lifetime and projection. Disconnected alerts persist
 * until dismissed, until their slot becomes active, or until the slot is no
 * longer disconnected; info alerts expire at an explicit {@code nowMs}
 * deadline.</p>
 */
public final class SessionAlerts {

	/** Alert category used by the adapter and overlay to choose intent. */
	public enum Kind { DISCONNECTED, INFO }

	/** At most two alerts are visible at once. */
	public static final int MAX_VISIBLE = 2;

	/** Manager-caused info toasts stay visible briefly and are not queued. */
	public static final long INFO_TTL_MS = 2600L;

	/** One projected alert record. Texts are final localized copy. */
	public static final class Alert {
		public final Kind kind;
		public final int slot;
		public final String title;
		public final String detail;
		public final boolean canSwitch;
		private final long expiresAtMs;

		private Alert(Kind kind, int slot, String title, String detail,
					  boolean canSwitch, long expiresAtMs) {
			this.kind = kind;
			this.slot = slot;
			this.title = title;
			this.detail = detail;
			this.canSwitch = canSwitch;
			this.expiresAtMs = expiresAtMs;
		}
	}

	private final ArrayList<Alert> alerts = new ArrayList<>();
	private List<Alert> visible = Collections.emptyList();
	private InstanceRowModel.State[] previousStates;
	private boolean initialized;
	private int version;

	/**
	 * Applies lifetime rules and detects transitions from a card projection.
	 *
	 * @param cards latest card models in slot order
	 * @param activeSlot currently controlled slot
	 * @param nowMs clock used for info expiry
	 */
	public void update(SessionCardModel[] cards, int activeSlot, long nowMs) {
		boolean changed = removeInactiveAlerts(cards, activeSlot, nowMs);
		// First update, or a change in card count, only records a baseline; no disconnect alerts
		// are raised for that frame.
		if (!initialized || previousStates.length != cards.length) {
			previousStates = new InstanceRowModel.State[cards.length];
			for (int i = 0; i < cards.length; i++) {
				previousStates[i] = cards[i].state;
			}
			initialized = true;
			if (changed) refreshVisible();
			return;
		}
		for (int i = 0; i < cards.length; i++) {
			InstanceRowModel.State previous = previousStates[i];
			SessionCardModel card = cards[i];
			// Only a drop from LOGIN or INGAME counts, and never on the active slot. A slot
			// already DISCONNECTED at baseline never alerts.
			if ((previous == InstanceRowModel.State.INGAME || previous == InstanceRowModel.State.LOGIN)
					&& card.state == InstanceRowModel.State.DISCONNECTED
					&& card.slot != activeSlot) {
				alerts.add(disconnected(card));
				changed = true;
			}
			// Alerts are matched to cards by array index here, so cards must keep slot order
			// between calls.
			previousStates[i] = card.state;
		}
		if (changed) refreshVisible();
	}

	/** Adds one replaceable manager info toast and refreshes the visible projection. */
	public void info(int slot, String title, String detail, long nowMs) {
		// Removes from the end so that indices still to visit do not shift.
		for (int i = alerts.size() - 1; i >= 0; i--) {
			if (alerts.get(i).kind == Kind.INFO) alerts.remove(i);
		}
		// Only one INFO alert exists at a time; a new one replaces the old.
		alerts.add(new Alert(Kind.INFO, slot, title, detail, false, nowMs + INFO_TTL_MS));
		refreshVisible();
	}

	/** Clears one alert instance and refreshes the visible projection if it was present. */
	public void dismiss(Alert alert) {
		if (alerts.remove(alert)) refreshVisible();
	}

	/** Returns the up-to-two currently visible alerts as an immutable view snapshot. */
	public List<Alert> visible() { return visible; }

	/** Visible-set revision for cheap overlay rebuild detection. */
	public int version() { return version; }

	private boolean removeInactiveAlerts(SessionCardModel[] cards, int activeSlot, long nowMs) {
		boolean changed = false;
		for (int i = alerts.size() - 1; i >= 0; i--) {
			Alert alert = alerts.get(i);
			if (alert.kind == Kind.INFO) {
				if (nowMs >= alert.expiresAtMs) {
					alerts.remove(i);
					changed = true;
				}
			} else if (alert.slot == activeSlot || !isDisconnected(cards, alert.slot)) {
				alerts.remove(i);
				changed = true;
			}
		}
		return changed;
	}

	private static boolean isDisconnected(SessionCardModel[] cards, int slot) {
		for (SessionCardModel card : cards) {
			if (card.slot == slot) return card.state == InstanceRowModel.State.DISCONNECTED;
		}
		return false;
	}

	private static Alert disconnected(SessionCardModel card) {
		String title = card.hasCharacterName
				? "Phiên " + card.slot + " · " + card.title + " mất kết nối"
				: "Phiên " + card.slot + " mất kết nối";
		return new Alert(Kind.DISCONNECTED, card.slot, title,
				"Chuyển tới để đăng nhập lại; các phiên khác không bị ảnh hưởng.",
				true, Long.MAX_VALUE);
	}

	private void refreshVisible() {
		int count = Math.min(MAX_VISIBLE, alerts.size());
		// Identity comparison of the first MAX_VISIBLE entries avoids bumping version when only
		// alerts past the visible window change.
		if (visible.size() == count) {
			boolean same = true;
			for (int i = 0; i < count; i++) {
				if (visible.get(i) != alerts.get(i)) {
					same = false;
					break;
				}
			}
			if (same) return;
		}
		// Copying the sublist keeps the snapshot apart from later edits of alerts; older alerts
		// come first, so a new one can stay hidden behind two others.
		visible = Collections.unmodifiableList(new ArrayList<Alert>(alerts.subList(0, count)));
		version++;
	}
}
