package xyz.torravia.multi.vault;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

import xyz.torravia.multi.control.HostCredentialVault;
import xyz.torravia.multi.endpoint.HostEndpointSettings;

/**
 * The process-wide credential vault, shared by the host and every game session: the encrypted
 * file under the data directory ({@link HostEndpointSettings#resolveDataDir}) keyed by the
 * operating system's key store.
 */
public final class HostVaults {
    /**
     * Found by scanning PATH; no shell is involved.
     */
    private static final String SECRET_TOOL = "secret-tool";

    private static final Object LOCK = new Object();
    private static FileCredentialVault vault;

    private HostVaults() {
    }

    /**
     * The vault, opened on first use; null while it is unavailable (no key store answered, or
     * the file does not open with the stored key).
     */
    public static HostCredentialVault current() {
        FileCredentialVault opened;
        // The lock makes racing first calls open a single vault. The availability check runs
        // outside the lock, on a local copy.
        synchronized (LOCK) {
            if (vault == null) {
                Path dataDir = HostEndpointSettings.current().resolveDataDir(null);
                // Once set, the field is never reassigned, even when the vault proves unavailable.
                // Every call asks the same instance again.
                vault = new FileCredentialVault(dataDir, platformKeyStore());
            }
            opened = vault;
        }
        return opened.available() ? opened : null;
    }

    /** True where this build has a key store to keep the master key in. */
    public static boolean supportedPlatform() {
        return secretTool() != null;
    }

    private static MasterKeyProvider platformKeyStore() {
        String tool = secretTool();
        return tool != null ? new SecretServiceMasterKey(tool) : new UnavailableMasterKey();
    }

    /** Linux with libsecret's secret-tool on the PATH; null elsewhere. */
    private static String secretTool() {
        // The empty default keeps a missing os.name from throwing. Locale.ROOT keeps the
        // lowercasing independent of the default locale.
        if (!System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("linux")) {
            return null;
        }
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            // An empty PATH entry would make Paths.get yield a bare relative name, resolved
            // against the working directory. So it is skipped.
            if (dir.isEmpty()) {
                continue;
            }
            Path candidate = Paths.get(dir, SECRET_TOOL);
            // The first regular, executable file in PATH order wins.
            if (Files.isRegularFile(candidate) && Files.isExecutable(candidate)) {
                return candidate.toString();
            }
        }
        return null;
    }
}
