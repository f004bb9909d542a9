/*
 * Holds a sized array of image slots, one per PartImage.
 */
package s3;

public final class Part {

	public PartImage[] images;

	/**
	 * t values 0 to 3 give 8, 18, 10 and 2 slots; any other t leaves images null.
	 */
	public Part(int t) {
		if (t == 0) {
			this.images = new PartImage[8];
		}
		if (t == 1) {
			this.images = new PartImage[18];
		}
		if (t == 2) {
			this.images = new PartImage[10];
		}
		if (t == 3) {
			this.images = new PartImage[2];
		}
	}
}
