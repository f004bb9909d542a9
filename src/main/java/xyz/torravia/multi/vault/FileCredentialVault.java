package xyz.torravia.multi.vault;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import xyz.torravia.multi.control.HostCredentialVault;

/**
 * The credential vault: one encrypted file, {@code credentials.vault} in the data directory,
 * holding every key/value pair (device tokens under the player id, {@code name:<account>} to
 * the id). The file is AES-256-GCM under the master key from the operating system's key store;
 * each change rewrites it whole under {@link VaultFileLock}, so threads and processes sharing
 * the directory never interleave.
 *
 * <p>File layout: the 5-byte header {@code NSOV} + version 1, a 12-byte nonce, then the
 * ciphertext (with its 16-byte tag, the header as associated data) of: entry count (int), then
 * per entry key and value in modified UTF-8 ({@link DataOutputStream#writeUTF}).
 *
 * <p>When the key store does not answer, or the file cannot be decrypted with its key, the
 * vault is unavailable: reads give nothing and writes leave the file alone.
 */
final class FileCredentialVault implements HostCredentialVault, VaultStatus {
    static final String FILE_NAME = "credentials.vault";
    private static final String TEMP_NAME = "credentials.vault.tmp";
    /**
     * The header is also the associated data, so a changed magic or version byte fails the tag
     * check instead of being misread.
     */
    private static final byte[] HEADER = {'N', 'S', 'O', 'V', 1};
    /**
     * 96 bits, the nonce size GCM is built around; a fresh random nonce is drawn on every write.
     */
    private static final int NONCE_BYTES = 12;
    /**
     * The full 16-byte tag, which doFinal appends to the ciphertext.
     */
    private static final int TAG_BITS = 128;

    private final Path directory;
    private final MasterKeyProvider keys;
    private final SecureRandom random = new SecureRandom();

    /** Loaded once; guarded by VaultFileLock's JVM-wide lock, under which every use runs. */
    private SecretKeySpec key;
    /** The key store's failure, kept so it is asked only once per process. */
    private IOException keyFailure;
    /**
     * Set after the first warning, so later failures print nothing.
     */
    private boolean warned;

    FileCredentialVault(Path directory, MasterKeyProvider keys) {
        this.directory = directory;
        this.keys = keys;
    }

