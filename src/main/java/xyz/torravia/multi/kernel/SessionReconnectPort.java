/*
 * A single hook through which an implementation receives a StaggeredLoginCoordinator.
 */
package xyz.torravia.multi.kernel;

public interface SessionReconnectPort {
    void setCoordinator(StaggeredLoginCoordinator co);
}
