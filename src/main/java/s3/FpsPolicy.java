/*
 * Keeps the chosen frame-rate mode and vsync flag in step across record stores, DisplaySettings,
 * GameCanvas's high-fps flag and the desktop window host. Each run consumes requests from
 * SafePoint's cycle flag and the DisplaySettings request fields, persists any change, and applies
 * it; nothing is applied until the current screen is first a GameScr. After that it also follows
 * outside toggles of GameCanvas.highFps, switching between the last high mode and 25, and publish
 * mirrors the mode into DisplaySettings.
 */
package s3;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;

import s3.javax.microedition.rms.RecordStore;
import s3.xyz.torravia.gdx.FpsModes;
import s3.xyz.torravia.gdx.GdxHost;
import s3.xyz.torravia.gdx.SafePoint;

/**
 * Game logic for FPS: cycles high fps / no-vsync and drives the desktop window.
 */
final class FpsPolicy implements Runnable {
    private static final String FPS_STORE = "nsocNativeFps";
    private static final String VSYNC_STORE = "nsocNativeVsync";

    /**
     * read returns null for a missing or unreadable store, and that null is passed to decode as
     * is.
     */
    private int fps = FpsModes.decode(read(FPS_STORE));
    /**
     * Remembers the last high mode so turning high fps back on restores it; 60 when the stored
     * mode is not high.
     */
    private int lastHigh = FpsModes.isHigh(fps) ? fps : 60;
    private boolean vsync = FpsModes.decodeVsync(read(VSYNC_STORE));
    /**
     * applied marks that apply has run once; lastSeenHigh is GameCanvas.highFps as of the last
     * apply, used to spot changes made elsewhere.
     */
    private boolean applied, lastSeenHigh;

    FpsPolicy() {
        DisplaySettings.hostModes = FpsModes.modes();
        Graphics graphics = Gdx.graphics;
        Graphics.DisplayMode mode = graphics == null ? null : graphics.getDisplayMode();
        DisplaySettings.vsyncLimitFps = FpsModes.vsyncLimitFps(System.getProperty("os.name"),
                mode == null ? 0 : mode.refreshRate);
        publish();
    }

    @Override
    public void run() {
        boolean changed = false;
        // getAndSet clears the request atomically, so one cycle request advances the mode once.
        if (SafePoint.fpsCycleRequested.getAndSet(false)) { fps = FpsModes.next(fps); changed = true; }
        int wanted = DisplaySettings.requestedFps;
        if (wanted != -1) {
            DisplaySettings.requestedFps = -1;
            // An invalid requested value is consumed and dropped without marking a change.
            if (FpsModes.isValid(wanted)) { fps = wanted; changed = true; }
        }
        int wantedVsync = DisplaySettings.requestedVsync;
        if (wantedVsync != -1) {
            DisplaySettings.requestedVsync = -1;
            vsync = wantedVsync == 1;
            // The vsync store is written here, and any change also rewrites the fps store below.
            write(VSYNC_STORE, FpsModes.encodeVsync(vsync)); changed = true;
        }
        if (changed) {
            write(FPS_STORE, FpsModes.encode(fps));
            System.out.println("FPS mode: " + fps + (vsync ? " vsync" : " no-vsync"));
        }
        // Before the first GameScr, requests are stored but not applied; the first apply uses
        // whatever fps has built up.
        if (!applied) { if (!(GameCanvas.currentScreen instanceof GameScr)) return; apply(); applied = true; }
        else if (changed) apply();
        else if (GameCanvas.highFps != lastSeenHigh) { fps = GameCanvas.highFps ? lastHigh : 25; write(FPS_STORE, FpsModes.encode(fps)); apply(); }
    }

    private void apply() {
        // The frame period is set only for high modes; low modes just clear the high-fps flag.
        if (FpsModes.isHigh(fps)) { lastHigh = fps; MotherCanvas.setFrameMs(FpsModes.frameMs(fps));
                                    if (!GameCanvas.highFps) GameCanvas.setHighFps(true); }
        else if (GameCanvas.highFps) GameCanvas.setHighFps(false);
        // Recorded after any setHighFps call so the next run does not treat this change as
        // external.
        lastSeenHigh = GameCanvas.highFps;
        publish();
        GdxHost host = GdxHost.peek();
        if (host != null) host.requestDisplaySettings(vsync, FpsModes.hostFrameCap(vsync));
    }

    private void publish() { DisplaySettings.currentFps = fps; DisplaySettings.vsync = vsync; }
    private static byte[] read(String store) { try { return RecordStore.openRecordStore(store, false).getRecord(1); } catch (Exception e) { return null; } }
    private static void write(String store, byte[] b) {
        try { RecordStore rs = RecordStore.openRecordStore(store, true);
              // Record 1 holds the value, added on the first write and overwritten after; failures
              // are printed, not thrown.
              if (rs.getNumRecords() == 0) rs.addRecord(b, 0, b.length); else rs.setRecord(1, b, 0, b.length); }
        catch (Exception e) { e.printStackTrace(); }
    }
}
