/*
 * Describes the expected assets: their count, the id at each index, and for each id and zoom the
 * byte length, hash and image size.
 */
package s1;

public interface Tier130ResourceContract {
	int assetCount();
	int idAt(int index);
	int expectedBytes(int id, int zoom);
	String expectedHash(int id, int zoom);
	int expectedWidth(int id, int zoom);
	int expectedHeight(int id, int zoom);
}
