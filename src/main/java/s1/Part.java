/*
 * Holds a part's image slots, with the count chosen by type: 0 gives 8, 1 gives 18, 2 gives 10 and
 * 3 gives 2. Any other type leaves images null.
 */
package s1;

public final class Part {
    public PartImage[] images;

    public Part(int type) {
        if (type == 0) {
            images = new PartImage[8];
        }
        if (type == 1) {
            images = new PartImage[18];
        }
        if (type == 2) {
            images = new PartImage[10];
        }
        if (type == 3) {
            images = new PartImage[2];
        }
    }
}
