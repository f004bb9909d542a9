package s2;

/**
 * Live binding that derives the current character key from the active in-game session.
 */
public final class LiveAutoCharIdentity implements AutoCharIdentity {

    @Override
    public String key() {
        // Any failure while reading the character yields null, the same answer as "no character",
        // so callers never see an exception.
        try {
            Char me = Char.peekMyChar();
            if (me == null || me.cName == null || me.cName.length() == 0) {
                return null;
            }
            return me.cName;
        } catch (Throwable t) {
            return null;
        }
    }
}
