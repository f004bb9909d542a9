/*
 * Hands navigation to the game: loading state comes from GameCanvas and travel requests go to
 * TileMap.
 */
package s3;

/** Live {@link AutoNav}. */
public final class LiveAutoNav implements AutoNav {

    /** isLoading. */
    @Override
    public boolean isLoading() {
        return GameCanvas.isLoading;
    }

    /** requestTravel. */
    @Override
    public void requestTravel(int mapId) {
        TileMap.travelTo(mapId);
    }
}
