/*
 * Data holder pairing an id with two name strings.
 */
package s3;

public final class DunItem {
	public int id;
	public String name1;
	public String name2;


}
