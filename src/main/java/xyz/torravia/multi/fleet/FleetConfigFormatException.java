package xyz.torravia.multi.fleet;

/** A fleet config document that {@link FleetConfigCodec#decode} cannot turn into a topology. */
public final class FleetConfigFormatException extends Exception {
    private static final long serialVersionUID = 1L;

    public FleetConfigFormatException(String message) {
        super(message);
    }

    /**
     * The parser's or model's exception is kept as the cause.
     */
    public FleetConfigFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
