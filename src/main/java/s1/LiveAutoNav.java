package s1;

/**
 * Live {@link AutoNav}: the loading read is the engine-wide {@link GameCanvas#isLoading}
 * flag; the travel trigger is the map-travel entry {@link TileMap#travelTo(int)}, called
 * with an explicit map id. No state.
 */
public final class LiveAutoNav implements AutoNav {

    @Override
    public boolean isLoading() { return GameCanvas.isLoading; }

    @Override
    public void requestTravel(int mapId) { TileMap.travelTo(mapId); }
}
