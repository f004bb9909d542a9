/*
 * Map travel as the automation uses it: a loading check, and a travel request by map id.
 */
package s1;

/** Map travel. */
public interface AutoNav {
    boolean isLoading();
    void requestTravel(int mapId);
}
