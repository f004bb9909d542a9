/*
 * Runnable that owns the frame-rate mode and the vsync flag. It loads both from record stores when
 * constructed, takes change requests from SafePoint and DisplaySettings on each run, saves them,
 * and applies them to the game loop and the host window. Nothing is applied until the first run
 * that finds a GameScr on screen. After that, requests apply at once, and a highFps toggle made
 * elsewhere is followed by switching to the last high rate or to 25. The current values are
 * mirrored into DisplaySettings.
 */
package s2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;

import s2.javax.microedition.rms.RecordStore;
import s2.xyz.torravia.gdx.FpsModes;
import s2.xyz.torravia.gdx.GdxHost;
import s2.xyz.torravia.gdx.SafePoint;

final class FpsPolicy implements Runnable {
    private static final String FPS_STORE = "nsocNativeFps";
    private static final String VSYNC_STORE = "nsocNativeVsync";

    private int fps = FpsModes.decode(read(FPS_STORE));
    /**
     * High rate restored when high FPS is turned back on; 60 when the stored mode is not high.
     */
    private int lastHigh = FpsModes.isHigh(fps) ? fps : 60;
    private boolean vsync = FpsModes.decodeVsync(read(VSYNC_STORE));
    /**
     * applied marks the first apply once GameScr appears; lastSeenHigh is highFps as of the last
     * apply, used to spot outside toggles.
     */
    private boolean applied, lastSeenHigh;

    /**
     * Publishes the host modes and a vsync limit computed from the OS name and the display refresh
     * rate (0 when unknown), then the loaded values.
     */
    FpsPolicy() {
        DisplaySettings.hostModes = FpsModes.modes();
        Graphics graphics = Gdx.graphics;
        Graphics.DisplayMode displayMode = graphics == null ? null : graphics.getDisplayMode();
        DisplaySettings.vsyncLimitFps = FpsModes.vsyncLimitFps(System.getProperty("os.name"), displayMode == null ? 0 : displayMode.refreshRate);
        publish();
    }

    @Override public void run() {
        boolean changed = false;
        // getAndSet clears the request, so each request advances the mode once.
        if (SafePoint.fpsCycleRequested.getAndSet(false)) { fps = FpsModes.next(fps); changed = true; }
        int wanted = DisplaySettings.requestedFps;
        // -1 means no request; the field is reset before validation, so an invalid rate is dropped
        // rather than retried.
        if (wanted != -1) {
            DisplaySettings.requestedFps = -1;
            if (FpsModes.isValid(wanted)) { fps = wanted; changed = true; }
        }
        int wantedVsync = DisplaySettings.requestedVsync;
        if (wantedVsync != -1) {
            DisplaySettings.requestedVsync = -1;
            // Any value other than 1 turns vsync off.
            vsync = wantedVsync == 1;
            write(VSYNC_STORE, FpsModes.encodeVsync(vsync));
            changed = true;
        }
        // The FPS store is rewritten on any change, including a vsync-only one.
        if (changed) { write(FPS_STORE, FpsModes.encode(fps)); System.out.println("FPS mode: " + fps + (vsync ? " vsync" : " no-vsync")); }
        // Until GameScr is showing, changes are only saved; the first run in GameScr applies the
        // accumulated state once and returns.
        if (!applied) { if (!(GameCanvas.currentScreen instanceof GameScr)) return; apply(); applied = true; return; }
        if (changed) apply();
        else if (GameCanvas.highFps != lastSeenHigh) { fps = GameCanvas.highFps ? lastHigh : 25; write(FPS_STORE, FpsModes.encode(fps)); apply(); }
    }

    private void apply() {
        // Only high rates set the frame time and remember themselves as lastHigh.
        if (FpsModes.isHigh(fps)) {
            lastHigh = fps;
            MotherCanvas.setFrameMs(FpsModes.frameMs(fps));
            if (!GameCanvas.highFps) GameCanvas.setHighFps(true);
        } else if (GameCanvas.highFps) GameCanvas.setHighFps(false);
        lastSeenHigh = GameCanvas.highFps;
        publish();
        GdxHost host = GdxHost.peek();
        if (host != null) host.requestDisplaySettings(vsync, FpsModes.hostFrameCap(vsync));
    }

    private void publish() { DisplaySettings.currentFps = fps; DisplaySettings.vsync = vsync; }

    /**
     * Returns record 1, or null when the store is absent or unreadable; the decoders then receive
     * null.
     */
    private static byte[] read(String store) {
        try { return RecordStore.openRecordStore(store, false).getRecord(1); } catch (Exception e) { return null; }
    }

    /**
     * Adds the first record when the store is empty, otherwise overwrites record 1, so each store
     * keeps a single record; failures are only printed.
     */
    private static void write(String store, byte[] b) {
        try { RecordStore rs = RecordStore.openRecordStore(store, true); if (rs.getNumRecords() == 0) rs.addRecord(b, 0, b.length); else rs.setRecord(1, b, 0, b.length); }
        catch (Exception e) { e.printStackTrace(); }
    }
}
