/*
 * Counts card models by lifecycle state and builds two joined texts from the counts. The full text
 * covers in-game, login, disconnected and empty counts. The compact text uses a shorter in-game
 * label and passes 0 for login, so that part is always left out; SessionRail shows the compact
 * text.
 */
package xyz.torravia.multi.ui;

/** Aggregate roster counts with full and compact summary texts. */
public final class SessionSummary {

    public final int inGame;
    public final int login;
    public final int disconnected;
    public final int empty;
    public final String full;
    public final String compact;

    private SessionSummary(int inGame, int login, int disconnected, int empty,
                           String full, String compact) {
        this.inGame = inGame;
        this.login = login;
        this.disconnected = disconnected;
        this.empty = empty;
        this.full = full;
        this.compact = compact;
    }

    public static SessionSummary of(SessionCardModel[] cards) {
        int inGame = 0;
        int login = 0;
        int disconnected = 0;
        int empty = 0;
        // The array and every element must be non-null; a null card throws a NullPointerException
        // when its state is read.
        for (SessionCardModel card : cards) {
            switch (card.state) {
                case INGAME:       inGame++; break;
                case LOGIN:        login++; break;
                case DISCONNECTED: disconnected++; break;
                case CLOSED:       empty++; break;
                default:           break;
            }
        }
        return new SessionSummary(inGame, login, disconnected, empty,
                text(inGame, "đang chơi", login, "đang đăng nhập",
                        disconnected, "mất kết nối", empty, "trống"),
                text(inGame, "chơi", 0, "", disconnected, "mất kết nối", empty, "trống"));
    }

    private static String text(int firstCount, String firstLabel,
                               int secondCount, String secondLabel,
                               int thirdCount, String thirdLabel,
                               int fourthCount, String fourthLabel) {
        StringBuilder text = new StringBuilder();
        append(text, firstCount, firstLabel);
        append(text, secondCount, secondLabel);
        append(text, thirdCount, thirdLabel);
        append(text, fourthCount, fourthLabel);
        return text.toString();
    }

    /**
     * Zero counts are skipped, and separators are added only between parts. For example, counts 2,
     * 0, 1, 0 give "2 đang chơi · 1 mất kết nối", and all zeros give an empty string.
     */
    private static void append(StringBuilder text, int count, String label) {
        if (count == 0) return;
        if (text.length() != 0) text.append(" · ");
        text.append(count).append(' ').append(label);
    }
}
