/*
 * Connects the host to AvatarPort. post queues a task through SafePoint and then runs the wake
 * callback. capture decodes an int array from HostControlHooks: a six-int header holding width,
 * height and four values passed to AvatarCapture, followed by width*height pixels.
 */
package s2;

import s2.xyz.torravia.gdx.SafePoint;

import xyz.torravia.multi.ui.fleet.avatar.AvatarCapture;
import xyz.torravia.multi.ui.fleet.avatar.AvatarPort;

final class HostAvatarBridge implements AvatarPort {

    private static final int HEADER = 6;
    
    private static final int MAX_DIMENSION = 192;

    private final Runnable wakeGameLoop;

    HostAvatarBridge(Runnable wakeGameLoop) {
        this.wakeGameLoop = wakeGameLoop;
    }

    @Override
    public void post(Runnable task) {
        SafePoint.post(task);
        wakeGameLoop.run();
    }

    @Override
    public AvatarCapture capture() {
        int[] encoded = HostControlHooks.captureAvatar();
        if (encoded == null || encoded.length < HEADER) {
            return null;
        }
        int width = encoded[0];
        int height = encoded[1];
        // Rejects sizes outside 1..192 and arrays whose length isn't header plus pixels. Example:
        // 2x3 needs exactly 12 ints.
        if (width < 1 || height < 1 || width > MAX_DIMENSION || height > MAX_DIMENSION
                || width > Integer.MAX_VALUE / height
                || encoded.length != HEADER + (width * height)) {
            return null;
        }
        int[] pixels = new int[width * height];
        System.arraycopy(encoded, HEADER, pixels, 0, pixels.length);
        return new AvatarCapture(encoded[2], encoded[3], encoded[4], encoded[5], width, height, pixels);
    }
}
