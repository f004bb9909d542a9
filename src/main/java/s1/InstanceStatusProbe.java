package s1;

import java.util.concurrent.atomic.AtomicReference;

import xyz.torravia.multi.SessionStatus;

/**
 * Publishes the status of this session for the host at every safe point.
 */
public class InstanceStatusProbe implements Runnable {
    public static final AtomicReference<SessionStatus> latest = new AtomicReference<>();

    @Override
    public void run() {
        throw new UnsupportedOperationException("[bridges]");
    }
}
