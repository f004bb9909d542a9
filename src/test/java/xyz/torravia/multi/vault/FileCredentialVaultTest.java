package xyz.torravia.multi.vault;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCredentialVaultTest {

    private static final String TOKEN = "Qk9HVVNfVE9LRU5fRk9SX1RFU1RTX09OTFlfMDEyMzQ";

    /**
     * Runs against a real Secret Service: a private D-Bus session with gnome-keyring, both
     * started here and gone when the test ends. Needs secret-tool (libsecret-tools),
     * gnome-keyring and dbus-run-session (dbus).
     */
    @Test
    void storesAndReadsACredentialWithTheKeyFromTheSecretService(@TempDir Path dir) throws Exception {
        assumeTrue(onPath("secret-tool") && onPath("gnome-keyring-daemon") && onPath("dbus-run-session"),
                "secret-tool, gnome-keyring and dbus-run-session are needed");
        Path home = Files.createDirectories(dir.resolve("home"));
        Path runtime = Files.createDirectories(dir.resolve("run"));
        Files.setPosixFilePermissions(runtime, PosixFilePermissions.fromString("rwx------"));
        ProcessBuilder session = new ProcessBuilder("dbus-run-session", "--", "sh", "-c",
                "printf test | gnome-keyring-daemon --unlock --components=secrets >/dev/null 2>&1;"
                        + " echo \"$DBUS_SESSION_BUS_ADDRESS\"; exec cat")
                .redirectError(ProcessBuilder.Redirect.DISCARD);
        session.environment().put("HOME", home.toString());
        session.environment().put("XDG_RUNTIME_DIR", runtime.toString());
        Process bus = session.start();
        try {
            String address = new BufferedReader(new InputStreamReader(bus.getInputStream(),
                    StandardCharsets.UTF_8)).readLine();
            Path tool = secretToolOn(dir, address);
            Path data = dir.resolve("data");

            FileCredentialVault vault = new FileCredentialVault(data, new SecretServiceMasterKey(tool.toString()));
            assertTrue(vault.available());
            vault.store("7", TOKEN);
            vault.store("name:stgtester7", "7");

            // Another process on the same data directory: the key comes back from the key store.
            FileCredentialVault reopened = new FileCredentialVault(data, new SecretServiceMasterKey(tool.toString()));
            assertEquals(TOKEN, reopened.load("7"));
            assertEquals("7", reopened.load("name:stgtester7"));
            assertEquals(Arrays.asList("7", "name:stgtester7"), reopened.accountKeys());
            reopened.remove("name:stgtester7");
            assertNull(vault.load("name:stgtester7"));

            Path file = data.resolve(FileCredentialVault.FILE_NAME);
            String raw = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
            assertFalse(raw.contains(TOKEN) || raw.contains("name:"));
            assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(file)));
        } finally {
            bus.getOutputStream().close();
            if (!bus.waitFor(10, TimeUnit.SECONDS)) {
                bus.destroyForcibly();
            }
        }
    }

    @Test
    void noKeyStoreAnsweringLeavesTheVaultUnavailable(@TempDir Path dir) throws Exception {
        FileCredentialVault vault = new FileCredentialVault(dir, new UnavailableMasterKey());
        assertFalse(vault.available());
        vault.store("7", TOKEN);
        assertNull(vault.load("7"));
        assertTrue(vault.accountKeys().isEmpty());
        assertFalse(Files.exists(dir.resolve(FileCredentialVault.FILE_NAME)));

        assumeTrue(onPath("secret-tool"), "secret-tool is needed");
        // A session bus that is not there: secret-tool fails and says why.
        Path tool = secretToolOn(dir, "unix:path=" + dir.resolve("no-bus"));
        IOException failure = assertThrows(IOException.class,
                () -> new SecretServiceMasterKey(tool.toString()).loadOrCreate());
        assertTrue(failure.getMessage().startsWith("secret-tool lookup failed"), failure.getMessage());
    }

    @Test
    void aFileThatDoesNotOpenWithTheKeyIsLeftAlone(@TempDir Path dir) throws Exception {
        byte[] mine = new byte[MasterKeyProvider.KEY_BYTES];
        byte[] other = new byte[MasterKeyProvider.KEY_BYTES];
        Arrays.fill(other, (byte) 1);
        FileCredentialVault vault = new FileCredentialVault(dir, () -> mine.clone());
        vault.store("1", TOKEN);
        vault.store("2", TOKEN);
        vault.store("name:a", "1");
        // accountKeys is a copy: the staging bootstrap removes keys while walking it.
        for (String key : vault.accountKeys()) {
            vault.remove(key);
        }
        assertTrue(vault.accountKeys().isEmpty());
        vault.store("1", TOKEN);
        byte[] before = Files.readAllBytes(dir.resolve(FileCredentialVault.FILE_NAME));

        FileCredentialVault wrongKey = new FileCredentialVault(dir, () -> other.clone());
        assertFalse(wrongKey.available());
        assertNull(wrongKey.load("1"));
        wrongKey.store("1", "overwritten");
        assertArrayEquals(before, Files.readAllBytes(dir.resolve(FileCredentialVault.FILE_NAME)));
        assertEquals(TOKEN, vault.load("1"));

        FileCredentialVault shortKey = new FileCredentialVault(dir, () -> new byte[16]);
        assertFalse(shortKey.available());
    }

    /** A secret-tool that talks to the given session bus. */
    private static Path secretToolOn(Path dir, String busAddress) throws IOException {
        Path tool = dir.resolve("secret-tool-on-test-bus");
        Files.writeString(tool, "#!/bin/sh\nDBUS_SESSION_BUS_ADDRESS='" + busAddress
                + "' exec secret-tool \"$@\"\n");
        assertTrue(tool.toFile().setExecutable(true));
        return tool;
    }

    private static boolean onPath(String command) {
        String path = System.getenv("PATH");
        return path != null && Arrays.stream(path.split(File.pathSeparator))
                .anyMatch(d -> !d.isEmpty() && Files.isExecutable(Paths.get(d, command)));
    }
}
