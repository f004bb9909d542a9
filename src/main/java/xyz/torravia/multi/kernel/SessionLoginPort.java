/*
 * Declares what a login session offers: polling its state and last result, queuing work with post,
 * and starting ticket or saved-token logins, alongside optional hooks with default behaviour.
 */
package xyz.torravia.multi.kernel;

public interface SessionLoginPort {
    int STATE_IDLE = 0;
    int STATE_CONNECTING = 1;
    int STATE_WAITING_SERVER = 2;
    int STATE_SUCCESS = 3;
    int STATE_ERROR = 4;
    int RESULT_NONE = -1;
    int RESULT_TIMEOUT = -2;
    int RESULT_TOKEN_INVALID = 2;

    int state();
    int lastResult();
    void post(Runnable work);
    /**
     * The defaults report ready and succeed without doing anything, so implementations override
     * only the hooks they need.
     */
    default boolean isBootReady() {
        return true;
    }
    default void prepareSavedTokenLogin(String account) {
    }
    boolean startTicketLogin(String account, String password,
                             boolean keepSession);
    boolean startTokenLogin();
    default boolean enterGame() {
        return true;
    }
}
