package s1;

/** Image ids of the garment parts a character wears. */
public final class GarmentAssets {
    private GarmentAssets() {}

    /**
     * Image id to draw for part {@code part} (1 leg, 2 body) of garment {@code garmentId} at
     * frame {@code frame}; {@code defaultImageId} is the id of the plain part frame.
     * The garment's own frame comes from the loaded part art; while that frame is missing the
     * plain frame is drawn.
     */
    public static int imageId(Char c, int part, int garmentId, int frame, int defaultImageId) {
        // Only a missing frame falls back to the plain frame; the garment's entry in parts must
        // exist and frame must index its images.
        PartImage image = GameAssets.parts[garmentId].images[frame];
        return image == null ? defaultImageId : image.id;
    }
}
