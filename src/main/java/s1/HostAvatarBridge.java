package s1;

import s1.xyz.torravia.gdx.SafePoint;

import xyz.torravia.multi.ui.fleet.avatar.AvatarCapture;
import xyz.torravia.multi.ui.fleet.avatar.AvatarPort;

/** Game-side {@link AvatarPort}: posts tasks to the game loop and wakes it,
 * and decodes the captured avatar (a 6-int header followed by the pixels). */
final class HostAvatarBridge implements AvatarPort {
    /**
     * Header layout: [0] width, [1] height, and [2]..[5] passed in order as the first four
     * AvatarCapture arguments.
     */
    private static final int HEADER = 6;
    private static final int MAX_DIMENSION = 192;
    private final Runnable wakeGameLoop;

    /** @param wakeGameLoop wakes the game loop after a task is posted */
    HostAvatarBridge(Runnable wakeGameLoop) {
        this.wakeGameLoop = wakeGameLoop;
    }

    @Override
    public void post(Runnable task) {
        SafePoint.post(task);
        // Waking the loop right after posting lets the task run without waiting for the loop's
        // next tick.
        wakeGameLoop.run();
    }

    @Override
    public AvatarCapture capture() {
        int[] encoded = HostControlHooks.captureAvatar();
        if (encoded == null || encoded.length < HEADER) return null;
        int width = encoded[0];
        int height = encoded[1];
        // Each side must be 1..192, the overflow check runs before multiplying, and the array must
        // be exactly header plus pixels, for example 192x192 gives 36870 ints.
        if (width < 1 || height < 1 || width > MAX_DIMENSION || height > MAX_DIMENSION
                || width > Integer.MAX_VALUE / height || encoded.length != HEADER + width * height) {
            return null;
        }
        // The pixels are copied out so the result holds no header ints.
        int[] pixels = new int[width * height];
        System.arraycopy(encoded, HEADER, pixels, 0, pixels.length);
        return new AvatarCapture(encoded[2], encoded[3], encoded[4], encoded[5],
                width, height, pixels);
    }
}
