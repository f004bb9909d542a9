package xyz.torravia.multi.link;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.Set;

/**
 * This device's Ed25519 key pair and the key id the web assigned to it.
 *
 * <p>The public key goes to the server once, when a link session is created; the server answers
 * the confirm with a {@code deviceKeyId}, which is bound here and persisted. Fleet token requests
 * are then signed with the private key.
 *
 * <p>Public key and signatures are base64url without padding; the public key is the raw 32-byte
 * Ed25519 key. The key pair and key id live in one file, readable by the owner alone (0600 where
 * the file system has POSIX permissions). The private key never leaves this class.
 *
 * <p>Thread-safe.
 */
public final class DeviceKey {

    public static final String ALGORITHM = "Ed25519";

    /**
     * An X.509 SPKI encoding of an Ed25519 public key ends with the 32 raw key bytes. The last 32
     * are taken from it.
     */
    private static final int RAW_KEY_BYTES = 32;
    private static final int MAX_ID = 100;

    private final Path file;
    private final PrivateKey privateKey;
    private final String publicKey;
    private String keyId;

    private DeviceKey(Path file, PrivateKey privateKey, String publicKey, String keyId) {
        this.file = file;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.keyId = keyId;
    }

    /**
     * Loads the key file, or creates a fresh key pair there (not yet linked) when it does not exist.
     *
     * @throws LinkException DEVICE_KEY when the file holds no usable key, STORAGE when it cannot be
     *         read or written
     */
    public static DeviceKey loadOrCreate(Path file) throws LinkException {
        // An existing but unusable file fails instead of being overwritten, so a linked key is
        // never replaced without notice.
        if (Files.exists(file)) {
            return load(file);
        }
        KeyPair pair;
        try {
            pair = KeyPairGenerator.getInstance(ALGORITHM).generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new LinkException(LinkException.Kind.DEVICE_KEY, "no " + ALGORITHM + " support", 0, 0L, e);
        }
        byte[] spki = pair.getPublic().getEncoded();
        // For example, a 44-byte SPKI encoding gives bytes 12 to 43 as the raw key.
        String publicKey = b64(Arrays.copyOfRange(spki, spki.length - RAW_KEY_BYTES, spki.length));
        DeviceKey key = new DeviceKey(file, pair.getPrivate(), publicKey, null);
        try {
            key.write();
        } catch (IOException e) {
            throw new LinkException(LinkException.Kind.STORAGE, "device key cannot be saved", 0, 0L, e);
        }
        return key;
    }

    private static DeviceKey load(Path file) throws LinkException {
        Properties props = new Properties();
        try (Reader in = new StringReader(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))) {
            props.load(in);
        } catch (IOException e) {
            throw new LinkException(LinkException.Kind.STORAGE, "device key cannot be read", 0, 0L, e);
        }
        try {
            // A missing property decodes "" to an empty array. The empty public key then fails the
            // length check, and malformed base64 throws IllegalArgumentException, caught below.
            byte[] raw = Base64.getUrlDecoder().decode(props.getProperty("publicKey", ""));
            byte[] pkcs8 = Base64.getUrlDecoder().decode(props.getProperty("privateKey", ""));
            if (!ALGORITHM.equals(props.getProperty("algorithm")) || raw.length != RAW_KEY_BYTES) {
                throw new LinkException(LinkException.Kind.DEVICE_KEY, "device key file is not usable");
            }
            PrivateKey priv = KeyFactory.getInstance(ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
            String id = props.getProperty("keyId");
            // A stored key id that fails validId loads as null, and the device counts as not
            // linked.
            return new DeviceKey(file, priv, b64(raw), id == null ? null : validId(id));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new LinkException(LinkException.Kind.DEVICE_KEY, "device key file is not usable", 0, 0L, e);
        }
    }

    /** The raw public key, base64url without padding. */
    public String publicKey() {
        return publicKey;
    }

    /** The key id the web bound to this key, or null while the device is not linked. */
    public synchronized String keyId() {
        return keyId;
    }

    /**
     * Binds and persists the key id the web returned at confirm. The id is in force at once; a
     * failed save is reported on stderr and the id is saved again with the next binding.
     *
     * @throws IllegalArgumentException when the id fails {@link #validId}
     */
    public synchronized void bindKeyId(String id) {
        String valid = validId(id);
        if (valid == null) {
            throw new IllegalArgumentException("device key id is malformed");
        }
        // Binding the same id again writes nothing.
        if (valid.equals(keyId)) {
            return;
        }
        // Set before the write, so the new id is used in memory even when saving it fails.
        keyId = valid;
        try {
            write();
        } catch (IOException e) {
            System.err.println("[link] device key id not saved: " + e.getClass().getSimpleName());
        }
    }

    /**
     * Signs {@code data} with the private key.
     *
     * @return the Ed25519 signature, base64url without padding
     */
    public String signBase64Url(byte[] data) throws LinkException {
        try {
            // A fresh Signature for each call, because one instance cannot sign for two threads at
            // once. This lets the method run without locking.
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initSign(privateKey);
            signature.update(data);
            return b64(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new LinkException(LinkException.Kind.DEVICE_KEY, "device key cannot sign", 0, 0L, e);
        }
    }

    /** {@code id} when it is 1-100 characters of {@code [A-Za-z0-9_-]}, else null. */
    public static String validId(String id) {
        // Length 1 to MAX_ID (100) characters. Null and empty are rejected.
        if (id == null || id.isEmpty() || id.length() > MAX_ID) {
            return null;
        }
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_')) {
                return null;
            }
        }
        return id;
    }

    /** Writes a sibling temp file created 0600, then moves it over the key file. */
    private void write() throws IOException {
        // Called before the key is shared in loadOrCreate, and under this object's lock from
        // bindKeyId.
        StringBuilder text = new StringBuilder("# Device key of this machine. Keep it private.\n")
                .append("algorithm=").append(ALGORITHM).append('\n')
                .append("publicKey=").append(publicKey).append('\n')
                .append("privateKey=").append(b64(privateKey.getEncoded())).append('\n');
        if (keyId != null) {
            text.append("keyId=").append(keyId).append('\n');
        }
        Path dir = file.toAbsolutePath().getParent();
        Files.createDirectories(dir);
        Path tmp = dir.resolve(file.getFileName() + ".tmp");
        // A leftover temp file from an interrupted write would make createFile fail.
        Files.deleteIfExists(tmp);
        try {
            Set<PosixFilePermission> owner = PosixFilePermissions.fromString("rw-------");
            // Created with owner-only permissions before any key bytes are written, so the private
            // key never sits in a file others can read.
            Files.createFile(tmp, PosixFilePermissions.asFileAttribute(owner));
        } catch (UnsupportedOperationException e) {
            // No POSIX permissions here (Windows): the file inherits the user's profile ACL.
            Files.createFile(tmp);
        }
        Files.write(tmp, text.toString().getBytes(StandardCharsets.UTF_8));
        try {
            // The key file is replaced in one step where the file system allows it. Otherwise the
            // plain move below can briefly leave no key file.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
