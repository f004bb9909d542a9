package s1;

/**
 * Returns the logged-in character's name as the per-character key, or {@code null} when no
 * character is logged in. The automations use it to scope their state to one character and
 * to drop that state whenever the key changes.
 */
public final class LiveAutoCharIdentity implements AutoCharIdentity {

    @Override
    public String key() {
        // Any exception or error while reading yields null, which callers treat as no character
        // and clear their state.
        try {
            Char me = Char.peekMyChar();
            // An empty name counts as no character, so no state is ever keyed on an empty name.
            if (me == null || me.cName == null || me.cName.length() == 0) return null;
            return me.cName;
        } catch (Throwable t) {     // any read failure
            return null;
        }
    }
}
