/*
 * Turns one session slot's open and active flags and its SessionStatus into display state for a
 * row, then answers per-row questions (catalog key, status icon) and whole-array questions (any
 * disconnected, how many open). Rows come only from of(), which picks the state by precedence:
 * closed, then disconnected, then login, then in-game.
 */
package xyz.torravia.multi.ui;

import xyz.torravia.multi.SessionStatus;

/** Composed state for one instance row. Pure. */
public final class InstanceRowModel {

	public enum State { CLOSED, LOGIN, INGAME, DISCONNECTED }

	public final int slot;
	public final State state;
	public final boolean active;
	public final boolean canOpen;
	public final boolean canSwitch;
	public final boolean canClose;
	public final SessionStatus status;

	private InstanceRowModel(int slot, State state, boolean active, boolean canOpen,
							 boolean canSwitch, boolean canClose, SessionStatus status) {
		this.slot = slot;
		this.state = state;
		this.active = active;
		this.canOpen = canOpen;
		this.canSwitch = canSwitch;
		this.canClose = canClose;
		this.status = status;
	}

	/**
	 * s is read only when open is true, so a closed slot never queries its status.
	 */
	public static InstanceRowModel of(int slot, boolean open, boolean active, SessionStatus s) {
		State st;
		if (!open) {
			st = State.CLOSED;
		} else if (!s.connected()) {
			st = State.DISCONNECTED;
		} else if (!s.loggedIn()) {
			st = State.LOGIN;
		} else {
			st = State.INGAME;
		}
		// A closed slot is never active; for example, open with active false gives canSwitch true,
		// canOpen false and canClose true.
		boolean isActive = open && active;
		boolean canSwitch = open && !isActive;
		return new InstanceRowModel(slot, st, isActive, !open, canSwitch, open, s);
	}

	public static boolean anyDisconnected(InstanceRowModel[] rows) {
		for (InstanceRowModel r : rows) {
			if (r.state == State.DISCONNECTED) {
				return true;
			}
		}
		return false;
	}

	public static int openCount(InstanceRowModel[] rows) {
		int n = 0;
		for (InstanceRowModel r : rows) {
			// LOGIN, INGAME and DISCONNECTED rows all count, because of() gives CLOSED only when
			// open was false.
			if (r.state != State.CLOSED) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Catalog state key for a board row.
	 * Order: press > active > closed > idle.
	 */
	public String rowCatalogState(boolean pressed) {
		if (pressed) {
			return "press";
		}
		// An active row always has open true, so the closed branch never shadows it.
		if (active) {
			return "active";
		}
		if (state == State.CLOSED) {
			return "closed";
		}
		return "idle";
	}

	/** Atlas region name for the row's status icon. */
	public String statusIconName() {
		switch (state) {
			case CLOSED:       return "status-closed";
			case LOGIN:        return "status-login";
			case INGAME:       return "status-ingame";
			case DISCONNECTED:
			default:           return "status-offline";
		}
	}
}
