package s2;

/** Live wiring over the canvas loading flag and the map-change request. */
public final class LiveAutoNav implements AutoNav {

    @Override
    public boolean isLoading() {
        return GameCanvas.isLoading;
    }

    @Override
    public void requestTravel(int mapId) {
        // Only sends the request; whether the change is underway is read through isLoading().
        TileMap.requestChangeMap(mapId);
    }
}
