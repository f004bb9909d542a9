package s3;

/** Live {@link AutoCharIdentity}: the current player's name, or null when
 *  no player is set or the name is empty. */
public final class LiveAutoCharIdentity implements AutoCharIdentity {

    @Override
    public String key() {
        try {
            final Char me = Char.peekMyChar();
            // An empty name counts as no character, so per-character records never get an empty
            // key.
            if (me == null || me.cName == null || me.cName.length() == 0) return null;
            return me.cName;
        } catch (Throwable t) {
            // Any failure is treated as no active character.
            return null;
        }
    }
}
