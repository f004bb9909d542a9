/*
 * Hook to read the hunt template and start a hunt at a map and zone.
 */
package s2;

public interface HostTanSat {

  int huntTemplateId();

  void start(int templateId, int targetMapId, int targetZoneId);
}
