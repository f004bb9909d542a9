/*
 * Seeds the credential vault with device tokens for thirty fixed staging accounts, all derived
 * from one secret read from a local seed file. syncIfStaging passes a series of gates in order:
 * the skip property, staging settings with a non-null vault, the exact game host, port and web
 * base, and the data directory name. It then calls readSeedPasswordOrNull, and every refusal
 * returns 0 rather than throwing. Each account index gets a token from deriveDeviceToken, and the
 * vault entries are repaired so that name and index point at each other.
 */
package xyz.torravia.multi.vault;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import xyz.torravia.multi.control.HostCredentialVault;
import xyz.torravia.multi.endpoint.HostEndpointSettings;

/**
 * Syncs the thirty well-known staging test accounts into HostCredentialVault only
 * for staging endpoints. Production endpoints are rejected before any seed file is read.
 */
public final class StagingSeedVaultBootstrap {
    /**
     * When the JVM system property of this name is set to true, syncIfStaging returns 0 before any
     * other check runs.
     */
    public static final String SKIP_SEED_VAULT_PROPERTY = "nso.staging.skipSeedVault";
    public static final int SEED_ACCOUNT_COUNT = 30;
    public static final String SEED_ACCOUNT_PREFIX = "stgtester";

    private static final String HMAC_ALGORITHM = "HmacSHA256";
    private static final String DOMAIN_PREFIX = "nso-staging-device-token:v1:";
    private static final String STAGING_DATA_DIR_NAME = ".torravia-native-staging";
    /**
     * A valid seed password is 20 to 128 characters, using only ASCII letters, digits, underscore
     * and hyphen; both the reader and deriveDeviceToken enforce this.
     */
    private static final Pattern SEED_PASSWORD_PATTERN =
            Pattern.compile("^[A-Za-z0-9_-]{20,128}$");

    private StagingSeedVaultBootstrap() {
    }

    /**
     * Uses .nso-staging/seed-game-accounts.txt under the user.home system property, falling back
     * to the working directory when that property is absent.
     */
    public static int syncIfStaging(HostEndpointSettings settings, Path dataDir,
                                    HostCredentialVault vault) {
        Path userHome = Paths.get(System.getProperty("user.home", "."));
        Path defaultSeedFile =
                userHome.resolve(".nso-staging").resolve("seed-game-accounts.txt");
        return syncIfStaging(settings, dataDir, defaultSeedFile, vault);
    }

    /**
     * Returns how many of the thirty accounts needed at least one vault write, so 0 means either
     * that a gate refused the sync or that every entry already matched.
     */
    public static int syncIfStaging(HostEndpointSettings settings, Path dataDir, Path seedFile,
                                    HostCredentialVault vault) {
        if (Boolean.getBoolean(SKIP_SEED_VAULT_PROPERTY)) {
            return 0;
        }
        if (settings == null || !settings.isStaging() || vault == null) {
            return 0;
        }
        // Only the known staging game host, port and web base qualify.
        String gameHost = settings.gameHost("");
        boolean allowedStagingHost = "100.124.245.83".equals(gameHost)
                || "127.0.0.1".equals(gameHost);
        if (!allowedStagingHost
                || settings.gamePort(0) != 14460
                || !"https://staging.game-portal.example".equalsIgnoreCase(settings.webBase(""))) {
            return 0;
        }
        // The data directory must be named exactly .torravia-native-staging; a root path has no
        // file name and is refused.
        if (dataDir == null || dataDir.getFileName() == null
                || !STAGING_DATA_DIR_NAME.equals(dataDir.getFileName().toString())) {
            return 0;
        }
        String seedPassword;
        try {
            // A missing, linked, over-permissive or malformed seed file yields null, and a read
            // failure yields IOException; both end the sync with 0 before the vault is touched.
            seedPassword = readSeedPasswordOrNull(seedFile);
        } catch (IOException ignored) {
            return 0;
        }
        if (seedPassword == null) {
            return 0;
        }
        int healed = 0;
        // Example for i = 3: the account is stgtester3, nameKey is name:stgtester3 and targetId is
        // 3; afterwards name:stgtester3 maps to 3, and 3 maps to the token derived for stgtester3.
        for (int i = 1; i <= SEED_ACCOUNT_COUNT; i++) {
            String account = SEED_ACCOUNT_PREFIX + i;
            String nameKey = "name:" + account;
            String targetId = String.valueOf(i);
            String derivedToken = deriveDeviceToken(seedPassword, i);
            boolean modified = false;
            // Any other name: entry pointing at this index is removed, so the index ends up
            // claimed only by its own seed account name.
            for (String existingKey : vault.accountKeys()) {
                if (existingKey == null
                        || !existingKey.startsWith("name:")
                        || existingKey.equals(nameKey)) {
                    continue;
                }
                if (targetId.equals(vault.load(existingKey))) {
                    vault.remove(existingKey);
                    modified = true;
                }
            }
            // Each store runs only when the loaded value differs, so entries that already hold the
            // expected value are left alone and do not count toward the result.
            if (!derivedToken.equals(vault.load(targetId))) {
                vault.store(targetId, derivedToken);
                modified = true;
            }
            if (!targetId.equals(vault.load(nameKey))) {
                vault.store(nameKey, targetId);
                modified = true;
            }
            if (modified) {
                healed++;
            }
        }
        return healed;
    }

