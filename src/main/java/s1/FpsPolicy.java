/*
 * Owns the frame-rate mode and vsync flag, loaded from two record stores and published to
 * DisplaySettings. Each tick consumes a cycle request from SafePoint and the pending fps and vsync
 * requests (-1 means none), then persists what changed. Applying is held back until a GameScr is
 * first current. After that it reapplies on any change, and it follows the game when the game
 * flips highFps itself.
 */
package s1;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;

import s1.javax.microedition.rms.RecordStore;
import s1.xyz.torravia.gdx.FpsModes;
import s1.xyz.torravia.gdx.GdxHost;
import s1.xyz.torravia.gdx.SafePoint;

/** The frame rate and vsync policy, run once per tick on the game thread. */
final class FpsPolicy implements Runnable {
	/**
	 * Field initializers have already read the stored fps and vsync, so publish() exposes them
	 * before anything is applied. The vsync limit gets refresh rate 0 when no graphics or display
	 * mode is available.
	 */
	FpsPolicy() {
		DisplaySettings.hostModes = FpsModes.modes();
		Graphics graphics = Gdx.graphics;
		Graphics.DisplayMode displayMode = graphics == null ? null : graphics.getDisplayMode();
		DisplaySettings.vsyncLimitFps = FpsModes.vsyncLimitFps(System.getProperty("os.name"),
				displayMode == null ? 0 : displayMode.refreshRate);
		publish();
	}

	@Override
	public void run() {
		boolean changed = false;
		// getAndSet clears the flag in the same step, so each request cycles the mode exactly
		// once.
		if (SafePoint.fpsCycleRequested.getAndSet(false)) {
			fps = FpsModes.next(fps);
			changed = true;
		}
		int wanted = DisplaySettings.requestedFps;
		if (wanted != -1) {
			DisplaySettings.requestedFps = -1;
			// -1 means no pending request; invalid requests are dropped
			if (FpsModes.isValid(wanted)) {
				fps = wanted;
				changed = true;
			}
		}
		int wantedVsync = DisplaySettings.requestedVsync;
		if (wantedVsync != -1) {
			DisplaySettings.requestedVsync = -1;
			// Any value other than 1 turns vsync off.
			vsync = wantedVsync == 1;
			write(VSYNC_STORE, FpsModes.encodeVsync(vsync));
			changed = true;
		}
		if (changed) {
			write(FPS_STORE, FpsModes.encode(fps));
			System.out.println("FPS mode: " + fps + (vsync ? " vsync" : " no-vsync"));
		}
		// Before the first GameScr, requests are stored but not applied. The first GameScr tick
		// applies whether or not anything changed.
		if (!applied) {
			if (!(GameCanvas.currentScreen instanceof GameScr)) {
				return;
			}
			apply();
			applied = true;
			return;
		}
		if (changed) {
			apply();
			return;
		}
		// the game switched highFps itself; follow it
		if (GameCanvas.highFps != lastSeenHigh) {
			// Falls back to lastHigh, the last high mode applied, or 60 if none, when highFps
			// turns on, and to 25 when it turns off.
			fps = GameCanvas.highFps ? lastHigh : 25;
			write(FPS_STORE, FpsModes.encode(fps));
			apply();
		}
	}

	/**
	 * A high mode sets the frame length and turns highFps on; a low mode only turns highFps off.
	 * lastSeenHigh is updated afterward so run() does not treat this change as the game's own.
	 */
	private void apply() {
		if (FpsModes.isHigh(fps)) {
			lastHigh = fps;
			MotherCanvas.setFrameMs(FpsModes.frameMs(fps));
			if (!GameCanvas.highFps) {
				GameCanvas.setHighFps(true);
			}
		} else if (GameCanvas.highFps) {
			GameCanvas.setHighFps(false);
		}
		lastSeenHigh = GameCanvas.highFps;
		publish();
		GdxHost host = GdxHost.peek();
		if (host != null) {
			host.requestDisplaySettings(vsync, FpsModes.hostFrameCap(vsync));
		}
	}

	private void publish() {
		DisplaySettings.currentFps = fps;
		DisplaySettings.vsync = vsync;
	}

	/**
	 * Returns null on any failure, including a store that does not exist, since it is opened
	 * without create.
	 */
	private static byte[] read(String store) {
		try {
			return RecordStore.openRecordStore(store, false).getRecord(1);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The value lives in record 1: the first write adds it and later writes overwrite it. Failures
	 * are printed, not thrown.
	 */
	private static void write(String store, byte[] b) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(b, 0, b.length);
			} else {
				rs.setRecord(1, b, 0, b.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final String FPS_STORE = "nsocNativeFps";
	private static final String VSYNC_STORE = "nsocNativeVsync";
	private int fps = FpsModes.decode(read(FPS_STORE));
	private int lastHigh = FpsModes.isHigh(fps) ? fps : 60;
	private boolean vsync = FpsModes.decodeVsync(read(VSYNC_STORE));
	private boolean applied;
	private boolean lastSeenHigh;
}
