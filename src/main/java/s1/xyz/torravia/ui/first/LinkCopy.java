/*
 * Gathers the Vietnamese text the login front-end shows as constants in one class that cannot be
 * instantiated, grouped by screen: home, shared messages, the link screen with its QR code, and
 * the password sign-in screen. LoginMessages.forServerText returns four of the sign-in error
 * constants directly. forCode returns its own literals with the same wording instead, so editing a
 * constant here does not change what forCode returns.
 */
package s1.xyz.torravia.ui.first;

/**
 * The login front-end's words, in one place.
 */
public final class LinkCopy {

    /**
     * Private constructor, since the class only carries constants.
     */
    private LinkCopy() {}

    // ----- home ----------------------------------------------------------
    /** Label over the link code. */
    public static final String CODE_LABEL = "Mã kết nối";
    public static final String APP_NAME   = "NSO Classic";
    public static final String TAGLINE    = "Ninja School Online · bản cổ điển";

    public static final String CREATE_ACCOUNT = "Tạo tài khoản";
    public static final String LOGIN          = "Đăng nhập";
    public static final String HOME_NOTE      =
            "Tài khoản được tạo trên portal.example, rồi đăng nhập tại đây.";

    /** Put before a server name. */
    public static final String SERVER_PREFIX = "Máy chủ ";

    // ----- shared --------------------------------------------------------
    public static final String EXIT     = "Thoát";
    public static final String RETRY    = "Thử lại";
    public static final String STARTING = "Đang khởi động…";
    /**
     * Ends in a space so further text can be appended directly after it.
     */
    public static final String INSTALLING = "Đang cài tài nguyên ";
    public static final String INSTALL_FAILED = "Không cài được tài nguyên";

    /** Shown when the previous link session is gone and has to start over. */
    public static final String LINK_LOST_ON_RESTART =
            "Phiên kết nối trước đã hết. Bấm Tạo tài khoản lần nữa.";

    // ----- home, with an account behind it --------------------------------
    public static final String WELCOME_BACK  = "Chào mừng trở lại";
    public static final String CONTINUE      = "Chơi tiếp";
    public static final String CHANGE_ACCOUNT = "Đổi tài khoản";
    public static final String CREATE_ANOTHER = "Tạo tài khoản mới";

    public static final String BACK = "Quay lại";

    // ----- link (the QR) --------------------------------------------------
    public static final String LINK_TITLE            = "Xác nhận trên trình duyệt";
    /**
     * These three prefixes end in a space, so the text that follows, such as a page to open or the
     * time left, is appended straight after them.
     */
    public static final String LINK_BROWSER_OPENED_PREFIX   = "Trình duyệt đã mở ";
    public static final String LINK_BROWSER_FAILED_PREFIX   = "Chưa mở được trình duyệt. Hãy mở ";
    public static final String LINK_WAITING_PREFIX  = "Đang chờ xác nhận · hết hạn sau ";
    public static final String LINK_RECONNECTING    = "Mất kết nối, đang thử lại";
    public static final String LINK_CREATING        = "Đang lấy mã…";
    public static final String LINK_SCAN            = "Quét bằng điện thoại";

    /** The three steps shown on the QR screen. */
    public static final String[] LINK_STEPS = {
            "Đăng nhập web",
            "Bấm Kết nối",
            "Game tự vào",
    };
    public static final String LINK_REOPEN   = "Mở lại trình duyệt";
    public static final String LINK_MANUAL   = "Tự nhập tài khoản";
    public static final String LINK_RENEWED  = "Mã đã hết hạn, đã tạo mã mới";

    // ----- login (web-account) --------------------------------------------
    public static final String LOGIN_TITLE    = "Đăng nhập";
    public static final String LOGIN_SUBTITLE = "Dùng tên và mật khẩu tài khoản game.";
    public static final String USER_LABEL     = "Tên tài khoản";
    public static final String PASS_LABEL     = "Mật khẩu";
    public static final String REMEMBER       = "Ghi nhớ đăng nhập";
    public static final String FORGOT         = "Quên mật khẩu?";
    public static final String ENTER_GAME     = "Vào game";
    public static final String NO_ACCOUNT     = "Chưa có tài khoản? ";
    public static final String CREATE_ON_WEB  = "Tạo trên web";

    public static final String FALLBACK_HINT =
            "Tạo tài khoản trên trang web vừa mở, rồi gõ tên tài khoản và mật khẩu ở đây.";

    /**
     * Ends in a space for a name appended after it; LINKED just below is the bare form.
     */
    public static final String LINKED_WITH = "Đã kết nối với ";
    public static final String LINKED            = "Đã kết nối";
    public static final String ENTERING           = "Đang vào game…";
    public static final String BACK_TO_GAME       = "Quay lại NSO Classic để vào game";
    /**
     * Returned by LoginMessages.forServerText when the server text, lower-cased, starts with the
     * matching sentence.
     */
    public static final String WRONG_CREDENTIALS  =
            "Sai tài khoản hoặc mật khẩu. Chưa có tài khoản? Tạo trên portal.example.";
    /**
     * Also returned by forServerText; forCode gives the same wording for codes 2 and 6 from its
     * own literal.
     */
    public static final String LOGIN_RETRY        = "Đăng nhập chưa thành công. Hãy thử lại.";
    /**
     * forServerText returns this when the text contains the lock phrase in either accent
     * placement; forCode gives the same words for code 4.
     */
    public static final String ACCOUNT_LOCKED     = "Tài khoản đang bị khoá.";
    /**
     * forServerText returns this when the text mentions maintenance; forCode gives the same words
     * for code 5.
     */
    public static final String MAINTENANCE        = "Máy chủ đang bảo trì. Thử lại sau.";
    /**
     * forCode returns this wording for code 3, while forServerText returns its own copy ending in
     * a full stop.
     */
    public static final String ACCOUNT_ELSEWHERE  = "Tài khoản đang mở ở máy khác";
    /**
     * Same wording as forCode's literal for code 7.
     */
    public static final String TOO_MANY           = "Quá nhiều lần thử. Hãy đợi một lát rồi thử lại.";
    /**
     * Same wording as forCode for the timeout code -2.
     */
    public static final String NO_ANSWER          =
            "Máy chủ chưa phản hồi. Hãy đăng nhập bằng mật khẩu.";
    /**
     * Same wording as forCode for code -1.
     */
    public static final String SEND_FAILED        =
            "Không gửi được yêu cầu đăng nhập. Hãy thử lại.";
    public static final String LINK_EXPIRED       = "Mã đã hết hạn. Bấm Tạo tài khoản để lấy mã mới.";
    public static final String LINK_CANCELLED     = "Yêu cầu đã bị huỷ trên trình duyệt.";
    public static final String EMPTY_FIELDS       = "Hãy nhập tên tài khoản và mật khẩu.";
    public static final String INSTALLING_WAIT   = "Đang cài tài nguyên, xin chờ một chút…";
}