    /** True when the master key is at hand and the file, if any, opens with it. */
    @Override
    public boolean available() {
        try {
            // Reading also opens the file, so a file that will not decrypt counts as unavailable,
            // not only a missing key.
            VaultFileLock.withLock(directory, this::readLocked);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String load(String key) {
        try {
            // An absent key and an unavailable vault both give null.
            return VaultFileLock.withLock(directory, this::readLocked).get(key);
        } catch (IOException e) {
            warn(e);
            return null;
        }
    }

    /** Stores {@code password} under {@code key}; a null password removes the key. */
    @Override
    public void store(String key, String password) {
        if (password == null) {
            remove(key);
            return;
        }
        try {
            VaultFileLock.withLock(directory, () -> {
                Map<String, String> entries = readLocked();
                // put returns the old value; an unchanged password skips the rewrite and its new
                // nonce.
                if (!password.equals(entries.put(key, password))) {
                    writeLocked(entries);
                }
                return null;
            });
        } catch (IOException e) {
            warn(e);
        }
    }

    @Override
    public void remove(String key) {
        try {
            VaultFileLock.withLock(directory, () -> {
                Map<String, String> entries = readLocked();
                // Removing an absent key writes nothing, so no file is created just for it.
                if (entries.containsKey(key)) {
                    entries.remove(key);
                    writeLocked(entries);
                }
                return null;
            });
        } catch (IOException e) {
            warn(e);
        }
    }

    /** Every key in the vault, as a copy the caller may hold while changing the vault. */
    @Override
    public List<String> accountKeys() {
        try {
            return new ArrayList<>(VaultFileLock.withLock(directory, this::readLocked).keySet());
        } catch (IOException e) {
            warn(e);
            return Collections.emptyList();
        }
    }

    private SecretKeySpec keyLocked() throws IOException {
        if (key != null) {
            return key;
        }
        // A failed key store is not asked again: every later call in this process rethrows the
        // same exception.
        if (keyFailure != null) {
            throw keyFailure;
        }
        try {
            byte[] raw = keys.loadOrCreate();
            // A key of the wrong length is cached as a failure, exactly like a key store that does
            // not answer.
            if (raw == null || raw.length != MasterKeyProvider.KEY_BYTES) {
                throw new IOException("the master key is not 256 bits");
            }
            key = new SecretKeySpec(raw, "AES");
            return key;
        } catch (IOException e) {
            keyFailure = e;
            throw e;
        }
    }

    private Map<String, String> readLocked() throws IOException {
        SecretKeySpec secret = keyLocked();
        Path file = directory.resolve(FILE_NAME);
        Map<String, String> entries = new LinkedHashMap<>();
        // A missing file reads as an empty vault, but only after the key loaded; without a key
        // even an empty vault is unavailable.
        if (!Files.exists(file)) {
            return entries;
        }
        byte[] data = Files.readAllBytes(file);
        // Too short to hold header and nonce, or the wrong magic or version: rejected before any
        // decryption.
        if (data.length < HEADER.length + NONCE_BYTES
                || !Arrays.equals(Arrays.copyOf(data, HEADER.length), HEADER)) {
            throw new IOException("not a credential vault file: " + file);
        }
        byte[] plain;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secret,
                    new GCMParameterSpec(TAG_BITS, data, HEADER.length, NONCE_BYTES));
            cipher.updateAAD(HEADER);
            int start = HEADER.length + NONCE_BYTES;
            plain = cipher.doFinal(data, start, data.length - start);
        } catch (GeneralSecurityException e) {
            // A wrong key and a changed file both fail the tag check.
            throw new IOException("the credential vault does not open with this master key");
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(plain))) {
            // Entries keep their file order in the LinkedHashMap, so a rewrite stores them in the
            // same order.
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String name = in.readUTF();
                entries.put(name, in.readUTF());
            }
        }
        return entries;
    }

    private void writeLocked(Map<String, String> entries) throws IOException {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(plain)) {
            // writeUTF throws for a string over 65535 encoded bytes, which fails the whole write
            // and leaves the old file in place.
            out.writeInt(entries.size());
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                out.writeUTF(entry.getKey());
                out.writeUTF(entry.getValue());
            }
        }
        byte[] nonce = new byte[NONCE_BYTES];
        // A new nonce on every write: reusing one under the same key would break GCM's secrecy and
        // its tag.
        random.nextBytes(nonce);
        byte[] sealed;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Here keyLocked returns the cached key, since readLocked already loaded it under the
            // same lock.
            cipher.init(Cipher.ENCRYPT_MODE, keyLocked(), new GCMParameterSpec(TAG_BITS, nonce));
            cipher.updateAAD(HEADER);
            sealed = cipher.doFinal(plain.toByteArray());
        } catch (GeneralSecurityException e) {
            throw new IOException("AES-GCM unavailable", e);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(HEADER);
        file.write(nonce);
        file.write(sealed);
        // Written beside the vault and moved over it, so a crash leaves the old file or the new
        // one, never half of one.
        Path temp = directory.resolve(TEMP_NAME);
        // A temp file left by an earlier crash goes first, because createFile fails when the file
        // exists.
        Files.deleteIfExists(temp);
        // Rights are set at creation, so the contents are never written into a file others could
        // read first.
        createOwnerOnly(temp);
        Files.write(temp, file.toByteArray());
        // ATOMIC_MOVE throws where the file system cannot rename atomically, rather than falling
        // back to a copy.
        Files.move(temp, directory.resolve(FILE_NAME),
                StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Creates the file readable by its owner alone where the file system has POSIX rights. */
    private static void createOwnerOnly(Path file) throws IOException {
        try {
            Files.createFile(file,
                    PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
        } catch (UnsupportedOperationException e) {
            // File systems without POSIX rights, as on Windows, give the file their default
            // access.
            Files.createFile(file);
        }
    }

    private void warn(IOException e) {
        // One line per process, and only the message: the vault's contents never reach a log.
        if (!warned) {
            warned = true;
            System.err.println("credential vault unavailable: " + e.getMessage());
        }
    }
}
