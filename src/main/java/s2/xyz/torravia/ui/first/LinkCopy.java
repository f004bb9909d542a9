/*
 * Holds the fixed Vietnamese user-facing texts for the first screen as shared constants. They
 * cover startup and install, the browser account-link flow, the password login form, and login
 * errors. LoginMessages maps server replies and LoginPort result codes onto the error texts here,
 * so those constants are the wording the user sees for each outcome. Some constants are labels
 * meant to have further text appended, which is why several of them end in a space.
 */
package s2.xyz.torravia.ui.first;

public final class LinkCopy {
    /**
     * The private constructor stops instances from being made, because the class only carries
     * constants.
     */
    private LinkCopy() {}

    public static final String CODE_LABEL = "Mã kết nối";
    public static final String APP_NAME = "NSO Classic";
    public static final String TAGLINE = "Ninja School Online · bản cổ điển";
    public static final String CREATE_ACCOUNT = "Tạo tài khoản";
    public static final String LOGIN = "Đăng nhập";
    public static final String HOME_NOTE = "Tài khoản được tạo trên accounts.example, rồi đăng nhập tại đây.";
    /**
     * SERVER_PREFIX and INSTALLING end in a space, so text appended after them stays separated
     * from the label.
     */
    public static final String SERVER_PREFIX = "Máy chủ ";
    public static final String EXIT = "Thoát";
    public static final String RETRY = "Thử lại";
    public static final String STARTING = "Đang khởi động…";
    public static final String INSTALLING = "Đang cài tài nguyên ";
    public static final String INSTALL_FAILED = "Không cài được tài nguyên";
    public static final String LINK_LOST_ON_RESTART =
            "Phiên kết nối trước đã hết. Bấm Tạo tài khoản lần nữa.";
    public static final String WELCOME_BACK = "Chào mừng trở lại";
    public static final String CONTINUE = "Chơi tiếp";
    public static final String CHANGE_ACCOUNT = "Đổi tài khoản";
    public static final String CREATE_ANOTHER = "Tạo tài khoản mới";
    public static final String BACK = "Quay lại";
    public static final String LINK_TITLE = "Xác nhận trên trình duyệt";
    /**
     * The three link prefixes each end in a space, ready for text to be appended.
     */
    public static final String LINK_BROWSER_OPENED_PREFIX = "Trình duyệt đã mở ";
    public static final String LINK_BROWSER_FAILED_PREFIX = "Chưa mở được trình duyệt. Hãy mở ";
    public static final String LINK_WAITING_PREFIX = "Đang chờ xác nhận · hết hạn sau ";
    public static final String LINK_RECONNECTING = "Mất kết nối, đang thử lại";
    public static final String LINK_CREATING = "Đang lấy mã…";
    public static final String LINK_SCAN = "Quét bằng điện thoại";
    /**
     * Three entries, shown in this order as the steps of the link flow.
     */
    public static final String[] LINK_STEPS = {"Đăng nhập web", "Bấm Kết nối", "Game tự vào"};
    public static final String LINK_REOPEN = "Mở lại trình duyệt";
    public static final String LINK_MANUAL = "Tự nhập tài khoản";
    public static final String LINK_RENEWED = "Mã đã hết hạn, đã tạo mã mới";
    public static final String LOGIN_TITLE = "Đăng nhập";
    public static final String LOGIN_SUBTITLE = "Dùng tên và mật khẩu tài khoản game.";
    public static final String USER_LABEL = "Tên tài khoản";
    public static final String PASS_LABEL = "Mật khẩu";
    public static final String REMEMBER = "Ghi nhớ đăng nhập";
    public static final String FORGOT = "Quên mật khẩu?";
    public static final String ENTER_GAME = "Vào game";
    /**
     * Ends in a space so that text placed after it is separated.
     */
    public static final String NO_ACCOUNT = "Chưa có tài khoản? ";
    public static final String CREATE_ON_WEB = "Tạo trên web";
    public static final String FALLBACK_HINT = "Tạo tài khoản trên trang web vừa mở, rồi gõ tên tài khoản và mật khẩu ở đây.";
    public static final String LINKED_WITH = "Đã kết nối với ";
    public static final String LINKED = "Đã kết nối";
    public static final String ENTERING = "Đang vào game…";
    public static final String BACK_TO_GAME = "Quay lại NSO Classic để vào game";
    /**
     * LoginMessages.forServerText returns this in place of any server reply that starts with the
     * matching phrase.
     */
    public static final String WRONG_CREDENTIALS =
            "Sai tài khoản hoặc mật khẩu. Chưa có tài khoản? Tạo trên accounts.example.";
    /**
     * Returned both for matching server text and for the CODE_TOKEN_INVALID and CODE_RETRY codes.
     */
    public static final String LOGIN_RETRY = "Đăng nhập chưa thành công. Hãy thử lại.";
    public static final String ACCOUNT_LOCKED = "Tài khoản đang bị khoá.";
    public static final String MAINTENANCE = "Máy chủ đang bảo trì. Thử lại sau.";
    /**
     * Has no final period: forServerText appends one, while forCode returns the text as it is.
     */
    public static final String ACCOUNT_ELSEWHERE = "Tài khoản đang mở ở máy khác";
    public static final String TOO_MANY = "Quá nhiều lần thử. Hãy đợi một lát rồi thử lại.";
    /**
     * NO_ANSWER is the text for RESULT_TIMEOUT, and SEND_FAILED is the text for RESULT_NONE.
     */
    public static final String NO_ANSWER = "Máy chủ chưa phản hồi. Hãy đăng nhập bằng mật khẩu.";
    public static final String SEND_FAILED = "Không gửi được yêu cầu đăng nhập. Hãy thử lại.";
    public static final String LINK_EXPIRED = "Mã đã hết hạn. Bấm Tạo tài khoản để lấy mã mới.";
    public static final String LINK_CANCELLED = "Yêu cầu đã bị huỷ trên trình duyệt.";
    public static final String EMPTY_FIELDS = "Hãy nhập tên tài khoản và mật khẩu.";
    public static final String INSTALLING_WAIT = "Đang cài tài nguyên, xin chờ một chút…";
}
