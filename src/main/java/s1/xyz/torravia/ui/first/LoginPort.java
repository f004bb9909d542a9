package s1.xyz.torravia.ui.first;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The login front-end's way back into the rest of the program.
 */
public interface LoginPort {

    /* ---- login states and result codes the menu reads ---------------------- */
    int STATE_IDLE = 0, STATE_CONNECTING = 1, STATE_WAITING_SERVER = 2,
            STATE_SUCCESS = 3, STATE_ERROR = 4;
    /**
     * Negative codes sit beside the non-negative codes of the login result, so the two ranges
     * never clash.
     */
    int RESULT_NONE = -1, RESULT_TIMEOUT = -2;

    /** Login result codes. */
    int CODE_OK = 0, CODE_TICKET_EXPIRED = 1, CODE_TOKEN_INVALID = 2,
            CODE_ELSEWHERE = 3, CODE_LOCKED = 4, CODE_MAINTENANCE = 5,
            CODE_RETRY = 6, CODE_TOO_MANY = 7;

    /** The do-nothing port. Everything answers "no" — nothing can be started. */
    LoginPort NONE = new LoginPort() {
        @Override
        public void startTicketLogin(String ticket, String username, boolean wantRemember,
                                     BooleanSupplier wanted,
                                     Consumer<Boolean> sent) {
            // A null callback is allowed and is simply skipped.
            if (sent != null) sent.accept(false);
        }
        @Override
        public void continueSaved(Consumer<Boolean> started) {
            if (started != null) started.accept(false);
        }
        @Override
        public void startPasswordLogin(String username, String password, boolean remember,
                                       Consumer<Boolean> started) {
            if (started != null) started.accept(false);
        }
        @Override public void dismissDialog() {}
        @Override public void backToHome() {}
        @Override public void retryInstall() {}
        @Override public void selectServer(int index) {}
        @Override public void exitApp() {}
        @Override public void raiseWindow() {}
        // Always reports idle with no result, so the menu shows nothing in progress.
        @Override public int loginState() { return STATE_IDLE; }
        @Override public int lastResult() { return RESULT_NONE; }
        @Override public boolean canLogin() { return false; }
    };

    /** Start a ticket login. {@code wanted} tells whether the player is still
     *  waiting for it; {@code sent} receives whether the request went out. */
    void startTicketLogin(String ticket, String username, boolean wantRemember,
                          BooleanSupplier wanted,
                          Consumer<Boolean> sent);

    /** Sign in with the saved account. {@code started} receives whether the
     *  sign-in could be started. */
    void continueSaved(Consumer<Boolean> started);

    /** Sign in with the name and password the player typed. {@code started}
     *  receives whether the sign-in could be started. */
    void startPasswordLogin(String username, String password, boolean remember,
                            Consumer<Boolean> started);

    /** OK pressed in a modal. */
    void dismissDialog();

    /** Back pressed on a sub-screen, returning to home. */
    void backToHome();
    void retryInstall();

    /** Store the chosen server index. */
    void selectServer(int index);

    void exitApp();

    void raiseWindow();

    int loginState();
    int lastResult();

    /** Whether a sign-in could be started right now. */
    boolean canLogin();
}
