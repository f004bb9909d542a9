package s1;

/**
 * One chat tab: its title, its kind and its last lines. The kinds: 0 the zone (public) chat,
 * 1 the party, 2 a private talk with the player the tab is named after, 3 the clan.
 */
public class ChatTab {
    /** Lines kept per tab; older ones are dropped. */
    static final int MAX_LINES = 50;

    public int type;
    public final String name;
    final MyVector lines = new MyVector();

    ChatTab(String name, int type) {
        this.name = name;
        this.type = type;
    }

    void add(String line) {
        lines.addElement(line);
        // Trims from the front, so the oldest lines go and at most MAX_LINES stay: the 51st line
        // drops the first.
        while (lines.size() > MAX_LINES) {
            lines.removeElementAt(0);
        }
    }
}
