/*
 * Carries one reply to a command or patch, keyed by commandId and slot, with an AckStatus, a
 * message that is never null, and the revision after the command.
 */
package xyz.torravia.multi.control;

/**
 * Reply to a command or patch: whether the target service accepted or
 * rejected the request.
 */
public final class CommandAck {

    private final String commandId;
    private final int slot;
    private final AckStatus status;
    private final String message;
    private final long newRevision;

    public CommandAck(String commandId, int slot, AckStatus status, String message,
            long newRevision) {
        if (status == null) {
            throw new IllegalArgumentException("status must not be null");
        }
        // Commands.requireId throws IllegalArgumentException on a null or empty id, so an ack
        // always carries a usable dedup key.
        this.commandId = xyz.torravia.multi.control.Commands.requireId(commandId);
        this.slot = slot;
        this.status = status;
        this.message = message == null ? "" : message;
        this.newRevision = newRevision;
    }

    public String commandId() {
        return commandId;
    }

    public int slot() {
        return slot;
    }

    public AckStatus status() {
        return status;
    }

    public String message() {
        return message;
    }

    /** The service's revision after this command. */
    public long newRevision() {
        return newRevision;
    }
}
