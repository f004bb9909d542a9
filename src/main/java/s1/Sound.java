package s1;

/**
 * Sound on or off.
 */
public class Sound {
    /**
     * Off until something sets it, since a static boolean starts false.
     */
    public static boolean isSound;
}