    /**
     * Unlike readSeedPasswordOrNull, this turns every rejection into an IllegalStateException
     * naming the file, while I/O failures still propagate as IOException.
     */
    public static String readSeedPassword(Path seedFile) throws IOException {
        String password = readSeedPasswordOrNull(seedFile);
        if (password == null) {
            throw new IllegalStateException("Valid staging seed password not found in " + seedFile);
        }
        return password;
    }

    /**
     * Only the first line that is neither blank nor starting with # after trimming is considered;
     * if it fails the pattern, the result is null and later lines are not tried.
     */
    static String readSeedPasswordOrNull(Path seedFile) throws IOException {
        // NOFOLLOW_LINKS makes a symbolic link count as not a regular file, so a link is refused
        // even when its target is one.
        if (seedFile == null || !Files.isRegularFile(seedFile, LinkOption.NOFOLLOW_LINKS)) {
            return null;
        }
        if (!hasSafePosixPermissions(seedFile)) {
            return null;
        }
        List<String> lines = Files.readAllLines(seedFile, StandardCharsets.UTF_8);
        for (String raw : lines) {
            String line = raw == null ? "" : raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (!SEED_PASSWORD_PATTERN.matcher(line).matches()) {
                return null;
            }
            return line;
        }
        return null;
    }

    /**
     * Index n signs the username stgtester followed by n, so index 7 signs stgtester7; indexes
     * outside 1 to 30 are refused.
     */
    public static String deriveDeviceToken(String seedPassword, int accountIndex) {
        if (accountIndex < 1 || accountIndex > SEED_ACCOUNT_COUNT) {
            throw new IllegalArgumentException("accountIndex must be 1.." + SEED_ACCOUNT_COUNT);
        }
        return deriveDeviceToken(seedPassword, SEED_ACCOUNT_PREFIX + accountIndex);
    }

    /**
     * Computes HMAC-SHA256 keyed by the UTF-8 password bytes over the domain prefix plus the
     * username, so the same inputs always give the same token. The 32-byte digest becomes a
     * 43-character URL-safe Base64 string without padding.
     */
    public static String deriveDeviceToken(String seedPassword, String username) {
        if (seedPassword == null || !SEED_PASSWORD_PATTERN.matcher(seedPassword).matches()) {
            throw new IllegalArgumentException("seedPassword is invalid");
        }
        if (username == null || username.isEmpty()) {
            throw new IllegalArgumentException("username is invalid");
        }
        try {
            Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(new SecretKeySpec(seedPassword.getBytes(StandardCharsets.UTF_8), HMAC_ALGORITHM));
            String message = DOMAIN_PREFIX + username;
            byte[] digest = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException("HMAC-SHA256 unavailable", e);
        }
    }

    /**
     * Returns false if any group or others permission bit is set; for example, mode 0640 fails
     * while 0600 passes.
     */
    private static boolean hasSafePosixPermissions(Path file) throws IOException {
        PosixFileAttributeView view = Files.getFileAttributeView(file, PosixFileAttributeView.class,
                LinkOption.NOFOLLOW_LINKS);
        if (view == null) {
            return true;
        }
        Set<PosixFilePermission> perms = view.readAttributes().permissions();
        return !perms.contains(PosixFilePermission.GROUP_READ)
                && !perms.contains(PosixFilePermission.GROUP_WRITE)
                && !perms.contains(PosixFilePermission.GROUP_EXECUTE)
                && !perms.contains(PosixFilePermission.OTHERS_READ)
                && !perms.contains(PosixFilePermission.OTHERS_WRITE)
                && !perms.contains(PosixFilePermission.OTHERS_EXECUTE);
    }
}
