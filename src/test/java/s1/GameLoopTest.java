/*
 * Runs the real game loop headless against one MotherCanvas built once, with the classic first
 * screens, no overlay, record stores in a temporary folder and HeadlessGl's counting GL. The first
 * test starts the loop thread and waits until at least three frames have run and something was
 * drawn, then checks the splash screen and the 640 by 360 logical size. The second test calls
 * update directly. It shows that key and pointer events wait for the next frame, that a press or
 * click lasts only that frame, and that a drag's release is no click.
 */
package s1;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import s1.javax.microedition.rms.RecordStore;
import s1.xyz.torravia.gdx.GdxHost;

class GameLoopTest {

    /**
     * Static, so both tests share one folder, matching the canvas built once in start.
     */
    @TempDir
    static Path rms;

    private static MotherCanvas canvas;

    @BeforeAll
    static void start() {
        // The plain first screens and no overlay: the loop alone draws into the canvas buffer.
        System.setProperty("nso.firstScreens", "classic");
        System.setProperty("nso.overlay", "off");
        // Record stores are read and written under the temporary folder, so no store outside it is
        // touched.
        RecordStore.configureRoot(rms);
        HeadlessGl.start();
        GdxHost host = GdxHost.get();
        // Each GL task handed to the host runs at once on the thread that hands it over.
        host.setGlExecutor(Runnable::run);
        // Logical size 640 by 360 inside a 1280 by 720 window; the first test asserts the logical
        // size.
        host.resize(640, 360);
        host.windowResized(1280, 720);
        canvas = new MotherCanvas();
    }

    @Test
    void theLoopUpdatesThenPaintsFramesOffscreen() throws InterruptedException {
        // Baselines are taken first because frameCount and draws are static and may already have
        // moved earlier in the same JVM.
        int frames = GameCanvas.frameCount;
        int draws = HeadlessGl.draws.get();
        canvas.start();
        try {
            long deadline = System.currentTimeMillis() + 10_000;
            // Polls every 20 ms until three more frames and at least one new draw are seen, or 10
            // s pass; on timeout the assertions below report what ran.
            while ((GameCanvas.frameCount < frames + 3 || HeadlessGl.draws.get() == draws)
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
        } finally {
            canvas.stop();
        }
        // Let the frame in flight finish before the state is read.
        for (int last = -1; last != GameCanvas.frameCount; ) {
            last = GameCanvas.frameCount;
            // Stops once two reads 150 ms apart show the same frame count.
            Thread.sleep(150);
        }
        assertTrue(GameCanvas.frameCount >= frames + 3, "frames ran: " + (GameCanvas.frameCount - frames));
        assertTrue(HeadlessGl.draws.get() > draws, "a frame was painted");
        assertTrue(GameCanvas.currentScreen instanceof SplashScr, "the splash is the first screen");
        assertTrue(GameCanvas.screenWidth == 640 && GameCanvas.screenHeight == 360);
    }

    @Test
    void inputIsAppliedAtTheNextFrameAndPressesLastOneFrame() {
        GameCanvas game = canvas.tCanvas;
        // The assertions below read key code -1 at index 2, the up key.
        game.keyPressed(-1);
        game.pointerPressed(100, 50);
        game.pointerReleased(103, 52);
        assertFalse(GameCanvas.keyStates[2], "nothing applies before the frame");

        // The splash keeps no command on the keys, so the frame leaves the state as applied.
        game.update();
        assertTrue(GameCanvas.keyStates[2], "up stays held");
        assertFalse(GameCanvas.keyPressed[2], "the press was this frame's only");
        assertFalse(GameCanvas.isPointerClick, "the click was this frame's only");
        // pointerX holds the release point (103) and pointerStartX the press point (100).
        assertTrue(GameCanvas.pointerX == 103 && GameCanvas.pointerStartX == 100);

        // Kept so the finally block puts the splash back even if an assertion inside the frame
        // fails.
        mScreen splash = GameCanvas.currentScreen;
        game.keyReleased(-1);
        game.pointerPressed(10, 10);
        // A 50 px move from x 10 to x 60 before release, which turns the gesture into a drag.
        game.pointerDragged(60, 10);
        game.pointerReleased(60, 10);
        // The checks run inside updateKey because the one-frame flags are cleared before update
        // returns.
        GameCanvas.currentScreen = new mScreen() {
            @Override
            public void updateKey() {
                assertFalse(GameCanvas.keyStates[2]);
                assertTrue(GameCanvas.isPointerDown && GameCanvas.isPointerJustRelease);
                assertFalse(GameCanvas.isPointerClick, "a drag is no click");
                // The release point (60, 10) lies in the rect spanning x 50 to 70 and y 0 to 20.
                assertTrue(GameCanvas.isPointerInRect(50, 0, 20, 20));
            }
        };
        try {
            game.update();
        } finally {
            GameCanvas.currentScreen = splash;
        }
        // After the frame, the release has cleared the down flag.
        assertFalse(GameCanvas.isPointerDown);
    }
}
