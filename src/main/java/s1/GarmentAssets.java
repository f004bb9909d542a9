package s1;

/** Image ids of the garment parts a character wears. */
public final class GarmentAssets {
    private GarmentAssets() {}

    /**
     * Image id to draw for part {@code part} (1 leg, 2 body) of garment {@code garmentId} at
     * frame {@code frame}; {@code defaultImageId} is the id of the plain part frame.
     */
    public static int imageId(Char c, int part, int garmentId, int frame, int defaultImageId) {
        throw new UnsupportedOperationException("[auto-jobs]");
    }
}
