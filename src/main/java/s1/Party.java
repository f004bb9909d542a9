package s1;

/**
 * A member of the party of the own character.
 */
public class Party {
    /**
     * Matched against Char.charID to skip the own entry and to look members up in the map.
     */
    public int charId;
    public Char character;
    public String name;
}
