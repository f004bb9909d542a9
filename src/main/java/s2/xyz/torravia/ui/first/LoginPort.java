/*
 * Links the first screen to whatever carries out login, install and window actions. The three
 * start methods report through a Consumer<Boolean> whether the attempt started or was sent.
 * loginState and lastResult are read afterwards, and lastResult gives a RESULT_ or CODE_ value
 * that LoginMessages.forCode turns into text. NONE is an implementation that does nothing and
 * refuses every login.
 */
package s2.xyz.torravia.ui.first;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public interface LoginPort {
    /**
     * These are the values returned by loginState.
     */
    int STATE_IDLE = 0;
    int STATE_CONNECTING = 1;
    int STATE_WAITING_SERVER = 2;
    int STATE_SUCCESS = 3;
    int STATE_ERROR = 4;

    /**
     * The RESULT_ values are negative, so they cannot collide with the CODE_ values 0 to 7 that
     * lastResult may also return.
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

    void startTicketLogin(String ticket, String username, boolean wantRemember,
                          BooleanSupplier wanted, Consumer<Boolean> sent);

    void continueSaved(Consumer<Boolean> started);

    void startPasswordLogin(String username, String password, boolean remember,
                            Consumer<Boolean> started);

    void dismissDialog();

    void backToHome();

    void retryInstall();

    void selectServer(int index);

    void exitApp();

    void raiseWindow();

    int loginState();

    int lastResult();

    boolean canLogin();

    /**
     * Each start method immediately reports false to a non-null callback and ignores a null one.
     * The other actions do nothing, and the queries report idle, no result and canLogin false.
     */
    LoginPort NONE = new LoginPort() {
        @Override public void startTicketLogin(String t, String u, boolean r, BooleanSupplier w, Consumer<Boolean> s) {
            if (s != null) s.accept(false);
        }

        @Override public void continueSaved(Consumer<Boolean> s) {
            if (s != null) s.accept(false);
        }

        @Override public void startPasswordLogin(String u, String p, boolean r, Consumer<Boolean> s) {
            if (s != null) s.accept(false);
        }

        @Override public void dismissDialog() {}
        @Override public void backToHome() {}
        @Override public void retryInstall() {}
        @Override public void selectServer(int index) {}
        @Override public void exitApp() {}
        @Override public void raiseWindow() {}

        @Override public int loginState() { return STATE_IDLE; }
        @Override public int lastResult() { return RESULT_NONE; }
        @Override public boolean canLogin() { return false; }
    };
}
