package s3;

/** Optional caller-supplied host text for diagnostic reports. */
public interface DiagHostProvider {
    /** Return host text no larger than maxBytes; null means "". */
    String host(int maxBytes);
}
