package xyz.torravia.multi.vault;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Linux: the master key lives in the desktop's Secret Service (GNOME Keyring, KWallet),
 * reached through libsecret's {@code secret-tool}. The key is stored base64-encoded under fixed
 * attributes; the first use makes a random one.
 */
final class SecretServiceMasterKey implements MasterKeyProvider {
    private static final String LABEL = "Torravia multi credential vault";
    private static final List<String> ATTRIBUTES =
            Arrays.asList("application", "xyz.torravia.multi", "purpose", "vault-master-key");
    /** A key store that waits on a prompt nobody can answer must not hang the caller. */
    private static final long TIMEOUT_MS = 15_000L;

    private final String secretTool;

    /** @param secretTool the {@code secret-tool} executable */
    SecretServiceMasterKey(String secretTool) {
        this.secretTool = secretTool;
    }

    @Override
    public byte[] loadOrCreate() throws IOException {
        // Only the attributes are sent, with no stdin input. A hit prints the stored base64 text.
        Result lookup = run(null, "lookup");
        String stored = lookup.out.trim();
        // Exit 0 with empty output is not taken as a key. It falls through to the stderr check and
        // then to making a new key.
        if (lookup.exit == 0 && !stored.isEmpty()) {
            byte[] key;
            try {
                key = Base64.getDecoder().decode(stored);
            } catch (IllegalArgumentException e) {
                throw new IOException("the key store holds a malformed vault key");
            }
            // Of 32 bytes, base64 makes 44 characters. A stored value of any other length is
            // refused here and never replaced by this method.
            if (key.length != KEY_BYTES) {
                throw new IOException("the key store holds a malformed vault key");
            }
            return key;
        }
        // secret-tool answers "not found" with exit 1 and nothing on stderr; anything on stderr
        // means the key store itself did not answer.
        if (lookup.exit != 0 && !lookup.err.trim().isEmpty()) {
            throw new IOException("secret-tool lookup failed: " + firstLine(lookup.err));
        }
        byte[] key = new byte[KEY_BYTES];
        new SecureRandom().nextBytes(key);
        // The new key goes over stdin, not the command line. Base64 keeps it printable, which the
        // lookup's trim relies on.
        Result store = run(Base64.getEncoder().encodeToString(key), "store", "--label=" + LABEL);
        if (store.exit != 0) {
            throw new IOException("secret-tool store failed: " + firstLine(store.err));
        }
        return key;
    }

    /**
     * The command line is secret-tool, then the verb words (including any --label), then the
     * attribute/value pairs.
     */
    private Result run(String input, String... verb) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(secretTool);
        command.addAll(Arrays.asList(verb));
        command.addAll(ATTRIBUTES);
        Process process = new ProcessBuilder(command).start();
        // Stdin is always closed, even with no input, so the tool sees end of input instead of
        // waiting on it.
        try (OutputStream stdin = process.getOutputStream()) {
            if (input != null) {
                stdin.write(input.getBytes(StandardCharsets.UTF_8));
            }
        }
        try {
            if (!process.waitFor(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                // The tool is killed so a pending prompt does not outlive the call.
                process.destroyForcibly();
                throw new IOException("secret-tool did not answer in time");
            }
        } catch (InterruptedException e) {
            process.destroyForcibly();
            // The interrupt status is restored for the caller before reporting the failure as an
            // IOException.
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while waiting for secret-tool");
        }
        // The outputs are a key or a message, far below a pipe's buffer, so reading them after
        // the exit cannot block the process.
        return new Result(process.exitValue(), readAll(process.getInputStream()),
                readAll(process.getErrorStream()));
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            stream.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * An empty stream gives an empty string, so messages built from it still read.
     */
    private static String firstLine(String text) {
        String trimmed = text.trim();
        int end = trimmed.indexOf('\n');
        return end < 0 ? trimmed : trimmed.substring(0, end);
    }

    private static final class Result {
        final int exit;
        final String out;
        final String err;

        Result(int exit, String out, String err) {
            this.exit = exit;
            this.out = out;
            this.err = err;
        }
    }
}
