package s3.xyz.torravia.ui.first.link;

/** Where the web puts the start page. */
public final class LinkUrls {

    private LinkUrls() {
    }

    /** The start page carrying the code, or {@code null} when the code is not valid. */
    public static String confirmPage(String base, String code) {
        String normalized = LinkCode.normalize(code);
        if (normalized == null) {
            return null;
        }
        // The code goes in normalized, without the dash shown on screen.
        return base + "/bat-dau?ma=" + normalized;
    }

    /** The start page without a code. */
    public static String startPage(String base) {
        return base + "/bat-dau";
    }

    /** The same page, opened on its password recovery section. */
    public static String forgotPasswordPage(String base) {
        return base + "/bat-dau?muc=quen-mat-khau";
    }

    /** The base without its scheme. */
    public static String hostLabel(String base) {
        int i = base.indexOf("://");
        // Without a scheme the base comes back unchanged.
        return i >= 0 ? base.substring(i + 3) : base;
    }

    /** The start page address without its scheme. */
    public static String shortAddress(String base) {
        return hostLabel(base) + "/bat-dau";
    }
}
