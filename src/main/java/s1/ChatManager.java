package s1;

/**
 * Holds the chat tabs and their messages. A line goes to the tab named by its target: the zone
 * tab, the party tab, the clan tab, or the private tab of a player (created on its first line).
 * A line reads {@code "c1@<name> : <text>"}, so the message panel can offer the sender's info.
 */
public class ChatManager {
    private static ChatManager instance;

    private final MyVector tabs = new MyVector();
    private int current;

    /** Drops every tab and line, e.g. at logout. */
    public static void clear() {
        ChatManager m = gI();
        m.tabs.removeAllElements();
        m.current = 0;
    }

    public static ChatManager gI() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /**
     * Adds {@code text} from {@code cName} to the tab {@code target}; a public line also shows over
     * the speaker's head while the speaker is on the map.
     */
    public void addChat(String target, String cName, String text) {
        ChatTab tab = tab(target);
        // A line without a sender gets the "c0" prefix and no name. A line with a sender gets the
        // "c1@<name> : " form, which the panel relies on.
        tab.add(cName == null ? "c0" + text : "c1@" + cName + " : " + text);
        // Only zone-tab lines with a sender pop a bubble. Party, clan and private lines stay in
        // their tab.
        if (tab.type == 0 && cName != null) {
            Char speaker = speaker(cName);
            if (speaker != null) {
                speaker.chatPopup = new ChatPopup(text);
            }
        }
        // While the panel shows this tab, its lines are copied afresh so the new line appears at
        // once.
        if (GameScr.isPaintMessage && getCurrentChatTab() == tab && GameScr.instance != null) {
            GameScr.instance.alertLines = new MyVector();
            for (int i = 0; i < tab.lines.size(); i++) {
                GameScr.instance.alertLines.addElement(tab.lines.elementAt(i));
            }
        }
    }

    /** The tab the message panel shows; the zone tab until another is chosen. */
    public ChatTab getCurrentChatTab() {
        if (tabs.size() == 0) {
            tab(Controller.TAB_PUBLIC);
        }
        // Clamped, so an index past the end still picks the last tab.
        return (ChatTab) tabs.elementAt(Math.min(current, tabs.size() - 1));
    }

    /** Shows the next ({@code step} 1) or the previous (-1) tab in the message panel. */
    void nextTab(int step) {
        // Makes sure the zone tab exists, so the size below is never zero. Example: with 3 tabs,
        // current 0 and step -1, (0 - 1 + 3) % 3 = 2, the last tab.
        getCurrentChatTab();
        current = (current + step + tabs.size()) % tabs.size();
    }

    /** The tab with that title, made when it is new; the zone tab is always the first. */
    ChatTab tab(String target) {
        String name = target == null ? Controller.TAB_PUBLIC : target;
        // When the first line is for another tab, the zone tab is made first, so it keeps index 0.
        if (tabs.size() == 0 && !name.equals(Controller.TAB_PUBLIC)) {
            tabs.addElement(new ChatTab(Controller.TAB_PUBLIC, 0));
        }
        for (int i = 0; i < tabs.size(); i++) {
            ChatTab t = (ChatTab) tabs.elementAt(i);
            if (t.name.equals(name)) {
                return t;
            }
        }
        // Any title other than the zone, party or clan name is a private tab named after the
        // player.
        int type = name.equals(Controller.TAB_PUBLIC) ? 0 : name.equals(Controller.TAB_PARTY) ? 1
                : name.equals(Controller.TAB_CLAN) ? 3 : 2;
        ChatTab t = new ChatTab(name, type);
        tabs.addElement(t);
        return t;
    }

    private static Char speaker(String name) {
        Char me = Char.getMyChar();
        // A name found neither here nor among the map's characters gets no bubble.
        if (name.equals(me.cName)) {
            return me;
        }
        if (GameScr.vCharInMap != null) {
            for (int i = 0; i < GameScr.vCharInMap.size(); i++) {
                Char c = (Char) GameScr.vCharInMap.elementAt(i);
                if (name.equals(c.cName)) {
                    return c;
                }
            }
        }
        return null;
    }
}
