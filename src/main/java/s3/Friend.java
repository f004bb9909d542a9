/*
 * Pairs a friend's name with a one-byte type, both set by the constructor.
 */
package s3;

public final class Friend {
    public String friendName;
    public byte type;
    
    public Friend(String name, byte kind) {
        this.friendName = name;
        this.type = kind;
    }
    
}
