package s3.xyz.torravia.ui.first;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The calls the first-run screen makes into login and connection code.
 * Reads are methods, not cached fields, so nothing copies a live value and
 * then goes stale.
 *
 * <p>{@link #NONE} is a no-op port that never throws.
 *
 * <p>Results are completions, not return values: the {@code Consumer<Boolean>}
 * reports whether the request was accepted.
 */
public interface LoginPort {

    /** Start a ticket sign-in; {@code accepted} reports whether it was sent. */
    void startTicketLogin(String token,
                          String username,
                          boolean remember,
                          BooleanSupplier stillWanted,
                          Consumer<Boolean> accepted);

    /** Continue with the saved session. {@code started} true once login kicked off. */
    void continueSaved(Consumer<Boolean> started);

    /** Sign in with a username and password. {@code started} mirrors the above. */
    void startPasswordLogin(String username,
                            String password,
                            boolean remember,
                            Consumer<Boolean> started);

    void dismissDialog();

    void backToHome();

    void retryInstall();

    void selectServer(int index);

    void exitApp();

    /** Bring the game window forward. */
    void raiseWindow();

    /**
     * One of the STATE_ constants below.
     */
    int loginState();

    /**
     * A server CODE_ value or one of the negative RESULT_ values.
     */
    int lastResult();

    boolean canLogin();

    /** Login states, results and server result codes. */
    int STATE_IDLE = 0;
    int STATE_CONNECTING = 1;
    int STATE_WAITING_SERVER = 2;
    int STATE_SUCCESS = 3;
    int STATE_ERROR = 4;

    /**
     * Negative so it never overlaps a server result code.
     */
    int RESULT_NONE = -1;
    int RESULT_TIMEOUT = -2;

    int CODE_OK = 0;
    int CODE_TICKET_EXPIRED = 1;
    int CODE_TOKEN_INVALID = 2;
    int CODE_ELSEWHERE = 3;
    int CODE_LOCKED = 4;
    int CODE_MAINTENANCE = 5;
    int CODE_RETRY = 6;
    int CODE_TOO_MANY = 7;

    /** Harmless stand-in for callers that have no controller wired. */
    LoginPort NONE = new LoginPort() {
        // Every start call reports false, so a caller using NONE sees the request as not accepted
        // instead of waiting forever.
        @Override public void startTicketLogin(String token, String username, boolean remember, BooleanSupplier stillWanted, Consumer<Boolean> accepted) { if (accepted != null) accepted.accept(false); }
        @Override public void continueSaved(Consumer<Boolean> started) { if (started != null) started.accept(false); }
        @Override public void startPasswordLogin(String username, String password, boolean remember, Consumer<Boolean> started) { if (started != null) started.accept(false); }
        @Override public void dismissDialog() {}
        @Override public void backToHome() {}
        @Override public void retryInstall() {}
        @Override public void selectServer(int index) {}
        @Override public void exitApp() {}
        @Override public void raiseWindow() {}
        // Reports idle with no result and login not possible.
        @Override public int loginState() { return STATE_IDLE; }
        @Override public int lastResult() { return RESULT_NONE; }
        @Override public boolean canLogin() { return false; }
    };
}
