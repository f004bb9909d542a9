/*
 * Holds a friend's name and a byte type code.
 */
package s1;

public final class Friend {
	public String friendName;
	public byte type;

	public Friend(String name, byte type) {
		this.friendName = name;
		this.type = type;
	}
}
