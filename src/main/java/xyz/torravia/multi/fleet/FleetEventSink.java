package xyz.torravia.multi.fleet;

import xyz.torravia.multi.control.FleetEvent;

/**
 * Destination for {@link FleetEvent}s. A failure to persist an event should be
 * swallowed by the implementation rather than thrown to the caller.
 */
public interface FleetEventSink {
    /** Accept one already-built event for persistence. */
    void record(FleetEvent event);
}
