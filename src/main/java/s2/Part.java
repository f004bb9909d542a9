/*
 * Holds an image array sized 8, 18, 10 or 2 for kinds 0–3; otherwise null.
 */
package s2;

public final class Part {
	
	public PartImage[] images;

	public Part(int i) {
		if (i == 0) {
			this.images = new PartImage[8];
		}
		if (i == 1) {
			this.images = new PartImage[18];
		}
		if (i == 2) {
			this.images = new PartImage[10];
		}
		if (i == 3) {
			this.images = new PartImage[2];
		}
	}
}
