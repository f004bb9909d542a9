package s3;

/**
 * What a host can do to resume a parked tan-sat hunt.
 */
public interface HostTanSat {

    /**
     * @return the tan-sat template id to resume, or {@code -2} when this host cannot resume it
     */
    int huntTemplateId();

    /**
     * Starts a hunt with the given template at the given map and zone.
     */
    void start(int templateId, int startMapId, int startZoneId);
}
