/*
 * Holds a friend's name and a type byte.
 */
package s2;

public final class Friend {
	public String friendName;

	public byte type;
	public Friend(String friendName, byte type) {
		this.friendName = friendName;
		this.type = type;
	}
}
