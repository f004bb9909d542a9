package s1.xyz.torravia.ui.first.link;

/** Browser URLs of the web pages. */
public final class LinkUrls {

    private LinkUrls() {
    }

    /** The confirmation page for a code, or null when the code is invalid. */
    public static String confirmPage(String base, String code) {
        String c = LinkCode.normalize(code);
        // The normalized form goes into the query, so "abc-def" yields "?ma=ABCDEF" and needs no
        // escaping.
        return c == null ? null : base + "/bat-dau?ma=" + c;
    }

    public static String startPage(String base) {
        return base + "/bat-dau";
    }

    /** Password recovery page. */
    public static String forgotPasswordPage(String base) {
        return base + "/bat-dau?muc=quen-mat-khau";
    }

    /** Web host shown to the user, scheme stripped. */
    public static String hostLabel(String base) {
        int cut = base.indexOf("://");
        return cut < 0 ? base : base.substring(cut + 3);
    }

    /** Start page address without the scheme. */
    public static String shortAddress(String base) {
        return hostLabel(base) + "/bat-dau";
    }
}
