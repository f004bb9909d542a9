package s2.xyz.torravia.ui.first.link;

/** Addresses of the link pages on the web base. */
public final class LinkUrls {
    private LinkUrls() {}

    /** The confirm page for a code, or {@code null} when the code is not valid. */
    public static String confirmPage(String base, String normalizedCode) {
        String code = LinkCode.normalize(normalizedCode);
        // The code is normalized first, so "abc-234" produces the query value "ABC234".
        return code == null ? null : base + "/bat-dau?ma=" + code;
    }

    public static String startPage(String base) {
        return base + "/bat-dau";
    }

    /** Opens the start page on the password-recovery section. */
    public static String forgotPasswordPage(String base) {
        return base + "/bat-dau?muc=quen-mat-khau";
    }

    /** The base without its scheme. */
    public static String hostLabel(String base) {
        int scheme = base.indexOf("://");
        // Only the scheme is removed, and a base without "://" is returned whole.
        return scheme >= 0 ? base.substring(scheme + 3) : base;
    }

    /** The short start-page address, without the scheme. */
    public static String shortAddress(String base) {
        return hostLabel(base) + "/bat-dau";
    }
}
