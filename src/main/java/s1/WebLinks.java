package s1;

import s1.xyz.torravia.ui.first.link.LinkSettings;
import s1.xyz.torravia.ui.first.link.LinkUrls;

/** External account links opened by the launcher through the device browser. */
public final class WebLinks {

    public static final String ACCOUNT_URL = LinkUrls.startPage(LinkSettings.production().base());

    /** Forgot-password page of the account website. */
    public static final String FORGOT_URL = ACCOUNT_URL + "?muc=quen-mat-khau";

    private static final String SCHEME = "https://";

    private WebLinks() {
    }

    public static boolean openAccountPage() {
        return open(ACCOUNT_URL);
    }

    public static boolean openForgotPasswordPage() {
        return open(FORGOT_URL);
    }

    /** Short visible form of the URL with the https:// scheme removed. */
    public static String displayUrl(String url) {
        return url.startsWith(SCHEME) ? url.substring(SCHEME.length()) : url;
    }

    private static boolean open(String url) {
        try {
            // Only starts the browser; true means the request was accepted, not that the page
            // loaded.
            GameMidlet.instance.platformRequest(url);
            return true;
        } catch (Throwable error) {
            // Opening the browser can fail; never crash the UI over it.
            error.printStackTrace();
            return false;
        }
    }
}
