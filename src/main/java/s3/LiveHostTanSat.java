package s3;

/** Live {@link HostTanSat}: reads {@link NSOT_MOB} hunt memory via {@link #huntTemplateId()} and resumes hunt via {@link #start(int, int, int)}. */
public final class LiveHostTanSat implements HostTanSat {
  public static final LiveHostTanSat INSTANCE = new LiveHostTanSat();
  private LiveHostTanSat() {}

  @Override public int huntTemplateId() { return NSOT_MOB.huntTemplateId(); }

  @Override public void start(int target, int map, int zone) {
    // Arguments are passed through unchanged.
    NSOT_MOB.resumeHunt(target, map, zone);
  }
}
