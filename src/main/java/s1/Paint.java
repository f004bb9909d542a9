package s1;

/**
 * Shared drawing metrics of the game screen panels.
 */
public class Paint {
    public static int hTab;
}
