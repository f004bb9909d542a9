package s1;

/** The host's hunt controller, reduced to the calls the resume path makes. */
public interface HostTanSat {
    /**
     * HostResume treats -2 from here as nothing to restart.
     */
    int huntTemplateId();
    void start(int template, int onMap, int inZone);
}
