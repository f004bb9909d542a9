package s1;

/**
 * A member of the clan of the own character.
 */
public class Member {
    /**
     * The only field kept for a member.
     */
    public String name;
}
